/*
 * Last screen of the first-launch flow. It shows three images for woman, man and child, and hides
 * the host toolbar while shown. Tapping any one stores the matching id through LidyanaAPI, clears
 * the first-time flag, and finishes LoginActivity with RESULT_OK.
 */
package com.misavan.lidyana.controller.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.utility.Constants;

/**
 * A simple {@link Fragment} subclass.
 */
public class InitialGenderFragment extends Fragment {

    /**
     * The order is: pop this entry, store the choice, clear the first-time flag, then finish. For
     * example, tapping the man image stores Constants.MAN_ID before the activity closes.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();

            switch (v.getId()) {
                case R.id.initial_gender_woman:
                    LidyanaAPI.getInstance().setGender(getContext(), Constants.WOMAN_ID);
                    break;
                case R.id.initial_gender_man:
                    LidyanaAPI.getInstance().setGender(getContext(), Constants.MAN_ID);
                    break;
                case R.id.initial_gender_child:
                    LidyanaAPI.getInstance().setGender(getContext(), Constants.CHILD_ID);
                    break;
            }
            //now its not the first time
            LidyanaAPI.getInstance().setFirstTime(getContext(), false);

            // RESULT_OK is delivered to whatever started LoginActivity for a result, signalling
            // that onboarding completed.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    public InitialGenderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_gender, container, false);
        initialize(view);
        return view;
    }

    private void setUIChanges() {
        ((LoginActivity) getActivity()).hideToolbar();
    }

    /**
     * Plain ImageViews act as the buttons; all three share one listener that tells them apart by
     * view id.
     */
    private void initialize(View view) {
        ImageView womanBtn = (ImageView) view.findViewById(R.id.initial_gender_woman);
        ImageView manBtn = (ImageView) view.findViewById(R.id.initial_gender_man);
        ImageView childBtn = (ImageView) view.findViewById(R.id.initial_gender_child);

        womanBtn.setOnClickListener(buttonClickListener);
        manBtn.setOnClickListener(buttonClickListener);
        childBtn.setOnClickListener(buttonClickListener);
        setUIChanges();
    }

}
