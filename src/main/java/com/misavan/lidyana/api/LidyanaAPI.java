package com.misavan.lidyana.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.misavan.lidyana.R;
import com.misavan.lidyana.model.LidyanaAddress;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaCampaign;
import com.misavan.lidyana.model.LidyanaCart;
import com.misavan.lidyana.model.LidyanaFeatureFilter;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.model.LidyanaSalesItem;
import com.misavan.lidyana.utility.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LidyanaAPI singleton design pattern.
 */
public class LidyanaAPI {

    /**
     * The instance is created eagerly when the class loads. Every caller shares it and its single
     * JSONHandler.
     */
    private static LidyanaAPI lidyanaAPI = new LidyanaAPI();

    /**
     * JSONHandler instance to get, parse and return the requested data.
     */
    private JSONHandler jsonHandler = new JSONHandler();

    public static LidyanaAPI getInstance(){
        return lidyanaAPI;
    }

    /**
     * Renew CID for LOGIN WITHOUT CID
     * @param context -> current activity from interface (active gui related activity)
     * @param jsonObject -> a container for json object.
     */
    public void parseLoginWithoutCIDData(Context context, JSONObject jsonObject){
        jsonHandler.parseLoginWithoutCIDData(context, jsonObject);
    }

    /**
     * Fetch home data
     * @param jsonObject -> a container for json object.
     * @param topBannners -> the menu item array to return back to the gui (to be shown in dashboard).
     * @param subBanners -> the menu item array to return back to the gui (to be shown in dashboard).
     */
    public void parseHomeData(JSONObject jsonObject, ArrayList<LidyanaMenuItem> topBannners, ArrayList<LidyanaMenuItem> subBanners){
        jsonHandler.parseHomeData(jsonObject, topBannners, subBanners);
    }

    /**
     * Fetch menu data
     * @param jsonObject-> a container for json object.
     * @param items -> the menu item array to return back to the gui (to be shown in dashboard).
     */
    public void parseMenuData(JSONObject jsonObject, ArrayList<LidyanaMenuItem> items){
        jsonHandler.parseMenuData(jsonObject, items);
    }

    /**
     * Get products data.
     * @param jsonObject -> a container for json object.
     * @param items -> the product item array to return back to the gui (to be shown in product list).
     * @return the value returned by the json handler.
     */
    public int parseProductData(JSONObject jsonObject, ArrayList<LidyanaProduct> items){
        return jsonHandler.parseProductData(jsonObject, items);
    }

    /**
     * Get product total count.
     * @param jsonObject -> a container for json object.
     * @return total count
     */
    public int parseProductTotalCount(JSONObject jsonObject){
        return jsonHandler.parseProductTotalCount(jsonObject);
    }

    /**
     * Parse the incoming link to get its parameters.
     * @param link -> link to be parsed
     * @return a HashMap of parameters.
     */
    public HashMap<String,String> parseLink(String link){
        return jsonHandler.parseLink(link);
    }

    /**
     * Get the extra product detail data item fetched from the json.
     * @param jsonObject -> json object to be parsed for the detail data
     * @param lidyanaProduct -> product object to store the detailed information
     */
    public void parseProductDetailData(JSONObject jsonObject, LidyanaProduct lidyanaProduct){
        jsonHandler.parseProductDetailData(jsonObject, lidyanaProduct);
    }

    /**
     * Get the image url for the given parameters
     * @param productID -> product ID to be displayed
     * @param imagePosition -> position of the image for the product
     * @param lastImageModifyDate -> last date that the image is changed, null if not given.
     * @return the complete image URL for the given parameters.
     */
    public String getImageURL(long productID, String imagePosition, String lastImageModifyDate){
        return jsonHandler.getImageURL(productID, imagePosition, lastImageModifyDate);
    }

    /**
     * Parse the login data.
     *
     * @param context -> current activity from interface (active gui related activity).
     * @param jsonObject -> a container for json object.
     * @return the error message.
     */
    public String parseLoginData(Context context, JSONObject jsonObject){
        return jsonHandler.parseLoginData(context, jsonObject);
    }

    /**
     * Parse the code in the json. This code is the response code from the LidyanaAPI.
     * @param jsonObject -> a container for json object.
     * @return the code from the json.
     */
    public String parseCode(JSONObject jsonObject){
        return jsonHandler.parseCode(jsonObject);
    }

    /**
     * Sign up with given values.
     * @param context -> current activity from interface (active gui related activity).
     * @param jsonObject -> a container for json object.
     * @return the error message.
     */
    public String parseSignUpData(Context context, JSONObject jsonObject){
        return jsonHandler.parseSignUpData(context, jsonObject);
    }

