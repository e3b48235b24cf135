/*
 * Shows a paged, pull-to-refresh list of study-module categories for one language, fetched from
 * the getCategories endpoint. The first page is requested with contentId 0 and flag "latest", and
 * each further page with the last shown category's id and flag "old". Every request is filtered by
 * the relations marked selected in the local category database. Replies reach processResponse or
 * processErrorResponse. These append to the list that the adapter shares and switch between the
 * spinner, the list and the no-internet or no-contents panels.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWebService so that WebService.makeWebServiceCall can pass the reply back through
 * processResponse or processErrorResponse, with the tag "getCategories".
 */
public class LanguageStudyModuleFragment extends Fragment implements IWebService{
    /**
     * Bundle key under which newInstance stores the language id and onCreate reads it back.
     */
    private static final String ARG_LANG_ID = "lang";
    private int languageId;
    SuggestedModulesAdapter mAdapter;
    SwipeRefreshLayout refreshLayout;
    List<Categories> list;
    EndlessRecyclerOnScrollListener scrollListener;
    Handler handler;
    LinearLayout noInternet, noContents;
    ProgressBar progressBar;

    public LanguageStudyModuleFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the language id into the fragment's arguments rather than a field, so onCreate can read
     * it again whenever the fragment is created from those arguments.
     */
    public static LanguageStudyModuleFragment newInstance(int param1) {
        LanguageStudyModuleFragment fragment = new LanguageStudyModuleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LANG_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, languageId keeps its default of 0, and requests are sent with
        // language "[0]".
        if (getArguments() != null) {
            languageId = getArguments().getInt(ARG_LANG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_language_study_module, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        handler = new Handler();
        // The adapter gets the same list object this fragment fills and clears, so every change to
        // list must be followed by a notifyDataSetChanged call for the screen to match.
        mAdapter = new SuggestedModulesAdapter(getActivity(),list);
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and resets the scroll listener before asking again from the
                // start, so the fresh first page is not appended after the old rows.
                list.clear();
                scrollListener.resetValues();
                mAdapter.notifyDataSetChanged();
                getOnlineStudyModuleCategory(0, "latest");
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                //Loading older categories
                getOnlineStudyModuleCategory(list.get(list.size()-1).getCategoryId(),"old");
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        initiateLoadingAndNoInternet(view);

        // The first load runs only after initiateLoadingAndNoInternet has looked up the spinner
        // and panels, because the reply handlers use those fields.
        getOnlineStudyModuleCategory(0, "latest");

        return view;
    }

    /**
     * Both panels act as retry buttons: a tap hides everything but the spinner, resets paging and
     * asks for the first page again.
     */
    private void initiateLoadingAndNoInternet(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineStudyModuleCategory(0,"latest");
            }
        });
        // noContents is assigned after the noInternet listener is created; this works because the
        // listener reads the field only when it is tapped.
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.resetValues();
                getOnlineStudyModuleCategory(0,"latest");
            }
        });
    }

    /**
     * Builds the form parameters and auth headers and sends one request, or sends nothing when no
     * relation is selected, in which case no callback follows and the views stay as they are.
     */
    void getOnlineStudyModuleCategory(int id, String type){
        ArrayList<Integer> relationArray = new ArrayList<Integer>();
        CategoryDbHandler rDb = new CategoryDbHandler(getActivity());
        List<Relation> myRelation = rDb.getAllRelation();
        for(Relation relation : myRelation){
            if (relation.isSelected()){
                relationArray.add(relation.getId());
            }
        }

        // With zero selected relations the method returns without a network call, so neither
        // response handler runs.
        if(relationArray.size()>0) {
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(),"mobile"));
            // The single language id is wrapped as a JSON-style array: languageId 3 gives "[3]".
            params.put("language", "[" + languageId + "]");
            // Gson serialises the selected ids as a JSON array: ids 2 and 5 give "[2,5]".
            params.put("relation", gson.toJson(relationArray));
            params.put("contentId", id + "");
            params.put("contentFlag", type);
            params.put("limit", "0");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
            headers.put("Deviceid", Utility.getDeviceId(getActivity()));
            headers.put("Devicetype", "MOBILE");
            WebService.makeWebServiceCall(this, AppController.SM_URL+"getCategories", headers, params, "getCategories");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Stops the pull-to-refresh indicator first, whatever the reply contains.
        refreshLayout.setRefreshing(false);
        if (requestFor.equals("getCategories")){
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean flag = jsonObject.getBoolean("error");

                // Parsed categories are appended, so a page of older items extends the list and a
                // refresh relies on onRefresh having cleared it.
                if (!flag) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        Categories categories = new Categories();
                        categories.setCategoryId(object.getInt("categories_id"));
                        categories.setCategoryTitle(object.getString("category_title"));
                        list.add(categories);
                    }

                    // The check covers the whole list, not just this page, so an empty "old" page
                    // after earlier rows still shows the list.
                    if (list.size() > 0){
                        // View changes are posted through the Handler created in onCreateView, so
                        // they run on the thread that created it.
                        handler.post(new Runnable ()
                        {
                            @Override
                            public void run ()
                            {
                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        // Nothing was ever loaded: hide the spinner and show the no-contents retry
                        // panel.
                        handler.post(new Runnable ()
                        {
                            @Override
                            public void run ()
                            {
                                progressBar.setVisibility(View.GONE);
                                noContents.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                            }
                        });
                    }

                }
                else {
                    // A true "error" flag is shown like a failed request.
                    processErrorResponse(response, mStatusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the spinner is hidden and a toast is shown, but the visible
                // panels are left unchanged.
                progressBar.setVisibility(View.GONE);
                Communicate.showToast(getActivity(), "Network error");
            }
        }
    }


    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        progressBar.setVisibility(View.GONE);
        // The no-internet panel replaces the list only when nothing has been loaded; if earlier
        // rows exist, they stay on screen and only the spinner is hidden.
        if (list.size() == 0){
            refreshLayout.setRefreshing(false);
            noInternet.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
        }
    }

}
