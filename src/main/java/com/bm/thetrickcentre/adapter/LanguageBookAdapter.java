/*
 * Reuses SuggestedBookAdapter for group rows only by passing an empty header list, which makes
 * headerCount 0 so every position maps straight to a group.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;

import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The book groups of one language's tab: SuggestedBookAdapter's group rows without header books.
 */
public class LanguageBookAdapter extends SuggestedBookAdapter {

    public LanguageBookAdapter(Context context, int languageId, List<BookGroup> groups) {
        super(context, groups, new ArrayList<Book>());
    }
}
