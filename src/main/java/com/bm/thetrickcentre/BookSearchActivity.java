package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.bm.thetrickcentre.fragments.BookTopFreeFragment;

import java.util.Map;

/**
 * The books matching the "query" extra (the books search box or a keyword chip), listed and paged
 * like the Top Free tab, with the query as the title.
 */
public class BookSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("query"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ResultsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ResultsFragment extends BookTopFreeFragment {

        @Override
        protected String endpoint() {
            return "searchBooks";
        }

        @Override
        protected boolean addParams(Map<String, String> params) {
            params.put("query", getActivity().getIntent().getStringExtra("query"));
            return true;
        }
    }
}
