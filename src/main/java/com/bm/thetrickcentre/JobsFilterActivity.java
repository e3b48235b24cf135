/*
 * Lets the user pick job filters on two tabs, locations (states with their cities) and labels, and
 * hands the picks back to the calling screen. Typing in the search box and pressing search or
 * enter sends the keyword to a web service. processResponse parses the reply and pushes it into
 * the matching tab's list on the UI thread. Pressing Done gathers the checked cities from the
 * location tab and the shared labelFilterMap, turns both into JSON and returns them as result
 * extras. pageNo records the visible tab so that searching and list resets reach the right
 * fragment.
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.JobsLabelFragment;
import com.bm.thetrickcentre.fragments.JobsLocationFragment;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.City;
import com.bm.thetrickcentre.model.Labels;
import com.bm.thetrickcentre.model.States;
import com.bm.thetrickcentre.utils.Communicate;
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

public class JobsFilterActivity extends AppCompatActivity implements TextWatcher,IWebService {

    EditText search;
    public static List<Integer> locationFilterMap = new ArrayList<>();
    /**
     * Read only when Done is pressed, where it is sent as JSON under the "labelfilter" extra.
     */
    public static List<String> labelFilterMap = new ArrayList<>();
    Button btnDone;
    FilterViewPagerAdapter viewPagerAdapter;
    RelativeLayout searchContainer;
    /**
     * 0 means the Location tab and 1 the Label tab; onPageSelected keeps it current, and the key
     * listener and text watcher branch on it.
     */
    int pageNo = 0;
    /**
     * Emptied and refilled with the checked city ids on each Done press.
     */
    public static List<Integer> cityList = new ArrayList<>();
    /**
     * Both fragment fields hold the same instances the pager shows, taken from the adapter right
     * after setup, so the text watcher and the response handler update what is on screen.
     */
    JobsLocationFragment locationFragment;
    JobsLabelFragment labelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_fiter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Going back with the toolbar arrow returns RESULT_CANCELED with no extras, so the caller
        // gets no filters.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Inflated without a parent because the action bar adopts it as its custom view.
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.view_title, null);

        TextView titleTextView = viewActionBar.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.app_name));
        getSupportActionBar().setCustomView(viewActionBar);

        search = findViewById(R.id.search);
        searchContainer = findViewById(R.id.serachcontainer);
        // This activity is its own TextWatcher; only onTextChanged does work, resetting the
        // visible list once the box is emptied.
        search.addTextChangedListener(this);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Has to run before the two getItem calls below, which read the adapter's fragment list
        // and cast position 0 and position 1 to their fragment types.
        setupFilterViewPager(viewPager);
        locationFragment = (JobsLocationFragment) viewPagerAdapter.getItem(0);
        labelFragment = (JobsLabelFragment) viewPagerAdapter.getItem(1);
        // Tab captions come from the adapter's getPageTitle, so they are "Location" and "Label".
        tabLayout.setupWithViewPager(viewPager);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Gson gson = new Gson();

                JobsLocationFragment fragment = (JobsLocationFragment) viewPagerAdapter.getItem(0);
                List<ParentListItem> list = fragment.getParentList();
                // Each state's child list is cast to List<City> and collected, so the loop below
                // can walk every city of every state.
                List<List<City>>c = new ArrayList<>();
                c.clear();
                for (ParentListItem l:list){
                    List<City> li = ((List<City>)l.getChildItemList());
                    c.add(li);
                }
                // Cleared first so ids from an earlier press are not counted twice.
                cityList.clear();
                for (List<City> city : c) {
                    for (City ct : city) {
                        // For example, a state with cities 3 (checked) and 4, plus a state with
                        // city 7 (checked), gives cityList [3, 7], sent as the JSON text "[3,7]".
                        if (ct.isSelected()) {
                            cityList.add(ct.getId());
                        }
                    }
                }
                String json = gson.toJson(cityList);
                intent.putExtra("locationfilter", json);
                intent.putExtra("labelfilter", gson.toJson(labelFilterMap));
                // The caller gets RESULT_OK with both extras as JSON strings.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // pageNo changes before the box is cleared, so any text-change callback fired by
                // the clear acts on the newly shown tab.
                pageNo = position;
                search.getText().clear();
                // Whichever tab is now visible gets its full list back, dropping results left by
                // the last search.
                if (position == 0) {
                    JobsLocationFragment fragment = (JobsLocationFragment) viewPagerAdapter.getItem(0);
                    fragment.updateRecyclerviewAllClear();
                } else {
                    JobsLabelFragment fragment = (JobsLabelFragment) viewPagerAdapter.getItem(1);
                    fragment.clearAllFilter();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // A matching code hides the keyboard and, if the search applies, starts a request
                // for the visible tab.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == KeyEvent.KEYCODE_ENTER) {
                    AppController.hideKeyboard(JobsFilterActivity.this);
                    if (pageNo == 0) {
                        // Only trimmed keywords of two or more characters are sent: "a" is ignored
                        // and " ab " is sent as "ab".
                        if (search.getText().toString().trim().length() > 1)
                            getFilterLocation(search.getText().toString().trim());
                    } else if (pageNo == 1) {
                        if (search.getText().toString().trim().length() > 1)
                            getFilterLabel(search.getText().toString().trim());
                    }
                    // Returning true consumes the event; any other key returns false and is left
                    // to the default handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setupFilterViewPager(ViewPager viewPager) {
        // Pops every back stack entry, inclusive, before the adapter is built.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        viewPagerAdapter = new FilterViewPagerAdapter(getSupportFragmentManager());
        // Position 0 must stay the location fragment and position 1 the label fragment, because
        // getItem results are cast to those types. After a recreation the pager shows the pages
        // the fragment manager restored (found by the adapter's tags), so those are kept here.
        Fragment location = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment label = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        viewPagerAdapter.addFrag(location != null ? location : new JobsLocationFragment(), "Location");

        viewPagerAdapter.addFrag(label != null ? label : JobsLabelFragment.newInstance("Label", "label"), "Label");
        viewPager.setAdapter(viewPagerAdapter);
        // Asks the pager to redraw and re-measure once its adapter is set.
        viewPager.invalidate();
        viewPager.requestLayout();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A length below one means the box is empty, so the visible tab's full list is restored;
        // non-empty text leaves it alone until a search is submitted.
        if (pageNo == 0) {
            if (search.getText().length() < 1) {
                locationFragment.updateRecyclerviewAllClear();
            }
        } else if (pageNo == 1) {
            if (search.getText().length() < 1) {
                labelFragment.clearAllFilter();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Logs the raw reply before it is parsed.
        Log.e("CAREERSARTHI", response);
        // requestFor is the tag passed as the last argument of makeWebServiceCall, which picks the
        // parser.
        if (requestFor.equals("getSearchResultstatesAndCity")){
            try {
                // The shared state list is cleared before parsing, so a failed reply leaves it
                // empty without the tab being refreshed.
                JobsLocationFragment.list.clear();
                JSONObject jsonObject = new JSONObject(response);

                // A true "error" flag only shows a toast; the tab keeps what it was showing.
                if (jsonObject.getBoolean("error")) {
                    Communicate.showToast(JobsFilterActivity.this, getString(R.string.network_error));
                } else {
                    // Each entry of "data" is a state with state_id, state_title and a "cities"
                    // array whose items carry city_id and city_title.
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        States states = new States();
                        states.setId(object.getInt("state_id"));
                        states.setName(object.getString("state_title"));
                        JSONArray cityJsonArray = object.getJSONArray("cities");
                        // This local list is separate from the static cityList field, which it
                        // hides inside this loop.
                        List<City> cityList = new ArrayList<>();
                        for (int j = 0; j < cityJsonArray.length(); j++) {
                            JSONObject cityJsonObject = cityJsonArray.getJSONObject(j);
                            City city = new City();
                            city.setId(cityJsonObject.getInt("city_id"));
                            city.setCityName(cityJsonObject.getString("city_title"));
                            // The Location tab's own City is reused, so a city checked among the
                            // results is the one "Done" reads.
                            for (ParentListItem item : locationFragment.getParentList()) {
                                for (City shown : ((States) item).getChildItemList()) {
                                    // A city that is not in the Location tab keeps the fresh,
                                    // unchecked object just built.
                                    if (shown.getId() == city.getId()) city = shown;
                                }
                            }
                            cityList.add(city);
                        }
                        states.setmChildItemList(cityList);
                        JobsLocationFragment.list.add(states);
                    }
                    // Posted with runOnUiThread so the list is updated on the UI thread whichever
                    // thread delivers the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationFragment.updateRecyclerview(JobsLocationFragment.list);
                        }
                    });

                }
            } catch (JSONException e) {
                // A missing key or bad JSON ends up here; any states already added stay in the
                // shared list.
                e.printStackTrace();
                Communicate.showToast(JobsFilterActivity.this, getString(R.string.network_error));
            }
        }
        else if (requestFor.equals("getSearchResultLabels")){
            try {
                // The same labelsList object is cleared, refilled and handed to the label fragment
                // on each search.
                labelsList.clear();
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("error")){
                    Communicate.showToast(JobsFilterActivity.this, getString(R.string.network_error));
                }
                else {
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Labels labels = new Labels();
                        // Each entry of "data" gives labelId and labelTitle.
                        labels.setId(jsonObject.getInt("labelId"));
                        labels.setLabel(jsonObject.getString("labelTitle"));
                        labelsList.add(labels);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            labelFragment.updateRecyclerview(labelsList);
                        }
                    });
                }
            }catch (JSONException e) {
                e.printStackTrace();
                Communicate.showToast(JobsFilterActivity.this, getString(R.string.network_error));
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The error body itself becomes the toast text.
        Communicate.showToast(JobsFilterActivity.this,response);
    }

    /*
     * FILTER VIEW PAGER ADAPTER
     * */
    class FilterViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists grow together in addFrag, so one index gives both a page's fragment and
         * its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmenttitle = new ArrayList<>();

        public FilterViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the stored instance instead of building a new one, so the fragments cast
            // in onCreate are the ones the pager shows.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmenttitle.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmenttitle.get(position);
        }
    }

    /**
     * Kept between searches and filled by processResponse for the label tab.
     */
    List<Labels> labelsList = new ArrayList<>();
    /**
     * Sends the stored apiKey as Authorization, the device id and a fixed device type, with the
     * keyword as search_keyword; the tag matches the state-and-city branch of processResponse.
     */
    void getFilterLocation(String searchKey){
        HashMap<String,String>headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(JobsFilterActivity.this, "apiKey"));
        headers.put("Deviceid",Utility.getDeviceId(JobsFilterActivity.this));
        headers.put("Devicetype", "MOBILE");

        HashMap<String,String> params = new HashMap<>();
        params.put("search_keyword",searchKey);

        WebService.makeWebServiceCall(JobsFilterActivity.this, AppController.JOB_URL + "getSearchResultstatesAndCity",headers,params,"getSearchResultstatesAndCity");

    }

    /**
     * Same headers and parameter as the location search; the tag selects the label branch of
     * processResponse.
     */
    void getFilterLabel(String key){
        HashMap<String,String>headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(JobsFilterActivity.this, "apiKey"));
        headers.put("Deviceid",Utility.getDeviceId(JobsFilterActivity.this));
        headers.put("Devicetype", "MOBILE");

        HashMap<String,String> params = new HashMap<>();
        params.put("search_keyword",key);

        WebService.makeWebServiceCall(JobsFilterActivity.this, AppController.JOB_URL + "getSearchResultLabels",headers,params,"getSearchResultLabels");
    }
}
