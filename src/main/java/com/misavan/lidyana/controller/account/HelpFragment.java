/*
 * Shows a help list of three rows between a header and a footer; each row opens AccountActivity's
 * web view screen with a bundle whose webViewType int picks the page. Tapped positions are offset
 * by one for the header, and HELP_FRAGMENT_TAG is passed with each bundle as the caller's tag.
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
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

public class HelpFragment extends Fragment{
    private ListView helpListView;
    private ArrayList<String> helpItems;
    private ListViewItemAdapter helpListAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            // Position 0 is the list header.
            switch(position)
            {
                // Positions 1 to 3 follow the order helpItems is filled in, so reordering that
                // list means reordering these cases too.
                case 1:
                    Bundle termsOfUseBundle = new Bundle();
                    termsOfUseBundle.putInt("webViewType" ,Constants.WEB_VIEW_TERMS_OF_USE);
                    ((AccountActivity) getActivity()).openWebViewFragment(Constants.HELP_FRAGMENT_TAG, termsOfUseBundle);
                    break;

                case 2:
                    Bundle questionsBundle = new Bundle();
                    questionsBundle.putInt("webViewType", Constants.WEB_VIEW_QUESTIONS);
                    ((AccountActivity) getActivity()).openWebViewFragment(Constants.HELP_FRAGMENT_TAG, questionsBundle);
                    break;

                case 3:
                    Bundle bankBundle = new Bundle();
                    bankBundle.putInt("webViewType", Constants.WEB_VIEW_BANK_DETAILS);
                    ((AccountActivity) getActivity()).openWebViewFragment(Constants.HELP_FRAGMENT_TAG, bankBundle);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Inflates the {@code fragment_help} layout and initializes its views.
     * @return the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize runs before the view is returned, so the list and title are ready on first
        // display.
        final View view = inflater.inflate(R.layout.fragment_help, container, false);
        initialize(view);
        return view;
    }

    /**
     * Refreshes the toolbar title when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // A fragment swapped by hide and show keeps its view, so onCreateView does not run again
        // and the title must be reset here.
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            setUIChanges();
        }
    }

    /**
     * Requires the host to be AccountActivity, as the row clicks do too.
     */
    private void setUIChanges()
    {
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.help_header));
    }

    /**
     * Binds the views and fills the help list.
     *
     */
    private void initialize(final View view){
        helpListView = (ListView) view.findViewById(R.id.help_list_view);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so the root layout_ attributes of these layouts are not
        // applied.
        View headerAccountView = inflater.inflate(R.layout.header_account, null);
        // Reuses the contact screen's footer layout.
        View footerContactView = inflater.inflate(R.layout.footer_contact, null);

        setUIChanges();

        helpItems = new ArrayList<>();
        helpItems.add(getString(R.string.help_privacy));
        helpItems.add(getString(R.string.help_questions));
        helpItems.add(getString(R.string.help_bank));
        helpListAdapter = new ListViewItemAdapter(getActivity(), helpItems);

        helpListView.setAdapter(helpListAdapter);
        // Header lands at position 0 and footer at position 4, past the three rows, so taps on
        // either reach the default case and do nothing.
        helpListView.addHeaderView(headerAccountView);
        helpListView.addFooterView(footerContactView);
        helpListView.setOnItemClickListener(itemClickListener);
    }
}
