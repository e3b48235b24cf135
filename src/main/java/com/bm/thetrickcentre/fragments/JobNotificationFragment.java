/*
 * Shows a list of Jobs rows read from a local SQLite handler, and the `type` argument given to
 * newInstance chooses which query is used. onCreate reads that argument. onCreateView binds a
 * RecyclerView adapter to the `list` field and then calls loadData. Pull-to-refresh and taps on
 * the no-internet or no-contents panels call loadData again. loadData refills the list in place,
 * notifies the adapter, stops the refresh spinner and then shows either the list container or the
 * empty panel. Nothing here makes a network request, and every path through loadData leaves the
 * no-internet panel hidden.
 */
package com.bm.thetrickcentre.fragments;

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

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.JobNotificationAdapter;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;

import java.util.ArrayList;
import java.util.List;

public class JobNotificationFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use it for the type to reach
     * loadData.
     */
    private static final String ARG_PARAM1 = "type";

    private SwipeRefreshLayout swipeContainer;
    JobNotificationAdapter adapter;
    /**
     * The adapter holds this same list object, so loadData clears and refills it rather than
     * assigning a new list, which the adapter would never see.
     */
    List<Jobs> list;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    SavedJobsDbHandler dbHandler;
    private String type;

    /**
     * Passing the type through the arguments Bundle lets it survive the framework recreating the
     * fragment through the empty constructor.
     */
    public static JobNotificationFragment newInstance(String type) {
        JobNotificationFragment fragment = new JobNotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    public JobNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `type` is set only here and loadData calls equals on it, so the fragment must be created
        // through newInstance with a non-null type.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_job_notification, container, false);
        // Created before loadData at the end of this method, which reads from it.
        dbHandler = new SavedJobsDbHandler(getActivity());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The list and adapter must exist before loadData runs, because loadData fills the list
        // and notifies this adapter.
        list = new ArrayList<>();
        adapter = new JobNotificationAdapter(getActivity(), list, type);
        recyclerView.setAdapter(adapter);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // loadData itself calls setRefreshing(false), so the pull spinner stops once the reload
        // has run.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // Must run before loadData, which sets the visibility of the progress bar and panels
        // looked up here.
        initiateLoadingAndNoInternet(rootView);

        loadData();
        return rootView;
    }

    /**
     * Both panels do the same thing on a tap: hide every view, show the full-screen progress bar
     * and reload. noInternet's listener reads noContents only when clicked, so it is fine that
     * noContents is assigned after that listener is created.
     */
    private void initiateLoadingAndNoInternet(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData();
            }
        });
    }


    /**
     * Chooses the query by type: "form_dates" uses getFormDateForNotification, "exam_date" uses
     * getExamDateForNotification, and any other value uses getMissedFormDateData. Every branch
     * then updates the views in the same way. For example, "exam_date" with zero rows shows
     * noContents and hides swipeContainer, so the user reloads by tapping the empty panel, not by
     * pulling.
     */
    void loadData() {
        if (type.equals("form_dates")) {
            // Clearing first makes a repeat load replace the rows instead of adding to them.
            list.clear();
            list.addAll(dbHandler.getFormDateForNotification());
            adapter.notifyDataSetChanged();
            swipeContainer.setRefreshing(false);

            // An empty result hides the pull container as well as the spinner, leaving only the
            // no-contents panel visible.
            if (list.size() == 0) {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("exam_date")) {
            list.clear();
            list.addAll(dbHandler.getExamDateForNotification());
            adapter.notifyDataSetChanged();
            swipeContainer.setRefreshing(false);

            if (list.size() == 0) {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Any type not matched above falls through to the missed-form-date query, including a
            // misspelt value.
            list.clear();
            list.addAll(dbHandler.getMissedFormDateData());
            adapter.notifyDataSetChanged();
            swipeContainer.setRefreshing(false);

            if (list.size() == 0) {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
