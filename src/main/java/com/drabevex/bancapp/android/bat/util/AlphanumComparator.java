/*
 * Orders strings so that runs of digits compare by numeric value and all other runs compare as
 * text, so "file9" comes before "file10". compare walks both strings in step and uses getChunk to
 * cut each one into its next maximal run of digits or of non-digits. It returns the first non-zero
 * difference between a pair of runs. If every paired run matches, the shorter string sorts first.
 */
package com.drabevex.bancapp.android.bat.util;

import java.util.Comparator;

public class AlphanumComparator implements Comparator {
    private final boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }
 
    /** Length of string is passed in for improved efficiency (only need to calculate it once) **/
    private final String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }
     
    public int compare(Object t1, Object t2) {
        // If either argument is not a String, the pair compares as equal.
        if (!(t1 instanceof String) || !(t2 instanceof String)) {
            return 0;
        }
        
        String s1 = (String)t1;
        String s2 = (String)t2;
        
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();
         
        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();
     
            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();
     
            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // For two digit runs, the longer run counts as the larger number: "10" against "9"
                // gives 2 - 1 = 1. Leading zeros add to the length, so "007" sorts after "7".
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        // For digit runs of equal length, the first differing digit decides, e.g.
                        // "12" against "19" gives '2' - '9' = -7.
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0)
                            return result;
                    }
                }
            } else {
                result = thisChunk.compareTo(thatChunk);
            }
             
            if (result != 0)
                return result;
        }
        return s1Length - s2Length;
    }
}
