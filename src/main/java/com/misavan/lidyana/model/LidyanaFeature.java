package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable filter value with its product count. Features sort by name, names that start with
 * a number by that number first, so price ranges and sizes come in ascending order.
 */
public class LidyanaFeature implements Parcelable, Comparable<LidyanaFeature> {

    private long featureID;
    private String name;
    private String nameEn;
    private long featureCNT;
    private long order;
    private boolean isSelected;

    public LidyanaFeature() { }

    /**
     * Reads a long, two strings, two longs, then the selection flag as an int, the order
     * writeToParcel uses.
     */
    LidyanaFeature(Parcel in) {
        featureID = in.readLong();
        name = in.readString();
        nameEn = in.readString();
        featureCNT = in.readLong();
        order = in.readLong();
        isSelected = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(featureID);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeLong(featureCNT);
        dest.writeLong(order);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<LidyanaFeature> CREATOR = new Parcelable.Creator<LidyanaFeature>() {

        @Override
        public LidyanaFeature createFromParcel(Parcel source) {
            return new LidyanaFeature(source);
        }

        @Override
        public LidyanaFeature[] newArray(int size) {
            return new LidyanaFeature[size];
        }
    };

    /**
     * "200 TL - 250TL" comes before "1000 TL - 1050TL"; names without a leading number come first,
     * in case-insensitive order.
     */
    @Override
    public int compareTo(LidyanaFeature another) {
        int result = Long.compare(leadingNumber(name), leadingNumber(another.name));
        return (result != 0) ? result : String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }

    /**
     * The number a name starts with, -1 if it starts with no digit.
     */
    private static long leadingNumber(String text) {
        int end = 0;
        while (text != null && end < text.length() && end < 18 && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return (end == 0) ? -1 : Long.parseLong(text.substring(0, end));
    }

    public long getFeatureID() {
        return featureID;
    }

    public void setFeatureID(long featureID) {
        this.featureID = featureID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public long getFeatureCNT() {
        return featureCNT;
    }

    public void setFeatureCNT(long featureCNT) {
        this.featureCNT = featureCNT;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
