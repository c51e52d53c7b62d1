/*
 * Shows one product's detail page and lets the user act on it: share it, toggle it in the
 * wishlist, pick a size or a personal note and add it to the cart, or leave an email for a
 * back-in-stock notice. The product arrives as a parcelable argument and is drawn at once with the
 * fields it already holds. A detail request then fills that same object in place, and its response
 * handler draws images, other colours, sizes, customization, delivery and description. The fixed
 * buttons share one click listener, and the host is either MainActivity or AccountActivity, so
 * most navigation and progress-bar calls check which one it is and cast to it. Dialogs shown here
 * report back through the dialog-click callbacks, which tell them apart by comparing against the
 * stored wishlist and cart dialog references.
 */
package com.misavan.lidyana.controller.product;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.account.AccountActivity;
import com.misavan.lidyana.custom.adapter.LidyanaPagerAdapter;
import com.misavan.lidyana.custom.adapter.SpinnerAdapter;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.model.LidyanaSize;
import com.misavan.lidyana.utility.Constants;
import com.misavan.lidyana.utility.Validator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog callbacks so GeneralDialogFragment buttons come back here, and the pager
 * listener so a tap on a product image opens the image viewer at that page.
 */
public class ProductDetailFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener, LidyanaPagerAdapter.ViewPagerListener {

    /**
     * Private variables
     */
    private TextView productDetailBrand;
    private TextView productDetailName;
    private TextView productDetailPrice;
    private TextView productDetailCustomizationText;
    private ImageView productDetailCustomizationActionImage;
    private TextView productDetailTypeText;
    private ImageView productDetailTypeImage;
    private ImageView productDetailWishlistImage;
    private ImageView productDetailShareImage;
    private ProgressBar productDetailWishlistProgressBar;
    private RelativeLayout productDetailTypeRL;
    private RelativeLayout productDetailOtherProductsRL;
    private LinearLayout productDetailOtherProductsLL;
    private Spinner productChooseSizeSpinner;
    /**
     * Rebuilt on every loadSize call; its first row is the size prompt, so spinner positions are
     * one ahead of indices into the product's size list.
     */
    private SpinnerAdapter productChooseSizeSpinnerAdapter;
    private ViewPager productDetailPager;
    private RelativeLayout productDetailSizesRL;
    private RelativeLayout productDetailCustomizationRL;
    private RelativeLayout productDetailCustomizationResultRL;
    private RelativeLayout productDetailDeliveryRL;
    private RelativeLayout productDetailDescriptionRL;
    private TextView productDetailDeliveryText;
    /**
     * The product shown; taken from the "lidyanaProduct" argument and then filled in place by the
     * detail response, so other colours, sharing and the cart all read the updated values from
     * this same object.
     */
    private LidyanaProduct lidyanaProduct;
    private LidyanaPagerAdapter lidyanaPagerAdapter;
    /**
     * One dot per product image, in page order; null until the first images load, which
     * updatePageIndicators checks.
     */
    private ImageView[] pageIndicators;
    private Button productDetailCartBtn;
    private LinearLayout pageIndicatorLL;
    /**
     * Last settled pager page, used to update the dots only when the page actually changes; it
     * starts at 0, matching the first page shown.
     */
    private int lastPosition;

    /**
     * Kept so the dialog callbacks can tell the login prompt apart from other dialogs by
     * reference; it is reassigned each time the prompt is shown.
     */
    private GeneralDialogFragment wishlistDialog;
    /**
     * Likewise for the added-to-cart dialog, whose confirm button opens the cart and whose cancel
     * button goes back.
     */
    private GeneralDialogFragment cartDialog;

