/*
 * Drives the app's launch and account screens under Robolectric against the test backend, and
 * checks results three ways: the activity each screen starts next, stored preference values, and
 * error texts in input layouts. Every test starts from setUp, which starts the backend and caches
 * the Application that pref reads preferences from. The static helpers type, error, target and
 * code are shared by all tests and by push. Tests that need a session call login first. Several
 * clear all preferences partway through to run a second scenario from a blank state.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.backend;
import static com.bm.thetrickcentre.AppTestSupport.browse;
import static com.bm.thetrickcentre.AppTestSupport.login;
import static com.bm.thetrickcentre.AppTestSupport.next;
import static com.bm.thetrickcentre.AppTestSupport.open;
import static com.bm.thetrickcentre.AppTestSupport.screen;
import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.services.CategoryService;
import com.bm.thetrickcentre.sqlite.AndroidDatabaseManager;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.SharedPref;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The app's start, account jobs, menu, push messages and the 401 logout. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Set in setUp before each test; pref reads every stored value through this application
     * context.
     */
    Application app;

    @Before
    public void setUp() {
        // The backend starts before anything else, so tests that log in as their first step always
        // reach a running server.
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Tests compare the returned text with literals such as "true", "yes" or "ND", so the exact
     * stored string matters, not just its meaning.
     */
    String pref(String key) {
        return SharedPref.getValueFromSharedPreference(app, key);
    }

    /**
     * Replaces the field's whole text. The cast throws ClassCastException, failing the test, if
     * the id names some other kind of view.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Callers pass the id of the TextInputLayout, not of the EditText inside it. The result is
     * null while no error is set.
     */
    static CharSequence error(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    static String target(Intent i) {
        // An implicit intent has no component, so this throws NullPointerException for it. That is
        // why link intents are checked through getDataString instead.
        return i.getComponent().getClassName();
    }

    /**
     * Returns the first run of six consecutive digits, so "code 123456 sent" gives "123456". If no
     * such run exists, find returns false and group throws IllegalStateException.
     */
    static String code(String sms) {
        Matcher m = Pattern.compile("\\d{6}").matcher(sms);
        m.find();
        return m.group();
    }

    @Test
    public void firstRunShowsIntroThenLogin() throws Exception {
        // setup drives the splash through create, start and resume in one call, which is when it
        // makes its routing decision.
        ActivityController<SpllashActivity> splash = Robolectric.buildActivity(SpllashActivity.class).setup();
        Intent intro = next(splash.get());
        assertEquals(AppIntroActivity.class.getName(), target(intro));
        // On a first run the splash sends the user to the intro and also switches notifications
        // on.
        assertEquals("true", pref("notification"));
        open(intro).findViewById(R.id.btn_start).performClick();
        // Pressing start on the intro records that it was seen, so appIntro no longer reads "ND".
        assertNotEquals("ND", pref("appIntro"));
        // Pausing and resuming makes the splash route again. With the intro now marked seen, it
        // chooses login.
        splash.pause().resume();
        assertEquals(LoginActivity.class.getName(), target(next(splash.get())));
    }

    @Test
    public void splashLeftWithinItsDelayRoutesOnlyWhenBack() throws Exception {
        // With the intro marked seen, the splash's only remaining choice for a user without a
        // session is login.
        SharedPref.SetValueInSharedPreference(app, "appIntro", "yes");
        ActivityController<SpllashActivity> splash = Robolectric.buildActivity(SpllashActivity.class).setup().pause();
        // The activity sleeps while paused for longer than the splash delay, to show that the
        // timer alone starts nothing.
        Thread.sleep(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Routing happens only once the activity is resumed again.
        splash.resume();
        assertEquals(LoginActivity.class.getName(), target(next(splash.get())));
    }

    @Test
    public void aCrashIsLoggedThenReachesTheRuntimesHandler() throws Exception {
        // Saved so that the finally block can put it back; otherwise later tests in the same JVM
        // would keep the recording handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda store the throwable it receives.
        Throwable[] ended = new Throwable[1];
        // the runtime's handler, which ends the process, is in place before the app starts
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended[0] = e);
        try {
            // onCreate is run again by hand so that the app installs its own handler over the
            // recording one. The test then expects the app's handler to pass the crash on to the
            // handler it replaced.
            app.onCreate();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crash.start();
            // The uncaught handler runs on the dying thread before it ends, so once join returns,
            // ended[0] has been written.
            crash.join();
            // If the check fails, the message shows what arrived instead, or "null" if nothing
            // did.
            assertTrue(String.valueOf(ended[0]), ended[0] instanceof IllegalStateException);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void splashRoutesAKeyToMenuOrVerification() throws Exception {
        SharedPref.SetValueInSharedPreference(app, "appIntro", "yes");
        // This account is verified, so the splash sends it to the menu and stores both switches as
        // "true".
        login("9876543210", "secret1");
        assertEquals(MenuActivity.class.getName(), target(next(open(new Intent(app, SpllashActivity.class)))));
        assertEquals("true", pref("notification"));
        assertEquals("true", pref("loadimages"));
        // GCM registration reaches the app's service, which keeps the id
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), target(registration));
        // handleIntent runs the service's work synchronously, so the stored id can be compared on
        // the very next line.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertEquals(registration.getStringExtra("registration_id"), pref("gcmid"));

        // clearAll also removes appIntro, which is why appIntro is set again before the second
        // login.
        SharedPref.clearAll(app);
        SharedPref.SetValueInSharedPreference(app, "appIntro", "yes");
        // This second account is not verified, so the same splash now routes to verification.
        login("9123456780", "secret2");
        assertEquals(VerificationActivity.class.getName(), target(next(open(new Intent(app, SpllashActivity.class)))));
    }

    @Test
    public void loginChecksFieldsShowsErrorsAndStoresTheSession() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Five digits fail the phone check locally, before the password is looked at.
        type(a, R.id.input_username, "98765");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid phone number", error(a, R.id.input_layout_username));
        // A ten-digit number passes, which brings up the error for the empty password.
        type(a, R.id.input_username, "9876543210");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your password", error(a, R.id.input_layout_password));
        // A wrong password reaches the backend, and the refusal arrives asynchronously, hence
        // waitFor on the screen text. No key is stored.
        type(a, R.id.input_password, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> screen(a).contains("Invalid mobile number or password."));
        assertEquals("ND", pref("apiKey"));

        type(a, R.id.input_password, "secret1");
        a.findViewById(R.id.btn_login).performClick();
        // A successful login hands control back to the splash for routing rather than opening the
        // menu itself.
        assertEquals(SpllashActivity.class.getName(), target(next(a)));
        assertNotEquals("ND", pref("apiKey"));
        // The name, mobile number, verified flag and page-like state from the response are joined
        // with "|" so that one assertion checks all four.
        assertEquals("Asha Rao|9876543210|yes|0", pref("name") + "|" + pref("mobile") + "|" + pref("isVerified") + "|" + pref("fbPageLike"));
        // The login response also fills the local institute table, which holds two rows for this
        // account.
        assertEquals(2, new InstituteDbHandler(app).getAllInstitutess().size());
    }

    @Test
    public void registerOnTheWebPageThenLogInUnverified() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Register opens a web page rather than a native form.
        a.findViewById(R.id.btn_register).performClick();
        RegistartionWebActivity r = open(next(a));
        WebView w = (WebView) r.findViewById(R.id.webview);
        assertEquals(AppController.WEB_REGISTER_URL, shadowOf(w).getLastLoadedUrl());
        // Before anything is submitted, the page shows the registration form and the activity
        // stays open.
        assertTrue(browse(w, null).contains("Student registration"));
        assertFalse(r.isFinishing());
        // Posting the form's fields as a URL-encoded body makes the activity finish.
        browse(w, "name=Kiran+Patil&email=kiran%40example.com&mobile=9012345678&password=pw1234");
        assertTrue(r.isFinishing());
        // The newly registered account can log in at once but is stored as unverified.
        login("9012345678", "pw1234");
        assertEquals("no", pref("isVerified"));
    }

    @Test
    public void verifyAccountBySmsCodeThenReachMenu() throws Exception {
        login("9123456780", "secret2");
        VerificationActivity v = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // The first submit, with the field still empty, gets a code sent, and the screen confirms
        // this.
        v.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> screen(v).contains("Your OTP send to your mobile."));
        // Three digits are rejected locally with the "invalid code" error.
        type(v, R.id.input_mobile_email, "123");
        v.findViewById(R.id.btn_submit).performClick();
        assertEquals("invalid code", error(v, R.id.input_layout_mobile_email));
        // The real code is read from the last SMS the backend recorded for this number.
        String otp = code(backend.lastSms("9123456780"));
        // A wrong six-digit code is chosen as whichever of two fixed values differs from the real
        // one, so it can never match by chance.
        type(v, R.id.input_mobile_email, otp.equals("111111") ? "222222" : "111111");
        v.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> screen(v).contains("Invalid OTP."));
        type(v, R.id.input_mobile_email, otp);
        v.findViewById(R.id.btn_submit).performClick();
        // The right code marks the account verified and sends the user back through the splash.
        assertEquals(SpllashActivity.class.getName(), target(next(v)));
        assertEquals("yes", pref("isVerified"));
        SharedPref.SetValueInSharedPreference(app, "appIntro", "yes");
        // With the intro seen, the splash now routes the newly verified account to the menu.
        assertEquals(MenuActivity.class.getName(), target(next(open(new Intent(app, SpllashActivity.class)))));
    }

    @Test
    public void forgotPasswordSendsCodeThenNewPassword() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        l.findViewById(R.id.btn_forgot).performClick();
        ForgotPasswordActivity f = open(next(l));
        // Five digits fail the mobile-number check locally.
        type(f, R.id.input_mobile_email, "12345");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("invalid mobile number", error(f, R.id.input_layout_mobile_email));
        type(f, R.id.input_mobile_email, "9876543210");
        f.findViewById(R.id.btn_submit).performClick();
        // otpreceived becomes "yes" once the backend has answered the request for a code.
        waitFor(() -> pref("otpreceived").equals("yes"));
        // After the five-minute countdown, Resend sends a second code (the one used below).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(f.findViewById(R.id.txt_resend).isEnabled());
        f.findViewById(R.id.txt_resend).performClick();
        waitFor(() -> screen(f).contains("Your OTP send to your mobile."));
        // At the code step, a short entry gets the same "invalid mobile number" text.
        type(f, R.id.input_mobile_email, "12");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("invalid mobile number", error(f, R.id.input_layout_mobile_email));
        type(f, R.id.input_mobile_email, code(backend.lastSms("9876543210")));
        f.findViewById(R.id.btn_submit).performClick();
        // A valid code returns the user to login, and the backend texts a new password.
        assertEquals(LoginActivity.class.getName(), target(next(f)));
        assertEquals("Your new password is sent to your mobile.", ShadowToast.getTextOfLatestToast());
        // The new password is recovered by stripping the fixed prefix from the last SMS. A
        // successful login shows it was accepted.
        login("9876543210", backend.lastSms("9876543210").replace("Your new password is ", ""));
        assertNotEquals("ND", pref("apiKey"));
    }

    @Test
    public void changePasswordAndSendFeedback() throws Exception {
        login("9876543210", "secret1");
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // An empty new password is refused before any request is made.
        c.findViewById(R.id.btn_change).performClick();
        assertEquals("Enter new password", error(c, R.id.input_layout_password));
        type(c, R.id.input_password, "newpass1");
        c.findViewById(R.id.btn_change).performClick();
        assertEquals(MenuActivity.class.getName(), target(next(c)));
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());

        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Feedback is sent from a toolbar item, so the shadow clicks the menu item rather than a
        // button.
        shadowOf(f).clickMenuItem(R.id.action_ok);
        assertEquals("Enter your concern", error(f, R.id.input_layout_concern));
        type(f, R.id.input_concern, "Please add more mock tests.");
        shadowOf(f).clickMenuItem(R.id.action_ok);
        assertEquals(MenuActivity.class.getName(), target(next(f)));
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        // Neither the password nor the session key is written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The failing log line itself becomes the assertion message, showing which entry
            // leaked.
            assertFalse(item.msg, item.msg.contains("newpass1") || item.msg.contains(pref("apiKey")));
        }

        SharedPref.clearAll(app);
        // After the session is cleared, logging in with the new password shows that the change
        // reached the backend.
        login("9876543210", "newpass1");
        assertNotEquals("ND", pref("apiKey"));
    }

    @Test
    public void menuOpensItsScreensAndKeepsItsSwitches() throws Exception {
        login("9876543210", "secret1");
        // Set before the menu opens so that the switch starts on and a single click turns it off.
        SharedPref.SetValueInSharedPreference(app, "notification", "true");
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(LanguageActivity.class.getName(), target(next(m)));
        // The menu's first start also starts the category service.
        assertEquals(CategoryService.class.getName(), target(shadowOf(app).getNextStartedService()));
        NavigationView nav = (NavigationView) m.findViewById(R.id.nav_view);
        // The OMR result item's visibility changes after setup returns, so the test polls for it.
        waitFor(() -> nav.getMenu().findItem(R.id.nav_omr_result).isVisible());

        // A dialog over the menu offers a like button. Pressing it stores "1" and opens the page.
        AppTestSupport.dialogOver(m).findViewById(R.id.btnLike).performClick();
        assertEquals("1", pref("fbPageLike"));
        assertTrue(next(m).getDataString().contains("facebook.com"));

        // The expected targets of the three grids, in order: the short class name, then a space
        // and the type extra. Cells with no type lose the " null" suffix.
        String[] grid = {"StudyModulesActivity", "DashboardActivity EXAM", "DashboardActivity EBOOK", "DashboardActivity NEWS",
                "DashboardActivity JOB", "LanguageActivity", "EducationActivity", "CategoryActivity", "MyWalletActivity"};
        int n = 0;
        for (int id : new int[]{R.id.gridview, R.id.gridview1, R.id.gridview2}) {
            GridView g = (GridView) m.findViewById(id);
            // n keeps counting across all three grids so that grid[n] walks the whole expected
            // list.
            for (int i = 0; i < g.getCount(); i++, n++) {
                g.performItemClick(null, i, i);
                Intent t = next(m);
                // For classes in the app package, getShortClassName starts with a dot, which
                // substring(1) removes; ".DashboardActivity" with type "EXAM" becomes
                // "DashboardActivity EXAM".
                assertEquals(grid[n], (t.getComponent().getShortClassName().substring(1) + " " + t.getStringExtra("type")).replace(" null", ""));
            }
        }
        // Checks that the grids together have exactly as many cells as there are expected targets,
        // no more and no fewer.
        assertEquals(grid.length, n);

        // items and screens are parallel arrays: drawer item i must start screens[i].
        int[] items = {R.id.nav_lang, R.id.nav_edu, R.id.nav_categories, R.id.nav_saved_articles, R.id.nav_exported_books,
                R.id.nav_mywallete, R.id.nav_myinstitute, R.id.nav_changepassword, R.id.nav_feedback, R.id.nav_study_modules,
                R.id.nav_schedule_exam, R.id.nav_omr_result};
        Class<?>[] screens = {LanguageActivity.class, EducationActivity.class, CategoryActivity.class, SavedArticlesActivity.class,
                ExportedbookActivity.class, MyWalletActivity.class, MyInstituteActivity.class, ChangePasswordActivity.class,
                FeedbackActivity.class, StudyModulesActivity.class, InstitutesActivity.class, com.bm.thetrickcentre.omr.OmrResultList.class};
        for (int i = 0; i < items.length; i++) {
            m.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), target(next(m)));
        }
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // Share wraps the send intent in a chooser. The text inside it must end with the download
        // link.
        assertTrue(((Intent) next(m).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://examhub.example/DWND"));
        String[] urls = {"market://details?id=com.bm.thetrickcentre", "https://www.examhub.example/faq", "https://www.examhub.example/aboutus"};
        // urls and links are parallel arrays: each of these items opens its link, which is checked
        // through the data string.
        int[] links = {R.id.nav_rate, R.id.nav_faqs, R.id.nav_about_us};
        for (int i = 0; i < links.length; i++) {
            m.onNavigationItemSelected(nav.getMenu().findItem(links[i]));
            assertEquals(urls[i], next(m).getDataString());
        }
        String base = AppController.BASE_URL;
        // With BASE_URL pointing at a local-network address, about-us opens the database browser
        // instead. The old value is restored straight after the call, before any assertion can
        // fail.
        AppController.BASE_URL = "http://192.168.0.10/";
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about_us));
        AppController.BASE_URL = base;
        Activity db = open(next(m));
        assertTrue(db instanceof AndroidDatabaseManager);
        // The database browser's screen lists the institute table.
        assertTrue(screen(db).contains("institute\n"));

        ((SwitchCompat) nav.getMenu().findItem(R.id.nav_notification).getActionView()).performClick();
        ((SwitchCompat) nav.getMenu().findItem(R.id.nav_loadimages).getActionView()).performClick();
        // Each click flips its switch's stored value: notification, set to "true" above, ends
        // "false", and loadimages ends "true".
        assertEquals("false|true", pref("notification") + "|" + pref("loadimages"));
    }

    /** Selects every language (LanguageActivity's toggle-all) and every education and category (first-run setup). */
    void chooseEverything() throws Exception {
        LanguageActivity la = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) la.findViewById(R.id.my_recycler_view);
        // Waits until all three languages are in the list before toggling them all.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        shadowOf(la).clickMenuItem(R.id.action_toggle);
        la.findViewById(R.id.button).performClick();
        // Confirming starts the next setup screen, and next takes that started intent off the
        // queue.
        next(la);
        // SavePreferencesActivity is set up directly, and its started intent is taken off the
        // queue the same way.
        next(Robolectric.buildActivity(SavePreferencesActivity.class).setup().get());
    }

    /** Delivers a push as the system does: a broadcast to the manifest's receiver, which starts GCMIntentService. */
    static void push(String json) throws Exception {
        Thread.sleep(3);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedService below return the service this push starts,
        // not one left over from earlier.
        shadowOf(app).clearStartedServices();
        // The payload is wrapped in a JSON array and sent under the "message" extra, with the
        // package name as category, as the system's push intent has.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "[" + json + "]"));
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), target(i));
        // The service runs synchronously, so any notification exists by the time push returns.
        Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
    }

    @Test
    public void pushMessagesNotifyByTheUsersChoicesAndOpenTheirScreens() throws Exception {
        login("9876543210", "secret1");
        // Every language, education and category is chosen first, so the only reasons for refusal
        // are the changes made below.
        chooseEverything();
        SharedPref.SetValueInSharedPreference(app, "notification", "true");
        String cat = "\"category\":[{\"categoryId\":2,\"categoryTitle\":\"Banking\",\"subCategory\":[{\"subCategoryId\":3,\"subCategoryTitle\":\"IBPS PO\"}]}]";
        String common = "\"contentId\":3,\"contentHeading\":\"IBPS PO\",\"contentDescription\":\"d\",\"imageName\":\"\",\"instituteId\":1,"
                + "\"instituteName\":\"Sample Institute\",\"date\":\"2024-05-06 15:45:00\"," + cat;
        // news is an approved item with a price, in language 1 and education 3, under category 2
        // with subcategory 3.
        String news = "{\"type\":\"News\",\"contentPrice\":\"10\",\"language\":[1],\"education\":[3],\"visibility\":\"approved\"," + common + "}";
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each refused push changes one field of news: a private item from institute 3, category
        // id 3, language 9, or education 9.
        String[] refused = {news.replace("approved", "private").replace("\"instituteId\":1", "\"instituteId\":3"),
                news.replace("\"categoryId\":2", "\"categoryId\":3"), news.replace("[1]", "[9]"), news.replace("[3]", "[9]")};
        for (String r : refused) {
            push(r);
        }
        String job = "{\"type\":\"JOB\",\"contentId\":4,\"contentTitle\":\"Clerk\",\"contentPostName\":\"Clerk posts\",\"contentDescription\":\"d\",\"minAge\":\"18\","
                + "\"maxAge\":\"\",\"endDate\":\"2024-07-01\",\"examDate\":\"2024-06-01\",\"jobFees\":\"100\",\"labels\":\"Bank\",\"eduPreference\":\"Graduate\","
                + "\"instituteId\":\"1\",\"category\":[{\"categoryTitle\":\"Banking\",\"subCategory\":[{\"subCategoryId\":\"3\",\"subCategoryTitle\":\"IBPS PO\"}]}],\"language\":[1]}";
        SharedPref.SetValueInSharedPreference(app, "notification", "false");
        push(news);
        push(job);
        // With notifications off, even the matching news and job pushes post nothing.
        assertEquals(0, shadowOf(nm).size());

        SharedPref.SetValueInSharedPreference(app, "notification", "true");
        // With notifications on, one push of each content type is sent, followed by an
        // approval-status change.
        push(news);
        push("{\"type\":\"Exam\",\"contentPrice\":49,\"examFilePath\":\"\",\"examFileSize\":0,\"explanationFilePath\":\"\",\"explanationFileSize\":0,"
                + "\"language\":[1],\"education\":[3],\"visibility\":\"public\"," + common + "}");
        push("{\"type\":\"Book\",\"contentPrice\":\"60\",\"bookPdf\":\"\",\"bookPdfSize\":0,\"keywords\":\"k\",\"preview_pages\":\"2\","
                + "\"publishingDate\":\"2024-01-01\",\"langPreference\":[1],\"visibility\":\"private\"," + common + "}");
        push(job);
        push("{\"type\":\"approveStatus\",\"status\":\"no\",\"insId\":\"2\",\"mobileno\":\"9876543210\"}");
        Class<?>[] screens = {NewsViewActivity.class, ExamDescriptionActivity.class, BookViewActivity.class, JobActivity.class, MyInstituteActivity.class};
        // Five notifications, so none of the four refused pushes produced one.
        assertEquals(screens.length, shadowOf(nm).size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // getSavedIntent returns the intent wrapped in the notification's PendingIntent. The
            // order of notifications is not checked.
            String t = target(shadowOf(n.contentIntent).getSavedIntent());
            assertTrue(t, java.util.Arrays.stream(screens).anyMatch(c -> c.getName().equals(t)));
        }
        // The approveStatus push with status "no" also sets institute 2 to 0 in the local table.
        // get throws if institute 2 is absent.
        assertEquals(0, new InstituteDbHandler(app).getAllInstitutess().stream().filter(i -> i.getId() == 2).findFirst().get().getIsApproved());
    }

    @Test
    public void aKeyRefusedWithA401LogsOutToTheSplash() throws Exception {
        login("9876543210", "secret1");
        String oldKey = pref("apiKey");
        login("9876543210", "secret1");
        // Logging in a second time issues a new key, which leaves the first one outdated.
        String newKey = pref("apiKey");
        // A status other than 401 leaves the session untouched.
        AppController.isAuthorized(app, 500);
        assertEquals(newKey, pref("apiKey"));

        // Putting the outdated key back makes the next request from the change-password screen
        // fail with 401.
        SharedPref.SetValueInSharedPreference(app, "apiKey", oldKey);
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(c, R.id.input_password, "newpass1");
        c.findViewById(R.id.btn_change).performClick();
        // The 401 clears the key back to "ND", returns to the splash and shows the toast.
        assertEquals(SpllashActivity.class.getName(), target(next(c)));
        assertEquals("We think you logged in on other device.", ShadowToast.getTextOfLatestToast());
        assertEquals("ND", pref("apiKey"));
    }

    @Test
    public void myDetailsChecksTheFormThenValidates() throws Exception {
        MyDetailsActivity d = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
        // Submitting an empty form flags the first field.
        d.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Fiels cannot be blank", ((EditText) d.findViewById(R.id.edt_firstname)).getError());
        int[] ids = {R.id.edt_firstname, R.id.edt_fatherName, R.id.edt_birthDateday, R.id.edt_birthDateMonth, R.id.edt_birthDateYear,
                R.id.edt_entryDate, R.id.edtAddressVIII, R.id.edtAddressPost, R.id.edtAddreesPS, R.id.edtAddressDistrict,
                R.id.edtAddressPincode, R.id.edtTrade, R.id.edtExamCenter, R.id.edtMobileH, R.id.edtMobileP};
        // ids and values are parallel arrays. Three of the values are invalid: birth year 1900, a
        // five-digit pincode and a five-digit personal mobile number.
        String[] values = {"Asha", "Ravi", "05", "03", "1900", "5-3-2024", "Main road", "Central", "City", "Pune", "41100", "Fitter",
                "Pune", "9876543210", "98765"};
        for (int i = 0; i < ids.length; i++) {
            type(d, ids[i], values[i]);
        }
        ((RadioButton) d.findViewById(R.id.radioBtnFemale)).setChecked(true);
        String[] errors = {"invalid birth year", "Invalid pincode", "Invalid phone number"};
        int[] fields = {R.id.edt_birthDateYear, R.id.edtAddressPincode, R.id.edtMobileP};
        String[] fixes = {"1999", "411001", "9123456780"};
        // Each submit shows the next invalid field in form order. Fixing it exposes the following
        // one, so errors[i] and fixes[i] go together.
        for (int i = 0; i < fields.length; i++) {
            d.findViewById(R.id.btnSubmit).performClick();
            assertEquals(errors[i], ((EditText) d.findViewById(fields[i])).getError());
            type(d, fields[i], fixes[i]);
        }
        // All four spinners are moved off their first entry before the final submit.
        for (int id : new int[]{R.id.spinner_from_month, R.id.spinner_to_month, R.id.spinner_from_year, R.id.spinner_to_year}) {
            ((Spinner) d.findViewById(id)).setSelection(2);
        }
        d.findViewById(R.id.btnSubmit).performClick();
        // Only once every field is valid does the form report success.
        assertEquals("Validated Form", ShadowToast.getTextOfLatestToast());
    }
}
