/*
 * Shows the account menu as a ListView with a header view, a footer view and two or three text
 * rows. Profile update and address rows are always added, and a change-password row appears only
 * for email login. Row clicks open the matching screen through AccountActivity, and the position
 * decides which one. The header occupies position 0, so rows start at 1. When the password row is
 * missing, the address row moves to position 2, and the click handler checks the login type again
 * to decide.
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

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

public class UserInfoFragment extends Fragment {

    private ListView userInfoListView;

    private ListViewItemAdapter userInfoListAdapter;
    private ArrayList<String> userInfoItems;

    public UserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden)
            setUIChanges();
    }

    private void setUIChanges() {
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.user_info_header));
    }

    private void initialize(View view) {
        userInfoListView = (ListView) view.findViewById(R.id.user_info_list_view);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both views are inflated without a parent and attached to the list below as header and
        // footer.
        View headerAccountView = inflater.inflate(R.layout.header_account, null);
        View footerContactView = inflater.inflate(R.layout.footer_contact, null);

        setUIChanges();

        // Insertion order sets the row positions the click handler relies on.
        userInfoItems = new ArrayList<>();
        userInfoItems.add(getString(R.string.user_info_profile_update));

        // Şifre değişikliğinde eğer email / şifre kullanılarak login olunmuşsa bu seçenek görünecek
        if (LidyanaAPI.getInstance().isLoggedIn(getContext()) == Constants.EMAIL_LOGIN)
            userInfoItems.add(getString(R.string.user_info_change_password));

        // Address
        userInfoItems.add(getString(R.string.user_info_address));

        userInfoListAdapter = new ListViewItemAdapter(getActivity(), userInfoItems);
        userInfoListView.setAdapter(userInfoListAdapter);

        userInfoListView.addHeaderView(headerAccountView);
        userInfoListView.addFooterView(footerContactView);

        userInfoListView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions include the header at 0, which has no case, so the first row is 1.
            switch (position) {
                // Profile Update
                case 1:
                    ((AccountActivity) getActivity()).openProfileUserUpdateFragment(Constants.USER_INFO_FRAGMENT_TAG);

                    break;
                case 2:
                    // Change Password
                    if (LidyanaAPI.getInstance().isLoggedIn(getContext()) == Constants.EMAIL_LOGIN)
                        ((AccountActivity) getActivity()).openChangePasswordFragment(Constants.USER_INFO_FRAGMENT_TAG);
                        // Address
                    else {
                        Bundle bundle = new Bundle();
                        // WebViewFragment reads the "webViewType" key to choose the page;
                        // WEB_VIEW_ADDRESS leads to its address branch.
                        bundle.putInt("webViewType", Constants.WEB_VIEW_ADDRESS);

                        ((AccountActivity) getActivity()).openWebViewFragment(Constants.USER_INFO_FRAGMENT_TAG, bundle);
                    }

                    break;
                case 3:
                    // Address
                    Bundle bundle = new Bundle();
                    bundle.putInt("webViewType", Constants.WEB_VIEW_ADDRESS);

                    ((AccountActivity) getActivity()).openWebViewFragment(Constants.USER_INFO_FRAGMENT_TAG, bundle);

                    break;
            }
        }

    };

}