    /**
     * Get the campaigns in the json.
     * @param jsonObject -> a container for json object.
     * @param items -> the product item array to return back to the gui (to be shown in product list).
     */
    public void parseCampaigns(JSONObject jsonObject, ArrayList<LidyanaCampaign> items){
        jsonHandler.parseCampaigns(jsonObject, items);
    }

    /**
     * Get wishlist data in the json.
     * @param jsonObject -> a container for json object.
     * @param allProducts -> the product item array to return back to the gui (to be shown in product list).
     */
    public void parseWishlistData(JSONObject jsonObject, ArrayList<LidyanaProduct> allProducts){
        jsonHandler.parseWishlistData(jsonObject, allProducts);
    }

    /**
     * Get all the sales data in the json object.
     * @param jsonObject -> a container for json object.
     * @param salesItems -> the sales item array to return back to the gui (to be shown in the orders list).
     */
    public void parseSales(JSONObject jsonObject, ArrayList<LidyanaSalesItem> salesItems) {
        jsonHandler.parseSales(jsonObject, salesItems);
    }

    /**
     * Parse the cart data.
     * @param jsonObject -> a container for json object.
     * @param items -> the product item array to return back to the gui (to be shown in product list).
     * @return return the details of the cart.
     */
    public LidyanaCart parseCartData(JSONObject jsonObject, ArrayList<LidyanaProduct> items){
        return jsonHandler.parseCartData(jsonObject, items);
    }

    /**
     * Parse the response for cart removal.
     * @param jsonObject -> a container for json object.
     * @return returns whether true if successful.
     */
    public boolean parseRemoveCartData(JSONObject jsonObject){
        return jsonHandler.parseRemoveCartData(jsonObject);
    }

    /**
     * Parse the sales detail data.
     * @param jsonObject -> a container for json object.
     * @param products -> returns the products of the sale detail.
     * @param billingAddress -> returns the billing address of the sale detail.
     * @param deliveryAddress -> returns the delivery address of the sale detail.
     */
    public void parseSalesDetail(JSONObject jsonObject, ArrayList<LidyanaProduct> products, LidyanaAddress billingAddress, LidyanaAddress deliveryAddress){
        jsonHandler.parseSalesDetail(jsonObject, products, billingAddress, deliveryAddress);
    }

    /**
     * Parse the brand data.
     * @param jsonObject -> a container for json object.
     * @param brands -> the brands returned.
     * @param keys -> the alphabet values of the brands.
     */
    public void parseBrands(JSONObject jsonObject, HashMap<String, ArrayList<LidyanaBrand>> brands, ArrayList<String> keys){
        jsonHandler.parseBrands(jsonObject, brands, keys);
    }

    /**
     * Parse the search result.
     * @param jsonObject -> a container for json object.
     * @param products -> the products returned.
     */
    public void parseSearchResult(JSONObject jsonObject, ArrayList<LidyanaProduct> products){
        jsonHandler.parseSearchResult(jsonObject, products);
    }

    /**
     * Parse the brand filters
     * @param jsonObject -> the json object to be parsed.
     * @param brandFilters -> the returned brand filters
     */
    public void parseBrandFilters(JSONObject jsonObject, ArrayList<LidyanaBrand> brandFilters){
        jsonHandler.parseBrandFilters(jsonObject, brandFilters);
    }

    /**
     * Parse the feature filters
     * @param jsonObject -> the json object to be parsed.
     * @param featureFilters -> the returned feature filters
     */
    public void parseFeatureFilters(JSONObject jsonObject, ArrayList<LidyanaFeatureFilter> featureFilters){
        jsonHandler.parseFeatureFilters(jsonObject, featureFilters);
    }

    /**
     * Parse the filter string and store them in a HashSet
     * @param filterString -> the filter string parse
     * @param filters -> the HashSet to return all filters.
     */
    public void parseFilters(String filterString, HashSet<String> filters){
        jsonHandler.parseFilters(filterString, filters);
    }

    /**
     * Get feature search filters
     * @param jsonObject -> a container for json object.
     * @return the feature search filters.
     */
    public ArrayList<LidyanaFeatureFilter> parseFeatureSearchFilters(JSONObject jsonObject){
        return jsonHandler.parseFeatureSearchFilters(jsonObject);
    }

    /**
     * Parse the query parameters from the search link.
     * @param link -> the link to be parsed
     * @return a hashmap for all parameters
     */
    public HashMap<String, String> parseQuery(String link){
        return jsonHandler.parseQuery(link);
    }

