/*
 * Shows a searchable, checkable list of languages, syncs it from the server into a local database
 * and saves the user's choices. onCreate binds checkList to a LanguageAdapter and calls
 * getAllLanguages, which sends the request from a worker thread; the result comes back through the
 * IWebService callbacks. On success processResponse, on its own thread, merges the server list
 * into the database, keeping stored selections, and posts the view switch to the UI thread. On a
 * server error, an exception or an error response it shows whatever is stored instead. Search
 * swaps in an adapter over a filtered list of the same Language objects, and Save writes them back
 * and returns to MenuActivity.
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

import com.bm.thetrickcentre.adapter.LanguageAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity implements IWebService, SearchView.OnQueryTextListener {
    /**
     * Result panels: myContainer holds the list, and noContents and noInternet are tappable retry
     * views; every load outcome sets them together with progressBar.
     */
    LinearLayout myContainer, noContents, noInternet;
    ProgressBar progressBar;
    /**
     * Master list behind the first adapter; emptied by getAllLanguages and processResponse and
     * refilled from the server or the database. Filtered search lists hold the same Language
     * objects.
     */
    private List<Language> checkList;
    LanguageDbHandler db;
    private RecyclerView mRecyclerView;
    /**
     * Starts as the adapter over checkList but is replaced by a new adapter on every query change.
     */
    private RecyclerView.Adapter mAdapter;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(LanguageActivity.this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreferences();
            }
        });
        checkList = new ArrayList<Language>();

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LanguageAdapter(checkList);
        mRecyclerView.setAdapter(mAdapter);

        db = new LanguageDbHandler(this);
        // Must run before getAllLanguages so the panel fields the response handlers switch are
        // already bound.
        initiateLoadingAndNoInternet();
        getAllLanguages();

    }

    private void initiateLoadingAndNoInternet() {
        myContainer = (LinearLayout) findViewById(R.id.my_container);
        // Reassigns progressBar from the toolbar spinner set in onCreate to the fullscreen
        // spinner; every later visibility change affects only this one.
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: hide every panel, show the spinner and reload; the noContents listener
                // below does the same.
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getAllLanguages();
            }
        });

        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getAllLanguages();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.education, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // searchView is set only here, once the menu exists; setPreferences later clears this
        // view's query.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true so the search item is allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggle: if no language is selected, select all; if any is, clear all. With 3 languages
        // and 1 checked, one tap unchecks all 3. It walks checkList but refreshes mAdapter, which
        // may be a filtered adapter; its rows share the same objects, so they redraw with the new
        // state.
        if (item.getItemId() == R.id.action_toggle) {
            if (!atleatOneChecked()) {
                for (Language language : checkList) {
                    language.setIsSelected(1);
                }
            } else {
                for (Language language : checkList) {
                    language.setIsSelected(0);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops at the first language with isSelected == 1; an empty checkList yields false, so with
     * nothing loaded the toggle selects all and Save refuses.
     */
    private boolean atleatOneChecked() {
        boolean atleastOneSelected = false;
        for (Language language : checkList) {
            if (language.getIsSelected() == 1) {
                atleastOneSelected = true;
                break;
            }
        }
        return atleastOneSelected;
    }

    /**
     * Saving needs at least one selected language. Clearing the query first puts the adapter back
     * over the whole checkList, so every language is written, not only a search's filtered subset.
     */
    private void setPreferences() {
        if (atleatOneChecked()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            LanguageDbHandler db = new LanguageDbHandler(this);
            List<Language> stList = ((LanguageAdapter) mAdapter).getList();
            for (Language language : stList) {
                db.updateLanguage(language);
            }
            Communicate.showToast(this, "Preferences Saved.");
            Intent myIntent = new Intent(this, MenuActivity.class);
            myIntent.putExtra("type", "actionSelectionChanged");
            // CLEAR_TOP removes the activities above an existing MenuActivity in the task, so this
            // screen is not left behind it.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        } else {
            Communicate.showToast(this, "Please select language.");
        }
    }

    @Override
    public void processResponse(final String response, int mStatusCode, String requestFor) {
        // When a list is already shown the spinner is hidden at once; otherwise it stays until the
        // worker thread posts a result.
        if (checkList.size() > 0)
            progressBar.setVisibility(View.GONE);

        // JSON parsing and database writes run on a new thread, off the UI thread; every view
        // change is posted back with runOnUiThread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(response);
                    // error false means the server list is authoritative: checkList is rebuilt
                    // from it and the database is brought in line.
                    if (!obj.getBoolean("error")) {
                        checkList.clear();
                        LanguageDbHandler db = new LanguageDbHandler(LanguageActivity.this);
                        List<Language> dbList = db.getAllLanguagess();
                        JSONArray array = obj.getJSONArray("language");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            // Each server row starts unselected; a stored match below supplies its
                            // real selection.
                            Language st = new Language(obj1.getInt("id"), obj1.getString("title"), obj1.getInt("sort_order"), 0);
                            // Matching uses Language.equals. A matched stored row gives its
                            // selection, is updated and is removed from dbList, so dbList ends
                            // holding only rows the server no longer sends. Example, if ids decide
                            // equality: stored 1, 2, 3 and server 2, 3, 4 gives 2 and 3 updated
                            // with their selections, 4 added unselected, and 1 deleted below.
                            if (dbList.contains(st)) {
                                Language tmp = dbList.get(dbList.indexOf(st));
                                st.setIsSelected(tmp.getIsSelected());
                                dbList.remove(tmp);
                                db.updateLanguage(st);
                            } else {
                                db.addLanguage(st);
                            }
                            checkList.add(st);
                        }
                        // Leftover stored rows are absent from the server list and are deleted.
                        for (Language language : dbList) {
                            db.deleteLanguage(language);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty server list shows the noContents retry panel instead of
                                // the list.
                                if (checkList.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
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
                        // showBackArrow posts to the UI thread itself, so calling it from this
                        // worker thread is allowed.
                        showBackArrow();
                    } else {
                        // The server reported an error: fall back to the stored languages, read
                        // here on the worker thread.
                        final List<Language> languageListDb = db.getAllLanguagess();
                        // Views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends without clearing, since getAllLanguages emptied
                                // checkList before sending the request. No stored rows means the
                                // noInternet retry panel is shown.
                                checkList.addAll(languageListDb);
                                progressBar.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                                if (checkList.size() > 0) {
                                    noContents.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    myContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noContents.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                    myContainer.setVisibility(View.GONE);
                                }
                            }
                        });
                        showBackArrow();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or writing, such as a missing key, takes the
                    // same stored-list fallback.
                    final List<Language> languageListDb = db.getAllLanguagess();
                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkList.addAll(languageListDb);
                            progressBar.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            if (checkList.size() > 0) {
                                noContents.setVisibility(View.GONE);
                                noInternet.setVisibility(View.GONE);
                                myContainer.setVisibility(View.VISIBLE);
                            } else {
                                noContents.setVisibility(View.GONE);
                                noInternet.setVisibility(View.VISIBLE);
                                myContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                    showBackArrow();
                }
            }

        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Hands the status code to AppController.isAuthorized first, then shows the stored
        // languages the same way as the fallbacks above.
        AppController.isAuthorized(this, mStatusCode);
        List<Language> languageListDb = db.getAllLanguagess();
        checkList.addAll(languageListDb);
        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        if (checkList.size() > 0) {
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
            myContainer.setVisibility(View.VISIBLE);
        } else {
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            myContainer.setVisibility(View.GONE);
        }
        showBackArrow();
    }


    /**
     * Refreshes the adapter and turns on the Up arrow once any language is selected; nothing here
     * turns it off. It posts to the UI thread, so any thread may call it.
     */
    void showBackArrow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                if (atleatOneChecked()) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });
    }

    private void getAllLanguages() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Emptied before the request so a reload or retry does not append a second copy of
                // the list.
                checkList.clear();
                Map<String, String> params = new HashMap<>();
                // mobile and apiKey come from shared preferences, which LoginActivity stores at
                // sign-in; apiKey goes out as the Authorization header.
                params.put("mobile", SharedPref.getValueFromSharedPreference(LanguageActivity.this, "mobile"));
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", SharedPref.getValueFromSharedPreference(LanguageActivity.this, "apiKey"));
                headers.put("Deviceid", Utility.getDeviceId(LanguageActivity.this));
                headers.put("Devicetype", "MOBILE");
                // The reply arrives in processResponse or processErrorResponse; the tag "language"
                // is passed, but processResponse does not check it.
                WebService.makeWebServiceCall(LanguageActivity.this, AppController.NEWS_URL + "getLanguages", headers, params, "language");
            }

        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Case-insensitive substring match: query "EN" becomes "en" and keeps both English and
        // French; an empty query keeps every language.
        String s = query.toLowerCase();
        List<Language> filteredList = new ArrayList<>();
        for (int i = 0; i < checkList.size(); i++) {
            final String text = checkList.get(i).getName().toLowerCase();
            if (text.contains(s)) {
                filteredList.add(checkList.get(i));
            }
        }
        // After this, mAdapter points to the filtered adapter, which the toggle then uses; save
        // clears the query first. The filtered list shares its Language objects with checkList,
        // so selections made in it also change checkList.
        mAdapter = new LanguageAdapter(filteredList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return true;
    }


}
