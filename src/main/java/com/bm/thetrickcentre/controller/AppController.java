/*
 * Serves as the process-wide Application object. At startup it schedules the alarm, fills the
 * static storage paths, creates the log, export, temp, image and cache entries, and chains a crash
 * logger in front of the earlier default handler. The static URL fields are built once, when the
 * class loads, from two system properties. Network calls go through one lazily built Volley queue,
 * which the image loader shares. Push payloads enter notifier, which reads the first JSON object
 * and filters it against locally stored institutes, category relations, languages and education
 * levels before Notify posts anything. The static path helpers depend on onCreate having run
 * first.
 */
package com.bm.thetrickcentre.controller;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bm.thetrickcentre.BookViewActivity;
import com.bm.thetrickcentre.ExamDescriptionActivity;
import com.bm.thetrickcentre.JobActivity;
import com.bm.thetrickcentre.MyInstituteActivity;
import com.bm.thetrickcentre.NewsViewActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.SpllashActivity;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.Education;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.model.Labels;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategories;
import com.bm.thetrickcentre.receiver.AlarmReceiver;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.EducationDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.bm.thetrickcentre.sqlite.NewsDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.DateConverter;
import com.bm.thetrickcentre.utils.GCMWebService;
import com.bm.thetrickcentre.utils.Logger;
import com.bm.thetrickcentre.utils.LruBitmapCache;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the single Application instance in mInstance so static code can reach the request queue.
 * getInstance returns null until onCreate has run.
 */
public class AppController extends Application {

    /**
     * AUTHORITY and PACKAGE_NAME hold the same string value.
     */
    public static final String AUTHORITY = "com.bm.thetrickcentre";
    /**
     * TEM_DIR, IMAGES_DIR, STORAGE_URI, EXPORT_BOOKS, FILE and logFile stay null until onCreate
     * assigns them, so any code reading them must run after the Application has been created.
     */
    public static String TEM_DIR;
    public static String IMAGES_DIR;
    public static String STORAGE_URI;
    public static String EXPORT_BOOKS;
    public static String FILE;
    public static File logFile;
    /**
     * Each base URL comes from a JVM system property when the class loads, with the given
     * fallback. The property must be set before AppController is first touched, because it is read
     * only once.
     */
    public static String FRONT_URL = System.getProperty("thetrickcentre.frontUrl", "https://www.portal.example/");
    /**
     * Every endpoint field below is concatenated from BASE_URL during static initialization.
     * Assigning BASE_URL later at runtime does not change them, so they would each have to be
     * reassigned as well.
     */
    public static String BASE_URL = System.getProperty("thetrickcentre.baseUrl", "https://backend.portal.example/");
    /*
     * Directory suffixes used for this client application.
     */
    public static String EXAM_DIRECTORY = "_exams";
    public static String BOOK_DIRECTORY = "_books";
    public static String SHARE_DIRECTORY = "_share";
    /**
     * The fields ending in index.php/ expect a method name to be appended, as
     * updateUserVersionCode and registerUser do with NEWS_URL.
     */
    public static String PAYMENT_URL = BASE_URL + "api/payment/payment.php";
    public static String NEWS_THUMBNAIL_URL = BASE_URL
            + "institute/uploads/news/thumbnails/";
    public static String NEWS_IMAGE_URL = BASE_URL + "/institute/uploads/news/";
    public static String NEWS_URL = BASE_URL + "api/news/v1/index.php/";
    /**
     * Has the same path as NEWS_URL, but it is a separate field, so changing one leaves the other
     * untouched.
     */
    public static String INSTITUTE_URL = BASE_URL + "api/news/v1/index.php/";
    public static String EXAM_THUMBNAIL_URL = BASE_URL
            + "institute/uploads/exam/thumbnails/";
    public static String EXAM_IMAGE_URL = BASE_URL + "/institute/uploads/exam/";
    public static String EXAM_URL = BASE_URL + "api/exam/v1/index.php/";
    public static String BOOK_THUMBNAIL_URL = BASE_URL
            + "institute/uploads/books/thumbnails/";
    public static String BOOK_SLIDER_URL = BASE_URL
            + "/institute/uploads/books/banners/";
    public static String BOOK_IMAGE_URL = BASE_URL + "/institute/uploads/books/";
    public static String BOOK_URL = BASE_URL + "api/books/v1/index.php/";
    public static String STUDENT_MANAGEMENT = BASE_URL + "api/ins/v1/index.php/";
    public static String STUDENT_MANAGEMENT_INSTITUTE =  BASE_URL+ "api/insStudentMgnt/v1/";
    public static String SM_IMAGE_URL = BASE_URL + "/institute/uploads/module/";
    public static String SM_URL = BASE_URL + "api/modules/v1/index.php/";
    public static String JOB_URL = BASE_URL + "api/job/v1/index.php/";
    public static String OMR_RESULT_URL = BASE_URL + "api/omr/v1/";
    public static String PACKAGE_NAME = "com.bm.thetrickcentre";
    public static boolean IS_CUSTOMIZE = true;
    public static String INSTITUTENICKNAME = "sample-institute/";
    /**
     * Both links start with the front URL. SHARE_URL appends the institute nickname directly.
     * WEB_REGISTER_URL puts studentRegistration/ before the nickname and appends registration
     * after the nickname's trailing slash.
     */
    public static String SHARE_URL = FRONT_URL + INSTITUTENICKNAME;
    public static String WEB_REGISTER_URL = FRONT_URL+"studentRegistration/" + INSTITUTENICKNAME + "registration";
    public static String PRINTING_TYPE="For printing";
    /**
     * Log or request TAG
     */
    public static final String TAG = "EXAMAPP";