    /**
     * Return the base url.
     * @return the lidyana base url.
     */
    public String getLidyanaBaseURL(){
        // Always returns the production URL, whatever build is running.
        return Constants.PROD_URL;
    }

    /**
     * Setter for the gender value.
     * @param context -> current activity
     * @param gender -> gender value to store
     * @return the value set
     */
    public String setGender(Context context, String gender){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and blocks until the value is on disk, so a read made
        // right after this call sees it. The same holds for every setter below.
        mSharedPreferences.edit().putString("gender", gender).commit();

        // The argument is returned unchanged, whether or not the write succeeded.
        return gender;
    }

    /**
     * Getter for the gender value, Constants.WOMAN_ID if none is stored.
     * @param context -> current activity
     * @return the value set
     */
    public String getGender(Context context){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String gender = mSharedPreferences.getString("gender", null);
        // With nothing stored, Constants.WOMAN_ID is used. It is not written back, so preferences
        // stay empty until setGender is called.
        if(gender == null){
            gender = Constants.WOMAN_ID;
        }

        return gender;
    }

    /**
     * Get application's first start and so we can start the intro tutorial.
     * @param context -> current activity
     * @return true if it is first time that the application is started.
     */
    public boolean isFirstTime(Context context) {
        // Defaults to true until setFirstTime(context, false) has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstTime", true);
    }

    /**
     * Set the first time tag
     * @param context -> current activity
     * @param isFirstTime -> whether it is firsttime or not.
     */
    public void setFirstTime(Context context, boolean isFirstTime){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putBoolean("isFirstTime", isFirstTime).commit();
    }

    /**
     * Set the cid of the user.
     * @param context -> current activity
     * @param cid -> cid of the user.
     */
    public void setCID(Context context, String cid){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("cid", cid).commit();
    }

    /**
     * Get the cid of the user.
     * @param context -> current activity
     * @return cid of the user.
     */
    public String getCID(Context context){
        // Returns null until setCID has been called, so callers must handle null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("cid", null);
    }

    /**
     * Set the is logged in tag of the user.
     * @param context -> current activity
     * @param isLoggedIn -> the logged in state of the user
     */
    public void setIsLoggedIn(Context context, int isLoggedIn){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putInt("isLoggedIn", isLoggedIn).commit();
    }

    /**
     * Get the logged in tag of the user.
     * @param context -> current activity
     * @return the logged in state, Constants.NOT_LOGGED_IN if none is stored
     */
    public int isLoggedIn(Context context){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns Constants.NOT_LOGGED_IN until setIsLoggedIn has been called.
        return mSharedPreferences.getInt("isLoggedIn", Constants.NOT_LOGGED_IN);
    }

    /**
     * Set the email of the user.
     * @param context -> current activity
     * @param email -> email of the user
     */
    public void setEmail(Context context, String email){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("email", email).commit();
    }

    /**
     * Get the email of the user
     * @param context -> current activity
     * @return email of the user
     */
    public String getEmail(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("email", null);
    }

    /**
     * Set the first name of the user.
     * @param context -> current activity
     * @param firstName -> first name of the user
     */
    public void setFirstName(Context context, String firstName){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("firstname", firstName).commit();
    }

    /**
     * Get the first name of the user.
     * @param context -> current activity
     * @return the first name of the user
     */
    public String getFirstName(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("firstname", null);
    }

    /**
     * Set the last name of the user.
     * @param context -> current activity
     * @param lastName -> last name of the user
     */
    public void setLastName(Context context, String lastName){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("lastname", lastName).commit();
    }

    /**
     * Get the last name of the user.
     * @param context -> current activity
     * @return the last name of the user.
     */
    public String getLastName(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastname", null);
    }

    /**
     * Set the gender of the user.
     * @param context -> current activity
     * @param userGender -> the gender of the user
     */
    public void setUserGender(Context context, String userGender){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("userGender", userGender).commit();
    }

    /**
     * Get the gender of the user.
     * @param context -> current activity
     * @return the gender of the user
     */
    public String getUserGender(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userGender", null);
    }

    /**
     * Set the birthday of the user.
     * @param context -> current activity
     * @param birthday -> the birthday of the user:
     */
    public void setBirthday(Context context, String birthday){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("birthday", birthday).commit();
    }

    /**
     * Get the birthday of the user.
     * @param context -> current activity
     * @return the birthday of the user
     */
    public String getBirthday(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("birthday", null);
    }

