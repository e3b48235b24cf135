/*
 * Shows a paged list of study-module categories fetched from the server, filtered by the languages
 * and relations the user has selected in the local databases. onCreateView wires up a
 * RecyclerView, swipe-to-refresh and an endless-scroll listener, and all three lead into
 * getOnlineStudyModuleCategory, which builds the request and hands it to WebService with this
 * fragment as the IWebService callback. processResponse appends parsed categories to the shared
 * list and switches between the spinner, the list and the empty view. processErrorResponse shows
 * the no-internet view only when nothing has loaded yet. First loads and refreshes ask for
 * "latest" from id 0, while scrolling asks for "old" items before the last loaded id.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.studyModules.SuggestedModulesAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Categories;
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

public class SuggestedStudyModuleFragment extends Fragment implements IWebService {

    /**
     * Backing data for mAdapter; responses append to it and refresh clears it, and each change is
     * followed by notifyDataSetChanged.
     */
    List<Categories> list;
    SuggestedModulesAdapter mAdapter;
    ProgressBar progressBar;
    LinearLayout noInternet;
    LinearLayout noContents;
    SwipeRefreshLayout refreshLayout;
    EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Created in onCreateView on the main thread, so the view updates posted through it run on
     * that thread.
     */
    Handler handler;

    public SuggestedStudyModuleFragment() {
        // Required empty public constructor
    }


    public static SuggestedStudyModuleFragment newInstance() {
        return new SuggestedStudyModuleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggested_study_module, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The endless-scroll listener gets this same layout manager, so it reads scroll positions
        // from the list it watches.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        list = new ArrayList<>();
        // The adapter is built over the same list object that later responses append to.
        mAdapter = new SuggestedModulesAdapter(getActivity(), list);
        recyclerView.setAdapter(mAdapter);
        handler = new Handler();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before notifying lets the adapter show an empty list, and the scroll
                // listener is reset before page one is fetched again with id 0 and the "latest"
                // flag.
                list.clear();
                // scrollListener is assigned further down but before any swipe can happen, so it
                // is set by the time this runs.
                scrollListener.resetValues();
                mAdapter.notifyDataSetChanged();
                getOnlineStudyModuleCategory(0, "latest");
            }
        });
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The paging key is the id of the last loaded category, so this relies on the list
                // holding at least one item. For example, if the list ends with id 57, the request
                // sends contentId "57" with contentFlag "old".
                getOnlineStudyModuleCategory(list.get(list.size() - 1).getCategoryId(), "old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The status views must be looked up before the first request, because the response
        // callbacks change their visibility.
        initiateLoadingAndNoInternet(view);
        getOnlineStudyModuleCategory(0, "latest");
        return view;
    }

    private void initiateLoadingAndNoInternet(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        // Retry hides every content view and shows the spinner. The list is not cleared here
        // because this view is shown only while the list is empty.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineStudyModuleCategory(0, "latest");
            }
        });
        // The noInternet listener reads this field only when clicked, so assigning it after that
        // listener is set up works.
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineStudyModuleCategory(0, "latest");
            }
        });

    }

    /**
     * Collects the ids of the selected languages and selected relations from the local databases
     * and sends a getCategories request. id is the paging key, and type is "latest" or "old" as
     * passed by the callers.
     */
    void getOnlineStudyModuleCategory(int id, String type) {

        ArrayList<Integer> languageArray = new ArrayList<>();
        LanguageDbHandler db = new LanguageDbHandler(getActivity());
        List<Language> myLanguages = db.getAllLanguagess();
        // Only the language list is guarded against null here; the relation list is iterated
        // directly.
        if (myLanguages != null && myLanguages.size() > 0) {
            for (Language lang : myLanguages) {
                if (lang.getIsSelected() == 1) {
                    languageArray.add(lang.getId());
                }
            }
        }

        ArrayList<Integer> relationArray = new ArrayList<>();
        CategoryDbHandler rDb = new CategoryDbHandler(getActivity());
        List<Relation> myRelation = rDb.getAllRelation();
        for (Relation relation : myRelation) {
            if (relation.isSelected()) {
                relationArray.add(relation.getId());
            }
        }

        // No request is sent unless at least one language and one relation are selected; in that
        // case no callback arrives and the views stay as they were.
        if (languageArray.size() > 0 && relationArray.size() > 0) {
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));

            // Gson turns each id list into JSON array text, so ids 2 and 5 become "[2,5]".
            params.put("language", gson.toJson(languageArray));
            params.put("relation", gson.toJson(relationArray));
            params.put("contentId", "" + id);
            params.put("contentFlag", type);
            params.put("limit", "0");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            Log.e("CAREERSARTHI", "Params: " + params.toString());
            // The last argument is the tag that comes back as requestFor in processResponse, so it
            // must match the check made there.
            WebService.makeWebServiceCall(SuggestedStudyModuleFragment.this, AppController.SM_URL + "getCategories", headers, params, "getCategories");
        }

    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Stops the swipe spinner for every response, whichever request it answers.
        refreshLayout.setRefreshing(false);
        if (requestFor.equals("getCategories")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean flag = jsonObject.getBoolean("error");
                // When the server sets error to true, nothing is added and it is shown like a
                // failed request.
                if (!flag) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each entry must have categories_id and category_title. A missing key throws
                    // JSONException and lands in the catch, while entries added before it stay in
                    // the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Categories categories = new Categories();
                        categories.setCategoryId(object.getInt("categories_id"));
                        categories.setCategoryTitle(object.getString("category_title"));
                        list.add(categories);
                    }


                    // The check covers the whole list, so a later page that returns nothing still
                    // keeps the list on screen when earlier items exist.
                    if (list.size() > 0) {
                        // List changes happen on the calling thread, but view updates are posted
                        // through handler to the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                noContents.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    processErrorResponse(response, mStatusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Communicate.showToast(getActivity(), "Network error");
            }
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Keeps items already loaded on screen, because the no-internet view replaces the list
        // only when the list is empty. For example, a failed load-more leaves the list visible.
        progressBar.setVisibility(View.GONE);
        if (list.size() == 0) {
            refreshLayout.setRefreshing(false);
            noInternet.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
        }
    }
}
