/*
 * Drives paid news and book screens end to end against a local backend that is started, and logged
 * into, before every test. Each purchase test opens a content screen from a hand-built model,
 * confirms its purchase dialog, then follows the started intent into PaymentActivity. The WebView
 * page there is browsed, and PaymentActivity's result is fed back to the content screen by hand.
 * The wallet test reaches MyWalletActivity through the menu grid instead. setUp must run first,
 * because every request and the expected payment URL depend on the session it creates.
 */
package com.bm.thetrickcentre;

import static com.bm.thetrickcentre.AppTestSupport.backend;
import static com.bm.thetrickcentre.AppTestSupport.browse;
import static com.bm.thetrickcentre.AppTestSupport.dialogOver;
import static com.bm.thetrickcentre.AppTestSupport.login;
import static com.bm.thetrickcentre.AppTestSupport.next;
import static com.bm.thetrickcentre.AppTestSupport.open;
import static com.bm.thetrickcentre.AppTestSupport.screen;
import static com.bm.thetrickcentre.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.News;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paid content through the wallet or the payment page, and the wallet balance. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Application context used as the source of the explicit intents that open the content
     * screens.
     */
    Application app;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        login("9876543210", "secret1");
    }

    /**
     * Only id, heading and price matter to these tests; the other text fields are set to empty
     * strings and categories to an empty list, so none of them reaches the screen as null.
     */
    NewsViewActivity openNews(int id, String price) throws Exception {
        News n = new News();
        n.setId(id);
        n.setHeading("News " + id);
        n.setPrice(price);
        n.setThumbnail("");
        n.setDescription("");
        n.setDate("");
        n.setInstitute_name("");
        n.setCategories(new ArrayList<>());
        // The model travels as the "news" extra, so the screen is opened exactly as a list tap
        // would open it.
        return open(new Intent(app, NewsViewActivity.class).putExtra("news", n));
    }

    /**
     * Same pattern for books, passed as the "book" extra; here categories is a plain string, not a
     * list as in News.
     */
    BookViewActivity openBook(int id, String price) throws Exception {
        Book b = new Book();
        b.setId(id);
        b.setHeading("Book " + id);
        b.setPrice(price);
        b.setThumbnail("");
        b.setKeywords("");
        b.setCategories("");
        b.setLanguage("");
        b.setInstitute_name("");
        b.setPublishing_date("");
        return open(new Intent(app, BookViewActivity.class).putExtra("book", b));
    }

    /** Waits for the screen's purchase dialog and presses "Purchase". */
    static void purchase(Activity a) throws Exception {
        // The dialog is shown asynchronously, so it is polled for first; the cast is needed
        // because getButton exists only on AlertDialog.
        waitFor(() -> dialogOver(a) != null);
        ((AlertDialog) dialogOver(a)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The payment page run by PaymentActivity, its result handed back to the screen that asked. */
    static String pay(Activity from, String type, int id) throws Exception {
        // next consumes the started intent, and that same object is handed to receiveResult below
        // so the screen can match the result to its request.
        Intent i = next(from);
        PaymentActivity p = open(i);
        WebView w = (WebView) p.findViewById(R.id.webview);
        // The query carries type, content id and the logged-in mobile number in that order, e.g. a
        // book with id 2 gives "?type=book&contentId=2&mobile=…".
        assertEquals(AppController.PAYMENT_URL + "?type=" + type + "&contentId=" + id + "&mobile=9876543210", shadowOf(w).getLastLoadedUrl());
        String page = browse(w, null);
        // The payment page finishing is what ends PaymentActivity; a result is only available
        // after that.
        assertTrue(p.isFinishing());
        // Robolectric does not pass results between activities by itself, so PaymentActivity's
        // result code and intent are delivered to the asking screen manually.
        shadowOf(from).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return page;
    }

    @Test
    public void purchaseRefusedByThePaymentPageKeepsTheContentClosed() throws Exception {
        BookViewActivity book = openBook(2, "60");
        // The purchase button appears only after the screen's own load, so the click waits for it
        // to be visible.
        waitFor(() -> book.findViewById(R.id.btn_purchase).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.btn_purchase).performClick();
        purchase(book);
        assertTrue(pay(book, "book", 2).contains("Payment failed"));
        assertEquals("transaction failed...", ShadowToast.getTextOfLatestToast());
        // On a failed payment the book screen closes itself and its read button stays hidden.
        assertTrue(book.isFinishing());
        assertEquals(View.GONE, book.findViewById(R.id.btn_read).getVisibility());
    }

    @Test
    public void paymentPageSuccessAfterATestCreditOpensTheContent() throws Exception {
        NewsViewActivity news = openNews(5, "25");
        purchase(news);
        // The credit is made after the dialog but before the payment page loads, so the page sees
        // exactly the price of 25.
        backend.creditWallet("9876543210", 25);
        assertTrue(pay(news, "news", 5).contains("Payment successful"));
        WebView page = (WebView) news.findViewById(R.id.webview);
        // A successful purchase shows the body through loadDataWithBaseURL; the wait ends once the
        // full text, including its ending, is there.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("with answers."));
        assertFalse(news.isFinishing());
    }

    @Test
    public void walletShowsTheBalanceTheServerHolds() throws Exception {
        backend.creditWallet("9876543210", 100);
        MenuActivity menu = open(new Intent(app, MenuActivity.class));
        // Discards the screen the menu starts by itself on creation, so the next call to next
        // returns the screen opened by the grid item.
        next(menu);
        ((GridView) menu.findViewById(R.id.gridview2)).performItemClick(null, 0, 0);
        MyWalletActivity wallet = open(next(menu));
        // The amount is shown as the server's balance in decimal form, so a credit of 100 reads
        // "Rs. 100.0".
        waitFor(() -> screen(wallet).contains("Rs. 100.0"));
        assertTrue(screen(wallet).contains("Wallet credit"));
    }
}
