/*
 * Checks four fields in turn, then posts them with the device details to the register endpoint.
 * The reply arrives in processResponse or processErrorResponse. Each EditText is paired with its
 * TextInputLayout, which the Validations helpers receive along with the error text to show.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Native registration form (used when IS_CUSTOMIZE is false): name, email, mobile and password,
 * sent without headers like login. Success returns to LoginActivity.
 */
public class RegisterActivity extends AppCompatActivity implements IWebService {

    RelativeLayout relativeLayout;
    EditText input_name, input_email, input_mobile, input_password;
    /**
     * Each layout wraps the EditText of the same name and is where that field's error text is
     * shown.
     */
    TextInputLayout input_layout_name, input_layout_email, input_layout_mobile, input_layout_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        input_name = (EditText) findViewById(R.id.input_name);
        input_email = (EditText) findViewById(R.id.input_email);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_password = (EditText) findViewById(R.id.input_password);
        input_layout_name = (TextInputLayout) findViewById(R.id.input_layout_name);
        input_layout_email = (TextInputLayout) findViewById(R.id.input_layout_email);
        input_layout_mobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        // Every tap re-runs the full validation, so the form can be resubmitted after correcting a
        // field.
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // The || chain stops at the first failed check, so only one field shows an error at a
        // time; e.g. a blank name leaves email, phone and password unchecked until the next tap.
        if (!Validations.validateEmpty(this, input_name, input_layout_name, "Enter your name")
                || !Validations.validateEmail(this, input_email, input_layout_email, "Invalid email")
                || !Validations.validatePhone(this, input_mobile, input_layout_mobile, "Invalid phone number")
                || !Validations.validatePassword(this, input_password, input_layout_password, "Enter your password")) {
            return;
        }
        AppController.hideKeyboard(this);

        HashMap<String, String> params = new HashMap<String, String>();
        // Name, email and mobile are trimmed, but the password goes exactly as typed, so leading
        // or trailing spaces stay part of it.
        params.put("name", input_name.getText().toString().trim());
        params.put("email", input_email.getText().toString().trim());
        params.put("mobile", input_mobile.getText().toString().trim());
        params.put("password", input_password.getText().toString());
        // Device details travel in the body here, whereas the authenticated calls send them as
        // Deviceid and Devicetype headers.
        params.put("device_id", Utility.getDeviceId(this));
        params.put("device_type", "MOBILE");
        Communicate.progressDialog(this, "show");
        // An empty header map means no Authorization key is sent with this call.
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "register", new HashMap<String, String>(), params, "register");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Hidden on every reply, before the body is parsed.
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            // A false "error" flag means the account was created. The message is shown as a toast
            // on the application context so it stays visible while the next screen opens.
            if (!obj.getBoolean("error")) {
                Communicate.showToast(getApplicationContext(), obj.getString("message"));
                // This screen is not finished here, so Back from login returns to the filled form.
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Communicate.showSnackBar(this, relativeLayout, obj.getString("message"));
            }
        } catch (Throwable e) {
            // Also reached when the body is not JSON or lacks "error" or "message".
            Communicate.showSnackBar(this, relativeLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // isAuthorized is not called here; the raw error text goes straight to the snackbar.
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(this, relativeLayout, response);
    }
}
