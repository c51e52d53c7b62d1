/*
 * Loads the bundled Times Roman font from the app's assets in the constructor and sets it on the
 * text.
 */
package com.misavan.lidyana.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Times Roman face of assets/fonts/TimesRoman.ttf.
 */
public class TimesRomanTextView extends TextView {

    public TimesRomanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each view that is constructed loads the asset again.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TimesRoman.ttf"));
    }
}
