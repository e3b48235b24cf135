/*
 * Shows a checklist of education qualifications fetched from a web service and merged with a local
 * SQLite copy, so each item keeps its saved selected flag; the user can filter the list, select or
 * clear all, and save. onCreate builds the list and calls getAllEducations, which clears checkList
 * and sends the request from a worker thread; the result comes back through processResponse or
 * processErrorResponse. processResponse reconciles the server rows against the database off the UI
 * thread, then replaces checkList and switches between the list, spinner, no-internet and
 * no-contents panels on the UI thread. Saving writes the adapter's list back to the database and
 * starts MenuActivity with the stack above it cleared. checkList is shared by these threads, the
 * first adapter and the filter.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.adapter.EducationAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EducationActivity extends AppCompatActivity implements IWebService, SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The first adapter is built on this same list object, so filling it and calling
     * notifyDataSetChanged updates the view; the filter keeps it unfiltered and gives the new
     * adapter a separate list.
     */
    private List<Education> checkList;
    /**
     * Assigned only in onCreateOptionsMenu; setPreferences calls it, so the options menu must have
     * been created before a save.
     */
    SearchView searchView;
    /**
     * After a load, one of these three panels is visible and progressBar is hidden; the retry taps
     * hide all three and show progressBar until the next response.
     */
    LinearLayout myContainer, noInternet, noContents;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the default title and shows the activity title inside the custom view_title
        // layout.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        // This button saves the current selections through setPreferences.
        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreferences();
            }
        });

        checkList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given checkList itself, so later clear/addAll calls on checkList change
        // what it shows.
        mAdapter = new EducationAdapter(checkList);
        mRecyclerView.setAdapter(mAdapter);
        // Must run before getAllEducations, because the response handlers change the visibility of
        // the views looked up here.
        initiateLoadingAndNoInternet();
        getAllEducations();
    }

    private void initiateLoadingAndNoInternet() {
        myContainer = (LinearLayout) findViewById(R.id.my_container);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);

        // Tapping either empty-state panel retries the same way: hide every panel, show the
        // spinner and fetch again.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getAllEducations();
            }
        });
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getAllEducations();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.education, menu);
        // Get the SearchView and listen for query changes
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true, so the search action view can expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; //false to keep in maximized / expanded state, true to collapse
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts as select-all or clear-all: with 3 items and 1 selected, all 3 become 0; with none
        // selected, all 3 become 1.
        if (item.getItemId() == R.id.action_toggle) {
            if(atleatOneChecked()){
                for (Education education : checkList) {
                    education.setIsSelected(0);
                }
            }else{
                for (Education education : checkList) {
                    education.setIsSelected(1);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans checkList and stops at the first item whose flag is 1; returns false for an empty
     * list.
     */
    private boolean atleatOneChecked() {
        boolean atleastOneSelected = false;
        for (Education education : checkList) {
            if (education.getIsSelected() == 1) {
                atleastOneSelected = true;
                break;
            }
        }
        return atleastOneSelected;
    }

    private void setPreferences() {
        // Nothing is written unless at least one item is selected; otherwise only the toast is
        // shown.
        if(atleatOneChecked()) {
            // Clearing the query fires onQueryTextChange with an empty string, which rebuilds
            // mAdapter over every item, so getList below covers the whole list and not just the
            // filtered part.
            searchView.setQuery("", false);
            searchView.clearFocus();
            Communicate.progressDialog(this, "show");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Database writes run on this worker thread; the dialog, toast and navigation
                    // are posted back with runOnUiThread.
                    EducationDbHandler db = new EducationDbHandler(EducationActivity.this);
                    List<Education> stList = ((EducationAdapter) mAdapter).getList();

                    for (Education education : stList) {
                        db.updateEducation(education);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.progressDialog(EducationActivity.this, "hide");
                            Communicate.showToast(EducationActivity.this, "Preferences Saved.");
                            Intent myIntent = new Intent(EducationActivity.this, MenuActivity.class);
                            myIntent.putExtra("type", "actionSelectionChanged");
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clears activities above MenuActivity in the stack
                            startActivity(myIntent);
                        }
                    });
                }
            };
            new Thread(runnable).start();
        }else{
            Communicate.showToast(this, "Please select education.");
        }
    }

    @Override
    public void processResponse(final String response, int mStatusCode, String requestFor) {

        // getAllEducations has usually emptied checkList by now, so this hides the spinner early
        // only if items are already present.
        if (checkList.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(response);

                    // A false "error" field means success; any missing field or bad JSON falls
                    // through to the catch block below.
                    if (!obj.getBoolean("error")) {
                        // Results go into a temporary list so that checkList, which the adapter
                        // reads, is changed only on the UI thread.
                        final List<Education> checkListTemp = new ArrayList<>();

                        EducationDbHandler db = new EducationDbHandler(EducationActivity.this);
                        // dbList holds the cached rows not yet matched; each matched row is
                        // removed, so whatever is left after the loop is no longer on the server.
                        List<Education> dbList = db.getAllEducations();


                        JSONArray array = obj.getJSONArray("qualification");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            Education st = new Education(obj1.getInt("id"), obj1.getString("title"), obj1.getInt("sort_order"), 0);
                            // Matching uses Education's equals. Example: if cached rows A, B, C
                            // match server items and B was selected, and the server sends B and a
                            // new D, then B is updated and keeps its flag, D is inserted
                            // unselected, and A and C are deleted.
                            if (dbList.contains(st)) {
                                Education tmp = dbList.get(dbList.indexOf(st));
                                st.setIsSelected(tmp.getIsSelected());
                                dbList.remove(tmp);
                                db.updateEducation(st);
                            } else {
                                db.addEducation(st);
                            }
                            checkListTemp.add(st);
                        }

                        // Deletes the cached rows the server no longer returned.
                        for (Education education : dbList) {
                            db.deleteEducation(education);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the contents rather than appending, so a retry does not
                                // duplicate items.
                                checkList.clear();
                                checkList.addAll(checkListTemp);

                                if (checkList.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                    myContainer.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    noContents.setVisibility(View.VISIBLE);
                                    myContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }

                                showBackArrow();
                            }
                        });

                    } else {
                        // When the server reports an error, falls back to the cached rows; an
                        // empty cache shows the no-internet panel.
                        EducationDbHandler db = new EducationDbHandler(EducationActivity.this);
                        final List<Education> educationListDb = db.getAllEducations();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends without clearing and relies on getAllEducations having
                                // cleared checkList before the request.
                                checkList.addAll(educationListDb);
                                mAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                if (checkList.size() > 0) {
                                    myContainer.setVisibility(View.VISIBLE);
                                    noContents.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                } else {
                                    myContainer.setVisibility(View.GONE);
                                    noContents.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                }
                                showBackArrow();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parsing or database exception takes the same fallback to cached rows as
                    // a server error.
                    EducationDbHandler db = new EducationDbHandler(EducationActivity.this);
                    final List<Education> educationListDb = db.getAllEducations();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkList.addAll(educationListDb);
                            mAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            if (checkList.size() > 0) {
                                myContainer.setVisibility(View.VISIBLE);
                                noContents.setVisibility(View.GONE);
                                noInternet.setVisibility(View.GONE);
                            } else {
                                myContainer.setVisibility(View.GONE);
                                noContents.setVisibility(View.GONE);
                                noInternet.setVisibility(View.VISIBLE);
                            }
                            showBackArrow();
                        }
                    });
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The status code is passed to AppController.isAuthorized first, before the cached rows
        // are loaded.
        AppController.isAuthorized(EducationActivity.this, mStatusCode);
        //failed request
        EducationDbHandler db = new EducationDbHandler(EducationActivity.this);
        // Unlike processResponse, this reads the database and sets the panel visibility on the
        // calling thread; only the adapter refresh is posted to the UI thread.
        List<Education> educationListDb = db.getAllEducations();
        checkList.clear();
        checkList.addAll(educationListDb);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        progressBar.setVisibility(View.GONE);
        if (checkList.size() == 0) {
            myContainer.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
        } else {
            myContainer.setVisibility(View.VISIBLE);
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
        }
        showBackArrow();
    }

    /**
     * checkList is cleared on the worker thread before the request, so the handlers start from an
     * empty list.
     */
    private void getAllEducations() {
        // Fetching all qualifications
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkList.clear();
                Map<String, String> params = new HashMap<>();
                // The mobile number and API key come from shared preferences; the "qualification"
                // tag identifies this request in the IWebService callbacks.
                params.put("mobile", SharedPref.getValueFromSharedPreference(EducationActivity.this, "mobile"));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", SharedPref.getValueFromSharedPreference(EducationActivity.this, "apiKey"));
                headers.put("Deviceid", Utility.getDeviceId(EducationActivity.this));
                headers.put("Devicetype", "MOBILE");
                WebService.makeWebServiceCall(EducationActivity.this, AppController.NEWS_URL + "getQualifications", headers, params, "qualification");
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Refreshes the list and turns on the Up arrow once any item is selected; nothing here turns
     * it off again.
     */
    void showBackArrow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                if (atleatOneChecked()) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering happens as the
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Case-insensitive substring match over the full checkList: the query "sc" matches "B.Sc" and
     * "M.Sc", and an empty query matches every item.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        String s = query.toLowerCase();
        List<Education> filteredList = new ArrayList<>();
        String text;
        for (int i = 0; i < checkList.size(); i++) {
            text = checkList.get(i).getName().toLowerCase();
            if (text.contains(s)) {
                filteredList.add(checkList.get(i));
            }
        }
        // From here on mAdapter is the filtered adapter, so later notifyDataSetChanged and getList
        // calls act on it until the query changes again.
        mAdapter = new EducationAdapter(filteredList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return true;
    }
}
