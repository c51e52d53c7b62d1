/*
 * Tests LidyanaAPI's parsers on short JSON responses, each written with single quotes and passed
 * through json(). Many parsers fill a list or map the caller passes in and return a status, a
 * count or nothing. Each test also feeds a nonzero code or a different shape to show that nothing
 * is added then. Image addresses are built by image() from the same Constants.IMAGE_URL template,
 * so the checks follow that template and not a fixed host.
 */
package com.misavan.lidyana.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The server responses the screens parse, through LidyanaAPI as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class JSONHandlerTest {
    /** An image address as the app builds it from Constants.IMAGE_URL (which the store.url setting may move). */
    private static String image(int server, String id, String size, String position, String stamp) {
        // Five values fill the template in this order: image server number, product id, size,
        // position and stamp. In every case here the server number is the id's last digit, so 1234
        // gives 4, 42 gives 2 and 10 gives 0.
        return String.format(Constants.IMAGE_URL, server, id, size, position, stamp);
    }


    private final LidyanaAPI api = LidyanaAPI.getInstance();
    /**
     * The login parsers store the customer through this Robolectric application context, and the
     * getters read it back from the same context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** JSON written with single quotes, to keep the inputs short. */
    private static JSONObject json(String text) throws Exception {
        // Every single quote becomes a double quote, so a value in these inputs cannot contain an
        // apostrophe; {'a':1} parses as {"a":1}.
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void menuKeepsIdAndLeavesTheLinkOfParentsNull() throws Exception {
        ArrayList<LidyanaMenuItem> items = new ArrayList<>();
        api.parseMenuData(json("{'data':[{'id':'12','name':'Giyim','link':null},{'id':'13','name':'Çanta','link':'cat=13'}]}"), items);
        assertEquals(2, items.size());
        assertEquals("12", items.get(0).getMenuID());
        // A JSON null link comes back as Java null, not as the text "null".
        assertNull(items.get(0).getLink());
        assertEquals("Çanta", items.get(1).getName());
        assertEquals("cat=13", items.get(1).getLink());

        ArrayList<LidyanaMenuItem> none = new ArrayList<>();
        // When data is an object instead of an array, the parser adds nothing and does not throw.
        api.parseMenuData(json("{'data':{'id':'1'}}"), none);
        assertTrue(none.isEmpty());
    }

    @Test
    public void productListReadsProductsOnlyForCodeZeroAndTheTotalCount() throws Exception {
        // Three brand keys are given and the asserts show brand_name ("C") is the one read. The
        // modify date's digits, with its separators dropped, become the image stamp.
        JSONObject response = json("{'code':0,'data':{'totalCount':57,'Products':[{'product_id':1234,"
                + "'last_image_modify_date':'2016-05-04 10:20:30','name':'Elbise','price':199.9,'special_price':149.9,"
                + "'brand':'A','brandName':'B','brand_name':'C','in_wishlist':1,'discountRate':25,'stock_qty':3,"
                + "'gift_package':true,'gift_packaged':0,'size_label':'M'},{'product_id':10,'gift_package':false}]}}");
        ArrayList<LidyanaProduct> items = new ArrayList<>();
        // Code 0 returns 0 and adds both products; the second has no modify date, so its stamp is
        // "0".
        assertEquals(0, api.parseProductData(response, items));
        assertEquals(2, items.size());
        LidyanaProduct first = items.get(0);
        assertEquals(1234, first.getProductID());
        assertEquals(image(4, "1234", "280x420", "first", "20160504102030"), first.getImageURL());
        assertEquals("C", first.getBrandName());
        assertEquals(149.9, first.getSpecialPrice(), 0);
        assertEquals(25, first.getDiscountRate());
        assertEquals(1, first.getInWishlist());
        // gift_package true reads as 1, and gift_packaged 0 is not what sets the value.
        assertEquals(1, first.getGiftPackage());
        assertEquals(3, first.getStockQty());
        assertEquals(image(0, "10", "280x420", "first", "0"), items.get(1).getImageURL());
        assertEquals(0, items.get(1).getGiftPackage());
        // The count comes from totalCount, then from totalFound when totalCount is absent, and is
        // 0 when neither is present.
        assertEquals(57, api.parseProductTotalCount(response));
        assertEquals(9, api.parseProductTotalCount(json("{'data':{'totalFound':9}}")));
        assertEquals(0, api.parseProductTotalCount(json("{'data':{}}")));

        ArrayList<LidyanaProduct> none = new ArrayList<>();
        // A code other than 0, or no code at all, returns 1 and adds nothing, even though Products
        // is present.
        assertEquals(1, api.parseProductData(json("{'code':1,'data':{'Products':[{'name':'x'}]}}"), none));
        assertEquals(1, api.parseProductData(json("{'data':{'Products':[{'name':'x'}]}}"), none));
        assertTrue(none.isEmpty());
    }

    @Test
    public void productDetailReadsSizesRelatedProductsAndImages() throws Exception {
        LidyanaProduct product = new LidyanaProduct();
        product.setProductID(42);
        // Each size is "id,label,stock,active"; "bad" has no commas and is skipped, leaving 2
        // sizes. related_products "7,9" is read with the product's own id 42 in front. Each image
        // position (1 and 3) gives one 1080x1620 address with stamp "0".
        api.parseProductDetailData(json("{'data':{'name':'Çanta','price':300,'brand':'X','brand_id':9,"
                + "'customizationText':'İsim','description':'<p>d</p>','in_wishlist':1,'sizes':['43,S,5,1','44,M,0,1','bad'],"
                + "'related_products':'7,9','image_positions':'1,3','discountRate':10,'delivery':2,'out_of_stock':0}}"), product);
        assertEquals("Çanta", product.getName());
        assertEquals(9, product.getBrandID());
        assertEquals(2, product.getDelivery());
        assertEquals(10, product.getDiscountRate());
        // customizationText alone leaves the text null; the second response shows it is read only
        // together with 'customization':1.
        assertNull(product.getCustomizationText());
        assertEquals(2, product.getLidyanaSizes().size());
        LidyanaSize size = product.getLidyanaSizes().get(1);
        assertEquals(44, size.getProductID());
        assertEquals("M", size.getSize());
        assertEquals(0, size.getStockAvailability());
        assertEquals(1, size.getIsActive());
        assertEquals(Arrays.asList("42", "7", "9"), product.getRelatedProductIDs());
        assertEquals(Arrays.asList(image(2, "42", "1080x1620", "1", "0"), image(2, "42", "1080x1620", "3", "0")),
                product.getImageURLs());

        // A second response for the same object keeps the related list and reads customization.
        api.parseProductDetailData(json("{'data':{'customization':1,'customizationText':'İsim','related_products':'1'}}"), product);
        assertEquals("İsim", product.getCustomizationText());
        assertEquals(Arrays.asList("42", "7", "9"), product.getRelatedProductIDs());
    }

    @Test
    public void cartReadsFeeAndLinesAndRemovalSucceedsOnlyOnCodeZero() throws Exception {
        ArrayList<LidyanaProduct> items = new ArrayList<>();
        // Cart is an object keyed by line ids, and each line becomes one product carrying its note
        // and qty. Line b2 has no product but still yields an item with quantity 1.
        LidyanaCart cart = api.parseCartData(json("{'data':{'gift_package_fee':4.5,'Cart':{'a1':{'product':{'product_id':5,"
                + "'name':'Kolye','price':50,'stock_qty':2},'note':'Ali','qty':2},'b2':{'qty':1}}}}"), items);
        assertEquals(4.5, cart.getGiftPackageFee(), 0);
        assertEquals(2, items.size());
        assertEquals(5, items.get(0).getProductID());
        assertEquals("Ali", items.get(0).getNote());
        assertEquals(2, items.get(0).getQuantity());
        assertEquals(1, items.get(1).getQuantity());

        ArrayList<LidyanaProduct> none = new ArrayList<>();
        // An array as data returns null and adds nothing, even with code 0.
        assertNull(api.parseCartData(json("{'code':0,'data':[]}"), none));
        assertTrue(none.isEmpty());

        // Removal counts as done only for code 0; code 3 and a missing code both give false.
        assertTrue(api.parseRemoveCartData(json("{'code':0}")));
        assertFalse(api.parseRemoveCartData(json("{'code':3}")));
        assertFalse(api.parseRemoveCartData(json("{}")));
    }

    @Test
    public void brandsAreGroupedByFirstLetterInFirstSeenOrder() throws Exception {
        HashMap<String, ArrayList<LidyanaBrand>> brands = new HashMap<>();
        ArrayList<String> letters = new ArrayList<>();
        // Groups take the name's first letter in upper case and keep first-seen order. adidas
        // opens "A"; 3M and 7 Days share "0-9"; İpekyol and ılık share one group "I-İ"; Élan joins
        // Ecco under "E". The nameless brand 7 and the entry without 'b' add no group of their
        // own, so there are four letters.
        api.parseBrands(json("{'data':{'brands':[{'b':{'brandId':1,'brandName':'adidas'}},{'b':{'brandId':2,'brandName':'3M'}},"
                + "{'b':{'brandId':3,'brandName':'İpekyol'}},{'b':{'brandId':4,'brandName':'ılık'}},{'b':{'brandId':5,'brandName':'Élan'}},"
                + "{'b':{'brandId':6,'brandName':'Ecco'}},{'b':{'brandId':7}},{'x':{}},{'b':{'brandId':8,'brandName':'7 Days'}}]}}"),
                brands, letters);
        assertEquals(Arrays.asList("A", "0-9", "I-\u0130", "E"), letters);
        assertEquals(Arrays.asList("3M", "7 Days"), names(brands.get("0-9")));
        assertEquals(Arrays.asList("İpekyol", "ılık"), names(brands.get("I-\u0130")));
        assertEquals(Arrays.asList("Élan", "Ecco"), names(brands.get("E")));
        assertEquals(1, brands.get("A").get(0).getBrandID());
    }

    private static ArrayList<String> names(ArrayList<LidyanaBrand> brands) {
        ArrayList<String> names = new ArrayList<>();
        for (LidyanaBrand brand : brands) {
            names.add(brand.getBrandName());
        }
        return names;
    }

    @Test
    public void linkFiltersReadBrandsAndFeatureGroups() throws Exception {
        // Only brand entries keyed 'b' are read, so {'n':{}} is dropped. In the features object,
        // k2 has no 'f' and is skipped. The second filter entry has only cfg and no fg.
        JSONObject response = json("{'data':{'brands':[{'b':{'brandId':11,'brandName':'Nike'}},{'n':{}}],"
                + "'featureFilters':[{'cfg':{'priority':2},'fg':{'id':56,'name':'Renk','name_en':'color','features':{"
                + "'k1':{'f':{'cnt':4,'id':101,'name':'Kırmızı','name_en':'red','ord':1}},'k2':{'x':{}}}}},{'cfg':{}}]}}");
        ArrayList<LidyanaBrand> brands = new ArrayList<>();
        api.parseBrandFilters(response, brands);
        assertEquals(1, brands.size());
        assertEquals(11, brands.get(0).getBrandID());
        assertEquals("Nike", brands.get(0).getBrandName());

        ArrayList<LidyanaFeatureFilter> filters = new ArrayList<>();
        api.parseFeatureFilters(response, filters);
        // The cfg-only entry still yields a filter, so there are 2, and its feature list stays
        // null rather than empty.
        assertEquals(2, filters.size());
        assertEquals("Renk", filters.get(0).getName());
        assertEquals("color", filters.get(0).getNameEn());
        LidyanaFeature feature = filters.get(0).getLidyanaFeatures().get(0);
        assertEquals(1, filters.get(0).getLidyanaFeatures().size());
        assertEquals(101, feature.getFeatureID());
        assertEquals("Kırmızı", feature.getName());
        assertEquals(4, feature.getFeatureCNT());
        assertNull(filters.get(1).getLidyanaFeatures());
    }

    @Test
    public void searchFiltersComeInFixedOrderWithSortedValuesAndPriceRanges() throws Exception {
        // The JSON order (sizes, gender, manufacturer, then price) does not matter.
        ArrayList<LidyanaFeatureFilter> filters = api.parseFeatureSearchFilters(json("{'code':0,'data':{'Facets':{"
                + "'sizes':{'s':2,'m':3},'gender':{'kadın':5},'manufacturer':{}},'Ranges':{'price':{'start':0,'end':500,"
                + "'gap':50,'counts':{'100':4,'500':1,'50':2}}}}}"));
        ArrayList<String> names = new ArrayList<>(), keys = new ArrayList<>();
        for (LidyanaFeatureFilter filter : filters) {
            names.add(filter.getName());
            keys.add(filter.getNameEn());
        }
        // Filters come out in the fixed order gender, price, sizes, manufacturer, each with a
        // Turkish display name and its JSON key as the English name.
        assertEquals(Arrays.asList("Cinsiyet", "Fiyat Aralığı", "Beden", "Marka"), names);
        assertEquals(Arrays.asList("gender", "price", "sizes", "manufacturer"), keys);
        // Value names are capitalised, so "kadın" shows as "Kadın" with its count of 5.
        assertEquals("Kadın", filters.get(0).getLidyanaFeatures().get(0).getName());
        assertEquals(5, filters.get(0).getLidyanaFeatures().get(0).getFeatureCNT());
        // Price keys '100', '500' and '50' are sorted as numbers. Each key opens a range one gap
        // (50) wide, so 50 gives "50 TL - 100TL". The key equal to end (500) is shown as "500 TL
        // +".
        assertEquals(Arrays.asList("50 TL - 100TL", "100 TL - 150TL", "500 TL +"), featureNames(filters.get(1)));
        assertEquals(2, filters.get(1).getLidyanaFeatures().get(0).getFeatureCNT());
        // Size values are upper-cased and sorted, so s and m come out as M then S.
        assertEquals(Arrays.asList("M", "S"), featureNames(filters.get(2)));
        // An empty facet gives an empty feature list, not null.
        assertTrue(filters.get(3).getLidyanaFeatures().isEmpty());

        // A nonzero code, or a response without data, returns null instead of a list.
        assertNull(api.parseFeatureSearchFilters(json("{'code':1,'data':{'Facets':{}}}")));
        assertNull(api.parseFeatureSearchFilters(json("{'code':0}")));
    }

    private static ArrayList<String> featureNames(LidyanaFeatureFilter filter) {
        ArrayList<String> names = new ArrayList<>();
        for (LidyanaFeature feature : filter.getLidyanaFeatures()) {
            names.add(feature.getName());
        }
        return names;
    }

    @Test
    public void linksQueriesAndFilterIdsAreSplitIntoParameters() {
        // Parts are split on & and then on =; a part without = ("shoes") is stored under q.
        HashMap<String, String> link = api.parseLink("cat=5&bf=7&shoes");
        assertEquals("5", link.get("cat"));
        assertEquals("7", link.get("bf"));
        assertEquals("shoes", link.get("q"));

        // The "*&*" sequence stays inside the feats_10 value and does not split the query there.
        HashMap<String, String> query = api.parseQuery("q=elbise&feats_10=Siyah*&*Beyaz&gender=Kadın");
        assertEquals("elbise", query.get("q"));
        assertEquals("Siyah*&*Beyaz", query.get("feats_10"));
        assertEquals("Kadın", query.get("gender"));

        HashSet<String> filters = new HashSet<>(Arrays.asList("9"));
        // Comma-separated ids are added to the set already passed in: the duplicate 3 collapses
        // into one and the earlier 9 stays.
        api.parseFilters("3,5,3", filters);
        assertEquals(new HashSet<>(Arrays.asList("3", "5", "9")), filters);
    }

    @Test
    public void loginAndSignUpStoreTheCustomerOrReturnTheServerMessage() throws Exception {
        // The customerId in data is stored as the CID that getCID returns.
        api.parseLoginWithoutCIDData(context, json("{'data':{'customerId':'777'}}"));
        assertEquals("777", api.getCID(context));

        // A successful login returns null and stores the id, names, gender and birthday.
        assertNull(api.parseLoginData(context, json("{'code':0,'data':{'customerId':'123','firstname':'Ayşe',"
                + "'lastname':'Yılmaz','gender':'K','birthday':'1985-06-21'}}")));
        assertEquals("123", api.getCID(context));
        assertEquals("Ayşe", api.getFirstName(context));
        assertEquals("Yılmaz", api.getLastName(context));
        assertEquals("K", api.getUserGender(context));
        assertEquals("1985-06-21", api.getBirthday(context));
        // A nonzero code returns the data string as the message to show.
        assertEquals("Hatalı şifre", api.parseLoginData(context, json("{'code':1,'data':'Hatalı şifre'}")));
        // Code 0 without data returns "" instead of null, so callers must not treat only null as
        // success.
        assertEquals("", api.parseLoginData(context, json("{'code':0}")));

        // On sign-up, data is the customer id itself; on error the message comes from data.error.
        assertNull(api.parseSignUpData(context, json("{'code':0,'data':'456'}")));
        assertEquals("456", api.getCID(context));
        assertEquals("Kayıtlı", api.parseSignUpData(context, json("{'code':1,'data':{'error':'Kayıtlı'}}")));

        // parseCode returns null for code 0 and the data text for any other code.
        assertNull(api.parseCode(json("{'code':0}")));
        assertEquals("Bulunamadı", api.parseCode(json("{'code':2,'data':'Bulunamadı'}")));
    }

    @Test
    public void salesCampaignsAndWishlistReadNothingForANonZeroCodeOrAnotherShape() throws Exception {
        ArrayList<LidyanaSalesItem> sales = new ArrayList<>();
        // A nonzero code adds no sales even though data holds an item.
        api.parseSales(json("{'code':1,'data':[{'id':1}]}"), sales);
        assertTrue(sales.isEmpty());

        ArrayList<LidyanaCampaign> campaigns = new ArrayList<>();
        api.parseCampaigns(json("{'code':1,'data':[{'c':{'name':'x'}}]}"), campaigns);
        // With code 0, a campaign entry that is not keyed 'c' is still skipped.
        api.parseCampaigns(json("{'code':0,'data':[{'x':{}}]}"), campaigns);
        assertTrue(campaigns.isEmpty());

        ArrayList<LidyanaProduct> items = new ArrayList<>();
        // An object instead of an array as data adds no wishlist items.
        api.parseWishlistData(json("{'data':{'product_id':4}}"), items);
        assertTrue(items.isEmpty());
    }
}
