/*
 * Collects a user's personal, address, exam and period details on one form and checks them in
 * order before anything else happens. onCreate sets up the toolbar and hands off to
 * initializeView. initializeView looks up every view, fills the four period spinners from the
 * months and years arrays, and wires three listeners. The gender group writes the gender field,
 * the entry-date field opens a date-picker dialog that writes back into it, and the submit button
 * runs validateForm. Trade data has a request path through getTrades and WebService, with parsing
 * in storeTrades.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Trade;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.FormValidation;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailsActivity extends AppCompatActivity implements IWebService {

    /**
     * birthDay, birthMonth and birthYear are typed by hand, while entryDate is filled by the
     * date-picker dialog that its click listener opens.
     */
    EditText fname, fatherName, birthDay, birthMonth, birthYear, entryDate, addressViii,
            addressPost, addressPs, addressDistrict, addressPincode, rollNumber,
            trade, center, mobileSelf, mobileHome;
    RadioGroup genderGroup;
    RadioButton male, female;
    TextView genderText;
    /**
     * Text form of the checked radio button, "MALE" or "FEMALE". It stays null until the user
     * checks one, and validateForm checks the radio group itself rather than this field.
     */
    String gender;
    Button submit;
    /**
     * Index 0 of this array and of years is a heading label, not a real month or year, so a
     * spinner still on its first entry holds no real choice.
     */
    String[] months = {"MONTH", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * Year choices shared by the from-year and to-year spinners; only the years listed here can be
     * picked.
     */
    String[] years = {"YEAR", "2017", "2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025"};
    Spinner fromMonth, fromYear, toMonth, toYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Each getSupportActionBar call here relies on the toolbar installed by
        // setSupportActionBar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // initializeView must run after setContentView, since every findViewById in it reads the
        // layout set here.
        initializeView();
    }

    private void initializeView() {
        fname = findViewById(R.id.edt_firstname);
        fatherName = findViewById(R.id.edt_fatherName);
        birthDay = findViewById(R.id.edt_birthDateday);
        birthMonth = findViewById(R.id.edt_birthDateMonth);
        birthYear = findViewById(R.id.edt_birthDateYear);
        entryDate = findViewById(R.id.edt_entryDate);
        addressViii = findViewById(R.id.edtAddressVIII);
        addressPost = findViewById(R.id.edtAddressPost);
        addressPs = findViewById(R.id.edtAddreesPS);
        addressDistrict = findViewById(R.id.edtAddressDistrict);
        addressPincode = findViewById(R.id.edtAddressPincode);
        rollNumber = findViewById(R.id.edtRollNumber);
        trade = findViewById(R.id.edtTrade);
        center = findViewById(R.id.edtExamCenter);
        mobileSelf = findViewById(R.id.edtMobileP);
        mobileHome = findViewById(R.id.edtMobileH);
        genderText = findViewById(R.id.txtv_gender);
        genderGroup = findViewById(R.id.radiodGrpGender);
        male = findViewById(R.id.radioBtnMale);
        female = findViewById(R.id.radioBtnFemale);
        fromMonth = findViewById(R.id.spinner_from_month);
        fromYear = findViewById(R.id.spinner_from_year);
        toMonth = findViewById(R.id.spinner_to_month);
        toYear = findViewById(R.id.spinner_to_year);
        submit = findViewById(R.id.btnSubmit);

        // The from and to spinners each get their own adapter, built over the shared months or
        // years array.
        ArrayAdapter arrayAdapterFromMonth = new ArrayAdapter(MyDetailsActivity.this, android.R.layout.simple_dropdown_item_1line, months);
        fromMonth.setAdapter(arrayAdapterFromMonth);

        ArrayAdapter arrayAdapterToMonth = new ArrayAdapter(MyDetailsActivity.this, android.R.layout.simple_dropdown_item_1line, months);
        toMonth.setAdapter(arrayAdapterToMonth);

        ArrayAdapter arrayAdapterFromYear = new ArrayAdapter(MyDetailsActivity.this, android.R.layout.simple_dropdown_item_1line, years);
        fromYear.setAdapter(arrayAdapterFromYear);

        ArrayAdapter arrayAdapterToYear = new ArrayAdapter(MyDetailsActivity.this, android.R.layout.simple_dropdown_item_1line, years);
        toYear.setAdapter(arrayAdapterToYear);


        // Only the two known button IDs set gender; any other checkedId, such as -1 when the group
        // is cleared, leaves the previous value in place.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radioBtnMale) {
                    gender = "MALE";
                } else if (checkedId == R.id.radioBtnFemale) {
                    gender = "FEMALE";
                }
            }
        });
        entryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // A passing form only shows a toast; this listener makes no request.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    Communicate.showToast(MyDetailsActivity.this, "Validated Form");
                }
            }
        });
    }

    /**
     * Sends an empty header map and an empty body map to the institute service's getTrades
     * endpoint; the reply is tagged "getTrades" for processResponse.
     */
    private void getTrades() {
        HashMap<String, String> header = new HashMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        WebService.makeWebServiceCall(this, AppController.INSTITUTE_URL + "getTrades", header, map, "getTrades");
    }

    /**
     * Treats a reply whose "flag" is false as carrying a "data" array of objects, each with an int
     * "id" and a "trade_name" string, and builds a Trade from each one. A missing key or wrong
     * type throws JSONException, which is printed and ends the parse at that entry.
     */
    private void storeTrades(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            boolean deleteAllOndemand = jobj.getBoolean("flag");
            if (!deleteAllOndemand) {
                JSONArray jarraytasks = jobj.getJSONArray("data");
                for (int i = 0; i < jarraytasks.length(); i++) {
                    JSONObject task = jarraytasks.getJSONObject(i);
                     Trade trade = new Trade();
                    trade.setId(task.getInt("id"));
                    trade.setName(task.getString("trade_name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {

    }


    /**
     * A new dialog is built on each click, and its own button is what writes the picked date back
     * into entryDate. Touches outside the dialog do not close it.
     */
    void showDatePicker() {
        final Dialog dialog = new Dialog(MyDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.setCanceledOnTouchOutside(false);
        final DatePicker datePicker = dialog.findViewById(R.id.datepicker);
        final Button submit = dialog.findViewById(R.id.btnDateSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1; //Month 0 to 11
                int day = datePicker.getDayOfMonth();
                // The parts are joined without zero padding, so 5 March 2024 becomes "5-3-2024".
                entryDate.setText(day + "-" + month + "-" + year);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The && chain stops at the first failing check, so each tap reports at most one field,
     * checked top to bottom in this order. A check added here runs only once all earlier checks
     * pass. The home mobile number is checked before the user's own, and the four spinners come
     * after every text field.
     */
    boolean validateForm() {

        return FormValidation.validateEmpty(this, fname, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, fatherName, "Fiels cannot be blank") &&
                FormValidation.isValiddayOrMonth(this, birthDay, "2 digit value expected") &&
                FormValidation.isValiddayOrMonth(this, birthMonth, "2 digit value expected") &&
                FormValidation.isValidYear(this, birthYear, "invalid birth year") &&
                FormValidation.isValidSelectedGender(this, genderGroup, genderText, "Select gender") &&
                FormValidation.validateEmpty(this, entryDate, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, addressViii, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, addressPost, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, addressPs, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, addressDistrict, "Fiels cannot be blank") &&
                FormValidation.validatePincode(this, addressPincode, "Invalid pincode") &&
                FormValidation.validateEmpty(this, trade, "Fiels cannot be blank") &&
                FormValidation.validateEmpty(this, center, "Fiels cannot be blank") &&
                FormValidation.validatePhone(this, mobileHome, "Invalid phone number") &&
                FormValidation.validatePhone(this, mobileSelf, "Invalid phone number") &&
                FormValidation.isValidSelected(this, fromMonth, "Select the require field") &&
                FormValidation.isValidSelected(this, toMonth, "Select the require field") &&
                FormValidation.isValidSelected(this, fromYear, "Select the require field") &&
                FormValidation.isValidSelected(this, toYear, "Select the require field");
    }
}
