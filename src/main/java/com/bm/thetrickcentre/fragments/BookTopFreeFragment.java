/*
 * Fetches a paged list of books from the book service and shows it in a RecyclerView with
 * pull-to-refresh, endless scrolling and retry panels. getBooks builds the request from the base
 * parameters plus whatever addParams adds, and passes its contentFlag through as the request tag.
 * processResponse uses that tag to replace the list on "latest" or append to it on "old".
 * Subclasses override createAdapter, endpoint, addParams and setLoaded. The adapter draws from the
 * shared list field, so that field is only ever cleared or appended to, never reassigned.
 */
package com.bm.thetrickcentre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.BookViewActivity;
import com.bm.thetrickcentre.InstitutesActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.TopFreeBookAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the free books of the selected languages and relations, paged by the last book's id.
 * MyBooksFragment and BookSearchActivity reuse it with their own call, parameters and adapter.
 */
public class BookTopFreeFragment extends Fragment implements IWebService {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference; rows change by clearing or adding here and then
     * notifying the adapter.
     */
    protected List<Book> list = new ArrayList<>();
    RecyclerView.Adapter adapter;
    EndlessRecyclerOnScrollListener scrollListener;
    SwipeRefreshLayout swipeContainer;
    LinearLayout noInternet, noContents;
    ProgressBar progressBar;

    /**
     * Stores "id" and "type" in the arguments; no code in this class reads them back.
     */
    public static BookTopFreeFragment newInstance(int id, String type) {
        BookTopFreeFragment f = new BookTopFreeFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_top_free, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // recyclerView must already be assigned here, because the base createAdapter attaches its
        // touch listener to it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The cursor for the next page is the id of the last book in the list; the "old"
                // tag makes the response append.
                getBooks(list.get(list.size() - 1).getId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener is reset together with every fresh first-page request, both
                // here and in the retry handler.
                scrollListener.resetValues();
                getBooks(0, "latest");
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getBooks(0, "latest");
            }
        };
        noInternet.setOnClickListener(retry);
        noContents.setOnClickListener(retry);

        // The list field outlives the view, so a recreated view starts empty instead of showing
        // the old books until the first page arrives.
        list.clear();
        getBooks(0, "latest");
        return rootView;
    }

    /**
     * TopFreeBookAdapter rows have no click of their own, so a tap on a book row opens it here.
     */
    protected RecyclerView.Adapter createAdapter() {
        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(getActivity(), recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // the spinner row after the last book opens nothing
                if (position >= 0 && position < list.size()) {
                    Intent intent = new Intent(getActivity(), BookViewActivity.class);
                    intent.putExtra("book", list.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return new TopFreeBookAdapter(getActivity(), list);
    }

    /**
     * Method name appended to AppController.BOOK_URL; subclasses return their own.
     */
    protected String endpoint() {
        return "getTopFreeBooks";
    }

    /**
     * Adds the call's own parameters. False (no language or relation selected) sends nothing.
     */
    protected boolean addParams(Map<String, String> params) {
        // Language ids come from the languages that LanguageDbHandler reports as selected;
        // relations are filtered here by isSelected.
        ArrayList<Integer> languageArray = new ArrayList<>();
        for (Language lang : new LanguageDbHandler(getActivity()).getSelectedLanguagess()) {
            languageArray.add(lang.getId());
        }
        ArrayList<Integer> relationArray = new ArrayList<>();
        for (Relation relation : new CategoryDbHandler(getActivity()).getAllRelation()) {
            if (relation.isSelected()) {
                relationArray.add(relation.getId());
            }
        }
        Gson gson = new Gson();
        // Both lists go out as JSON arrays, so ids 2 and 7 become "[2,7]". They are put into
        // params even when the method then returns false.
        params.put("language", gson.toJson(languageArray));
        params.put("relation", gson.toJson(relationArray));
        return languageArray.size() > 0 && relationArray.size() > 0;
    }

    /**
     * The last page came back empty.
     */
    protected void setLoaded() {
        ((TopFreeBookAdapter) adapter).setLoaded(true);
    }

    /**
     * Id 0 with "latest" asks for the first page, which replaces the list; a book id with "old"
     * asks for the books after it, which are appended.
     */
    void getBooks(int contentId, String contentFlag) {
        // mobile, contentId and contentFlag are sent to every endpoint; the subclass hook decides
        // whether the call is made at all.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("contentId", String.valueOf(contentId));
        params.put("contentFlag", contentFlag);
        if (addParams(params)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            // contentFlag doubles as the request tag, which comes back to processResponse as
            // requestFor.
            WebService.makeWebServiceCall(this, AppController.BOOK_URL + endpoint(), headers, params, contentFlag);
        }
    }

    /**
     * Reads one book item of the book lists.
     */
    private static Book parseBook(JSONObject obj) throws JSONException {
        // Every field is required: getInt or getString throws JSONException on a missing key, and
        // processResponse treats that as a bad reply.
        Book n = new Book();
        n.setId(obj.getInt("book_content_id"));
        n.setHeading(obj.getString("book_content_heading"));
        n.setDescription(obj.getString("book_content_description"));
        n.setThumbnail(obj.getString("book_content_imagename"));
        n.setInstitute_id(obj.getInt("book_content_institute_id"));
        n.setInstitute_name(obj.getString("institute"));
        n.setDate(obj.getString("posting_date"));
        n.setCategories(obj.getString("categories"));
        n.setKeywords(obj.getString("keywords"));
        n.setPublishing_date(obj.getString("publishing_date"));
        n.setPreview_pages(obj.getString("book_content_preview_pages"));
        n.setLanguage(obj.getString("language_title"));
        n.setPrice(obj.getString("book_content_price"));
        n.setPdf(obj.getString("bookPdf"));
        n.setPdfSize(obj.getInt("bookPdfSize"));
        return n;
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Both spinners stop first, whatever the reply turns out to be.
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject obj = new JSONObject(response);
            // A reply flagged as an error shows the server's message. The no-internet panel
            // appears only when nothing is loaded, so a failed later page keeps its rows on
            // screen.
            if (obj.getBoolean("error")) {
                Communicate.showToast(getActivity(), obj.getString("message"));
                if (list.isEmpty())
                    noInternet.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray array = obj.getJSONArray("data");
            // Only the first-page reply replaces the list. It is cleared here rather than before
            // the request, so the old rows stay visible while a refresh runs.
            if (requestFor.equals("latest"))
                list.clear();
            for (int i = 0; i < array.length(); i++) {
                list.add(parseBook(array.getJSONObject(i)));
            }
            // An empty page means the end was reached and setLoaded tells the adapter; for
            // "latest" it also leaves the list empty.
            if (array.length() == 0)
                setLoaded();
            // The empty panel and the list swap visibility. With no books the swipe container
            // itself is hidden, so a retry goes through a tap on the panel.
            noContents.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeContainer.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported to the user as a network error.
            Communicate.showToast(getActivity(), "Network error...");
            if (list.isEmpty())
                noInternet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // The HTTP status is handed to AppController.isAuthorized before the UI is reset.
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // As in processResponse, the panel covers the screen only when the list is empty.
        if (list.isEmpty())
            noInternet.setVisibility(View.VISIBLE);
        Communicate.showToast(getActivity(), response);
    }
}
