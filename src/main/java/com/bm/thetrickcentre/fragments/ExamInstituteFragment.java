/*
 * Shows a pull-to-refresh, endlessly scrolling list of institute-conducted exams fetched from the
 * server. Every fetch starts in getOnlineNews, which reads the user's selected languages,
 * relations and educations from local databases and posts them. The reply comes back through
 * processResponse or processErrorResponse, which append parsed ExamDetails to the shared list and
 * switch between the list, the spinner, the no-internet panel and the no-contents panel. The first
 * load, each refresh and each retry clear the list and ask for contentId 0 with flag latest.
 * Scrolling near the end asks for flag old from the last item's contentId.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.ExamInstituteAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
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
 * Implements IWebService so WebService can hand each reply back to this fragment through
 * processResponse or processErrorResponse.
 */
public class ExamInstituteFragment extends Fragment implements IWebService {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Each successful reply appends to this list, and it is emptied before every latest request,
     * so pages build up until a refresh or retry.
     */
    List<ExamDetails> list = new ArrayList<>();
    ExamInstituteAdapter adapter;
    LinearLayout noInternet, noContents;
    /**
     * Holds the paging state; resetValues is called whenever the list is cleared, so paging starts
     * again from the top.
     */
    EndlessRecyclerOnScrollListener scrollListener;
    ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_top_free, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter is built over the same list that processResponse fills, so each change to
        // the list is followed by notifyDataSetChanged.
        adapter = new ExamInstituteAdapter(getActivity(), list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Uses the contentId of the last item shown as the cursor for the next page. For
                // example, a last item with contentId "120" sends contentId 120 with flag old. The
                // id must be an integer string or parseInt throws.
                getOnlineNews((Integer.parseInt(list.get(list.size() - 1).getContentId())), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared first because processResponse appends; without it the latest
                // page would land after the old items. setIsLoaded(false) undoes the loaded mark
                // set after an empty or failed page.
                list.clear();
                scrollListener.resetValues();
                adapter.setIsLoaded(false);
                adapter.notifyDataSetChanged();
                getOnlineNews(0, "latest");
            }
        });

        // The refresh spinner cycles through these four colours.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Must run before getOnlineNews, because its no-selection branch uses progressBar and
        // noContents.
        initiateLoadingAndNoInternet();
        list.clear();
        getOnlineNews(0, "latest");
        return rootView;
    }

    /**
     * Looks up the spinner and both message panels, and turns each panel into a tap-to-retry
     * control.
     */
    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry resets the same state as a swipe refresh, then hides the list and both
                // panels and shows the full-screen spinner until a reply arrives.
                list.clear();
                adapter.setIsLoaded(false);
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineNews(0, "latest");
            }
        });

        // Tapping the no-contents panel does the same reset and fetch as the no-internet panel.
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.clear();
                adapter.setIsLoaded(false);
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineNews(0, "latest");
            }
        });
    }

    /**
     * Builds the filter from the user's stored selections and posts it. Results arrive in
     * processResponse or processErrorResponse. With no language, relation or education selected
     * nothing is posted and the list is shown empty.
     */
    private void getOnlineNews(int contentId, String contentFlag) {

        // Collects the ids of languages whose selected flag is 1. A null or empty table leaves the
        // array empty, which stops the request below.
        ArrayList<Integer> languageArray = new ArrayList<>();
        LanguageDbHandler db = new LanguageDbHandler(getActivity());
        List<Language> myLanguages = db.getAllLanguagess();
        if (myLanguages != null && myLanguages.size() > 0) {
            for (Language lang : myLanguages) {
                if (lang.getIsSelected() == 1) {
                    languageArray.add(lang.getId());
                }
            }
        }

        // Relations use a boolean isSelected, unlike the integer flag used for languages and
        // educations.
        ArrayList<Integer> relationArray = new ArrayList<>();
        CategoryDbHandler rDb = new CategoryDbHandler(getActivity());
        List<Relation> myRelation = rDb.getAllRelation();
        if (myRelation != null && myRelation.size() > 0) {
            for (Relation relation : myRelation) {
                if (relation.isSelected()) {
                    relationArray.add(relation.getId());
                }
            }
        }

        ArrayList<Integer> educationArray = new ArrayList<>();
        EducationDbHandler lDb = new EducationDbHandler(getActivity());
        List<Education> myEducation = lDb.getAllEducations();
        if (myEducation != null && myEducation.size() > 0) {
            for (Education edu : myEducation) {
                if (edu.getIsSelected() == 1) {
                    educationArray.add(edu.getId());
                }
            }
        }

        // Request only once the preferences have been set
        if ((languageArray.size() > 0) && (relationArray.size() > 0)
                && (educationArray.size() > 0)) {

            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            map.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
            // Gson turns each id list into a JSON array string; for example, ids 2 and 5 become
            // "[2,5]".
            map.put("language", gson.toJson(languageArray));
            map.put("relation", gson.toJson(relationArray));
            map.put("qualification", gson.toJson(educationArray));
            // Every first load, refresh and retry sends 0 with latest, while onLoadMore sends the
            // last item's id with old.
            map.put("contentId", String.valueOf(contentId));
            map.put("contentFlag", contentFlag);
            map.put("layout", "Parallel");
            map.put("source", "MOBILE");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            // The last argument tags the request, and processResponse handles only replies that
            // carry this same tag.
            WebService.makeWebServiceCall(ExamInstituteFragment.this, AppController.EXAM_URL + "getInstituteExams", headers, map, "getInstituteExams");
        } else {
            // No request is made here, so no callback will stop the spinners; this branch stops
            // them itself and shows the empty panel.
            swipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Log.w("CAREERSARTHI", requestFor + "=" + response);
        // Once the user has left the screen there is nothing to show the reply on.
        if (getActivity() == null) return;
        // The pull-to-refresh spinner is stopped before the tag check, so it stops whatever the
        // reply is.
        swipeContainer.setRefreshing(false);
        boolean status;
        if (requestFor.equalsIgnoreCase("getInstituteExams")) {
            JSONObject jObject;
            try {
                jObject = new JSONObject(response);
                // A true error field leads to the no-internet panel. The field is read with
                // getBoolean, so a missing field goes to the catch block instead.
                status = jObject.getBoolean("error");
                if (status) {
                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                } else {
                    JSONArray jsonArray = jObject.getJSONArray("data");
                    JSONObject object;
                    ExamDetails model;
                    // Every field is read with a getter that throws, so one item with a missing
                    // key jumps to the catch block, and items added before it stay in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.getJSONObject(i);
                        model = new ExamDetails();
                        model.setContentId(String.valueOf(object.getString("contentId")));
                        model.setContentHeading(object.getString("contentHeading"));
                        model.setCategory(object.getString("category"));
                        model.setContentDesription(object.getString("contentDescription"));
                        model.setInstituteId(object.getInt("instituteId"));
                        model.setImageName(object.getString("imageName"));
                        model.setContentPrice(object.getString("contentPrice"));
                        model.setExamFilePath(object.getString("examFilePath"));
                        model.setExamFileSize(object.getDouble("examFileSize"));
                        model.setExplanationFilePath(object.getString("explanationFilePath"));
                        model.setExplanationFileSize(object.getDouble("explanationFileSize"));
                        model.setInstituteName(object.getString("instituteName"));
                        model.setLayoutType(object.getString("layoutType"));
                        // Marks each item from this endpoint as institute-conducted;
                        // ExamTopFreeFragment sets false, which lets the shared ExamDetails model
                        // tell the two apart.
                        model.setInstituteConducted(true);
                        list.add(model);
                    }
                    // Tests the whole list, not just this page. A later empty page keeps earlier
                    // items on screen, and only an empty first page shows the no-contents panel.
                    if (list.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                swipeContainer.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                    }

                    // An empty page marks the adapter as loaded. For example, a first page of 10
                    // items followed by an old page of 0 leaves 10 items and sets isLoaded to
                    // true.
                    if (jsonArray.length() == 0) {
                        adapter.setIsLoaded(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A parsing failure shows the no-internet panel and a toast, and marks the adapter
                // as loaded, just as a failed request does.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                adapter.setIsLoaded(true);
                adapter.notifyDataSetChanged();
                Communicate.showToast(getActivity(), "Network error...");
                noInternet.setVisibility(View.VISIBLE);
                noContents.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        if (getActivity() == null) return;
        // isAuthorized is given the HTTP status code before the views are reset.
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        adapter.setIsLoaded(true);
        adapter.notifyDataSetChanged();
        // When items are already listed, a failed page leaves them visible and only the toast
        // reports the error.
        if (list.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
            noContents.setVisibility(View.GONE);
        }
        // The response text passed in is shown as it is.
        Communicate.showToast(getActivity(), response);
    }
}
