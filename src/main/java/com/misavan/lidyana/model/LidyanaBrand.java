package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable brand, listed on the brands screen and offered as a filter. The name stays null
 * until it is set.
 */
public class LidyanaBrand implements Parcelable {

    private long brandID;
    private String brandName;
    private boolean isSelected;

    public LidyanaBrand() { }

    /**
     * Reads a long, a string, then the selection flag as an int, the order writeToParcel uses.
     */
    LidyanaBrand(Parcel in) {
        brandID = in.readLong();
        brandName = in.readString();
        isSelected = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(brandID);
        dest.writeString(brandName);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<LidyanaBrand> CREATOR = new Parcelable.Creator<LidyanaBrand>() {

        @Override
        public LidyanaBrand createFromParcel(Parcel source) {
            return new LidyanaBrand(source);
        }

        @Override
        public LidyanaBrand[] newArray(int size) {
            return new LidyanaBrand[size];
        }
    };

    public long getBrandID() {
        return brandID;
    }

    public void setBrandID(long brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