    /**
     * Overriden methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because a fragment returns its view
        // unattached and the fragment manager adds it.
        View view = null;
        view = inflater.inflate(R.layout.fragment_product_detail, container, false);

        // Binds views and queues the detail request before the view is returned, so loading starts
        // as soon as the page is created.
        initialize(view);

        return view;
    }

    /**
     * Runs when the fragment manager shows or hides this fragment; on showing, the host's toolbar
     * and the pager height are set again for this page, since other screens change them while this
     * one is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden == false) {
            setUIChanges();
        }
    }

    /* Private methods */
    private void setUIChanges() {
        // Under MainActivity the tab bar, search and cart are hidden and the logo turned off so
        // the toolbar shows just the brand name; under any other host the cast assumes
        // AccountActivity and only the title is set.
        if(getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideTabLayout();
            mainActivity.setToolbarTitle(lidyanaProduct.getBrandName());
            mainActivity.hideSearchView();
            mainActivity.hideCart();
            mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(false);
        } else {
            ((AccountActivity) getActivity()).setToolbarTitle(lidyanaProduct.getBrandName());
        }

        // The image pager takes 55 percent of the screen height, truncated to whole pixels; a
        // screen 1920 pixels tall gives 1056.
        int height = ((int) ((LidyanaAPI.getInstance().getScreenSize(getContext()).y * 0.55)));
        RelativeLayout.LayoutParams rlpImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rlpImage.height = height;
        productDetailPager.setLayoutParams(rlpImage);
    }

    /**
     * Binds every view, reads the product, draws what it already has, wires the listeners and
     * finally sends the detail request.
     */
    private void initialize(View view) {
        productDetailBrand = (TextView) view.findViewById(R.id.product_detail_brand_text);
        productDetailName = (TextView) view.findViewById(R.id.product_detail_name_text);
        productDetailPrice = (TextView) view.findViewById(R.id.product_detail_price_text);

        productDetailTypeText = (TextView) view.findViewById(R.id.product_detail_type_text);
        productDetailTypeImage = (ImageView) view.findViewById(R.id.product_detail_type_image);

        productDetailWishlistImage = (ImageView) view.findViewById(R.id.product_detail_wishlist_image_view);
        productDetailShareImage = (ImageView) view.findViewById(R.id.product_detail_share_image_view);
        productDetailWishlistProgressBar = (ProgressBar) view.findViewById(R.id.product_detail_wishlist_progress_bar);

        productDetailTypeRL = (RelativeLayout) view.findViewById(R.id.product_detail_type_rl);

        productDetailOtherProductsLL = (LinearLayout) view.findViewById(R.id.product_detail_other_products_ll);
        productDetailOtherProductsRL = (RelativeLayout) view.findViewById(R.id.product_detail_other_products_rl);

        productChooseSizeSpinner = (Spinner) view.findViewById(R.id.product_detail_size_spinner);

        productDetailSizesRL = (RelativeLayout) view.findViewById(R.id.product_detail_size_rl);

        productDetailCustomizationRL = (RelativeLayout) view.findViewById(R.id.product_detail_customization_rl);
        productDetailCustomizationResultRL = (RelativeLayout) view.findViewById(R.id.product_detail_customization_result_rl);
        productDetailCustomizationText = (TextView) view.findViewById(R.id.product_detail_customization_result_header);
        productDetailCustomizationActionImage = (ImageView) view.findViewById(R.id.product_detail_customization_action_image);

        productDetailDeliveryRL = (RelativeLayout) view.findViewById(R.id.product_detail_delivery_view_rl);
        productDetailDeliveryText = (TextView) view.findViewById(R.id.product_detail_delivery_text);

        productDetailDescriptionRL = (RelativeLayout) view.findViewById(R.id.product_detail_description_rl);

        productDetailPager = (ViewPager) view.findViewById(R.id.product_detail_pager);

        productDetailCartBtn = (Button) view.findViewById(R.id.product_detail_add_cart_button);

        pageIndicatorLL = (LinearLayout) view.findViewById(R.id.product_detail_page_indicator_ll);

        // The product must be read before setUIChanges and loadInfo below, both of which read its
        // brand and other fields.
        if(getArguments() != null && getArguments().getParcelable("lidyanaProduct") != null) {
            lidyanaProduct = getArguments().getParcelable("lidyanaProduct");
        }

        setUIChanges();

        loadInfo();

        // The cart button stays hidden until the detail response has said whether the product is
        // in stock, since its click handler branches on that flag.
        productDetailCartBtn.setVisibility(View.GONE);

        productDetailWishlistImage.setOnClickListener(buttonClickListener);
        productDetailShareImage.setOnClickListener(buttonClickListener);

        productDetailCustomizationActionImage.setOnClickListener(buttonClickListener);
        productDetailCustomizationResultRL.setOnClickListener(buttonClickListener);

        productDetailDescriptionRL.setOnClickListener(buttonClickListener);

        productDetailCartBtn.setOnClickListener(buttonClickListener);

        // Moves the dot highlight as the user swipes between images.
        productDetailPager.addOnPageChangeListener(pageChangeListener);

        productDetailBrand.setOnClickListener(buttonClickListener);

        // Sent after every view and listener is in place, because its response handler writes into
        // these views.
        getProductDetails();

        // Records a product-view event with the Adjust SDK each time this page is built.
        AdjustEvent event = new AdjustEvent("YOUR_PRODUCT_VIEW_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }

    /**
     * Clears any existing dots first so reloading images does not add a second set. Each dot is 10
     * dp square with a 10-pixel right gap, since setMargins takes pixels rather than dp. All start
     * in the active look; the caller then runs updatePageIndicators to dim all but one.
     */
    private void addPageIndicator(int pageSize) {
        removePageIndicators();

        pageIndicators = new ImageView[pageSize];

        for (int i = 0; i < pageSize; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.mipmap.counter_dot_active);

            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                    (int) LidyanaAPI.getInstance().convertDpToPixel(10, getContext()),
                    (int) LidyanaAPI.getInstance().convertDpToPixel(10, getContext()));
            indicatorLayoutParams.setMargins(0, 0, 10, 0);

            imageView.setLayoutParams(indicatorLayoutParams);

            pageIndicatorLL.addView(imageView);
            pageIndicators[i] = imageView;
        }
    }

