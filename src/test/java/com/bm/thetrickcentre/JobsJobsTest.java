/*
 * Robolectric tests drive the job screens reached from the fifth menu tile (position 4). They
 * cover the Home and Saved Jobs pages of DashboardActivity, the location and label filter screen,
 * single job screens with sharing and reminders, and the job-notifications screen. setUp brings up
 * the test backend, logs in and runs the first-run setup, so every test begins from the same
 * state. Most tests follow the same order: jobs() opens the dashboard, list() finds a page's
 * RecyclerView, and listOf() or ids() wait for the Home adapter to finish loading. view() or
 * open() then start whatever screen a tap launched. Adapter contents are read by reflection on a
 * field named "list".
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.screen;
import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static com.bm.thetrickcentre.PreferencesJobsTest.rows;
import static com.bm.thetrickcentre.PreferencesJobsTest.start;
import static com.bm.thetrickcentre.PreferencesJobsTest.touch;
import static com.bm.thetrickcentre.StudyModuleJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.thetrickcentre.adapter.JobsAdapter;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The vacancies from the menu's "Recruitment Alerts" (user 9876543210 after the first run,
 * relations 1-6 selected: jobs 1-8 are theirs, newest first, seven a page; all their dates are in 2024).
 */
@RunWith(RobolectricTestRunner.class)
public class JobsJobsTest {
    /**
     * The menu left by the first run; jobs() taps its grid and reads the screen it started.
     */
    ActivityController<MenuActivity> menu;
    /**
     * Opened on the menu's context, so tests can check saved jobs and reminder flags in the
     * database rather than on screen.
     */
    SavedJobsDbHandler saved;

    @Before
    public void setUp() throws Exception {
        // Backend first, then login, then first run: each step here is run for the user logged in
        // just before it.
        AppTestSupport.startBackend();
        AppTestSupport.login("9876543210", "secret1");
        menu = PreferencesJobsTest.firstRun();
        saved = new SavedJobsDbHandler(menu.get());
        // the first-run setup may still be storing relations (and may start the menu twice)
        waitFor(() -> PreferencesJobsTest.selectedRelations().size() == 6);
        // a fresh process: the filter screen keeps its choices in static lists
        JobsFilterActivity.cityList.clear();
        JobsFilterActivity.labelFilterMap.clear();
    }

    /** The next screen started, past a second menu the first-run setup may start. */
    static Intent next(Activity from) throws Exception {
        Intent i;
        // Started menus are skipped until another screen turns up; an intent with no component
        // (such as a chooser) is returned at once. For example, if the first run queued
        // MenuActivity and then DashboardActivity, the DashboardActivity intent is returned.
        do {
            i = PreferencesJobsTest.next(from);
        } while (i.getComponent() != null && i.getComponent().getClassName().equals(MenuActivity.class.getName()));
        return i;
    }

    /**
     * T is fixed by what the caller assigns the result to; a mismatch only fails there, as a
     * ClassCastException.
     */
    static <T extends Activity> T open(Activity from) throws Exception {
        return PreferencesJobsTest.<T>start(next(from)).get();
    }

    /** Menu → "Recruitment Alerts". */
    ActivityController<DashboardActivity> jobs() throws Exception {
        ((GridView) menu.get().findViewById(R.id.gridview)).performItemClick(null, 4, 4);
        // next() is used rather than the started intent itself, because the first run may have
        // queued a second menu ahead of the dashboard.
        return start(next(menu.get()));
    }

