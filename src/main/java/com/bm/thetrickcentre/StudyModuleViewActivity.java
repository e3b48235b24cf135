/*
 * Completes the passed module by requesting it again by id and copying its description, contents
 * and saved flag onto the same object. The adapter shows list, which never holds more than that
 * one module. A pull-to-refresh or a tap on the no-internet view repeats the same request, and
 * both callbacks reset the spinner, the refresh indicator and the error view.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.adapter.studyModules.StudyModuleCategoryAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One study module (extra "module", e.g. a subcategory row, which carries no description or
 * syllabus): fetches them by id from getModules and shows the module's card, whose "Go to module"
 * opens the syllabus in StudyModelDescription.
 */
public class StudyModuleViewActivity extends AppCompatActivity implements IWebService {
    /**
     * The object from the intent, updated in place by each reply and shown as the only row.
     */
    StudyModule module;
    /**
     * Cleared and refilled with module alone on each successful reply.
     */
    List<StudyModule> list = new ArrayList<>();
    StudyModuleCategoryAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    LinearLayout noInternet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_modules);
        module = (StudyModule) getIntent().getSerializableExtra("module");
        // The action bar comes from the theme here; unlike the tab screens, no Toolbar is set up.
        getSupportActionBar().setTitle(module.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StudyModuleCategoryAdapter(this, list, 0);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getModule();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error view for the full-screen spinner before retrying; whichever
                // callback answers hides the spinner again.
                noInternet.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getModule();
            }
        });
        getModule();
    }

    void getModule() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        // The id is sent as a one-element array, e.g. id 12 becomes "[12]", and limit is sent as
        // "0".
        params.put("moduleId", "[" + module.getId() + "]");
        params.put("limit", "0");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        WebService.makeWebServiceCall(this, AppController.SM_URL + "getModules", headers, params, "getModules");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Cleared first so the pull-to-refresh indicator stops whatever the reply holds.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        try {
            JSONArray array = new JSONObject(response).getJSONArray("data");
            // Only the first entry is read; an empty data array throws JSONException and shows the
            // retry view.
            JSONObject object = array.getJSONObject(0);
            module.setDescription(object.getString("study_module_content_description"));
            module.setContents(object.getJSONArray("study_module_content_json"));
            // The saved flag comes from the local database, not from the server, and is re-read on
            // each reply.
            module.setSelected(new StudyModulesDBHandler(this).isModuleSaved(module.getId()));
            // Clearing first keeps exactly one row however many times the screen is refreshed.
            list.clear();
            list.add(module);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            noInternet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The status code goes to isAuthorized first, then the retry view is shown.
        AppController.isAuthorized(this, mStatusCode);
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        noInternet.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back here, whereas the tab screens call finish().
            onBackPressed();
        }
        return true;
    }
}
