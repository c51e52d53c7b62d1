/*
 * Turns JSON responses into model objects, saved preference values and status results for the rest
 * of the app, and adds a few helpers that split link, query and filter strings. The class holds no
 * fields, so each call depends only on its arguments. Most parsers take the root object and then
 * either append to caller-supplied lists, fill caller-supplied objects, or return a code, message
 * or count. Nearly every key is first checked with isJSONObjectHasKey, so a key set to JSON null
 * is skipped just like a missing one. Wishlist, product list and cart entries share parseProduct,
 * and list image URLs come from getImageURL. Most parsers catch JSONException, print its trace and
 * keep whatever they had already added before the failure.
 */
package com.misavan.lidyana.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.misavan.lidyana.model.LidyanaAddress;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaCampaign;
import com.misavan.lidyana.model.LidyanaCart;
import com.misavan.lidyana.model.LidyanaFeature;
import com.misavan.lidyana.model.LidyanaFeatureFilter;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.model.LidyanaSalesItem;
import com.misavan.lidyana.model.LidyanaSize;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Common class to handle JSON structure.
 *
 */
public class JSONHandler {

    //*****************************************
    // Public methods
    //*****************************************
    /*
     * Parse user id from the response and save it to the shared preferences.
     */
    public void parseLoginWithoutCIDData (Context context, JSONObject rootObject)
    {
        // A parse error prints its trace; nothing is saved and the caller is not told.
        try
    {
        // Reads data.customerId only when both levels are present and non-null. The id is stored
        // under the preference key "cid" with commit, which writes to storage before returning.
        // Other preference keys are left untouched.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject("data");
            if (isJSONObjectHasKey (dataObject, "customerId"))
            {
                String cid = dataObject.getString("customerId");
                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
                // parseLoginData and parseSignUpData write this same "cid" key, so whichever of
                // the three runs last decides the stored customer id.
                mSharedPreferences.edit().putString ("cid", cid).commit();
            }
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    }

    /*
     * Parse home data.
     */
    public void parseHomeData (JSONObject rootObject, ArrayList <LidyanaMenuItem> topBannners, ArrayList <LidyanaMenuItem> subBanners)
    {
        // Fills two caller-owned lists from data.sliders and data.subbanners. Neither list is
        // cleared first, so calling twice with the same lists appends duplicates.
        try
        {
            if (isJSONObjectHasKey (rootObject, "data"))
            {
                JSONObject dataObject = rootObject.getJSONObject("data");
                // Top banners
                if (isJSONObjectHasKey(dataObject, "sliders"))
                {
                    // Each slider becomes one menu item holding its file URL, its link and its
                    // title, stored as the name. Absent or null fields are simply not set on the
                    // new item.
                    JSONArray bannersArray = dataObject.getJSONArray("sliders");
                    for (int i=0; i < bannersArray.length(); i++)
                    {
                        JSONObject itemObject = bannersArray.getJSONObject(i);
                        LidyanaMenuItem lidyanaMenuItem = new LidyanaMenuItem();
                        if (isJSONObjectHasKey (itemObject, "file_url"))
                        {
                            String fileURL = itemObject.getString("file_url");
                            lidyanaMenuItem.setFileURL (fileURL);
                        }
                        if (isJSONObjectHasKey (itemObject, "link"))
                        {
                            String link = itemObject.getString ("link");
                            lidyanaMenuItem.setLink (link);
                        }
                        if (isJSONObjectHasKey (itemObject, "title"))
                        {
                            String title = itemObject.getString ("title");
                            lidyanaMenuItem.setName(title);
                        }
                        // The item is appended even when none of its three keys exist, so up to
                        // any failure the list gains exactly one item per slider.
                        topBannners.add (lidyanaMenuItem);
                    }
                }
                // Sub banners
                if (isJSONObjectHasKey(dataObject, "subbanners"))
                {
                    // Sub banners carry two fields that sliders lack: description, stored with
                    // setMenuDescription, and button_text.
                    JSONArray subbannerArray = dataObject.getJSONArray("subbanners");
                    for (int i=0; i < subbannerArray.length(); i++)
                    {
                        JSONObject itemObject = subbannerArray.getJSONObject(i);
                        LidyanaMenuItem lidyanaMenuItem = new LidyanaMenuItem();
                        if (isJSONObjectHasKey (itemObject, "file_url"))
                        {
                            String fileURL = itemObject.getString("file_url");
                            lidyanaMenuItem.setFileURL (fileURL);
                        }
                        if (isJSONObjectHasKey (itemObject, "link"))
                        {
                            String link = itemObject.getString ("link");
                            lidyanaMenuItem.setLink (link);
                        }
                        if (isJSONObjectHasKey (itemObject, "title"))
                        {
                            String title = itemObject.getString ("title");
                            lidyanaMenuItem.setName(title);
                        }
                        if (isJSONObjectHasKey (itemObject, "description"))
                        {
                            String description = itemObject.getString ("description");
                            lidyanaMenuItem.setMenuDescription(description);
                        }
                        if (isJSONObjectHasKey (itemObject, "button_text"))
                        {
                            String buttonText = itemObject.getString ("button_text");
                            lidyanaMenuItem.setButtonText(buttonText);
                        }
                        // As with sliders, each array entry yields one item whatever keys it has.
                        subBanners.add (lidyanaMenuItem);
                    }
                }
            }
        }
        catch (JSONException e) {
            // Banners appended before the failing entry remain in both lists, and the caller gets
            // no signal that parsing stopped early.
            e.printStackTrace();
        }
    }
    /*
     * Parse menu data
     */
    public void parseMenuData (JSONObject rootObject, ArrayList <LidyanaMenuItem> items)
    {
        try
        {
            // Here data must be an array, unlike parseHomeData, where it is an object. If it is an
            // object, getJSONArray throws and nothing is added. Each entry maps id, link and name
            // onto a new menu item.
            if (isJSONObjectHasKey(rootObject, "data"))
            {
                JSONArray dataObject = rootObject.getJSONArray("data");
                for (int i=0; i < dataObject.length(); i++)
                {
                    JSONObject itemObject = dataObject.getJSONObject(i);
                    LidyanaMenuItem lidyanaMenuItem = new LidyanaMenuItem();
                    if (isJSONObjectHasKey (itemObject, "id"))
                    {
                        String menuID = itemObject.getString("id");
                        lidyanaMenuItem.setMenuID (menuID);
                    }
                    if (isJSONObjectHasKey (itemObject, "link"))
                    {
                        String link = itemObject.getString("link");
                        lidyanaMenuItem.setLink (link);
                    }
                    if (isJSONObjectHasKey (itemObject, "name"))
                    {
                        String name = itemObject.getString ("name");
                        lidyanaMenuItem.setName(name);
                    }
                    // Appended even when the entry had none of the three keys.
                    items.add (lidyanaMenuItem);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
     * Parse a link to create obtain query
     */
    public HashMap <String, String> parseLink (String link)
    {
        // Splits a link of the form key=value&key=value into a map. A piece with exactly one '='
        // becomes an entry, and any other piece is stored under "q". Example: "cat=5&shoes&page=2"
        // gives cat→5, q→shoes and page→2. A repeated key, including "q", keeps its last value.
        HashMap <String, String> result = new HashMap <String, String>();

        // split drops trailing empty strings, so a link made only of '&' characters yields an
        // empty array and the map stays empty.
        String [] keyValues = link.split("&");
        if (keyValues.length > 0)
        {
            for (int i=0; i < keyValues.length; i++)
            {
                String keyValueString = keyValues [i];
                // "a=b=c" splits into three parts, and "x=" splits into one because the trailing
                // empty part is dropped. Both go to the "q" branch stored whole, so "x=" becomes
                // q→"x=".
                String [] keyValue = keyValueString.split("=");
                if (keyValue.length == 2)
                {
                    result.put(keyValue [0], keyValue [1]);
                }
                else
                {
                    // The fixed key "q" holds the whole unsplit piece, '=' signs included.
                    result.put("q", keyValueString);
                }
            }
        }

        return result;
    }
    /*
     * Create query dictionary out of the query string
     */
    public HashMap <String, String> parseQuery (String query)
    {
        // Follows the same splitting rules as parseLink, except that the sequence "*&*" stays
        // inside a value instead of acting as a separator.
        HashMap <String, String> result = new HashMap <String, String>();

        String modifiedString = query.replaceAll("\\*&\\*", "\\*/\\*");

        String [] keyValues = modifiedString.split("&");

        if (keyValues.length > 0)
        {
            for (int i=0; i < keyValues.length; i++)
            {
                String keyValuesString = keyValues [i].replaceAll("\\*/\\*", "\\*&\\*");
                String [] keyValue = keyValuesString.split("=");
                if (keyValue.length == 2)
                {
                    result.put(keyValue [0], keyValue [1]);
                }
                else
                {
                    result.put("q", keyValuesString);
                }
            }
        }

        return result;
    }
    /*
     * Parse products from the wishlist response
     */
    public void parseWishlistData (JSONObject rootObject, ArrayList <LidyanaProduct> items)
    {
        try
        {
            // The instanceof test makes a response whose data is not an array add nothing, instead
            // of throwing from getJSONArray. get is reached only when the key exists and is
            // non-null, because && stops at the first false.
            if (isJSONObjectHasKey(rootObject, "data") && (rootObject.get("data") instanceof JSONArray))
            {
                // Each element must be an object; any other element throws from getJSONObject and
                // ends the loop.
                JSONArray dataObject = rootObject.getJSONArray("data");
                for (int i=0; i < dataObject.length(); i++)
                {
                    JSONObject itemObject = dataObject.getJSONObject(i);
                    LidyanaProduct lidyanaProduct = new LidyanaProduct();
                    // parseProduct may throw. The exception lands in the catch below, so products
                    // before the bad entry stay in items and the rest are dropped.
                    parseProduct(lidyanaProduct, itemObject);
                    items.add(lidyanaProduct);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
     * Parse products from the response
     */
    public int parseProductData (JSONObject rootObject, ArrayList <LidyanaProduct> items)
    {
        // Starts at 1, so a response with no "code" key reports 1 to the caller. Otherwise the
        // method returns whatever code the response sent.
        int code = 1;

        try
        {
            if (isJSONObjectHasKey(rootObject, "code"))
            {
                code = rootObject.getInt("code");

                // Only code 0 fills items. Any non-zero code is returned unchanged and items is
                // left untouched.
                if (code == 0)
                {
                    if (isJSONObjectHasKey(rootObject, "data"))
                    {
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        // A code-0 response without data.Products still returns 0, with no
                        // products added.
                        if (isJSONObjectHasKey(dataObject, "Products")) {
                            JSONArray productsArray = dataObject.getJSONArray("Products");
                            for (int i = 0; i < productsArray.length(); i++) {
                                JSONObject itemObject = productsArray.getJSONObject(i);
                                LidyanaProduct lidyanaProduct = new LidyanaProduct();

                                parseProduct(lidyanaProduct, itemObject);

                                items.add(lidyanaProduct);
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Resets the code to 1 even when code 0 was already read and some products were
            // appended, so the caller may see 1 while items is partly filled.
            code = 1;
        }

        return code;
    }
    /*
     * Parse the total number of products which are obtained as a query result
     */
    public int parseProductTotalCount (JSONObject rootObject)
    {
        try
        {
            // Prefers data.totalCount and falls back to data.totalFound. It returns 0 when neither
            // is present, when data is missing, or on a parse error, so a real count of 0 looks
            // the same as a failure.
            if (isJSONObjectHasKey(rootObject, "data"))
            {
                JSONObject dataObject = rootObject.getJSONObject("data");
                if (isJSONObjectHasKey(dataObject, "totalCount"))
                {
                    // getInt throws on a value it cannot convert; the catch then turns that into
                    // the 0 at the end.
                    return dataObject.getInt("totalCount");
                }
                else if (isJSONObjectHasKey(dataObject, "totalFound"))
                {
                    return dataObject.getInt("totalFound");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
    /*
     * Parse search result
     */
    public void parseSearchResult (JSONObject rootObject, ArrayList <LidyanaProduct> items)
    {
        try
        {
            // Search results nest each product differently from parseProduct: the brand label sits
            // under Brands.label and the other fields under Product, so the shared parser is not
            // used. An entry with neither sub-object is still appended, empty.
            if (isJSONObjectHasKey(rootObject, "data"))
            {
                JSONObject dataObject = rootObject.getJSONObject("data");
                if (isJSONObjectHasKey(dataObject, "Products"))
                {
                    JSONArray productsArray = dataObject.getJSONArray("Products");
                    for (int i = 0; i < productsArray.length(); i++) {
                        JSONObject product = productsArray.getJSONObject(i);
                        LidyanaProduct lidyanaProduct = new LidyanaProduct();
                        // Brands must be an object when present; getJSONObject throws otherwise,
                        // which ends the whole loop.
                        if (isJSONObjectHasKey(product, "Brands"))
                        {
                            JSONObject brand = product.getJSONObject("Brands");
                            if (isJSONObjectHasKey(brand, "label"))
                            {
                                String brandName = brand.getString("label");
                                lidyanaProduct.setBrandName(brandName);
                            }
                        }
                        if (isJSONObjectHasKey(product, "Product"))
                        {
                            JSONObject productDic = product.getJSONObject("Product");
                            if (isJSONObjectHasKey (productDic, "name"))
                            {
                                String name = productDic.getString("name");
                                lidyanaProduct.setName(name);
                            }
                            if (isJSONObjectHasKey(productDic, "price"))
                            {
                                double price = productDic.getDouble("price");
                                lidyanaProduct.setPrice(price);
                            }
                            // last_image_modify_date must be read before product_id, because
                            // getImageURL below reads the date back from the product. In the
                            // reverse order, the URL would be built from whatever date the new
                            // product held before.
                            if (isJSONObjectHasKey(productDic, "last_image_modify_date")) {
                                String lastImageModifyDate = productDic.getString("last_image_modify_date");
                                lidyanaProduct.setLastModifyImage(lastImageModifyDate);
                            }
                            if (isJSONObjectHasKey(productDic, "product_id")) {
                                long productID = productDic.getLong("product_id");
                                lidyanaProduct.setProductID(productID);

                                // List images use position "first" and the size from getImageSize.
                                String imageURL = getImageURL(productID, "first", lidyanaProduct.getLastModifyImage());
                                lidyanaProduct.setImageURL(imageURL);
                            }
                            // price and special_price are stored separately as read; neither is
                            // compared with the other here.
                            if (isJSONObjectHasKey(productDic, "special_price")) {
                                double specialPrice = productDic.getDouble("special_price");
                                lidyanaProduct.setSpecialPrice(specialPrice);
                            }
                        }

                        // Appended whatever was found, so the list length matches the array length
                        // up to any failure.
                        items.add(lidyanaProduct);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
     * Parse product object
     */
    public void parseProduct(LidyanaProduct lidyanaProduct, JSONObject itemObject) throws JSONException
    {
        // Copies each present key of a flat product object onto the given product and leaves
        // absent keys untouched, so it can layer onto a product that already holds values. It
        // throws JSONException instead of catching it, so each caller decides how far a bad entry
        // ends parsing.
        if (isJSONObjectHasKey(itemObject, "last_image_modify_date")) {
            String lastImageModifyDate = itemObject.getString("last_image_modify_date");
            lidyanaProduct.setLastModifyImage(lastImageModifyDate);
        }
        // Must follow the date read above: getImageURL reads the date back from the product, and
        // this order puts the modify date into the image URL.
        if (isJSONObjectHasKey(itemObject, "product_id")) {
            long productID = itemObject.getLong("product_id");
            lidyanaProduct.setProductID(productID);

            String imageURL = getImageURL(productID, "first", lidyanaProduct.getLastModifyImage());
            lidyanaProduct.setImageURL(imageURL);
        }
        // name is read with getString, while price and special_price are read with getDouble, so a
        // price that cannot be read as a number throws.
        if (isJSONObjectHasKey(itemObject, "name")) {
            String name = itemObject.getString("name");
            lidyanaProduct.setName(name);
        }
        if (isJSONObjectHasKey(itemObject, "price")) {
            double price = itemObject.getDouble("price");
            lidyanaProduct.setPrice(price);
        }
        if (isJSONObjectHasKey(itemObject, "special_price")) {
            double specialPrice = itemObject.getDouble("special_price");
            lidyanaProduct.setSpecialPrice(specialPrice);
        }
        // Three spellings of the brand key are tried in turn, each overwriting the one before.
        // When several are present, brand_name wins over brandName, and brandName wins over brand.
        if (isJSONObjectHasKey(itemObject, "brand")) {
            String brand = itemObject.getString("brand");
            lidyanaProduct.setBrandName(brand);
        }
        if (isJSONObjectHasKey(itemObject, "brandName")) {
            String brand = itemObject.getString("brandName");
            lidyanaProduct.setBrandName(brand);
        }
        if (isJSONObjectHasKey(itemObject, "brand_name")) {
            String brand = itemObject.getString("brand_name");
            lidyanaProduct.setBrandName(brand);
        }
        // in_wishlist, isNew, is_editor, is_restock, yildizli, stock_qty and out_of_stock are read
        // with getInt and stored as ints. A value getInt cannot convert throws and ends this
        // product, and through the caller's catch it ends the rest of the list.
        if (isJSONObjectHasKey(itemObject, "in_wishlist")) {
            int inWishlist = itemObject.getInt("in_wishlist");
            lidyanaProduct.setInWishlist(inWishlist);
        }
        if (isJSONObjectHasKey(itemObject, "discountRate")) {
            long discountRate = itemObject.getLong("discountRate");
            lidyanaProduct.setDiscountRate(discountRate);
        }
        if (isJSONObjectHasKey(itemObject, "isNew")) {
            int isNew = itemObject.getInt("isNew");
            lidyanaProduct.setIsNew(isNew);
        }
        if (isJSONObjectHasKey(itemObject, "is_editor")) {
            int isEditor = itemObject.getInt("is_editor");
            lidyanaProduct.setIsEditor(isEditor);
        }
        if (isJSONObjectHasKey(itemObject, "is_restock")) {
            int isRestock = itemObject.getInt("is_restock");
            lidyanaProduct.setIsRestock(isRestock);
        }
        if (isJSONObjectHasKey(itemObject, "yildizli")) {
            int isYildizli = itemObject.getInt("yildizli");
            lidyanaProduct.setYildizli(isYildizli);
        }
        // url_path and size_label are copied as strings with no further processing.
        if (isJSONObjectHasKey(itemObject, "url_path")) {
            String urlPath = itemObject.getString("url_path");
            lidyanaProduct.setUrlPath(urlPath);
        }
        if (isJSONObjectHasKey(itemObject, "size_label")) {
            String sizeLabel = itemObject.getString("size_label");
            lidyanaProduct.setSizeLabel(sizeLabel);
        }
        if (isJSONObjectHasKey(itemObject, "stock_qty")) {
            int stockQty = itemObject.getInt("stock_qty");
            lidyanaProduct.setStockQty(stockQty);
        }
        if (isJSONObjectHasKey(itemObject, "out_of_stock")) {
            int outOfStock = itemObject.getInt("out_of_stock");
            lidyanaProduct.setIsOutOfStock(outOfStock);
        }
        // gift_package arrives as a JSON boolean while the product stores an int, so true becomes
        // 1 and false becomes 0. A value getBoolean cannot read throws.
        if (isJSONObjectHasKey(itemObject, "gift_package")) {
            boolean giftPackage = itemObject.getBoolean("gift_package");
            if (giftPackage) {
                lidyanaProduct.setGiftPackage(1);
            }
            else
            {
                lidyanaProduct.setGiftPackage(0);
            }
        }
        // gift_packaged, unlike gift_package, already arrives as an int and is stored as read.
        if (isJSONObjectHasKey(itemObject, "gift_packaged")) {
            int giftPackaged = itemObject.getInt("gift_packaged");
            lidyanaProduct.setGiftPackaged(giftPackaged);
        }
    }
    /*
     * Parse product details of product object
     */
    public void parseProductDetailData (JSONObject rootObject, LidyanaProduct lidyanaProduct)
    {
        try
    {
        // Fills an existing product in place from a detail response whose data is a flat object.
        // The product's id must already be set, because the image URLs below come from
        // getProductID and not from the response. Fields missing from the response keep their
        // earlier values.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject ("data");
            if (isJSONObjectHasKey (dataObject, "name"))
            {
                String name = dataObject.getString ("name");
                lidyanaProduct.setName (name);
            }
            if (isJSONObjectHasKey (dataObject, "price"))
            {
                double price = dataObject.getDouble ("price");
                lidyanaProduct.setPrice (price);
            }
            if (isJSONObjectHasKey (dataObject, "special_price"))
            {
                double specialPrice = dataObject.getDouble ("special_price");
                lidyanaProduct.setSpecialPrice (specialPrice);
            }
            if (isJSONObjectHasKey (dataObject, "brand"))
            {
                String brand = dataObject.getString ("brand");
                lidyanaProduct.setBrandName (brand);
            }
            // brand_id is read with getInt here and stored with setBrandID.
            if (isJSONObjectHasKey (dataObject, "brand_id"))
            {
                int brandId = dataObject.getInt("brand_id");
                lidyanaProduct.setBrandID(brandId);
            }
            // The customization text is taken only when a non-null customization key is also
            // present; the value of customization itself is not read.
            if (isJSONObjectHasKey (dataObject, "customization") && isJSONObjectHasKey (dataObject, "customizationText"))
            {
                lidyanaProduct.setCustomizationText(dataObject.getString ("customizationText"));
            }
            if (isJSONObjectHasKey (dataObject, "description"))
            {
                String description = dataObject.getString ("description");
                lidyanaProduct.setProductDescription (description);
            }
            if (isJSONObjectHasKey (dataObject, "url_path"))
            {
                String urlPath = dataObject.getString ("url_path");
                lidyanaProduct.setUrlPath(urlPath);
            }
            if (isJSONObjectHasKey(dataObject, "category_name"))
            {
                String categoryName = dataObject.getString("category_name");
                lidyanaProduct.setCategoryName(categoryName);
            }
            if (isJSONObjectHasKey (dataObject, "in_wishlist"))
            {
                int inWishlist = dataObject.getInt("in_wishlist");
                lidyanaProduct.setInWishlist(inWishlist);
            }
            // sizes is an array of comma-joined strings handled by parseProductSizes. The
            // product's size list is replaced, not merged.
            if (isJSONObjectHasKey(dataObject, "sizes")) {
                JSONArray sizeArray = dataObject.getJSONArray ("sizes");
                parseProductSizes (sizeArray, lidyanaProduct);
            }
            if (isJSONObjectHasKey (dataObject, "related_products"))
            {
                // Related ids are parsed only while the product's list is null or empty; once set,
                // a later detail response leaves them as they are.
                if ((lidyanaProduct.getRelatedProductIDs() == null) || (lidyanaProduct.getRelatedProductIDs().size() == 0))
                {
                    String relatedProductIDs = dataObject.getString("related_products");
                    parseRelatedProductIDs (relatedProductIDs, lidyanaProduct);
                }
            }
            // image_positions is a comma-separated list, and each position yields one full-size
            // URL. Example: positions "1,3" produce two URLs, one for position "1" and one for
            // "3".
            if (isJSONObjectHasKey (dataObject, "image_positions"))
            {
                ArrayList<String> imageURLs = new ArrayList<>();
                String imagePositionsString = dataObject.getString ("image_positions");
                String [] imagePositions = imagePositionsString.split(",");
                for (int i=0; i < imagePositions.length; i++)
                {
                    // Unlike getImageURL, this uses the fixed size "1080x1620" and "0" in the date
                    // slot. The first two format values are productID % 5 and productID, so
                    // product id 1234 gives 4 and 1234.
                    String imageURL = String.format(Constants.IMAGE_URL, lidyanaProduct.getProductID()%5, lidyanaProduct.getProductID(), "1080x1620", imagePositions [i], "0");
                    imageURLs.add(imageURL);
                }
                // Replaces any earlier image list on the product.
                lidyanaProduct.setImageURLs(imageURLs);
            }
            if (isJSONObjectHasKey(dataObject, "discountRate"))
            {
                long discountRate = dataObject.getLong("discountRate");
                lidyanaProduct.setDiscountRate(discountRate);
            }
            if (isJSONObjectHasKey (dataObject, "isNew"))
            {
                int isNew = dataObject.getInt("isNew");
                lidyanaProduct.setIsNew(isNew);
            }
            if (isJSONObjectHasKey (dataObject, "is_editor"))
            {
                int isEditor = dataObject.getInt("is_editor");
                lidyanaProduct.setIsEditor(isEditor);
            }
            if (isJSONObjectHasKey (dataObject, "is_restock"))
            {
                int isRestock = dataObject.getInt("is_restock");
                lidyanaProduct.setIsRestock(isRestock);
            }
            if (isJSONObjectHasKey (dataObject, "yildizli"))
            {
                int isYildizli = dataObject.getInt("yildizli");
                lidyanaProduct.setYildizli(isYildizli);
            }
            // delivery and out_of_stock are read with getInt. Because the catch wraps the whole
            // block, a failed read also skips every field after it.
            if (isJSONObjectHasKey (dataObject, "delivery"))
            {
                int delivery = dataObject.getInt ("delivery");
                lidyanaProduct.setDelivery(delivery);
            }
            if (isJSONObjectHasKey (dataObject, "out_of_stock"))
            {
                int outOfStock = dataObject.getInt("out_of_stock");
                lidyanaProduct.setIsOutOfStock(outOfStock);
            }
        }
    }
    catch (JSONException e)
    {
        // Fields set before the failure stay on the product; the caller is not told that parsing
        // stopped.
        e.printStackTrace();
    }
    }
    /*
     * Parse the related product IDs
     */
    private void parseRelatedProductIDs (String productIDs, LidyanaProduct lidyanaProduct)
    {
        // Prepends the product's own id, so the list starts with the product itself and then the
        // related ids. Example: product id 42 and "7,9" give "42,7,9", which becomes the list [42,
        // 7, 9].
        String [] relatedProductIDs = String.format("%d,%s", lidyanaProduct.getProductID(), productIDs).split(",");
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size list; the copy
        // can be added to and removed from.
        ArrayList <String> resultProductIDs = new ArrayList <>(Arrays.asList(relatedProductIDs));
        lidyanaProduct.setRelatedProductIDs(resultProductIDs);
    }
    /*
     * Parse product size
     */
    private void parseProductSizes (JSONArray sizeArray, LidyanaProduct lidyanaProduct) throws JSONException {
        // Each entry must split into exactly four parts: product id, size, stock availability and
        // active flag, in that order. Entries with any other count are skipped. Example:
        // "55,M,3,1" gives id 55, size "M", stock 3 and active 1.
        ArrayList<LidyanaSize> lidyanaSizes = new ArrayList<>();
        for (int i=0; i < sizeArray.length(); i++)
        {
            String sizeString = sizeArray.getString(i);
            String [] sizeDetails = sizeString.split(",");
            if (sizeDetails.length == 4)
            {
                LidyanaSize lidyanaSize = new LidyanaSize();
                // Parts 0, 2 and 3 go through Long.valueOf and Integer.valueOf, so they must be
                // plain numbers; a part with a space, such as " 3", throws NumberFormatException.
                lidyanaSize.setProductID(Long.valueOf(sizeDetails[0]));
                lidyanaSize.setSize(sizeDetails[1]);
                lidyanaSize.setStockAvailability(Integer.valueOf (sizeDetails[2]));
                lidyanaSize.setIsActive(Integer.valueOf(sizeDetails[3]));
                lidyanaSizes.add(lidyanaSize);
            }
        }
        // The list is set even when no entry qualified, so the product then holds an empty list
        // instead of keeping an older one.
        lidyanaProduct.setLidyanaSizes(lidyanaSizes);
    }
    /*
     * Parse login status.
     */
    public String parseLoginData (Context context, JSONObject rootObject)
    {
        // Has three outcomes. null means success: code 0 with a data object. A string means code 1
        // with data and holds that value. "" covers everything else: a missing code, any other
        // code, missing data and parse errors. Callers must test for null before using the result.
        String result = "";
        try
        {
            if (isJSONObjectHasKey (rootObject, "code"))
            {
                int code = rootObject.getInt("code");
                if (code == 0)
                {
                    if (isJSONObjectHasKey (rootObject, "data"))
                    {
                        // On success, each present profile field is saved under its own key, and
                        // each put is committed separately, so a failure partway leaves the
                        // earlier fields saved.
                        SharedPreferences mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
                        JSONObject dataObject = rootObject.getJSONObject ("data");
                        if (isJSONObjectHasKey (dataObject, "customerId"))
                        {
                            String cid = dataObject.getString ("customerId");
                            mSharedPreferences.edit().putString("cid", cid).commit();
                        }
                        if (isJSONObjectHasKey (dataObject, "firstname")) {
                            String firstName = dataObject.getString ("firstname");
                            mSharedPreferences.edit().putString ("firstname", firstName).commit();
                        }
                        if (isJSONObjectHasKey (dataObject, "lastname")) {
                            String lastname = dataObject.getString ("lastname");
                            mSharedPreferences.edit().putString ("lastname", lastname).commit();
                        }
                        if (isJSONObjectHasKey (dataObject, "gender")) {
                            String gender = dataObject.getString ("gender");
                            // Gender is stored under "userGender" rather than "gender".
                            mSharedPreferences.edit().putString ("userGender", gender).commit();
                        }
                        if (isJSONObjectHasKey (dataObject, "birthday")) {
                            String birthday = dataObject.getString ("birthday");
                            mSharedPreferences.edit().putString ("birthday", birthday).commit();
                        }
                        // Returns null as long as data existed, even when it held none of the
                        // profile keys.
                        result = null;
                    }
                }
                else if (code == 1)
                {
                    if(isJSONObjectHasKey (rootObject, "data"))
                    {
                        // On code 1 the data value itself is the message handed back to the
                        // caller.
                        result = rootObject.getString ("data");
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // A parse error returns "", or null if the failure came after the success branch had
            // already set it.
            e.printStackTrace();
        }

        return result;
    }
    /*
     * Parse result code.
     */
    public String parseCode (JSONObject rootObject)
    {
        // Returns null for code 0 and the data value for any other code. It returns "" when code
        // is missing or parsing fails. A non-zero code without a data key throws inside getString,
        // so it also yields "".
        String result = "";
        try
    {
        if (isJSONObjectHasKey (rootObject, "code"))
        {
            int code = rootObject.getInt("code");
            if (code == 0)
            {
                result = null;
            }
            else
            {
                // data is read here without a presence check, unlike elsewhere in the class.
                result = rootObject.getString ("data");
            }
        }
    }
    catch (JSONException e)
    {
        e.printStackTrace();
    }

        return result;
    }
    /*
     * Parse user id from the sign up status and save it to the shared preferences.
     */
    public String parseSignUpData (Context context, JSONObject rootObject)
    {
        // Has the same three outcomes as parseLoginData: null on success, an error string on code
        // 1, and "" otherwise.
        String result = "";

        try
    {
        if (isJSONObjectHasKey (rootObject, "code"))
        {
            int code = rootObject.getInt("code");
            if (code == 0)
            {
                if (isJSONObjectHasKey (rootObject, "data"))
                {
                    SharedPreferences mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
                    // On success, data is itself the customer id string, not an object, and it
                    // goes to the shared "cid" key.
                    String cid = rootObject.getString ("data");
                    mSharedPreferences.edit().putString("cid", cid).commit();
                    result = null;
                }
            }
            else if (code == 1)
            {
                if(isJSONObjectHasKey (rootObject, "data"))
                {
                    // On failure, data must be an object holding "error". If data is a plain
                    // string, getJSONObject throws and the method returns "".
                    JSONObject errorObject = rootObject.getJSONObject ("data");
                    if (isJSONObjectHasKey (errorObject, "error"))
                    {
                        result = errorObject.getString ("error");
                    }
                }
            }
        }
    }
    catch (JSONException e)
    {
        e.printStackTrace();
    }

        return result;
    }
    /*
     * Parse shopping cart.
     */
    public LidyanaCart parseCartData (JSONObject rootObject, ArrayList <LidyanaProduct> items)
    {
        // Returns null when data is missing or is not an object. Otherwise it returns a new cart,
        // even if an error later stops parsing; items is then only partly filled.
        LidyanaCart lidyanaCart = null;

        try
        {
            if (isJSONObjectHasKey (rootObject, "data") && (rootObject.get ("data") instanceof JSONObject))
            {
                JSONObject dataObject = rootObject.getJSONObject("data");
                lidyanaCart = new LidyanaCart();
                // gift_package_fee is read with getDouble and stays unset on the cart when absent.
                if (isJSONObjectHasKey (dataObject, "gift_package_fee"))
                {
                    lidyanaCart.setGiftPackageFee(dataObject.getDouble("gift_package_fee"));
                }
                if (isJSONObjectHasKey (dataObject, "Cart"))
                {
                    JSONObject cartProducts = dataObject.getJSONObject ("Cart");
                    // Cart is an object keyed by line; the keys are used only to reach their
                    // values. Each value holds a product sub-object plus note and qty, and goes
                    // through parseProduct.
                    Iterator<?> keys = cartProducts.keys();
                    while (keys.hasNext())
                    {
                        String key = (String)keys.next();
                        // A value that is not an object throws here and ends the loop; lines
                        // already appended are kept.
                        JSONObject value = cartProducts.getJSONObject(key);
                        LidyanaProduct lidyanaProduct = new LidyanaProduct();
                        if (isJSONObjectHasKey (value, "product"))
                        {
                            JSONObject product = value.getJSONObject ("product");
                            parseProduct(lidyanaProduct, product);
                        }
                        if (isJSONObjectHasKey (value, "note"))
                        {
                            String note = value.getString ("note");
                            lidyanaProduct.setNote(note);
                        }
                        if (isJSONObjectHasKey(value, "qty"))
                        {
                            // The quantity is set after parseProduct, so it belongs to the cart
                            // line rather than to the product response.
                            int qty = value.getInt("qty");
                            lidyanaProduct.setQuantity(qty);
                        }

                        items.add(lidyanaProduct);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // The cart object created above is still returned after a failure.
            e.printStackTrace();
        }
        
        return lidyanaCart;
    }
    /*
     * Parse remove cart data.
     */
    public boolean parseRemoveCartData (JSONObject rootObject)
    {
        // True only for code 0. A missing code, any other code, or a parse error gives false.
        boolean result = false;

        try
        {
            if (isJSONObjectHasKey (rootObject, "code"))
            {
                int code = rootObject.getInt("code");
                if (code == 0)
                {
                    result = true;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
    /*
     * Parse brand filters.
     */
    public void parseBrandFilters (JSONObject rootObject, ArrayList <LidyanaBrand> brandFilters)
    {
        try
    {
        // Each brand entry wraps its data in a "b" object; entries without it are skipped, so
        // brandFilters may end up shorter than the array.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject ("data");
            if (isJSONObjectHasKey (dataObject, "brands"))
            {
                JSONArray brandsArray = dataObject.getJSONArray ("brands");
                for (int i=0; i < brandsArray.length(); i++)
                {
                    JSONObject brand = brandsArray.getJSONObject(i);
                    // Id and name are optional within "b"; a brand with neither is still appended.
                    if (isJSONObjectHasKey (brand, "b"))
                    {
                        LidyanaBrand lidyanaBrandFilter = new LidyanaBrand();
                        JSONObject brandInfo = brand.getJSONObject("b");
                        if (isJSONObjectHasKey (brandInfo, "brandId"))
                        {
                            long brandID = brandInfo.getLong("brandId");
                            lidyanaBrandFilter.setBrandID(brandID);
                        }
                        if (isJSONObjectHasKey (brandInfo, "brandName"))
                        {
                            String brandName = brandInfo.getString("brandName");
                            lidyanaBrandFilter.setBrandName(brandName);
                        }
                        brandFilters.add(lidyanaBrandFilter);
                    }
                }
            }
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    }
    /*
     * Parse sales detail.
     */
    public void parseSalesDetail (JSONObject rootObject, ArrayList <LidyanaProduct> items, LidyanaAddress billingAddress, LidyanaAddress shippingAddress)
    {
        try
    {
        // Fills items from data.SaleItems and the two caller-supplied addresses from
        // data.sale.addresses. The addresses are changed in place, so both must be non-null
        // whenever the response holds addresses.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject("data");
            if (isJSONObjectHasKey (dataObject, "SaleItems"))
            {
                JSONArray saleItems = dataObject.getJSONArray("SaleItems");
                for (int i=0; i < saleItems.length(); i++)
                {
                    JSONObject saleItem = saleItems.getJSONObject(i);
                    LidyanaProduct lidyanaProduct = new LidyanaProduct();
                    // The sale item's label is stored as the brand name. Price, special price,
                    // date and product id follow the same rules as in parseProduct.
                    if (isJSONObjectHasKey (saleItem, "label"))
                    {
                        String brandName = saleItem.getString("label");
                        lidyanaProduct.setBrandName(brandName);
                    }
                    if (isJSONObjectHasKey (saleItem, "name"))
                    {
                        String name = saleItem.getString("name");
                        lidyanaProduct.setName(name);
                    }
                    if (isJSONObjectHasKey (saleItem, "qty"))
                    {
                        int qty = saleItem.getInt ("qty");
                        lidyanaProduct.setQuantity(qty);
                    }
                    if (isJSONObjectHasKey (saleItem, "price"))
                    {
                        double price = saleItem.getDouble("price");
                        lidyanaProduct.setPrice(price);
                    }
                    if (isJSONObjectHasKey (saleItem, "special_price"))
                    {
                        double specialPrice = saleItem.getDouble("special_price");
                        lidyanaProduct.setSpecialPrice(specialPrice);
                    }
                    // The date is read before the product id for the same reason as in
                    // parseProduct: the image URL takes its date from the product.
                    if (isJSONObjectHasKey (saleItem, "last_image_modify_date"))
                    {
                        String lastImageModifyDate = saleItem.getString("last_image_modify_date");
                        lidyanaProduct.setLastModifyImage(lastImageModifyDate);
                    }
                    if (isJSONObjectHasKey(saleItem, "product_id")) {
                        long productID = saleItem.getLong("product_id");
                        lidyanaProduct.setProductID(productID);

                        String imageURL = getImageURL(productID, "first", lidyanaProduct.getLastModifyImage());
                        lidyanaProduct.setImageURL(imageURL);
                    }
                    items.add(lidyanaProduct);
                }
            }
            // The sale block is independent of SaleItems; either one may be missing.
            if (isJSONObjectHasKey (dataObject, "sale"))
            {
                JSONObject sale = dataObject.getJSONObject("sale");
                if (isJSONObjectHasKey (sale, "addresses"))
                {
                    JSONArray addresses = sale.getJSONArray("addresses");
                    for (int i=0; i < addresses.length(); i++)
                    {
                        JSONObject saleDetail = addresses.getJSONObject(i);
                        // address_type 1 marks the billing address, and any other value goes to
                        // the shipping address. Entries without address_type are skipped. When two
                        // entries share a type, the later one overwrites the fields it carries,
                        // and fields it lacks keep their earlier values.
                        if (isJSONObjectHasKey(saleDetail, "address_type"))
                        {
                            boolean isBillingAddress = false;
                            int addressType = saleDetail.getInt("address_type");
                            if (addressType == 1)
                            {
                                isBillingAddress = true;
                            }
                            if (isJSONObjectHasKey (saleDetail, "address"))
                            {
                                String address = saleDetail.getString("address");
                                if (isBillingAddress)
                                {
                                    billingAddress.setAddress(address);
                                }
                                else
                                {
                                    shippingAddress.setAddress(address);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "contact_firstname"))
                            {
                                String firstName = saleDetail.getString("contact_firstname");
                                if (isBillingAddress)
                                {
                                    billingAddress.setFirstName(firstName);
                                }
                                else
                                {
                                    shippingAddress.setFirstName(firstName);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "contact_lastname"))
                            {
                                String lastName = saleDetail.getString("contact_lastname");
                                if (isBillingAddress)
                                {
                                    billingAddress.setLastName(lastName);
                                }
                                else
                                {
                                    shippingAddress.setLastName(lastName);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "city"))
                            {
                                String city = saleDetail.getString ("city");
                                if (isBillingAddress)
                                {
                                    billingAddress.setCity(city);
                                }
                                else
                                {
                                    shippingAddress.setCity(city);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "country_code"))
                            {
                                String countryCode = saleDetail.getString ("country_code");
                                if (isBillingAddress)
                                {
                                    billingAddress.setCountryCode(countryCode);
                                }
                                else
                                {
                                    shippingAddress.setCountryCode(countryCode);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "district"))
                            {
                                String district = saleDetail.getString ("district");
                                if (isBillingAddress)
                                {
                                    billingAddress.setDistrict(district);
                                }
                                else
                                {
                                    shippingAddress.setDistrict(district);
                                }
                            }
                            if (isJSONObjectHasKey (saleDetail, "phone"))
                            {
                                String phone = saleDetail.getString ("phone");
                                if (isBillingAddress)
                                {
                                    billingAddress.setPhone(phone);
                                }
                                else
                                {
                                    shippingAddress.setPhone(phone);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    catch (JSONException e)
    {
        e.printStackTrace();
    }

    }
    /*
     * Parse sales
     */
    public void parseSales (JSONObject rootObject, ArrayList <LidyanaSalesItem> items)
    {
        try
        {
            // Parses data only when code is present and is not 1, so code 0, 2 or any other value
            // all go ahead. data must be an array of sale objects.
            if (isJSONObjectHasKey (rootObject, "code"))
            {
                int code = rootObject.getInt("code");
                if (code != 1)
                {
                    if (isJSONObjectHasKey (rootObject, "data"))
                    {
                        JSONArray dataArray = rootObject.getJSONArray("data");
                        for (int i=0; i < dataArray.length(); i++)
                        {
                            JSONObject salesData = dataArray.getJSONObject(i);
                            LidyanaSalesItem lidyanaSalesItem = new LidyanaSalesItem();
                            if (isJSONObjectHasKey (salesData, "billing_address_id"))
                            {
                                // Ids and cargoFee are read with getLong; totals and discount with
                                // getDouble; dates, status, coupon and payment type as strings.
                                long billingAddressID = salesData.getLong("billing_address_id");
                                lidyanaSalesItem.setBillingAddressID(billingAddressID);
                            }
                            if (isJSONObjectHasKey(salesData, "cargoFee"))
                            {
                                long cargoFee = salesData.getLong("cargoFee");
                                lidyanaSalesItem.setCargoFee(cargoFee);
                            }
                            if (isJSONObjectHasKey (salesData, "coupon"))
                            {
                                String coupon = salesData.getString("coupon");
                                lidyanaSalesItem.setCoupon(coupon);
                            }
                            if (isJSONObjectHasKey (salesData, "create_date"))
                            {
                                String createDate = salesData.getString("create_date");
                                lidyanaSalesItem.setCreateDate(createDate);
                            }
                            if (isJSONObjectHasKey (salesData, "customer_id"))
                            {
                                long customerId = salesData.getLong("customer_id");
                                lidyanaSalesItem.setCustomerID(customerId);
                            }
                            if (isJSONObjectHasKey (salesData, "discount"))
                            {
                                double discount = salesData.getDouble("discount");
                                lidyanaSalesItem.setDiscount(discount);
                            }
                            if (isJSONObjectHasKey (salesData, "gift_total"))
                            {
                                double giftTotal = salesData.getDouble ("gift_total");
                                lidyanaSalesItem.setGiftTotal(giftTotal);
                            }
                            if (isJSONObjectHasKey (salesData, "grand_total"))
                            {
                                double grandTotal = salesData.getDouble("grand_total");
                                lidyanaSalesItem.setGrandTotal(grandTotal);
                            }
                            if (isJSONObjectHasKey (salesData, "id"))
                            {
                                long salesID = salesData.getLong("id");
                                lidyanaSalesItem.setSalesID(salesID);
                            }
                            if (isJSONObjectHasKey (salesData, "payment_type"))
                            {
                                String paymentType = salesData.getString ("payment_type");
                                lidyanaSalesItem.setPaymentType(paymentType);
                            }
                            if (isJSONObjectHasKey (salesData, "shipping_address_id"))
                            {
                                long shippingAddressId = salesData.getLong("shipping_address_id");
                                lidyanaSalesItem.setShippingAddressID(shippingAddressId);
                            }
                            if (isJSONObjectHasKey (salesData, "status"))
                            {
                                String status = salesData.getString("status");
                                lidyanaSalesItem.setStatus(status);
                            }
                            if (isJSONObjectHasKey (salesData, "subtotal"))
                            {
                                double subtotal = salesData.getDouble ("subtotal");
                                lidyanaSalesItem.setSubTotal(subtotal);
                            }
                            if (isJSONObjectHasKey (salesData, "discount"))
                            {
                                double discount = salesData.getDouble ("discount");
                                lidyanaSalesItem.setDiscount(discount);
                            }

                            // Appended even when the entry had none of the keys, so the list keeps
                            // one item per array element up to any failure.
                            items.add(lidyanaSalesItem);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /*
     * Parse campaigns
     */
    public void parseCampaigns (JSONObject rootObject, ArrayList <LidyanaCampaign> items)
    {
        try
    {
        // Uses the same code rule as parseSales: any code except 1 goes ahead.
        if (isJSONObjectHasKey (rootObject, "code"))
        {
            int code = rootObject.getInt("code");
            if (code != 1)
            {
                if (isJSONObjectHasKey (rootObject, "data"))
                {
                    JSONArray dataArray = rootObject.getJSONArray("data");
                    for (int i=0; i < dataArray.length(); i++)
                    {
                        JSONObject campaingData = dataArray.getJSONObject(i);
                        // Each entry wraps its campaign under "c", and entries without it are
                        // skipped.
                        if (isJSONObjectHasKey (campaingData, "c"))
                        {
                            JSONObject campaignDetail = campaingData.getJSONObject("c");
                            LidyanaCampaign lidyanaCampaign = new LidyanaCampaign();
                            if (isJSONObjectHasKey (campaignDetail, "name"))
                            {
                                String name = campaignDetail.getString("name");
                                lidyanaCampaign.setName(name);
                            }
                            if (isJSONObjectHasKey (campaignDetail, "description"))
                            {
                                String description = campaignDetail.getString ("description");
                                lidyanaCampaign.setCampaignDescription(description);
                            }
                            // The ios_img value is stored as the campaign's link.
                            if (isJSONObjectHasKey(campaignDetail, "ios_img"))
                            {
                                String link = campaignDetail.getString ("ios_img");
                                lidyanaCampaign.setLink (link);
                            }

                            items.add(lidyanaCampaign);
                        }
                    }
                }
            }
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    }
    /*
     * Parse brands
     */
    public void parseBrands (JSONObject rootObject, HashMap <String, ArrayList <LidyanaBrand>> items, ArrayList <String> keys)
    {
        try
    {
        // Groups brands into sections keyed by the first letter of their name, filling both the
        // caller's map and the caller's ordered key list. Existing content is kept, so sections
        // seen in an earlier call are extended instead of created.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject ("data");
            if (isJSONObjectHasKey (dataObject, "brands"))
            {
                JSONArray brandsArray = dataObject.getJSONArray ("brands");
                for (int i=0; i < brandsArray.length(); i++)
                {
                    JSONObject brand = brandsArray.getJSONObject(i);
                    if (isJSONObjectHasKey (brand, "b"))
                    {
                        LidyanaBrand lidyanaBrand = new LidyanaBrand();
                        JSONObject b = brand.getJSONObject("b");
                        if (isJSONObjectHasKey (b, "brandId"))
                        {
                            long brandID = b.getLong("brandId");
                            lidyanaBrand.setBrandID(brandID);
                        }
                        if (isJSONObjectHasKey (b, "brandName"))
                        {
                            String brandName = b.getString ("brandName");
                            lidyanaBrand.setBrandName(brandName);
                        }

                        // Brands without a name are dropped rather than placed in any section.
                        if (lidyanaBrand.getBrandName() != null)
                        {
                            // Character.toUpperCase does not depend on the device locale, so 'i'
                            // and the dotless 'ı' both become 'I', and 'é' becomes 'É'.
                            char firstLetter = Character.toUpperCase(lidyanaBrand.getBrandName().charAt(0));
                            String resultLetter;
                            // Only the ASCII digits 0 to 9 collapse into the "0-9" section; for
                            // example, a name starting with "3" goes there.
                            if (firstLetter == '0' || firstLetter == '1' || firstLetter == '2' || firstLetter == '3' ||
                                    firstLetter == '4' || firstLetter == '5' || firstLetter == '6' || firstLetter == '7' ||
                                    firstLetter == '8' || firstLetter == '9')
                            {
                                resultLetter = "0-9";
                            }
                            else if (firstLetter == 'I' || firstLetter == '\u0130')
                            {
                                resultLetter = "I-\u0130";
                            }
                            else if (firstLetter == '\u00C9')
                            {
                                // 'É' joins the plain "E" section, so the E section holds names
                                // starting with e, E, é or É, and "E" enters keys only once.
                                resultLetter = "E";
                            }
                            else
                            {
                                // Any other character becomes a one-letter key, so letters such as
                                // Ö or Ç form their own sections.
                                resultLetter = firstLetter + "";
                            }
                            // The first brand seen for a letter creates its list and appends the
                            // letter to keys. The keys list therefore keeps section keys in
                            // first-seen order and holds no duplicates, while items holds the
                            // brands for each key.
                            if (items.get(resultLetter) == null)
                            {
                                ArrayList <LidyanaBrand> brandArray = new ArrayList<>();
                                brandArray.add(lidyanaBrand);
                                items.put(resultLetter, brandArray);
                                keys.add(resultLetter);
                            }
                            else
                            {
                                ArrayList <LidyanaBrand> brandArray = items.get(resultLetter);
                                brandArray.add(lidyanaBrand);
                            }
                        }
                    }
                }
            }
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    }
    /*
     * Parse feature filters
     */
    public ArrayList <LidyanaFeatureFilter> parseFeatureSearchFilters (JSONObject rootObject)
    {
        try
    {
        // Prints the whole response to standard output before parsing.
        System.out.println("JSON object " + rootObject);
        if (isJSONObjectHasKey (rootObject, "code"))
        {
            int code = rootObject.getInt("code");
            // Code 1 takes this empty branch and falls through to return null.
            if (code == 1)
            {
            }
            else
            {
                if (isJSONObjectHasKey(rootObject, "data"))
                {
                    JSONObject dataObject = rootObject.getJSONObject("data");
                    ArrayList<LidyanaFeatureFilter> featureFilters = new ArrayList<>();
                    // Eight candidate filters are created with fixed display names. A filter gets
                    // its features, and a nameEn equal to its facet key, only when the matching
                    // facet exists. The checks at the end keep only filters whose feature list is
                    // non-null.
                    LidyanaFeatureFilter genderFeatureFilter = new LidyanaFeatureFilter();
                    genderFeatureFilter.setName("Cinsiyet");
                    LidyanaFeatureFilter categoryFeatureFilter = new LidyanaFeatureFilter();
                    categoryFeatureFilter.setName("Kategoriler");
                    LidyanaFeatureFilter productCategoryFeatureFilter = new LidyanaFeatureFilter();
                    productCategoryFeatureFilter.setName("Ürün Kategorileri");
                    LidyanaFeatureFilter bedenFeatureFilter = new LidyanaFeatureFilter();
                    bedenFeatureFilter.setName("Beden");
                    LidyanaFeatureFilter priceFeatureFilter = new LidyanaFeatureFilter();
                    priceFeatureFilter.setName("Fiyat Aralığı");
                    LidyanaFeatureFilter colorFeatureFilter = new LidyanaFeatureFilter();
                    colorFeatureFilter.setName("Renk / Desen ");
                    LidyanaFeatureFilter onlyFeatureFilter = new LidyanaFeatureFilter();
                    onlyFeatureFilter.setName("Özel Seçimler");
                    LidyanaFeatureFilter manufactureFeatureFilter = new LidyanaFeatureFilter();
                    manufactureFeatureFilter.setName("Marka");

                    // Each facet is an object that maps a value name to its product count. For
                    // each key, the first character is upper-cased and the count is read with
                    // getLong. The list is then sorted with Collections.sort in the natural order
                    // the feature type defines.
                    if (isJSONObjectHasKey (dataObject, "Facets")) {
                        System.out.println("Inside facets");
                        JSONObject facets = dataObject.getJSONObject ("Facets");
                        if (isJSONObjectHasKey (facets, "gender")) {
                            JSONObject gender = facets.getJSONObject("gender");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = gender.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // String.toUpperCase uses the device locale, so under a Turkish
                                // locale a leading 'i' becomes 'İ'. Example: key "red" with count
                                // 12 becomes a feature named "Red" with count 12.
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(gender.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            genderFeatureFilter.setNameEn("gender");
                            genderFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        // feats_56 feeds the "Kategoriler" filter, while categories feeds "Ürün
                        // Kategorileri"; keep the two apart when changing either.
                        if (isJSONObjectHasKey(facets, "feats_56")) {
                            JSONObject categories = facets.getJSONObject("feats_56");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = categories.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(categories.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            categoryFeatureFilter.setNameEn("feats_56");
                            categoryFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        if (isJSONObjectHasKey(facets, "categories")) {
                            JSONObject categories = facets.getJSONObject("categories");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = categories.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(categories.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            productCategoryFeatureFilter.setNameEn("categories");
                            productCategoryFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        // sizes feeds "Beden", feats_10 feeds "Renk / Desen ", feats_66 feeds
                        // "Özel Seçimler" and manufacturer feeds "Marka". Each of these filters
                        // gets its own facet key as nameEn.
                        if (isJSONObjectHasKey(facets, "sizes")) {
                            JSONObject sizes = facets.getJSONObject("sizes");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = sizes.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(sizes.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            bedenFeatureFilter.setNameEn("sizes");
                            bedenFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        if (isJSONObjectHasKey(facets, "feats_10")) {
                            JSONObject colors = facets.getJSONObject("feats_10");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = colors.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(colors.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            colorFeatureFilter.setNameEn("feats_10");
                            colorFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        if (isJSONObjectHasKey(facets, "feats_66")) {
                            JSONObject only = facets.getJSONObject("feats_66");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = only.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(only.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            onlyFeatureFilter.setNameEn("feats_66");
                            onlyFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                        if (isJSONObjectHasKey(facets, "manufacturer")) {
                            JSONObject manufacturers = facets.getJSONObject("manufacturer");
                            ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            Iterator<?> keys = manufacturers.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String capitilizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
                                LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                lidyanaFeature.setName(capitilizedKey);
                                lidyanaFeature.setFeatureCNT(manufacturers.getLong(key));
                                lidyanaFeatures.add(lidyanaFeature);
                            }
                            Collections.sort(lidyanaFeatures);
                            manufactureFeatureFilter.setNameEn("manufacturer");
                            manufactureFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                    }
                    // Price facets come from Ranges.price rather than Facets. end and gap stay 0
                    // when absent, so every bucket label then spans zero.
                    if (isJSONObjectHasKey(dataObject, "Ranges")) {
                        JSONObject ranges = dataObject.getJSONObject("Ranges");
                        if (isJSONObjectHasKey (ranges, "price"))
                        {
                            JSONObject price = ranges.getJSONObject("price");
                            int end = 0;
                            int gap = 0;
                            if (isJSONObjectHasKey (price, "end"))
                            {
                                end = price.getInt("end");
                            }
                            if (isJSONObjectHasKey (price, "gap")) {
                                gap = price.getInt("gap");
                            }
                            if (isJSONObjectHasKey (price, "start")) {
                                price.getInt("start");
                            }
                            if (isJSONObjectHasKey(price, "counts"))
                            {
                                JSONObject counts = price.getJSONObject("counts");
                                ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                                Iterator<?> keys = counts.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                    // Each counts key is a range start written as a number; it is
                                    // parsed as a double and truncated to int for the label. A
                                    // start equal to end marks the open top bucket. Example: with
                                    // gap 50 and end 500, key "100" gives "100 TL - 150TL" and key
                                    // "500" gives "500 TL +".
                                    double from = Double.valueOf(key);
                                    String priceString;
                                    if (from != end)
                                    {
                                        // The upper bound is from + gap, truncated after the
                                        // addition; the label has a space before the first TL but
                                        // not before the second.
                                        priceString = ((int)from) + " TL - " + ((int)(from + gap)) + "TL";
                                    }
                                    else
                                    {
                                        priceString = ((int)from) + " TL +";
                                    }
                                    lidyanaFeature.setName(priceString);
                                    lidyanaFeature.setFeatureCNT(counts.getLong(key));
                                    lidyanaFeatures.add(lidyanaFeature);
                                }
                                // Sorted in the same natural order as the other facets; the
                                // numeric start is not kept on the feature.
                                Collections.sort(lidyanaFeatures);
                                priceFeatureFilter.setNameEn("price");
                                priceFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                            }
                        }
                    }

                    // The result order is fixed here: gender, feats_56, categories, feats_10,
                    // price, feats_66, sizes, manufacturer. This differs from the order in which
                    // the filters were built above.
                    if (genderFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(genderFeatureFilter);
                    }
                    if (categoryFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(categoryFeatureFilter);
                    }
                    if (productCategoryFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(productCategoryFeatureFilter);
                    }
                    if (colorFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(colorFeatureFilter);
                    }
                    if (priceFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(priceFeatureFilter);
                    }
                    if (onlyFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(onlyFeatureFilter);
                    }
                    if (bedenFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(bedenFeatureFilter);
                    }
                    if (manufactureFeatureFilter.getLidyanaFeatures() != null) {
                        featureFilters.add(manufactureFeatureFilter);
                    }
                    // This is the only path that returns a list, and the list is empty when data
                    // held neither Facets nor Ranges.
                    return featureFilters;
                }
            }
        }
    }
    catch (JSONException e) {
        System.out.println("JSON Exception");
        e.printStackTrace();
    }
        // Reached for a missing code, for code 1, for missing data, and after a parse error.
        return null;
    }
    /*
     * Parse feature filters
     */
    public void parseFeatureFilters (JSONObject rootObject, ArrayList <LidyanaFeatureFilter> featureFilters)
    {
        // A parse error prints its trace, and filters keeps what was added before the failure.
        try
    {
        // Builds one filter per entry in data.featureFilters and appends it to the caller's list.
        // Priority comes from cfg; id, names and features come from fg.
        if (isJSONObjectHasKey (rootObject, "data"))
        {
            JSONObject dataObject = rootObject.getJSONObject("data");
            if (isJSONObjectHasKey (dataObject, "featureFilters"))
            {
                JSONArray filters = dataObject.getJSONArray ("featureFilters");
                for (int i=0; i < filters.length(); i++)
                {
                    JSONObject filter = filters.getJSONObject(i);
                    LidyanaFeatureFilter lidyanaFeatureFilter = new LidyanaFeatureFilter();
                    // cfg and fg are read independently; an entry with neither still yields an
                    // empty filter.
                    if (isJSONObjectHasKey (filter, "cfg"))
                    {
                        JSONObject cfg = filter.getJSONObject ("cfg");
                        if (isJSONObjectHasKey (cfg, "priority"))
                        {
                            long priority = cfg.getLong("priority");
                            lidyanaFeatureFilter.setPriority(priority);
                        }
                    }
                    if (isJSONObjectHasKey (filter, "fg"))
                    {
                        JSONObject fg = filter.getJSONObject("fg");
                        if (isJSONObjectHasKey (fg, "id"))
                        {
                            long filterID = fg.getLong ("id");
                            lidyanaFeatureFilter.setFilterID(filterID);
                        }
                        if (isJSONObjectHasKey (fg, "name"))
                        {
                            String name = fg.getString("name");
                            lidyanaFeatureFilter.setName(name);
                        }
                        if (isJSONObjectHasKey(fg, "name_en"))
                        {
                            String nameEn = fg.getString ("name_en");
                            lidyanaFeatureFilter.setNameEn(nameEn);
                        }
                        if (isJSONObjectHasKey (fg, "features"))
                        {
                            // features is an object whose keys are used only to reach its values.
                            // Each value wraps its data in "f", and values without it are skipped.
                            // The list keeps iteration order: ord is stored on each feature but
                            // not applied here.
                            JSONObject features = fg.getJSONObject ("features");
                            Iterator<?> keys = features.keys();
                            ArrayList <LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                            while (keys.hasNext())
                            {
                                String key = (String)keys.next();
                                JSONObject feature = features.getJSONObject(key);
                                if (isJSONObjectHasKey (feature, "f"))
                                {
                                    JSONObject f = feature.getJSONObject ("f");
                                    LidyanaFeature lidyanaFeature = new LidyanaFeature();
                                    if (isJSONObjectHasKey (f, "cnt"))
                                    {
                                        long featureCNT = f.getLong ("cnt");
                                        lidyanaFeature.setFeatureCNT(featureCNT);
                                    }
                                    if (isJSONObjectHasKey (f, "id"))
                                    {
                                        long featureID = f.getLong("id");
                                        lidyanaFeature.setFeatureID(featureID);
                                    }
                                    if (isJSONObjectHasKey (f, "name"))
                                    {
                                        String name = f.getString("name");
                                        lidyanaFeature.setName(name);
                                    }
                                    if (isJSONObjectHasKey (f, "name_en"))
                                    {
                                        String nameEn = f.getString("name_en");
                                        lidyanaFeature.setNameEn(nameEn);
                                    }
                                    if (isJSONObjectHasKey (f, "ord"))
                                    {
                                        long order = f.getLong("ord");
                                        lidyanaFeature.setOrder(order);
                                    }

                                    lidyanaFeatures.add(lidyanaFeature);
                                }
                            }
                            // Set whenever features exists, even if it produced an empty list; a
                            // filter without features keeps its initial list.
                            lidyanaFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                        }
                    }

                    // Appended whatever it holds, so the list gains one filter per array entry up
                    // to any failure.
                    featureFilters.add(lidyanaFeatureFilter);
                }
            }
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    }
    /*
     * Parse filters
     */
    public void parseFilters (String filterString, HashSet <String> filters)
    {
        // Adds each comma-separated id to the caller's set without clearing it first. Example:
        // "3,5,3" added to an empty set leaves {3, 5}.
        String [] filterIDs = filterString.split(",");
        for (int i=0; i < filterIDs.length; i++)
        {
            String filterID = filterIDs [i];
            // A HashSet already keeps one copy of each value, so ids repeated in the string or
            // already present are stored only once.
            if (!filters.contains(filterID))
            {
                filters.add(filterID);
            }
        }
    }
    /*
     * Creates image url.
     */
    public String getImageURL (long productID, String imagePosition, String lastImageModifyDate)
    {
        String result;
        // Builds a list image URL by formatting Constants.IMAGE_URL with five values: productID %
        // 5, productID, the size from getImageSize, the image position, and a date string. Product
        // id 1234 gives 4 as the first value.
        if (lastImageModifyDate != null)
        {
            // Removes every '-', ':' and space from the date, so a value shaped like "a-b c:d"
            // becomes "abcd".
            String modifyDate = lastImageModifyDate.replaceAll ("-", "").replaceAll(":", "").replaceAll(" ", "");
            result = String.format(Constants.IMAGE_URL, productID % 5, productID, getImageSize(), imagePosition, modifyDate);
        }
        else
        {
            // Without a date, "0" fills the date slot, matching what parseProductDetailData uses
            // for its full-size images.
            result = String.format(Constants.IMAGE_URL, productID % 5, productID, getImageSize(), imagePosition, "0");
        }

        return result;
    }
    /*
     * Returns the image size used in image URLs.
     */
    public String getImageSize ()
    {
        // Fixed size for list images; parseProductDetailData writes "1080x1620" directly for
        // detail images instead.
        return "280x420";
    }

    //*****************************************
    // Private methods
    //*****************************************
    /*
     * Method to check JSON Object has the given key.
     */
    private boolean isJSONObjectHasKey (JSONObject item, String key) throws JSONException {
        // Treats a key whose value is JSON null as missing; this is what lets every parser skip
        // null fields the same way as absent ones.
        return (item.has(key) && !item.isNull(key));
    }
}
