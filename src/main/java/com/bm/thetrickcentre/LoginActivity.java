/*
 * Signs a user in with phone number and password and sets up the session. submitForm validates
 * both fields, shows a progress dialog and posts the credentials to the login endpoint;
 * processResponse or processErrorResponse hides the dialog. On success it stores apiKey, contact
 * details and flags in shared preferences, saves the listed institutes to the local database, then
 * opens the splash screen if the account is verified or the verification screen if not. Server and
 * parse errors surface as snackbars on relativeLayout.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements IWebService {

    /**
     * Phone and password fields with their TextInputLayout wrappers, passed to Validations
     * together with an error message.
     */
    EditText input_username, input_password;
    TextInputLayout input_layout_username, input_layout_password;
    /**
     * Parent view that every snackbar from this screen is shown on.
     */
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(LoginActivity.this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        input_username = (EditText) findViewById(R.id.input_username);
        input_password = (EditText) findViewById(R.id.input_password);
        input_layout_username = (TextInputLayout) findViewById(R.id.input_layout_username);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        TextView btn_register = (TextView) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppController.IS_CUSTOMIZE chooses between web-based and native registration.
                if (AppController.IS_CUSTOMIZE) {
                    startActivity(new Intent(LoginActivity.this, RegistartionWebActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                }
            }
        });

        TextView btn_forgot = (TextView) findViewById(R.id.btn_forgot);
        btn_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });

    }

    private void submitForm() {
        // Validation stops at the first failing field, so a bad phone number hides any password
        // error.
        if (!Validations.validatePhone(this, input_username, input_layout_username, "Invalid phone number")) {
            return;
        }
        if (!Validations.validateEmpty(this, input_password, input_layout_password, "Enter your password")) {
            return;
        }
        AppController.hideKeyboard(this);

        Map<String, String> params = new HashMap<>();
        params.put("username", input_username.getText().toString());
        params.put("password", input_password.getText().toString());
        params.put("device_id", Utility.getDeviceId(LoginActivity.this));
        params.put("device_type", "MOBILE");
        // No headers are sent, since there is no apiKey before login.
        HashMap<String, String> headers = new HashMap<String, String>();
        Log.i("CAREERSARTHI", "submitForm");
        // The dialog stays up until either callback hides it.
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "login", headers, params, "login");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(LoginActivity.this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // apiKey is later sent as the Authorization header, for example by
                // LanguageActivity when fetching languages.
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "apiKey", obj.getString("apiKey"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "email", obj.getString("email"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "mobile", obj.getString("mobile"));
                SharedPref.SetValueInSharedPreference(LoginActivity.this, "name", obj.getString("name"));

                // joinfb_flag is optional; when it is absent, fbPageLike is stored as "0".
                if (obj.has("joinfb_flag")) {
                    SharedPref.SetValueInSharedPreference(LoginActivity.this, "fbPageLike", obj.getString("joinfb_flag"));
                } else {
                    SharedPref.SetValueInSharedPreference(LoginActivity.this, "fbPageLike", "0");
                }


                JSONArray array = obj.getJSONArray("institute");
                InstituteDbHandler db = new InstituteDbHandler(this);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    Institute institute = new Institute();
                    // id and isApproved arrive as strings and are parsed; a non-numeric value
                    // throws and lands in the catch, after the preferences above are already
                    // written.
                    institute.setId(Integer.parseInt(obj1.getString("id")));
                    institute.setNickName(obj1.getString("institute_nickname"));
                    institute.setName(obj1.getString("name"));
                    // Institutes saved at login get sort order 0.
                    institute.setSortOrder(0);
                    institute.setIsApproved(Integer.parseInt(obj1.getString("isApproved")));
                    db.addInstitute(institute);
                }

                // verification activity
                SharedPref.SetValueInSharedPreference(this, "isVerified", obj.getString("isVerified"));
                // Only the exact string "yes" counts as verified; any other value, including
                // "Yes", goes to verification.
                if (obj.getString("isVerified").equals("yes")) {
                    startActivity(new Intent(LoginActivity.this, SpllashActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
                }
            } else {
                // error true: the server's own message is shown and the user stays on this screen.
                Communicate.showSnackBar(LoginActivity.this, relativeLayout, obj.getString("message"));
            }
        } catch (Throwable e) {
            Communicate.showSnackBar(LoginActivity.this, relativeLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        Communicate.progressDialog(LoginActivity.this, "hide");
        // The raw error body is shown as the snackbar text.
        Communicate.showSnackBar(LoginActivity.this, relativeLayout, response);
    }

    /**
     * Back opens the launcher home screen instead of calling super, so this activity is not
     * finished and the app just goes to the background.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
