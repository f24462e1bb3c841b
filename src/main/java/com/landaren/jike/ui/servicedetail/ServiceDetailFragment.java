/*
 * Shows one service's detail page: header, price, service modes, provider, offers, ratings and
 * comments, plus bottom call, chat and order buttons, a collect toggle, sharing and reporting. The
 * fragment reads its arguments and builds its presenters in onCreate, binds views and starts the
 * detail request in initView, then the presenter fills the page through the contract setters.
 * setServiceDetail stores the loaded model, which the click handlers read later. Scroll, fling and
 * slide events feed handleTitleSytle, which fades the title bar in over the cover image. Presenter
 * subscription follows the fragment's resume and pause.
 */
package com.landaren.jike.ui.servicedetail;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.internal.LinkedTreeMap;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.local.ServiceDetailLocal;
import com.landaren.jike.domain.service.model.PriceRange;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.domain.service.remote.ServiceDetailRemote;
import com.landaren.jike.handler.JiKeWebViewHandler;
import com.landaren.jike.handler.ShareHelper;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.presenter.serviceDetail.ServiceDetailPresenter;
import com.landaren.jike.ui.comment.CommentListActivity;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.widget.ServiceTypePopWindow;
import com.landaren.jike.widget.ServicerCouponPopWindow;
import com.landaren.jike.widget.slidedetail.SlideDetailsLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceDetailFragment extends BaseFragment implements ServiceDetailContract.View {
    /**
     * Bundle key for the location argument; newInstance writes the same value as the literal
     * "geo", so both spellings address one entry.
     */
    public static final String GEO = "geo";
    /**
     * Bundle key for the optional timestamp; it is only written when a non-null time is passed to
     * newInstance.
     */
    public static final String TIME = "time";
    private ServiceTypePopWindow mServiceTypePop;
    private AlertDialog mShareDialog;
    /**
     * Icon font loaded in initData; every icon TextView gets it, so it must exist before
     * initTitle, initHead and initOffer run.
     */
    public Typeface mTypeFace;
    public static final int MY_SERVICE = 1;
    public static final int SERVICE_LIST = 2;

    /**
     * Receives the back-arrow click; it is called without a null check, so the host must set it
     * before the user can tap back.
     */
    private OnBackListener mOnBackLinstener;

    private TextView mBackView;
    private TextView mShareView;
    private TextView mMoreView;
    private TextView mCollectView;

    private SimpleDraweeView mProviderAvatar;
    private TextView mProviderName;    //服务商名字
    private TextView mProviderCompany;

    private TextView mServicePay;
    private TextView mServiceName;    //服务名称
    private TextView mServiceTags;
    private TextView mServiceMoney;
    private TextView mServiceSrc;
    private TextView mServiceModeAndTime;
    private TextView mHotCountView;
    private TextView mSelectCountView;
    private TextView mServiceAreaIcon;
    private TextView mServiceUnit;

    private TextView mChatTv;
    private TextView mCallTv;

    private LinearLayout mHeadView;
    private RelativeLayout mServiceAreaLinea;
    private RelativeLayout mProviderParent;
    private RelativeLayout mServiceType;
    private RelativeLayout mServiceWarning;
    private TextView tv_warning_icon;
    private TextView tv_warning;

    private TextView mVerifyOne;
    private TextView mVerifyTwo;

    private View mConverBgView;
    private TextView mIntroduceView;
    private ScrollView mScrollView;
    private TextView mServiceArea;
    private TextView mMoreIntroduceView;
    private View view_divider;
    private BridgeWebView mWebView;
    private TextView mCallIcon;
    private TextView mChatIcon;
    private TextView mOrderIcon;
    private LinearLayout mChatLinear;
    private LinearLayout mCallLinear;
    private LinearLayout mOrderlinear;

    private SlideDetailsLayout mSlideDetailLayout;
    private SimpleDraweeView mConverView;

    /**
     * Last model handed over by setServiceDetail; report, comment-list, coupon, service-area and
     * order clicks read it, so they rely on it having been set first.
     */
    private ServiceDetail mServiceDetail;

    private JiKeWebViewHandler mJiKeWebViewHandler;
    /**
     * Set by setOrderView; setCallView and setChatView read it to decide whether the icon or the
     * whole row receives clicks.
     */
    private boolean hasOrderView = false;

    private View mRootView;

    private ServiceDetailContract.Presenter mPresenter;
    private TelePhonyPresenter mTelePhonyPresenter;

    private String mSid;
    private String mGeo;
    /**
     * Stays null when there are no arguments; otherwise it is 0 when newInstance got a null time,
     * because initData reads it with a default of 0.
     */
    private Long mTime;

    private LinearLayout ll_read_all;
    private LinearLayout ll_comment_ratings;

    private TextView tv_icon;
    private RatingBar ratingBar_main;
    private TextView tv_point;
    private TextView tv_comment_num;

    private RelativeLayout layout_one;
    private RelativeLayout layout_two;

    private SimpleDraweeView sd_avatar_one;
    private TextView tv_name_one;
    private TextView tv_time_and_service_one;
    private RatingBar ratingBar_one;
    private TextView tv_comment_one;

    private SimpleDraweeView sd_avatar_two;
    private TextView tv_name_two;
    private TextView tv_time_and_service_two;
    private RatingBar ratingBar_two;
    private TextView tv_comment_two;

    private RelativeLayout rl_coupon;
    private LinearLayout ll_coupon;
    private LinearLayout ll_top;
    private RelativeLayout rl_head_view;

    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout ll_item;
    private int ll_item_width;
    private RelativeLayout ll_no_comment;

    private GestureDetector mGestureDetector;

    private ServicerCouponPopWindow mServicerCoupon;
    private TextView view_background;
    private LinearLayout mBottomLinear;
    private LinearLayout mLoadingView;
    private LinearLayout mIntroduceLineView;
    /**
     * True once showTopPicture received an image; it gates the title fade logic and the gesture
     * detector.
     */
    private boolean mHasTopPicture;
    /**
     * Mirrors the server's collect state; it picks both the icon color and whether a tap adds or
     * removes the collection.
     */
    private boolean mIsCollect = false;

    /**
     * Packs the service id, location and optional time into the arguments that initData later
     * reads; a null time leaves the TIME key out, so initData falls back to 0.
     */
    public static ServiceDetailFragment newInstance(String sid, String geo, Long current_time) {
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        bundle.putString("geo", geo);
        if (current_time != null) {
            bundle.putLong(TIME, current_time);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.serve_provider);
        initData();
    }

    @Override
    public void setPresenter(@NonNull ServiceDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Hides a type popup still showing when the user comes back, for example after leaving through
     * it to an order screen, then resubscribes the presenter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mJiKeWebViewHandler != null) {
            mJiKeWebViewHandler.onResume();
        }
        if (mServiceTypePop != null && mServiceTypePop.isShowing()) {
            mServiceTypePop.dismiss();
        }
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    /**
     * The service-detail presenter is built from the repository with its remote and local sources;
     * the telephony presenter only records call attempts made through call().
     */
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            mSid = args.getString("sid");
            mGeo = args.getString(GEO);
            mTime = args.getLong(TIME, 0);
        }
        mPresenter = new ServiceDetailPresenter(mContext, this, (ServiceDetailRepository.getInstance(ServiceDetailRemote.getInstance(), ServiceDetailLocal.getInstance())), mActivity.mDecorView);
        mTelePhonyPresenter = new TelePhonyPresenter(mContext);
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
    }

    /**
     * Binding order matters: the title, head and bottom views are bound first because the
     * listeners installed below and the presenter callbacks use them.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mRootView = view;
        initTitle(view);
        initHead(view);
        initBottom(view);
        mWebView = (BridgeWebView) view.findViewById(R.id.webview);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        view_divider = view.findViewById(R.id.divider);
        initWebView();
        mConverView = (SimpleDraweeView) view.findViewById(R.id.app_bar_image);
        mConverBgView = view.findViewById(R.id.app_bar_image_bg);
        mSlideDetailLayout = (SlideDetailsLayout) view.findViewById(R.id.slide_view);
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        mSlideDetailLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatucChanged(SlideDetailsLayout.Status status) {
                if(status == SlideDetailsLayout.Status.OPEN){
                    view_background.setAlpha(1);
                    mBackView.setTextColor(getResources().getColor(R.color.strong_black));
                    mShareView.setTextColor(getResources().getColor(R.color.strong_black));
                    mMoreView.setTextColor(getResources().getColor(R.color.strong_black));
                    // The collect icon stays yellow while collected, whatever color the other
                    // icons take.
                    mCollectView.setTextColor(getResources().getColor(mIsCollect ? R.color.yellow : R.color.strong_black));
                } else {
                    handleTitleSytle(mScrollView.getScrollY());
                }
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mHasTopPicture) {
                    mGestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
                return false;
            }
        });

        // Created after the touch listener is set, which is fine because the listener only runs on
        // later touch events.
        mGestureDetector = new GestureDetector(mContext, new JikeGestureListener());
        // The scroll-change callback exists only from API 23; on older devices the title fade is
        // driven by the gesture listener alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    handleTitleSytle(mScrollView.getScrollY());
                }
            });
        }

        // Reusable tip dialog for showShareTip; the positive button has no action of its own, so
        // tapping it just closes the dialog.
        mShareDialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // The detail request is sent only for a non-null, non-empty id; otherwise the loading view
        // is never swapped out by onLoadComplete.
        String sid = getSid();
        if (sid != null && !"".equals(sid))
            mPresenter.httpGetServiceDetail(sid, mGeo, mTime);
        mServiceTypePop = new ServiceTypePopWindow(mActivity);
        // The coupon popup gets the presenter, so actions taken inside it go back through the same
        // presenter.
        mServicerCoupon = new ServicerCouponPopWindow(mActivity, mPresenter);
    }

    /**
     * handle title text color,view backgroud
     * @param scrollY
     */
    private void handleTitleSytle(float scrollY) {
        if(mHasTopPicture == true){
            float scrollVale = scrollY / (float) (mConverView.getBottom() - mBackView.getBottom());
            float alpha = scrollVale;
            if(scrollVale > 1){
                alpha = 1;
            } else if(scrollVale < 0){
                alpha = 0;
            }
            view_background.setAlpha(alpha);
            // Icons switch to dark only at full opacity; any partial fade keeps them white over
            // the image.
            if(alpha == 1) {
                mBackView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
                mShareView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
                mMoreView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
                mCollectView.setTextColor(mContext.getResources().getColor(mIsCollect ? R.color.yellow : R.color.strong_black));
            } else {
                mBackView.setTextColor(mContext.getResources().getColor(R.color.white));
                mShareView.setTextColor(mContext.getResources().getColor(R.color.white));
                mMoreView.setTextColor(mContext.getResources().getColor(R.color.white));
                mCollectView.setTextColor(mContext.getResources().getColor(mIsCollect ? R.color.yellow : R.color.white));
            }
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // The shared web view handler sets up the JS bridge view; onResume forwards to it once it
        // exists.
        mJiKeWebViewHandler = new JiKeWebViewHandler();
        mJiKeWebViewHandler.initWebView(mActivity, mWebView, mActivity.mDecorView, null);
    }

    @Override
    public String getSid() {
        return mSid;
    }

    /**
     * 初始化标题栏
     *
     * @param view
     */
    public void initTitle(View view) {
        view_background = (TextView) view.findViewById(R.id.view_background);
        mBackView = (TextView) view.findViewById(R.id.back);
        mShareView = (TextView) view.findViewById(R.id.share);
        mMoreView = (TextView) view.findViewById(R.id.more);
        mCollectView = (TextView) view.findViewById(R.id.tv_collect);
        mBackView.setTypeface(mTypeFace);
        mShareView.setTypeface(mTypeFace);
        mMoreView.setTypeface(mTypeFace);
        mCollectView.setTypeface(mTypeFace);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnBackLinstener.onBack();
            }
        });
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.startShare();
            }
        });
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopMenu(view);
            }
        });
        mCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing uid means nobody is logged in, so the tap opens login and passes the
                // home screen's class name as the screen to go to afterwards.
                if (AppConfig.getInstance().getUid() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("activity_name", new ComponentName(mActivity.getPackageName(), HomeActivity.class.getName()).getClassName());
                    startActivity(intent);
                } else {
                    // The tap toggles: a collected service is removed, otherwise it is added; the
                    // icon only changes when the presenter reports success.
                    if (mIsCollect) {
                        mPresenter.onDeleteCollect();
                    } else {
                        mPresenter.onClickCollect();
                    }
                }
            }
        });
    }

    /**
     * Every item of the report menu opens the same report screen for this service, using the id
     * and owner uid from the loaded model.
     */
    private void showPopMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_report, popup.getMenu());
        popup.show();
        // The listener is attached after show(), which is enough because it is only needed when an
        // item is tapped.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("option", "rpt");
                intent.putExtra("type", "ser");
                intent.putExtra("type_id", mServiceDetail.sid);
                intent.putExtra("report_uid", mServiceDetail.uid);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * 初始化头布局信息
     *
     * @param view
     */
    public void initHead(View view) {
        mHeadView = (LinearLayout) view.findViewById(R.id.ll_service_detail_head);
        mServiceName = (TextView) mHeadView.findViewById(R.id.server_name);

        mServiceTags = (TextView) mHeadView.findViewById(R.id.tv_tags);
        mServiceMoney = (TextView) mHeadView.findViewById(R.id.tv_money);
        mServicePay = (TextView) mHeadView.findViewById(R.id.pay);
        mServiceUnit = (TextView) mHeadView.findViewById(R.id.tv_unit);
        mServiceSrc = (TextView) mHeadView.findViewById(R.id.tv_price_src);
        mServiceModeAndTime = (TextView) mHeadView.findViewById(R.id.tv_mode_and_time);
        mHotCountView = (TextView) mHeadView.findViewById(R.id.hot_count);
        mSelectCountView = (TextView) mHeadView.findViewById(R.id.select_count);
        mServiceAreaLinea = (RelativeLayout) mHeadView.findViewById(R.id.service_area_linear);
        mServiceAreaIcon = (TextView) mHeadView.findViewById(R.id.service_area_icon);
        mServiceArea = (TextView) mHeadView.findViewById(R.id.service_area);
        mIntroduceView = (TextView) mHeadView.findViewById(R.id.serve_provider_introduce);
        mIntroduceLineView = (LinearLayout) mHeadView.findViewById(R.id.serve_provider_introduce_liear);
        mMoreIntroduceView = (TextView) mHeadView.findViewById(R.id.more_introduce);
        mVerifyOne = (TextView) mHeadView.findViewById(R.id.tv_verify_one);
        mVerifyTwo = (TextView) mHeadView.findViewById(R.id.tv_verify_two);

        mProviderParent = (RelativeLayout) mHeadView.findViewById(R.id.server_provider);
        mProviderAvatar = (SimpleDraweeView) mHeadView.findViewById(R.id.server_provider_avatar);
        mProviderName = (TextView) mHeadView.findViewById(R.id.server_provider_name);
        mProviderCompany = (TextView) mHeadView.findViewById(R.id.server_provider_company);
        ll_top = (LinearLayout) mHeadView.findViewById(R.id.ll_top);
        mServiceType = (RelativeLayout) mHeadView.findViewById(R.id.rl_service_type);
        mServiceWarning = (RelativeLayout) mHeadView.findViewById(R.id.rl_warning);
        tv_warning_icon = (TextView) mHeadView.findViewById(R.id.tv_warning_icon);
        tv_warning = (TextView) mHeadView.findViewById(R.id.tv_warning);

        mServiceAreaIcon.setTypeface(mTypeFace);
        mVerifyOne.setTypeface(mTypeFace);
        mVerifyTwo.setTypeface(mTypeFace);
        tv_warning_icon.setTypeface(mTypeFace);

        mMoreIntroduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding raises the cap to 150 lines and hides the link for good; setIntroduce
                // decides whether the link appears at all.
                mIntroduceView.setMaxLines(150);
                mMoreIntroduceView.setVisibility(View.GONE);
            }
        });
        //点击商户去商户界面
        mProviderParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startProvider();
            }
        });

        rl_head_view = (RelativeLayout) mHeadView.findViewById(R.id.rl_head_view);
        tv_point = (TextView) mHeadView.findViewById(R.id.tv_points);
        ratingBar_main = (RatingBar) mHeadView.findViewById(R.id.rating);
        tv_comment_num = (TextView) mHeadView.findViewById(R.id.tv_comment_num);
        tv_icon = (TextView) mHeadView.findViewById(R.id.tv_icon);
        tv_icon.setTypeface(mTypeFace);

        ll_comment_ratings = (LinearLayout) mHeadView.findViewById(R.id.ll_comment_ratings);
        layout_one = (RelativeLayout) mHeadView.findViewById(R.id.layout_one);
        // Both comment slots include the same row layout, so their children share ids and must be
        // looked up inside layout_one and layout_two, not in the whole header.
        sd_avatar_one = (SimpleDraweeView) layout_one.findViewById(R.id.sd_avatar);
        tv_name_one = (TextView) layout_one.findViewById(R.id.tv_name);
        tv_time_and_service_one = (TextView) layout_one.findViewById(R.id.tv_time_and_service);
        ratingBar_one = (RatingBar) layout_one.findViewById(R.id.rating);
        tv_comment_one = (TextView) layout_one.findViewById(R.id.tv_comment);

        layout_two = (RelativeLayout) mHeadView.findViewById(R.id.layout_two);
        sd_avatar_two = (SimpleDraweeView) layout_two.findViewById(R.id.sd_avatar);
        tv_name_two = (TextView) layout_two.findViewById(R.id.tv_name);
        tv_time_and_service_two = (TextView) layout_two.findViewById(R.id.tv_time_and_service);
        ratingBar_two = (RatingBar) layout_two.findViewById(R.id.rating);
        tv_comment_two = (TextView) layout_two.findViewById(R.id.tv_comment);

        ll_read_all = (LinearLayout) mHeadView.findViewById(R.id.ll_read_all);
        ll_no_comment = (RelativeLayout) mHeadView.findViewById(R.id.rl_no_comment);

        TextView tv_no_comment_icon = (TextView) mHeadView.findViewById(R.id.tv_no_comment_icon);
        tv_no_comment_icon.setTypeface(mTypeFace);

        ll_read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                Bundle bundle = new Bundle();
                // The comment list gets the overall rating, the per-star distribution and the
                // comment count from the loaded model, so it does not need to load them again.
                bundle.putString("sid", mServiceDetail.sid);
                bundle.putFloat("rating", mServiceDetail.rating);
                bundle.putSerializable("ratings", mServiceDetail.ratings);
                bundle.putInt("commentNum", mServiceDetail.commentCt);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rl_coupon = (RelativeLayout) mHeadView.findViewById(R.id.rl_coupon);
        ll_coupon = (LinearLayout) mHeadView.findViewById(R.id.ll_coupon);

        rl_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击查看服务商优惠券
                mPresenter.getServicerCouponList(mServiceDetail.uid,mSid);
            }
        });

        mServiceAreaLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ServiceAreaActivity.class);
                intent.putExtra("geo", mServiceDetail.geo);
                intent.putExtra("area", mServiceDetail.area);
                // The time fields are passed as null when the model has no time range, so the area
                // screen has to handle missing times.
                intent.putExtra("start_time", mServiceDetail.time == null ? null : mServiceDetail.time.from);
                intent.putExtra("end_time", mServiceDetail.time == null ? null : mServiceDetail.time.to);
                // The raw cast only works if the model's city list is an ArrayList of Parcelable
                // items at runtime.
                intent.putParcelableArrayListExtra("cities", (ArrayList) mServiceDetail.cities);
                intent.putExtra("ccode", mServiceDetail.ccode);
                mContext.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * 初始化底部布局信息
     *
     * @param view
     */
    public void initBottom(View view) {
        mBottomLinear = (LinearLayout) view.findViewById(R.id.call_linear);
        mChatLinear = (LinearLayout) view.findViewById(R.id.chat_view);
        mCallLinear = (LinearLayout) view.findViewById(R.id.call_view);
        mCallIcon = (TextView) view.findViewById(R.id.call_icon);
        mChatIcon = (TextView) view.findViewById(R.id.chat_icon);
        mOrderlinear = (LinearLayout) view.findViewById(R.id.order_view);
        mOrderIcon = (TextView) view.findViewById(R.id.order_icon);
        mChatTv = (TextView) view.findViewById(R.id.chat_tv);
        mCallTv = (TextView) view.findViewById(R.id.call_tv);
    }


    /**
     * 设置服务类型
     *
     * @param skus
     */
    @Override
    public void setServiceType(List<Sku> skus) {
        if (skus != null && skus.size() >= 1) {
            mServiceType.setVisibility(View.VISIBLE);
            mServiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mServiceTypePop.setData(mServiceDetail);
                    mServiceTypePop.showPopupWindow(mActivity.mDecorView);
                }
            });
        } else {
            mServiceType.setVisibility(View.GONE);
        }
    }

    /**
     * 返回服务方式
     * @param mode
     * @return
     */
    private String getServiceMode(int mode) {
        String mode_str = "";
        switch (mode) {
            case 1:
                mode_str = "上门";
                break;
            case 2:
                mode_str = "到店";
                break;
            case 3:
                mode_str = "在线";
                break;
        }
        return mode_str;
    }
    /**
     * 设置服务方式和时间
     * @param mode
     * @param timeBean
     */
    @Override
    public void setServiceModeAndTime(List<Integer> mode,ServiceDetail.TimeBean timeBean) {
        String mode_str = "";
        if (mode != null) {
            switch (mode.size()) {
                case 1:
                    mode_str = getServiceMode(mode.get(0));
                    break;
                case 2:
                    mode_str = getServiceMode(mode.get(0))+"|"+getServiceMode(mode.get(1));
                    break;
                case 3:
                    mode_str = getServiceMode(mode.get(0))+"|"+getServiceMode(mode.get(1))+"|"+getServiceMode(mode.get(2));
                    break;
            }
        }
        // With a time range the text becomes modes, " · ", from, "~", to; with none only the modes
        // are shown.
        if(timeBean != null){
            mServiceModeAndTime.setText(mode_str+" · "+timeBean.from+"~"+timeBean.to);
        } else {
            mServiceModeAndTime.setText(mode_str);
        }
    }

    /**
     * 设置服务名称
     *
     * @param name
     */
    @Override
    public void setServiceName(@NonNull String name) {
        if (name != null) {
            mServiceName.setText(name);
        } else {
            mServiceName.setVisibility(View.GONE);
        }
    }

    /**
     * 设置副标题
     * @param subtitle
     */
    @Override
    public void setSubtitle(String subtitle) {
        // A null subtitle hides the tag line; an empty string still leaves it visible.
        if (subtitle == null) {
            mServiceTags.setVisibility(View.GONE);
        } else {
            mServiceTags.setText(subtitle);
        }
    }

    /**
     * 设置价格 （neg==1 价格另议） （neg不为1并且priceRange不为null，采用价格区间）
     *
     * @param neg
     * @param price
     * @param unit
     * @param oriPrice
     * @param priceRange
     */
    @Override
    public void setServicePay(int neg, String price, String unit,String oriPrice, PriceRange priceRange) {
        if (neg == 1) {
            mServicePay.setText("价格另议");
            mServicePay.setTextSize(12);
            mServiceMoney.setText("");
        } else {
            if (priceRange != null) {
                // Range bounds are formatted by the same helper as single prices, e.g. a range of
                // 100 to 300 shows as "100~300" with the unit after a slash.
                String price_min_str = MathUtil.getRealPointNumber(priceRange.min);
                String price_max_str = MathUtil.getRealPointNumber(priceRange.max);
                mServicePay.setText(price_min_str + "~" + price_max_str);
                mServiceUnit.setText("/" + unit);
                mServiceSrc.setVisibility(View.GONE);
            } else {
                if(oriPrice != null&&unit!= null){
                    // The price strings are parsed with Integer.parseInt, so on this path they
                    // must hold plain decimal integers.
                    mServicePay.setText(MathUtil.getRealPointNumber(Integer.parseInt(price)));
                    mServiceUnit.setText("/" + unit);
                    StringUtil.setTvDeleteString(mServiceSrc,MathUtil.getRealPointNumber(Integer.parseInt(oriPrice)));
                } else if(price != null){
                    mServicePay.setText(MathUtil.getRealPointNumber(Integer.parseInt(price)));
                    mServiceUnit.setText("/" + unit);
                    mServiceSrc.setVisibility(View.GONE);
                } else {
                    mServicePay.setText("价格另议");
                    mServicePay.setTextSize(12);
                    mServiceSrc.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置浏览次数
     *
     * @param hots
     */
    @Override
    public void setHotCount(@Nullable String hots) {
        // A null or "0" count is shown as zero views; any other string is shown as it is with the
        // views suffix.
        if (hots != null && !hots.equals("0")) {
            mHotCountView.setText(hots + "次浏览");
        } else {
            mHotCountView.setText("0次浏览");
        }
    }

    /**
     * 设置购买人数
     *
     * @param selects
     */
    @Override
    public void setSelectCount(@Nullable String selects) {
        // Unlike the view count, a zero or missing purchase count hides the view entirely.
        if (selects != null && !selects.equals("0")) {
            mSelectCountView.setText(selects + "人购买");
        } else {
            mSelectCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when the geo is missing, does not hold exactly two coordinates, or location
     * permission has not been granted, so 0 also stands for "unknown".
     */
    public float getDistance(Geo geo) {
        if (geo != null && geo.coordinates != null && geo.coordinates.length == 2 && LocationUtil.ismHasPermissions()) {
            return LocationUtil.getInstance().getDistance(geo.coordinates[1], geo.coordinates[0]); // geo坐标顺序与计算距离所需顺序相反
        }
        return 0;
    }

    /**
     * 设置服务范围
     *
     * @param avail
     */
    @Override
    public void setServiceArea(ServiceDetail.Avail avail) {
        mServiceAreaIcon.setVisibility(View.VISIBLE);
        if (avail.status == 1) {
            mServiceAreaIcon.setTextColor(getResources().getColor(R.color.base_green));
            mServiceAreaIcon.setText(R.string.service_area);
            mServiceArea.setTextColor(getResources().getColor(R.color.base_green));
        } else {
            mServiceAreaIcon.setText(R.string.chat_error);
            mServiceAreaIcon.setTextColor(getResources().getColor(R.color.yellow));
            mServiceArea.setTextColor(getResources().getColor(R.color.yellow));
        }
        mServiceArea.setText(avail.desc);
    }

    /**
     * 服务商介绍
     *
     * @param introduce
     */
    @Override
    public void setIntroduce(String introduce) {
        // Null or empty text hides the whole introduction block.
        if (introduce == null || introduce.equals("")) {
            mIntroduceLineView.setVisibility(View.GONE);
        } else {
            mIntroduceView.setText(introduce);
            // The check runs 10 ms later because getLineCount only reflects the new text after the
            // view has been laid out; seven or more lines show the expand link.
            mIntroduceLineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIntroduceView.getLineCount() >= 7) {
                        mMoreIntroduceView.setVisibility(View.VISIBLE);
                    }
                }
            }, 10);
        }

    }

    /**
     * 电话
     *
     * @param call
     * @param phone
     * @param uid
     * @param sid
     */
    @Override
    public void setCallView(int call, final String phone,final String uid, final String sid) {
        if (call == 1) {
            mCallLinear.setVisibility(View.VISIBLE);
            mCallIcon.setTypeface(mTypeFace);
            // hasOrderView is read when this method runs, so it reflects whichever setOrderView
            // call came before it.
            if (hasOrderView) {
                mCallLinear.setClickable(false);
                mCallIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call(phone,uid,sid);
                    }
                });
            } else {
                mCallIcon.setClickable(false);
                mCallLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call(phone,uid,sid);
                    }
                });
            }
        } else {
            mCallLinear.setVisibility(View.GONE);
        }
    }

    /**
     * 聊天
     *
     * @param chat
     * @param uid
     */
    @Override
    public void setChatView(int chat,final String uid) {
        if (chat == 1) {
            mChatLinear.setVisibility(View.VISIBLE);
            mChatIcon.setTypeface(mTypeFace);
            if (hasOrderView) {
                mChatLinear.setClickable(false);
                mChatIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickChat(uid);
                    }
                });
            } else {
                mChatIcon.setClickable(false);
                mChatLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickChat(uid);
                    }
                });
            }
        } else {
            mChatLinear.setVisibility(View.GONE);
        }
    }

    /**
     * A null uid does nothing; chatting with one's own uid shows a message; without a logged-in
     * user the login screen opens with the chat screen's class name as the target.
     */
    private void onClickChat(String uid) {
        if (uid != null) {
            // The own-account check uses the uid from AppConfig, while the login check below uses
            // the UserManager user.
            if (uid.equals(AppConfig.getInstance().getUid())) {
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "不能跟自己聊天", 0);
            } else {
                Intent intent;
                if (UserManager.getInstance().getUser().getUid() != null) {
                    intent = new Intent(mContext, SigleChatActivity.class);
                    intent.putExtra("memberId", uid);
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("activity_name", new ComponentName(mContext.getPackageName(),SigleChatActivity.class.getName()).getClassName());
                }
                startActivity(intent);
            }
        }
    }

    /**
     * 购买
     *
     * @param serviceDetail
     */
    @Override
    public void setOrderView(final ServiceDetail serviceDetail) {
        if (serviceDetail.dp == 1) {
            setOrderViewLayoutParams();
            hasOrderView = true;
            mOrderlinear.setVisibility(View.VISIBLE);
            mOrderIcon.setTypeface(mTypeFace);
            mOrderlinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without skus the order screen opens directly with data from the stored
                    // model; with skus the type popup is shown so a sku is picked first.
                    if (serviceDetail.skus == null || serviceDetail.skus.size() <= 0) {
                        Intent intent = new Intent(mContext, OrderActivity.class);
                        intent.putExtra("uid", mServiceDetail.uid);
                        intent.putExtra("sid", mServiceDetail.sid);
                        intent.putExtra("phone", mServiceDetail.phone);
                        intent.putExtra("avatar", mServiceDetail.user.avatar);
                        // The price string must parse as an int here, as in setServicePay.
                        intent.putExtra("price", Integer.parseInt(mServiceDetail.price));
                        intent.putExtra("unit", mServiceDetail.unit);
                        intent.putExtra("name", mServiceDetail.supplier.name);
                        intent.putExtra("subject", mServiceDetail.name);
                        // The cc list is only passed when non-empty, so the order screen must cope
                        // with the extra being absent.
                        if (mServiceDetail.cc != null && mServiceDetail.cc.size() > 0) {
                            intent.putExtra("cc", (ArrayList) mServiceDetail.cc);
                        }
                        intent.putExtra("num", mServiceDetail.num);
                        intent.putExtra("warning",mServiceDetail.warning);
                        // Booking time limits are sent only when both time_def and tt are
                        // non-zero; the int fields are widened so all values fit one Long map.
                        if (mServiceDetail.time_def != 0 && mServiceDetail.tt != 0){
                            HashMap<String, Long> hashMap = new HashMap<>();
                            hashMap.put("time_day_start", mServiceDetail.time_day_start);
                            hashMap.put("time_day_end", mServiceDetail.time_day_end);
                            hashMap.put("time_def", mServiceDetail.time_def);
                            hashMap.put("time_max", mServiceDetail.time_max);
                            hashMap.put("time_min", mServiceDetail.time_min);
                            hashMap.put("tt", (long) mServiceDetail.tt);
                            hashMap.put("dur", (long) mServiceDetail.dur);
                            intent.putExtra("time", hashMap);
                        }
                        mContext.startActivity(intent);
                    } else {
                        if (mServiceTypePop != null) {
                            mServiceTypePop.setData(mServiceDetail);
                            mServiceTypePop.showPopupWindow(mActivity.mDecorView);
                        }
                    }
                }
            });
        } else {
            hasOrderView = false;
            mOrderlinear.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the call and chat captions, grays their icons with a fixed color, and shares width by
     * weights 12:7:15 for call, chat and order, e.g. on a 340px bar that gives 120, 70 and 150px.
     */
    private void setOrderViewLayoutParams() {
        mCallTv.setVisibility(View.GONE);
        mChatTv.setVisibility(View.GONE);
        mCallIcon.setTextColor(0xff989fa3);
        mChatIcon.setTextColor(0xff989fa3);
        LinearLayout.LayoutParams layoutParamsChat = (LinearLayout.LayoutParams) mChatLinear.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsCall = (LinearLayout.LayoutParams) mCallLinear.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsOrder = (LinearLayout.LayoutParams) mOrderlinear.getLayoutParams();
        layoutParamsCall.weight = 12;
        layoutParamsChat.weight = 7;
        layoutParamsOrder.weight = 15;
        layoutParamsChat.gravity = Gravity.CENTER;
        layoutParamsOrder.gravity = Gravity.CENTER_VERTICAL;
        mChatLinear.setLayoutParams(layoutParamsChat);
        mCallLinear.setLayoutParams(layoutParamsCall);
        mOrderlinear.setLayoutParams(layoutParamsOrder);
        LinearLayout.LayoutParams layoutParamsCallIcon = (LinearLayout.LayoutParams) mCallIcon.getLayoutParams();
        // The call icon is pushed to the left with a 40dp right margin so it sits apart from the
        // chat icon once the captions are hidden.
        layoutParamsCallIcon.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layoutParamsCallIcon.rightMargin = MetricUtil.getInstance().dp2px(40);
        mCallIcon.setLayoutParams(layoutParamsCallIcon);
    }

    /**
     * 服务商头像
     *
     * @param avatar
     */
    @Override
    public void setProviderAvatar(@NonNull String avatar) {
        // A null avatar falls back to the default avatar URL; otherwise the stored path is
        // appended to the configured image base URL.
        String url;
        if(avatar == null) {
            url = StringUtil.getDefaultAvatarUrl();
        } else {
            url = AppConfig.getInstance().getImgUrl() + avatar;
        }
        mProviderAvatar.setImageURI(Uri.parse(url));
    }

    /**
     * 服务商名字
     *
     * @param name
     */
    @Override
    public void setProviderName(@NonNull String name) {
        // A null name keeps the previous text; unlike setServiceName the view is not hidden.
        if (name != null)
            mProviderName.setText(name);
    }

    /**
     * 服务商
     *
     * @param company
     */
    @Override
    public void setProvidercompany(@NonNull String company) {
        if (company != null)
            mProviderCompany.setText(company);
    }

    /**
     * 启动服务商详情界面
     */
    @Override
    public void startProviderActivity(String uid) {
        Intent intent = new Intent(mActivity, ServerPersonActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }


    /**
     * 设置详情没有头部图片状态格式
     */
    private void setNoTopPicture() {
        mHasTopPicture = false;
        view_background.setAlpha(1.0f);
        mBackView.setTextColor(getResources().getColor(R.color.strong_black));
        mMoreView.setTextColor(getResources().getColor(R.color.strong_black));
        mCollectView.setTextColor(getResources().getColor(mIsCollect ? R.color.base_yellow : R.color.strong_black));
        mShareView.setTextColor(getResources().getColor(R.color.strong_black));

        mConverView.setVisibility(View.GONE);
        mConverBgView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) mSlideDetailLayout.getLayoutParams();
        bodyParams.topMargin = MetricUtil.getInstance().dp2px(26);
        mSlideDetailLayout.setLayoutParams(bodyParams);
        // Disabling the slide layout together with hiding the web view leaves the page as the
        // header only, with the divider shown.
        mSlideDetailLayout.setEnabled(false);

        mWebView.setVisibility(View.GONE);
        view_divider.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_top.getLayoutParams();
        layoutParams.topMargin = MetricUtil.getInstance().dp2px(32);
        ll_top.setLayoutParams(layoutParams);
    }

    /**
     * 设置详情有头部图片状态格式
     */
    private void setHasTopPicture() {
        // With a cover the title bar starts transparent with white icons; handleTitleSytle takes
        // over from here as the page scrolls.
        mHasTopPicture = true;
        view_background.setAlpha(0.0f);
        mBackView.setTextColor(getResources().getColor(R.color.white));
        mMoreView.setTextColor(getResources().getColor(R.color.white));
        // The collect color here uses base_yellow, while the fade code uses yellow for the same
        // state.
        mCollectView.setTextColor(getResources().getColor(mIsCollect ? R.color.base_yellow : R.color.white));
        mShareView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void showShare(@NonNull String name, @NonNull String detail, @NonNull String sid, @NonNull String uid, String url) {
        // A new share helper is built for every share request.
        ShareHelper share = new ShareHelper(mActivity);
        share.share(mContext, name, detail, sid, uid, url);
    }

    @Override
    public void showShareTip(@NonNull String tip) {
        // The one dialog built in initView is reused; only its message changes between tips.
        mShareDialog.setMessage(tip);
        mShareDialog.show();
    }

    @Override
    public void showNoCommentView() {
        rl_head_view.setVisibility(View.GONE);
        layout_one.setVisibility(View.GONE);
        layout_two.setVisibility(View.GONE);
        ll_read_all.setVisibility(View.GONE);
        ll_no_comment.setVisibility(View.VISIBLE);
    }

    @Override
    public void shwoCommentView(ServiceDetail serviceDetail) {
        // A rating of exactly 0 is taken to mean no comments, whatever the comment list holds.
        if (serviceDetail.rating == 0) {
            showNoCommentView();
        } else {
            tv_point.setText(""+serviceDetail.rating);
            tv_comment_num.setText(""+serviceDetail.commentCt);
            // The per-star distribution is drawn as bar widths; see setCommentRating.
            setCommentRating(ll_comment_ratings, serviceDetail.ratings);
            ratingBar_main.setRating(serviceDetail.rating);

            // One comment fills the first slot and hides read-all; two fill both slots and show
            // read-all; any larger list matches neither branch and leaves the slots' visibility as
            // it was.
            if (serviceDetail.comments != null && serviceDetail.comments.size() != 0) {
                if (serviceDetail.comments != null && serviceDetail.comments.size() == 1) {
                    layout_one.setVisibility(View.VISIBLE);
                    layout_two.setVisibility(View.GONE);
                    ll_no_comment.setVisibility(View.GONE);
                    ll_read_all.setVisibility(View.GONE);

                    String url;
                    // Comment avatars use the same fallback as the provider avatar: the default
                    // URL when null, otherwise the image base URL plus the path.
                    if(serviceDetail.comments.get(0).uinfo.avatar == null){
                        url = StringUtil.getDefaultAvatarUrl();
                    } else {
                        url = AppConfig.getInstance().getImgUrl() + serviceDetail.comments.get(0).uinfo.avatar;
                    }
                    sd_avatar_one.setImageURI(Uri.parse(url));

                    tv_name_one.setText(serviceDetail.comments.get(0).uinfo.name);
                    ratingBar_one.setRating(serviceDetail.comments.get(0).rating);


                    // A comment with no text shows only name, stars and time; the text view is
                    // hidden.
                    if (serviceDetail.comments.get(0).content == null) {
                        tv_comment_one.setVisibility(View.GONE);
                    } else {
                        tv_comment_one.setVisibility(View.VISIBLE);
                        tv_comment_one.setText(serviceDetail.comments.get(0).content);
                    }
                    tv_time_and_service_one.setText(DateUtil.showCommentTime(serviceDetail.comments.get(0).createdAt));
                } else if (serviceDetail.comments != null && serviceDetail.comments.size() == 2) {
                    layout_one.setVisibility(View.VISIBLE);
                    layout_two.setVisibility(View.VISIBLE);
                    ll_no_comment.setVisibility(View.GONE);
                    ll_read_all.setVisibility(View.VISIBLE);

                    String url_one;
                    if(serviceDetail.comments.get(0).uinfo.avatar == null){
                        url_one = StringUtil.getDefaultAvatarUrl();
                    } else {
                        url_one = AppConfig.getInstance().getImgUrl() + serviceDetail.comments.get(0).uinfo.avatar;
                    }
                    sd_avatar_one.setImageURI(Uri.parse(url_one));

                    tv_name_one.setText(serviceDetail.comments.get(0).uinfo.name);
                    ratingBar_one.setRating(serviceDetail.comments.get(0).rating);

                    if (serviceDetail.comments.get(0).content == null) {
                        tv_comment_one.setVisibility(View.GONE);
                    } else {
                        tv_comment_one.setVisibility(View.VISIBLE);
                        tv_comment_one.setText(serviceDetail.comments.get(0).content);
                    }

                    tv_time_and_service_one.setText(DateUtil.showCommentTime(serviceDetail.comments.get(0).createdAt));

                        String url_two;
                        if(serviceDetail.comments.get(1).uinfo.avatar == null){
                            url_two = StringUtil.getDefaultAvatarUrl();
                        } else {
                            url_two = AppConfig.getInstance().getImgUrl() + serviceDetail.comments.get(1).uinfo.avatar;
                        }
                        sd_avatar_two.setImageURI(Uri.parse(url_two));

                        tv_name_two.setText(serviceDetail.comments.get(1).uinfo.name);
                        ratingBar_two.setRating(serviceDetail.comments.get(1).rating);

                        if (serviceDetail.comments.get(1).content == null) {
                            tv_comment_two.setVisibility(View.GONE);
                        } else {
                            tv_comment_two.setVisibility(View.VISIBLE);
                            tv_comment_two.setText(serviceDetail.comments.get(1).content);
                        }
                        tv_time_and_service_two.setText(DateUtil.showCommentTime(serviceDetail.comments.get(1).createdAt));

                }
            } else {
                // Rated but with no comment previews: every block is hidden, including the
                // empty-comment one.
                layout_one.setVisibility(View.GONE);
                layout_two.setVisibility(View.GONE);
                ll_no_comment.setVisibility(View.GONE);
                ll_read_all.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public void onClickCollectSuccess() {
        mIsCollect = true;
        mCollectView.setTextColor(getResources().getColor(R.color.base_yellow));
    }
    @Override
    public void onDeleteCollectSuccess() {
        mIsCollect = false;

        if (!mHasTopPicture) {
            mCollectView.setTextColor(getResources().getColor(R.color.strong_black));
        } else {
            mCollectView.setTextColor(mBackView.getCurrentTextColor());
        }
    }

    @Override
    public void setCollectStatus(boolean isCollect) {
        mIsCollect = isCollect;
        // Collected shows yellow; otherwise white over a cover and dark without one, matching
        // setHasTopPicture and setNoTopPicture.
        mCollectView.setTextColor(getResources().getColor( isCollect ? R.color.base_yellow : mHasTopPicture ? R.color.white : R.color.strong_black));

    }

    @Override
    public void setWebUrl(String webUrl) {
        // A null URL leaves the web view unloaded.
        if (webUrl != null)
            mWebView.loadUrl(webUrl);
    }

    @Override
    public void setVerify(List<String> verifs) {
        if(verifs.contains("GD"))
            mVerifyTwo.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
        else
            mVerifyTwo.setVisibility(View.GONE);
        if(verifs.contains("CO") && verifs.contains("ID"))
            mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
        else if(verifs.contains("CO"))
            mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
        else if(verifs.contains("ID"))
            mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.base_green));
    }

    @Override
    public void onLoadComplete() {
        mLoadingView.setVisibility(View.GONE);
        mSlideDetailLayout.setVisibility(View.VISIBLE);
        mBottomLinear.setVisibility(View.VISIBLE);
    }

    @Override
    public void setServiceDetail(ServiceDetail serviceDetail) {
        mServiceDetail = serviceDetail;
    }

    @Override
    public void setServiceWarning(String warning) {
        if (warning == null) {
            mServiceWarning.setVisibility(View.GONE);
        } else {
            tv_warning.setText(warning);

        }
    }

    @Override
    public void setCouponList(List<Coupon> list) {
        // A null or empty list shows a no-coupons message instead of opening the popup.
        if(list != null && list.size() > 0){
            mServicerCoupon.setData(list);
            mServicerCoupon.showPopupWindow(mActivity.mDecorView);
        }else {
            SnackbarUtil.getInstance().make(mActivity.mDecorView,"暂无可用优惠券",0);
        }
    }

    @Override
    public void setOffers(final List<ServiceDetail.Offer> offers) {
        if(offers != null && offers.size() >= 1){
            rl_coupon.setVisibility(View.VISIBLE);
            // Rows are built after layout because ll_coupon's width is needed; the listener
            // removes itself at the end so this runs only once.
            ll_coupon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int ll_coupon_width = ll_coupon.getWidth();
                    int ll_item_width = 0;
                    ll_item = new LinearLayout(mContext);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = MetricUtil.getInstance().dp2px(10);
                    layoutParams.setLayoutDirection(LinearLayout.HORIZONTAL);
                    ll_item.setLayoutParams(layoutParams);
                    // Offers are packed left to right and wrap onto a new row when the next one
                    // would overflow, e.g. with a 300px container and three 120px offers the first
                    // row holds 240px and the third starts a second row.
                    for(int i = 0; i < offers.size(); i ++) {
                        View view_offer ;
                        // A row started by the previous wrap gets attached here on the next pass,
                        // because indexOfChild returns -1 for a row not yet added.
                        if(-1 == ll_coupon.indexOfChild(ll_item)){
                            ll_coupon.addView(ll_item);
                        }
                        view_offer = initOffer(offers.get(i));
                        // Measuring with unspecified specs (0, 0) gives each offer its natural
                        // width before it is placed.
                        view_offer.measure(0,0);
                        if((view_offer.getMeasuredWidth() + ll_item_width) > ll_coupon_width){
                            ll_item = new LinearLayout(mContext);
                            ll_item.setLayoutParams(layoutParams);
                            ll_item.addView(view_offer);
                            ll_item_width = view_offer.getMeasuredWidth();
                            // A wrap on the last offer has no next pass to attach its row, so it
                            // is added here directly.
                            if(i == offers.size() -1){
                                ll_coupon.addView(ll_item);
                            }
                        } else {
                            ll_item.addView(view_offer);
                            ll_item_width += view_offer.getMeasuredWidth();
                        }

                    }
                    ll_coupon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            rl_coupon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTopPicture(String image) {
        if (image != null) {
            String avatarUrl = StringUtil.getQiNiuImageUrl(image, MetricUtil.getInstance().dp2px(360), MetricUtil.getInstance().dp2px(156), false);
            mConverView.setImageURI(Uri.parse(avatarUrl));
            setHasTopPicture();
        } else {
            setNoTopPicture();
        }
    }

    /**
     * 建立服务标签格式
     * @param offer
     * @return
     */
    private View initOffer(ServiceDetail.Offer offer) {
        View view_offer = View.inflate(mContext, R.layout.view_service_dertail_offer, null);
        TextView tv_ico = (TextView) view_offer.findViewById(R.id.tv_ico);
        TextView tv_label = (TextView) view_offer.findViewById(R.id.tv_label);
        tv_label.setText(offer.text);
        switch (offer.ico) {
            case "bao":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_insurance));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.color_55C71B));
                break;
            case "piao":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_invoice));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.strong_black));
                break;
            case "quan":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_coupon));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.base_red));
                break;
            case "zhe":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_discount));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
                break;
            case "jian":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_reduction));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                break;
            case "xin":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_new));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                break;
            case "tui":
                tv_ico.setText(mContext.getResources().getString(R.string.ico_service_refund));
                tv_ico.setTextColor(mContext.getResources().getColor(R.color.color_FC6D00));
                break;
        }
        // The icon font is applied last so the glyph strings set above render as icons.
        tv_ico.setTypeface(mTypeFace);
        return view_offer;
    }

    /**
     * 电话咨询
     *
     * @param phone
     */
    public void call(final String phone,final String uid, final String sid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打" + phone)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTelePhonyPresenter.startPhoneRequest("call", "servdetails", false,uid,sid,null);
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials at once, which needs the call permission; a SecurityException
                // falls back to ACTION_DIAL, which opens the dialer with the number filled in.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
                mTelePhonyPresenter.startPhoneRequest("call", "servdetails", true,uid,sid,null);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Keeps the title fade in step with gestures, which is the only driver on devices below API
     * 23.
     */
    class JikeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Scrolls by one pixel, then estimates where the fling will end as the current offset
            // minus 0.15 × velocity, e.g. scrollY 100 and velocityY -2000 give 400.
            mScrollView.scrollBy(0,1);
            float scrollY = mScrollView.getScrollY() - velocityY * 0.15f;
            handleTitleSytle(scrollY);
            // Returning false leaves the fling to the ScrollView.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // During a drag the real offset is used; returning false leaves the scroll to the
            // ScrollView.
            handleTitleSytle(mScrollView.getScrollY());
            return false;
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        mOnBackLinstener = onBackListener;
    }

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Child i gets the fraction stored under the key for 5 - i stars, so the first child shows 5
     * stars and the fifth shows 1, and its width is that fraction of 160dp, e.g. 0.5 gives 80dp.
     */
    public void setCommentRating(LinearLayout ll_contain, LinkedTreeMap<String,Float> ratings) {
        for (int i = 0; i < ll_contain.getChildCount(); i++) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_contain.getChildAt(i).getLayoutParams();
            float maxWidth = MetricUtil.getInstance().dp2px(160);
            linearParams.width = (int) (ratings.get(""+(5-i)) * maxWidth);
            ll_contain.getChildAt(i).setLayoutParams(linearParams);
        }
    }
}
