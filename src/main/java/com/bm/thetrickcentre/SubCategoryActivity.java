/*
 * Lists the exams of one category in a pull-to-refresh list that loads more pages as the user
 * scrolls. onCreate wires the list, adapter, scroll listener and refresh handler, then asks for
 * the first page. getExams builds the shared filter params plus categoryId and passes contentFlag
 * through as the request tag. processResponse reads that tag back to decide whether the page
 * replaces the list ("latest") or is appended ("old"), and tells the adapter whether paging is
 * over.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bm.thetrickcentre.adapter.SubCategoriesExamsAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.SuggestedExamsFragment;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All exams of one category (extra "categoryId"), opened by "More" on a suggested-exams row with
 * type TYPE_EXAM. Paged by the last exam's contentId.
 */
public class SubCategoryActivity extends AppCompatActivity implements IWebService {

    public static final int TYPE_EXAM = 1;

    int categoryId;
    /**
     * The adapter holds this same list object, so processResponse clears and refills it in place
     * instead of assigning a new list.
     */
    List<ExamDetails> list = new ArrayList<>();
    SubCategoriesExamsAdapter adapter;
    SwipeRefreshLayout swipeContainer;
    EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exam_top_free);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the categoryId.
        categoryId = getIntent().getIntExtra("categoryId", 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubCategoriesExamsAdapter(this, list);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Pages from the contentId of the last exam shown, parsed from its string form;
                // e.g. if the last row has contentId "120", the next request is getExams(120,
                // "old").
                getExams(Integer.parseInt(list.get(list.size() - 1).getContentId()), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the listener's paging counters and re-enables loading before refetching
                // from 0; otherwise a list that had reached its end would never page again after a
                // refresh.
                scrollListener.resetValues();
                adapter.setLoaded(false);
                getExams(0, "latest");
            }
        });
        getExams(0, "latest");
    }

    private void getExams(int contentId, String contentFlag) {
        // Reuses SuggestedExamsFragment's filter params and headers so this request carries the
        // same filters as the suggested list, then adds the category on top.
        Map<String, String> params = SuggestedExamsFragment.filterParams(this, contentId, contentFlag);
        params.put("categoryId", String.valueOf(categoryId));
        // contentFlag doubles as the request tag, which processResponse receives back as
        // requestFor.
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "getCategoryExams", SuggestedExamsFragment.headers(this), params, contentFlag);
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Both the refresh indicator and the full-screen spinner are dismissed first, so they stop
        // even when the body is an error or cannot be parsed.
        swipeContainer.setRefreshing(false);
        findViewById(R.id.progress_spinner_fullscreen).setVisibility(View.GONE);
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getBoolean("error")) {
                Communicate.showToast(this, obj.getString("message"));
                return;
            }
            List<ExamDetails> exams = new Gson().fromJson(obj.getJSONArray("data").toString(),
                    new TypeToken<List<ExamDetails>>() {
                    }.getType());
            // A "latest" reply replaces the list; any other tag, i.e. "old", appends to it.
            if (requestFor.equals("latest")) {
                list.clear();
            }
            list.addAll(exams);
            // An empty page ends paging and drops the spinner row.
            adapter.setLoaded(exams.isEmpty());
            // The empty view depends on the whole list, not on this page, so an empty "old" page
            // keeps the existing rows on screen.
            findViewById(R.id.no_contents).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any failure while reading the body, such as a missing "data" array, ends in this
            // generic toast.
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(this, mStatusCode);
        swipeContainer.setRefreshing(false);
        // Marking the adapter loaded stops further paging after a failed request, until a
        // pull-to-refresh re-enables it.
        adapter.setLoaded(true);
        Communicate.showToast(this, response);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes this activity, returning to whatever screen opened it.
        finish();
        return true;
    }
}
