/*
 * Binds sales records to rows from list_orders, each row showing the sales ID, creation date,
 * grand total and status after a ":  " prefix. getView reuses the ViewHolder kept in a recycled
 * row's tag, or inflates a new row and caches its four TextViews. It then formats the record at
 * that position.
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
import com.misavan.lidyana.model.LidyanaSalesItem;

import java.util.ArrayList;

public class LidyanaSalesAdapter extends ArrayAdapter<LidyanaSalesItem> {
    private Activity mContext;
    private ArrayList<LidyanaSalesItem> orders;

    public LidyanaSalesAdapter(Activity context, ArrayList<LidyanaSalesItem> salesItems) {
        super(context, R.layout.list_orders, salesItems);
        mContext = context;
        orders = salesItems;
    }

    private class ViewHolder {
        TextView orderNo;
        TextView orderDate;
        TextView orderTotal;
        TextView orderStatus;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_orders, null, true);
            holder = new ViewHolder();
            holder.orderNo = (TextView) view.findViewById(R.id.orders_no_value_text);
            holder.orderDate = (TextView) view.findViewById(R.id.orders_date_value_text);
            holder.orderTotal = (TextView) view.findViewById(R.id.orders_total_value_text);
            holder.orderStatus = (TextView) view.findViewById(R.id.orders_status_value_text);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        LidyanaSalesItem order = orders.get(position);
        String valuePrefix = ":  ";
        // Takes the first ten characters of the creation date, expected as year, month and day
        // separated by hyphens, and reverses the three parts, so "YYYY-MM-DD..." becomes
        // "DD/MM/YYYY". A string shorter than ten characters, or one without two hyphens in that
        // span, throws.
        String requiredDateText = order.getCreateDate().substring(0, 10);
        String[] requiredDateSplit = requiredDateText.split("-");
        String requiredDateTextTR = requiredDateSplit[2] + "/" + requiredDateSplit[1] + "/" + requiredDateSplit[0];
        holder.orderNo.setText(valuePrefix + order.getSalesID());
        holder.orderDate.setText(valuePrefix + requiredDateTextTR);
        // The shared LidyanaAPI formats the total from the grand total alone.
        holder.orderTotal.setText(valuePrefix + LidyanaAPI.getInstance().formatPrice(getContext(), order.getGrandTotal()));
        holder.orderStatus.setText(valuePrefix + order.getStatus());

        return view;
    }
}
