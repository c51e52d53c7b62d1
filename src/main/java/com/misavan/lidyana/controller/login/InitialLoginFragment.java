/*
 * Welcome screen shown on first launch. It offers login, sign-up, or continuing without an
 * account, and hides the host toolbar while shown. Each choice delegates to a LoginActivity open
 * method. Only "continue without" pops this screen first, so back from login or sign-up returns
 * here. The sign-up text gets an underline on its clickable part.
 */
package com.misavan.lidyana.controller.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.lidyana.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class InitialLoginFragment extends Fragment {

    /**
     * Login and sign-up are pushed on top of this screen. The "without" branch pops this entry
     * before opening the gender screen, so that screen takes its place instead of stacking on it.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.initial_login_btn:
                    ((LoginActivity)getActivity()).openLoginFragment();
                    break;
                case R.id.initial_login_without_btn:
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((LoginActivity)getActivity()).openInitialGenderFragment();
                    break;
                case R.id.initial_login_sign_up_text:
                    ((LoginActivity)getActivity()).openSignUpFragment();
                    break;
            }
        }
    };

    public InitialLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_login, container, false);
        initialize(view);
        return view;
    }


    /**
     * setUIChanges runs first, so the toolbar is hidden before the views are wired.
     */
    private void initialize(View view) {
        setUIChanges();
        Button loginButton = (Button) view.findViewById(R.id.initial_login_btn);
        Button continueButton = (Button) view.findViewById(R.id.initial_login_without_btn);
        TextView signUpTextView = (TextView) view.findViewById(R.id.initial_login_sign_up_text);

        loginButton.setOnClickListener(buttonClickListener);
        continueButton.setOnClickListener(buttonClickListener);
        signUpTextView.setOnClickListener(buttonClickListener);

        // The layout text must contain the underline string. For example, with the text "No
        // account? Sign up" and the underline "Sign up", indexOf gives 12 and the span covers 12
        // to 19. If the string is absent, indexOf gives -1 and setSpan rejects the negative start.
        SpannableString content = new SpannableString(signUpTextView.getText());
        String underlineText = getString(R.string.initial_login_sign_up_underline);
        int index = signUpTextView.getText().toString().indexOf(underlineText);
        content.setSpan(new UnderlineSpan(), index, underlineText.length()+index, 0);
        signUpTextView.setText(content);
    }

    /**
     * Requires the host to be LoginActivity; the cast fails otherwise.
     */
    private void setUIChanges() {
        ((LoginActivity) getActivity()).hideToolbar();
    }
}
