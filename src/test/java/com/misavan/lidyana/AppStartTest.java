package com.misavan.lidyana;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.misavan.lidyana.controller.ShopTest;
import com.misavan.lidyana.utility.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

/** The app's start from its launcher (issue 5). */
public class AppStartTest extends ShopTest {

    @Test
    public void firstStartShowsTheWelcomeOverMainThenTheChosenGendersHomeDrawerAndCartBadge() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        open();
        waitFor(() -> api.getCID(main) != null);
        // The guest that the start signed in has a line in its cart, put there on the store's web site.
        new URL(System.getProperty("store.url") + "mobile/setCartQty?cid=" + api.getCID(main) + "&productId=10011&qty=2")
                .openStream().close();

        AppCompatActivity welcome = next(main);
        click(fragment(welcome, Constants.INITIAL_LOGIN_FRAGMENT_TAG), R.id.initial_login_without_btn);
        click(fragment(welcome, Constants.INITIAL_GENDER_FRAGMENT_TAG), R.id.initial_gender_child);
        back(welcome);

        ViewPager banners = main.findViewById(R.id.home_top_banner_pager);
        ListView drawer = main.findViewById(R.id.left_drawer_list);
        waitFor(() -> banners.getAdapter().getCount() == 2 && rows(drawer) == 6 && cartBadge().equals("1"));
        assertEquals("Oyuncak", text(row(drawer, 4), R.id.list_title));
    }
}
