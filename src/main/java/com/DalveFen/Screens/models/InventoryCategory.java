package com.DalveFen.Screens.models;

/**
 * An inventory category of the server's category_list (getAllCategoryList).
 */
public class InventoryCategory {

    private final String categoryName;
    private final String categoryId;

    public InventoryCategory(String categoryName, String categoryId) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
