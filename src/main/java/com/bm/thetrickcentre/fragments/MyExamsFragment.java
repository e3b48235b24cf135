/*
 * Shows the user's exams as a paged, pull-to-refresh list loaded from the myExams endpoint.
 * onCreateView wires the adapter, scroll paging and refresh, then requests the first page with
 * contentId 0 and flag "latest". Scrolling requests older pages keyed by the last exam's
 * contentId. processResponse parses each exam into ExamDetails, appends it to the list shared with
 * the adapter, and toggles the spinner, list and retry panels. An empty page or a failure calls
 * adapter.setIsLoaded(true), and a fresh load calls setIsLoaded(false).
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
import com.bm.thetrickcentre.adapter.ExamTopFreeAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies via IWebService; the tag "myExams" is the only request this fragment
 * sends.
 */
public class MyExamsFragment extends Fragment implements IWebService {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeContainer;
    /**
     * The list is created with the fragment, not the view, so it can outlive a destroyed view;
     * onCreateView clears it before the first load to avoid showing stale rows twice.
     */
    List<ExamDetails> list = new ArrayList<>();
    EndlessRecyclerOnScrollListener scrollListener;
    ExamTopFreeAdapter adapter;
    View rootView;
    int hasMoreId;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;


    public MyExamsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_exams, container, false);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // The layout manager is shared by the RecyclerView and the scroll listener, which uses it
        // to judge when the end of the list is near.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExamTopFreeAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);


        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                //Loading older exams
                getOnlinMyExams(Integer.parseInt(list.get(list.size() - 1).getContentId()), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list, resets paging and marks the adapter as not loaded
                // before fetching the first page again, so the new page does not append to old
                // rows.
                list.clear();
                scrollListener.resetValues();
                adapter.setIsLoaded(false);
                adapter.notifyDataSetChanged();
                getOnlinMyExams(0, "latest");
            }
        });

        initiateLoadingAndNoInternet();
        // Clears rows kept in the fragment-level list from an earlier view before the first
        // request of this view.
        list.clear();
        getOnlinMyExams(0, "latest");

        return rootView;
    }

    /**
     * Both panels retry the first page on tap: they set the adapter back to not loaded, hide the
     * list and panels, and show the spinner.
     */
    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setIsLoaded(false);
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getOnlinMyExams(0, "latest");
            }
        });
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setIsLoaded(false);
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getOnlinMyExams(0, "latest");
            }
        });
    }

    /**
     * Sends the paging cursor and flag with fixed "Parallel" layout and "MOBILE" source values,
     * plus the stored mobile number, API key and device id from SharedPref and Utility.
     */
    private void getOnlinMyExams(int id, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(),"mobile"));
        params.put("contentId", String.valueOf(id));
        params.put("contentFlag", type);
        params.put("layout", "Parallel");
        params.put("source", "MOBILE");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");
        // The last argument is the tag that comes back as requestFor in processResponse.
        WebService.makeWebServiceCall(this, AppController.EXAM_URL+"myExams", headers, params, "myExams");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {

        Log.e("CAREERSARTHI", requestFor+"="+response);
        // Once the user has left the screen there is nothing to show the reply on.
        if (getActivity() == null) return;
        // This line is reached only when the fragment is still attached, so getActivity and
        // getString below have a context to use.
        swipeContainer.setRefreshing(false);

        if (requestFor.equals("myExams")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean flag = jsonObject.getBoolean("error");

                // A true "error" flag shows a toast and hides the spinner; the no-internet panel
                // appears only if no exams have been loaded yet.
                if (flag) {
                    Communicate.showToast(getActivity(), getString(R.string.network_error));
                    progressBar.setVisibility(View.GONE);
                    if (list.size() == 0) {
                        noInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ExamDetails model = new ExamDetails();
                        // Each numeric contentId is kept as text, e.g. 57 becomes "57"; a missing
                        // field throws JSONException and lands in the catch block.
                        model.setContentId(String.valueOf(object.getInt("contentId")));
                        model.setContentHeading(object.getString("contentHeading"));
                        model.setContentDesription(object.getString("contentDescription"));
                        model.setInstituteId(object.getInt("instituteId"));
                        model.setImageName(object.getString("imageName"));
                        model.setContentPrice(object.getString("contentPrice"));
                        model.setExamFilePath(object.getString("examFilePath"));
                        model.setExamFileSize(object.getDouble("examFileSize"));
                        model.setExplanationFilePath(object.getString("explanationFilePath"));
                        model.setExplanationFileSize(object.getDouble("explanationFileSize"));
                        model.setInstituteName(object.getString("instituteName"));
                        model.setCategory(object.getString("category"));
                        model.setLayoutType(object.getString("layoutType"));
                        // Every exam from this endpoint is marked as not institute-conducted,
                        // whatever the server sends.
                        model.setInstituteConducted(false);
                        list.add(model);
                    }

                    // Checks the whole list, so an empty "old" page after earlier pages still
                    // leaves the list visible.
                    if (list.isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                swipeContainer.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // An empty page, whether first or later, is the only success case that marks
                    // the adapter as loaded.
                    if (jsonArray.length() == 0) {
                        adapter.setIsLoaded(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On unparsable JSON the adapter is also marked loaded, and the no-internet panel
                // is shown only if the list is still empty.
                progressBar.setVisibility(View.GONE);
                adapter.setIsLoaded(true);
                adapter.notifyDataSetChanged();
                Communicate.showToast(getActivity(), getString(R.string.network_error));
                Communicate.showToast(getActivity(), Log.getStackTraceString(e));
                if (list.size() == 0) {
                    noInternet.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The same detached check as in processResponse, since the toast and views need the
        // activity.
        if (getActivity() == null) return;
        Communicate.showToast(getActivity(), response);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed request marks the adapter as loaded, and the no-internet panel replaces the
        // screen only when no exams have been loaded.
        adapter.setIsLoaded(true);
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
        }
    }



}
