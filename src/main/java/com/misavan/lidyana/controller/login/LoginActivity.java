/*
 * Hosts every login-area screen in one fragment container and owns the shared toolbar and progress
 * overlay that those fragments toggle. Each open method creates a new fragment, replaces the
 * container content, and pushes a back-stack entry. A single remaining entry makes back close the
 * activity. The toolbar's text menu item switches between login and sign-up, depending on which of
 * those tagged fragments is visible when the menu is created.
 */
package com.misavan.lidyana.controller.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.utility.Constants;

public class LoginActivity extends AppCompatActivity {

    /**
     * Both views are bound in setUIChanges, so the show and hide methods below need onCreate to
     * have run first.
     */
    private Toolbar toolbar;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUIChanges();

        // On first launch the welcome screen is shown; otherwise the login screen opens directly.
        // A recreated activity keeps the screens its fragment manager restores.
        if (savedInstanceState == null) {
            // The first-time flag is the value that InitialGenderFragment clears through
            // LidyanaAPI.
            if (LidyanaAPI.getInstance().isFirstTime(this))
                openInitialLoginFragment();
            else
                openLoginFragment();
        }
    }

    /**
     * Every screen adds one back-stack entry, so a count of 1 means the last screen is showing and
     * the activity is finished rather than left with an empty container. The overlay is hidden
     * before the pop so it does not stay visible over the previous screen.
     */
    @Override
    public void onBackPressed() {
        //check whether it has one item in the back stack and finish
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            finish();
        hideProgressBar();
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared main menu is reused here; search and cart are always hidden, and only the
        // text item is shown.
        MenuItem loginItem = menu.findItem(R.id.action_text);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem cartItem = menu.findItem(R.id.action_cart_with_item);

        searchItem.setVisible(false);
        cartItem.setVisible(false);

        loginItem.setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The text item is a custom action view, so its label and click handling are set on the
        // inner TextView rather than through menu selection callbacks.
        MenuItem textItem = menu.findItem(R.id.action_text);
        RelativeLayout relView = (RelativeLayout) textItem.getActionView();
        TextView textView = (TextView) relView.findViewById(R.id.toolbar_menu_text);

        // The label is chosen only when the menu is created. If neither tagged fragment is visible
        // then, the TextView keeps its layout text and gets no listener.
        SignUpFragment signUpFragment = (SignUpFragment) getSupportFragmentManager().findFragmentByTag(Constants.SIGN_UP_FRAGMENT_TAG);
        if (signUpFragment != null && signUpFragment.isVisible()) {
            System.out.println("Sign Up Fragment visible");
            textView.setText(getString(R.string.login_btn_header));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remove from the back stack and open the login
                    getSupportFragmentManager().popBackStack();
                    openLoginFragment();
                }
            });
        }

        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(Constants.LOGIN_FRAGMENT_TAG);
        if (loginFragment != null && loginFragment.isVisible()) {
            System.out.println("Login Fragment visible");
            textView.setText(getString(R.string.login_sign));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remove from the back stack and open the sign up
                    getSupportFragmentManager().popBackStack();
                    openSignUpFragment();
                }
            });
        }
        return true;
    }

    /**
     * The toolbar also serves as the action bar. Its navigation button routes through
     * onBackPressed, so it follows the same finish-on-last-entry rule.
     */
    private void setUIChanges() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (RelativeLayout) findViewById(R.id.login_progress_bar_rl);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // INVISIBLE keeps the overlay's layout space, whereas hideToolbar uses GONE to collapse
        // the toolbar.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }
    /**
     * The window token comes from the focused view, so nothing is hidden when no view has focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void openSignUpFragment() {
        SignUpFragment signUpFragment = new SignUpFragment();
        // The extras of the intent that started this activity are forwarded as fragment arguments
        // and may be null.
        signUpFragment.setArguments(getIntent().getExtras());
        openFragmentInMainContainer(signUpFragment, Constants.SIGN_UP_FRAGMENT_TAG);
    }

    public void openLoginFragment() {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(getIntent().getExtras());
        openFragmentInMainContainer(loginFragment, Constants.LOGIN_FRAGMENT_TAG);
    }

    public void openForgotPasswordFragment() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        openFragmentInMainContainer(forgotPasswordFragment, Constants.FORGOT_PASSWORD);
    }

    public void openInitialLoginFragment() {
        InitialLoginFragment initialLoginFragment = new InitialLoginFragment();
        openFragmentInMainContainer(initialLoginFragment, Constants.INITIAL_LOGIN_FRAGMENT_TAG);
    }

    public void openInitialGenderFragment() {
        InitialGenderFragment initialGenderFragment = new InitialGenderFragment();
        openFragmentInMainContainer(initialGenderFragment, Constants.INITIAL_GENDER_FRAGMENT_TAG);
    }

    /**
     * Replace swaps out the current screen; addToBackStack(null) makes each open undoable by back.
     * For example, first launch leaves 1 entry, and tapping login makes 2, so back returns to the
     * welcome screen.
     */
    private void openFragmentInMainContainer(Fragment fragment, String tag) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
