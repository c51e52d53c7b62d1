/*
 * Hosts the account screens as a stack of fragments in one container, with one toolbar and a
 * progress overlay that the fragments drive through the public methods. Each fragment open method
 * builds its fragment, attaches any bundle as its arguments and hands it to
 * openFragmentInMainContainer. That method hides the calling screen by tag, adds the new one and
 * puts the step on the back stack. Back, from the system key or the toolbar arrow, pops one step
 * at a time until a single entry remains, then finishes the activity. The cart and the full-screen
 * image view are separate activities started on top.
 */
package com.misavan.lidyana.controller.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.lidyana.R;
import com.misavan.lidyana.controller.cart.CartActivity;
import com.misavan.lidyana.controller.product.ProductDescriptionFragment;
import com.misavan.lidyana.controller.product.ProductDetailFragment;
import com.misavan.lidyana.controller.product.TouchImageViewActivity;
import com.misavan.lidyana.utility.Constants;

public class AccountActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.account_progress_bar_rl);
        setUIChanges();
        // This is the first screen, so there is nothing to hide. Its transaction is still put on
        // the back stack, which is why onBackPressed checks for a count of 1. A recreated activity
        // gets its screens and back stack back from the saved state, so none is added then.
        if (savedInstanceState == null)
            openAccountFragment(null);
    }

    @Override
    public void onBackPressed() {
        // Each screen adds one back stack entry, the first one included, so a count of 1 means
        // only the account list is showing; popping it would leave an empty container, so the
        // activity is closed instead. Example: list then orders gives 2 entries, back pops to 1
        // and shows the list again, and a second back finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return;
        }
        // A request started by the screen being left may still have the overlay up, so it is
        // cleared before the pop and does not cover the screen that comes back.
        hideProgressBar();
        super.onBackPressed();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    private void setUIChanges() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(null);
        setToolbarTitle(getString(R.string.account_header));

        // The up arrow goes through onBackPressed, so it pops screens and closes the activity the
        // same way the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void openAccountFragment(String fromFragment) {
        AccountFragment accountFragment = new AccountFragment();
        openFragmentInMainContainer(accountFragment, fromFragment, Constants.ACCOUNT_FRAGMENT_TAG);
    }

    public void openContactFragment(String fromFragment) {
        ContactFragment contactFragment = new ContactFragment();
        openFragmentInMainContainer(contactFragment, fromFragment, Constants.CONTACT_FRAGMENT_TAG);
    }

    public void openHelpFragment(String fromFragment) {
        HelpFragment helpFragment = new HelpFragment();
        openFragmentInMainContainer(helpFragment, fromFragment, Constants.HELP_FRAGMENT_TAG);
    }

    public void openWebViewFragment(String fromFragment, Bundle bundle) {
        WebViewFragment webViewFragment = new WebViewFragment();
        // Arguments are set before the transaction adds the fragment, which the platform requires.
        webViewFragment.setArguments(bundle);
        openFragmentInMainContainer(webViewFragment, fromFragment, Constants.WEB_FRAGMENT_TAG);
    }

    public void openUserInfoFragment(String fromFragment) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        openFragmentInMainContainer(userInfoFragment, fromFragment, Constants.USER_INFO_FRAGMENT_TAG);
    }

    public void openProfileUserUpdateFragment(String fromFragment) {
        ProfileUpdateFragment profileUpdateFragment = new ProfileUpdateFragment();
        openFragmentInMainContainer(profileUpdateFragment, fromFragment, Constants.PROFILE_UPDATE_FRAGMENT_TAG);
    }

    public void openChangePasswordFragment(String fromFragment) {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        openFragmentInMainContainer(changePasswordFragment, fromFragment, Constants.CHANGE_PASSWORD_FRAGMENT_TAG);
    }

    public void openCampaignFragment(String fromFragment) {
        CampaignFragment campaignFragment = new CampaignFragment();
        openFragmentInMainContainer(campaignFragment, fromFragment, Constants.CAMPAIGN_FRAGMENT_TAG);
    }

    public void openCampaignDetailFragment(String fromFragment, Bundle bundle) {
        CampaignDetailFragment campaignDetailFragment = new CampaignDetailFragment();
        campaignDetailFragment.setArguments(bundle);
        openFragmentInMainContainer(campaignDetailFragment, fromFragment, Constants.CAMPAIGN_DETAIL_FRAGMENT_TAG);
    }

    public void openWishlistFragment(String fromFragment) {
        WishlistFragment wishlistFragment = new WishlistFragment();
        openFragmentInMainContainer(wishlistFragment, fromFragment, Constants.WISHLIST_FRAGMENT_TAG);
    }

    public void openOrdersFragment(String fromFragment) {
        OrdersFragment ordersFragment = new OrdersFragment();
        openFragmentInMainContainer(ordersFragment, fromFragment, Constants.ORDERS_FRAGMENT_TAG);
    }

    public void openOrderDetailsFragment(String fromFragment, Bundle bundle) {
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setArguments(bundle);
        openFragmentInMainContainer(orderDetailsFragment, fromFragment, Constants.ORDERS_DETAIL_FRAGMENT_TAG);
    }

    public void openProductDetailFragment(Bundle bundle, String fromFragment) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        productDetailFragment.setArguments(bundle);
        openFragmentInMainContainer(productDetailFragment, fromFragment, Constants.PRODUCT_DETAIL_FRAGMENT_TAG);
    }

    public void openProductDescriptionFragment(Bundle bundle, String fromFragment) {
        ProductDescriptionFragment productDescriptionFragment = new ProductDescriptionFragment();
        productDescriptionFragment.setArguments(bundle);
        openFragmentInMainContainer(productDescriptionFragment, fromFragment, Constants.PRODUCT_DESCRIPTION_TAG);
    }

    /**
     * fromFragment must be the tag of a fragment already added here, or null when nothing is to be
     * hidden. The new fragment is added, not swapped in, so the hidden one keeps its view and
     * state; popping the entry reverses both steps, removing the new fragment and showing the old
     * one, which then gets onHiddenChanged(false). toFragment becomes the tag that the next screen
     * passes as its own fromFragment.
     */
    private void openFragmentInMainContainer(Fragment fragment, String fromFragment, String toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (fromFragment != null) {
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(fromFragment));
        }
        fragmentTransaction.add(R.id.account_fragment_container, fragment, toFragment);
        // No entry name is needed, since this class only pops with the plain back action, one
        // entry at a time.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void openCartActivity() {
        // The cart starts on top of this activity, which stays below it in the task.
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }

    public void openTouchImageViewActivity(Bundle bundle) {
        Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
