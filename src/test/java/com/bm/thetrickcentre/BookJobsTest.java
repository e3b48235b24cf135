/*
 * End-to-end Robolectric tests of the e-book screens, run against the local backend with a user
 * whose language and relation choices PreferencesJobsTest.firstRun sets. Each test starts from the
 * menu and moves through screens with static helpers: books opens the dashboard, tab and page wait
 * for a tab's list, find searches and opens a book, and read and reader open the PDF reader.
 * Dialogs and toasts are read through Robolectric shadows, and files are checked under
 * AppController's storage folders. setUp runs backend, login, first run in that order, because
 * each step needs the one before.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static com.bm.thetrickcentre.PreferencesJobsTest.rows;
import static com.bm.thetrickcentre.PreferencesJobsTest.start;
import static com.bm.thetrickcentre.PreferencesJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.Note;
import com.bm.thetrickcentre.sqlite.BookDbHandler;
import com.github.barteksc.pdfviewer.PDFView;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * E-books from the menu (user 9876543210 after the first run: all three languages and
 * relations 1-6 selected). Books: 1 "Quantitative Aptitude Basics" (free, 4 pages, images on
 * pages 1-3), 2 "English Grammar Workbook" (Rs 60, preview 1,3 of 3, images on pages 1 and 3),
 * 3 "Banking Awareness Capsule" (Rs 45), 4 Hindi (free), 5 "Class 10 Science Notes" (free).
 */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
    /**
     * The menu from firstRun, the starting screen of every test.
     */
    ActivityController<MenuActivity> menu;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so purchases and wallet credit from one test never reach
        // another.
        AppTestSupport.startBackend();
        AppTestSupport.login("9876543210", "secret1");
        menu = PreferencesJobsTest.firstRun();
    }

    /**
     * The next screen started, skipping the menu that the first run's SavePreferencesActivity can
     * start a second time, late (both of its save threads may pass NavigateToHome's check).
     */
    static Intent next(android.app.Activity from) throws Exception {
        Intent i = PreferencesJobsTest.next(from);
        // Recursion skips any number of such duplicate menu starts. A MenuActivity intent carrying
        // extras counts as a real next screen.
        return new android.content.ComponentName(from, MenuActivity.class).equals(i.getComponent()) && i.getExtras() == null ? next(from) : i;
    }

    static <T extends android.app.Activity> T open(android.app.Activity from) throws Exception {
        // The caller's assignment picks T. A wrong type fails with ClassCastException only where
        // the result is used.
        return PreferencesJobsTest.<T>start(next(from)).get();
    }

    /** Menu → "Read Ebooks". */
    DashboardActivity books() throws Exception {
        ((GridView) menu.get().findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        return open(menu.get());
    }

    /** Tab i's view, once shown. */
    static View tab(DashboardActivity d, int i) throws Exception {
        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(i);
        // ViewPager fragments create their views only once their page is current or next to it, so
        // this waits after switching.
        waitFor(() -> d.adapter.getItem(i).getView() != null);
        return d.adapter.getItem(i).getView();
    }

    /** Tab i's list, once it has rows. */
    static RecyclerView page(DashboardActivity d, int i, int id) throws Exception {
        RecyclerView rv = tab(d, i).findViewById(id);
        // More than zero rows means the tab's data has arrived and been bound.
        waitFor(() -> rows(rv) > 0);
        return rv;
    }

    /** The books search box on the Suggested tab. */
    static BookSearchActivity search(DashboardActivity d, String query) throws Exception {
        // The search item exists only once the toolbar menu has been inflated.
        waitFor(() -> ((Toolbar) d.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        ((SearchView) ((Toolbar) d.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // Submitting the query starts BookSearchActivity, which this opens.
        return open(d);
    }

    /** Searches the books and opens the first one found. */
    static BookViewActivity find(DashboardActivity d, String query) throws Exception {
        BookSearchActivity s = search(d, query);
        RecyclerView rv = s.findViewById(R.id.recyclerview);
        waitFor(() -> rows(rv) > 0);
        // Taps the first result, which starts BookViewActivity.
        touch(rv, 0, false);
        return open(s);
    }

    /** The ids of the books a TopFreeBookAdapter or MyBooksAdapter list holds. */
    @SuppressWarnings("unchecked")
    static String ids(RecyclerView rv) throws Exception {
        // Reads the adapter's private bookList by reflection. The adapter must keep a field of
        // exactly that name, or these tests fail at runtime rather than at compile time.
        java.lang.reflect.Field f = rv.getAdapter().getClass().getDeclaredField("bookList");
        f.setAccessible(true);
        List<Integer> ids = new ArrayList<>();
        for (Book b : (List<Book>) f.get(rv.getAdapter())) {
            ids.add(b.getId());
        }
        // List.toString gives text such as [5, 4, 1], which the assertions compare as strings.
        return ids.toString();
    }

    static Book book(BookViewActivity v) {
        // The book is passed between screens as a Serializable extra named "book".
        return (Book) v.getIntent().getSerializableExtra("book");
    }

    /** Read or Preview, once B1 has shown it: download if needed, then the reader. */
    static BookPdfViewerActivity read(BookViewActivity v, int button) throws Exception {
        // performClick fires even on a hidden view, so waiting for visibility is what makes sure
        // the book's state has arrived first.
        waitFor(() -> v.findViewById(button).getVisibility() == View.VISIBLE);
        v.findViewById(button).performClick();
        return open(v);
    }

    /** Reads a book and waits for its pages. */
    BookPdfViewerActivity reader(String query, int pages) throws Exception {
        BookPdfViewerActivity r = read(find(books(), query), R.id.btn_read);
        // The count matches only after the book is downloaded, decrypted and loaded.
        waitFor(() -> pdf(r).getPageCount() == pages);
        return r;
    }

    /** A fling up: the reader's next page. */
    static void fling(View v) {
        // Down at y 400, move to 300, up at 100 within 20 ms: 300 px upward, fast enough to count
        // as a fling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // Runs the scroll and page-change callbacks the fling posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PDFView pdf(BookPdfViewerActivity r) {
        return r.findViewById(R.id.pdfView);
    }

    static Dialog dialog() throws Exception {
        // A dismissed latest dialog does not match, so this waits until a dialog is actually
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message() throws Exception {
        // android.R.id.message is the message view of an AlertDialog's standard layout.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the dialog on top. */
    static String shown() throws Exception {
        StringBuilder sb = new StringBuilder();
        // texts skips views that are not visible, so only what the dialog shows is collected.
        AppTestSupport.texts(dialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void button(int which) throws Exception {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Lets the button's handler and anything it posted run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Idles first so a toast posted to the main looper has been shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills a note or bookmark dialog's add form and presses its Add button. */
    static void add(Dialog d, String heading, String description) {
        ((EditText) d.findViewById(R.id.input_heading)).setText(heading);
        ((EditText) d.findViewById(R.id.input_description)).setText(description);
        d.findViewById(R.id.btn_add).performClick();
    }

    static String error(Dialog d, int layout) {
        // String.valueOf turns a missing error into "null" rather than throwing.
        return String.valueOf(((TextInputLayout) d.findViewById(layout)).getError());
    }

    static List<String> notes(BookPdfViewerActivity r) {
        List<String> headings = new ArrayList<>();
        // Book 1, the quantitative book these note tests use.
        for (Note n : new BookDbHandler(r).getAllNotes(1)) {
            headings.add(n.getHeading());
        }
        return headings;
    }

    @Test
    public void bookTabsListAndSearchOpenBooks() throws Exception {
        DashboardActivity d = books();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < d.adapter.getCount(); i++) {
            titles.add(d.adapter.getPageTitle(i).toString());
        }
        // Tab titles in order; the Hindi and Marathi titles are compared in their own scripts.
        assertEquals("[Suggested, My Books, English, हिन्दी, मराठी, Top Free]", titles.toString());

        RecyclerView suggested = page(d, 0, R.id.recycler_view);
        waitFor(() -> rows(suggested) == 4);
        // Each group row holds its own horizontal RecyclerView, found by the same id as the outer
        // list.
        RecyclerView group = suggested.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recycler_view);
        assertEquals("Competitive Exams", ((TextView) suggested.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.heading)).getText());
        touch(group, 0, false);
        // next(d) also takes the intent off the queue, so the banner tap below is checked on its
        // own.
        assertEquals(1, ((Book) next(d).getSerializableExtra("book")).getId());
        // Row 0's first child holds the banners. There are three, and the first opens book 5.
        ViewGroup banners = (ViewGroup) ((ViewGroup) suggested.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals(3, banners.getChildCount());
        banners.getChildAt(0).performClick();
        assertEquals(5, ((Book) next(d).getSerializableExtra("book")).getId());

        View myBooks = tab(d, 1);
        // The user owns no books yet, so My Books shows its empty view.
        waitFor(() -> myBooks.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
        // Three English groups and one Hindi group.
        assertEquals(3, rows(page(d, 2, R.id.recycler_view)));
        assertEquals(1, rows(page(d, 3, R.id.recycler_view)));
        RecyclerView topFree = page(d, 5, R.id.recyclerview);
        // Top Free holds the free books in the order 5, 4, 1, so row 2 is book 1.
        assertEquals("[5, 4, 1]", ids(topFree));
        touch(topFree, 2, false);
        assertEquals(1, ((Book) next(d).getSerializableExtra("book")).getId());

        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(0);
        BookViewActivity grammar = find(d, "grammar");
        assertEquals("English Grammar Workbook", book(grammar).getHeading());
        TagGroup keywords = grammar.findViewById(R.id.keywords);
        // Keyword chip 1 opens a search by that keyword. The screen is titled Grammar and finds
        // only book 2.
        keywords.getChildAt(1).performClick();
        BookSearchActivity byKeyword = open(grammar);
        assertEquals("Grammar", byKeyword.getTitle());
        RecyclerView found = byKeyword.findViewById(R.id.recyclerview);
        waitFor(() -> rows(found) > 0);
        assertEquals("[2]", ids(found));
    }

    /** Suggested and English: a pull while the server is down leaves the groups shown. */
    @Test
    public void aFailedPullKeepsTheGroupsShown() throws Exception {
        DashboardActivity d = books();
        // Both tabs load before the backend stops, so there are groups to keep.
        page(d, 0, R.id.recycler_view);
        page(d, 2, R.id.recycler_view);
        // From here every request fails at the connection.
        AppTestSupport.backend.stop();
        for (int i : new int[]{0, 2}) {
            SwipeRefreshLayout swipe = tab(d, i).findViewById(R.id.swipeRefreshLayout);
            // Counted before the pull, so only a new toast ends the wait.
            int toasts = ShadowToast.shownToastCount();
            ExamJobsTest.pull(swipe);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Network error...", toast());
            // A failed pull clears the refresh indicator and keeps the list visible.
            assertFalse(swipe.isRefreshing());
            assertEquals(View.VISIBLE, swipe.getVisibility());
        }
    }

    /** Leaving the books before their groups come (the backend held meanwhile); parse threads must not crash. */
    @Test
    public void leavingBeforeTheGroupsArriveIsNoCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Saved so the finally block restores it for later tests.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread that dies uncaught, such as a parse thread touching
        // the destroyed screen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Set<String> answered = ExamJobsTest.answered();
            // The dashboard is opened and fully torn down while this block holds the backend's
            // lock, so the group replies arrive only after destroy.
            synchronized (AppTestSupport.backend) {
                ((GridView) menu.get().findViewById(R.id.gridview)).performItemClick(null, 2, 2);
                PreferencesJobsTest.start(next(menu.get())).pause().stop().destroy();
            }
            // Both group requests must be answered before the crash watch starts, or an empty
            // crash list would prove nothing.
            waitFor(() -> answered.containsAll(Arrays.asList("getSuggestedGroupBooks", "getLanguageGroupBooks")));
            // Up to 50 rounds of 20 ms, about one second, for a late crash, stopping early at the
            // first one.
            for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The list as the message shows what was thrown.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /** No relation chosen (as after leaving the only institute whose subcategories were chosen). */
    @Test
    public void withNoRelationChosenTheGroupTabsShowNothingToShow() throws Exception {
        // Clears the relations chosen in the first run.
        ExamJobsTest.unchooseRelations(menu.get());
        DashboardActivity d = books();
        for (int i : new int[]{0, 2}) {
            View tab = tab(d, i);
            waitFor(() -> tab.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
            // The full-screen spinner must also be hidden, not left running over the empty view.
            assertEquals(View.GONE, tab.findViewById(R.id.progress_spinner_fullscreen).getVisibility());
        }
    }

    @Test
    public void freeBooksReadPricedOnesStayUnpaidUntilBoughtThenMyBooksFreesTheirSpace() throws Exception {
        DashboardActivity d = books();
        View myBooks = tab(d, 1);
        waitFor(() -> myBooks.findViewById(R.id.no_contents).getVisibility() == View.VISIBLE);
        tab(d, 0);
        BookViewActivity free = find(d, "quantitative");
        waitFor(() -> free.read.getVisibility() == View.VISIBLE);
        // One string checks both the price text and the hidden buy button in a single assertion.
        assertEquals("FREE GONE", free.price.getText() + (free.purchase.getVisibility() == View.GONE ? " GONE" : ""));

        BookViewActivity grammar = find(d, "grammar");
        waitFor(() -> grammar.purchase.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, grammar.preview.getVisibility());
        assertEquals(View.GONE, grammar.read.getVisibility());

        // Credits exactly book 3's price of Rs 45.
        AppTestSupport.backend.creditWallet("9876543210", 45);
        BookViewActivity banking = find(d, "banking");
        assertEquals(3, book(banking).getId());
        waitFor(() -> banking.purchase.getVisibility() == View.VISIBLE);
        banking.purchase.performClick();
        // The positive button confirms the purchase.
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> banking.read.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, banking.purchase.getVisibility());
        read(banking, R.id.btn_read);
        // A downloaded book is stored as _books/3/book under STORAGE_URI.
        File folder = new File(AppController.STORAGE_URI + "/_books/3");
        assertTrue(new File(folder, "book").exists());

        // Tapping My Books' empty view brings the list back, now holding only book 3.
        myBooks.findViewById(R.id.no_contents).performClick();
        RecyclerView mine = page(d, 1, R.id.recyclerview);
        assertEquals("[3]", ids(mine));
        waitFor(() -> mine.findViewHolderForAdapterPosition(0) != null);
        View delete = mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_delete);
        // Delete shows only because book 3 is downloaded.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("Are you sure?", message());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Book removed.", toast());
        // Deleting removes the whole book folder.
        assertFalse(folder.exists());
        // The row stays with delete hidden: the book is still owned and only its download is gone.
        waitFor(() -> mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_delete).getVisibility() == View.GONE);
    }

    @Test
    public void readDownloadsTheBookAndPreviewStopsAtItsPreviewPages() throws Exception {
        reader("quantitative", 4);
        // Images are stored per page and index, so _3_1 is page 3's first image. The extracted
        // folder keeps them.
        assertTrue(new File(AppController.STORAGE_URI + "/_books/1/_3_1").exists());
        // The downloaded archive is gone after extraction.
        assertFalse(new File(AppController.STORAGE_URI + "/_books/_archeive.zip").exists());

        BookPdfViewerActivity preview = read(find(books(), "grammar"), R.id.btn_preview);
        // Book 2's preview is its pages 1 and 3, so the reader shows 2 pages.
        waitFor(() -> pdf(preview).getPageCount() == 2);
        assertEquals(View.GONE, preview.btnPurchase.getVisibility());
        // The first fling reaches the last preview page and the second tries to go past it, which
        // brings up the purchase button.
        fling(pdf(preview));
        fling(pdf(preview));
        // Zero-based, so 1 is the second preview page.
        assertEquals(1, pdf(preview).getCurrentPage());
        assertEquals(View.VISIBLE, preview.fab.getVisibility());
        assertEquals(View.VISIBLE, preview.btnPurchase.getVisibility());
        preview.btnPurchase.performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        Intent pay = next(preview);
        assertEquals("book", pay.getStringExtra("type"));
        // Handing RESULT_OK back as the payment result makes the reader load all 3 pages.
        shadowOf(preview).receiveResult(pay, android.app.Activity.RESULT_OK, null);
        waitFor(() -> pdf(preview).getPageCount() == 3);
        assertEquals(View.GONE, preview.btnPurchase.getVisibility());
    }

    @Test
    public void aWronglyEncryptedBookIsNotInProperFormat() throws Exception {
        File book = new File(AppController.STORAGE_URI + "/_books/5/book");
        book.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(book);
        // 64 bytes that are not an encryption of a book. With this file already in place, the
        // reader treats it as the downloaded book.
        out.write(new byte[64]);
        out.close();
        BookPdfViewerActivity r = read(find(books(), "science"), R.id.btn_read);
        assertEquals("Book is not in proper format", toast());
        assertEquals(0, pdf(r).getPageCount());
    }

    @Test
    public void bookmarksAndNotesWithTheirChecksMoveAndEmail() throws Exception {
        BookPdfViewerActivity r = reader("quantitative", 4);
        shadowOf(r).clickMenuItem(R.id.action_bookmark);
        Dialog marks = dialog();
        marks.findViewById(R.id.add).performClick();
        // An empty heading is caught first.
        add(marks, "", "");
        assertEquals("Enter note heading", error(marks, R.id.input_layout_heading));
        add(marks, "Ratios", "See the table");
        assertEquals("Bookmark added.", toast());
        marks.findViewById(R.id.add).performClick();
        // A second bookmark with the same heading; the mail at the end shows its text "Again"
        // under [Page 1] Ratios.
        add(marks, "Ratios", "Again");
        marks.findViewById(R.id.add).performClick();
        add(marks, "Speed", "km/h");
        RecyclerView marked = marks.findViewById(R.id.recycler_view);
        waitFor(() -> marked.findViewHolderForAdapterPosition(2) != null);
        marked.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.remove).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        BookDbHandler db = new BookDbHandler(r);
        // One bookmark left, which fits the second Ratios replacing the first and Speed being
        // removed.
        assertEquals(1, db.getBookmarksCountByPage(1, 0));
        marks.dismiss();

        shadowOf(r).clickMenuItem(R.id.action_note);
        Dialog notes = dialog();
        notes.findViewById(R.id.add).performClick();
        // A description of one space fails the check, so blank descriptions count as empty.
        add(notes, "Formulae", " ");
        assertEquals("Enter note description", error(notes, R.id.input_layout_description));
        add(notes, "Formulae", "a/b = c/d");
        assertEquals("Note added.", toast());
        notes.findViewById(R.id.add).performClick();
        add(notes, "Percent", "p/100");
        RecyclerView added = notes.findViewById(R.id.recycler_view);
        assertEquals(2, rows(added));
        waitFor(() -> added.findViewHolderForAdapterPosition(1) != null);
        added.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit).performClick();
        add(dialog(), "Percentage", "p/100");
        assertEquals("Note updated.", toast());
        notes.dismiss();
        shadowOf(r).clickMenuItem(R.id.action_move);
        // Moving turns bookmarks into notes headed with their page, as in [Page 1] Ratios.
        assertEquals("All Bookmarks converted.", toast());
        assertEquals("[Formulae, Percentage, [Page 1] Ratios]", notes(r).toString());

        shadowOf(r).clickMenuItem(R.id.action_note);
        RecyclerView list = dialog().findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Edits row 0, Formulae, and below removes row 1, Percentage.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).performClick();
        add(dialog(), "Formulae 2", "x");
        assertEquals("Note updated.", toast());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Note removed.", toast());
        assertEquals("[Formulae 2, [Page 1] Ratios]", notes(r).toString());

        shadowOf(r).clickMenuItem(R.id.action_email);
        // The mail is sent through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent mail = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Each note is a bold heading followed by its description, in the order of the notes list.
        assertEquals("<html><body><p><b>- Formulae 2</b><br>x<br><br></p><p><b>- [Page 1] Ratios</b><br>Again<br><br></p></body></html>",
                mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
    }

    @Test
    public void aPagesImagesShowDecryptedInTheSlides() throws Exception {
        BookPdfViewerActivity r = reader("quantitative", 4);
        waitFor(() -> r.fab.getVisibility() == View.VISIBLE);
        r.fab.performClick();
        waitFor(() -> r.getSupportFragmentManager().findFragmentByTag("slideshow") != null
                && r.getSupportFragmentManager().findFragmentByTag("slideshow").getView() != null);
        View slides = r.getSupportFragmentManager().findFragmentByTag("slideshow").getView();
        // Page 1 has a single image.
        assertEquals("1 of 1 Page 1", ((TextView) slides.findViewById(R.id.lbl_count)).getText() + " "
                + ((TextView) slides.findViewById(R.id.title)).getText());
        ImageView image = (ImageView) ((ViewPager) slides.findViewById(R.id.viewpager)).getChildAt(0);
        // A 120 px wide bitmap shows the image was decrypted and decoded, not just listed.
        assertEquals(120, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        BookPdfViewerActivity science = reader("science", 3);
        waitFor(() -> science.fab.getVisibility() == View.VISIBLE);
        // After the fling, the fab is gone for the page reached.
        fling(pdf(science));
        assertEquals(View.GONE, science.fab.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportChecksStorageAndPriceThenWritesAPdfManagedInExportedBooks() throws Exception {
        BookPdfViewerActivity r = reader("quantitative", 4);
        String root = Environment.getExternalStorageDirectory().getPath();
        // Arguments are block count, free blocks and available blocks. Only 10 available blocks is
        // too little, so export stops at the storage warning.
        ShadowStatFs.registerStats(root, 100, 10, 10);
        shadowOf(r).clickMenuItem(R.id.action_print);
        assertTrue(shown().startsWith("Insufficent storage"));
        button(DialogInterface.BUTTON_NEGATIVE);

        ShadowStatFs.registerStats(root, 1000000, 500000, 500000);
        shadowOf(r).clickMenuItem(R.id.action_print);
        Dialog columns = dialog();
        EditText number = columns.findViewById(R.id.no_column);
        number.setText("4");
        // A value over the limit shows the error and disables the create button.
        assertEquals("Column number should be less than 3.", error(columns, R.id.inputlayout));
        assertFalse(columns.findViewById(R.id.btn_createbook).isEnabled());
        number.setText("3");
        columns.findViewById(R.id.btn_createbook).performClick();
        waitFor(() -> shown().startsWith("Book created successfully."));
        button(DialogInterface.BUTTON_NEGATIVE);
        File pdf = new File(AppController.EXPORT_BOOKS, "Quantitative Aptitude Basics.pdf");
        // the cover, a sheet of pages 1-3, the images of pages 2 and 3, a sheet of page 4
        assertEquals(4, new PdfReader(pdf.getPath()).getNumberOfPages());

        shadowOf(r).clickMenuItem(R.id.action_print);
        ((EditText) dialog().findViewById(R.id.no_column)).setText("3");
        dialog().findViewById(R.id.btn_createbook).performClick();
        // Exporting under an existing name asks first. Positive overwrites, and the file still has
        // 4 pages.
        assertTrue(shown().startsWith("File aready exists"));
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown().startsWith("Book created successfully."));
        assertEquals(4, new PdfReader(pdf.getPath()).getNumberOfPages());

        BookPdfViewerActivity priced = read(find(books(), "grammar"), R.id.btn_preview);
        waitFor(() -> pdf(priced).getPageCount() == 2);
        shadowOf(priced).clickMenuItem(R.id.action_print);
        // A priced book asks for payment before export and opens the payment screen with type book
        // and contentId 2.
        assertTrue(shown().startsWith("Print this book cost Rs 60"));
        button(DialogInterface.BUTTON_POSITIVE);
        Intent pay = next(priced);
        assertEquals("book 2", pay.getStringExtra("type") + " " + pay.getStringExtra("contentId"));

        PreferencesJobsTest.drawer(menu.get(), R.id.nav_exported_books);
        ExportedbookActivity m = open(menu.get());
        RecyclerView files = m.findViewById(R.id.recyclerview);
        waitFor(() -> files.findViewHolderForAdapterPosition(0) != null);
        View row = files.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent view = next(m);
        // The file is opened through a content URI, with the space in its name encoded as %20.
        assertEquals("application/pdf content://com.bm.thetrickcentre/exports/Quantitative%20Aptitude%20Basics.pdf",
                view.getType() + " " + view.getData());
        row.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_rename, 0);
        Dialog rename = dialog();
        // Rename stays disabled until the name is not blank; a single space still counts as blank.
        assertFalse(rename.findViewById(R.id.rename).isEnabled());
        ((EditText) rename.findViewById(R.id.rename_edit)).setText(" ");
        assertFalse(rename.findViewById(R.id.rename).isEnabled());
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("Maths");
        rename.findViewById(R.id.rename).performClick();
        File renamed = new File(AppController.EXPORT_BOOKS, "Maths.pdf");
        // Renaming moves the file, so only Maths.pdf remains.
        assertTrue(renamed.exists() && !pdf.exists());
        row.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        // After the delete the list is empty and its empty view shows.
        assertEquals(View.VISIBLE, m.findViewById(R.id.no_contents).getVisibility());
    }

    /** Page 2 with nine solution images fills three sheets; the images of pages 3 and 4 follow their sheet. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportPrintsEverySolutionImageAfterItsPages() throws Exception {
        BookPdfViewerActivity first = reader("quantitative", 4);
        // Copies page 2's first image as images 2 to 9 and as a page 4 image.
        for (String name : "_2_2 _2_3 _2_4 _2_5 _2_6 _2_7 _2_8 _2_9 _4_1".split(" ")) {
            java.nio.file.Files.copy(new File(first.baseUrl, "_2_1").toPath(), new File(first.baseUrl, name).toPath());
        }
        // Reopens the reader with the same intent, so it picks up the copied files.
        BookPdfViewerActivity r = PreferencesJobsTest.<BookPdfViewerActivity>start(first.getIntent()).get();
        waitFor(() -> pdf(r).getPageCount() == 4);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1000000, 500000, 500000);
        shadowOf(r).clickMenuItem(R.id.action_print);
        ((EditText) dialog().findViewById(R.id.no_column)).setText("2");
        dialog().findViewById(R.id.btn_createbook).performClick();
        waitFor(() -> shown().startsWith("Book created successfully."));
        // the cover, a sheet of pages 1-2, three sheets of page 2's images, a sheet of pages 3-4, one of their images
        File pdf = new File(AppController.EXPORT_BOOKS, "Quantitative Aptitude Basics.pdf");
        // 1 cover + 1 sheet + 3 sheets of images + 1 sheet + 1 image sheet = 7.
        assertEquals(7, new PdfReader(pdf.getPath()).getNumberOfPages());
    }

    @Test
    public void renamingOntoAnotherExportedFileKeepsBoth() throws Exception {
        for (String name : new String[]{"Maths.pdf", "Reasoning.pdf"}) {
            FileOutputStream out = new FileOutputStream(new File(AppController.EXPORT_BOOKS, name));
            out.write(name.getBytes());
            out.close();
        }
        PreferencesJobsTest.drawer(menu.get(), R.id.nav_exported_books);
        ExportedbookActivity m = open(menu.get());
        RecyclerView files = m.findViewById(R.id.recyclerview);
        waitFor(() -> files.findViewHolderForAdapterPosition(1) != null);
        // Names are read from the activity's own list, whatever order it sorts them in.
        String name = m.list.get(0).getFileName(), other = m.list.get(1).getFileName();
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_rename, 0);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText(other.replace(".pdf", ""));
        rename.findViewById(R.id.rename).performClick();
        // Renaming onto an existing name is refused, and both files keep their own contents.
        assertEquals("Fail to rename the file", toast());
        for (String n : new String[]{name, other}) {
            assertEquals(n, new String(java.nio.file.Files.readAllBytes(new File(AppController.EXPORT_BOOKS, n).toPath())));
        }
    }
}
