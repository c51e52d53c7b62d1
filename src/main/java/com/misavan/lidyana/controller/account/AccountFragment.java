/*
 * Shows the account menu: a list with a header, six text rows and a footer holding the app version
 * and a logout button. Row taps call AccountActivity's open methods with this fragment's tag, so
 * the activity hides this list while the chosen screen is on top. Logout runs two requests in a
 * chain: the logout call and, when its reply carries no code, a sign-in without a cid, after which
 * the activity ends with RESULT_OK. The activity's progress overlay is shown when logout starts
 * and hidden again from the request callbacks.
 */
package com.misavan.lidyana.controller.account;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {
    private ArrayList<String> accountItems;
    private ListViewItemAdapter accountListAdapter;
    private ListView accountListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setUIChanges();
        }
    }

    private void setUIChanges() {
        ((AccountActivity)getActivity()).setToolbarTitle(getString(R.string.account_header));
    }

    private void initialize(View view) {
        accountListView = view.findViewById(R.id.account_list_view);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().getApplicationContext().LAYOUT_INFLATER_SERVICE);
        // Header and footer are inflated without a parent because the list view takes them in as
        // extra rows.
        View headerAccountView = inflater.inflate(R.layout.header_account, null);
        View footerAccountView = inflater.inflate(R.layout.footer_account, null);
        Button logoutBtn = footerAccountView.findViewById(R.id.account_footer_logout_button);
        TextView versionTextView = footerAccountView.findViewById(R.id.account_footer_version_text);
        // Header and footer go in before setAdapter, which older platform versions require; the
        // header takes list position 0, moving each item one down, and the footer follows the last
        // item.
        accountListView.addHeaderView(headerAccountView);
        accountListView.addFooterView(footerAccountView);
        setUIChanges();

        // The order of these rows must match the positions in itemClickListener: item i is shown
        // at position i + 1. For example the wishlist text is item 1, sits at position 2 and opens
        // the wishlist screen, and the login text at position 4 opens the user info screen.
        accountItems = new ArrayList<>();
        accountItems.add(getString(R.string.account_order));
        accountItems.add(getString(R.string.account_wishlist));
        accountItems.add(getString(R.string.account_advantage));
        accountItems.add(getString(R.string.account_login));
        accountItems.add(getString(R.string.account_help));
        accountItems.add(getString(R.string.account_contact));

        accountListAdapter = new ListViewItemAdapter(getActivity(), accountItems);
        accountListView.setAdapter(accountListAdapter);

        try {
            // The installed version name is filled into the account_version format, and
            // String.valueOf turns a missing name into the text null. If the package lookup fails,
            // the footer keeps the text from its layout.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionTextView.setText(String.format(getString(R.string.account_version), String.valueOf(pInfo.versionName)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        accountListView.setOnItemClickListener(itemClickListener);
        logoutBtn.setOnClickListener(buttonClickListener);
        // Records ACCOUNT_PAGE as the current screen name on the application object.
        LidyanaApplication.getmInstance().setScreenName(Constants.ACCOUNT_PAGE);

    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_footer_logout_button:
                    logout();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view.
            switch (position) {
                case 1:
                    ((AccountActivity) getActivity()).openOrdersFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                case 2:
                    ((AccountActivity) getActivity()).openWishlistFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                case 3:
                    ((AccountActivity) getActivity()).openCampaignFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                case 4:
                    ((AccountActivity) getActivity()).openUserInfoFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                case 5:
                    ((AccountActivity) getActivity()).openHelpFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                case 6:
                    ((AccountActivity) getActivity()).openContactFragment(Constants.ACCOUNT_FRAGMENT_TAG);
                    break;
                // Position 0 (header) and position 7 (footer) land here and do nothing; the logout
                // button handles its own taps.
                default:
                    break;
            }
        }
    };

    /**
     * Sends uuid and cid, encoded into the URL after the LOGOUT path, as a GET request with no
     * body. The overlay stays up until the reply decides the next step.
     */
    private void logout() {
        try {
            ((AccountActivity) getActivity()).showProgressBar();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.LOGOUT + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String codeResponse = LidyanaAPI.getInstance().parseCode(response);
                        // A reply without a code leads on: the stored login state is set to
                        // NOT_LOGGED_IN first, then the sign-in runs with the overlay still
                        // showing. Any code ends here with the overlay hidden and the stored login
                        // state unchanged.
                        if (codeResponse == null) {
                            LidyanaAPI.getInstance().setIsLoggedIn(getContext(), Constants.NOT_LOGGED_IN);
                            loginWithoutCID();
                        } else {
                            ((AccountActivity)getActivity()).hideProgressBar();
                        }
                    } catch (Exception ignored) {}
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((AccountActivity)getActivity()).hideProgressBar();
                }
            });
            // The ACTIVITY_TAG tag lets this request be cancelled together with the others sharing
            // it through Volley's cancelAll.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Signs in without a cid, sending the device token, the version code and name, and the uuid,
     * again as a GET with the fields in the URL.
     */
    private void loginWithoutCID() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("device_token", LidyanaAPI.getInstance().getDeviceToken(getContext()));
            jsonObject.accumulate("mobile_app_version", String.valueOf(pInfo.versionCode));
            jsonObject.accumulate("mobile_version", String.valueOf(pInfo.versionName));
            jsonObject.accumulate("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.SIGN_IN + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The reply is parsed and stored before the activity reports RESULT_OK to
                        // its caller and closes.
                        LidyanaAPI.getInstance().parseLoginWithoutCIDData(getContext(), response);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        ((AccountActivity)getActivity()).hideProgressBar();
                    } catch (Exception ignored) {
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                // On failure the NOT_LOGGED_IN state written before this request stays, and the
                // activity stays open on the account list.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((AccountActivity)getActivity()).hideProgressBar();
                }
            });
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
