/*
 * Records which pieces of study content are marked complete and which modules are saved, using the
 * study_module and save_module SQLite tables. A completion mark is a row keyed by module id,
 * subject, topic, type and content id; the topic is trimmed on insert, and the lookups trim it to
 * match. Saved modules are rows holding only a module id. Each method opens and closes its own
 * database connection.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StudyModulesDBHandler extends DbHandler {
    public StudyModulesDBHandler(Context context) {
        super(context);
    }

    /**
     * Values for the type argument of the completion methods; they are stored in and matched
     * against study_module.type.
     */
    public static String TYPE_NEWS = "NEWS";
    public static String TYPE_BOOKS = "BOOKS";
    public static String TYPE_EXAMS = "EXAMS";
    public static String TYPE_AUDIO = "AUDIO";
    public static String TYPE_VIDEO = "VIDEO";
    public static String TYPE_LINKS = "LINKS";


    /**
     * Inserts a completion row without checking whether it already exists. The topic is trimmed,
     * so later lookups must trim too, as isMarkedCompleted and getAllSelectedCount do.
     */
    public void markCompletedFlag(int module_id, String subject, String topic, String type, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("module_id", module_id);
        values.put("subject", subject);
        values.put("topic", topic.trim());
        values.put("type", type);
        values.put("content_id", id);

        db.insert("study_module", null, values);

        db.close(); // Closing database connection
    }


    /**
     * True when at least one row matches all five keys. The topic is trimmed to match how
     * markCompletedFlag stored it, and the match is case-sensitive.
     */
    public boolean isMarkedCompleted(int module_id, String subject, String topic, String type, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM study_module"
                + " WHERE module_id=" + module_id + " AND subject=? AND type=? AND content_id=? AND topic=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subject), String.valueOf(type),
                String.valueOf(id), topic.trim()});

        int i = cursor.getCount();
        cursor.close();
        db.close();
        if (i > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Removes rows whose module id, subject, topic and content id match. The module id is passed
     * as a string argument.
     */
    public void deleteMarkedCompleted(int module_id, String subject, String topic, String type, String id) {

        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "module_id =?  and subject =? AND topic=? AND content_id=?";
        String[] whereArgs = new String[]{"" + module_id, subject, topic, id};
        db.delete("study_module", whereClause, whereArgs);
        db.close();
    }


    /**
     * Counts the completed items of one type under a module, subject and topic. The topic match
     * ignores case on both sides: " Algebra " becomes "ALGEBRA" and matches a stored "algebra".
     */
    public int getAllSelectedCount(int module_id, String subject, String topic, String type) {

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM study_module"
                + " WHERE module_id=" + module_id + " AND subject=? AND type=? AND upper(topic)=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subject), String.valueOf(type),
                topic.trim().toUpperCase()});

        int i = cursor.getCount();
        cursor.close();
        db.close();
        return i;
    }

    /**
     * Adds one save_module row for the id; no existence check is made first.
     */
    public void saveModule(int module_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("module_id", module_id);

        db.insert("save_module", null, values);

        db.close(); // Closing database connection
    }

    public void deleteSavedModule(int module_id) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "module_id=?";
        String[] whereArgs = new String[]{String.valueOf(module_id)};
        db.delete("save_module", whereClause, whereArgs);
        db.close();
    }


    /**
     * Returns true only when exactly one row holds this module id.
     */
    public boolean isModuleSaved(int module_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM save_module WHERE module_id=" + module_id + ";";

        Cursor cursor = db.rawQuery(selectQuery, null);

        int i = cursor.getCount();
        cursor.close();
        db.close();
        if (i == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the saved module ids in the cursor's row order, or an empty list when none are
     * saved.
     */
    public List<Integer> getSavedModules() {
        List<Integer> moduleList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM save_module;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Reads by column position 1 of SELECT *, so it depends on module_id being the
                // table's second column.
                moduleList.add(cursor.getInt(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();


        return moduleList;
    }


}
