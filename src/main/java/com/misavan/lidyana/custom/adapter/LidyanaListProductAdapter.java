/*
 * Lays out products two per row, so row n shows products 2n and 2n+1 of the list, and the row
 * count is half the product count rounded up. getView always binds the first product but binds the
 * second only when it exists, otherwise hiding the second column. It sizes both images from the
 * screen width. Clicks on a product area or its wishlist icon go to the optional listener with the
 * product's index in the list, not the row number. The list type decides which wishlist icon is
 * shown and whether a click on it swaps the icon for a progress bar.
 */
package com.misavan.lidyana.custom.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.model.LidyanaProduct;
import com.misavan.lidyana.utility.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Ürünleri her satırda iki ürün olacak şekilde listeleyen adapter.
 */
public class LidyanaListProductAdapter extends BaseAdapter {
    /**
     * Its context supplies images, strings, drawables and screen metrics throughout getView.
     */
    private final LayoutInflater mInflater;
    /**
     * This is the flat product list, and each row reads two consecutive entries from it.
     */
    private final ArrayList<LidyanaProduct> mItems;
    /**
     * Null when the two-argument constructor is used. Null and WISHLIST both take the non-PRODUCTS
     * branches in getView.
     */
    private ProductListType productListType;
    /**
     * Optional; each click handler checks it for null before calling it.
     */
    private LidyanaProductAdapterListener lidyanaProductAdapterListener;

    /**
     * Both callbacks receive an index into the product list, not a row number. For example, the
     * right-hand product of row 1 reports 3.
     */
    public interface LidyanaProductAdapterListener {
        void productClicked(int position);
        void wishlistBtnClicked(int position);
    }

    /**
     * With PRODUCTS the icon is an empty or selected heart, and a wishlist click shows a progress
     * bar for a logged-in user. Any other type shows a close icon instead.
     */
    public enum ProductListType {
        WISHLIST, PRODUCTS
    }

    /**
     * Listener and list type stay null, so clicks do nothing and wishlist icons use the close
     * image.
     */
    public LidyanaListProductAdapter(Context context, ArrayList<LidyanaProduct> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public LidyanaListProductAdapter(Context context, ArrayList<LidyanaProduct> items, LidyanaProductAdapterListener lidyanaProductAdapterListener, ProductListType productListType) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        this.lidyanaProductAdapterListener = lidyanaProductAdapterListener;
        this.productListType = productListType;
    }

    /**
     * Dividing by 2.0 keeps the fraction, so ceil rounds an odd count up. For example, 5 products
     * give 3 rows, 4 give 2, and 0 give 0.
     */
    @Override
    public int getCount() {
        // Bir satırda 2 ürün listelenmek istendiği için getCount değeri customlaştırılıyor.
        return (int) Math.ceil(mItems.size() / 2.0);
    }

    /**
     * Indexes the product list directly with the given position.
     */
    @Override
    public LidyanaProduct getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder vh;
        if (view == null) {
            // With a null root the attachToRoot flag has no effect, and the root's layout_*
            // attributes are not applied.
            view = mInflater.inflate(R.layout.list_product, null, true);

            vh = new ViewHolder();
            vh.productImageView = (ImageView) view.findViewById(R.id.product_image_first_view);
            vh.productWishlistImageView = (ImageView) view.findViewById(R.id.product_wishlist_first_image_view);
            vh.productLeftTopImage = (ImageView) view.findViewById(R.id.product_left_top_first_image);
            vh.productYildizliImageView = (ImageView) view.findViewById(R.id.product_yildizli_first_image_view);
            vh.productBrandText = (TextView) view.findViewById(R.id.product_brand_first_text);
            vh.productNameText = (TextView) view.findViewById(R.id.product_name_first_text);
            vh.productPriceText = (TextView) view.findViewById(R.id.product_price_first_text);
            vh.productLeftTopText = (TextView) view.findViewById(R.id.product_left_top_first_text);
            vh.productExtraBtn = (Button) view.findViewById(R.id.product_extra_first_btn);
            vh.productWishlistProgressBar = (ProgressBar) view.findViewById(R.id.product_wishlist_first_progress_bar);
            vh.productRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_product_first_rl);


