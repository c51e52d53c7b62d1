/*
 * Lets the user edit first name, surname, gender and birth date, and sends the changes to the
 * server. initialize fills the fields from values held by LidyanaAPI and links the gender field to
 * a hidden-choice spinner and the birth date field to a date picker dialog. updateProfileClicked
 * validates the fields, builds a JSON object, appends it to the update-profile URL and queues a
 * Volley request; on success the stored values are replaced and the host activity finishes. The
 * genderInitialized flag is shared between initialize and the spinner listener. dateSet writes the
 * picked date as "dd / mm / yyyy", the format that updateProfileClicked later turns into dashes.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.SpinnerAdapter;
import com.misavan.lidyana.custom.view.DatePickerFragment;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.utility.Constants;
import com.misavan.lidyana.utility.Validator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener, DatePickerFragment.DatePickerFragmentListener {

    // Spinner'ın ilk seçim olayı kayıtlı cinsiyeti text alanında ezmesin diye kullanılıyor
    private boolean genderInitialized;

    /**
     * genderEditText holds the chosen gender label, and updateProfileClicked reads this text
     * rather than the spinner position.
     */
    private EditText nameEditText, surnameEditText, genderEditText, birthdateEditText;

    private Spinner genderSpinner;
    private SpinnerAdapter spinnerAdapter;
    private ArrayList<String> spinnerItems;

    private Button cancelBtn, updateBtn;

    private String gender;

    public ProfileUpdateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_update, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden)
            setUIChanges();
    }

    /**
     * The host must be AccountActivity, or the cast throws ClassCastException.
     */
    private void setUIChanges() {
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.profile_update_header));
    }

    private void initialize(View view) {
        nameEditText = (EditText) view.findViewById(R.id.profile_update_name_text);
        surnameEditText = (EditText) view.findViewById(R.id.profile_update_surname_text);
        genderEditText = (EditText) view.findViewById(R.id.profile_update_gender_text);
        birthdateEditText = (EditText) view.findViewById(R.id.profile_update_birth_date_text);

        genderSpinner = (Spinner) view.findViewById(R.id.profile_update_gender_spinner);

        cancelBtn = (Button) view.findViewById(R.id.profile_update_cancel_btn);
        updateBtn = (Button) view.findViewById(R.id.profile_update_btn);

        setUIChanges();

        // Spinner'a eklenecek iki adet öğeyi bir listeye ekleyip spinner'a atıyoruz.
        spinnerItems = new ArrayList<>();
        // Order matters: position 0 is the female label and position 1 the male label, and
        // spinnerListener maps positions back through spinnerItems.get(position).
        spinnerItems.add(getString(R.string.login_female));
        spinnerItems.add(getString(R.string.login_male));

        // The login_gender string passed here is also the text updateProfileClicked treats as "no
        // gender chosen".
        spinnerAdapter = new SpinnerAdapter(getContext(), R.layout.spinner_row, spinnerItems, getString(R.string.login_gender));
        genderSpinner.setAdapter(spinnerAdapter);

        if (LidyanaAPI.getInstance().getFirstName(getContext()) != null) {
            nameEditText.setText(LidyanaAPI.getInstance().getFirstName(getContext()));
        }

        if (LidyanaAPI.getInstance().getLastName(getContext()) != null) {
            surnameEditText.setText(LidyanaAPI.getInstance().getLastName(getContext()));
        }

        // Only the stored code "E" shows the male label, and any other code, such as "K", shows
        // the female label. Setting the flag makes the spinner listener ignore its next selection
        // event.
        if (LidyanaAPI.getInstance().getUserGender(getContext()) != null) {
            genderInitialized = true;

            if (LidyanaAPI.getInstance().getUserGender(getContext()).compareTo("E") == 0)
                genderEditText.setText(getString(R.string.login_male));
            else
                genderEditText.setText(getString(R.string.login_female));
        }

        if (LidyanaAPI.getInstance().getBirthday(getContext()) != null) {
            String birthday = LidyanaAPI.getInstance().getBirthday(getContext());
            // The stored birthday is passed through convertToLidyanaDate before it is displayed.
            String birthdayFormat = LidyanaAPI.getInstance().convertToLidyanaDate(birthday);
            birthdateEditText.setText(birthdayFormat);
        }

        genderEditText.setOnClickListener(buttonClickListener);
        // A tap that only gives the field focus opens the dropdown through this listener, and
        // later taps go through buttonClickListener.
        genderEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    genderSpinner.performClick();
            }
        });

        genderSpinner.setOnItemSelectedListener(spinnerListener);

        birthdateEditText.setOnClickListener(buttonClickListener);
        birthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showBirthdateDialog();
            }
        });

        cancelBtn.setOnClickListener(buttonClickListener);
        updateBtn.setOnClickListener(buttonClickListener);
    }

    /**
     * Android fires onItemSelected once when the spinner first lays out. With a stored gender,
     * that event only clears the flag, so the stored label stays. Without one, it copies item 0
     * into the field. Every later pick copies the chosen label.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (genderInitialized)
                genderInitialized = false;
            else
                genderEditText.setText(spinnerItems.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The gender and birth date fields share this listener with the two buttons, and the
            // view ID decides the action.
            switch (v.getId()) {
                case R.id.profile_update_gender_text:
                    genderSpinner.performClick();

                    break;
                case R.id.profile_update_birth_date_text:
                    showBirthdateDialog();

                    break;
                case R.id.profile_update_cancel_btn:
                    cancelBtnClicked();

                    break;
                case R.id.profile_update_btn:
                    updateProfileClicked();

                    break;
            }
        }
    };

    private void cancelBtnClicked() {
        // Cancelling behaves like the back key, and nothing is sent or stored.
        getActivity().onBackPressed();
    }

    private void showBirthdateDialog() {
        // This fragment is the listener, so the picked date arrives in dateSet.
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void updateProfileClicked() {
        String name = nameEditText.getText().toString().trim();
        String surname = surnameEditText.getText().toString().trim();

        // gender and birthday are captured by the response listener below, and gender is not
        // trimmed.
        final String gender = genderEditText.getText().toString();

        final String birthday = birthdateEditText.getText().toString();

        String warningMessage = null;

        // Checks run in order and only the first failure is reported. The birthday is not
        // validated.
        if (Validator.isEmpty(name))
            warningMessage = getString(R.string.login_name_warning);
        else if (Validator.isEmpty(surname))
            warningMessage = getString(R.string.login_surname_warning);
        else if (gender.compareTo(getString(R.string.login_gender)) == 0)
            warningMessage = getString(R.string.login_gender_warning);
        else {
            try {
                ((AccountActivity) getActivity()).showProgressBar();

                String genderInfo;

                // Text equal to main_woman gives WOMAN_ID and any other text gives MAN_ID. The
                // next step turns these into "K" or "E", the same codes initialize reads back.
                if (gender.compareTo(getString(R.string.main_woman)) == 0)
                    genderInfo = Constants.WOMAN_ID;
                else
                    genderInfo = Constants.MAN_ID;

                final String genderCode = genderInfo.compareTo(Constants.WOMAN_ID) == 0 ? "K" : "E";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("firstname", name);
                jsonObject.put("lastname", surname);
                jsonObject.put("gender", genderCode);
                // Picker text such as "05 / 03 / 1990" becomes "05-03-1990" before
                // convertToLidyanaDate.
                jsonObject.put("birthday", LidyanaAPI.getInstance().convertToLidyanaDate(birthday.replace(" / ", "-")));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));

                // The payload travels in the URL as the string from convertFromJSONToString. With
                // a null body, Volley's JsonObjectRequest sends a GET.
                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.UPDATE_PROFILE + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

                System.out.println("Response " + jsonObject);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Response is " + response);

                        // Local copies are replaced with the values just sent, so this screen
                        // shows them next time. The birthday is stored only when the field is
                        // non-empty.
                        try {
                            LidyanaAPI.getInstance().setFirstName(getContext(), name);
                            LidyanaAPI.getInstance().setLastName(getContext(), surname);
                            LidyanaAPI.getInstance().setUserGender(getContext(), genderCode);

                            if (birthday != null && birthday.compareTo("") != 0)
                                LidyanaAPI.getInstance().setBirthday(getContext(), LidyanaAPI.getInstance().convertToLidyanaDate(birthday.replace(" / ", "-")));

                            getActivity().finish();

                            ((AccountActivity) getActivity()).hideProgressBar();
                        }
                        catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {

                    // On failure only the progress bar is hidden; the stored values stay unchanged
                    // and no message is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user may have gone back before the reply came.
                        if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                    }
                });

                // The shared tag lets the request queue cancel this request together with others
                // carrying the same tag.
                jsObjRequest.setTag(Constants.ACTIVITY_TAG);

                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // warningMessage is set only by the validation branches, so the dialog appears only when
        // no request was sent.
        if (warningMessage != null) {
            GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning), warningMessage, getString(R.string.general_confirm), this);
            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void dateSet(int year, int month, int day) {
        month++;

        String dayString;

        if (day < 10)
            dayString = "0" + day;
        else
            dayString = day + "";

        String monthString;

        if (month < 10)
            monthString = "0" + month;
        else
            monthString = month + "";

        birthdateEditText.setText(dayString + " / " + monthString + " / " + year);
    }

}
