/*
 * Registers a user on the sign-up screen, either from the filled-in form or from a Facebook
 * profile, and then decides where the login flow goes next. initialize wires the views, the gender
 * spinner, the date picker and a Facebook callback manager, and one shared click listener routes
 * every button tap. Both sign-up paths build a JSON account object, append it to the register URL
 * and send it through the shared Volley queue; parseSignUpData then chooses between a warning
 * dialog and saving the user's profile locally. On success the isCheckingOut argument chooses
 * between finishing with RESULT_OK and LoginActivity's first-time routing. The fragment must sit
 * inside a LoginActivity, because it casts getActivity() to that type throughout.
 */
package com.misavan.lidyana.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.SpinnerAdapter;
import com.misavan.lidyana.custom.view.DatePickerFragment;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.utility.Constants;
import com.misavan.lidyana.utility.Validator;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the buttons of the warning dialog and for the date chosen in DatePickerFragment, so
 * it can pass itself to both factories.
 */
public class SignUpFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener, DatePickerFragment.DatePickerFragmentListener {

    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText genderEditText;
    private EditText birthdateEditText;
    private CheckBox privacyCheckBox;
    private CheckBox discountCheckBox;
    private Button signUpButton;
    private Button fbButton;
    private Button loginButton;
    private Spinner genderSpinner;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Backs the gender spinner; index 0 is the female label and index 1 the male label, and
     * spinnerListener reads selections by that index.
     */
    private ArrayList<String> spinnerItems;
    /**
     * Stays false unless the fragment arguments carry isCheckingOut = true; when true, a
     * successful sign-up ends the activity with RESULT_OK instead of routing inside LoginActivity.
     */
    private boolean isCheckingOut;
    /**
     * Created in initialize and registered with LoginManager; Facebook login results reach the
     * FacebookCallback only when onActivityResult forwards them here.
     */
    private CallbackManager callbackManager;

    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // All views, listeners and the Facebook callback are set up here, so nothing that touches
        // them may run before onCreateView.
        initialize(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result that arrives before initialize has created the callback
        // manager.
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setUIChanges() {

        ((LoginActivity) getActivity()).setToolbarTitle(getString(R.string.sign_up_header));
        ((LoginActivity) getActivity()).showToolbar();
        // Makes the activity rebuild its options menu for this screen after the toolbar title has
        // changed.
        getActivity().invalidateOptionsMenu();
    }

    private void initialize(View view) {
        fbButton = (Button) view.findViewById(R.id.sign_up_fb_button);
        signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        loginButton = (Button) view.findViewById(R.id.sign_up_login_button);

        nameEditText = (EditText) view.findViewById(R.id.sign_up_name_text);
        surnameEditText = (EditText) view.findViewById(R.id.sign_up_surname_text);
        emailEditText = (EditText) view.findViewById(R.id.sign_up_email_text);
        passwordEditText = (EditText) view.findViewById(R.id.sign_up_password_text);
        genderEditText = (EditText) view.findViewById(R.id.sign_up_gender_text);
        birthdateEditText = (EditText) view.findViewById(R.id.sign_up_birth_date_text);

        privacyCheckBox = (CheckBox) view.findViewById(R.id.sign_up_privacy_check_box);
        discountCheckBox = (CheckBox) view.findViewById(R.id.sign_up_discount_check_box);

        genderSpinner = (Spinner) view.findViewById(R.id.sign_up_gender_spinner);

        // Runs before the listeners are attached, so the toolbar shows the sign-up title as soon
        // as the view exists.
        setUIChanges();

        spinnerItems = new ArrayList<>();
        spinnerItems.add(getString(R.string.login_female));
        spinnerItems.add(getString(R.string.login_male));

        spinnerAdapter = new SpinnerAdapter(getContext(), R.layout.spinner_row, spinnerItems, getString(R.string.login_gender));
        genderSpinner.setAdapter(spinnerAdapter);

        // Only a true argument changes the field, so a missing bundle, a missing key or false all
        // leave isCheckingOut at its default of false.
        if (getArguments() != null && getArguments().getBoolean("isCheckingOut")) {
            isCheckingOut = getArguments().getBoolean("isCheckingOut");
        }

        fbButton.setOnClickListener(buttonClickListener);
        signUpButton.setOnClickListener(buttonClickListener);
        loginButton.setOnClickListener(buttonClickListener);
        genderEditText.setOnClickListener(buttonClickListener);
        // A tap on an unfocused EditText first gives it focus and does not fire onClick, so the
        // focus listener opens the spinner on that first tap and the click listener handles later
        // taps.
        genderEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    genderSpinner.performClick();
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // Only onSuccess acts; a cancelled or failed Facebook login does nothing and leaves the
        // form as it was.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookGetUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException exception) {}
        });

