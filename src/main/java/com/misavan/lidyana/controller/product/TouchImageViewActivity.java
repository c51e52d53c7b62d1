/*
 * Shows a product's images full-screen in a swipeable pager of zoomable image views, with a row of
 * dots marking the current page. onCreate reads the product and a starting image index from the
 * launching intent, builds the pager adapter from the product's image URLs, creates one dot per
 * image, highlights the starting dot and then jumps the pager to that image. After that, the
 * scroll listener re-highlights the dots each time a page comes to rest. The toolbar's navigation
 * button behaves like the back key.
 */
package com.misavan.lidyana.controller.product;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.external.touchimageview.ExtendedViewPager;
import com.misavan.lidyana.external.touchimageview.TouchImageView;
import com.misavan.lidyana.model.LidyanaProduct;
import com.squareup.picasso.Picasso;

public class TouchImageViewActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Dots in the same order as the pager pages, so dot i stands for page i; null until
     * addPageIndicator runs.
     */
    private ImageView[] pageIndicators;
    private LidyanaProduct selectedLidyanaProduct;
    /**
     * Page whose dot the scroll listener last highlighted; starts at 0.
     */
    private int lastPosition;
    /**
     * Stays 0 when the intent carries no index.
     */
    private int imageIndex;
    private LinearLayout pageIndicatorLL;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_activity);

        toolbar = findViewById(R.id.toolbar);
        pageIndicatorLL = findViewById(R.id.touch_view_page_indicator_ll);

        // Must run after the toolbar is looked up, because it installs that toolbar as the action
        // bar.
        setUIChanges();

        // The product stays null if the intent lacks it, and the adapter's getCount reads it.
        if(getIntent().getParcelableExtra("lidyanaProduct") != null){
            selectedLidyanaProduct = getIntent().getParcelableExtra("lidyanaProduct");
        }
        // -1 is the "missing" marker, so a supplied -1 is also ignored and the pager opens on page
        // 0.
        if(getIntent().getIntExtra("imageIndex", -1) != -1){
            imageIndex = getIntent().getIntExtra("imageIndex", -1);
        }

        final ExtendedViewPager mViewPager = findViewById(R.id.touch_view_pager);
        mViewPager.setAdapter(new TouchImageAdapter(selectedLidyanaProduct));

        removePageIndicators();
        // One dot per image URL, taken from the adapter's count.
        addPageIndicator(mViewPager.getAdapter().getCount());
        // Highlighted by hand because the listener is attached only after setCurrentItem, so the
        // jump below does not reach it.
        updatePageIndicators(imageIndex);

        mViewPager.setCurrentItem(imageIndex);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setUIChanges(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Clears the title text so the bar shows only the up arrow.
        getSupportActionBar().setTitle(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Every dot is created with the active drawable, and updatePageIndicators then picks the one
     * that stays active; a pageSize of 0 yields an empty array and no dots.
     */
    private void addPageIndicator(int pageSize){
        removePageIndicators();
        pageIndicators = new ImageView[pageSize];

        for(int i = 0; i < pageSize; i++){
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.mipmap.counter_dot_active);

            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams((int) LidyanaAPI.getInstance().convertDpToPixel(10, this), (int) LidyanaAPI.getInstance().convertDpToPixel(10, this));
            // The right margin of 10 is raw pixels, unlike the size, which goes through
            // convertDpToPixel.
            indicatorLayoutParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(indicatorLayoutParams);

            pageIndicatorLL.addView(imageView);

            pageIndicators[i] = imageView;
        }
    }

    /**
     * With 3 dots and index 1 the dots end up inactive, active, inactive; an index outside the
     * array leaves all of them inactive.
     */
    private void updatePageIndicators(int index){
        if(pageIndicators != null){
            for(int i = 0; i < pageIndicators.length; i++){
                ImageView imageView = pageIndicators[i];

                if(i == index){
                    imageView.setBackgroundResource(R.mipmap.counter_dot_active);
                }
                else{
                    imageView.setBackgroundResource(R.mipmap.counter_dot_inactive);
                }
            }
        }
    }

    private void removePageIndicators(){
        if(pageIndicatorLL != null){
            pageIndicatorLL.removeAllViews();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called many times during a swipe. An offset of 0 means a page has settled, and the
            // lastPosition check skips redrawing the same page. Swiping from page 0 to 1 sends
            // position 0 with offsets above 0, then position 1 with offset 0, which calls
            // update(1) and sets lastPosition to 1.
            if(positionOffset == 0 && lastPosition != position){
                updatePageIndicators(position);

                lastPosition = position;
            }
        }

        // Left empty: the dots change only in onPageScrolled.
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Makes one zoomable view per image URL when the pager asks for it and removes it when the
     * pager drops it; the view itself is the page key.
     */
    private class TouchImageAdapter extends PagerAdapter {
        private LidyanaProduct lidyanaProduct;

        TouchImageAdapter(LidyanaProduct lidyanaProduct) {
            this.lidyanaProduct = lidyanaProduct;
        }

        @Override
        public int getCount() {
            return lidyanaProduct.getImageURLs().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is built on each call; pages are not reused.
            TouchImageView img = new TouchImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Picasso loads the image in the background and shows the placeholder until it
            // arrives.
            Picasso.with(container.getContext())
                    .load(lidyanaProduct.getImageURLs().get(position))
                    .placeholder(R.mipmap.product_placeholder_bg)
                    .into(img);

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the view itself as the key.
            return view == object;
        }
    }

}
