/*
 * Shows the news items of one study-module topic fetched from the server and records which ones
 * the user has marked completed in a local SQLite store. onCreate reads the news ids, topic,
 * subject and module id from the intent, wires up the list, pull-to-refresh and two tap-to-retry
 * panels, then calls getNews(0); the reply arrives through processResponse or
 * processErrorResponse. The list field is shared by the adapter and by updateMenu, which hides the
 * complete-all action once every item has isSelected equal to 1. Completion flags are keyed by
 * module id, subject, topic, the news type and the item id as a string, used alike to mark, delete
 * and read a flag.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.NewsAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity implements IWebService {
    List<News> list;
    NewsAdapter newsAdapter;
    EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Ids passed in under the "news" extra; getNews sends their getId values to the server.
     */
    ArrayList<StudyModelItem> newsIds;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateMenu checks it before use.
     */
    MenuItem menuItem;

    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    SwipeRefreshLayout swipeContainer;
    StudyModulesDBHandler dbHandler;
    String topic, subject;
    int moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sm_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();

        // getNews reads this list's size, so the launching intent must supply the "news" extra as
        // a serializable list of StudyModelItem.
        newsIds = (ArrayList<StudyModelItem>) bundle.getSerializable("news");
        // The default topic is also the title and part of the completion key, so it decides which
        // stored flags are found when no topic is passed.
        topic = bundle.getString("topic", "News");
        subject = bundle.getString("subject", "subject");
        moduleId = bundle.getInt("module", 0);

        getSupportActionBar().setTitle(topic);

        dbHandler = new StudyModulesDBHandler(NewsActivity.this);
        // Created before the adapter so that the adapter and this activity share one list.
        list = new ArrayList<>();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(NewsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new NewsAdapter(NewsActivity.this, list);
        recyclerView.setAdapter(newsAdapter);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The paging callback has an empty body, so reaching the end of the list requests nothing;
        // refresh and retry still call resetValues on this listener.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
            }
        };

        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing first matters because processResponse appends to list instead
                        // of replacing it.
                        list.clear();
                        newsAdapter.notifyDataSetChanged();
                        scrollListener.resetValues();
                        getNews(0);
                    }
                }
        );
        // Binds the panel fields before the first request so the reply handlers can use them.
        initiateLoadingAndNoInternet();
        getNews(0);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Binds the spinner and the two empty-state panels and makes each panel tap-to-retry: a tap
     * hides both panels and the list, shows the spinner and refetches from 0.
     */
    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        // This listener reads noContents only when tapped, after the field is assigned below.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getNews(0);
            }
        });
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getNews(0);
            }
        });
    }

    /**
     * Sends limit as a decimal string, and every call here passes 0; the ids go as a Gson JSON
     * array such as [5,9], and the tag "getNews" is how processResponse recognises the reply.
     */
    void getNews(int limit) {

        // This local list shadows the field of the same name.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < newsIds.size(); i++)
            list.add(newsIds.get(i).getId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(NewsActivity.this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(NewsActivity.this));
        headers.put("Devicetype", "MOBILE");
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", "" + limit);
        params.put("newsId", new Gson().toJson(list));
        params.put("mobile", SharedPref.getValueFromSharedPreference(NewsActivity.this, "mobile"));

        WebService.makeWebServiceCall(NewsActivity.this, AppController.SM_URL + "getNews", headers, params, "getNews");
    }

    /**
     * Deletes the stored flag for the item at position and unmarks it on screen; position must be
     * a valid index into list.
     */
    public void deleteCompletedFlag(int position) {
        dbHandler.deleteMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_NEWS,
                String.valueOf(list.get(position).getId()));

        // 1 means marked and 0 unmarked; updateMenu and markAllCompleted test for exactly 1.
        list.get(position).setIsSelected(0);
        newsAdapter.notifyDataSetChanged();
        updateMenu();
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        if (requestFor.equals("getNews")) {

            try {
                // Logs the raw reply at error level before parsing.
                Log.e("CAREERSARTHI", "getNews:" + response);

                // Stops the pull-to-refresh spinner before parsing, so it ends on every parse
                // outcome.
                swipeContainer.setRefreshing(false);
                JSONObject jsonObject = new JSONObject(response);
                // A missing "error" field throws here and is handled by the catch block; a true
                // flag shows the no-contents panel only when nothing is loaded.
                if (jsonObject.getBoolean("error")) {
                    if (list.size() == 0) {

                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Each element of "data" becomes one News appended to list; a missing or
                    // mistyped field throws and stops the loop, keeping the items added so far.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        News news = new News();
                        news.setId(jsonObject1.getInt("contentId"));
                        news.setHeading(jsonObject1.getString("contentHeading"));
                        news.setDescription(jsonObject1.getString("contentDescription"));
                        news.setThumbnail(jsonObject1.getString("imageName"));
                        news.setPrice(jsonObject1.getString("contentPrice"));
                        news.setInstitute_id(jsonObject1.getInt("instituteId"));
                        news.setInstitute_name(jsonObject1.getString("instituteName"));
                        news.setDate(jsonObject1.getString("date"));
                        // The "category" field holds a JSON array as text, decoded by Gson into
                        // Categories objects; the TypeToken carries the element type that erasure
                        // would otherwise lose.
                        Type eventList = new TypeToken<ArrayList<Categories>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<Categories> categories = gson.fromJson(jsonObject1.getString("category"), eventList);
                        news.setCategories(categories);
                        // Only a stored flag changes the selection here; otherwise the value News
                        // starts with is kept.
                        if (dbHandler.isMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_NEWS, String.valueOf(jsonObject1.getInt("contentId")))) {
                            news.setIsSelected(1);
                        }
                        list.add(news);
                    }

                    // A successful reply with an empty "data" array and no earlier items shows the
                    // no-contents panel.
                    if (list.size() == 0) {

                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                        updateMenu();
                    } else {
                        newsAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.GONE);
                        swipeContainer.setVisibility(View.VISIBLE);
                        updateMenu();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable body or a missing field shows the no-internet panel, but only
                // when no items are shown; items parsed before the missing field are shown.
                if (list.size() == 0) {

                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    noContents.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.GONE);
                    updateMenu();
                } else {
                    newsAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.VISIBLE);
                    updateMenu();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sm_news, menu);

        // With list still empty, updateMenu finds no unmarked item and hides the action until
        // items arrive.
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
     * Looks for the first item whose isSelected is not 1; if there is none, which includes an
     * empty list, the complete-all action is hidden, otherwise shown, and invalidateOptionsMenu
     * asks the framework to rebuild the menu.
     */
    void updateMenu() {

        boolean allMarked = true;

        for (News news : list) {

            if (news.getIsSelected() == 1) {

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
     * Marks each unmarked item in turn; every markCompleted call writes its own flag, refreshes
     * the adapter and rechecks the menu, so two unmarked items mean two writes and two menu checks
     * before the final one.
     */
    void markAllCompleted() {

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getIsSelected() == 1) {

            } else {
                markCompleted(i);
            }
        }
        updateMenu();
    }

    /**
     * Writes the completion flag for one item under its id as a string, for example 12 as "12",
     * then marks it on screen and rechecks the menu.
     */
    public void markCompleted(int position) {

        dbHandler.markCompletedFlag(moduleId, subject, topic, StudyModulesDBHandler.TYPE_NEWS,
                String.valueOf(list.get(position).getId()));

        list.get(position).setIsSelected(1);
        newsAdapter.notifyDataSetChanged();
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
                ((TextView) menuItem).setTextColor(ContextCompat.getColor(NewsActivity.this, R.color.colorAccent));
            }

        invalidateOptionsMenu();
    }

    /**
     * A failed request shows the tap-to-retry no-internet panel only when no items are loaded;
     * items already loaded stay on screen.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        if (list.size() == 0) {

            progressBar.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            noContents.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.GONE);
            updateMenu();
        }
    }
}
