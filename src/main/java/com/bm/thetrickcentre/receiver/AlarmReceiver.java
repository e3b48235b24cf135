/*
 * Schedules and handles a daily broadcast that turns saved-job reminder flags into notifications.
 * setAlarm registers a repeating alarm whose PendingIntent targets this receiver. When it fires,
 * onReceive reads the saved jobs and their alert flags from SavedJobsDbHandler and compares each
 * job's dates with today's date. Each match goes to AppController.Notify with an Intent that opens
 * JobActivity on that job.
 */
package com.bm.thetrickcentre.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bm.thetrickcentre.JobActivity;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Daily job-date reminder: each morning it notifies the saved jobs whose reminder date is today; a
 * notification opens that job.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Schedules the daily alarm at 9:00. Called on every start; the same PendingIntent replaces the
     * previous alarm.
     */
    public static void setAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If 9:00 today has already passed, the first trigger moves to tomorrow. For example, a
        // call at 14:30 schedules the next day's 9:00 rather than a trigger time in the past.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP ties the trigger to wall-clock time and wakes the device; because the repeat
        // is inexact, delivery may drift from 9:00.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Notifies each saved job whose start-date or exam-date reminder is set and falls today; the
     * notification opens the job.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SavedJobsDbHandler db = new SavedJobsDbHandler(context);
        // Today as yyyy-MM-dd text. Job dates are compared to it as strings, so a stored date in
        // any other format never matches.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Jobs job : db.getSaveJobs()) {
            // The alert flags come from a separate lookup by job id, and only the first returned
            // row is used.
            Jobs alerts = db.getNotificationAlerts(job.getId()).get(0);
            // The start-date check comes first, so a job whose start and exam dates are both
            // today, with both flags on, gets only the start message. The exam check reads
            // endDateAlert.
            String message = alerts.getStartDateAlert() == 1 && today.equals(job.getStartDate()) ? "Application starts today"
                    : alerts.getEndDateAlert() == 1 && today.equals(job.getExamDate()) ? "Exam today" : null;
            if (message != null) {
                Intent resultIntent = new Intent(context, JobActivity.class);
                // The whole job goes along as a Serializable extra for JobActivity.
                resultIntent.putExtra("job", job);
                // NEW_TASK lets the Intent open an activity from outside an existing activity;
                // CLEAR_TOP reuses an open JobActivity by clearing what sits above it.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppController.Notify(context, job.getJobTitle(), message, resultIntent, job.getId());
            }
        }
    }
}
