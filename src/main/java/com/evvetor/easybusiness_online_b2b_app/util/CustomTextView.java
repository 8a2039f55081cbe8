/*
 * A TextView that sets the Celias font in each constructor. It also owns the static cache of that
 * typeface that CustomButton and CustomEditText share.
 */
package com.evvetor.easybusiness_online_b2b_app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, in the Celias font.
 */
public class CustomTextView extends TextView {

    /**
     * Loaded once on first use and kept for the process, so every custom view shares one Typeface.
     */
    private static Typeface celias;

    public CustomTextView(Context context) {
        super(context);
        setTypeface(celias(context));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(celias(context));
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(celias(context));
    }

    /**
     * The font from assets/fonts, loaded once for every custom view.
     */
    static synchronized Typeface celias(Context context) {
        // synchronized makes sure two first calls cannot both load the file; the context is only
        // used on that first call.
        if (celias == null) {
            celias = Typeface.createFromAsset(context.getAssets(), "fonts/Celias_Regular.ttf");
        }
        return celias;
    }
}
