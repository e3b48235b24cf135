/*
 * Lists the audio items handed over in the launching intent's "audio" extra and tracks which ones
 * the user has marked completed. No network call is made: loadData copies each passed item into an
 * Audio object and reads its completed flag from StudyModulesDBHandler, keyed by module id,
 * subject, topic, the audio type and the item title. The adapter calls markCompleted and
 * deleteCompletedFlag by list position; each writes to the database, flips the in-memory flag and
 * refreshes the list and the "complete all" menu action. That action stays visible only while at
 * least one item is still incomplete.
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
import com.bm.thetrickcentre.adapter.studyModules.AudioAdapter;
import com.bm.thetrickcentre.model.Audio;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends AppCompatActivity {
    /**
     * The adapter and the activity share one list instance, so changes made here show after
     * notifyDataSetChanged without handing the adapter a new list.
     */
    AudioAdapter adapter;
    EndlessRecyclerOnScrollListener scrollListener;
    SwipeRefreshLayout swipeRefreshLayout;
    List<Audio> list;
    String topic, subject;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    MenuItem menuItem;
    Bundle bundle;
    StudyModulesDBHandler dbHandler;
    int moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_sm);

        // Topic and subject fall back to placeholder strings when missing, and moduleId falls back
        // to 0; these values form part of every completion key, so different defaults would miss
        // flags stored earlier.
        bundle = getIntent().getExtras();
        topic = bundle.getString("topic", "Audios");
        subject = bundle.getString("subject", "subject");
        moduleId = bundle.getInt("module", 0);

        dbHandler = new StudyModulesDBHandler(this);
        getSupportActionBar().setTitle(topic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        // The adapter receives the module id as a string, built by concatenating it with an empty
        // string.
        adapter = new AudioAdapter(this, list, topic, subject, moduleId + "");
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {

            }
        };

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first means a refresh rebuilds every row from the same intent data,
                // picking up completion flags again from the database.
                list.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // This must run before loadData, because loadData hides progressBar and would hit a null
        // field if the views were not yet looked up.
        initiateLoadingAndNoInternet();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pause();
    }

    /**
     * Audio completion rows are keyed by title, so two items with the same title share one flag;
     * position must be a valid index into list.
     */
    public void deleteCompletedFlag(int position) {

        dbHandler.deleteMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_AUDIO, String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(false);
        adapter.notifyDataSetChanged();
        updateMenu();
    }

    public void markCompleted(int position) {

        dbHandler.markCompletedFlag(moduleId, subject, topic, StudyModulesDBHandler.TYPE_AUDIO, String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        updateMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sm_news, menu);
        menuItem = menu.findItem(R.id.action_complete);
        updateMenu();
        changeMenuColor();
        return true;
    }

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
     * Shows the action as soon as one incomplete item is found; with every item selected, or with
     * an empty list, the loop finishes and the action is hidden. menuItem is null until
     * onCreateOptionsMenu runs, and then this only decides the return. Example: three items with
     * one incomplete leaves the action visible.
     */
    void updateMenu() {
        for (Audio news : list) {
            if (!news.isSelected()) {
                if (menuItem != null) {
                    menuItem.setVisible(true);
                    invalidateOptionsMenu();
                }
                return;
            }
        }
        if (menuItem != null) {
            menuItem.setVisible(false);
            invalidateOptionsMenu();
        }
    }

    /**
     * Each markCompleted call already updates the menu; the final call also covers an empty list,
     * where the loop never runs.
     */
    void markAllCompleted() {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSelected())
                markCompleted(i);
        }
        updateMenu();
    }

    void changeMenuColor() {
        // The menu action's view exists only after the menu is laid out, so it may be null or not
        // a TextView, and then only the menu is invalidated.
        View view = findViewById(R.id.action_complete);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeMenuColor();
        adapter.resume();
    }

    void loadData() {

        list.clear();
        adapter.notifyDataSetChanged();

        // Rereads the serialized list from the launching bundle each time, so the item set never
        // changes during the activity's life.
        ArrayList<StudyModelItem> itemArrayList = (ArrayList<StudyModelItem>) bundle.getSerializable("audio");
        for (StudyModelItem item : itemArrayList) {
            Audio audio = new Audio();

            audio.setTitle(item.getTitle());
            audio.setLink(item.getLink());
            audio.setFileSize(item.getFileSize());
            audio.setTitle(item.getTitle());
            audio.setSelected(dbHandler.isMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_AUDIO, item.getTitle()));

            list.add(audio);
        }
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        updateMenu();
        progressBar.setVisibility(View.GONE);
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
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
            }
        });
    }
}
