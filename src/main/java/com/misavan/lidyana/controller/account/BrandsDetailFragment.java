/*
 * Lists the names of a group of brands handed in through the arguments and, on a tap, asks
 * MainActivity to open a product list for that brand. It runs inside MainActivity, whose tab bar
 * it hides.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaMenuItem;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

public class BrandsDetailFragment extends Fragment {
    private ArrayList<LidyanaBrand> brandDetailItems;
    private ArrayList<String> brandNames;
    private ListView brandsDetailListView;
    private ListViewItemAdapter brandsDetailListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_details, container, false);
        initialize(view);
        return view;
    }

    private void setUIChanges() {
        ((MainActivity) getActivity()).hideTabLayout();
    }

    private void initialize(View view) {
        brandsDetailListView = view.findViewById(R.id.brands_detail_list_view);
        setUIChanges();
        // Without arguments carrying brandDetailItems, no adapter or click listener is set, so the
        // list stays empty and taps do nothing.
        if (getArguments() != null) {
            if (getArguments().getStringArrayList("brandDetailItems") != null) {
                brandDetailItems = getArguments().getParcelableArrayList("brandDetailItems");

                // brandNames is built in the same order as brandDetailItems, so one list position
                // indexes both.
                brandNames = new ArrayList<>();
                for (int i=0; i < brandDetailItems.size(); i++) {
                    brandNames.add(brandDetailItems.get(i).getBrandName());
                }

                brandsDetailListAdapter = new ListViewItemAdapter(getActivity(), brandNames);
                brandsDetailListView.setAdapter(brandsDetailListAdapter);
                brandsDetailListView.setOnItemClickListener(itemClickListener);

            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header, so the position maps straight to brandDetailItems.
            LidyanaBrand lidyanaBrand = brandDetailItems.get(position);
            LidyanaMenuItem lidyanaMenuItem = new LidyanaMenuItem();
            // The link is the text bf= followed by the brand id, for example bf=42 for id 42, and
            // the item's name is the brand name.
            lidyanaMenuItem.setLink("bf=" + lidyanaBrand.getBrandID());
            lidyanaMenuItem.setName(lidyanaBrand.getBrandName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("lidyanaMenuItem", lidyanaMenuItem);
            ((MainActivity) getActivity()).openProductFragment(bundle, Constants.BRANDS_DETAIL_FRAGMENT_TAG);
        }
    };
}
