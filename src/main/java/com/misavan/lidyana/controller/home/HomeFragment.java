/*
 * Builds the home screen: a ListView whose header holds a swipeable top-banner pager with a row of
 * dot indicators, and whose rows show sub-banners sized from the screen width. On creation it sets
 * up the host MainActivity's toolbar and makes sure a gender is stored. It then either signs in
 * without a CID and loads the home data from that reply, or loads the home data at once. getHome
 * asks the server for banners for the stored gender, then empties and refills the topBanners and
 * subBanners lists the adapters were built on and rebuilds the indicators. Tapping either kind of
 * banner opens a product fragment with a copy of that banner's menu item.
 */
package com.misavan.lidyana.controller.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaPagerAdapter;
import com.misavan.lidyana.custom.view.TimesRomanTextView;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.utility.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MainActivity as the gender listener and with the pager adapter as its
 * click listener, so both callbacks land here.
 */
public class HomeFragment extends Fragment implements MainActivity.TabLayoutGenderChangedListener, LidyanaPagerAdapter.ViewPagerListener
{
    private SubBannerAdapter subBannerAdapter;
    /**
     * The same list instance is read by subBannerAdapter, so list row i+1 maps to index i here
     * because of the header.
     */
    private ArrayList<LidyanaMenuItem> subBanners;
    /**
     * Passed to lidyanaPagerAdapter; pageClicked indexes into it by pager page, and its size sets
     * how many dots are built.
     */
    private ArrayList<LidyanaMenuItem> topBanners;
    private ListView subBannerListView;

    private LinearLayout pageIndicatorLL;
    /**
     * One dot per top banner, in the same order as pageIndicatorLL's children; null until the
     * first home reply is shown.
     */
    private ImageView[] pageIndicators;

    /**
     * Last page the pager settled on; it starts at 0, so settling on page 0 first causes no
     * indicator refresh.
     */
    private int lastPosition;

