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

import java.util.Calendar;
import java.util.List;

/**
 * Daily job-date reminder: each morning it notifies the saved jobs SavedJobsDbHandler.getnotifications
 * reports as come; a notification opens that job.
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
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SavedJobsDbHandler db = new SavedJobsDbHandler(context);
        // getnotifications gives only titles; the full saved job is found by its title
        List<Jobs> savedJobs = db.getSaveJobs();
        for (Jobs due : db.getnotifications()) {
            for (Jobs job : savedJobs) {
                if (job.getJobTitle().equals(due.getJobTitle())) {
                    Intent resultIntent = new Intent(context, JobActivity.class);
                    resultIntent.putExtra("job", job);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppController.Notify(context, job.getJobTitle(), "Start date: " + job.getStartDate(),
                            resultIntent, job.getId());
                }
            }
        }
    }
}
