/*
 * Loads the exam results of the user whose mobile number is stored in shared preferences and shows
 * them in a scrolling list. The first load and every reload ask the getResults endpoint for
 * contentId 0 with flag "latest". Scrolling near the end asks for the page after the last row with
 * flag "old". The flag travels as the request tag and comes back as requestFor, which decides
 * whether the response replaces the rows or is added after them. Request headers come from
 * SuggestedExamsFragment.headers, and the response must carry an "error" boolean and a "data"
 * array.
 */
package com.bm.thetrickcentre.fragments;

import android.content.Intent;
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

import com.bm.thetrickcentre.InstitutesActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.ResultDetailsActivity;
import com.bm.thetrickcentre.adapter.ResultListAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Result;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The scores this user uploaded after exams, newest first; a row opens ResultDetailsActivity.
 */
public class MyResultsFragment extends Fragment implements IWebService {

    View rootView;
    SwipeRefreshLayout swipeContainer;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * The adapter holds this same list object, so rows change only by mutating it in place and
     * then calling notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    List<Result> list = new ArrayList<>();
    ResultListAdapter adapter;
    /**
     * Kept as a field so the reload and swipe handlers can reset it before they restart paging
     * from contentId 0.
     */
    EndlessRecyclerOnScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_top_free, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResultListAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(getActivity(), recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ResultDetailsActivity.class);
                intent.putExtra("item", list.get(position));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The cursor is the contentId of the last row shown, so "old" asks for the results
                // that come after it.
                getResults(list.get(list.size() - 1).getContentId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        // Shared by both empty-state panels: it hides them, shows the full-screen spinner and
        // restarts paging from the newest result.
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getResults(0, "latest");
            }
        };
        noInternet.setOnClickListener(reload);
        noContents.setOnClickListener(reload);
        // The swipe gesture shows its own indicator, so unlike the reload panels it does not show
        // the full-screen spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.resetValues();
                getResults(0, "latest");
            }
        });

        getResults(0, "latest");
        return rootView;
    }

    private void getResults(int contentId, String contentFlag) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("contentId", String.valueOf(contentId));
        params.put("contentFlag", contentFlag);
        // The flag is the tag: "latest" replaces the rows, "old" appends a page.
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "getResults", SuggestedExamsFragment.headers(getActivity()), params, contentFlag);
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Both indicators are stopped first so they also stop when the server reports an error or
        // the body cannot be parsed.
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject obj = new JSONObject(response);
            // When the server reports an error, its message is shown and the rows and panels are
            // left as they were.
            if (obj.getBoolean("error")) {
                Communicate.showToast(getActivity(), obj.getString("message"));
                return;
            }
            List<Result> results = new Gson().fromJson(obj.getJSONArray("data").toString(),
                    new TypeToken<List<Result>>() {
                    }.getType());
            // For example, with 3 rows shown, a "latest" reply of 10 leaves 10 rows, and a
            // following "old" reply of 10 makes 20.
            if (requestFor.equals("latest")) {
                list.clear();
            }
            list.addAll(results);
            adapter.notifyDataSetChanged();
            // An empty "old" page keeps this panel hidden because earlier rows remain; it shows
            // only when nothing is listed at all.
            noContents.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any exception, such as a missing key or a Gson mismatch, leaves the list unchanged
            // and only shows a toast.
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
