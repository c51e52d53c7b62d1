/*
 * Supplies pages to a ViewPager, each page an ImageView loaded by Picasso. The data comes from one
 * of two sources, chosen by LidyanaPagerType: menu items, whose file URLs are shown cropped, or
 * plain image URLs, shown fitted with a placeholder. The constructor stores the list in the field
 * that matches the type, and getCount and instantiateItem read only that field. Each page's
 * ImageView carries its position as its tag, so a click reports the page index to the optional
 * ViewPagerListener.
 */
package com.misavan.lidyana.custom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavan.lidyana.R;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LidyanaPagerAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private LidyanaPagerType lidyanaPagerType;
    private ArrayList<LidyanaMenuItem> menuItems;
    private ArrayList<String> imageURLs;
    private ViewPagerListener viewPagerListener;

    public enum LidyanaPagerType {
        PAGER_TYPE_MENU_ITEM,
        PAGER_TYPE_PRODUCT
    }

    public interface ViewPagerListener {
        void pageClicked(int position);
    }

    /**
     * Without a listener, page clicks are ignored. The unchecked cast means the list's element
     * type must match the type argument: LidyanaMenuItem for menu items and String for products.
     */
    public LidyanaPagerAdapter(Context context, ArrayList<?> passedData, LidyanaPagerType type) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(type == LidyanaPagerType.PAGER_TYPE_MENU_ITEM)
            this.menuItems = (ArrayList<LidyanaMenuItem>)passedData;
        else if(type == LidyanaPagerType.PAGER_TYPE_PRODUCT)
            this.imageURLs = (ArrayList<String>)passedData;

        this.lidyanaPagerType = type;
    }
    public LidyanaPagerAdapter(Context context, ArrayList<?> passedData, LidyanaPagerType type, ViewPagerListener listener) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(type == LidyanaPagerType.PAGER_TYPE_MENU_ITEM)
            this.menuItems = (ArrayList<LidyanaMenuItem>)passedData;
        else if(type == LidyanaPagerType.PAGER_TYPE_PRODUCT)
            this.imageURLs = (ArrayList<String>)passedData;

        this.lidyanaPagerType = type;
        this.viewPagerListener = listener;
    }

    @Override
    public int getCount() {
        // Only the list for the current type is set and the other stays null, so this branch order
        // keeps the null one from being read. A type that matches neither branch yields no pages.
        if(lidyanaPagerType == LidyanaPagerType.PAGER_TYPE_MENU_ITEM)
            return menuItems.size();
        else if(lidyanaPagerType == LidyanaPagerType.PAGER_TYPE_PRODUCT)
            return imageURLs.size();
        else
            return 0;
    }

    /**
     * instantiateItem returns the page view itself as the key object, so an identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object){
        // pages are recreated on every data set change
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_lidyana, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_image_view);
        // The click listener reads the position back from this tag on the clicked view.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewPagerListener != null) {
                    int clickedElementIndex = (int) view.getTag();
                    viewPagerListener.pageClicked(clickedElementIndex);
                }
            }
        });

        if(lidyanaPagerType == LidyanaPagerType.PAGER_TYPE_MENU_ITEM) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(mContext).load(menuItems.get(position).getFileURL()).into(imageView);
        }
        else if(lidyanaPagerType == LidyanaPagerType.PAGER_TYPE_PRODUCT) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(mContext).load(imageURLs.get(position)).
                    placeholder(R.mipmap.product_placeholder_bg).into(imageView);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view returned by instantiateItem, and this cast requires the root
        // of pager_lidyana to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
