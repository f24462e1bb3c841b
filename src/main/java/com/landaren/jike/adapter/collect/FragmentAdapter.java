package com.landaren.jike.adapter.collect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager of the favourites screen: the services tab, then the suppliers tab, with their titles.
 */
public class FragmentAdapter extends com.landaren.jike.adapter.FragmentAdapter {
    private static final String[] TITLES = {"服务", "服务商"};

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm, fragmentList);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
