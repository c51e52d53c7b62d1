/*
 * Shows a product's HTML description in one text view and sets the host activity's toolbar title
 * for it. onCreateView inflates the layout and passes it to initialize, which adjusts the toolbar
 * first and then renders the description argument.
 */
package com.misavan.lidyana.controller.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.account.AccountActivity;
import com.misavan.lidyana.controller.cart.CartActivity;

public class ProductDescriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_description, container, false);

        initialize(view);

        return view;
    }

    private void setUIChanges() {

        // Only MainActivity and AccountActivity hosts are adjusted, and only MainActivity also
        // hides its tab layout; any other host keeps its toolbar as it was.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideTabLayout();
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.product_desc_header));
        }
        else if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.product_desc_header));
        }
    }

    private void initialize(View view) {

        TextView productDescriptionText = (TextView) view.findViewById(R.id.product_description_text);
        this.setUIChanges();

        // With no arguments or no description argument, the text view keeps whatever the layout
        // gives it.
        if (getArguments() != null) {
            if (getArguments().getString("description") != null) {
                String description = getArguments().getString("description");
                // Strips the trailing style block from the description, if there is one.
                int styleIndex = description.indexOf("<style>");
                // Everything from the first <style> on is dropped, including any text after the
                // block: abc<style>p{}</style> becomes abc.
                String descPart = styleIndex < 0 ? description : description.substring(0, styleIndex);

                // Html.fromHtml turns the remaining markup into styled text for the view.
                productDescriptionText.setText(Html.fromHtml(descPart));
            }
        }
    }
}
