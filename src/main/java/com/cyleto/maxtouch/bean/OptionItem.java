/*
 * Holds a named option with an integer id, which OptionComparator sorts by.
 */
package com.cyleto.maxtouch.bean;

public final class OptionItem {
    public String name;
    public int id;
}
