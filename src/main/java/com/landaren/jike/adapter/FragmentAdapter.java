/*
 * Feeds a pager a fixed list of fragments by position, with optional titles set later. A title is
 * looked up at the same position, and it is null when no titles are set or the title list is
 * shorter.
 */
package com.landaren.jike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments, with optional page titles.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> mFragmentList;
    private List<String> mTitles;

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    /**
     * notifyDataSetChanged makes the pager refresh after the titles change.
     */
    public void setTitle(List<String> titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, with three fragments and two titles, page 2 gets a null title.
        return mTitles != null && position < mTitles.size() ? mTitles.get(position) : null;
    }
}
