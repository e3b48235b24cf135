/*
 * Shows groups of books for one language id in a paged list with pull to refresh, a spinner, and
 * no-internet and no-contents panels. getOnlineNews sends the language and the relations marked
 * selected in CategoryDbHandler to WebService, which calls back processResponse or
 * processErrorResponse on this fragment. processResponse parses on a worker thread, then on the UI
 * thread either replaces bookList for "latest" requests or appends to it. CURRENT_CONTENT_TYPE
 * goes out with each request and is replaced by the server's content_type, while a refresh or a
 * tap on either panel resets it to CONTENT_SUGGESTED along with the scroll listener.
 */
package com.bm.thetrickcentre.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.LanguageBookAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.BookGroup;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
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

public class BookLanguageFragment extends Fragment implements IWebService {
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private LanguageBookAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<BookGroup> bookList = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    /**
     * The language id from the arguments, used as the only entry of the language array sent with
     * each request.
     */
    private int id;

    EndlessRecyclerOnScrollListener scrollListener;
    LinearLayout noInternet, noContents;
    ProgressBar progressBar;
    /**
     * Kept so initiateLoadingAndNoInternet can find its views after onCreateView has inflated the
     * layout.
     */
    View rootView;

    /**
     * The id goes into the arguments Bundle, so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static BookLanguageFragment newInstance(int id) {
        BookLanguageFragment f = new BookLanguageFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the language id is 0.
        id = getArguments() != null ? getArguments().getInt("id") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_books_group, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new LanguageBookAdapter(getActivity(), id, bookList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The page number from the scroll listener is passed on but not used for paging;
        // loadMoreData pages by the id of the last loaded group instead.
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadMoreData(current_page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Cleared because the fragment can outlive its view, so the first fetch below starts from
        // an empty list.
        bookList.clear();
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;
                // Resetting the scroll listener before reloading the first page lets it request
                // more pages again from the top.
                scrollListener.resetValues();
                getOnlineNews(0, "latest", CONTENT_SUGGESTED);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // This must run before getOnlineNews, because the no-relation branch there uses
        // noContents, progressBar and swipeContainer.
        initiateLoadingAndNoInternet();
        getOnlineNews(0, "latest", CONTENT_SUGGESTED);
        return rootView;
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        // A tap hides both panels and the list, shows the spinner and reloads the first page.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;
                scrollListener.resetValues();
                getOnlineNews(0, "latest", CONTENT_SUGGESTED);
            }
        });
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * With nothing loaded this repeats the first request. Otherwise, if the last group has id 42,
     * it asks with contentId "42" and flag "old", and the response is appended.
     */
    private void loadMoreData(int current_page) {
        if (bookList.isEmpty())
            getOnlineNews(0, "latest", CURRENT_CONTENT_TYPE);
        else getOnlineNews(bookList.get(bookList.size() - 1).getId(), "old", CURRENT_CONTENT_TYPE);
    }

    /**
     * The id parameter is the paging cursor and shadows the language id field, which is read as
     * this.id.
     */
    private void getOnlineNews(int id, String type, String contentType) {
        ArrayList<Integer> languageArray = new ArrayList<>();
        languageArray.add(this.id);

        ArrayList<Integer> relationArray = new ArrayList<>();

        // Only relations marked selected in the local database are sent, so selecting none skips
        // the request.
        CategoryDbHandler rDb = new CategoryDbHandler(getActivity());
        List<Relation> myRelation = rDb.getAllRelation();
        if (myRelation != null && myRelation.size() > 0) {
            for (Relation relation : myRelation) {
                if (relation.isSelected()) {
                    relationArray.add(relation.getId());
                }
            }
        }

        // If no relation is selected, no request is made and neither response callback runs, so the
        // list is shown empty here.
        if (languageArray.size() > 0 && relationArray.size() > 0) {
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
            // Both lists are sent as JSON arrays; language id 3 with relations 1 and 4 gives "[3]"
            // and "[1,4]".
            params.put("language", gson.toJson(languageArray));
            params.put("relation", gson.toJson(relationArray));
            params.put("contentId", String.valueOf(id));
            params.put("contentFlag", type);
            params.put("currentContentType", contentType);
            // The column count that fits the screen is sent as the number of books wanted per
            // group.
            params.put("booksPerGroup", String.valueOf(Utility.calculateNoOfColumns(getActivity())));

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");

            WebService.makeWebServiceCall(this, AppController.BOOK_URL + "getLanguageGroupBooks", headers, params, type);
        } else {
            swipeContainer.setRefreshing(false);
            noContents.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The content type every fresh load starts from.
     */
    final String CONTENT_SUGGESTED = "CONTENT_SUGGESTED";
    String CURRENT_CONTENT_TYPE = CONTENT_SUGGESTED;

    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {
        // The refresh spinner stops before the activity check, so it stops even when the screen
        // has been left.
        swipeContainer.setRefreshing(false);
        // Once the user has left the screen there is no activity to post the result to.
        final Activity activity = getActivity();
        if (activity == null) return;
        // Parsing runs on a new thread, and the list and every view change are posted back with
        // runOnUiThread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing key, a wrong type or text that is not JSON all throw into the
                    // outer catch, which shows the "Network error..." toast and the no-internet
                    // panel.
                    final JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {

                        // The server's content_type is stored and sent with the next page request.
                        CURRENT_CONTENT_TYPE = obj.getString("content_type");

                        JSONArray array = obj.getJSONArray("data");
                        ArrayList<BookGroup> fetchedNews = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj2 = array.getJSONObject(i);
                            BookGroup bg = new BookGroup();
                            // categories_id comes as a string and is parsed here; text that is not
                            // a number throws into the outer catch.
                            bg.setId(Integer.parseInt(obj2.getString("categories_id")));
                            bg.setHeading(obj2.getString("category_title"));

                            JSONArray array1 = obj2.getJSONArray("bookInfo");
                            ArrayList<Book> books = new ArrayList<>();
                            // Books are read from last to first, so a group sent as [a, b, c] is
                            // stored as [c, b, a].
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

                        // bookList and every view change only on the UI thread; the worker thread
                        // builds fetchedNews and only reads it afterwards.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "latest" in any case replaces the whole list; any other
                                // requestFor appends, so an "old" page with no groups leaves the
                                // shown list as it is.
                                if (requestFor.equalsIgnoreCase("latest")) {
                                    bookList.clear();
                                    bookList.addAll(0, fetchedNews);
                                } else
                                    bookList.addAll(fetchedNews);
                                if (bookList.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                    swipeContainer.setVisibility(View.VISIBLE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    noContents.setVisibility(View.VISIBLE);
                                    swipeContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // A server error shows its message and the no-internet panel even when
                        // groups are already loaded; if the message key is missing, the exception
                        // is swallowed and the views stay unchanged.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(activity, obj.getString("message"));
                                    swipeContainer.setVisibility(View.GONE);
                                    noInternet.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception x) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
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
        // A new thread is started for each response, so two responses can be parsed at once.
        new Thread(runnable).start();

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // When the fragment is no longer attached, the error is dropped with no view change.
        if (getActivity() == null) return;
        // The status code goes to AppController.isAuthorized before any view here changes.
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        // The no-internet panel replaces the list only when nothing is loaded. When groups are
        // already loaded, they stay shown and the response text is shown as a toast instead.
        swipeContainer.setVisibility(bookList.size() == 0 ? View.GONE : View.VISIBLE);
        if (bookList.size() == 0) noInternet.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        if (bookList.size() > 0) Communicate.showToast(getActivity(), response);
    }
}
