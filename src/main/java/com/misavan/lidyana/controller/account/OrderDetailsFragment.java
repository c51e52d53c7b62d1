/*
 * Shows one order: a header built from the sales item passed in the fragment arguments, a list of
 * the order's products and a footer with shipping and billing addresses, all filled from a single
 * server request. initialize creates the empty product list, both address objects and the adapter
 * before the request is queued, so the response callback can fill them in place. In the response,
 * parseSalesDetail fills the list and addresses, the adapter is notified, and only then is the
 * footer filled and attached. Without the argument no header is added and no request is sent, so
 * the list stays empty. The toolbar title is set on creation and again each time the fragment is
 * shown after being hidden.
 */
package com.misavan.lidyana.controller.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaOrderAdapter;
import com.misavan.lidyana.model.LidyanaAddress;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.model.LidyanaSalesItem;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {

    /**
     * Filled in place by parseSalesDetail and read by the adapter built over it in initialize, so
     * it must keep the same instance; notifyDataSetChanged is what refreshes the rows.
     */
    private ArrayList<LidyanaProduct> ordersDetailItems;
    private LidyanaSalesItem selectedLidyanaSalesItem;
    private LidyanaOrderAdapter ordersDetailListAdapter;
    private ListView orderDetailsListView;
    /**
     * Created empty in initialize and handed to parseSalesDetail with the item list;
     * setOrderAddresses reads both only after that call returns.
     */
    private LidyanaAddress billingAddress;
    private LidyanaAddress shippingAddress;
    /**
     * Inflated in initialize but added to the list only in setOrderAddresses, so it appears only
     * after a successful response.
     */
    private View orderDetailFooter;

    public OrderDetailsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Restores this fragment's title when it is shown again after a hide.
        if (!hidden) {
            setUIChanges();
        }
    }

    /**
     * Requires the host to be AccountActivity; any other activity makes the cast throw.
     */
    private void setUIChanges(){

        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.order_detail_header));
    }

    private void initialize(View view){

        orderDetailsListView = view.findViewById(R.id.order_detail_list_view);

        // Declare footer
        orderDetailFooter = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_order_detail, null);

        // Set here too because onHiddenChanged is not called on first creation.
        setUIChanges();

        // Created before any request so the response callback never reads a null list or address.
        ordersDetailItems = new ArrayList<>();
        billingAddress = new LidyanaAddress();
        shippingAddress = new LidyanaAddress();
        // Create the adapter for the order items
        ordersDetailListAdapter = new LidyanaOrderAdapter(getActivity(), ordersDetailItems);
        orderDetailsListView.setAdapter(ordersDetailListAdapter);

        // The sales item comes from OrdersFragment under this key; without it no header is added
        // and no request is made.
        if(getArguments() != null) {
            if (getArguments().getParcelable("lidyanaSalesItem") != null) {
                selectedLidyanaSalesItem = getArguments().getParcelable("lidyanaSalesItem");

                // Must run after selectedLidyanaSalesItem is set, since the header reads every
                // value from it.
                setOrderSummary(view);

                // Set listener on the ListView
                orderDetailsListView.setOnItemClickListener(itemClickListener);

                getOrderDetails();
            }
        }

        // Recorded whether or not an order was passed.
        LidyanaApplication.getmInstance().setScreenName(Constants.ORDER_DETAIL_PAGE);
    }

    /**
     * Builds the summary header from the passed sales item alone, with no server data.
     */
    private void setOrderSummary(View view){

        // Declare header
        View orderDetailHeader = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_order_detail, null);

        TextView orderDetailNoText = orderDetailHeader.findViewById(R.id.order_detail_no_value_text);
        TextView orderDetailDateText = orderDetailHeader.findViewById(R.id.order_detail_date_value_text);
        TextView orderDetailTotalText = orderDetailHeader.findViewById(R.id.order_detail_total_value_text);
        TextView orderDetailPaymentText = orderDetailHeader.findViewById(R.id.order_detail_payment_value_text);
        TextView orderDetailStatusText = orderDetailHeader.findViewById(R.id.order_detail_status_value_text);

        // Prefix shown before each header value.
        String holderText = ":  ";

        // Reorder the leading yyyy-MM-dd of the create date to dd/MM/yyyy
        String[] dateParts = selectedLidyanaSalesItem.getCreateDate().substring(0,10).split("-");
        // Requires the create date to have at least 10 characters with two dashes in them;
        // otherwise substring or the array access throws, and nothing in initialize catches it.
        String dateFormatText = dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];

        orderDetailNoText.setText(holderText + String.valueOf(selectedLidyanaSalesItem.getSalesID()));
        orderDetailDateText.setText(holderText + dateFormatText);
        // The grand total goes through LidyanaAPI.formatPrice with this fragment's context rather
        // than being shown raw.
        orderDetailTotalText.setText(holderText + LidyanaAPI.getInstance().formatPrice(getContext(), selectedLidyanaSalesItem.getGrandTotal()));
        orderDetailPaymentText.setText(holderText + selectedLidyanaSalesItem.getPaymentType());
        orderDetailStatusText.setText(holderText + selectedLidyanaSalesItem.getStatus());

        // A header view takes list position 0, so any position given to onItemClick is one more
        // than the product's index.
        orderDetailsListView.addHeaderView(orderDetailHeader);
    }

    /**
     * Called only from the success callback, after parseSalesDetail has filled both addresses.
     */
    private void setOrderAddresses() {

        TextView orderShippingName = orderDetailFooter.findViewById(R.id.order_detail_shipping_name);
        TextView orderShippingAddress = orderDetailFooter.findViewById(R.id.order_detail_shipping_address);
        TextView orderShippingAddressDetail = orderDetailFooter.findViewById(R.id.order_detail_shipping_address_detail);
        TextView orderShippingPhone = orderDetailFooter.findViewById(R.id.order_detail_shipping_phone);
        TextView orderBillingName = orderDetailFooter.findViewById(R.id.order_detail_billing_name);
        TextView orderBillingAddress = orderDetailFooter.findViewById(R.id.order_detail_billing_address);
        TextView orderBillingAddressDetail = orderDetailFooter.findViewById(R.id.order_detail_billing_address_detail);
        TextView orderBillingPhone = orderDetailFooter.findViewById(R.id.order_detail_billing_phone);

        // Capitalises only the first letter of each name and keeps the rest unchanged.
        String shippingName = capitalizeName(shippingAddress.getFirstName()) + " " + capitalizeName(shippingAddress.getLastName());
        // The detail line joins district, city and country code with slashes.
        String shippingAddressDetail = shippingAddress.getDistrict() + "/" + shippingAddress.getCity() + "/" + shippingAddress.getCountryCode();

        orderShippingName.setText(shippingName);
        orderShippingAddress.setText(shippingAddress.getAddress());
        orderShippingAddressDetail.setText(shippingAddressDetail);
        orderShippingPhone.setText(shippingAddress.getPhone());

        String billingName = capitalizeName(billingAddress.getFirstName()) + " " + capitalizeName(billingAddress.getLastName());
        String billingAddressDetail = billingAddress.getDistrict() + "/" + billingAddress.getCity() + "/" + billingAddress.getCountryCode();

        orderBillingName.setText(billingName);
        orderBillingAddress.setText(billingAddress.getAddress());
        orderBillingAddressDetail.setText(billingAddressDetail);
        orderBillingPhone.setText(billingAddress.getPhone());

        // The footer is attached here, below the product rows.
        orderDetailsListView.addFooterView(orderDetailFooter);

    }

    // An empty name stays empty, because substring(0, 1) throws on an empty string.
    private String capitalizeName(String name) {
        // toUpperCase uses the device's default locale; for example "aBC" becomes "ABC" and "abc"
        // becomes "Abc", while a null name throws.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    // Event Listener for the listview item
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Row clicks do nothing here; if used, the position would count the header at 0.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  }
    };

    /* ----------------------------------------------------------- */
    //  Http Process (Get Order Details Service Call and Parsing)
    /* ----------------------------------------------------------- */

    private void getOrderDetails(){

        // Shows the progress bar before queueing; each path through the two Volley callbacks hides
        // it if the activity is still attached.
        try {
            ((AccountActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            // The sale id is sent as a string, read from the item passed in the arguments.
            jsonObject.put("saleId", String.valueOf(selectedLidyanaSalesItem.getSalesID()));

            // The query is the base URL, the GET_SALE path and the JSON turned into a string by
            // convertFromJSONToString; with a null body, Volley's JsonObjectRequest sends a GET.
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_SALE + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Order matters: the list and addresses are filled first, then the adapter
                        // is notified, then the footer reads the addresses.
                        LidyanaAPI.getInstance().parseSalesDetail(response, ordersDetailItems, billingAddress, shippingAddress);
                        ordersDetailListAdapter.notifyDataSetChanged();
                        // Runs before hideProgressBar, so a failure in it also goes to the catch
                        // below.
                        setOrderAddresses();
                        ((AccountActivity) getActivity()).hideProgressBar();
                    }
                    catch (Exception e){
                        // Also reached when the user has gone back before the reply came.
                        if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                    }
                }
            },  new Response.ErrorListener() {
                // On a network or server error the list, header and addresses keep whatever they
                // already held.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                }
            });
            // Volley can cancel all queued requests carrying this tag at once.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            // Queued on the shared request queue from the HttpHandler singleton; the reply arrives
            // later through the callbacks above.
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
        catch (JSONException jsonException) {
            // Reached only if building the query JSON fails, before anything is queued.
            jsonException.printStackTrace();
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }
}
