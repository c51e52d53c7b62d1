/*
 * Builds the root panel of the side drawer: gender tabs, a login or account header, a cart
 * shortcut and a list of top-level categories for the selected gender. initialize finds the views,
 * stores each tab's gender ID as its tag and sends every button click to buttonClickListener. It
 * also sets up the list with a header row and a non-selectable footer. setUIChanges then sizes the
 * gender bar and fills in the login texts. Each gender change goes through setDrawerGender, which
 * fetches the menu again with getMenu and recolors the tabs, while all navigation is handed to
 * MainActivity.
 */
package com.misavan.lidyana.controller.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.DetailListViewAdapter;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer Fragment, İlk tab slider frame açıldığında ortaya gelen yapıdır.
 */
public class DrawerFragment extends Fragment {
    /**
     * Tanımlı text view ve button click methodu
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.left_drawer_woman:
                case R.id.left_drawer_man:
                case R.id.left_drawer_child:
                    // The tag is the gender ID set in initialize. After MainActivity is told,
                    // setDrawerGender re-reads the gender from LidyanaAPI instead of using this
                    // value, and it also refetches the menu.
                    String genderValue = (String) v.getTag();
                    ((MainActivity) getActivity()).drawerGenderChanged(genderValue);
                    setDrawerGender();
                    break;
                case R.id.left_drawer_login_header:
                case R.id.left_drawer_login_detail:
                case R.id.left_drawer_login_image:
                case R.id.left_drawer_login_detail_ll:
                    // All four login views act as one target. A logged-out user is sent to the
                    // login screen and a logged-in one to the account screen, with the drawer
                    // closed first in both cases.
                    if (LidyanaAPI.getInstance().isLoggedIn(getContext()) == Constants.NOT_LOGGED_IN) {
                        ((MainActivity) getActivity()).closeDrawer();
                        ((MainActivity) getActivity()).openLoginActivity();
                    } else {
                        ((MainActivity) getActivity()).closeDrawer();
                        ((MainActivity) getActivity()).openAccountActivity();
                    }
                    break;
                case R.id.left_drawer_cart_image:
                    ((MainActivity) getActivity()).closeDrawer();
                    ((MainActivity) getActivity()).openCartActivity();
                    break;
            }
        }
    };
    private ImageView drawerChildTriangle, drawerManTriangle, drawerWomanTriangle, drawerLoginImage, drawerCartImage;
    /**
     * Set in onAttach, which runs before onCreateView, so it is already available when initialize
     * and setUIChanges check the login state.
     */
    private Context mContext;
    private TextView drawerWoman, drawerMan, drawerChild, drawerLoginHeaderText, drawerLoginDetail;
    /**
     * getMenu's reply puts a locally built brands entry at index 0, then has parseMenuData add the
     * server categories after it.
     */
    private ArrayList<LidyanaMenuItem> menuItems;
    private DetailListViewAdapter detailListViewAdapter;
    private ListView mDrawerListView;
    private View drawerLoginHeader;
    private View drawerLoginFooter;
    private LinearLayout drawerLoginDetailLL;