    // gcm

    // Google project id
    final static public String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

    public static final String DISPLAY_MESSAGE_ACTION = ".DISPLAY_MESSAGE";

    /**
     * These are intent extra keys for a message body and a notification id. Notify itself stores
     * the id under NotificationId, not under this key.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    /**
     * Sender-Origin Name, not more than 6 char.
     */
    public static final String SMS_ORIGIN = "EXMAPP";

    public static final String OTP_DELIMITER = ":";
    public static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
    public static final String CRYPTO_IV = "CRYPTO_IV_PLACEHOLDER";

    /**
     * Created on first use by getRequestQueue and then reused for every request. getImageLoader
     * builds mImageLoader over this same queue.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Set in onCreate and never cleared, so it holds the live Application for the rest of the
     * process.
     */
    private static AppController mInstance;

    /**
     * Runs once per process, before any activity or receiver code, so the static paths it fills
     * are ready for that code. The storage entries are created here so that later writes can
     * assume they exist.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Schedule the AlarmReceiver alarm
        AlarmReceiver.setAlarm(this);

        //Init instance and storage uri.
        mInstance = this;
        // STORAGE_URI is the external cache root, and createDirIfNotExists resolves its folders
        // beneath it.
        STORAGE_URI = getExternalCacheDir().toString();
        // logFile is created as a plain file named logs, not as a folder, directly inside the
        // external cache directory.
        logFile=  new File(getExternalCacheDir()+"/logs");
        EXPORT_BOOKS = getExternalFilesDir(null) + "/exports";
        // FILE names one fixed file, d.pdf, in the internal cache directory. It is created empty
        // below if it is missing.
        FILE = getCacheDir() + "/d.pdf";
        TEM_DIR = getExternalFilesDir(null) + "/Temp";
        IMAGES_DIR = getExternalFilesDir(null) + "/images";

		/* Creating log file */
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		/* Creating export Storage */
        File export = new File(EXPORT_BOOKS);
        // mkdir creates only the last path segment. The parent comes from getExternalFilesDir,
        // which creates that directory when it returns it.
        if (!export.exists()) {
            export.mkdir();
        }

		/* Creating TEMP Storage */
        File tempDir = new File(TEM_DIR);
        // Uses the same single-level mkdir as the export folder, under the same external files
        // root.
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

		/* Creating IMAGES Storage */
        File imgDir = new File(IMAGES_DIR);
        if (!imgDir.exists()) {
            imgDir.mkdir();
        }

