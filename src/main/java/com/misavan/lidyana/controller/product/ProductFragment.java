/*
 * Shows a paged list of products for either a menu item's link or a typed search query, choosing
 * the source by whether query is null. initialize wires the views, reads the arguments and sends
 * the first page. The scroll listener requests later pages once the user nears the end, and
 * isPageLoading stops a second request from going out before the previous page has been parsed.
 * Both request builders share currentPage, orderProducts and the products list behind the adapter;
 * each successful reply appends to that list and advances the page. Changing the order or the
 * filter goes through refreshSearch, which empties the list and starts again at page one.
 */
package com.misavan.lidyana.controller.product;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaListProductAdapter;
import com.misavan.lidyana.custom.adapter.SpinnerAdapter;
import com.misavan.lidyana.custom.view.CustomSpinner;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives the adapter's wishlist and row taps and the clicks of both warning dialogs;
 * onDialogOKClicked tells the two dialogs apart by reference.
 */
public class ProductFragment extends Fragment implements LidyanaListProductAdapter.LidyanaProductAdapterListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Direction modes for scroll view.
     */
    private enum ScrollDirection {
        /**
         * Up is the state in which the header with the order and filter controls is shown; down
         * hides it.
         */
        SCROLL_DIRECTION_UP,
        SCROLL_DIRECTION_DOWN
    }

    /**
     * Direction modes for ordering products.
     */
    private enum OrderProducts {
        ORDER_ASCENDING,
        ORDER_DESCENDING,
        ORDER_DISCOUNT,
        ORDER_NEW,
        /**
         * Set on the spinner's first selection so that later selections count as user choices;
         * neither request builder sends an order key for it, the same as for null.
         */
        ORDER_CANCEL
    }

    /**
     * Lidyana menu item whose link is used to fetch the product list.
     */
    private LidyanaMenuItem selectedLidyanaMenuItem;

    /**
     * Lidyana product list adapter for showing product's information.
     */
    private LidyanaListProductAdapter lidyanaProductAdapter;

    /**
     * Spinner adapter for product list order value.
     */
    private SpinnerAdapter spinnerAdapter;

    /**
     * Define which order type to show.
     */
    private ProductFragment.OrderProducts orderProducts;

    /**
     * Define which scroll mode must apply.
     */
    private ProductFragment.ScrollDirection scrollDirection;

    /**
     * Keeps last opened query for refreshing the list on applying different parameters.
     */
    private String queryParamsString;

    /**
     * Keeps query response for transferring to filter functionality.
     */
    private String queryResponse;

    /**
     * The main product list view.
     */
    private ListView productListView;

    /**
     * Product's find number.
     */
    private TextView productTotalCount;

    /**
     * The header view contains spinner, filter and find count controls.
     * We hide header view on scrolling for better look.
     */
    private RelativeLayout productHeaderView;

    /**
     * Controls order by value on the main list header.
     */
    private CustomSpinner productOrderSpinner;

    /**
     * Spinner items to use on product list order.
     */
    private ArrayList<String> spinnerItems;

    /**
     * Adapter items on opening product list.
     */
    private ArrayList<LidyanaProduct> products;

    /**
     * Last scroll offset of the product list.
     */
    private int lastScrollOffset;

    /**
     * Product list order button.
     */
    private Button productOrderBtn;

    /**
     * Product list filter button.
     */
    private Button productFilterBtn;

    /**
     * Opened search query string.
     */
    private String query;

    /**
     * Opened screen page number. This value increasing after fetching some elements with current page to use next page elements by user scrolling down.
     */
    private int currentPage;

    /**
     * Preventing fetching elements while request in progress.
     */
    private boolean isPageLoading;

    /**
     * Login dialog fragment for showing user warning.
     */
    private GeneralDialogFragment loginDialogFragment;

    /**
     * Search dialog fragment for showing user warning.
     */
    private GeneralDialogFragment searchDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        // initialize also sends the first request, so the list starts loading as soon as the view
        // exists.
        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The toolbar, search view and cart belong to the host activity and may have been changed
        // while this fragment was hidden, so they are set again each time it is shown.
        if (!hidden) {
            this.setUIChanges();
        }
    }

    /**
     * Only delegates, so the default menu handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setUIChanges() {
        // Assumes the host is MainActivity; any other host makes this cast fail.
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.hideTabLayout();
        mainActivity.showSearchView();
        mainActivity.showCart();
        mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(false);

        // The title is the search text in search mode and the menu item's name otherwise, so a
        // menu item must have been supplied whenever no query was.
        if (query == null) {
            mainActivity.setToolbarTitle(selectedLidyanaMenuItem.getName());
        }
        else {
            mainActivity.setToolbarTitle(query);
        }
        setHasOptionsMenu(true);
    }

    private void initialize(View view) {

        productListView = (ListView) view.findViewById(R.id.product_list_view);
        productOrderSpinner = (CustomSpinner) view.findViewById(R.id.product_order_spinner);
        productTotalCount = (TextView) view.findViewById(R.id.product_total_count_text);
        productOrderBtn = (Button) view.findViewById(R.id.product_order_btn);
        productFilterBtn = (Button) view.findViewById(R.id.product_filter_btn);
        productHeaderView = (RelativeLayout) view.findViewById(R.id.product_header_view);

        // Adds the header view to the product list.

        LayoutInflater inflaterVw = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added before setAdapter, as older ListView
        // versions require. It takes position 0, so totalItemCount in the scroll listener is one
        // more than the number of products.
        View headerProductView = inflaterVw.inflate(R.layout.header_product, null);
        productListView.addHeaderView(headerProductView);

        // Pages count from 1; each successful reply increments this, and refreshSearch sets it
        // back to 1.
        currentPage = 1;
        this.scrollDirection = ProductFragment.ScrollDirection.SCROLL_DIRECTION_UP;
        products = new ArrayList<>();
        // The adapter holds the same products list that the reply handlers fill, so changing that
        // list and calling notifyDataSetChanged is how new rows appear.
        lidyanaProductAdapter = new LidyanaListProductAdapter(getContext(), products, this, LidyanaListProductAdapter.ProductListType.PRODUCTS);
        productListView.setAdapter(lidyanaProductAdapter);

        spinnerItems = new ArrayList<>();
        // The order of these four labels fixes positions 0 to 3, which spinnerListener maps to
        // descending, ascending, discount and newest.
        spinnerItems.add(getString(R.string.product_order_descending));
        spinnerItems.add(getString(R.string.product_order_ascending));
        spinnerItems.add(getString(R.string.product_order_discount));
        spinnerItems.add(getString(R.string.product_order_new));

        spinnerAdapter = new SpinnerAdapter(getContext(), R.layout.spinner_row, spinnerItems, getString(R.string.product_order));
        productOrderSpinner.setAdapter(spinnerAdapter);

        // Catch data from bundle object.
        if (getArguments() != null) {

            if (getArguments().getParcelable("lidyanaMenuItem") != null) {
                selectedLidyanaMenuItem = getArguments().getParcelable("lidyanaMenuItem");
            }

            if (getArguments().getString("query") != null) {
                query = getArguments().getString("query");

                // Order items are hidden on search.
                productOrderBtn.setVisibility(View.INVISIBLE);
                productOrderSpinner.setVisibility(View.INVISIBLE);
            }
        }

        // Runs after the arguments are read because the toolbar title depends on query or the menu
        // item.
        this.setUIChanges();

        // Initializes list scroll controller.
        productListView.setOnScrollListener(this.applyScrollListener());

        // Both listeners are final fields created when the fragment object is constructed, so they
        // already exist here.
        productOrderBtn.setOnClickListener(buttonClickListener);
        productFilterBtn.setOnClickListener(buttonClickListener);

        productOrderSpinner.setOnItemSelectedListener(spinnerListener);

        // Decides which request (normal product list or search) to send.
        if (query == null) {
            // This first request does not set isPageLoading; the scroll listener cannot send a
            // competing one because it does nothing while products is empty.
            getProducts();
        }
        else {
            search();
        }

        if (selectedLidyanaMenuItem != null) {
            // The screen name is reported only when a menu item was passed.
            LidyanaApplication.getmInstance().setScreenName(Constants.PRODUCT_PAGE + selectedLidyanaMenuItem.getName());
        }
    }

    /**
     * Applies main list scroll listener.
     */
    private AbsListView.OnScrollListener applyScrollListener() {

        // Instead of getting visible items on scroll for proper item, using scroll view offset values.
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Nothing happens until at least one product has loaded, which also ensures the
                // list has a first child to measure.
                if (products.size() > 0) {

                    View firstChild = productListView.getChildAt(0);
                    // Estimates the pixels scrolled from the top by assuming every row has the
                    // first visible row's height. For first visible position 3, row height 200 and
                    // a top of -50, the offset is 50 + 600 = 650.
                    int scrollOffset = -firstChild.getTop() + productListView.getFirstVisiblePosition() * firstChild.getHeight();

                    // Being within five rows of the end counts as the bottom. With 20 products
                    // plus the header (total 21), reaching last visible position 16 triggers the
                    // next page.
                    if (view.getLastVisiblePosition() + 5 >= totalItemCount) { // Just literally bottom of the scroll view approach.

                        if (!isPageLoading) {
                            // Set before sending and cleared only after a reply has been parsed
                            // successfully, so further scroll events near the bottom don't request
                            // the same page again.
                            isPageLoading = true;

                            if (query == null) {
                                getProducts();
                            }
                            else {
                                search();
                            }
                        }
                    }
                    else { // If it is not bottom of the scroll view; checks offset values in order to say up or down.
                        // Within the first 45 pixels the direction is forced to up, and the method
                        // returns before the threshold check, leaving lastScrollOffset unchanged.
                        if (scrollOffset >= 0 && scrollOffset <= 45) {
                            scrollDirection = ScrollDirection.SCROLL_DIRECTION_UP;
                            return;
                        }
                    }

                    // Just clone of the scroll direction to handle data inside condition below.
                    // For better look, it is checked whether there is 80 pixel variance between last scroll offset.
                    ScrollDirection dir = scrollDirection;

                    // The direction changes only after the list has moved at least
                    // OPTION_TAB_LIMIT pixels from the last recorded offset. From 400, an offset
                    // of 470 changes nothing, while 490 sets down, records 490 and, if the
                    // direction was up, hides the header.
                    if (Math.abs(lastScrollOffset - scrollOffset) >= OPTION_TAB_LIMIT) {
                        if (lastScrollOffset > scrollOffset) {
                            scrollDirection = ScrollDirection.SCROLL_DIRECTION_UP;
                        }
                        else if (lastScrollOffset < scrollOffset) {
                            scrollDirection = ScrollDirection.SCROLL_DIRECTION_DOWN;
                        }

                        lastScrollOffset = scrollOffset;

                        if (dir != scrollDirection) { // If scroll direction has changed, prepare header view for new direction.
                            if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_DOWN) {
                                hideOptionTab();
                            }
                            else if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_UP) {
                                showOptionTab();
                            }
                        }
                    }
                }
            }
        };

        return scrollListener;
    }

    private void showOptionTab() {
        productHeaderView.setVisibility(View.VISIBLE);
    }

    private void hideOptionTab() {
        // GONE rather than INVISIBLE, so the list takes over the header's space while scrolling
        // down.
        productHeaderView.setVisibility(View.GONE);
    }

    /**
     * Sets search query.
     */
    public void setQuery(String query) {
        // Only stores the value. It takes effect on the next setUIChanges or request, and a
        // non-null query turns every later fetch into a search.
        this.query = query;
    }

    /**
     * Clears list and refreshes search with different query parameters.
     */
    public void refreshSearch(String queryParamsString) {
        // Emptying the list first makes the next request show the progress bar; because
        // currentPage is 1, the results replace the list rather than extend it.
        products.clear();
        currentPage = 1;
        lidyanaProductAdapter.notifyDataSetChanged();

        // A null argument keeps the previous filter parameters, which is how the order spinner
        // refreshes without losing an applied filter.
        if (queryParamsString != null) {
            this.queryParamsString = queryParamsString;
        }

        if (query == null) {
            getProducts();
        }
        else {
            search();
        }

        System.out.println("Query Params String " + queryParamsString);
    }

    public LidyanaMenuItem getLidyanaMenuItem() {
        return selectedLidyanaMenuItem;
    }

    /**
     * Sends the query for search.
     */
    private void search() {
        try {

            // The progress bar appears only for a first page or after a refresh; later pages load
            // without it.
            if (products.size() == 0) {
                ((MainActivity) getActivity()).showProgressBar();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageSize", Constants.PAGE_SIZE); // Products are fetched by page size.
            jsonObject.put("page", String.valueOf(currentPage));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

            // Adds a fixed gender label for the stored gender id. When the id matches none of the
            // three, no gender key is sent.
            if (Constants.WOMAN_ID.equals(LidyanaAPI.getInstance().getGender(getContext()))) {
                jsonObject.put("gender", "Kadın");
            }
            else if (Constants.MAN_ID.equals(LidyanaAPI.getInstance().getGender(getContext()))) {
                jsonObject.put("gender", "Erkek");
            }
            else if (Constants.CHILD_ID.equals(LidyanaAPI.getInstance().getGender(getContext()))) {
                jsonObject.put("gender", "Çocuk");
            }

            // For the search with query parameters such as category, brand etc.
            if (queryParamsString == null) {
                jsonObject.put("q", query);
            }
            else {
                // Filter parameters are copied in first and any q among them is dropped.
                HashMap<String, String> queryParams = LidyanaAPI.getInstance().parseQuery(queryParamsString);

                if (queryParams.get("q") != null) {
                    queryParams.remove("q");
                }

                for (String key : queryParams.keySet()) {
                    jsonObject.put(key, queryParams.get(key));
                }

                // The current query is put last, so the typed query replaces the filter's own q.
                jsonObject.put("q", query);
            }

            // In case of ordering is opened.
            if (orderProducts == ProductFragment.OrderProducts.ORDER_ASCENDING) {
                // Only the four real orders add an order key; null and ORDER_CANCEL add none.
                jsonObject.put("order", "priceAsc");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_DESCENDING) {
                jsonObject.put("order", "priceDesc");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_DISCOUNT) {
                jsonObject.put("order", "discount");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_NEW) {
                jsonObject.put("order", "recent");
            }

            // LidyanaAPI turns the parameters into the request string, which is appended to the
            // base URL and search path. A null body makes Volley send this as a GET.
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.SEARCH + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            System.out.println("URL is " + URL);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        System.out.println("Response " + response);

                        // Clearing on page one makes the reply to a fresh search replace whatever
                        // is still in the list instead of appending to it.
                        if (currentPage == 1) {
                            products.clear();
                        }

                        LidyanaAPI.getInstance().parseSearchResult(response, products);

                        ((MainActivity) getActivity()).hideProgressBar();
                        // The raw reply is kept so the filter screen can be opened with the last
                        // result.
                        queryResponse = response.toString();

                        // An empty first page means nothing matched. A warning dialog is shown,
                        // the fragment is left by back navigation, and the page counter is not
                        // advanced.
                        if (products.size() == 0 && currentPage == 1) {

                            searchDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning), getString(R.string.product_search_no_result_found), getString(R.string.general_confirm), ProductFragment.this);
                            searchDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");

                            getActivity().onBackPressed();
                        }
                        else {
                            int totalCount = LidyanaAPI.getInstance().parseProductTotalCount(response);
                            // A total of zero leaves the previous count text in place.
                            if (totalCount != 0) {
                                String totalText = totalCount + " " + getString(R.string.product_total_count);
                                SpannableStringBuilder sb = new SpannableStringBuilder(totalText);
                                StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                                // Bolds only the leading digits: for a total of 125 the span
                                // covers characters 0 to 3.
                                sb.setSpan(bss, 0, String.valueOf(totalCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // Make the count bold
                                productTotalCount.setText(sb);
                            }

                            // Advancing the page and clearing isPageLoading here lets the scroll
                            // listener ask for the next page.
                            currentPage += 1;
                            isPageLoading = false;
                            lidyanaProductAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception ex) {
                        // The activity may be gone by the time a failing reply is handled, so it
                        // is checked before the progress bar is hidden.
                        if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have left the list before the reply came.
                    if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                    System.out.println("Error " + error.getLocalizedMessage());
                }
            });

            // Volley can cancel requests that share a tag together; every request in this class
            // uses the same one.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Normal product list call.
     */
    private void getProducts() {
        try {

            if (products.size() == 0) {
                ((MainActivity) getActivity()).showProgressBar();
            }

            // The menu item's link is split into key/value pairs that become request parameters,
            // so selectedLidyanaMenuItem must be set.
            HashMap<String, String> linkParts = LidyanaAPI.getInstance().parseLink(selectedLidyanaMenuItem.getLink());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageSize", Constants.PAGE_SIZE);
            jsonObject.put("page", String.valueOf(currentPage));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

            if (orderProducts == ProductFragment.OrderProducts.ORDER_ASCENDING) {
                jsonObject.put("order", "priceAsc");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_DESCENDING) {
                jsonObject.put("order", "priceDesc");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_DISCOUNT) {
                jsonObject.put("order", "discount");
            }
            else if (orderProducts == ProductFragment.OrderProducts.ORDER_NEW) {
                jsonObject.put("order", "recent");
            }

            // Link parameters are put after the order key, and put overwrites an existing key, so
            // a link carrying its own order replaces the spinner's choice.
            for (String key : linkParts.keySet()) {
                jsonObject.put(key, linkParts.get(key));
            }

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_PRODUCTS + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // parseProductData fills products from the reply, and only a code of 0
                        // advances the page and re-enables paging; the list is redrawn and the
                        // progress bar hidden either way. Unlike search, this handler never clears
                        // the list, so callers that restart from page one empty it first.
                        int code = LidyanaAPI.getInstance().parseProductData(response, products);
                        int totalCount = LidyanaAPI.getInstance().parseProductTotalCount(response);
                        if (code == 0) {
                            if (totalCount != 0) {
                                String totalText = totalCount + " " + getString(R.string.product_total_count);
                                SpannableStringBuilder sb = new SpannableStringBuilder(totalText);
                                StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                                sb.setSpan(bss, 0, String.valueOf(totalCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // Make the count bold
                                productTotalCount.setText(sb);
                            }
                            currentPage += 1;
                            isPageLoading = false;
                        }

                        lidyanaProductAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).hideProgressBar();

                    } catch (Exception ex) {
                        if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have left the list before the reply came.
                    if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                }
            });

            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wishlist button click.
     */
    @Override
    public void wishlistBtnClicked(int index) {

        // Any login state other than NOT_LOGGED_IN counts as logged in.
        if (LidyanaAPI.getInstance().isLoggedIn(getContext()) != Constants.NOT_LOGGED_IN) {
            try {
                // index is a position in products as reported by the adapter. The product is final
                // so that the reply handler can update it.
                final LidyanaProduct lidyanaProduct = products.get(index);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", String.valueOf(lidyanaProduct.getProductID()));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.ADD_WISHLIST + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // The reply's content is not read. Any successful reply flips the flag
                            // between 0 and 1, and the redraw shows the new state.
                            if (lidyanaProduct.getInWishlist() == 0) {
                                lidyanaProduct.setInWishlist(1);
                            }
                            else {
                                lidyanaProduct.setInWishlist(0);
                            }

                            lidyanaProductAdapter.notifyDataSetChanged();
                        }
                        catch (Exception ex) {

                        }

                    }
                }, new Response.ErrorListener() {

                    // A failed request leaves the flag as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else { // Adding to wishlist requires login.

            // Stored in a field so that onDialogOKClicked can tell this dialog from the no-results
            // one by reference.
            loginDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning), getString(R.string.product_wishlist_login_alert), getString(R.string.product_wishlist_login), getString(R.string.general_cancel), this);
            loginDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Product is clicked on the main list.
     */
    @Override
    public void productClicked(int index) {
        // The product goes to the detail screen as a Parcelable under lidyanaProduct, along with
        // PRODUCT_FRAGMENT_TAG.
        LidyanaProduct lidyanaProduct = products.get(index);

        Bundle bundle = new Bundle();
        bundle.putParcelable("lidyanaProduct", lidyanaProduct);
        ((MainActivity) getActivity()).openProductDetailFragment(bundle, Constants.PRODUCT_FRAGMENT_TAG);
    }

    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {
        System.out.println("Here login");

        // Only the login dialog acts on OK; the no-results dialog needs nothing because the screen
        // has already navigated back.
        if (loginDialogFragment == dialog) {
            ((MainActivity) getActivity()).openLoginActivity();
        }
    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {
        System.out.println("Cancel login");
    }

    /**
     * The pixel distance the list must move from lastScrollOffset before the header is shown or
     * hidden.
     */
    private final int OPTION_TAB_LIMIT = 80;

    /**
     * Click listeners for product list buttons.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.product_order_btn:
                    // The order button only opens the spinner's dropdown; spinnerListener handles
                    // the choice itself.
                    productOrderSpinner.performClick();
                    break;
                case R.id.product_filter_btn:
                    Bundle bundle = new Bundle();

                    // Menu mode passes the menu item. Search mode passes the query, the last raw
                    // reply, the current filter parameters and the number of products loaded so
                    // far, which is not the server's total.
                    if (query == null) {
                        bundle.putParcelable("lidyanaMenuItem", selectedLidyanaMenuItem);
                    }
                    else {
                        bundle.putString("query", query);
                        bundle.putString("queryResponse", queryResponse);
                        bundle.putString("queryParamsString", queryParamsString);
                        bundle.putInt("queryCount", products.size());
                    }

                    ((MainActivity) getActivity()).openFilterActivity(bundle);

                    LidyanaApplication.getmInstance().setScreenName(Constants.FILTER_PAGE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Spinner order listener.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // This branch handles the spinner's first automatic selection, and the one that follows
            // removing the "none" option. It sets no real order and sends no request.
            if (orderProducts == null) {
                orderProducts = ProductFragment.OrderProducts.ORDER_CANCEL;
            }
            else {
                boolean isRemoveOptionAvailable;

                // A fifth entry exists only while the added none option is present.
                if (spinnerItems.size() == 5) {
                    isRemoveOptionAvailable = true;
                }
                else {
                    isRemoveOptionAvailable = false;
                }

                // Picking one of the four orders adds the none option if it is missing. Picking
                // position 4, the none option, removes it and clears the order, so the refresh
                // below sends no order key.
                if (position <= 3) {
                    if (!isRemoveOptionAvailable) {
                        spinnerItems.add(getString(R.string.product_order_none));
                    }
                }
                else {
                    spinnerItems.remove(spinnerItems.size() - 1);
                    orderProducts = null;
                }

                spinnerAdapter.notifyDataSetChanged();

                // For example, picking position 2 sets ORDER_DISCOUNT and refreshes from page one
                // with order discount; picking 4 afterwards matches none of these branches and
                // refreshes with no order.
                if (position == 0) {
                    orderProducts = ProductFragment.OrderProducts.ORDER_DESCENDING;
                }
                else if (position == 1) {
                    orderProducts = ProductFragment.OrderProducts.ORDER_ASCENDING;
                }
                else if (position == 2) {
                    orderProducts = ProductFragment.OrderProducts.ORDER_DISCOUNT;
                }
                else if (position == 3) {
                    orderProducts = ProductFragment.OrderProducts.ORDER_NEW;
                }

                // Passing null keeps the applied filter parameters while the list restarts from
                // page one.
                refreshSearch(null);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("on nothing selected");
        }
    };

}
