/*
 * Shows the reference links passed in the intent's "links" extra and tracks which ones the user
 * has marked completed. onCreate reads the topic, subject and module id and attaches the adapter
 * to a shared list. loadData then builds one Video row per item and asks the database handler
 * whether each title is already marked. markCompleted and deleteCompletedFlag write the flag for
 * one row, flip that row and redraw, and updateMenu shows the complete action only while some row
 * is unmarked. The menu item does not exist yet on the first loadData call, so onCreateOptionsMenu
 * calls updateMenu again.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.LinksAdapter;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.model.Video;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;

import java.util.ArrayList;

public class ReferenceLinks extends AppCompatActivity {
    String topic,subject;
    int moduleId;
    ArrayList<Video> list;
    LinksAdapter linksAdapter;
    StudyModulesDBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference_links);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        list = new ArrayList<>();
        dbHandler = new StudyModulesDBHandler(this);

        // Each lookup goes through getExtras(), so the activity needs an extras bundle. Missing
        // keys fall back to "LINKS", "subject" and 0, and these three values key every
        // completed-flag read and write.
        topic = getIntent().getExtras().getString("topic","LINKS");
        subject = getIntent().getExtras().getString("subject","subject");
        moduleId = getIntent().getExtras().getInt("module",0);
        getSupportActionBar().setTitle(topic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter holds this same list instance, so loadData fills it in place and only needs
        // to notify.
        linksAdapter = new LinksAdapter(this,list);
        recyclerView.setAdapter(linksAdapter);

        loadData();

    }


    void loadData(){
        list.clear();
        linksAdapter.notifyDataSetChanged();
        // The "links" extra must be an ArrayList of StudyModelItem; if it is missing, videos is
        // null and the loop throws.
        ArrayList<StudyModelItem> videos = (ArrayList<StudyModelItem>) getIntent().getExtras().getSerializable("links");
        for (StudyModelItem items:videos){
            Video video = new Video();
            video.setTitle(items.getTitle());
            video.setLink(items.getLink());
            // Completion is looked up by title, so two links with the same title share one flag.
            video.setSelected(dbHandler.isMarkedCompleted(moduleId,subject,topic,StudyModulesDBHandler.TYPE_LINKS,items.getTitle()));
            list.add(video);
        }
        updateMenu();
        linksAdapter.notifyDataSetChanged();
    }


    public void deleteCompletedFlag(int position){
        // position indexes list and must be in 0..size-1; the row's title is the key that is
        // removed.
        dbHandler.deleteMarkedCompleted(moduleId,subject,topic,StudyModulesDBHandler.TYPE_LINKS,String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(false);
        linksAdapter.notifyDataSetChanged();
        updateMenu();
    }

    public void markCompleted(int position){
        dbHandler.markCompletedFlag(moduleId,subject,topic,StudyModulesDBHandler.TYPE_LINKS,String.valueOf(list.get(position).getTitle()));
        list.get(position).setSelected(true);
        linksAdapter.notifyDataSetChanged();
        updateMenu();
    }


    /**
     * Stays null until onCreateOptionsMenu runs, and updateMenu skips it until then.
     */
    MenuItem menuItem;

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
     * Returns at the first unmarked row with the action visible. If no row is unmarked, including
     * when the list is empty, the action is hidden; for example, three rows with the second
     * unmarked leave it visible.
     */
    void updateMenu(){

        for (Video news:list){

            if (!news.isSelected()){
                if (menuItem!=null){
                    menuItem.setVisible(true);
                    invalidateOptionsMenu();
                }
                return;
            }
        }

        if (menuItem!=null){
            menuItem.setVisible(false);
            invalidateOptionsMenu();
        }

    }


    void markAllCompleted(){
        for (int i=0;i<list.size();i++){
            if (!list.get(i).isSelected()){
                // Each markCompleted call writes, redraws and updates the menu on its own, so n
                // unmarked rows cause n writes and n redraws.
                markCompleted(i);
            }
        }
        updateMenu();
    }

    void changeMenuColor(){
        // Looks the action up as a view in the activity; if it is not found, or is not a TextView,
        // the colour stays unchanged.
        View view = findViewById(R.id.action_complete);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        }
        invalidateOptionsMenu();

    }
}
