/*
 * Shows a pull-to-refresh, endlessly scrolling list of top free exams fetched from the server.
 * getOnlineNews builds the request from the languages, relations and educations the user has
 * selected in local databases. It sends nothing and shows the empty panel when any one of these
 * has no selection. Replies arrive in processResponse, which appends parsed ExamDetails to the
 * list shared with the adapter, or in processErrorResponse. Both switch the spinner, the list and
 * the two message panels. Refresh and retry clear the list, reset paging and ask for the latest
 * page again.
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
import com.bm.thetrickcentre.adapter.ExamTopFreeAdapter;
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
 * Receives WebService replies through the IWebService callbacks and matches them by the
 * getTopFreeExams tag.
 */
public class ExamTopFreeFragment extends Fragment implements IWebService {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter and only ever appended to by replies. A refresh or retry empties it
     * before asking again.
     */
    List<ExamDetails> list = new ArrayList<>();
    ExamTopFreeAdapter adapter;
    LinearLayout noInternet, noContents;
    /**
     * Its paging counters are reset each time the list is cleared, so scrolling loads again from
     * the start.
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
        // The adapter is built over the list that replies fill, so every change is followed by
        // notifyDataSetChanged.
        adapter = new ExamTopFreeAdapter(getActivity(), list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The next, older page is keyed by the last item's contentId; for example, "88"
                // sends contentId 88 with flag old. A contentId that is not an integer string
                // makes parseInt throw.
                getOnlineNews((Integer.parseInt(list.get(list.size() - 1).getContentId())), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears before fetching because replies are appended. Resetting isLoaded lets the
                // adapter leave the loaded state set by an earlier empty or failed page.
                list.clear();
                scrollListener.resetValues();
                adapter.setIsLoaded(false);
                adapter.notifyDataSetChanged();
                getOnlineNews(0, "latest");
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The panels and the spinner must be looked up first, because the no-selection branch of
        // getOnlineNews uses them at once.
        initiateLoadingAndNoInternet();
        list.clear();
        getOnlineNews(0, "latest");
        return rootView;
    }

    /**
     * Finds the spinner and both panels, and makes a tap on either panel retry from the first
     * page.
     */
    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list and paging state, hides the list and both panels, and shows the
                // full-screen spinner before fetching the latest page.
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

        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset and fetch as a tap on the no-internet panel.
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
     * Sends a request only when at least one language, relation and education are selected.
     * Otherwise nothing is sent, no callback follows, and the list is shown empty.
     */
    private void getOnlineNews(int contentId, String contentFlag) {

        // Only rows whose selected flag equals 1 are kept; a null or empty table gives an empty
        // array.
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

        // Relation selection is a boolean rather than an integer flag.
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
            // Each id list is sent as a JSON array string; for example, ids 1 and 4 become
            // "[1,4]".
            map.put("language", gson.toJson(languageArray));
            map.put("relation", gson.toJson(relationArray));
            map.put("qualification", gson.toJson(educationArray));
            map.put("contentId", String.valueOf(contentId));
            map.put("contentFlag", contentFlag);
            map.put("layout", "Parallel");
            map.put("source", "MOBILE");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            // The tag getTopFreeExams is what processResponse checks before it parses anything.
            WebService.makeWebServiceCall(ExamTopFreeFragment.this, AppController.EXAM_URL + "getTopFreeExams", headers, map, "getTopFreeExams");
        } else {
            // No callback follows this branch, so both spinners are stopped here.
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
        // Stops the pull-to-refresh spinner for any reply, even one whose tag does not match.
        swipeContainer.setRefreshing(false);
        boolean status;
        if (requestFor.equalsIgnoreCase("getTopFreeExams")) {
            JSONObject jObject;
            try {
                jObject = new JSONObject(response);
                // true means the server reported a failure, and the no-internet panel is shown.
                status = jObject.getBoolean("error");
                if (status) {
                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                } else {
                    JSONArray jsonArray = jObject.getJSONArray("data");
                    JSONObject object;
                    ExamDetails model;
                    // A missing key in any item throws JSONException and moves to the catch block;
                    // items already added stay in the list.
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
                        // false marks each item as not institute-conducted, the reverse of what
                        // ExamInstituteFragment sets on the same model.
                        model.setInstituteConducted(false);
                        list.add(model);
                    }
                    // Checks the whole accumulated list, so an empty page after earlier pages
                    // still shows the list, not the no-contents panel.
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

                    // A page with no items sets the adapter's loaded flag. For example, after 15
                    // items an empty old page leaves 15 shown and isLoaded true.
                    if (jsonArray.length() == 0) {
                        adapter.setIsLoaded(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // Bad JSON is reported like a failed network call: no-internet panel, toast, and
                // the adapter marked as loaded.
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
        // The status code is passed to isAuthorized first, then the views are reset.
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        adapter.setIsLoaded(true);
        adapter.notifyDataSetChanged();
        // The no-internet panel appears only when nothing is listed, so a failed later page keeps
        // the items already shown.
        if (list.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
            noContents.setVisibility(View.GONE);
        }
        // Shows the response text of the failure to the user.
        Communicate.showToast(getActivity(), response);
    }
}
