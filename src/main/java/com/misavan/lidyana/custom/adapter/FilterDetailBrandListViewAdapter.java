/*
 * Lists brands in a filter detail screen, showing each brand's name. Brands whose own selected
 * flag is set get a visible check image and the primary-colour background; the others get a hidden
 * image on white. Rows reuse views through a holder kept in the view tag.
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
import com.misavan.lidyana.model.LidyanaBrand;

import java.util.ArrayList;

public class FilterDetailBrandListViewAdapter extends ArrayAdapter<LidyanaBrand> {
    private Activity mContext;
    private ArrayList<LidyanaBrand> filterItems;

    public FilterDetailBrandListViewAdapter(Activity context, ArrayList<LidyanaBrand> filterItems) {
        super(context, R.layout.list_filter_detail, filterItems);

        this.mContext = context;
        this.filterItems = filterItems;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        //recycling views
        FilterDetailBrandListViewAdapter.ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle, and its holder is stored in
        // the tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.list_filter_detail, null, true);
            holder = new FilterDetailBrandListViewAdapter.ViewHolder();

            holder.filterTitle = (TextView) view.findViewById(R.id.list_filter_detail_title);
            holder.filterSelectedImage = (ImageView) view.findViewById(R.id.list_filter_detail_image);

            view.setTag(holder);
        } else {
            holder = (FilterDetailBrandListViewAdapter.ViewHolder) view.getTag();
        }

        LidyanaBrand lidyanaBrand = filterItems.get(position);
        holder.filterTitle.setText(lidyanaBrand.getBrandName());

        // Both branches set the image visibility and background because a recycled row may still
        // carry another brand's highlight.
        if(lidyanaBrand.isSelected()){
            holder.filterSelectedImage.setVisibility(View.VISIBLE);
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
        else{
            // INVISIBLE keeps the image's space, so titles stay aligned whether or not a brand is
            // selected.
            holder.filterSelectedImage.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        }

        return view;
    }

    private class ViewHolder {
        TextView filterTitle;
        ImageView filterSelectedImage;
    }
}
