/*
 * Renders each cart entry as a row of the list_cart layout and reports row actions to a listener
 * as positions in the cart list. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag. It writes the row position into the tags of the delete image, gift info image and
 * checkbox, and, after the spinner's first callback, into the quantity spinner's tag. The click,
 * check and selection listeners read those tags to call the matching listener method. On every
 * bind the quantity spinner is rebuilt with one entry per unit in stock, and the gift checkbox
 * listener is detached while its state is set, so binding does not report a change.
 */
package com.misavan.lidyana.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.model.LidyanaProduct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cart adapterı. Layout olarak list_cart.xml layoutunu kullanır.
 */

public class LidyanaCartAdapter extends ArrayAdapter<LidyanaProduct> {
    /**
     * Kept as an Activity because getView takes its LayoutInflater from it.
     */
    private Activity mContext;
    /**
     * This is the same list handed to the superclass, which counts rows from it; getView reads
     * each row's product from it by position.
     */
    private ArrayList<LidyanaProduct> cartElements;
    /**
     * This may be null. Every handler checks it before calling, so with a null listener row
     * actions do nothing apart from the spinner tag handling.
     */
    private LidyanaCartAdapterListener lidyanaCartAdapterListener;

    /**
     * The position passed to each callback is the row's index in cartElements, read from the tag
     * of the view that fired.
     */
    public interface LidyanaCartAdapterListener {

        public void deleteProductBtnClicked(int position);

        /**
         * The quantity is 1-based and is not a spinner item index.
         */
        public void addToCartBtnClicked(int position, int quantity);

        public void giftCheckChanged(int position, boolean checked);

        public void giftInfoBtnClicked(int position);
    }

    public LidyanaCartAdapter(Activity context, ArrayList<LidyanaProduct> cartElements, LidyanaCartAdapterListener listener) {
        super(context, R.layout.list_cart, cartElements);

        mContext = context;
        this.cartElements = cartElements;
        lidyanaCartAdapterListener = listener;
    }

