/*
 * Stores and reads Institute objects in the institute table, using five columns in the order id,
 * nickname, title, sort_order, is_approved, which the read methods depend on by index. Writes copy
 * every field from the model. Reads rebuild either whole objects or just ids, and the list queries
 * return rows in sort_order order.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.thetrickcentre.model.Institute;

import java.util.ArrayList;
import java.util.List;

public class InstituteDbHandler extends DbHandler {

    public InstituteDbHandler(Context context) {
        super(context);
    }

    // Adding new Institute
    public void addInstitute(Institute institute) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // id is the row key. Inserting an id that already exists makes insert return -1 without
        // throwing, and the stored row is left as it was.
        values.put(INSTITUTE_KEY_ID, institute.getId());
        values.put(INSTITUTE_KEY_NICK_NAME, institute.getNickName());
        values.put(INSTITUTE_KEY_TITLE, institute.getName());
        values.put(INSTITUTE_KEY_SORT_ORDER, institute.getSortOrder());
        values.put(INSTITUTE_KEY_IS_APPROVED, institute.getIsApproved());

        db.insert(TABLE_INSTITUTE, null, values);
        db.close();
    }

    // Getting single Institute
    public Institute getInstitute(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Requires an existing id, because an empty cursor makes getString(0) throw before any
        // result is built.
        Cursor cursor = db.query(TABLE_INSTITUTE, new String[]{INSTITUTE_KEY_ID,
                        INSTITUTE_KEY_NICK_NAME, INSTITUTE_KEY_TITLE, INSTITUTE_KEY_SORT_ORDER, INSTITUTE_KEY_IS_APPROVED}, INSTITUTE_KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Columns are parsed from strings, so a NULL sort_order or is_approved throws
        // NumberFormatException.
        Institute institute = new Institute(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));
        cursor.close();
        // return Institute
        return institute;
    }

    // Getting All Institutes
    public List<Institute> getAllInstitutess() {
        List<Institute> instituteList = new ArrayList<Institute>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_INSTITUTE + " ORDER BY " + INSTITUTE_KEY_SORT_ORDER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Institute institute = new Institute();
                institute.setId(Integer.parseInt(cursor.getString(0)));
                institute.setNickName(cursor.getString(1));
                institute.setName(cursor.getString(2));
                institute.setSortOrder(Integer.parseInt(cursor.getString(3)));
                institute.setIsApproved(Integer.parseInt(cursor.getString(4)));

                // Adding Institute to list
                instituteList.add(institute);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return Institute list
        return instituteList;
    }

    // Getting Institutes Count
    public int getInstitutesCount() {
        // Counts all rows by loading them and reading the cursor size.
        String countQuery = "SELECT  * FROM " + TABLE_INSTITUTE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single Institute
    public int updateInstitute(Institute institute) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id column is rewritten with the same value used in the WHERE clause. Returns the
        // count of rows updated, which is 0 when the id is absent.
        values.put(INSTITUTE_KEY_ID, institute.getId());
        values.put(INSTITUTE_KEY_NICK_NAME, institute.getNickName());
        values.put(INSTITUTE_KEY_TITLE, institute.getName());
        values.put(INSTITUTE_KEY_SORT_ORDER, institute.getSortOrder());
        values.put(INSTITUTE_KEY_IS_APPROVED, institute.getIsApproved());

        // updating row
        return db.update(TABLE_INSTITUTE, values, INSTITUTE_KEY_ID + " = ?",
                new String[]{String.valueOf(institute.getId())});
    }

    /**
     * Uses the same order as getAllInstitutess, so position n here matches position n there when
     * no rows change between the two calls.
     */
    public List<Integer> getAllInstitutessId() {
        List<Integer> instituteId = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  id FROM " + TABLE_INSTITUTE + " ORDER BY " + INSTITUTE_KEY_SORT_ORDER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding Institute id to list
                instituteId.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return Institute id list
        return instituteId;
    }

    // Deleting single Institute
    public void deleteInstitute(Institute institute) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the object's id selects the row to remove.
        db.delete(TABLE_INSTITUTE, INSTITUTE_KEY_ID + " = ?",
                new String[]{String.valueOf(institute.getId())});
        db.close();
    }
}
