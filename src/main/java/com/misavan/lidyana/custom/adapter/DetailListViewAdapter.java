/*
 * Fills rows of the list_detail layout with the names of menu items, optionally upper-cased. Each
 * row view keeps a holder in its tag so it can be reused without looking its text view up again.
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
import com.misavan.lidyana.model.LidyanaMenuItem;

import java.util.ArrayList;

public class DetailListViewAdapter extends ArrayAdapter<LidyanaMenuItem> {
    private Activity mContext;
    private ArrayList<LidyanaMenuItem> menuItems;
    /**
     * False with the two-argument constructor, so names show as given.
     */
    private boolean isUpperText;

    public DetailListViewAdapter(Activity context, ArrayList<LidyanaMenuItem> menuItems) {
        super(context, R.layout.list_detail, menuItems);

        this.mContext = context;
        this.menuItems = menuItems;
    }

    public DetailListViewAdapter(Activity context, ArrayList<LidyanaMenuItem> menuItems, boolean isUpperText) {
        super(context, R.layout.list_detail, menuItems);

        this.mContext = context;
        this.menuItems = menuItems;
        this.isUpperText = isUpperText;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        //recycling views
        DetailListViewAdapter.ViewHolder holder;
        // A row is inflated only when the list offers no recycled view. Its holder is cached in
        // the tag, so findViewById runs once per row view.
        if (view == null) {
            // With a null parent the row is not attached here; the list adds it.
            view = inflater.inflate(R.layout.list_detail, null, true);
            holder = new DetailListViewAdapter.ViewHolder();

            holder.menuTitle = (TextView) view.findViewById(R.id.list_title);

            view.setTag(holder);
        } else {
            holder = (DetailListViewAdapter.ViewHolder) view.getTag();
        }

        LidyanaMenuItem lidyanaMenuItem = menuItems.get(position);
        if(isUpperText) {
            // toUpperCase() uses the device's default locale.
            holder.menuTitle.setText(lidyanaMenuItem.getName().toUpperCase());
        }
        else{
            holder.menuTitle.setText(lidyanaMenuItem.getName());
        }

        return view;
    }

    private class ViewHolder {
        TextView menuTitle;
    }
}
