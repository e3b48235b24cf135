/*
 * Persists News items in the news table and pages through them newest first by id, at most ten at
 * a time. One query fetches items above a known id and another fetches items below it. Categories
 * are serialised with Gson into a JSON string on insert and parsed back into a list of Categories
 * on read. A bulk wipe empties the other user tables and leaves news and the module tables in
 * place.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.News;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsDbHandler extends DbHandler {

    /**
     * The explicit column list keeps the index reads 0 to 6 in the query methods aligned,
     * independent of the table's own column order.
     */
    private String selectParams = NEWS_KEY_ID + ", " + NEWS_HEADING + ", " + NEWS_DESCRIPTION + ", " +
            NEWS_DATE + ", " + NEWS_INSTITUTE_NAME + ", " + NEWS_THUMBNAIL + ", " + NEWS_CATEGORIES;

    public NewsDbHandler(Context context) {
        super(context);
    }

    // Adding new News
    public void addNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The news id is the row key, and both paging queries compare against these stored ids.
        values.put(NEWS_KEY_ID, news.getId());
        values.put(NEWS_HEADING, news.getHeading());
        values.put(NEWS_DESCRIPTION, news.getDescription());
        values.put(NEWS_DATE, news.getDate());
        values.put(NEWS_INSTITUTE_NAME, news.getInstitute_name());
        values.put(NEWS_THUMBNAIL, news.getThumbnail());
        // categories are stored as JSON
        Gson gson = new Gson();
        // A null category list serialises to the JSON text null, which reads back as a null list.
        String categoryList = gson.toJson(news.getCategories());
        values.put(NEWS_CATEGORIES, categoryList);

        db.insert(TABLE_NEWS, null, values);
        db.close();
    }

    // Getting Latest News
    public List<News> getLatestNews(int lastId) {
        // Selects ids greater than lastId, highest first, capped at 10. With ids 1 to 30 and
        // lastId 25 it returns 30 down to 26; with lastId 5 it returns 30 down to 21, the ten
        // newest, not 6 to 15.
        List<News> newsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  "+ selectParams +" FROM " + TABLE_NEWS + " WHERE " + NEWS_KEY_ID + " > " + lastId +
                " ORDER BY " + NEWS_KEY_ID + " DESC LIMIT 10";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(cursor.getInt(0));
                news.setHeading(cursor.getString(1));
                news.setDescription(cursor.getString(2));
                news.setDate(cursor.getString(3));
                news.setInstitute_name(cursor.getString(4));
                news.setThumbnail(cursor.getString(5));
                // Gson needs a TypeToken to recover the generic element type. A NULL categories
                // column gives fromJson a null string, and fromJson then returns null.
                Type listType = new TypeToken<ArrayList<Categories>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<Categories> arrayList = gson.fromJson(cursor.getString(6), listType);
                news.setCategories(arrayList);

                // Adding News to list
                newsList.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return News list
        return newsList;
    }

    // Getting News
    public List<News> getNews(int lastId) {
        // Pages backwards through ids below lastId, highest first, at most 10. With ids 1 to 30
        // and lastId 21 it returns 20 down to 11, so passing the smallest id of each page moves
        // toward the oldest items.
        List<News> newsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  "+ selectParams +" FROM " + TABLE_NEWS + " WHERE " + NEWS_KEY_ID + " < " + lastId +
                " ORDER BY " + NEWS_KEY_ID + " DESC LIMIT 10";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(cursor.getInt(0));
                news.setHeading(cursor.getString(1));
                news.setDescription(cursor.getString(2));
                news.setDate(cursor.getString(3));
                news.setInstitute_name(cursor.getString(4));
                news.setThumbnail(cursor.getString(5));
                Type listType = new TypeToken<ArrayList<Categories>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<Categories> arrayList = gson.fromJson(cursor.getString(6), listType);
                news.setCategories(arrayList);

                // Adding News to list
                newsList.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return News list
        return newsList;
    }


    // delete records from all tables except news and the module tables
    public void deleteAllData() {
        // Each delete with a null where clause empties its table. The nine deletes run one after
        // another without a shared transaction, so a failure partway leaves the earlier tables
        // already cleared.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_LANGUAGES, null, null);
        database.delete(TABLE_QUALIFICATION, null, null);
        database.delete(TABLE_INSTITUTE, null, null);
        database.delete(TABLE_CATEGORY, null, null);
        database.delete(TABLE_SUBCATEGORY, null, null);
        database.delete(TABLE_REL_CATEGORY_SUBCATEGORY, null, null);
        database.delete(TABLE_BOOK_NOTES, null, null);
        database.delete(TABLE_BOOK_BOOKMARKS, null, null);
        database.delete(TABLE_SAVED_JOBS, null, null);
        database.close();
    }

    // Deleting single News
    public void deleteNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes by id only; no other field of the passed News is used.
        db.delete(TABLE_NEWS, NEWS_KEY_ID + " = ?",
                new String[]{String.valueOf(news.getId())});
        db.close();
    }
}
