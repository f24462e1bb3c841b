/*
 * Shows the current user's services with a button to publish a new one, acting as the view half of
 * the service list contract. onCreate builds a MyServicePresenter from a repository of remote and
 * local data sources, with this fragment as its view. The presenter is subscribed in onResume and
 * unsubscribed in onPause. Results come back through putUpItems, putDownItems and putTags, which
 * all feed one shared adapter, and showEmpty swaps the list for a placeholder. Navigation and a
 * click-guard flag live in the hosting MyServicesActivity, which the fragment reaches by casting
 * its activity.
 */
package com.landaren.jike.ui.business.serve;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.server.MyservicesAdapter;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.local.ServiceDetailLocal;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.remote.ServiceDetailRemote;
import com.landaren.jike.presenter.business.MyServicePresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.UserManager;

import java.util.List;

public class MyServiceFragment extends BaseFragment implements MyServicesContract.View {

    private MyServicesContract.Presenter mPresenter;

    private ListView mServiceListView;
    private TextView mAddServiceView;
    private MyservicesAdapter mMyservicesAdapter;

    private RelativeLayout mEmptyView;


    /**
     * 创建一个Fragment的实例
     */
    public static MyServiceFragment newFragment() {
        return new MyServiceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.my_services_fragment);
        // The presenter is built here rather than supplied through setPresenter. It receives the
        // context, the activity's decor view, the repository and this fragment as its view.
        mPresenter = new MyServicePresenter(mContext,
                mActivity.mDecorView,
                ServiceDetailRepository.getInstance(
                        ServiceDetailRemote.getInstance(),
                        ServiceDetailLocal.getInstance()),this);
        // Created once per fragment instance; every list callback below feeds this same adapter.
        mMyservicesAdapter = new MyservicesAdapter(mActivity, mContext);
    }

    /**
     * Left empty because the presenter is created in onCreate.
     */
    @Override
    public void setPresenter(@NonNull MyServicesContract.Presenter presenter) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing on each resume and unsubscribing in onPause ties the presenter's work to the
        // time the fragment is in the foreground.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        RelativeLayout title_layout = (RelativeLayout) rootView.findViewById(R.id.my_service_title);
        mActivity.setNormalTitle(title_layout,"我的服务");
        mServiceListView = (ListView) rootView.findViewById(R.id.my_server_list);
        mAddServiceView = (TextView) rootView.findViewById(R.id.add_service);
        mEmptyView = (RelativeLayout) rootView.findViewById(R.id.service_empty_view);
        // Fills the placeholder's image and text up front, so showEmpty only has to toggle
        // visibility.
        initEmptyView(mEmptyView);
        // Adds a blank 60dp footer in the home background color below the last row. It is attached
        // before setAdapter, which older ListView versions require for footers.
        View footView = new View(mContext);
        footView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(60.0F)));
        footView.setBackground(mContext.getResources().getDrawable(R.color.home_bg));
        mServiceListView.addFooterView(footView);
        mServiceListView.setAdapter(mMyservicesAdapter);
        mAddServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment only forwards the click; the presenter decides what publishing
                // does.
                mPresenter.onClickPublishService();
            }
        });

    }

    @Override
    public void putUpItems(@NonNull List<ServiceDetail> services) {
        mMyservicesAdapter.putUpItems(services);
    }

    @Override
    public void putDownItems(@NonNull List<ServiceDetail> services) {
        mMyservicesAdapter.putDownItems(services);
    }

    @Override
    public  void turnToEditService(@NonNull ServiceDetail serviceDetail,
                                                   boolean isEdit) {
        // In edit mode the service's sid goes to the activity. For a new service an empty sid is
        // passed instead, so the create screen starts without an existing service id.
        if (isEdit) {
            ((MyServicesActivity)mActivity).turnToCreateService(serviceDetail.sid, isEdit);
        } else {
            //将sid 去掉；
            ((MyServicesActivity)mActivity).turnToCreateService("", isEdit);
        }


    }

    @Override
    public String getUid() {
        // Reads the uid from UserManager's current user, so it relies on a user being present
        // there.
        return UserManager.getInstance().getUser().getUid();
    }

    @Override
    public void putTags(@NonNull List<String> tags) {
        mMyservicesAdapter.putItems(tags);
    }

    @Override
    public void showEmpty(boolean isShow) {
        // In either branch exactly one of the placeholder and the list is visible.
        if(isShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            mServiceListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mServiceListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isClickService() {
        // Reads the flag held by MyServicesActivity; with no activity attached it reports false.
        return mActivity != null ?
                ((MyServicesActivity)mActivity).getIsClickService()
                : false;
    }

    @Override
    public void setClickService(boolean clickService) {
        // Writes go to the activity's flag and are dropped while the fragment has no activity.
        if (mActivity != null) {
            ((MyServicesActivity)mActivity).setIsClickService(clickService);
        }
    }

    /**
     * Expects a view containing empty_image and empty_tip children, as service_empty_view
     * supplies.
     */
    public void initEmptyView(View view) {
        ImageView iv_empty = (ImageView) view.findViewById(R.id.empty_image);
        iv_empty.setImageResource(R.drawable.ico_empty_tasks);
        TextView tv_tip = (TextView) view.findViewById(R.id.empty_tip);
        tv_tip.setText("没有发布过服务");
    }

}
