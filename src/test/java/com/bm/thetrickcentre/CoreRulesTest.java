/*
 * Exercises the app's shared building blocks under Robolectric, each test on its own data.
 * Cryptography and Parser read files that the local encrypted helper writes with AES/CBC, keyed
 * through sha16. CategoryDbHandler is seeded by categories() and then queried before and after
 * updateSelection calls, with grouping() turning its nested result into one comparable string.
 * EndlessRecyclerOnScrollListener is driven by hand, calling onScrolled after scrolling a
 * RecyclerView that the local layout helper sizes to 500x1000.
 */
package com.bm.thetrickcentre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.utils.EndlessRecyclerOnScrollListener;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;
import com.bm.thetrickcentre.utils.xmlparser.Parser;
import com.bm.thetrickcentre.utils.xmlparser.XmlValuesModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on in the shared pieces (decryption, exam config, category and
 * language selection, paging).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Encrypts as the packages are built: AES/CBC/PKCS5, key and iv = SHA-256(string)[0..16). */
    static File encrypted(byte[] data, String key, String iv) throws Exception {
        // A wrong key almost always leaves invalid PKCS5 padding after decryption and so throws,
        // which is what the wrong-key test counts on.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha16(key), "AES"), new IvParameterSpec(sha16(iv)));
        // Written to a temp file because the code under test takes a path, not bytes.
        File f = File.createTempFile("enc", null);
        Files.write(f.toPath(), c.doFinal(data));
        return f;
    }

    /**
     * Keeps the first 16 of the 32 SHA-256 bytes, so a string of any length yields an AES-128 key
     * or a one-block CBC IV.
     */
    static byte[] sha16(String s) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)), 16);
    }

    @Test
    public void cryptographyDecryptsWithTheRightKeyOnly() throws Exception {
        byte[] image = "page image bytes".getBytes(StandardCharsets.UTF_8);
        // The same string is used for key and IV, and getImagedata takes only one string, so
        // decryption succeeds only if it derives both from that string.
        String path = encrypted(image, "3_BOOK_KEY_PLACEHOLDER", "3_BOOK_KEY_PLACEHOLDER").getPath();
        assertArrayEquals(image, new Cryptography().getImagedata(path, "3_BOOK_KEY_PLACEHOLDER"));
        // Any Exception passes as the expected failure, while fail() throws an AssertionError, an
        // Error that this catch does not swallow.
        try {
            new Cryptography().getImagedata(path, "4_BOOK_KEY_PLACEHOLDER");
            fail("wrong key decrypted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void parserReadsTheEncryptedConfigAndReturnsNullForABrokenOne() throws Exception {
        // The XML has no answergiven element, so the "0" expected later comes from the parser's
        // default, not from the input.
        String xml = "<exam><totalquestion>2</totalquestion><negativemarking>25</negativemarking><examtime>30</examtime>"
                + "<examinstruction>Read</examinstruction><sections>1-Maths,2-English</sections><questionlist>"
                + "<container><instruction>default</instruction><question>q1</question><option>o1</option><answer>2</answer>"
                + "<mark>1</mark><section>Maths</section><explanation>default</explanation></container>"
                + "<container><instruction>i2</instruction><question>q2</question><option>o2</option><answer>1,3</answer>"
                + "<mark>1</mark><section>English</section><explanation>e2</explanation></container></questionlist></exam>";
        File config = encrypted(xml.getBytes(StandardCharsets.UTF_8), AppController.CRYPTO_KEY, AppController.CRYPTO_IV);
        XmlValuesModel exam = Parser.readConfiguration(config.getPath(), "7_Mock");
        assertEquals("2", exam.getTotalquestion());
        assertEquals("1-Maths,2-English", exam.getSections());
        assertEquals(2, exam.getQuestions().size());
        assertEquals("1,3", exam.getQuestions().get(1).getAnswer());
        assertEquals("0", exam.getQuestions().get(1).getAnswergiven());

        // Cutting at 200 characters leaves ciphertext that decrypts but XML that cannot parse,
        // while the plain file below cannot be decrypted at all; both failures must come back as
        // null rather than throw.
        File truncated = encrypted(xml.substring(0, 200).getBytes(StandardCharsets.UTF_8), AppController.CRYPTO_KEY, AppController.CRYPTO_IV);
        assertNull(Parser.readConfiguration(truncated.getPath(), "7_Mock"));
        File plain = File.createTempFile("plain", null);
        Files.write(plain.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        assertNull(Parser.readConfiguration(plain.getPath(), "7_Mock"));
    }

    /** Banking(1): PO(10) at institutes 5 and 6, Clerk(11) at 5; SSC(2): CGL(12) at 6. */
    static CategoryDbHandler categories(boolean... selected) {
        CategoryDbHandler db = new CategoryDbHandler(RuntimeEnvironment.getApplication());
        db.addCategory(new Category(1, "Banking"));
        db.addCategory(new Category(2, "SSC"));
        db.addSubCategory(new SubCategory(10, "PO"));
        db.addSubCategory(new SubCategory(11, "Clerk"));
        db.addSubCategory(new SubCategory(12, "CGL"));
        db.addRelation(new Relation(100, 1, 10, 5, "A", selected[0]));
        db.addRelation(new Relation(101, 1, 10, 6, "B", selected[1]));
        db.addRelation(new Relation(102, 1, 11, 5, "A", selected[2]));
        db.addRelation(new Relation(103, 2, 12, 6, "B", selected[3]));
        return db;
    }

    /**
     * Writes each category title and a colon, then each child title followed by "+ " if selected
     * or "- " if not, so Banking with an unselected Clerk and a selected PO renders as
     * "Banking:Clerk- PO+ ".
     */
    static String grouping(List<ParentListItem> list) {
        StringBuilder s = new StringBuilder();
        for (ParentListItem p : list) {
            s.append(((Category) p).getTitle()).append(':');
            for (SubCategory sc : ((Category) p).getChildItemList()) {
                s.append(sc.getTitle()).append(sc.isSelected() ? "+ " : "- ");
            }
        }
        return s.toString();
    }

    @Test
    public void groupingJoinsInstitutesAndMarksASubcategorySelectedWhenAnyRelationIs() {
        CategoryDbHandler db = categories(true, false, false, false);
        // PO appears once although relations 100 and 101 both hold it, and shows "+" because
        // relation 100 is selected; Clerk precedes PO although PO was added first.
        assertEquals("Banking:Clerk- PO+ SSC:CGL- ", grouping(db.getAllUniqueRelationGrouping()));
        // At institute 6 only relation 101 counts, so PO shows "-" even though PO is selected at
        // institute 5.
        assertEquals("Banking:PO- SSC:CGL- ", grouping(db.getAllUniqueRelationGroupingByInstitute(6)));
        assertEquals("Banking:Clerk- PO+ ", grouping(db.getAllUniqueRelationGroupingByInstitute(5)));
    }

    @Test
    public void selectionPerInstituteOrEverywhereDecidesGroupsAndNewsTabs() {
        CategoryDbHandler db = categories(true, false, false, false);
        // True because relation 100 makes PO (10) selected; CGL (12) alone would not.
        assertTrue(db.isSubcategoryInGroup(Arrays.asList(12, 10)));
        // Passing institute 5 clears only relation 100, which leaves nothing selected and the
        // category count at 0.
        db.updateSelection(new Category(1, "Banking"), new SubCategory(10, "PO"), false, 5);
        assertFalse(db.isSubcategoryInGroup(Arrays.asList(12, 10)));
        assertEquals(0, db.getSelectedCategoriesCount());

        // Without an institute, PO is selected at both 5 and 6 (relations 100 and 101), while the
        // next call selects CGL only at 6 (relation 103), giving two selected categories.
        db.updateSelection(new Category(1, "Banking"), new SubCategory(10, "PO"), true);
        db.updateSelection(new Category(2, "SSC"), new SubCategory(12, "CGL"), true, 6);
        assertTrue(db.isSubcategoryInGroup(Arrays.asList(12)));
        assertFalse(db.isSubcategoryInGroup(Arrays.asList(11)));
        assertEquals(2, db.getSelectedCategoriesCount());
        List<Item> tabs = db.getAllSubcategories();
        assertEquals(2, tabs.size());
        // The PO tab carries the ids of both its selected relations, joined with commas.
        assertEquals("PO 100,101", tabs.get(0).getTitle() + " " + tabs.get(0).getCommaIds());
        assertEquals("Banking", db.getCategoryFromRelation(tabs.get(0)).getTitle());
        assertEquals(Arrays.asList(tabs.get(1)), db.getAllSubcategoriesUnder(2));

        LanguageDbHandler languages = new LanguageDbHandler(RuntimeEnvironment.getApplication());
        languages.addLanguage(new Language(1, "English", 1, 1));
        languages.addLanguage(new Language(2, "Hindi", 2, 1));
        // The count drops to 1 after Hindi's last constructor argument becomes 0, so that argument
        // is what getSelectedLanguagesCount counts.
        languages.updateLanguage(new Language(2, "Hindi", 2, 0));
        assertEquals(1, languages.getSelectedLanguagesCount());
    }

    @Test
    public void endlessScrollAsksForTheNextPageOnceUntilTheListGrows() {
        Context context = RuntimeEnvironment.getApplication();
        // Held in an array so the anonymous adapter reads the count as the test changes it.
        final int[] size = {20};
        RecyclerView rv = new RecyclerView(context);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        rv.setLayoutManager(lm);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView v = new TextView(parent.getContext());
                // Rows are 100 px tall in a 1000 px view, so 10 of the 20 rows are visible at a
                // time.
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return size[0];
            }
        });
        final List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(lm) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        layout(rv);
        // At the top no page is requested yet.
        listener.onScrolled(rv, 0, 10);
        assertEquals(0, pages.size());
        lm.scrollToPosition(19);
        layout(rv);
        // Two scroll events at the end ask for page 2 only once, because the listener waits for
        // the list to grow before asking again.
        listener.onScrolled(rv, 0, 10);
        listener.onScrolled(rv, 0, 10);
        assertEquals(Arrays.asList(2), pages);
        // Growing to 30 rows and scrolling to the new end lets a single event ask for page 3.
        size[0] = 30;
        rv.getAdapter().notifyDataSetChanged();
        lm.scrollToPosition(29);
        layout(rv);
        listener.onScrolled(rv, 0, 10);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    /**
     * The view is not attached to a window here, so it is measured and laid out by hand before the
     * layout manager has any child views.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 500, 1000);
    }
}