    /**
     * Inflating with a null root drops the root's layout_* attributes, and the lint warning for
     * that is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        ViewHolder viewHolder;
        if (view == null) {
            // With a null root the attachToRoot flag has no effect, so the row comes back
            // unattached for the list view to add.
            view = inflater.inflate(R.layout.list_cart, null, true);
            viewHolder = new ViewHolder();

            viewHolder.cartImage = (ImageView) view.findViewById(R.id.cart_image);
            viewHolder.cartCloseImage = (ImageView) view.findViewById(R.id.cart_close_btn);
            viewHolder.cartPackageImage = (ImageView) view.findViewById(R.id.cart_package_image);

            viewHolder.cartBrand = (TextView) view.findViewById(R.id.cart_brand);
            viewHolder.cartProductName = (TextView) view.findViewById(R.id.cart_product_name);
            viewHolder.cartProductInfo = (TextView) view.findViewById(R.id.cart_product_info);
            viewHolder.cartCountText = (TextView) view.findViewById(R.id.cart_count);
            viewHolder.cartPrice = (TextView) view.findViewById(R.id.cart_price_text);
            viewHolder.cartPackageText = (TextView) view.findViewById(R.id.cart_package_text);

            viewHolder.cartPackageCheckBox = (CheckBox) view.findViewById(R.id.cart_package_checkbox);
            viewHolder.cartCountSpinner = (Spinner) view.findViewById(R.id.cart_count_spinner);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        LidyanaProduct lidyanaProduct = cartElements.get(position);
        // Position tag'i setleniyor.
        viewHolder.cartPackageImage.setTag(position);
        // Tags are rewritten on every bind because a recycled row may still carry the position of
        // the entry it showed before.
        viewHolder.cartCloseImage.setTag(position);
        // The tag is cleared so that the first onItemSelected a Spinner delivers after a new
        // adapter is set counts as setup, not as a user choice. The listener's else branch handles
        // that case.
        viewHolder.cartCountSpinner.setTag(null);
        viewHolder.cartPackageCheckBox.setTag(position);

        // Ürün fotoğrafı setleniyor.
        Picasso.with(mContext)
                .load(lidyanaProduct.getImageURL())
                .placeholder(R.mipmap.product_placeholder_bg)
                .into(viewHolder.cartImage);

        // Çeşitli bilgiler setleniyor.
        viewHolder.cartBrand.setText(lidyanaProduct.getBrandName());
        viewHolder.cartProductName.setText(lidyanaProduct.getName());
        // Builds up to two lines, and only the size line ends in a newline. For example, size "M"
        // and note "gift" give the size header and M, a newline, then the note header and gift.
        // With only a size, the text ends in a newline.
        String productInfo = "";
        // compareTo("") != 0 holds for any non-empty string, so null and empty values are both
        // skipped.
        if (lidyanaProduct.getSizeLabel() != null && lidyanaProduct.getSizeLabel().compareTo("") != 0) {
            productInfo += getContext().getString(R.string.cart_size_header) + " " + lidyanaProduct.getSizeLabel() + "\n";
        }
        if (lidyanaProduct.getNote() != null && lidyanaProduct.getNote().compareTo("") != 0) {
            productInfo += getContext().getString(R.string.cart_note) + " " + lidyanaProduct.getNote();
        }

        viewHolder.cartProductInfo.setText(productInfo);
        viewHolder.cartPrice.setText(LidyanaAPI.getInstance().formatPrice(getContext(), lidyanaProduct, true));

        // Stok adedine göre spinner dolduruluyor.
        final ArrayList<String> spinner_quantity = new ArrayList<>();

        // Adds one entry per unit in stock, each padded with five spaces on both sides. Stock 3
        // gives entries 1, 2 and 3, and stock 0 or less gives an empty spinner.
        for (int i = 0; i < lidyanaProduct.getStockQty(); i++) {
            spinner_quantity.add("     " + (i + 1) + "     ");
        }

        // The current quantity is passed as text; the empty-string concatenation turns 2 into "2".
        final SpinnerAdapter spinner_adapter = new SpinnerAdapter(getContext(), R.layout.spinner_row, spinner_quantity,
                "" + lidyanaProduct.getQuantity());
        // Shows the stored quantity until the listener below overwrites it with a picked value.
        viewHolder.cartCountText.setText("" + lidyanaProduct.getQuantity());
        viewHolder.cartCountSpinner.setAdapter(spinner_adapter);
        viewHolder.cartCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner,
                                       View selectedView, final int itemPosition, long id) {
                if (lidyanaCartAdapterListener != null && viewHolder.cartCountSpinner.getTag() != null) {
                    // spinner is this row's spinner, so its tag holds the row position stored by the
                    // first callback. itemPosition is zero-based, so item 0 means quantity 1 and
                    // item 2 means quantity 3.
                    final int index = (int) spinner.getTag();
                    viewHolder.cartCountText.setText("" + (itemPosition + 1));
                    lidyanaCartAdapterListener.addToCartBtnClicked(index, (itemPosition + 1));
                } else {
                    // This is the first callback after binding, or any callback while the listener
                    // is null. It only records the row position in the spinner's tag, which
                    // enables the branch above for later selections.
                    viewHolder.cartCountSpinner.setTag(position);
                }
            }

            // Required by the interface. Nothing changes when the selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });
        // Eğerki ürün hediyeye uygun değilse gerçektende uygun olmadığı belirtiliyor.
        if (lidyanaProduct.getGiftPackage() == 0) {

            // 10dp in pixels, used as the text's left margin while the checkbox is GONE and takes
            // no space.
            int sizePixels = (int) LidyanaAPI.getInstance().convertDpToPixel(10, getContext());

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.cartPackageText.getLayoutParams();
            layoutParams.setMargins(sizePixels, 0, 0, 0);
            viewHolder.cartPackageCheckBox.setVisibility(View.GONE);
            viewHolder.cartPackageText.setText(getContext().getString(R.string.cart_package_not_available));
            // Setting the params back on the view applies the changed margin.
            viewHolder.cartPackageText.setLayoutParams(layoutParams);
        } else {
            // The margin is reset to zero because a recycled row may still carry the 10dp margin
            // from an unavailable product.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.cartPackageText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            viewHolder.cartPackageCheckBox.setVisibility(View.VISIBLE);
            viewHolder.cartPackageText.setText(getContext().getString(R.string.cart_package_available));
            viewHolder.cartPackageText.setLayoutParams(layoutParams);
        }

        viewHolder.cartPackageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lidyanaCartAdapterListener != null) {
                    int index = (int) v.getTag();
                    lidyanaCartAdapterListener.giftInfoBtnClicked(index);
                }
            }
        });

        // Gifted detayları setleniyor.
        viewHolder.cartPackageCheckBox.setOnCheckedChangeListener(null);
        // The listener was removed just above, so setting this row's state does not report
        // giftCheckChanged. Any getGiftPackaged() value other than 0 counts as checked.
        if (lidyanaProduct.getGiftPackaged() == 0) {
            viewHolder.cartPackageCheckBox.setChecked(false);
        } else {
            viewHolder.cartPackageCheckBox.setChecked(true);
        }

        viewHolder.cartCloseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lidyanaCartAdapterListener != null) {
                    int index = (int) v.getTag();
                    lidyanaCartAdapterListener.deleteProductBtnClicked(index);
                }
            }
        });

        // Attached only after setChecked, so it fires for user changes only.
        viewHolder.cartPackageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (lidyanaCartAdapterListener != null) {
                    int index = (int) buttonView.getTag();
                    lidyanaCartAdapterListener.giftCheckChanged(index, isChecked);
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        ImageView cartImage;
        ImageView cartCloseImage;
        ImageView cartPackageImage;

        TextView cartBrand;
        TextView cartProductName;
        TextView cartProductInfo;
        TextView cartCountText;
        TextView cartPrice;
        TextView cartPackageText;

        CheckBox cartPackageCheckBox;
        Spinner cartCountSpinner;
    }
}
