package com.belronor.android.framework.wxdata.utils;

import java.util.Comparator;

/**
 * Orders comparables the reverse of their natural order.
 */
public class ReverseComparator<T extends Comparable<T>> implements Comparator<T> {

    @Override
    public int compare(T a, T b) {
        // Swapping the operands reverses the order. For example, 1, 3, 2 sorts as 3, 2, 1.
        return b.compareTo(a);
    }
}
