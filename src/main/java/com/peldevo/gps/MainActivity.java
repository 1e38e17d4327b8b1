/*
 * Hosts the app's pages in a ViewPager, mirrors them as action-bar tabs, and routes search and
 * drawer input to them. onCreate builds the pager first, then the tabs (which read the pager
 * adapter's count, titles and icons), then the drawer; the SearchView only exists once
 * onCreateOptionsMenu runs, so mSearchView is null until then. Tab taps move the pager, page
 * changes reselect the tab, and onPageSelected tells the old page it pauses and the new page it
 * resumes, tracked in mCurrentPage. Search text and submits go to whichever page is current, and
 * drawer rows switch pages, open settings, send mail or step the secret sequence.
 */
package com.peldevo.gps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.peldevo.gps.adapter.PagerAdapter;
import com.peldevo.gps.fragments.BaseFragment;
import com.peldevo.gps.fragments.MapFragment;
import com.peldevo.gps.manager.AdMobManager;
import com.peldevo.gps.manager.EmailManager;
import com.peldevo.gps.manager.SecretManager;

/**
 * The start: the map and bookmark pages in a ViewPager kept in step with the action-bar tabs, the
 * search view that feeds the current page, and the drawer with the parts nothing else opens.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener,
        ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    /**
     * Rows of R.array.left_menu, in order.
     */
    private static final int DRAWER_HISTORY = 0;
    private static final int DRAWER_SETTING = 1;
    private static final int DRAWER_MAIL = 2;
    /**
     * Tapping this row never closes the drawer, so repeated taps can build the secret sequence
     * within one opening.
     */
    private static final int DRAWER_SECRET = 3;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Index of the page last told onFragmentResume; it starts at 0, the pager's first item.
     */
    private int mCurrentPage = 0;

    /**
     * Null until onCreateOptionsMenu runs; autoSearchView and hideKeyboard check for that case.
     */
    private SearchView mSearchView;

    private AdMobManager mAdMob;
    private SecretManager mSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdMob = AdMobManager.getInstance(this);
        mSecret = SecretManager.getInstance(this);

        // Order matters: initTabs reads mAdapter, which initPager creates.
        initPager();
        initTabs();
        initDrawer();
    }

    private void initPager() {
        mAdapter = new PagerAdapter(this, getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        // Every page stays created, so each can take search text and drawer actions at any time.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mViewPager.setAdapter(mAdapter);
        // Page changes from swipes or setCurrentItem reach onPageSelected, which keeps tabs and
        // pause/resume in step.
        mViewPager.addOnPageChangeListener(this);
    }

    private void initTabs() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // One tab per page, added in adapter order, so a tab's position is also its page index in
        // onTabSelected and onPageSelected.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mAdapter.getPageTitle(i))
                    .setIcon(mAdapter.getPageIcon(i))
                    .setTabListener(this));
        }
    }

    private void initDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        // Row positions map to the DRAWER_ constants, so R.array.left_menu must keep that order.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
                getResources().getStringArray(R.array.left_menu)));
        mDrawerList.setOnItemClickListener(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The secret steps have to be taken within one opening of the drawer.
                mSecret.clearSecret();
            }
        };
        // The toggle animates the home icon and, through the overridden onDrawerClosed, resets the
        // secret sequence.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the home icon in line with the drawer state restored during onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Assigned here because the action view only exists once the menu is inflated.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setQueryHint(getString(R.string.search_view_hint));
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens or closes the drawer, and the toggle consumes that click.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the two managers obtained in onCreate.
        mAdMob.destroy();
        mSecret.destroy();
        super.onDestroy();
    }

    private BaseFragment getCurrentPage() {
        // The adapter page at the pager's current index; search input goes to it.
        return mAdapter.getItem(mViewPager.getCurrentItem());
    }

    public void setTabChange(Class<?> cls) {
        int index = mAdapter.getIndex(cls);
        // An index below 0 leaves the current page unchanged.
        if (index > -1) {
            mViewPager.setCurrentItem(index);
        }
    }

    public BaseFragment getFragment(Class<?> cls) {
        return mAdapter.findPage(cls);
    }

    /**
     * Puts text into the search view, which hands it on to the current page.
     */
    public void autoSearchView(String text) {
        // Without a search view the text goes straight to the current page.
        if (mSearchView == null) {
            getCurrentPage().onQueryTextChange(text);
            return;
        }
        mSearchView.setIconified(false);
        // setIconified(false) expands the view; setQuery without submit then fires
        // onQueryTextChange, which forwards the text to the current page.
        mSearchView.setQuery(text, false);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (mSearchView != null) {
            // Dropping focus keeps the search view from bringing the keyboard back.
            mSearchView.clearFocus();
        }
    }

    // Search view

    @Override
    public boolean onQueryTextSubmit(String query) {
        getCurrentPage().onQueryTextSubmit(query);
        // Returning true tells the SearchView the submit was handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        getCurrentPage().onQueryTextChange(newText);
        return true;
    }

    // Tabs and pager

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position equals page index, so the pager follows the tab directly.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the selected tab on the swiped-to page.
        getSupportActionBar().setSelectedNavigationItem(position);

        // Only a real change of page notifies the fragments; e.g. moving from 0 to 1 pauses page
        // 0, sets mCurrentPage to 1, then resumes page 1.
        if (position != mCurrentPage) {
            mAdapter.getItem(mCurrentPage).onFragmentPause();
            mCurrentPage = position;
            mAdapter.getItem(position).onFragmentResume();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Drawer

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The secret row is tapped repeatedly, so the drawer stays open for it.
        if (position == DRAWER_SECRET) {
            // Once the secret view is on, a tap opens it; otherwise each tap advances the
            // sequence, and a true return shows the activation toast.
            if (mSecret.isSecretView()) {
                mSecret.showSecretActivity();
            } else if (mSecret.stepSecret()) {
                Toast.makeText(this, R.string.secret_mode_activated, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Every other row closes the drawer first, which also clears the secret steps through
        // onDrawerClosed.
        mDrawerLayout.closeDrawer(mDrawerList);
        switch (position) {
            case DRAWER_HISTORY:
                // Switches to the map page before asking it to show the history dialog.
                setTabChange(MapFragment.class);
                ((MapFragment) getFragment(MapFragment.class)).showHistory();
                break;
            case DRAWER_SETTING:
                startActivity(new Intent(this, ConfigActivity.class));
                break;
            case DRAWER_MAIL:
                EmailManager.send(this);
                break;
        }
    }
}
