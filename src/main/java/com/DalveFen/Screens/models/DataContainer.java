/*
 * Pairs a list of items with a separate count of valid items; the caller supplies the count, which
 * is not derived from the list size.
 */
package com.DalveFen.Screens.models;

import java.util.List;

public class DataContainer<T> {

    private final List<T> items;
    private final int totalValidItems;

    public DataContainer(List<T> items, int totalValidItems) {
        this.items = items;
        this.totalValidItems = totalValidItems;
    }

    public List<T> getItems() {
        return items;
    }

    public int getTotalValidItems() {
        return totalValidItems;
    }
}
