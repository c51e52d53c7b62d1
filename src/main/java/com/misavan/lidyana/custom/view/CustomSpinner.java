package com.misavan.lidyana.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that tells its listener also when the item already selected is chosen again. The
 * order spinner starts on item 0, so with a plain Spinner the first order could not be picked.
 * Where Spinner itself reports that choice (as under Robolectric), it is not reported twice.
 */
public class CustomSpinner extends Spinner {
    private boolean selectionReported;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionReported = true;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        selectionReported = false;
        super.setSelection(position);
        if (sameSelected && !selectionReported && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
