/*
 * Robolectric tests that drive the news dashboard, opened from the menu grid, against the test
 * backend. Each test starts the backend, logs in and completes the first run before touching the
 * UI. The helpers below read a list's shown news by reflection and wait until it reaches an
 * expected size, then tap toolbar actions, purchase dialogs and bottom-bar buttons. Tests change
 * language, education and relation selections through the database handlers, then send an
 * "actionNewsNotification" intent to the running dashboard so it reloads under the new selections.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static com.bm.thetrickcentre.PreferencesJobsTest.drawer;
import static com.bm.thetrickcentre.PreferencesJobsTest.next;
import static com.bm.thetrickcentre.PreferencesJobsTest.open;
import static com.bm.thetrickcentre.PreferencesJobsTest.pref;
import static com.bm.thetrickcentre.PreferencesJobsTest.start;
import static com.bm.thetrickcentre.PreferencesJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.sqlite.NewsDbHandler;
import com.roughike.bottombar.BottomBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The news dashboard from the menu (user 9876543210 after the first run: all languages,
 * educations and relations 1-6 selected; news 1-7 and 9 are visible to them, 8 is for members of
 * institute 3 only).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Set in setUp and shared by every test: the starting point for the dashboard and the drawer,
     * and the Context given to the database handlers.
     */
    ActivityController<MenuActivity> menu;

    @Before
    public void setUp() throws Exception {
        // The order holds as written: the backend runs before login, and the first run is
        // completed after login, so the menu returned belongs to the logged-in session.
        AppTestSupport.startBackend();
        AppTestSupport.login("9876543210", "secret1");
        menu = PreferencesJobsTest.firstRun();
    }

    /** Menu → "News & Current Affairs". */
    ActivityController<DashboardActivity> news() throws Exception {
        ((GridView) menu.get().findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        // The grid tap only starts an intent; next takes that intent from the menu and start
        // launches it as the dashboard.
        return start(next(menu.get()));
    }

    static RecyclerView list(View page) {
        // Each dashboard or category page keeps its news in a view with this id; a page without
        // one gives null.
        return page.findViewById(R.id.recyclerview);
    }

    /** The ids of the news a list shows, once it shows n. */
    static List<Integer> ids(RecyclerView rv, int n) throws Exception {
        // News load asynchronously, so the ids are read only once the adapter holds exactly n
        // items. Reading earlier could return a half-filled list.
        waitFor(() -> listOf(rv).size() == n);
        List<Integer> ids = new ArrayList<>();
        for (News news : listOf(rv)) {
            ids.add(news.getId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static List<News> listOf(RecyclerView rv) throws Exception {
        // getDeclaredField looks only at the adapter's own runtime class, not its superclasses, so
        // the adapter must declare newsList itself.
        Field f = rv.getAdapter().getClass().getDeclaredField("newsList");
        f.setAccessible(true);
        // The value returned is the adapter's own list reference, so the waitFor polling above
        // sees items as they are added.
        return (List<News>) f.get(rv.getAdapter());
    }

    static Fragment page(DashboardActivity d, int i) {
        // In these tests, index 0 is Home, 1 is Categories and 2 is Favourites.
        return d.adapter.getItem(i);
    }

    static NewsViewActivity read(Activity from, RecyclerView rv, int pos) throws Exception {
        // false makes a plain tap that opens the article; the saved-articles test passes true for
        // the touch that brings up a delete confirmation.
        touch(rv, pos, false);
        return open(from);
    }

    @Test
    public void newsTabsShowTheUsersNewsCategoriesAndFavourites() throws Exception {
        DashboardActivity d = news().get();
        TabLayout tabs = d.findViewById(R.id.tabs);
        // The three tab titles are joined with spaces so one assertion checks all of them and
        // their order.
        assertEquals("Home Categories Favourites", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        RecyclerView home = list(page(d, 0).getView());
        // The first batch is seven news, highest id first. News 8 is absent because the user is
        // not in institute 3, and news 1 has not loaded yet.
        assertEquals(Arrays.asList(9, 7, 6, 5, 4, 3, 2), ids(home, 7));
        // Scrolling 3000 px down loads the next batch, which adds news 1 for eight in all.
        home.scrollBy(0, 3000);
        assertEquals(Arrays.asList(9, 7, 6, 5, 4, 3, 2, 1), ids(home, 8));

        ListView categories = page(d, 1).getView().findViewById(R.id.listview);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Banking Competitive Exams", categories.getAdapter().getItem(0) + " " + categories.getAdapter().getItem(1));
        // No favourite exists yet, so the Favourites page shows its empty view.
        assertEquals(View.VISIBLE, page(d, 2).getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void homeNewsFollowsTheUsersLanguagesEducationsAndRelations() throws Exception {
        LanguageDbHandler languages = new LanguageDbHandler(menu.get());
        // The last argument switches a language off (0); it is set back to 1 further down. With
        // English and मराठी off, only news 4 and 2 remain.
        languages.updateLanguage(new Language(1, "English", 1, 0));
        languages.updateLanguage(new Language(3, "मराठी", 3, 0));
        ActivityController<DashboardActivity> d = news();
        assertEquals(Arrays.asList(4, 2), ids(list(page(d.get(), 0).getView()), 2));

        languages.updateLanguage(new Language(1, "English", 1, 1));
        languages.updateLanguage(new Language(3, "मराठी", 3, 1));
        EducationDbHandler educations = new EducationDbHandler(menu.get());
        educations.updateEducation(new Education(2, "12th Pass", 2, 0));
        educations.updateEducation(new Education(3, "Graduate", 3, 0));
        // The running dashboard reloads on this notice rather than being rebuilt. With all
        // languages back but educations 2 and 3 off, Home narrows to 7 and 6.
        d.newIntent(new Intent().putExtra("type", "actionNewsNotification"));
        assertEquals(Arrays.asList(7, 6), ids(list(page(d.get(), 0).getView()), 2));

        educations.updateEducation(new Education(2, "12th Pass", 2, 1));
        CategoryDbHandler db = new CategoryDbHandler(menu.get());
        // Every relation's flag is written, not just the unwanted ones, so only relation 2 ends up
        // selected whatever each relation held before. Only news 2 then matches.
        for (Relation r : db.getAllRelation()) {
            r.setSelected(r.getId() == 2);
            db.updateRelation(r);
        }
        d.newIntent(new Intent().putExtra("type", "actionNewsNotification"));
        assertEquals(Arrays.asList(2), ids(list(page(d.get(), 0).getView()), 1));
    }

    @Test
    public void categoryPagesAndFavourites() throws Exception {
        ActivityController<DashboardActivity> d = news();
        ListView categories = page(d.get(), 1).getView().findViewById(R.id.listview);
        // Position 1 is "Competitive Exams", as asserted in the first test.
        categories.performItemClick(null, 1, 1);
        CategoryPagerActivity p = open(d.get());
        TabLayout tabs = p.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("SSC CGL Railways", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        ViewPager pager = p.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the SSC CGL page at position 0.
        Fragment ssc = p.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        assertEquals(Arrays.asList(7, 4, 1), ids(list(ssc.getView()), 3));

        // Adding and then removing SSC CGL leaves nothing of it. Only Railways, added on page 1,
        // is stored, giving a one-entry JSON array.
        action(p, "Add to favourites");
        action(p, "Remove from favourites");
        pager.setCurrentItem(1);
        action(p, "Add to favourites");
        assertEquals("[{\"id\":0,\"title\":\"Railways\",\"commaIds\":\"2\"}]", pref("favourites"));

        // Going Up gives the intent with type actionFavouriteChanged. Delivering it to the
        // dashboard with newIntent refreshes the Favourites page.
        shadowOf(p).clickMenuItem(android.R.id.home);
        Intent up = next(p);
        assertEquals("actionFavouriteChanged", up.getStringExtra("type"));
        d.newIntent(up);
        ListView favourites = page(d.get(), 2).getView().findViewById(R.id.listview);
        assertEquals("Railways", favourites.getAdapter().getItem(0));
        favourites.performItemClick(null, 0, 0);
        CategoryPagerActivity fav = open(d.get());
        TabLayout favTabs = fav.findViewById(R.id.tabs);
        waitFor(() -> favTabs.getTabCount() == 2);
        // Opening the Railways favourite reopens the pager with its page, index 1, selected.
        assertEquals(1, ((ViewPager) fav.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aCategoryWithNoNewsInTheUsersLanguagesHasNoPageToFavourite() throws Exception {
        LanguageDbHandler languages = new LanguageDbHandler(menu.get());
        // With English and मराठी off, Banking at position 0 has no news in the remaining
        // languages, so the pager shows the "No categories" toast and has no page to favourite.
        languages.updateLanguage(new Language(1, "English", 1, 0));
        languages.updateLanguage(new Language(3, "मराठी", 3, 0));
        DashboardActivity d = news().get();
        ((ListView) page(d, 1).getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        CategoryPagerActivity p = open(d);
        waitFor(() -> "No categories".equals(ShadowToast.getTextOfLatestToast()));
        action(p, "Add to favourites");
        // The favourites preference must still differ from the JSON list that a successful add
        // stores.
        assertEquals("ND", pref("favourites"));
    }

    @Test
    public void aDashboardStartedWithoutATypeTakesFavouriteAndNewsNotices() throws Exception {
        // The dashboard is built with no extras, so it has no type. The two notices that follow
        // are what bring it to a loaded Home page.
        ActivityController<DashboardActivity> d = Robolectric.buildActivity(DashboardActivity.class).setup();
        d.newIntent(new Intent().putExtra("type", "actionFavouriteChanged"));
        d.newIntent(new Intent().putExtra("type", "actionNewsNotification"));
        // The Home fragment's view may not exist right after the notices, so the test waits for it
        // before looking up its list.
        waitFor(() -> page(d.get(), 0).getView() != null);
        assertEquals(Arrays.asList(9, 7, 6, 5, 4, 3, 2), ids(list(page(d.get(), 0).getView()), 7));
    }

    @Test
    public void theBottomBarShowsEachSetsOwnPagesAlsoAfterARecreation() throws Exception {
        ActivityController<DashboardActivity> d = news();
        // The first load is allowed to finish before recreate. After the reload, exactly the same
        // seven news must appear, with none duplicated.
        ids(list(page(d.get(), 0).getView()), 7);
        d.recreate();
        d.newIntent(new Intent().putExtra("type", "actionNewsNotification"));
        assertEquals(Arrays.asList(9, 7, 6, 5, 4, 3, 2), ids(list(page(d.get(), 0).getView()), 7));

        // Bottom-bar child 1 switches to another set whose first tab reads "Suggested", and the
        // adapter's page 0 stays attached.
        bottomBar(d.get()).getChildAt(1).performClick();
        assertEquals("Suggested", ((TabLayout) d.get().findViewById(R.id.tabs)).getTabAt(0).getText());
        assertTrue(page(d.get(), 0).isAdded());
    }

    /** Taps the toolbar's shown action that reads title. */
    static void action(Activity a, String title) {
        // Running pending main-thread work first lets the toolbar menu show its latest visible
        // actions before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // An id of 0 means no visible action with this title was found. If several match, the last
        // one wins. The title is used as the assertion message so a missing action names itself.
        int id = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                id = menu.getItem(i).getItemId();
            }
        }
        assertTrue(title, id != 0);
        shadowOf(a).clickMenuItem(id);
    }

    @Test
    public void readFreeArticlesWhilePaidOnesStayClosedUnlessBought() throws Exception {
        DashboardActivity d = news().get();
        RecyclerView home = list(page(d, 0).getView());
        ids(home, 7);

        // Position 1 on Home is news 7, a free article; its two keywords load asynchronously.
        NewsViewActivity free = read(d, home, 1);
        TagGroup keywords = free.findViewById(R.id.keywords);
        waitFor(() -> keywords.getTags().length == 2);
        assertEquals("SSC GD", keywords.getTags()[0] + " " + keywords.getTags()[1]);

        // Position 3 is news 5, paid at Rs. 25. Accepting the dialog starts a payment intent with
        // type "news" and contentId "5".
        NewsViewActivity paid = read(d, home, 3);
        purchase("This is paid Article. Do you want to purchase?\n\nRs. 25");
        Intent pay = next(paid);
        assertEquals("news 5", pay.getStringExtra("type") + " " + pay.getStringExtra("contentId"));
        Activity payment = start(pay).get();
        AppTestSupport.browse((WebView) payment.findViewById(R.id.webview), null);
        // The payment activity's result code is fed back to the article. A failed transaction
        // shows a toast and closes the article, which keeps the description it already had.
        shadowOf(paid).receiveResult(pay, shadowOf(payment).getResultCode(), null);
        assertEquals("transaction failed...", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());
        assertEquals("<p>Questions recalled by candidates.</p>", paid.news.getDescription());

        AppTestSupport.backend.creditWallet("9876543210", 100);
        // After a credit of 100, position 5 (news 3, Rs. 10) is bought through the dialog alone,
        // and its three keywords then load.
        NewsViewActivity bought = read(d, home, 5);
        purchase("This is paid Article. Do you want to purchase?\n\nRs. 10");
        TagGroup tags = bought.findViewById(R.id.keywords);
        waitFor(() -> tags.getTags().length == 3);
        assertEquals("IBPS", tags.getTags()[0]);
    }

    @Test
    public void saveArticlesOfflineChangeTextSizeShareAndReadThemLater() throws Exception {
        DashboardActivity d = news().get();
        RecyclerView home = list(page(d, 0).getView());
        ids(home, 7);
        // Positions 1 and 2 are news 7 and 6. Waiting for keywords makes sure each article has
        // loaded before it is saved.
        for (int pos : new int[]{1, 2}) {
            NewsViewActivity a = read(d, home, pos);
            waitFor(() -> ((TagGroup) a.findViewById(R.id.keywords)).getTags().length > 0);
            BottomBar bar = bottomBar(a);
            // In the article's bottom bar, child 2 saves, child 0 changes the text size (index "2"
            // after one tap) and child 3 shares.
            bar.getChildAt(2).performClick();
            assertEquals("news saved...", ShadowToast.getTextOfLatestToast());
            if (pos == 1) {
                bar.getChildAt(0).performClick();
                assertEquals("2", pref("webFontValuesIndex"));
                bar.getChildAt(3).performClick();
                // Sharing starts a chooser, and the shared intent travels inside it as
                // EXTRA_INTENT. Its text ends with the id of news 7.
                Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(AppTestSupport.backend.url + "sample-institute/news/1/7", share.getStringExtra(Intent.EXTRA_TEXT));
            }
        }

        drawer(menu.get(), R.id.nav_saved_articles);
        SavedArticlesActivity saved = open(menu.get());
        RecyclerView rv = saved.findViewById(R.id.recyclerview);
        // Both saved articles are listed, 7 before 6.
        assertEquals(Arrays.asList(7, 6), ids(rv, 2));
        assertTrue(AppTestSupport.screen(saved).contains("SSC GD constable vacancies increased"));
        // A long touch on news 6 asks for confirmation. Accepting removes it from the list and
        // from the database, leaving one stored news.
        touch(rv, 1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(7), ids(rv, 1));
        assertEquals(1, new NewsDbHandler(saved).getNews(Integer.MAX_VALUE).size());
        touch(rv, 0, false);
        Intent reading = next(saved);
        assertEquals(7, ((News) reading.getSerializableExtra("news")).getId());
        // The default passed is true, so the extra must be present and set to false.
        assertFalse(reading.getBooleanExtra("goToDashboard", true));
    }

    /** Waits for the purchase dialog with this message and taps "Purchase". */
    static void purchase(String message) throws Exception {
        // The dialog or its message view may not exist yet, hence the null checks. Matching the
        // exact message makes sure this purchase's dialog is tapped, not an earlier one that is
        // still the latest.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return text != null && dialog.isShowing() && text.getText().toString().equals(message);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static BottomBar bottomBar(Activity a) {
        // Only the coordinator's direct children are checked. The method returns null when there
        // is no BottomBar, and callers use the result at once.
        CoordinatorLayout c = a.findViewById(R.id.myCoordinator);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof BottomBar) {
                return (BottomBar) c.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void openAnArticlesImageFullScreen() throws Exception {
        DashboardActivity d = news().get();
        RecyclerView home = list(page(d, 0).getView());
        ids(home, 7);
        NewsViewActivity a = read(d, home, 1);
        // The thumbnail is tapped only after the article reports its image as available.
        waitFor(() -> a.isImageAvaliable);
        a.findViewById(R.id.storyThumbnail).performClick();
        Intent image = next(a);
        // The image viewer gets the backend path of news 7's picture and takes the article's
        // headline as its title.
        assertEquals(AppTestSupport.backend.url + "/institute/uploads/news/news1.png", image.getStringExtra("path"));
        assertEquals("SSC GD constable vacancies increased", start(image).get().getTitle().toString());
    }
}
