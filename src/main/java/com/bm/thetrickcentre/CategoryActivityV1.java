/*
 * Shows course categories and their subcategories in an expandable, searchable list so the user
 * can pick which subcategories to follow. The list first loads from the local category database,
 * then a web request asks for the current categories for the stored institutes. The response is
 * merged into the database on a background thread, and the list is rebuilt from it on the UI
 * thread. parentListItems is the shared source list, and each Category in it carries its own
 * expanded flag, so search results and rebuilt adapters can restore which groups were open. The
 * Save button writes the selections back, prunes stored favourites and returns to MenuActivity.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.adapter.CategoryAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivityV1 extends AppCompatActivity implements IWebService, SearchView.OnQueryTextListener {

    /**
     * Replaced with a new adapter after every sync and every search keystroke, so
     * restoreExpandedState always works on the adapter currently attached.
     */
    CategoryAdapter mAdapter;
    /**
     * Assigned in generateList and later cleared and refilled in place by processResponse; every
     * element is cast to Category wherever it is read.
     */
    List<ParentListItem> parentListItems;
    private RecyclerView mRecyclerView;
    /**
     * First bound to the toolbar spinner, then rebound by initiateLoadingAndNoInternet to the
     * full-screen spinner, which every later show or hide uses.
     */
    ProgressBar progressBar;
    LinearLayout noInternet;
    LinearLayout noContents;
    LinearLayout myContainer;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether a view starts visible comes from this layout; the code below only toggles
        // visibility after a retry or a response.
        setContentView(R.layout.activity_category_v1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);
        // A LinearLayoutManager gives a single vertical column of categories with their
        // subcategories nested under them.
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button btn = (Button)findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreferences();
            }
        });

        // generateList assigns parentListItems as a side effect, so it must run before the
        // listener below reads that field and before restoreExpandedState.
        mAdapter = new CategoryAdapter(CategoryActivityV1.this, generateList(), null);
        // Expanding or collapsing copies the state into the Category object, so it survives when
        // the adapter is replaced.
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                ((Category)parentListItems.get(position)).setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                ((Category)parentListItems.get(position)).setExpanded(false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Reopens groups whose stored flag was already true when the list loaded from the
        // database.
        restoreExpandedState(parentListItems);

        // Must run before getCategories, because getCategories and the retry handlers use the
        // views and the spinner bound here.
        initiateLoadingAndNoInternet();
        getCategories();

    }

    /**
     * Builds and sends the category request; its answer comes back through processResponse or
     * processErrorResponse, since this activity is passed in as the IWebService listener.
     */
    private void getCategories(){
        InstituteDbHandler db = new InstituteDbHandler(this);
        List<Institute> institueList = db.getAllInstitutess();
        Gson gson = new Gson();
        // One slot per institute, in list order; the ids become strings so Gson writes a JSON
        // string array, e.g. ids 3 and 7 become ["3","7"].
        String[] institute = new String[institueList.size()];
        for(Institute ins : institueList){
            institute[institueList.indexOf(ins)] = ""+ins.getId();
        }
        Map<String, String> params = new HashMap<>();
        // Values come from SharedPref as stored; nothing here checks that a mobile number or API
        // key exists.
        params.put("mobile", SharedPref.getValueFromSharedPreference(this,"mobile"));
        params.put("instituteIds",gson.toJson(Arrays.asList(institute)).toString());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization",SharedPref.getValueFromSharedPreference(this,"apiKey"));
        headers.put("Deviceid",Utility.getDeviceId(this));
        headers.put("Devicetype","MOBILE");
        // The spinner is shown here only when a cached list exists; the retry handlers show it
        // themselves before calling this method.
        if(parentListItems.size()>0)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        WebService.makeWebServiceCall(this, AppController.NEWS_URL+"getCategories", headers, params,"categories");

    }

    /**
     * Binds the full-screen state views and makes both the no-internet and no-contents panels act
     * as retry buttons.
     */
    private void initiateLoadingAndNoInternet() {
        myContainer = (LinearLayout)findViewById(R.id.my_container);
        progressBar = (ProgressBar)findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout)findViewById(R.id.no_internet);
        // A retry hides the list and both panels, shows the spinner and requests again; the result
        // decides which view reappears.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getCategories();
            }
        });
        // The retry listener above reads noContents only when clicked, so binding it after that
        // listener is registered still works.
        noContents = (LinearLayout)findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getCategories();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.categories_v1, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView)MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        // Returning true from both callbacks lets the search action view open and close normally.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The first test adds nothing: the condition is true only for the institute item, which
        // opens MyInstituteActivity; every item still reaches the superclass handler.
        if (id != R.id.action_search && id == R.id.action_institute) {
            Intent intent = new Intent(CategoryActivityV1.this, MyInstituteActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {
        if(parentListItems.size()>0)
        {
            progressBar.setVisibility(View.GONE);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // A false "error" flag means the payload is valid; a true flag shows the
                    // server's message and the no-internet panel.
                    if (!obj.getBoolean("error")) {
                        // Emptied first so it can be refilled from the synced database further
                        // down.
                        parentListItems.clear();
                        CategoryDbHandler db = new CategoryDbHandler(CategoryActivityV1.this);
                        // The three local tables are loaded once so each server entry can be
                        // matched against them and struck off.
                        List<Category> dbcategoryList = db.getAllCategories();
                        List<SubCategory> dbsubcategoryList = db.getAllSubCategories();
                        List<Relation> dbrelationList = db.getAllRelation();
                        JSONObject obj2 = obj.getJSONObject("data");
                        JSONArray array1 = obj2.getJSONArray("category");
                        // Merge pattern used for all three arrays: an entry matched by equals() in
                        // the local list is updated and removed from that list, and an unmatched
                        // one is added. Whatever stays in the local list no longer exists on the
                        // server and is deleted. E.g. local {1,2} and server {2,3} give update 2,
                        // add 3, delete 1.
                        for(int i=0; i<array1.length(); i++) {
                            JSONObject obj1 = array1.getJSONObject(i);
                            Category st = new Category(obj1.getInt("category_id"),
                                    obj1.getString("category_title"));
                            // contains, indexOf and remove all rely on Category.equals, so the
                            // match follows however that method compares categories.
                            if (dbcategoryList.contains(st)) {
                                Category tmp = (dbcategoryList.get(dbcategoryList.indexOf(st)));
                                dbcategoryList.remove(tmp);
                                db.updateCategory(st);
                            } else {
                                db.addCategory(st);
                            }
                        }
                        // Runs only after the whole array is processed, so it deletes only
                        // categories the server did not send.
                        for(Category category : dbcategoryList){
                            db.deleteCategory(category);
                        }

                        JSONArray array2 = obj2.getJSONArray("subcategory");
                        for(int i=0; i<array2.length(); i++) {
                            JSONObject obj1 = array2.getJSONObject(i);
                            SubCategory st = new SubCategory(obj1.getInt("subcategory_id"),
                                    obj1.getString("subcategory_title"));
                            if (dbsubcategoryList.contains(st)) {
                                SubCategory tmp = (dbsubcategoryList.get(dbsubcategoryList.indexOf(st)));
                                dbsubcategoryList.remove(tmp);
                                db.updateSubCategory(st);
                            } else {
                                db.addSubCategory(st);
                            }
                        }
                        for(SubCategory subcategory : dbsubcategoryList){
                            db.deleteSubCategory(subcategory);
                        }

                        JSONArray array3 = obj2.getJSONArray("relation");
                        for(int i=0; i<array3.length(); i++) {
                            JSONObject obj1 = array3.getJSONObject(i);
                            // Server relations arrive unselected; a matching local relation passes
                            // on its selected flag below so the user's choices survive a sync.
                            Relation st = new Relation(obj1.getInt("relation_id"),
                                    obj1.getInt("category_id"),
                                    obj1.getInt("subcategory_id"),
                                    obj1.getInt("institute_id"),
                                    obj1.getString("institute_name"),
                                    false);
                            if (dbrelationList.contains(st)) {
                                Relation tmp = (dbrelationList.get(dbrelationList.indexOf(st)));
                                st.setSelected(tmp.isSelected());
                                dbrelationList.remove(tmp);
                                db.updateRelation(st);
                            } else {
                                db.addRelation(st);
                            }
                        }
                        for(Relation relation : dbrelationList){
                            db.deleteRelation(relation);
                        }
                        // Runs after the subcategory table is synced, so favourites that point to
                        // removed subcategories are dropped.
                        updateFavourire();
                        // The list is refilled from the synced database, and a new adapter shows it
                        // (an adapter keeps the items it was built with).
                        parentListItems.addAll(db.getAllUniqueRelationGrouping());
                        // Both this adapter and the listener below read parentListItems, so
                        // expanded flags stay on the same Category objects.
                        mAdapter = new CategoryAdapter(CategoryActivityV1.this, parentListItems, null);

                        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                            @Override
                            public void onListItemExpanded(int position) {
                                ((Category)parentListItems.get(position)).setExpanded(true);
                            }

                            @Override
                            public void onListItemCollapsed(int position) {
                                ((Category)parentListItems.get(position)).setExpanded(false);
                            }
                        });

                        CategoryActivityV1.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty list shows the container; an empty one shows the
                                // no-contents panel, which also acts as a retry button.
                                if(parentListItems.size()>0) {
                                    mRecyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                    myContainer.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                else{
                                    noContents.setVisibility(View.VISIBLE);
                                    myContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        CategoryActivityV1.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(CategoryActivityV1.this, obj.getString("message"));
                                    myContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                catch (Exception e){

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    CategoryActivityV1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.showToast(CategoryActivityV1.this, "Network error...");
                            myContainer.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        // A plain thread is used, so nothing cancels it if the activity is closed before the work
        // ends.
        new Thread(runnable).start();
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The status code is handed to AppController, which decides how to treat an authorization
        // failure.
        AppController.isAuthorized(CategoryActivityV1.this, mStatusCode);
        myContainer.setVisibility(View.GONE);
        // With a cached list on screen, only a toast is shown and the list data stays loaded;
        // without one, the no-internet panel offers a retry.
        if(parentListItems.size()==0) {
            noInternet.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        if(parentListItems.size()>0)
        {
            Communicate.showToast(this, response);
        }
    }

    /**
     * Loads the grouped categories from the database into parentListItems and returns that same
     * list for the first adapter.
     */
    private List<ParentListItem> generateList(){
        CategoryDbHandler db = new CategoryDbHandler(CategoryActivityV1.this);
        parentListItems = db.getAllUniqueRelationGrouping();
        // With at least one subcategory already selected, an Up arrow is shown in the action bar.
        if (atleatOneChecked()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return parentListItems;
    }

    /**
     * Keeps only stored favourites whose Item still appears in the local subcategory list, and
     * deletes the preference when none are left.
     */
    private void updateFavourire(){

        List<Item> savedFavourites = new ArrayList<>();
        // The stored JSON is parsed only when the value is not the string "ND"; otherwise the
        // saved list stays empty.
        if(!SharedPref.getValueFromSharedPreference(this,"favourites").equals("ND")) {
            Gson gson = new Gson();
            savedFavourites = gson.fromJson(SharedPref.getValueFromSharedPreference(this,"favourites"),
                    new TypeToken<List<Item>>() {}.getType());
        }

        Gson gson = new Gson();
        List<Item> myFavourites = new ArrayList<>();
        CategoryDbHandler db = new CategoryDbHandler(CategoryActivityV1.this);
        List<Item> itemList = db.getAllSubcategories();
        for(Item item : savedFavourites){
            // Matching uses Item.equals, so a favourite survives only if an equal Item is still in
            // the database.
            if(itemList.contains(item)){
                myFavourites.add(item);
            }
        }
        if(myFavourites.isEmpty()){
            SharedPref.removeValueFromSharedPreference(this,"favourites");
        }
        else {
            SharedPref.SetValueInSharedPreference(this, "favourites", gson.toJson(myFavourites));
        }
    }

    /**
     * True when any subcategory in parentListItems is selected; break leaves only the inner loop,
     * but the result is the same.
     */
    private boolean atleatOneChecked(){
        boolean atleastOneSelected = false;
        for(ParentListItem item : parentListItems){
            Category c = (Category)item;
            List<SubCategory> scList = c.getChildItemList();
            for(SubCategory sc : scList){
                if(sc.isSelected()){
                    atleastOneSelected = true;
                    break;
                }
            }
        }
        return atleastOneSelected;
    }

    private void setPreferences() {
        // Saving requires at least one selected subcategory; otherwise a toast asks for one and
        // nothing is written.
        if (atleatOneChecked()) {
            // Clears the search text and keyboard focus before leaving this screen.
            searchView.setQuery("",false);
            searchView.clearFocus();
            CategoryDbHandler db = new CategoryDbHandler(CategoryActivityV1.this);
            // Walks the whole of parentListItems, not just the filtered view, so selections made
            // during a search are saved too.
            for (ParentListItem item : parentListItems) {
                Category c = (Category) item;
                List<SubCategory> scList = c.getChildItemList();
                for (SubCategory sc : scList) {
                    db.updateSelection(c,sc,sc.isSelected());
                }
            }
            updateFavourire();
            Communicate.showToast(this, "Preferences Saved.");
            Intent myIntent = new Intent(CategoryActivityV1.this, MenuActivity.class);
            myIntent.putExtra("type", "actionSelectionChanged");
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MenuActivity in the task, closing
            // activities above it, and the "type" extra tells it the selection changed.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);

        } else {
            Communicate.showToast(this, "Please select category.");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Matching is a case-insensitive substring test on the category title, e.g. "ma" keeps
        // "Maths"; an empty query keeps every category.
        String s = query.toLowerCase();
        final List<ParentListItem> filteredList = new ArrayList<>();
        for (int i = 0; i < parentListItems.size(); i++) {
            final String text = ((Category)parentListItems.get(i)).getTitle().toLowerCase();
            if (text.contains(s)) {
                filteredList.add(parentListItems.get(i));
            }
        }
        // The filtered list holds the same Category objects as parentListItems, so expanding one
        // here also sets its flag in the full list.
        mAdapter = new CategoryAdapter(CategoryActivityV1.this, filteredList, null);
        final CategoryAdapter filteredAdapter = mAdapter;
        filteredAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                ((Category)filteredList.get(position)).setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                ((Category)filteredList.get(position)).setExpanded(false);
            }
        });
        mRecyclerView.setAdapter(filteredAdapter);
        filteredAdapter.notifyDataSetChanged();
        // Runs after mAdapter has been set to the filtered adapter, so the groups are reopened in
        // the adapter on screen.
        restoreExpandedState(filteredList);
        return true;
    }

    /**
     * Reopens each group whose stored flag is true, using its index in the given list; mAdapter
     * must already be the adapter built from that same list.
     */
    private void restoreExpandedState(List<ParentListItem> list){
        for(ParentListItem p : list) {
            if (((Category)p).isExpanded()){
                mAdapter.expandParent(list.indexOf(p));
            }
        }
    }
}
