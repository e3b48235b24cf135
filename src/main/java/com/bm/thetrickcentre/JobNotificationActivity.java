/*
 * Reuses the dashboard layout for a toolbar, a ViewPager and tabs. The pager's adapter builds each
 * tab's fragment from a type key and takes the tab's label from a second array.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bm.thetrickcentre.fragments.JobNotificationFragment;

/**
 * Date notifications of the saved jobs: one JobNotificationFragment tab per type (coming form
 * dates, coming exam dates, missed form dates).
 */
public class JobNotificationActivity extends AppCompatActivity {

    /**
     * types and titles are parallel: index 0 is "form_dates" shown as "Form Dates", and so on.
     * getCount reads types while getPageTitle reads titles, so both arrays must keep the same
     * length and order.
     */
    final String[] types = {"form_dates", "exam_date", "missed"};
    final String[] titles = {"Form Dates", "Exam Dates", "Missed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Job Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position,
                // so each type's fragment is created once and then reused.
                return JobNotificationFragment.newInstance(types[position]);
            }

            @Override
            public int getCount() {
                return types.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, so nothing else sees the menu event.
        return true;
    }
}
