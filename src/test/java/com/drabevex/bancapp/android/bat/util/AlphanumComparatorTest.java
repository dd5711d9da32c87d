/*
 * Checks that AlphanumComparator compares runs of digits by numeric value, so "pic2" sorts before
 * "pic10", and "abc" still sorts before the "pic" names.
 */
package com.drabevex.bancapp.android.bat.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AlphanumComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void ordersNumberRunsByValue() {
        List<String> names = Arrays.asList("pic10", "pic2", "pic1", "abc");
        names.sort(new AlphanumComparator());
        assertEquals(Arrays.asList("abc", "pic1", "pic2", "pic10"), names);
    }
}
