/*
 * Shows one campaign handed over by the campaign list: its image is fetched by URL into an
 * ImageView and its HTML description is rendered in a WebView. Views are bound and filled once in
 * onCreateView, and the toolbar title is set there and again whenever the host shows this fragment
 * after hiding it.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.model.LidyanaCampaign;
import com.squareup.picasso.Picasso;

public class CampaignDetailFragment extends Fragment{
    private ImageView campaignDetailImage;
    private WebView campaignDetailWebView;

    /**
     * Inflates the {@code fragment_campaign_detail} layout and initializes its views.
     * @return the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_campaign_detail, container, false);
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

    /**
     * Casts the host to AccountActivity, so this fragment only works inside that activity; any
     * other host throws ClassCastException.
     */
    private void setUIChanges()
    {
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.campaign_detail_header));
    }

    /**
     * Binds the views and shows the campaign passed in the arguments.
     *
     */
    private void initialize(final View view){
        campaignDetailImage = (ImageView) view.findViewById(R.id.campaign_detail_image);
        campaignDetailWebView = (WebView) view.findViewById(R.id.campaign_detail_web_view);

        setUIChanges();

        // The key must match the one CampaignFragment puts in its bundle; with no arguments or no
        // campaign both views stay empty.
        if(getArguments() != null && getArguments().getParcelable("lidyanaCampaign") != null)
        {
            LidyanaCampaign lidyanaCampaign = getArguments().getParcelable("lidyanaCampaign");
            Picasso.with(getContext()).load(lidyanaCampaign.getLink()).into(campaignDetailImage);
            // A null base URL makes the WebView use about:blank, so relative links in the
            // description have no page to resolve against.
            campaignDetailWebView.loadDataWithBaseURL(null, lidyanaCampaign.getCampaignDescription(),"text/html", "utf-8",null);
        }

    }
}
