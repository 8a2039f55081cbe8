/*
 * A Button that sets the shared Celias typeface in each of its three constructors.
 */
package com.evvetor.easybusiness_online_b2b_app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, in the Celias font.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        // Each constructor sets the font after super, so the Celias typeface replaces any typeface
        // the attributes set.
        setTypeface(CustomTextView.celias(context));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.celias(context));
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CustomTextView.celias(context));
    }
}
