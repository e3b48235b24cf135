/*
 * Shows a book PDF that is stored encrypted on the device, either in full or limited to a list of
 * preview pages, and lets the user buy it, keep bookmarks and notes, email the notes and export a
 * print-ready PDF. onCreate reads the intent extras and calls readBook, which decrypts the stored
 * "book" file into memory and streams it into PDFView. Its page-change callbacks match companion
 * image names to the page, which shows or hides the FAB, and refresh the bookmark badge. Purchases
 * either go through WebService, whose replies processResponse routes by tag to JSON handlers on
 * background threads, or through PaymentActivity, whose OK result reloads the book in FULL mode.
 * Export runs checkStorage, then the column dialog or a paid-print purchase, then print: it
 * renders pages to JPEGs, tiles them into sheets, adds solution-image sheets, and createPdfbook
 * assembles everything with iText. The fields after pdfView hold the state that these steps share
 * across threads.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.thetrickcentre.adapter.BookmarkAdapter;
import com.bm.thetrickcentre.adapter.NoteAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.customControls.BoldButton;
import com.bm.thetrickcentre.fragments.BookSlidesDialogFragment;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.Bookmark;
import com.bm.thetrickcentre.model.Image;
import com.bm.thetrickcentre.model.Note;
import com.bm.thetrickcentre.sqlite.BookDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.ImageConversion;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.Validations;
import com.bm.thetrickcentre.utils.WebService;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BookPdfViewerActivity extends AppCompatActivity implements IWebService{

    /**
     * Deserialized from the "book" extra; its id, institute id, price and preview page list drive
     * the file paths, the key, the pricing branches and the preview filter.
     */
    Book book;
    /**
     * "FULL" loads every page; any other value loads only the pages in book.getPreview_pages(). It
     * is switched to "FULL" after a successful purchase, before readBook runs again.
     */
    String readType;
    /**
     * Shown only while the current page has at least one matching image file, as decided in the
     * onPageChanged callbacks.
     */
    FloatingActionButton fab;
    /**
     * Rebuilt from matchedImageFiles on every FAB click and handed to the slideshow fragment.
     */
    private ArrayList<Image> images = new ArrayList<>();
    PDFView pdfView;
    /**
     * Bare file names, without directories, of every file under the book directory, collected by
     * getListFiles. They are matched by the "_<pageNumber>_" substring.
     */
    ArrayList<String> imageFiles=new ArrayList<>();
    /**
     * Image names for the page now on screen, refilled on every page change; the FAB click reads
     * it.
     */
    ArrayList<String> matchedImageFiles=new ArrayList<>();
    /**
     * Book directory path ending in "/", set by readBook. File names from imageFiles are appended
     * to it to form full paths.
     */
    String baseUrl="";
    BoldButton btnPurchase;
    /**
     * Request code for PaymentActivity, checked in onActivityResult to tell a cancelled payment
     * from other results.
     */
    final int WEB_PURCHASE = 0;
    /**
     * Starts from the "balance" extra and picks wallet or browser payment. It is set to false when
     * the server answers INSUFFICIENT_BALANCE, so later purchases go to the browser.
     */
    boolean isSufficientWallet=false;
    /**
     * Number of rendered pages tiled side by side on one export sheet, 1 to 3; print turns 0 into
     * 3.
     */
    int noOfParaOnPage=0;
    /**
     * Set inside print when a sheet closes while matchedImageFilesBookPrinting is non-empty, and
     * cleared right after createSolutionImage consumes it.
     */
    boolean printImage=false;
    /**
     * Full paths of the solution images for the pages of the sheet being built. They are collected
     * across the pages of one sheet and emptied by createSolutionImage.
     */
    ArrayList<String> matchedImageFilesBookPrinting=new ArrayList<>();
    /**
     * Created in print and updated from the worker threads only through runOnUiThread, because
     * dialog calls must happen on the UI thread.
     */
    ProgressDialog pDialog;
    /**
     * Reported to the caller as RESULT_OK by finishActivity when a purchase succeeded during this
     * session.
     */
    boolean isPurchased=false;

    /**
     * The "book" and "readType" extras are required: book is dereferenced at once, and readBook
     * calls readType.equals. A missing "balance" extra defaults to wallet-insufficient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_pdf_viewer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent i=getIntent();
        book= (Book) i.getSerializableExtra("book");
        readType=i.getStringExtra("readType");
        isSufficientWallet=i.getBooleanExtra("balance",false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(book.getHeading());
        btnPurchase= (BoldButton) findViewById(R.id.btn_purchase);
        pdfView= (PDFView) findViewById(R.id.pdfView);
        readBook();

        fab= (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that repeated FAB clicks do not append duplicates to the list
                // passed to the slideshow.
                images.clear();
                for (String name:matchedImageFiles){
                    Image image=new Image();
                    // Every entry gets the same 1-based label, because all matched files belong to
                    // the current page; page index 3 gives "Page 4".
                    image.setName("Page "+(pdfView.getCurrentPage()+1));
                    image.setLarge(baseUrl+name);
                    image.setTimestamp(book.getHeading());
                    images.add(image);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("images",images);
                // The slideshow always opens at the first matched image, and it also receives the
                // institute id.
                bundle.putInt("position",0);
                bundle.putInt("bookInstituteId",book.getInstitute_id());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                BookSlidesDialogFragment newFragment = BookSlidesDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
        });

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog();
            }
        });
    }

    /**
     * Rebuilds the viewer from the file on disk. It runs from onCreate and again after a purchase
     * to switch from preview to full mode. Any exception inside is swallowed by the empty catch at
     * the end, leaving the view as it was.
     */
    private void readBook(){
        try {
           // The book lives under STORAGE_URI/BOOK_DIRECTORY/<bookId>/; the encrypted PDF is the
           // file named "book", and its image files sit beside it.
           baseUrl= AppController.STORAGE_URI+"/"+AppController.BOOK_DIRECTORY+"/"+book.getId()+"/";
            File config = new File(baseUrl+"book");
            if(config.exists()) {
                // The listing also contains "book" itself and the cover "_1_1". Only names
                // containing "_<page>_" are later used as page images.
                imageFiles=getListFiles(new File(baseUrl));
                byte[] decodedString =decrypt();

                // An empty result loads nothing. A null result from a failed decrypt throws here
                // and lands in the outer catch, after decrypt has already shown its toast.
                if(decodedString.length >0){
                    final InputStream inputStream= new ByteArrayInputStream(decodedString);
                    // Both branches configure the viewer the same way; the preview branch adds
                    // pages(...) and the purchase-button logic.
                    if (readType.equals("FULL")) {
                        pdfView.fromStream(inputStream).defaultPage(0)
                                .enableSwipe(true)
                                .enableDoubletap(true)
                                .enableAntialiasing(true)
                                .enableAnnotationRendering(false)
                                .scrollHandle(new DefaultScrollHandle(this))
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int pages, float pageWidth, float pageHeight) {
                                        // Fits the page to the view width once the first render is
                                        // done, so the initial zoom matches the screen.
                                        pdfView.fitToWidth();
                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        matchedImageFiles.clear();
                                        for (String name : imageFiles) {
                                            // page is 0-based, so index 4 looks for "_5_" and
                                            // matches a name like "q_5_2". The underscores on both
                                            // sides keep "_1_" from matching "_11_" or "_21_".
                                            if (name.contains("_" + (page + 1) + "_")) {
                                                matchedImageFiles.add(name);
                                            }
                                        }
                                        if(matchedImageFiles.size()>0){
                                            fab.setVisibility(View.VISIBLE);
                                        }else {
                                            fab.setVisibility(View.GONE);
                                        }
                                        // Called on every page change because the badge shows the
                                        // bookmark count of the current page only.
                                        updateBookmarkCount();
                                    }
                                })
                                .load();
                    } else {
                        // Converts the 1-based, comma-separated preview list into 0-based indices;
                        // "1, 3, 5" becomes [0, 2, 4]. A non-numeric entry throws
                        // NumberFormatException, caught by the outer catch, and nothing loads.
                        List<Integer> numbers = new ArrayList<Integer>();
                        String prev = book.getPreview_pages();
                        for (String s : prev.split(",")) {
                            numbers.add(Integer.parseInt(s.trim())-1);
                        }
                        pdfView.fromStream(inputStream).defaultPage(0)
                                .enableSwipe(true)
                                .pages(toIntArray(numbers))
                                .enableDoubletap(true)
                                .enableAntialiasing(true)
                                .enableAnnotationRendering(false)
                                .scrollHandle(new DefaultScrollHandle(this))
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int pages, float pageWidth, float pageHeight) {
                                        pdfView.fitToWidth();
                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        matchedImageFiles.clear();
                                        for (String name : imageFiles) {
                                            // Maps the position back to the real page before
                                            // matching. With [0, 2, 4], position 1 is real index
                                            // 2, so the lookup uses "_3_".
                                            if (name.contains("_" + (numbers.get(page) + 1) + "_")) {
                                                matchedImageFiles.add(name);
                                            }
                                        }


                                        if(matchedImageFiles.size()>0){
                                            fab.setVisibility(View.VISIBLE);
                                        }else {
                                            fab.setVisibility(View.GONE);
                                        }
                                        // Reaching the last preview page slides the purchase
                                        // button in. Leaving it slides the button out, but only if
                                        // it is showing, so the out-animation does not replay on
                                        // every page change.
                                        if ((page+1) == numbers.size()) {
                                            Animation animation = AnimationUtils.loadAnimation(BookPdfViewerActivity.this, R.anim.slide_in_up);
                                            btnPurchase.setAnimation(animation);
                                            btnPurchase.setVisibility(View.VISIBLE);
                                        } else {
                                            if (btnPurchase.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(BookPdfViewerActivity.this, R.anim.slide_out_down);
                                                btnPurchase.setAnimation(animation);
                                                btnPurchase.setVisibility(View.GONE);
                                            }
                                        }
                                        updateBookmarkCount();
                                    }
                                })
                                .load();
                    }
                }

            } else {
                Communicate.showToast(getApplicationContext(),"Book not available");
            }
        }catch (Exception e){}
    }

    /**
     * Creates a fresh DB handler on each call and counts bookmarks for the current 0-based page.
     * mOptionsMenu must already be set by onCreateOptionsMenu, so this relies on the menu being
     * created before the first page change or bookmark save.
     */
    public void updateBookmarkCount() {
        BookDbHandler db=new BookDbHandler(this);
        int count = db.getBookmarksCountByPage(book.getId(),pdfView.getCurrentPage());
        ActionItemBadge.update(mOptionsMenu.findItem(R.id.action_bookmark), count);
    }

    /**
     * Walks the directory tree depth first and returns file names only, so files from
     * subdirectories lose their folder. parentDir must be a readable directory, because listFiles
     * returns null otherwise and the loop would throw.
     */
    private ArrayList<String> getListFiles(File parentDir) {
        ArrayList<String> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                inFiles.add(file.getName());
            }
        }
        return inFiles;
    }

    /**
     * Unboxes the list in order because PDFView.pages takes a primitive int array.
     */
    int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for(Integer e : list)
            ret[i++] = e;
        return ret;
    }

    /**
     * Reads the encrypted book bytes and decrypts them with a key built from the book's institute
     * id plus a fixed suffix. The bytes from getKeyBytes are passed for both of decrypt's
     * byte-array arguments. Any failure shows a toast and returns null. Both readBook and print
     * depend on this, and print calls it from a worker thread.
     */
    private byte[] decrypt(){
        byte[] dec=null;
        ImageConversion ic=new ImageConversion();
        String key=book.getInstitute_id()+"_BOOK_KEY_PLACEHOLDER";

        Cryptography c=new Cryptography();
        try {
            byte[] b=ic.readFile(baseUrl+"book");
            byte[] keyBytes=c.getKeyBytes(key);
            dec=c.decrypt(b,c.getKeyBytes(key),keyBytes);
        } catch (Exception e) {
            Communicate.showToast(getApplicationContext(),"Book is not in proper format");
        }
        return dec;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Purchase goes to the wallet if
     * isSufficientWallet, otherwise to the browser; Cancel closes the whole viewer, not just the
     * dialog.
     */
    public void purchaseDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want to continue?"+"\n\nRs. "+book.getPrice());
        alertDialogBuilder.setPositiveButton("Purchase",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(isSufficientWallet){
                            purchaseFromWallet();
                        }else {
                            purchaseFromBrowser();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends the stored mobile number and the book id, with auth and device headers taken from
     * shared preferences. The "purchaseFromWallet" tag makes processResponse route the reply to
     * processPurchaseFromWallet.
     */
    private  void purchaseFromWallet(){
        Map<String,String> params=new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this,"mobile"));
        params.put("contentId",String.valueOf(book.getId()));

        HashMap<String,String> headers=new HashMap<>();
        headers.put("Authorization",SharedPref.getValueFromSharedPreference(this,"apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype","MOBILE");
        WebService.makeWebServiceCall(this,AppController.BOOK_URL+"purchaseBooks",headers,params,"purchaseFromWallet");
    }

    /**
     * Hands payment to PaymentActivity with type "book". The outcome returns through
     * onActivityResult under request code WEB_PURCHASE.
     */
    private void purchaseFromBrowser(){
        Intent i=new Intent(this,PaymentActivity.class);
        i.putExtra("type","book");
        i.putExtra("contentId",String.valueOf(book.getId()));
        i.putExtra("mobile",SharedPref.getValueFromSharedPreference(this,"mobile"));
        startActivityForResult(i,WEB_PURCHASE);
    }

    /**
     * Re-fits the page to the new width whenever a configuration change is delivered to this
     * activity, for example on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pdfView.fitToWidth();
    }

    /**
     * Stays null until onCreateOptionsMenu runs; updateBookmarkCount dereferences it.
     */
    private Menu mOptionsMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu=menu;
        getMenuInflater().inflate(R.menu.book, menu);
        // Puts a red badge showing 0 on the bookmark item; updateBookmarkCount replaces the count
        // later.
        ActionItemBadge.update(this,menu.findItem(R.id.action_bookmark),getResources().getDrawable(R.drawable.ic_bookmark), ActionItemBadge.BadgeStyles.RED, 0);
        return true;
    }

    /**
     * Any RESULT_OK, whatever the request code, unlocks full reading and reloads the book.
     * RESULT_CANCELED counts as a failed payment only for WEB_PURCHASE; it then shows a toast and
     * closes the viewer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            btnPurchase.setVisibility(View.GONE);
            readType="FULL";
            isPurchased=true;
            readBook();
        }
        if (resultCode == RESULT_CANCELED && requestCode == WEB_PURCHASE) {
            Communicate.showToast(getApplicationContext(), "transaction failed...");
            finish();
        }
    }

    /**
     * Home and back both go through finishActivity so the purchase result is always set.
     * action_print starts export with the storage check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;
            case R.id.action_note:
                openNoteDialog();
                return true;
            case R.id.action_bookmark:
                openBookmarkDialog();
                return true;
            case R.id.action_move:
                convertAllBookmarksToNotes();
                return true;
            case R.id.action_email:
                sendEmail();
                return true;
            case R.id.action_print:
                checkStorage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overridden so that the back key also reports whether the book was bought.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * The caller gets RESULT_OK only if a purchase succeeded in this session (isPurchased),
     * otherwise RESULT_CANCELED, always with an empty intent.
     */
    private void finishActivity(){
        if(isPurchased){
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
        }else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED,returnIntent);
        }
        finish();
    }

    /**
     * Notes belong to the whole book, not to a page. The dialog lists them and holds a hidden form
     * that the plus icon toggles.
     */
    private void openNoteDialog(){
        final BookDbHandler db=new BookDbHandler(this);
        final ArrayList<Note> noteList = db.getAllNotes(book.getId());
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.note_dialog,null);
        dialogBuilder.setView(dialog);
        RecyclerView recyclerView=(RecyclerView)dialog.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        final NoteAdapter mAdapter = new NoteAdapter(this,noteList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        final TextInputLayout layout_heading=(TextInputLayout)dialog.findViewById(R.id.input_layout_heading);
        final EditText txt_heading=(EditText) dialog.findViewById(R.id.input_heading);
        final TextInputLayout layout_description=(TextInputLayout)dialog.findViewById(R.id.input_layout_description);
        final EditText txt_description=(EditText)dialog.findViewById(R.id.input_description);
        Button btn_add=(Button)dialog.findViewById(R.id.btn_add);
        final LinearLayout addWrapper= (LinearLayout) dialog.findViewById(R.id.add_wrapper);
        ImageView add= (ImageView) dialog.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the form. Opening it clears both fields so a previous entry is
                // not shown again.
                if(addWrapper.isShown()) {
                    addWrapper.setVisibility(View.GONE);
                }else {
                    txt_heading.setText("");
                    txt_description.setText("");
                    addWrapper.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; Validations shows the error on the matching
                // TextInputLayout and the save stops.
                if(!Validations.validateEmpty(BookPdfViewerActivity.this,txt_heading,layout_heading,"Enter note heading")){
                    return;
                }
                if(!Validations.validateEmpty(BookPdfViewerActivity.this,txt_description,layout_description,"Enter note description")){
                    return;
                }
                Note item=new Note();
                item.setBook_id(book.getId());
                item.setHeading(txt_heading.getText().toString());
                item.setDescription(txt_description.getText().toString());

                BookDbHandler db=new BookDbHandler(BookPdfViewerActivity.this);
                db.addNote(item);

                addWrapper.setVisibility(View.GONE);

                // Replaces an entry equal to the new one under Note.equals, otherwise appends,
                // then refreshes the adapter without reloading from the database.
                if (noteList.contains(item)) {
                    noteList.set(noteList.indexOf(item), item);
                } else {
                    noteList.add(item);
                }
                mAdapter.notifyDataSetChanged();
                Communicate.showToast(BookPdfViewerActivity.this, "Note added.");

            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Like the note dialog, but it lists and saves bookmarks for the current 0-based page only.
     */
    private void openBookmarkDialog(){
        final BookDbHandler db=new BookDbHandler(this);
        final ArrayList<Bookmark> bookmarkList = (ArrayList<Bookmark>) db.getAllBookmarksByPage(book.getId(),pdfView.getCurrentPage());
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.bookmark_dialog,null);
        dialogBuilder.setView(dialog);
        RecyclerView recyclerView=(RecyclerView)dialog.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        final BookmarkAdapter mAdapter = new BookmarkAdapter(this,bookmarkList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        final TextInputLayout layout_heading=(TextInputLayout)dialog.findViewById(R.id.input_layout_heading);
        final EditText txt_heading=(EditText) dialog.findViewById(R.id.input_heading);
        final TextInputLayout layout_description=(TextInputLayout)dialog.findViewById(R.id.input_layout_description);
        final EditText txt_description=(EditText)dialog.findViewById(R.id.input_description);
        Button btn_add=(Button)dialog.findViewById(R.id.btn_add);
        final LinearLayout addWrapper= (LinearLayout) dialog.findViewById(R.id.add_wrapper);
        ImageView add= (ImageView) dialog.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addWrapper.isShown()) {
                    addWrapper.setVisibility(View.GONE);
                }else {
                    txt_heading.setText("");
                    txt_description.setText("");
                    addWrapper.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Validations.validateEmpty(BookPdfViewerActivity.this,txt_heading,layout_heading,"Enter note heading")){
                    return;
                }
                if(!Validations.validateEmpty(BookPdfViewerActivity.this,txt_description,layout_description,"Enter note description")){
                    return;
                }
                Bookmark item=new Bookmark();
                item.setBook_id(book.getId());
                // Stores the 0-based page index. convertAllBookmarksToNotes adds 1 when it writes
                // the page into a note heading.
                item.setPage_id(pdfView.getCurrentPage());
                item.setHeading(txt_heading.getText().toString());
                item.setDescription(txt_description.getText().toString());

                BookDbHandler db=new BookDbHandler(BookPdfViewerActivity.this);
                db.addBookmark(item);

                addWrapper.setVisibility(View.GONE);

                if (bookmarkList.contains(item)) {
                    bookmarkList.set(bookmarkList.indexOf(item), item);
                } else {
                    bookmarkList.add(item);
                }
                mAdapter.notifyDataSetChanged();
                // Refreshes the toolbar badge because the current page now has one more bookmark.
                updateBookmarkCount();
                Communicate.showToast(BookPdfViewerActivity.this, "Bookmark added.");
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Copies every bookmark of the book, on all pages, into a new note whose heading starts with
     * the 1-based page. page_id 4 with heading "Intro" becomes "[Page 5] Intro". The bookmarks
     * themselves are not removed.
     */
    private void convertAllBookmarksToNotes(){
        BookDbHandler db=new BookDbHandler(this);
        ArrayList<Bookmark> bookmarkList= (ArrayList<Bookmark>) db.getAllBookmarks(book.getId());
        for (Bookmark object:bookmarkList){
            Note item=new Note();
            item.setBook_id(object.getBook_id());
            item.setHeading("[Page "+(object.getPage_id()+1)+"] "+object.getHeading());
            item.setDescription(object.getDescription());
            db.addNote(item);
        }
        Communicate.showToast(this,"All Bookmarks converted.");
    }

    /**
     * Builds an HTML body with one paragraph per note: a bold heading, then the description. It
     * sends both a Spanned version as EXTRA_TEXT and the raw HTML as EXTRA_HTML_TEXT, so mail apps
     * can use either. With no notes the body is just the empty html and body tags.
     */
    private void sendEmail(){
        BookDbHandler db=new BookDbHandler(this);
        ArrayList<Note> noteList = db.getAllNotes(book.getId());
        String body="<html><body>";
        for (Note object:noteList){
            body+="<p><b>- "+object.getHeading()+"</b><br>"+object.getDescription()+"<br><br></p>";
        }
        body+="</body></html>";
        Intent emailIntent= new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, book.getHeading() + " Notes - Book Reader");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
        emailIntent.putExtra(Intent.EXTRA_HTML_TEXT,body);
        startActivity(Intent.createChooser(emailIntent, "Email:"));
    }

    /**
     * Parses the wallet reply on a new thread and posts every UI change back with runOnUiThread.
     * PURCHASED or FREE unlocks full reading. INSUFFICIENT_BALANCE turns off the wallet flag and
     * opens the browser payment. Any other type is ignored. error=true shows the server message,
     * and unparsable JSON shows "Network error...".
     */
    private void processPurchaseFromWallet(final String response){
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    final JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if(!error){
                        JSONObject dObj=obj.getJSONObject("data");
                        String type=dObj.getString("type");
                        if(type.equals("PURCHASED") || type.equals("FREE")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnPurchase.setVisibility(View.GONE);
                                    readType="FULL";
                                    isPurchased=true;
                                    readBook();
                                }
                            });
                        }else if(type.equals("INSUFFICIENT_BALANCE")){
                            isSufficientWallet=false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    purchaseFromBrowser();
                                }
                            });
                        }

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(BookPdfViewerActivity.this,obj.getString("message"));
                                }catch (Exception e){ }
                            }
                        });
                    }
                }catch (Exception ex){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.showToast(BookPdfViewerActivity.this,"Network error...");
                        }
                    });
                }
            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Routes each reply by the tag given when the call was made. Tags other than these two are
     * ignored.
     */
    @Override
    public void processResponse(final String response, int mStatusCode,String requestFor) {
        if(requestFor.equals("purchaseFromWallet")){
            processPurchaseFromWallet(response);
        }else if(requestFor.equals("purchaseFromWalletPrint")){
            processPurchasePrintFromWallet(response);
        }
    }

    /**
     * Only the status code is passed on, to AppController.isAuthorized; the response body is not
     * used here.
     */
    @Override
    public void processErrorResponse(final String response, int mStatusCode) {
        AppController.isAuthorized(BookPdfViewerActivity.this,mStatusCode);
    }

    /**
     * Estimates the space needed for export as 3 MiB per page, doubled for the temporary page
     * renders and the composed sheets. 100 pages need 100 × 3,145,728 × 2 = 629,145,600 bytes. The
     * multiplication is done in long because imageSize is long.
     */
    void checkStorage(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        // The long getters exist from API 18; older devices use the int getters, cast to long
        // before multiplying so the product does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        else {
            bytesAvailable = (long) stat.getBlockSize() *(long) stat.getAvailableBlocks();
        }
        // In preview mode this is the number of preview pages, even though print renders every
        // page of the decrypted file.
        int pages = pdfView.getPageCount();
        long imageSize = 3 * 1048576;
        long requireSpace = pages * imageSize * 2;
        if (bytesAvailable <= requireSpace) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Insufficent storage")
                    .setMessage("This device doesn't have enough space to export book. Consider deleting apps or content you no longer need and try again.")
                    .setNegativeButton("CANCEl", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("VIEW STORAGE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
        else{
            // A price of "FREE" or the integer 0 goes straight to the column dialog, and any other
            // all-digit price asks for a paid print first. A price that is not all digits, such as
            // "99.50", matches neither branch, and nothing happens.
            if(book.getPrice().equals("FREE")){
                paraOptionDialog();
            }else if(Pattern.matches("[0-9]+",book.getPrice())){
                if(Integer.parseInt(book.getPrice())==0){
                    paraOptionDialog();
                }else{
                    purchasePrintDIalog();
                }
            }
        }
    }

    /*column number selection dialog*/
    void paraOptionDialog(){
        // Submit stays disabled until the field holds a value from 0 to 3. On submit it checks
        // whether the export file already exists, to ask before overwriting it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.book_print_dialog);
        final TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.inputlayout);
        final EditText editText = (EditText) dialog.findViewById(R.id.no_column);
        final Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button submit = (Button) dialog.findViewById(R.id.btn_createbook);
        // Starts disabled because the field starts empty; the watcher below enables it.
        submit.setClickable(false);
        submit.setEnabled(false);
        submit.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().toString().trim().length() > 0) {
                    // Values above 3 are rejected because at most three page renders fit side by
                    // side on a sheet in print. 0 is accepted, and print treats it as 3.
                    if (Integer.parseInt(editText.getText().toString().trim()) > 3) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError("Column number should be less than 3.");
                        submit.setClickable(false);
                        submit.setEnabled(false);
                        submit.setTextColor(ContextCompat.getColor(BookPdfViewerActivity.this, R.color.colorPrimary));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                        textInputLayout.setError(null);
                        // The text colour signals the state: colorAccent when enabled,
                        // colorPrimary when disabled.
                        submit.setEnabled(true);
                        submit.setClickable(true);
                        submit.setTextColor(ContextCompat.getColor(BookPdfViewerActivity.this, R.color.colorAccent));
                    }
                } else {
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setError(null);
                    submit.setClickable(false);
                    submit.setEnabled(false);
                    submit.setTextColor(ContextCompat.getColor(BookPdfViewerActivity.this, R.color.colorPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.hideKeyboard(BookPdfViewerActivity.this);
                int number = Integer.parseInt(editText.getText().toString().trim());
                // Export target is EXPORT_BOOKS/<heading>.pdf; createPdfbook writes to the same
                // path, so this check predicts an overwrite.
                File file = new File(AppController.EXPORT_BOOKS + "/" + book.getHeading() + ".pdf");
                if (file.exists()) {
                    dialog.cancel();
                    fileAlredayExists(number);
                } else {
                    dialog.cancel();
                    print(number);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Yes starts print with the column count chosen earlier; No only closes the confirmation and
     * leaves the existing file alone.
     */
    void fileAlredayExists(final int number){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("File aready exists, are you sure you want overide the book");
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                print(number);
            }
        });
        alert.show();
    }


    /**
     * YES always goes to the wallet print purchase, whatever isSufficientWallet says; the server
     * reply decides whether the browser payment is needed.
     */
    void purchasePrintDIalog(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Print this book cost Rs " + book.getPrice() + ", are you sure you want to continue.")
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        purchaseBookForPrintingFromWallet();

                    }
                })
                .show();
    }

    /**
     * Same request as purchaseFromWallet plus the "type" parameter set to PRINTING_TYPE. The tag
     * "purchaseFromWalletPrint" routes the reply to processPurchasePrintFromWallet.
     */
    private  void purchaseBookForPrintingFromWallet(){
        Map<String,String> params=new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this,"mobile"));
        params.put("contentId",String.valueOf(book.getId()));
        params.put("type", AppController.PRINTING_TYPE);

        HashMap<String,String> headers=new HashMap<>();
        headers.put("Authorization",SharedPref.getValueFromSharedPreference(this,"apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype","MOBILE");
        WebService.makeWebServiceCall(this,AppController.BOOK_URL+"purchaseBooks",headers,params,"purchaseFromWalletPrint");
    }

    /**
     * Mirrors processPurchaseFromWallet, but on PURCHASED or FREE it opens the column dialog for
     * export. On INSUFFICIENT_BALANCE it opens the browser payment, whose OK result goes through
     * onActivityResult and reloads the book in FULL mode instead of opening the column dialog.
     */
    private void processPurchasePrintFromWallet(final String response){
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    final JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if(!error){
                        JSONObject dObj=obj.getJSONObject("data");
                        String type=dObj.getString("type");
                        if(type.equals("PURCHASED") || type.equals("FREE")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paraOptionDialog();
                                }
                            });
                        }else if(type.equals("INSUFFICIENT_BALANCE")){
                            isSufficientWallet=false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    purchaseFromBrowser();
                                }
                            });
                        }

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Communicate.showToast(BookPdfViewerActivity.this,obj.getString("message"));
                                }catch (Exception e){ }
                            }
                        });
                    }
                }catch (Exception ex){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Communicate.showToast(BookPdfViewerActivity.this,"Network error...");
                        }
                    });
                }
            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }


    /**
     * Runs the whole export on a worker thread in three stages. It renders each page of the
     * decrypted PDF to TEM_DIR/<i>.jpeg, tiles those renders onto sheets in IMAGES_DIR/<n>.jpeg
     * (solution-image sheets inserted after the sheet they belong to), then builds the PDF with
     * createPdfbook. pDialog tracks progress through runOnUiThread.
     */
    void print(final int noOfParaOnPage){
        this.noOfParaOnPage=noOfParaOnPage;
        printImage=false;
        matchedImageFilesBookPrinting.clear();
        // 0 means the default of three pages per sheet, which is also the largest value the column
        // dialog allows.
        if(this.noOfParaOnPage==0){
            this.noOfParaOnPage=3;
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Getting files, Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.show();

        new Thread(new Runnable() {
            public void run() {
                    /* Create pdf file */
                PdfiumCore pdfiumCore = new PdfiumCore(BookPdfViewerActivity.this);
                String FILE=AppController.FILE;
                try {
                    // Decrypts again and writes the plain PDF to AppController.FILE, because
                    // Pdfium opens a file descriptor, not a byte array. clearDirectories deletes
                    // that file after a successful export.
                    byte[] b=decrypt();
                    File pdf = new File(FILE);
                    if (!pdf.exists()) {
                        pdf.createNewFile();
                    }
                    FileOutputStream fileOutputStream=new FileOutputStream(pdf);
                    fileOutputStream.write(b);
                    File f = new File(FILE);
                    ParcelFileDescriptor fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfDocument pdfDocument = pdfiumCore.newDocument(fd);
                    // Counts all pages of the full decrypted document, so export always covers the
                    // whole book, not just the preview list.
                    int pagecount = pdfiumCore.getPageCount(pdfDocument);
                    File dir=new File(AppController.TEM_DIR);
                    if(!dir.exists()){
                        dir.mkdir();
                    }
                    for(int i=0;i<pagecount;i++) {/*different mobile may have different page width or height,care should be taken here*/
                        pdfiumCore.openPage(pdfDocument, i);
                        // Render width is one n-th of 1695 px so that n renders fit side by side
                        // on a sheet: n=3 gives 565, n=2 gives 847, n=1 gives 1695. The height is
                        // fixed at 2496 px.
                        int width = 1695/ BookPdfViewerActivity.this.noOfParaOnPage;
                        int height = 2496;
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        File file = new File(dir, i + ".jpeg");
                        file.createNewFile();
                        FileOutputStream fileOutputStream1 = new FileOutputStream(file.getAbsolutePath());
                        pdfiumCore.renderPageBitmap(pdfDocument, bmp, i, 0, 0, width, height);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream1);/*compress it into JPEG format*/
                        final int finalJ = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer percent of pages rendered: page 10 of 40 gives 25.
                                pDialog.setProgress(finalJ * 100 / pagecount);
                            }
                        });
                        fileOutputStream1.flush();
                        fileOutputStream1.close();
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    pdfiumCore.closeDocument(pdfDocument);
                /*Create image file white edge separation*/
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.setMessage("Creating files, Please wait...");
                            pDialog.setProgress(0);
                        }
                    });
                    // count is the number of renders placed on the current sheet, 1 to 3, and is
                    // reset to 0 when the sheet is written.
                    int count = 0;
                    Canvas canvas = null;
                    boolean createImage = false;
                    Bitmap bm = null;
                    File folder = new File(dir.getAbsolutePath());
                    // The loop length comes from this listing while files are opened by index as
                    // i.jpeg, so TEM_DIR must hold exactly the files 0 to pagecount-1.
                    // clearTempDir empties it after each run.
                    File[] listOfFiles = folder.listFiles();
                    // Sequential, 0-based output name in IMAGES_DIR, shared with
                    // createSolutionImage so solution sheets are numbered right after the sheet
                    // that referenced them.
                    int fileName = 0;

                    for (int i = 0; i < listOfFiles.length; i++) {
                        count++;
                        if (count < 4) {
                            if (count == 1) {
                                File file = new File(folder.getAbsolutePath() + "/" + i + ".jpeg");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                // Each sheet is 1785 × 2526 px in ARGB_4444, which takes 2 bytes
                                // per pixel: about 9 MB instead of about 18 MB at ARGB_8888.
                                bm = Bitmap.createBitmap(1785, 2410 + 90 + 26, Bitmap.Config.ARGB_4444);
                                canvas = new Canvas(bm);
                                canvas.drawColor(Color.WHITE);
                                // The first render goes at x=22; the next ones go at width+15 and
                                // 2×width+15. For n=3 (width 565) that is x=22, 580 and 1145, and
                                // the last one ends at 1710, inside the 1785 px sheet.
                                canvas.drawBitmap(bitmap, 22, 10, null);

                                for (String name : imageFiles) {
                                    // Collects full paths of the images for real page i+1, but
                                    // skips the cover "_1_1", which createPdfbook puts on the
                                    // front page.
                                    if (name.contains("_"+(i+1)+"_") && !name.equals("_1_1")) {
                                        matchedImageFilesBookPrinting.add(baseUrl+name);
                                    }
                                }

                                // A sheet closes after its first render when n=1, or when this is
                                // the last page, so an odd final page still gets written.
                                if (BookPdfViewerActivity.this.noOfParaOnPage == 1 || i == listOfFiles.length-1) {
                                    createImage = true;
                                    if (matchedImageFilesBookPrinting.size() > 0) {
                                        printImage=true;
                                    }
                                }
                            }
                            if (count == 2) {
                                File file = new File(folder.getAbsolutePath() + "/" + i + ".jpeg");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                canvas.drawBitmap(bitmap, bitmap.getWidth() + 15, 10, null);

                                for (String name : imageFiles) {
                                    if (name.contains("_"+(i+1)+"_") && !name.equals("_1_1")) {
                                        matchedImageFilesBookPrinting.add(baseUrl+name);
                                    }
                                }

                                // With n=2 the sheet closes here, and it also closes early on the
                                // last page when n=3.
                                if (BookPdfViewerActivity.this.noOfParaOnPage == 2 || i == listOfFiles.length-1) {
                                    createImage = true;
                                    if (matchedImageFilesBookPrinting.size() > 0) {
                                        printImage=true;
                                    }
                                }
                            }
                            if (count == 3) {
                                File file = new File(folder.getAbsolutePath() + "/" + i + ".jpeg");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                canvas.drawBitmap(bitmap, bitmap.getWidth() * 2 + 15, 10, null);
                                for (String name : imageFiles) {
                                    if (name.contains("_"+(i+1)+"_") && !name.equals("_1_1")) {
                                        matchedImageFilesBookPrinting.add(baseUrl+name);
                                    }
                                }

                                // Only n=3 reaches a third render, because smaller values close
                                // the sheet and reset count first.
                                if (BookPdfViewerActivity.this.noOfParaOnPage == 3) {
                                    createImage = true;
                                    if (matchedImageFilesBookPrinting.size() > 0) {
                                        printImage=true;
                                    }
                                }
                            }

                            // Writes the finished sheet at JPEG quality 100 as the next numbered
                            // file, then resets count and canvas so the next render starts a new
                            // sheet. The visible page numbers in the exported PDF come from
                            // createPageNo.
                            if (createImage) {
                                if (bm != null) {
                                    File fDir = new File(AppController.IMAGES_DIR);
                                    if (!fDir.exists()) {
                                        fDir.mkdir();
                                    }
                                    File fimage = new File(fDir + "/" + fileName + ".jpeg");
                                    fimage.createNewFile();
                                    Bitmap bitmap = Bitmap.createBitmap(100, 100, bm.getConfig());
                                    final Canvas c = new Canvas(bitmap);
                                    Paint paint = new Paint();
                                    paint.setTextSize(18);
                                    paint.setColor(ContextCompat.getColor(BookPdfViewerActivity.this, R.color.colorBlack));
                                    c.drawText("Page " + (fileName + 1), 0, 0, paint);
                                    canvas.drawBitmap(bitmap, bm.getWidth() / 2, bm.getHeight() + 50, null);
                                    FileOutputStream fileOutputStream1 = new FileOutputStream(fimage.getAbsolutePath());
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream1);/*compress it into JPEG format*/
                                    fileOutputStream1.flush();
                                    fileOutputStream1.close();
                                    fileName++;
                                } else {
                                    Log.e("BOOKREADER", "run: bm is null");
                                }
                                createImage = false;
                                count = 0;
                                canvas = null;
                            }
                            // pages for the solution images
                            if(printImage){
                                // Appends the solution sheets for the pages just written and
                                // returns the next free file number, so the numbering stays
                                // continuous.
                                fileName=createSolutionImage(fileName);
                                printImage=false;
                            }

                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is the integer percent of renders placed, based on
                                    // the directory listing size.
                                    pDialog.setProgress(finalI * 100 / listOfFiles.length);
                                }
                            });
                        }
                    }
                    //clear temp directory
                    clearTempDir();
                    // On success the composed sheets and the plain PDF copy are deleted. On
                    // failure the partial export file is deleted so no incomplete book stays in
                    // EXPORT_BOOKS.
                    if(createPdfbook()){
                        //clear image and file directory
                        clearDirectories();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                                gotoManagerDialog();
                            }
                        });

                    }
                    else{
                        File file = new File(AppController.EXPORT_BOOKS + "/" + book.getHeading() + ".pdf");
                        if (file.exists()) {
                            file.delete();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }

                } catch (Exception e1) {
                    // Any failure in the stages, including a null from decrypt, ends here: the
                    // progress dialog is cancelled and the exception message is shown as a toast.
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null) {
                                pDialog.cancel();
                            }
                            Communicate.showToast(BookPdfViewerActivity.this,e1.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Decrypts each collected solution image and tiles up to four per sheet in a 2×2 grid. It
     * writes each sheet to IMAGES_DIR starting at fileName, and returns the next free number. With
     * an empty list it writes nothing and returns fileName unchanged. The list is cleared at the
     * end so the next page sheet collects its own images.
     */
    int createSolutionImage(int fileName) throws IOException {
        int count=0;
        Bitmap bm = null;
        Canvas canvas = null;
        boolean createImage=false;
        Cryptography c=new Cryptography();
        String key=book.getInstitute_id()+"_BOOK_KEY_PLACEHOLDER";
        for(int i=0;i<matchedImageFilesBookPrinting.size();i++) {
            if (count < 4) {

                if (count == 0) {
                    // Same 1785 × 2526 ARGB_4444 sheet as the page sheets; a new one is started
                    // whenever count is back at 0.
                    bm = Bitmap.createBitmap(1785, 2526, Bitmap.Config.ARGB_4444);
                    canvas = new Canvas(bm);
                    canvas.drawColor(Color.WHITE);
                    byte[] decodedString=c.getImagedata(matchedImageFilesBookPrinting.get(i),key);
                    // Each image is scaled, without filtering, to half the sheet minus 15 px,
                    // which is 877 × 1248 px. The four slots are at (22,10), (892,10), (22,1258)
                    // and (899,1258).
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString)), bm.getWidth() / 2 - 15, bm.getHeight() / 2 - 15, false);
                    canvas.drawBitmap(bitmap, 22, 10, null);
                    // If this image is the last one, the sheet is written now even though only one
                    // slot is filled.
                    if (i == matchedImageFilesBookPrinting.size()-1) {
                        createImage = true;
                    }
                }
                if (count == 1) {
                    byte[] decodedString=c.getImagedata(matchedImageFilesBookPrinting.get(i),key);
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString)), bm.getWidth() / 2 - 15, bm.getHeight() / 2 - 15, false);
                    canvas.drawBitmap(bitmap, bitmap.getWidth() + 15, 10, null);
                    if (i == matchedImageFilesBookPrinting.size()-1) {
                        createImage = true;
                    }
                }

                if (count == 2) {
                    byte[] decodedString=c.getImagedata(matchedImageFilesBookPrinting.get(i),key);
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString)), bm.getWidth() / 2 - 15, bm.getHeight() / 2 - 15, false);
                    canvas.drawBitmap(bitmap, 22, bitmap.getHeight()+10, null);
                    if (i == matchedImageFilesBookPrinting.size()-1) {
                        createImage = true;
                    }
                }

                if (count == 3) {
                    byte[] decodedString=c.getImagedata(matchedImageFilesBookPrinting.get(i),key);
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString)), bm.getWidth() / 2 - 15, bm.getHeight() / 2 - 15, false);
                    canvas.drawBitmap(bitmap, bitmap.getWidth() + 22, bitmap.getHeight()+10, null);
                    createImage = true;
                }
                // Incremented after drawing, so count 0 to 3 selects the slot; the 4th image or
                // the last one triggers the write below.
                count++;
                if (createImage) {
                    if (bm != null) {
                        File fDir = new File(AppController.IMAGES_DIR);
                        if (!fDir.exists()) {
                            fDir.mkdir();
                        }
                        File fimage = new File(fDir + "/" + fileName + ".jpeg");
                        fimage.createNewFile();
                        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight() - 60, bm.getConfig());
                        final Canvas cav = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setTextSize(22);
                        paint.setColor(ContextCompat.getColor(this, R.color.colorBlack));
                        cav.drawText("Page " + (fileName + 1), 0, 0, paint);
                        canvas.drawBitmap(bitmap, bm.getWidth() / 2, bm.getHeight()-10, null);
                        FileOutputStream fileOutputStream1 = new FileOutputStream(fimage.getAbsolutePath());
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream1);/*compress it into JPEG format*/
                        fileOutputStream1.flush();
                        fileOutputStream1.close();
                        fileName++;
                    } else {
                        Log.e("BOOKREADER", "run: bm is null");
                    }
                    createImage = false;
                    count = 0;
                    canvas = null;
                }
            }
        }
        matchedImageFilesBookPrinting.clear();

        return fileName;
    }

    /**
     * Deletes the renders in TEM_DIR but keeps the directory; any exception is ignored so export
     * can go on to createPdfbook.
     */
    void clearTempDir(){
        try{
            File tempDir=new File(AppController.TEM_DIR);
            deleteFolderContent(tempDir);
        }catch (Exception e){

        }

    }

    /**
     * Deletes only the direct children, and does nothing if the path is not a directory. A
     * non-empty subdirectory would stay, because File.delete fails on a non-empty directory.
     */
    void deleteFolderContent(File tempDir){
        if(tempDir.isDirectory()){
            String[] children = tempDir.list();
            for (int i = 0; i < children.length; i++){
                new File(tempDir, children[i]).delete();
            }
        }
    }

    /**
     * Builds the export PDF. It starts with the decrypted cover at full A4 and zero margins, then
     * adds one watermarked, page-numbered image per file in IMAGES_DIR, in numeric order. It
     * returns false, after cancelling the progress dialog and showing a toast, if anything throws.
     */
    boolean createPdfbook() throws IOException, DocumentException {
        boolean status=true;
        Document document = new Document();
        document.setMargins(0,0,0,0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.setMessage("Creating book, Please wait...");
                pDialog.setProgress(0);
            }
        });
        try {
            // Any existing export with the same heading is replaced; the user has already
            // confirmed this in fileAlredayExists.
            File file = new File(AppController.EXPORT_BOOKS + "/" + book.getHeading() + ".pdf");
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }
            PdfWriter pdfWriter=PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
            document.open();

            //add front cover image from storage
            File coverImage=new File(baseUrl+"_1_1");
            // The cover is the "_1_1" file in the book directory. It is decrypted with the same
            // institute key, scaled to the A4 size in points (595 × 842), and added as the first
            // page only if it exists.
            if(coverImage.exists()) {
                Cryptography c=new Cryptography();
                String key=book.getInstitute_id()+"_BOOK_KEY_PLACEHOLDER";
                byte[] decodedString=c.getImagedata(coverImage.getAbsolutePath(),key);
                Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString)), (int) PageSize.A4.getWidth(), (int) PageSize.A4.getHeight(), false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(stream.toByteArray());
                image.scaleToFit(595, 842);//pdfsize A4
                document.add(image);
                stream.flush();
                stream.close();
            }

            // iText applies new margins from the next page, so the cover keeps zero margins and
            // the content pages get these.
            document.setMargins(20,10,5,5);
            File images=new File(AppController.IMAGES_DIR);
            File[] files=images.listFiles();
            // Files are loaded as i.jpeg by index up to the listing size, so IMAGES_DIR must hold
            // only files 0 to n-1 from this run; clearDirectories empties it after success.
            for(int i=0;i<files.length;i++){
                com.itextpdf.text.Image pdfImage=com.itextpdf.text.Image.getInstance(images.getAbsolutePath()+"/"+i+".jpeg");
                // A 1785 × 2526 sheet fitted into 565 × 800 comes out about 565 × 799.5, because
                // the width is the tighter limit.
                pdfImage.scaleToFit(565,800);
                PdfContentByte cb = pdfWriter.getDirectContentUnder();
                // Content pages are numbered from 1, not counting the cover, and the watermark
                // text is the institute name.
                document.add(getWatermarkedImage(cb, pdfImage,book.getInstitute_name(),(i+1)));
                final int finalI = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.setProgress(finalI * 100 / files.length);
                    }
                });
            }

            document.close();
            status=true;
        }catch (Exception e){
            status=false;
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.cancel();
                    Communicate.showToast(BookPdfViewerActivity.this,e.getMessage());
                }
            });

        }
        return status;
    }

    /**
     * Draws the image into a template of its own scaled size, then draws the watermark text over
     * it. The text is centred, turned 30 degrees, in light grey with alpha 150 of 255, and sized
     * by getMaxFontSize to about 565 points wide. The result is wrapped as an image and passed to
     * createPageNo for the page number.
     */
    public com.itextpdf.text.Image getWatermarkedImage(PdfContentByte cb, com.itextpdf.text.Image img, String watermark,int page) throws DocumentException, IOException, NullPointerException {


        float width = img.getScaledWidth();

        float height = img.getScaledHeight();
        PdfTemplate template = cb.createTemplate(width, height);
        // The matrix (width, 0, 0, height, 0, 0) stretches the unit-square image over the whole
        // template.
        template.addImage(img, width, 0, 0, height, 0, 0);

        Font fd = new Font();
        fd.setColor(new BaseColor(199, 199, 199,150));
        float size = getMaxFontSize(BaseFont.createFont(), watermark, 565, 822);
        fd.setSize(size);
        ColumnText.showTextAligned(template, Element.ALIGN_CENTER,
                new Phrase(watermark, fd),width/2,height/2, 30);
        com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(template);
        image.scaleToFit(width, height);
        return  createPageNo(cb,image,page);
    }

    /**
     * Raises the size in 0.1 pt steps until the text is at least width points wide, then lowers it
     * until the glyph height fits in height. Because the width is linear in size, text 5 points
     * wide at size 1 stops near 113 pt. Empty or null text returns 0.
     */
    private float getMaxFontSize(BaseFont bf, String text, int width, int height) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        // Calculate width based on font size
        float fontSize = 0.1f;
        // The loop stops at the first size that reaches the width, so the text can be up to one
        // step wider than width.
        while (bf.getWidthPoint(text, fontSize) < width) {
            fontSize += 0.1f;
        }

        // Calculate height based on font size
        float heightSize = measureHeight(bf, text, fontSize);
        while (heightSize > height) {
            fontSize -= 0.1f;
            heightSize = measureHeight(bf, text, fontSize);
        }

        return fontSize;
    }

    /**
     * Ascent minus descent gives the vertical extent of the text's glyphs at this size.
     */
    public static float measureHeight(BaseFont baseFont, String text, float fontSize){
        float ascend = baseFont.getAscentPoint(text, fontSize);
        float descend = baseFont.getDescentPoint(text, fontSize);
        return ascend - descend;
    }

    /**
     * Redraws the watermarked image squeezed to height-30, starting at the bottom, so a 30-unit
     * band stays empty at the top. It then writes "Page n" in 11 pt black centred at x=width/2,
     * y=10. For a 565 × 799.5 image, the page is drawn 769.5 high.
     */
    com.itextpdf.text.Image createPageNo(PdfContentByte cb,
                                         com.itextpdf.text.Image img, int page) throws DocumentException {

        float width = img.getScaledWidth();

        float height = img.getScaledHeight();
        PdfTemplate template2 = cb.createTemplate(width,height);
        template2.addImage(img, width, 0, 0, height-30, 0, 0);

        Font font = new Font();
        font.setColor(BaseColor.BLACK);
        font.setSize(11f);
        ColumnText.showTextAligned(template2, Element.ALIGN_BOTTOM, new Phrase("Page "+page, font),width/2, 10, 0);
        com.itextpdf.text.Image finalImage = com.itextpdf.text.Image.getInstance(template2);
        finalImage.scaleToFit(width, height);
        return finalImage;
    }

    /**
     * Deletes the composed sheets and the plain PDF copy written by print. It runs only after
     * createPdfbook succeeds, and exceptions are only logged.
     */
    void clearDirectories(){
        try {
            File img=new File(AppController.IMAGES_DIR);
            deleteFolderContent(img);
            File file=new File(AppController.FILE);
            if(file.exists()){
                file.delete();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled. "Goto Manager" opens ExportedbookActivity on top of this
     * viewer, and "Dismiss" stays in the viewer.
     */
    void gotoManagerDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Book created successfully.");
        alert.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setPositiveButton("Goto Manager", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                startActivity(new Intent(BookPdfViewerActivity.this, ExportedbookActivity.class)
                );
            }
        });
        alert.show();
    }
}
