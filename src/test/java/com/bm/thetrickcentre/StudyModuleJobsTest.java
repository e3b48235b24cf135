/*
 * Exercises the study-module screens reached from the menu, against the test backend. setUp logs
 * in, completes the first-run choices and keeps the resulting menu. Helpers chain the navigation:
 * modules opens the modules screen from the first grid cell, list picks a tab's or a screen's
 * RecyclerView, row scrolls a position into view and waits until it is bound, and syllabus and tag
 * walk down to one module's topics and their content screens. Progress is checked through the
 * shared StudyModulesDBHandler, whose counts are keyed by module 1, subject, topic and content
 * type.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static com.bm.thetrickcentre.JobsJobsTest.next;
import static com.bm.thetrickcentre.JobsJobsTest.open;
import static com.bm.thetrickcentre.PreferencesJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.thetrickcentre.adapter.studyModules.AudioAdapter;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.studymodules.AudioActivity;
import com.bm.thetrickcentre.studymodules.BooksActivity;
import com.bm.thetrickcentre.studymodules.ExamsActivity;
import com.bm.thetrickcentre.studymodules.NewsActivity;
import com.bm.thetrickcentre.studymodules.ReferenceLinks;
import com.bm.thetrickcentre.studymodules.StudyModuleCategoryActivity;
import com.bm.thetrickcentre.studymodules.SubcategoryModules;
import com.bm.thetrickcentre.studymodules.VideoActivity;
import com.bm.thetrickcentre.utils.tagview.TagView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Study modules from the menu's "Examwise Preparation" (user 9876543210 after the first
 * run: all three languages and relations 1-6 selected; modules 1 (Competitive Exams, free),
 * 2 (Banking, paid) and 3 (School Board, Marathi) are theirs).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyModuleJobsTest {
    /**
     * The menu from the first run. modules clicks its first grid cell and opens the screen that
     * click started.
     */
    ActivityController<MenuActivity> menu;
    /**
     * Reads saved modules and completion counts straight from local storage, independent of the
     * screens.
     */
    StudyModulesDBHandler db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.login("9876543210", "secret1");
        menu = PreferencesJobsTest.firstRun();
        // The first run stores its relations asynchronously, so the test waits until all six are
        // selected.
        waitFor(() -> PreferencesJobsTest.selectedRelations().size() == 6);
        // Built with the menu as its context, so it opens the app's own database.
        db = new StudyModulesDBHandler(menu.get());
    }

    /** Menu → "Examwise Preparation". */
    StudyModulesActivity modules() throws Exception {
        ((GridView) menu.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The result is the modules screen started by the grid click.
        return open(menu.get());
    }

    static RecyclerView list(StudyModulesActivity s, int page) throws Exception {
        ((ViewPager) s.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Switching the pager creates that page's fragment. Its view is awaited because getView
        // stays null until the fragment is built.
        waitFor(() -> s.fragments.get(page).getView() != null);
        return s.fragments.get(page).getView().findViewById(R.id.recyclerview);
    }

    /** The texts of view id in each row, once the list shows n rows. */
    static List<String> texts(RecyclerView rv, int n, int id) throws Exception {
        // Blocks until the list holds exactly n rows, so a list that is still loading, or that
        // holds extra rows, fails by timeout.
        waitFor(() -> rows(rv) == n);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each row is fetched through row, so positions off screen are scrolled into view
            // first.
            texts.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView rv, int i) throws Exception {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        // Scrolling, then advancing the looper by 50 ms, lets the row bind, and waitFor covers
        // rows that take longer.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static RecyclerView list(Activity a) {
        // The screens other than the tabbed one each have a single list under this same id.
        return a.findViewById(R.id.recyclerview);
    }

    /** Opens the syllabus of module 1 from the category page of Competitive Exams. */
    ActivityController<StudyModelDescription> syllabus() throws Exception {
        StudyModulesActivity s = modules();
        // The suggested tab holds three categories; the first, Competitive Exams, is opened.
        waitFor(() -> rows(list(s, 0)) == 3);
        row(list(s, 0), 0).findViewById(R.id.title).performClick();
        StudyModuleCategoryActivity c = open(s);
        // That category page shows only module 1.
        waitFor(() -> rows(list(c)) == 1);
        row(list(c), 0).findViewById(R.id.gotoModule).performClick();
        // The syllabus is launched from the intent that gotoModule started, as a controller, so
        // tests can pause and resume it.
        return PreferencesJobsTest.start(next(c));
    }

    int marked(String subject, String topic, String type) {
        // The module id is fixed at 1 because every topic test works inside that module's
        // syllabus.
        return db.getAllSelectedCount(1, subject, topic, type);
    }

    static void check(RecyclerView rv, int i) throws Exception {
        ((CheckBox) row(rv, i).findViewById(R.id.check_complete)).performClick();
    }

    /** The tags of a topic row of the syllabus: text, and "+" when shown as completed. */
    static String tags(StudyModelDescription m, int subject, int topic) throws Exception {
        // Each subject row has its own nested list of topics.
        RecyclerView topics = row(list(m), subject).findViewById(R.id.recyclerview);
        TagView tags = row(topics, topic).findViewById(R.id.taggroup);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView t = (TextView) tags.getChildAt(i);
            // A tag counts as completed when its text is white and is then shown with "+", as in
            // "Read Text+". Tags are joined with ", ".
            sb.append(i > 0 ? ", " : "").append(t.getText()).append(t.getCurrentTextColor() == Color.WHITE ? "+" : "");
        }
        return sb.toString();
    }

    /**
     * tag indexes follow the tags shown for that topic. Index 3 is Listen Audios on the first
     * topic of Maths but Watch Videos on the second, which has no audio.
     */
    static <T extends Activity> T tag(StudyModelDescription m, int subject, int topic, int tag) throws Exception {
        RecyclerView topics = row(list(m), subject).findViewById(R.id.recyclerview);
        ((TagView) row(topics, topic).findViewById(R.id.taggroup)).getChildAt(tag).performClick();
        return open(m);
    }

    @Test
    public void modulesScreenTabsCategoriesAndSubcategories() throws Exception {
        // The drawer item starts the same modules screen as the grid cell.
        PreferencesJobsTest.drawer(menu.get(), R.id.nav_study_modules);
        assertEquals(StudyModulesActivity.class.getName(), next(menu.get()).getComponent().getClassName());
        StudyModulesActivity s = modules();
        TabLayout tabs = s.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Two fixed tabs come first, followed by one tab per language in the same order as their
        // pages.
        assertEquals(Arrays.asList("Suggested", "My Modules", "English", "हिन्दी", "मराठी"), titles);
        RecyclerView suggested = list(s, 0);
        assertEquals(Arrays.asList("Competitive Exams", "Banking", "School Board"), texts(suggested, 3, R.id.title));
        assertEquals(Arrays.asList("Railways", "SSC CGL"), Arrays.asList(((TagGroup) row(suggested, 0).findViewById(R.id.tags)).getTags()));
        // Page 2, the first language, holds two categories, and page 4, the third language, holds
        // one.
        assertEquals(Arrays.asList("Competitive Exams", "Banking"), texts(list(s, 2), 2, R.id.title));
        assertEquals(Arrays.asList("School Board"), texts(list(s, 4), 1, R.id.title));

        row(suggested, 1).findViewById(R.id.title).performClick();
        StudyModuleCategoryActivity banking = open(s);
        assertEquals(Arrays.asList("Banking Exam Starter"), texts(list(banking), 1, R.id.heading));
        // The paid category's single module is labelled Paid.
        assertEquals("Paid", ((TextView) row(list(banking), 0).findViewById(R.id.price)).getText().toString());
        // cards open collapsed: the first "View more" expands
        TextView more = row(list(banking), 0).findViewById(R.id.view_more);
        more.performClick();
        // Once the card is expanded, the link text changes to the collapse form.
        assertEquals("... show less", more.getText().toString());

        // School Board holds more modules than a page: the button goes to the end, loading the
        // next page once however often it is tapped, and after a scroll down back to the top,
        // then again to the end
        row(suggested, 2).findViewById(R.id.title).performClick();
        RecyclerView board = list(open(s));
        LinearLayoutManager lm = (LinearLayoutManager) board.getLayoutManager();
        waitFor(() -> rows(board) > 0);
        // page is the number of rows the first page loads.
        int page = rows(board);
        View fab = ((Activity) board.getContext()).findViewById(R.id.fab);
        fab.performClick();
        // Two taps in a row must still trigger only one load.
        fab.performClick();
        waitFor(() -> rows(board) > page);
        Thread.sleep(300);
        // Sleeping and idling gives a second load time to arrive if one were started. Exactly one
        // more row shows only one load ran, since the next page adds a single module.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page + 1, rows(board));
        board.scrollBy(0, 10);
        // Idling lets the scroll listener update the button before it is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fab.performClick();
        waitFor(() -> lm.findFirstCompletelyVisibleItemPosition() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fab.performClick();
        waitFor(() -> lm.findLastVisibleItemPosition() == rows(board) - 1);

        // Class 10's modules fill more than a page: scrolling to the end loads the next one
        ((ViewGroup) row(suggested, 2).findViewById(R.id.tags)).getChildAt(0).performClick();
        RecyclerView class10 = list(open(s));
        // Seven rows make one full page for this subcategory.
        waitFor(() -> rows(class10) == 7);
        // Binding row 0 first makes sure the list is laid out, so the large scroll reaches its
        // end.
        row(class10, 0);
        class10.scrollBy(0, 100000);
        // Reaching the bottom loads the next page, which brings the count to eight.
        waitFor(() -> rows(class10) == 8);

        // a subcategory's modules, then one module's own screen
        TagGroup subcategories = row(suggested, 0).findViewById(R.id.tags);
        ((ViewGroup) subcategories).getChildAt(1).performClick();
        SubcategoryModules ssc = open(s);
        assertEquals(Arrays.asList("SSC Maths Crash Course"), texts(list(ssc), 1, R.id.heading));
        row(list(ssc), 0).performClick();
        StudyModuleViewActivity module = open(ssc);
        assertEquals(Arrays.asList("SSC Maths Crash Course"), texts(list(module), 1, R.id.heading));
        // The single module of this subcategory is labelled Free.
        assertEquals("Free", ((TextView) row(list(module), 0).findViewById(R.id.price)).getText().toString());
        row(list(module), 0).findViewById(R.id.gotoModule).performClick();
        StudyModelDescription syllabus = open(module);
        assertEquals(Arrays.asList("Maths", "English"), texts(list(syllabus), 2, R.id.subjectname));
    }

    static View panel(StudyModulesActivity s, int page, int id) throws Exception {
        // list is called only for its side effects, selecting the page and waiting for the
        // fragment's view. Its return value is ignored.
        list(s, page);
        return s.fragments.get(page).getView().findViewById(id);
    }

    /** Suggested and a language tab offline, then retried online; and with nothing to show. */
    @Test
    public void categoryListsOfflineRetriedAndEmpty() throws Exception {
        // With the backend stopped, both the suggested tab and the first language tab show the
        // offline panel with the spinner hidden.
        AppTestSupport.backend.stop();
        StudyModulesActivity s = modules();
        for (int page : new int[]{0, 2}) {
            View offline = panel(s, page, R.id.no_internet);
            waitFor(() -> offline.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, panel(s, page, R.id.progress_spinner_fullscreen).getVisibility());
        }
        AppTestSupport.startBackend();
        // The user logs in again after the restart. Tapping the offline panel then retries the
        // suggested list.
        AppTestSupport.login("9876543210", "secret1");
        panel(s, 0, R.id.no_internet).performClick();
        assertEquals(Arrays.asList("Competitive Exams", "Banking", "School Board"), texts(list(s, 0), 3, R.id.title));

        // only relation 2, which has no modules, selected
        CategoryDbHandler relations = new CategoryDbHandler(s);
        // Every relation is rewritten so that only id 2 stays selected.
        for (Relation r : relations.getAllRelation()) {
            r.setSelected(r.getId() == 2);
            relations.updateRelation(r);
        }
        // A new modules screen reads the changed selection, and with no modules the empty panel
        // shows.
        StudyModulesActivity none = modules();
        View empty = panel(none, 0, R.id.no_contents);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel(none, 0, R.id.progress_spinner_fullscreen).getVisibility());
    }

    @Test
    public void saveModulesThenListAndRemoveMyModules() throws Exception {
        StudyModulesActivity s = modules();
        RecyclerView suggested = list(s, 0);
        waitFor(() -> rows(suggested) == 3);
        // My Modules starts empty, before anything is saved.
        waitFor(() -> s.fragments.get(1).getView().findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
        // Saves the one module in each of the first two categories, and each save button hides
        // once pressed.
        for (int category = 0; category < 2; category++) {
            row(suggested, category).findViewById(R.id.title).performClick();
            StudyModuleCategoryActivity c = open(s);
            waitFor(() -> rows(list(c)) == 1);
            View save = row(list(c), 0).findViewById(R.id.save);
            save.performClick();
            assertEquals(View.GONE, save.getVisibility());
        }
        // Module 1 comes from Competitive Exams and module 2 from Banking.
        assertEquals(Arrays.asList(1, 2), db.getSavedModules());

        StudyModulesActivity again = modules();
        RecyclerView mine = list(again, 1);
        assertEquals(Arrays.asList("Banking Exam Starter", "SSC Maths Crash Course"), texts(mine, 2, R.id.heading));
        // On a saved module the save button reads Remove.
        assertEquals("Remove Paid", ((TextView) row(mine, 0).findViewById(R.id.save)).getText() + " "
                + ((TextView) row(mine, 0).findViewById(R.id.price)).getText());
        assertEquals("Free", ((TextView) row(mine, 1).findViewById(R.id.price)).getText().toString());
        // a second tap on Remove while its row goes away removes nothing more
        View remove = row(mine, 0).findViewById(R.id.save);
        remove.performClick();
        remove.performClick();
        assertEquals(Arrays.asList(1), db.getSavedModules());
        assertEquals(Arrays.asList("SSC Maths Crash Course"), texts(mine, 1, R.id.heading));
        row(mine, 0).findViewById(R.id.gotoModule).performClick();
        // gotoModule passes the module id as an int extra.
        assertEquals(1, next(again).getIntExtra("moduleId", 0));
        row(mine, 0).findViewById(R.id.save).performClick();
        assertTrue(db.getSavedModules().isEmpty());
        // Removing the last saved module brings the empty panel back on the same screen.
        assertEquals(View.VISIBLE, again.fragments.get(1).getView().findViewById(R.id.no_contents).getVisibility());
    }

    @Test
    public void moduleSyllabusSubjectsTopicsAndTheirTags() throws Exception {
        StudyModelDescription m = syllabus().get();
        assertEquals("SSC Maths Crash Course", m.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Maths", "English"), texts(list(m), 2, R.id.subjectname));
        assertEquals(Arrays.asList("Arithmetic", "Algebra"), texts(row(list(m), 0).findViewById(R.id.recyclerview), 2, R.id.topic));
        // Each topic shows only the content types it has, always in this order.
        assertEquals("Read Text, Read Books, Give Exams, Listen Audios, Watch Videos, Reference Links", tags(m, 0, 0));
        assertEquals("Read Text, Read Books, Give Exams, Watch Videos", tags(m, 0, 1));
        assertEquals("Read Books, Give Exams, Listen Audios, Reference Links", tags(m, 1, 0));
    }

    @Test
    public void studyATopicsNewsBooksAndExamsOneByOneOrAll() throws Exception {
        ActivityController<StudyModelDescription> mc = syllabus();
        StudyModelDescription m = mc.get();
        // Tag 0 of the first topic is Read Text, which lists two news items.
        NewsActivity news = tag(m, 0, 0, 0);
        RecyclerView rv = list(news);
        waitFor(() -> rows(rv) == 2);
        check(rv, 0);
        // Checking one of the two news items records one as completed.
        assertEquals(1, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_NEWS));
        row(rv, 1).performClick();
        // Opening a row passes the News itself as a serializable extra.
        assertEquals(1, ((com.bm.thetrickcentre.model.News) next(news).getSerializableExtra("news")).getId());
        // The complete menu item marks all the items, which brings the count to two.
        shadowOf(news).clickMenuItem(R.id.action_complete);
        assertEquals(2, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_NEWS));

        BooksActivity books = tag(m, 0, 0, 1);
        waitFor(() -> rows(list(books)) == 1);
        // Dates are shown as day, short month name and two-digit year.
        assertEquals("20 Apr 24", ((TextView) row(list(books), 0).findViewById(R.id.date)).getText().toString());
        row(list(books), 0).performClick();
        assertEquals(1, ((com.bm.thetrickcentre.model.Book) next(books).getSerializableExtra("book")).getId());
        shadowOf(books).clickMenuItem(R.id.action_complete);

        ExamsActivity exams = tag(m, 0, 0, 2);
        waitFor(() -> rows(list(exams)) == 2);
        // Only the second exam is checked, so exams end one of two.
        check(list(exams), 1);
        row(list(exams), 0).performClick();
        assertEquals(ExamDescriptionActivity.class.getName(), next(exams).getComponent().getClassName());
        // counts per type: 2 of 2 news, 1 of 1 book, 1 of 2 exams
        assertEquals("2 1 1", marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_NEWS) + " "
                + marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_BOOKS) + " " + marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_EXAMS));
        // Pausing and resuming the syllabus redraws the tags from the stored counts. News and
        // books, fully done, get "+"; exams, one of two, do not; and the second topic is
        // unchanged.
        mc.pause().resume();
        assertEquals("Read Text+, Read Books+, Give Exams, Listen Audios, Watch Videos, Reference Links", tags(m, 0, 0));
        assertEquals("Read Text, Read Books, Give Exams, Watch Videos", tags(m, 0, 1));
    }

    @Test
    public void listenToATopicsAudioAndAFailedDownload() throws Exception {
        // stands in for the media engine: every audio source lasts 90 s; the shared player is
        // given a source so the shadow, like a device, merely refuses the screen's first resume
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        // reset followed by a data source moves the shared static player out of its idle state.
        // EMULATE makes invalid calls behave as on a device instead of throwing.
        AudioAdapter.mediaPlayer.reset();
        AudioAdapter.mediaPlayer.setDataSource("none");
        shadowOf(AudioAdapter.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        StudyModelDescription m = syllabus().get();
        AudioActivity audio = tag(m, 0, 0, 3);
        RecyclerView rv = list(audio);
        assertEquals(Arrays.asList("Algebra intro"), texts(rv, 1, R.id.audio_name));
        // Downloads are stored under audio/, then module, subject and topic, then the title with
        // .mp3, in the app's external files directory.
        File file = new File(audio.getExternalFilesDir(null), "audio/1/Maths/Arithmetic/Algebra intro.mp3");
        row(rv, 0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the download.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The player dialog appears once the download has finished.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.play_pause) != null);
        // The saved file must be exactly the size of the backend's source file.
        assertEquals(new File("stubs/backend/data/audio/algebra-intro.mp3").length(), file.length());
        android.app.Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(AudioAdapter.mediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(AudioAdapter.mediaPlayer.isPlaying());
        // a drag while paused is where play goes on from
        SeekBar seek = player.findViewById(R.id.seekbar);
        // fromUser true makes this count as a drag to 20 seconds.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 20000, true);
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioAdapter.mediaPlayer.isPlaying());
        assertEquals(20000, AudioAdapter.mediaPlayer.getCurrentPosition());
        // A drag while playing moves the position at once.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, AudioAdapter.mediaPlayer.getCurrentPosition());
        player.findViewById(R.id.stop).performClick();
        assertFalse(AudioAdapter.mediaPlayer.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        // Play after stop starts playback again.
        assertTrue(AudioAdapter.mediaPlayer.isPlaying());
        player.findViewById(R.id.close).performClick();
        // Closing the dialog stops playback.
        assertFalse(AudioAdapter.mediaPlayer.isPlaying());
        check(rv, 0);
        assertEquals(1, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_AUDIO));

        // A hand-built item whose link points at a file the backend does not have.
        StudyModelItem missing = new StudyModelItem();
        missing.setTitle("Missing");
        missing.setLink(AppTestSupport.backend.url + "institute/uploads/module/audio/missing.mp3");
        missing.setFileSize(100);
        AudioActivity failing = PreferencesJobsTest.<AudioActivity>start(new Intent(m, AudioActivity.class).putExtra("module", 1)
                .putExtra("subject", "Maths").putExtra("topic", "Arithmetic").putExtra("audio", new ArrayList<>(Arrays.asList(missing)))).get();
        row(list(failing), 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure is reported by a toast, and no partial file is left behind.
        waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(audio.getExternalFilesDir(null), "audio/1/Maths/Arithmetic/Missing.mp3").exists());
    }

    @Test
    public void watchATopicsVideosAndOpenItsLinks() throws Exception {
        StudyModelDescription m = syllabus().get();
        VideoActivity videos = tag(m, 0, 0, 4);
        assertEquals(Arrays.asList("Percentages in 10 minutes"), texts(list(videos), 1, R.id.title));
        row(list(videos), 0).performClick();
        // A watch link is opened exactly as given.
        assertEquals("https://www.youtube.com/watch?v=abcdEFGhijk", next(videos).getDataString());
        check(list(videos), 0);
        assertEquals(1, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_VIDEO));
        // On the second topic, tag 3 is Watch Videos.
        VideoActivity bare = tag(m, 0, 1, 3);
        row(list(bare), 0).performClick();
        assertEquals("https://www.youtube.com/watch?v=lmnoPQRstuv", next(bare).getDataString());
        // the id of a short link, and of a watch link with a start time after the id
        StudyModelItem shortLink = new StudyModelItem();
        shortLink.setTitle("Short");
        shortLink.setLink("https://youtu.be/qrstUVWxyz1");
        StudyModelItem timed = new StudyModelItem();
        timed.setTitle("Timed");
        timed.setLink("https://www.youtube.com/watch?v=abcdEFGhijk&t=30s");
        VideoActivity short_ = PreferencesJobsTest.<VideoActivity>start(new Intent(m, VideoActivity.class)
                .putExtra("videos", new ArrayList<>(Arrays.asList(shortLink, timed)))).get();
        row(list(short_), 0).performClick();
        // A short link is rewritten into the watch form with the same id.
        assertEquals("https://www.youtube.com/watch?v=qrstUVWxyz1", next(short_).getDataString());
        row(list(short_), 1).performClick();
        // Parameters after the id, such as a start time, are dropped.
        assertEquals("https://www.youtube.com/watch?v=abcdEFGhijk", next(short_).getDataString());

        ReferenceLinks links = tag(m, 0, 0, 5);
        RecyclerView rv = list(links);
        assertEquals(Arrays.asList("Arithmetic (Wikipedia)"), texts(rv, 1, R.id.title));
        row(rv, 0).performClick();
        assertEquals("https://en.wikipedia.org/wiki/Arithmetic", next(links).getDataString());
        ((CheckBox) row(rv, 0).findViewById(R.id.isselected)).performClick();
        // Checking the link's box records it as completed, and unchecking it lowers the count back
        // to zero.
        assertEquals(1, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_LINKS));
        ((CheckBox) row(rv, 0).findViewById(R.id.isselected)).performClick();
        assertEquals(0, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_LINKS));
        shadowOf(links).clickMenuItem(R.id.action_complete);
        // The complete menu item then marks the link as completed again.
        assertEquals(1, marked("Maths", "Arithmetic", StudyModulesDBHandler.TYPE_LINKS));
    }
}