		/* Creating FILE Storage */
        File file = new File(FILE);
        // Creates the empty file if it is absent. An IOException is printed and startup goes on.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Replaces the process-wide default handler. An uncaught exception is printed and logged,
        // then handed to the handler that was installed before, which ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Logging runs first, so the stack trace reaches the log before the earlier
                // handler takes over. A null earlier handler just means nothing is chained.
                handleUncaughtException(thread, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Prints the trace to standard error and passes the full stack text from
     * Log.getStackTraceString to Logger.writeLogs. It runs on the thread that crashed.
     */
    public void handleUncaughtException (Thread thread, Throwable e) {
        e.printStackTrace();
        Logger.writeLogs(Log.getStackTraceString(e));
    }

    /**
     * Returns the instance stored by onCreate. It returns null if called before the Application
     * exists.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built lazily with the application context, so the queue is not tied to any activity's
     * lifetime and one queue serves the whole app.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * getRequestQueue is called first only to make sure mRequestQueue is built, because the loader
     * then reads the field directly. The loader and its LruBitmapCache are created once and reused
     * afterwards.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * Every request gets a 45000 ms timeout with zero retries. It is sent once and fails if no
     * reply arrives within 45 seconds, and the backoff multiplier has no effect without retries. A
     * null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
     * requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        //Adding default retry policy
        req.setRetryPolicy(new DefaultRetryPolicy(45000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    /**
     * Applies the same policy as the tagged overload but always tags with TAG. Every request added
     * this way can therefore be cancelled together through cancelPendingRequests(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req) {
        //Adding default retry policy
        req.setRetryPolicy(new DefaultRetryPolicy(45000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // set the default tag
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request has ever been queued, because the queue is only built on first
     * use. Otherwise it cancels every pending request whose tag equals the argument.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    // HIDE KEYBOARD FROM THE SCREEN
    public static void hideKeyboard(Activity context) {

        // If no view has focus, getCurrentFocus returns null and the resulting exception is
        // swallowed. Calling this without a focused view therefore does nothing.
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

        }

    }

    // this function update user versioncode in our web server.
    public static void updateUserVersionCode(Context context)
    {
        // below user version code is storage in sharedPreference
        if (SharedPref.getValueFromSharedPreference(context, "userVersionCode")
                .equals("ND")) {
            // The code treats the string ND as the not-yet-stored value. On first run it stores
            // the current version, for example 2.3(15).
            SharedPref
                    .SetValueInSharedPreference(context, "userVersionCode", AppController.getVersionCode(context));
        } else if (!SharedPref.getValueFromSharedPreference(context, "userVersionCode").equals(AppController.getVersionCode(context)))
        {
            // After an upgrade the stored value differs, for example 2.3(15) against 2.4(16). The
            // server flag is then removed, so the request below is sent again.
            SharedPref.removeValueFromSharedPreference(context, "userVersionCodeonourserver");
        }
        // The request goes out only while the server flag reads ND, and this method never sets
        // that flag itself.
        if (SharedPref.getValueFromSharedPreference(context,"userVersionCodeonourserver").equals("ND"))
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile",SharedPref.getValueFromSharedPreference(context, "mobile"));
            params.put("versionCode", AppController.getVersionCode(context));
            HashMap<String,String> headers = new HashMap<String, String>();
            headers.put("Authorization",
                    SharedPref.getValueFromSharedPreference(context, "apiKey"));
            headers.put("Deviceid",
                    Utility.getDeviceId(context));
            headers.put("Devicetype",
                    "MOBILE");
            // Uses the same headers as registerUser: the stored apiKey as Authorization, the
            // device id, and a fixed MOBILE device type. The final argument is a label matching
            // the endpoint name.
            GCMWebService.makeWebServiceCall(context,
                    NEWS_URL + "updateUserVersionCode", headers, params,
                    "updateUserVersionCode");
        }

    }


    // returns "versionName(versionCode)", or an empty string if unavailable
    public static String getVersionCode(Context context) {
        // Stays empty if the package lookup fails, so callers get an empty string rather than an
        // exception.
        String value = "";
        try {
            PackageInfo pInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            // For versionName 2.3 and versionCode 15 this yields 2.3(15). That is the exact form
            // updateUserVersionCode compares against the stored value.
            value = version + "(" + verCode + ")";
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return value;
    }// end function


    public static void registerOnGcm(Context context) {
        // Any failure is swallowed, including checkDevice or checkManifest rejecting the device or
        // the manifest, and registration is simply skipped.
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            final String regId = GCMRegistrar.getRegistrationId(context);
            // The server flag is set to false before it is read below. When an id already exists,
            // the isRegisteredOnServer check therefore fails and registerUser re-sends that id on
            // every call.
            GCMRegistrar.setRegisteredOnServer(context, false);
            if (regId.equals("")) {
                // An empty id means the device has no GCM registration yet, so one is requested
                // with SENDER_ID. No server call is made in this branch.
                GCMRegistrar.register(context, AppController.SENDER_ID);
            } else {
                // Device is already registered on GCM, check server.
                if (!GCMRegistrar.isRegisteredOnServer(context)) {
                    AppController.registerUser(context, regId);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the GCM id and the stored mobile number to the updateGcm endpoint under NEWS_URL. It
     * uses the same three headers as updateUserVersionCode.
     */
    public static void registerUser(Context context, String regId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("gcmId", regId);
        params.put("mobile",
                SharedPref.getValueFromSharedPreference(context, "mobile"));
        HashMap<String,String> headers = new HashMap<String, String>();
        headers.put("Authorization",
                SharedPref.getValueFromSharedPreference(context, "apiKey"));
        headers.put("Deviceid",
                Utility.getDeviceId(context));
        headers.put("Devicetype",
                "MOBILE");
        GCMWebService.makeWebServiceCall(context, AppController.NEWS_URL
                + "updateGcm", headers, params, "updateGcm");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files are
        // available before any code loads them. Errors from it are ignored.
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Exception e) {

        }
    }

