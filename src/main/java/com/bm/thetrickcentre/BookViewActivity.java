/*
 * Shows one book's details and handles reading and buying it. onCreate takes the Book from the
 * launching intent, fills the header image and text views, then asks the server for the
 * description. That reply decides which buttons appear and whether the wallet can pay. Network
 * replies come back through processResponse, are parsed on a new thread, and every view change is
 * posted back with runOnUiThread. Reading first makes sure the book's files are on the device,
 * downloading them if needed, then opens BookPdfViewerActivity. Buying goes through the wallet
 * call or PaymentActivity, and onActivityResult switches the buttons to the bought state.
 */
package com.bm.thetrickcentre;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.DownloadWebService;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.GetFileFromServerNoConfig;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONObject;

/**
 * Receives both WebService replies (processResponse, processErrorResponse) and the file download
 * outcome (downloadComplete, downloadFailed).
 */
public class BookViewActivity extends AppCompatActivity implements IWebService, DownloadWebService {

    ImageView bookThumbnail;
    TextView title, price, language, published_on, publisher;
    WebView browser;
    TagGroup categories, keyWords;
    /**
     * Set once in onCreate from the "book" extra. Every request, path and intent below reads its
     * id and fields, and processGetBookDescription writes the description back into it.
     */
    Book book;
    Button read, purchase;
    Button preview;
    String imageUrl;
    /**
     * Ends true only after Picasso loaded a real cover while image loading is enabled. The
     * thumbnail click uses it to choose between opening ImageViewActivity and showing a toast.
     */
    boolean isImageAvaliable;
    /**
     * Starts false and is set from the description reply's creditStatus or from a wallet purchase
     * reply. The purchase dialog uses it to pick the wallet request or PaymentActivity, and it is
     * passed to the reader as "balance".
     */
    boolean isSufficientWallet = false;
    /**
     * Request codes for startActivityForResult: 0 for PaymentActivity and 1 for the reader.
     * onActivityResult treats a cancel differently for each.
     */
    final int WEB_PURCHASE = 0;
    final int WEB_PURCHASE_FROM_PREVIEW = 1;
    /**
     * Holds the requested mode ("FULL" or "PREVIEW") while a download runs, because
     * downloadComplete receives only a path and reads the mode from here.
     */
    String readType = "";