    /**
     * Set the count of products in the shopping cart for the notification.
     * @param context -> current activity.
     * @param cartCount -> the count of the products in the shopping cart.
     */
    public void setCartCount(Context context, int cartCount){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putInt("cartCount", cartCount).commit();
    }

    /**
     * Get the count of the products in the shopping cart.
     * @param context -> current activity.
     * @return the count of the products
     */
    public int getCartCount(Context context){
        // Returns 0 until a count has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cartCount", 0);
    }

    /**
     * Get the device token from shared preferences. If the value is null then return empty string.
     * @param context -> current activity
     * @return the device token
     */
    public String getDeviceToken(Context context){
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceToken", null);
        // A missing token is turned into "", so callers never get null.
        if(token == null){
            token = "";
        }

        return token;
    }

    /**
     * Set the device token in shared preferences.
     * @param context -> current activity
     * @param deviceToken -> the device token itself
     */
    public void setDeviceToken(Context context, String deviceToken){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.edit().putString("deviceToken", deviceToken).commit();
    }

    /**
     * Get uuid from the app. If it's not created yet, create one and store for future use.
     * @param context -> current activity
     * @return the generated uuid.
     */
    public String getUUID(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = mSharedPreferences.getString("uuid", null);

        // A value is generated only when none is stored, so it stays the same until the
        // preferences are cleared, for example when the app data is wiped.
        if (uuid == null) {
            uuid = generateUUID();

            mSharedPreferences.edit().putString("uuid", uuid).commit();
        }

        // The value is stored in lowercase and uppercased on every return, so callers always get
        // uppercase and the stored text stays unchanged.
        return uuid.toUpperCase();
    }

    /**
     * Generate uuid with 40 characters.
     * @return the generated uuid.
     */
    public String generateUUID() {
        final String firstUUID = UUID.randomUUID().toString(),
                secondUUID = UUID.randomUUID().toString();
        // The first UUID without its four dashes gives 32 hex characters. The first 8 characters
        // of the second UUID never contain a dash, because of the 8-4-4-4-12 layout, so the result
        // is always 40 lowercase hex characters.
        return firstUUID.replaceAll("-", "") + secondUUID.substring(0, 8);
    }

