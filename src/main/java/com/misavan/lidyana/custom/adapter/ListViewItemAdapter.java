/*
 * Shows a list of strings, one per row from list_detail, setting each row's list_title text to the
 * string at that position. Rows are recycled: a row is inflated only when none is passed in, and
 * its TextView is kept in a ViewHolder set as the row's tag.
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

import java.util.ArrayList;

public class ListViewItemAdapter extends ArrayAdapter<String> {
    private Activity mContext;
    /**
     * The same list is given to the super constructor, so the reported count and the index used in
     * getView agree.
     */
    private ArrayList<String> menuItems;

    public ListViewItemAdapter(Activity context, ArrayList<String> menuItems) {
        super(context, R.layout.list_detail, menuItems);
        mContext = context;
        this.menuItems = menuItems;
    }

    /**
     * Holds the title view so that recycled rows skip the lookup.
     */
    private class ViewHolder {
        TextView menuTitle;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        ViewHolder holder;
        // view daha önce yaratılmamış ise, yarat ve hazırla
        if (view == null) {
            view = inflater.inflate(R.layout.list_detail, null, true);
            holder = new ViewHolder();
            holder.menuTitle = (TextView) view.findViewById(R.id.list_title);
            view.setTag(holder);
        }
        else {
            // any time you call convertView.getTag(),
            // think that you save a call to finViewById()
            holder = (ViewHolder) view.getTag();
        }

        String menuTitle = menuItems.get(position);
        holder.menuTitle.setText(menuTitle);

        return view;
    }
}
