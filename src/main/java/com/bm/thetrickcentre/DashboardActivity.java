/*
 * Hosts four content sections (News, Exams, Books, Vacancy), chosen from a bottom bar, each shown
 * as a swipeable set of fragment pages under a tab strip. Whatever picks a section calls one of
 * the four setup methods, which tear down the previous set and install a new ViewPagerAdapter,
 * then links the tab strip to the pager and sets its mode. That can be a bottom-bar selection, the
 * launch intent's "type" extra, or a later intent delivered to onNewIntent. The adapter field
 * holds the most recently built set, and onPageSelected and onNewIntent read it to reach specific
 * pages by index. onPause records the selected bottom tab so that an intent without a type can
 * rebuild that same section.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bm.thetrickcentre.fragments.BookLanguageFragment;
import com.bm.thetrickcentre.fragments.BookSuggestedFragment;
import com.bm.thetrickcentre.fragments.BookTopFreeFragment;
import com.bm.thetrickcentre.fragments.ExamTopFreeFragment;
import com.bm.thetrickcentre.fragments.FavouriteFragment;
import com.bm.thetrickcentre.fragments.JobHomeFragment;
import com.bm.thetrickcentre.fragments.MyBooksFragment;
import com.bm.thetrickcentre.fragments.MyCategoryFragment;
import com.bm.thetrickcentre.fragments.MyExamsFragment;
import com.bm.thetrickcentre.fragments.MyResultsFragment;
import com.bm.thetrickcentre.fragments.NewsFragment;
import com.bm.thetrickcentre.fragments.SavedJobsFragment;
import com.bm.thetrickcentre.fragments.SuggestedExamsFragment;
import com.bm.thetrickcentre.model.Language;
import com.bm.thetrickcentre.sqlite.LanguageDbHandler;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity {

    private BottomBar mBottomBar;
    /**
     * Page set currently installed in the pager; each setup call replaces it with a new instance,
     * and it stays null until the first one runs, for example when launched without a recognised
     * "type".
     */
    ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Bottom-bar tab index (0 News to 3 Vacancy) saved in onPause and read by onNewIntent when the
     * intent has no "type"; it starts at 0, so an activity that was never paused rebuilds News.
     */
    int viewpagerPosition;
    int selectedCount;
    private String mSearchTerm;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow shown here is handled in onOptionsItemSelected, where it closes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The built-in title is hidden and replaced by the view_title layout, whose TextView
        // receives the activity's title.
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);


        // attachShy ties the bar to the coordinator and the pager so it hides as page content
        // scrolls; passing savedInstanceState lets it restore the tab stored in
        // onSaveInstanceState.
        mBottomBar = BottomBar.attachShy((CoordinatorLayout) findViewById(R.id.myCoordinator),
                findViewById(R.id.viewpager),
                savedInstanceState);

        mBottomBar.useFixedMode();
        mBottomBar.useDarkTheme();
        mBottomBar.setActiveTabColor("#ffffff");

        // This order fixes the indexes used everywhere else: 0 News, 1 Exams, 2 Books, 3 Vacancy
        // (the jobs set).
        mBottomBar.setItems(
                new BottomBarTab(R.drawable.ic_news_small, "News"),
                new BottomBarTab(R.drawable.ic_exam_small, "Exams"),
                new BottomBarTab(R.drawable.ic_book_small, "Books"),
                new BottomBarTab(R.drawable._004, "Vacancy")
        );


        // The listener reads viewPager and tabLayout when it runs, not when it is registered, so
        // both fields must be assigned before any selection reaches it.
        mBottomBar.setOnItemSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onItemSelected(int position) {


                // Each branch builds the section's pages, then re-links the tab strip (whose tabs
                // the setup removed) to the new adapter; Books scrolls because its tab count grows
                // with the selected languages.
                if (position == 0) {
                    setupNewsViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                } else if (position == 1) {

                    setupExamViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);

                } else if (position == 2) {
                    setupBooksViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else if (position == 3) {
                    setupJobsViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            }


        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The "type" extra picks the opening section, and the bottom tab is moved to match without
        // animation; a missing bundle or an unknown value leaves the pager without an adapter and
        // adapter null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");


            if ("NEWS".equals(type)) {

                setupNewsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                mBottomBar.selectTabAtPosition(0, false);

            } else if ("EXAM".equals(type)) {
                setupExamViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                mBottomBar.selectTabAtPosition(1, false);
            } else if ("EBOOK".equals(type)) {
                setupBooksViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                mBottomBar.selectTabAtPosition(2, false);

            } else if ("JOB".equals(type)) {
                setupJobsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                mBottomBar.selectTabAtPosition(3, false);
            }
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // In the News set, whose first page is a NewsFragment, every page change makes the
                // tab strip visible again after a page has hidden it with hideTabs.
                if (adapter.getItem(0) instanceof NewsFragment) {
                    showTabs();
                } else if (adapter.getItem(1) instanceof MyCategoryFragment) {
                    showTabs();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the activity instead of navigating to a parent screen.
                goUp();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void goUp() {
        finish();
    }

    public void hideTabs() {
        // GONE rather than INVISIBLE, so the strip also gives up its space in the layout.
        tabLayout.setVisibility(View.GONE);

    }

    public void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the set for bottom tab postion (0 to 3; any other value does nothing) and returns
     * to the page index shown before. ViewPager clamps that index into range: Books on Top Free at
     * index 5 with three languages, rebuilt with one language, lands on index 3.
     */
    void updateFragments(int postion) {
        switch (postion) {
            case 0:
                // Read before the rebuild, because the setup sets the adapter to null, which drops
                // the pager back to page 0.
                int newsPostion = viewPager.getCurrentItem();
                setupNewsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                viewPager.setCurrentItem(newsPostion);
                break;
            case 1:
                int examPosition = viewPager.getCurrentItem();
                setupExamViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                viewPager.setCurrentItem(examPosition);
                break;
            case 2:
                int bookPosition = viewPager.getCurrentItem();
                setupBooksViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                viewPager.setCurrentItem(bookPosition);
                break;
            case 3:

                int jobsPotion = viewPager.getCurrentItem();
                setupJobsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                viewPager.setCurrentItem(jobsPotion);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goUp();
    }

    /**
     * Keeps pages and their tab titles in two parallel lists filled by addFragment; every page is
     * added before the adapter is handed to the pager, since getCount just reports the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        FragmentManager manager;

        /**
         * Gives each new set a fresh start in the fragment manager that all sets share.
         */
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            this.manager = manager;
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
            }
            // That list is only a copy. The pages of the previous set (or those restored after a
            // recreation) are removed from the manager itself, or FragmentPagerAdapter would find
            // them by their position tags and show them in place of this set's pages.
            FragmentTransaction removal = manager.beginTransaction();
            // FragmentPagerAdapter tags pages as viewId:position, so the scan walks positions from
            // 0 and stops at the first empty one; a Books set with two languages leaves tags 0 to
            // 4 behind.
            for (int i = 0; manager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i) != null; i++) {
                removal.remove(manager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i));
            }
            // Committed synchronously so the old pages are gone before setAdapter instantiates new
            // ones under the same tags; allowing state loss keeps it from throwing when this runs
            // after state was saved.
            removal.commitNowAllowingStateLoss();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment; onNewIntent casts by position, so News
            // index 0 must stay a NewsFragment and index 2 a FavouriteFragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected bottom tab in the bundle that attachShy reads back on recreation.
        mBottomBar.onSaveInstanceState(outState);
    }

    /**
     * Order is: clear tabs and page views, detach the old adapter, pop the whole back stack, then
     * create the adapter (whose constructor removes old tagged pages) and fill it. Callers still
     * link tabLayout and set its mode afterwards.
     */
    private void setupExamViewPager(ViewPager viewPager) {
        tabLayout.removeAllTabs();
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        // With four exam pages, a limit of three keeps every page alive once created, from
        // whichever page is shown.
        viewPager.setOffscreenPageLimit(3);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SuggestedExamsFragment().newInstance(0, "common"), "Suggested");
        adapter.addFragment(new MyExamsFragment(), "My Exams");
        adapter.addFragment(new MyResultsFragment(), "My Results");
        adapter.addFragment(new ExamTopFreeFragment(), "Top Free");
        viewPager.setAdapter(adapter);
        viewPager.invalidate();
        viewPager.requestLayout();

    }

    private void setupBooksViewPager(ViewPager viewPager) {
        tabLayout.removeAllTabs();
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        // With more than four pages, those over three positions away are detached: with two
        // languages there are five pages, and page 4 is dropped while page 0 is shown.
        viewPager.setOffscreenPageLimit(3);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(BookSuggestedFragment.newInstance(), "Suggested");
        adapter.addFragment(MyBooksFragment.newInstance(0, "common"), "My Books");
        // Each selected language adds a page between My Books and Top Free, titled with the
        // language's name and keyed by its id; with none selected the set has three pages.
        LanguageDbHandler db = new LanguageDbHandler(this);
        List<Language> dbList = db.getSelectedLanguagess();
        for (Language l : dbList) {
            adapter.addFragment(BookLanguageFragment.newInstance(l.getId()), l.getName());

        }
        adapter.addFragment(BookTopFreeFragment.newInstance(0, "common"), "Top Free");
        viewPager.setAdapter(adapter);
        viewPager.invalidate();
        viewPager.requestLayout();

    }

    private void setupJobsViewPager(ViewPager viewPager) {
        tabLayout.removeAllTabs();
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        viewPager.setOffscreenPageLimit(3);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Only two pages, so the offscreen limit keeps both alive.
        adapter.addFragment(new JobHomeFragment(), "Home");
        adapter.addFragment(new SavedJobsFragment(), "Saved Jobs");
        viewPager.setAdapter(adapter);
        viewPager.invalidate();
        viewPager.requestLayout();
    }

    private void setupNewsViewPager(ViewPager viewPager) {
        tabLayout.removeAllTabs();
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        viewPager.setOffscreenPageLimit(3);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Order matters here: onPageSelected tests index 0, and onNewIntent casts index 0 to
        // NewsFragment and index 2 to FavouriteFragment.
        adapter.addFragment(NewsFragment.newInstance(0, "common"), "Home");
        adapter.addFragment(MyCategoryFragment.newInstance(), "Categories");
        adapter.addFragment(FavouriteFragment.newInstance(), "Favourites");
        viewPager.setAdapter(adapter);
        viewPager.invalidate();
        viewPager.requestLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here because onNewIntent can be delivered while the activity is paused, before it
        // resumes.
        viewpagerPosition = mBottomBar.getCurrentTabPosition();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "type" extra decides how a running instance reacts; a non-null value matching none
        // of the branches does nothing.
        String type = intent.getStringExtra("type");
        if (type != null) {
            if (type.equals("actionDelete")) {
                // nothing to refresh on delete
            } else if (type.equals("actionSelectionChanged")) {
                // Rebuilds the current section's set, which picks up a changed language list in
                // Books; unlike updateFragments, it starts again from the first page.
                int index = mBottomBar.getCurrentTabPosition();
                if (index == 0) {
                    setupNewsViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                if (index == 1) {
                    setupExamViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                if (index == 2) {
                    setupBooksViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
                if (index == 3) {
                    setupJobsViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }

            } else if (type.equals("actionFavouriteChanged")) {
                int index = mBottomBar.getCurrentTabPosition();
                // With no page set built yet (no "type" at launch) there is nothing to refresh.
                if (index == 0 && adapter != null) {
                    // Index 2 of the News set is the Favourites page, which reloads its list in
                    // place without a rebuild.
                    FavouriteFragment fragment = (FavouriteFragment) adapter.getItem(2);
                    fragment.getAllFavourite();
                }
            } else if (type.equals("actionNewsNotification")) {

                int index = mBottomBar.getCurrentTabPosition();

                // On another section, only the bottom tab is switched; on News with a built set,
                // the existing Home page reloads its items.
                if (index != 0) {
                    mBottomBar.selectTabAtPosition(0, false);
                } else if (adapter == null) {
                    // Launched with no "type", no page set was built: the News set is built now.
                    updateFragments(0);
                } else {
                    NewsFragment fragment = (NewsFragment) adapter.getItem(0);
                    fragment.getNews();
                }
            }
        } else {
            // With no "type", the section recorded in onPause is rebuilt, starting from its first
            // page.
            if (viewpagerPosition == 0) {
                setupNewsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else if (viewpagerPosition == 1) {
                setupExamViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else if (viewpagerPosition == 2) {
                setupBooksViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else if (viewpagerPosition == 3) {
                setupJobsViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
    }
}