    public DrawerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer, container,
                false);
        initialize(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


/*
* Drawer layout tanımlamaları ve listview item click methodu
* */
    private void initialize(View view) {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        drawerWoman = (TextView) view.findViewById(R.id.left_drawer_woman);
        drawerMan = (TextView) view.findViewById(R.id.left_drawer_man);
        drawerChild = (TextView) view.findViewById(R.id.left_drawer_child);
        drawerLoginHeaderText = (TextView) view.findViewById(R.id.left_drawer_login_header);
        drawerLoginDetail = (TextView) view.findViewById(R.id.left_drawer_login_detail);
        drawerWomanTriangle = (ImageView) view.findViewById(R.id.left_drawer_woman_triangle);
        drawerManTriangle = (ImageView) view.findViewById(R.id.left_drawer_man_triangle);
        drawerChildTriangle = (ImageView) view.findViewById(R.id.left_drawer_child_triangle);
        drawerLoginImage = (ImageView) view.findViewById(R.id.left_drawer_login_image);
        drawerCartImage = (ImageView) view.findViewById(R.id.left_drawer_cart_image);
        // Header and footer are inflated without a parent, so their root layout attributes are not
        // applied. They become list rows, not children of this fragment's view.
        drawerLoginHeader = inflater.inflate(R.layout.header_drawer, null);
        drawerLoginFooter = inflater.inflate(R.layout.footer_drawer, null);
        drawerLoginDetailLL = (LinearLayout) view.findViewById(R.id.left_drawer_login_detail_ll);

        // Storing the gender IDs as tags lets the shared click listener read the chosen gender
        // straight from the clicked view.
        drawerWoman.setTag(Constants.WOMAN_ID);
        drawerMan.setTag(Constants.MAN_ID);
        drawerChild.setTag(Constants.CHILD_ID);
        drawerWoman.setOnClickListener(buttonClickListener);
        drawerMan.setOnClickListener(buttonClickListener);
        drawerChild.setOnClickListener(buttonClickListener);
        drawerLoginImage.setOnClickListener(buttonClickListener);
        drawerLoginHeaderText.setOnClickListener(buttonClickListener);
        drawerLoginDetail.setOnClickListener(buttonClickListener);
        drawerCartImage.setOnClickListener(buttonClickListener);
        drawerLoginDetailLL.setOnClickListener(buttonClickListener);


        mDrawerListView = (ListView) view.findViewById(R.id.left_drawer_list);
        menuItems = new ArrayList<>();
        detailListViewAdapter = new DetailListViewAdapter(getActivity(), menuItems);
        mDrawerListView.setAdapter(detailListViewAdapter);
        mDrawerListView.addHeaderView(drawerLoginHeader);
        // The footer is added as not selectable, so item clicks come only from the header and the
        // menu rows.
        mDrawerListView.addFooterView(drawerLoginFooter, null, false);
        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Clicks are ignored until a menu reply has filled the list. Position 0 is the
                // login header row, so list positions run one ahead of menuItems. Position 1 is
                // the brands entry at index 0, and position 3 maps to menuItems.get(2).
                if (menuItems.size() > 0) {
                    if (position == 0) {
                        ((MainActivity) getActivity()).closeDrawer();
                    } else if (position == 1) {
                        ((MainActivity) getActivity()).closeDrawer();
                        ((MainActivity) getActivity()).openBrandsFragment(Constants.HOME_FRAGMENT_TAG);
                    } else {
                        LidyanaMenuItem lidyanaMenuItem = menuItems.get(position - 1);
                        // A null link records a screen name made of the categories prefix plus the
                        // item name, then opens the next drawer level with the item as argument.
                        // Otherwise the drawer closes and the product screen opens for the item.
                        if (lidyanaMenuItem.getLink() == null) {
                            LidyanaApplication.getmInstance().setScreenName(Constants.CATEGORIES_PAGE + lidyanaMenuItem.getName());
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
                            ((MainActivity) getActivity()).openDrawerDetailFragment(bundle);
                        } else {
                                ((MainActivity) getActivity()).closeDrawer();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
                                ((MainActivity) getActivity()).openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);
                        }
                    }
                }

            }
        });
        setUIChanges(view);
        getMenu();
    }

