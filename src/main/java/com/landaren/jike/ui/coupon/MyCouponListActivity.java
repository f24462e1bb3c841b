/*
 * Shows the user's coupons in one of two modes chosen by the launching intent. In normal mode it
 * lists current coupons, with a footer that counts expired ones and opens
 * MyHistoryCouponListActivity. In order mode it lists coupons for a given sid and suid and returns
 * the tapped coupon to the caller. onCreate reads the extras, builds a CouponListPresenter over
 * the shared CouponRepository and sets up the list, and onResume requests data each time the
 * screen comes to the front. Results come back through the MyCouponListContract.View callbacks
 * putItem, setHistoryCouponCount and onLoadComplete, which fill the adapter and swap the loading
 * view for the list.
 */
package com.landaren.jike.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.coupon.CouponAdapter;
import com.landaren.jike.domain.coupon.CouponRepository;
import com.landaren.jike.domain.coupon.local.CouponLocalDataSource;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.coupon.remote.CouponRemoteDataSource;
import com.landaren.jike.presenter.coupon.CouponListPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCouponListActivity extends BaseActivity implements MyCouponListContract.View {
    /**
     * Intent extra key under which the chosen Coupon is returned in order mode.
     */
    public final static String RESULT_COUPON = "result_coupon";
    /**
     * Extra key for the mode; its value is expected to be TYPE_ORDER or TYPE_NORMAL, and both
     * onResume and initView branch on it.
     */
    public final static String TYPE = "type";
    public final static String TYPE_ORDER = "order";
    public final static String TYPE_NORMAL = "normal";
    public final static String COUPON_LIST = "list";
    /**
     * Extra key for the order amount, which is read as a float and compared against each coupon's
     * cond.
     */
    public final static String COND = "cond";

    private RelativeLayout rl_title;
    private ListView mListView;
    private CouponAdapter mAdapter;
    private RelativeLayout mLoadingView, mEmptyView;
    private CouponListPresenter mPresenter;
    private List<Coupon> mIntentList = new ArrayList<>();
    private TextView tv_count;
    private ImageView iv_arrow;
    /**
     * Order amount from the COND extra, truncated to int; 0 when the extra is absent.
     */
    private int mCond;


    private String mType = TYPE_NORMAL;
    private String mSid;
    private String mSuid;
    /**
     * Expired coupon count from the last setHistoryCouponCount call; the footer click does nothing
     * while it is 0.
     */
    private int mExpCouponCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);
        // Extras must be read before the views are built, because initView branches on mType.
        getIntentData();
        mPresenter = new CouponListPresenter(this, this,
                CouponRepository.getInstance(CouponRemoteDataSource.getInstance(),
                        CouponLocalDataSource.getInstance()), mDecorView);
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if(intent != null){
            // The cast drops the fraction, so an amount of 99.9 becomes 99 and a coupon with cond
            // 100 is then refused.
            mCond = (int) intent.getFloatExtra(COND, 0);
            mType = intent.getStringExtra(TYPE);//normal or order
            mSid = intent.getStringExtra("sid");
            mSuid = intent.getStringExtra("suid");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads after returning from the history screen or any
        // other activity.
        if (mType.equals(TYPE_NORMAL)) {
            mPresenter.getMyCouponList(null, null,null);
            /** 获取历史优惠券****/
            mPresenter.getHistoryCouponList();

        } else {
            // Order mode passes the sid and suid from the intent and skips the expired count,
            // whose footer does not exist in this mode.
            mPresenter.getMyCouponList(null, mSid,mSuid);
        }
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.coupon_title);
        setNormalTitle(rl_title, "优惠券");
        mListView = (ListView) findViewById(R.id.coupon_list);
        mLoadingView = (RelativeLayout) findViewById(R.id.loading_view);
        mEmptyView = (RelativeLayout) findViewById(R.id.rl_empty);
        //header
        View view = new View(mContext);
        // A full-width row 0.1 dp high, used as the list header.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(0.1f));
        view.setLayoutParams(layoutParams);
        mListView.addHeaderView(view);
        if(mType.equals(TYPE_NORMAL)) {
            //footer
            View footView = View.inflate(mContext, R.layout.foot_coupon, null);
            tv_count = (TextView) footView.findViewById(R.id.tv_count);
            iv_arrow = (ImageView) footView.findViewById(R.id.iv_arrow);
            LinearLayout ll_foot = (LinearLayout) footView.findViewById(R.id.ll_foot);
            mListView.addFooterView(footView);
            ll_foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opens the history screen once a non-zero expired count has been
                    // reported.
                    if(mExpCouponCount != 0){
                        Intent intent = new Intent(mContext, MyHistoryCouponListActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Hidden until onLoadComplete; in order mode this call is not made.
            mListView.setVisibility(View.GONE);
        }else{
            // Order mode gets a thin spacer footer instead of the expired-coupon footer, so
            // tv_count and iv_arrow stay null.
            View footView = new View(mContext);
            footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(0.1f)));
            mListView.addFooterView(footView);
        }

        mAdapter = new CouponAdapter(mContext, R.layout.item_coupon, mType);
        mListView.setAdapter(mAdapter);

        if (mType.equals(TYPE_ORDER)) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition goes through the list's header-aware adapter, so position
                    // 1 maps to the first coupon past the spacer header.
                    Coupon item = (Coupon) parent.getItemAtPosition(position);
                    // A coupon whose minimum spend cond exceeds the order amount is refused with a
                    // snackbar, and the screen stays open.
                    if(item.cond > mCond){
                        SnackbarUtil.getInstance().make(mDecorView, "未达到优惠券最低使用金额", 0);
                    }else {
                        Intent intent = new Intent();
                        // The caller receives the coupon in onActivityResult under RESULT_COUPON.
                        intent.putExtra(RESULT_COUPON, item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }


    @Override
    public void putHistoryItem(List<Coupon> list) {

    }

    @Override
    public void setPresenter(@NonNull MyCouponListContract.Presenter presenter) {

    }

    @Override
    public void putItem(final List<Coupon> list) {
        // A null or empty list shows the empty view and leaves the adapter's current items
        // untouched.
        if (list != null && list.size() >= 1) {
            mEmptyView.setVisibility(View.GONE);
            // The adapter update is posted to the list's message queue and runs 10 ms later, after
            // the empty view has been hidden.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.putItems(list);
                }
            }, 10);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setHistoryCouponCount(int count) {
        mExpCouponCount = count;
        // Uses the footer views created only in normal mode, so this must not be reached in order
        // mode.
        if(count == 0){
            tv_count.setText("暂无过期优惠券");
            iv_arrow.setVisibility(View.GONE);
        }else {
            tv_count.setText(count + "张过期的优惠券");
            iv_arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadComplete() {
        // Reveals the list and removes the loading view whether or not any coupons arrived.
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }
}