    /**
     * Builds the screen in a fixed order. The book must be read from the intent before any view is
     * filled, and getBookDescription runs last so its reply finds every button and the WebView
     * already bound.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

        // No null check follows, so this activity needs a "book" extra holding a Book; every later
        // line dereferences it.
        book = (Book) getIntent().getSerializableExtra("book");

        // When Utility.LoadImages reports images off, a fixed URL replaces the cover address, so
        // nothing from the book is fetched. The callbacks below then show the placeholder icon.
        if (Utility.LoadImages(this))
            imageUrl = AppController.BOOK_IMAGE_URL + book.getThumbnail();
        else
            imageUrl = "http://123.png";

        bookThumbnail = (ImageView) findViewById(R.id.bookThumbnail);

        Picasso.with(getApplicationContext()).load(imageUrl).into(bookThumbnail, new Callback() {

            @Override
            public void onSuccess() {
                // Set first and cleared again just below when images are off, so the flag ends
                // true only for a real cover with loading enabled.
                isImageAvaliable = true;
                if (!Utility.LoadImages(BookViewActivity.this)) {
                    bookThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    bookThumbnail.setImageResource(R.drawable.ic_book);
                    bookThumbnail.setBackgroundColor(ContextCompat.getColor(BookViewActivity.this, R.color.colorImageBackground));
                    isImageAvaliable = false;
                }
                // The colour is taken from whatever drawable the view now holds. The toolbar scrim
                // and status bar get the light vibrant swatch of that bitmap.
                final BitmapDrawable drawable = (BitmapDrawable) bookThumbnail.getDrawable();
                if (drawable != null) {
                    final Bitmap bitmap = drawable.getBitmap();
                    final Palette palette = new Palette.Builder(bitmap).generate();
                    Palette.Swatch swatch = palette.getLightVibrantSwatch();
                    // getLightVibrantSwatch can return null when the bitmap has no such colour.
                    // The resulting exception is caught here, and the toolbar and status bar keep
                    // their theme colours.
                    try {
                        collapsingToolbarLayout.setContentScrimColor(swatch.getRgb());
                        changeStatusBarColor(swatch.getRgb());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any load failure shows the centred book icon on the image background colour and
            // marks no image as available, so a tap only shows a toast.
            @Override
            public void onError() {
                bookThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bookThumbnail.setImageResource(R.drawable.ic_book);
                bookThumbnail.setBackgroundColor(ContextCompat.getColor(BookViewActivity.this, R.color.colorImageBackground));
                isImageAvaliable = false;
            }
        });

        bookThumbnail.setClickable(true);
        bookThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isImageAvaliable) {
                    Intent intent = new Intent(BookViewActivity.this, ImageViewActivity.class);
                    // The full image path is rebuilt from the thumbnail name, not taken from
                    // imageUrl, so the viewer gets the real cover address.
                    intent.putExtra("path", AppController.BOOK_IMAGE_URL + book.getThumbnail());
                    intent.putExtra("name", book.getHeading());

                    // On Lollipop and later the thumbnail is shared with the viewer under the
                    // transition name "image". Older versions start the viewer without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> pair = new Pair<>(bookThumbnail, "image");
                        ActivityOptionsCompat transaction = ActivityOptionsCompat.makeSceneTransitionAnimation(BookViewActivity.this, pair);
                        startActivity(intent, transaction.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } else {
                    Communicate.showToast(BookViewActivity.this, "No image avaliable");
                }
            }
        });
        browser = (WebView) findViewById(R.id.webview);
        title = (TextView) findViewById(R.id.title);
        title.setText(book.getHeading());

        price = (TextView) findViewById(R.id.txt_price);
        // A price string exactly "0" shows "FREE". Any other value, such as "250", shows the Rs
        // string resource, a space and "250".
        if (book.getPrice().equals("0")) {

            price.setText("FREE");
        } else {
            price.setText(getApplicationContext().getString(R.string.Rs) + " " + book.getPrice());
        }

        // JavaScript is enabled because the page built by getHtmlPage loads jQuery and Bootstrap
        // scripts from the assets folder.
        browser.getSettings().setDefaultFontSize(18);
        browser.getSettings().setJavaScriptEnabled(true);

        // Follows the same "loadimages" preference as the cover, so pictures inside the
        // description are not fetched when it is "false".
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false"))
            browser.getSettings().setLoadsImagesAutomatically(false);

        // A placeholder page shows "Retrieving..." until processGetBookDescription reloads the
        // WebView with the real content. The asset base URL lets the page's relative css, js and
        // font links resolve.
        browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("Retrieving...", "18", "18"), "text/html", "UTF-8", null);
        browser.setWebChromeClient(new WebChromeClient());

        keyWords = (TagGroup) findViewById(R.id.keywords);
        // The literal text "null" means the book has no keywords, and then no tags are set.
        if (!book.getKeywords().equalsIgnoreCase("null")) {
            // Turning ", " into "," first keeps leading spaces out of tags. For example, "maths,
            // physics,chem" becomes the tags maths, physics and chem.
            String[] keyWordList = book.getKeywords().replaceAll(", ", ",").split(",");
            keyWords.setTags(keyWordList);
            keyWords.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                }
            });
        }

        categories = (TagGroup) findViewById(R.id.categories);
        // Categories are split the same way but are only shown; the group is disabled so taps do
        // nothing.
        String[] categoriesList = book.getCategories().replaceAll(", ", ",").split(",");
        categories.setTags(categoriesList);
        categories.setEnabled(false);

        // A keyword tap starts BookSearchActivity with that tag as the "query" extra.
        keyWords.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {

                Intent i = new Intent(BookViewActivity.this,
                        BookSearchActivity.class);
                i.putExtra("query", tag);
                startActivity(i);
            }
        });

        language = (TextView) findViewById(R.id.language);
        language.setText(book.getLanguage());

        publisher = (TextView) findViewById(R.id.publisher);
        publisher.setText(book.getInstitute_name());

        published_on = (TextView) findViewById(R.id.published_on);
        published_on.setText(book.getPublishing_date());

        // The purchase, read and preview buttons get their visibility from the description and
        // purchase replies, not here; only their actions are wired now.
        purchase = (Button) findViewById(R.id.btn_purchase);
        purchase.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                purchaseDialog();
            }
        });
        read = (Button) findViewById(R.id.btn_read);
        read.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                readBook("FULL");
            }
        });
        preview = (Button) findViewById(R.id.btn_preview);
        preview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                readBook("PREVIEW");
            }
        });

        // Starts the description request; its reply arrives through processResponse with the tag
        // "getBookDescription".
        getBookDescription();
    }

    /**
     * Wraps the given HTML fragment in a full page that pulls Bootstrap, Font Awesome and jQuery
     * from the asset folder and maps a Devanagari font to the name 'Roboto'. The two size
     * arguments are pasted into the CSS as pixel values, so "18" gives font-size:18px. They are
     * not checked, so callers pass plain numbers as strings.
     */
    private String getHtmlPage(String html, String headingFontSize, String normalFontSize) {

        return "<html lang='en'><head><title>Bootstrap Example</title><meta charset='utf-8'><meta name='viewport' " +
                "content='width=device-width, initial-scale=1'><link rel='stylesheet' href='css/bootstrap.min.css'><link " +
                "rel='stylesheet' href='css/font-awesome.css'/>" +
                "<link rel='stylesheet' href='css/build.css'/>" +
                "<script src='js/jquery-1.11.3.min.js'>" +
                "</script><script src='js/bootstrap.min.js'></script>" +
                "<style>@font-face { font-family:'Roboto'; src: url('fonts/NotoSansDevanagari-Regular.ttf')}.container {" +
                "font-family:'Roboto', sans-serif;" +
                "overflow: hidden !important;" +
                "padding:0;padding-top:5px;margin:0 10px;font-size:" + normalFontSize + "px;text-align:justify}" +
                "div#heading {font-size:" + headingFontSize + "px;margin-bottom:20px}" +
                "div#author {font-size:14px;margin-bottom:20px;color:#888}" +
                "div#category {font-size:14px;margin-bottom:5px;color:#888;white-space: nowrap; overflow: hidden; text-overflow: ellipsis;}</style></head>" +
                "<body>" +
                "<div class='container'>" + html + "" +
                "</div>" +
                "</body>" +
                "</html>";
    }

