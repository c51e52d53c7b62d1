/*
 * Carries a campaign's name, HTML description and image link, and writes them into a Parcel so the
 * campaign can pass between components. CREATOR rebuilds it through the package-private Parcel
 * constructor.
 */
package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable campaign. The link is the campaign's image URL and the description is HTML.
 */
public class LidyanaCampaign implements Parcelable {

    /**
     * The name has a setter but no getter, so here it is only stored and parcelled.
     */
    private String name;
    private String campaignDescription;
    private String link;

    public LidyanaCampaign() { }

    /**
     * Reads three strings in the order writeToParcel writes them.
     */
    LidyanaCampaign(Parcel in) {
        name = in.readString();
        campaignDescription = in.readString();
        link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order name, description, link. The Parcel constructor reads
        // them in the same order, so the two must change together. A null string comes back as
        // null.
        dest.writeString(name);
        dest.writeString(campaignDescription);
        dest.writeString(link);
    }

    public static final Parcelable.Creator<LidyanaCampaign> CREATOR = new Parcelable.Creator<LidyanaCampaign>() {

        @Override
        public LidyanaCampaign createFromParcel(Parcel source) {
            return new LidyanaCampaign(source);
        }

        @Override
        public LidyanaCampaign[] newArray(int size) {
            return new LidyanaCampaign[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public String getCampaignDescription() {
        return campaignDescription;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
