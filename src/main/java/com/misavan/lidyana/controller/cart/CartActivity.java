package com.misavan.lidyana.controller.cart;

import android.app.Activity;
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
import com.misavan.lidyana.controller.account.WebViewFragment;
import com.misavan.lidyana.controller.login.LoginActivity;
import com.misavan.lidyana.utility.Constants;

/**
 * Hosts the cart in one container, as AccountActivity hosts the account screens. The payment
 * screen is added over the cart, which is kept hidden, so back returns to it.
 */
public class CartActivity extends AppCompatActivity {
    private static final int LOGIN_REQUEST = 1;
    private static final String CART_FRAGMENT_TAG = "cartFragment";

    private Toolbar toolbar;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.cart_progress_bar_rl);
        setUIChanges();
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            openFragmentInMainContainer(new CartFragment(), null, CART_FRAGMENT_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // With only the cart left, popping it would leave an empty container, so the activity
        // closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        hideProgressBar();
        super.onBackPressed();
        // Back from the payment page: the cart is built again as the store now holds it (an order
        // empties it), and the main screen refreshes its cart badge when the cart closes.
        if (!isFinishing()) {
            Fragment cart = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            getSupportFragmentManager().beginTransaction().detach(cart).attach(cart).commit();
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Back from login at checkout: logged in, signed up or going on as a guest, checkout goes on
     * to payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putInt("webViewType", Constants.WEB_VIEW_PAYMENT);
            openWebViewFragment(bundle);
        }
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
        // The title is not cleared here: CartFragment sets it with the activity's setTitle, which
        // reaches the toolbar only while no title was set on the action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginFragment and SignUpFragment read this to offer going on without login and to
        // come back here with RESULT_OK.
        intent.putExtra("isCheckingOut", true);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void openWebViewFragment(Bundle bundle) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        openFragmentInMainContainer(webViewFragment, CART_FRAGMENT_TAG, Constants.WEB_FRAGMENT_TAG);
    }

    private void openFragmentInMainContainer(Fragment fragment, String fromFragment, String toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (fromFragment != null) {
            fragmentTransaction.hide(fm.findFragmentByTag(fromFragment));
        }
        fragmentTransaction.add(R.id.cart_fragment_container, fragment, toFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
