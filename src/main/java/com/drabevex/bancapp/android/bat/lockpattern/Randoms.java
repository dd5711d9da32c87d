package com.drabevex.bancapp.android.bat.lockpattern;

import java.util.List;
import java.util.Random;

/**
 * Random utilities
 * 
 * 
 */
public class Randoms {
    private static final Random RANDOM = new Random();

    /**
     * Gets a random int number
     * 
     * @return an integer
     */
    public static int randInt() {
        return Randoms.RANDOM.nextInt((int) (System.nanoTime() % Integer.MAX_VALUE));
    }

    /**
     * Gets a random int number smaller than the given max number
     * 
     * @param max
     *            the max allowed number
     * @return an integer
     */
    public static int randInt(final int max) {
        // A non-positive max yields 0 instead of dividing by zero.
        return max > 0 ? Randoms.randInt() % max : 0;
    }

    /**
     * Generates a randomized int array which its elements values are exactly in
     * the range of [start, end) without repeats.
     * 
     * @param start
     *            the starting number
     * @param end
     *            the ending number
     * @return a randomized int array within the range of numbers, the array
     *         size will be (end-start)
     */
    public static int[] randIntArray(final int start, final int end) {
        // An empty or reversed range gives an empty array, never null.
        if (end <= start) {
            return new int[0];
        }

        final List<Integer> datas = Lists.newArrayList();

        for (int i = start; i < end; i++) {
            datas.add(i);
        }

        int pos;
        final int[] results = new int[datas.size()];

        for (int i = 0; i < results.length; i++) {
            // Each pick removes the chosen value, so no value repeats. For example, start 2 and
            // end 5 give a shuffle of 2, 3 and 4.
            pos = Randoms.randInt(datas.size());
            results[i] = datas.get(pos);
            datas.remove(pos);
        }

        return results;
    }

    /**
     * Generates a randomized int array which its elements values are exactly in
     * the range of [0, end) without repeats.
     * 
     * @param end
     *            the ending number
     * @return a randomized int array within the range of numbers, the array
     *         size will be (end-0)
     */
    public static int[] randIntArray(final int end) {
        return Randoms.randIntArray(0, end);
    }
}
