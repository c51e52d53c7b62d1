/*
 * Hosts the main shopping screen: a toolbar with logo, search and cart badge, a row of gender
 * tabs, a left drawer, and a main container where fragments are stacked. Fragments drive the
 * screen through its public methods: they push new screens, show or hide toolbar items, the tabs
 * and the progress overlay, and open sub-activities whose results come back through request codes.
 * Main and drawer fragments share one back stack. The chosen gender is stored through LidyanaAPI
 * and kept in step across the tabs, the drawer and one registered listener. The cart count is
 * fetched over the network, stored, and drawn as a badge each time the options menu is rebuilt.
 */
package com.misavan.lidyana;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.account.AccountActivity;
import com.misavan.lidyana.controller.account.BrandsDetailFragment;
import com.misavan.lidyana.controller.account.BrandsFragment;
import com.misavan.lidyana.controller.cart.CartActivity;
import com.misavan.lidyana.controller.drawer.DrawerDetailFragment;
import com.misavan.lidyana.controller.drawer.DrawerFragment;
import com.misavan.lidyana.controller.filter.FilterActivity;
import com.misavan.lidyana.controller.home.HomeFragment;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.controller.product.ProductDescriptionFragment;
import com.misavan.lidyana.controller.product.ProductDetailFragment;
import com.misavan.lidyana.controller.product.ProductFragment;
import com.misavan.lidyana.controller.product.TouchImageViewActivity;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    private TabLayout tabLayout;
    private Toolbar toolbar;

    /**
     * Read in onPrepareOptionsMenu; the show and hide methods flip it and then invalidate the menu
     * so the new value takes effect.
     */
    private boolean showSearchView;
    private boolean showCart;
    /**
     * Set only by a successful login result; once true, every later resume re-applies the stored
     * gender.
     */
    private boolean showHomeFragment;
    /**
     * Each request code routes its sub-activity's result to its own branch in onActivityResult.
     */
    private static final int FILTER_REQUEST = 1;
    private static final int LOGIN_REQUEST = 2;
    private static final int CART_REQUEST = 3;
    private static final int ACCOUNT_REQUEST = 4;

    /**
     * A single slot: each setter call replaces the previous listener, and null means nobody is
     * told about gender changes.
     */
    private TabLayoutGenderChangedListener tabLayoutGenderChangedListener;

    private DrawerFragment drawerFragment;

    private RelativeLayout progressBar;

    /**
     * Tracks whether the current drawer slide has already been treated as an opening, so the
     * drawer UI refresh runs once per opening rather than on every slide frame.
     */
    private enum DrawerState{DRAWER_OPENNING, DRAWER_CLOSING};

    private DrawerState drawerState;

    /**
     * Offset from the previous slide callback; it starts at 0, matching a closed drawer.
     */
    private float lastDrawerOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        progressBar = (RelativeLayout) findViewById(R.id.main_progress_bar_rl);

        drawerState = DrawerState.DRAWER_CLOSING;

        // Toolbar, tabs and drawer must exist before home is pushed, because the fresh drawer
        // fragment takes the first back stack entry and home takes the second.
        setupUI();
        // The login screen is started on top before home is added; its result arrives through
        // LOGIN_REQUEST.
        if(LidyanaAPI.getInstance().isFirstTime(this)){
            openLoginActivity();
        }

        // Recreated from saved state, the framework has already restored home and its back stack
        // entry.
        if(savedInstanceState == null){
            openHomeFragment(null);
        }

        // Fetches the cart count in the background; the badge updates once the response
        // invalidates the menu.
        refreshCart();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(showHomeFragment){
            // Re-applies the stored gender so the tabs and the listener reflect a choice made
            // during login.
            drawerGenderChanged(LidyanaAPI.getInstance().getGender(this));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Lets the toggle draw the hamburger or arrow to match the drawer state restored by the
        // framework.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem cartItem = menu.findItem(R.id.action_cart_with_item);

        if(searchItem != null){
            searchItem.setVisible(showSearchView);
        }

        if(cartItem != null){
            cartItem.setVisible(showCart);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // invalidateOptionsMenu reruns this method, so the badge below is rebuilt from the stored
        // count each time, for example after getCart stores a new value.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem cartItem = menu.findItem(R.id.action_cart_with_item);

        RelativeLayout cartRel = (RelativeLayout) cartItem.getActionView();

        ImageButton cartBtn = (ImageButton) cartRel.findViewById(R.id.toolbar_cart_btn);
        TextView cartTextView = (TextView) cartRel.findViewById(R.id.toolbar_cart_count_text);

        int cartCount = LidyanaAPI.getInstance().getCartCount(this);

        // Zero shows the plain icon and empty text; a count of 3 shows the numbered icon with the
        // text "3".
        if(cartCount == 0){
            cartBtn.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.toolbar_icon_cart));
            cartTextView.setText("");
        }else{
            cartBtn.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.toolbar_icon_cart_number));
            cartTextView.setText(String.valueOf(cartCount));
        }

        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCartActivity();
            }
        });

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_placeholder));

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                // Losing focus collapses the search field and hides the keyboard, so it never
                // stays open behind another screen.
                if(!hasFocus){
                    hideSoftKeyboard();
                    searchView.onActionViewCollapsed();
                    searchItem.collapseActionView();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                LidyanaApplication.getmInstance().setScreenName(Constants.SEARCH_PAGE);

                Bundle bundle = new Bundle();
                bundle.putString("query", query);

                HomeFragment homeFragment = (HomeFragment)
                        getSupportFragmentManager().findFragmentByTag(Constants.HOME_FRAGMENT_TAG);

                // From home, a search opens a new product list with the query in its arguments and
                // hides home; from an open product list, the same fragment is reused with the new
                // query. On any other screen nothing happens and the search field stays expanded.
                if(homeFragment != null && homeFragment.isVisible()){
                    openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);
                    hideSoftKeyboard();
                    searchView.onActionViewCollapsed();
                    searchItem.collapseActionView();

                    AdjustEvent adjustEvent = new AdjustEvent("ADJUST_SEARCH_EVENT_TOKEN");
                    Adjust.trackEvent(adjustEvent);
                }else{
                    ProductFragment productFragment = (ProductFragment)
                                getSupportFragmentManager().findFragmentByTag(Constants.PRODUCT_FRAGMENT_TAG);

                    if(productFragment != null && productFragment.isVisible()){
                        productFragment.setQuery(query);
                        productFragment.refreshSearch(null);
                        productFragment.setUIChanges();
                        hideSoftKeyboard();
                        searchView.onActionViewCollapsed();
                        searchItem.collapseActionView();

                        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_SEARCH_EVENT_TOKEN");
                        Adjust.trackEvent(adjustEvent);
                    }


                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After a fresh start the drawer fragment and home each add one entry, so a count of two
        // means only the base screens are left; back closes the activity instead of popping home
        // or the drawer.
        if(getSupportFragmentManager().getBackStackEntryCount() == 2){
            finish();
            return;
        }
        // Clears any progress overlay left by the screen being popped.
        hideProgressBar();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == FILTER_REQUEST){
            if(resultCode == Activity.RESULT_OK){

                ProductFragment productFragment = (ProductFragment)
                        getSupportFragmentManager().findFragmentByTag(Constants.PRODUCT_FRAGMENT_TAG);

                // Filter results are only applied while the product list is on screen; otherwise
                // they are dropped.
                if(productFragment != null && productFragment.isVisible()){

                    if(data.getStringExtra("link") != null){
                        String link = data.getStringExtra("link");

                        System.out.println("Get Product Link " + productFragment.getLidyanaMenuItem()
                                .getLink() + " link " + link);
                        // The search is refreshed with no query parameters only when the link
                        // actually changed, such as a different category chosen in the filter.
                        if(productFragment.getLidyanaMenuItem().getLink().compareTo(link) != 0){
                            productFragment.getLidyanaMenuItem().setLink(link);
                            productFragment.refreshSearch(null);
                        }
                    }

                    // Query parameters start their own refresh, so a result carrying both extras
                    // refreshes twice, the second time with the parameters.
                    if(data.getStringExtra("queryParams") != null){
                        String queryParams = data.getStringExtra("queryParams");
                        productFragment.refreshSearch(queryParams);
                    }

                }

            }

        }else if(requestCode == LOGIN_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                // Whatever the login outcome, the cart is refetched; only success schedules the
                // gender re-sync in onResumeFragments.
                showHomeFragment = true;
            }
            refreshCart();

        }else if(requestCode == CART_REQUEST){
            // Cart and account results refetch the count only on RESULT_OK, so cancelled screens
            // keep the current badge.
            if (resultCode == Activity.RESULT_OK){
                refreshCart();
            }

        }else if(requestCode == ACCOUNT_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                refreshCart();
            }

        }

    }

    private void setupUI(){

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.lidyana_toolbar_logo);

        getSupportActionBar().setTitle(null);

        // setupDrawer builds the toggle with the toolbar, and the toggle installs its own
        // navigation click listener; setting the listener below afterwards replaces it with this
        // home-aware one.
        setupTabLayout();
        setupDrawer();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the drawer on the home fragment, otherwise go back.

                HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager()
                        .findFragmentByTag(Constants.HOME_FRAGMENT_TAG);

                // The toolbar's navigation button opens the drawer while home is visible and acts
                // as back on every other screen.
                if(homeFragment != null && homeFragment.isVisible()){
                    openDrawer();
                }else{
                    onBackPressed();
                }

            }
        });

    }

    private void setupTabLayout(){

        tabLayout = (TabLayout) findViewById(R.id.home_tabs);

        // Each tab's tag holds its gender id, which onTabSelected reads back and stores.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.main_woman)).
                setTag(Constants.WOMAN_ID));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.main_man)).
                setTag(Constants.MAN_ID));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.main_child)).
                setTag(Constants.CHILD_ID));

        // Selecting the stored tab before the listener is attached keeps this initial selection
        // from storing the gender again or notifying anyone.
        setTabLayoutGender();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab change stores the new gender, tells the registered listener, and has the
                // drawer update its own gender view.
                String gender = (String)tab.getTag();
                LidyanaAPI.getInstance().setGender(MainActivity.this, gender);
                if(tabLayoutGenderChangedListener != null){
                    tabLayoutGenderChangedListener.genderChanged(gender);
                }
                drawerFragment.setDrawerGender();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Maps the stored gender to tab position 0, 1 or 2; an unmatched value leaves the selection as
     * it is. When the tab actually changes, onTabSelected runs as well.
     */
    private void setTabLayoutGender(){
        String gender = LidyanaAPI.getInstance().getGender(MainActivity.this);

        if(gender.compareTo(Constants.WOMAN_ID) == 0){
            tabLayout.getTabAt(0).select();
        }else if (gender.compareTo(Constants.MAN_ID) == 0){
            tabLayout.getTabAt(1).select();
        }else if (gender.compareTo(Constants.CHILD_ID) == 0){
            tabLayout.getTabAt(2).select();
        }
    }

    private void setupDrawer(){

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setStatusBarBackgroundColor(ContextCompat.
               getColor(getApplicationContext(), android.R.color.white));

        // Users cannot swipe the drawer open; it opens only through openDrawer from the toolbar's
        // navigation button.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, toolbar, R.string.product_desc_header,
                R.string.product_desc_header){

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu so search and cart visibility follow the drawer state.
                invalidateOptionsMenu();

                Fragment drawerDetailFragment = getSupportFragmentManager()
                        .findFragmentByTag(Constants.DRAWER_DETAIL_FRAGMENT_TAG);

                // Each back press pops the newest back stack entry at once, so the loop keeps
                // going back until no drawer detail fragment is found and the drawer reopens at
                // its root list.
                while(drawerDetailFragment != null){
                    onBackPressed();
                    drawerDetailFragment = getSupportFragmentManager()
                            .findFragmentByTag(Constants.DRAWER_DETAIL_FRAGMENT_TAG);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // The first increase in offset after a full close counts as the start of an
                // opening and refreshes the drawer fragment once. For example, offsets 0.1, 0.3
                // and 0.6 trigger one refresh, at 0.1.
                if(slideOffset > lastDrawerOffset &&
                        drawerState == DrawerState.DRAWER_CLOSING){

                    drawerState = DrawerState.DRAWER_OPENNING;
                    drawerFragment.setUIChanges(null);

                }

                // Only a fully closed drawer re-arms the trigger, so sliding back partway and
                // opening again does not refresh a second time.
                if(slideOffset == 0){
                    drawerState = DrawerState.DRAWER_CLOSING;
                }

                lastDrawerOffset = slideOffset;
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // A drawer restored with the activity's saved state is reused rather than added again.
        drawerFragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentByTag(Constants.DRAWER_FRAGMENT_TAG);
        if(drawerFragment == null){
            // The field must be assigned first because openDrawerFragment adds whatever
            // drawerFragment holds.
            drawerFragment = new DrawerFragment();
            openDrawerFragment();
        }

    }

    /**
     * Used when the gender is picked in the drawer. It stores and reports the gender, then moves
     * the tab selection to match, which can in turn fire onTabSelected.
     */
    public void drawerGenderChanged(String gender){
        LidyanaAPI.getInstance().setGender(MainActivity.this, gender);

        if(tabLayoutGenderChangedListener != null){
            tabLayoutGenderChangedListener.genderChanged(gender);
        }

        setTabLayoutGender();
    }

    /**
     * The request body is null, so Volley sends a GET; uuid and cid travel in the URL, serialized
     * from the JSON object by LidyanaAPI.
     */
    private void getCart(){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid",
                    LidyanaAPI.getInstance().getUUID(this));
            jsonObject.put("cid",
                    LidyanaAPI.getInstance().getCID(this));


            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_CART
                    + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (URL, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try{

                                ArrayList<LidyanaProduct> lidyanaProducts = new ArrayList<>();
                                // The stored count is the number of parsed products, so an empty
                                // cart stores zero and shows the plain icon.
                                LidyanaAPI.getInstance().parseCartData(response, lidyanaProducts);
                                LidyanaAPI.getInstance().setCartCount(getApplicationContext(), lidyanaProducts.size());
                                invalidateOptionsMenu();

                            }catch (Exception e){

                            }


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // Tagging lets the request queue cancel this request together with others carrying the
            // same tag.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(this).addToRequestQueue(jsObjRequest);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void refreshCart(){
        getCart();
    }

    public void hideToolbar(){
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar(){
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }

    public void hideTabLayout(){
        tabLayout.setVisibility(View.GONE);
        // With the indicator off the toggle draws an up arrow, fitting screens where the
        // navigation button acts as back; syncState redraws it at once.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();
    }

    public void showTabLayout(){
        tabLayout.setVisibility(View.VISIBLE);
        // Restores the hamburger icon for screens that show the tabs, normally home.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();
    }

    public void setTabLayoutGenderChangedListener(
            TabLayoutGenderChangedListener tabLayoutGenderChangedListener){
        this.tabLayoutGenderChangedListener = tabLayoutGenderChangedListener;
    }

    public void closeDrawer(){
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer(){
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        // Only hide when some view has focus
        if (getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSearchView(){
        showSearchView = true;
        invalidateOptionsMenu();
    }

    public void hideSearchView(){
        showSearchView = false;
        invalidateOptionsMenu();
    }

    public void showCart(){
        showCart = true;
        invalidateOptionsMenu();
    }

    public void hideCart(){
        showCart = false;
        invalidateOptionsMenu();
    }

    /**
     * A null fromFragment adds home without hiding anything; any other value must be the tag of a
     * fragment currently added.
     */
    public void openHomeFragment(String fromFragment){

        System.out.println("Home Fragment");

        HomeFragment homeFragment = new HomeFragment();
        openFragmentInMainContainer(homeFragment, fromFragment, Constants.HOME_FRAGMENT_TAG);

    }

    /**
     * The bundle becomes the fragment's arguments; search passes the query under "query".
     */
    public void openProductFragment(Bundle bundle, String fromFragment){
        ProductFragment productFragment = new ProductFragment();
        productFragment.setArguments(bundle);
        openFragmentInMainContainer(productFragment, fromFragment, Constants.PRODUCT_FRAGMENT_TAG);
    }

    public void openProductDetailFragment(Bundle bundle, String fromFragment){
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        productDetailFragment.setArguments(bundle);
        openFragmentInMainContainer(productDetailFragment, fromFragment, Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
    }

    public void openProductDescriptionFragment(Bundle bundle, String fromFragment){
        ProductDescriptionFragment productDescriptionFragment = new ProductDescriptionFragment();
        productDescriptionFragment.setArguments(bundle);
        openFragmentInMainContainer(productDescriptionFragment, fromFragment, Constants.PRODUCT_DESCRIPTION_TAG);
    }

    public void openBrandsFragment(String fromFragment){
        BrandsFragment brandsFragment = new BrandsFragment();
        openFragmentInMainContainer(brandsFragment, fromFragment, Constants.BRANDS_FRAGMENT_TAG);
    }

    public void openBrandDetailFragment(String fromFragment, Bundle bundle){
        BrandsDetailFragment brandsDetailFragment = new BrandsDetailFragment();
        brandsDetailFragment.setArguments(bundle);
        openFragmentInMainContainer(brandsDetailFragment, fromFragment, Constants.BRANDS_DETAIL_FRAGMENT_TAG);
    }

    /**
     * The new fragment is added rather than replacing the old one, and the old one is only hidden,
     * so it keeps its state. Back reverses this transaction, removing the new fragment and showing
     * the hidden one. A null fromFragment hides nothing, as on the first home push. The entry is
     * named after the hidden fragment's tag, so popBackStack(tag, ...) can go back to that screen.
     */
    private void openFragmentInMainContainer(Fragment fragment, String fromFragment, String toFragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if(fromFragment != null){
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(fromFragment));
        }

        fragmentTransaction.add(R.id.main_fragment_container, fragment, toFragment);
        fragmentTransaction.addToBackStack(fromFragment);
        fragmentTransaction.commit();
    }

    public void openDrawerFragment(){
        // Nothing is hidden, and the entry goes on the same back stack as the main screens, so a
        // back press pops whichever was pushed most recently.
        openFragmentInDrawerContainer(drawerFragment, null, Constants.DRAWER_FRAGMENT_TAG);
    }

    /**
     * Detail screens are stacked over the drawer list, which is hidden rather than removed, so
     * back shows the list again with its state.
     */
    public void openDrawerDetailFragment(Bundle bundle){
        DrawerDetailFragment drawerDetailFragment = new DrawerDetailFragment();
        drawerDetailFragment.setArguments(bundle);
        openFragmentInDrawerContainer(drawerDetailFragment,
                Constants.DRAWER_FRAGMENT_TAG, Constants.DRAWER_DETAIL_FRAGMENT_TAG);
    }

    private void openFragmentInDrawerContainer(Fragment fragment, String fromFragment, String toFragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if(fromFragment != null){
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(fromFragment));
        }

        fragmentTransaction.add(R.id.drawer_fragment_container, fragment, toFragment);
        // Entries are unnamed, so popping by a name never stops at a drawer screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void openLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // Request codes route the result: login, account and cart returns refetch the cart count
        // as described in onActivityResult.
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void openAccountActivity(){
        Intent intent = new Intent(this, AccountActivity.class);
        startActivityForResult(intent, ACCOUNT_REQUEST);
    }

    public void openCartActivity(){
        Intent intent = new Intent(this, CartActivity.class);
        startActivityForResult(intent, CART_REQUEST);
    }

    public void openFilterActivity(Bundle bundle){
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtras(bundle);
        // The bundle goes to the filter screen as extras; the result brings back "link" and
        // "queryParams" for the visible product list.
        startActivityForResult(intent, FILTER_REQUEST);
    }

    public void openTouchImageViewActivity(Bundle bundle){
        Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtras(bundle);
        // Started without a request code, since its result is never used.
        startActivity(intent);
    }

    /**
     * Implemented by a fragment that shows gender-specific content; it receives the gender id from
     * the tab tags or the drawer.
     */
    public interface TabLayoutGenderChangedListener{
        public void genderChanged(String gender);
    }
}
