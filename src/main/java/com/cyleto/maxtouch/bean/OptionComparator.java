/*
 * Sorts option items by id from highest to lowest; equal ids compare as equal.
 */
package com.cyleto.maxtouch.bean;

import java.util.Comparator;

public final class OptionComparator implements Comparator {
    public final int compare(Object lhs, Object rhs) {
        OptionItem item1 = (OptionItem) lhs;
        OptionItem item2 = (OptionItem) rhs;
        return item1.id > item2.id ? -1 : item1.id < item2.id ? 1 : 0;
    }
}
