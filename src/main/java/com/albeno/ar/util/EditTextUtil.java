/*
 * Static helpers that hide and show the soft keyboard for a field through InputMethodManager, and
 * that test a whole string against a regex.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtil {

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focuses the field and opens the keyboard on it.
     */
    public static void showSoftInput(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and then 3-9.
     */
    public static boolean isPhoneNum(String str) {
        // String.matches needs the whole string to match, so "13800000000" passes while
        // "+8613800000000" or a 12-digit string fails.
        return str.matches("1[3-9]\\d{9}");
    }

    public static boolean isNumeric(String str) {
        // Needs at least one digit, so an empty string returns false.
        return str.matches("\\d+");
    }
}
