/*
 * Builds the explore screen's tabbed pager after the guide request answers. initData asks the
 * service provider for the guide, and onResponse, on a tag matching the guide URL, creates two
 * fixed pages plus one GuideCategoryFragment per returned category, with a title list in the same
 * order. It then attaches an ExplorAdapter to the view pager and the tab indicator. The fragments
 * and pagerTitleList fields are shared with the adapter, which reads both by position, so they
 * must stay the same length and order. A null guide model sets fragments back to null and shows a
 * toast, so a later guide response can build the pages again.
 */
package com.landaren.jike.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetChannelItemListResponse;
import com.landaren.jike.model.response.GuideResponse;
import com.landaren.jike.provider.port.IChannelProvider;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.ui.activity.service.ServiceQueryActivity;
import com.landaren.jike.ui.fragment.explore.AroundFragment;
import com.landaren.jike.ui.fragment.explore.ChoiceFragment;
import com.landaren.jike.ui.fragment.explore.GuideCategoryFragment;
import com.landaren.jike.widget.ChildenViewPager;
import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends BaseFragment implements IServiceProvider, AccessListener,IChannelProvider {

    GuideResponse guideResponse;
    TabPageIndicator indicator;
    GetChannelItemListResponse jingxuanServices;
    ChildenViewPager viewPager;
    AroundFragment aroundFragment;
    ChoiceFragment choiceFragment;
    /**
     * Null means the pages are not built yet; onResponse only builds them while this is null, so
     * repeated guide responses do not add duplicate tabs.
     */
    List<Fragment> fragments = null;
    List<String> pagerTitleList = null;
    ExplorAdapter explorAdapter = null;

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_explor);

        viewPager = (ChildenViewPager) mContentView.findViewById(R.id.viewPager);
        indicator = (TabPageIndicator) mContentView.findViewById(R.id.indicator);

    }

    @Override
    public void initData() {
        mServiceProvider.guide(this);
    }

    @Override
    public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
        // Responses are told apart by substring match on the tag, so any tag without the guide URL
        // constant is ignored here.
        if (tag.contains(Urls.URL_GUILDE)) {
            guideResponse = (GuideResponse) model;
            if (fragments == null) {
                fragments = new ArrayList<Fragment>();
                pagerTitleList = new ArrayList<String>();

                aroundFragment = new AroundFragment();
                choiceFragment = new ChoiceFragment();

                fragments.add(aroundFragment);
                fragments.add(choiceFragment);

                // Titles are appended in step with the fragments above, so index i in both lists
                // describes the same page.
                pagerTitleList.add("身边");
                pagerTitleList.add("精选");
                if (guideResponse != null) {
                    if (guideResponse.categories != null) {
                        // For example, three categories give five pages: index 0 and 1 are the
                        // fixed pages and indexes 2 to 4 are the categories in response order.
                        for (int i = 0; i < guideResponse.categories.size(); i++) {
                            GuideCategoryFragment guideCategoryFragment = new GuideCategoryFragment();
                            guideCategoryFragment.setCategoryId(guideResponse.categories.get(i).id);

                            fragments.add(guideCategoryFragment);
                            pagerTitleList.add(guideResponse.categories.get(i).name);
                        }
                    }
                    // The adapter is created once and reads the lists live, so it is only created
                    // after both lists are complete.
                    if (explorAdapter == null) {
                        // The child fragment manager is used because these pages are nested inside
                        // this fragment.
                        explorAdapter = new ExplorAdapter(getChildFragmentManager());
                        viewPager.setAdapter(explorAdapter);
                        // The indicator is bound at page 0 and the pager then moves to index 1, so
                        // the screen opens on the second fixed page, the ChoiceFragment.
                        indicator.setViewPager(viewPager, 0);
                        viewPager.setCurrentItem(1);
                    }
                } else {
                    // Resetting to null undoes the partly built list, which holds the two fixed
                    // pages at this point, so the fragments == null check lets the next guide
                    // response rebuild from scratch.
                    fragments = null;
                    Toast.makeText(getActivity(), "网络错误,请检查你的网络.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // The top_sec view opens ServiceQueryActivity through onClick below.
        getViewById(R.id.top_sec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_sec:
                Intent intent = new Intent(getActivity(), ServiceQueryActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Pager adapter backed by the outer fragments and pagerTitleList fields; getCount follows
     * fragments.size(), so it must only be attached once both lists are filled.
     */
    class ExplorAdapter extends FragmentPagerAdapter {

        Context mContext;

        public ExplorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes straight into the title list, which relies on it being as long
            // as fragments.
            return pagerTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
