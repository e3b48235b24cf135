/*
 * Defines the shared SQLite schema for the app's local store and the helper that opens it. The
 * sibling handler classes extend this class, reuse its package-private table and column constants,
 * and read rows back by column position, so the column order in each CREATE statement is part of
 * their contract. The framework calls onCreate once for a fresh file to build twelve tables. It
 * calls onUpgrade when the stored version is below DATABASE_VERSION, and onOpen on every open to
 * set per-connection options. getData runs any SQL string and reports the outcome through a pair
 * of cursors instead of throwing.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Every subclass instance is a separate helper over the same named database file, so each one
 * holds its own database handle; subclasses name tables and columns only through the
 * package-private constants below.
 */
public class DbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, and onUpgrade
     * changes the schema only when the target version is 2.
     */
    static final int DATABASE_VERSION = 2;
    static final String DATABASE_NAME = "careersarthi";

    // Languages table name
    static final String TABLE_LANGUAGES = "languages";

    // Languages Table Columns names
    static final String LANGUAGES_KEY_ID = "id";
    static final String LANGUAGES_KEY_TITLE = "title";
    static final String LANGUAGES_KEY_SORT_ORDER = "sort_order";
    static final String LANGUAGES_KEY_IS_SELECTED = "is_selected";

    // Qualification table name
    static final String TABLE_QUALIFICATION = "qualification";

    // Qualification Table Columns names
    static final String QUALIFICATION_KEY_ID = "id";
    static final String QUALIFICATION_KEY_TITLE = "title";
    static final String QUALIFICATION_KEY_SORT_ORDER = "sort_order";
    /**
     * The qualification handler treats a row as selected only when this column is exactly 1.
     */
    static final String QUALIFICATION_KEY_IS_SELECTED = "is_selected";

    // Institute table name
    static final String TABLE_INSTITUTE = "institute";

    // Institute Table Columns names
    static final String INSTITUTE_KEY_ID = "id";
    static final String INSTITUTE_KEY_NICK_NAME = "nickname";
    static final String INSTITUTE_KEY_TITLE = "title";
    static final String INSTITUTE_KEY_SORT_ORDER = "sort_order";
    static final String INSTITUTE_KEY_IS_APPROVED = "is_approved";

    // Category table name
    static final String TABLE_CATEGORY = "category";

    // Category Table Columns names
    static final String CATEGORY_KEY_ID = "id";
    static final String CATEGORY_KEY_TITLE = "title";
    static final String CATEGORY_KEY_SORT_ORDER = "sort_order";

    // Subcategory table name
    static final String TABLE_SUBCATEGORY = "subcategory";

    // Subcategory Table Columns names
    static final String SUBCATEGORY_KEY_ID = "id";
    static final String SUBCATEGORY_KEY_TITLE = "title";
    static final String SUBCATEGORY_KEY_SORT_ORDER = "sort_order";

    // Rel_category_Subcategory table name
    static final String TABLE_REL_CATEGORY_SUBCATEGORY = "rel_category_subcategory";

    // Rel_category_subcategory Table Columns names
    static final String REL_CATEGORY_SUBCATEGORY_KEY_ID = "id";
    static final String REL_CATEGORY_SUBCATEGORY_KEY_CATEGORY_ID = "category_id";
    static final String REL_CATEGORY_SUBCATEGORY_KEY_SUBCATEGORY_ID = "subcategory_id";
    static final String REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_ID = "institute_id";
    static final String REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_NAME = "institute_name";
    static final String REL_CATEGORY_SUBCATEGORY_KEY_IS_SELECTED = "is_selected";

    // News table name
    static final String TABLE_NEWS = "news";

    // News Table Columns names
    static final String NEWS_KEY_ID = "id";
    static final String NEWS_HEADING = "heading";
    static final String NEWS_DESCRIPTION = "description";
    static final String NEWS_DATE = "date";
    static final String NEWS_INSTITUTE_NAME = "institute_name";
    static final String NEWS_THUMBNAIL = "thumbnail";
    static final String NEWS_CATEGORIES = "categories";

    // Book Notes table name
    static final String TABLE_BOOK_NOTES = "book_notes";

    // Book Notes Table Columns names
    static final String BOOK_NOTES_KEY_ID = "id";
    static final String BOOK_NOTES_BOOK_ID = "book_id";
    static final String BOOK_NOTES_HEADING = "heading";
    static final String BOOK_NOTES_DESCRIPTION = "description";

    // Book Bookmarks table name
    static final String TABLE_BOOK_BOOKMARKS = "book_bookmarks";

    // Book Bookmarks Table Columns names
    static final String BOOK_BOOKMARKS_KEY_ID = "id";
    static final String BOOK_BOOKMARKS_BOOK_ID = "book_id";
    static final String BOOK_BOOKMARKS_PAGE_ID = "page_id";
    static final String BOOK_BOOKMARKS_HEADING = "heading";
    static final String BOOK_BOOKMARKS_DESCRIPTION = "description";

    // Jobs table name
    static final String TABLE_SAVED_JOBS = "save_jobs";

    // Jobs Table Columns names
    static final String SAVED_JOBS_KEY_ID = "id";
    static final String SAVED_JOBS_KEY_JOB_TITLE = "job_title";
    static final String SAVED_JOBS_KEY_POST_NAME = "post_name";
    static final String SAVED_JOBS_KEY_MIN_AGE = "min_age";
    static final String SAVED_JOBS_KEY_MAX_AGE = "max_age";
    /**
     * The stored column name differs from the constant's wording, so code must reach this column
     * through the constant.
     */
    static final String SAVED_JOBS_KEY_QUALIFICATION = "quality";
    static final String SAVED_JOBS_KEY_START_DATE = "start_date";
    static final String SAVED_JOBS_KEY_EXAM_DATE = "exam_date";
    static final String SAVED_JOBS_KEY_APPLICATION_FEES = "fees";
    static final String SAVED_JOBS_KEY_DETAILS = "details";
    static final String SAVED_JOBS_KEY_CATEGORIES = "categories";
    static final String SAVED_JOBS_KEY_LABEL = "label";
    static final String SAVED_JOBS_KEY_STATES = "states";
    static final String SAVED_JOBS_KEY_START_DATE_REMINDER = "start_date_reminder";
    static final String SAVED_JOBS_KEY_EXAM_DATE_REMINDER = "exam_date_reminder";

    // Module table name
    static final String TABLE_STUDY_MODULE = "study_module";

    // Study Module Table Columns names
    static final String STUDY_MODULE_KEY_ID = "id";
    static final String STUDY_MODULE_KEY_MODULE_ID = "module_id";
    static final String STUDY_MODULE_KEY_SUBJECT = "subject";
    static final String STUDY_MODULE_KEY_TOPIC = "topic";
    static final String STUDY_MODULE_KEY_TYPE = "type";
    static final String STUDY_MODULE_KEY_CONTENT_ID = "content_id";

    // Saved Module table name
    static final String TABLE_SAVE_MODULE = "save_module";

    // Saved Module Table Columns names
    static final String SAVE_MODULE_KEY_ID = "id";
    /**
     * This constant maps to a column named module_id in save_module, the same text as
     * STUDY_MODULE_KEY_MODULE_ID but in a different table.
     */
    static final String SAVE_MODULE_KEY_CONTENT_ID = "module_id";

    /**
     * Package-private, so only classes in this package, such as the handler subclasses, can build
     * one; passing no cursor factory gives default cursors.
     */
    DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, so each handle this helper gives out has write-ahead logging on,
        // which lets reads proceed while another connection writes.
        db.enableWriteAheadLogging();

        // enforce foreign key constraints
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order in each statement below fixes the positions that subclasses read with
        // getString(n) after SELECT *, so reordering columns shifts those indexes. INTEGER PRIMARY
        // KEY makes id the rowid, so a row inserted with an explicit id keeps it.
        String CREATE_LANGUAGES_TABLE = "CREATE TABLE " + TABLE_LANGUAGES + "("
                + LANGUAGES_KEY_ID + " INTEGER PRIMARY KEY," + LANGUAGES_KEY_TITLE + " TEXT,"
                + LANGUAGES_KEY_SORT_ORDER + " INTEGER,"+ LANGUAGES_KEY_IS_SELECTED + " INTEGER" + ")";
        db.execSQL(CREATE_LANGUAGES_TABLE);

        String CREATE_QUALIFICATION_TABLE = "CREATE TABLE " + TABLE_QUALIFICATION + "("
                + QUALIFICATION_KEY_ID + " INTEGER PRIMARY KEY," + QUALIFICATION_KEY_TITLE + " TEXT,"
                + QUALIFICATION_KEY_SORT_ORDER + " INTEGER,"+ QUALIFICATION_KEY_IS_SELECTED + " INTEGER" + ")";
        db.execSQL(CREATE_QUALIFICATION_TABLE);

        String CREATE_INSTITUTE_TABLE = "CREATE TABLE " + TABLE_INSTITUTE + "("
                + INSTITUTE_KEY_ID + " INTEGER PRIMARY KEY," + INSTITUTE_KEY_NICK_NAME + " TEXT,"
                + INSTITUTE_KEY_TITLE + " TEXT," + INSTITUTE_KEY_SORT_ORDER + " INTEGER," + INSTITUTE_KEY_IS_APPROVED + " INTEGER" + ")";
        db.execSQL(CREATE_INSTITUTE_TABLE);

        // sort_order becomes 0 when an insert omits it, unlike languages and qualification, where
        // an omitted value stays NULL.
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "("
                + CATEGORY_KEY_ID + " INTEGER PRIMARY KEY," + CATEGORY_KEY_TITLE + " TEXT,"
                + CATEGORY_KEY_SORT_ORDER + " INTEGER DEFAULT 0" + ")";
        db.execSQL(CREATE_CATEGORY_TABLE);

        String CREATE_SUBCATEGORY_TABLE = "CREATE TABLE " + TABLE_SUBCATEGORY + "("
                + SUBCATEGORY_KEY_ID + " INTEGER PRIMARY KEY," + SUBCATEGORY_KEY_TITLE + " TEXT,"
                + SUBCATEGORY_KEY_SORT_ORDER + " INTEGER DEFAULT 0" + ")";
        db.execSQL(CREATE_SUBCATEGORY_TABLE);

        // Link rows pairing a category with a subcategory; institute_id and institute_name are
        // both stored in the row instead of being joined from the institute table.
        String CREATE_REL_CATEGORY_SUBCATEGORY_TABLE = "CREATE TABLE " + TABLE_REL_CATEGORY_SUBCATEGORY + "("
                + REL_CATEGORY_SUBCATEGORY_KEY_ID + " INTEGER PRIMARY KEY,"
                + REL_CATEGORY_SUBCATEGORY_KEY_CATEGORY_ID + " INTEGER,"
                + REL_CATEGORY_SUBCATEGORY_KEY_SUBCATEGORY_ID + " INTEGER,"
                + REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_ID + " INTEGER,"
                + REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_NAME + " TEXT,"
                + REL_CATEGORY_SUBCATEGORY_KEY_IS_SELECTED + " INTEGER" + ")";
        db.execSQL(CREATE_REL_CATEGORY_SUBCATEGORY_TABLE);

        // Categories go into a TEXT column as a JSON string written by the news handler. DATE is
        // only a type affinity in SQLite, so a date string keeps the form the caller supplies.
        String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "("
                + NEWS_KEY_ID + " INTEGER PRIMARY KEY,"
                + NEWS_HEADING + " TEXT," + NEWS_DESCRIPTION + " TEXT,"
                + NEWS_DATE + " DATE," + NEWS_INSTITUTE_NAME + " TEXT,"
                + NEWS_THUMBNAIL + " TEXT,"
                + NEWS_CATEGORIES + " TEXT" + ")";
        db.execSQL(CREATE_NEWS_TABLE);

        // UNIQUE on book and heading with ON CONFLICT REPLACE turns a repeat insert into an
        // overwrite. If book 5 already has heading Intro at id 3, inserting book 5 and Intro again
        // deletes row 3 and adds a new row with a fresh id, because AUTOINCREMENT never reuses
        // ids.
        String CREATE_BOOK_NOTES_TABLE = "CREATE TABLE " + TABLE_BOOK_NOTES + "("
                + BOOK_NOTES_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + BOOK_NOTES_BOOK_ID + " INTEGER,"
                + BOOK_NOTES_HEADING + " TEXT,"
                + BOOK_NOTES_DESCRIPTION + " TEXT,"
                + "UNIQUE (" + BOOK_NOTES_BOOK_ID + ", " + BOOK_NOTES_HEADING+ ")"
                + " ON CONFLICT REPLACE" + ")";
        db.execSQL(CREATE_BOOK_NOTES_TABLE);

        // The same replace-on-conflict rule as notes, keyed on book, page and heading, so one page
        // holds several bookmarks only when their headings differ.
        String CREATE_BOOK_BOOKMARKS_TABLE = "CREATE TABLE " + TABLE_BOOK_BOOKMARKS + "("
                + BOOK_BOOKMARKS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + BOOK_BOOKMARKS_BOOK_ID + " INTEGER,"
                + BOOK_BOOKMARKS_PAGE_ID + " INTEGER,"
                + BOOK_BOOKMARKS_HEADING + " TEXT,"
                + BOOK_BOOKMARKS_DESCRIPTION + " TEXT,"
                + "UNIQUE (" + BOOK_BOOKMARKS_BOOK_ID + ", " + BOOK_BOOKMARKS_PAGE_ID + ", " + BOOK_BOOKMARKS_HEADING+ ")"
                + " ON CONFLICT REPLACE" + ")";
        db.execSQL(CREATE_BOOK_BOOKMARKS_TABLE);

        // Both reminder columns default to 0, so a job saved without them reads back as 0 rather
        // than NULL; the dates are kept as TEXT.
        String CREATE_SAVE_JOBS_TABLE = "CREATE TABLE " + TABLE_SAVED_JOBS + " ("
                + SAVED_JOBS_KEY_ID + " INTEGER PRIMARY KEY," + SAVED_JOBS_KEY_JOB_TITLE + " TEXT," + SAVED_JOBS_KEY_POST_NAME + " TEXT,"
                + SAVED_JOBS_KEY_MIN_AGE + " INTEGER," + SAVED_JOBS_KEY_MAX_AGE + " INTEGER," + SAVED_JOBS_KEY_QUALIFICATION + " TEXT,"
                + SAVED_JOBS_KEY_START_DATE + " TEXT," + SAVED_JOBS_KEY_EXAM_DATE + " TEXT," + SAVED_JOBS_KEY_APPLICATION_FEES + " INTEGER,"
                + SAVED_JOBS_KEY_DETAILS + " TEXT," + SAVED_JOBS_KEY_CATEGORIES + " TEXT," + SAVED_JOBS_KEY_LABEL + " TEXT,"
                + SAVED_JOBS_KEY_STATES + " TEXT," + SAVED_JOBS_KEY_START_DATE_REMINDER + " INTEGER DEFAULT 0," + SAVED_JOBS_KEY_EXAM_DATE_REMINDER + " INTEGER DEFAULT 0);";
        db.execSQL(CREATE_SAVE_JOBS_TABLE);

        // study_module and save_module are built here for new installs and again in onUpgrade for
        // databases moved to version 2, so the two definitions must stay identical.
        String CREATE_STUDY_MODULE_TABLE = "CREATE TABLE " + TABLE_STUDY_MODULE + "("
                + STUDY_MODULE_KEY_ID + " INTEGER primary key autoincrement," + STUDY_MODULE_KEY_MODULE_ID + " INTEGER," + STUDY_MODULE_KEY_SUBJECT + " TEXT,"
                + STUDY_MODULE_KEY_TOPIC + " TEXT," + STUDY_MODULE_KEY_TYPE + " TEXT," + STUDY_MODULE_KEY_CONTENT_ID + " TEXT);";
        db.execSQL(CREATE_STUDY_MODULE_TABLE);

        String CREATE_SAVE_MODULE_TABLE = "CREATE TABLE " + TABLE_SAVE_MODULE + "("
                + SAVE_MODULE_KEY_ID + " INTEGER primary key autoincrement," + SAVE_MODULE_KEY_CONTENT_ID + " INTEGER);";
        db.execSQL(CREATE_SAVE_MODULE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches on the target version only, not on oldVersion. For example, an upgrade from 1
        // to 2 lands in case 2 and creates the two module tables.
        switch (newVersion){
            case 2:
                // IF NOT EXISTS makes this step succeed without change when the table is already
                // present.
                String CREATE_STUDY_MODULE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDY_MODULE + "("
                        + STUDY_MODULE_KEY_ID + " INTEGER primary key autoincrement," + STUDY_MODULE_KEY_MODULE_ID + " INTEGER," + STUDY_MODULE_KEY_SUBJECT + " TEXT,"
                        + STUDY_MODULE_KEY_TOPIC + " TEXT," + STUDY_MODULE_KEY_TYPE + " TEXT," + STUDY_MODULE_KEY_CONTENT_ID + " TEXT);";
                db.execSQL(CREATE_STUDY_MODULE_TABLE);

                String CREATE_SAVE_MODULE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SAVE_MODULE + "("
                        + SAVE_MODULE_KEY_ID + " INTEGER primary key autoincrement," + SAVE_MODULE_KEY_CONTENT_ID + " INTEGER);";
                db.execSQL(CREATE_SAVE_MODULE_TABLE);
                break;
            // Any other target version makes no schema change.
            default:
                break;
        }
    }


    /**
     * Runs any SQL text and returns a two-element list. Index 0 holds the result cursor on its
     * first row, or null when the statement yields no rows or fails. Index 1 holds a one-column
     * cursor whose single row reads Success or the exception message.
     */
    public ArrayList<Cursor> getData(String Query) {

        // A writable handle lets the same method accept statements that change data as well as
        // queries.
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"mesage"};
        ArrayList<Cursor> alc = new ArrayList<>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        // Both slots are pre-filled with null so that set(0) and set(1) below hit valid indexes
        // and an unfilled slot reads as null.
        alc.add(null);
        alc.add(null);


        String maxQuery = Query;

        //  run the query and get the Cursor object
        Cursor c;
        try {
            c = sqlDB.rawQuery(maxQuery, null);
            Cursor2.addRow(new Object[]{"Success"});
            alc.set(1, Cursor2);
            if (null != c) {
                // An empty result leaves slot 0 null, so callers can test that slot instead of the
                // row count.
                if (c.getCount() > 0) {
                    alc.set(0, c);
                    c.moveToFirst();
                }
            }
        } catch (SQLException sqlEx) {

            // The status row is built with "" + getMessage(), so an exception with no message
            // still produces a row, which reads null.
            Log.d("printing exception", sqlEx.getMessage());
            // if any exceptions are triggered
            Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, Cursor2);
        } catch (Exception ex) {

            // Catches anything else raised while running the statement and reports it through the
            // same status cursor.
            Log.d("printing exception", ex.getMessage());

            // if any exceptions are triggered
            Cursor2.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, Cursor2);
        }
        return alc;
    }
}
