/*
 * Shows the business overview grid. It starts with five fixed tiles built locally: orders,
 * services, profile, real-name and certificate status. The presenter later replaces their
 * descriptions and may insert server-sent blocks between them. The presenter is created in
 * onCreate, subscribed in onResume and unsubscribed in onPause. Each tile tap hands the tile's
 * action to UrlSchemeHandler. When the presenter calls turnToOpenBusiness, this screen opens the
 * enrollment screen and closes itself.
 */
package com.landaren.jike.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.business.BusinessGridAdapter;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.business.model.Block;
import com.landaren.jike.domain.global.Action;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.presenter.business.BusinessPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.business.enroll.EnrollBusinessActivity;
import com.landaren.jike.view.FixGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的生意界面
 */
public class BusinessActivity extends BaseActivity implements BusinessContract.View {
    private FixGridView mGridView;
    private BusinessGridAdapter mAdapter;
    /**
     * Tiles shown in the grid. initData replaces this field with a new list, so the adapter is
     * given the list again after each rebuild.
     */
    private ArrayList<Block> mDatas;
    private BusinessContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_default_activity);
        mPresenter = new BusinessPresenter(mContext, mDecorView, BusinessRepository.getInstance(), this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 去到开通界面
     */
    @Override
    public void turnToOpenBusiness() {
        Intent intent = new Intent(this, EnrollBusinessActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 设置文本
     */
    @Override
    public void setText(String orderText, String serverText, String infoText, String realText, String certificateText,
                        List<Block> blocks) {
        // The old list is cleared, then initData puts in a new five-tile list. This fixes the
        // index positions used below before any extra blocks are inserted.
        mDatas.clear();
        initData();
        // 订单请求完成
        mDatas.get(0).desc = orderText;
        // 服务请求完成
        mDatas.get(1).desc = serverText;
        //个人信息完成
        mDatas.get(mDatas.size() - 3).desc = infoText;
        //实名认证请求完成
        mDatas.get(mDatas.size() - 2).desc = realText;
        // With exactly five tiles, size()-3, size()-2 and size()-1 are indexes 2, 3 and 4, so
        // these texts land on info, real name and certificates. This holds only because the server
        // blocks are inserted after this point.
        mDatas.get(mDatas.size() - 1).desc = certificateText;

        // Server blocks go in at index 2, between services and basic info. For example, with two
        // blocks the order becomes orders, services, block, block, info, real name, certificates.
        // A null or empty list leaves the five default tiles.
        if (blocks != null && blocks.size() > 0) {
            mDatas.addAll(2, blocks);
        }

        // The adapter receives the new list instance built by initData.
        mAdapter.putItems(mDatas);
    }

    /**
     * Does nothing; mPresenter is assigned in onCreate instead.
     */
    @Override
    public void setPresenter(@NonNull BusinessContract.Presenter presenter) {

    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.business_default_title);
        setNormalTitle(titleView, "生意");

        // initData must run before putItems so the grid starts with the five default tiles and
        // their placeholder descriptions.
        initData();

        mGridView = (FixGridView) findViewById(R.id.grid_business);
        mAdapter = new BusinessGridAdapter(mContext, mTypeFace);
        mGridView.setAdapter(mAdapter);
        mAdapter.putItems(mDatas);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tile's action, whether a default scheme or one from a server block, is
                // passed to UrlSchemeHandler together with the decor view.
                Block b = (Block) parent.getItemAtPosition(position);
                UrlSchemeHandler.handleActionClick(mContext, b.action, mDecorView);
            }
        });
    }

    /**
     * Builds a new list of the five default tiles in the fixed order that setText relies on:
     * orders, services, basic info, real name, certificates. Each tile has placeholder text, an
     * icon string and a scheme action.
     */
    private void initData() {
        mDatas = new ArrayList<>();

        Block order = new Block();
        order.title = "订单管理";
        order.desc = "0个进行中";
        order.ico = "&#";
        Action action = new Action();
        action.type = "scheme";
        action.url = "jkdev://business/orders";
        order.action = action;
        mDatas.add(order);

        Block services = new Block();
        services.title = "我的服务";
        services.desc = "0个在售中";
        services.ico = "&#xe623;";
        Action serActioin = new Action();
        serActioin.type = "scheme";
        serActioin.url = "jkdev://business/services";
        services.action = serActioin;
        mDatas.add(services);

        Block edit = new Block();
        edit.title = "基本信息";
        edit.desc = "50%完善度";
        edit.ico = "&#xe622;";
        Action editAction = new Action();
        editAction.type = "scheme";
        editAction.url = "jkdev://profile/edit";
        edit.action = editAction;
        mDatas.add(edit);

        Block realName = new Block();
        realName.title = "实名认证";
        realName.desc = "未认证";
        realName.ico = "&#xe627;";
        Action realNameAction = new Action();
        realNameAction.type = "scheme";
        realNameAction.url = "jkdev://identification/id";
        realName.action = realNameAction;
        mDatas.add(realName);

        Block certificates = new Block();
        certificates.title = "资质认证";
        certificates.desc = "待认证";
        certificates.ico = "&#xe624;";
        Action cerAction = new Action();
        cerAction.type = "scheme";
        cerAction.url = "jkdev://business/certificates";
        certificates.action = cerAction;
        mDatas.add(certificates);
    }
}
