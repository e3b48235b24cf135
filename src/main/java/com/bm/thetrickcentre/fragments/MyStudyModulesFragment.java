/*
 * Shows the user's study modules in a paged list fetched from a web service. Each request sends
 * three values: the ids of modules saved in the local database, the mobile number from shared
 * preferences, and the number of modules already held. The result comes back to processResponse,
 * which appends parsed modules to the shared list and calls updateData to choose between the list,
 * the no-internet panel and the no-contents panel. The initial load, swipe-to-refresh, endless
 * scrolling and taps on either empty-state panel all go through loadData.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.MyModulesAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWebService so that WebService.makeWebServiceCall can hand results back to
 * processResponse or processErrorResponse.
 */
public class MyStudyModulesFragment extends Fragment implements IWebService {

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout, swipeContainer;
    /**
     * The same object is handed to the adapter and never reassigned, so clearing or appending to
     * it is what notifyDataSetChanged reports; its size is the offset sent with the next request.
     */
    List<StudyModule> list;
    MyModulesAdapter adapter;
    /**
     * Local store of saved module ids, read when building each request and when marking parsed
     * modules as selected.
     */
    StudyModulesDBHandler dbHandler;

    ProgressBar progressBar;
    LinearLayout noInternet, noContents;

    public static MyStudyModulesFragment newInstance() {
        return new MyStudyModulesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_study_modules, container,
                false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The list must exist before the adapter is built, because the adapter is given this very
        // object.
        list = new ArrayList<>();
        adapter = new MyModulesAdapter(getActivity(), list, this);
        recyclerView.setAdapter(adapter);

        dbHandler = new StudyModulesDBHandler(getActivity());
        // Binds the progress bar and empty-state panels that updateData and the retry handlers
        // toggle later.
        initiateLoadingAndNoInternet(view);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Each onLoadMore asks for the next batch from the count already loaded; for example,
        // after 20 modules the request carries limit "20".
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(list.size());
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the request start at 0, and the response then refills the
                // list instead of extending the old rows.
                list.clear();
                adapter.notifyDataSetChanged();
                loadData(list.size());
            }
        });

        // The initial load starts at 0 because the list is still empty.
        loadData(list.size());

        return view;
    }

    /**
     * Builds the getModules request; the argument goes out as the limit parameter, and every
     * caller passes the number of modules already held.
     */
    void loadData(int limit) {
        // This local list holds saved module ids and shadows the field of displayed modules; Gson
        // sends it as a JSON array string, so ids 3 and 7 become "[3,7]".
        List<Integer> list = dbHandler.getSavedModules();

        Map<String, String> params = new HashMap<>();
        Log.e("CAREERSARTHI", new Gson().toJson(list));
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("moduleId", new Gson().toJson(list));
        params.put("limit", "" + limit);
        HashMap<String, String> headers = new HashMap<>();
        // Authorization carries the stored apiKey value, and Deviceid and Devicetype identify the
        // calling device.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");

        Log.e("CAREERSARTHI", "params=" + params);
        // The tag getModules is what processResponse checks before parsing.
        WebService.makeWebServiceCall(this, AppController.SM_URL + "getModules", headers,
                params, "getModules");
    }

    /**
     * Both panels act as retry buttons: each hides everything but the spinner and reloads from the
     * current list size.
     */
    private void initiateLoadingAndNoInternet(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData(list.size());
            }
        });
        // noContents is bound after the first listener is attached; that listener reads it only
        // when clicked, by which time it is set.
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData(list.size());
            }
        });
    }

    /**
     * Chooses the panel from the list size, not from the last response: with modules already
     * loaded, even an error keeps the list shown. With an empty list, isError picks the
     * no-internet panel over the no-contents panel.
     */
    public void updateData(boolean isError) {
        if (list.size() == 0) {
            if (isError) {
                noInternet.setVisibility(View.VISIBLE);
                noContents.setVisibility(View.GONE);
            } else {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.VISIBLE);
            }
            swipeContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            swipeContainer.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // Only the non-empty branch notifies the adapter; the empty branch hides the list
            // instead.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Responses tagged for other requests are ignored.
        if (requestFor.equals("getModules")) {
            Log.e("CAREERSARTHI", requestFor + ":" + response);
            // Stops the swipe spinner before parsing, so it stops whether parsing succeeds or
            // fails.
            swipeContainer.setRefreshing(false);
            try {
                JSONObject object = new JSONObject(response);
                // A true error flag is handled like a network failure.
                if (object.getBoolean("error")) {
                    updateData(true);
                } else {
                    JSONArray array = object.getJSONArray("data");
                    // Each element is appended after those already loaded; an empty data array
                    // leaves the list unchanged and, if the list was empty, shows the no-contents
                    // panel.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        StudyModule studyModule = new StudyModule();
                        studyModule.setId(jsonObject.getInt("study_module_content_id"));
                        studyModule.setName(jsonObject.getString("study_module_content_heading"));
                        studyModule.setInstituteId(jsonObject.getInt("study_module_content_institute_id"));
                        studyModule.setPostDate(jsonObject.getString("posting_date"));
                        studyModule.setThumbnail(jsonObject.getString("study_module_content_imagename"));
                        studyModule.setLanguage(jsonObject.getString("language_title"));
                        studyModule.setInstituteName(jsonObject.getString("instituteName"));
                        studyModule.setPriceFlag(jsonObject.getInt("price_flag"));
                        studyModule.setDescription(jsonObject.getString("study_module_content_description"));
                        studyModule.setContents(jsonObject.getJSONArray("study_module_content_json"));
                        // Marks the module as selected when its id is among those saved locally.
                        studyModule.setSelected(dbHandler.isModuleSaved(jsonObject.getInt("study_module_content_id")));

                        list.add(studyModule);
                    }

                    updateData(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                updateData(true);
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // A failed request goes through the same panel choice as an error flag.
        updateData(true);
    }
}