            vh.productSecondImageView = (ImageView) view.findViewById(R.id.product_image_second_view);
            vh.productSecondWishlistImageView = (ImageView) view.findViewById(R.id.product_wishlist_second_image_view);
            vh.productSecondLeftTopImage = (ImageView) view.findViewById(R.id.product_left_top_second_image);
            vh.productSecondYildizliImageView = (ImageView) view.findViewById(R.id.product_yildizli_second_image_view);
            vh.productSecondBrandText = (TextView) view.findViewById(R.id.product_brand_second_text);
            vh.productSecondNameText = (TextView) view.findViewById(R.id.product_name_second_text);
            vh.productSecondPriceText = (TextView) view.findViewById(R.id.product_price_second_text);
            vh.productSecondLeftTopText = (TextView) view.findViewById(R.id.product_left_top_second_text);
            vh.productSecondExtraBtn = (Button) view.findViewById(R.id.product_extra_second_btn);
            vh.productSecondWishlistProgressBar = (ProgressBar) view.findViewById(R.id.product_wishlist_second_progress_bar);
            vh.productSecondRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_product_second_rl);
            // Both columns' views are cached in one holder stored as the row's tag.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Index of the row's first product; for example, row 2 starts at product 4.
        int startIndexForCurrentRow = position * 2;

        // True when a product follows the first. With 5 products, row 2 starts at 4, 5 > 5 is
        // false, and the row shows one product.
        final boolean isSecondElementAvailable = mItems.size() > startIndexForCurrentRow + 1;

        final LidyanaProduct firstLidyanaProduct = mItems.get(startIndexForCurrentRow);
        LidyanaProduct secondLidyanaProduct;

        if (isSecondElementAvailable) {
            secondLidyanaProduct = mItems.get(startIndexForCurrentRow + 1);
            vh.productSecondRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            secondLidyanaProduct = null;
            // INVISIBLE keeps the second column's space, unlike GONE, so a lone product still
            // takes half the row.
            vh.productSecondRelativeLayout.setVisibility(View.INVISIBLE);
        }

        // Satırdaki ilk ürünün listedeki indeksi.
        final int firstIndex = startIndexForCurrentRow;

        // Ürün fırst imageview fotoğrafı setleniyor.
        vh.productRelativeLayout.setTag(startIndexForCurrentRow);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.productImageView.getLayoutParams();

        // Half the screen width minus 15dp. For example, on a 1080 px wide screen where 15dp
        // converts to 45 px, the width is 540 - 45 = 495.
        int widthProduct = LidyanaAPI.getInstance().getScreenSize(mInflater.getContext()).x / 2 - (int) LidyanaAPI.getInstance().convertDpToPixel(15, mInflater.getContext());
        // The integer division runs before the multiply: 495 / 2 = 247, and 247 * 3 = 741. So the
        // height is about 1.5 times the width, rounded down to a multiple of 3.
        int heightProduct = widthProduct / 2 * 3;

        // Set on every bind. The second image reuses heightProduct, so both columns get the same
        // height.
        layoutParams.height = heightProduct;
        vh.productImageView.setLayoutParams(layoutParams);

        Picasso.with(mInflater.getContext())
                .load(firstLidyanaProduct.getImageURL())
                .placeholder(R.mipmap.product_placeholder_bg)
                .into(vh.productImageView);

        // Ürünün marka, isim, fiyat bilgileri setleniyor.
        vh.productBrandText.setText(firstLidyanaProduct.getBrandName());
        vh.productNameText.setText(firstLidyanaProduct.getName());
        vh.productPriceText.setText(LidyanaAPI.getInstance().formatPrice(mInflater.getContext(), firstLidyanaProduct, false));

        // Ürün beğenildi mi değil mi bu bilgi alınıyor. Ona uygun şekilde image view değişitiriliyor.
        if (productListType == ProductListType.PRODUCTS) {
            // A getInWishlist() of 0 shows the empty heart; any other value shows the selected
            // heart.
            if (firstLidyanaProduct.getInWishlist() == 0) {
                vh.productWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_heart));
            } else {
                vh.productWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_heart_selected));
            }
        } else {
            // WISHLIST or a null type shows the close image here.
            vh.productWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.wishlist_icon_close));
        }
        // Favori fonksiyonları set ediliyor.
        vh.productWishlistImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the login check, whatever the login state.
                // firstIndex is captured because this handler reads no tag.
                if (lidyanaProductAdapterListener != null) {
                    lidyanaProductAdapterListener.wishlistBtnClicked(firstIndex);
                }

                // Kullanıcı giriş yapmışsa ProgressBar gösteriliyor.
                if (productListType == ProductListType.PRODUCTS && LidyanaAPI.getInstance().isLoggedIn(mInflater.getContext()) != Constants.NOT_LOGGED_IN) {
                    // The progress bar replaces the icon only in the PRODUCTS list and only for a
                    // logged-in user.
                    vh.productWishlistImageView.setVisibility(View.INVISIBLE);
                    vh.productWishlistProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reset on every bind, so a row that showed the progress bar after a click shows the icon
        // again once rebound.
        vh.productWishlistProgressBar.setVisibility(View.INVISIBLE);
        vh.productWishlistImageView.setVisibility(View.VISIBLE);

        // %İndirimli ya da yeni ürüne LeftTop Image ve LeftTop Text setleniyor.
        if (firstLidyanaProduct.getDiscountRate() != 0) {
            // A discount outranks the new badge. A product with rate 20 that is also new shows
            // "%20".
            vh.productLeftTopImage.setVisibility(View.VISIBLE);
            vh.productLeftTopText.setVisibility(View.VISIBLE);
            vh.productLeftTopImage.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_sale));
            vh.productLeftTopText.setText("%" + firstLidyanaProduct.getDiscountRate());
        } else if (firstLidyanaProduct.getIsNew() == 1) {
            vh.productLeftTopImage.setVisibility(View.VISIBLE);
            vh.productLeftTopText.setVisibility(View.VISIBLE);
            vh.productLeftTopImage.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_new));
            vh.productLeftTopText.setText(mInflater.getContext().getString(R.string.product_new_product));
        } else {
            vh.productLeftTopImage.setVisibility(View.INVISIBLE);
            vh.productLeftTopText.setVisibility(View.INVISIBLE);
        }

        // Ürünün yıldızlı olup olmadığı kontrol ediliyor. Ona uygun işlem yapılıyor.
        if (firstLidyanaProduct.getYildizli() == 1) {
            // Only a value of 1 shows this image; any other value hides it.
            vh.productYildizliImageView.setVisibility(View.VISIBLE);
        } else {
            vh.productYildizliImageView.setVisibility(View.INVISIBLE);
        }

        // Stokta olmayan, editörün seçtiği ya da tekrar eklenen ürünler gösteriliyor.
        if (firstLidyanaProduct.getIsOutOfStock() == 1) {
            // The checks run in order: out of stock, then editor choice, then restock. Only the
            // first match labels the button, and with no match the button is GONE.
            vh.productExtraBtn.setText(mInflater.getContext().getString(R.string.product_out_of_stock));
            vh.productExtraBtn.setVisibility(View.VISIBLE);
        } else if (firstLidyanaProduct.getIsEditor() == 1) {
            vh.productExtraBtn.setText(mInflater.getContext().getString(R.string.product_editor_choice));
            vh.productExtraBtn.setVisibility(View.VISIBLE);
        } else if (firstLidyanaProduct.getIsRestock() == 1) {
            vh.productExtraBtn.setText(mInflater.getContext().getString(R.string.product_reorder));
            vh.productExtraBtn.setVisibility(View.VISIBLE);
        } else {
            vh.productExtraBtn.setVisibility(View.GONE);
        }
        // Reads the first product's index from the tag set on this layout above.
        vh.productRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lidyanaProductAdapterListener != null) {
                    int index = (int) v.getTag();
                    lidyanaProductAdapterListener.productClicked(index);
                }
            }
        });

        // 2.Ürün set ediliyor.
        if (secondLidyanaProduct != null) {
            // The second product's list index, captured for the wishlist handler.
            final int secondIndex = startIndexForCurrentRow + 1;

            // Ürün second imageview fotoğrafı setleniyor.
            vh.productSecondRelativeLayout.setTag(startIndexForCurrentRow + 1);
            // The layoutParams variable is reused, and the first column's heightProduct keeps both
            // images the same height.
            layoutParams = (RelativeLayout.LayoutParams) vh.productSecondImageView.getLayoutParams();
            layoutParams.height = heightProduct;
            vh.productSecondImageView.setLayoutParams(layoutParams);
            Picasso.with(mInflater.getContext())
                    .load(secondLidyanaProduct.getImageURL())
                    .placeholder(R.mipmap.product_placeholder_bg)
                    .into(vh.productSecondImageView);

            // Ürünün marka, isim, fiyat bilgileri setleniyor.
            vh.productSecondBrandText.setText(secondLidyanaProduct.getBrandName());
            vh.productSecondNameText.setText(secondLidyanaProduct.getName());
            vh.productSecondPriceText.setText(LidyanaAPI.getInstance().formatPrice(mInflater.getContext(), secondLidyanaProduct, false));

            // Ürün beğenildi mi değil mi bu bilgi alınıyor. Ona uygun şekilde image view değişitiriliyor.
            if (productListType == ProductListType.PRODUCTS) {
                if (secondLidyanaProduct.getInWishlist() == 0) {
                    vh.productSecondWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_heart));
                } else {
                    vh.productSecondWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_heart_selected));
                }
            } else {
                vh.productSecondWishlistImageView.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.wishlist_icon_close));
            }
            // Favori fonksiyonları set ediliyor.
            vh.productSecondWishlistImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lidyanaProductAdapterListener != null) {
                        // Reports the second product's index, one past firstIndex.
                        lidyanaProductAdapterListener.wishlistBtnClicked(secondIndex);
                    }

                    // Kullanıcı giriş yapmışsa ProgressBar gösteriliyor.
                    if (productListType == ProductListType.PRODUCTS && LidyanaAPI.getInstance().isLoggedIn(mInflater.getContext()) != Constants.NOT_LOGGED_IN) {
                        vh.productSecondWishlistImageView.setVisibility(View.INVISIBLE);
                        vh.productSecondWishlistProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Reset as in the first column, so a rebound row drops a leftover progress bar.
            vh.productSecondWishlistProgressBar.setVisibility(View.INVISIBLE);
            vh.productSecondWishlistImageView.setVisibility(View.VISIBLE);

            // %İndirimli ya da yeni ürüne LeftTop Image ve LeftTop Text setleniyor.
            if (secondLidyanaProduct.getDiscountRate() != 0) {
                // Same order as the first column: discount first, then new, and otherwise both are
                // hidden.
                vh.productSecondLeftTopImage.setVisibility(View.VISIBLE);
                vh.productSecondLeftTopText.setVisibility(View.VISIBLE);
                vh.productSecondLeftTopImage.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_sale));
                vh.productSecondLeftTopText.setText("%" + secondLidyanaProduct.getDiscountRate());
            } else if (secondLidyanaProduct.getIsNew() == 1) {
                vh.productSecondLeftTopImage.setVisibility(View.VISIBLE);
                vh.productSecondLeftTopText.setVisibility(View.VISIBLE);
                vh.productSecondLeftTopImage.setImageDrawable(ContextCompat.getDrawable(mInflater.getContext(), R.mipmap.product_icon_new));
                vh.productSecondLeftTopText.setText(mInflater.getContext().getString(R.string.product_new_product));
            } else {
                vh.productSecondLeftTopImage.setVisibility(View.INVISIBLE);
                vh.productSecondLeftTopText.setVisibility(View.INVISIBLE);
            }

            // Ürünün yıldızlı olup olmadığı kontrol ediliyor. Ona uygun işlem yapılıyor.
            if (secondLidyanaProduct.getYildizli() == 1) {
                // Only a value of 1 shows this image; any other value hides it.
                vh.productSecondYildizliImageView.setVisibility(View.VISIBLE);
            } else {
                vh.productSecondYildizliImageView.setVisibility(View.INVISIBLE);
            }

            // Stokta olmayan, editörün seçtiği ya da tekrar eklenen ürünler gösteriliyor.
            if (secondLidyanaProduct.getIsOutOfStock() == 1) {
                // Same label order as the first column: out of stock, editor choice, restock.
                vh.productSecondExtraBtn.setText(mInflater.getContext().getString(R.string.product_out_of_stock));
                vh.productSecondExtraBtn.setVisibility(View.VISIBLE);
            } else if (secondLidyanaProduct.getIsEditor() == 1) {
                vh.productSecondExtraBtn.setText(mInflater.getContext().getString(R.string.product_editor_choice));
                vh.productSecondExtraBtn.setVisibility(View.VISIBLE);
            } else if (secondLidyanaProduct.getIsRestock() == 1) {
                vh.productSecondExtraBtn.setText(mInflater.getContext().getString(R.string.product_reorder));
                vh.productSecondExtraBtn.setVisibility(View.VISIBLE);
            } else {
                vh.productSecondExtraBtn.setVisibility(View.GONE);
            }
            // Reads start + 1 from the tag set on the second layout above.
            vh.productSecondRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lidyanaProductAdapterListener != null) {
                        int index = (int) v.getTag();
                        lidyanaProductAdapterListener.productClicked(index);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Holds the first-column views followed by the matching second-column views, and getView binds
     * both groups the same way.
     */
    private class ViewHolder {
        ImageView productImageView;
        ImageView productWishlistImageView;
        ImageView productLeftTopImage;
        ImageView productYildizliImageView;
        TextView productBrandText;
        TextView productNameText;
        TextView productPriceText;
        TextView productLeftTopText;
        Button productExtraBtn;
        ProgressBar productWishlistProgressBar;
        RelativeLayout productRelativeLayout;

        ImageView productSecondImageView;
        ImageView productSecondWishlistImageView;
        ImageView productSecondLeftTopImage;
        ImageView productSecondYildizliImageView;
        TextView productSecondBrandText;
        TextView productSecondNameText;
        TextView productSecondPriceText;
        TextView productSecondLeftTopText;
        Button productSecondExtraBtn;
        ProgressBar productSecondWishlistProgressBar;
        RelativeLayout productSecondRelativeLayout;
    }
}
