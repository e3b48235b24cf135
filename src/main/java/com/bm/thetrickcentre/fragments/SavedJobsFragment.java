/*
 * Lists job postings saved in the local database, with no network involved. onResume reloads the
 * rows from SavedJobsDbHandler, hands them to the adapter through setData, and then shows the list
 * or the no-contents panel. Swipe-to-refresh and taps on the empty-state panels reload the same
 * way. The adapter receives the database handler and this fragment, and updateList switches to the
 * no-contents panel when given an empty list. The options menu hides the filter item and opens
 * JobNotificationActivity for the notifications item.
 */
package com.bm.thetrickcentre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.JobNotificationActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.SavedJobAdapter;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;

import java.util.ArrayList;
import java.util.List;

public class SavedJobsFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Reassigned to each fresh database result, so new rows reach the adapter through setData
     * calls.
     */
    List<Jobs> list = new ArrayList<>();
    SavedJobsDbHandler dbHandler;
    SavedJobAdapter mAdapter;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_jobs, container, false);
        setHasOptionsMenu(true);
        dbHandler = new SavedJobsDbHandler(getActivity());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built with the initial empty list; the saved jobs read on the next line
        // reach it when onResume or a refresh calls setData.
        mAdapter = new SavedJobAdapter(getActivity(), list, dbHandler, this);
        recyclerView.setAdapter(mAdapter);
        list = dbHandler.getSaveJobs();
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old list object before reading a fresh one, then passes the new list
                // to the adapter and stops the spinner at once, since the read returns its result
                // directly.
                list.clear();
                list = dbHandler.getSaveJobs();
                mAdapter.setData(list);
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Binds the progress and empty-state panels after the refresh layout, because their retry
        // handlers hide it.
        initiateLoadingAndNoInternet();
        return rootView;
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);
        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                refreshContent();
            }
        });
        // noContents is bound after the first listener is attached; that listener reads it only
        // when clicked.
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                refreshContent();
            }
        });
    }

    /**
     * Reuses the filter menu but hides its filter action on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
        MenuItem filterMenu = menu.findItem(R.id.action_filter);
        filterMenu.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_jobNotifications) {
            Intent jobNotificationIntent = new Intent(getActivity(), JobNotificationActivity.class);
            startActivity(jobNotificationIntent);
        }
        // Reports every item as handled, including items other than the notifications item.
        return true;
    }

    /**
     * Called from the empty-state panels after their handler hid the refresh layout; the layout is
     * shown again only when jobs are found, and with none only the no-contents panel appears.
     */
    private void refreshContent() {
        list = dbHandler.getSaveJobs();
        if (!list.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        } else {
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads on every return to the screen, so jobs saved or removed elsewhere appear without a
     * manual refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing is skipped for an already-empty list; the list is replaced on the next line
        // either way.
        if (!list.isEmpty()) {
            list.clear();
        }
        list = dbHandler.getSaveJobs();
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();

        // With no jobs, the refresh layout keeps its current visibility and only the no-contents
        // panel is shown.
        if (list.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noContents.setVisibility(View.GONE);
        }
    }

    /**
     * Only the empty case is handled; a non-empty list leaves the panels as they are. The
     * parameter shadows the field, so the field list is not touched.
     */
    public void updateList(List<Jobs> list) {
        if (list.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            noContents.setVisibility(View.VISIBLE);
        }
    }
}
