/*
 * Lists all reviews for either a user (uid) or a service provider (sid), under a header showing
 * the average rating, the review count and five proportional bars. The header is filled once in
 * initView from intent extras. The list is fetched through CommentListPresenter on every onResume,
 * with uid taking priority over sid, and the presenter is unsubscribed in onStop. Pull-to-refresh
 * is used for paging: it asks for 20 more reviews starting at the size of mDatas. Paging stops for
 * good once setCommentList receives a null or empty list.
 */
package com.landaren.jike.ui.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.comment.CommentListAdapter;
import com.landaren.jike.domain.comment.commentlist.CommentListRepository;
import com.landaren.jike.domain.comment.model.CommentBean;
import com.landaren.jike.presenter.comment.CommentListPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.MetricUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 所有评论列表页面
 */
public class CommentListActivity extends BaseActivity implements CommentListContract.View {
    private RelativeLayout rl_title;                           //标题栏
    private LinearLayout ll_loading;                           //加载界面
    private ScrollView sc_view;                                //顶部滚动的布局
    private ListView mListView;                                //评论列表布局
    private RelativeLayout rl_head;                            //头部总评论布局
    private TextView tv_point;                                 //总评论分数
    private RatingBar rating;                                  //评价进度条
    private TextView tv_name;                                  //评价工作描述
    private TextView tv_comment_num;                           //评价的人数
    private TextView tv_icon;                                  //程度图标
    private LinearLayout ll_comment_ratings;                   //评论记录
    private View view_one;                                     //评论进度1
    private View view_two;                                     //评论进度2
    private View view_three;                                   //评论进度3
    private View view_four;                                    //评论进度4
    private View view_five;                                    //评论进度5
    private CommentListAdapter mAdapter;                       //评论列表适配器
    private SwipeRefreshLayout mRefreshLayout;                 //刷新控件
    private List<CommentBean> mDatas;                          //评论列表
    /**
     * This becomes false only in setCommentList, and nothing sets it back to true, so after an
     * empty first page every later pull just stops the spinner.
     */
    private boolean mLoadMore = true;                          //是否加载更多
    private CommentListPresenter mPresenter;                   //P层
    /**
     * Maps the keys "1" to "5" to a bar fraction; setCommentRating looks up one key per bar.
     */
    private HashMap<String, Float> mLinkMap;                   //评论项
    private float mRating;                                     //平均评分
    private int mCommentNum;                                   //评论人数
    private String mUid;                                       //用户id
    private String mSid;                                       //服务商id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        getIntentData();
        initView();
        mPresenter = new CommentListPresenter(this, this, CommentListRepository.getInstance(), mDecorView);
    }

    /**
     * 取Intent数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // This is an unchecked cast of the Serializable "ratings" extra to the key-to-fraction
        // map.
        mLinkMap = (HashMap<String, Float>) bundle.getSerializable("ratings");
        mRating = bundle.getFloat("rating");
        mCommentNum = bundle.getInt("commentNum");
        mUid = bundle.getString("uid");
        mSid = bundle.getString("sid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The uid is checked first, so the sid is used only when no uid was passed. With neither
        // id, nothing is fetched.
        if (mUid != null) {
            showLoading();
            mPresenter.getCommentListByUid(mUid);
        } else if (mSid != null) {
            showLoading();
            mPresenter.getCommentListBySid(mSid);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing here means the next onResume starts again from the first page, replacing
        // whatever had been paged in.
        mPresenter.unsubscribe();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        sc_view = (ScrollView) findViewById(R.id.sc_view);
        rl_title = (RelativeLayout) findViewById(R.id.title_view);
        ll_loading = (LinearLayout) findViewById(R.id.loading_view);
        mListView = (ListView) findViewById(R.id.lv);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head_view);
        tv_point = (TextView) findViewById(R.id.tv_points);
        rating = (RatingBar) findViewById(R.id.rating);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        tv_icon = (TextView) findViewById(R.id.tv_icon);
        tv_icon.setTypeface(mTypeFace);
        view_one = findViewById(R.id.view_one);
        view_two = findViewById(R.id.view_two);
        view_three = findViewById(R.id.view_three);
        view_four = findViewById(R.id.view_four);
        view_five = findViewById(R.id.view_five);
        ll_comment_ratings = (LinearLayout) findViewById(R.id.ll_comment_ratings);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mAdapter = new CommentListAdapter(this);
        mListView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mLoadMore) {
                    if (mUid != null) {
                        showLoading();
                        // The offset is the number of reviews already held, sent as a string; for
                        // example, with 20 loaded the request is skip "20" and limit "20".
                        mPresenter.getCommentListByUidMore(mUid, mDatas.size() + "", "20");
                    } else if (mSid != null) {
                        showLoading();
                        mPresenter.getCommentListBySidMore(mSid, mDatas.size() + "", "20");
                    } else {
                        // Neither id is known, so the spinner is stopped right away to avoid
                        // leaving it running.
                        mRefreshLayout.setRefreshing(false);
                    }
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        setNormalTitle(rl_title, "全部评价");
        // The average is shown as raw float text, so 4.5 appears as "4.5".
        tv_point.setText(mRating + "");
        tv_comment_num.setText(mCommentNum + "");
        rating.setRating(mRating);
        setCommentRating(ll_comment_ratings, mLinkMap);
    }


    /**
     * 设置评论列表
     */
    @Override
    public void setCommentList(List<CommentBean> list) {
        if (list == null || list.size() < 1) {
            mLoadMore = false;
        }
        mDatas = list;
        // A fresh list scrolls the outer view back to the top so the header is visible.
        sc_view.smoothScrollTo(0, 0);
        mAdapter.setData(list);
    }

    /**
     * 加载更多评论
     */
    @Override
    public void setCommentListMore(List<CommentBean> list) {
        // The adapter holds mDatas itself, so appending there keeps the next offset in step.
        mAdapter.appendData(list);
    }

    /**
     * 显示加载图标
     */
    @Override
    public void showLoading() {
        ll_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载图标
     */
    @Override
    public void hideLoading() {
        // This also stops the pull-to-refresh spinner, so one callback ends both the first-load
        // and the paging indicators.
        mRefreshLayout.setRefreshing(false);
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(@NonNull CommentListContract.Presenter presenter) {

    }

    /**
     * 设置评论进度
     */
    public void setCommentRating(LinearLayout ll_contain, HashMap<String, Float> map) {
        // Child i reads the key 5 − i, so the first bar shows the fraction for "5" and the fifth
        // bar the one for "1". Each width is 160dp scaled by that fraction; for example, 0.25
        // gives the pixel width of 40dp. The map needs an entry for every child's key.
        for (int i = 0; i < ll_contain.getChildCount(); i++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_contain.getChildAt(i).getLayoutParams();
            float dp160 = MetricUtil.getInstance().dp2px(160f);
            layoutParams.width = (int) (dp160 * map.get("" + (5 - i)));
            ll_contain.getChildAt(i).setLayoutParams(layoutParams);
        }
    }
}
