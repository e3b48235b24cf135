/*
 * Shows the stored categories in one tab per institute and lets the user choose which
 * subcategories to follow. On start it shows the category groups already in the local database. It
 * then asks the server for the categories of the institutes saved on the device. processResponse
 * merges the reply into the local category, subcategory and relation tables on a worker thread,
 * then rebuilds the pager on the UI thread. An error flag, an exception or an error response falls
 * back to loadFromLocal, which builds the tabs from what is already stored. The button reads every
 * tab's list and writes the selections back before returning to the menu screen.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.CategoryFragment;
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

/**
 * Acts as the callback target for the WebService call made in getCategories, and its fields are
 * shared between the UI thread and the worker thread that processResponse starts.
 */
public class CategoryActivity extends AppCompatActivity implements IWebService, SearchView.OnQueryTextListener {
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Shared with ViewPagerAdapter, whose getItem and getCount read this list. setupViewPager
     * replaces it with a fresh list, and the toggle menu and setPreferences cast every entry to
     * CategoryFragment.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    LinearLayout myContainer;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * Starts false, so the first toggle press selects all. Each press flips it and applies the new
     * state to every tab.
     */
    boolean isAllselected = false;
    private List<Institute> institueList;
    /**
     * Category groups read from the local database. It must be non-null before any web reply
     * arrives, because both callbacks read its size. processResponse reassigns it on its worker
     * thread.
     */
    List<ParentListItem> parentListItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);
        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreferences();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps the views of up to 20 pages on each side of the current one built instead of
        // tearing them down while the user swipes.
        viewPager.setOffscreenPageLimit(20);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Order matters: the views must be found before generateList touches progressBar.
        // generateList must fill parentListItems before getCategories, because the response
        // callbacks read its size.
        initiateLoadingAndNoInternet();
        generateList();
        getCategories();

    }

    /**
     * Builds one tab per institute with a new adapter and fragment list. Each tab is titled by the
     * institute name and backed by a CategoryFragment for that institute id. It is run on the UI
     * thread from loadFromLocal and updateViewPager.
     */
    private void setupViewPager(ViewPager viewPager, List<Institute> institueList) {
        mFragmentList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (Institute institue : institueList) {
            // The pager shows the fragment the manager already holds for a position (one restored
            // after a recreation or left from an earlier pager, found by the adapter's tag), so
            // that one is kept in the list.
            Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + mFragmentList.size());
            // mFragmentList.size() is the position being filled, because each addFragment appends
            // one entry. For example, the third institute looks up the tag ending in :2.
            adapter.addFragment(shown != null ? shown : CategoryFragment.newInstance(institue.getId(), "section"), institue.getName());
        }
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Sends the ids of the institutes stored by InstituteDbHandler as a JSON array of strings, so
     * ids 3 and 7 become ["3","7"]. The saved mobile number goes in the form data, and the saved
     * API key and device id go in the headers. The reply arrives in processResponse or
     * processErrorResponse under the tag categories.
     */
    private void getCategories() {
        progressBar.setVisibility(View.VISIBLE);
        InstituteDbHandler db1 = new InstituteDbHandler(this);
        institueList = db1.getAllInstitutess();
        Gson gson = new Gson();
        String[] institute = new String[institueList.size()];
        for (Institute ins : institueList) {
            institute[institueList.indexOf(ins)] = "" + ins.getId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("instituteIds", gson.toJson(Arrays.asList(institute)).toString());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getCategories", headers, params, "categories");

    }

    /**
     * Reads institutes through CategoryDbHandler rather than InstituteDbHandler. It builds the
     * tabs if any institutes exist, and otherwise shows the no-contents panel and hides the
     * spinner.
     */
    void loadFromLocal() {
        CategoryDbHandler db = new CategoryDbHandler(this);
        institueList = db.getAllInstitutess();
        db.getSelectedCategoriesCount();
        if (institueList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupViewPager(viewPager, institueList);
                }
            });
        } else {
            // Called from processResponse's worker thread too, so the views change on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noContents.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Finds the loading, container and empty-state views. A tap on either empty-state panel hides
     * everything, shows the spinner and requests the categories again.
     */
    private void initiateLoadingAndNoInternet() {
        myContainer = (LinearLayout) findViewById(R.id.my_container);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getCategories();
            }
        });
        // The noInternet listener above reads this field only when tapped, and by then it has been
        // assigned.
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        getMenuInflater().inflate(R.menu.categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_institute) {
            startActivity(new Intent(this, MyInstituteActivity.class));

        } else if (id == R.id.action_toggle) {
            if (isAllselected) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    ((CategoryFragment) mFragmentList.get(i)).deSelectAll();
                }
                isAllselected = false;
            } else {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    ((CategoryFragment) mFragmentList.get(i)).selectAll();
                }
                isAllselected = true;
            }
        } else if (id == android.R.id.home) {
            // Up is enabled only by generateList, when a saved selection exists; pressing it
            // closes this screen.
            finish();
        }
        // Every branch still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {
        // When cached groups are already known, the spinner is hidden before the refresh runs.
        if(parentListItems.size()>0) {
            progressBar.setVisibility(View.GONE);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("CATS", "run: " + response);
                    JSONObject obj = new JSONObject(response);
                    // A true error flag is handled like a failure, and the stored data is shown
                    // instead.
                    if (!obj.getBoolean("error")) {

                        parentListItems.clear();

                        CategoryDbHandler db = new CategoryDbHandler(CategoryActivity.this);
                        // Snapshots of the stored rows. Each incoming row that matches one by
                        // equals is updated and removed from the snapshot, and unmatched rows are
                        // added. What remains in the snapshot afterwards is deleted. For example,
                        // stored categories 1 and 2 with a reply of 2 and 3 leave 2 updated, 3
                        // added and 1 deleted.
                        List<Category> dbcategoryList = db.getAllCategories();
                        List<SubCategory> dbsubcategoryList = db.getAllSubCategories();
                        List<Relation> dbrelationList = db.getAllRelation();
                        JSONObject obj2 = obj.getJSONObject("data");

                        JSONArray array1 = obj2.getJSONArray("category");
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject obj1 = array1.getJSONObject(i);
                            Category	st = new Category(obj1.getInt("category_id"), obj1.getString("category_title"));
                            if (dbcategoryList.contains(st)) {
                                Category tmp = dbcategoryList.get(dbcategoryList.indexOf(st));
                                dbcategoryList.remove(tmp);
                                db.updateCategory(st);
                            } else {
                                db.addCategory(st);
                            }
                        }
                        for (Category category : dbcategoryList) {
                            db.deleteCategory(category);
                        }
                        JSONArray array2 = obj2.getJSONArray("subcategory");
                        for (int i = 0; i < array2.length(); i++) {
                            JSONObject obj1 = array2.getJSONObject(i);
                            SubCategory	st = new SubCategory(obj1.getInt("subcategory_id"), obj1.getString("subcategory_title"));
                            if (dbsubcategoryList.contains(st)) {
                                SubCategory tmp = dbsubcategoryList.get(dbsubcategoryList.indexOf(st));
                                dbsubcategoryList.remove(tmp);
                                db.updateSubCategory(st);
                            } else {
                                db.addSubCategory(st);
                            }
                        }
                        for (SubCategory subcategory : dbsubcategoryList) {
                            db.deleteSubCategory(subcategory);
                        }
                        JSONArray array3 = obj2.getJSONArray("relation");
                        Relation st;
                        for (int i = 0; i < array3.length(); i++) {
                            JSONObject obj1 = array3.getJSONObject(i);
                            // New relations start selected, since the last argument is true. A
                            // relation already stored keeps its previous selected flag instead.
                            st = new Relation(obj1.getInt("relation_id"), obj1.getInt("category_id"),
                                    obj1.getInt("subcategory_id"), obj1.getInt("institute_id"), obj1.getString("institute_name"),true);
                            if (dbrelationList.contains(st)) {
                                Relation tmp = dbrelationList.get(dbrelationList.indexOf(st));
                                st.setSelected(tmp.isSelected());
                                dbrelationList.remove(tmp);
                                db.updateRelation(st);
                            } else {
                                db.addRelation(st);
                            }
                        }
                        for (Relation relation : dbrelationList) {
                            db.deleteRelation(relation);
                        }

                        // Runs after the subcategory sync, so favourites that point at removed
                        // subcategories are dropped.
                        updateFavourire();
                        // Reassigned on this worker thread, then read inside the UI runnable
                        // below.
                        parentListItems = db.getAllUniqueRelationGrouping();
                        db.getCategoriesCount();

                        CategoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tabs are rebuilt from the refreshed institutes, and then each
                                // fragment is told to reload its list.
                                if (parentListItems.size() > 0) {
                                    updateViewPager();
                                    for(Fragment fragment:mFragmentList){
                                        ((CategoryFragment)fragment).reloadList();
                                    }
                                    myContainer.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    noContents.setVisibility(View.VISIBLE);
                                    myContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }else {
                        loadFromLocal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or database exception also falls back to the stored data.
                    loadFromLocal();
                }
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Passes the status code to AppController.isAuthorized. The no-internet panel and the server's
     * message appear only when no groups are cached. In every case the spinner is hidden and the
     * tabs are still built from stored data.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(this,mStatusCode);
        if(parentListItems.size()==0) {
            noInternet.setVisibility(View.VISIBLE);
            myContainer.setVisibility(View.GONE);
            Communicate.showToast(this, response);
        }
        progressBar.setVisibility(View.GONE);
        loadFromLocal();
    }

    /**
     * Keeps the titles itself but the fragments in the activity's mFragmentList, so addFragment
     * appends to both to keep positions aligned.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Tears the pager down before setupViewPager builds it again. It removes the tabs and child
     * views, detaches the adapter, pops the whole back stack and clears the manager's fragment
     * list when there is one. Institutes are re-read through CategoryDbHandler, so tabs added or
     * removed by the sync show up.
     */
    private void updateViewPager() {
        tabLayout.removeAllTabs();
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }
        CategoryDbHandler db = new CategoryDbHandler(this);
        institueList.clear();
        institueList.addAll(db.getAllInstitutess());
        setupViewPager(viewPager, institueList);
    }

    /**
     * Reads the stored category groups into parentListItems, and hides the spinner at once when
     * there are any. Up is offered only when at least one subcategory is already selected.
     */
    private List<ParentListItem> generateList() {
        CategoryDbHandler db = new CategoryDbHandler(this);
        parentListItems = db.getAllUniqueRelationGrouping();
        if(parentListItems.size()>0) {
            progressBar.setVisibility(View.GONE);
        }
        if (atleatOneChecked()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return parentListItems;
    }

    /**
     * Keeps only the saved favourites that still match, by equals, an item among the stored
     * subcategories. It then rewrites the preference, or removes it when none remain. For example,
     * saved A and B against stored B and C leaves only B.
     */
    private void updateFavourire() {
        List<Item> savedFavourites = new ArrayList<>();
        // A stored value equal to ND counts as nothing saved, so the list stays empty.
        if (!SharedPref.getValueFromSharedPreference(this, "favourites").equals("ND")) {
            Gson gson = new Gson();
            savedFavourites = gson.fromJson(SharedPref.getValueFromSharedPreference(this, "favourites"), new TypeToken<List<Item>>() {
            }.getType());
        }
        Gson gson = new Gson();
        List<Item> myFavourites = new ArrayList<>();
        CategoryDbHandler db = new CategoryDbHandler(this);
        List<Item> itemList = db.getAllSubcategories();
        for (Item item : savedFavourites) {
            if (itemList.contains(item)) {
                myFavourites.add(item);
            }
        }
        if (myFavourites.isEmpty()) {
            SharedPref.removeValueFromSharedPreference(this, "favourites");
        } else {
            SharedPref.SetValueInSharedPreference(this, "favourites", gson.toJson(myFavourites));
        }
    }

    /**
     * Casts each group to Category and gives true when any subcategory in any group is selected.
     * The break ends only the inner loop, so later groups are still scanned. An empty list gives
     * false.
     */
    private boolean atleatOneChecked() {
        //check if atleast one item is selected
        boolean atleastOneSelected = false;
        Category c;
        for (ParentListItem item : parentListItems) {
            c = (Category) item;
            List<SubCategory> scList = c.getChildItemList();
            for (SubCategory sc : scList) {
                if (sc.isSelected()) {
                    atleastOneSelected = true;
                    break;
                }
            }

        }
        return atleastOneSelected;
    }

    /**
     * Gathers every tab's current list into parentListItems to check that something is selected;
     * if nothing is, it only shows a prompt. Otherwise it writes each subcategory's selected flag
     * under the institute id of the owning tab and prunes the favourites. It then opens
     * MenuActivity with CLEAR_TOP and the extra type set to actionSelectionChanged.
     */
    private void setPreferences() {
        CategoryDbHandler db;
        parentListItems.clear();
        for(Fragment fragment :mFragmentList){
            parentListItems.addAll(((CategoryFragment)fragment).getList());
        }
        if (atleatOneChecked()) {
            db = new CategoryDbHandler(this);
            for(Fragment fragment:mFragmentList) {
                for (ParentListItem item : ((CategoryFragment)fragment).getList())  {
                    Category c=(Category) item;
                        List<SubCategory> scList = c.getChildItemList();
                        for (SubCategory sc : scList) {
                            db.updateSelection(c, sc, sc.isSelected(),((CategoryFragment)fragment).getInstituteId());
                        }

                }
            }
            updateFavourire();
            Communicate.showToast(this, "Preferences Saved.");
            Intent myIntent = new Intent(this, MenuActivity.class);
            myIntent.putExtra("type", "actionSelectionChanged");
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        } else {
            Communicate.showToast(this, "Please select category.");
        }

    }



    /**
     * Returning false leaves the submit to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Reports every text change as handled.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        s.toLowerCase();
        return true;
    }


}
