/*
 * Reuses BookTopFreeFragment's paging and panels for the "myBooks" endpoint with MyBooksAdapter.
 * No language or relation parameters are sent, and because createAdapter is overridden, no row
 * touch listener is added.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.bm.thetrickcentre.adapter.MyBooksAdapter;

import java.util.Map;

/**
 * The books this user bought or took free ("My Books" tab). MyBooksAdapter opens a book and frees
 * the space of a downloaded one.
 */
public class MyBooksFragment extends BookTopFreeFragment {

    public static MyBooksFragment newInstance(int id, String type) {
        MyBooksFragment f = new MyBooksFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new MyBooksAdapter(getActivity(), list);
    }

    @Override
    protected String endpoint() {
        return "myBooks";
    }

    @Override
    protected boolean addParams(Map<String, String> params) {
        // Always true, so the request is sent with only the base parameters.
        return true;
    }

    /**
     * Left empty because the base version casts the adapter to TopFreeBookAdapter.
     */
    @Override
    protected void setLoaded() {
    }
}
