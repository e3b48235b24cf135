/*
 * Reads and writes rows of the languages table as Language objects. Every write builds its columns
 * through values, so inserts and updates store the same four columns. Every read goes through
 * getLanguages, which takes an optional WHERE clause and always orders rows by sort order. The
 * selected count is found by loading the selected rows as a list and taking its size.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.thetrickcentre.model.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for the languages table. Each row maps to a Language, with the title column stored as
 * the Language name; is_selected is 1 for the languages the user reads.
 */
public class LanguageDbHandler extends DbHandler {

    public LanguageDbHandler(Context context) {
        super(context);
    }

    // Adding new Language
    public void addLanguage(Language language) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id column is written from the Language itself, so the row keeps the id the caller
        // supplied.
        db.insert(TABLE_LANGUAGES, null, values(language));
        db.close();
    }

    // Getting All Languages
    public List<Language> getAllLanguagess() {
        return getLanguages(null);
    }

    // Getting Selected Languages
    public List<Language> getSelectedLanguagess() {
        // Rows whose is_selected holds anything other than 1, such as 0, are left out.
        return getLanguages(LANGUAGES_KEY_IS_SELECTED + "=1");
    }

    // Getting Selected Languages Count
    public int getSelectedLanguagesCount() {
        // Builds a full Language object for each selected row only to count them; three selected
        // rows give a list of three and a result of 3.
        return getSelectedLanguagess().size();
    }

    // Updating single Language
    public int updateLanguage(Language language) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows changed, which is 0 when no row has that id; the id is passed
        // as a bound argument.
        return db.update(TABLE_LANGUAGES, values(language), LANGUAGES_KEY_ID + " = ?",
                new String[]{String.valueOf(language.getId())});
    }

    // Deleting single Language
    public void deleteLanguage(Language language) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LANGUAGES, LANGUAGES_KEY_ID + " = ?",
                new String[]{String.valueOf(language.getId())});
        db.close();
    }

    /**
     * Shared by addLanguage and updateLanguage; the Language name goes into the title column.
     */
    private ContentValues values(Language language) {
        ContentValues values = new ContentValues();
        values.put(LANGUAGES_KEY_ID, language.getId());
        values.put(LANGUAGES_KEY_TITLE, language.getName());
        values.put(LANGUAGES_KEY_SORT_ORDER, language.getSortOrder());
        values.put(LANGUAGES_KEY_IS_SELECTED, language.getIsSelected());
        return values;
    }

    private List<Language> getLanguages(String where) {
        List<Language> languageList = new ArrayList<Language>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The column order here fixes the indexes read below: 0 id, 1 title, 2 sort order, 3
        // is_selected. A null where returns every row.
        Cursor cursor = db.query(TABLE_LANGUAGES, new String[]{LANGUAGES_KEY_ID, LANGUAGES_KEY_TITLE,
                LANGUAGES_KEY_SORT_ORDER, LANGUAGES_KEY_IS_SELECTED}, where, null, null, null, LANGUAGES_KEY_SORT_ORDER);
        // moveToFirst is false on an empty result, so an empty table gives an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                languageList.add(new Language(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return languageList;
    }
}
