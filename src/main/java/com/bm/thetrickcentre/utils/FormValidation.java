/*
 * Checks Android form widgets one at a time and reports each failure on the widget itself. Each
 * public validate or isValid method reads one field. When the value fails, it sets an error on
 * that field (or on a companion TextView), moves focus there and returns false; when the value
 * passes, it clears the error and returns true. The focus helper also forces the soft keyboard
 * visible for the activity window, so a caller that checks several fields in turn leaves focus and
 * the keyboard on whichever failing field was checked last. Format checks are handed to string
 * predicates built on Android Patterns and regular expressions.
 */
package com.bm.thetrickcentre.utils;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

public class FormValidation {

    /*
     * Reusable method for validating empty fields
     * */
    public static boolean validateEmpty(Activity activity, EditText textInput, String error) {
        // Trimming first means a field that holds only spaces counts as empty.
        if (textInput.getText().toString().trim().isEmpty()) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
            return true;
        }
    }

    /*
     * Reusable method for Email validation
     * */
    public static boolean validateEmail(Activity activity, EditText textInput, String error) {
        String email = textInput.getText().toString().trim();

        // The empty check runs first, so the email pattern only ever sees non-empty text; a
        // passing field has any earlier error cleared.
        if (!email.isEmpty() && isValidEmail(email)) {
            textInput.setError(null);
            return true;
        }else {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    public static boolean isValiddayOrMonth(Activity activity, EditText date,String message)
    {
        // Only the character count is checked, so "07" passes while "7" fails.
        if (date.getText().toString().trim().length() != 2)
        {
            date.setError(message);
            requestFocus(activity, date);
            return false;
        }else
        {
            date.setError(null);
            return true;
        }
    }

    public static boolean isValidSelected(Activity activity, Spinner spinner,String message)
    {
        // Position 0 is treated as "nothing chosen", so the adapter's first entry is never
        // accepted as a selection.
        if(spinner.getSelectedItemPosition() == 0)
        {
            // The error is shown on the currently selected item view, which must be a TextView or
            // this cast throws.
            TextView errorText = (TextView)spinner.getSelectedView();
            errorText.setError(message);
            requestFocus(activity, spinner);
            return false;
        }else
        {
            TextView errorText = (TextView)spinner.getSelectedView();
            errorText.setError(null);
            return true;
        }
    }

    public static boolean isValidSelectedGender(Activity activity, RadioGroup rdGrp,TextView radioText,String message)
    {
        // getCheckedRadioButtonId returns -1 when no button in the group is checked; the error
        // goes on the separate label TextView passed in beside the group.
        if(rdGrp.getCheckedRadioButtonId() == -1)
        {
            radioText.setError(message);
            requestFocus(activity, radioText);
            return false;
        }else
        {
            radioText.setError(null);
            return true;
        }
    }

    public static boolean isValidYear(Activity activity, EditText date,String message)
    {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        boolean isValid = true;
        try {
            // Accepted years lie strictly between 1900 and the current year, so 1900 and the
            // current year are both rejected while 1901 passes.
            if (date.getText().toString().trim().length() == 4) {
                if((Integer.parseInt(date.getText().toString().trim()) > 1900) &&
                        (Integer.parseInt(date.getText().toString().trim()) <currentYear)) {
                    date.setError(null);
                        isValid = true;
                } else {
                    date.setError(message);
                    requestFocus(activity, date);
                    isValid = false;
                }
            }else
            {
                // A length other than four sets the error without a focus request.
                date.setError(message);
                isValid = false;
            }
        }catch(Throwable t)
        {
            date.setError(message);
            requestFocus(activity, date);
            isValid = false;
        }
        return isValid;
    }

    /*
     * Reusable method for Phone validation
     */
    public static boolean validatePhone(Activity activity, EditText textInput, String error) {
        String phone = textInput.getText().toString().trim();

        // Non-empty input must also pass isValidMobile: exactly ten characters that match the
        // Android phone pattern.
        if (!phone.isEmpty() && isValidMobile(phone)) {
            textInput.setError(null);
            return true;
        }else {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    public static boolean validatePincode(Activity activity, EditText textInput, String error) {
        String zip = textInput.getText().toString().trim();

        // Passes only when the trimmed text is exactly six digits, per isValidZipCode.
        if (!zip.isEmpty() && isValidZipCode(zip)) {
            textInput.setError(null);
            return true;
        }else {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    public static boolean validateVerificationCode(Activity activity, EditText textInput, String error) {
        String zip = textInput.getText().toString().trim();

        // Uses the same six-digit rule as the pincode check.
        if (!zip.isEmpty() && isValidVCode(zip)) {
            textInput.setError(null);
            return true;
        }else {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        }
    }

    /*
     * Reusable method for password fields
     * */
    public static boolean validatePassword(Activity activity, EditText textInput, String error) {
        // Only emptiness after trimming is checked; no length or strength rule applies.
        if (textInput.getText().toString().trim().isEmpty()) {
            textInput.setError(error);
            requestFocus(activity, textInput);
            return false;
        } else {
            textInput.setError(null);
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

        // Exactly ten characters are required before the phone pattern runs, so "9876543210"
        // reaches the pattern while "+919876543210" fails here.
        if(phone.length() != 10)
        {
            return false;
        }
        return Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidZipCode(String zip) {
        // String.matches must cover the whole input, so this accepts exactly six digits: "560001"
        // passes, while "56000" and "5600012" fail.
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    public static boolean isValidVCode(String zip) {
        String regex = "^\\d{6}";
        return zip.matches(regex);
    }

    /*
     * Show InputMethodManager on Focus
     * */
    private static void requestFocus(Activity activity, View view) {
        // The keyboard mode changes only if the view actually took focus, and the setting stays on
        // the window afterwards.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
