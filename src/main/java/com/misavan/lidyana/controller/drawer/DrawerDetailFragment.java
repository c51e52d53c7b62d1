/*
 * Shows one level of the drawer's category tree, using the parent menu item passed in the
 * arguments under "lidyanaMenuItem". initialize wires up the views and listeners, then starts
 * getMenu, which asks the Lidyana API for the items under that parent. The Volley reply refills
 * the shared menuItems list that the adapter displays. Tapping an item with no link opens another
 * detail level through MainActivity. Tapping an item with a link trims the back stack, closes the
 * drawer and opens the product screen.
 */
package com.misavan.lidyana.controller.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class DrawerDetailFragment extends Fragment {
    private LidyanaMenuItem selectedLidyanaMenuItem;
    /**
     * Backing list shared by the adapter and the click handler. getMenu's reply clears and refills
     * it in place, so a list position indexes it directly.
     */
    private ArrayList<LidyanaMenuItem> menuItems;
    private ListView mDrawerListView;
    private RelativeLayout drawerDetailBackRL;
    private DetailListViewAdapter detailListViewAdapter;

    public DrawerDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer_detail, container,
                false);
        initialize(view);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initialize(View view) {
        mDrawerListView = (ListView) view.findViewById(R.id.left_drawer_detail_list);
        drawerDetailBackRL = (RelativeLayout) view.findViewById(R.id.header_drawer_detail_rl);
        menuItems = new ArrayList<>();
        detailListViewAdapter = new DetailListViewAdapter(getActivity(),menuItems,true);
        mDrawerListView.setAdapter(detailListViewAdapter);
        // Without this argument selectedLidyanaMenuItem stays null. getMenu then throws on
        // getMenuID, its catch prints the trace, and no request is sent.
        if(getArguments()!=null && getArguments().getParcelable("lidyanaMenuItem")!=null){
            this.selectedLidyanaMenuItem = getArguments().getParcelable("lidyanaMenuItem");
        }
        drawerDetailBackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LidyanaMenuItem lidyanaMenuItem = menuItems.get(position);
                // A null link is treated as a branch, so another detail level is pushed with the
                // tapped item as its argument. Any other item leads to the product screen.
                if (lidyanaMenuItem.getLink() == null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
                    ((MainActivity) getActivity()).openDrawerDetailFragment(bundle);
                } else {
                    int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    // Pops all but the two bottom back stack entries, unwinding the stacked detail
                    // levels before the product screen opens. For example, 5 entries give count 3
                    // and leave 2, while 2 or fewer entries give a count of zero or less and pop
                    // nothing.
                    int count = backStackCount - 2;
                    System.out.println("Difference"+count);
                    for (int i = 0; i < count; i++) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    ((MainActivity) getActivity()).closeDrawer();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
                    ((MainActivity) getActivity()).openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);
                }
            }
        });
        getMenu();
    }

    private void getMenu(){
        try{
            JSONObject jsonObject = new JSONObject();
            // The selected item's menu ID is sent as parentId, so the request asks for the menu
            // under that item. convertFromJSONToString turns the JSON into the part appended to
            // the GET URL.
            jsonObject.put("parentId",selectedLidyanaMenuItem.getMenuID());
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL()+Constants.GET_MENU+LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (URL,null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // Clearing before parsing replaces the old items instead of
                                // appending to them. notifyDataSetChanged must follow because the
                                // adapter holds this same list object.
                                menuItems.clear();
                                LidyanaAPI.getInstance().parseMenuData(response,menuItems);
                                detailListViewAdapter.notifyDataSetChanged();
                            }catch(Exception ex){

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // The tag lets the shared Volley queue cancel this request together with any others
            // carrying the same tag.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
