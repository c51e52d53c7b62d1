/*
 * Shows a list of campaigns as images, one per row, loading each campaign's link URL into the
 * row's image view with Picasso. Row views are reused through a holder kept in the view tag.
 */
package com.misavan.lidyana.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.model.LidyanaCampaign;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LidyanaCampaignAdapter extends ArrayAdapter<LidyanaCampaign> {
    private Activity mContext;
    private ArrayList<LidyanaCampaign> campaigns;

    public LidyanaCampaignAdapter(Activity context, ArrayList<LidyanaCampaign> campaigns) {
        super(context, R.layout.list_campaign, campaigns);

        this.mContext = context;
        this.campaigns = campaigns;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();

        //recycling views
        LidyanaCampaignAdapter.ViewHolder holder;
        // A new row is inflated only when none is offered for reuse, and its image view is cached
        // in the holder.
        if (view == null) {
            view = inflater.inflate(R.layout.list_campaign, null, true);
            holder = new LidyanaCampaignAdapter.ViewHolder();

            holder.campaingImage = (ImageView) view.findViewById(R.id.campaign_image);

            view.setTag(holder);
        } else {
            holder = (LidyanaCampaignAdapter.ViewHolder) view.getTag();
        }

        LidyanaCampaign lidyanaCampaign = campaigns.get(position);
        // Picasso loads in the background. A new request into a reused image view replaces the
        // earlier one for that view, so a recycled row ends up with the current campaign's image.
        // No placeholder is set.
        Picasso.with(mContext)
                .load(lidyanaCampaign.getLink())
                .into(holder.campaingImage);

        return view;
    }

    private class ViewHolder {
        ImageView campaingImage;
    }
}
