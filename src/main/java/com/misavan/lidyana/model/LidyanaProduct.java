/*
 * Carries one product's catalogue, stock, price and wishlist data as a plain bean that Android can
 * flatten into a Parcel and rebuild. writeToParcel writes ten strings, eleven ints, two doubles
 * and two string lists in a fixed sequence. The Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence. Not every field takes part: productID, brandID, discountRate
 * and lidyanaSizes are never written, so a rebuilt copy holds zero for the three numbers and an
 * empty size list. Everything else goes through getters and setters that store and return the
 * given values and references directly.
 */
package com.misavan.lidyana.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LidyanaProduct implements Parcelable {


    /**
     * Not written to the Parcel, so a copy rebuilt through CREATOR has 0 here; the same holds for
     * brandID.
     */
    private long productID;
    private long brandID;
    private double price;
    private String categoryName;
    private String brandName;
    private int isEditor;
    private String name;
    private int delivery;
    private int yildizli;
    private String lastModifyImage;
    private int quantity;
    /**
     * Also kept only in memory; it reads back as 0 after a parcel round trip.
     */
    private long discountRate;
    private double specialPrice;
    private int stockQty;
    private int isNew;
    private String imageURL;
    private String customizationText;
    private String productDescription;

    private int isOutOfStock;
    private String urlPath;
    private int giftPackage;
    private int isRestock;
    private ArrayList<String> relatedProductIDs;
    private ArrayList<String> imageURLs;

    private String note;

    /**
     * Never parcelled; the Parcel constructor replaces it with a new empty list.
     */
    private ArrayList<LidyanaSize> lidyanaSizes;
    private String sizeLabel;
    private int giftPackaged;

    // for wish list
    private int inWishlist;


    /**
     * Leaves every field at its default: zero for the numbers, and null for the strings and all
     * three lists.
     */
    public LidyanaProduct() { }

     /**
      * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. A
      * Parcel stores no field names, so reordering, adding or dropping a read or write on only one
      * side shifts every later value into the wrong field. It is package-private and is reached
      * through CREATOR.
      */
     LidyanaProduct(Parcel in) {
        name = in.readString();
        brandName = in.readString();
        imageURL = in.readString();
        customizationText = in.readString();
        productDescription = in.readString();
        urlPath = in.readString();
        categoryName = in.readString();
        note = in.readString();
        sizeLabel = in.readString();
        lastModifyImage = in.readString();
        inWishlist = in.readInt();
        isNew = in.readInt();
        delivery = in.readInt();
        quantity = in.readInt();
        giftPackage = in.readInt();
        stockQty = in.readInt();
        isOutOfStock = in.readInt();
        yildizli = in.readInt();
        isRestock = in.readInt();
        isEditor = in.readInt();
        giftPackaged = in.readInt();
        price = in.readDouble();
        specialPrice = in.readDouble();
        // The lists must exist before readList, which fills the list it is handed rather than
        // creating one. lidyanaSizes is not in the stream and stays empty.
        lidyanaSizes = new ArrayList<>();
        relatedProductIDs =  new ArrayList<>();
        imageURLs = new ArrayList<>();
        // A null class loader is enough because the two lists hold only strings, which Parcel
        // decodes without loading any class.
        in.readList(relatedProductIDs, null);
        in.readList(imageURLs, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(brandName);
        dest.writeString(imageURL);
        dest.writeString(customizationText);
        dest.writeString(productDescription);
        dest.writeString(urlPath);
        dest.writeString(categoryName);
        dest.writeString(note);
        dest.writeString(sizeLabel);
        dest.writeString(lastModifyImage);
        dest.writeInt(inWishlist);
        dest.writeInt(isNew);
        dest.writeInt(delivery);
        dest.writeInt(quantity);
        dest.writeInt(giftPackage);
        dest.writeInt(stockQty);
        dest.writeInt(isOutOfStock);
        dest.writeInt(yildizli);
        dest.writeInt(isRestock);
        dest.writeInt(isEditor);
        dest.writeInt(giftPackaged);
        dest.writeDouble(price);
        dest.writeDouble(specialPrice);
        // writeList records a count and then each element, which readList uses to refill the lists
        // the constructor prepared.
        dest.writeList(relatedProductIDs);
        dest.writeList(imageURLs);
    }


    /**
     * Android finds this static field by its name, CREATOR, when it unparcels a LidyanaProduct.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public LidyanaProduct createFromParcel(Parcel source) {
            return new LidyanaProduct(source);
        }

        @Override
        public LidyanaProduct[] newArray(int size) {
            // Lets the framework allocate an array for several parcelled products; every slot
            // starts null.
            return new LidyanaProduct[size];
        }
    };

    public long getBrandID() {
        return brandID;
    }

    public void setBrandID(long brandID) {
        this.brandID = brandID;
    }

    /**
     * Holds 0 on a copy rebuilt from a Parcel unless set again, because the ID is not parcelled.
     */
    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public long getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(long discountRate) {
        this.discountRate = discountRate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getInWishlist() {
        return inWishlist;
    }

    public void setInWishlist(int inWishlist) {
        this.inWishlist = inWishlist;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getGiftPackage() {
        return giftPackage;
    }

    public void setGiftPackage(int giftPackage) {
        this.giftPackage = giftPackage;
    }

    public int getIsOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(int isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public int getStockQty() {
        return stockQty;
    }

    public void setStockQty(int stockQty) {
        this.stockQty = stockQty;
    }

    public int getYildizli() {
        return yildizli;
    }

    public void setYildizli(int yildizli) {
        this.yildizli = yildizli;
    }

    public int getIsRestock() {
        return isRestock;
    }

    public void setIsRestock(int isRestock) {
        this.isRestock = isRestock;
    }

    public int getGiftPackaged() {
        return giftPackaged;
    }

    public void setGiftPackaged(int giftPackaged) {
        this.giftPackaged = giftPackaged;
    }

    public int getIsEditor() {
        return isEditor;
    }

    public void setIsEditor(int isEditor) {
        this.isEditor = isEditor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCustomizationText() {
        return customizationText;
    }

    public void setCustomizationText(String customizationText) {
        this.customizationText = customizationText;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getUrlPath() {
        return urlPath;
    }
    public void setUrlPath(String urlPath) { this.urlPath = urlPath; }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }

    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }

    /**
     * Returns the stored list itself, so changes made through it change this product.
     */
    public ArrayList<LidyanaSize> getLidyanaSizes() {
        return lidyanaSizes;
    }

    public void setLidyanaSizes(ArrayList<LidyanaSize> lidyanaSizes) {
        this.lidyanaSizes = lidyanaSizes;
    }

    /**
     * Returns the field itself; after unparcelling this is the list that readList filled, not the
     * original list.
     */
    public ArrayList<String> getRelatedProductIDs() {
        return relatedProductIDs;
    }

    public void setRelatedProductIDs(ArrayList<String> relatedProductIDs) {
        this.relatedProductIDs = relatedProductIDs;
    }

    /**
     * Returns the stored list directly; on a parcelled copy it holds the URLs in the order they
     * were written.
     */
    public ArrayList<String> getImageURLs() {
        return imageURLs;
    }

    public void setImageURLs(ArrayList<String> imageURLs) {
        this.imageURLs = imageURLs;
    }

    /**
     * Parcelled as the last of the ten strings, just before inWishlist.
     */
    public String getLastModifyImage() {
        return lastModifyImage;
    }
    public void setLastModifyImage(String lastModifyImage) { this.lastModifyImage = lastModifyImage;}
}
