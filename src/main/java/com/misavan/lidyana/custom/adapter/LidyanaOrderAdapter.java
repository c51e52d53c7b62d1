/*
 * Binds each ordered product to a row from list_order for an order's product list. getView
 * recycles rows: a new row is inflated only when the list offers none. Its child views are cached
 * in a ViewHolder stored as the row's tag, and later calls read that tag instead of searching the
 * view tree again. Each call then fills the row from the product at that position, loading the
 * image through Picasso and the price through the shared LidyanaAPI instance.
 */
package com.misavan.lidyana.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.model.LidyanaProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LidyanaOrderAdapter extends ArrayAdapter<LidyanaProduct> {
    private Activity mContext;
    /**
     * The same list is passed to the super constructor, and getView indexes it directly, so
     * positions match the count the adapter reports.
     */
    private ArrayList<LidyanaProduct> orderElements;

    public LidyanaOrderAdapter(Activity context, ArrayList<LidyanaProduct> orderElements) {
        super(context, R.layout.list_cart, orderElements);
        mContext = context;
        this.orderElements = orderElements;
    }

    /**
     * Caches the row's child views so that binding a recycled row needs no findViewById.
     */
    private class ViewHolder {
        ImageView orderImage;
        TextView orderBrand;
        TextView orderProductName;
        TextView orderCountText;
        TextView orderPrice;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        ViewHolder holder;
        // view daha önce yaratılmamış ise, yarat ve hazırla
        if (view == null) {
            view = inflater.inflate(R.layout.list_order, null, true);
            holder = new ViewHolder();
            holder.orderImage = (ImageView) view.findViewById(R.id.order_image);
            holder.orderBrand = (TextView) view.findViewById(R.id.order_brand);
            holder.orderProductName = (TextView) view.findViewById(R.id.order_product_name);
            holder.orderCountText = (TextView) view.findViewById(R.id.order_count_text);
            holder.orderPrice = (TextView) view.findViewById(R.id.order_price_text);
            view.setTag(holder);
        }
        else {
            // any time you call convertView.getTag(),
            // think that you save a call to finViewById()
            holder = (ViewHolder) view.getTag();
        }

        LidyanaProduct lidyanaProduct = orderElements.get(position);
        Picasso.with(mContext).load(lidyanaProduct.getImageURL()).placeholder(R.mipmap.product_placeholder_bg).into(holder.orderImage);
        holder.orderBrand.setText(lidyanaProduct.getBrandName());
        holder.orderProductName.setText(lidyanaProduct.getName());
        holder.orderPrice.setText(LidyanaAPI.getInstance().formatPrice(getContext(), lidyanaProduct, true));
        // Shows the localized label followed by the quantity; for example, quantity 2 gives
        // "label: 2".
        holder.orderCountText.setText(mContext.getString(R.string.cart_count_text) + ": " + lidyanaProduct.getQuantity());

        return view;
    }
}
