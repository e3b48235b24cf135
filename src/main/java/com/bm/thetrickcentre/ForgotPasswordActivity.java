/*
 * A two-step password recovery screen that reuses one text field. The user first enters a mobile
 * number to request a one-time code, then types the six-digit code into the same field for
 * verification. isCodeEntered picks which step the submit button runs, and the "otpreceived"
 * preference carries that step across restarts, so reopening the screen after a code was sent goes
 * straight to code entry. Server replies reach processResponse, routed by the requestFor tag
 * passed to WebService. A five-minute CountDownTimer keeps the resend link disabled and records
 * its expiry in the "timefinish" preference.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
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
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements IWebService {
    /**
     * relativeLayout hosts the snackbars; containerCode holds the resend link and the timer text.
     */
    RelativeLayout relativeLayout, containerCode;
    TextInputLayout input_layout_mobile_email;
    EditText input_mobile_email;

    /**
     * The stored copy under "mobile" is what verification and resend read, since the field later
     * holds the code.
     */
    String mobileNumber;

    /**
     * Two-digit minutes and seconds, for example "04:59".
     */
    private static final String FORMAT = "%02d:%02d";
    TextView resend, time;

    /**
     * false means the number step and true means the code step. The submit button branches on it.
     */
    boolean isCodeEntered = false;

    CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());

        getSupportActionBar().setCustomView(v);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        containerCode = (RelativeLayout) findViewById(R.id.container_code);
        resend = (TextView) findViewById(R.id.txt_resend);
        time = (TextView) findViewById(R.id.txt_time);
        // Resend stays disabled until a countdown finishes.
        resend.setEnabled(false);
        input_mobile_email = (EditText) findViewById(R.id.input_mobile_email);
        input_layout_mobile_email = (TextInputLayout) findViewById(R.id.input_layout_mobile_email);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCodeEntered)
                    submitForm();
                else
                    getOTP();
            }
        });
        // A stored "ND" or "no" selects the number step. Any other value resumes the code step.
        String otpReceived = SharedPref.getValueFromSharedPreference(this, "otpreceived");

        if (otpReceived.equals("ND") || otpReceived.equals("no")) {
            inputPhoneEmail();
        } else {
            isCodeEntered = true;
            inputOTP();
            String check = SharedPref.getValueFromSharedPreference(this, "timefinish");
            // Unless an earlier countdown was marked finished, the timer text is shown again and
            // resend is greyed and disabled while a new countdown runs.
            if (!check.equals("yes")) {
                try {
                    countDown();
                    containerCode.setVisibility(View.VISIBLE);
                    resend.setTextColor(ContextCompat.getColor(this, android.R.color.primary_text_dark));
                    resend.setEnabled(false);
                    time.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Resend sends a new code to the stored mobile, disables itself and restarts the five-minute countdown.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile", SharedPref.getValueFromSharedPreference(ForgotPasswordActivity.this, "mobile"));
                WebService.makeWebServiceCall(ForgotPasswordActivity.this, AppController.NEWS_URL + "forgetPasswordSendOtp", new HashMap<String, String>(), params, "forgetPasswordSendOtp");
                resend.setTextColor(ContextCompat.getColor(ForgotPasswordActivity.this, android.R.color.primary_text_dark));
                time.setVisibility(View.VISIBLE);
                resend.setEnabled(false);
                try {
                    countDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Validates the number and saves it under "mobile" before the request, so later verify and
     * resend calls use the same number. Sends it with no headers under the tag
     * "forgetPasswordSendOtp".
     */
    private void getOTP() {
        if (!Validations.validatePhone(this, input_mobile_email, input_layout_mobile_email, "invalid mobile number")) {
            return;
        }

        AppController.hideKeyboard(this);

        Communicate.progressDialog(this, "show");


        HashMap<String, String> params = new HashMap<String, String>();

        HashMap<String, String> headers = new HashMap<String, String>();

        mobileNumber = input_mobile_email.getText().toString().trim();

        SharedPref.SetValueInSharedPreference(this, "mobile", mobileNumber);
        params.put("mobile", mobileNumber);
        WebService.makeWebServiceCall(ForgotPasswordActivity.this, AppController.NEWS_URL + "forgetPasswordSendOtp", headers, params, "forgetPasswordSendOtp");
    }

    /**
     * Switches the field to code mode: numeric input, a new hint, at most six characters, the
     * resend and timer area visible, and a countdown started.
     */
    private void inputOTP() {
        try {
            countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        input_layout_mobile_email.setHint("Enter code received in sms");
        input_mobile_email.setInputType(InputType.TYPE_CLASS_NUMBER);
        input_mobile_email.setMaxLines(1);
        input_mobile_email.setMaxEms(6);
        containerCode.setVisibility(View.VISIBLE);

        // Setting filters replaces the 50-character filter from number mode, so the six-character
        // cap is the only one.
        input_mobile_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    /**
     * Number mode uses a 50-character cap and hides the resend and timer area.
     */
    private void inputPhoneEmail() {
        input_layout_mobile_email.setHint(getResources().getString(R.string.hint_mobile_email));
        input_mobile_email.setInputType(InputType.TYPE_CLASS_NUMBER);
        input_mobile_email.setMaxLines(1);
        containerCode.setVisibility(View.GONE);

        input_mobile_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    /**
     * Validates the code, then reads the mobile number from preferences rather than the field,
     * because the field now holds the code. Posts both under the tag "forgetPasswordVerifyOTP".
     */
    private void submitForm() {

        if (!Validations.validateVerificationCode(this, input_mobile_email, input_layout_mobile_email, "invalid mobile number")) {
            return;
        }


        AppController.hideKeyboard(this);

        Map<String, String> params = new HashMap<>();

        mobileNumber = SharedPref.getValueFromSharedPreference(this, "mobile");
        params.put("mobile", mobileNumber);
        params.put("otp_code", input_mobile_email.getText().toString().trim());
        HashMap<String, String> headers = new HashMap<String, String>();

        Communicate.progressDialog(this, "show");

        WebService.makeWebServiceCall(ForgotPasswordActivity.this, AppController.NEWS_URL + "forgetPasswordVerifyOTP", headers, params, "forgetPasswordVerifyOTP");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // The progress dialog is hidden first, whatever the reply.
        Communicate.progressDialog(this, "hide");
        if (requestFor.equals("forgotPassword")) {
            try {
                JSONObject obj = new JSONObject(response);
                if (!obj.getBoolean("error")) {
                    Communicate.showToast(getApplicationContext(), obj.getString("message"));
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, obj.getString("message"));
                }
            } catch (Throwable e) {
                Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, "Network error...");
            }
        }
        // The verify branch and the send branch form one if/else, so a reply is handled by at most
        // one of them.
        if (requestFor.equals("forgetPasswordVerifyOTP")) {
            try {
                JSONObject obj = new JSONObject(response);
                if (!obj.getBoolean("error")) {
                    Communicate.showToast(getApplicationContext(), obj.getString("message"));
                    // Resetting to "no" makes the next visit start at the number step.
                    SharedPref.SetValueInSharedPreference(this, "otpreceived", "no");


                    startActivity(new Intent(this, LoginActivity.class));

                } else {
                    Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, obj.getString("message"));
                }

            } catch (Throwable e) {
                Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, "Network error...");
            }
        } else {
            if (requestFor.equals("forgetPasswordSendOtp")) {
                try {
                    Log.e("CAREERSARTHI", "processResponse: " + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("error")) {
                        Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, object.getString("message"));
                    } else {
                        String message = object.getString("message");
                        Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, message);

                        // Switches to code entry only when the message matches this exact text.
                        // Any other successful message only shows the snackbar.
                        if (message.equals("Your OTP send to your mobile.")) {
                            // Clears the typed number so it isn't left in the field as a code.
                            input_mobile_email.getText().clear();
                            inputOTP();
                            // Persisting "yes" lets onCreate resume the code step after a restart.
                            SharedPref.SetValueInSharedPreference(ForgotPasswordActivity.this, "otpreceived", "yes");
                            isCodeEntered = true;

                            countDown();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, "Network error...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {

        // Passes the status code to AppController.isAuthorized, then hides the dialog and shows
        // the raw response text.
        AppController.isAuthorized(this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(ForgotPasswordActivity.this, relativeLayout, response);
    }

    void countDown() throws Exception {
        // Five minutes is 300000 ms, ticking once per second.
        long minute = TimeUnit.MINUTES.toMillis(5);
        countDownTimer = new CountDownTimer(minute, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into whole minutes and leftover seconds. For example,
                // 125000 ms left gives 2 minutes and 125 − 120 = 5 seconds, shown as "02:05".
                time.setText("" + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // On expiry the timer text hides and resend becomes clickable in grey.
                // "timefinish" is set to "yes" so onCreate knows not to show the timer again.
                time.setVisibility(View.INVISIBLE);
                resend.setEnabled(true);
                resend.setTextColor(Color.GRAY);
                SharedPref.SetValueInSharedPreference(ForgotPasswordActivity.this, "timefinish", "yes");
            }
        }.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen instead of following the parent-activity route.
        finish();
        return true;
    }
}