    /**
     * Highlights the dot at index and dims every other one; an index outside the array leaves all
     * dots dimmed. Does nothing before addPageIndicator has created the array.
     */
    private void updatePageIndicators(int index) {
        if (pageIndicators != null) {
            for (int i = 0; i < pageIndicators.length; i++) {
                ImageView imageView = pageIndicators[i];
                if (i == index) {
                    imageView.setBackgroundResource(R.mipmap.counter_dot_active);
                } else {
                    imageView.setBackgroundResource(R.mipmap.counter_dot_inactive);
                }
            }
        }
    }

    /**
     * Removes every dot view from the row; the dot array itself is replaced by the next
     * addPageIndicator call.
     */
    private void removePageIndicators() {
        if (pageIndicatorLL != null) {
            pageIndicatorLL.removeAllViews();
        }
    }

    /**
     * Shares the brand name and, on the next line, the site base URL joined with the product's
     * path, as plain text.
     */
    private void shareBtnClicked() {
        String textToShare = lidyanaProduct.getBrandName()
                + "\n" + Constants.LIDYANA_URL + lidyanaProduct.getUrlPath();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");

        // With no app able to take plain text, startActivity throws ActivityNotFoundException;
        // catching it keeps the tap from crashing the page, and nothing is shown to the user.
        try {
            getContext().startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Asks for the personal note, using the product's customization text as the prompt.
     */
    private void showCustomizationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.product_customization));
        builder.setMessage(lidyanaProduct.getCustomizationText());

        final EditText input = new EditText(getContext());
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.general_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = input.getText().toString();