        genderSpinner.setOnItemSelectedListener(spinnerListener);
        birthdateEditText.setOnClickListener(buttonClickListener);
        // Same focus-plus-click pairing as the gender field, so the date picker opens whether or
        // not the field already had focus.
        birthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showBirthdateDialog();
                }
            }
        });

        // Records this screen under the register page name with the application instance.
        LidyanaApplication.getmInstance().setScreenName(Constants.REGISTER_PAGE);

    }

    private void showBirthdateDialog() {
        // The dialog reports back through dateSet, because this fragment is passed in as the
        // listener.
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * A single listener for buttons and the two picker fields that dispatches by view id; ids not
     * in the switch are ignored.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sign_up_fb_button:
                    fbLoginClicked();
                    break;
                case R.id.sign_up_button:
                    signUpBtnClicked();
                    break;
                case R.id.sign_up_login_button:
                        // Removes this fragment from the back stack first, then asks the activity
                        // to show the login fragment in its place.
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((LoginActivity) getActivity()).openLoginFragment();
                    break;
                case R.id.sign_up_gender_text:
                    genderSpinner.performClick();
                    break;
                case R.id.sign_up_birth_date_text:
                    showBirthdateDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen label into the visible gender field; this relies on the
                // adapter's positions matching the indexes of spinnerItems.
                genderEditText.setText(spinnerItems.get(position));

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    private void fbLoginClicked(){
        // An existing token skips the login dialog and goes straight to the profile request;
        // otherwise LoginManager asks for public_profile and email, and the result comes back
        // through onActivityResult to the registered callback.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        //if user has already been connected
        // call graph api
        if(accessToken != null){
            // get user info
            facebookGetUserInfo(accessToken);
        }else{
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    private void facebookGetUserInfo(final AccessToken accessToken) {

        // Sends a Graph "me" request and, when it succeeds, registers the Facebook user with the
        // backend in the same callback.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // On a Graph error only a line is printed; the progress bar has not been shown
                // yet, so nothing needs undoing.
                if(response.getError()!=null){
                    System.out.println("ERROR");
                }
                else{
                    System.out.println("Success");

                    try {

                        // getString throws JSONException when a field is absent, for example when
                        // email is not granted, and the outer catch then ends the flow without a
                        // request or a progress bar.
                        String firstname = object.getString("first_name");
                        String lastname = object.getString("last_name");
                        String email = object.getString("email");
                        String fbID = object.getString("id");
                        final String password = (LidyanaAPI.getInstance().md5(fbID)).substring(0, 9);
                        final String token = accessToken.getToken();
                        String gender = object.getString("gender");
                        final String birthday;

                        String birthdayTemp = null;

                        // birthday is read only when present, because the user may not share it; a
                        // missing or badly shaped value leaves birthday null and keeps it out of
                        // the request.
                        if(object.has("birthday")) {
                            birthdayTemp = object.getString("birthday");

                            String[] birthdayValues = birthdayTemp.split("/");

                            // reorder the Facebook birthday parts into year-month-day
                            if(birthdayValues != null && birthdayValues.length == 3)
                                birthdayTemp = birthdayValues[2] + "-" + birthdayValues[0] + "-" + birthdayValues[1];
                            else
                                birthdayTemp = null;
                        }

                        birthday = birthdayTemp;

                        String genderId;

                        // Only the exact value "male" maps to MAN_ID; any other gender string maps
                        // to WOMAN_ID.
                        if(gender.compareTo("male") == 0)
                            genderId = Constants.MAN_ID; // man
                        else
                            genderId = Constants.WOMAN_ID; // woman

                            try {
                                ((LoginActivity)getActivity()).showProgressBar();

                                JSONObject accountJSONObject = new JSONObject();

                                // The Facebook path always sends rights as "1" and news as "0",
                                // and it adds the access token, which the form path does not send.
                                accountJSONObject.accumulate("email", email);
                                accountJSONObject.accumulate("password", password);
                                accountJSONObject.accumulate("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
                                accountJSONObject.accumulate("gender", genderId);
                                accountJSONObject.accumulate("token", token);
                                accountJSONObject.accumulate("first_name", firstname);
                                accountJSONObject.accumulate("last_name", lastname);
                                accountJSONObject.accumulate("rights", "1");
                                accountJSONObject.accumulate("news", "0");

                                if(birthday != null)
                                    accountJSONObject.accumulate("birthday", birthday);

                                // The account object is turned into a string by
                                // convertFromJSONToString and appended to the register path; with
                                // a null body Volley sends the JsonObjectRequest as a GET.
                                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.REGISTER + LidyanaAPI.getInstance().convertFromJSONToString(accountJSONObject);

                                // the full URL carries the password and token, so only its base is logged
                                System.out.println("URL is " + LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.REGISTER);

                                // Request a JSONObject response from the provided URL.
                                JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null,
                                        new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {

                                                try {
                                                    // parseSignUpData returns a message when the backend
                                                    // refuses the sign-up and null on success, and that
                                                    // result chooses between the dialog and saving the
                                                    // profile.
                                                    String warning = LidyanaAPI.getInstance().parseSignUpData(getContext(), response);
                                                    ((LoginActivity)getActivity()).hideProgressBar();

                                                    if(warning != null) {

                                                        GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                                                                getString(R.string.general_warning),
                                                                warning,
                                                                getString(R.string.general_confirm),
                                                                SignUpFragment.this
                                                        );
                                                        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                                                    }else {

                                                        String userGender;

                                                        // The stored gender is a one-letter code taken from
                                                        // genderId: "K" for WOMAN_ID and "E" for anything
                                                        // else, as the inline comments mark.
                                                        if(genderId.compareTo(Constants.WOMAN_ID) == 0)
                                                            userGender = "K"; // woman
                                                        else
                                                            userGender = "E"; // man

                                                        // These setters store the profile taken from
                                                        // Facebook and mark the login type as
                                                        // FACEBOOK_LOGIN, so later screens can tell the
                                                        // login source.
                                                        LidyanaAPI.getInstance().setFirstName(getContext(), firstname);
                                                        LidyanaAPI.getInstance().setLastName(getContext(), lastname);
                                                        LidyanaAPI.getInstance().setEmail(getContext(), email);
                                                        LidyanaAPI.getInstance().setIsLoggedIn(getContext(), Constants.FACEBOOK_LOGIN);
                                                        LidyanaAPI.getInstance().setUserGender(getContext(), userGender);

                                                        // Stores the birthday only when Facebook supplied a
                                                        // usable three-part value.
                                                        if(birthday != null && birthday.compareTo("") != 0)
                                                            LidyanaAPI.getInstance().setBirthday(getContext(), birthday);

                                                        // During checkout the caller only needs RESULT_OK,
                                                        // so the activity closes at once instead of showing
                                                        // the first-time gender screen.
                                                        if(isCheckingOut) {
                                                            getActivity().setResult(Activity.RESULT_OK);
                                                            getActivity().finish();
                                                        }
                                                        else {

                                                            if (LidyanaAPI.getInstance().isFirstTime(getContext()))
                                                                ((LoginActivity) getActivity()).openInitialGenderFragment();
                                                            else
                                                                getActivity().finish();
                                                        }
                                                    }
                                                }catch (Exception ex){
                                                    // getActivity() is null once the fragment has been
                                                    // detached, so the progress bar is hidden only while
                                                    // the fragment is still attached.
                                                    if(getActivity() != null)
                                                        ((LoginActivity)getActivity()).hideProgressBar();
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network or HTTP failures only print the message and hide
                                        // the progress bar; no dialog is shown.
                                        System.out.println("Error " + error.getLocalizedMessage());
                                        if(getActivity() != null)
                                            ((LoginActivity)getActivity()).hideProgressBar();
                                    }
                                });
                                // The tag groups this request with others under ACTIVITY_TAG so
                                // the queue can cancel them together.
                                jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                                // Access the RequestQueue through your singleton class.
                                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Bundle params = new Bundle();
        // Lists the Graph fields this flow reads; without them the "me" request would not return
        // email, gender or birthday.
        params.putString("fields", "id, first_name, last_name, email,gender, birthday");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Checks the form fields in a fixed order and stops at the first failure, shown as a warning
     * dialog; only a fully valid form is sent to the register endpoint.
     */
    private void signUpBtnClicked() {

        ((LoginActivity)getActivity()).hideSoftKeyboard();

        // Only first and last name are trimmed; email, password and the picker fields are used as
        // typed.
        String name = nameEditText.getText().toString().trim();
        String surname = surnameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String gender = genderEditText.getText().toString();
        String birthday = birthdateEditText.getText().toString();

        String warningMessage = null;

        if(Validator.isEmpty(name)) {
            warningMessage = getString(R.string.login_name_warning);
        }else if(Validator.isEmpty(surname)){
            warningMessage = getString(R.string.login_surname_warning);
        }else if(Validator.isEmpty(email)){
            warningMessage = getString(R.string.login_email_warning);
        }else if(!Validator.validateEmail(email)) {
            warningMessage = getString(R.string.login_email_warning);
        }else if(Validator.isEmpty(password)){
            warningMessage = getString(R.string.login_password_warning);
        }else if(!Validator.validatePassword(password)){
            warningMessage = getString(R.string.login_password_length_warning);
        }else if(gender.compareTo(getString(R.string.login_gender)) == 0){
                warningMessage = getString(R.string.login_gender_warning);
        }else if(!privacyCheckBox.isChecked()){
            warningMessage = getString(R.string.login_privacy_warning);
        }else {

            // Reaching this branch leaves warningMessage null, so the final dialog is skipped and
            // every later message comes from the server callback.
            System.out.println("Here");

            boolean isCheckedDiscount = discountCheckBox.isChecked();

             try {
                 String news;
                 // The discount box maps to news "1" when checked and "0" otherwise; rights is
                 // always "1" because this branch runs only with the privacy box checked.
                 if(isCheckedDiscount)
                     news = "1";
                 else
                     news = "0";

                 ((LoginActivity)getActivity()).showProgressBar();

                 String genderId;

                 // Only text equal to the main_woman string maps to WOMAN_ID; any other gender
                 // text maps to MAN_ID.
                 if(gender.compareTo(getString(R.string.main_woman)) == 0)
                     genderId = Constants.WOMAN_ID; // woman
                 else
                     genderId = Constants.MAN_ID; // man

                 JSONObject accountJSONObject = new JSONObject();
                 accountJSONObject.put("firstname", name);
                 accountJSONObject.put("lastname", surname);
                 accountJSONObject.put("email", email);
                 accountJSONObject.put("password", password);
                 accountJSONObject.put("gender", genderId);
                 accountJSONObject.put("rights", "1");
                 accountJSONObject.put("news", news);
                 // dateSet writes "DD / MM / YYYY", and replacing " / " with "-" turns it into
                 // "DD-MM-YYYY" before convertToLidyanaDate; an untouched empty field passes
                 // through as an empty string.
                 accountJSONObject.put("birthday", LidyanaAPI.getInstance().convertToLidyanaDate(birthday.replace(" / ", "-")));
                 accountJSONObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

                 // Built the same way as the Facebook request: the account JSON is appended to the
                 // base URL plus the register path.
                 String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.REGISTER + LidyanaAPI.getInstance().convertFromJSONToString(accountJSONObject);

                 // only the keys are logged, the values include the password
                 System.out.println("JSON Object " + accountJSONObject.names());

                 // Request a JSONObject response from the provided URL.
                 JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null,
                         new Response.Listener<JSONObject>() {

                             @Override
                             public void onResponse(JSONObject response) {

                                 try {
                                     System.out.println("Response " + response);

                                     String warning = LidyanaAPI.getInstance().parseSignUpData(getContext(), response);

                                     if(warning != null) {

                                         GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                                                 getString(R.string.general_warning),
                                                 warning,
                                                 getString(R.string.general_confirm),
                                                 SignUpFragment.this
                                         );
                                         dialog.show(getActivity().getSupportFragmentManager(), "dialog");}
                                     else {

                                         String userGender;

                                         if(genderId.compareTo(Constants.WOMAN_ID) == 0)
                                             userGender = "K";
                                         else
                                             userGender = "E";

                                         LidyanaAPI.getInstance().setFirstName(getContext(), name);
                                         LidyanaAPI.getInstance().setLastName(getContext(), surname);
                                         LidyanaAPI.getInstance().setEmail(getContext(), email);
                                         // Marks this session as an EMAIL_LOGIN, unlike the
                                         // FACEBOOK_LOGIN set by the other path.
                                         LidyanaAPI.getInstance().setIsLoggedIn(getContext(), Constants.EMAIL_LOGIN);
                                         LidyanaAPI.getInstance().setUserGender(getContext(), userGender);

                                         if(birthday != null || birthday.compareTo("") == 0)
                                             LidyanaAPI.getInstance().setBirthday(getContext(), LidyanaAPI.getInstance().convertToLidyanaDate(birthday.replace(" / ", "-")));


                                         // Reports a successful form sign-up to the Adjust SDK;
                                         // the Facebook path sends no such event.
                                         AdjustEvent event = new AdjustEvent("lcegsn");
                                         Adjust.trackEvent(event);

                                         // Same routing as the Facebook path: checkout closes with
                                         // RESULT_OK, a first-time user gets the initial gender
                                         // screen, and anyone else just leaves the activity.
                                         if(isCheckingOut) {
                                             getActivity().setResult(Activity.RESULT_OK);
                                             getActivity().finish();
                                         }
                                         else {
                                             if (LidyanaAPI.getInstance().isFirstTime(getContext()))
                                                 ((LoginActivity) getActivity()).openInitialGenderFragment();
                                             else
                                                 getActivity().finish();
                                         }
                                     }

                                     ((LoginActivity)getActivity()).hideProgressBar();
                                 } catch (Exception ex) {
                                     // Reached when anything in the success handling throws,
                                     // including a detached fragment; the progress bar is hidden
                                     // only if the activity is still there.
                                     if(getActivity() != null)
                                         ((LoginActivity)getActivity()).hideProgressBar();
                                 }
                             }
                         }, new Response.ErrorListener() {

                     @Override
                     public void onErrorResponse(VolleyError error) {
                         if(getActivity() != null)
                             ((LoginActivity)getActivity()).hideProgressBar();
                         System.out.println("Error " + error.getLocalizedMessage());
                     }
                 });
                 // Tagged and queued exactly like the Facebook request, so both can be cancelled
                 // by the same tag.
                 jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                 // Access the RequestQueue through your singleton class.
                 HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);



             } catch (JSONException e) {
                 e.printStackTrace();
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }

        // Handles only local validation failures; problems reported by the server are shown from
        // inside the response callback.
        if(warningMessage != null) {

            GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                    getString(R.string.general_warning),
                    warningMessage,
                    getString(R.string.general_confirm),
                    this
            );
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Both dialog buttons are accepted and do nothing more; the user stays on the form to correct
     * it.
     */
    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {

    }


    /**
     * Receives the picked date with a zero-based month and writes it as zero-padded "DD / MM /
     * YYYY"; for example zeroBasedMonth 2 and day 7 become month 3 and the text "07 / 03 / "
     * followed by the year.
     */
    @Override
    public void dateSet(int year, int zeroBasedMonth, int day) {
        int month = zeroBasedMonth + 1;
        String dayInfo;
        String monthInfo;

        if(day < 10)
            dayInfo = "0" + day;
        else
            dayInfo = "" + day;

        // Padding keeps day and month two digits wide, which the " / " to "-" conversion in
        // signUpBtnClicked expects.
        if(month < 10)
            monthInfo = "0" + month;
        else
            monthInfo = "" + month;

        birthdateEditText.setText(dayInfo + " / " + monthInfo + " / " + year);
    }
}
