/*
 * Loads one category's study modules page by page from a web service and shows them in a list with
 * pull-to-refresh, retry views and a button that jumps to the top or bottom. getCategoryModules
 * sends the current list size as the offset, together with the selected language ids.
 * processResponse appends the parsed modules to the shared list and chooses which of the spinner,
 * no-contents, no-internet or list views is shown. The loadingPage flag is set before each request
 * and cleared in both reply callbacks, so scroll and button taps send nothing while a request is
 * pending. Pull-to-refresh empties the list first, so its request starts again from offset zero.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.StudyModuleCategoryAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyModuleCategoryActivity extends AppCompatActivity implements IWebService{
    Categories categories;
    List<StudyModule> list;
    StudyModulesDBHandler dbHandler;
    ProgressBar progressBar;
    LinearLayout noInternet,noContents;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerOnScrollListener scrollListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studuy_module_category);
        // The "categories" extra must be a Categories object; its id keys every request and the
        // adapter, and its title becomes the bar title.
        categories = (Categories)getIntent().getExtras().getSerializable("categories");
        getSupportActionBar().setTitle(categories.getCategoryTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fab sits at 180 after a downward scroll, so a tap then jumps to the top and
                // turns it to 360. Any other angle jumps to the last row and asks for the next
                // page. The check is exact, so a tap made while the rotation is still animating
                // takes the bottom branch.
                if (fab.getRotation()==180){
                    layoutManager.scrollToPosition(0);
                    rotateFabUp();
                }else {
                    layoutManager.scrollToPosition(list.size() - 1);
                    // A page already asked for is not asked for again at the same offset.
                    if (!loadingPage)
                        getCategoryModules();
                }


            }
        });

        dbHandler = new StudyModulesDBHandler(this);

        mAdapter = new StudyModuleCategoryAdapter(this,list,categories.getCategoryId());
        recyclerView.setAdapter(mAdapter);

        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                if (!loadingPage)
                    getCategoryModules();
            }

            // Turns the fab while the user scrolls down.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls turn the fab; scrolling up leaves it as it is until the
                // fab is tapped.
                if (dy > 0) {
                    rotateFabDown();
                }
            }
        };


        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the list first makes the next request send limit 0, so the
                        // refresh reloads from the start; the scroll listener is reset before the
                        // request goes out.
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                        scrollListener.resetValues();
                        getCategoryModules();
                    }
                }
        );



        //set load more listener for the RecyclerView adapter
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        initiateLoadingAndNoInternet();
        getCategoryModules();

    }

    FloatingActionButton fab;
    LinearLayoutManager layoutManager;
    StudyModuleCategoryAdapter mAdapter;
    // True from a page request until its reply or failure arrives.
    boolean loadingPage;
    void getCategoryModules(){
        // Only language rows with isSelected equal to 1 are sent, as a JSON array: selected ids 2
        // and 5 give "[2,5]", and none selected gives "[]".
        ArrayList<Integer> languageArray = new ArrayList<>();
        LanguageDbHandler db = new LanguageDbHandler(this);
        List<Language> myLanguages = db.getAllLanguagess();
        if (myLanguages!=null && myLanguages.size()>0){
            for (Language lang:myLanguages){
                if (lang.getIsSelected() == 1) {
                    languageArray.add(lang.getId());
                }
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("categoryId", String.valueOf(categories.getCategoryId()));
        // "limit" carries the number of modules already loaded and serves as the offset; with 20
        // modules loaded, the next request sends "20".
        params.put("limit", String.valueOf(list.size()));
        params.put("language", new Gson().toJson(languageArray));
        HashMap<String, String> headers = new HashMap<>();
        // Each request carries the stored apiKey and the device id as headers, and the stored
        // mobile number in the body.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this,"apiKey"));
        headers.put("Deviceid",Utility.getDeviceId(this));
        headers.put("Devicetype","MOBILE");
        Log.e("CAREERSARTHI",params.toString());
        // Set just before sending, so the scroll and fab handlers skip further requests until a
        // reply or error arrives.
        loadingPage = true;
        WebService.makeWebServiceCall(this, AppController.SM_URL+"getCategoryModules",headers, params, "getCategoryModules");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;

    }




    /**
     * Both retry views hide everything but the spinner and request again without clearing the
     * list. These views are only shown while the list is empty, so the retry sends offset 0.
     */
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
                getCategoryModules();
            }
        });

        //No Contents
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getCategoryModules();
            }
        });
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Stops the refresh spinner on every reply, before the request type is checked.
        swipeRefreshLayout.setRefreshing(false);
        if (requestFor.equals("getCategoryModules")) {
            // Cleared before parsing, so a reply that fails to parse still allows the next
            // request.
            loadingPage = false;
            try {
                Log.e("CAREERSARTHI",response);
                JSONObject jsonObject = new JSONObject(response);
                // The error flag replaces the screen with the no-contents view only when nothing
                // is loaded yet; otherwise the loaded items stay on screen.
                if (jsonObject.getBoolean("error")) {
                    if (list.size()==0){
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                }else {

                    // Every item needs all the fields read below. A missing or mistyped field
                    // throws JSONException part way through, which leaves the items parsed before
                    // it in the list.
                    JSONArray array = jsonObject.getJSONArray("data");

                    for (int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        StudyModule studyModule = new StudyModule();
                        studyModule.setId(object.getInt("study_module_content_id"));
                        studyModule.setName(object.getString("study_module_content_heading"));
                        studyModule.setInstituteId(object.getInt("study_module_content_institute_id"));

                        studyModule.setThumbnail(object.getString("study_module_content_imagename"));
                        studyModule.setLanguage(object.getString("language_title"));
                        studyModule.setInstituteName(object.getString("institute"));
                        studyModule.setPriceFlag(object.getInt("price_flag"));
                        studyModule.setDescription(object.getString("study_module_content_description"));
                        studyModule.setContents(object.getJSONArray("study_module_content_json"));
                        // The saved state comes from the local database, looked up by module id at
                        // parse time.
                        studyModule.setSelected(dbHandler.isModuleSaved(object.getInt("study_module_content_id")));
                        list.add(studyModule);
                    }

                    // An empty first page shows no-contents. An empty later page leaves the
                    // already loaded list on screen and redraws it.
                    if (list.size()==0){
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (array.length()==0){

                    }


                    // With exactly one module the fab is hidden; any other count shows it,
                    // including zero while the no-contents view is up.
                    if (list.size() == 1) {
                        fab.hide();
                    } else {
                        fab.show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // A failed parse shows no-internet only when nothing is loaded yet; otherwise the
                // loaded items, and those parsed before the bad field, stay on screen.
                if (list.size()==0){
                    progressBar.setVisibility(View.GONE);
                    noContents.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }



            }

        }



    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        swipeRefreshLayout.setRefreshing(false);
        loadingPage = false;
        // With items already loaded, a network error leaves the list on screen; only an empty list
        // switches to the no-internet view.
        if (list.size()==0){
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the fab to 360 degrees over 100 ms with a slight overshoot. Because 360 is not 180,
     * the next tap scrolls to the bottom.
     */
    void rotateFabUp(){
        OvershootInterpolator interpolator = new OvershootInterpolator();
        ViewCompat.animate(fab)
                .rotation(360)
                .withLayer()
                .setDuration(100)
                .setInterpolator(interpolator)
                .start();
    }

    /**
     * Turns the fab to 180, the angle the tap handler checks before scrolling to the top. It is
     * called on each downward scroll event.
     */
    void rotateFabDown(){
        OvershootInterpolator interpolator = new OvershootInterpolator();
        ViewCompat.animate(fab)
                .rotation(180)
                .withLayer()
                .setDuration(100)
                .setInterpolator(interpolator)
                .start();
    }


}
