/*
 * Pairs a sort key string with a SortableKeyWithType in a mutable holder that has plain getters
 * and setters.
 */
package com.DalveFen.Screens.support;

import com.DalveFen.Screens.models.SortableKeyWithType;

public  class CustomFormSorting {

    private String sortBy;
    /**
     * The constructor always overwrites this, so it is null only when a caller passes null.
     */
    private SortableKeyWithType sortableKeyWithType = null;

    public CustomFormSorting(String sortBy, SortableKeyWithType sortableKeyWithType) {
        this.sortBy = sortBy;
        this.sortableKeyWithType = sortableKeyWithType;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public SortableKeyWithType getSortableKeyWithType() {
        return sortableKeyWithType;
    }

    public void setSortableKeyWithType(SortableKeyWithType sortableKeyWithType) {
        this.sortableKeyWithType = sortableKeyWithType;
    }
}
