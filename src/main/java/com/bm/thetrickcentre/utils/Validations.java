/*
 * Applies the same single-field checks as the EditText-only validator, but shows errors through
 * the TextInputLayout that wraps each field. A failing check sets the layout's error text and
 * moves focus, with the soft keyboard, to the EditText. A passing check calls
 * setErrorEnabled(false), which removes the error and the space kept for it. The phone rule here
 * also requires the input to be all digits.
 */
package com.bm.thetrickcentre.utils;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Validations {

    /*
        Reusable method for validating empty fields
     */
    public static boolean validateEmpty(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        // Trimming first means a field that holds only spaces counts as empty.
        if (textInput.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            // Disabling the error, rather than setting it to null, also collapses the error area
            // under the field.
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /*
        Reusable method for Email validation
     */
    public static boolean validateEmail(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String email = textInput.getText().toString().trim();

        // The empty check runs first, so the email pattern only ever sees non-empty text.
        if (!email.isEmpty() && isValidEmail(email)) {
            textInputLayout.setErrorEnabled(false);
            return true;
        }else {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    /*
        Reusable method for Phone validation
     */
    public static boolean validatePhone(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String phone = textInput.getText().toString().trim();

        // Non-empty input must also pass isValidMobile: digits only, exactly ten of them, and a
        // match for the Android phone pattern.
        if (!phone.isEmpty() && isValidMobile(phone)) {
            textInputLayout.setErrorEnabled(false);
            return true;
        }else {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    public static boolean validatePincode(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String zip = textInput.getText().toString().trim();

        // Passes only when the trimmed text is exactly six digits.
        if (!zip.isEmpty() && isValidZipCode(zip)) {
            textInputLayout.setErrorEnabled(false);
            return true;
        }else {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    public static boolean validateVerificationCode(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        String zip = textInput.getText().toString().trim();

        // Uses the same six-digit rule as the pincode check.
        if (!zip.isEmpty() && isValidVCode(zip)) {
            textInputLayout.setErrorEnabled(false);
            return true;
        }else {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    /*
        Reusable method for password fields
     */
    public static boolean validatePassword(Activity activity, EditText textInput, TextInputLayout textInputLayout, String error) {
        // Only emptiness after trimming is checked; no length or strength rule applies.
        if (textInput.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static boolean isValidMobile(String phone) {

        // The digit-only check comes first, so "+919876543210" and "98765-4321" fail at once; only
        // a ten-digit string such as "9876543210" goes on to the phone pattern.
        if(phone.matches("[0-9]+")) {
            if (phone.length() != 10) {
                return false;
            }
            return Patterns.PHONE.matcher(phone).matches();
        }
        else {
            return false;
        }

    }

    public static boolean isValidZipCode(String zip) {
        // String.matches must cover the whole input, so "560001" passes, while "56000" and
        // "5600012" fail.
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    public static boolean isValidVCode(String zip) {
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    /*
        Show InputMethodManager on Focus
     */
    private static void requestFocus(Activity activity, View view) {
        // The keyboard mode changes only if the EditText actually took focus, and the setting
        // stays on the window afterwards.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
