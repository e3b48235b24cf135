/*
 * Runs the exam features end to end under Robolectric. Each test starts the backend in setUp, logs
 * in and seeds the databases through menu(), then moves between screens: it takes the Intent an
 * activity started and builds the target itself through AppTestSupport. Asynchronous replies are
 * awaited with AppTestSupport.waitFor, and lists are laid out at a fixed size so their rows exist.
 * The job tests follow user flows (browse, buy, take, score, review); the rule tests cover section
 * navigation, the timer, the daily share limit, broken configs, per-section scoring, failed pulls,
 * and leaving screens early. The helpers at the bottom synthesize touches, press dialog buttons
 * and search dialogs for views.
 */
package com.bm.thetrickcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.omr.OmrResultActivity;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.xmlparser.XmlQuestionModel;
import com.bm.thetrickcentre.utils.xmlparser.XmlValuesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The exam jobs from the menu's "Test Series" against the stand-in backend (exam 1: six
 * questions, sections Maths 1-3 and English 4-6, 10 minutes, 25% negative marking).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

    /**
     * details() compares these with card headings exactly, so they must match the backend's exam
     * headings character for character.
     */
    static final String FREE_EXAM = "SSC CGL Mock Test 1", PAID_EXAM = "IBPS PO Full Mock";

    @Before
    public void setUp() {
        // Runs before every test; aFailedPullStopsAndItsRetryBringsTheListBack later stops the
        // backend and calls this again.
        AppTestSupport.startBackend();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseExamTabs() throws Exception {
        DashboardActivity dashboard = testSeries(menu("9876543210", "secret1"));
        // The dashboard has four tabs: index 0 is the suggested list, 2 is My Results, and 3 is
        // the list that the failed-pull test also refreshes.
        assertEquals(4, dashboard.adapter.getCount());
        assertEquals("My Results", dashboard.adapter.getPageTitle(2));
        RecyclerView suggested = list(dashboard, 0);
        // list() waits for more than one item on tab 0, so this second row exists.
        View row = suggested.getChildAt(1);
        assertEquals("Competitive Exams", ((TextView) row.findViewById(R.id.category)).getText().toString());
        row.findViewById(R.id.showmore).performClick();
        SubCategoryActivity more = next(dashboard);
        assertEquals(SubCategoryActivity.TYPE_EXAM, more.getIntent().getIntExtra("type", 0));
        RecyclerView exams = (RecyclerView) more.findViewById(R.id.recyclerview);
        // Exams arrive asynchronously; the list is laid out only afterwards so that child views
        // exist to read.
        AppTestSupport.waitFor(() -> exams.getAdapter().getItemCount() > 0);
        layout(exams);
        ArrayList<String> headings = new ArrayList<>();
        for (int i = 0; i < exams.getChildCount(); i++) {
            TextView heading = (TextView) exams.getChildAt(i).findViewById(R.id.heading);
            // Rows without a heading view are other row types and are skipped.
            if (heading != null) {
                headings.add(heading.getText().toString());
            }
        }
        assertTrue(headings.toString(), headings.contains(FREE_EXAM));
        assertTrue(list(dashboard, 3).getAdapter().getItemCount() > 0);
    }

    @Test
    public void openExamDetailsBuyOrDownload() throws Exception {
        DashboardActivity dashboard = testSeries(menu("9876543210", "secret1"));
        ExamDescriptionActivity paid = details(dashboard, PAID_EXAM);
        // A paid exam shows Purchase and hides Start; the assertion after the wait checks the
        // hidden half.
        AppTestSupport.waitFor(() -> paid.purchase.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, paid.start.getVisibility());
        paid.purchase.performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The payment screen is started for a result; that intent is handed back below as
        // cancelled.
        Intent pay = shadowOf(paid).getNextStartedActivityForResult().intent;
        while (shadowOf(paid).getNextStartedActivity() != null) {
            // the payment screen's start stays queued too; the panel's is awaited next
        }
        assertEquals("exam", pay.getStringExtra("type"));
        // A cancelled payment must toast a failure and close the details screen.
        shadowOf(paid).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals("transaction failed...", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());

        ExamDescriptionActivity free = details(dashboard, FREE_EXAM);
        AppTestSupport.waitFor(() -> free.start.getVisibility() == View.VISIBLE);
        free.start.performClick();
        ExamPanelActivity panel = next(free);
        // Panel titles read "Q<number> - <section>".
        assertEquals("Q1 - Maths", panel.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) panel.findViewById(R.id.imageView1)).getDrawable());
        // examPath is joined directly with "config", so it carries its own trailing separator.
        assertTrue(new File(panel.examPath + "config").exists());
    }

    @Test
    public void takeATimedExam() throws Exception {
        XmlValuesModel answered = (XmlValuesModel) takeExam().getIntent().getSerializableExtra("xmlConfiguration");
        // Answers are 1-based option numbers: radioB was recorded as 2 and radioC as 3, Q2 has
        // review "1", and Q5 was visited but not answered, so it keeps "0".
        assertEquals("2", answered.getQuestions().get(0).getAnswergiven());
        assertEquals("3", answered.getQuestions().get(1).getAnswergiven());
        assertEquals("1", answered.getQuestions().get(1).getReview());
        assertEquals("0", answered.getQuestions().get(4).getAnswergiven());
    }

    @Test
    public void scoreAndRank() throws Exception {
        ExamResultActivity result = takeExam();
        String html = html(result);
        // Maths: Q1 right gives +1, Q2 wrong costs 25% of 1, Q3 unanswered gives 0, so 0.75;
        // English had no answers. Section scores show two decimals and the total one.
        assertTrue(html, html.contains("<b>Maths</b></br>0.75 out of 3.00"));
        assertTrue(html, html.contains("<b>English</b></br>0.00 out of 3.00"));
        assertTrue(html, html.contains("<b>TOTAL</b></br>0.75 out of 6.0"));
        TextView rank = (TextView) result.findViewById(R.id.rank);
        // The rank comes from a separate reply, so the test waits for its text before comparing.
        AppTestSupport.waitFor(() -> rank.getText().toString().startsWith("Your RANK - "));
        assertEquals("Your RANK - 2 among 2 Students.", rank.getText().toString());
    }

    @Test
    public void viewAnswersAndExplanations() throws Exception {
        ExamResultActivity result = takeExam();
        result.findViewById(R.id.button_download).performClick();
        // Show answers only appears once the explanation download has finished.
        AppTestSupport.waitFor(() -> result.findViewById(R.id.button_show).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.button_show).performClick();
        ExamExplanationActivity answers = next(result);
        // The line gives the chosen option, the correct one and a tick for a right answer.
        assertEquals("2 (2 is correct) - ✔", ((TextView) answers.findViewById(R.id.answer)).getText().toString());
        for (int id : new int[]{R.id.instruction, R.id.imageView1, R.id.imageView2, R.id.imageView3}) {
            assertNotNull(((ImageView) answers.findViewById(id)).getDrawable());
        }
        up(answers);
        up(result);
    }

    @Test
    public void takeAnInstituteRunExam() throws Exception {
        MenuActivity menu = menu("9876543210", "secret1");
        menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.nav_schedule_exam));
        InstitutesActivity institutes = next(menu);
        assertEquals("Schedule exam", institutes.getTitle().toString());
        RecyclerView exams = (RecyclerView) institutes.findViewById(R.id.recyclerview);
        // The list must hold more than one item before the institute rows are read.
        AppTestSupport.waitFor(() -> exams.getAdapter().getItemCount() > 1);
        layout(exams);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < exams.getChildCount(); i++) {
            View row = exams.getChildAt(i);
            if (row.findViewById(R.id.heading) != null) {
                rows.add(((TextView) row.findViewById(R.id.heading)).getText() + " - " + ((TextView) row.findViewById(R.id.author)).getText());
            }
        }
        assertTrue(rows.toString(), rows.contains("SSC CGL Mock Test 2 - Bright Future Academy") && rows.contains("Railways Speed Test - Sample Institute"));
        // Positions in rows are used as child indexes, which holds while every child row has a
        // heading.
        exams.getChildAt(rows.indexOf("SSC CGL Mock Test 2 - Bright Future Academy")).performClick();
        ExamDescriptionActivity details = next(institutes);
        AppTestSupport.waitFor(() -> details.start.getVisibility() == View.VISIBLE);
        details.start.performClick();
        ExamPanelActivity panel = next(details);
        panel.findViewById(R.id.endtest).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        ExamResultActivity result = next(panel);
        assertTrue("the ended test closes", panel.isFinishing());
        // An institute-run exam withholds its score: no rank, no explanation download, and a
        // notice instead.
        assertTrue(html(result).contains("Result will be declared by Institute."));
        assertEquals(2, result.bookInstituteId);
        assertEquals(View.GONE, result.findViewById(R.id.rank).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.button_download).getVisibility());
    }

    @Test
    public void reviewPastResultAndOmrResults() throws Exception {
        // A different account, one that has past results and OMR results.
        MenuActivity menu = menu("9000000001", "secret3");
        DashboardActivity dashboard = testSeries(menu);
        RecyclerView results = list(dashboard, 2);
        View row = results.getChildAt(0);
        sideBySide(row.findViewById(R.id.marks), row.findViewById(R.id.marks_outoff));
        // A down/up pair sent through the list, not performClick on the row.
        tap(results, row);
        ResultDetailsActivity details = next(dashboard);
        TextView rank = (TextView) details.findViewById(R.id.rank);
        AppTestSupport.waitFor(() -> rank.getText().toString().startsWith("Your RANK"));
        // The result details screen must know both of the exam's sections.
        assertEquals(2, details.sectionNames.length);
        sideBySide(details.findViewById(R.id.marks), details.findViewById(R.id.marks_outoff));
        up(details);

        // The OMR menu item becomes visible only after a reply arrives, so the test waits for it.
        AppTestSupport.waitFor(() -> menu.navigationView.getMenu().findItem(R.id.nav_omr_result).isVisible());
        menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.nav_omr_result));
        Activity omrList = next(menu);
        RecyclerView omr = (RecyclerView) omrList.findViewById(R.id.recyclerview);
        AppTestSupport.waitFor(() -> omr.getAdapter().getItemCount() > 0);
        layout(omr);
        omr.getChildAt(0).performClick();
        OmrResultActivity omrResult = next(omrList);
        assertEquals("Board Practice OMR", ((TextView) omrResult.findViewById(R.id.examname)).getText().toString());
        up(omrResult);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void sectionChooserLimitsNavigation() throws Exception {
        ExamPanelActivity panel = panel(FREE_EXAM).get();
        panel.findViewById(R.id.sections).performClick();
        // The radio buttons' parent holds the choices; its third child selects English, which
        // jumps to Q4, English's first question.
        ViewGroup choices = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RadioButton.class).getParent();
        choices.getChildAt(2).performClick();
        assertEquals("Q4 - English", panel.getSupportActionBar().getTitle());
        // A swipe back from Q4 stays on Q4, because navigation is confined to the chosen section.
        swipe(panel, 400);
        assertEquals("Q4 - English", panel.getSupportActionBar().getTitle());
        panel.findViewById(R.id.questions).performClick();
        // The question grid now lists only English's three questions.
        assertEquals(3, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).getCount());
        ShadowDialog.getLatestDialog().dismiss();
        // From Q4, three calls reach Q5 and Q6 and then stay on Q6, the section's last question.
        panel.loadNext();
        panel.loadNext();
        panel.loadNext();
        assertEquals("Q6 - English", panel.getSupportActionBar().getTitle());
    }

    @Test
    public void timerPausesResumesAndExpires() throws Exception {
        ActivityController<ExamPanelActivity> controller = panel(FREE_EXAM);
        TextView time = (TextView) controller.get().findViewById(R.id.time);
        idle(Duration.ofSeconds(30));
        controller.pause();
        long paused = controller.get().lasttime;
        // Ten minutes is 600000 ms; after 30 s the remainder falls between 560000 and 570000,
        // which allows for when the timer ticks.
        assertTrue(paused > 560000 && paused <= 570000);
        String shown = time.getText().toString();
        // Five minutes pass while paused and the shown time must not change.
        idle(Duration.ofMinutes(5));
        assertEquals(shown, time.getText().toString());
        controller.resume();
        idle(Duration.ofSeconds(30));
        long left = paused - 30000;
        // Unpadded "h : m : s", so a remainder of 540000 ms reads "0 : 9 : 0".
        assertEquals(left / 3600000 + " : " + left / 60000 % 60 + " : " + left / 1000 % 60, time.getText().toString());
        // Ten more minutes exceeds what is left, so the expiry dialog appears; it cannot be
        // cancelled, and its OK button opens the result and closes the panel.
        idle(Duration.ofMinutes(10));
        Dialog expired = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(expired).isCancelable());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ExamResultActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the expired test closes", controller.get().isFinishing());
    }

    @Test
    public void sharingStopsAtTheDailyLimit() throws Exception {
        ExamPanelActivity panel = panel(FREE_EXAM).get();
        // Today's date with 99 shares already counted allows exactly one more, the 100th; the next
        // one is refused with a toast.
        SharedPref.SetValueInSharedPreference(panel, "shareDate", Utility.getCurrentDate("yyyy-MM-dd"));
        SharedPref.SetValueInSharedPreference(panel, "shareCount", "99");
        shadowOf(panel).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue(new File(share.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getPath()).length() > 0);
        shadowOf(panel).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertEquals("You can share only 100 questions per day..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenConfigEndsThePanel() throws Exception {
        File exam = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "_exams/9_Broken");
        exam.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(exam, "config"));
        // A plain, truncated config, which the parser rejects, so the panel must finish with an
        // "error" toast.
        out.write("<exam>".getBytes());
        out.close();
        Intent intent = new Intent().putExtra("examPath", exam.getPath()).putExtra("explanationPath", "");
        ExamPanelActivity panel = Robolectric.buildActivity(ExamPanelActivity.class, intent).setup().get();
        assertTrue(panel.isFinishing());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    /** Per-section scoring: multi-answer, per-option marks, negative marking. */
    @Test
    public void resultScoresEachSection() throws Exception {
        XmlValuesModel config = new XmlValuesModel();
        config.setTotalquestion("5");
        config.setNegativemarks("50");
        config.setQuestions(new ArrayList<>(Arrays.asList(
                question("1,3", "1,1", "1"), question("2", "2", "3"), question("4", "0,0,0.5,1", "3"),
                question("2,4", "2", "4,2"), question("1", "1", "0"))));
        // sectionIndexes hold 1-based start questions: A covers Q1 to Q3 and B covers Q4 and Q5.
        Intent intent = new Intent().putExtra("examPath", "/x/7_Rules/").putExtra("examName", "7_Rules")
                .putExtra("explanationPath", "").putExtra("sectionNames", new ArrayList<>(Arrays.asList("A", "B")))
                .putExtra("sectionIndexes", new ArrayList<>(Arrays.asList(1, 4))).putExtra("xmlConfiguration", config);
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
        String html = html(result);
        assertTrue(html, html.contains("50% negative marking"));
        // A: Q1 has one of its two answers right for +1, Q2 wrong loses 50% of its 2 marks for -1,
        // and Q3 chose option 3, worth 0.5, giving 0.50. It is out of 2 for "1,1", plus 2, plus 1
        // for option 4's mark, which makes 5.
        assertTrue(html, html.contains("<b>A</b></br>0.50 out of 5.00"));
        // B: Q4 has both answers right in either order for 2 and Q5 is unanswered, out of 2 plus
        // 1; the total is 2.5 out of 8.0.
        assertTrue(html, html.contains("<b>B</b></br>2.00 out of 3.00"));
        assertTrue(html, html.contains("<b>TOTAL</b></br>2.5 out of 8.0"));
    }

    /** A device whose locale writes decimals with a comma scores the same. */
    @Test
    public void resultScoresEachSectionInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, yet the expected text keeps dots, so scoring and
        // formatting must not follow the default locale; the finally block restores it for the
        // tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            resultScoresEachSection();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Top Free and the institutes' exams: a pull while the server is down, then, back up (logged in anew), the retry. */
    @Test
    public void aFailedPullStopsAndItsRetryBringsTheListBack() throws Exception {
        MenuActivity menu = menu("9876543210", "secret1");
        DashboardActivity dashboard = testSeries(menu);
        menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.nav_schedule_exam));
        InstitutesActivity institutes = next(menu);
        // Tab 3 of Test Series and the institutes screen's root get the same checks.
        View[] screens = {tab(dashboard, 3), institutes.findViewById(android.R.id.content)};
        for (View screen : screens) {
            AppTestSupport.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1);
        }
        AppTestSupport.backend.stop();
        for (View screen : screens) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
            // With the server down, a pull must end in the no-internet view with the spinner
            // stopped.
            pull(swipe);
            AppTestSupport.waitFor(() -> screen.findViewById(R.id.no_internet).getVisibility() == View.VISIBLE);
            assertFalse(swipe.isRefreshing());
        }
        AppTestSupport.startBackend();
        // The backend starts fresh, so the account logs in again before the retries.
        AppTestSupport.login("9876543210", "secret1");
        for (View screen : screens) {
            // Tapping the no-internet view retries, and the list and its refresh layout must come
            // back.
            screen.findViewById(R.id.no_internet).performClick();
            AppTestSupport.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.swipeRefreshLayout).getVisibility());
        }
    }

    /** Leaving Test Series and the institutes' exams before their replies come (the backend held meanwhile). */
    @Test
    public void leavingBeforeTheListsArriveIsNoCrash() throws Exception {
        MenuActivity menu = menu("9876543210", "secret1");
        // Registered before the requests go out, so every reply delivered afterwards is recorded.
        Set<String> answered = answered();
        // Both screens are built and torn down inside this held block, so their requests are still
        // open when the activities are destroyed.
        synchronized (AppTestSupport.backend) {
            ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
            Robolectric.buildActivity(DashboardActivity.class, AppTestSupport.next(menu)).setup().pause().stop().destroy();
            menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.nav_schedule_exam));
            Robolectric.buildActivity(InstitutesActivity.class, AppTestSupport.next(menu)).setup().pause().stop().destroy();
        }
        // The test waits until all three replies have been delivered to destroyed screens; passing
        // means none of them crashed.
        AppTestSupport.waitFor(() -> answered.containsAll(Arrays.asList("myExams", "getTopFreeExams", "getInstituteExams")));
    }

    /** No relation chosen (as after leaving the only institute whose subcategories were chosen). */
    @Test
    public void withNoRelationChosenTheListsShowNothingToShow() throws Exception {
        MenuActivity menu = menu("9876543210", "secret1");
        // Done after menu() seeds all relations as chosen, and before the screens are opened.
        unchooseRelations(menu);
        DashboardActivity dashboard = testSeries(menu);
        menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.nav_schedule_exam));
        InstitutesActivity institutes = next(menu);
        for (View screen : new View[]{tab(dashboard, 3), institutes.findViewById(android.R.id.content)}) {
            AppTestSupport.waitFor(() -> screen.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
            // An empty selection must show no contents and must not leave the full-screen spinner
            // running.
            assertEquals(View.GONE, screen.findViewById(R.id.progress_spinner_fullscreen).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    static void unchooseRelations(Context context) {
        CategoryDbHandler db = new CategoryDbHandler(context);
        for (Relation r : db.getAllRelation()) {
            // Each relation is cleared and saved back one by one.
            r.setSelected(false);
            db.updateRelation(r);
        }
    }

    /**
     * A drag down from the top of a list: the pull that refreshes it. The spinner's settling
     * animation, whose end calls the refresh listener, does not run here, so the listener is called.
     */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A press at y=100, moves in 50 px steps down to 600, then a release: a drag long enough
        // to start the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The private listener is read by its field name mListener, so this depends on that name
        // inside SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The endpoints whose replies have been handed to the app from now on. */
    static Set<String> answered() {
        // The listener may run off the test thread, so the set is synchronized.
        Set<String> answered = Collections.synchronizedSet(new HashSet<String>());
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // Records the URL's last path segment, so ".../getTopFreeExams" is stored as
                // "getTopFreeExams".
                answered.add(request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1));
            }
        });
        return answered;
    }

    /** The view of the dashboard tab at index, once made. */
    private static View tab(DashboardActivity dashboard, int index) throws Exception {
        Fragment fragment = dashboard.adapter.getItem(index);
        // The fragment's view is created asynchronously after the tab's fragment exists.
        AppTestSupport.waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    /** Logs in on LoginActivity, picks English, Graduate and relations 1-6, and opens the menu. */
    private MenuActivity menu(String mobile, String password) throws Exception {
        AppTestSupport.login(mobile, password);
        Context app = RuntimeEnvironment.getApplication();
        new LanguageDbHandler(app).addLanguage(new Language(1, "English", 1, 1));
        new EducationDbHandler(app).addEducation(new Education(3, "Graduate", 3, 1));
        // Each row is a category, subcategory and institute id, matching Relation's constructor
        // after the relation id; the last row repeats category 1 and subcategory 1 at institute 2.
        // All rows are selected.
        int[][] relations = {{1, 1, 1}, {1, 2, 1}, {2, 3, 1}, {2, 4, 2}, {3, 5, 2}, {1, 1, 2}};
        for (int i = 0; i < relations.length; i++) {
            new CategoryDbHandler(app).addRelation(new Relation(i + 1, relations[i][0], relations[i][1], relations[i][2], "", true));
        }
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private DashboardActivity testSeries(MenuActivity menu) throws Exception {
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        // Grid item 1 is Test Series, which opens the dashboard with type "EXAM".
        grid.performItemClick(null, 1, 1);
        DashboardActivity dashboard = next(menu);
        assertEquals("EXAM", dashboard.getIntent().getStringExtra("type"));
        return dashboard;
    }

    /** The loaded list of the dashboard tab at index. */
    private RecyclerView list(DashboardActivity dashboard, int index) throws Exception {
        Fragment fragment = dashboard.adapter.getItem(index);
        AppTestSupport.waitFor(() -> fragment.getView() != null);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        // Tab 0 needs more than one item and the others at least one before the list is laid out.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > (index == 0 ? 1 : 0));
        layout(list);
        return list;
    }

    /** Taps the suggested-exam card whose exam has this heading and opens its details. */
    private ExamDescriptionActivity details(DashboardActivity dashboard, String heading) throws Exception {
        RecyclerView suggested = list(dashboard, 0);
        // Row 0 is skipped; each later row holds a nested list of cards that is laid out and then
        // clicked card by card.
        for (int i = 1; i < suggested.getChildCount(); i++) {
            RecyclerView cards = (RecyclerView) suggested.getChildAt(i).findViewById(R.id.recyclerview);
            layout(cards);
            for (int j = 0; j < cards.getChildCount(); j++) {
                cards.getChildAt(j).performClick();
                Intent intent = shadowOf(dashboard).getNextStartedActivity();
                // Each click starts an intent whose details carry the heading; the first match is
                // built directly, so the other started intents are simply passed over.
                if (((ExamDetails) intent.getSerializableExtra("details")).getContentHeading().equals(heading)) {
                    return Robolectric.buildActivity(ExamDescriptionActivity.class, intent).setup().get();
                }
            }
        }
        // No card with that heading fails the test.
        throw new AssertionError("no card " + heading);
    }

    /** From the app's start to the running panel of the exam: details, Start, package download. */
    private ActivityController<ExamPanelActivity> panel(String heading) throws Exception {
        ExamDescriptionActivity details = details(testSeries(menu("9876543210", "secret1")), heading);
        AppTestSupport.waitFor(() -> details.start.getVisibility() == View.VISIBLE);
        details.start.performClick();
        Intent intent = AppTestSupport.next(details);
        // Returns the controller, not the activity, so the timer test can pause and resume it.
        return Robolectric.buildActivity(ExamPanelActivity.class, intent).setup();
    }

    /** The screen the activity opened, built as the system would. */
    private static <T extends Activity> T next(Activity from) throws Exception {
        // AppTestSupport.next takes the started intent and open builds its activity.
        return AppTestSupport.open(AppTestSupport.next(from));
    }

    /** The toolbar's Up arrow leaves the screen. */
    private static void up(Activity screen) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** The marks and their "out of" stand on one line, in that order. */
    private static void sideBySide(View marks, View outOf) {
        int[] a = new int[2], b = new int[2];
        marks.getLocationInWindow(a);
        outOf.getLocationInWindow(b);
        // Marks and their "out of" must share a top coordinate, with the marks further left.
        assertTrue(a[1] + "," + b[1], a[1] == b[1] && a[0] < b[0]);
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The main looper is idled after the click so work posted by the click, such as starting
        // the result screen, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String html(ExamResultActivity result) {
        // The result screen renders its score as HTML through loadDataWithBaseURL; this returns
        // the last such data.
        return shadowOf((WebView) result.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
    }

    private static XmlQuestionModel question(String answer, String mark, String given) {
        // Only answer, mark and answergiven are set, which is all the scoring test uses.
        XmlQuestionModel q = new XmlQuestionModel();
        q.setAnswer(answer);
        q.setMark(mark);
        q.setAnswergiven(given);
        return q;
    }

    /** A horizontal fling across the question image: negative dx goes to the next question. */
    private static void swipe(ExamPanelActivity panel, int dx) {
        View view = panel.findViewById(R.id.containerinner1);
        long t = SystemClock.uptimeMillis();
        // Starts at x=500 and ends at x=500+dx within 40 ms, so a dx of -400 moves to the next
        // question and +400 to the previous one.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 100, 0));
    }

    private static void tap(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Presses 10 px inside the row's top-left corner, in list coordinates.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock, running every timer and post that falls due within the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void layout(View view) {
        // A 4000 px height lets many rows be bound at once, so the tests can read them as child
        // views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Job 3 on the free exam: Q1 B, swipe, Q2 C marked for review, grid to Q5, End Test. */
    private ExamResultActivity takeExam() throws Exception {
        ExamPanelActivity panel = panel(FREE_EXAM).get();
        panel.findViewById(R.id.radioB).performClick();
        swipe(panel, -400);
        assertEquals("Q2 - Maths", panel.getSupportActionBar().getTitle());
        panel.findViewById(R.id.radioC).performClick();
        panel.findViewById(R.id.chkReview).performClick();
        panel.findViewById(R.id.questions).performClick();
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // The grid shows all six questions; item 4 is Q5.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);
        assertEquals("Q5 - English", panel.getSupportActionBar().getTitle());
        panel.findViewById(R.id.endtest).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        return next(panel);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first from the root, returning the first view of the type or null if there is
        // none.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