    /**
     * Page 0 is Home and page 1 is Saved Jobs; the page's fragment must already have its view, so
     * this is called only after the dashboard is started.
     */
    static RecyclerView list(DashboardActivity d, int page, int id) {
        return d.adapter.getItem(page).getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static List<Jobs> shown(RecyclerView rv) throws Exception {
        // getDeclaredField only looks at the adapter's own class, not its superclasses. The list
        // returned is the adapter's live list, not a copy, so callers that need a snapshot copy
        // it.
        java.lang.reflect.Field f = rv.getAdapter().getClass().getDeclaredField("list");
        f.setAccessible(true);
        return (List<Jobs>) f.get(rv.getAdapter());
    }

    /** The jobs the Home list shows, once it shows n and loads nothing more. */
    static List<Jobs> listOf(RecyclerView rv, int n) throws Exception {
        // Both checks are needed: the size alone can already match while another page is still
        // loading. The cast limits this to JobsAdapter lists, which means Home.
        waitFor(() -> shown(rv).size() == n && !((JobsAdapter) rv.getAdapter()).isLoading());
        return shown(rv);
    }

    /**
     * After the first load of Home this gives [8, 7, 6, 5, 4, 3, 2].
     */
    static List<Integer> ids(RecyclerView rv, int n) throws Exception {
        return ids(listOf(rv, n));
    }

    /**
     * Keeps list order, so the result is compared as the on-screen order.
     */
    static List<Integer> ids(List<Jobs> jobs) {
        List<Integer> ids = new ArrayList<>();
        for (Jobs j : jobs) {
            ids.add(j.getId());
        }
        return ids;
    }

    static JobActivity view(Activity from, RecyclerView rv, int pos) throws Exception {
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        // past the double-tap timeout, so this tap is not taken for the second half of one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // touch() gets the row's adapter position, so the scroll before it puts that row at the
        // top of the list, where it is laid out.
        touch(rv, pos, false);
        return open(from);
    }

    /** A finger drawn up the list, as a user scrolls it down. */
    static void drag(RecyclerView rv) {
        // Starts 20 px above the bottom and moves 100 px every 20 ms across eight steps, then
        // lifts 800 px higher 180 ms after the press. That fast upward swipe is what makes the
        // list scroll down.
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, y = rv.getHeight() - 20;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x, y - 800, 0));
        // A second of main-looper time lets the scroll, and any next-page request it triggers, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Local date in the default time zone; Calendar.add rolls over month ends, so day(1) on the
     * 31st of a month gives the 1st of the next.
     */
    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Opens a job of the list as a push would, with other dates, and saves it there. */
    static void saveWithDates(Activity from, Jobs job, String startDate, String examDate) throws Exception {
        // The Jobs object is changed in place, so any list still holding it, including the Home
        // adapter's, sees the new dates.
        job.setStartDate(startDate);
        job.setExamDate(examDate);
        // Sent under the "job" extra, the same key the saved and notification lists put on the
        // intents they start.
        JobActivity j = PreferencesJobsTest.<JobActivity>start(new Intent(from, JobActivity.class).putExtra("job", job)).get();
        j.findViewById(R.id.btn_save_job).performClick();
    }

