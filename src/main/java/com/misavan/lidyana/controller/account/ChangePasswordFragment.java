/*
 * Lets the user change the account password. Tapping send reads the three fields and checks them
 * in order: current password filled, new password filled, new password equal to its retry; the
 * first failing check picks a warning shown in a dialog and no request is sent. When all pass, the
 * uuid, cid and the three passwords go into a JSON object serialised onto the change-password URL
 * and sent through Volley. The reply's code picks the dialog text: a null code shows the success
 * message, any other value is shown as returned.
 */
package com.misavan.lidyana.controller.account;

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
 * Implements the dialog listener so it can be passed to GeneralDialogFragment; both callbacks are
 * empty, so closing any dialog here only dismisses it.
 */
public class ChangePasswordFragment extends Fragment implements GeneralDialogFragment.OnDialogFragmentClickListener{
    private EditText currentPassword;
    private EditText newPassword;
    private EditText newPasswordRetry;

    private Button sendBtn;

    /**
     * Routes by view id; only the send button is given this listener, so other ids fall through.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        public void onClick(final View view)
        {
            switch (view.getId())
            {
                case R.id.change_password_send_btn:
                    sendBtnClicked();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the {@code fragment_change_password} layout and initializes its views.
     * @return the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        initialize(view);
        return view;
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
        ((AccountActivity) getActivity()).setToolbarTitle(getString(R.string.change_password_header));
    }

    /**
     * Binds the views and sets the send button listener.
     *
     */
    private void initialize(final View view){
        currentPassword = (EditText) view.findViewById(R.id.change_password_text);
        newPassword = (EditText) view.findViewById(R.id.change_password_new_text);
        newPasswordRetry = (EditText) view.findViewById(R.id.change_password_retry_text);

        sendBtn = (Button) view.findViewById(R.id.change_password_send_btn);

        setUIChanges();

        sendBtn.setOnClickListener(buttonClickListener);
    }

    private void sendBtnClicked(){
        String currentPasswordText = currentPassword.getText().toString();
        String newPasswordText = newPassword.getText().toString();
        String newPasswordRetryText = newPasswordRetry.getText().toString();

        // Stays null when validation passes, so the dialog at the end only shows for input errors;
        // the request path reports through its own dialogs.
        String warningMessage = null;

        // Only the first failing check sets the message, e.g. an empty current password hides a
        // mismatch in the new fields. compareTo is non-zero when the strings differ, so an empty
        // retry with a filled new password fails the match and the retry never needs its own empty
        // check.
        if(Validator.isEmpty(currentPasswordText))
            warningMessage = getString(R.string.change_password_current_warning);
        else if(Validator.isEmpty(newPasswordText))
            warningMessage = getString(R.string.change_password_new_warning);
        else if(newPasswordText.compareTo(newPasswordRetryText) != 0)
            warningMessage = getString(R.string.change_password_not_match);

        else {
            try
            {
                ((AccountActivity) getActivity()).showProgressBar();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", LidyanaAPI.getInstance().getUUID(getContext()));
                jsonObject.put("cid", LidyanaAPI.getInstance().getCID(getContext()));
                // password is the current one, password1 the new one and password2 its retry, all
                // sent exactly as typed with no trimming.
                jsonObject.put("password", currentPasswordText);
                jsonObject.put("password1", newPasswordText);
                jsonObject.put("password2", newPasswordRetryText);

                // With a null body Volley's JsonObjectRequest sends a GET, so every field, the
                // passwords included, travels in this URL.
                String URL = LidyanaAPI.getInstance().getLidyanaBaseURL() + Constants.CHANGE_PASSWORD + LidyanaAPI.getInstance().convertFromJSONToString(jsonObject);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A null code is treated as success; any non-null value is taken as
                            // the message to show the user.
                            String codeResponse = LidyanaAPI.getInstance().parseCode(response);
                            if (codeResponse == null)
                            {
                                final GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning) ,getString(R.string.change_password_success), getString(R.string.general_confirm), ChangePasswordFragment.this);
                                generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                            }
                            else
                            {
                                final GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning) , codeResponse, getString(R.string.general_confirm), ChangePasswordFragment.this);
                                generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                            }

                            ((AccountActivity) getActivity()).hideProgressBar();
                        }
                        catch (Exception e){
                            // The dialog cannot show once the screen's state is saved; the check
                            // covers a user gone back.
                            if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                        }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user may have gone back before the reply came.
                        if (getActivity() != null) ((AccountActivity) getActivity()).hideProgressBar();
                    }
                });

                // Tagged like the other account requests so Volley can cancel them together.
                jsObjRequest.setTag(Constants.ACTIVITY_TAG);
                HttpHandler.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // A failed request build leaves the message null, so nothing is shown for it here.
        if(warningMessage != null)
        {
            final GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(getString(R.string.general_warning) , warningMessage, getString(R.string.general_confirm), ChangePasswordFragment.this);
            generalDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onDialogOKClicked(GeneralDialogFragment dialog) {

    }

    @Override
    public void onDialogCancelClicked(GeneralDialogFragment dialog) {

    }
}
