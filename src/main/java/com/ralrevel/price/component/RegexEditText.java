package com.ralrevel.price.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** The price input: an EditText whose watcher keeps the text to a price pattern. */
public class RegexEditText extends EditText {

    public RegexEditText(Context context) {
        super(context);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps at most four digits before the point and two after it; other input is undone. */
    public static class FourDigitDecimalWatcher implements TextWatcher {
        private static final String PATTERN = "\\d{0,4}(\\.\\d{0,2})?";
        private final EditText editText;
        private String before = "";

        public FourDigitDecimalWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().matches(PATTERN)) {
                String restored = this.before;
                editText.setText(restored);
                editText.setSelection(restored.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
