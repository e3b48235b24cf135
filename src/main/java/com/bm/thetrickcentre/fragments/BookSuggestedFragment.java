/*
 * Shows suggested books as category groups in a paged RecyclerView, with a header row of books,
 * fetched from the server's getSuggestedGroupBooks endpoint. onCreateView wires up the list,
 * swipe-to-refresh and the two retry panels, then starts a first load. getOnlineNews builds each
 * request from the languages and relations marked selected in local SQLite tables. processResponse
 * parses the reply on a worker thread and changes bookList and headerBooks only on the UI thread.
 * A 'latest' load replaces both lists, while an 'old' load, started by scrolling to the end,
 * appends groups after the last group's id, and CURRENT_CONTENT_TYPE carries the content type of
 * each reply into the next page request.
 */
package com.bm.thetrickcentre.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.BookSearchActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.SuggestedBookAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.BookGroup;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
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
import org.json.JSONObject;

public class BookSuggestedFragment extends Fragment implements IWebService, SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    private SuggestedBookAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Groups shown as list rows; the same object is held by the adapter, so it is only ever
     * cleared and refilled in place, never reassigned.
     */
    private List<BookGroup> bookList = new ArrayList<>();
    /**
     * Books for the header row, held by the adapter like bookList and refilled only by a 'latest'
     * reply.
     */
    private List<Book> headerBooks = new ArrayList<>();

    private SwipeRefreshLayout swipeContainer;
    ProgressBar progressBar;
    LinearLayout noInternet;
    LinearLayout noContents;
    View rootView;
    SearchView searchView;
    final String CONTENT_SUGGESTED = "CONTENT_SUGGESTED";
    /**
     * Content type sent with each request: it starts as CONTENT_SUGGESTED, is overwritten by the
     * content_type of every successful reply, and is set back to CONTENT_SUGGESTED before each
     * pull-to-refresh or retry.
     */
    String CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;

    /**
     * The Bundle stays empty; this fragment reads no arguments.
     */
    public static BookSuggestedFragment newInstance() {
        BookSuggestedFragment f = new BookSuggestedFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    public BookSuggestedFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_books_group, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the field lists themselves, so changes made in processResponse show
        // once notifyDataSetChanged is called.
        mAdapter = new SuggestedBookAdapter(getActivity(), bookList, headerBooks);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The page number passed in is not used further: loadMoreData keys the next page by the id
        // of the last group shown.
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadMoreData(current_page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Empties any groups kept in the field from an earlier view of this fragment instance, so
        // the first load starts from an empty list.
        bookList.clear();

        ////swiperefresh
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the content type and the scroll listener, then reloads from id 0 with
                // 'latest', so the reply replaces the lists instead of being appended.
                CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;
                scrollListener.resetValues();
                getOnlineNews(0, "latest", CONTENT_SUGGESTED);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Must run before getOnlineNews, whose no-selection branch touches noContents and
        // progressBar and would meet unset fields otherwise.
        initiateLoadingAndNoInternet();
        getOnlineNews(0, "latest", CONTENT_SUGGESTED);
        // Lets onCreateOptionsMenu run, which adds the search action to the action bar.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Finds the full-screen spinner and the two message panels and gives both panels the same
     * tap-to-retry action.
     */
    private void initiateLoadingAndNoInternet() {
        // progressbar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        // no internet
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the list and both panels and shows the spinner while a fresh 'latest' load
                // runs; processResponse or processErrorResponse then sets what is visible.
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;
                scrollListener.resetValues();
                getOnlineNews(0, "latest", CONTENT_SUGGESTED);
            }
        });
        // no contents
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        // Same retry as the no-internet panel: reset, spinner on, reload from id 0.
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;
                scrollListener.resetValues();
                getOnlineNews(0, "latest", CONTENT_SUGGESTED);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.searchview, menu);
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Submitting a search goes to onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        // Both handlers return true, so the search field may both open and close.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
    }

    EndlessRecyclerOnScrollListener scrollListener;

    /**
     * With no groups loaded yet this falls back to a fresh 'latest' load; otherwise it asks for
     * the page after the last group shown, so a last group with id 42 sends contentId 42 and
     * contentFlag 'old'.
     */
    private void loadMoreData(int current_page) {
        if (bookList.isEmpty()) {
            getOnlineNews(0, "latest", CURRENT_CONTENT_TYPE);
        } else {
            getOnlineNews(bookList.get(bookList.size() - 1).getId(), "old", CURRENT_CONTENT_TYPE);
        }
    }

    /**
     * get news from cloud
     */
    public void getOnlineNews(int id, String type, String contentType) {
        // language
        ArrayList<Integer> languageArray = new ArrayList<>();
        LanguageDbHandler db = new LanguageDbHandler(getActivity());
        List<Language> myLanguages = db.getAllLanguagess();
        if (myLanguages != null && myLanguages.size() > 0) {
            for (Language lang : myLanguages) {
                // A language counts as selected only when getIsSelected returns 1.
                if (lang.getIsSelected() == 1) {
                    languageArray.add(lang.getId());
                }
            }
        }
        // relation
        ArrayList<Integer> relationArray = new ArrayList<>();
        CategoryDbHandler rDb = new CategoryDbHandler(getActivity());
        List<Relation> myRelation = rDb.getAllRelation();
        if (myRelation != null && myRelation.size() > 0) {
            for (Relation relation : myRelation) {
                if (relation.isSelected()) {
                    relationArray.add(relation.getId());
                }
            }
        }
        // make call; with no language or relation selected nothing is asked, and the list is shown
        // empty
        if (languageArray.size() > 0 && relationArray.size() > 0) {
            // Id lists are sent as JSON array strings, so selected languages 1 and 3 go as
            // language=[1,3].
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
            params.put("language", gson.toJson(languageArray));
            params.put("relation", gson.toJson(relationArray));
            params.put("contentId", String.valueOf(id));
            params.put("contentFlag", type);
            params.put("currentContentType", contentType);
            params.put("booksPerGroup", String.valueOf(Utility.calculateNoOfColumns(getActivity())));
            HashMap<String, String> headers = new HashMap<>();
            // The API key and mobile number come from shared preferences; device id and type go as
            // extra headers.
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            Log.d("PARAMS", "getSuggestedGroupBooks : params=" + params);
            WebService.makeWebServiceCall(this, AppController.BOOK_URL + "getSuggestedGroupBooks", headers, params, type);
        } else {
            // Also stops the pull-to-refresh spinner, since no request is sent and no reply will
            // arrive to stop it.
            swipeContainer.setRefreshing(false);
            noContents.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {
        Log.e("CAREERSARTHII", response);
        swipeContainer.setRefreshing(false);
        // Once the user has left the screen there is no activity to post the result to.
        final Activity activity = getActivity();
        if (activity == null) return;
        // Parsing runs on a new thread; every view and list change is posted back through
        // activity.runOnUiThread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // A reply with error false is a success; its content_type becomes the type
                    // used for the next page.
                    if (!obj.getBoolean("error")) {
                        CURRENT_CONTENT_TYPE = obj.getString("content_type");
                        JSONArray array = obj.getJSONArray("data");
                        ArrayList<BookGroup> fetchedNews = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            Log.i("CAREERSARTHII", "found");
                            JSONObject obj2 = array.getJSONObject(i);
                            BookGroup bg = new BookGroup();
                            // categories_id is read as a string and parsed, so a non-numeric value
                            // throws and ends in the network-error branch below.
                            bg.setId(Integer.parseInt(obj2.getString("categories_id")));
                            bg.setHeading(obj2.getString("category_title"));

                            JSONArray array1 = obj2.getJSONArray("bookInfo");
                            ArrayList<Book> books = new ArrayList<>();
                            // Books are read from the end of bookInfo back to the start, so a
                            // bookInfo of [A, B, C] gives the group the books [C, B, A].
                            for (int j = array1.length() - 1; j >= 0; j--) {
                                JSONObject obj1 = array1.getJSONObject(j);
                                Book n = new Book();
                                n.setId(obj1.getInt("book_content_id"));
                                n.setHeading(obj1.getString("book_content_heading"));
                                n.setDescription(obj1.getString("book_content_description"));
                                n.setThumbnail(obj1.getString("book_content_imagename"));
                                n.setInstitute_id(obj1.getInt("book_content_institute_id"));
                                n.setInstitute_name(obj1.getString("institute"));
                                n.setDate(obj1.getString("posting_date"));
                                n.setCategories(obj1.getString("categories"));
                                n.setKeywords(obj1.getString("keywords"));
                                n.setPublishing_date(obj1.getString("publishing_date"));
                                n.setPreview_pages(obj1.getString("book_content_preview_pages"));
                                n.setLanguage(obj1.getString("language_title"));
                                n.setPrice(obj1.getString("book_content_price"));
                                n.setPdf(obj1.getString("bookPdf"));
                                n.setPdfSize(obj1.getInt("bookPdfSize"));
                                books.add(n);
                            }
                            bg.setBooks(books);
                            fetchedNews.add(bg);
                        }
                        final ArrayList<Book> books = new ArrayList<>();
                        // Header books are read only for a 'latest' reply; for 'old' this list
                        // stays empty and is not used.
                        if (requestFor.equalsIgnoreCase("latest")) {
                            JSONArray array1 = obj.getJSONArray("headerBookInfo");
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject obj1 = array1.getJSONObject(j);
                                Book n = new Book();
                                n.setId(obj1.getInt("book_content_id"));
                                n.setHeading(obj1.getString("book_content_heading"));
                                n.setDescription(obj1.getString("book_content_description"));
                                n.setThumbnail(obj1.getString("book_content_imagename"));
                                n.setInstitute_id(obj1.getInt("book_content_institute_id"));
                                n.setInstitute_name(obj1.getString("institute"));
                                n.setDate(obj1.getString("posting_date"));
                                n.setCategories(obj1.getString("categories"));
                                n.setKeywords(obj1.getString("keywords"));
                                n.setPublishing_date(obj1.getString("publishing_date"));
                                n.setPreview_pages(obj1.getString("book_content_preview_pages"));
                                n.setLanguage(obj1.getString("language_title"));
                                n.setPrice(obj1.getString("book_content_price"));
                                // Header books also read a banner field, which group books do not.
                                n.setBanner(obj1.getString("banner"));
                                n.setPdf(obj1.getString("bookPdf"));
                                n.setPdfSize(obj1.getInt("bookPdfSize"));
                                books.add(n);
                            }
                        }
                        // The lists the adapter shows change only on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 'latest' empties and refills both lists so a refresh replaces
                                // what was shown; 'old' appends the new groups at the end and
                                // keeps the header row.
                                if (requestFor.equalsIgnoreCase("latest")) {
                                    headerBooks.clear();
                                    headerBooks.addAll(0, books);
                                    bookList.clear();
                                    bookList.addAll(0, fetchedNews);
                                } else {
                                    bookList.addAll(fetchedNews);
                                }
                                // updating ui
                                if (bookList.size() > 0) {
                                    Log.i("CAREERSARTHII", "refreshing");
                                    mAdapter.notifyDataSetChanged();
                                    swipeContainer.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    // The no-contents panel appears whenever there are no groups,
                                    // even if header books arrived.
                                    noContents.setVisibility(View.VISIBLE);
                                    swipeContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // error in fetching news
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(activity, obj.getString("message"));
                                    swipeContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parsing failure, such as a missing key or a wrong value type, lands here
                    // and shows the same retry panel with a generic toast.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Communicate.showToast(activity, "Network error...");
                            swipeContainer.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Does nothing once the fragment is no longer attached to an activity.
        if (getActivity() == null) return;
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        // Groups already loaded stay shown; only an empty list gives way to the no-internet panel.
        swipeContainer.setVisibility(bookList.size() == 0 ? View.GONE : View.VISIBLE);
        if (bookList.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        // The server's error text is shown as a toast only while groups are still on screen; with
        // an empty list the no-internet panel takes its place.
        if (bookList.size() > 0) {
            Communicate.showToast(getActivity(), response);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens BookSearchActivity with the typed text in the 'query' extra; returning true marks
        // the submit as handled here.
        Intent i = new Intent(getActivity(), BookSearchActivity.class);
        i.putExtra("query", query);
        startActivity(i);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing here; returning false leaves the search view to its default
        // handling.
        return false;
    }
}
