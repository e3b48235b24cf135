/*
 * Displays one news item, received as a serialized extra, in a WebView under a collapsing header
 * image, with tag groups for categories and keywords and a bottom bar for font size, saving and
 * sharing. onCreate renders the fields already held in the News object, then calls
 * getNewsDescription. processResponse routes the reply by its request tag to a parser that runs on
 * a new thread and posts UI work back through runOnUiThread. A paid item raises purchaseDialog,
 * which pays from the wallet or through PaymentActivity, and each successful payment path calls
 * getNewsDescription again. The font index is shared by the bottom bar, SharedPref and every HTML
 * render.
 */
package com.bm.thetrickcentre;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.sqlite.NewsDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONObject;

/**
 * Implements IWebService so that WebService.makeWebServiceCall can hand replies back through
 * processResponse and processErrorResponse.
 */
public class NewsViewActivity extends AppCompatActivity implements IWebService{

    News news;
    WebView browser;
    TagGroup categories, keyWords;
    String categoriesString = "";
    ImageView storyThumbnail;
    /**
     * Set only by the Picasso callbacks, so it stays false while the image is loading, after a
     * load error, or when the header is hidden, and a click then shows a toast instead of opening
     * the viewer.
     */
    boolean isImageAvaliable;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private BottomBar mBottomBar;
    /**
     * Font sizes in pixels read from resources; webFontValuesIndex selects the body size, and the
     * heading is rendered two pixels larger.
     */
    int[] webFontValues;
    int webFontValuesIndex;
    /**
     * Written by the description reply before purchaseDialog is posted, so the dialog's Purchase
     * button chooses the wallet or the browser path from the latest server answer.
     */
    boolean isSufficientWallet = false;
    /**
     * Request code that onActivityResult uses to recognise a return from PaymentActivity.
     */
    final int WEB_PURCHASE = 0;
    /**
     * Read from the "goToDashboard" extra and used by onBackPressed.
     */
    boolean gotoDahsboard = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        webFontValues=getResources().getIntArray(R.array.web_font_values);
        // The code treats "ND" as an unset key, so index 1 is stored first and the parseInt below
        // always receives a numeric string.
        if(SharedPref.getValueFromSharedPreference(getApplicationContext(),"webFontValuesIndex").equals("ND")){
            SharedPref.SetValueInSharedPreference(this,"webFontValuesIndex","1");
        }
        webFontValuesIndex = Integer.parseInt(SharedPref.getValueFromSharedPreference(getApplicationContext(), "webFontValuesIndex"));

        Intent i = getIntent();
        news = (News) i.getSerializableExtra("news");
        // The boolean defaults to true when the extras lack "goToDashboard".
        gotoDahsboard = i.getExtras().getBoolean("goToDashboard", true);

        storyThumbnail = (ImageView) findViewById(R.id.storyThumbnail);
        storyThumbnail.setClickable(true);

        // The header image loads only when the item has a thumbnail name and the "loadimages"
        // preference is not "false"; otherwise the view is hidden and isImageAvaliable stays
        // false.
        if(!news.getThumbnail().equals("") &&  !SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false")){
            Picasso
                .with(this)
                .load(AppController.NEWS_IMAGE_URL+news.getThumbnail())
                .error(R.drawable.ic_nothumbnail)
                .into(storyThumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        BitmapDrawable drawable = (BitmapDrawable) storyThumbnail.getDrawable();
                        isImageAvaliable = true;
                        if (drawable != null) {
                            Bitmap bitmap = drawable.getBitmap();

                            // The dominant colour of the loaded bitmap tints both the collapsed
                            // toolbar scrim and the status bar; any exception here is printed and
                            // the default colours remain.
                            Palette palette = new Palette.Builder(bitmap).generate();
                            Palette.Swatch swatch = palette.getDominantSwatch();

                            try{
                                collapsingToolbarLayout.setContentScrimColor(swatch.getRgb());
                                changeStatusBarColor(swatch.getRgb());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        isImageAvaliable = false;
                    }
                });
        }else{
            storyThumbnail.setVisibility(View.GONE);
        }

        storyThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isImageAvaliable){
                    Intent intent=new Intent(NewsViewActivity.this,ImageViewActivity.class);
                    intent.putExtra("path",AppController.NEWS_IMAGE_URL+news.getThumbnail());
                    intent.putExtra("name", news.getHeading());
                    // On Lollipop and later, the thumbnail is shared with ImageViewActivity under
                    // the transition name "image".
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> pair=new Pair<>(((View)storyThumbnail),"image");
                        ActivityOptionsCompat transaction= ActivityOptionsCompat.makeSceneTransitionAnimation(NewsViewActivity.this,pair);
                        startActivity(intent, transaction.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }else{
                    Communicate.showToast(NewsViewActivity.this, "No image avaliable");
                }
            }
        });

        keyWords = (TagGroup) findViewById(R.id.keywords);
        categories = (TagGroup) findViewById(R.id.categories);
        browser = (WebView) findViewById(R.id.webview);
        browser.getSettings().setDefaultFontSize(18);
        browser.getSettings().setJavaScriptEnabled(true);

        // The same "loadimages" preference also stops the WebView from fetching images embedded in
        // the article HTML.
        if(SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false")){
            browser.getSettings().setLoadsImagesAutomatically(false);
        }

        // Titles are joined with a trailing comma, which removeLastChar then strips: categories A
        // and B give "A,B," and then "A,B", which splits into the tags [A, B].
        for (Categories category : news.getCategories()) {
            categoriesString += category.getCategoryTitle() + ",";
        }

        categoriesString = Communicate.removeLastChar(categoriesString.trim());
        categories.setTags(categoriesString.split(","));

        browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='author'>" + news.getDate() + "<span style='float:right'>" + news.getInstitute_name() + "</span></div><div id='heading'><b>" + news.getHeading() + "</b></div>" + news.getDescription(), (webFontValues[webFontValuesIndex]+2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
        browser.setWebChromeClient(new WebChromeClient());

        // The bar is attached in shy mode to the nested scroll view and restores its selected tab
        // from savedInstanceState.
        mBottomBar = BottomBar.attachShy((CoordinatorLayout) findViewById(R.id.myCoordinator), findViewById(R.id.nestedScrollView), savedInstanceState);
        mBottomBar.useFixedMode();
        mBottomBar.useDarkTheme();
        mBottomBar.setActiveTabColor("#ffffff");
        // Tab 3 is Share, so without the counter below, setting this default would share the
        // article as soon as the screen opens.
        mBottomBar.setDefaultTabPosition(3);
        mBottomBar.setItems(
            new BottomBarTab(R.drawable.ic_plus, "Aa+"),
            new BottomBarTab(R.drawable.ic_minus, "Aa-"),
            new BottomBarTab(R.drawable.ic_save, "Save"),
            new BottomBarTab(R.drawable.ic_share, "Share")
        );

        mBottomBar.setOnTabClickListener(new OnTabClickListener() {
            // the first selection event is ignored
            int i = 0;

            @Override
            public void onTabSelected(int position) {
                // The counter only grows and is never reset, so every selection after the first
                // one is handled.
                if(i!=0) {
                    switch (position) {
                        case 0:
                            // The index grows only while it is below the last array position and
                            // shrinks only while above 0. Each change is persisted, so the chosen
                            // size carries over to the next article, and the page is rebuilt at
                            // the new size.
                            if(webFontValuesIndex!=webFontValues.length-1){
                               webFontValuesIndex++;
                               SharedPref.SetValueInSharedPreference(NewsViewActivity.this,"webFontValuesIndex",webFontValuesIndex+"");
                               browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='author'>" + news.getDate() + "<span style='float:right'>" + news.getInstitute_name() + "</span></div><div id='heading'><b>" + news.getHeading() + "</b></div>" + news.getDescription(), (webFontValues[webFontValuesIndex]+2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                            }
                            break;
                        case 1:
                            if(webFontValuesIndex!=0){
                                webFontValuesIndex--;
                                SharedPref.SetValueInSharedPreference(NewsViewActivity.this,"webFontValuesIndex",webFontValuesIndex+"");
                                browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage("<div id='author'>" + news.getDate() + "<span style='float:right'>" + news.getInstitute_name() + "</span></div><div id='heading'><b>" + news.getHeading() + "</b></div>" + news.getDescription(), (webFontValues[webFontValuesIndex]+2) + "", webFontValues[webFontValuesIndex] + ""), "text/html", "UTF-8", null);
                            }
                            break;
                        case 2:
                            // Each tap stores the current News object, including any description
                            // fetched so far, through NewsDbHandler and confirms with a toast.
                            NewsDbHandler db = new NewsDbHandler(NewsViewActivity.this);
                            db.addNews(news);
                            Communicate.showToast(NewsViewActivity.this, "news saved...");
                            break;
                        case 3:
                            // The URL is built the same way as in shareNews, and keeps both
                            // choices in step with the toolbar share action.
                            if(AppController.IS_CUSTOMIZE){
                                Communicate.shareLink(NewsViewActivity.this, AppController.SHARE_URL+"news/"+news.getInstitute_id()+"/"+news.getId());
                            }else{
                                Communicate.shareLink(NewsViewActivity.this, AppController.FRONT_URL+"careerSarthi/news/"+news.getInstitute_id()+"/"+news.getId());
                            }
                            break;
                    }
                }
                i++;
            }

            @Override
            public void onTabReSelected(int position) {
                // Reselection goes through the same handler, so tapping Aa+ several times keeps
                // enlarging the text even though the tab is already selected.
                onTabSelected(position);
            }
        });

        // Called last because the reply writes into browser and keyWords, which must already be
        // bound.
        getNewsDescription();
    }

    /**
     * Does nothing below Lollipop. The system-bar-background flag has to be set for
     * setStatusBarColor to take effect.
     */
    private void changeStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides action_share, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.book_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the share link from the institute id and the news id, using SHARE_URL when
     * IS_CUSTOMIZE is set and FRONT_URL otherwise.
     */
    private void shareNews(){
        if(AppController.IS_CUSTOMIZE){
            Communicate.shareLink(NewsViewActivity.this, AppController.SHARE_URL+"news/"+news.getInstitute_id()+"/"+news.getId());
        }else{
            Communicate.shareLink(NewsViewActivity.this, AppController.FRONT_URL+"careerSarthi/news/"+news.getInstitute_id()+"/"+news.getId());
        }
    }

    /**
     * Wraps an HTML fragment in a full page whose stylesheets, scripts and font are relative paths
     * resolved against the base URL given to loadDataWithBaseURL. The two size arguments are pixel
     * counts passed as strings, while the author line stays fixed at 14px.
     */
    private String getHtmlPage(String html,String headingFontSize,String normalFontSize){
        String page="<html lang='en'>" +
                    "<head><title>Bootstrap Example</title><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1'>" +
                    "<link rel='stylesheet' href='css/bootstrap.min.css'>" +
                    "<link rel='stylesheet' href='css/font-awesome.css'/>" +
                    "<link rel='stylesheet' href='css/build.css'/>" +
                    "<script src='js/jquery-1.11.3.min.js'></script><script src='js/bootstrap.min.js'></script>" +
                    "<style>@font-face { font-family:'Roboto'; src: url('fonts/NotoSansDevanagari-Regular.ttf')}" +
                    ".container {" +
                        "font-family:'Roboto', sans-serif;"+
                        "overflow: hidden !important;" +
                        "padding:0;" +
                        "padding-top:5px;"+
                        "margin:0 10px;"+
                        "font-size:"+ normalFontSize +"px;"+
                        "text-align:justify}" +
                    "div#heading {font-size:"+headingFontSize+"px;margin-bottom:20px}" +
                    "div#author {font-size:14px;margin-bottom:20px;color:#888}" +
                    "div#category {font-size:14px;margin-bottom:5px;color:#888;white-space: nowrap; overflow: hidden; text-overflow: ellipsis;}" +
                "</style></head>" +
                "<body><div class='container'>" + html + "</div></body></html>";

        return page;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the items handled here and defers to the superclass for the rest.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                goUp();
                break;
            case R.id.action_share:
                shareNews();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must either buy the
     * article or leave the screen through Cancel, which finishes the activity.
     */
    public void purchaseDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("This is paid Article. Do you want to purchase?\n\nRs. " + news.getPrice());
        alertDialogBuilder.setPositiveButton("Purchase" ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if(isSufficientWallet) {
                    purchaseFromWallet();
                } else {
                    purchaseFromBrowser();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends the stored mobile number and the news id, with the API key and device headers. The
     * "getNewsDescription" tag routes the reply, and this runs both on create and after a
     * successful purchase.
     */
    private void getNewsDescription(){
        Map<String, String> params = new HashMap<>();
        params.put("mobile" ,SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("contentId", String.valueOf(news.getId()));

        HashMap<String, String> headers =new HashMap<>();
        headers.put("Authorization",SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "getDescription" , headers, params, "getNewsDescription");
    }

    /**
     * Same parameters and headers as getNewsDescription; the "purchaseFromWallet" tag sends the
     * reply to processPurchaseFromWallet.
     */
    private void purchaseFromWallet(){
        Map<String, String> params= new HashMap<>();
        params.put("mobile" ,SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("contentId", String.valueOf(news.getId()));

        HashMap<String, String> headers =new HashMap<>();
        headers.put("Authorization",SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        WebService.makeWebServiceCall(this, AppController.NEWS_URL + "purchaseNews" , headers, params, "purchaseFromWallet");
    }

    /**
     * Opens PaymentActivity for a "news" payment, and onActivityResult receives the result under
     * WEB_PURCHASE.
     */
    private void purchaseFromBrowser(){
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("type", "news");
        i.putExtra("contentId", String.valueOf(news.getId()));
        i.putExtra("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));

        startActivityForResult(i, WEB_PURCHASE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the description is fetched again so the now-paid content can arrive. On
        // cancel the user sees a toast and the screen closes. Other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == WEB_PURCHASE) {
                getNewsDescription();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if(requestCode == WEB_PURCHASE) {
                Communicate.showToast(getApplicationContext(), "transaction failed...");
                finish();
            }
        }
    }

    @Override
    public void processResponse(String response,int mStatusCode,String requestFor){
        if(requestFor.equals("getNewsDescription")){
            processGetNewsDescription(response);
        } else if(requestFor.equals("purchaseFromWallet")){
            processPurchaseFromWallet(response);
        }
    }

    @Override
    public void processErrorResponse(String error,int mStatusCode){
        // Failed calls only pass the status code to AppController.isAuthorized; no toast is shown
        // here.
        AppController.isAuthorized(this, mStatusCode);
    }

    /**
     * Parsing runs on a new thread. Malformed JSON or a missing key falls into the outer catch and
     * shows "Network error...".
     */
    private void processGetNewsDescription(final String response){
        Runnable r=new Runnable(){
            @Override
            public void run(){
                try{
                    final JSONObject obj =new JSONObject(response);
                    // A false "error" flag means the reply carries a "data" object whose "type"
                    // decides the next step.
                    if(!obj.getBoolean("error")){
                        JSONObject data=obj.getJSONObject("data");
                        String type = data.getString("type");

                        if(type.equals("DESCRIPTION")){
                            news.setDescription(data.getString("content"));
                            // Tags are normalised before splitting, so "exam, result,news" becomes
                            // "exam,result,news" and then [exam, result, news].
                            news.setTags(data.getString("tags").replaceAll(", ", ",").split(","));
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    keyWords.setTags(news.getTags());
                                }
                            });
                        } else if(type.equals("INSUFFICIENT_BALANCE")){
                            // The flag is set before the dialog is posted so that the Purchase
                            // click reads this value.
                            isSufficientWallet = false;
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    purchaseDialog();
                                }
                            });
                        } else if(type.equals("SUFFICIENT_BALANCE")) {
                            isSufficientWallet = true;
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    purchaseDialog();
                                }
                            });
                        }

                        // The page is re-rendered for every successful type, including both
                        // balance cases, using whatever description news holds at that moment.
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                browser.loadDataWithBaseURL("file:///android_asset/www/",
                                    getHtmlPage("<div id='author'>" +
                                        news.getDate() +
                                        "<span style='float:right'>" + news.getInstitute_name() +
                                        "</span></div><div id='heading'><b>" + news.getHeading() +
                                        "</b></div>" + news.getDescription(), (webFontValues[webFontValuesIndex] + 2) + "",
                                        webFontValues[webFontValuesIndex] + ""),
                                    "text/html",
                                    "UTF-8",
                                    null);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable(){
                            public void run(){
                                try{
                                    // Shows the server's message; a reply without "message" is
                                    // ignored silently.
                                    Communicate.showToast(NewsViewActivity.this,obj.getString("message"));
                                }catch(Exception e){

                                }
                            }
                        });
                    }
                }catch(Exception e){
                    runOnUiThread(new Runnable(){
                        public void run(){
                            Communicate.showToast(NewsViewActivity.this,"Network error...");
                        }
                    });
                }
            }
        };
        // Each reply starts its own thread, which does not touch views directly.
        new Thread(r).start();
    }

    /**
     * Parses the wallet purchase reply on a new thread, with the same error and toast handling as
     * processGetNewsDescription.
     */
    private void processPurchaseFromWallet(final String response){
        Runnable r=new Runnable(){
            @Override
            public void run(){
                try{
                    final JSONObject obj =new JSONObject(response);
                    if(!obj.getBoolean("error")){
                        String type = obj.getJSONObject("data").getString("type");

                        // PURCHASED and FREE both request the description again, and that reply
                        // then renders the content. Types not listed here do nothing.
                        if(type.equals("PURCHASED") || type.equals("FREE")) {
                            getNewsDescription();
                        } else if(type.equals("INSUFFICIENT_BALANCE")) {
                            // A failed wallet payment falls back to paying through PaymentActivity
                            // without showing the dialog again.
                            isSufficientWallet = false;
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    purchaseFromBrowser();
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable(){
                            public void run(){
                                try{
                                    Communicate.showToast(NewsViewActivity.this,obj.getString("message"));
                                }catch(Exception e){
                                }
                            }
                        });
                    }
                }catch(Exception e){
                    runOnUiThread(new Runnable(){
                        public void run(){
                            Communicate.showToast(NewsViewActivity.this,"Network error...");
                        }
                    });
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void onBackPressed() {
        // Both branches call super.onBackPressed; when gotoDahsboard is true, goUp additionally
        // calls finish.
        if(gotoDahsboard){
            super.onBackPressed();
            goUp();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Only finishes the activity; it is used for the toolbar Up button and by onBackPressed.
     */
    private void goUp(){
        finish();
    }

}