/*
* Cinsiyet değiştiğinde, slider drawer header ve cinsiyet sekmelerinin renginin değiştirilmesi
* */
    public void setUIChanges(View view) {
        // Resizing needs the inflated root view. A null view skips only this step, and the login
        // texts and gender tabs are still updated.
        if (view != null) {
            LinearLayout leftDrawerGenderLL = (LinearLayout) view.findViewById(R.id.left_drawer_gender_ll);
            // The gender bar is 80 percent of the action bar height, truncated to an int. For
            // example, a height of 56 gives 44.
            int drawerGenderHeight = (int) (LidyanaAPI.getInstance().getActionBarHeight(getContext()) * 0.8);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftDrawerGenderLL.getLayoutParams();
            layoutParams.height = drawerGenderHeight;
            leftDrawerGenderLL.setLayoutParams(layoutParams);
        }
        // A logged-out user sees the login prompt. A logged-in user sees first and last name
        // joined by a space, with the logout text below.
        if (LidyanaAPI.getInstance().isLoggedIn(mContext) == Constants.NOT_LOGGED_IN) {
            drawerLoginHeaderText.setText(getString(R.string.slider_login_header));
            drawerLoginDetail.setText(getString(R.string.slider_login_detail));
        } else {
            String fullName = LidyanaAPI.getInstance().getFirstName(mContext) + " " + LidyanaAPI.getInstance().getLastName(mContext);
            drawerLoginHeaderText.setText(fullName);
            drawerLoginDetail.setText(getString(R.string.slider_logout));
        }
        setDrawerGender();
    }

    /**
     * Every call starts a new menu request for the stored gender before recoloring. initialize
     * reaches this through setUIChanges and also calls getMenu directly, so opening the drawer
     * sends two requests for the same gender, and each reply refills the list.
     */
    public void setDrawerGender() {
        System.out.println("Set Drawer Gender get Menu");
        getMenu();
        final String genderId = LidyanaAPI.getInstance().getGender(getContext());
        // The selected tab gets the dark primary background, white text and a visible triangle,
        // while the other two get the slider color and hidden triangles. A gender matching none of
        // the three IDs leaves the tabs unchanged.
        if (genderId.compareTo(Constants.WOMAN_ID) == 0) {
            drawerWoman.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerWoman.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            drawerMan.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerMan.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerChild.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerChild.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerWomanTriangle.setVisibility(View.VISIBLE);
            drawerManTriangle.setVisibility(View.INVISIBLE);
            drawerChildTriangle.setVisibility(View.INVISIBLE);
        } else if (genderId.compareTo(Constants.MAN_ID) == 0) {
            drawerMan.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerMan.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            drawerWoman.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerChild.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerChild.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerWomanTriangle.setVisibility(View.INVISIBLE);
            drawerManTriangle.setVisibility(View.VISIBLE);
            drawerChildTriangle.setVisibility(View.INVISIBLE);
        } else if (genderId.compareTo(Constants.CHILD_ID) == 0) {
            drawerChild.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerChild.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            drawerMan.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerMan.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerWoman.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTabSlider));
            drawerWoman.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            drawerWomanTriangle.setVisibility(View.INVISIBLE);
            drawerManTriangle.setVisibility(View.INVISIBLE);
            drawerChildTriangle.setVisibility(View.VISIBLE);
        }
    }

    private void getMenu() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The gender ID is sent as parentId, so the top menu level is requested for the
            // selected gender. The reply reads the same key back to detect a response for a gender
            // no longer selected.
            jsonObject.put("parentId", LidyanaAPI.getInstance().getGender(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_MENU + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            System.out.println("URL is " + URL);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (URL, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply for a gender that the user has switched away from since is not shown.
                                if (!jsonObject.getString("parentId").equals(LidyanaAPI.getInstance().getGender(getContext()))) return;
                                // Clearing first and then inserting the brands entry puts it at
                                // index 0, which is list position 1. The click handler sends that
                                // position to the brands screen instead of treating it as a
                                // category.
                                menuItems.clear();
                                LidyanaMenuItem brands = new LidyanaMenuItem();
                                brands.setName(getString(R.string.brands_header));
                                menuItems.add(brands);
                                LidyanaAPI.getInstance().parseMenuData(response, menuItems);
                                detailListViewAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // Tagged so the shared queue can cancel it together with any other requests carrying
            // ACTIVITY_TAG.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
