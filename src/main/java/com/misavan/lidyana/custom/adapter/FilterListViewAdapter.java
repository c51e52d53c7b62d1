/*
 * Fills the filter list, one row per filter name, with a second line summarising the values
 * already chosen. The constructor picks the mode. With the first constructor (no query), the
 * summary is built from sets of chosen feature and brand IDs: the last row is brands, and every
 * earlier row lines up by position with featureFilters. Matching items get their selected flag set
 * along the way. With the second constructor, the summary is read from the query-string parameter
 * named by the filter's English name.
 */
package com.misavan.lidyana.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaFeature;
import com.misavan.lidyana.model.LidyanaFeatureFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FilterListViewAdapter extends ArrayAdapter<String> {
    private Activity mContext;
    private ArrayList<String> filterItems;
    private ArrayList<LidyanaFeatureFilter> featureFilters;
    private ArrayList<LidyanaBrand> brandFilters;
    /**
     * IDs are kept as strings and compared against String.valueOf of each numeric ID.
     */
    private HashSet<String> currentFeatureFilters;
    private HashSet<String> currentBrandFilters;
    /**
     * Only tested for null, to choose the mode in getView.
     */
    private String query;
    private String queryParamsString;

    public FilterListViewAdapter(Activity context, ArrayList<String> filterItems, HashSet<String> currentFeatureFilters, HashSet<String> currentBrandFilters, ArrayList<LidyanaFeatureFilter> featureFilters, ArrayList<LidyanaBrand> brandFilters) {
        super(context, R.layout.list_filter, filterItems);

        this.mContext = context;
        this.filterItems = filterItems;
        this.currentFeatureFilters = currentFeatureFilters;
        this.currentBrandFilters = currentBrandFilters;
        this.featureFilters = featureFilters;
        this.brandFilters = brandFilters;
    }

    public FilterListViewAdapter(Activity context, ArrayList<String> filterItems, ArrayList<LidyanaFeatureFilter> featureFilters, String query, String queryParamsString) {
        super(context, R.layout.list_filter, filterItems);

        this.mContext = context;
        this.filterItems = filterItems;
        this.query = query;
        this.featureFilters = featureFilters;
        this.queryParamsString = queryParamsString;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        //recycling views
        FilterListViewAdapter.ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_filter, null, true);
            holder = new FilterListViewAdapter.ViewHolder();

            holder.filterTitle = (TextView) view.findViewById(R.id.list_filter_title);
            holder.filterPreviousTitle = (TextView) view.findViewById(R.id.list_filter_previous);

            view.setTag(holder);
        } else {
            holder = (FilterListViewAdapter.ViewHolder) view.getTag();
        }

        String filterName = filterItems.get(position);
        holder.filterTitle.setText(filterName);

        String filterDetail = "";

        if(query == null){
            // The last position is always the brand row; earlier positions index featureFilters,
            // so that list must line up with filterItems.
            if(position == filterItems.size() - 1){
                for(int i = 0; i < brandFilters.size(); i++){
                    LidyanaBrand lidyanaBrand = brandFilters.get(i);
                    // Flags are only set to true here, never cleared.
                    if(currentBrandFilters.contains(String.valueOf(lidyanaBrand.getBrandID()))){
                        // Each chosen name is followed by ", ", and the trailing separator is
                        // removed further down.
                        filterDetail += lidyanaBrand.getBrandName() + ", ";
                        lidyanaBrand.setIsSelected(true);
                    }
                }

                filterDetail = LidyanaAPI.getInstance().capitalizeString(filterDetail);
            }
            else {
                LidyanaFeatureFilter lidyanaFeatureFilter = featureFilters.get(position);
                if (lidyanaFeatureFilter.getLidyanaFeatures() != null) {
                    for (int i = 0; i < lidyanaFeatureFilter.getLidyanaFeatures().size(); i++) {
                        LidyanaFeature lidyanaFeature = lidyanaFeatureFilter.getLidyanaFeatures().get(i);
                        if (currentFeatureFilters.contains(String.valueOf(lidyanaFeature.getFeatureID()))) {
                            filterDetail += lidyanaFeature.getName() + ", ";
                            lidyanaFeature.setIsSelected(true);
                        }
                    }
                }

                // The filters named "Beden" and "Fiyat Aralığı" get their summary upper-cased; the
                // rest go through capitalizeString.
                if(lidyanaFeatureFilter != null && lidyanaFeatureFilter.getName() != null && (lidyanaFeatureFilter.getName().compareTo("Beden") == 0 || lidyanaFeatureFilter.getName().compareTo("Fiyat Aralığı") == 0)){
                    filterDetail = filterDetail.toUpperCase();
                }
                else{
                    filterDetail = LidyanaAPI.getInstance().capitalizeString(filterDetail);
                }
            }

            // Drops the last two characters, the trailing ", ": "Red, Blue, " becomes "Red, Blue".
            // An empty summary stays empty.
            if(filterDetail.length() != 0) {
                filterDetail = filterDetail.substring(0, filterDetail.length() - 2);
            }

            holder.filterPreviousTitle.setText(filterDetail);
        }
        else{
            LidyanaFeatureFilter lidyanaFeatureFilter = featureFilters.get(position);

            if(queryParamsString != null){
                // The query string is parsed again on every getView call.
                HashMap<String, String> queryParams = LidyanaAPI.getInstance().parseQuery(queryParamsString);
                if(queryParams.get(lidyanaFeatureFilter.getNameEn()) != null){
                    // Asterisks in the parameter value are turned into spaces before capitalizing,
                    // so "dark*blue" is shown from "dark blue".
                    filterDetail = queryParams.get(lidyanaFeatureFilter.getNameEn()).replaceAll("\\*", " ");
                    filterDetail = LidyanaAPI.getInstance().capitalizeString(filterDetail);
                    holder.filterPreviousTitle.setText(filterDetail);
                }
                else{
                    // Cleared so a recycled row does not show another filter's value.
                    holder.filterPreviousTitle.setText("");
                }
            }
        }

        return view;
    }

    private class ViewHolder {
        TextView filterTitle;
        TextView filterPreviousTitle;
    }
}
