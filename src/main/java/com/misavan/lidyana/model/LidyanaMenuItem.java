package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable menu item: a home banner, a drawer category or a brand link. Every field is
 * parcelled, so the item survives the Intent to the filter screen. A null link means the item
 * has children.
 */
public class LidyanaMenuItem implements Parcelable {

    private String menuID;
    private String name;
    private String link;
    private String fileURL;
    private String menuDescription;
    private String buttonText;

    public LidyanaMenuItem() { }

    /**
     * Reads six strings in the order writeToParcel writes them.
     */
    LidyanaMenuItem(Parcel in) {
        menuID = in.readString();
        name = in.readString();
        link = in.readString();
        fileURL = in.readString();
        menuDescription = in.readString();
        buttonText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout and must stay in step with the Parcel constructor.
        dest.writeString(menuID);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(fileURL);
        dest.writeString(menuDescription);
        dest.writeString(buttonText);
    }

    public static final Parcelable.Creator<LidyanaMenuItem> CREATOR = new Parcelable.Creator<LidyanaMenuItem>() {

        @Override
        public LidyanaMenuItem createFromParcel(Parcel source) {
            return new LidyanaMenuItem(source);
        }

        @Override
        public LidyanaMenuItem[] newArray(int size) {
            return new LidyanaMenuItem[size];
        }
    };

    /**
     * Returns an independent copy, so a later setLink on the copy leaves this item unchanged.
     */
    public LidyanaMenuItem returnCopy() {
        LidyanaMenuItem copy = new LidyanaMenuItem();
        copy.menuID = menuID;
        copy.name = name;
        copy.link = link;
        copy.fileURL = fileURL;
        copy.menuDescription = menuDescription;
        copy.buttonText = buttonText;
        return copy;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getMenuDescription() {
        return menuDescription;
    }

    public void setMenuDescription(String menuDescription) {
        this.menuDescription = menuDescription;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
