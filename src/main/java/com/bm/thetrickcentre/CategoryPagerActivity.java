/*
 * Shows the subcategories of one news category as swipeable tabs, each backed by a NewsFragment,
 * and lets the user mark or unmark the current tab as a favourite. onCreate resolves the category
 * from the launching intent, then getNewsCategories sends the selected relations and languages to
 * the server. processResponse fills subCategories, builds the pager and calls getAllFavourites to
 * load the stored favourites. The isFavourite flag is set on page changes and menu actions, and
 * onPrepareOptionsMenu reads it to choose which of the two favourite menu items is shown.
 * Favourites persist in shared preferences under "favourites" as a JSON list of Item.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.NewsFragment;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPagerActivity extends AppCompatActivity implements IWebService {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab data in pager order: tab N shows subCategories.get(N), so this list and the adapter must
     * always be rebuilt together.
     */
    List<Item> subCategories;

    CategoryDbHandler db;

    Item category;
    Item subcategory;
    String type;

    /**
     * Both are captured in onCreateOptionsMenu, and onPrepareOptionsMenu keeps exactly one of the
     * pair visible.
     */
    MenuItem markFavouriteMenuItem;
    MenuItem removeFavouriteMenuItem;

    /**
     * True when the current tab is in favourites; onPrepareOptionsMenu reads it on every menu
     * refresh.
     */
    private boolean isFavourite = false;
    /**
     * Starts empty and is replaced by the deserialised list in getAllFavourites; the null checks
     * elsewhere allow for Gson returning null.
     */
    List<Item> favourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        db = new CategoryDbHandler(this);

        // The "type" extra decides how the category is found. "category" passes it directly.
        // "subcategory" passes an item under the "favourite" key, and the local database then
        // looks up its parent. Any other value leaves category null. A null type throws on equals.
        final Intent i = getIntent();
        type = i.getStringExtra("type");
        if (type.equals("category")) {
            category = (Item) i.getSerializableExtra("category");
        } else if (type.equals("subcategory")) {
            subcategory = (Item) i.getSerializableExtra("favourite");
            CategoryDbHandler db = new CategoryDbHandler(CategoryPagerActivity.this);
            category = db.getCategoryFromRelation(subcategory);
        }

        favourites = new ArrayList<>();
        subCategories = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // On the subcategory path an adapter is attached while subCategories is still empty;
        // processResponse later replaces it with a filled one.
        if (type.equals("subcategory")) {
            setupViewPager(viewPager);
        }


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Loads the tabs asynchronously, and the pager is filled in processResponse.
        getNewsCategories();
    }

    /**
     * Builds the tabs from the local database instead of the server, then selects the launching
     * subcategory and loads favourites.
     */
    void getCategoriesFromLocal() {
        subCategories = db.getAllSubcategoriesUnder(category.getId());
        setupViewPager(viewPager);
        viewPager.setCurrentItem(subCategories.indexOf(subcategory));
        getAllFavourites();
    }

    /**
     * Relation and language ids are sent as Gson JSON arrays; for example, selected relations 3
     * and 7 become "[3,7]". With no selected relation no request is made, so neither tabs nor a
     * toast appear. An empty language list is still sent, as "[]".
     */
    void getNewsCategories() {
        // get all selected relations
        ArrayList<Integer> relationArray = new ArrayList<>();
        CategoryDbHandler rDb = new CategoryDbHandler(this);
        List<Relation> myRelation = rDb.getAllRelation();
        // iterate through each relation
        for (Relation relation : myRelation) {
            if (relation.isSelected())
                relationArray.add(relation.getId());
        }

        // get all selected languages
        ArrayList<Integer> languageArray = new ArrayList<>();
        LanguageDbHandler lDb = new LanguageDbHandler(this);
        List<Language> languages = lDb.getSelectedLanguagess();
        // iterate through each language
        for (Language lang : languages) {
            // Only languages whose flag equals 1 are counted, even from the list of selected
            // languages.
            if (lang.getIsSelected() == 1)
                languageArray.add(lang.getId());
        }

        // now request for news categories
        if (relationArray.size() > 0) {
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
            params.put("language", gson.toJson(languageArray));
            params.put("relation", gson.toJson(relationArray));
            // category must be non-null here, which only the "category" and "subcategory" launch
            // paths provide.
            params.put("categoryId", String.valueOf(category.getId()));
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(this));
            headers.put("Devicetype", "MOBILE");
            WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getNewsSubCategories", headers, params, "getNewsSubCategories");
        }

    }

    /**
     * Creates a fresh adapter from the whole subCategories list, with one NewsFragment per item
     * filtered by its comma ids and titled with its title. It also registers a listener that
     * recomputes isFavourite for each newly selected tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (Item category : subCategories) {
            adapter.addFragment(NewsFragment.newInstanceCommaIds(category.getCommaIds(), "section"), category.getTitle());
        }
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // contains uses Item equality, so a tab counts as a favourite when an equal Item is
            // stored. invalidateOptionsMenu exists only from Honeycomb, hence the version check,
            // and it leads to onPrepareOptionsMenu.
            @Override
            public void onPageSelected(int position) {
                // check if the selected item is marked as favourite
                if (favourites != null && favourites.contains(subCategories.get(position))) {
                    isFavourite = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        invalidateOptionsMenu();
                    }
                } else {
                    isFavourite = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Only the getNewsSubCategories reply is handled. Each data entry becomes an Item holding
        // just its comma ids and title, appended to subCategories. The tab then selected is the
        // one found by indexOf, which uses Item equality with subcategory.
        if (requestFor.equals("getNewsSubCategories")) {
            // process the response for sub categories
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("error")) {
                    Communicate.showToast(getApplicationContext(), "No categories");
                } else {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i=0; i<array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Item item = new Item();
                        item.setCommaIds(object.getString("categories_id"));
                        item.setTitle(object.getString("category_title"));
                        subCategories.add(item);
                    }
                    // A reply without error but with an empty data array shows the same toast as a
                    // failure.
                    if (subCategories.size() == 0) {
                        Communicate.showToast(getApplicationContext(), "No categories");
                    } else {
                        setupViewPager(viewPager);
                        viewPager.setCurrentItem(subCategories.indexOf(subcategory));
                        getAllFavourites();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key ends here, leaving any items parsed so far in
                // subCategories without building the pager.
                e.printStackTrace();
                Communicate.showToast(getApplicationContext(), "No categories");
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        Communicate.showToast(getApplicationContext(), "No categories");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category_pager, menu);
        // These references must be set before onPrepareOptionsMenu runs, because it dereferences
        // them.
        markFavouriteMenuItem = menu.findItem(R.id.action_mark_favourite);
        removeFavouriteMenuItem = menu.findItem(R.id.action_remove_favourite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Gson gson = new Gson();
        switch (item.getItemId()) {
            // Shown while isFavourite is true. Selecting it removes the current tab from
            // favourites, saves the list as JSON and clears the flag so the menu swaps items.
            case R.id.action_mark_favourite:
                favourites.remove(favourites.indexOf(subCategories.get(viewPager.getCurrentItem())));
                SharedPref.SetValueInSharedPreference(CategoryPagerActivity.this, "favourites", gson.toJson(favourites));
                isFavourite = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.action_remove_favourite:
                // This item is visible only while the page is not a favourite, so it adds the
                // page. Before any page has loaded there is none to add.
                if (subCategories.isEmpty()) {
                    return true;
                }
                favourites.add(subCategories.get(viewPager.getCurrentItem()));
                SharedPref.SetValueInSharedPreference(CategoryPagerActivity.this, "favourites", gson.toJson(favourites));
                isFavourite = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                return true;
            case android.R.id.home:
                // go back to the news screen
                Intent myIntent = new Intent(CategoryPagerActivity.this, DashboardActivity.class);
                // CLEAR_TOP reuses an existing DashboardActivity in the stack. The extra marks that
                // favourites may have changed.
                myIntent.putExtra("type", "actionFavouriteChanged");
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after each invalidateOptionsMenu call and shows whichever of the two items matches
     * isFavourite.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // check if the item is favourite
        if (isFavourite) {
            removeFavouriteMenuItem.setVisible(false);
            markFavouriteMenuItem.setVisible(true);
        } else {
            removeFavouriteMenuItem.setVisible(true);
            markFavouriteMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Fragments and titles sit in two parallel lists that addFragment keeps the same length, so
     * one position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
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
     * Parses the stored favourites unless the stored value is "ND". It then sets isFavourite only
     * if the current tab is a favourite and never clears it. Reading subCategories at the current
     * index needs a non-empty list.
     */
    private void getAllFavourites() {
        if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "favourites").equals("ND")) {
            Gson gson = new Gson();
            favourites = gson.fromJson(SharedPref.getValueFromSharedPreference(getApplicationContext(), "favourites"), new TypeToken<List<Item>>() {
            }.getType());
        }
        int index = viewPager.getCurrentItem();
        if (favourites != null && favourites.contains(subCategories.get(index))) {
            isFavourite = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * After the default back handling, starts MenuActivity with CLEAR_TOP and the
     * favourites-changed extra, while the Up button goes to DashboardActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // go back to the menu screen
        Intent myIntent = new Intent(CategoryPagerActivity.this, MenuActivity.class);
        myIntent.putExtra("type", "actionFavouriteChanged");
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

}
