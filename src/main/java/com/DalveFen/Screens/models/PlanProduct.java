/*
 * Holds a purchasable plan's id, price, billing period and display text, all set once in the
 * constructor and only read back through getters afterwards.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.BillingType;

public class PlanProduct {

    private final String skuId;
    private final double price;
    /**
     * The MONTHLY initializer is always overwritten by the constructor argument, so passing null
     * leaves this field null.
     */
    private BillingType billingType = BillingType.MONTHLY;
    private final String productTitle;
    private final String productDetails;

    public PlanProduct(String skuId, double price, BillingType billingType, String productTitle, String productDetails) {
        this.skuId = skuId;
        this.price = price;
        this.billingType = billingType;
        this.productTitle = productTitle;
        this.productDetails = productDetails;
    }

    public String getSkuId() {
        return skuId;
    }

    public double getPrice() {
        return price;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDetails() {
        return productDetails;
    }
}
