/*
 * Loads states with their cities from a remote endpoint and shows them as an expandable list for
 * choosing city filters. onCreateView sets up the RecyclerView and sends the request, with no
 * adapter set until the reply arrives. processResponse builds one States item per state. Each
 * state's children are a leading "Select All" City followed by its cities, and cities already in
 * JobsFilterActivity.cityList start selected. A new JobsStateFilterAdapter is then installed on
 * the UI thread. parentListItems holds the full parsed result, updateRecyclerview shows some other
 * list, and updateRecyclerviewAllClear returns to the full one. Each of these creates a new
 * adapter and an expand/collapse listener that records the open state in the States item.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.JobsFilterActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.JobsStateFilterAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.City;
import com.bm.thetrickcentre.model.States;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsLocationFragment extends Fragment implements IWebService {

    View rootView;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    RecyclerView recyclerView;
    public static List<ParentListItem> list = new ArrayList<>();
    JobsStateFilterAdapter adapter;
    /**
     * Full parsed list. It is recreated with each view, cleared at the start of each response, and
     * returned as the same object by getParentList.
     */
    List<ParentListItem> parentListItems;

    public static JobsLocationFragment newInstance() {
        return new JobsLocationFragment();
    }

    public JobsLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_jobs_location, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        parentListItems = new ArrayList<>();
        // With a view cache of 0, rows scrolled off screen are not kept ready to reattach without
        // binding, so every row that returns is bound again from its current States or City data.
        recyclerView.setItemViewCacheSize(0);
        initiateLoadingAndNoInternet();
        getonlineStatesAndCities();
        return rootView;
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        // Both panels retry the same request. processResponse clears parentListItems first, so a
        // retry does not duplicate states.
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getonlineStatesAndCities();
            }
        });
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getonlineStatesAndCities();
            }
        });
    }


    /**
     * The request sends no body parameters, only the stored api key and device id as headers.
     * processResponse does not check the tag, so any reply this fragment receives is parsed as
     * states.
     */
    void getonlineStatesAndCities() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");
        HashMap<String, String> params = new HashMap<String, String>();
        WebService.makeWebServiceCall(JobsLocationFragment.this, AppController.JOB_URL + "getStatesAndCity", headers, params, "getStatesAndCity");
    }


    /**
     * selectAll is the tapped "Select All" entry; the state whose children hold it is the one set,
     * whichever states above it are open. Every child is set, including "Select All". The notify
     * is posted so that it runs after the current RecyclerView callback or layout pass.
     */
    public void selectAllCity(City selectAll, boolean isCheck) {
        // The loop does not stop at the first match, so if several states hold a City equal to
        // selectAll, the last one is used. selectAll must be a child of an item in
        // parentListItems, or states stays null.
        States states = null;
        for (ParentListItem item : parentListItems)
            if (item.getChildItemList().contains(selectAll)) states = (States) item;
        List<City> cities = states.getChildItemList();
        for (City city : cities) {
            city.setSelected(isCheck);
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData();
            }
        });
    }


    /**
     * Shows a given list instead of parentListItems, with a new adapter whose listener looks up
     * positions in that list. An empty list shows the no-contents panel. Both notifyData and
     * notifyDataSetChanged are called on the new adapter.
     */
    public void updateRecyclerview(final List<ParentListItem> list) {
        if (list.isEmpty()) {
            noContents.setVisibility(View.VISIBLE);
        } else {
            noContents.setVisibility(View.GONE);
        }
        adapter = null;
        adapter = new JobsStateFilterAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.notifyData();
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                States expandedDrawer = (States) list.get(position);
                expandedDrawer.setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                States collapsedDrawer = (States) list.get(position);
                collapsedDrawer.setExpanded(false);
            }
        });
        adapter.notifyDataSetChanged();
    }


    /**
     * Goes back to the full parsed list with a new adapter. The panels are hidden only when that
     * list has items; when it is empty, they keep their current visibility.
     */
    public void updateRecyclerviewAllClear() {
        adapter = null;
        adapter = new JobsStateFilterAdapter(this, parentListItems);
        if(parentListItems.size() > 0){
            noContents.setVisibility(View.GONE);
            noInternet.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                States expandedDrawer = (States) parentListItems.get(position);
                expandedDrawer.setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                States collapsedDrawer = (States) parentListItems.get(position);
                collapsedDrawer.setExpanded(false);
            }
        });
        adapter.notifyDataSetChanged();
    }


    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            // Cleared before parsing so a retry replaces the states rather than adding to them.
            // This also happens when the reply carries the error flag.
            parentListItems.clear();
            JSONObject jsonObject = new JSONObject(response);
            // An error flag hides the spinner and shows a toast; no panel is shown.
            if (jsonObject.getBoolean("error")) {
                progressBar.setVisibility(View.GONE);
                Communicate.showToast(getActivity(), getString(R.string.network_error));
            } else {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    States states = new States();
                    states.setId(object.getInt("state_id"));
                    states.setName(object.getString("state_title"));
                    JSONArray cityJsonArray = object.getJSONArray("cities");
                    List<City> cityList = new ArrayList<>();
                    // Every state's first child is a "Select All" City with id 0 that starts
                    // unselected. For example, a state with 2 cities gets 3 children: "Select All"
                    // and then the two cities.
                    cityList.add(new City(0, "Select All", false));
                    for (int j = 0; j < cityJsonArray.length(); j++) {
                        JSONObject cityJsonObject = cityJsonArray.getJSONObject(j);
                        City city = new City();
                        city.setId(cityJsonObject.getInt("city_id"));
                        city.setCityName(cityJsonObject.getString("city_title"));
                        // Cities whose id is in JobsFilterActivity.cityList start selected.
                        // "Select All" stays unselected even when all of them are.
                        if (JobsFilterActivity.cityList.contains(cityJsonObject.getInt("city_id"))) {
                            city.setSelected(true);
                        }
                        cityList.add(city);
                    }
                    states.setmChildItemList(cityList);
                    parentListItems.add(states);
                }
                // Views are changed only through runOnUiThread. The adapter is built on
                // parentListItems itself, so selectAllCity's changes to its City objects appear
                // after a notify.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        adapter = null;
                        adapter = new JobsStateFilterAdapter(JobsLocationFragment.this, parentListItems);
                        recyclerView.setAdapter(adapter);
                        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                            @Override
                            public void onListItemExpanded(int position) {
                                States expandedDrawer = (States) parentListItems.get(position);
                                expandedDrawer.setExpanded(true);
                            }

                            @Override
                            public void onListItemCollapsed(int position) {
                                States collapsedDrawer = (States) parentListItems.get(position);
                                collapsedDrawer.setExpanded(false);
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Communicate.showToast(getActivity(), getString(R.string.network_error));
        }
    }

    /**
     * Called when the request fails. The status code goes to AppController.isAuthorized, then the
     * no-internet panel is shown (a tap on it retries) and the response text appears as a toast.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(getActivity(), mStatusCode);
        progressBar.setVisibility(View.GONE);
        noInternet.setVisibility(View.VISIBLE);
        Communicate.showToast(getActivity(), response);
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes reach the adapter built
     * on it at the next notify.
     */
    public List<ParentListItem> getParentList() {
        return parentListItems;
    }

}