    static android.view.Menu menuOf(Activity a) {
        // Read from the toolbar view, since the reminder item's visibility is checked there.
        return ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static void enter(EditText field, String text) {
        // The text is set before Enter is sent, so whatever handles Enter sees the new query.
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** On the start's screen size, where a page of jobs overfills the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void jobTabsListTheVacanciesOfTheUsersSelectionsPageByPage() throws Exception {
        DashboardActivity d = jobs().get();
        TabLayout tabs = d.findViewById(R.id.tabs);
        assertEquals("Home Saved Jobs", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        RecyclerView home = list(d, 0, R.id.recyclerview);
        // The first page holds the seven newest jobs.
        assertEquals(Arrays.asList(8, 7, 6, 5, 4, 3, 2), ids(home, 7));
        // a drag down the list asks for the next page once, however many scroll steps it makes
        drag(home);
        // The second page adds only job 1, the last of the eight.
        assertEquals(Arrays.asList(8, 7, 6, 5, 4, 3, 2, 1), ids(home, 8));
        drag(home);
        // A drag at the end of the list loads nothing more.
        assertEquals(Arrays.asList(8, 7, 6, 5, 4, 3, 2, 1), ids(home, 8));
        // Position 7 fully visible means the eighth job, the last, has been scrolled to.
        assertEquals("the last job on screen", 7, ((LinearLayoutManager) home.getLayoutManager()).findLastCompletelyVisibleItemPosition());

        // Selecting only relation 3 in the database changes which jobs a newly opened dashboard
        // asks for; the open one is left as it was.
        CategoryDbHandler db = new CategoryDbHandler(d);
        for (Relation r : db.getAllRelation()) {
            r.setSelected(r.getId() == 3);
            db.updateRelation(r);
        }
        // A fresh dashboard from the menu lists just jobs 4 and 3 for that relation.
        assertEquals(Arrays.asList(4, 3), ids(list(jobs().get(), 0, R.id.recyclerview), 2));
    }

    @Test
    public void filterByLocationAndLabelDoneAppliesBackCancels() throws Exception {
        DashboardActivity d = jobs().get();
        RecyclerView home = list(d, 0, R.id.recyclerview);
        // Waits for the first page, so the later single-job result shows the filter was applied.
        ids(home, 7);
        shadowOf(d).clickMenuItem(R.id.action_filter);
        // The request is kept so its intent can be handed back with the result later.
        ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
        JobsFilterActivity f = PreferencesJobsTest.<JobsFilterActivity>start(request.intent).get();
        RecyclerView locations = f.locationFragment.getView().findViewById(R.id.recyclerview);
        // Three location rows before any search or expansion.
        waitFor(() -> rows(locations) == 3);
        EditText search = f.findViewById(R.id.search);
        enter(search, "M");
        // Twenty 25 ms real sleeps, each followed by running the main looper, give about half a
        // second for any late reply to arrive.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("a one-character search sends nothing", 3, rows(locations));
        enter(search, "Mum");
        // Three characters are enough to search; "Mum" leaves one row.
        waitFor(() -> rows(locations) == 1);
        locations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the found row opens it to show one child row, which is ticked next.
        waitFor(() -> rows(locations) == 2);
        ((CheckBox) locations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.isselected)).performClick();

        ((ViewPager) f.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView labels = f.labelFragment.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rows(labels) == 4);
        // a search that finds nothing shows the empty panel; a tap on it loads the labels once
        enter(search, "Zz");
        waitFor(() -> rows(labels) == 0);
        f.labelFragment.getView().findViewById(R.id.no_contents).performClick();
        // The spinner going away marks the end of the reload, and exactly four rows after it shows
        // the labels loaded once.
        waitFor(() -> f.labelFragment.getView().findViewById(R.id.progress_spinner_fullscreen).getVisibility() == View.GONE);
        assertEquals(4, rows(labels));
        enter(search, "Ba");
        // "Ba" leaves one label; ticking it puts "Bank" in the result.
        waitFor(() -> rows(labels) == 1);
        ((CheckBox) labels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.isselected)).performClick();
        // Clearing the text restores all four labels without pressing Enter.
        search.setText("");
        waitFor(() -> rows(labels) == 4);

        // back on Location the search box shows and searches; "Select All" of Karnataka, under an
        // open Maharashtra, ticks and unticks Karnataka's cities
        ((ViewPager) f.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The search box stays shown on the location page.
        assertEquals(View.VISIBLE, f.findViewById(R.id.serachcontainer).getVisibility());
        enter(search, "Kar");
        waitFor(() -> rows(locations) == 1);
        search.setText("");
        waitFor(() -> rows(locations) == 3);
        // Row 0 is opened first, then row 5, which is Karnataka in the list that results; together
        // they give ten rows.
        row(locations, 0).performClick();
        row(locations, 5).performClick();
        waitFor(() -> rows(locations) == 10);
        // The loop variable of an enhanced for is effectively final, so the lambda can capture it.
        // Row 6 is the "Select All" box, and rows 7 and 8 are the cities that must follow it.
        for (boolean tick : new boolean[]{true, false}) {
            ((CheckBox) row(locations, 6).findViewById(R.id.isselected)).performClick();
            waitFor(() -> checked(locations, 7) == tick && checked(locations, 8) == tick);
        }
        // Karnataka was ticked and then unticked, so only the child ticked after the "Mum" search
        // is sent, as [1].
        f.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Intent result = shadowOf(f).getResultIntent();
        assertEquals("[1] [\"Bank\"]", result.getStringExtra("locationfilter") + " " + result.getStringExtra("labelfilter"));
        // Passing the result back to the dashboard filters Home down to job 3.
        shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList(3), ids(home, 1));

        shadowOf(d).clickMenuItem(R.id.action_filter);
        request = shadowOf(d).getNextStartedActivityForResult();
        JobsFilterActivity again = PreferencesJobsTest.<JobsFilterActivity>start(request.intent).get();
        // Back returns RESULT_CANCELED; passing that on leaves the filtered list as it was.
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(d).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(3), ids(home, 1));
    }

    @Test
    public void filterSearchesAfterTheScreenIsRecreated() throws Exception {
        DashboardActivity d = jobs().get();
        shadowOf(d).clickMenuItem(R.id.action_filter);
        ActivityController<JobsFilterActivity> c = start(shadowOf(d).getNextStartedActivityForResult().intent);
        // Both pages are loaded before recreating, so the check below is about the new fragments.
        waitFor(() -> rows(c.get().locationFragment.getView().findViewById(R.id.recyclerview)) == 3
                && rows(c.get().labelFragment.getView().findViewById(R.id.recyclerview)) == 4);
        // recreate() builds new fragments, and the search box must reach the new location page.
        JobsFilterActivity f = c.recreate().get();
        RecyclerView locations = f.locationFragment.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rows(locations) == 3);
        enter((EditText) f.findViewById(R.id.search), "Mum");
        waitFor(() -> rows(locations) == 1);
    }

    static boolean checked(RecyclerView rv, int pos) throws Exception {
        return ((CheckBox) row(rv, pos).findViewById(R.id.isselected)).isChecked();
    }

    @Test
    public void viewAndShareJobs() throws Exception {
        DashboardActivity d = jobs().get();
        RecyclerView home = list(d, 0, R.id.recyclerview);
        ids(home, 7);
        // Position 3 of [8, 7, 6, 5, ...] is job 5, which matches the "/5" at the end of the share
        // link.
        JobActivity j = view(d, home, 3);
        // screen() text puts each field on its own line; "-" below stands for a missing date.
        assertTrue(screen(j).contains("Navodaya Teachers\nTrained Graduate Teacher\nRs 1000\n0\n35\n01 Jul 2024\n31 Jul 2024\nSchool Board\n"));
        assertEquals("[Teaching] [Maharashtra]", Arrays.toString(((TagGroup) j.findViewById(R.id.labels)).getTags()) + " "
                + Arrays.toString(((TagGroup) j.findViewById(R.id.states)).getTags()));
        shadowOf(j).clickMenuItem(R.id.action_share);
        // The share intent is wrapped inside a chooser and read from its EXTRA_INTENT.
        Intent share = next(j).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppTestSupport.backend.url + "sample-institute/jobs/2/5", share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 6 is job 2, whose start date allows a reminder even without an exam date.
        JobActivity rrb = view(d, home, 6);
        assertTrue(screen(rrb).contains("RRB NTPC\nStation Master\nRs 500\n18\n33\n20 Jun 2024\n-\n"));
        assertTrue(menuOf(rrb).findItem(R.id.action_notification).isVisible());
        JobActivity sbi = view(d, home, 4);
        assertTrue(screen(sbi).contains("SBI Clerk\nJunior Associate\nRs 750\n20\n28\n-\n-\n"));
        assertFalse("no dates, no reminder", menuOf(sbi).findItem(R.id.action_notification).isVisible());
    }

    @Test
    public void saveJobsSetRemindersAndARemindFiresOnItsDay() throws Exception {
        DashboardActivity d = jobs().get();
        RecyclerView home = list(d, 0, R.id.recyclerview);
        // Copies the list, but the Jobs objects are shared with the adapter.
        List<Jobs> jobs = new ArrayList<>(listOf(home, 7));
        // Position 5 is job 3.
        JobActivity ibps = view(d, home, 5);
        ibps.findViewById(R.id.btn_save_job).performClick();
        assertEquals("Job Saved", ShadowToast.getTextOfLatestToast());
        // Once the job is saved, the save button is hidden and a reminder dialog opens with the
        // start date ticked.
        assertEquals(View.GONE, ibps.findViewById(R.id.btn_save_job).getVisibility());
        CheckBox start = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_start_date);
        CheckBox exam = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_end_date);
        assertTrue(start.isChecked() && !exam.isChecked());
        exam.performClick();
        // Start and exam reminders are both stored as 1 for job 3.
        assertEquals("1 1", alerts(3));

        // not saved yet: a reminder asks to save the job first; no exam date, no exam reminder
        JobActivity rrb = view(d, home, 6);
        shadowOf(rrb).clickMenuItem(R.id.action_notification);
        start = ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_start_date);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_end_date).getVisibility());
        start.performClick();
        // Ticking does not save the job by itself; it asks first.
        assertFalse(saved.isJobSaved(2));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to save this job", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the dialog's button handler finish before the job is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.isJobSaved(2) && start.isChecked());
        // Only the start reminder is stored for job 2.
        assertEquals("1 0", alerts(2));

        // job 8 as its form opens today, saved with its start-date reminder; the daily alarm fires
        saveWithDates(d, jobs.get(0), day(0), "2024-07-10");
        AlarmManager alarms = (AlarmManager) d.getSystemService(Context.ALARM_SERVICE);
        // Sends the next scheduled alarm's PendingIntent directly instead of moving the clock
        // forward.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification: only job 8 has a start date of today.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("SSC CHSL 2024", shadowOf(n).getContentTitle().toString());
        // The notification's content intent starts the job screen for that same job.
        JobActivity opened = PreferencesJobsTest.<JobActivity>start(shadowOf(n.contentIntent).getSavedIntent()).get();
        assertEquals("SSC CHSL 2024", ((TextView) opened.findViewById(R.id.jobtitle)).getText().toString());
    }

    String alerts(int jobId) {
        // The first stored row is used; an empty result throws IndexOutOfBoundsException. For
        // example, "1 0" means a start reminder with no exam reminder.
        Jobs a = saved.getNotificationAlerts(jobId).get(0);
        return a.getStartDateAlert() + " " + a.getEndDateAlert();
    }

    @Test
    public void savedJobsOpenAndRemove() throws Exception {
        ActivityController<DashboardActivity> dc = jobs();
        DashboardActivity d = dc.get();
        RecyclerView home = list(d, 0, R.id.recyclerview);
        ids(home, 7);
        // Saves jobs 5 and 3 (positions 3 and 5).
        view(d, home, 3).findViewById(R.id.btn_save_job).performClick();
        view(d, home, 5).findViewById(R.id.btn_save_job).performClick();
        // The Saved page is read only after pause and resume, when it is expected to show both.
        dc.pause().resume();
        RecyclerView saves = list(d, 1, R.id.recyclerview);
        waitFor(() -> rows(saves) == 2);
        // The Saved list shows job 3 first and job 5 second, so tapping position 1 opens job 5.
        saves.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        assertEquals(5, ((Jobs) next(d).getSerializableExtra("job")).getId());
        // The imgnext button on a saved row removes that job, here job 3.
        saves.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgnext).performClick();
        assertEquals(Arrays.asList(5), ids(saved.getSaveJobs()));
        waitFor(() -> rows(saves) == 1);
        saves.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgnext).performClick();
        // Removing the last saved job shows the empty panel in its place.
        View empty = d.adapter.getItem(1).getView().findViewById(R.id.no_contents);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(saved.getSaveJobs().isEmpty());
        // a job saved since is listed by a tap on the empty panel
        view(d, home, 3).findViewById(R.id.btn_save_job).performClick();
        empty.performClick();
        assertEquals(Arrays.asList(5), ids(shown(saves)));
    }

    /** Saved jobs' coming form dates, coming exam dates (nearest first) and missed form dates. */
    @Test
    public void jobNotificationsByDateAndType() throws Exception {
        ActivityController<DashboardActivity> dc = jobs();
        DashboardActivity d = dc.get();
        List<Jobs> jobs = new ArrayList<>(listOf(list(d, 0, R.id.recyclerview), 7));
        // Job 8 opens tomorrow with its exam in 7 days; job 3 opened yesterday with its exam in 3
        // days; job 5 opens today with its exam 2 days ago.
        saveWithDates(d, jobs.get(0), day(1), day(7));
        saveWithDates(d, jobs.get(5), day(-1), day(3));
        saveWithDates(d, jobs.get(3), day(0), day(-2));
        dc.pause().resume();
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(d).clickMenuItem(R.id.action_jobNotifications);
        JobNotificationActivity n = open(d);
        TabLayout tabs = n.findViewById(R.id.tabs);
        assertEquals("Form Dates Exam Dates Missed", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        ViewPager pages = n.findViewById(R.id.viewpager);
        // Only job 8's form date is still to come; a form date of today goes under Missed.
        assertEquals("[SSC CHSL 2024 1 Day left]", rowsOf(n, pages, 0));
        // Job 5's past exam is left out, and the other two are ordered nearest first.
        assertEquals("[IBPS PO XIV 3 Days left, SSC CHSL 2024 7 Days left]", rowsOf(n, pages, 1));
        RecyclerView missed = page(n, pages, 2);
        assertEquals("[Navodaya Teachers Started today, IBPS PO XIV Missed by 1 days]", rowsOf(n, pages, 2));
        missed.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Missed row 1 is job 3.
        assertEquals(3, ((Jobs) next(n).getSerializableExtra("job")).getId());
    }

    /** Where the clocks go forward, a span across that day still counts its whole days. */
    @Test
    public void jobNotificationDaysAcrossTheSpringClockChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York's spring change is a skipped hour, which gives the day after it 23 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // two days after the coming spring change
            ZoneRules rules = ZoneId.systemDefault().getRules();
            ZoneOffsetTransition change = rules.nextTransition(Instant.now());
            // The next change after now may be the autumn overlap; if so, the one after it is the
            // spring gap.
            if (!change.isGap()) {
                change = rules.nextTransition(change.getInstant());
            }
            // Two days after the gap date, so the span from today always crosses the short day.
            String across = change.getDateTimeBefore().toLocalDate().plusDays(2).toString();
            // Counted in calendar dates, which ignores clock hours: the expected text is a whole
            // number of days however long the span is in hours.
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(across));
            ActivityController<DashboardActivity> dc = jobs();
            DashboardActivity d = dc.get();
            saveWithDates(d, listOf(list(d, 0, R.id.recyclerview), 7).get(0), across, across);
            dc.pause().resume();
            ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(1);
            shadowOf(d).clickMenuItem(R.id.action_jobNotifications);
            JobNotificationActivity n = open(d);
            assertEquals("[SSC CHSL 2024 " + days + " Days left]", rowsOf(n, n.findViewById(R.id.viewpager), 0));
        } finally {
            // Restores the zone so later tests are not run on New York time.
            TimeZone.setDefault(zone);
        }
    }

    static RecyclerView page(JobNotificationActivity n, ViewPager pages, int page) throws Exception {
        pages.setCurrentItem(page);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
        // wait lets the fragment be added after the page switch.
        waitFor(() -> n.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page) != null);
        return n.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.recycler_view);
    }

    static String rowsOf(JobNotificationActivity n, ViewPager pages, int page) throws Exception {
        RecyclerView rv = page(n, pages, page);
        List<String> rows = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so every
        // row must fit on the screen.
        for (int i = 0; i < rows(rv); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.heading)).getText() + " " + ((TextView) row.findViewById(R.id.txt_days)).getText());
        }
        return rows.toString();
    }
}
