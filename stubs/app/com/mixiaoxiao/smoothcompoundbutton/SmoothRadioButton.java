package com.mixiaoxiao.smoothcompoundbutton;

// Replacement of SmoothCompoundButton's animated radio button: a plain RadioButton.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Switches without the library's animation.
 */
public class SmoothRadioButton extends RadioButton {
    public SmoothRadioButton(Context context) {
        super(context);
    }

    public SmoothRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
