/*
 * Lists the OMR exam results for the mobile number stored in shared preferences, loaded page by
 * page from the web service into a list that backs the recycler adapter. Each request sends the
 * number of results already held as "limit", and the first load, a swipe refresh, a retry tap and
 * scrolling near the end all go through getData. Replies come back through processResponse, which
 * appends the parsed results and switches between the list, the spinner and the empty-state view.
 * Error replies, bad JSON and failed calls show the empty state only while nothing has been
 * loaded.
 */
package com.bm.thetrickcentre.omr;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.OmrResultAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.OmrResults;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmrResultList extends AppCompatActivity implements IWebService {
    private SwipeRefreshLayout swipeContainer;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    OmrResultAdapter adapter;
    /**
     * Shared by the adapter, the paging listener and processResponse; its size is both the number
     * of rows shown and the offset for the next request.
     */
    List<OmrResults> items;
    EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omr_result_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new OmrResultAdapter(this, items);
        // Asks for the next page starting from the current item count, so results already appended
        // are not requested again; current_page is not used.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                getData(items.size());
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first drops the old rows, so the request that follows
                // starts from 0.
                items.clear();
                adapter.notifyDataSetChanged();
                scrollListener.resetValues();
                progressBar.setVisibility(View.GONE);
                getData(items.size());
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Must run before getData, because processResponse and the click handlers use the
        // progressBar, noInternet and noContents set here.
        initiateLoadingAndNoInternet();
        getData(items.size());
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        // Both retry handlers hide the list and the empty views and show the full-screen spinner
        // until processResponse decides what to show; items is not cleared, so the request
        // continues from the current count.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                adapter.notifyDataSetChanged();
                getData(items.size());
            }
        });
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                adapter.notifyDataSetChanged();
                getData(items.size());
            }
        });

    }

    /**
     * Sends the stored API key and the device id as headers, and the stored mobile number, the
     * institute ids serialized by Gson and the offset i as parameters. The reply returns to
     * processResponse or processErrorResponse with the tag "getMyResults".
     */
    private void getData(int i) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("institutes", new Gson().toJson(new InstituteDbHandler(this).getAllInstitutessId()));
        params.put("limit", "" + i);
        WebService.makeWebServiceCall(this, AppController.OMR_RESULT_URL + "getMyResults", headers, params, "getMyResults");

    }

    @Override
    public void processResponse(String response, int StatusCode, String requestFor) {
        // Stops the pull-to-refresh indicator whatever the reply holds.
        swipeContainer.setRefreshing(false);
        Log.e("CAREERSARTHI", requestFor + ":" + response);
        // Only replies tagged "getMyResults" are handled; replies with any other tag change
        // nothing further.
        if (requestFor.equals("getMyResults")) {
            try {
                JSONObject object = new JSONObject(response);
                // Like the other error paths, the error flag replaces the list only when it is
                // still empty.
                if (object.getBoolean("error")) {
                    if (items.size() == 0) {
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    }
                } else {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // Each array entry becomes one OmrResults appended after those already loaded.
                    // A missing field throws JSONException into the catch below, and any earlier
                    // entries of the same reply stay in items.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OmrResults omrResults = new OmrResults();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        omrResults.setId(jsonObject.getInt("id"));
                        omrResults.setExamName(jsonObject.getString("exam_name"));
                        omrResults.setSectionName(jsonObject.getString("section_name"));
                        omrResults.setSectionMarks(jsonObject.getString("section_marks"));
                        omrResults.setMarksObtain(jsonObject.getString("marks_obtain"));
                        omrResults.setTotalMarks(jsonObject.getString("marks_out_of"));
                        omrResults.setCorrect(jsonObject.getString("correct"));
                        omrResults.setWrong(jsonObject.getString("wrong"));
                        omrResults.setNotAttempted(jsonObject.getString("not_attempted"));
                        omrResults.setDate(jsonObject.getString("exam_date"));
                        omrResults.setExamPostedDate(jsonObject.getString("created_on"));
                        items.add(omrResults);
                    }
                    // An empty first page shows the empty state; an empty later page takes the
                    // else branch, so the list stays visible.
                    if (items.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    } else {
                        noContents.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        swipeContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the running total of loaded results, for example 20 after
                                // two replies of 10 results.
                                Communicate.showToast(OmrResultList.this, "" + items.size());
                            }
                        });

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The empty state is shown only when nothing is loaded, so pages already shown,
                // and the results parsed before the bad field, stay visible after a bad reply.
                if (items.size() == 0) {
                    noContents.setVisibility(View.VISIBLE);
                    swipeContainer.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                    swipeContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

            }
        }


    }

    @Override
    public void processErrorResponse(String error, int StatusCode) {
        if (items.size() == 0) {
            noContents.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.GONE);

        }
    }
}
