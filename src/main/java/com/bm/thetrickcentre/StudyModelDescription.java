/*
 * Lists the subjects of one study module in a RecyclerView. The title comes from the intent extra
 * moduleName, while moduleId and the serializable "data" list go to StudyModulesAdapter. getdata
 * must run before the adapter is built, since it replaces the empty list and sets moduleId.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.bm.thetrickcentre.adapter.studyModules.StudyModulesAdapter;
import com.bm.thetrickcentre.model.StudyModuleSubject;

import java.util.ArrayList;

public class StudyModelDescription extends AppCompatActivity {

    Bundle bundle;
    StudyModulesAdapter mAdapter;
    ArrayList<StudyModuleSubject> studyModuleSubjects;
    int moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_model_description);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle = getIntent().getExtras();
        getSupportActionBar().setTitle(bundle.getString("moduleName"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Replaced right away by getdata with the list from the extras.
        studyModuleSubjects = new ArrayList<>();
        getdata();

        mAdapter = new StudyModulesAdapter(this, studyModuleSubjects, moduleId);
        recyclerView.setAdapter(mAdapter);
    }

    void getdata() {
        moduleId = bundle.getInt("moduleId");
        studyModuleSubjects = (ArrayList<StudyModuleSubject>) bundle.getSerializable("data");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter is set in onCreate, which runs before onResume, so this redraws the list each
        // time the screen returns.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // True is returned for every item, including ones other than home.
        return true;
    }
}
