/*
 * Loads job vacancies from the job service into a RecyclerView one page at a time, with
 * pull-to-refresh, retry panels and a filter screen. reload clears the list and asks for the first
 * page. Endless scrolling asks for more using the last job's id as the cursor, while the adapter's
 * loading flag adds a spinner row and blocks repeat requests. Every reply, good or bad, ends in
 * updateData, which clears the loading state and picks which panel to show. Filters from
 * JobsFilterActivity are held as JSON strings and sent with every page.
 */
package com.bm.thetrickcentre.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.InstitutesActivity;
import com.bm.thetrickcentre.JobActivity;
import com.bm.thetrickcentre.JobNotificationActivity;
import com.bm.thetrickcentre.JobsFilterActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.JobsAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.City;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.model.Labels;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.States;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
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
 * Vacancies for the categories of the user's selected relations, page by page (contentId cursor,
 * "latest"/"old"), narrowed by the location and label filters JobsFilterActivity returns. A row
 * opens JobActivity.
 */
public class JobHomeFragment extends Fragment implements IWebService {
    /**
     * Request code for JobsFilterActivity, checked in onActivityResult.
     */
    static final int REQUEST_FILTER = 1;
    View rootView;
    /**
     * Shared by reference with JobsAdapter; rows change only by mutating this list and then
     * notifying the adapter.
     */
    List<Jobs> list = new ArrayList<>();
    JobsAdapter adapter;
    EndlessRecyclerOnScrollListener scrollListener;
    SwipeRefreshLayout swipeContainer;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * JSON array strings sent as they are; they stay "[]" until the filter screen returns values.
     */
    String locationFilter = "[]", labelFilter = "[]";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_job_home, container, false);
        // Without this the fragment never gets onCreateOptionsMenu, so the filter and notification
        // actions would not appear.
        setHasOptionsMenu(true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JobsAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(getActivity(), recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The loading row past the last job opens nothing.
                if (position < list.size())
                    startActivity(new Intent(getActivity(), JobActivity.class).putExtra("job", list.get(position)));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The loading row counts as growth to the listener, so a drag that goes on scrolling
                // asks again: the page under way is not asked for twice.
                if (adapter.isLoading())
                    return;
                // The spinner row is inserted at index list.size(), one past the last job, so with
                // 20 jobs it lands at position 20.
                adapter.setLoading(true);
                adapter.notifyItemInserted(list.size());
                // The cursor for the next page is the last loaded job's id, sent with "old".
                getJobs(list.get(list.size() - 1).getId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // reload clears the list, so a retry shows the full-screen spinner instead of
                // stale rows.
                reload();
            }
        };
        noInternet.setOnClickListener(retry);
        noContents.setOnClickListener(retry);
        // Each new view starts again from the first page and drops any jobs still held in the list
        // field.
        reload();
        return rootView;
    }

    /**
     * The list is cleared and the adapter notified before the request, so the rows vanish at once
     * and later replies can simply append.
     */
    void reload() {
        list.clear();
        adapter.notifyDataSetChanged();
        // The scroll listener is reset along with the list, so endless loading starts over for the
        // new first page.
        scrollListener.resetValues();
        getJobs(0, "latest");
    }

    /**
     * Several selected relations can share a category, so ids are deduplicated: relations in
     * categories 4, 4 and 9 send "[4,9]".
     */
    void getJobs(int contentId, String contentFlag) {
        ArrayList<Integer> categoryList = new ArrayList<>();
        for (Relation relation : new CategoryDbHandler(getActivity()).getAllRelation()) {
            if (relation.isSelected() && !categoryList.contains(relation.getCategoryId()))
                categoryList.add(relation.getCategoryId());
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("category_id", new Gson().toJson(categoryList));
        params.put("locationfilter", locationFilter);
        params.put("labelfilter", labelFilter);
        params.put("contentId", String.valueOf(contentId));
        params.put("contentFlag", contentFlag);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");
        // The tag is always "getJobs", whatever contentFlag is. Replies are always appended, which
        // works for the first page only because reload emptied the list beforehand.
        WebService.makeWebServiceCall(this, AppController.JOB_URL + "getJobs", headers, params, "getJobs");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // Opened for a result so that onActivityResult can apply the chosen filters.
            startActivityForResult(new Intent(getActivity(), JobsFilterActivity.class), REQUEST_FILTER);
        } else if (item.getItemId() == R.id.action_jobNotifications) {
            startActivity(new Intent(getActivity(), JobNotificationActivity.class));
        }
        return true;
    }

    /**
     * "Done" on the filter screen returns both filters as JSON arrays; back (CANCELED) keeps the
     * list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            // The new filters replace the old ones, and the list restarts from the first page with
            // them.
            locationFilter = data.getStringExtra("locationfilter");
            labelFilter = data.getStringExtra("labelfilter");
            progressBar.setVisibility(View.VISIBLE);
            reload();
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Only replies tagged "getJobs" are handled.
        if (requestFor.equals("getJobs")) {
            // isError stays true both for a reply flagged "error" and for JSON that fails to
            // parse. If a bad job item appears part-way through the array, the jobs parsed before
            // it stay in the list.
            boolean isError = true;
            try {
                JSONObject object = new JSONObject(response);
                if (!object.getBoolean("error")) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++)
                        list.add(parseJob(array.getJSONObject(i)));
                    isError = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateData(isError);
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Transport failures take the same path as error replies, through updateData(true).
        AppController.isAuthorized(getActivity(), mStatusCode);
        Communicate.showToast(getActivity(), response);
        updateData(true);
    }

    /**
     * The error and empty panels show only while no job is loaded; a failed later page keeps the
     * loaded rows.
     */
    void updateData(boolean isError) {
        // Clearing the loading flag drops the spinner row, and notifyDataSetChanged redraws the
        // list with whatever was added.
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
        noInternet.setVisibility(list.isEmpty() && isError ? View.VISIBLE : View.GONE);
        noContents.setVisibility(list.isEmpty() && !isError ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads a job item the way AppController reads the job push: "examDate" is the start (form)
     * date and "endDate" the exam date, an empty age is 0, labels are a comma list.
     */
    static Jobs parseJob(JSONObject object) throws JSONException {
        // Any missing field throws JSONException, which processResponse catches, ending that page.
        Jobs jobs = new Jobs();
        jobs.setId(object.getInt("contentId"));
        jobs.setJobTitle(object.getString("contentTitle"));
        jobs.setPostName(object.getString("contentPostName"));
        jobs.setDetails(object.getString("contentDescription"));
        // An empty age string becomes 0; otherwise it must parse as an int, so "" gives 0 and "18"
        // gives 18.
        jobs.setMinAge(object.getString("minAge").isEmpty() ? 0 : object.getInt("minAge"));
        jobs.setMaxAge(object.getString("maxAge").isEmpty() ? 0 : object.getInt("maxAge"));
        jobs.setStartDate(object.getString("examDate"));
        jobs.setExamDate(object.getString("endDate"));
        jobs.setApplicationFees(object.getString("jobFees"));
        jobs.setQualification(object.getString("eduPreference"));
        jobs.setInstituteId(object.getInt("instituteId"));
        List<Labels> labels = new ArrayList<>();
        // Empty pieces are dropped: "A,,B" gives labels A and B, and "" gives no labels.
        for (String title : object.getString("labels").split(",")) {
            if (!title.isEmpty()) {
                Labels label = new Labels();
                label.setLabel(title);
                labels.add(label);
            }
        }
        jobs.setLabel(labels);
        String category = "";
        JSONArray categories = object.getJSONArray("category");
        // Category titles are joined with a trailing comma, so the titles "Bank" and "Rail" give
        // "Bank,Rail,".
        for (int i = 0; i < categories.length(); i++)
            category = category + categories.getJSONObject(i).getString("categoryTitle") + ",";
        jobs.setCategories(category);
        List<States> statesList = new ArrayList<>();
        JSONArray stateArray = object.getJSONArray("states");
        for (int i = 0; i < stateArray.length(); i++) {
            JSONObject stateObject = stateArray.getJSONObject(i);
            States states = new States();
            states.setId(stateObject.getInt("state_id"));
            states.setName(stateObject.getString("state_title"));
            List<City> cityList = new ArrayList<>();
            // Each state's cities are nested under it as its child list.
            JSONArray cityArray = stateObject.getJSONArray("cities");
            for (int j = 0; j < cityArray.length(); j++)
                cityList.add(new City(cityArray.getJSONObject(j).getInt("city_id"), cityArray.getJSONObject(j).getString("city_title"), false));
            states.setmChildItemList(cityList);
            statesList.add(states);
        }
        jobs.setStatesList(statesList);
        return jobs;
    }
}
