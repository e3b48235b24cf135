/*
 * A blocking start-up screen that downloads the qualification list and the category data into
 * local SQLite tables. Afterwards it opens MenuActivity, or just closes when launched with
 * isInstituteAdded. Progress lives in shared preferences: each list's flag becomes "YES" once it
 * is stored, so Intilize only requests lists not yet marked, and the reload button reruns it after
 * a failure. Each reply is parsed on its own new thread, and a successful save calls the
 * synchronized NavigateToHome, which moves on once both flags are "YES". A server refusal, a parse
 * failure or a network error shows the retry view through onError on the UI thread.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.customControls.BoldTextView;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavePreferencesActivity extends AppCompatActivity implements IWebService {
    /**
     * Shared-preference keys. Each list flag is written "YES" after its data is stored and "NO"
     * after a failed parse, and the checks here compare against "YES" only.
     */
    static final String SP_KEY_isCategoerySave = "isCategoerySave";
    static final String SP_KEY_isEducationSave = "isEducationSave";
    static final String SP_KEY_SavedPreference = "SavedPreference";

    BoldTextView intilizingText;
    TextView waitmovement;
    ProgressBar progressBar;
    ImageView reload;

    /**
     * Restored by Intilize after onError has replaced them with failure strings.
     */
    final String intilizing = "Initializing...";
    final String wait = "Please wait a moment";

    /**
     * Read from the intent extra, with false as the default; when true, the screen closes on
     * completion instead of opening MenuActivity.
     */
    boolean isInstituteAdded;
    /**
     * Guarded by NavigateToHome's lock, so that method moves on at most once per instance even
     * when both replies finish together.
     */
    boolean navigated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().hide();

        isInstituteAdded = getIntent().getBooleanExtra("isInstituteAdded", false);

        intilizingText = (BoldTextView) findViewById(R.id.initilizing);
        waitmovement = (TextView) findViewById(R.id.waitmovement);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        reload = (ImageView) findViewById(R.id.reload);

        // Reload becomes visible only after onError. Tapping it reruns Intilize, which resends
        // only the requests whose flag is not yet "YES".
        reload.setClickable(true);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intilize();
            }
        });

        Intilize();


        if (SharedPref.getValueFromSharedPreference(this, SP_KEY_isEducationSave).equals("YES") &&
                SharedPref.getValueFromSharedPreference(this, SP_KEY_isCategoerySave).equals("YES")) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SharedPref.SetValueInSharedPreference(SavePreferencesActivity.this, SP_KEY_SavedPreference, "YES");
                            if (isInstituteAdded) {
                                SavePreferencesActivity.this.finish();
                            } else {
                                startActivity(new Intent(SavePreferencesActivity.this, MenuActivity.class));
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Resets the waiting view, then sends a request for each list not yet marked "YES", so both
     * requests can be in flight at once. When both flags are already "YES", no request goes out
     * and the screen moves on at once, without passing through NavigateToHome.
     */
    private void Intilize() {
        intilizingText.setText(intilizing);
        waitmovement.setText(wait);
        reload.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (!SharedPref.getValueFromSharedPreference(this, SP_KEY_isEducationSave).equals("YES")) {
            getAllEducations();
        }

        if (!SharedPref.getValueFromSharedPreference(this, SP_KEY_isCategoerySave).equals("YES")) {
            getCategories();
        }

        if (SharedPref.getValueFromSharedPreference(this, SP_KEY_isCategoerySave).equals("YES") &&
                SharedPref.getValueFromSharedPreference(this, SP_KEY_isEducationSave).equals("YES")) {

            if (isInstituteAdded) {
                finish();
            } else {
                startActivity(new Intent(this, MenuActivity.class));
            }
        }
    }

    /**
     * Swaps in the failure messages and shows reload in place of the spinner. It touches views, so
     * callers on worker threads post it with runOnUiThread.
     */
    void onError() {
        intilizingText.setText(getResources().getString(R.string.failed));
        waitmovement.setText(getResources().getString(R.string.initilizing_failed));
        reload.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests the qualification list for the stored mobile number; the reply comes back to
     * processResponse under the tag "qualification".
     */
    private void getAllEducations() {

        // Prepare Get All Educations
        Map<String, String> params = new HashMap<>();

        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));

        // Add Header
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        // Send Request
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getQualifications", headers, params, "qualification");
    }


    /**
     * Sends the ids of every institute in the local institute table, with the reply tagged
     * "categories".
     */
    private void getCategories() {

        // Get Institutes
        InstituteDbHandler db1 = new InstituteDbHandler(this);

        List<Institute> institueList = db1.getAllInstitutess();

        // Prepare Institutes ID Array
        Gson gson = new Gson();

        // Each id is written as a string at the institute's list position. For example, institutes
        // with ids 4 and 9 give instituteIds ["4","9"] after Gson, and an empty table sends [].
        String[] institute = new String[institueList.size()];
        for (Institute ins : institueList) {
            institute[institueList.indexOf(ins)] = "" + ins.getId();
        }

        // Prepare Get Categories Param
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("instituteIds", gson.toJson(Arrays.asList(institute)).toString());

        // Add Header
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        // Send Request
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getCategories", headers, params, "categories");
    }

    /**
     * Called from both worker threads after each save. Only the first call that finds both flags "YES"
     * moves on, so the two replies may arrive in either order.
     */
    synchronized void NavigateToHome() {
        if (!navigated && SharedPref.getValueFromSharedPreference(this, SP_KEY_isEducationSave).equals("YES") &&
                SharedPref.getValueFromSharedPreference(this, SP_KEY_isCategoerySave).equals("YES")) {
            // Set while the lock is still held, so a second caller sees it and skips the move.
            navigated = true;
            SharedPref.SetValueInSharedPreference(this, SP_KEY_SavedPreference, "YES");

            // NavigateToHome is called from worker threads, so finish and startActivity are posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isInstituteAdded) {
                        SavePreferencesActivity.this.finish();
                    } else {
                        startActivity(new Intent(SavePreferencesActivity.this, MenuActivity.class));
                    }
                }
            });

        }
    }

    /* WEB-SERVICES***********************/
    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {

        if (requestFor.equals("qualification")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("error")) {
                            EducationDbHandler db = new EducationDbHandler(SavePreferencesActivity.this);

                            JSONArray array = obj.getJSONArray("qualification");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj1 = array.getJSONObject(i);
                                // Each item's id, title and sort_order go into an Education along
                                // with the fixed value 1.
                                Education st = new Education(obj1.getInt("id"), obj1.getString("title"), obj1.getInt("sort_order"), 1);
                                db.addEducation(st);
                            }

                            // Setting Value
                            SharedPref.SetValueInSharedPreference(SavePreferencesActivity.this, SP_KEY_isEducationSave, "YES");

                            NavigateToHome();
                        } else {
                            // The server refused: the retry view is shown as for a failure below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onError();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Setting Value
                        SharedPref.SetValueInSharedPreference(SavePreferencesActivity.this, SP_KEY_isEducationSave, "NO");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError();
                            }
                        });
                    }
                }
            };
            new Thread(runnable).start();
        } else if (requestFor.equals("categories")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("CATS", "run: " + response);
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("error")) {
                            CategoryDbHandler db = new CategoryDbHandler(SavePreferencesActivity.this);


                            // Taken before the delete loop below removes every relation, so these
                            // entries can be reapplied after the new relations are inserted.
                            List<Relation> relation = db.getAllUnselectedRelation();

                            List<Relation> allRelations = db.getAllRelation();
                            for (int i = 0; i < allRelations.size(); i++) {
                                db.deleteRelation(allRelations.get(i));
                            }

                            // The data object must hold category, subcategory and relation arrays.
                            // If one is missing, the call throws and lands in the catch, which
                            // sets the flag to "NO".
                            JSONObject obj2 = obj.getJSONObject("data");

                            JSONArray array1 = obj2.getJSONArray("category");
                            for (int i = 0; i < array1.length(); i++) {
                                JSONObject obj1 = array1.getJSONObject(i);
                                Category st = new Category(obj1.getInt("category_id"), obj1.getString("category_title"));
                                db.addCategory(st);
                            }

                            JSONArray array2 = obj2.getJSONArray("subcategory");
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject obj1 = array2.getJSONObject(i);
                                SubCategory st = new SubCategory(obj1.getInt("subcategory_id"), obj1.getString("subcategory_title"));
                                db.addSubCategory(st);
                            }

                            JSONArray array3 = obj2.getJSONArray("relation");
                            for (int i = 0; i < array3.length(); i++) {
                                JSONObject obj1 = array3.getJSONObject(i);
                                // Every relation from the server is created with true as the last
                                // argument.
                                Relation st = new Relation(obj1.getInt("relation_id"), obj1.getInt("category_id"), obj1.getInt("subcategory_id"), obj1.getInt("institute_id"), obj1.getString("institute_name"), true);
                                db.addRelation(st);
                            }

                            // Runs after the new relations exist, so each saved relation is
                            // applied against the fresh rows.
                            for (int i = 0; i < relation.size(); i++) {
                                db.updatePreviousRelations(relation.get(i));
                            }

                            // Setting Value
                            SharedPref.SetValueInSharedPreference(SavePreferencesActivity.this, SP_KEY_isCategoerySave, "YES");

                            NavigateToHome();
                        } else {
                            // The server refused: the retry view is shown as for a failure below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onError();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Setting Value
                        SharedPref.SetValueInSharedPreference(SavePreferencesActivity.this, SP_KEY_isCategoerySave, "NO");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError();
                            }
                        });
                    }
                }
            };
            new Thread(runnable).start();
        }

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Only SavedPreference is set to "NO". The two list flags keep their values, so a retry
        // resends just the lists not yet saved.
        SharedPref.SetValueInSharedPreference(this, SP_KEY_SavedPreference, "NO");

        Communicate.showToast(this, "Network error...");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onError();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
