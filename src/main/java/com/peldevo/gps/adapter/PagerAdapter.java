/*
 * Supplies fragment pages to a ViewPager by delegating every query to one PageManager built from
 * the activity. Pages, titles, icons and class-to-position lookups all come from that manager, so
 * its order defines the tab order.
 */
package com.peldevo.gps.adapter;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peldevo.gps.fragments.BaseFragment;
import com.peldevo.gps.manager.PageManager;

public class PagerAdapter extends FragmentPagerAdapter {
    private PageManager mPage;

    public PagerAdapter(Activity act, FragmentManager fm) {
        super(fm);
        // The manager is created per adapter, so each PagerAdapter holds its own page list.
        mPage = new PageManager(act);
    }

    @Override
    public BaseFragment getItem(int position) {
        return mPage.getPage(position);
    }

    @Override
    public int getCount() {
        return mPage.getSize();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPage.getTitle(position);
    }

    public int getPageIcon(int position) {
        return mPage.getIcon(position);
    }

    public int getIndex(Class<?> fragment) {
        return mPage.getIndex(fragment);
    }

    public BaseFragment findPage(Class<?> fragment) {
        return mPage.find(fragment);
    }
}
