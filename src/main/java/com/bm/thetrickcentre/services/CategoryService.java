/*
 * Fetches the category, subcategory and relation lists for the institutes stored on the device and
 * mirrors them into the local category tables. onStartCommand reads the institute table, builds
 * the request and passes it to WebService, with this service as the IWebService callback.
 * processResponse then parses the reply on a new thread and reconciles the three sections in turn
 * against the rows already stored through CategoryDbHandler. Each section follows the same
 * pattern: matched rows are updated, new rows are added, and stored rows missing from the reply
 * are deleted.
 */
package com.bm.thetrickcentre.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryService extends Service implements IWebService {
    /**
     * Institutes loaded from the local table; reloaded on every onStartCommand call.
     */
    private List<Institute> institueList;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, and each call sends one fresh getCategories request.
        InstituteDbHandler db=new InstituteDbHandler(this);
        institueList=db.getAllInstitutess();
        Gson gson=new Gson();
        // One slot per institute; each id is written as a string at its list position, so
        // institutes with ids 5 and 9 give {"5","9"}.
        String [] institute =new String[institueList.size()];
        for (Institute ins:institueList){
            institute[institueList.indexOf(ins)]=""+ins.getId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        // Gson turns the ids into a JSON array of strings, for example ["5","9"]; with no stored
        // institutes it sends [].
        params.put("instituteIds", gson.toJson(Arrays.asList(institute)).toString());
        HashMap<String, String> headers = new HashMap<>();
        // The API key and mobile number are read from shared preferences on each call rather than
        // cached in the service.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        // The last argument tags the request as "categories"; processResponse does not check that
        // tag.
        WebService.makeWebServiceCall(this, AppController.NEWS_URL+"getCategories", headers, params, "categories");
        // START_STICKY asks Android to recreate the service after it is killed, which calls
        // onStartCommand again and repeats the sync.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void processResponse(final String response, int mStatusCode, String requestFor) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The three sections are applied in order with no rollback, so a parse error in
                // the subcategory or relation section leaves the earlier sections already written.
                try {
                    JSONObject obj = new JSONObject(response);
                    // When "error" is true nothing is written; a missing key or malformed JSON
                    // throws into the catch below, and nothing is written either.
                    if (!obj.getBoolean("error")) {
                        CategoryDbHandler db=new CategoryDbHandler(CategoryService.this);

                        // Snapshots of the stored rows; each entry that matches the reply is
                        // removed from its snapshot, so whatever remains afterwards is absent from
                        // the server data.
                        List<Category> dbcategoryList=db.getAllCategories();
                        List<SubCategory> dbsubcategoryList=db.getAllSubCategories();
                        List<Relation> dbrelationList= db.getAllRelation();
                        JSONObject dataObj=obj.getJSONObject("data");
                        //category
                        JSONArray categoryArray = dataObj.getJSONArray("category");
                        for (int i = 0; i < categoryArray.length(); i++) {
                           JSONObject itemObj = categoryArray.getJSONObject(i);
                           Category newCategory =new Category(itemObj.getInt("category_id"),itemObj.getString("category_title"));
                            // Matching uses the model's equals; for example, stored {1,2,3} and
                            // reply {2,4} update 2, add 4, then delete 1 and 3.
                            if(dbcategoryList.contains(newCategory)){
                                Category tmp=dbcategoryList.get(dbcategoryList.indexOf(newCategory));
                                dbcategoryList.remove(tmp);
                                db.updateCategory(newCategory);
                            }else {
                                db.addCategory(newCategory);
                            }
                        }
                        // Deletion waits until the whole section has been read, so only rows the
                        // reply lacks are removed.
                        for(Category category : dbcategoryList){
                            db.deleteCategory(category);
                        }
                        //subcategory-----------------------------
                        JSONArray subcategoryArray = dataObj.getJSONArray("subcategory");
                        for (int i = 0; i < subcategoryArray.length(); i++) {
                            JSONObject itemObj = subcategoryArray.getJSONObject(i);
                            SubCategory newSubCategory =new SubCategory(itemObj.getInt("subcategory_id"),itemObj.getString("subcategory_title"));
                            if(dbsubcategoryList.contains(newSubCategory)){
                                SubCategory tmp=dbsubcategoryList.get(dbsubcategoryList.indexOf(newSubCategory));
                                dbsubcategoryList.remove(tmp);
                                db.updateSubCategory(newSubCategory);
                            }else {
                                db.addSubCategory(newSubCategory);
                            }
                        }
                        for(SubCategory subcategory : dbsubcategoryList){
                            db.deleteSubCategory(subcategory);
                        }
                        //relation----------------------
                        JSONArray relationArray = dataObj.getJSONArray("relation");
                        for (int i = 0; i < relationArray.length(); i++) {
                            JSONObject itemObj = relationArray.getJSONObject(i);
                            // New relations start selected; for an existing relation the stored
                            // flag is copied over below, so the saved selection survives the sync.
                            Relation newRelation =new Relation(itemObj.getInt("relation_id"),itemObj.getInt("category_id"),
                                    itemObj.getInt("subcategory_id"),itemObj.getInt("institute_id"),itemObj.getString("institute_name"),true);
                            if(dbrelationList.contains(newRelation)){
                                Relation tmp=dbrelationList.get(dbrelationList.indexOf(newRelation));
                                newRelation.setSelected(tmp.isSelected());
                                dbrelationList.remove(tmp);
                                db.updateRelation(newRelation);
                            }else {
                                db.addRelation(newRelation);
                            }
                        }
                        // Stale relations go last, after all relation updates and inserts.
                        for(Relation relation:dbrelationList){
                            db.deleteRelation(relation);
                        }

                    }
                } catch (Exception e) {
                    // Failures are only logged; the tables keep whatever was written before the
                    // exception.
                    e.printStackTrace();
                }
            }
        };
        Thread postThread = new Thread(runnable);
        postThread.start();
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {

    }
}
