/*
 * Loads the current user's wishlist from the server and shows it as a list, with a separate empty
 * layout when it has no items. onCreateView calls initialize, which binds the views, attaches an
 * adapter over the shared products list and starts the first load. Each load response clears and
 * refills that same list, switches between the list and empty layouts, and puts the item count in
 * the toolbar title. A remove request from the adapter sends its own request and then reloads the
 * whole list instead of editing it locally. The host must be an AccountActivity, since the code
 * casts to it for the toolbar title, progress bar and product-detail navigation.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaListProductAdapter;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment extends Fragment implements LidyanaListProductAdapter.LidyanaProductAdapterListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    private ListView wishlistListView;
    private LidyanaListProductAdapter lidyanaProductAdapter;

    private RelativeLayout wishlistWithItemRL;
    private PercentRelativeLayout wishlistWithoutItemRL;

    private Button shoppingBtn;

    /**
     * Created once in initialize and handed to the adapter. Loads clear and refill this same
     * object instead of assigning a new list, and positions from adapter callbacks index into it.
     */
    private ArrayList<LidyanaProduct> products;


    public WishlistFragment() {

        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        initialize(view);

        return view;
    }


    /**
     * Runs when a fragment transaction hides or shows this fragment. On becoming visible again it
     * resets the toolbar title, which other screens in the same activity may have changed; this
     * resets the plain header without the item count.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {

            setUIChanges();
        }
    }


    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * AccountActivity.
     */
    private void setUIChanges() {

        // Set Toolbar Title
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.wishlist_header));
    }


    private void initialize(View view) {

        wishlistListView = (ListView) view.findViewById(R.id.wishlist_list_view);
        wishlistWithItemRL = (RelativeLayout) view.findViewById(R.id.wishlist_with_item_rl);
        wishlistWithoutItemRL = (PercentRelativeLayout) view.findViewById(R.id.wishlist_without_item_rl);
        shoppingBtn = (Button) view.findViewById(R.id.wishlist_begin_shopping_btn);

        // The plain header appears at once; the count is added only when the load response
        // arrives.
        setUIChanges();

        // The list starts empty, so the adapter has nothing to show until getWishlist's response
        // fills it.
        products = new ArrayList<LidyanaProduct>();
        lidyanaProductAdapter = new LidyanaListProductAdapter(getContext(), products, this, LidyanaListProductAdapter.ProductListType.WISHLIST);
        wishlistListView.setAdapter(lidyanaProductAdapter);

        shoppingBtn.setOnClickListener(buttonClickListener);

        // Runs on every onCreateView, so a recreated view fetches the wishlist again.
        getWishlist();

        LidyanaApplication.getmInstance().setScreenName(Constants.WISHLIST_PAGE);
    }


    private void showEmptyView() {

        wishlistWithItemRL.setVisibility(View.GONE);
        wishlistWithoutItemRL.setVisibility(View.VISIBLE);
    }


    private void showWishlistView() {

        wishlistWithItemRL.setVisibility(View.VISIBLE);
        wishlistWithoutItemRL.setVisibility(View.GONE);
    }


    /**
     * Shows the progress bar and then requests the wishlist. The URL is the base URL, the
     * ADD_WISHLIST path and the uuid/cid JSON converted by LidyanaAPI into a string. Volley
     * delivers the response on the main thread, where the listener updates the views directly.
     */
    private void getWishlist() {

        try {

            ((AccountActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.ADD_WISHLIST + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // parseWishlistData fills the list passed to it, so the list is cleared
                        // first. Otherwise a reload after a removal would keep the old rows
                        // alongside the new ones.
                        products.clear();
                        LidyanaAPI.getInstance().parseWishlistData(response, products);

                        // Example: three parsed items show the list and set the title to the
                        // header followed by " (3)". Zero items show the empty layout and the
                        // plain header.
                        if (products.size() == 0) {

                            showEmptyView();
                            setUIChanges();
                        }

                        else {

                            showWishlistView();

                            // Set Toolbar Title
                            ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.wishlist_header) + " (" + products.size() + ")");
                        }

                        // The ListView redraws only after this notification, so it must follow the
                        // list change.
                        lidyanaProductAdapter.notifyDataSetChanged();

                        ((AccountActivity) getActivity()).hideProgressBar();
                    }

                    catch (Exception e) {
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Hide Progress Bar, unless the user has gone back before the reply came
                    if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                }
            });

            // Set Request Tag and Add to Queue
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            // The tag groups this request with others using the same constant, so the queue can
            // cancel them together.
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Removal is attempted only for logged-in users; others get a dialog prompting them to log in.
     * The request adds the product id to the uuid and cid and uses the same path constant as the
     * load.
     */
    private void removeFromWishlist(int position) {

        if (LidyanaAPI.getInstance().isLoggedIn(getContext()) != Constants.NOT_LOGGED_IN) {

            try {

                // An out-of-range position throws here, and the generic catch below swallows the
                // exception before any request is sent.
                LidyanaProduct lidyanaProduct = products.get(position);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", String.valueOf(lidyanaProduct.getProductID()));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.ADD_WISHLIST + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Reloading keeps the rows, the title count and the empty/list switch
                            // in line with the server instead of patching the list locally.
                            getWishlist();
                        }

                        catch (Exception e) {
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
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

        else {

            GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning), getString(R.string.product_wishlist_login_alert),
                    getString(R.string.product_wishlist_login), getString(R.string.general_cancel), this);
            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }


    /* Button Click Listener */

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Ends the hosting activity, returning to whatever screen opened it.
            getActivity().finish();
        }
    };


    /* For LidyanaListProductAdapter */

    @Override
    public void wishlistBtnClicked(int position) {

        removeFromWishlist(position);
    }


    @Override
    public void productClicked(int position) {

        // The clicked row's product is passed as a Parcelable under the key "lidyanaProduct",
        // along with this fragment's tag, so the activity knows which fragment opened the detail
        // screen.
        LidyanaProduct lidyanaProduct = products.get(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("lidyanaProduct", lidyanaProduct);

        ((AccountActivity) getActivity()).openProductDetailFragment(bundle, Constants.WISHLIST_FRAGMENT_TAG);
    }


    /* For GeneralDialogFragment */

    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {


    }


    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {


    }
}
