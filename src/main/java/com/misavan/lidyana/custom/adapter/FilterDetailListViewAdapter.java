/*
 * Lists the values of one filter feature with their counts and marks the selected ones. The
 * constructor picks the mode. With a feature title, selection comes from each feature's own flag.
 * With a feature filter and query string, the value is taken from the query parameter named by the
 * filter's English name, and the result is written back into each feature's flag, so the data
 * matches what the row shows.
 */
package com.misavan.lidyana.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.model.LidyanaFeature;
import com.misavan.lidyana.model.LidyanaFeatureFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterDetailListViewAdapter extends ArrayAdapter<LidyanaFeature> {
    private Activity mContext;
    private ArrayList<LidyanaFeature> filterItems;
    /**
     * Null with the first constructor, which selects the flag-based mode in getView.
     */
    private LidyanaFeatureFilter lidyanaFeatureFilter;
    /**
     * Parsed once here and stays null when no query string is passed.
     */
    private HashMap<String, String> queryParams;
    /**
     * Used only to choose the casing; null with the second constructor, so those rows always go
     * through capitalizeString.
     */
    private String featureTitle;



    public FilterDetailListViewAdapter(Activity context, ArrayList<LidyanaFeature> filterItems, String featureTitle) {
        super(context, R.layout.list_filter_detail, filterItems);

        this.mContext = context;
        this.filterItems = filterItems;
        this.featureTitle = featureTitle;
    }

    public FilterDetailListViewAdapter(Activity context, ArrayList<LidyanaFeature> filterItems, LidyanaFeatureFilter lidyanaFeatureFilter, String queryParamsString) {
        super(context, R.layout.list_filter_detail, filterItems);

        this.mContext = context;
        this.filterItems = filterItems;

        if (queryParamsString != null) {
            this.queryParams = LidyanaAPI.getInstance().parseQuery(queryParamsString);
        }

        this.lidyanaFeatureFilter = lidyanaFeatureFilter;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        //recycling views
        FilterDetailListViewAdapter.ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_filter_detail, null, true);
            holder = new FilterDetailListViewAdapter.ViewHolder();

            holder.filterTitle = (TextView) view.findViewById(R.id.list_filter_detail_title);
            holder.filterSelectedImage = (ImageView) view.findViewById(R.id.list_filter_detail_image);

            view.setTag(holder);
        } else {
            holder = (FilterDetailListViewAdapter.ViewHolder) view.getTag();
        }

        LidyanaFeature lidyanaFeature = filterItems.get(position);
        // For example, a value named "red" with a count of 12 becomes "red (12)".
        String filterTitle = lidyanaFeature.getName() + " (" + lidyanaFeature.getFeatureCNT() + ")";
        // For the titles "Beden" and "Fiyat Aralığı" the whole label is upper-cased, so "m (4)"
        // becomes "M (4)"; any other title goes through capitalizeString.
        if(featureTitle != null && (featureTitle.compareTo("Beden") == 0 || featureTitle.compareTo("Fiyat Aralığı") == 0)){
            filterTitle = filterTitle.toUpperCase();
        }
        else{
            filterTitle = LidyanaAPI.getInstance().capitalizeString(filterTitle);
        }
        holder.filterTitle.setText(filterTitle);

        // In this mode only the feature's existing flag is read; nothing is written back.
        if(lidyanaFeatureFilter == null){
            if(lidyanaFeature.isSelected()){
                holder.filterSelectedImage.setVisibility(View.VISIBLE);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }
            else{
                holder.filterSelectedImage.setVisibility(View.INVISIBLE);
                view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            }
        }
        else {
            // Asterisks in the parameter value stand for spaces: "dark*blue" becomes "dark blue"
            // and then matches only a feature named exactly "dark blue", case included, so one
            // value per parameter can match.
            if (queryParams != null && queryParams.get(lidyanaFeatureFilter.getNameEn()) != null) {
                String filterDetail = queryParams.get(lidyanaFeatureFilter.getNameEn()).replaceAll("\\*", " ");

                if (filterDetail.compareTo(lidyanaFeature.getName()) == 0) {
                    holder.filterSelectedImage.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

                    // Stores the match on the model so later code reading isSelected agrees with
                    // the row.
                    lidyanaFeature.setIsSelected(true);
                } else {
                    holder.filterSelectedImage.setVisibility(View.INVISIBLE);
                    view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));

                    lidyanaFeature.setIsSelected(false);
                }
            } else {
                // With no parameter for this filter, every value is shown and stored as
                // unselected.
                holder.filterSelectedImage.setVisibility(View.INVISIBLE);
                view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));

                lidyanaFeature.setIsSelected(false);
            }
        }

        return view;
    }

    private class ViewHolder {
        TextView filterTitle;
        ImageView filterSelectedImage;
    }
}
