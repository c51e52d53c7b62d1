/*
 * Loads the brand filter list from the server, shows its group keys, and on a tap passes the
 * brands under the chosen key to the brand detail screen. parseBrands fills two structures from
 * the same reply: brandDictionary, which maps each key to its brands, and brandItems, which holds
 * the keys in list order. It runs inside MainActivity, whose tab bar it hides and whose progress
 * overlay it shows while the request is open.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.MainActivity;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandsFragment extends Fragment {
    private ArrayList<String> brandItems;
    private ListView brandsListView;
    private ListViewItemAdapter brandsListAdapter;
    /**
     * Keyed by the same strings that brandItems holds; a key missing here would pass a null list
     * on to the detail screen.
     */
    private HashMap<String, ArrayList<LidyanaBrand>> brandDictionary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brands, container, false);
        initialize(view);
        return view;
    }

    private void setUIChanges() {
        ((MainActivity) getActivity()).hideTabLayout();
    }

    private void initialize(View view) {
        brandsListView = view.findViewById(R.id.brands_list_view);
        setUIChanges();
        brandItems = new ArrayList<>();
        // The adapter is built over the empty list now; parseBrands later fills this same list
        // object and notifyDataSetChanged redraws it. brandItems must therefore not be replaced
        // with a new list.
        brandsListAdapter = new ListViewItemAdapter(getActivity(), brandItems);
        brandsListView.setAdapter(brandsListAdapter);
        brandDictionary = new HashMap<>();
        brandsListView.setOnItemClickListener(itemClickListener);
        getBrands();
        LidyanaApplication.getmInstance().setScreenName(Constants.BRANDS_PAGE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The text at the tapped position is the key into brandDictionary; there is no header
            // row to offset.
            ArrayList<LidyanaBrand> brands = brandDictionary.get(brandItems.get(position));
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("brandDetailItems", brands);
            ((MainActivity) getActivity()).openBrandDetailFragment(Constants.BRANDS_FRAGMENT_TAG, bundle);
        }
    };

    private void getBrands() {
        try {
            ((MainActivity) getActivity()).showProgressBar();
            // Request fields are uuid and cid, letter set to %, onlyBrands set to 1 and the stored
            // gender, all encoded into the URL after GET_FILTERS.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
            jsonObject.put("letter", "%");
            jsonObject.put("onlyBrands", "1");
            jsonObject.put("gender", LidyanaAPI.getInstance().getGender(getContext()));

            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_FILTERS + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LidyanaAPI.getInstance().parseBrands(response, brandDictionary, brandItems);
                        // The overlay is hidden only after the parsed rows are shown.
                        brandsListAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).hideProgressBar();
                    } catch (Exception ignored) {
                        // A brand with an empty name throws here; the check covers a user gone back.
                        if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((MainActivity) getActivity()).hideProgressBar();
                }
            });
            // Tagged with ACTIVITY_TAG so it can be cancelled with the other requests that share
            // this tag.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
