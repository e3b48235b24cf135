/*
 * Shows a paged news feed that can be refreshed by swiping. In the common feed the filters are the
 * languages, educations and selected relations stored in the local database. A section fragment
 * instead sends its own comma-separated relation ids. The public getNews() empties the list and
 * requests the newest page. Scrolling near the end calls the private getNews with the last item's
 * id and "old". Every response is added after the current rows, and the adapter's loaded flag
 * controls the trailing loading row: an empty page, a parse failure or an error sets it to true,
 * and a reload sets it back to false.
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

import com.bm.thetrickcentre.InstitutesActivity;
import com.bm.thetrickcentre.NewsViewActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.NewsAdapterV1;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News for the user's selected languages, educations and relations ("common"), or for the
 * relations of one subcategory tab ("section", commaIds), newest first, page by page.
 */
public class NewsFragment extends Fragment implements IWebService {

    View rootView;
    List<News> list = new ArrayList<>();
    NewsAdapterV1 adapter;
    LinearLayout noInternet, noContents;
    EndlessRecyclerOnScrollListener scrollListener;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeContainer;
    /**
     * Null means the common feed built from local selections; otherwise the ids are sent as the
     * relation filter as they stand.
     */
    String commaIds;

    public static NewsFragment newInstance(int id, String type) {
        // Builds a common-feed fragment by passing null as commaIds.
        return newInstanceCommaIds(null, type);
    }

    /**
     * Use this or newInstance to create the fragment, because onCreateView reads its arguments and
     * a fragment without arguments would throw there.
     */
    public static NewsFragment newInstanceCommaIds(String commaIds, String type) {
        NewsFragment f = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("commaIds", commaIds);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        commaIds = getArguments().getString("commaIds");
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NewsAdapterV1(getActivity(), list);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The cursor is the id of the last item, which processResponse fills from the
                // server's contentId.
                getNews(list.get(list.size() - 1).getId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(getActivity(), recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The trailing row is the adapter's loading spinner.
                if (position >= 0 && position < list.size()) {
                    Intent i = new Intent(getActivity(), NewsViewActivity.class);
                    i.putExtra("news", list.get(position));
                    startActivity(i);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getNews() clears the list before the request, so the old rows disappear as soon
                // as the user swipes, not when the reply arrives.
                getNews();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        // Shared by both empty-state panels: it hides them, shows the full-screen spinner and
        // reloads from the newest item.
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getNews();
            }
        };
        noInternet.setOnClickListener(retry);
        noContents.setOnClickListener(retry);

        getNews();
        return rootView;
    }

    /**
     * Reloads from the newest item.
     */
    public void getNews() {
        // The order matters: the rows are cleared before the "latest" request because
        // processResponse always adds rows and never replaces them.
        list.clear();
        scrollListener.resetValues();
        // Undoes the true set after an empty page or a failure, so the trailing loading row comes
        // back for the new feed.
        adapter.setLoaded(false);
        // Tells the RecyclerView now that the rows are gone, before the reply arrives, so it does
        // not keep showing rows that are no longer in the list.
        adapter.notifyDataSetChanged();
        getNews(0, "latest");
    }

    /**
     * The filters are read from the databases on every call, including page loads, so a change of
     * selection takes effect on the next request.
     */
    private void getNews(int contentId, String contentFlag) {
        ArrayList<Integer> languageArray = new ArrayList<>();
        for (Language language : new LanguageDbHandler(getActivity()).getSelectedLanguagess()) {
            languageArray.add(language.getId());
        }
        ArrayList<Integer> educationArray = new ArrayList<>();
        for (Education education : new EducationDbHandler(getActivity()).getSelectedEducations()) {
            educationArray.add(education.getId());
        }
        ArrayList<Integer> relationArray = new ArrayList<>();
        // All relations are read and only those marked selected are kept; with none selected, Gson
        // sends [].
        for (Relation relation : new CategoryDbHandler(getActivity()).getAllRelation()) {
            if (relation.isSelected()) {
                relationArray.add(relation.getId());
            }
        }

        Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("language", gson.toJson(languageArray));
        params.put("qualification", gson.toJson(educationArray));
        // A section tab shows the relations of its subcategory, e.g. "1,6" is sent as [1,6].
        params.put("relation", commaIds == null ? gson.toJson(relationArray) : "[" + commaIds + "]");
        params.put("contentId", String.valueOf(contentId));
        params.put("contentFlag", contentFlag);
        // Built here with the same keys and values as SuggestedExamsFragment.headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");
        // The tag is always "getNews"; processResponse ignores it, because the clear in getNews()
        // already separates a reload from a page load.
        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getNews", headers, params, "getNews");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("error")) {
                // A server-side error shows no toast; the no-internet panel appears only when no
                // items are listed.
                noInternet.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // If a key is missing, getInt or getString throws and the rest of the page is dropped;
            // for example, if item 2 of 10 lacks "date", items 0 and 1 stay in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                News news = new News();
                news.setId(object.getInt("contentId"));
                news.setHeading(object.getString("contentHeading"));
                news.setDescription(object.getString("contentDescription"));
                news.setThumbnail(object.getString("imageName"));
                news.setPrice(object.getString("contentPrice"));
                news.setInstitute_id(object.getInt("instituteId"));
                news.setInstitute_name(object.getString("instituteName"));
                news.setDate(object.getString("date"));
                // getString yields the text of the "category" value, and Gson turns that text into
                // the item's Categories list.
                ArrayList<Categories> categories = new Gson().fromJson(object.getString("category"), new TypeToken<ArrayList<Categories>>() {
                }.getType());
                news.setCategories(categories);
                list.add(news);
            }
            // An empty page ends paging and hides the trailing spinner.
            if (jsonArray.length() == 0) {
                adapter.setLoaded(true);
            }
            adapter.notifyDataSetChanged();
            // A successful reply always hides the no-internet panel, even if an earlier request
            // had shown it.
            noInternet.setVisibility(View.GONE);
            noContents.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure also ends paging, so the trailing loading row does not keep
            // spinning.
            adapter.setLoaded(true);
            adapter.notifyDataSetChanged();
            Communicate.showToast(getActivity(), "Network error...");
            noInternet.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(getActivity(), mStatusCode);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Paging stops after a failed request until the next reload sets the flag back to false.
        adapter.setLoaded(true);
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            noInternet.setVisibility(View.VISIBLE);
        }
        // The raw error body is shown to the user as given.
        Communicate.showToast(getActivity(), response);
    }
}
