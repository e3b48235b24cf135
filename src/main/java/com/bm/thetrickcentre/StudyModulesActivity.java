/*
 * Builds all tab fragments and their titles up front in onCreate, then serves them through a
 * FragmentPagerAdapter over the dashboard layout's pager and tabs. Two fixed tabs come first, then
 * one for each language LanguageDbHandler reports as selected, so the number of tabs depends on
 * local data.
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

import com.bm.thetrickcentre.fragments.LanguageStudyModuleFragment;
import com.bm.thetrickcentre.fragments.MyStudyModulesFragment;
import com.bm.thetrickcentre.fragments.SuggestedStudyModuleFragment;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Examwise Preparation: suggested study-module categories, my saved modules, then one tab of
 * categories per selected language (built like the dashboard's book tabs).
 */
public class StudyModulesActivity extends AppCompatActivity {

    /**
     * Parallel lists: the fragment at each index is titled by the same index in titles, so entries
     * are always added in pairs.
     */
    final List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Examwise Preparation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragments.add(SuggestedStudyModuleFragment.newInstance());
        titles.add("Suggested");
        fragments.add(MyStudyModulesFragment.newInstance());
        titles.add("My Modules");
        // Language tabs start at index 2; with no selected languages, only the two fixed tabs
        // appear.
        for (Language l : new LanguageDbHandler(this).getSelectedLanguagess()) {
            fragments.add(LanguageStudyModuleFragment.newInstance(l.getId()));
            titles.add(l.getName());
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Up to three pages on each side of the current one stay created, e.g. from the first tab
        // the next three load without being rebuilt when swiped to.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance. After recreation, FragmentPagerAdapter reuses the
                // fragments the manager restored instead of calling this.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up closes the screen, and every item is reported as handled.
        return true;
    }
}
