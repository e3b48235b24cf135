/*
 * Drives the app's main menu screen. onCreate sets up a toolbar with a custom title view, a
 * navigation drawer with two preference switches, and three grids of tiles, where each tile
 * carries its own launch Intent. It then sends an OMR-count request and may show a one-time
 * dialog. Stored SharedPref strings decide what is shown and where the user is sent. Two server
 * requests go through WebService with this activity as the IWebService callback, and only the
 * count reply changes the UI, by toggling the drawer's OMR result item. onResume checks the user's
 * saved language, education and category choices every time the screen comes back.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.thetrickcentre.adapter.MenuAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.MenuList;
import com.bm.thetrickcentre.omr.OmrResultList;
import com.bm.thetrickcentre.services.CategoryService;
import com.bm.thetrickcentre.sqlite.AndroidDatabaseManager;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IWebService {
    /**
     * Header text views are looked up only in the signed-in branch of onCreate; otherwise they
     * remain unassigned.
     */
    TextView institute, name, mobile;
    /**
     * Kept as a field because processResponse and processErrorResponse toggle the OMR result item
     * after onCreate has returned.
     */
    NavigationView navigationView;
    /**
     * Assigned in showBottamSheet and read again by its two click listeners to collapse the sheet.
     */
    BottomSheetBehavior btnSheet;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default title is turned off and replaced by the inflated view_title layout, whose
        // TextView shows the activity's own title.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);

        View v =  inflater.inflate(R.layout.view_title,null);

        TextView tv = (TextView)v.findViewById(R.id.title);
        tv.setText(getTitle());

        getSupportActionBar().setCustomView(v);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open or closed at
        // creation time.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is filled only when the stored apiKey differs from the marker value
        // "ND"; with that marker the header keeps its layout defaults.
        if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "apiKey").equals("ND")) {
            View header = navigationView.getHeaderView(0);
            institute = (TextView) header.findViewById(R.id.institute);
            name = (TextView) header.findViewById(R.id.name);
            mobile = (TextView) header.findViewById(R.id.mobile);

            institute.setText(getString(R.string.app_name));
            name.setText(SharedPref.getValueFromSharedPreference(getApplicationContext(), "name"));
            mobile.setText(SharedPref.getValueFromSharedPreference(getApplicationContext(), "mobile"));

        }

        // Binds the notification and image-loading switches before the menu grids are populated.
        buildSwitches(navigationView);

        setupMenu();
        setupPreferencesMenu();
        setupMyAccountMenu();
        // The request runs on every creation; until a reply arrives, the OMR result item keeps
        // whatever visibility the menu resource gives it.
        getOMRInstituesCount();
        fbDialog();

        // With IS_CUSTOMIZE set, the bottom-sheet hint is posted to run 2000 ms later on this
        // thread's Handler rather than during layout.
        if (AppController.IS_CUSTOMIZE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBottamSheet();
                }
            }, 2000);

        }
        // The category service is started on each creation of this screen, after all UI setup.
        startService(new Intent(getApplicationContext(), CategoryService.class));

    }

    /**
     * The sheet expands only when hint_download is not "NO" and today is the 1st day of the month;
     * e.g. on the 15th neither branch sets a state and no button listeners are attached, so the
     * sheet stays as laid out.
     */
    void showBottamSheet() {
        CardView cardView = (CardView) findViewById(R.id.bottm_sheet);
        btnSheet = BottomSheetBehavior.from(cardView);
        if (!SharedPref.getValueFromSharedPreference(this, "hint_download").equals("NO")) {
            int day = Calendar.getInstance().get(Calendar.DATE);
            if (day == 1) {
                btnSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                findViewById(R.id.btn_btmsht_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox chck = (CheckBox) findViewById(R.id.chck_dont_show);
                        if (chck.isChecked()) {
                            // Opting out is saved only when the checkbox is ticked at close time;
                            // that saved "NO" routes later calls to the collapse branch.
                            SharedPref.SetValueInSharedPreference(MenuActivity.this, "hint_download", "NO");
                        }
                        btnSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
                findViewById(R.id.btn_btmsht_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download page URL is SHARE_URL with "downloadModal" appended; the
                        // sheet collapses before the view Intent is sent.
                        final String url = AppController.SHARE_URL + "downloadModal";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        btnSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            // When no activity can handle the ACTION_VIEW Intent, startActivity
                            // throws and the same URL is passed to Communicate.openUrl instead.
                            Communicate.openUrl(MenuActivity.this, url);
                        }
                    }
                });

            }
        } else {
            btnSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Checks the three preference tables in order: language, then education, then category. It
     * stops at the first empty one and opens its screen; e.g. languages chosen but no education
     * opens SavePreferencesActivity, and the category table is not read.
     */
    private void checkIfMastersSelected() {
        // check if language selected
        boolean mastersSelected = false;
        LanguageDbHandler lDb = new LanguageDbHandler(this);
        if (lDb.getSelectedLanguagesCount() > 0) {
            mastersSelected = true;
        }
        if (!mastersSelected) {
            startActivity(new Intent(this, LanguageActivity.class));
        } else
            // check if education selected
        {
            mastersSelected = false;
            EducationDbHandler eDb = new EducationDbHandler(this);
            if (eDb.getSelectedEducationssCount() > 0) {
                mastersSelected = true;
            }
            if (!mastersSelected) {
                startActivity(new Intent(this, SavePreferencesActivity.class));
            } else
                // check if category selected

            {
                mastersSelected = false;
                CategoryDbHandler cDb = new CategoryDbHandler(this);
                if (cDb.getSelectedCategoriesCount() > 0) {
                    mastersSelected = true;
                }

                if (!mastersSelected) {
                    // Both the education and the category gaps lead to SavePreferencesActivity;
                    // only a missing language has its own screen.
                    startActivity(new Intent(this, SavePreferencesActivity.class));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on every resume means that backing out of a preference screen without
        // choosing anything reopens it.
        checkIfMastersSelected();
    }

    /**
     * Each switch is created in code and installed as the action view of its drawer item; its
     * checked state mirrors a SharedPref string of "true" or "false".
     */
    private void buildSwitches(NavigationView navigationView) {
        final SwitchCompat notificationSwitch = new SwitchCompat(this);
        navigationView.getMenu()
                     .findItem(R.id.nav_notification)
                     .setActionView(notificationSwitch);

        // On click, isChecked already reflects the toggled state, so the stored value matches what
        // the user now sees.
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationSwitch.isChecked()) {
                    SharedPref.SetValueInSharedPreference(MenuActivity.this, "notification", "true");
                } else {
                    SharedPref.SetValueInSharedPreference(MenuActivity.this, "notification", "false");
                }
            }
        });
        // Only the exact string "true" checks the switch; a missing or any other stored value
        // leaves it unchecked.
        if (SharedPref.getValueFromSharedPreference(this, "notification").equals("true")) {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_notification).getActionView()).setChecked(true);
        } else {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_notification).getActionView()).setChecked(false);
        }

        final SwitchCompat loadImagesSwitch = new SwitchCompat(this);
        navigationView.getMenu()
                      .findItem(R.id.nav_loadimages)
                      .setActionView(loadImagesSwitch);

        // Same pattern as the notification switch, stored under the "loadimages" key.
        loadImagesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadImagesSwitch.isChecked()) {
                    SharedPref.SetValueInSharedPreference(MenuActivity.this, "loadimages", "true");
                } else {
                    SharedPref.SetValueInSharedPreference(MenuActivity.this, "loadimages", "false");
                }
            }
        });
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("true")) {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_loadimages).getActionView()).setChecked(true);
        } else {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_loadimages).getActionView()).setChecked(false);
        }


    }

    /**
     * Each recognised item either starts an activity or calls a Communicate helper; any other id
     * falls through. In every case the drawer closes and true is returned, so the item is treated
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_lang) {
            startActivity(new Intent(this, LanguageActivity.class));
        } else if (id == R.id.nav_edu) {
            startActivity(new Intent(this, EducationActivity.class));
        } else if (id == R.id.nav_categories) {
            startActivity(new Intent(this, CategoryActivity.class));
        } else if (id == R.id.nav_saved_articles) {
            startActivity(new Intent(this, SavedArticlesActivity.class));
        } else if (id == R.id.nav_exported_books) {
            startActivity(new Intent(this, ExportedbookActivity.class));
        } else if (id == R.id.nav_mywallete) {
            startActivity(new Intent(this, MyWalletActivity.class));
        } else if (id == R.id.nav_myinstitute) {
            startActivity(new Intent(this, MyInstituteActivity.class));
        } else if (id == R.id.nav_changepassword) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (id == R.id.nav_share) {
            String subject = "ExamHub - Exams, Study Material, Books, Jobs";
            String msg = "Get ExamHub on your phone to read News, Books, Jobs and give Exams in your language!\n\n" +
                    "Hey, have you tried this cool app ExamHub yet? I am using it to read News, Books, Jobs and give Exams in my language. " +
                    "I am sure you will also like it. Just click the link below to download";
            // The download link is appended after the body text, separated by a newline, before
            // the share sheet is opened.
            msg += "\nhttp://examhub.example/DWND";
            Communicate.shareApp(this, subject, msg);
        } else if (id == R.id.nav_rate) {
            Communicate.rateApp(this);
        } else if (id == R.id.nav_faqs) {
            Communicate.openUrl(this, "https://www.examhub.example/faq");
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.nav_about_us) {
            // When BASE_URL contains this address fragment, About Us opens AndroidDatabaseManager
            // instead of the about page URL.
            if (AppController.BASE_URL.contains("192.168.0")) {
                startActivity(new Intent(this, AndroidDatabaseManager.class));
            } else {
                Communicate.openUrl(this, "https://www.examhub.example/aboutus");
            }
        } else if (id == R.id.nav_study_modules) {
            startActivity(new Intent(this, StudyModulesActivity.class));
        } else if (id == R.id.nav_schedule_exam) {
            startActivity(new Intent(this, InstitutesActivity.class));
        }
        // show result for institutes
        else if (id == R.id.nav_omr_result) {
            // This item is shown or hidden by processResponse from the server's OMR count.
            startActivity(new Intent(this, OmrResultList.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The three grid setups differ only in data source and GridView id: each tile's click starts
     * the Intent stored in its MenuList.
     */
    private void setupMenu()
    {
        ArrayList<MenuList> image_details = getMenuListData();
        final GridView menuGridView = (GridView) findViewById(R.id.gridview);
        menuGridView.setVerticalScrollBarEnabled(false);
        menuGridView.setAdapter(new MenuAdapter(this, image_details));
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter's items are MenuList objects, so the cast holds for any tapped
                // position.
                Object o = menuGridView.getItemAtPosition(position);
                MenuList menu = (MenuList)o;
                Intent intent = menu.getIntent();
                // The same Intent instance is reused on every tap of a given tile, since it is
                // built once when the list is created.
                startActivity(intent);
            }
        });

    }

    private void setupPreferencesMenu()
    {
        ArrayList<MenuList> image_details = getPreferencesMenuListData();
        final GridView menuGridView = (GridView) findViewById(R.id.gridview1);
        menuGridView.setVerticalScrollBarEnabled(false);
        menuGridView.setAdapter(new MenuAdapter(this, image_details));
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object o = menuGridView.getItemAtPosition(position);
                MenuList menu = (MenuList)o;
                Intent intent = menu.getIntent();
                startActivity(intent);
            }
        });

    }

    private void setupMyAccountMenu()
    {
        ArrayList<MenuList> image_details = getMyAccountMenuListData();
        final GridView menuGridView = (GridView) findViewById(R.id.gridview2);
        menuGridView.setVerticalScrollBarEnabled(false);
        menuGridView.setAdapter(new MenuAdapter(this, image_details));
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object o = menuGridView.getItemAtPosition(position);
                MenuList menu = (MenuList)o;
                Intent intent = menu.getIntent();
                startActivity(intent);
            }
        });

    }

    /**
     * List order sets tile order in the main grid. Four of the five tiles open DashboardActivity
     * and differ only by the "type" extra: EXAM, EBOOK, NEWS or JOB.
     */
    private ArrayList<MenuList> getMenuListData()
    {

        ArrayList<MenuList> results = new ArrayList<MenuList>();

        MenuList examwise= new MenuList();
        examwise.setTitle("Examwise Preparation");
        Intent intent = new Intent(MenuActivity.this, StudyModulesActivity.class);
        examwise.setIntent(intent);
        examwise.setResource(R.drawable.ic_courses);
        results.add(examwise);

        MenuList testSeries= new MenuList();
        testSeries.setTitle("Test Series");
        Intent examIntent = new Intent(MenuActivity.this, DashboardActivity.class);
        examIntent.putExtra("type","EXAM");
        testSeries.setIntent(examIntent);
        testSeries.setResource(R.drawable.ic_testseries);
        results.add(testSeries);

        MenuList ebooks= new MenuList();
        ebooks.setTitle("Read Ebooks");
        Intent ebookIntent = new Intent(MenuActivity.this, DashboardActivity.class);
        ebookIntent.putExtra("type","EBOOK");
        ebooks.setIntent(ebookIntent);
        ebooks.setResource(R.drawable.ic_ebook_1);
        results.add(ebooks);

        MenuList news= new MenuList();
        news.setTitle("News & Current Affairs");
        Intent newsIntent = new Intent(MenuActivity.this, DashboardActivity.class);
        newsIntent.putExtra("type","NEWS");
        news.setIntent(newsIntent);
        news.setResource(R.drawable.ic_news_1);
        results.add(news);

        MenuList jobs= new MenuList();
        jobs.setTitle("Recruitment Alerts");
        Intent jobIntent = new Intent(MenuActivity.this, DashboardActivity.class);
        jobIntent.putExtra("type","JOB");
        jobs.setIntent(jobIntent);
        jobs.setResource(R.drawable.ic_jobs_1);
        results.add(jobs);

        return results;
    }

    /**
     * Tiles for the three preference screens that checkIfMastersSelected may also open
     * automatically.
     */
    private ArrayList<MenuList> getPreferencesMenuListData()
    {

        ArrayList<MenuList> results = new ArrayList<MenuList>();

        MenuList language= new MenuList();
        language.setTitle("Language");
        Intent languageIntent = new Intent(MenuActivity.this, LanguageActivity.class);
        language.setIntent(languageIntent);
        language.setResource(R.drawable.ic_language_1);
        results.add(language);

        MenuList education= new MenuList();
        education.setTitle("Education");
        Intent educationIntent = new Intent(MenuActivity.this, EducationActivity.class);
        education.setIntent(educationIntent);
        education.setResource(R.drawable.ic_result);
        results.add(education);

        MenuList categories= new MenuList();
        categories.setTitle("Categories");
        Intent categoryIntent = new Intent(MenuActivity.this, CategoryActivity.class);
        categories.setIntent(categoryIntent);
        categories.setResource(R.drawable.ic_category_1);
        results.add(categories);

        return results;
    }

    /**
     * Shown on each onCreate until fbPageLike is stored as "1". Cancel only dismisses, so the
     * dialog comes back on the next creation.
     */
    void  fbDialog ()
    {
        if (!SharedPref.getValueFromSharedPreference(this,"fbPageLike")
                        .equals("1"))
        {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.fb_dialog);
            dialog.findViewById(R.id.btnLike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Liking first notifies the server, then stores the flag locally so the dialog
                    // is not shown again, then opens the group page.
                    markPageLiked();
                    SharedPref.SetValueInSharedPreference(MenuActivity.this,"fbPageLike","1");
                    dialog.dismiss();
                    Communicate.openUrl(MenuActivity.this,"https://www.facebook.com/groups/ExamHub.Students.Success");
                }
            });

            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the apikey and mobile to the news endpoint, using the same three headers as the OMR
     * request. Its "fbFlag" tag is not matched in processResponse, so the reply is only logged.
     */
    void  markPageLiked ()
    {
        HashMap<String, String> headersParams = new HashMap<String, String>();
        headersParams.put("Authorization",SharedPref
                .getValueFromSharedPreference(this, "apiKey"));
        headersParams.put("Deviceid", Utility.getDeviceId(this));
        headersParams.put("Devicetype", "MOBILE");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apikey", SharedPref
                .getValueFromSharedPreference(this, "apiKey"));
        params.put("mobile",SharedPref.getValueFromSharedPreference(this,
                "mobile"));

        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "updateFacebookFlag",
                headersParams, params,"fbFlag");
    }

    /**
     * A single-tile grid; adding entries here adds tiles to the account grid.
     */
    private ArrayList<MenuList> getMyAccountMenuListData()
    {

        ArrayList<MenuList> results = new ArrayList<MenuList>();

        MenuList wallet= new MenuList();
        wallet.setTitle("My Wallet");
        Intent walletIntent = new Intent(MenuActivity.this, MyWalletActivity.class);
        wallet.setIntent(walletIntent);
        wallet.setResource(R.drawable.ic_wallet_1);
        results.add(wallet);

        return results;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the first back press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // go to the home screen instead of finishing
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // A HOME Intent sends the user to the launcher, so this activity is moved to the
            // background instead of being finished.
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    // Requests the OMR result count for the locally stored institutes
    private void getOMRInstituesCount()
    {
        HashMap<String, String> headersParams = new HashMap<String, String>();
        headersParams.put("Authorization",SharedPref
                .getValueFromSharedPreference(this, "apiKey"));
        headersParams.put("Deviceid", Utility.getDeviceId(this));
        headersParams.put("Devicetype", "MOBILE");

        // The ids of every institute stored locally are sent together, serialized by Gson as a
        // JSON array; e.g. ids 3 and 7 become "[3,7]", and an empty table sends "[]".
        InstituteDbHandler dbHandler = new InstituteDbHandler(this);
        List<Integer> list = dbHandler.getAllInstitutessId();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("institutes", new Gson().toJson(list));

        // The "getOmrInstituteCount" tag is what processResponse matches to route the reply.
        WebService.makeWebServiceCall(this, AppController.OMR_RESULT_URL + "getOmrInstituteCount", headersParams, params,"getOmrInstituteCount");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Every reply, for either request tag, is logged at error level before being dispatched.
        Log.e("EXAMHUB",response);
        // check for count
        if (requestFor.equals("getOmrInstituteCount"))
        {
            try {
                // The OMR item becomes visible only for a reply like {"error":false,"count":2}. A
                // count of 0, an error of true, a missing key or non-JSON text all hide it, the
                // last two through the JSONException branch.
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("error"))
                {
                    navigationView.getMenu().findItem(R.id.nav_omr_result).setVisible(false);
                }
                else {
                    if (object.getInt("count") > 0)
                    {
                        navigationView.getMenu().findItem(R.id.nav_omr_result).setVisible(true);
                    }
                    else
                    {
                        navigationView.getMenu().findItem(R.id.nav_omr_result).setVisible(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                navigationView.getMenu().findItem(R.id.nav_omr_result).setVisible(false);
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // A failed request hides the OMR item, matching the error-flag case in processResponse.
        navigationView.getMenu().findItem(R.id.nav_omr_result).setVisible(false);
    }
}
