package com.peldevia.viewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A price field: numbers only, at most four digits before the point and two after
 * (through {@link FourDigitDecimalWatcher}).
 */
public class RegexEditText extends androidx.appcompat.widget.AppCompatEditText {

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Keeps the text to four integer digits and two decimals. */
    public static class FourDigitDecimalWatcher extends com.ralrevel.kotlin.textwatch.FourDigitDecimalWatcher {
        public FourDigitDecimalWatcher(EditText editText) {
            super(editText);
        }
    }
}
