package com.telverio.renraria.app.util;

import android.widget.EditText;

/**
 * Form field checks.
 */
public class Validation {

    private static final String REQUIRED_MSG = "Required";

    /**
     * True when the field holds non-blank text; otherwise sets the field's error.
     */
    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
