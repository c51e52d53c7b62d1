/*
 * Holds one gift package fee for the cart, read and written through plain accessors.
 */
package com.misavan.lidyana.model;

public class LidyanaCart {

    private double giftPackageFee;

    public double getGiftPackageFee() {
        return giftPackageFee;
    }

    public void setGiftPackageFee(double giftPackageFee) {
        this.giftPackageFee = giftPackageFee;
    }

}
