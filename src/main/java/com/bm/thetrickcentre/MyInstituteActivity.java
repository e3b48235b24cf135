/*
 * Lets the user add institutes by code, suggests matches while they type, and keeps a local
 * database copy in line with the server's list. onCreate builds the lists and adapters, starts a
 * sync and attaches the text watcher, and onResume refills the visible list from the database.
 * Every network reply arrives in processResponse and is routed by its request tag: "myInstitute"
 * to processMyInstitute, "searchInstitute" to the suggestion parser, and any other tag to
 * processSyncMyInstitute. The searchInstitutes flag and the popupWindow field are shared state.
 * The flag gates searches started by typing, and a non-null popupWindow means a suggestion popup
 * is showing.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.thetrickcentre.adapter.InstituteListadapter;
import com.bm.thetrickcentre.adapter.SuggestedInstitutesAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInstituteActivity extends AppCompatActivity implements IWebService, TextWatcher {

    InstituteDbHandler dbHandler;
    LinearLayout linearLayout;
    EditText input_institute;
    TextInputLayout input_layout_institute;
    /**
     * Backs the main RecyclerView through mAdapter. It is cleared and refilled in place rather
     * than reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<Institute> instituteList;
    /**
     * Follows the same in-place rule for suggestion rows; it is handed to
     * suggestedInstitutesAdapter once in onCreate and reused by every popup.
     */
    private List<Institute> suggestedInstitutes;
    /**
     * Read by goUp: when false, leaving finishes the activity; when true, it opens the preferences
     * screen instead.
     */
    boolean isNewInstituteAdded = false;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    PopupWindow popupWindow;
    SuggestedInstitutesAdapter suggestedInstitutesAdapter;
    /**
     * Created with the activity on the main thread; it re-enables searchInstitutes 1500 ms after a
     * suggestion is picked.
     */
    Handler handler = new Handler();
    /**
     * When false, text changes start no search, so the text set from a picked suggestion does not
     * fire a new search for that same text.
     */
    boolean searchInstitutes = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_institute);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);
        dbHandler = new InstituteDbHandler(this);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        input_institute = (EditText) findViewById(R.id.input_institute);
        input_layout_institute = (TextInputLayout) findViewById(R.id.input_layout_institute);
        instituteList = new ArrayList<>();
        suggestedInstitutes = new ArrayList<>();
        suggestedInstitutesAdapter = new SuggestedInstitutesAdapter(MyInstituteActivity.this, suggestedInstitutes);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new InstituteListadapter(this, instituteList);

        mRecyclerView.setAdapter(mAdapter);


        Button btn_add = (Button) findViewById(R.id.btn_add);

        // Any open suggestion popup is closed before the add request is validated and sent.
        btn_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissPopUp();
                submitForm();
            }
        });
        // Sync runs once per creation, while onResume reloads from the database on every return;
        // the sync reply then replaces the list with the server's set.
        syncMyInstitutes();

        input_institute.addTextChangedListener(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        onPressDoneKey();

    }

    /**
     * Hides the keyboard and the popup on the Done key. Returning false leaves the action to the
     * default handling as well.
     */
    void onPressDoneKey() {
        input_institute.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppController.hideKeyboard(MyInstituteActivity.this);
                    dismissPopUp();
                }
                return false;
            }
        });
    }

    void showSuggestionPopUp() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.suggested_institutes, (ViewGroup) findViewById(R.id.suggested_institutes));

        // The popup's width matches the input field and its height is a fixed 500 px. Focusable is
        // passed as true here but turned off below, so typing stays in the EditText.
        popupWindow = new PopupWindow(
                popupView, input_institute.getWidth(), 500, true);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyInstituteActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(suggestedInstitutesAdapter);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The test is strictly greater than LOLLIPOP, so elevation is set only from API 22 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10);
        }

        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(this, recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Clearing the flag before setText matters: setText fires onTextChanged, and with
                // the flag false that call does not search again for the chosen nickname. The
                // delayed task turns searching back on after 1500 ms.
                searchInstitutes = false;
                AppController.hideKeyboard(MyInstituteActivity.this);
                input_institute.setText(suggestedInstitutes.get(position).getNickName().trim());
                // Places the cursor at the end; setText was given trimmed text, so the trimmed
                // length is the full length.
                input_institute.setSelection(input_institute.getText().toString().trim().length());
                dismissPopUp();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchInstitutes = true;
                    }
                }, 1500);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Shown 20 px below the input field and left-aligned with it.
        popupWindow.showAsDropDown(input_institute, 0, 20);
    }

    /**
     * Nulling the field keeps popupWindow non-null only while a popup is shown, which showPopUp
     * and onBackPressed rely on.
     */
    void dismissPopUp() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Creates the popup only if none is open. In both cases the adapter is told the list changed
     * and searching is turned back on.
     */
    void showPopUp() {
        if (popupWindow == null) {
            showSuggestionPopUp();
            suggestedInstitutesAdapter.notifyDataSetChanged();
            searchInstitutes = true;
        } else {
            suggestedInstitutesAdapter.notifyDataSetChanged();
            searchInstitutes = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAllInstitutes();
    }

    /**
     * Builds the same three headers as the other requests: the stored API key as Authorization,
     * the device ID, and the fixed type "MOBILE". The query is the trimmed input of at least three
     * characters passed from onTextChanged.
     */
    void searchInstitute(String query) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("query", query);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");


        WebService.makeWebServiceCall(MyInstituteActivity.this, AppController.NEWS_URL + "searchInstitute", headers, params, "searchInstitute");
    }

    private void syncMyInstitutes() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");


        WebService.makeWebServiceCall(MyInstituteActivity.this, AppController.NEWS_URL + "syncMyInstitutes", headers, params, "syncMyInstitutes");
    }


    /**
     * An empty field stops here, before the keyboard is hidden or the progress dialog shown. The
     * reply tag is "myInstitute" although the endpoint is setInstitute, and processResponse routes
     * on that tag.
     */
    private void submitForm() {
        if (!Validations.validateEmpty(this, input_institute, input_layout_institute, "Enter institute code")) {
            return;
        }
        AppController.hideKeyboard(this);  //hide keyboard


        Map<String, String> params = new HashMap<String, String>();
        params.put("instNickname", input_institute.getText().toString());
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        // The dialog is hidden again in the "myInstitute" branch of processResponse or in
        // processErrorResponse.
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(MyInstituteActivity.this, AppController.NEWS_URL + "setInstitute", headers, params, "myInstitute");

    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        if (requestFor.equals("myInstitute")) {
            Communicate.progressDialog(this, "hide");
            processMyInstitute(response);

        } else if (requestFor.equals("searchInstitute")) {
            try {
                JSONObject jobj = new JSONObject(response);
                Log.e("CAREERSARTHI", requestFor + ":" + response);
                // Each reply fully replaces the suggestion rows; results from earlier searches are
                // never merged in.
                suggestedInstitutes.clear();
                boolean isError = jobj.getBoolean("error");
                if (!isError) {
                    JSONArray jsonArray = jobj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject instituteJson = jsonArray.getJSONObject(i);

                        Institute institute = new Institute();
                        institute.setName(instituteJson.getString("institute_name"));
                        institute.setNickName(instituteJson.getString("institute_nickname"));
                        suggestedInstitutes.add(institute);
                    }
                    // Zero results close the popup rather than show an empty one; one or more
                    // results open it or refresh it in place.
                    if (suggestedInstitutes.size() == 0) {
                        dismissPopUp();

                    } else {
                        showPopUp();
                    }
                } else {
                    // The list was emptied above, so an open popup must not keep its old rows.
                    dismissPopUp();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            processSyncMyInstitute(response);
        }
    }

    /**
     * On success, the new institute goes into the database and the visible list with sort order 0
     * and isApproved 0. Then the input is cleared, the server's message is shown, a sync is
     * started and the preferences screen is opened. Any exception, including a missing key or a
     * non-numeric instituteId, ends in the "Network error..." toast.
     */
    private void processMyInstitute(String response) {
        try {

            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                InstituteDbHandler db = new InstituteDbHandler(this);
                Institute institute = new Institute();
                institute.setId(Integer.parseInt(obj.getString("instituteId")));
                institute.setNickName(obj.getString("institute_nickname"));
                institute.setName(obj.getString("institute"));
                institute.setSortOrder(0);
                institute.setIsApproved(0);
                db.addInstitute(institute);
                instituteList.add(institute);

                if (institute.getId() != 1) {
                    dbHandler.deleteInstitute(institute);
                }
                mAdapter.notifyDataSetChanged();
                input_institute.setText("");
                Communicate.showToast(getApplicationContext(), obj.getString("message"));
                isNewInstituteAdded = false;
                syncMyInstitutes();
                runOnUiThread(new Runnable() {
                    public void run() {
                        goToIntilizing();
                    }
                });
            } else {
                Communicate.showToast(this, obj.getString("message"));
            }
        } catch (Throwable e) {
            Communicate.showToast(this, "Network error...");
        }
    }


    /**
     * Reconciles the database with the server's "institute" array. instituteListDb starts as every
     * stored row. Each server entry found in it, matched through contains and indexOf and so by
     * Institute.equals, is updated and taken out of that list; each entry not found is added.
     * Example: stored {A, B} and server {B, C} gives B updated, C added and A deleted.
     */
    private void processSyncMyInstitute(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // An error reply leaves both the database and the visible list untouched.
            if (!obj.getBoolean("error")) {

                List<Institute> checkListTemp = new ArrayList<Institute>();
                InstituteDbHandler db = new InstituteDbHandler(this);
                List<Institute> instituteListDb = db.getAllInstitutess();
                JSONArray array = obj.getJSONArray("institute");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    Institute institute = new Institute();
                    institute.setId(Integer.parseInt(obj1.getString("id")));
                    institute.setNickName(obj1.getString("institute_nickname"));
                    institute.setName(obj1.getString("name"));
                    institute.setSortOrder(0);
                    // isApproved arrives as a string and is parsed to an int. A non-numeric value
                    // throws into the empty catch below, ending the sync with only the rows
                    // written so far.
                    institute.setIsApproved(Integer.parseInt(obj1.getString("isApproved")));

                    if (instituteListDb.contains(institute)) {
                        Institute tmp = instituteListDb.get(instituteListDb.indexOf(institute));
                        instituteListDb.remove(tmp);
                        db.updateInstitute(institute);
                    } else {
                        db.addInstitute(institute);
                        isNewInstituteAdded = false;
                    }
                    checkListTemp.add(institute);
                }

                // institutes no longer returned by the server are removed locally
                for (Institute institute : instituteListDb) {
                    db.deleteInstitute(institute);
                }

                // The visible list is replaced only after the database loop finishes, and it keeps
                // the server's order.
                instituteList.clear();
                instituteList.addAll(checkListTemp);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
        }

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The status code goes to AppController.isAuthorized first; then the progress dialog is
        // hidden and the raw response text is shown as a toast.
        AppController.isAuthorized(this, mStatusCode);
        Communicate.progressDialog(this, "hide");
        Communicate.showToast(this, response);
    }


    /**
     * Rebuilds the list from the database, resetting sort order to 0 on each copy; this runs on
     * every onResume.
     */
    private void getAllInstitutes() {
        instituteList.clear();
        InstituteDbHandler db = new InstituteDbHandler(this);
        List<Institute> instituteListDb = db.getAllInstitutess();
        for (Institute i : instituteListDb) {
            Institute st = new Institute(i.getId(), i.getNickName(), i.getName(), 0, i.getIsApproved());
            instituteList.add(st);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Public entry point that clears the flag and opens the preferences screen.
     */
    public void setisNewInstituteAdded() {
        isNewInstituteAdded = false;
        goToIntilizing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                goUp();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Back first closes an open popup; only a press with no popup showing leaves through goUp.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            dismissPopUp();
        } else {
            goUp();
        }
    }

    private void goUp() {
        if (!isNewInstituteAdded) {
            finish();
        } else {
            goToIntilizing();
        }
    }

    /**
     * Resets the stored "isCategoerySave" value to "NO", then opens SavePreferencesActivity with
     * isInstituteAdded set to true. This activity is not finished.
     */
    void goToIntilizing() {
        SharedPref.SetValueInSharedPreference(this, "isCategoerySave", "NO");
        Intent i = new Intent(MyInstituteActivity.this, SavePreferencesActivity.class);
        i.putExtra("isInstituteAdded", true);
        startActivity(i);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A trimmed length of 3 or more searches when allowed, 0 or 1 closes the popup, and
        // exactly 2 does neither. Example: typing "abc" searches for "abc", deleting back to "ab"
        // leaves the popup as it was, and "a" closes it.
        if (input_institute.getText().toString().trim().length() >= 3) {
            if (searchInstitutes)
                searchInstitute(input_institute.getText().toString().trim());
        } else if (input_institute.getText().toString().trim().length() <= 1) {
            dismissPopUp();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
