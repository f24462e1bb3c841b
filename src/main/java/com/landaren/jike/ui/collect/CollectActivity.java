/*
 * Shows the user's collected services and collected suppliers as two pages in a tabbed pager, and
 * acts as the view for a CollectPresenter. onCreate reads the starting page, builds the views and
 * both fragments, then creates the presenter from a repository of remote and local sources. Each
 * resume requests the first 20 entries of both lists. The fragments ask for more entries and for
 * deletions through public methods here. The presenter's results are routed back to the matching
 * fragment, which replaces, appends or removes entries.
 */
package com.landaren.jike.ui.collect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.collect.FragmentAdapter;
import com.landaren.jike.domain.collect.CollectRepository;
import com.landaren.jike.domain.collect.local.CollectLocalDataSource;
import com.landaren.jike.domain.collect.model.CollectServiceBean;
import com.landaren.jike.domain.collect.model.CollectUserBean;
import com.landaren.jike.domain.collect.remote.CollectRemoteDataSource;
import com.landaren.jike.presenter.collect.CollectPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements CollectContract.View {

    /**
     * Intent extra key naming the page to open. PAGE_SERVICE and PAGE_SUPPLIER match the order in
     * which the fragments are added to the pager.
     */
    public static final String PAGE = "page";
    public static final int PAGE_SERVICE = 0;
    public static final int PAGE_SUPPLIER = 1;

    private PagerSlidingTabStrip mTabView;
    private ViewPager mPageVp;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private ServiceFragment mServiceFragment;
    private SupplierFragment mSupplierFragment;
    /**
     * Stays 0, the service page, when the extra is absent, because getIntExtra falls back to 0.
     */
    private int mStartPage = 0;
    private int screenWidth;
    private int currentIndex;

    private CollectPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_tasks_activity);
        getData();
        initView();
        initFragment();

        // Created after initFragment, so the fragments that receive its results already exist.
        mPresenter = new CollectPresenter(this, this, CollectRepository.getInstance(CollectRemoteDataSource.getInstance(), CollectLocalDataSource.getInstance()), mDecorView);
    }

    private void getData() {
        if (getIntent() != null) {
            mStartPage = getIntent().getIntExtra(PAGE, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are requested from offset 0 with a page size of 20 on every resume, including
        // the first one.
        mPresenter.getCollectServiceList(0, 20);
        mPresenter.getCollectUserList(0, 20);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing on pause pairs with the requests made on resume.
        mPresenter.unsubscribe();
    }


    private void initView() {
        mTabView = (PagerSlidingTabStrip) findViewById(R.id.task_tab);
        mPageVp = (ViewPager) findViewById(R.id.task_viewpager);
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title_layout);
        setNormalTitle(rl_title, "收藏");
    }

    private void initFragment() {
        mServiceFragment = new ServiceFragment();
        mSupplierFragment = new SupplierFragment();
        // The list order fixes the page indices: 0 is services and 1 is suppliers, matching
        // PAGE_SERVICE and PAGE_SUPPLIER.
        mFragmentList.add(mServiceFragment);
        mFragmentList.add(mSupplierFragment);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mTabView.setViewPager(mPageVp);
        // Applied after the adapter and tab strip are attached, so the requested page is the one
        // that opens.
        mPageVp.setCurrentItem(mStartPage);
    }

    /**
     * ServiceFragment calls this with its current row count as start; for example, 20 loaded rows
     * give a request for offset 20 and 20 more.
     */
    public void getCollectServiceMore(int start, int limit) {
        mPresenter.getCollectServiceList(start, limit);
    }

    public void getCollectSupplierMore(int start, int limit) {
        mPresenter.getCollectUserList(start, limit);
    }

    /**
     * The result comes back through onDeleteServiceSuccess, which hands the sid to the fragment to
     * match against its list.
     */
    public void deleteCollectService(String sid) {
        mPresenter.deleteCollectService(sid);
    }

    public void deleteCollectSupplier(String uid) {
        mPresenter.deleteCollectUser(uid);
    }

    @Override
    public void setCollectServiceList(List<CollectServiceBean> list) {
        mServiceFragment.putItem(list);
    }

    @Override
    public void setCollectSupplierList(List<CollectUserBean> list) {
        mSupplierFragment.putItem(list);
    }

    @Override
    public void setCollectServiceListMore(List<CollectServiceBean> list) {
        mServiceFragment.putItemMore(list);
    }

    @Override
    public void setCollectSupplierListMore(List<CollectUserBean> list) {
        mSupplierFragment.putItemMore(list);
    }

    @Override
    public void onDeleteServiceSuccess(String sid) {
        mServiceFragment.onDeleteSuccess(sid);
    }

    @Override
    public void onDeleteSupplierSuccess(String uid) {
        mSupplierFragment.onDeleteSuccess(uid);
    }

    /**
     * Left empty because the presenter is created in onCreate.
     */
    @Override
    public void setPresenter(@NonNull CollectContract.Presenter presenter) {

    }
}
