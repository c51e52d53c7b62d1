package com.misavan.lidyana.model;

/**
 * One size of a product. Each size has its own product ID, the one that goes into the cart. A
 * size with no stock or not active can't be chosen.
 */
public class LidyanaSize {

    private long productID;
    private String size;
    private int stockAvailability;
    private int isActive;

    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStockAvailability() {
        return stockAvailability;
    }

    public void setStockAvailability(int stockAvailability) {
        this.stockAvailability = stockAvailability;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
