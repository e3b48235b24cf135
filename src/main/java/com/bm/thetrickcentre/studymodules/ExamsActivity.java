/*
 * Shows the exams of one study-module topic as a list fetched from the server, and lets the user
 * mark each exam, or all of them at once, as completed in a local SQLite store. onCreate reads the
 * exam ids, topic, subject and module id from the launching intent, wires up the list,
 * pull-to-refresh and two tap-to-retry panels, then calls getExams, whose reply arrives through
 * processResponse or processErrorResponse. The shared list field is both the adapter's data and
 * the input to updateMenu, which hides the complete-all action once every row is marked.
 * Completion flags are keyed by module id, subject, topic, the exams type and the content id as a
 * string, and the same five values are used to mark, delete and look up a flag.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.ExamAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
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

public class ExamsActivity extends AppCompatActivity implements IWebService {
    /**
     * Rows shown on screen; the adapter is built on this same instance, so every change must be
     * followed by notifyDataSetChanged.
     */
    List<ExamDetails> list;
    ExamAdapter examAdapter;
    EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Ids passed in under the "exams" extra; getExams sends their getId values to the server.
     */
    ArrayList<StudyModelItem> examIds;

    ProgressBar progressBar;
    LinearLayout noInternet, noContents;

    SwipeRefreshLayout swipeRefreshLayout;
    String topic, subject;
    int moduleId;
    StudyModulesDBHandler dbHandler;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateMenu checks it before use.
     */
    MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sm_exams);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();

        // getExams reads this list's size, so the launching intent must supply the "exams" extra
        // as a serializable list of StudyModelItem.
        examIds = (ArrayList<StudyModelItem>) bundle.getSerializable("exams");
        // The defaults apply only when an extra is absent; topic and subject are also part of the
        // completion key, so changing a default changes which stored flags are found.
        topic = bundle.getString("topic", "Audios");
        subject = bundle.getString("subject", "subject");
        moduleId = bundle.getInt("module", 0);

        getSupportActionBar().setTitle(topic);

        dbHandler = new StudyModulesDBHandler(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ExamsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the adapter so that the adapter and this activity share one list.
        list = new ArrayList<>();
        examAdapter = new ExamAdapter(ExamsActivity.this, list);
        recyclerView.setAdapter(examAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The paging callback has an empty body, so reaching the end of the list requests nothing;
        // refresh and retry still call resetValues on this listener.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
            }
        };

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing first matters because processResponse appends to list instead
                        // of replacing it, and getExams sends list.size() as the limit, so a
                        // refresh always asks with limit 0.
                        list.clear();
                        examAdapter.notifyDataSetChanged();
                        scrollListener.resetValues();
                        getExams();
                    }
                }
        );
        recyclerView.addOnScrollListener(scrollListener);
        initiateLoadingAndNoInternet();

        getExams();
    }

    /**
     * Deletes the stored flag for the row at position and unmarks it on screen; position must be a
     * valid index into list, and the content id is sent as the same string form that markCompleted
     * writes.
     */
    public void deleteCompletedFlag(int position) {
        dbHandler.deleteMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_EXAMS, String.valueOf(list.get(position).getContentId()));

        list.get(position).setSelected(false);
        examAdapter.notifyDataSetChanged();
        updateMenu();
    }

    /**
     * Writes the completion flag for one row, marks it on screen, then rechecks whether the
     * complete-all action is still needed.
     */
    public void markCompleted(int position) {
        dbHandler.markCompletedFlag(moduleId, subject, topic, StudyModulesDBHandler.TYPE_EXAMS, String.valueOf(list.get(position).getContentId()));
        list.get(position).setSelected(true);
        examAdapter.notifyDataSetChanged();
        updateMenu();
    }

    /**
     * Binds the spinner and the two empty-state panels and makes each panel tap-to-retry: a tap
     * hides both panels and the list, shows the spinner and refetches.
     */
    private void initiateLoadingAndNoInternet() {

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        // This listener reads noContents only when tapped, after the field is assigned below.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The panels are made visible only when list is empty, so retrying without
                // clearing list starts from limit 0.
                scrollListener.resetValues();
                getExams();
            }
        });
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getExams();
            }
        });
    }

    /**
     * Builds the request from the intent's exam ids plus auth headers read from shared
     * preferences; the tag "getExams" is how processResponse recognises the reply.
     */
    void getExams() {

        // This local list shadows the field, which is why the limit below is read through
        // this.list.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < examIds.size(); i++)
            list.add(examIds.get(i).getId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(ExamsActivity.this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(ExamsActivity.this));
        headers.put("Devicetype", "MOBILE");
        HashMap<String, String> params = new HashMap<>();
        params.put("limit",String.valueOf(this.list.size()));
        // Gson turns the ids into a JSON array text, for example ids 3 and 7 become [3,7].
        params.put("examsId", new Gson().toJson(list));
        params.put("mobile", SharedPref.getValueFromSharedPreference(ExamsActivity.this, "mobile"));

        WebService.makeWebServiceCall(ExamsActivity.this, AppController.SM_URL + "getExams", headers, params, "getExams");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sm_news, menu);

        // With list still empty, updateMenu finds no unmarked row and hides the action until rows
        // arrive.
        menuItem = menu.findItem(R.id.action_complete);
        updateMenu();
        changeMenuColor();
        return true;
    }

    /**
     * Returns true for every item, including ones matched by neither branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_complete) {

            markAllCompleted();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Looks for the first unmarked row; if there is none, which includes an empty list, the
     * complete-all action is hidden, otherwise it is shown, and invalidateOptionsMenu asks the
     * framework to rebuild the menu.
     */
    void updateMenu() {

        boolean allMarked = true;

        for (ExamDetails news : list) {

            if (news.isSelected()) {

            } else {
                allMarked = false;
                break;
            }
        }


        if (allMarked) {

            if (menuItem != null) {
                menuItem.setVisible(false);
                invalidateOptionsMenu();
            }
        } else {

            if (menuItem != null) {
                menuItem.setVisible(true);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Marks each unmarked row in turn; every markCompleted call writes its own flag, refreshes the
     * adapter and rechecks the menu, so three unmarked rows mean three writes and three menu
     * checks before the final one.
     */
    void markAllCompleted() {

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).isSelected()) {

            } else {
                markCompleted(i);
            }
        }

        updateMenu();
    }


    /**
     * Recolours the action only when the lookup finds a view and that view is a TextView;
     * otherwise nothing is coloured.
     */
    void changeMenuColor() {
        View menuItem = findViewById(R.id.action_complete); // extract the menu item

        if (menuItem != null)
            if (menuItem instanceof TextView) {
                ((TextView) menuItem).setTextColor(ContextCompat.getColor(ExamsActivity.this, R.color.colorAccent));
            }

        invalidateOptionsMenu();
    }

    /**
     * Handles only the "getExams" reply: a true "error" flag shows the no-contents panel if
     * nothing is loaded, otherwise each element of "data" becomes an ExamDetails appended to list
     * with its completed state read from the local store.
     */
    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        if (requestFor.equals("getExams")) {

            try {
                // Stops the pull-to-refresh spinner before parsing, so it ends on every parse
                // outcome.
                swipeRefreshLayout.setRefreshing(false);

                JSONObject jsonObject = new JSONObject(response);
                // A missing "error" field throws here and is handled by the catch block.
                if (jsonObject.getBoolean("error")) {
                    if (list.size() == 0) {

                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }

                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject JSONObjectNews = jsonArray.getJSONObject(i);
                        ExamDetails news = new ExamDetails();

                        // contentId and contentPrice are read as ints and stored as strings; a
                        // non-numeric value throws and ends the loop in the catch block.
                        news.setContentId(JSONObjectNews.getInt("contentId") + "");
                        news.setContentDesription(JSONObjectNews.getString("contentDescription"));
                        news.setContentHeading(JSONObjectNews.getString("contentHeading"));
                        news.setExamFilePath(JSONObjectNews.getString("examFilePath"));
                        news.setExamFileSize(JSONObjectNews.getInt("examFileSize"));
                        news.setExplanationFilePath(JSONObjectNews.getString("explanationFilePath"));
                        news.setExplanationFileSize(JSONObjectNews.getInt("explanationFileSize"));
                        news.setContentPrice(JSONObjectNews.getInt("contentPrice") + "");
                        news.setInstituteId(JSONObjectNews.getInt("instituteId"));
                        news.setInstituteName(JSONObjectNews.getString("instituteName"));
                        news.setImageName(JSONObjectNews.getString("imageName"));
                        news.setCategory(JSONObjectNews.getString("category"));
                        // Looks up the flag with the same string form of contentId that
                        // markCompleted stores, so 42 is looked up as "42".
                        news.setSelected(dbHandler.isMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_EXAMS, String.valueOf(JSONObjectNews.getInt("contentId"))));
                        list.add(news);
                    }

                    // A successful reply with an empty "data" array and no earlier rows shows the
                    // no-contents panel.
                    if (list.size() == 0) {

                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        updateMenu();
                    } else {
                        examAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        updateMenu();
                    }
                }
            } catch (JSONException e) {

                // An unparseable body or a missing field shows the no-internet panel, but only
                // when no rows are shown; rows parsed before the missing field are shown.
                e.printStackTrace();
                if (list.size() == 0) {

                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    noContents.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    examAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    updateMenu();
                }
            }
        }
    }

    /**
     * A failed request shows the no-contents panel only when no rows are loaded; rows already
     * loaded stay on screen.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {

        if (list.size() == 0) {

            progressBar.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
            noContents.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }
}
