/*
 * Runs account verification by SMS code as two steps on one reused form. The single text field
 * first shows the stored mobile read-only, and the submit button calls getOTP until isCodeEntered
 * flips, after which it calls submitForm. processResponse tells the steps apart by request tag: a
 * confirmed send turns the field into a six-character code entry, and a successful check stores
 * the returned "isVerified" value and restarts at SpllashActivity. Both requests read the mobile
 * from preferences and carry the same headers, built from the stored apiKey and the device id.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Verifies the logged-in account by SMS code, in the two steps of ForgotPasswordActivity: send a
 * code to the stored mobile, then check the code. Success stores "isVerified" and goes to splash.
 */
public class VerificationActivity extends AppCompatActivity implements IWebService {
    RelativeLayout relativeLayout, containerCode;
    TextInputLayout input_layout_mobile_email;
    EditText input_mobile_email;

    /**
     * Selects which step the submit button runs; it becomes true only after the server confirms
     * the code was sent, and nothing here sets it back to false.
     */
    boolean isCodeEntered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated without a parent because it is handed to the action bar as its custom view.
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        containerCode = (RelativeLayout) findViewById(R.id.container_code);
        input_mobile_email = (EditText) findViewById(R.id.input_mobile_email);
        input_layout_mobile_email = (TextInputLayout) findViewById(R.id.input_layout_mobile_email);

        // Step 1 shows the stored mobile; the code goes to the account behind the apiKey.
        input_layout_mobile_email.setHint("Mobile number");
        // The field is disabled so the number cannot be edited; it is display only, since both
        // requests take the mobile from preferences.
        input_mobile_email.setInputType(InputType.TYPE_CLASS_NUMBER);
        input_mobile_email.setText(SharedPref.getValueFromSharedPreference(this, "mobile"));
        input_mobile_email.setEnabled(false);

        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCodeEntered)
                    submitForm();
                else
                    getOTP();
            }
        });
        // Resend repeats step 1; a confirmed send resets the form again, clearing any partly typed
        // code.
        findViewById(R.id.txt_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOTP();
            }
        });
    }

    /**
     * Built anew for each request, so the current apiKey in preferences is sent every time; the
     * device type is fixed to "MOBILE".
     */
    private HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        return headers;
    }

    private void getOTP() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        Communicate.progressDialog(this, "show");
        // The tag "verifyAccountSendOtp" is what processResponse matches to treat the reply as
        // step 1.
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "verifyAccountSendOtp", headers(), params, "verifyAccountSendOtp");
    }

    private void submitForm() {
        // On a failed check this returns before the keyboard is hidden or the progress dialog is
        // shown, so no request is made.
        if (!Validations.validateVerificationCode(this, input_mobile_email, input_layout_mobile_email, "invalid code")) {
            return;
        }
        AppController.hideKeyboard(this);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        // The typed code is trimmed, so leading or trailing spaces are not sent.
        params.put("otp_code", input_mobile_email.getText().toString().trim());
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "verifyAccountVerifyOTP", headers(), params, "verifyAccountVerifyOTP");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Hidden before parsing so the dialog also closes on error bodies and parse failures.
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            // A server error in either step only shows its message and leaves the form on its
            // current step.
            if (obj.getBoolean("error")) {
                Communicate.showSnackBar(this, relativeLayout, obj.getString("message"));
            } else if (requestFor.equals("verifyAccountSendOtp")) {
                Communicate.showSnackBar(this, relativeLayout, obj.getString("message"));
                // Only this exact message moves the form to step 2; any other successful send
                // reply is shown but keeps the form on step 1.
                if (obj.getString("message").equals("Your OTP send to your mobile.")) {
                    isCodeEntered = true;
                    input_mobile_email.setEnabled(true);
                    input_mobile_email.getText().clear();
                    input_layout_mobile_email.setHint("Enter code received in sms");
                    // Replaces the field's filters to cap entry at 6 characters; the numeric input
                    // type set in onCreate stays.
                    input_mobile_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    containerCode.setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_resend).setEnabled(true);
                }
            } else {
                // Any successful reply not tagged as the send is taken as the verify reply; the
                // toast uses the application context because the activity finishes right after.
                Communicate.showToast(getApplicationContext(), obj.getString("message"));
                // The value is stored as the string returned; if "isVerified" is missing,
                // getString throws before navigation and the catch shows the network-error
                // snackbar.
                SharedPref.SetValueInSharedPreference(this, "isVerified", obj.getString("isVerified"));
                startActivity(new Intent(this, SpllashActivity.class));
                finish();
            }
        } catch (Throwable e) {
            // Catches Throwable, so any failure during parsing or navigation lands on this same
            // message.
            Communicate.showSnackBar(this, relativeLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(this, relativeLayout, response);
    }
}
