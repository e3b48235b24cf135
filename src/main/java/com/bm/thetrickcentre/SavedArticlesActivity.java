/*
 * Works only with NewsDbHandler and never calls the network. The list is the one store shared by
 * the adapter, the paging listener, the tap handlers and the refresh. Every change to it is
 * followed by show(), which updates the adapter and the empty view. Pages are requested by article
 * id: getNews receives the oldest id shown, getLatestNews the newest.
 */
package com.bm.thetrickcentre;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bm.thetrickcentre.adapter.NewsAdapterV1;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.sqlite.NewsDbHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles saved offline (sqlite news), newest first, ten at a time. A tap reads one, a long
 * press deletes it, pulling down adds the ones saved since.
 */
public class SavedArticlesActivity extends AppCompatActivity {
    /**
     * Held in display order, newest first. The adapter reads this same object, so it is changed in
     * place and never replaced.
     */
    List<News> list = new ArrayList<>();
    NewsAdapterV1 adapter;
    NewsDbHandler db;
    SwipeRefreshLayout swipeContainer;
    View noContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news);
        db = new NewsDbHandler(this);
        // Hidden at once because the database reads below run synchronously.
        findViewById(R.id.progress_spinner_fullscreen).setVisibility(View.GONE);
        noContents = findViewById(R.id.no_contents);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NewsAdapterV1(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The id of the last, oldest article shown is the cursor for the next page.
                addPage(db.getNews(list.get(list.size() - 1).getId()));
            }
        });
        recyclerView.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(this, recyclerView, new InstitutesActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position can be -1, or out of date after a delete, so it is checked against
                // the current list.
                if (position >= 0 && position < list.size()) {
                    Intent i = new Intent(SavedArticlesActivity.this, NewsViewActivity.class);
                    i.putExtra("news", list.get(position));
                    i.putExtra("goToDashboard", false);
                    startActivity(i);
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                if (position >= 0 && position < list.size()) {
                    new AlertDialog.Builder(SavedArticlesActivity.this)
                            .setMessage("Delete this saved article?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove(int) returns the removed News, which is then deleted
                                    // from the database. The row leaves the list before show()
                                    // tells the adapter.
                                    db.deleteNews(list.remove(position));
                                    show();
                                }
                            }).setNegativeButton("No", null).show();
                }
            }
        }));

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only articles newer than the first shown id are fetched, and they are inserted
                // at the top. With nothing shown, 0 is the cursor. Older pages already loaded stay
                // in place.
                list.addAll(0, db.getLatestNews(list.isEmpty() ? 0 : list.get(0).getId()));
                swipeContainer.setRefreshing(false);
                show();
            }
        });
        // Integer.MAX_VALUE is the starting cursor for the first page.
        addPage(db.getNews(Integer.MAX_VALUE));
    }

    /**
     * Appends one page and tells the adapter whether more pages remain.
     */
    void addPage(List<News> page) {
        list.addAll(page);
        // A page shorter than ten is the last one.
        adapter.setLoaded(page.size() < 10);
        show();
    }

    /**
     * Runs after every change to the list, so the empty view appears exactly when nothing is left,
     * e.g. after the last article is deleted.
     */
    void show() {
        adapter.notifyDataSetChanged();
        noContents.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