    private LidyanaPagerAdapter lidyanaPagerAdapter;
    private ViewPager topBannerPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment is shown again; the first showing gets the same setup from
        // initialize.
        if (!hidden){
            setUIChanges();
        }
    }

    private void setUIChanges(){
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.showTabLayout();
        mainActivity.showToolbar();
        mainActivity.setTabLayoutGenderChangedListener(this);
        mainActivity.setToolbarTitle("");
        mainActivity.showSearchView();
        mainActivity.showCart();
        mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Two thirds of the screen width with integer division first, e.g. width 1080 gives 360
        // then 720, and width 1000 gives 333 then 666.
        int imageHeight = LidyanaAPI.getInstance().getScreenSize(getActivity()).x / 3 * 2;
        RelativeLayout.LayoutParams pagerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        topBannerPager.setLayoutParams(pagerLayoutParams);
    }

    private void initialize(View view){

        subBannerListView = (ListView) view.findViewById(R.id.home_sub_banner_list_view);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the ListView attaches the header itself through
        // addHeaderView.
        View headerHome = inflater.inflate(R.layout.header_home, null);

        // The pager and the dot row live inside the header, so they are looked up there rather
        // than in view.
        topBannerPager = (ViewPager) headerHome.findViewById(R.id.home_top_banner_pager);
        pageIndicatorLL = (LinearLayout) headerHome.findViewById(R.id.home_sub_banner_page_indicator_ll);

        // The header is added before setAdapter below, since older ListView versions reject
        // addHeaderView once an adapter is set; it also shifts every row position by one.
        subBannerListView.addHeaderView(headerHome);

        // Must come after topBannerPager is found, because setUIChanges resizes it.
        setUIChanges();

        subBanners = new ArrayList<>();
        topBanners = new ArrayList<>();

        // Gets the same topBanners instance that getHome later refills, so notifyDataSetChanged is
        // what shows the new pages.
        lidyanaPagerAdapter = new LidyanaPagerAdapter(getContext(), topBanners, LidyanaPagerAdapter.LidyanaPagerType.PAGER_TYPE_MENU_ITEM, this);
        topBannerPager.setAdapter(lidyanaPagerAdapter);
        topBannerPager.addOnPageChangeListener(pageChangeListener);

        subBannerAdapter = new SubBannerAdapter(getActivity(), subBanners);
        subBannerListView.setAdapter(subBannerAdapter);
        subBannerListView.setOnItemClickListener(itemClickListener);

        // Stores WOMAN_ID the first time, so getHome always has a gender to send.
        if (LidyanaAPI.getInstance().getGender(getContext()) == null){
            LidyanaAPI.getInstance().setGender(getContext(), Constants.WOMAN_ID);
        }else{
            LidyanaAPI.getInstance().getGender(getContext());
        }

        // Without a CID, the home data is loaded only after the sign-in reply arrives, since that
        // onResponse calls getHome; with one it is loaded now.
        if (LidyanaAPI.getInstance().getCID(getContext()) == null){
            loginWithoutCID();
        }else{
            getHome();
        }

        LidyanaApplication.getmInstance().setScreenName(Constants.HOME_PAGE);
    }

    private void removeBanners(){
        // Clears the lists in place rather than replacing them, because both adapters hold these
        // same instances.
        topBanners.clear();
        subBanners.clear();
        lidyanaPagerAdapter.notifyDataSetChanged();
        subBannerAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list header
            if (position > 0) {
                // The header takes position 0, so tapping the first sub-banner gives position 1,
                // which maps to subBanners index 0; the bundle gets returnCopy's result, not the
                // list's own instance.
                LidyanaMenuItem lidyanaMenuItem = subBanners.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem.returnCopy());
                ((MainActivity) HomeFragment.this.getActivity()).openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);
            }
        }
    };

    @Override
    public void genderChanged(String genderID) {
        // genderID is not used; getHome reads the stored gender, so the new gender must already be
        // stored when this is called.
        getHome();
    }

    private void addPageIndicator(int pageSize){
        // Adds pageSize dots, each 10dp square with a 10-pixel right margin. Every dot starts
        // active, so callers follow with updatePageIndicators to mark just one; for 0 the array is
        // empty and the row stays empty.
        removePageIndicators();
        pageIndicators = new ImageView[pageSize];

        for (int i = 0; i < pageSize; i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.mipmap.counter_dot_active);
            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                    (int) LidyanaAPI.getInstance().convertDpToPixel(10, getContext()),
                    (int) LidyanaAPI.getInstance().convertDpToPixel(10, getContext()));

            indicatorLayoutParams.setMargins(0,0, 10,0);
            imageView.setLayoutParams(indicatorLayoutParams);
            pageIndicatorLL.addView(imageView);
            pageIndicators[i] = imageView;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Offset 0 means the pager has come to rest on a page. The lastPosition check keeps
            // repeated calls at rest from redrawing, e.g. a swipe from 0 to 1 ends with position 1
            // and offset 0, so since 1 differs from 0, dot 1 turns active and lastPosition becomes
            // 1.
            if (positionOffset == 0.0 && HomeFragment.this.lastPosition != position) {
                updatePageIndicators(position);
                HomeFragment.this.lastPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updatePageIndicators(int position){
        // Does nothing before the first indicators exist; a position outside the array leaves
        // every dot inactive.
        if (pageIndicators != null){
            for (int i = 0; i < pageIndicators.length; i++){
                ImageView imageView = pageIndicators[i];
                if (i == position){
                    imageView.setBackgroundResource(R.mipmap.counter_dot_active);
                }else{
                    imageView.setBackgroundResource(R.mipmap.counter_dot_inactive);
                }
            }
        }
    }

    private void removePageIndicators(){
        // pageIndicatorLL is set in initialize, so this guards calls made before it.
        if (pageIndicatorLL != null)
            pageIndicatorLL.removeAllViews();
    }

    /**
     * Signs in with the device token, app version code and name, and UUID, sent as a JSON string
     * appended to the SIGN_IN path. With a null body Volley's JsonObjectRequest sends a GET. The
     * reply goes through parseLoginWithoutCIDData before getHome runs.
     */
    private void loginWithoutCID(){
        try {
            // getPackageInfo can throw NameNotFoundException, which is caught below.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            JSONObject jsonObject = new JSONObject();
            // accumulate on a key not yet present behaves like put.
            jsonObject.accumulate("device_token", LidyanaAPI.getInstance().getDeviceToken(getContext()));
            jsonObject.accumulate("mobile_app_version", String.valueOf(pInfo.versionCode));
            jsonObject.accumulate("mobile_version", String.valueOf(pInfo.versionName));
            jsonObject.accumulate("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.SIGN_IN + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        LidyanaAPI.getInstance().parseLoginWithoutCIDData(getContext(), response);
                        getHome();
                    }catch (Exception e){
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // The tag lets the shared request queue identify this request by
            // Constants.ACTIVITY_TAG.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, then requests GET_NEW_HOME with gender and uuid in the URL. A
     * successful reply that still matches the stored gender refills both lists, rebuilds the dots,
     * returns to page 0 and hides the progress bar.
     */
    private void getHome(){
        ((MainActivity) getActivity()).showProgressBar();

        try {
            JSONObject jsonObject = new JSONObject();
            // The gender read now stays in jsonObject so the reply handler can compare it with the
            // gender stored when the reply arrives.
            jsonObject.put("gender", LidyanaAPI.getInstance().getGender(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_NEW_HOME + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            System.out.println("URL is " + URL);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        System.out.println("Response " + response);
                        // A reply for a gender that the user has switched away from since is not shown.
                        if (!jsonObject.getString("gender").equals(LidyanaAPI.getInstance().getGender(getContext()))) return;
                        // Emptying the lists first means the adapters show only what parseHomeData
                        // puts in for this reply.
                        removeBanners();
                        LidyanaAPI.getInstance().parseHomeData(response, topBanners, subBanners);
                        lidyanaPagerAdapter.notifyDataSetChanged();

                        subBannerAdapter.notifyDataSetChanged();

                        // Dots are rebuilt from topBanners.size() after parsing, giving one dot
                        // per page. updatePageIndicators(0) and setCurrentItem(0) then bring the
                        // dots and pager back to the first page together.
                        removePageIndicators();
                        addPageIndicator(topBanners.size());
                        updatePageIndicators(0);
                        topBannerPager.setCurrentItem(0);

                        ((MainActivity) getActivity()).hideProgressBar();
                    }catch (Exception e){
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A reply that fails after the screen has closed has no progress bar to hide.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            });

            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pageClicked(int position) {
        // The pager has no header, so the page position is used directly as the topBanners index.
        LidyanaMenuItem lidyanaMenuItem = topBanners.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem.returnCopy());
        ((MainActivity)getActivity()).openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);
    }

    /**
     * ArrayAdapter over the shared subBanners list. getView fills a list_subbanner row with the
     * banner image through Picasso, its name and description, and sizes the parts from the screen
     * width. It keeps the Activity to get its layout inflater.
     */
    private class SubBannerAdapter extends ArrayAdapter<LidyanaMenuItem> {

        private Activity mContext;
        private ArrayList<LidyanaMenuItem> subBanners;

        public SubBannerAdapter(Activity context, ArrayList<LidyanaMenuItem> subBanners) {
            super(context, R.layout.list_subbanner, subBanners);

            this.mContext = context;
            this.subBanners = subBanners;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = mContext.getLayoutInflater();
            ViewHolder viewHolder;

            // Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_subbanner, null, true);
                viewHolder = new ViewHolder();
                viewHolder.subBannerImage = (ImageView) convertView.findViewById(R.id.subbanner_image);
                viewHolder.subBannerHeader = (TimesRomanTextView) convertView.findViewById(R.id.subbanner_header);
                viewHolder.subBannerDetail = (TextView) convertView.findViewById(R.id.subbanner_detail);
                viewHolder.subBannerTextRL = (RelativeLayout) convertView.findViewById(R.id.subbanner_text_rl);
                viewHolder.homeTableRow = (TableLayout) convertView.findViewById(R.id.home_table_row);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LidyanaMenuItem lidyanaMenuItem = subBanners.get(position);

            // Picasso loads asynchronously; loading into a recycled ImageView replaces any earlier
            // request for that view.
            Picasso.with(mContext).load(lidyanaMenuItem.getFileURL()).into(viewHolder.subBannerImage);

            viewHolder.subBannerHeader.setText(lidyanaMenuItem.getName());
            viewHolder.subBannerDetail.setText(lidyanaMenuItem.getMenuDescription());

            // Image and text block are each a square of half the screen width minus 5dp. x / 2 is
            // integer division, e.g. x 1081 gives 540 before the subtraction, and the cast
            // truncates the result.
            int subBannerImageWidth = (int) ((LidyanaAPI.getInstance().getScreenSize(mContext).x / 2) - LidyanaAPI.getInstance().convertDpToPixel(5, mContext));
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(subBannerImageWidth, subBannerImageWidth);
            viewHolder.subBannerImage.setLayoutParams(imageLayoutParams);
            viewHolder.subBannerTextRL.setLayoutParams(imageLayoutParams);

            // The table is the screen width minus 10dp wide and half that tall, e.g. a 1000-pixel
            // width gives 1000 by 500.
            int tableRowWidth = (int) (LidyanaAPI.getInstance().getScreenSize(mContext).x - LidyanaAPI.getInstance().convertDpToPixel(10, mContext));
            AbsListView.LayoutParams tableLayoutParams = new AbsListView.LayoutParams(tableRowWidth, tableRowWidth / 2);
            viewHolder.homeTableRow.setLayoutParams(tableLayoutParams);

            return convertView;
        }

        /**
         * Caches a row's child views; all fields are set once, when the row is inflated.
         */
        private class ViewHolder{
            ImageView subBannerImage;
            TimesRomanTextView subBannerHeader;
            TextView subBannerDetail;
            RelativeLayout subBannerTextRL;
            TableLayout homeTableRow;
        }
    }
}
