/*
 * Stores saved job postings in the save_jobs SQLite table and reads them back as Jobs objects. The
 * label and state lists are written as Gson JSON text and parsed back with TypeToken types when
 * rows are read. Each saved row carries two reminder flags, start_date_reminder and
 * exam_date_reminder; the update methods change them, and getnotifications selects rows by the
 * first. The notification queries compare dates as yyyy-MM-dd strings against today's date. Every
 * method opens the writable database itself, so no call order is needed between them.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.model.Labels;
import com.bm.thetrickcentre.model.States;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SavedJobsDbHandler extends DbHandler {


    public SavedJobsDbHandler(Context context) {
        super(context);
    }

    /**
     * Writes every job field into one row. CONFLICT_REPLACE means a row that breaks a unique
     * constraint is deleted and replaced, so saving the same job again overwrites its stored copy
     * instead of failing. The reminder flag is reset to 1 on each save, including a re-save.
     */
    public void addSaveJobs(Jobs job) {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", job.getId());
        values.put("job_title", job.getJobTitle());
        values.put("post_name", job.getPostName());
        values.put("min_age", job.getMinAge());
        values.put("max_age", job.getMaxAge());
        values.put("quality", job.getQualification());
        values.put("start_date", job.getStartDate());
        values.put("exam_date", job.getExamDate());
        values.put("fees", job.getApplicationFees());
        values.put("details", job.getDetails());
        values.put("categories", job.getCategories());
        // Lists are kept as JSON text because a column holds one value; getSaveJobs and the date
        // queries parse this text back with matching TypeTokens, so the stored form must stay
        // Gson-compatible with Labels and States.
        values.put("label", gson.toJson(job.getLabel()));
        values.put("states", gson.toJson(job.getStatesList()));
        // A new save starts with start_date_reminder at 1, so the job stays out of
        // getnotifications (which wants 0) until updateStartDateNotification sets it to 0.
        values.put("start_date_reminder", 1);
        db.insertWithOnConflict("save_jobs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Returns true when at least one save_jobs row has this id, judged only by the cursor's row
     * count.
     */
    public boolean isJobSaved(int jobId) {
        boolean isSaved;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM save_jobs WHERE id=" + jobId + ";";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            db.close();
            cursor.close();
            isSaved = true;
        } else {
            db.close();
            cursor.close();
            isSaved = false;
        }
        return isSaved;

    }

    /**
     * Maps every save_jobs row to a Jobs object, looking up each column by name so the table's
     * column order does not matter. Returns an empty list when the table has no rows.
     */
    public List<Jobs> getSaveJobs() {
        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String getList = "SELECT * FROM save_jobs;";

        Cursor cursor = db.rawQuery(getList, null);
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobs.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
                jobs.setPostName(cursor.getString(cursor.getColumnIndex("post_name")));
                jobs.setMinAge(cursor.getInt(cursor.getColumnIndex("min_age")));
                jobs.setMaxAge(cursor.getInt(cursor.getColumnIndex("max_age")));
                jobs.setQualification(cursor.getString(cursor.getColumnIndex("quality")));
                jobs.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                jobs.setExamDate(cursor.getString(cursor.getColumnIndex("exam_date")));
                jobs.setApplicationFees(cursor.getString(cursor.getColumnIndex("fees")));
                jobs.setDetails(cursor.getString(cursor.getColumnIndex("details")));

                String label = cursor.getString(cursor.getColumnIndex("label"));
                List<Labels> labelsList = new ArrayList<>();
                // Gson returns null for null JSON input, so a row with no stored label text yields
                // a null label list, not an empty one.
                labelsList = gson.fromJson(label, new TypeToken<List<Labels>>() {
                }.getType());
                jobs.setLabel(labelsList);

                jobs.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

                // Parsed the same way as the labels above; a null column gives a null states list.
                String states = cursor.getString(cursor.getColumnIndex("states"));
                List<States> statesList1 = new ArrayList<>();
                statesList1 = gson.fromJson(states, new TypeToken<List<States>>() {
                }.getType());
                jobs.setStatesList(statesList1);

                jobsList.add(jobs);

            } while (cursor.moveToNext());
        }
        return jobsList;
    }

    /**
     * Deletes by id; if no row matches, nothing changes and no error is raised.
     */
    public void deleteSavedJobs(int jobId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("save_jobs", "id=" + jobId, null);
        db.close();
    }

    /**
     * Builds Jobs objects that carry only the two reminder flags for the given id. The columns are
     * read by position, so the SELECT order matters: position 0 is start_date_reminder and
     * position 1 is exam_date_reminder. Returns an empty list if the job is not saved.
     */
    public List<Jobs> getNotificationAlerts(int jobId) {
        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String getList = "SELECT start_date_reminder,exam_date_reminder FROM save_jobs WHERE id=" + jobId;

        Cursor cursor = db.rawQuery(getList, null);
        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setStartDateAlert(cursor.getInt(0));
                // The exam-date flag is stored through the end-date setter;
                // updateEndDateNotification writes the same column.
                jobs.setEndDateAlert(cursor.getInt(1));
                jobsList.add(jobs);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return jobsList;
    }

    /**
     * Sets the start-date reminder flag for one job. Only rows already saved are changed, so
     * calling this before addSaveJobs has no effect.
     */
    public void updateStartDateNotification(int jobId, int isOn) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("start_date_reminder", isOn);
        db.update("save_jobs", values, "id=" + jobId, null);
        db.close();
    }


    /**
     * Writes exam_date_reminder, the column getNotificationAlerts returns in position 1.
     */
    public void updateEndDateNotification(int jobId, int isOn) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("exam_date_reminder", isOn);
        db.update("save_jobs", values, "id=" + jobId, null);
        db.close();
    }

    /**
     * Returns the titles of saved jobs whose start-date flag is 0 and whose start date is today or
     * earlier. Only the title is filled in on each Jobs object.
     */
    public List<Jobs> getnotifications() {
        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // yyyy-MM-dd is zero-padded from largest to smallest unit, so comparing these strings in
        // SQL gives calendar order. This holds only if start_date is stored in the same format.
        String strDate = format.format(new Date());
        String getList = "select job_title from save_jobs where start_date_reminder=0 and start_date<='" + strDate + "';";
        Cursor cursor = db.rawQuery(getList, null);
        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setJobTitle(cursor.getString(0));
                jobsList.add(jobs);
            } while (cursor.moveToNext());
        }

        return jobsList;

    }

    /**
     * Returns saved jobs whose start date is strictly after today, soonest first, with every field
     * filled in as in getSaveJobs. Jobs starting today fall into getMissedFormDateData instead.
     */
    public List<Jobs> getFormDateForNotification() {

        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = format.format(date);
        // The check against 'null' drops rows that hold the literal text null. A real SQL NULL is
        // already dropped, because comparing it with > is never true.
        String qury = "SELECT * FROM save_jobs  WHERE start_date > '" + strDate + "' and start_date != 'null'  ORDER BY start_date ASC";
        // Writes the full query text to the log at error level under this tag.
        Log.e("CAREERSARTHI", qury);
        Cursor cursor = db.rawQuery(qury, null);
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobs.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
                jobs.setPostName(cursor.getString(cursor.getColumnIndex("post_name")));
                jobs.setMinAge(cursor.getInt(cursor.getColumnIndex("min_age")));
                jobs.setMaxAge(cursor.getInt(cursor.getColumnIndex("max_age")));
                jobs.setQualification(cursor.getString(cursor.getColumnIndex("quality")));
                jobs.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                jobs.setExamDate(cursor.getString(cursor.getColumnIndex("exam_date")));
                jobs.setApplicationFees(cursor.getString(cursor.getColumnIndex("fees")));
                jobs.setDetails(cursor.getString(cursor.getColumnIndex("details")));

                String label = cursor.getString(cursor.getColumnIndex("label"));
                List<Labels> labelsList = new ArrayList<>();
                labelsList = gson.fromJson(label, new TypeToken<List<Labels>>() {
                }.getType());
                jobs.setLabel(labelsList);

                jobs.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

                String states = cursor.getString(cursor.getColumnIndex("states"));
                List<States> statesList1 = new ArrayList<>();
                statesList1 = gson.fromJson(states, new TypeToken<List<States>>() {
                }.getType());
                jobs.setStatesList(statesList1);

                jobsList.add(jobs);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return jobsList;
    }


    /**
     * Same as getFormDateForNotification but filters and sorts on exam_date: exams strictly after
     * today, earliest first.
     */
    public List<Jobs> getExamDateForNotification() {

        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = format.format(date);
        String qury = "SELECT * FROM save_jobs WHERE exam_date>'" + strDate + "' and exam_date != 'null'  ORDER BY exam_date ASC";
        Cursor cursor = db.rawQuery(qury, null);
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobs.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
                jobs.setPostName(cursor.getString(cursor.getColumnIndex("post_name")));
                jobs.setMinAge(cursor.getInt(cursor.getColumnIndex("min_age")));
                jobs.setMaxAge(cursor.getInt(cursor.getColumnIndex("max_age")));
                jobs.setQualification(cursor.getString(cursor.getColumnIndex("quality")));
                jobs.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                jobs.setExamDate(cursor.getString(cursor.getColumnIndex("exam_date")));
                jobs.setApplicationFees(cursor.getString(cursor.getColumnIndex("fees")));
                jobs.setDetails(cursor.getString(cursor.getColumnIndex("details")));

                String label = cursor.getString(cursor.getColumnIndex("label"));
                List<Labels> labelsList = new ArrayList<>();
                labelsList = gson.fromJson(label, new TypeToken<List<Labels>>() {
                }.getType());
                jobs.setLabel(labelsList);

                jobs.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

                String states = cursor.getString(cursor.getColumnIndex("states"));
                List<States> statesList1 = new ArrayList<>();
                statesList1 = gson.fromJson(states, new TypeToken<List<States>>() {
                }.getType());
                jobs.setStatesList(statesList1);

                jobsList.add(jobs);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return jobsList;
    }

    /**
     * Returns saved jobs whose start date is today or earlier, most recent first. Because of LIMIT
     * 20, only the twenty latest are returned, so older jobs drop out as new ones pass.
     */
    public List<Jobs> getMissedFormDateData() {

        List<Jobs> jobsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = format.format(date);
        // The <= here and the > in getFormDateForNotification split jobs with a usable start date
        // into two groups with no overlap, but the limit here can leave some jobs in neither
        // result.
        String qury = "SELECT * FROM save_jobs  WHERE start_date <= '" + strDate + "' and start_date != 'null'  ORDER BY start_date DESC limit 20";
        Log.e("CAREERSARTHI", qury);
        Cursor cursor = db.rawQuery(qury, null);
        Gson gson = new Gson();

        if (cursor.moveToFirst()) {
            do {
                Jobs jobs = new Jobs();
                jobs.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobs.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
                jobs.setPostName(cursor.getString(cursor.getColumnIndex("post_name")));
                jobs.setMinAge(cursor.getInt(cursor.getColumnIndex("min_age")));
                jobs.setMaxAge(cursor.getInt(cursor.getColumnIndex("max_age")));
                jobs.setQualification(cursor.getString(cursor.getColumnIndex("quality")));
                jobs.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                jobs.setExamDate(cursor.getString(cursor.getColumnIndex("exam_date")));
                jobs.setApplicationFees(cursor.getString(cursor.getColumnIndex("fees")));
                jobs.setDetails(cursor.getString(cursor.getColumnIndex("details")));

                String label = cursor.getString(cursor.getColumnIndex("label"));
                List<Labels> labelsList = new ArrayList<>();
                labelsList = gson.fromJson(label, new TypeToken<List<Labels>>() {
                }.getType());
                jobs.setLabel(labelsList);

                jobs.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

                String states = cursor.getString(cursor.getColumnIndex("states"));
                List<States> statesList1 = new ArrayList<>();
                statesList1 = gson.fromJson(states, new TypeToken<List<States>>() {
                }.getType());
                jobs.setStatesList(statesList1);

                jobsList.add(jobs);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return jobsList;
    }


}
