/*
 * Shows a paged list of study modules for the subcategory passed in the intent extra "item",
 * fetching each page from the web service and drawing it through SubCategoryAdapater. A request
 * starts in onCreate, on pull-to-refresh, when the scroll listener reports the end of the list,
 * and on a tap on either empty-state panel. Replies return through the IWebService callbacks,
 * which append parsed modules to the shared list and choose which one of the spinner, list,
 * no-contents panel or no-internet panel is visible. The size of that list is the key piece of
 * shared state: it is sent with each request and decides whether a failure replaces the whole
 * screen.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.SubCategoryAdapater;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryModules extends AppCompatActivity implements IWebService {

    List<StudyModule> list;
    SubCategoryAdapater subCategoryAdapater;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noInternet, noContents;
    ProgressBar progressBar;
    Item item;
    EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_modules);

        // The extras must hold a Serializable "item"; its title sets the action bar and its id
        // goes into every request, so a missing extra fails here in onCreate.
        item = (Item) getIntent().getExtras().getSerializable("item");

        list = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(item.getTitle());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given this same list instance, which is only ever cleared or appended to
        // and never reassigned, so notifyDataSetChanged is enough to show changes.
        subCategoryAdapater = new SubCategoryAdapater(this, list);
        recyclerView.setAdapter(subCategoryAdapater);

        // The page number is ignored because the next request is positioned by list.size() inside
        // getModulesBySubCategoery.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                getModulesBySubCategoery();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        initiateLoadingAndNoInternet();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list before requesting makes the request send a limit of "0", so
                // the reply rebuilds the list instead of appending after the old rows.
                list.clear();
                subCategoryAdapater.notifyDataSetChanged();
                scrollListener.resetValues();
                getModulesBySubCategoery();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        getModulesBySubCategoery();
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        // The panels are only made visible while the list is empty, so retrying from here reloads
        // from the start without clearing anything.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getModulesBySubCategoery();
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
                getModulesBySubCategoery();
            }
        });
    }

    /**
     * Sends the stored mobile number, the subcategory id and the number of modules already held as
     * "limit"; for example, with 20 rows loaded the value is "20". The Authorization header
     * carries the stored apiKey. The reply comes back asynchronously through processResponse or
     * processErrorResponse.
     */
    void getModulesBySubCategoery() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("subcategoryId", String.valueOf(item.getId()));
        params.put("limit", String.valueOf(list.size()));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        // The last argument is the tag that processResponse compares against, so it must match the
        // string checked there.
        WebService.makeWebServiceCall(this, AppController.SM_URL + "getSubcategoryModules", headers, params, "getSubcategoryModules");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the home arrow is handled entirely here by going back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // The refresh indicator is stopped for every reply, whatever its tag.
        swipeRefreshLayout.setRefreshing(false);
        if (requestFor.equals("getSubcategoryModules")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A true "error" flag replaces the whole screen with the no-contents panel only
                // when nothing is loaded yet; earlier pages stay on screen.
                if (jsonObject.getBoolean("error")) {
                    if (list.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Each element must carry all seven keys; a missing or mistyped one throws
                    // from getInt or getString and jumps to the catch block after the earlier
                    // elements were already added.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        StudyModule studyModule = new StudyModule();
                        studyModule.setId(object.getInt("study_module_content_id"));
                        studyModule.setName(object.getString("study_module_content_heading"));
                        studyModule.setInstituteId(object.getInt("study_module_content_institute_id"));
                        studyModule.setThumbnail(object.getString("study_module_content_imagename"));
                        studyModule.setLanguage(object.getString("language_title"));
                        studyModule.setInstituteName(object.getString("institute"));
                        studyModule.setPriceFlag(object.getInt("price_flag"));
                        list.add(studyModule);
                    }
                    // The size includes earlier pages, so an empty page after loaded rows keeps
                    // the list showing; only an empty first page shows the no-contents panel.
                    if (list.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        subCategoryAdapater.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed shows the no-internet panel only when nothing is
                // loaded yet; otherwise the modules parsed before the bad field are shown too.
                if (list.size() == 0) {
                    progressBar.setVisibility(View.GONE);
                    noContents.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    subCategoryAdapater.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // A failed call stops the refresh indicator, and only when nothing is loaded does it show
        // the no-internet panel; with rows already shown the screen is left as it was.
        swipeRefreshLayout.setRefreshing(false);
        if (list.size() == 0) {
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }
}
