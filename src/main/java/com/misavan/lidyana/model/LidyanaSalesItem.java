/*
 * Holds one order's summary: dates and status text, address and customer IDs, the cargo fee and
 * money totals. It implements Parcelable so it can be passed between Android components.
 * writeToParcel writes four strings, five longs and four doubles. The Parcel constructor, used by
 * CREATOR, reads them back in the same order. Every field takes part, so a rebuilt copy matches
 * the original.
 */
package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LidyanaSalesItem implements Parcelable {

    /**
     * Kept as raw text; nothing here parses or checks its format.
     */
    private String createDate;
    private String paymentType;
    private String status;
    private String coupon;
    private long billingAddressID;
    private long cargoFee;
    private long customerID;
    private long salesID;
    private long shippingAddressID;
    private double discount;
    private double giftTotal;
    private double grandTotal;
    private double subTotal;

    /**
     * Leaves the strings null and all numbers 0 until the setters run.
     */
    public LidyanaSalesItem() { }

    /**
     * Reads fields in the exact sequence writeToParcel wrote them; swapping any two reads of the
     * same type would silently put values into the wrong fields.
     */
    LidyanaSalesItem(Parcel in) {
        createDate = in.readString();
        paymentType = in.readString();
        status = in.readString();
        coupon = in.readString();
        // cargoFee is read among the longs, so it must stay a long on both sides or every
        // following value shifts.
        billingAddressID = in.readLong();
        cargoFee = in.readLong();
        customerID = in.readLong();
        salesID = in.readLong();
        shippingAddressID = in.readLong();
        // The four doubles come last, in the order discount, giftTotal, grandTotal, subTotal.
        discount = in.readDouble();
        giftTotal = in.readDouble();
        grandTotal = in.readDouble();
        subTotal = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createDate);
        dest.writeString(paymentType);
        dest.writeString(status);
        dest.writeString(coupon);
        dest.writeLong(billingAddressID);
        dest.writeLong(cargoFee);
        dest.writeLong(customerID);
        dest.writeLong(salesID);
        dest.writeLong(shippingAddressID);
        dest.writeDouble(discount);
        dest.writeDouble(giftTotal);
        dest.writeDouble(grandTotal);
        dest.writeDouble(subTotal);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild a LidyanaSalesItem from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public LidyanaSalesItem createFromParcel(Parcel source) {
            return new LidyanaSalesItem(source);
        }

        @Override
        public LidyanaSalesItem[] newArray(int size) {
            // Allocates an array for several parcelled items; slots start null.
            return new LidyanaSalesItem[size];
        }
    };

    public long getBillingAddressID() {
        return billingAddressID;
    }

    public void setBillingAddressID(long billingAddressID) {
        this.billingAddressID = billingAddressID;
    }

    /**
     * Unlike the double money fields, the fee is held as a whole-number long.
     */
    public long getCargoFee() {
        return cargoFee;
    }

    public void setCargoFee(long cargoFee) {
        this.cargoFee = cargoFee;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public long getSalesID() {
        return salesID;
    }

    public void setSalesID(long salesID) {
        this.salesID = salesID;
    }

    public long getShippingAddressID() {
        return shippingAddressID;
    }

    public void setShippingAddressID(long shippingAddressID) {
        this.shippingAddressID = shippingAddressID;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getGiftTotal() {
        return giftTotal;
    }

    public void setGiftTotal(double giftTotal) {
        this.giftTotal = giftTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
