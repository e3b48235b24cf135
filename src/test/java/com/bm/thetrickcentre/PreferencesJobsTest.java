/*
 * Exercises the preference screens for languages, education, categories, first-run setup and
 * institute membership against a local backend. The checks cover both what the user sees (toasts,
 * rows, tabs, notifications) and what ends up in the SQLite handlers and shared preferences. The
 * static helpers form the shared toolkit: next takes the next started intent, start and open build
 * that intent's activity, and touch drives list rows through their touch listener. firstRun chains
 * chooseLanguages and the setup screen so later tests begin from a configured user. A test needing
 * that state must call firstRun before opening anything else, because until then the menu starts
 * those screens itself on resume.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.login;
import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.CategoryFragment;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.services.CategoryService;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.SharedPref;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * First-run setup, languages, education, categories, my institutes (user 9876543210,
 * member of institutes 1 and 2 with relations 1-6).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * A fresh backend and a fresh login for each test, so every test starts with a valid key and
     * no state carried over from another test.
     */
    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        login("9876543210", "secret1");
    }

    // ---- shared with NewsJobsTest

    /** Waits for the next screen `from` starts and takes it off the queue. */
    static Intent next(Activity from) throws Exception {
        // peek leaves the intent queued and is used only as the condition; get then removes it, so
        // each started screen is returned once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent i) throws Exception {
        // Resolves the activity class from the intent's component name, so one helper starts any
        // screen; setup drives it through create, start and resume. The unchecked cast holds only
        // if the caller's T matches that class.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    static <T extends Activity> T open(Activity from) throws Exception {
        // The explicit type argument is needed because Java does not infer T for start from the
        // assignment target through the chained get call.
        return PreferencesJobsTest.<T>start(next(from)).get();
    }

    static int rows(RecyclerView rv) {
        // Counts adapter items rather than laid-out views, so it reflects a search filter as soon
        // as the query is set.
        return rv.getAdapter().getItemCount();
    }

    /** A tap (or, with long, a long press) on row `pos`, through the list's touch listener. */
    static void touch(RecyclerView rv, int pos, boolean longPress) throws Exception {
        // Scrolling makes the row's view holder exist; the wait lets layout catch up before the
        // holder is read.
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        // Far enough after any earlier tap not to count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        // Five pixels inside the row's top-left corner; getLeft and getTop are relative to the
        // parent, so the point is in the list's own coordinates.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        // Both events share down time t; for a long press the up event comes one second later,
        // beyond the platform's long-press timeout, while a plain tap lifts at once.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static void drawer(MenuActivity menu, int id) {
        // Calls the activity's listener with the drawer's menu item directly, without opening the
        // drawer.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    static String pref(String key) {
        // Flags are read back as strings; the tests compare them with "YES".
        return SharedPref.getValueFromSharedPreference(RuntimeEnvironment.getApplication(), key);
    }

    static List<Integer> selectedRelations() {
        List<Integer> ids = new ArrayList<>();
        // Keeps the order the handler returns, which the tests compare against ordered lists such
        // as 1 to 6.
        for (Relation r : new CategoryDbHandler(RuntimeEnvironment.getApplication()).getAllRelation()) {
            if (r.isSelected()) {
                ids.add(r.getId());
            }
        }
        return ids;
    }

    /** Menu forces the language screen on a first run: all languages chosen and saved there. */
    static LanguageActivity chooseLanguages(ActivityController<MenuActivity> menu) throws Exception {
        // On a first run the menu's first started screen is the language screen, so open takes it
        // from the queue.
        LanguageActivity l = open(menu.get());
        RecyclerView rv = l.findViewById(R.id.my_recycler_view);
        // The backend offers three languages; waiting for all three keeps the toggle below from
        // acting on a half-loaded list.
        waitFor(() -> rows(rv) == 3);
        // One toggle selects every row; the category test shows that a second toggle clears them
        // again.
        shadowOf(l).clickMenuItem(R.id.action_toggle);
        l.findViewById(R.id.button).performClick();
        // Saving returns to the menu; taking that intent off the queue keeps it from answering a
        // later next call.
        assertEquals(MenuActivity.class.getName(), next(l).getComponent().getClassName());
        return l;
    }

    /** The whole first run from the menu: languages, then setup, back to the menu. */
    static ActivityController<MenuActivity> firstRun() throws Exception {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        chooseLanguages(menu);
        // Pausing and resuming makes the menu check its state again, and with languages saved it
        // now starts the setup screen.
        menu.pause().resume();
        SavePreferencesActivity s = open(menu.get());
        // The setup screen ends by starting the menu; that intent is consumed so later next calls
        // see only new screens.
        assertEquals(MenuActivity.class.getName(), next(s).getComponent().getClassName());
        return menu;
    }

    // ---- jobs

    @Test
    public void firstRunSetupStoresEverythingSelectedAfterItsRetry() throws Exception {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        chooseLanguages(menu);
        // The same user logs in on another device: the app's key is no longer valid.
        HttpURLConnection other = (HttpURLConnection) new URL(AppController.NEWS_URL + "login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("username=9876543210&password=secret1".getBytes());
        assertEquals(200, other.getResponseCode());
        // The count is taken just before setup starts, so the wait below counts only the two
        // toasts shown by the failing setup.
        int toasts = ShadowToast.shownToastCount();
        menu.pause().resume();
        SavePreferencesActivity s = open(menu.get());
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(View.VISIBLE, s.reload.getVisibility());
        assertEquals("Failed", s.intilizingText.getText().toString());
        // Back is swallowed while setup has failed, so the user cannot leave before the data is
        // stored.
        s.onBackPressed();
        assertFalse(s.isFinishing());

        // A new login gives the app a valid key again, so the reload that follows can succeed.
        login("9876543210", "secret1");
        s.reload.performClick();
        assertEquals(MenuActivity.class.getName(), next(s).getComponent().getClassName());
        // After the retry all three educations, all six relations and all three save flags are
        // stored.
        assertEquals(3, new EducationDbHandler(s).getSelectedEducationssCount());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), selectedRelations());
        assertEquals("YES YES YES", pref("isEducationSave") + " " + pref("isCategoerySave") + " " + pref("SavedPreference"));
        menu.pause().resume();
        // With everything saved, resuming the menu starts no further first-run screen.
        assertEquals(null, shadowOf(menu.get()).getNextStartedActivity());
    }

    @Test
    public void setupSkipsTheFetchesItsFlagsMarkDone() throws Exception {
        // With the education flag already "YES", setup skips the education fetch: zero educations
        // are stored, while the six relations are still fetched.
        SharedPref.SetValueInSharedPreference(RuntimeEnvironment.getApplication(), "isEducationSave", "YES");
        SavePreferencesActivity s = Robolectric.buildActivity(SavePreferencesActivity.class).setup().get();
        next(s);
        assertEquals(0, new EducationDbHandler(s).getAllEducations().size());
        assertEquals(6, selectedRelations().size());

        // When started with isInstituteAdded true, the screen finishes itself.
        Intent i = new Intent().putExtra("isInstituteAdded", true);
        SavePreferencesActivity again = Robolectric.buildActivity(SavePreferencesActivity.class, i).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void chooseLanguagesWithSearchToggleAndItsCheck() throws Exception {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        LanguageActivity l = open(menu.get());
        RecyclerView rv = l.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows(rv) == 3);
        // Saving with nothing chosen shows a toast and starts no screen.
        l.findViewById(R.id.button).performClick();
        assertEquals("Please select language.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(l).getNextStartedActivity());

        shadowOf(l).clickMenuItem(R.id.action_toggle);
        // The toggle before the search had selected all three languages; the filter narrows the
        // list to one row, yet saving still stores three, so selections survive filtering.
        l.searchView.setQuery("हि", false);
        assertEquals(1, rows((RecyclerView) l.findViewById(R.id.my_recycler_view)));
        l.findViewById(R.id.button).performClick();
        assertEquals("Preferences Saved.", ShadowToast.getTextOfLatestToast());
        Intent back = next(l);
        // The intent back to the menu carries the type "actionSelectionChanged" as an extra.
        assertEquals("actionSelectionChanged", back.getStringExtra("type"));
        assertEquals(3, new LanguageDbHandler(l).getSelectedLanguagesCount());
    }

    @Test
    public void languageListMergesIntoTheTableKeepingSelections() throws Exception {
        LanguageDbHandler db = new LanguageDbHandler(RuntimeEnvironment.getApplication());
        // Seeds id 1 with an old name and selected, and id 9, which the server does not list.
        // After the merge, id 1 takes the server name but keeps its selection (1), ids 2 and 3
        // arrive unselected (0), and id 9 is gone.
        db.addLanguage(new Language(1, "Old English", 1, 1));
        db.addLanguage(new Language(9, "Gone", 9, 1));
        Robolectric.buildActivity(LanguageActivity.class).setup();
        // The stale row goes last.
        waitFor(() -> !db.getAllLanguagess().contains(new Language(9, "", 0, 0)));
        StringBuilder rows = new StringBuilder();
        for (Language language : db.getAllLanguagess()) {
            rows.append(language.getId()).append(language.getName()).append(language.getIsSelected()).append(' ');
        }
        assertEquals("1English1 2हिन्दी0 3मराठी0 ", rows.toString());
    }

    @Test
    public void chooseEducationWithItsCheck() throws Exception {
        // A selected language is stored beforehand; clearNextStartedActivities then drops whatever
        // the menu started on creation, so open returns the screen opened by grid item 1.
        new LanguageDbHandler(RuntimeEnvironment.getApplication()).addLanguage(new Language(1, "English", 1, 1));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(menu).clearNextStartedActivities();
        GridView grid = menu.findViewById(R.id.gridview1);
        grid.performItemClick(null, 1, 1);
        EducationActivity e = open(menu);
        RecyclerView rv = e.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows(rv) == 3);
        e.findViewById(R.id.button).performClick();
        assertEquals("Please select education.", ShadowToast.getTextOfLatestToast());

        shadowOf(e).clickMenuItem(R.id.action_toggle);
        // As with languages, the earlier toggle selected all three educations; "grad" leaves one
        // visible row, and the count after saving is still 3.
        e.searchView.setQuery("grad", false);
        assertEquals(1, rows((RecyclerView) e.findViewById(R.id.my_recycler_view)));
        e.findViewById(R.id.button).performClick();
        assertEquals(MenuActivity.class.getName(), next(e).getComponent().getClassName());
        // No dialog is left over the education screen once saving has moved on to the menu.
        assertEquals(null, AppTestSupport.dialogOver(e));
        assertEquals("Preferences Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new EducationDbHandler(e).getSelectedEducationssCount());
    }

    @Test
    public void chooseCategoriesPerInstituteWithItsCheckAndFavouritesPruned() throws Exception {
        ActivityController<MenuActivity> menu = firstRun();
        Item kept = new Item(), gone = new Item();
        // Ids 1 and 6 exist after the first run and 99 does not, so opening the category screen
        // prunes the favourites list to the first item only.
        kept.setCommaIds("1,6");
        kept.setTitle("SSC CGL");
        gone.setCommaIds("99");
        gone.setTitle("Gone");
        SharedPref.SetValueInSharedPreference(menu.get(), "favourites", new Gson().toJson(Arrays.asList(kept, gone)));
        ((GridView) menu.get().findViewById(R.id.gridview1)).performItemClick(null, 2, 2);
        CategoryActivity c = open(menu.get());
        TabLayout tabs = c.findViewById(R.id.tabs);
        // One tab for each institute the user belongs to.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Sample Institute", tabs.getTabAt(0).getText().toString());
        assertEquals(new Gson().toJson(Arrays.asList(kept)), pref("favourites"));

        shadowOf(c).clickMenuItem(R.id.action_toggle);
        // Toggling twice clears every tick, so the save check below must refuse.
        shadowOf(c).clickMenuItem(R.id.action_toggle);
        c.findViewById(R.id.button).performClick();
        assertEquals("Please select category.", ShadowToast.getTextOfLatestToast());

        // Ticks the select-all box of institute 1's fragment only; saving then stores relations 1,
        // 2 and 3, which belong to that institute.
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            if (((CategoryFragment) f).getInstituteId() == 1) {
                f.getView().findViewById(R.id.isselected).performClick();
            }
        }
        c.findViewById(R.id.button).performClick();
        assertEquals("Preferences Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), next(c).getComponent().getClassName());
        assertEquals(Arrays.asList(1, 2, 3), selectedRelations());
        // A news push notifies for a ticked subcategory (IBPS PO) only, not for an unticked one (SBI Clerk).
        SharedPref.SetValueInSharedPreference(c, "notification", "true");
        String news = "{\"type\":\"News\",\"contentId\":3,\"contentHeading\":\"h\",\"contentDescription\":\"d\",\"imageName\":\"\",\"contentPrice\":\"0\","
                + "\"instituteId\":1,\"instituteName\":\"Sample Institute\",\"date\":\"2024-05-06 15:45:00\",\"language\":[1],\"education\":[1],"
                + "\"visibility\":\"public\",\"category\":[{\"categoryId\":2,\"categoryTitle\":\"Banking\",\"subCategory\":[{\"subCategoryId\":4}]}]}";
        // Both pushes are the same news; the second one swaps subcategory 4 for subcategory 3.
        StartJobsTest.push(news);
        StartJobsTest.push(news.replace("\"subCategoryId\":4", "\"subCategoryId\":3"));
        // The notification manager records posted notifications, so a size of 1 means only the
        // push for the ticked subcategory was posted.
        assertEquals(1, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void categoriesSaveAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MenuActivity> menu = firstRun();
        ((GridView) menu.get().findViewById(R.id.gridview1)).performItemClick(null, 2, 2);
        // start keeps the controller, which is needed for the recreate below.
        ActivityController<CategoryActivity> c = start(next(menu.get()));
        waitFor(() -> ((TabLayout) c.get().findViewById(R.id.tabs)).getTabCount() == 2);
        // recreate rebuilds the activity as a configuration change would, so the tabs load again
        // before the save is tried.
        CategoryActivity again = c.recreate().get();
        waitFor(() -> ((TabLayout) again.findViewById(R.id.tabs)).getTabCount() == 2);
        again.findViewById(R.id.button).performClick();
        assertEquals("Preferences Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesOfflineWithNothingStoredStillCheckAndToggle() throws Exception {
        // With the backend stopped and nothing stored, the screen has no data to show.
        AppTestSupport.backend.stop();
        CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The save check works before any load, on an empty list.
        c.findViewById(R.id.button).performClick();
        assertEquals("Please select category.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> c.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
        // Toggling with no rows must neither fail nor close the screen.
        shadowOf(c).clickMenuItem(R.id.action_toggle);
        assertFalse(c.isFinishing());
    }

    @Test
    public void categoryListScreenShowsTheSyncedListSearchesAndSaves() throws Exception {
        firstRun();
        // The server has School Board's Class 10 (relation 5), which the device has not stored yet.
        new CategoryDbHandler(RuntimeEnvironment.getApplication()).deleteRelation(new Relation(5, 3, 5, 2, "", true));
        CategoryActivityV1 v = Robolectric.buildActivity(CategoryActivityV1.class).setup().get();
        RecyclerView rv = v.findViewById(R.id.my_recycler_view);
        // Waits for either outcome, so an empty result fails at the assertion below instead of
        // timing out.
        waitFor(() -> rows(rv) == 3 || v.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.no_contents).getVisibility());

        // "bank" leaves one category row; tapping it shows that category's three subcategory rows.
        v.searchView.setQuery("bank", false);
        assertEquals(1, rows(rv));
        touch(rv, 0, false);
        waitFor(() -> rows(rv) == 3);
        // Banking's IBPS PO (relation 3) unticked, then saved.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.isselected).performClick();
        v.findViewById(R.id.button).performClick();
        assertEquals("Preferences Saved.", ShadowToast.getTextOfLatestToast());
        // 3 is missing because it was unticked, and 5 because it is not selected after the local
        // delete above.
        assertEquals(Arrays.asList(1, 2, 4, 6), selectedRelations());
    }

    @Test
    public void menuStartReSyncsCategoriesMergingTheTables() throws Exception {
        CategoryDbHandler db = new CategoryDbHandler(RuntimeEnvironment.getApplication());
        db.addCategory(new Category(1, "Old title"));
        db.addCategory(new Category(9, "Gone"));
        // Relation 1 is seeded unselected, and relation 99, which has no match on the server,
        // selected.
        db.addRelation(new Relation(1, 1, 1, 1, "Sample Institute", false));
        db.addRelation(new Relation(99, 9, 1, 1, "Sample Institute", true));
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Starting the menu queues CategoryService, but Robolectric only records service starts,
        // so the service is built and run with the recorded intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CategoryService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CategoryService.class, service).create().startCommand(0, 1);
        // The stale relation goes last.
        waitFor(() -> !db.getAllRelation().contains(new Relation(99, 0, 0, 0, "", true)));
        // 99 is removed and relation 1 keeps its unselected state; the server's other relations, 2
        // to 6, end up selected.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), selectedRelations());
        StringBuilder cats = new StringBuilder();
        for (Category category : db.getAllCategories()) {
            cats.append(category.getId()).append(category.getTitle()).append(' ');
        }
        // Category 1 takes the server's title and 9 is gone; the order is the one the handler
        // returns.
        assertEquals("2Banking 1Competitive Exams 3School Board ", cats.toString());
    }

    @Test
    public void joinAnInstituteByCodeWithSuggestions() throws Exception {
        ActivityController<MenuActivity> menu = firstRun();
        drawer(menu.get(), R.id.nav_myinstitute);
        MyInstituteActivity m = open(menu.get());
        RecyclerView list = m.findViewById(R.id.my_recycler_view);
        // Two institutes are listed, and the second one is shown as approved.
        waitFor(() -> rows(list) == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.approved).getVisibility());

        EditText code = m.findViewById(R.id.input_institute);
        code.setText("Ca");
        // An always-true condition, so the popup check below runs after two letters: two letters
        // give no suggestions, while three give one.
        waitFor(() -> true);
        assertEquals(null, m.popupWindow);
        code.setText("Car");
        waitFor(() -> m.popupWindow != null);
        RecyclerView suggestions = m.popupWindow.getContentView().findViewById(R.id.recyclerview);
        assertEquals(1, rows(suggestions));
        touch(suggestions, 0, false);
        // Tapping a suggestion fills in the institute code, not its display name.
        assertEquals("career-point", code.getText().toString());

        code.setText("");
        m.findViewById(R.id.btn_add).performClick();
        // An empty code is rejected with the error set on the input layout, and no request is
        // sent.
        assertEquals("Enter institute code", ((TextInputLayout) m.findViewById(R.id.input_layout_institute)).getError());
        code.setText("career-point");
        m.findViewById(R.id.btn_add).performClick();
        Intent setup = next(m);
        assertEquals(SavePreferencesActivity.class.getName(), setup.getComponent().getClassName());
        // The setup screen is started with isInstituteAdded so that it reloads for the new
        // membership.
        assertTrue(setup.getBooleanExtra("isInstituteAdded", false));
        assertEquals("You joined Career Point Classes. Approval is pending.", ShadowToast.getTextOfLatestToast());
        // Kept in step with the server's list.
        waitFor(() -> new InstituteDbHandler(m).getAllInstitutess().size() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // The third, newly joined institute is listed but not approved.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.approved).getVisibility());
        start(setup);
        // Running setup for the new membership adds one relation, bringing the six to seven.
        waitFor(() -> selectedRelations().size() == 7);
    }

    @Test
    public void leaveAnInstituteAndVisitItsPage() throws Exception {
        ActivityController<MenuActivity> menu = firstRun();
        drawer(menu.get(), R.id.nav_myinstitute);
        MyInstituteActivity m = open(menu.get());
        RecyclerView list = m.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows(list) == 2 && list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visit).performClick();
        WebActivity web = open(m);
        // WebActivity's WebView is the first child of the content view, with no layout id to find
        // it by.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The visit button loads the backend address followed by the institute's code.
        assertEquals(AppTestSupport.backend.url + "sample-institute", shadowOf(page).getLastLoadedUrl());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove).performClick();
        // Removing asks for confirmation; only the positive button goes on with the removal.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent setup = next(m);
        assertEquals(SavePreferencesActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("Bright Future Academy removed from subscription.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new InstituteDbHandler(m).getAllInstitutess().size());
        start(setup);
        // After leaving, setup keeps only the remaining institute's relations 1, 2 and 3.
        waitFor(() -> selectedRelations().equals(Arrays.asList(1, 2, 3)));
    }
}
