/*
 * Shows suggested exams as one row per category, loaded page by page from the getSuggestedExams
 * endpoint. It follows the same replace-or-append scheme as the results list: "latest" with cursor
 * 0 on load, reload or swipe, and "old" with the last category id while scrolling, where the flag
 * is also the tag that comes back as requestFor. The static filterParams and headers helpers build
 * the request from the local database and shared preferences. Other list screens reuse them;
 * MyResultsFragment takes its headers from here.
 */
package com.bm.thetrickcentre.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.SuggestedExamsAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.ExamModelV2;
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
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suggested exams: one row per category with its exams, paged by category id. "More" on a row
 * opens the category's full list (SubCategoryActivity).
 */
public class SuggestedExamsFragment extends Fragment implements IWebService {

    View rootView;
    SwipeRefreshLayout swipeContainer;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * Shared by reference with the adapter, so it is only cleared or added to, never reassigned.
     */
    ArrayList<ExamModelV2> list = new ArrayList<>();
    SuggestedExamsAdapter adapter;
    EndlessRecyclerOnScrollListener scrollListener;

    public static SuggestedExamsFragment newInstance(int id, String type) {
        // Takes no arguments into account; every instance loads the same list for the stored
        // selections.
        return new SuggestedExamsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_top_free, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SuggestedExamsAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The cursor here is the last row's categoriesId, which filterParams sends under
                // the key "contentId".
                getSuggestedExams(list.get(list.size() - 1).getCategoriesId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Paging restarts with cursor 0 each time the user taps an empty-state panel or
                // swipes.
                scrollListener.resetValues();
                getSuggestedExams(0, "latest");
            }
        };
        noInternet.setOnClickListener(reload);
        noContents.setOnClickListener(reload);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.resetValues();
                getSuggestedExams(0, "latest");
            }
        });

        getSuggestedExams(0, "latest");
        return rootView;
    }

    /**
     * The user's choices as the exam lists filter them: selected languages, relations and
     * educations as JSON id arrays, with the paging cursor.
     */
    public static Map<String, String> filterParams(Context context, int contentId, String contentFlag) {
        // Each call reads the three selections from the local database, so the filters always
        // match the current stored choices.
        ArrayList<Integer> languages = new ArrayList<>(), relations = new ArrayList<>(), educations = new ArrayList<>();
        for (Language language : new LanguageDbHandler(context).getSelectedLanguagess()) {
            languages.add(language.getId());
        }
        // Every relation is read, and only those marked selected are kept.
        for (Relation relation : new CategoryDbHandler(context).getAllRelation()) {
            if (relation.isSelected()) {
                relations.add(relation.getId());
            }
        }
        for (Education education : new EducationDbHandler(context).getSelectedEducations()) {
            educations.add(education.getId());
        }
        // Gson writes each id list as a JSON array, for example [3,7], and an empty selection
        // gives [].
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(context, "mobile"));
        params.put("language", gson.toJson(languages));
        params.put("relation", gson.toJson(relations));
        params.put("qualification", gson.toJson(educations));
        params.put("contentId", String.valueOf(contentId));
        params.put("contentFlag", contentFlag);
        return params;
    }

    /**
     * Returns a new map on each call holding the stored apiKey as Authorization, the device id and
     * a fixed device type, so callers may add to it.
     */
    public static HashMap<String, String> headers(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(context, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(context));
        headers.put("Devicetype", "MOBILE");
        return headers;
    }

    private void getSuggestedExams(int categoryId, String contentFlag) {
        Map<String, String> params = filterParams(getActivity(), categoryId, contentFlag);
        // filterParams returns a new map, so this extra key affects only this request; its value
        // is whatever Utility.calculateNoOfColumns returns for the current screen.
        params.put("examsPerGroup", String.valueOf(Utility.calculateNoOfColumns(getActivity())));
        // The flag is the tag: "latest" replaces the rows, "old" appends a page.
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "getSuggestedExams", headers(getActivity()), params, contentFlag);
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Both indicators are stopped first so they also stop when the server reports an error or
        // the body cannot be parsed.
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject obj = new JSONObject(response);
            // When the server reports an error, its message is shown and the rows already listed
            // stay unchanged.
            if (obj.getBoolean("error")) {
                Communicate.showToast(getActivity(), obj.getString("message"));
                return;
            }
            ArrayList<ExamModelV2> groups = new Gson().fromJson(obj.getJSONArray("data").toString(),
                    new TypeToken<ArrayList<ExamModelV2>>() {
                    }.getType());
            // For example, 4 rows and a "latest" reply of 5 groups give 5 rows, and a following
            // "old" reply of 5 gives 10.
            if (requestFor.equals("latest")) {
                list.clear();
            }
            list.addAll(groups);
            adapter.notifyDataSetChanged();
            // This panel shows only when the whole list is empty, so an empty "old" page keeps it
            // hidden.
            noContents.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any exception, including a Gson mismatch, leaves the list as it was and only shows a
            // toast.
            Communicate.showToast(getActivity(), "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Rows already shown stay visible after a failed request; the no-internet panel only
        // replaces an empty list.
        if (list.isEmpty()) {
            noInternet.setVisibility(View.VISIBLE);
        }
    }
}
