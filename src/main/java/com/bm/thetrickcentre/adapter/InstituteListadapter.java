/*
 * Lists institutes with name, nickname and an approval badge, and lets the user remove one through
 * the server or open its public page. Removal happens in two steps. First, the confirm button
 * sends a removeInstitute request with the institute id, the stored mobile number, an auth header
 * and the device id, and passes the row index as the request tag. Then processResponse uses that
 * tag to delete the institute from the local database and from the list. Visiting opens
 * WebActivity on AppController.FRONT_URL followed by the nickname.
 */
package com.bm.thetrickcentre.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.MyInstituteActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.WebActivity;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.sqlite.InstituteDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InstituteListadapter extends RecyclerView.Adapter<InstituteListadapter.ViewHolder> implements IWebService {

    private MyInstituteActivity activity;
    private List<Institute> instituteList;

    public InstituteListadapter(MyInstituteActivity activity, List<Institute> item) {
        this.activity = activity;
        this.instituteList = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout_ attributes are not applied against
        // the RecyclerView.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remove_item_list_row, null);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.title.setText(instituteList.get(position).getName());
        viewHolder.nickname.setText(instituteList.get(position).getNickName());
        // The record is stored in the view's tag, so the click handlers get it from the view
        // instead of from a captured position.
        viewHolder.remove.setTag(instituteList.get(position));
        // The badge shows only when the approval value is exactly 1; any other value hides it.
        if (instituteList.get(position).getIsApproved() == 1) {
            viewHolder.approved.setVisibility(View.VISIBLE);
        } else {
            viewHolder.approved.setVisibility(View.GONE);
        }
        viewHolder.visit.setTag(instituteList.get(position));
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                new AlertDialog.Builder(activity)
                        .setMessage("If you will remove this institute then all the related unsaved data/information will be deleted. Are you sure you want to delete?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ImageView cb = (ImageView) v;
                                Institute record = (Institute) cb.getTag();
                                // The index is looked up when the user confirms, so it reflects
                                // the list at that moment. indexOf matches by equals and gives -1
                                // if the record is no longer there.
                                int pos = instituteList.indexOf(record);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("instituteId", "" + record.getId());
                                params.put("mobile", SharedPref.getValueFromSharedPreference(activity, "mobile"));

                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Authorization", SharedPref.getValueFromSharedPreference(activity, "apiKey"));
                                headers.put("Deviceid", Utility.getDeviceId(activity));
                                headers.put("Devicetype", "MOBILE");

                                // This dialog is hidden again in both processResponse and
                                // processErrorResponse.
                                Communicate.progressDialog(activity, "show");
                                // The index is sent as the request tag and comes back as
                                // requestFor. It is only correct if the list does not change while
                                // the request is in flight.
                                WebService.makeWebServiceCall(InstituteListadapter.this, AppController.NEWS_URL + "removeInstitute", headers, params, "" + pos);
                            }
                        }).setNegativeButton("No", null).show();
            }
        });
        viewHolder.visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button cb = (Button) v;
                Institute record = (Institute) cb.getTag();
                Intent i = new Intent(activity, WebActivity.class);
                i.putExtra("url", AppController.FRONT_URL + record.getNickName());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return instituteList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, nickname;
        public ImageView remove, approved;
        public Button visit;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.title);
            nickname = (TextView) itemLayoutView.findViewById(R.id.nickname);
            remove = (ImageView) itemLayoutView.findViewById(R.id.remove);
            approved = (ImageView) itemLayoutView.findViewById(R.id.approved);
            visit = (Button) itemLayoutView.findViewById(R.id.visit);
        }
    }

    public List<Institute> getList() {
        // Returns the adapter's own list rather than a copy, so the adapter sees any changes made
        // through it.
        return this.instituteList;
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(activity, "hide");
        try {
            JSONObject obj = new JSONObject(response);

            // The server reply is JSON with a boolean "error" and, on failure, a "message" that is
            // shown to the user.
            if (!obj.getBoolean("error")) {
                int pos = Integer.parseInt(requestFor);

                notifyItemRemoved(pos);

                InstituteDbHandler db = new InstituteDbHandler(activity);
                // The record at pos is read for the database delete and the toast before it leaves
                // the list. Removing it first would shift a different institute into pos.
                db.deleteInstitute(instituteList.get(pos));
                Communicate.showToast(activity, instituteList.get(pos).getName() + " removed from subscription.");
                instituteList.remove(pos);
                // Rebinds the rows from pos onward so their content matches the shifted list.
                notifyItemRangeChanged(pos, instituteList.size());
                activity.setisNewInstituteAdded();
            } else {
                Communicate.showToast(activity, obj.getString("message"));
            }
        } catch (Throwable t) {
            // Any failure in this block, whether unparsable JSON, a missing key or a bad index, is
            // reported as a network error.
            Communicate.showToast(activity, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        AppController.isAuthorized(activity, mStatusCode);
        Communicate.progressDialog(activity, "hide");
        Communicate.showToast(activity, response);
    }
}
