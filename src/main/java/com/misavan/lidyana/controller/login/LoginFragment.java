/*
 * Drives the login screen, offering email/password sign-in and Facebook sign-in, and forwards the
 * user on once either one succeeds. For Facebook, the login result comes back through
 * onActivityResult into the registered callback. That callback fetches the profile with a Graph
 * request and registers the user on the backend. Email login checks the fields first, then sends
 * the credentials. Both paths send a Volley GET request whose query comes from a JSONObject, show
 * a progress bar until a response or error arrives, and on success store user data through
 * LidyanaAPI. In checkout mode both paths return RESULT_OK and close the activity.
 */
package com.misavan.lidyana.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.utility.Constants;
import com.misavan.lidyana.utility.Validator;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener{

    private Button loginFBBtn, loginBtn, loginSignUpBtn;
    private EditText loginEmailEditText, loginPasswordEditText;
    private TextView loginForgotPasswordText;
    /**
     * Stays false unless the "isCheckingOut" argument is true. When set, it relabels the sign-up
     * button and makes a successful login (or the sign-up button) finish the activity with
     * RESULT_OK.
     */
    private boolean isCheckingOut;

    /**
     * Created in initialize and stays null until then, which is why onActivityResult checks it
     * before forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restart.
     */
    public LoginFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // initialize runs on every view creation, so a fresh CallbackManager is made and
        // registered with the LoginManager singleton each time the view is rebuilt.
        initialize(view);
        return view;
    }

    /**
     * The Facebook login activity reports back here. Passing the result to callbackManager is what
     * triggers the onSuccess, onCancel or onError callbacks registered in initialize.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setUIChanges(){
        ((LoginActivity)getActivity()).setToolbarTitle(getString(R.string.login_header));
        ((LoginActivity)getActivity()).showToolbar();
        // Makes the hosting activity rebuild its options menu so it matches the login header and
        // toolbar set just above.
        getActivity().invalidateOptionsMenu();
    }

    private void initialize(View view){
        loginFBBtn = (Button)view.findViewById(R.id.login_fb_button);
        loginBtn = (Button)view.findViewById(R.id.login_button);
        loginSignUpBtn = (Button)view.findViewById(R.id.login_sign_up_button);
        loginEmailEditText = (EditText)view.findViewById(R.id.login_email_text);
        loginPasswordEditText = (EditText)view.findViewById(R.id.login_password_text);
        loginForgotPasswordText = (TextView)view.findViewById(R.id.login_forgot_password_text);

        setUIChanges();

        // The field is only assigned when the argument is true, so a missing bundle or a false
        // value keeps the default false.
        if(getArguments() != null && getArguments().getBoolean("isCheckingOut")){
            isCheckingOut = getArguments().getBoolean("isCheckingOut");
        }

        if(isCheckingOut){
            loginSignUpBtn.setText(getString(R.string.initial_login_without_login));
        }

        // Sets up the Facebook SDK before the callback manager and LoginManager below are used.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("On Success");
                        // A successful dialog login takes the same profile-fetch path as an
                        // already logged-in user in fbLoginClicked.
                        facebookGetUserInfo(loginResult.getAccessToken());

                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only print to the console; no progress bar has been
                        // shown yet, so nothing needs to be hidden.
                        System.out.println("On Cancel");
                    }


                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("On Error " + exception.getLocalizedMessage());
                    }
                });


        // Every clickable view shares one listener, which dispatches on the view id.
        loginFBBtn.setOnClickListener(buttonClickListener);
        loginBtn.setOnClickListener(buttonClickListener);
        loginSignUpBtn.setOnClickListener(buttonClickListener);
        loginEmailEditText.setOnClickListener(buttonClickListener);
        loginPasswordEditText.setOnClickListener(buttonClickListener);
        loginForgotPasswordText.setOnClickListener(buttonClickListener);

        // Records the current screen name on the application instance.
        LidyanaApplication.getmInstance().setScreenName(Constants.LOGIN_PAGE);
    }

    private void fbLoginClicked(){
        // If a cached Facebook token exists, the login dialog is skipped and the profile is
        // fetched directly. Otherwise the SDK dialog asks for public_profile and email, and its
        // result arrives through onActivityResult.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null){
            facebookGetUserInfo(accessToken);
        } else {
            LoginManager.getInstance()
                    .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Fetches the signed-in user's Graph profile asynchronously, then registers that profile on
     * the backend. The field list for the request is set after the callback is built, just before
     * executeAsync.
     */
    private void facebookGetUserInfo(final AccessToken accessToken){
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // On a Graph error only a message is printed, and the user stays on the
                        // login screen with no feedback.
                        if(response.getError() != null){
                            System.out.println("ERROR");
                        } else {
                            System.out.println("Success");
                            try{
                                // JSONObject.getString throws JSONException when a field is
                                // missing, for example email if that permission was declined. The
                                // catch below then swallows it, and no registration request is
                                // sent.
                                final String firstname = json.getString("first_name");
                                final String lastname = json.getString("last_name");
                                final String email = json.getString("email");

                                final String fbID = json.getString("id");
                                final String password = LidyanaAPI.getInstance().md5(fbID).substring(0, 9);
                                final String token = accessToken.getToken();
                                final String gender = json.getString("gender");
                                String birthdayS;
                                final String birthday;
                                // Birthday is optional in the response. A value like "05/21/1990"
                                // is split on "/" into month, day and year and reordered to
                                // "1990-05-21". Any other shape leaves birthday null, so the field
                                // is left out of the request.
                                if(json.has("birthday")){
                                    birthdayS = json.getString("birthday");
                                    String []splitParts = birthdayS.split("/");
                                    if(splitParts != null && splitParts.length == 3){
                                        birthday = splitParts[2] + "-"+splitParts[0]+"-"+splitParts[1];
                                    } else {
                                        birthday = null;
                                    }
                                } else {
                                    birthday = null;
                                }
                                final String genderId;
                                // Only the exact string "male" maps to MAN_ID. Any other gender
                                // value, including a differently cased one, maps to WOMAN_ID.
                                if(gender.compareTo("male") == 0){
                                    genderId = Constants.MAN_ID;
                                } else {
                                    genderId = Constants.WOMAN_ID;
                                }

                                // The progress bar is shown before the request is queued. Each
                                // response or error path hides it again.
                                try{
                                    ((LoginActivity)getActivity()).showProgressBar();
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.accumulate("email", email);
                                    jsonObject.accumulate("password",password);
                                    jsonObject.accumulate("uuid",
                                            LidyanaAPI.getInstance().getUUID(getContext()));
                                    jsonObject.accumulate("gender", genderId);
                                    jsonObject.accumulate("token", token);
                                    jsonObject.accumulate("first_name", firstname);
                                    jsonObject.accumulate("last_name", lastname);
                                    jsonObject.accumulate("rights", "1");
                                    jsonObject.accumulate("news", "0");
                                    if(birthday != null){
                                        jsonObject.accumulate("birthday", birthday);
                                    }
                                    // The JSON object is turned into the URL text by
                                    // convertFromJSONToString and appended to the base URL and
                                    // register path. Because the request body below is null,
                                    // Volley sends a GET.
                                    String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() +
                                            Constants.REGISTER +
                                            LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                            URL, null, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try{
                                                // parseSignUpData returns null on success and an
                                                // error message otherwise. Any message is shown in a
                                                // warning dialog whose buttons call back into this
                                                // fragment.
                                                String errorMessage = LidyanaAPI.getInstance().
                                                        parseSignUpData(getContext(), response);

                                                ((LoginActivity)getActivity()).hideProgressBar();

                                                if(errorMessage != null){
                                                    GeneralDialogFragment generalDialogFragment =
                                                            GeneralDialogFragment.newInstance(
                                                                    getString(R.string.general_warning),
                                                                    errorMessage,
                                                                    getString(R.string.general_confirm),
                                                                    LoginFragment.this);
                                                    generalDialogFragment.show(
                                                            getActivity().getSupportFragmentManager(),
                                                            "dialog");
                                                } else {
                                                    String userGender;
                                                    // Maps the numeric gender id back to the
                                                    // single-letter code stored by setUserGender:
                                                    // WOMAN_ID becomes "K" and anything else becomes
                                                    // "E".
                                                    if(genderId.compareTo(Constants.WOMAN_ID) == 0){
                                                        userGender = "K";
                                                    } else {
                                                        userGender = "E";
                                                    }

                                                    LidyanaAPI.getInstance().setFirstName(getContext(), firstname);
                                                    LidyanaAPI.getInstance().setLastName(getContext(), lastname);
                                                    LidyanaAPI.getInstance().setEmail(getContext(), email);
                                                    // Marks the session as a Facebook login, in contrast
                                                    // with EMAIL_LOGIN used by the email path.
                                                    LidyanaAPI.getInstance().setIsLoggedIn(getContext(), Constants.FACEBOOK_LOGIN);
                                                    LidyanaAPI.getInstance().setUserGender(getContext(), userGender);
                                                    if(birthday != null && birthday.compareTo("") != 0){
                                                        LidyanaAPI.getInstance().setBirthday(getContext(), birthday);
                                                    }

                                                    // In checkout mode the caller gets RESULT_OK.
                                                    // Otherwise first-time users are sent to the gender
                                                    // selection screen, and returning users just close
                                                    // the activity.
                                                    if(isCheckingOut){
                                                        getActivity().setResult(Activity.RESULT_OK);
                                                        getActivity().finish();
                                                    } else {
                                                        if(LidyanaAPI.getInstance().
                                                                isFirstTime(getContext())){
                                                            ((LoginActivity)getActivity()).openInitialGenderFragment();
                                                        } else {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                }
                                            } catch (Exception exception){
                                                // The fragment may have been detached before the
                                                // response arrived, so getActivity can be null here
                                                // and the cast would fail.
                                                if(getActivity() != null)
                                                    ((LoginActivity)getActivity()).hideProgressBar();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            System.out.println("Error " + error.getLocalizedMessage());
                                            if(getActivity() != null)
                                                ((LoginActivity)getActivity()).hideProgressBar();
                                        }
                                    });

                                    // Set the tag on the request.
                                    jsObjRequest.setTag(Constants.ACTIVITY_TAG);

                                    // Access the RequestQueue through your singleton class.
                                    HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
                                } catch (JSONException ex) {
                                    // Exceptions while building or queueing the request are only
                                    // printed. If one occurs after showProgressBar, the progress
                                    // bar stays visible.
                                    ex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }


    /**
     * The checks run in order and the first failure sets warningMessage. Only when every check
     * passes is the request sent, and warningMessage then stays null, so no dialog is shown at the
     * end. Empty and malformed email share one message, while an empty password and a rejected
     * password get different messages.
     */
    private void loginBtnClicked(){
        ((LoginActivity)getActivity()).hideSoftKeyboard();
        final String email = loginEmailEditText.getText().toString();
        final String password = loginPasswordEditText.getText().toString();
        String warningMessage = null;

        if(Validator.isEmpty(email)){
            warningMessage = getString(R.string.login_email_warning);
        } else if(!Validator.validateEmail(email)){
            warningMessage = getString(R.string.login_email_warning);
        } else if(Validator.isEmpty(password)){
            warningMessage = getString(R.string.login_password_warning);
        } else if(!Validator.validatePassword(password)){
            warningMessage = getString(R.string.login_password_length_warning);
        } else {
            try{

                ((LoginActivity)getActivity()).showProgressBar();

                // The installed package's versionCode and versionName are sent with the login
                // request. If the package is not found, the catch below prints it and no request
                // is made.
                PackageInfo pInfo = getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email);
                jsonObject.put("password",password);
                jsonObject.put("uuid",
                        LidyanaAPI.getInstance().getUUID(getContext()));
                jsonObject.put("gender", LidyanaAPI.getInstance().
                        getGender(getContext()));
                jsonObject.put("device_token", LidyanaAPI.getInstance().
                        getDeviceToken(getContext()));
                jsonObject.accumulate("mobile_app_version",
                        String.valueOf(pInfo.versionCode));
                jsonObject.accumulate("mobile_version",
                        String.valueOf(pInfo.versionName));


                // Built the same way as the register URL: the JSON is turned into query text on
                // the base URL plus the login path, and sent as a GET.
                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() +
                        Constants.LOGIN +
                        LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                        URL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // parseLoginData follows the same contract as parseSignUpData: it
                            // returns null on success and an error message to show otherwise.
                            String errorMessage = LidyanaAPI.getInstance().parseLoginData(
                                    getContext(), response);
                            if(errorMessage != null){
                                GeneralDialogFragment generalDialogFragment =
                                        GeneralDialogFragment.newInstance(
                                                getString(R.string.general_warning),
                                                errorMessage,
                                                getString(R.string.general_confirm),
                                                LoginFragment.this);
                                generalDialogFragment.show(
                                        getActivity().getSupportFragmentManager(),
                                        "dialog");
                            } else {
                                LidyanaAPI.getInstance().setEmail(getContext(), email);
                                // On success only the email and the EMAIL_LOGIN session type are
                                // stored here.
                                LidyanaAPI.getInstance().setIsLoggedIn(getContext(), Constants.EMAIL_LOGIN);

                                // Adjust event on successful login
                                AdjustEvent event = new AdjustEvent("xv0005");
                                // The Adjust event is tracked only after a successful login,
                                // before navigation.
                                Adjust.trackEvent(event);
                                // Navigation matches the Facebook path: checkout returns
                                // RESULT_OK, first-time users open the gender screen, and others
                                // finish.
                                if(isCheckingOut){
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    if(LidyanaAPI.getInstance().
                                            isFirstTime(getContext())){
                                        ((LoginActivity)getActivity()).openInitialGenderFragment();
                                    } else {
                                        getActivity().finish();
                                    }
                                }
                            }

                            ((LoginActivity)getActivity()).hideProgressBar();
                        } catch (Exception exception){
                            // As above, a detached fragment has no activity, so the null check
                            // avoids a crash when hiding the progress bar.
                            if(getActivity() != null)
                                ((LoginActivity)getActivity()).hideProgressBar();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error " + error.getLocalizedMessage());
                        if(getActivity() != null)
                            ((LoginActivity)getActivity()).hideProgressBar();
                    }
                });

                // Set the tag on the request.
                jsObjRequest.setTag(Constants.ACTIVITY_TAG);

                // Access the RequestQueue through your singleton class.
                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only reached with a message when a validation check failed, because the request branch
        // never assigns warningMessage.
        if(warningMessage != null){
            GeneralDialogFragment generalDialogFragment =
                    GeneralDialogFragment.newInstance(
                            getString(R.string.general_warning),
                            warningMessage,
                            getString(R.string.general_confirm),
                            this);
            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Initialized when the fragment is constructed, so it already exists when initialize attaches
     * it. Ids without a case, such as the two edit texts, fall through with no action.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_fb_button:
                    fbLoginClicked();
                    break;
                case R.id.login_button:
                    loginBtnClicked();
                    break;
                // In checkout mode this button continues without logging in, matching its
                // relabelled text, and reports RESULT_OK. Otherwise the login entry is popped from
                // the back stack before the sign-up fragment opens.
                case R.id.login_sign_up_button:
                    if(isCheckingOut){
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((LoginActivity)getActivity()).openSignUpFragment();
                    }
                    break;
                case R.id.login_forgot_password_text:
                    ((LoginActivity)getActivity()).openForgotPasswordFragment();
                    break;
            }
        }
    };

    /**
     * Warning dialogs need no follow-up here; confirming or cancelling takes no further action in
     * this fragment.
     */
    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {

    }
}
