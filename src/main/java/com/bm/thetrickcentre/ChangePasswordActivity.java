/*
 * Lets a signed-in user set a new password. The button checks that the field is not empty, then
 * posts the password, the stored mobile number and the auth headers to the changePassword
 * endpoint. A progress dialog covers the request, and both response callbacks hide it. On success
 * the server message appears as a toast and MenuActivity opens; failures show as a snackbar on the
 * root layout.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements IWebService {

    EditText input_password;

    TextInputLayout input_layout_password;

    /**
     * Root view that anchors every snackbar shown here.
     */
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        input_password = (EditText) findViewById(R.id.input_password);

        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        Button btn_change = (Button)findViewById(R.id.btn_change);
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // Stops without any request when Validations.validateEmpty returns false for the password
        // field.
        if (!Validations.validateEmpty(ChangePasswordActivity.this,
                input_password, input_layout_password, "Enter new password"))
            return;
        AppController.hideKeyboard(this);
        // change password
        Map<String, String> params = new HashMap<>();
        params.put("password", input_password.getText().toString());
        params.put("mobile", SharedPref.getValueFromSharedPreference(ChangePasswordActivity.this, "mobile"));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        // Shown just before the call, so each response callback must hide it.
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(ChangePasswordActivity.this, AppController.NEWS_URL + "changePassword", headers, params, "changePassword");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        // Any parse or missing-key failure is caught as Throwable and shown as a network error.
        // Otherwise the server's "message" is shown whichever way "error" goes.
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                Communicate.showToast(getApplicationContext(), obj.getString("message"));
                // MenuActivity is started without flags and this activity is not finished, so it
                // stays on the back stack.
                startActivity(new Intent(ChangePasswordActivity.this, MenuActivity.class));
            } else {
                Communicate.showSnackBar(ChangePasswordActivity.this, linearLayout, obj.getString("message"));
            }
        } catch (Throwable e) {
            Communicate.showSnackBar(ChangePasswordActivity.this, linearLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Passes the status code to AppController.isAuthorized before hiding the dialog, then
        // shows the raw response body in the snackbar.
        AppController.isAuthorized(ChangePasswordActivity.this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(ChangePasswordActivity.this, linearLayout, response);
    }
}