    /**
     * Convert the url parameters into a string format from a json object.
     *
     * @param jsonObject -> jsonObject to be parsed
     * @return url string like ?x=abc&y=ddf
     */
    public String convertFromJSONToString(JSONObject jsonObject) throws JSONException {
        String params = "?";

        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                // Only the value is URL-encoded, with spaces as "+". Keys are appended as they
                // are.
                params = params + key + "=" + URLEncoder.encode(jsonObject.getString(key), "utf-8") + "&";
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, this key/value pair is left out and the loop continues. UTF-8
                // is a charset every Java platform must support.
                e.printStackTrace();
            }
        }

        // This cuts the trailing "&". With no keys it cuts the "?" instead, so an empty object
        // gives "". Example: {a:"x y"} gives "?a=x+y".
        return params.substring(0, params.length() - 1);
    }

    /**
     * Get the screeen size (x:y)
     * @param context -> current activity
     * @return the screen size.
     */
    public Point getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The size follows the current rotation, so width and height swap when the device is
        // turned.
        display.getSize(size);
        return size;
    }

    /**
     * Convert dp to pixel
     * @param dp -> dp value
     * @param context -> current activity
     * @return the result in pixel
     */
    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The 160f keeps the division in floating point. Integer division would turn 240/160 into
        // 1 instead of 1.5. Example: at 480 dpi, 10 dp gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Get the action bar height for the current activity
     * @param context -> context
     * @return the height, -1 if the attribute can't be resolved
     */
    public int getActionBarHeight(Context context){
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // The theme dimension is converted with the current display metrics and rounded to
            // whole pixels.
            return TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        // -1 is the sentinel for a theme without actionBarSize, so callers must check for it
        // before using the value as a height.
        return -1;
    }

    /**
     * Format the price with the Turkish currency format.
     * If the product has a special price, the regular price is struck through
     * and the special price is shown in red.
     *
     * @param context -> context of the current activity.
     * @param lidyanaProduct -> the product to be formatted.
     * @param isVertical -> if true prices will be displayed in 2 lines, if false prices will be displayed in same line.
     * @return the fomatted text in string.
     */
    public SpannableStringBuilder formatPrice(Context context, LidyanaProduct lidyanaProduct, boolean isVertical){

        // A new formatter is built on every call, so no formatter state is shared between calls.
        // The tr-TR locale fixes the currency symbol and the separators.
        Locale TUR = new Locale("tr", "TR");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(TUR);

        // A special price of 0 means there is none, so only the plain regular price is returned,
        // with no spans.
        if(lidyanaProduct.getSpecialPrice() == 0) {
            String price = numberFormat.format(lidyanaProduct.getPrice());
            return new SpannableStringBuilder(price);
        } else {
            String price = numberFormat.format(lidyanaProduct.getPrice());
            String specialPrice = numberFormat.format(lidyanaProduct.getSpecialPrice());

            String priceText;
            if(isVertical){
                priceText = price + "\n" + specialPrice;
            } else {
                priceText = price + "  " + specialPrice;
            }

            SpannableStringBuilder formattedPrice = new SpannableStringBuilder(priceText);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPriceRed));
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

            if(isVertical) {
                // The red span starts right after the separator, which is one character here
                // ("\n") and two in the other branch ("  "). Example: a regular price of 8
                // characters puts the special price at 9 in the vertical layout and at 10 in the
                // horizontal one. If a separator changes, its offset must change with it.
                // INCLUSIVE_INCLUSIVE also turns red any text later inserted at either edge of the
                // special price.
                formattedPrice.setSpan(redSpan, price.length() + 1, price.length() + 1 + specialPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                formattedPrice.setSpan(redSpan, price.length() + 2, price.length() + 2 + specialPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Only the regular price, [0, price.length()), is struck through, so neither separator
            // nor special price is affected.
            formattedPrice.setSpan(strikethroughSpan, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return formattedPrice;
        }
    }

    /**
     * Format the price with the Turkish currency format.
     *
     * @param context -> context of the current activity.
     * @param orderPrice -> the price to be formatted.
     * @return the fomatted text in string.
     */
    public SpannableStringBuilder formatPrice(Context context, double orderPrice){
        // Same tr-TR currency format as the product overload, but with no spans. The context is
        // not used.
        Locale TUR = new Locale("tr", "TR");
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(TUR);

        String price = numberFormat.format(orderPrice);
        return new SpannableStringBuilder(price);
    }

    /**
     * date will come like this: 1985-06-21
     * it should end like that: 21-06-1985
     * @param date -> the date to be converted
     * @return the converted date, null if the date doesn't have three parts
     */
    public String convertToLidyanaDate(String date){
        String[] splitted = date.split("-");
        // "1985-06-21" becomes "21-06-1985". Any other number of dash-separated parts gives null.
        // Trailing empty parts are dropped by split, so "1985-06-" also gives null. A null date
        // throws.
        return (splitted.length==3) ? splitted[2]+"-"+splitted[1]+"-"+splitted[0] : null;
    }

    /**
     * Return an url ("key=value&key2=value2") paramter string from a hashmap.
     * @param parameters -> hashmap with parameters.
     * @return the parameter string
     */
    public String fromDictionaryToString(HashMap<String, String> parameters){
        String resultString = "";
        Set<String> keys = parameters.keySet();
        for(String key : keys){
            // Values are not URL-encoded here, unlike convertFromJSONToString. The order of pairs
            // follows HashMap iteration and is not fixed. A null value is appended as the text
            // "null".
            resultString += key+"="+parameters.get(key)+"&";
        }

        if (resultString.isEmpty()) {
            return resultString;
        }
        // The empty check above keeps substring from getting -1. Otherwise only the trailing "&"
        // is removed, e.g. {a=1, b=2} gives "a=1&b=2" in some order.
        return resultString.substring(0, resultString.length()-1);
    }

    /**
     * Get the md5 hash of the given string as lowercase hex.
     * @param id -> string to be hashed
     * @return the hash, empty string if MD5 is unavailable
     */
    public final String md5(String id) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the hash
            // of non-ASCII text depends on that charset. A null id throws before any hashing.
            digest.update(id.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff" instead of
                // "ffffffff". The loop below pads single digits, so 0x0a becomes "0a" and 16
                // digest bytes always give 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Convert the first character of each word to capital letter and make other characters of each word lowercase
     * @param string -> string to be converted.
     * @return result string.
     */
    public String capitalizeString(String string) {
        // The whole string is lowercased first, so "JOHN o'BRIEN" becomes "John O'Brien".
        // toLowerCase() and toUpperCase() follow the default locale, so under Turkish rules "I"
        // lowers to a dotless i.
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            // Only the first letter after a reset is uppercased. Digits and other characters don't
            // reset the flag, so "3abc" gives "3Abc" and "ayşe-nur" gives "Ayşe-nur".
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }
}
