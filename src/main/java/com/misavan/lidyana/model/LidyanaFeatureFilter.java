/*
 * Holds a filter group's id, names and priority, and its list of LidyanaFeature values, and
 * flattens them into a Parcel. The feature list is written as a typed list through each feature's
 * own writeToParcel and rebuilt with LidyanaFeature.CREATOR.
 */
package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable filter group (size, colour, price range, ...) with its values. A null feature list
 * means the facet was absent; the parcel keeps that null.
 */
public class LidyanaFeatureFilter implements Parcelable {

    private long filterID;
    private String name;
    private String nameEn;
    private long priority;
    /**
     * The list is held by reference: the getter returns and the setter stores the same ArrayList,
     * so a change made through either one shows in this filter.
     */
    private ArrayList<LidyanaFeature> lidyanaFeatures;

    public LidyanaFeatureFilter() { }

    /**
     * Reads a long, two strings, a long, then the feature list, the order writeToParcel uses.
     */
    LidyanaFeatureFilter(Parcel in) {
        filterID = in.readLong();
        name = in.readString();
        nameEn = in.readString();
        priority = in.readLong();
        // createTypedArrayList returns null for a list written as null. Otherwise it returns a new
        // ArrayList of newly built features, not the original objects.
        lidyanaFeatures = in.createTypedArrayList(LidyanaFeature.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(filterID);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeLong(priority);
        // The list is written last because the constructor reads it after the four scalar fields.
        dest.writeTypedList(lidyanaFeatures);
    }

    public static final Parcelable.Creator<LidyanaFeatureFilter> CREATOR = new Parcelable.Creator<LidyanaFeatureFilter>() {

        @Override
        public LidyanaFeatureFilter createFromParcel(Parcel source) {
            return new LidyanaFeatureFilter(source);
        }

        @Override
        public LidyanaFeatureFilter[] newArray(int size) {
            return new LidyanaFeatureFilter[size];
        }
    };

    /**
     * filterID and priority have setters but no getters, so they are only stored and parcelled.
     */
    public void setFilterID(long filterID) {
        this.filterID = filterID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public ArrayList<LidyanaFeature> getLidyanaFeatures() {
        return lidyanaFeatures;
    }

    public void setLidyanaFeatures(ArrayList<LidyanaFeature> lidyanaFeatures) {
        this.lidyanaFeatures = lidyanaFeatures;
    }
}
