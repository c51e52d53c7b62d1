/*
 * Lets a user ask for a password reset by email. The send button hides the keyboard, checks the
 * typed address, and for a valid one sends a GET request to the shared Volley queue with email,
 * uuid and cid packed into the URL. The host must be LoginActivity: its progress overlay is shown
 * before the request and hidden by the response listeners. Validation warnings and server results
 * both appear in a GeneralDialogFragment that reports back to this fragment, whose dialog
 * callbacks do nothing.
 */
package com.misavan.lidyana.controller.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.HttpHandler;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.view.GeneralDialogFragment;
import com.misavan.lidyana.utility.Constants;
import com.misavan.lidyana.utility.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ForgotPasswordFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener {

    private EditText emailEditText;
    private Button sendButton;

    /**
     * Dispatches by view id; only the send button's id triggers an action, and any other id falls
     * through without effect.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forgot_password_send_button:
                    sendBtnClicked();
                    break;
            }
        }
    };

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        initialize(view);
        return view;
    }

    /**
     * Runs from onCreateView, so emailEditText is bound before any click can reach sendBtnClicked.
     */
    private void initialize(View view) {
        emailEditText = (EditText) view.findViewById(R.id.forgot_password_email_text);
        sendButton = (Button) view.findViewById(R.id.forgot_password_send_button);

        sendButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Empty and malformed addresses set the same warning text and skip the request; a valid
     * address takes the request branch and leaves warningMessage null, so no local dialog follows.
     */
    private void sendBtnClicked() {
        ((LoginActivity)getActivity()).hideSoftKeyboard();
        String email = emailEditText.getText().toString();

        String warningMessage = null;
        if (Validator.isEmpty(email)) {
            warningMessage = getString(R.string.login_email_warning);
        } else if (!Validator.validateEmail(email)) {
            warningMessage = getString(R.string.login_email_warning);
        } else {
            // The progress overlay goes up before the request is built, and the response or error
            // listener takes it down.
            try {
                ((LoginActivity)getActivity()).showProgressBar();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email);
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));

                // Parameters travel in the URL rather than a body: base URL, then the
                // forgot-password path, then the JSON object rendered as a string by
                // convertFromJSONToString.
                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.FORGOT_PASSWORD +
                        LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);
                // With a null request body, this Volley constructor issues a GET.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                        (URL, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A null code counts as success and shows the localized
                                    // success text; any other code string is shown as the dialog
                                    // message as it is.
                                    String codeResponse = LidyanaAPI.getInstance().parseCode(response);
                                    if (codeResponse == null) {
                                        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning),
                                                getString(R.string.forgot_password_success), getString(R.string.general_confirm), ForgotPasswordFragment.this);
                                        generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                                    } else {
                                        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning),
                                                codeResponse, getString(R.string.general_confirm), ForgotPasswordFragment.this);
                                        generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                                    }
                                    ((LoginActivity)getActivity()).hideProgressBar();
                                } catch (Exception e) {
                                    // The fragment can be detached before the reply arrives, so
                                    // the overlay is hidden only while an activity is still
                                    // attached.
                                    if (getActivity() != null)
                                        ((LoginActivity)getActivity()).hideProgressBar();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("Error "+error.getLocalizedMessage());
                                // Network or server errors only log and hide the overlay; the user
                                // sees no dialog in this path.
                                if(getActivity() != null)
                                    ((LoginActivity)getActivity()).hideProgressBar();
                            }
                        });
                // Volley tags let all requests sharing ACTIVITY_TAG be cancelled together through
                // the queue.
                jsObjRequest.setTag(Constants.ACTIVITY_TAG);

                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the validation branches assign warningMessage, so this dialog never appears after a
        // request was sent.
        if (warningMessage != null) {
            GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning),
                    warningMessage, getString(R.string.general_confirm), this);
            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Both dialog callbacks are empty, so confirming a warning or the success message leaves this
     * screen unchanged.
     */
    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {

    }
}