    /**
     * Only the first object of the JSON array is read, and an empty array does nothing. Any
     * exception, such as a missing key or a number that fails to parse, jumps to the catch at the
     * end, so no notification appears for that payload.
     */
    public static void notifier(Context context, String message) {
        try {
            Log.i("EXAMAPPGCM", message);

            JSONArray jArray = new JSONArray(message);
            if (jArray.length() != 0) {
                // The id is the last five digits of the current time in milliseconds, so a time
                // ending in 04217 gives 4217. Values run from 0 to 99999 and repeat every 100
                // seconds. Notify also reuses this id as the PendingIntent request code.
                String tmpStr = String.valueOf((new Date()).getTime());
                int notificationId = Integer.valueOf(tmpStr.substring(tmpStr
                        .length() - 5));

                JSONObject json_data = jArray.getJSONObject(0);
                // type selects the branch. News, Exam, Book and approveStatus are compared
                // exactly, while job ignores case; any other type is ignored.
                String type = json_data.getString("type");
                if (type.equals("News")) {
                    News news = new News();
                    // Fields are read only when the notification preference is exactly the string
                    // true. Otherwise this branch reads nothing more from the payload.
                    if (SharedPref.getValueFromSharedPreference(context,
                            "notification").equals("true")) {
                        Intent resultIntent = new Intent(context,
                                NewsViewActivity.class);
                        news.setId(json_data.getInt("contentId"));
                        news.setHeading(json_data.getString("contentHeading"));
                        news.setDescription(json_data.getString("contentDescription"));
                        news.setThumbnail(json_data.getString("imageName"));
                        news.setPrice(json_data.getString("contentPrice"));
                        news.setInstitute_id(json_data.getInt("instituteId"));
                        news.setInstitute_name(json_data
                                .getString("instituteName"));
                        news.setDate(DateConverter
                                .getDateString_shortAndSmart(json_data.getString("date")));
                        // The category value is a JSON string that Gson parses into Categories
                        // objects. Language and education are JSON integer lists parsed with one
                        // shared Type.
                        Type objectType = new TypeToken<ArrayList<Categories>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<Categories> categories = gson.fromJson(
                                json_data.getString("category"), objectType);

                        // for language
                        Type languageObjectType = new TypeToken<List<Integer>>() {
                        }.getType();
                        List<Integer> languageList = gson.fromJson(
                                json_data.getString("language"),
                                languageObjectType);
                        List<Integer> educationList = gson.fromJson(
                                json_data.getString("education"),
                                languageObjectType);

                        news.setCategories(categories);

                        // show only announcements matching the selected
                        // categories and the institute visibility.
                        boolean visibilityFlag = false;
                        boolean categoryFlag = false;
                        String categoriesString = "";


                        // For approved, the institute must be stored locally with isApproved equal
                        // to 1. For private, it only needs to be stored locally. Any other value
                        // makes the item visible. For example, instituteId 7 stored with
                        // isApproved 0 fails approved but passes private.
                        if (json_data.getString("visibility").equals("approved")) {

                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == news.getInstitute_id()
                                        && institute.getIsApproved() == 1) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }

                        } else if (json_data.getString("visibility").equals(
                                "private")) {
                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == news.getInstitute_id()) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }
                        } else {
                            visibilityFlag = true;
                        }

                        ArrayList<Integer> relationArray = new ArrayList<Integer>();
                        CategoryDbHandler dbHandler = new CategoryDbHandler(
                                context);
                        List<Relation> myRelation = dbHandler.getAllRelation();
                        if (myRelation != null && myRelation.size() > 0) {
                            for (Relation relation : myRelation) {
                                if (relation.isSelected())
                                    relationArray.add(relation.getId());
                            }
                        }

                        // categoryFlag becomes true if any subcategory of any category is in the
                        // selected stored relations. With no stored relations it stays false, and the
                        // notification is not shown. The break leaves only the inner loop, so
                        // every category title is still appended.
                        for (Categories category : news.getCategories()) {
                            categoriesString = categoriesString
                                    + category.getCategoryTitle() + ", ";

                            SubCategories[] scList = category.getSubCategory();
                            if (myRelation != null && myRelation.size() > 0) {
                                for (int i = 0; i < scList.length; i++) {
                                    if (Relation.containsRelation(myRelation,
                                            category.getCategoryId(),
                                            scList[i].getSubCategoryId())) {
                                        categoryFlag = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // trim removes the space after the last separator, leaving the comma as
                        // the last character handed to removeLastChar. Titles Maths and Science
                        // give Maths, Science, just before this call.
                        categoriesString = Communicate.removeLastChar(categoriesString.trim());
                        // All four checks must pass. && stops at the first false one, so the
                        // language and education tables are read only when visibility and category
                        // already match.
                        if ((visibilityFlag) && (categoryFlag)
                                && isLanguageListed(context, languageList)
                                && isEducationListed(context, educationList)
                                ) {
                            resultIntent.putExtra("news", news);

                            // With CLEAR_TOP alongside NEW_TASK, if NewsViewActivity is already in
                            // the task, the activities above it are closed and it receives this
                            // intent.
                            resultIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            AppController.Notify(context, json_data
                                            .getString("contentHeading"),
                                    categoriesString, resultIntent,
                                    notificationId);
                        }

                    }
                } else if (type.equals("Exam")) {
                    ExamDetails exam = new ExamDetails();
                    if (SharedPref.getValueFromSharedPreference(context,
                            "notification").equals("true")) {
                        Intent resultIntent = new Intent(context,
                                ExamDescriptionActivity.class);
                        // contentId is read as a number and stored as text on ExamDetails.
                        exam.setContentId(String.valueOf(json_data
                                .getInt("contentId")));
                        exam.setContentHeading(json_data
                                .getString("contentHeading"));
                        exam.setImageName(json_data.getString("imageName"));
                        // contentPrice goes through getDouble, so a price of 100 is stored as
                        // 100.0. A non-numeric price throws, and no notification is shown.
                        exam.setContentPrice(String.valueOf(json_data
                                .getDouble("contentPrice")));
                        exam.setInstituteId(json_data.getInt("instituteId"));
                        exam.setInstituteName(json_data
                                .getString("instituteName"));
                        exam.setExamFilePath(json_data
                                .getString("examFilePath"));
                        exam.setExamFileSize(json_data.getInt("examFileSize"));
                        exam.setExplanationFilePath(json_data
                                .getString("explanationFilePath"));
                        exam.setExplanationFileSize(json_data
                                .getInt("explanationFileSize"));

                        Type objectType = new TypeToken<ArrayList<Categories>>() {
                        }.getType();

                        Gson gson = new Gson();

                        // parsing category

                        ArrayList<Categories> categories = gson.fromJson(
                                json_data.getString("category"), objectType);

                        // show only announcements matching the selected
                        // categories and the institute visibility.
                        boolean visibilityFlag = false;
                        boolean categoryFlag = false;
                        String categoriesString = "";


                        // Applies the same three visibility outcomes as the News branch, checked
                        // against exam.getInstituteId().
                        if (json_data.getString("visibility").equals("approved")) {
                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == exam.getInstituteId()
                                        && institute.getIsApproved() == 1) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }
                        } else if (json_data.getString("visibility").equals(
                                "private")) {
                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == exam.getInstituteId()) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }
                        } else {
                            visibilityFlag = true;
                        }

                        ArrayList<Integer> relationArray = new ArrayList<Integer>();
                        CategoryDbHandler dbHandler = new CategoryDbHandler(
                                context);
                        // Only the selected stored relations match. relationArray is not
                        // read afterwards.
                        List<Relation> myRelation = dbHandler.getAllRelation();
                        if (myRelation != null && myRelation.size() > 0) {
                            for (Relation relation : myRelation) {
                                if (relation.isSelected())
                                    relationArray.add(relation.getId());
                            }
                        }

                        // Unlike News, this loop walks the parsed list directly. The joined titles
                        // are also saved on the exam through setCategory.
                        for (Categories category : categories) {
                            categoriesString = categoriesString
                                    + category.getCategoryTitle() + ", ";

                            SubCategories[] scList = category.getSubCategory();
                            if (myRelation != null && myRelation.size() > 0) {
                                for (int i = 0; i < scList.length; i++) {
                                    if (Relation.containsRelation(myRelation,
                                            category.getCategoryId(),
                                            scList[i].getSubCategoryId())) {


                                        categoryFlag = true;
                                        break;
                                    }
                                }
                            }
                        }
                        categoriesString = Communicate.removeLastChar(categoriesString.trim());
                        exam.setCategory(categoriesString);

                        // for language
                        Type languageObjectType = new TypeToken<List<Integer>>() {
                        }.getType();
                        List<Integer> languageList = gson.fromJson(
                                json_data.getString("language"),
                                languageObjectType);
                        List<Integer> educationList = gson.fromJson(
                                json_data.getString("education"),
                                languageObjectType);

                        // Uses the same four-way test as News. Only NEW_TASK is set here, so an
                        // open ExamDescriptionActivity is not cleared, and isanimated false is
                        // passed along with the details.
                        if ((visibilityFlag) && (categoryFlag)
                                && isLanguageListed(context, languageList)
                                && isEducationListed(context, educationList)) {
                            resultIntent.putExtra("details", exam);
                            resultIntent.putExtra("isanimated", false);

                            resultIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppController.Notify(context, json_data
                                            .getString("contentHeading"),
                                    categoriesString, resultIntent,
                                    notificationId);
                        }
                    }
                } else if (type.equals("Book")) {
                    Book book = new Book();
                    if (SharedPref.getValueFromSharedPreference(context,
                            "notification").equals("true")) {
                        Intent resultIntent = new Intent(context,
                                BookViewActivity.class);
                        book.setId(json_data.getInt("contentId"));
                        book.setHeading(json_data.getString("contentHeading"));
                        book.setDescription(json_data.getString("contentDescription"));
                        book.setThumbnail(json_data.getString("imageName"));
                        book.setPrice(json_data.getString("contentPrice"));
                        book.setPdf(json_data.getString("bookPdf"));
                        // bookPdfSize must be an integer or a numeric string. Otherwise getInt
                        // throws and the payload is dropped.
                        book.setPdfSize(json_data.getInt("bookPdfSize"));
                        book.setInstitute_id(json_data.getInt("instituteId"));
                        book.setInstitute_name(json_data
                                .getString("instituteName"));
                        book.setDate(DateConverter
                                .getDateString_shortAndSmart(json_data.getString("date")));

                        // categories parsing

                        Type objectType = new TypeToken<ArrayList<Categories>>() {
                        }.getType();

                        Gson gson = new Gson();

                        ArrayList<Categories> categories = gson.fromJson(
                                json_data.getString("category"), objectType);

                        // categoryString, stored on the book, lists each category title followed
                        // by its subcategory titles. Maths with Algebra and Geometry gives Maths,
                        // Algebra, Geometry, and replaceAll then strips the final comma and space.
                        String categoryString = "";
                        for (Categories category : categories) {
                            categoryString = categoryString
                                    + category.getCategoryTitle() + ", ";
                            SubCategories[] scList = category.getSubCategory();
                            for (int i = 0; i < scList.length; i++) {
                                categoryString = categoryString
                                        + scList[i].getSubCategoryTitle()
                                        + ", ";
                            }
                        }

                        book.setCategories(categoryString.replaceAll(", $", ""));

                        book.setKeywords(json_data.getString("keywords"));
                        book.setPreview_pages(json_data
                                .getString("preview_pages"));
                        book.setPublishing_date(json_data
                                .getString("publishingDate"));
                        // langPreference is stored here as raw text. It is parsed again below as a
                        // JSON integer list for the language check.
                        book.setLanguage(json_data.getString("langPreference")
                        );

                        // show only announcements matching the selected
                        // categories and the institute visibility.
                        boolean visibilityFlag = false;
                        boolean categoryFlag = false;
                        // categoriesString is a second list of category titles only, used as the
                        // notification text. It is kept separate from categoryString above.
                        String categoriesString = "";

                        if (json_data.getString("visibility").equals("approved")) {
                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == book.getInstitute_id()
                                        && institute.getIsApproved() == 1) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }
                        } else if (json_data.getString("visibility").equals(
                                "private")) {
                            InstituteDbHandler db = new InstituteDbHandler(
                                    context);
                            for (Institute institute : db.getAllInstitutess()) {
                                if (institute.getId() == book.getInstitute_id()) {
                                    visibilityFlag = true;
                                    break;
                                }
                            }
                        } else {
                            visibilityFlag = true;
                        }


                        ArrayList<Integer> relationArray = new ArrayList<Integer>();
                        CategoryDbHandler dbHandler = new CategoryDbHandler(
                                context);
                        List<Relation> myRelation = dbHandler.getAllRelation();
                        if (myRelation != null && myRelation.size() > 0) {
                            for (Relation relation : myRelation) {
                                if (relation.isSelected())
                                    relationArray.add(relation.getId());
                            }
                        }

                        for (Categories category : categories) {
                            categoriesString = categoriesString
                                    + category.getCategoryTitle() + ", ";

                            SubCategories[] scList = category.getSubCategory();
                            if (myRelation != null && myRelation.size() > 0) {
                                for (int i = 0; i < scList.length; i++) {
                                    if (Relation.containsRelation(myRelation,
                                            category.getCategoryId(),
                                            scList[i].getSubCategoryId())) {


                                        categoryFlag = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // for language
                        Type languageObjectType = new TypeToken<List<Integer>>() {
                        }.getType();
                        List<Integer> languageList = gson.fromJson(
                                json_data.getString("langPreference"),
                                languageObjectType);

                        categoriesString = Communicate.removeLastChar(categoriesString.trim());
                        // Books are filtered on visibility, category and language only; no
                        // education list is read for them.
                        if ((visibilityFlag) && (categoryFlag)
                                && isLanguageListed(context, languageList)) {


                            resultIntent.putExtra("book", book);
                            resultIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            AppController.Notify(context, json_data
                                            .getString("contentHeading"),
                                    categoriesString, resultIntent,
                                    notificationId);
                        }

                    }
                }
                else if(type.equalsIgnoreCase("job"))
                {
                    /*
                                THIS ELSE IF PART TO MAKE NOTIFICATION FOR PROVIDED INFO ABOUT JOB
                                 */

                    Gson gson = new Gson();
                    // category collects the titles joined with commas and keeps the trailing
                    // comma, for example Maths,Science, for two categories.
                    String category = "";

                    // Like the other content types, it notifies only while the "notification"
                    // preference is "true".
                    Intent resultIntent = new Intent(context,JobActivity.class);

                    Jobs jobs = new Jobs();

                    jobs.setId(json_data.getInt("contentId"));
                    jobs.setJobTitle(json_data.getString("contentTitle"));
                    jobs.setPostName(json_data.getString("contentPostName"));
                    jobs.setDetails(json_data.getString("contentDescription"));
                    // An empty age string is stored as 0. Any other text must parse as an int, or
                    // the whole payload is dropped.
                    if(json_data.getString("minAge").equals(""))
                    {jobs.setMinAge(0);}
                    else {
                        jobs.setMinAge(Integer.parseInt(json_data.getString("minAge")));
                    }
                    if(json_data.getString("maxAge").equals(""))
                    {jobs.setMaxAge(0);}
                    else {
                        jobs.setMaxAge(Integer.parseInt(json_data.getString("maxAge")));
                    }
                    Log.e("EXAMAPP", "notifier: before 1 notify if");
                    jobs.setExamDate(json_data.getString("endDate"));
                    jobs.setStartDate(json_data.getString("examDate"));
                    jobs.setApplicationFees(json_data.getString("jobFees"));

                    /*
                    FOR CONVERT PASSED STRING OF LABEL TO LIST
                     */
                    String labels = json_data.getString("labels");
                    String[] label;
                    // split works on commas without trimming. a,b gives two labels, a, b leaves a
                    // leading space on the second, and an empty string gives one empty label.
                    label = labels.split(",");
                    List<Labels> labelList = new ArrayList<Labels>();
                    for(int i = 0;i<label.length;i++)
                    {
                        Labels labels1 = new Labels();
                        labels1.setLabel(label[i]);
                        labelList.add(labels1);
                    }
                    jobs.setLabel(labelList);
                    jobs.setQualification(json_data.getString("eduPreference"));
                    // instituteId is read as text and parsed, so both a JSON number and a numeric
                    // string work.
                    jobs.setInstituteId(Integer.parseInt(json_data.getString("instituteId")));
                    JSONArray cateArray = json_data.getJSONArray("category");

                    /*
                    FOR GROUP AND SUBGROUP LOGIC
                     */
                    List<Integer> sbIdList = new ArrayList<Integer>();
                    // sbIdList gathers every subcategory id from every category into one flat
                    // list. isSubcategoryInGroup then decides from that list whether the job
                    // matches.
                    for(int i = 0;i<cateArray.length();i++)
                    {
                        JSONObject object = cateArray.getJSONObject(i);
                        category = category+object.getString("categoryTitle")+",";
                        JSONArray sbCatArray = object.getJSONArray("subCategory");
                        List<SubCategories> sblist = new ArrayList<SubCategories>();
                        for(int j = 0;j<sbCatArray.length();j++)
                        {
                            JSONObject sbJson = sbCatArray.getJSONObject(j);
                            SubCategories subCategories = new SubCategories();
                            subCategories.setSubCategoryId(Integer.parseInt(sbJson.getString("subCategoryId")));
                            subCategories.setSubCategoryTitle(sbJson.getString("subCategoryTitle"));
                            sblist.add(subCategories);
                            sbIdList.add(Integer.parseInt(sbJson.getString("subCategoryId")));
                        }
                    }
                    CategoryDbHandler dbHandler = new CategoryDbHandler(context);
                    jobs.setCategories(category);
                    // The language list and the notification preference are checked only after the
                    // subcategory test. Education is not checked for jobs.
                    if(dbHandler.isSubcategoryInGroup(sbIdList)) {

                        // for language
                        Type languageObjectType = new TypeToken<List<Integer>>() {}.getType();
                        List<Integer> languageList = gson.fromJson(json_data.getString("language"),languageObjectType);
                        if (isLanguageListed(context, languageList) && SharedPref.getValueFromSharedPreference(context,
                                "notification").equals("true"))
                        {
                            resultIntent.putExtra("job", jobs);
                            resultIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The title and text come from contentTitle and contentPostName, not
                            // from contentHeading and the category list used by the other types.
                            AppController.Notify(context, json_data
                                            .getString("contentTitle"),
                                    json_data.getString("contentPostName"), resultIntent,
                                    notificationId);
                        }
                    }else{
                        Log.e("EXAMAPP", "notifier: not in the selected list");

                    }
                }
                else if (type.equals("approveStatus")) {
                    String status = json_data.getString("status");
                    String insId = json_data.getString("insId");
                    String mobileNo = json_data.getString("mobileno");

                    // check either current user is same aur not
                    if (mobileNo.equals(SharedPref.getValueFromSharedPreference(
                            context, "mobile"))) {
                        // Runs only for a message addressed to the stored mobile number. The
                        // institute must already be stored locally: if insId, parsed as an int,
                        // matches none, the method returns without a notification.
                        InstituteDbHandler db = new InstituteDbHandler(context);
                        Institute myInstitute = null;
                        for (Institute institute : db.getAllInstitutess()) {
                            if (institute.getId() == Integer.parseInt(insId)) {
                                myInstitute = institute;
                                break;
                            }
                        }
                        if (myInstitute == null)
                            return;
                        String msg;
                        // Only the exact status yes approves. Any other value, including an empty
                        // one, sets isApproved to 0.
                        if (status.equals("yes")) {
                            myInstitute.setIsApproved(1);
                            msg = "Approved you.";
                        } else {
                            myInstitute.setIsApproved(0);
                            msg = "Disapproved you.";
                        }

                        // The new approval is saved before the preference check, so it is stored
                        // even when notifications are turned off. This saved value feeds the
                        // approved visibility rule used by the content branches.
                        db.updateInstitute(myInstitute);
                        if (SharedPref.getValueFromSharedPreference(context,
                                "notification").equals("true")) {
                            Intent resultIntent = new Intent(context,
                                    MyInstituteActivity.class);
                            AppController.Notify(context,
                                    myInstitute.getName(), msg, resultIntent,
                                    notificationId);
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.i("EXAMAPP", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns true as soon as one selected language id appears in languageList. With no selected
     * languages, or an empty list, it returns false, which blocks the notification.
     */
    public static boolean isLanguageListed(Context context, List<Integer> languageList) {
        boolean flag = false;
        LanguageDbHandler dbHandler = new LanguageDbHandler(context);
        List<Language> list = dbHandler.getSelectedLanguagess();
        for (Language lang : list) {
            if (languageList.contains(lang.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Follows the same rule for education levels: one overlap between the selected levels and
     * educationList is enough, and none gives false.
     */
    public static boolean isEducationListed(Context context, List<Integer> educationList) {
        boolean flag = false;
        EducationDbHandler dbHandler = new EducationDbHandler(context);
        List<Education> list = dbHandler.getSelectedEducations();
        for (Education edu : list) {
            if (educationList.contains(edu.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Builds and posts one auto-cancelling notification whose tap opens resultIntent.
     */
    public static void Notify(Context context, String title, String message,
                              Intent resultIntent, int notificationId) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_logo);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        // BigTextStyle lets the full message show when the notification is expanded. The collapsed
        // text is the same string.
        mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message));
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        // The values are off and on times in milliseconds: start at once, vibrate 500, pause 250,
        // vibrate 500.
        mBuilder.setVibrate(new long[]{0, 500, 250, 500});
        // Sets a blue light, 3000 ms on and 3000 ms off, on devices that have one.
        mBuilder.setLights(Color.BLUE, 3000, 3000);
        // The id travels in the intent as NotificationId, which lets the opened screen pass it to
        // cancelNotification.
        Bundle bundle = new Bundle();
        bundle.putInt("NotificationId", notificationId);
        resultIntent.putExtras(bundle);
        // Using notificationId as the request code keeps intents for different ids apart. With
        // FLAG_UPDATE_CURRENT, a repeated id replaces the extras of the earlier PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, notificationId, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId allows you to update the notification later on.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Removes the notification posted with this id. It pairs with the NotificationId extra that
     * Notify adds.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    //create folder in externalCache storage if not in exists
    public static boolean createDirIfNotExists(String path) {
        // path is resolved under STORAGE_URI, so onCreate must have run, and mkdirs also creates
        // missing parents. Returns false only when the folder is missing and cannot be made; an
        // existing entry, even a plain file, returns true.
        boolean ret = true;
        File file = new File(STORAGE_URI, path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Only status 401 acts, and every other code returns without effect. On 401 it shows a toast,
     * clears the shared preferences, deletes the stored news data, unregisters from GCM and opens
     * SpllashActivity.
     */
    public static void isAuthorized(Context context , int mStatusCode){

        if (mStatusCode == 401) {

            Communicate.showToast(
                    context,
                    "We think you logged in on other device.");
            SharedPref.clearAll(context);
            NewsDbHandler dbHandler = new NewsDbHandler(context);
            dbHandler.deleteAllData();

            GCMRegistrar.unregister(context);
            context.startActivity(new Intent(context, SpllashActivity.class));

        }
    }


}
