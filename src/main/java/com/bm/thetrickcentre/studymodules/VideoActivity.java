/*
 * Lists the videos passed in the intent extra "videos" and keeps a per-video completed flag in
 * StudyModulesDBHandler, keyed by module id, subject, topic, the video type and the video title.
 * Nothing is fetched over the network: loadData rebuilds the list from the same extras and rereads
 * each flag from the database. markCompleted and deleteCompletedFlag write the flag, update the
 * row and refresh the menu. The menu's complete action stays visible while any video is unmarked
 * and marks all of them at once.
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
import com.bm.thetrickcentre.adapter.studyModules.VideosAdapter;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.model.Video;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    Bundle bundle;
    List<Video> list;
    VideosAdapter videosAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noInternet, noContents;
    ProgressBar progressBar;
    String topic, subject;
    StudyModulesDBHandler dbHandler;
    MenuItem menuItem;
    EndlessRecyclerOnScrollListener scrollListener;
    int moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        bundle = getIntent().getExtras();

        getSupportActionBar().setTitle("Videos");
        // The three values read from the extras (with defaults of "Audios", "subject" and 0) form
        // part of every database key, so the same video under another topic or module has its own
        // flag.
        topic = bundle.getString("topic", "Audios");
        subject = bundle.getString("subject", "subject");
        moduleId = bundle.getInt("module", 0);
        dbHandler = new StudyModulesDBHandler(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        videosAdapter = new VideosAdapter(this, list);
        recyclerView.setAdapter(videosAdapter);

        // onLoadMore is empty because the whole list comes from the extras at once.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
            }
        };

        initiateLoadingAndNoInternet();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        loadData();
    }

    void loadData() {
        // Loading is synchronous, so the refresh indicator can be stopped right away.
        swipeRefreshLayout.setRefreshing(false);
        list.clear();
        videosAdapter.notifyDataSetChanged();
        // Titles are the only per-video part of the key, so two videos with the same title share
        // one completed flag.
        ArrayList<StudyModelItem> videos = (ArrayList<StudyModelItem>) bundle.getSerializable("videos");
        for (StudyModelItem items : videos) {
            Video video = new Video();
            video.setTitle(items.getTitle());
            video.setLink(items.getLink());
            video.setSelected(dbHandler.isMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_VIDEO, items.getTitle()));
            list.add(video);
        }
        updateMenu();
        videosAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The position indexes the current list; its video's title selects the database row to delete
     * before the row is shown as unmarked.
     */
    public void deleteCompletedFlag(int position) {
        dbHandler.deleteMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_VIDEO, String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(false);
        videosAdapter.notifyDataSetChanged();
        updateMenu();
    }

    public void markCompleted(int position) {
        dbHandler.markCompletedFlag(moduleId, subject, topic, StudyModulesDBHandler.TYPE_VIDEO, String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(true);
        videosAdapter.notifyDataSetChanged();
        updateMenu();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sm_news, menu);
        // menuItem stays null until this runs, after the first loadData in onCreate, which is why
        // updateMenu checks it for null.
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
     * Shows the action as soon as one unmarked video is found and hides it only when none is; for
     * example, with three videos and two marked it stays visible, and with an empty list it is
     * hidden.
     */
    void updateMenu() {
        for (Video news : list) {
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
     * Each markCompleted call writes one row and refreshes the menu; the final updateMenu still
     * runs when every video was already marked.
     */
    void markAllCompleted() {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSelected()) {
                markCompleted(i);
            }
        }
        updateMenu();
    }


    /**
     * The action view is only found, and recoloured, when the item is laid out in the action bar
     * as a TextView; otherwise only the menu is invalidated.
     */
    void changeMenuColor() {
        View view = findViewById(R.id.action_complete);
        if (view != null && view instanceof TextView)
            ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        invalidateOptionsMenu();
    }
}
