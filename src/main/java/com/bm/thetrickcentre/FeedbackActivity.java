/*
 * Collects a feedback message and a concern category, then posts them with the stored mobile
 * number to the "feedback" endpoint through WebService. Sending starts from the action-bar OK
 * item. The reply comes back through the IWebService callbacks: processResponse reads the JSON
 * "error" and "message" fields, and processErrorResponse handles failed requests. Both callbacks
 * hide the progress dialog shown before the call.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class FeedbackActivity extends AppCompatActivity implements IWebService {

    LinearLayout linearLayout;
    TextInputLayout input_layout_concern;
    EditText input_concern;
    Spinner concernType;





    /**
     * The chosen label text itself, not its index, is sent as "concerntype".
     */
    String[] SPINNERLIST = {"News", "Exams", "Books", "Jobs", "Purchase / Payments", "Suggetions", "Publish your News / Exams / Books / Jobs", "Others"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);



        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A custom title view replaces the default title and shows the activity's title.
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());

        getSupportActionBar().setCustomView(v);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(FeedbackActivity.this,
                R.layout.layout_spinner, R.id.spinner_item, SPINNERLIST);

        ArrayAdapter<String> dropdown = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, SPINNERLIST);

        concernType = (Spinner) findViewById(R.id.input_concerntype);
        // The spinner shows items through layout_spinner, filling its spinner_item text view. With
        // a non-empty adapter it starts on the first category, so a selection always exists at
        // submit time.
        concernType.setAdapter(adapter);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        input_concern = (EditText) findViewById(R.id.input_concern);
        input_layout_concern = (TextInputLayout) findViewById(R.id.input_layout_concern);


    }

    /**
     * Stops with a field error if the concern is empty. Otherwise it posts under the tag
     * "feedback", with the stored "apiKey" as the Authorization header plus the device id and the
     * device type "MOBILE".
     */
    private void submitForm() {
        if (!Validations.validateEmpty(this, input_concern, input_layout_concern, "Enter your concern")) {
            return;
        }

        AppController.hideKeyboard(this);

        Map<String, String> params = new HashMap<>();
        params.put("concern", input_concern.getText().toString());
        params.put("concerntype", concernType.getSelectedItem().toString());
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        Communicate.progressDialog(this, "show");

        WebService.makeWebServiceCall(FeedbackActivity.this, AppController.NEWS_URL + "feedback", headers, params, "feedback");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the OK item submits. Every selection still goes on to the superclass handler.
        if (id == R.id.action_ok) {
            submitForm();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * requestFor is not checked, so any reply is treated as the feedback result. If "error" is
     * false, the server message is toasted and MenuActivity opens. If it is true, the message goes
     * to a snackbar. Unparseable JSON or a missing field shows "Network error..." instead.
     */
    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                Communicate.showToast(getApplicationContext(), obj.getString("message"));


                startActivity(new Intent(this, MenuActivity.class));

            } else {
                Communicate.showSnackBar(FeedbackActivity.this, linearLayout, obj.getString("message"));
            }

        } catch (Throwable e) {
            Communicate.showSnackBar(FeedbackActivity.this, linearLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {

        // The status code goes to AppController.isAuthorized before the dialog is hidden. The raw
        // response text is then shown in a snackbar.
        AppController.isAuthorized(this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(FeedbackActivity.this, linearLayout, response);
    }
}
