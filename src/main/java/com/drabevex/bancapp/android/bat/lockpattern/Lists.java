package com.drabevex.bancapp.android.bat.lockpattern;

import java.util.ArrayList;

/**
 * List utilities
 */
public class Lists {

    /**
     * Creates a new, empty, mutable {@link ArrayList}.
     *
     * @return a new array list
     */
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