                // A blank or whitespace-only entry leaves the header text in place, so addToCart
                // still treats the note as missing and warns. A non-blank entry replaces the
                // header and switches the icon to clear, so the next tap on the row or icon erases
                // the note.
                if(inputText.trim().length() == 0) {

                } else {
                    productDetailCustomizationText.setText(inputText);
                    productDetailCustomizationActionImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_clear));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the row keeps whatever it held before.
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Offers a back-in-stock notice by email, with the field prefilled from the address LidyanaAPI
     * has stored.
     */
    private void showStockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.product_out_of_stock_header));
        builder.setMessage(getString(R.string.login_email));

        final EditText input = new EditText(getContext());
        input.setText(LidyanaAPI.getInstance().getEmail(getContext()));
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.product_out_of_stock_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = input.getText().toString();

                // Only an address that passes Validator.validateEmail is sent; anything else shows
                // a warning dialog and sends nothing, and the user must tap the cart button again
                // to retry.
                if(Validator.validateEmail(email)) {
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // This endpoint takes the id under "product_id", unlike the "productId"
                        // key that the detail, wishlist and cart requests use.
                        jsonObject.put("product_id", lidyanaProduct.getProductID());
                        jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                        jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
                        jsonObject.put("email", email);

                        // The JSON fields are turned into URL text by convertFromJSONToString and
                        // appended after the endpoint; with a null body, Volley's
                        // JsonObjectRequest sends a GET.
                        String URL = LidyanaAPI.getInstance().getLidyanaBaseURL()
                                + Constants.STOCK_WARNING + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
                        System.out.println("URL " + URL + " - " + jsonObject);

                        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                (URL, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        System.out.println("Response " + response);
                                        try {
                                            // Success is reported in a GeneralDialogFragment with
                                            // this fragment as listener; it matches neither stored
                                            // dialog, so onDialogOKClicked takes no action for it.
                                            GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                                                    getString(R.string.general_warning), getString(R.string.product_out_of_stock_email_success),
                                                    getString(R.string.general_confirm), ProductDetailFragment.this);
                                            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                                            hideProgressBar();
                                        } catch (Exception ex) {
                                            // A failure while building or showing the success
                                            // dialog still ends with an attempt to hide the
                                            // progress bar.
                                            hideProgressBar();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        System.out.println("Error " + error.getLocalizedMessage());
                                        hideProgressBar();
                                    }
                                });
                        // Tagging lets Volley cancel every request carrying this tag in one call.
                        jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                        HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                            getString(R.string.general_warning), getString(R.string.product_out_of_stock_email_warning),
                            getString(R.string.general_confirm), ProductDetailFragment.this);
                    generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }
        });
        builder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds a new pager adapter over the product's image URLs with this fragment as its click
     * listener. It then resets the dots to one per image and returns to the first page with dot 0
     * highlighted.
     */
    private void loadImages() {
        lidyanaPagerAdapter = new LidyanaPagerAdapter(getContext(), lidyanaProduct.getImageURLs(), LidyanaPagerAdapter.LidyanaPagerType.PAGER_TYPE_PRODUCT, this);
        productDetailPager.setAdapter(lidyanaPagerAdapter);

        removePageIndicators();
        addPageIndicator(lidyanaProduct.getImageURLs().size());
        // Without this call, every dot would keep the active look set by addPageIndicator.
        updatePageIndicators(0);
        productDetailPager.setCurrentItem(0);
    }

    /**
     * Brand, name, corner badge and price as the product holds them: first as it was handed in,
     * then again once the detail response has filled it, since another colour comes in holding
     * the previous product's values with only its id changed.
     */
    private void loadInfo() {
        productDetailBrand.setText(lidyanaProduct.getBrandName());
        productDetailName.setText(lidyanaProduct.getName());
        // A nonzero discount wins over the new flag: a product with discount 20 and isNew 1 shows
        // the sale icon and "%20". Only isNew exactly 1 shows the new badge; otherwise all three
        // badge views are hidden.
        if (lidyanaProduct.getDiscountRate() != 0) {
            productDetailTypeImage.setVisibility(View.VISIBLE);
            productDetailTypeText.setVisibility(View.VISIBLE);
            productDetailTypeRL.setVisibility(View.VISIBLE);

            productDetailTypeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_sale));
            productDetailTypeText.setText("%" + lidyanaProduct.getDiscountRate());
        } else if (lidyanaProduct.getIsNew() == 1) {
            productDetailTypeImage.setVisibility(View.VISIBLE);
            productDetailTypeText.setVisibility(View.VISIBLE);
            productDetailTypeRL.setVisibility(View.VISIBLE);

            productDetailTypeImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_new));
            productDetailTypeText.setText(getContext().getString(R.string.product_new_product));
        } else {
            productDetailTypeImage.setVisibility(View.GONE);
            productDetailTypeText.setVisibility(View.GONE);
            productDetailTypeRL.setVisibility(View.GONE);
        }
        productDetailPrice.setText(LidyanaAPI.getInstance().formatPrice(getContext(), lidyanaProduct, false));
    }

    /**
     * Adds a thumbnail for each related product id other than the shown one; a null id list hides
     * the whole section.
     */
    private void loadColors() {
        if (lidyanaProduct.getRelatedProductIDs() == null) {
            productDetailOtherProductsRL.setVisibility(View.GONE);
        } else {
            productDetailOtherProductsRL.setVisibility(View.VISIBLE);

            for (int i = 0; i < lidyanaProduct.getRelatedProductIDs().size(); i++) {
                String productID = lidyanaProduct.getRelatedProductIDs().get(i);

                // Ids arrive as strings and are parsed with Long.valueOf, which throws
                // NumberFormatException on non-numeric text; inside the detail response that
                // exception lands in the handler's catch.
                if (Long.valueOf(productID) != lidyanaProduct.getProductID()) {
                    String imageURL = LidyanaAPI.getInstance().getImageURL(Long.valueOf(productID), "first", lidyanaProduct.getLastModifyImage());

                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    // Each thumbnail sits in a frame with 15 dp on both sides, and the frame's
                    // grey border drawable shows through the 3 dp margin around the image.
                    LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    relParams.rightMargin = (int) LidyanaAPI.getInstance().convertDpToPixel(15, getContext());
                    relParams.leftMargin = (int) LidyanaAPI.getInstance().convertDpToPixel(15, getContext());
                    relativeLayout.setLayoutParams(relParams);
                    relativeLayout.setBackgroundResource(R.drawable.button_border_grey);

                    ImageView imageView = new ImageView(getContext());
                    int height = (int) LidyanaAPI.getInstance().convertDpToPixel(180, getContext());
                    // The width is two thirds of the 180 dp height, divided first and so
                    // truncated: if 180 dp converts to 360 pixels, the width is 360 / 3 = 120,
                    // times 2 = 240.
                    int width = (height / 3) * 2;
                    RelativeLayout.LayoutParams rlpImage = new RelativeLayout.LayoutParams(
                            width,
                            height);
                    int margin = (int) LidyanaAPI.getInstance().convertDpToPixel(3, getContext());
                    rlpImage.rightMargin = margin;
                    rlpImage.leftMargin = margin;
                    rlpImage.topMargin = margin;
                    rlpImage.bottomMargin = margin;
                    imageView.setLayoutParams(rlpImage);
                    relativeLayout.addView(imageView);

                    productDetailOtherProductsLL.addView(relativeLayout);

                    Picasso
                            .with(getContext())
                            .load(imageURL)
                            .placeholder(R.mipmap.product_placeholder_bg)
                            .into(imageView);

                    // The tag is the index into the related-id list, not the thumbnail's place in
                    // the row, because the shown product is skipped without a separate counter.
                    // With ids A, B, C and B shown, A is tagged 0 and C is tagged 2.
                    imageView.setTag(Integer.valueOf(i));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            long selectedProductID = Long.valueOf(lidyanaProduct.getRelatedProductIDs().get(index));

                            // Guards against repeated taps: after the first tap sets the id, a
                            // second tap on the same thumbnail matches it and does nothing.
                            if (selectedProductID != lidyanaProduct.getProductID()) {
                                // Only the id changes on the shared object; the new page's detail
                                // request uses it, and the other fields are refilled from that
                                // response.
                                lidyanaProduct.setProductID(selectedProductID);

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("lidyanaProduct", lidyanaProduct);

                                // Pops the top back-stack entry first, so the new colour's page
                                // takes its place instead of adding another entry.
                                getActivity().getSupportFragmentManager().popBackStack();

                                // The back-stack tag depends on the host: PRODUCT_FRAGMENT_TAG
                                // under MainActivity, WISHLIST_FRAGMENT_TAG otherwise.
                                if(getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).openProductDetailFragment(bundle, Constants.PRODUCT_FRAGMENT_TAG);
                                } else {
                                    ((AccountActivity) getActivity()).openProductDetailFragment(bundle, Constants.WISHLIST_FRAGMENT_TAG);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the size spinner with the prompt first, then one row per size in the product's order;
     * a null size list hides the section.
     */
    private void loadSize() {
        if (lidyanaProduct.getLidyanaSizes() == null) {
            productDetailSizesRL.setVisibility(View.GONE);
        } else {
            productDetailSizesRL.setVisibility(View.VISIBLE);

            ArrayList<String> spinnerSizes = new ArrayList<>();
            ArrayList<Integer> isAvailable = new ArrayList<>();

            spinnerSizes.add(getString(R.string.product_size_choose));

            for (int i = 0; i < lidyanaProduct.getLidyanaSizes().size(); i++) {
                LidyanaSize lidyanaSize = lidyanaProduct.getLidyanaSizes().get(i);
                spinnerSizes.add(lidyanaSize.getSize());

                // A size counts as unavailable when it has no stock or is inactive. The flags go
                // to SpinnerAdapter one per size, so this list is one shorter than spinnerSizes,
                // which starts with the prompt.
                if(lidyanaSize.getStockAvailability() == 0 || lidyanaSize.getIsActive() == 0)
                    isAvailable.add(0);
                else
                    isAvailable.add(1);
            }

            productChooseSizeSpinnerAdapter = new SpinnerAdapter(getContext(), R.layout.spinner_row, spinnerSizes, getString(R.string.product_size_choose), isAvailable);
            productChooseSizeSpinner.setAdapter(productChooseSizeSpinnerAdapter);
        }
    }

    /**
     * The row appears only when the product carries a customization text, which also serves as the
     * dialog's prompt and makes addToCart require a note.
     */
    private void loadCustomization() {
        if (lidyanaProduct.getCustomizationText() == null) {
            productDetailCustomizationRL.setVisibility(View.GONE);
        } else {
            productDetailCustomizationRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A delivery value of 0 means same day; any other value is passed as the format argument of
     * the other-day string, so 3 fills it with 3.
     */
    private void loadDelivery() {
        productDetailDeliveryRL.setVisibility(View.VISIBLE);

        if(lidyanaProduct.getDelivery() == 0)
            productDetailDeliveryText.setText(getString(R.string.product_same_day));
        else
            productDetailDeliveryText.setText(String.format(getString(R.string.product_different_day), lidyanaProduct.getDelivery()));
    }

    /**
     * The row only opens the description screen when tapped; the text itself travels in the bundle
     * built in the click listener.
     */
    private void loadDescription() {
        productDetailDescriptionRL.setVisibility(View.VISIBLE);
    }

    /**
     * Routes to the host's progress bar; any host that is not MainActivity is cast to
     * AccountActivity.
     */
    private void showProgressBar() {
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showProgressBar();
        else
            ((AccountActivity) getActivity()).showProgressBar();
    }

    /**
     * The response and error listeners of the requests started with showProgressBar call this once
     * they finish.
     */
    private void hideProgressBar() {
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hideProgressBar();
        else
            ((AccountActivity) getActivity()).hideProgressBar();
    }
    /* Senders */
    private void getProductDetails() {
        // The progress bar goes up before the request is built; an exception while building it is
        // only printed.
        showProgressBar();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", lidyanaProduct.getProductID());
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL()
                    + Constants.GET_PRODUCT + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("Response " + response);
                            try {
                                // parseProductDetailData writes into lidyanaProduct itself, so
                                // every loader below reads the parsed values.
                                LidyanaAPI.getInstance().parseProductDetailData(response, lidyanaProduct);
                                loadInfo();
                                loadImages();
                                loadColors();

                                // Out of stock means exactly 1: sizes, customization, delivery and
                                // description are then not loaded, and the cart button is
                                // relabelled, because its tap now opens the stock-notice dialog.
                                if (lidyanaProduct.getIsOutOfStock() != 1) {
                                    loadSize();
                                    loadCustomization();
                                    loadDelivery();
                                    loadDescription();
                                } else {
                                    productDetailCartBtn.setText(getString(R.string.product_out_of_stock_header));
                                }
                                hideProgressBar();

                                // The heart follows the parsed wishlist flag: 0 shows the empty
                                // heart, and any other value shows the filled one.
                                if (lidyanaProduct.getInWishlist() == 0)
                                    productDetailWishlistImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_heart));
                                else
                                    productDetailWishlistImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_heart_selected));

                                // Shown only here, after a successful parse, so the cart action
                                // works on filled-in product data.
                                productDetailCartBtn.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                // The user may have left the product page before the reply came.
                                if (getActivity() != null) hideProgressBar();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressBar();
                        }
                    });
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the wishlist state for a logged-in user, or asks the user to log in.
     */
    private void addToWishlist() {
        // isLoggedIn returns a status compared against NOT_LOGGED_IN; any other value counts as
        // logged in.
        if (LidyanaAPI.getInstance().isLoggedIn(getContext()) != Constants.NOT_LOGGED_IN) {
            try {
                // INVISIBLE rather than GONE keeps the heart's space in the layout while the
                // progress bar shows.
                productDetailWishlistImage.setVisibility(View.INVISIBLE);
                productDetailWishlistProgressBar.setVisibility(View.VISIBLE);

                JSONObject jsonObject = new JSONObject();
                // The id is sent as a string here, while the detail request puts the raw number.
                jsonObject.put("productId", String.valueOf(lidyanaProduct.getProductID()));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

                // The same ADD_WISHLIST endpoint is called whether or not the product is already
                // in the wishlist.
                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL()
                        + Constants.ADD_WISHLIST + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                        (URL, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Any successful reply flips the local flag and icon without
                                    // reading the response body: 0 becomes 1 with the filled
                                    // heart, and anything else becomes 0 with the empty heart.
                                    if (lidyanaProduct.getInWishlist() == 0) {
                                        productDetailWishlistImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_heart_selected));
                                        lidyanaProduct.setInWishlist(1);
                                    } else {
                                        productDetailWishlistImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_heart));
                                        lidyanaProduct.setInWishlist(0);
                                    }

                                    productDetailWishlistImage.setVisibility(View.VISIBLE);
                                    productDetailWishlistProgressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception ex) {
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The heart comes back unchanged, so the user can tap it again.
                                productDetailWishlistImage.setVisibility(View.VISIBLE);
                                productDetailWishlistProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Not logged in: a two-button dialog whose confirm opens the login screen; the
            // reference is kept so onDialogOKClicked can recognise it.
            wishlistDialog = GeneralDialogFragment.newInstance(
                    getString(R.string.general_warning), getString(R.string.product_wishlist_login_alert),
                    getString(R.string.product_wishlist_login), getString(R.string.general_cancel), ProductDetailFragment.this);
            wishlistDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Checks the note and then the size, returning after a warning dialog if either is missing,
     * then sends one unit of the chosen product to the cart.
     */
    private void addToCart() {
        String productID = null;
        String note = null;

        if (lidyanaProduct.getCustomizationText() != null) {
            // The header string marks an empty note, so both an untouched row and a cleared one
            // block the add.
            if (productDetailCustomizationText.getText().toString().compareTo(getString(R.string.product_customization_result_header)) == 0) {
                GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                        getString(R.string.general_warning), getString(R.string.product_customize_warning), getString(R.string.general_confirm), ProductDetailFragment.this);
                generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                return;
            } else {
                note = productDetailCustomizationText.getText().toString();
            }
        }

        if (lidyanaProduct.getLidyanaSizes() != null) {
            // Position 0 holds the prompt, so matching its text means no size was picked.
            if (productChooseSizeSpinner.getSelectedItem().toString().compareTo(getString(R.string.product_size_choose)) == 0) {
                GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                        getString(R.string.general_warning), getString(R.string.product_size_warning), getString(R.string.general_confirm), ProductDetailFragment.this);
                generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                return;
            } else {
                // Spinner positions are one ahead of the size list: position 3 maps to the size at
                // index 2, and that size's own product id is what goes into the cart.
                int sizeIndex = productChooseSizeSpinner.getSelectedItemPosition() - 1;
                LidyanaSize lidyanaSize = lidyanaProduct.getLidyanaSizes().get(sizeIndex);
                productID = String.valueOf(lidyanaSize.getProductID());
            }
        }

        // A product without sizes goes into the cart under its own id.
        if (productID == null) {
            productID = String.valueOf(lidyanaProduct.getProductID());
        }

        try {
            showProgressBar();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("productId", productID);
            // Each tap adds one unit, sent as the string "1".
            jsonObject.put("qty", "1");

            // The note key is left out entirely for a product without customization.
            if (note != null)
                jsonObject.put("note", note);

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL()
                    + Constants.ADD_CART + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            System.out.println("URL " + URL);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                cartDialog = GeneralDialogFragment.newInstance(
                                        getString(R.string.general_warning), getString(R.string.product_cart_added),
                                        getString(R.string.product_cart_go), getString(R.string.product_cart_continue),
                                        ProductDetailFragment.this);
                                // The dialog's confirm opens the cart and its cancel goes back,
                                // both through the callbacks that match cartDialog.
                                cartDialog.show(getActivity().getSupportFragmentManager(), "dialog");

                                // Only a MainActivity host is asked to refresh its cart.
                                if (getActivity() instanceof MainActivity)
                                    ((MainActivity) getActivity()).refreshCart();

                                hideProgressBar();

                                // The add-to-cart event goes to Adjust only after a success
                                // response has shown the dialog.
                                AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADD_TO_CART_EVENT_TOKEN");
                                Adjust.trackEvent(adjustEvent);
                            } catch (Exception ex) {
                                if (getActivity() != null) hideProgressBar();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgressBar();
                        }
                    });
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Listeners
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Dispatches by view id for the fixed buttons wired in initialize.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.product_detail_wishlist_image_view:
                    addToWishlist();
                    break;
                case R.id.product_detail_share_image_view:
                    shareBtnClicked();
                    break;
                // The icon and the row share one handler. When the text equals the header, no note
                // exists and the dialog opens; otherwise the tap clears the note back to the
                // header and restores the add icon.
                case R.id.product_detail_customization_action_image:
                case R.id.product_detail_customization_result_rl:
                    System.out.println(productDetailCustomizationText.getText().toString() + "-" + ProductDetailFragment.this.getString(R.string.product_customization_result_header));
                    if(productDetailCustomizationText.getText().toString().compareTo(ProductDetailFragment.this.getString(R.string.product_customization_result_header)) == 0) {
                        showCustomizationDialog();
                    }else {
                        productDetailCustomizationText.setText(getString(R.string.product_customization_result_header));
                        productDetailCustomizationActionImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.product_icon_add));
                    }
                    break;
                case R.id.product_detail_description_rl:
                    // The description goes to the new fragment as a string, and that fragment is
                    // pushed under PRODUCT_DETAIL_FRAGMENT_TAG.
                    Bundle bundle = new Bundle();
                    bundle.putString("description", lidyanaProduct.getProductDescription());
                    if(getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).openProductDescriptionFragment(bundle, Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
                    else
                        ((AccountActivity) getActivity()).openProductDescriptionFragment(bundle, Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
                    break;
                case R.id.product_detail_add_cart_button:
                    // An out-of-stock product gets the email-notice dialog from this button, whose
                    // label the detail response changed.
                    if (lidyanaProduct.getIsOutOfStock() == 1) {
                        showStockDialog();
                    } else {
                        addToCart();
                    }
                    break;
                case R.id.product_detail_brand_text:
                    // Builds a listing for the brand: the link is "bf=" plus the brand id, so
                    // brand 42 gives "bf=42", titled with the brand name.
                    LidyanaMenuItem lidyanaMenuItem = new LidyanaMenuItem();
                    lidyanaMenuItem.setLink("bf=" + lidyanaProduct.getBrandID());
                    lidyanaMenuItem.setName(lidyanaProduct.getBrandName());
                    bundle = new Bundle();
                    bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
                    // Pops every back-stack entry down to and including the one tagged
                    // HOME_FRAGMENT_TAG, then a MainActivity host opens the brand listing under
                    // that same tag.
                    getActivity().getSupportFragmentManager().popBackStack(Constants.HOME_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).openProductFragment(bundle, Constants.HOME_FRAGMENT_TAG);

                    break;
            }
        }
    };

    /**
     * Only onPageScrolled acts: a zero offset means the pager is resting on a page, and
     * lastPosition keeps that page from being handled again on later callbacks. Swiping from page
     * 0 and settling on 1 updates the dots once, to 1.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffset == 0 && lastPosition != position) {
                updatePageIndicators(position);
                lastPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Matches the dialog by reference: the login prompt and the cart dialog have actions here, and
     * any other dialog gets none.
     */
    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {
        if(wishlistDialog == dialog) {
            // Only MainActivity can open the login screen.
            if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).openLoginActivity();
        } else if (cartDialog == dialog) {
            if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).openCartActivity();
            else
                ((AccountActivity) getActivity()).openCartActivity();
        }
    }

    /**
     * Only the cart dialog's second button acts, calling the activity's back handling as if Back
     * were pressed.
     */
    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {
        if(cartDialog == dialog) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Opens the image viewer for the tapped page, passing the whole product together with the
     * tapped index under "imageIndex".
     */
    @Override
    public void pageClicked(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("lidyanaProduct", lidyanaProduct);
        bundle.putInt("imageIndex", position);

        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).openTouchImageViewActivity(bundle);
        else
            ((AccountActivity) getActivity()).openTouchImageViewActivity(bundle);
    }

}
