/*
 * Fetches job labels from a remote endpoint for the categories saved in the local category table,
 * and shows them as a filter list. onCreateView clears two static lists, binds the adapter to
 * adapterlist and sends the request for page 0. processResponse adds each returned label to
 * labelsList and then copies labelsList into adapterlist. labelsList holds the full result and
 * adapterlist holds what is shown, so updateRecyclerview can show a subset and clearAllFilter can
 * restore the full set. Both lists are public and static, so every instance shares them and other
 * classes can read them. Tapping the no-internet or no-contents panel sends the request again.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.JobLabelFilterAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Labels;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsLabelFragment extends Fragment implements IWebService {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    ProgressBar progressBar;
    LinearLayout noInternet, noContents;
    /**
     * Full label set from the responses. It is static and outlives the fragment, which is why
     * onCreateView and the no-contents retry clear it before loading.
     */
    public static List<Labels> labelsList = new ArrayList<>();
    /**
     * The list object the adapter was given. Code only changes its contents in place, so the
     * adapter's reference stays valid.
     */
    public static List<Labels> adapterlist = new ArrayList<>();
    private String mParam1;
    private String mParam2;
    JobLabelFilterAdapter adapter;

    public static JobsLabelFragment newInstance(String param1, String param2) {
        JobsLabelFragment fragment = new JobsLabelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public JobsLabelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jobs_label, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is bound before the lists are cleared below. Because the same list objects
        // are cleared, the adapter sees the empty contents.
        adapter = new JobLabelFilterAdapter(getActivity(), adapterlist);
        recyclerView.setAdapter(adapter);

        // processResponse adds to labelsList instead of replacing it, so without this clear,
        // labels from an earlier instance would appear again.
        if (!labelsList.isEmpty()) {
            labelsList.clear();
        }
        if (!adapterlist.isEmpty()) {
            adapterlist.clear();
        }

        // Must come before loadMoreData, because the response callbacks use the progress bar and
        // panels looked up here.
        initiateLoadingAndNoInternet();
        loadMoreData(0);
        return rootView;
    }

    private void initiateLoadingAndNoInternet() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_spinner_fullscreen);

        noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Unlike the no-contents retry below, this retry does not clear labelsList before
                // reloading.
                loadMoreData(0);
            }
        });
        noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternet.setVisibility(View.GONE);
                noContents.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Clearing first stops the new labels from being added after the old ones.
                labelsList.clear();
                loadMoreData(0);
            }
        });
    }

    /**
     * Replaces the shown rows with new Labels objects that copy the id and label of each given
     * item, and shows the empty panel when the list is empty. labelsList is left alone, so
     * clearAllFilter can restore it. For example, with 2 of 10 labels passed in, the adapter shows
     * 2 and labelsList still holds 10.
     */
    public void updateRecyclerview(List<Labels> list) {
        adapterlist.clear();
        if (list.isEmpty()) {
            noContents.setVisibility(View.VISIBLE);
        } else {
            noContents.setVisibility(View.GONE);
        }
        for (int i = 0; i < list.size(); i++) {
            Labels states = new Labels();
            states.setId(list.get(i).getId());
            states.setLabel(list.get(i).getLabel());
            adapterlist.add(states);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Restores adapterlist to copies of every entry in labelsList, undoing any subset set by
     * updateRecyclerview. It does not change the visibility of the no-contents panel.
     */
    public void clearAllFilter(){
        adapterlist.clear();
        for (int i = 0; i < labelsList.size(); i++) {
            Labels states = new Labels();
            states.setId(labelsList.get(i).getId());
            states.setLabel(labelsList.get(i).getLabel());
            adapterlist.add(states);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Page 0 is requested with flag "latest" and any other page with "old"; the page number is
     * sent as contentId. This class only ever passes 0.
     */
    private void loadMoreData(int pageno) {
        if (pageno == 0) {
            getOnlineResults(pageno, "latest");
        } else {
            getOnlineResults(pageno, "old");
        }
    }

    /**
     * Sends every category id from the local table as a JSON array string, so ids 3 and 7 give
     * "[3,7]" and an empty table gives "[]". The headers carry the stored api key and the device
     * id. The reply comes back through processResponse or processErrorResponse.
     */
    private void getOnlineResults(int id, String type) {
        ArrayList<Integer> categoryList = new ArrayList<>();

        CategoryDbHandler db = new CategoryDbHandler(getActivity());
        List<Category> category = db.getAllCategories();

        if (!category.isEmpty() && category.size() > 0) {
            for (Category cate : category) {
                categoryList.add(cate.getId());
            }
        }

        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("contentId", String.valueOf(id));
        params.put("contentFlag", type);
        params.put("category_id", gson.toJson(categoryList));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(getActivity()));
        headers.put("Devicetype", "MOBILE");

        // The last argument is the tag that processResponse compares, so the two strings must stay
        // the same.
        WebService.makeWebServiceCall(JobsLabelFragment.this, AppController.JOB_URL + "getLabelsByCategoryId", headers, params, "getLabelsByCategoryId");

    }


    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        // Responses with any other tag are ignored.
        if (requestFor.equals("getLabelsByCategoryId")) {
            try {
                JSONObject object = new JSONObject(response);
                // An error flag in the body hides the spinner and shows a toast. Neither list
                // changes, and no panel is shown.
                if (object.getBoolean("error")) {
                    progressBar.setVisibility(View.GONE);
                    Communicate.showToast(getActivity(), getString(R.string.network_error));
                } else {
                    // Only the "Label" field is read, and setId is never called here, so these
                    // labels keep whatever id a new Labels object has.
                    JSONArray jsonArray = object.getJSONArray("data");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Labels labels = new Labels();
                        labels.setLabel(jsonObject.getString("Label"));
                        // Labels are appended to labelsList, which is cleared in onCreateView
                        // and before a reload from noContents.
                        labelsList.add(labels);
                    }

                    // Resets the shown rows to the full set, which drops any filter that was
                    // showing when the reply arrived.
                    adapterlist.clear();
                    adapterlist.addAll(labelsList);
                    // With rows, the spinner is hidden and the adapter refreshed on the UI thread.
                    // With none, the no-contents panel is shown instead.
                    if(!adapterlist.isEmpty()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }else {
                        progressBar.setVisibility(View.GONE);
                        noContents.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Communicate.showToast(getActivity(), getString(R.string.network_error));
            }
        }
    }

    /**
     * Called when the request fails. The status code goes to AppController.isAuthorized first,
     * then the no-internet panel is shown (a tap on it retries) and the response text appears as a
     * toast.
     */
    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(getActivity(), mStatusCode);
        progressBar.setVisibility(View.GONE);
        noInternet.setVisibility(View.VISIBLE);
        Communicate.showToast(getActivity(), response);
    }


}
