package com.DalveFen.Screens.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A category of inventory parts (an entry of getInventoryPartsInfo's inventory_parts, read with Gson),
 * with its parts.
 */
public class InventoryPartsInfo {

    private long id;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("inventories")
    private List<InventoryPartsDetails> inventories;

    public Date updatedDate;

    public InventoryPartsInfo(long id, String userId, String categoryId, String categoryName,
                              List<InventoryPartsDetails> inventories, Date updatedDate) {
        this.id = id;
        this.userId = userId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.inventories = inventories;
        this.updatedDate = updatedDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<InventoryPartsDetails> getInventories() {
        return inventories;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }
}
