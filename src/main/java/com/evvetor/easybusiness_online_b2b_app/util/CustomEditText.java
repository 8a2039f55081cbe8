/*
 * An EditText that uses the same cached Celias typeface as CustomTextView, set in each
 * constructor.
 */
package com.evvetor.easybusiness_online_b2b_app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, in the Celias font.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        // Set after super in each constructor, so it replaces any typeface from XML attributes.
        setTypeface(CustomTextView.celias(context));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.celias(context));
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CustomTextView.celias(context));
    }
}
