/*
 * Sends one authenticated getWalletBalance request on creation. WebService answers through the
 * IWebService callbacks, which fill the balance text and a plain string list from the JSON reply.
 * Every failure path shows a snackbar on linearLayout, so the views are bound before the request
 * goes out.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the wallet balance the server holds for the user and the wallet transactions, newest
 * first.
 */
public class MyWalletActivity extends AppCompatActivity implements IWebService {

    LinearLayout linearLayout;
    TextView balance;
    ListView transactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        balance = (TextView) findViewById(R.id.txt_balance);
        transactions = (ListView) findViewById(R.id.list_transactions);

        // The phone number stored at login identifies whose wallet is asked for.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        HashMap<String, String> headers = new HashMap<String, String>();
        // The same Authorization, Deviceid and Devicetype headers the other authenticated calls
        // send; apiKey comes from shared preferences.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        // Both callbacks hide this dialog first, so each request path has to end in one of them.
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getWalletBalance", headers, params, "getWalletBalance");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            // The body itself signals failure with "error": true and a "message" to display.
            if (!obj.getBoolean("error")) {
                JSONObject data = obj.getJSONObject("data");
                balance.setText(getString(R.string.Rs) + " " + data.getString("balance"));
                JSONArray array = data.getJSONArray("transactions");
                ArrayList<String> rows = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.getJSONObject(i);
                    // Each row has two lines, e.g. a CREDIT of "500" becomes the title, then "+ "
                    // with the currency text, "500", four spaces and the date. Any type other than
                    // CREDIT gets "- ". Rows keep the server's order.
                    rows.add(t.getString("title") + "\n" + (t.getString("type").equals("CREDIT") ? "+ " : "- ")
                            + getString(R.string.Rs) + " " + t.getString("amount") + "    " + t.getString("date"));
                }
                transactions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
            } else {
                Communicate.showSnackBar(this, linearLayout, obj.getString("message"));
            }
        } catch (Throwable e) {
            Communicate.showSnackBar(this, linearLayout, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The status code goes to isAuthorized before the dialog is hidden and the raw error text
        // is shown.
        AppController.isAuthorized(this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showSnackBar(this, linearLayout, response);
    }
}
