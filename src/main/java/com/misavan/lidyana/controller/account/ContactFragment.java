/*
 * Shows contact options under a header: an e-mail row that opens a context menu of subjects and a
 * phone row that opens the dialer. Picking a subject starts an ACTION_SEND e-mail whose body
 * carries the cid, the app version name and the SDK level. contactEmailItems drives both the menu
 * entries and, through each entry's id, the subject lookup, so its order and its final cancel
 * entry must stay in step with onContextItemSelected. The application's screen name is also set
 * when the view is built.
 */
package com.misavan.lidyana.controller.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.ListViewItemAdapter;
import com.misavan.lidyana.utility.Constants;

import java.util.ArrayList;

public class ContactFragment extends Fragment{
    private ListView contactListView;
    private ArrayList<String> contactItems;
    /**
     * Menu item ids are indexes into this list, and its last entry must be the cancel item, which
     * onContextItemSelected skips.
     */
    private ArrayList<String> contactEmailItems;
    private ListViewItemAdapter contactListAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            // Position 0 is the list header.
            switch(position)
            {
                case 1:
                    // The context menu is registered on the whole list, so a long press on any row
                    // opens it as well.
                    contactListView.showContextMenu();
                    break;
                case 2:
                    makeACall();
                    break;
                default:
                    break;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact, container, false);
        initialize(view);
        return view;
    }

    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds one entry per subject with its index as item id; e.g. with nine entries the ids run
        // 0 to 8, and 8 is cancel.
        for(int i = 0; i < contactEmailItems.size(); i++)
        {
            menu.add(Menu.NONE, i, Menu.NONE, contactEmailItems.get(i));
        }
    }

    public boolean onContextItemSelected (MenuItem item)
    {
        try
        {
            // The id doubles as the index into contactEmailItems set in onCreateContextMenu, so it
            // reads the subject straight back.
            int index = item.getItemId();
            // The last entry is the cancel item.
            if(index == contactEmailItems.size() - 1)
                return true;

            // If the package cannot be found the mail is not sent, yet true is still returned as
            // handled.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            String subject = contactEmailItems.get(index);
            String versionName = pInfo.versionName;
            // The body starts with blank lines, leaving room for the user's text above the cid,
            // version name, SDK level and device lines.
            String body = "\n\n\nId: " + LidyanaAPI.getInstance().getCID(getContext())
                    + "\nVers: " + versionName
                    + "\nAndroid: " + Build.VERSION.SDK_INT
                    + "\nCihaz: Android";

            makeEmail(subject, body);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return true;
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
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.contact_header));
    }

    /**
     * Binds the views, fills the contact list and registers the e-mail subject context menu.
     *
     */
    private void initialize(final View view){
        contactListView = (ListView) view.findViewById(R.id.contact_list_view);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View headerContactView = inflater.inflate(R.layout.header_contact, null);
        View footerContactView = inflater.inflate(R.layout.footer_contact, null);

        setUIChanges();

        contactEmailItems = new ArrayList<>();
        contactEmailItems.add(getString(R.string.contact_sign_up));
        contactEmailItems.add(getString(R.string.contact_order));
        contactEmailItems.add(getString(R.string.contact_return_order));
        contactEmailItems.add(getString(R.string.contact_delivery));
        contactEmailItems.add(getString(R.string.contact_pay));
        contactEmailItems.add(getString(R.string.contact_campaign));
        contactEmailItems.add(getString(R.string.contact_product_detail));
        contactEmailItems.add(getString(R.string.contact_technical));
        contactEmailItems.add(getString(R.string.general_cancel));

        contactItems = new ArrayList<>();
        contactItems.add(getString(R.string.contact_email));
        contactItems.add(getString(R.string.contact_phone));
        contactListAdapter = new ListViewItemAdapter(getActivity(), contactItems);

        contactListView.setAdapter(contactListAdapter);
        // With the header at position 0, positions 1 and 2 are the e-mail and phone rows, and the
        // footer at 3 falls to the default case.
        contactListView.addHeaderView(headerContactView);
        contactListView.addFooterView(footerContactView);
        contactListView.setOnItemClickListener(itemClickListener);

        registerForContextMenu(contactListView);

        LidyanaApplication.getmInstance().setScreenName(Constants.CONTACTS_PAGE);
    }

    private void makeACall()
    {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone_to_call)));
        startActivity(intent);
    }

    private void makeEmail(String subject, String body)
    {
        final Intent mailer = new Intent(Intent.ACTION_SEND);
        mailer.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses; the one used is the contact_email string, the
        // same resource shown as the e-mail row's label.
        mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
        mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailer.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(mailer);
    }
}
