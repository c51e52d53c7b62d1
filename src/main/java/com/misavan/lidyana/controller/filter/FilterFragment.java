/*
 * Shows the product filters for either a category link or a search query, lets the user open one
 * filter in a detail screen, and returns the chosen link to the calling activity. In link mode,
 * initialize builds an adapter over shared lists, setCurrentFilters parses the link's "ff" and
 * "bf" values into selected-id sets, and getFilterList fetches the filters and refills those same
 * lists in place before notifying the adapter. In query mode the filters come from a response
 * string in the arguments, and the query string is extended from them. The code casts its host to
 * FilterActivity throughout and reads and writes the fragment's argument Bundle.
 */
package com.misavan.lidyana.controller.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.FilterListViewAdapter;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaFeatureFilter;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterFragment extends Fragment {
    private ListView filterListView;
    private ArrayList<String> filterItems;
    /**
     * Link whose filters are on screen; onHiddenChanged compares it with the menu item's current
     * link to decide whether to reload.
     */
    private String loadedLink;
    /**
     * Link received in the arguments at creation; the clear button restores it.
     */
    private String firstLink;
    /**
     * Selected feature and brand ids parsed from the link. The link-mode adapter holds these set
     * objects, so setCurrentFilters clears them rather than replacing them.
     */
    private HashSet<String> currentFeatureFilters;
    private HashSet<String> currentBrandFilters;
    private FilterListViewAdapter filterListAdapter;
    /**
     * In link mode the adapter holds this list and the brand list, and the network reply refills
     * both in place; query mode replaces this one with a freshly parsed list.
     */
    private ArrayList<LidyanaFeatureFilter> featureFilters;
    private ArrayList<LidyanaBrand> brandFilters;
    private Button clearButton;
    private Button applyButton;
    private LidyanaMenuItem lidyanaMenuItem;
    private String query;
    private String queryResponse;
    private String queryParamsString;
    private int queryCount;
    private LinearLayout filterButtonsRL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(
                R.layout.fragment_filter, container, false);

        initialize(inflatedView);

        return inflatedView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again. The list reloads only if the menu item's link no
        // longer matches loadedLink, so returning with an unchanged link keeps the current rows.
        if (!hidden) {

            if (lidyanaMenuItem != null)
                System.out.println("Link " + lidyanaMenuItem.getLink());

            setUIChanges();
            if(lidyanaMenuItem != null && loadedLink.compareTo(lidyanaMenuItem.getLink()) != 0) {
                // Rows are emptied and the adapter is notified before the fetch, so stale filters
                // are not shown while the request is pending.
                filterItems.clear();
                loadedLink = lidyanaMenuItem.getLink();
                filterListAdapter.notifyDataSetChanged();
                setCurrentFilters();
                getFilterList();
            }
        }
    }

    private void setUIChanges() {
        ((FilterActivity)getActivity()).setToolbarTitle(getString(R.string.filter_header));
    }

    private void initialize(View inflatedView) {

        filterListView = (ListView) inflatedView.findViewById(
                R.id.filter_list_view);
        clearButton = (Button) inflatedView.findViewById(
                R.id.filter_clear_btn);
        applyButton = (Button) inflatedView.findViewById(
                R.id.filter_apply_btn);
        filterButtonsRL = (LinearLayout) inflatedView.findViewById(R.id.filter_buttons_rl);
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent and is added below the list further down.
        View contactView = inflater.inflate(R.layout.footer_contact, null);

        setUIChanges();

        // Each value is copied only when present, so fields keep their defaults for missing keys.
        if (getArguments() != null) {

            if(getArguments().getString("query") != null)
                query = getArguments().getString("query");

            if(getArguments().getParcelable("lidyanaMenuItem") != null) {
                lidyanaMenuItem = getArguments().getParcelable("lidyanaMenuItem");
                loadedLink = lidyanaMenuItem.getLink();
                firstLink = lidyanaMenuItem.getLink();
            }

            if(getArguments().getString("queryResponse") != null)
                queryResponse = getArguments().getString("queryResponse");

            if(getArguments().getString("queryParamsString") != null)
                queryParamsString = getArguments().getString("queryParamsString");

            // getInt returns 0 for a missing key, so 0 is treated as absent and queryCount stays
            // 0.
            if(getArguments().getInt("queryCount") != 0)
                queryCount = getArguments().getInt("queryCount");
        }

        // The selected-id sets must exist before the link-mode adapter is constructed with them.
        setCurrentFilters();

        // These lists are created once; the link-mode adapter keeps references to them, so later
        // updates clear and refill them instead of reassigning.
        filterItems = new ArrayList<>();
        brandFilters = new ArrayList<>();
        featureFilters = new ArrayList<>();

        // Add Footer to List
        filterListView.addFooterView(contactView, null, false);
        // Clicks Listeners
        filterListView.setOnItemClickListener(itemClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        applyButton.setOnClickListener(buttonClickListener);

        // Fill data in the list
        if(query == null) {
            filterListAdapter = new FilterListViewAdapter(getActivity(), filterItems,
                    currentFeatureFilters, currentBrandFilters, featureFilters, brandFilters);
            filterListView.setAdapter(filterListAdapter);
            // Get Filter List
            getFilterList();
        } else {
            try {
                // Clear and apply buttons are hidden in query mode, where selection goes through
                // the detail screen with the query instead.
                filterButtonsRL.setVisibility(View.INVISIBLE);
                JSONObject jsonObject = new JSONObject(queryResponse);
                featureFilters = LidyanaAPI.getInstance().parseFeatureSearchFilters(jsonObject);
                HashMap<String, String> queryParamter = null;
                if(queryParamsString != null) {
                    queryParamter = LidyanaAPI.getInstance().parseQuery(queryParamsString);
                }
                // Each parsed filter becomes a row, and when query parameters exist the query
                // gains one part per filter. For example, query "q=shoes" with parameters
                // {color=red} and filters named color and size becomes "q=shoes&color=red&size".
                for (int i = 0; i < featureFilters.size(); i++) {
                    filterItems.add(featureFilters.get(i).getName());
                    if(queryParamter != null) {
                        LidyanaFeatureFilter lidyanaFeatureFilter = featureFilters.get(i);
                        if (queryParamter.get(lidyanaFeatureFilter.getNameEn()) != null)
                            query += "&" + lidyanaFeatureFilter.getNameEn() + "=" + queryParamter.get(lidyanaFeatureFilter.getNameEn());
                        else
                            query += "&" + lidyanaFeatureFilter.getNameEn();
                    }
                }
                filterListAdapter = new FilterListViewAdapter(getActivity(), filterItems,
                        featureFilters, query, queryParamsString);
                filterListView.setAdapter(filterListAdapter);
                filterListAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Sets are reused when they already exist, which keeps the adapter's references valid across
     * reloads.
     */
    private void setCurrentFilters() {
        if(currentFeatureFilters == null)
            currentFeatureFilters = new HashSet<>();
        else
            currentFeatureFilters.clear();

        if(currentBrandFilters == null)
            currentBrandFilters = new HashSet<>();
        else
            currentBrandFilters.clear();

        if(lidyanaMenuItem != null) {

            // The link is split into a parameter map; "ff" holds the feature selection and "bf"
            // the brand selection, each parsed into its set. Without a menu item both sets stay
            // empty.
            HashMap<String, String> params = LidyanaAPI.getInstance().parseLink(lidyanaMenuItem.getLink());

            String featureFiltersString = params.get("ff");
            if(featureFiltersString != null) {
                LidyanaAPI.getInstance().parseFilters(featureFiltersString, currentFeatureFilters);
            }

            String brandFiltersString = params.get("bf");
            if(brandFiltersString != null) {
                LidyanaAPI.getInstance().parseFilters(brandFiltersString, currentBrandFilters);
            }
        }
    }

    /**
     * Requires lidyanaMenuItem to be set, since its link is read at the first line. The reply
     * arrives asynchronously and updates the shared lists.
     */
    private void getFilterList() {
        System.out.println("Filter Link is "+ lidyanaMenuItem.getLink());
        try{
            ((FilterActivity)getActivity()).showProgressBar();
            // Create JSON Object
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            // In query mode only cid and uuid are sent; in link mode every link parameter is
            // copied into the request object.
            if(query == null) {
                HashMap<String, String> params = LidyanaAPI.getInstance().parseLink(lidyanaMenuItem.getLink());
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
            }

            // Create URL
            String url = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_FILTERS +
                    LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            // The URL is the base address plus the filters endpoint plus the request object
            // converted to a string.
            System.out.println("Filter URL is " + url);
            // Make Request
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Lists are cleared and then refilled, so a repeated reply
                                // replaces the rows rather than appending to them.
                                System.out.println("Filter Response " + response);
                                // Clear data
                                brandFilters.clear();
                                featureFilters.clear();
                                filterItems.clear();
                                // Parse
                                LidyanaAPI.getInstance().parseBrandFilters(response, brandFilters);
                                LidyanaAPI.getInstance().parseFeatureFilters(response, featureFilters);
                                System.out.println("Feature Filters " + featureFilters.size());
                                for (int i = 0; i < featureFilters.size(); i++) {
                                    filterItems.add(featureFilters.get(i).getName());
                                }
                                // The brands row is always appended after the feature rows, making
                                // it the last index. With three feature filters, rows 0–2 are
                                // features and row 3 is brands; the click handler depends on this
                                // order.
                                filterItems.add(getString(R.string.filter_brands));
                                // Notify Adapter
                                filterListAdapter.notifyDataSetChanged();
                                ((FilterActivity)getActivity()).hideProgressBar();
                            } catch (Exception ex) {
                                // The filter screen may have been closed before the reply came.
                                if (getActivity() != null) ((FilterActivity)getActivity()).hideProgressBar();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((FilterActivity)getActivity()).hideProgressBar();
                            // On a network error the progress bar is hidden and the list keeps
                            // whatever rows it had.
                            System.out.println("Error " + error.getLocalizedMessage());
                        }
                    });
            // Add Tag
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            // Add Request
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_clear_btn:
                    // Resetting loadedLink together with the item's link keeps them equal, so a
                    // later onHiddenChanged does not trigger a second reload.
                    loadedLink = firstLink;
                    lidyanaMenuItem.setLink(firstLink);
                    setCurrentFilters();
                    getFilterList();
                    break;
                case R.id.filter_apply_btn:
                    Intent returnIntent = new Intent();
                    // The current link, including any selections made in detail screens, is
                    // returned under "link" with RESULT_OK, and the activity closes.
                    returnIntent.putExtra("link", lidyanaMenuItem.getLink());
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // The footer was added as not selectable, so positions here always fall within
            // filterItems.
            if(query == null) {
                // If Brand Filters
                if (position == filterItems.size() - 1) {
                    // This is the fragment's own argument Bundle, so values put here remain in its
                    // arguments after the detail screen opens.
                    Bundle args = getArguments();
                    args.putBoolean("isFeatureFilter", false);
                    args.putParcelableArrayList("brandFilters", brandFilters);
                    ((FilterActivity) getActivity()).openFilterDetailFragment(
                            Constants.FILTER_FRAGMENT_TAG, args);
                } else {
                    // Send feature information to Detail Filter Page
                    LidyanaFeatureFilter featureFilter = featureFilters.get(position);
                    Bundle args = getArguments();
                    args.putBoolean("isFeatureFilter", true);
                    args.putParcelable("featureFilter", featureFilter);
                    ((FilterActivity) getActivity()).openFilterDetailFragment(
                            Constants.FILTER_FRAGMENT_TAG, args);
                }
            } else {
                // Send feature information to Detail Filter Page
                LidyanaFeatureFilter featureFilter = featureFilters.get(position);
                // Query mode has no brands row, so the position indexes featureFilters directly,
                // and the query state is passed along so the detail screen can continue it.
                Bundle args = getArguments();
                args.putParcelable("featureFilter", featureFilter);
                args.putBoolean("isFeatureFilter", true);
                args.putString("query", query);
                args.putString("queryParamsString", queryParamsString);
                args.putInt("queryCount", queryCount);
                ((FilterActivity) getActivity()).openFilterDetailFragment(
                        Constants.FILTER_FRAGMENT_TAG, args);
            }
        }
    };
}
