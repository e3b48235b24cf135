/*
 * Shows the books whose ids arrive in the intent's "books" extra, fetching their details from the
 * server's getBooks endpoint through WebService, with this activity receiving the IWebService
 * callbacks. getBooks sends the ids as a JSON array; processResponse parses each returned record
 * into a Book, sets its completed flag from StudyModulesDBHandler keyed by the book id, and
 * switches between the progress spinner, the no-contents panel, the no-internet panel and the
 * list. markCompleted, deleteCompletedFlag and markAllCompleted write completion flags and keep
 * the "complete all" menu action visible only while some book is incomplete. Swipe refresh and the
 * retry panels clear or hide the list and call getBooks again.
 */
package com.bm.thetrickcentre.studymodules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.BooksAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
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

public class BooksActivity extends AppCompatActivity implements IWebService {
    EndlessRecyclerOnScrollListener scrollListener;
    SwipeRefreshLayout swipeContainer;
    BooksAdapter booksAdapter;
    List<Book> list;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * Despite the name, this holds the StudyModelItem entries passed in; only their ids are sent
     * to the server.
     */
    ArrayList<StudyModelItem> bookId;
    MenuItem menuItem;
    String topic, subject;
    int moduleId;
    StudyModulesDBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sm_books);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        dbHandler = new StudyModulesDBHandler(this);
        bookId = (ArrayList<StudyModelItem>) bundle.getSerializable("books");
        topic = bundle.getString("topic", "Audios");
        subject = bundle.getString("subject", "subject");
        moduleId = bundle.getInt("module", 0);
        getSupportActionBar().setTitle(topic);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        list = new ArrayList<>();
        booksAdapter = new BooksAdapter(this, list);
        recyclerView.setAdapter(booksAdapter);
        // The list is cleared before the new request so the response replaces the rows instead of
        // appending duplicates to them.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                list.clear();
                booksAdapter.notifyDataSetChanged();
                scrollListener.resetValues();
                getBooks();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        initiateLoadingAndNoInternet();
        getBooks();
    }

    /**
     * Both panels act as retry buttons: each hides every panel, shows the spinner and requests the
     * books again, without clearing the list.
     */
    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getBooks();
            }
        });
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getBooks();
            }
        });
    }

    /**
     * Book completion rows are keyed by the decimal book id, the same string processResponse uses
     * when reading the flag, so a book marked here reads back as selected on the next load.
     */
    public void deleteCompletedFlag(int position) {
        dbHandler.deleteMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_BOOKS, String.valueOf(list.get(position).getId()));
        list.get(position).setSelected(false);
        booksAdapter.notifyDataSetChanged();
        updateMenu();
    }

    public void markCompleted(int position) {

        dbHandler.markCompletedFlag(moduleId, subject, topic, StudyModulesDBHandler.TYPE_BOOKS, String.valueOf(list.get(position).getId()));
        list.get(position).setSelected(true);
        booksAdapter.notifyDataSetChanged();
        updateMenu();
    }

    /**
     * Shows the action while any book is incomplete and hides it when all are complete or the list
     * is empty; it does nothing until the menu has been created and menuItem is set.
     */
    void updateMenu() {
        for (Book news : list) {
            if (!news.isSelected()) {
                if (menuItem != null) {
                    menuItem.setVisible(true);
                    invalidateOptionsMenu();
                }
                return;
            }
        }
        if (menuItem != null) {
            menuItem.setVisible(false);
            invalidateOptionsMenu();
        }
    }

    /**
     * markCompleted refreshes the menu for each book; the final call handles a list that is empty
     * or already fully complete.
     */
    void markAllCompleted() {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSelected())
                markCompleted(i);
        }
        updateMenu();
    }

    void getBooks() {
        // This local list shadows the field; inside this method the Book list is reached only as
        // this.list. Each id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException here before any request is sent.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < bookId.size(); i++) {
            list.add(Integer.valueOf(bookId.get(i).getId()));
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        HashMap<String, String> params = new HashMap<>();
        // The limit is the number of books already loaded: 0 on the first load and after a
        // refresh, because the refresh clears the list first.
        params.put("limit", String.valueOf(this.list.size()));
        // Gson serializes the ids as a JSON array string, for example ids "4" and "9" become
        // [4,9].
        params.put("booksId", new Gson().toJson(list));
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));

        Log.e("CAREERSARTHI", "getNews:Parems: " + params.toString());
        // Only header names are logged so the API key stays out of the log
        Log.e("CAREERSARTHI", "getNews:Headers: " + headers.keySet().toString());

        // The last argument is the request tag that processResponse compares against, so the two
        // strings must match.
        WebService.makeWebServiceCall(this, AppController.SM_URL + "getBooks", headers, params, "getBooks");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation can come after the response has arrived, so updateMenu runs here too, so
        // the action's visibility matches books already loaded.
        getMenuInflater().inflate(R.menu.menu_sm_news, menu);
        menuItem = menu.findItem(R.id.action_complete);
        updateMenu();
        changeMenuColor();
        return true;
    }

    void changeMenuColor() {
        View view = findViewById(R.id.action_complete);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ids handled by neither branch.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_complete) {
            markAllCompleted();
        }
        return true;
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Responses for other request tags are ignored.
        if (requestFor.equals("getBooks")) {
            try {
                // Stops the pull-to-refresh spinner before parsing, so it also stops when parsing
                // fails.
                swipeContainer.setRefreshing(false);
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("error")) {
                    // A server error keeps any books already on screen; only an empty list
                    // switches to the no-contents panel.
                    if (list.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    }
                } else {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Book book = new Book();
                        // Every field is read with a throwing getter, so one missing key aborts
                        // the loop with a JSONException and leaves only the earlier books in the
                        // list.
                        book.setId(jsonObject.getInt("book_content_id"));
                        book.setHeading(jsonObject.getString("book_content_heading"));
                        book.setPdf(jsonObject.getString("bookPath"));
                        book.setPdfSize(jsonObject.getInt("bookPdfSize"));
                        book.setPrice(jsonObject.getString("book_content_price"));
                        book.setLanguage(jsonObject.getString("language_title"));
                        book.setPreview_pages(jsonObject.getString("book_content_preview_pages"));
                        book.setPrintFlag(jsonObject.getInt("print_flag"));
                        book.setInstitute_id(jsonObject.getInt("book_content_institute_id"));
                        book.setThumbnail(jsonObject.getString("book_content_imagename"));
                        book.setInstitute_name(jsonObject.getString("institute"));
                        book.setDescription(jsonObject.getString("book_content_description"));
                        book.setDate(jsonObject.getString("posting_date"));
                        book.setPublishing_date(jsonObject.getString("publishing_date"));
                        book.setCategories(jsonObject.getString("categories"));
                        book.setKeywords(jsonObject.getString("keywords"));
                        // The completion key is the id as a string, for example book_content_id 12
                        // becomes "12", matching the key markCompleted writes.
                        book.setSelected(dbHandler.isMarkedCompleted(moduleId, subject, topic, StudyModulesDBHandler.TYPE_BOOKS, String.valueOf(jsonObject.getInt("book_content_id"))));
                        list.add(book);
                    }
                    // A success response with an empty data array is treated like an error: the
                    // no-contents panel is shown.
                    if (list.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                        swipeContainer.setVisibility(View.GONE);
                    } else {
                        booksAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        noContents.setVisibility(View.GONE);
                        swipeContainer.setVisibility(View.VISIBLE);
                        updateMenu();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The books parsed before the bad field are shown; with none, the retry panel.
                if (list.size() == 0) {
                    progressBar.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    noContents.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.GONE);
                } else {
                    booksAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.VISIBLE);
                    updateMenu();
                }
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // A failed request changes the screen only when nothing is loaded yet; otherwise the
        // current books stay visible.
        if (list.size() == 0) {
            progressBar.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            noContents.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.GONE);
        }
    }
}
