/*
 * Lists the user's orders, fetched from the server each time the view is created. initialize
 * builds an adapter over an empty list, then getOrders sends the uuid and cid; parseSales fills
 * the list and either the list layout or the empty-state layout is shown. Tapping a row passes
 * that sales item as a parcelable under "lidyanaSalesItem" to
 * AccountActivity.openOrderDetailsFragment, the key OrderDetailsFragment reads. The begin-shopping
 * button finishes the activity.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaSalesAdapter;
import com.misavan.lidyana.model.LidyanaSalesItem;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFragment extends Fragment {

    /**
     * Filled in place by parseSales; row positions index it directly because this list has no
     * header views.
     */
    private ArrayList<LidyanaSalesItem> ordersItems;
    private LidyanaSalesAdapter ordersListAdapter;
    private ListView ordersListView;
    private Button ordersShoppingBtn;
    /**
     * After a successful response exactly one of these two layouts is visible; before that they
     * keep their layout defaults.
     */
    private RelativeLayout orderWithItemRL;
    private RelativeLayout orderWithoutItemRL;

    public OrdersFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Restores the toolbar title when returning to this fragment after it was hidden, such as
        // coming back from order details.
        if (!hidden) {
            setUIChanges();
        }
    }

    private void setUIChanges(){

        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.orders_header));
    }

    private void initialize(View view){

        ordersListView = view.findViewById(R.id.order_list_view);
        orderWithItemRL = view.findViewById(R.id.orders_with_item_rl);
        orderWithoutItemRL = view.findViewById(R.id.orders_without_item_rl);
        ordersShoppingBtn = view.findViewById(R.id.orders_begin_shopping_btn);

        ordersItems = new ArrayList<>();

        // Create the adapter for the sales items
        ordersListAdapter = new LidyanaSalesAdapter(getActivity(), ordersItems);
        ordersListView.setAdapter(ordersListAdapter);

        // Needed on first creation, since onHiddenChanged only fires on later show or hide
        // changes.
        setUIChanges();

        // Set listener on the ListView
        ordersListView.setOnItemClickListener(itemClickListener);

        // Set listener on the button
        ordersShoppingBtn.setOnClickListener(buttonClickListener);

        // Called on each view creation, so the list is requested again whenever the view is
        // rebuilt.
        getOrders();

        LidyanaApplication.getmInstance().setScreenName(Constants.ORDERS_PAGE);
    }

    private void showEmptyView(){
        orderWithItemRL.setVisibility(View.GONE);
        orderWithoutItemRL.setVisibility(View.VISIBLE);
    }

    private void showOrdersView(){
        orderWithItemRL.setVisibility(View.VISIBLE);
        orderWithoutItemRL.setVisibility(View.GONE);
    }

    // Event Listener for the listview item
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position maps straight to the list index because no header or footer is added to
            // this ListView.
            LidyanaSalesItem lidyanaSalesItem = ordersItems.get(position);

            Bundle bundle = new Bundle();
            // The key must match the one OrderDetailsFragment reads, or the detail screen shows no
            // order and sends no request.
            bundle.putParcelable("lidyanaSalesItem", lidyanaSalesItem);
            ((AccountActivity) getActivity()).openOrderDetailsFragment(Constants.ORDERS_FRAGMENT_TAG, bundle);
        }
    };

    // Event Listener for the buttons
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only the begin-shopping button is registered with this listener; other ids are
            // ignored.
            switch(view.getId()){
                case R.id.orders_begin_shopping_btn:
                    // Finishing AccountActivity leaves the account screens and returns to the
                    // activity below it.
                    getActivity().finish();
                    break;

                default:
                    break;
            }
        }
    };

    /* ----------------------------------------------------------- */
    //  Http Process (Get Orders Service Call and Parsing)
    /* ----------------------------------------------------------- */

    private void getOrders(){

        try {
            ((AccountActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));

            // The URL is the base, the GET_SALES path and the JSON query string; a null body makes
            // Volley send a GET.
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_SALES + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // The emptiness check below reads the list only after parseSales returns.
                        LidyanaAPI.getInstance().parseSales(response, ordersItems);

                        // Zero orders shows the empty-state layout; the adapter is notified only
                        // when there are rows to show.
                        if(ordersItems.size() == 0)
                            showEmptyView();
                        else {
                            showOrdersView();
                            ordersListAdapter.notifyDataSetChanged();
                        }

                        ((AccountActivity) getActivity()).hideProgressBar();
                    }
                    catch (Exception e){ }
                }
            },  new Response.ErrorListener() {
                // On an error neither layout is switched, so the screen keeps its initial layout.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                }
            });
            // The tag lets Volley cancel this request together with others sharing it.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
        catch (JSONException jsonException) {
            // Reached only if building the query JSON fails, before the request is queued.
            jsonException.printStackTrace();
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
