/*
 * Drives the filter screen opened from a product list through Robolectric. The first test applies
 * a colour and a brand to a category list, clears the colour, then toggles one brand on search
 * results, checking the product count after each step. The helpers find a filter row by the text
 * it starts with, tap a value in the detail fragment, and read back the value a filter row shows
 * as chosen. openFilter needs the product fragment on screen and returns only once the filter list
 * has more than two rows, so later helpers can read its rows at once.
 */
package com.misavan.lidyana.controller.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.utility.Constants;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Filters of a category's product list and of search results, applied and cleared. */
public class FilterJobsTest extends ShopTest {

    @Test
    public void categoryAndSearchFiltersApplyAndClear() {
        start(Constants.WOMAN_ID);
        itemClick(list(fragment(Constants.HOME_FRAGMENT_TAG), R.id.home_sub_banner_list_view), 1);
        waitFor(() -> count().equals("6 ürün"));

        AppCompatActivity filter = openFilter();
        // Tapping the blank strip under the filter list must open no detail screen, which the null
        // check that follows demands.
        tapFooter(filters(filter));
        assertNull(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG));
        choose(filter, "Renk / Desen", "Siyah");
        // A tap under the values list, then apply. The wait that follows needs "Siyah" still
        // chosen, so that tap must not count as a value.
        tapFooter(list(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_list_view));
        click(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_apply_btn);
        ListView filters = filters(filter);
        waitFor(() -> chosen(filters, "Renk / Desen").equals("Siyah"));
        choose(filter, "Markalar", "Kuzey");
        click(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_apply_btn);
        waitFor(() -> chosen(filters, "Markalar").equals("Kuzey"));
        // The filter fragment's own apply button sends the picks. Going back then shows the
        // narrowed list.
        click(fragment(filter, Constants.FILTER_FRAGMENT_TAG), R.id.filter_apply_btn);
        back(filter);
        waitFor(() -> count().equals("1 ürün"));

        filter = openFilter();
        itemClick(filters(filter), index(filters(filter), R.id.list_filter_title, "Renk / Desen"));
        // Clear empties only the colour's values. The brand picked earlier stays, so the count
        // becomes 2 and not 6.
        click(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_clear_btn);
        click(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_apply_btn);
        click(fragment(filter, Constants.FILTER_FRAGMENT_TAG), R.id.filter_apply_btn);
        back(filter);
        waitFor(() -> count().equals("2 ürün"));

        search("elbise");
        waitFor(() -> count().equals("5 ürün"));

        filter = openFilter();
        // On search results the brand filter is named "Marka" and is used with no apply button:
        // going back alone changes the count from 5 to 3.
        choose(filter, "Marka", "Arven");
        back(filter);
        waitFor(() -> count().equals("3 ürün"));

        filter = openFilter();
        // The reopened screen still shows the earlier pick, so choosing "Arven" again unchecks it
        // and restores 5.
        assertEquals("Arven", chosen(filters(filter), "Marka"));
        choose(filter, "Marka", "Arven");
        back(filter);
        waitFor(() -> count().equals("5 ürün"));
    }

    @Test
    public void aRecreatedFilterScreenKeepsItsOneFilterList() {
        start(Constants.WOMAN_ID);
        itemClick(list(fragment(Constants.HOME_FRAGMENT_TAG), R.id.home_sub_banner_list_view), 1);
        waitFor(() -> count().equals("6 ürün"));
        click(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_filter_btn);
        // Launched through a controller rather than open(...) so the test can call recreate on the
        // same activity.
        ActivityController<FilterActivity> filter = launch(FilterActivity.class, shadowOf(main).getNextStartedActivity());
        filter.recreate();
        idle();
        // One fragment and one back-stack entry after recreate: restoring from saved state must
        // not stack a second filter list.
        assertEquals(1, filter.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, filter.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    private AppCompatActivity openFilter() {
        click(fragment(Constants.PRODUCT_FRAGMENT_TAG), R.id.product_filter_btn);
        AppCompatActivity filter = open(main, FilterActivity.class);
        ListView filters = filters(filter);
        waitFor(() -> rows(filters) > 2);
        return filter;
    }

    private static ListView filters(AppCompatActivity filter) {
        return list(fragment(filter, Constants.FILTER_FRAGMENT_TAG), R.id.filter_list_view);
    }

    /** A finger's tap on the blank strip under a list's last row, as the list itself takes it. */
    private static void tapFooter(ListView list) {
        // The last laid-out child is taken as the footer strip, so the list needs at least one
        // child on screen.
        View footer = list.getChildAt(list.getChildCount() - 1);
        // Centre of that child in the list's coordinates. For example, a child with top 500 and
        // height 100 gives y = 550.
        float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        // Down and up go to the list rather than to the child, so the list's own touch handling
        // decides what was hit. Idling the main looper for a second then runs any click it posts.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a filter, then one of its values. */
    private static void choose(AppCompatActivity filter, String name, String value) {
        itemClick(filters(filter), index(filters(filter), R.id.list_filter_title, name));
        ListView values = list(fragment(filter, Constants.FILTER_DETAIL_FRAGMENT_TAG), R.id.filter_detail_list_view);
        itemClick(values, index(values, R.id.list_filter_detail_title, value));
    }

    /** The position of the row whose text starts with the given one, or -1. */
    private static int index(ListView list, int textId, String start) {
        // Rows are checked in position order, so with several matches the earliest wins. Rows
        // without the text view are skipped.
        for (int i = 0; i < rows(list); i++) {
            // A prefix match: "Markalar".startsWith("Marka") is true, so on a list holding both
            // names the earlier row is returned.
            if (row(list, i).findViewById(textId) != null && text(row(list, i), textId).startsWith(start)) return i;
        }
        return -1;
    }

    /** What a filter's row shows as chosen. */
    private static String chosen(ListView filters, String name) {
        int i = index(filters, R.id.list_filter_title, name);
        // A missing filter gives "", so the equals checks callers make on the result stay false
        // instead of throwing.
        return i < 0 ? "" : text(row(filters, i), R.id.list_filter_previous);
    }
}