    /**
     * Status bar colour can only be set from Lollipop on, so older devices keep the default. The
     * flag lets the window draw the bar background, which setStatusBarColor needs to take effect.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {

        getMenuInflater().inflate(R.menu.book_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for share and up after handling them, and hands every other item to the
     * superclass so it can still act on it.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                shareBook();
                break;
            case android.R.id.home:
                goUp();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // share the book link through other apps

    private void shareBook() {

        // The share link's base depends on AppController.IS_CUSTOMIZE. Both forms end in the
        // institute id and book id, for example book/7/42.
        if (AppController.IS_CUSTOMIZE) {
            Communicate.shareLink(this, AppController.SHARE_URL + "book/" + book.getInstitute_id() + "/" + book.getId());
        } else {
            Communicate.shareLink(this, AppController.FRONT_URL + "careerSarthi/book/" + book.getInstitute_id() + "/" + book.getId());
        }
    }

    /**
     * Sends the user's mobile and the book id with the stored API key and the device headers. The
     * request tag must match the string processResponse checks, or the reply is ignored.
     */
    private void getBookDescription() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("contentId", String.valueOf(book.getId()));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        WebService.makeWebServiceCall(this,
                AppController.BOOK_URL + "getDescription",
                headers,
                params,
                "getBookDescription");
    }

    /**
     * Shows a confirmation with the price. Purchase sends the wallet request when
     * isSufficientWallet is true and opens PaymentActivity otherwise, so the choice depends on
     * whichever reply last set that flag.
     */
    @SuppressWarnings("ResourceType")
    public void purchaseDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Do you want to continue?\n\nRs. " + book.getPrice());

        alertDialogBuilder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (isSufficientWallet) {
                    purchaseFromWallet();
                } else {
                    purchaseFromBrowser();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel closes the whole book screen, not only the dialog.
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Not cancellable, so a back press or outside tap cannot dismiss it; one of the two
        // buttons must be chosen.
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Same parameters and headers as the description call, sent to purchaseBooks under the tag
     * "purchaseFromWallet", which processResponse routes to processPurchaseFromWallet.
     */
    private void purchaseFromWallet() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("contentId", String.valueOf(book.getId()));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        WebService.makeWebServiceCall(this,
                AppController.BOOK_URL + "purchaseBooks",
                headers,
                params,
                "purchaseFromWallet");
    }

    /**
     * Hands the payment to PaymentActivity with the book id and mobile; its result returns to
     * onActivityResult under WEB_PURCHASE.
     */
    private void purchaseFromBrowser() {

        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("type", "book");
        i.putExtra("contentId", String.valueOf(book.getId()));
        i.putExtra("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        startActivityForResult(i, WEB_PURCHASE);
    }

    /**
     * Any RESULT_OK, from payment or from the reader, switches to the bought state: read shown,
     * purchase and preview hidden. A cancel closes this screen only for WEB_PURCHASE; a cancel
     * returning from the reader leaves the screen as it is.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            read.setVisibility(Button.VISIBLE);
            purchase.setVisibility(Button.GONE);
            preview.setVisibility(Button.GONE);
        } else if (resultCode == RESULT_CANCELED && requestCode == WEB_PURCHASE) {

            Communicate.showToast(getApplicationContext(), "transaction failed...");
            finish();
        }
    }

    /**
     * Routes replies by the tag given when the request was made; other tags are ignored.
     */
    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        if (requestFor.equals("getBookDescription")) {
            processGetBookDescription(response);
        } else if (requestFor.equals("purchaseFromWallet")) {

            processPurchaseFromWallet(response);
        }
    }

    /**
     * Parses on a new thread and posts view changes back with runOnUiThread, since views may only
     * be touched on the main thread. A "PAID" type shows read and "UNPAID" shows preview and
     * purchase; both load the description into the WebView. Any other type changes no button.
     */
    private void processGetBookDescription(final String response) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    final JSONObject obj = new JSONObject(response);
                    // An error value of true means the server refused, and its "message" is shown
                    // as a toast instead.
                    if (!obj.getBoolean("error")) {
                        JSONObject data = obj.getJSONObject("data");
                        String type = data.getString("type");
                        String creditStatus = data.getString("creditStatus");

                        book.setDescription(data.getString("content"));
                        if (type.equals("PAID")) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    read.setVisibility(Button.VISIBLE);
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage(book.getDescription(), "18", "18"), "text/html", "UTF-8", null);
                                }
                            });
                        } else if (type.equals("UNPAID")) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    preview.setVisibility(Button.VISIBLE);
                                    purchase.setVisibility(Button.VISIBLE);
                                    browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage(book.getDescription(), "18", "18"), "text/html", "UTF-8", null);
                                }
                            });
                        }

                        // Any creditStatus other than these two leaves isSufficientWallet at its
                        // previous value.
                        if (creditStatus.equals("INSUFFICIENT_BALANCE")) {

                            isSufficientWallet = false;
                        } else if (creditStatus.equals("SUFFICIENT_BALANCE")) {

                            isSufficientWallet = true;
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Communicate.showToast(BookViewActivity.this, obj.getString("message"));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any unparsable body or missing key lands here and shows the generic network
                    // error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.showToast(BookViewActivity.this, "Network error...");
                        }
                    });
                }

            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Only the status code is passed on; AppController.isAuthorized decides what to do with it,
     * and the body is not read.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(this, mStatusCode);
    }

    /**
     * Parses the wallet purchase reply off the main thread. "PURCHASED" or "FREE" switches to the
     * bought state. "INSUFFICIENT_BALANCE" clears the wallet flag and falls back to
     * PaymentActivity on the main thread. Any other type does nothing.
     */
    private void processPurchaseFromWallet(final String response) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    final JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONObject data = obj.getJSONObject("data");
                        String type = data.getString("type");

                        if (type.equals("PURCHASED") || type.equals("FREE")) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    read.setVisibility(Button.VISIBLE);
                                    purchase.setVisibility(Button.GONE);
                                    preview.setVisibility(Button.GONE);
                                }
                            });
                        } else if (type.equals("INSUFFICIENT_BALANCE")) {

                            isSufficientWallet = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    purchaseFromBrowser();
                                }
                            });
                        }
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    Communicate.showToast(BookViewActivity.this, obj.getString("message"));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Communicate.showToast(BookViewActivity.this, "Network error...");
                        }
                    });
                }

            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Opens the reader with the book, the mode and the wallet flag as "balance". The result comes
     * back as WEB_PURCHASE_FROM_PREVIEW, so a successful result there also switches this screen to
     * the bought state.
     */
    @SuppressWarnings("ResourceType")
    private void startReader(String readType) {

        Intent intent = new Intent(this, BookPdfViewerActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("readType", readType);
        intent.putExtra("balance", isSufficientWallet);
        startActivityForResult(intent, WEB_PURCHASE_FROM_PREVIEW);
    }


    /**
     * Makes sure the book folder exists, then opens the reader at once if the book's "book" file
     * is already present. Otherwise it downloads the archive first, and downloadComplete or
     * downloadFailed finishes the flow.
     */
    private void readBook(String readType) {

        boolean success = true;

        File folder = new File(AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY);
        // mkdir creates only the last folder, so success is false when the book directory is
        // missing and cannot be made. In that case the no-space toast is shown and nothing opens.
        if (!folder.exists())
            success = folder.mkdir();

        if (success) {

            // The presence of <storage>/<book dir>/<id>/book, such as .../42/book for id 42, is
            // taken as proof the book was already unpacked.
            File config = new File(AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY
                    + "/" + book.getId() + "/book");

            if (config.exists())
                startReader(readType);
            else {

                // remember the read type until the download finishes
                this.readType = readType;
                // The download gets the expected PDF size, a shared archive path in the book
                // directory and the per-book target folder, and fetches the book's pdf address. It
                // reports back through this activity's DownloadWebService methods.
                new GetFileFromServerNoConfig(this,
                        this,
                        book.getPdfSize(),
                        AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY + "/_archeive.zip",
                        AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY + "/" + book.getId()).
                        execute(book.getPdf());
            }
        } else {

            Communicate.showToast(getApplicationContext(), "There is no space on device.");

        }
    }

    /**
     * After the default back handling, goUp finishes the activity as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goUp();
    }

    /**
     * Both the toolbar up arrow and back end here, so the screen closes instead of navigating to a
     * parent.
     */
    private void goUp() {
        finish();
    }

    /**
     * Reads the mode that readBook saved in readType, since only the destination path arrives
     * here.
     */
    @Override
    public void downloadComplete(String destinationPath) {
        startReader(readType);
    }

    /**
     * Only shows a toast; the buttons stay as they were, so the user can try again.
     */
    @Override
    public void downloadFailed() {
        Communicate.showToast(getApplicationContext(), "Downloading failed...");
    }
}
