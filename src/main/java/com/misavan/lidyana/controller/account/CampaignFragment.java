/*
 * Lists the account's campaigns and opens a detail screen for the one tapped. On view creation an
 * adapter is bound to an empty list, then a Volley request is sent to the base URL plus the
 * campaigns path plus the serialised uuid and cid. The reply is parsed with that same list handed
 * over, and the adapter is told to redraw. A tap takes the campaign at the tapped position and
 * passes it to AccountActivity in a bundle under the key the detail fragment reads. The progress
 * bar is shown before sending and hidden on success or error.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.LidyanaCampaignAdapter;
import com.misavan.lidyana.model.LidyanaCampaign;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignFragment extends Fragment{
    private ListView campaignListView;
    /**
     * Shared by the adapter, the click listener and the response handler, so it must stay the same
     * instance; replacing it would leave the adapter reading the old list.
     */
    private ArrayList<LidyanaCampaign> campaignItems;
    private LidyanaCampaignAdapter campaignListAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            // The list has no header view, so the click position indexes campaignItems directly.
            LidyanaCampaign lidyanaCampaign = campaignItems.get(position);

            Bundle bundle = new Bundle();
            bundle.putParcelable("lidyanaCampaign", lidyanaCampaign);

            ((AccountActivity) getActivity()).openCampaignDetailFragment(Constants.CAMPAIGN_FRAGMENT_TAG, bundle);
        }
    };

    /**
     * Inflates the {@code fragment_campaign} layout and initializes its views.
     * @return the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_campaign, container, false);
        initialize(view);
        return view;
    }

    /**
     * Refreshes the toolbar title when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            setUIChanges();
        }
    }

    private void setUIChanges()
    {
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.campaign_header));
    }

    /**
     * Binds the views, sets up the campaign list and loads the campaigns.
     *
     */
    private void initialize(final View view){
        campaignListView = (ListView) view.findViewById(R.id.campaign_list_view);
        setUIChanges();

        // Starts empty and is only filled when the reply arrives; getCampaigns runs after the
        // adapter exists because the response handler calls notifyDataSetChanged on it.
        campaignItems = new ArrayList<>();
        campaignListAdapter = new LidyanaCampaignAdapter(getActivity(), campaignItems);
        campaignListView.setAdapter(campaignListAdapter);
        campaignListView.setOnItemClickListener(itemClickListener);

        getCampaigns();
    }

    private void getCampaigns()
    {
        try
        {
            ((AccountActivity) getActivity()).showProgressBar();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
            jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));

            // The uuid and cid are serialised by convertFromJSONToString and appended right after
            // the campaigns path to form the whole request URL.
            String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.GET_CAMPAIGNS + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        // Gets the very list the adapter reads, so notifying the adapter next is
                        // what makes the new rows appear.
                        LidyanaAPI.getInstance().parseCampaigns(response, campaignItems);

                        campaignListAdapter.notifyDataSetChanged();

                        ((AccountActivity) getActivity()).hideProgressBar();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The user may have gone back before the reply came.
                    if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                }
            });

            // Volley can cancel every request sharing this tag in one call.
            jsObjRequest.setTag(Constants.ACTIVITY_TAG);
            HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
