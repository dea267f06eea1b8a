/*
 * An AppCompatEditText with only the constructor that layout inflation uses, adding no behaviour
 * of its own.
 */
package com.brarilia.optimizer.base.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field (the profile editor's name field).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
