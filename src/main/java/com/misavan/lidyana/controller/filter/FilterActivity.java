/*
 * Hosts the filter screens: a list fragment and a detail fragment stacked in one container, plus a
 * toolbar and a progress overlay that fragments control through public methods. Each opening adds
 * the new fragment on top and hides the one tagged by fromFragment instead of replacing it. Every
 * transaction is put on the back stack, so Back reveals the previous fragment. The first fragment
 * gets the activity's intent extras as arguments, and the detail fragment gets a bundle from its
 * caller. The toolbar's up arrow goes through onBackPressed, which finishes the activity once only
 * the first fragment is left.
 */
package com.misavan.lidyana.controller.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.lidyana.R;
import com.misavan.lidyana.utility.Constants;

public class FilterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (RelativeLayout) findViewById(R.id.filter_progress_bar_rl);
        setUIChanges();
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            openFilterFragment(null);
        }

    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping it would leave the container empty, so the activity
        // finishes; super.onBackPressed still runs afterwards.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        // The overlay is hidden on every back step so it does not stay over the fragment being
        // revealed.
        hideProgressBar();
        super.onBackPressed();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    private void setUIChanges() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title starts empty; each fragment sets its own through setToolbarTitle.
        getSupportActionBar().setTitle(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A null fromFragment hides nothing; onCreate uses this for the first fragment.
     */
    public void openFilterFragment(String fromFragment) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setArguments(getIntent().getExtras());
        openFragmentInMainContainer(filterFragment, fromFragment, Constants.FILTER_FRAGMENT_TAG);
    }

    public void openFilterDetailFragment(String fromFragment, Bundle bundle) {
        FilterDetailFragment filterDetailFragment = new FilterDetailFragment();
        filterDetailFragment.setArguments(bundle);
        openFragmentInMainContainer(filterDetailFragment, fromFragment, Constants.FILTER_DETAIL_FRAGMENT_TAG);
    }

    private void openFragmentInMainContainer(Fragment fragment, String fromFragment, String toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (fromFragment != null) {
            // Hiding keeps the earlier fragment's views and state, and it gets onHiddenChanged
            // when shown again. The tag must belong to a fragment already added.
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(fromFragment));
        }

        fragmentTransaction.add(R.id.filter_fragment_container, fragment, toFragment);

        // The first fragment is also on the back stack, which is why a count of 1 in onBackPressed
        // means only it remains.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
