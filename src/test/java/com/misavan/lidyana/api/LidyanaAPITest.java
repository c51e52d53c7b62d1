/*
 * Tests the LidyanaAPI helpers that need no server: query strings, price text with spans, date
 * conversion, MD5 hex, capitalisation and the installation id kept in default SharedPreferences.
 * Each test calls the singleton on the Robolectric application context and compares the result
 * against worked values.
 */
package com.misavan.lidyana.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.misavan.lidyana.R;
import com.misavan.lidyana.model.LidyanaProduct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** LidyanaAPI's own rules: request parameters, prices, dates, hashes, names and the device id. */
@RunWith(RobolectricTestRunner.class)
public class LidyanaAPITest {

    private final LidyanaAPI api = LidyanaAPI.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void urlParametersEncodeValuesInInsertionOrderAndDropNullKeys() throws Exception {
        JSONObject params = new JSONObject();
        params.put("q", "kırmızı elbise");
        // JSONObject.put with a null value removes the key, so cid never reaches the converter.
        params.put("cid", null);
        params.put("page", "1");
        params.put("ff", "1,2&3");
        // The dotless ı encodes as UTF-8 %C4%B1 and the space as +. The comma and ampersand inside
        // ff are escaped, and the keys keep the order they were put in. An empty object gives "",
        // not "?".
        assertEquals("?q=k%C4%B1rm%C4%B1z%C4%B1+elbise&page=1&ff=1%2C2%263", api.convertFromJSONToString(params));
        assertEquals("", api.convertFromJSONToString(new JSONObject()));

        HashMap<String, String> link = new HashMap<>();
        link.put("ff", "1,2");
        // This one adds no leading "?" and does no encoding, so "1,2" stays as it is.
        assertEquals("ff=1,2", api.fromDictionaryToString(link));
        assertEquals("", api.fromDictionaryToString(new HashMap<String, String>()));
    }

    @Test
    public void priceIsTurkishCurrencyAndASpecialPriceStrikesTheRegularOneAndShowsInRed() {
        LidyanaProduct product = new LidyanaProduct();
        product.setPrice(1234.5);
        SpannableStringBuilder plain = api.formatPrice(context, product, true);
        // The Turkish format puts the lira sign first, a dot between thousands and a comma before
        // two decimals. A price without a special price carries no spans.
        assertEquals("₺1.234,50", plain.toString());
        assertEquals(0, plain.getSpans(0, plain.length(), Object.class).length);

        product.setSpecialPrice(999);
        int red = ContextCompat.getColor(context, R.color.colorPriceRed);
        // The vertical layout puts a newline between the two prices and the other layout two
        // spaces. The regular price is struck through and the special price alone is red.
        for (boolean vertical : new boolean[] {true, false}) {
            SpannableStringBuilder text = api.formatPrice(context, product, vertical);
            String separator = vertical ? "\n" : "  ";
            assertEquals("₺1.234,50" + separator + "₺999,00", text.toString());
            StrikethroughSpan strike = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
            assertEquals(0, text.getSpanStart(strike));
            assertEquals("₺1.234,50".length(), text.getSpanEnd(strike));
            ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
            assertEquals(red, color.getForegroundColor());
            assertEquals("₺999,00", text.subSequence(text.getSpanStart(color), text.getSpanEnd(color)).toString());
        }

        assertEquals("₺250,50", api.formatPrice(context, 250.5).toString());
    }

    @Test
    public void serverDateTurnsIntoDayMonthYearAndOtherFormatsGiveNull() {
        // Only year-month-day with dashes converts to day-month-year; other shapes and incomplete
        // dates give null.
        assertEquals("21-06-1985", api.convertToLidyanaDate("1985-06-21"));
        assertNull(api.convertToLidyanaDate("21 / 06 / 1985"));
        assertNull(api.convertToLidyanaDate("1985-06-"));
    }

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", api.md5(""));
        // The "abc" digest has bytes such as 0x01 that must print as "01", which the expected hex
        // checks.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", api.md5("abc"));
    }

    @Test
    public void capitalisationStartsEachWordAfterSpaceDotOrApostrophe() {
        // A word starts after a space, dot or apostrophe but not after a hyphen, so "nur" stays
        // lower case. In "3abc", the first letter after the digit is capitalised.
        assertEquals("John O'Brien", api.capitalizeString("JOHN o'BRIEN"));
        assertEquals("Ayşe-nur A.Yılmaz", api.capitalizeString("AYŞE-NUR a.yılmaz"));
        assertEquals("3Abc (12)", api.capitalizeString("3abc (12)"));
    }

    @Test
    public void uuidIsFortyHexCharactersKeptForTheInstallation() {
        // The id is 40 upper-case hex characters, and a second call returns the same one. It is
        // stored in lower case under "uuid", while generateUUID gives a new lower-case value on
        // each call.
        String uuid = api.getUUID(context);
        assertTrue(uuid, uuid.matches("[0-9A-F]{40}"));
        assertEquals(uuid, api.getUUID(context));
        assertEquals(uuid.toLowerCase(),
                PreferenceManager.getDefaultSharedPreferences(context).getString("uuid", null));
        assertTrue(api.generateUUID().matches("[0-9a-f]{40}"));
        assertNotEquals(api.generateUUID(), api.generateUUID());
    }
}
