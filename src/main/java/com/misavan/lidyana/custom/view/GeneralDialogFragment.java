/*
 * Builds a platform AlertDialog from strings stored in the fragment's arguments and passes button
 * presses to a listener kept in a field. The four-argument newInstance passes a null cancel text,
 * which leaves the dialog with only its OK button.
 */
package com.misavan.lidyana.custom.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog with a title, a message, an OK button and, when a cancel text is given, a cancel
 * button. Each button tells the listener and hands back this same instance, so a caller with
 * several dialogs tells them apart by identity.
 */
public class GeneralDialogFragment extends DialogFragment {

    public interface OnDialogFragmentClickListener {
        void onDialogOKClicked(GeneralDialogFragment dialog);

        void onDialogCancelClicked(GeneralDialogFragment dialog);
    }

    private OnDialogFragmentClickListener listener;

    public static GeneralDialogFragment newInstance(String title, String message, String okText, OnDialogFragmentClickListener listener) {
        // Delegates with a null cancelText, so onCreateDialog adds no negative button.
        return newInstance(title, message, okText, null, listener);
    }

    public static GeneralDialogFragment newInstance(String title, String message, String okText, String cancelText, OnDialogFragmentClickListener listener) {
        GeneralDialogFragment dialogFragment = new GeneralDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("okText", okText);
        // putString keeps a null value, so getString later returns null for a missing cancel text.
        bundle.putString("cancelText", cancelText);
        dialogFragment.setArguments(bundle);
        // The listener is held only in this field, not in the arguments Bundle.
        dialogFragment.listener = listener;
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog buttons dismiss the dialog on their own, so the listeners only report which
        // button was pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getArguments().getString("okText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, OK just closes the dialog.
                        if (listener != null)
                            listener.onDialogOKClicked(GeneralDialogFragment.this);
                    }
                });
        if (getArguments().getString("cancelText") != null) {
            builder.setNegativeButton(getArguments().getString("cancelText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogCancelClicked(GeneralDialogFragment.this);
                }
            });
        }
        return builder.create();
    }
}
