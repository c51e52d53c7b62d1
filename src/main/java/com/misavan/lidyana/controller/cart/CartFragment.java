/*
 * Shows the shopping cart fetched from the server and lets the user change quantities, delete
 * items, toggle gift packaging and go on to payment. initialize binds the views, inflates a footer
 * that holds the totals, attaches an adapter over cartElements and starts the fetch. Each adapter
 * callback leads to one request built like the fetch: uuid and cid plus item fields, converted
 * into the URL after the base URL and a path constant. Responses update cartElements or the single
 * item in place, then recompute the total and the toolbar count. The cart summary from the last
 * fetch supplies the gift fee for the info dialog. The host must be a CartActivity for the casts
 * to succeed.
 */
package com.misavan.lidyana.controller.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaCartAdapter;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.model.LidyanaCart;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements LidyanaCartAdapter.LidyanaCartAdapterListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    private ListView cartListView;
    private LidyanaCartAdapter cartListAdapter;

    private RelativeLayout cartWithItemRL;
    private RelativeLayout cartWithoutItemRL;

    private TextView cartTotalAmountText;
    private TextView cartGeneralAmountText;

    private Button startShoppingButton;
    private Button completeShoppingButton;

    /**
     * Shared with the adapter. parseCartData fills it, and changeCart edits it in place; adapter
     * callback indexes refer to positions in it.
     */
    private ArrayList<LidyanaProduct> cartElements;
    /**
     * Assigned only in the fetch response, so it stays null until a cart has been parsed;
     * giftInfoBtnClicked reads the gift fee from it.
     */
    private LidyanaCart lidyanaCart;

    /**
     * Rebuilt from zero on every calculateTotalAmount call, never adjusted by difference.
     */
    private float totalAmount;


    public CartFragment() {

        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        initialize(view);

        return view;
    }


    /**
     * Uses Activity.setTitle for the plain header; titles with an item count go through
     * CartActivity.setToolbarTitle instead.
     */
    private void setUIChanges() {

        // Set Toolbar Title
        getActivity().setTitle(getString(R.string.cart_header));
    }


    private void initialize(View view) {

        cartListView = (ListView) view.findViewById(R.id.cart_list_view);
        cartWithItemRL = (RelativeLayout) view.findViewById(R.id.cart_with_item_rl);
        cartWithoutItemRL = (RelativeLayout) view.findViewById(R.id.cart_without_item_rl);
        startShoppingButton = (Button) view.findViewById(R.id.cart_begin_shopping_btn);
        completeShoppingButton = (Button) view.findViewById(R.id.cart_complete_shopping_btn);

        // The footer is a separate layout, not part of fragment_cart. Its two TextViews are kept
        // in fields so calculateTotalAmount can write the totals into it.
        LayoutInflater layoutinflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerCartView = layoutinflater.inflate(R.layout.footer_cart, null);
        cartTotalAmountText = (TextView) footerCartView.findViewById(R.id.cart_total_amount_text);
        cartGeneralAmountText = (TextView) footerCartView.findViewById(R.id.cart_general_amount_text);

        setUIChanges();

        cartElements = new ArrayList<LidyanaProduct>();
        cartListAdapter = new LidyanaCartAdapter(getActivity(), cartElements, this);
        cartListView.setAdapter(cartListAdapter);
        // The footer scrolls as the last row after the cart items. It is not selectable, so a
        // refilled list keeps its first row in view rather than the footer that was alone in it.
        cartListView.addFooterView(footerCartView, null, false);

        startShoppingButton.setOnClickListener(buttonClickListener);
        completeShoppingButton.setOnClickListener(buttonClickListener);

        // The first fetch runs on every onCreateView, so a recreated view reloads the cart from
        // the server.
        getCarts();

        LidyanaApplication.getmInstance().setScreenName(Constants.CART_PAGE);
    }


    private void showEmptyView() {

        cartWithItemRL.setVisibility(View.GONE);
        cartWithoutItemRL.setVisibility(View.VISIBLE);
        startShoppingButton.setVisibility(View.VISIBLE);
        completeShoppingButton.setVisibility(View.GONE);
    }


    private void showCartView() {

        cartWithItemRL.setVisibility(View.VISIBLE);
        cartWithoutItemRL.setVisibility(View.GONE);
        startShoppingButton.setVisibility(View.GONE);
        completeShoppingButton.setVisibility(View.VISIBLE);
    }


    /**
     * Sums unit price times quantity over every item, using the special price whenever it is
     * nonzero, and casts the running sum back to float after each item. Example: price 50, special
     * 0, quantity 2 adds 100; price 50, special 40, quantity 3 adds 120; the total is 220.
     */
    private void calculateTotalAmount() {

        totalAmount = 0;

        for (int i = 0 ; i < cartElements.size() ; i ++) {

            LidyanaProduct cartProduct = cartElements.get(i);

            // A special price of 0 is read as "no special price", so the regular price is charged.
            if (cartProduct.getSpecialPrice() == 0) {

                totalAmount = (float)(totalAmount + (cartProduct.getPrice() * cartProduct.getQuantity()));
            }

            else {

                totalAmount = (float)(totalAmount + (cartProduct.getSpecialPrice() * cartProduct.getQuantity()));
            }
        }

        // Both footer fields receive the same formatted total.
        cartTotalAmountText.setText(LidyanaAPI.getInstance().formatPrice(getContext(), totalAmount));
        cartGeneralAmountText.setText(LidyanaAPI.getInstance().formatPrice(getContext(), totalAmount));
    }

    /* Functions */

    private void getCarts() {

        System.out.println("Get Carts");

        try {

            ((CartActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_CART + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    System.out.println("Response " + response);

                    try {

                        // The summary is stored for the gift fee. The adapter is notified before
                        // the total is computed, and the total reads the refreshed cartElements.
                        lidyanaCart = LidyanaAPI.getInstance().parseCartData(response, cartElements);
                        cartListAdapter.notifyDataSetChanged();

                        calculateTotalAmount();

                        // Example: two parsed items show the cart layout with the header followed
                        // by " (2)". Zero items show the empty layout, the start-shopping button
                        // and the plain header.
                        if (cartElements.size() == 0) {

                            showEmptyView();
                            setUIChanges();
                        }

                        else {

                            showCartView();

                            // Set Toolbar Title
                            ((CartActivity) getActivity()).setToolbarTitle(getString(R.string.cart_header) + " (" + cartElements.size() + ")");
                        }

                        // Hide Progress Bar
                        ((CartActivity) getActivity()).hideProgressBar();
                    }

                    catch (Exception e) {

                        // The cart may have been closed before the reply came.
                        if (getActivity() != null) ((CartActivity) getActivity()).hideProgressBar();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hide Progress Bar
                    ((CartActivity) getActivity()).hideProgressBar();
                }
            });

            // Set Request Tag and Add to Queue
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * A quantity of 0 means deletion; any other value sets the item's quantity. The product is
     * taken from the list before the request, so the response acts on that object even if rows
     * move meanwhile.
     */
    private void changeCart(final int index, final int quantity) {

        System.out.println("Change Carts");

        try {

            final LidyanaProduct lidyanaProduct = cartElements.get(index);

            ((CartActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("productId", lidyanaProduct.getProductID());
            jsonObject.put("qty", quantity);

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.ADD_CART + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        if (quantity == 0) {

                            // The item is removed locally only when parseRemoveCartData reports
                            // success. Otherwise the list is unchanged, but the total is still
                            // recomputed below.
                            boolean isDeleted = LidyanaAPI.getInstance().parseRemoveCartData(response);

                            if (isDeleted) {

                                // Removes the captured object rather than the original index.
                                cartElements.remove(lidyanaProduct);
                                cartListAdapter.notifyDataSetChanged();

                                if (cartElements.size() == 0) {

                                    showEmptyView();
                                    setUIChanges();
                                }

                                else {

                                    // Set Toolbar Title
                                    ((CartActivity) getActivity()).setToolbarTitle(getString(R.string.cart_header) + " (" + cartElements.size() + ")");
                                }
                            }
                        }

                        else {

                            // The response is not parsed here; the new quantity is applied
                            // locally. The title counts rows, not units, so raising an item from 1
                            // to 3 in a two-row cart keeps " (2)" while the total rises.
                            lidyanaProduct.setQuantity(quantity);

                            // Set Toolbar Title
                            ((CartActivity) getActivity()).setToolbarTitle(getString(R.string.cart_header) + " (" + cartElements.size() + ")");
                        }

                        calculateTotalAmount();

                        // Marks the activity result as OK, so a caller that started this activity
                        // for a result receives RESULT_OK when it finishes.
                        getActivity().setResult(Activity.RESULT_OK);

                        // Hide Progress Bar
                        ((CartActivity) getActivity()).hideProgressBar();
                    }

                    catch (Exception e) {

                        // The cart may have been closed before the reply came.
                        if (getActivity() != null) ((CartActivity) getActivity()).hideProgressBar();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hide Progress Bar
                    ((CartActivity) getActivity()).hideProgressBar();
                }
            });

            // Set Request Tag and Add to Queue
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Sends the gift-packaging choice for one item. The local flag changes only in the success
     * listener; on error the progress bar is hidden and the flag is left as it was.
     */
    private void giftChecked(final int index, final boolean isChecked) {

        System.out.println("Gift Checked Carts");

        try {

            final LidyanaProduct lidyanaProduct = cartElements.get(index);

            ((CartActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("productId", lidyanaProduct.getProductID());

            // The gift flag is sent as the string "1" or "0". The response is not read; the item
            // keeps the flag, so a row bound again shows it.
            if (isChecked) {

                jsonObject.put("value", "1");
            }

            else {

                jsonObject.put("value", "0");
            }

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GIFT_PACKAGE + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // Stored as 1 or 0 to match the value sent.
                        lidyanaProduct.setGiftPackaged(isChecked ? 1 : 0);

                        // Hide Progress Bar
                        ((CartActivity) getActivity()).hideProgressBar();
                    }

                    catch (Exception e) {
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hide Progress Bar
                    ((CartActivity) getActivity()).hideProgressBar();
                }
            });

            // Set Request Tag and Add to Queue
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        catch (Exception e) {

            e.printStackTrace();
        }
    }


    /* Button Click Listener */

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Start shopping closes the activity. Complete shopping sends users who are not logged
            // in to login, and opens the web view in payment mode for the rest.
            switch (view.getId()) {

                case R.id.cart_begin_shopping_btn:

                    getActivity().finish();
                    break;


                case R.id.cart_complete_shopping_btn:

                    if (LidyanaAPI.getInstance().isLoggedIn(getContext()) == Constants.NOT_LOGGED_IN) {

                        ((CartActivity) getActivity()).openLoginActivity();
                    }

                    else {

                        Bundle bundle = new Bundle();
                        bundle.putInt("webViewType", Constants.WEB_VIEW_PAYMENT);

                        ((CartActivity) getActivity()).openWebViewFragment(bundle);
                    }
                    break;

                default:

                    break;
            }
        }
    };


    /* For LidyanaCartAdapter */

    @Override
    public void giftInfoBtnClicked(int index) {

        // Chooses the dialog text from the item's gift package value: 0 gives the no-gift warning;
        // any other value fills the gift warning with the formatted fee from lidyanaCart.
        LidyanaProduct lidyanaProduct = cartElements.get(index);

        String warning = "";

        if (lidyanaProduct.getGiftPackage() == 0) {

            warning = getString(R.string.cart_no_gift_warning);
        }

        else {

            warning = String.format(getString(R.string.cart_gift_warning), LidyanaAPI.getInstance().formatPrice(getContext(), lidyanaCart.getGiftPackageFee()));
        }

        // The dialog has a single confirm button, with this fragment as its listener.
        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning), warning,
                getString(R.string.general_confirm), this);
        generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }


    @Override
    public void deleteProductBtnClicked(int index) {

        // Deletion is expressed as a change to quantity 0, which changeCart handles through the
        // remove path.
        changeCart(index, 0);
    }


    @Override
    public void addToCartBtnClicked(int index, int quantity) {

        // The quantity from the adapter is sent unchanged; 0 would also take the deletion path.
        changeCart(index, quantity);
    }


    @Override
    public void giftCheckChanged(int index, boolean isChecked) {

        giftChecked(index, isChecked);
    }


    /* For GeneralDialogFragment */

    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {


    }


    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {


    }
}
