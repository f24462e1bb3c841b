/*
 * Runs the search screen as a fragment. It switches between an index page (a banner carousel over
 * an expandable category list), a hint list shown while typing, a result list with a head card, an
 * empty view and an embedded web view, depending on what the presenter sends back. User actions go
 * to the SeekListContract.Presenter built in onCreate, and the presenter answers through the View
 * methods such as putItems, putQueHits and showWebView. The query text, the time-limit choice mLt
 * and the target time mTime (in seconds) are shared by every search path, and both time dialogs
 * rerun requestSeek with the whitespace-stripped query. The banner auto-scroll runs on a
 * single-thread scheduled executor that onPause stops and onResume restarts, while one shared
 * touch listener hides or restores the address/time bar each time the scroll direction flips.
 */
package com.landaren.jike.ui.seek;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mosn.zdepthshadowlayout.ZDepthShadowLayout;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.seek.SeekAdapter;
import com.landaren.jike.adapter.seek.SeekBannerAdapter;
import com.landaren.jike.adapter.seek.SeekExpandAdapter;
import com.landaren.jike.adapter.seek.SeekHintAdapter;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.seek.SeekRepository;
import com.landaren.jike.domain.seek.local.SeekLocalDataSource;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.domain.seek.model.IndexTitle;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.domain.seek.remote.SeekRemoteDataSource;
import com.landaren.jike.domain.service.model.Num;
import com.landaren.jike.handler.JiKeWebViewHandler;
import com.landaren.jike.handler.LoadMoreHandler;
import com.landaren.jike.presenter.seek.SeekPresenter;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.order.OrderActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;
import com.landaren.jike.ui.webview.WebViewActivity;
import com.landaren.jike.util.AnimatorUtil;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.SoftInputUtil;
import com.landaren.jike.view.JiKeTimePicker;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Its host must be a SeekListActivity, because onCreate casts getActivity() to that type and many
 * members read mDecorView and mTypeFace from it.
 */
public class SeekListFragment extends BaseFragment implements SeekListContract.View {

    /**
     * Page size passed to loadMoreSeek, so each load-more request asks for 20 results starting at
     * the current offset.
     */
    public static final int LIMIT = 20;

    private SeekListActivity mActivity;
    private SeekListContract.Presenter mPresenter;
    private RelativeLayout mQuickHeadView;
    private ZDepthShadowLayout mShadowView;
    private ZDepthShadowLayout mTitleShadowView;
    private LinearLayout mSeekHeadView;
    private LinearLayout mLoadingView;
    private RelativeLayout mEmptyView;
    private SeekAdapter mSeekAdapter;
    private SeekHintAdapter mSeekHintAdapter;
    private ExpandableLayoutListView mExpandableListView;
    private RelativeLayout mAddressAndTimeLinear;
    private SeekExpandAdapter mSeekIndexListAdapter;
    private ViewPager mSeekIndexViewPager;
    private RelativeLayout mSeekIndexGroup;
    private BridgeWebView mWebView;
    private JiKeWebViewHandler mJiKeWebViewHandler;
    private ProgressBar mProgressBar;
    /**
     * Set by search() to the raw query text, with whitespace still in it.
     */
    private String mSeekContent;
    private RelativeLayout mBestSeekView;
    private SeekQuickLayout mSeekQuickLayout;
    private SeekHeadLayout mSeekHeadLayout;
    private ListView mSeekListView;
    private TextView mSeekBack;
    private EditText mSeekName;
    private TextView mSeekCancel;
    private View headViewTemp;
    private TextView mAddressView;
    private TextView mTimeView;
    private LinearLayout mTimeLinear;
    private LinearLayout mAddressLinear;
    /**
     * Target time in seconds since the epoch. It is multiplied by 1000 before DateUtil.parseTime
     * formats it, and it is sent with every search, load-more, task release, service detail and
     * order request.
     */
    private long mTime;
    private ImageView mSeekReleaseTask;
    private View mFootView;
    private TextView mTipHeadView;
    private SimpleDraweeView mEmptyImage;
    private TextView mEmptyTip;
    /**
     * Text as it was before the latest edit, captured in beforeTextChanged so that onTextChanged
     * can ignore edits that leave the string unchanged.
     */
    private String mTheLastContent;
    private ListView mHintListView;
    private LoadMoreHandler mLoadMoreHandler;
    private RelativeLayout expandHeadView;

    /**
     * Arguments from newInstance. The keyboard value also serves as a one-shot flag in onResume
     * once it has been set to a non-null value.
     */
    private String mBundleSeekContent;
    private String mBundleSeekKeyborad;
    /**
     * Time-limit choice from showTimelimitDialog: 1 for the first option and 2 for any other. It
     * stays 0 until that dialog is used.
     */
    private int mLt;
    private LinearLayout mIndicator;
    /**
     * Number of real banners. It is the modulus that folds the very large pager position onto an
     * indicator dot, and it gates the auto-scroll restart in onResume.
     */
    private int mRealBannerSize;
    private ArrayList<SimpleDraweeView> mSeekBannerList;
    private SimpleDraweeView[] simpleDraweeViews;
    private int lastExpanded = -1;
    /**
     * Each startAutoScroll replaces this with a new single-thread executor, and stopAutoScroll's
     * shutdownNow ends the schedule of the one it holds.
     */
    private ScheduledExecutorService executor;
    private SimpleDraweeView mIndexImage;
    private TextView mIndexText;
    private TextView mAddressIcon;
    private TextView mTimeIcon;
    private String myCity;
    /**
     * Kept as a field so that setServiceName can detach it while it sets the text from code.
     */
    private TextWatcher mTextWatch;
    /**
     * Hide and restore animations for the address/time bar. Starting one cancels the running
     * opposite one, so two animations never drive translationY at once.
     */
    ViewPropertyAnimator backViewPropertyAnimator;
    ViewPropertyAnimator hideViewPropertyAnimator;
    AnimatorSet hideAnimatorSet;
    AnimatorSet backAnimatorSet;

    /**
     * Packs the initial query and keyboard flag into the arguments. getIntentData reads them back
     * under the same two keys, so the key strings must match in both places.
     */
    public static SeekListFragment newInstance(String content, String keyborad) {
        Bundle bundle = new Bundle();
        bundle.putString("seek_content", content);
        bundle.putString("seek_keyborad", keyborad);
        SeekListFragment seekListFragment = new SeekListFragment();
        seekListFragment.setArguments(bundle);
        return seekListFragment;
    }

    /**
     * Builds the presenter from the repository singletons before any view exists. The head layout
     * is created afterwards because it takes that same presenter. setContainerView names the
     * layout that the base class inflates.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.seek_list_fragment);
        mActivity = (SeekListActivity) getActivity();
        mPresenter = new SeekPresenter(mContext
                , SeekRepository.getInstance(SeekRemoteDataSource.getInstance(), SeekLocalDataSource.getInstance())
                , this
                , mActivity.mDecorView);
        mSeekHeadLayout = new SeekHeadLayout(mContext, mActivity, mPresenter);
    }

    /**
     * Only this field is replaced. Objects that were given the presenter earlier, such as
     * mSeekHeadLayout, keep the instance passed to them in onCreate.
     */
    @Override
    public void setPresenter(@NonNull SeekListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Resubscribes the presenter each time the fragment comes back. onPause unsubscribes, so the
     * two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();

        // Runs only while the keyboard argument is null. It sets adjust-resize on the window and
        // then makes the flag non-null, so later resumes skip it. When newInstance passed a
        // non-null value, the window mode is never touched here.
        if (mBundleSeekKeyborad == null) {
            Logger.d("keyborad" + mBundleSeekKeyborad);
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mBundleSeekKeyborad = "has";
        }

        if (mSeekHeadLayout != null) {
            mSeekHeadLayout.onResume();
        }

        if (mJiKeWebViewHandler != null) {
            mJiKeWebViewHandler.onResume();
        }

        // Restarts the carousel only after banners have arrived. Before setBannerImage the size is
        // 0 and the pager has no adapter.
        if (mRealBannerSize > 0) {
            startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
        // Stopping the executor here keeps the timer from posting page changes to the UI while the
        // fragment is paused.
        stopAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards results, such as the one from the address list started with request code 104, to
     * the presenter together with the current query, time limit and target time. When the search
     * box is empty, the result is not forwarded at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String seekContent = mSeekName.getText().toString();
        if (seekContent != null && !"".equals(seekContent)) {
            // The pattern \s* removes every whitespace character, so " a b " becomes "ab". Every
            // search path in this class normalises the query the same way.
            String content = seekContent.replaceAll("\\s*", "");
            mPresenter.onActivityResult(requestCode, resultCode, data, mLt, mTime, content);
        }
    }

    /**
     * Call order matters here. initIndex creates mExpandableListView, which initListView gives the
     * touch listener to. initHead builds mSeekHeadView before initListView adds it as the list
     * header. The empty view and web view that the text watcher touches only exist after
     * initListView and initWebView. With an initial query the search runs at once; otherwise the
     * index is fetched using the stored last-update value.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        getIntentData();
        initIndex(view);
        initHint(view);
        initTitleView(view);
        initHead();
        initListView(view);
        initWebView(view);
        setAddress(JiKeApp.mAddress);
        if (mBundleSeekContent != null) {
            mPresenter.onClickSeek(mBundleSeekContent);
        } else {
            long seekIndeUpDate = AppConfig.getInstance().getSeekIndexUpDate();
            mPresenter.getSeekIndex(seekIndeUpDate);
        }

        // Puts focus in the search box so that typing starts there.
        mSeekName.requestFocus();
    }

    /**
     * Expects the arguments set by newInstance. Both values may be null when the caller passed
     * null for them.
     */
    private void getIntentData() {
        Bundle arguments = getArguments();
        mBundleSeekContent = arguments.getString("seek_content");
        mBundleSeekKeyborad = arguments.getString("seek_keyborad");
    }

    /**
     * Sets up the bridge web view through JiKeWebViewHandler and drives mProgressBar from its
     * progress callbacks. The first event animates the bar from 0 to 30. Every event then restarts
     * a 2.7 s countdown that either finishes the bar once progress reaches 100 or shows a
     * network-error snackbar if it never does.
     */
    private void initWebView(View view) {

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_seek);
        mWebView = (BridgeWebView) view.findViewById(R.id.webview_seek);

        mJiKeWebViewHandler = new JiKeWebViewHandler();
        mJiKeWebViewHandler.initWebView(mActivity, mWebView, mActivity.mDecorView, null);
        mJiKeWebViewHandler.setOnJikeWebClientProgressListener(new JiKeWebViewHandler.OnJikeWebClientProgressListener() {
            boolean doFirst = true;
            int mProgress = 0;
            AnimatorCountTimer timer;

            @Override
            public void onProgressChanged(int progress) {
                // Only the first callback this listener receives animates 0 to 30. doFirst is only
                // ever set to false, so later page loads in the same web view skip this step.
                if (doFirst) {
                    AnimatorUtil.doWebViewProgressAnimator(0, 30, mProgressBar);
                    doFirst = false;
                }

                if (progress == 100) {
                    // mProgress follows the reported progress, so a new page load starts below 100.
                    mProgress = 100;
                } else {
                    mProgress = progress;
                }

                // Every progress event cancels the pending countdown and builds a new one, so the
                // 2.7 s window is measured from the latest event.
                if (timer != null) {
                    timer.cancel();
                }
                // Counts down 2700 ms with a tick every 300 ms. Each tick checks whether mProgress
                // has reached 100.
                timer = new AnimatorCountTimer(2700L, 300L);
                // The start is delayed by 290 ms. The runnable reads the timer field when it runs,
                // so if a newer event has replaced the timer in the meantime, the newer timer is
                // the one started.
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer.start();
                    }
                }, 290L);

            }

            // Polls mProgress. The first tick that sees 100 cancels the countdown and animates the
            // bar from 31 to 100, and a cancelled CountDownTimer never reaches onFinish. onFinish
            // therefore runs only when no tick cancelled it, and it warns only if progress is
            // still below 100 at that point.
            class AnimatorCountTimer extends CountDownTimer {
                public AnimatorCountTimer(long millisInFuture, long countDownInterval) {
                    super(millisInFuture, countDownInterval);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (mProgress == 100) {
                        timer.cancel();
                        AnimatorUtil.doWebViewProgressAnimator(31, 100, mProgressBar);
                    }
                }

                @Override
                public void onFinish() {
                    if (mProgress != 100) {
                        SnackbarUtil.getInstance().make(mActivity.mDecorView, "网络异常", 0);
                    }
                }
            }
        });
    }

    /**
     * Builds the index page. A blank 135 dp header reserves the banner's space at the top of the
     * expandable list until setBannerImage swaps in the real banner header. A 90 dp footer in the
     * page background colour pads the bottom.
     */
    public void initIndex(View view) {
        expandHeadView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R
                .layout.seek_index_head, null);
        mSeekIndexGroup = (RelativeLayout) expandHeadView.findViewById(R.id.seek_index_group);
        mIndicator = (LinearLayout) expandHeadView.findViewById(R.id.ll_indicator);
        mSeekIndexViewPager = (ViewPager) expandHeadView.findViewById(R.id.seek_index_viewpager);
        mExpandableListView = (ExpandableLayoutListView) view.findViewById(R.id.seek_index_list);
        headViewTemp = new View(getActivity());
        // A width of -1 is MATCH_PARENT, so the header spans the list.
        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(-1, MetricUtil.getInstance().dp2px(135));
        headViewTemp.setLayoutParams(layoutParams1);
        mExpandableListView.addHeaderView(headViewTemp);

        View footView = new View(mContext);
        footView.setLayoutParams(new AbsListView.LayoutParams(-1, MetricUtil.getInstance().dp2px(90)));
        footView.setBackgroundResource(R.color.home_bg);
        mExpandableListView.addFooterView(footView);
        mSeekIndexListAdapter = new SeekExpandAdapter(mContext, R.layout.seekindex_item, mPresenter);
        mExpandableListView.setAdapter(mSeekIndexListAdapter);
        mExpandableListView.setFooterDividersEnabled(false);
        mSeekIndexViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // setBannerImage starts the pager at position 1000000, so positions are folded
                // back onto banners. With 3 banners, position 1000001 gives 1000001 % 3 = 2, which
                // enables the third dot and disables the others.
                int realPosition = position % mRealBannerSize;
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    mIndicator.getChildAt(i).setEnabled(i == realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Pauses auto-scroll while a finger is on the pager and restarts it on release or cancel.
        // Returning false lets the pager still handle the swipe itself.
        mSeekIndexViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        startAutoScroll();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Always stops any previous executor first, so repeated calls from onResume, setBannerImage
     * and touch release leave only one schedule running. After 2 s, and then every 3 s, it
     * advances the pager by one page. Because the position starts at 1000000, the carousel can
     * keep moving forward for a very long time.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        executor = Executors.newSingleThreadScheduledExecutor();
        Runnable command = new Runnable() {
            @Override
            public void run() {
                selectNextItem();
            }

            private void selectNextItem() {
                // The executor thread must not touch views, so the page change is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSeekIndexViewPager.setCurrentItem(mSeekIndexViewPager.getCurrentItem() + 1);
                    }
                });
            }
        };
        int delay = 2;
        int period = 3;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        executor.scheduleAtFixedRate(command, delay, period, timeUnit);
    }

    /**
     * shutdownNow cancels the periodic task. The field keeps the stopped executor until the next
     * startAutoScroll replaces it.
     */
    private void stopAutoScroll() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * The hint list gets a 119 dp header in the page background colour, which pushes the first
     * hint down. Tapping a hint searches its text and hides the keyboard.
     */
    public void initHint(View view) {
        View headView = new View(mContext);
        headView.setLayoutParams(new AbsListView.LayoutParams(-1, MetricUtil.getInstance().dp2px(119)));
        headView.setBackgroundResource(R.color.home_bg);

        mHintListView = (ListView) view.findViewById(R.id.hint_list);
        mHintListView.addHeaderView(headView);
        mSeekHintAdapter = new SeekHintAdapter(mContext, R.layout.seek_hint_item);
        mHintListView.setHeaderDividersEnabled(false);
        mHintListView.setAdapter(mSeekHintAdapter);
        mHintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, which was added without data and so has a null
                // item. The null check turns a tap on it into a no-op apart from hiding the
                // keyboard.
                Tag tag = (Tag) parent.getItemAtPosition(position);
                if (tag != null)
                    mPresenter.onClickSeek(tag.getText());
                SoftInputUtil.hideSoftInput(mActivity, mSeekName);
            }
        });
    }

    /**
     * Wires the title bar. Back finishes the activity, cancel clears the text (which the watcher
     * treats as a return to the index page), editor actions go to the presenter, and the address
     * and time rows open their pickers through the presenter. It also loads and shows the default
     * search time.
     */
    public void initTitleView(View view) {

        mTitleShadowView = (ZDepthShadowLayout) view.findViewById(R.id.title_shadow);

        mShadowView = (ZDepthShadowLayout) view.findViewById(R.id.shadow);
        mSeekBack = (TextView) view.findViewById(R.id.seek_back);
        mSeekName = (EditText) view.findViewById(R.id.seek_name);
        mSeekCancel = (TextView) view.findViewById(R.id.seek_cancel);
        mAddressAndTimeLinear = (RelativeLayout) view.findViewById(R.id.address_and_time);
        mAddressLinear = (LinearLayout) view.findViewById(R.id.address_linear);
        mTimeLinear = (LinearLayout) view.findViewById(R.id.time_linear);
        mAddressView = (TextView) view.findViewById(R.id.address);
        mTimeView = (TextView) view.findViewById(R.id.time);

        mAddressIcon = (TextView) view.findViewById(R.id.address_icon);
        mTimeIcon = (TextView) view.findViewById(R.id.time_icon);

        mSeekBack.setTypeface(mActivity.mTypeFace);
        mSeekBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        mSeekCancel.setTypeface(mActivity.mTypeFace);
        mSeekCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSeekName.setText("");
            }
        });
        // Only real changes reach the presenter. Non-empty text requests hints, and empty text
        // brings back the index page while hiding the hint list, result list, empty view and web
        // view.
        mTextWatch = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTheLastContent = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares against the text captured before the edit, so an edit that ends with
                // the same string does nothing.
                if (!s.toString().equals(mTheLastContent)) {
                    if (!"".equals(s.toString())) {
                        mSeekCancel.setVisibility(View.VISIBLE);
                        // Hints come back through putQueHits, which switches to the hint list only
                        // when at least one hint arrives.
                        mPresenter.getSeekTip(s.toString());
                    } else {
                        mExpandableListView.setVisibility(View.VISIBLE);
                        mSeekCancel.setVisibility(View.GONE);
                        mHintListView.setVisibility(View.GONE);
                        mSeekListView.setVisibility(View.GONE);
                        mShadowView.setVisibility(View.GONE);
                        mTitleShadowView.setVisibility(View.VISIBLE);

                        mEmptyView.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mSeekName.addTextChangedListener(mTextWatch);
        // The presenter decides whether the editor action is consumed, and its return value is
        // handed straight back to the EditText.
        mSeekName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return mPresenter.editorSeek(textView, i, keyEvent);
            }
        });

        mAddressIcon.setTypeface(mActivity.mTypeFace);
        mTimeIcon.setTypeface(mActivity.mTypeFace);
        mAddressLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickAddress();
            }
        });
        mTimeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickTime();
            }
        });

        // time_def from the app config is in seconds while parseTime takes milliseconds, hence the
        // * 1000. The cast unboxes the map value, so the config must hold a value for this key.
        mTime = (long) AppConfig.getInstance().getSeekTime().get("time_def");
        String data = DateUtil.parseTime(mTime * 1000);
        mTimeView.setText(data);
    }

    /**
     * Inflates the result-list header, which holds the best-result card, the quick-order panel and
     * the result-count text. SeekHeadLayout and SeekQuickLayout each take over their part of it.
     * This must run before initListView, which adds the header to the result list.
     */
    public void initHead() {
        mSeekHeadView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.seek_head, null);

        mBestSeekView = (RelativeLayout) mSeekHeadView.findViewById(R.id.best_layout);
        mSeekHeadLayout.initView(mSeekHeadView);

        mQuickHeadView = (RelativeLayout) mSeekHeadView.findViewById(R.id.quick_layout);

        if (mActivity != null) {
            mSeekQuickLayout =
                    new SeekQuickLayout(mActivity.mDecorView, mContext, mActivity, mQuickHeadView, mPresenter);
        }
        mTipHeadView = (TextView) mSeekHeadView.findViewById(R.id.find_count);
    }

    /**
     * Sets up the result list with the head header, the empty and loading views, the shared
     * scroll-direction listener on both lists, load-more paging and the release-task button.
     */
    public void initListView(View view) {
        mSeekListView = (ListView) view.findViewById(R.id.seek_list);
        mSeekListView.addHeaderView(mSeekHeadView);

        // The 90 dp footer is only created here. setIsLoadMore(false) attaches it and selectionTop
        // detaches it.
        mFootView = new View(mContext);
        mFootView.setLayoutParams(new AbsListView.LayoutParams(-1, MetricUtil.getInstance().dp2px(90)));
        mFootView.setBackgroundResource(R.color.home_bg);

        mEmptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        mEmptyImage = (SimpleDraweeView) view.findViewById(R.id.empty_image);
        mEmptyTip = (TextView) view.findViewById(R.id.empty_tip);

        mLoadingView = (LinearLayout) view.findViewById(R.id.loading_view);

        mSeekAdapter = new SeekAdapter(mContext, R.layout.seek_inflater, mActivity.mTypeFace);
        mSeekListView.setAdapter(mSeekAdapter);
        // Both the result list and the index list share one listener instance, so its lastY and
        // lastDirection state carries over between them.
        mSeekListView.setOnTouchListener(onTouchListener);
        mExpandableListView.setOnTouchListener(onTouchListener);
        mLoadMoreHandler =
                new LoadMoreHandler(mSeekListView, new LoadMoreHandler.LoadMoreListener() {
                    @Override
                    public void loadMore() {

                        // The offset counts adapter rows plus the best result, which the head
                        // card shows instead of a row. With 20 results and a best one, 19 rows
                        // give an offset of 20.
                        int total = mSeekAdapter.getCount();
                        if (mBestSeekView.getVisibility() == View.VISIBLE) {
                            total ++;
                        }


                        // Paging needs a non-empty query after whitespace is stripped. With an
                        // empty box no request is sent.
                        String seekContent = mSeekName.getText().toString();
                        if (seekContent != null) {

                            String content = seekContent.replaceAll("\\s*", "");
                            if (content != null && !"".equals(content)) {
                                mPresenter.loadMoreSeek(content, total, LIMIT, mLt, mTime);
                            }
                        }
                    }
                });

        mSeekReleaseTask = (ImageView) view.findViewById(R.id.release_task_button);
        mSeekReleaseTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.releaseTaskViewClick();
            }
        });

        // Passes the raw callback arguments on to the presenter. Here position counts the header
        // row as well, so the first result is at position 1.
        mSeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.listItemClick(parent, view, position, id);
            }
        });

    }

    /**
     * Minimum vertical travel, in raw pixels rather than dp, between samples before a move counts
     * as a scroll step.
     */
    int touchSlop = 15;
    /**
     * Watches vertical finger movement. An upward move hides the address/time bar and a downward
     * move restores it, but only when the direction flips. It always returns false, so the list
     * keeps scrolling normally.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        float lastY = 0;
        float currentY = 0;
        int lastDirection = 0;
        int currentDirection = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    currentY = event.getY();
                    currentDirection = 0;
                    Logger.i("Seek down");
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Logger.i("Seek up");
                    currentDirection = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.i("Seek getFirstVisiblePosition: " + mSeekListView.getFirstVisiblePosition());
                    float tmpCurrentY = event.getY();
                    // lastY only advances once the travel exceeds 15 px. A move from 400 to 380
                    // gives currentDirection -20. lastDirection starts at 0, which counts as
                    // non-negative, so the first upward step hides the bar, while a first downward
                    // step does nothing because the sign has not changed.
                    if (Math.abs(tmpCurrentY - lastY) > touchSlop) {
                        currentY = tmpCurrentY;
                        currentDirection = (int) (currentY - lastY);
                        // only animate when the scroll direction changes
                        if ((lastDirection < 0) != (currentDirection < 0)) {
                            if (currentDirection < 0) {
                                animateHide();
                            } else {
                                animateBack();
                            }
                        }
                        lastY = currentY;
                        lastDirection = currentDirection;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Shows a fresh first page of results. It makes the result list, shadow and address/time bar
     * visible, hides the index and hint panels, and scrolls to the top, which also removes the
     * end-of-list footer.
     */
    @Override
    public void putItems(List<SeekServer> datas) {
        mHintListView.setVisibility(View.GONE);
        mExpandableListView.setVisibility(View.GONE);
        mSeekListView.setVisibility(View.VISIBLE);
        mShadowView.setVisibility(View.VISIBLE);
        mTitleShadowView.setVisibility(View.GONE);
        mAddressAndTimeLinear.setVisibility(View.VISIBLE);
        mSeekAdapter.putItems(datas);
        selectionTop();
    }

    /**
     * Appends a load-more page without changing visibility or scroll position.
     */
    @Override
    public void addItems(List<SeekServer> datas) {
        mSeekAdapter.addItems(datas);
    }

    @Override
    public void startSearch() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadComplete() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Fills the box without going through the watcher, so setting the name neither requests hints
     * nor resets the panels. The listener is added back straight afterwards.
     */
    @Override
    public void setServiceName(@NonNull String name) {
        mSeekCancel.setVisibility(View.VISIBLE);
        mSeekName.removeTextChangedListener(mTextWatch);
        mSeekName.setText(name);
        mSeekName.addTextChangedListener(mTextWatch);
    }

    /**
     * Searches with the stripped query, time limit and target time. With an empty box nothing is
     * sent, but the text is still stored and the soft keyboard is still toggled.
     */
    @Override
    public void search() {
        String seekContent = mSeekName.getText().toString();
        if (seekContent != null && !"".equals(seekContent)) {
            String content = seekContent.replaceAll("\\s*", "");
            mPresenter.requestSeek(content, mLt, mTime);
        }
        mSeekContent = seekContent;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Jumps to the first row and detaches the footer, so a new result set starts without the end
     * marker. setIsLoadMore(false) adds the footer back when paging is exhausted.
     */
    @Override
    public void selectionTop() {
        mSeekListView.setSelection(0);
        if (mSeekListView.getFooterViewsCount() > 0)
            mSeekListView.removeFooterView(mFootView);
    }

    /**
     * When no pages remain, the footer is attached, and the zero-count check keeps it from being
     * added twice.
     */
    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        mLoadMoreHandler.setIsLoadMore(isLoadMore);

        if (!isLoadMore && mSeekListView.getFooterViewsCount() == 0) {
            mSeekListView.addFooterView(mFootView);
        }
    }

    /**
     * Shows the empty view and clears the result head: best card, coupons, quick panel and count
     * text. The result list's own visibility is not changed here.
     */
    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mBestSeekView.setVisibility(View.GONE);
        mSeekHeadLayout.hideSeekCoupon();
        mQuickHeadView.setVisibility(View.GONE);
        mTipHeadView.setVisibility(View.GONE);
        mTitleShadowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Loads the empty-state picture from the platform base URL joined with the relative path. wp
     * is the image width as a fraction of screen width, and rp is height over width. On a 1080 px
     * screen with wp 0.5 and rp 0.8, the view is 540 px wide with aspect 1 / 0.8 = 1.25, so it is
     * 432 px tall. A null path leaves the image unchanged.
     */
    @Override
    public void setEmptyImage(String emptyUrl, double wp, double rp) {
        if (emptyUrl != null) {
            String address = AppConfig.getInstance().getPltUrl() + emptyUrl;
            if (address != null) {
                Uri uri = Uri.parse(address);
                // Request options: auto-rotate on, no progressive rendering, a resize hint of 500
                // by 500, and permission to go as far as a full network fetch.
                ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                        .setBackgroundColor(Color.GREEN).build();
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setImageDecodeOptions(decodeOptions)
                        .setAutoRotateEnabled(true)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .setResizeOptions(new ResizeOptions(500, 500))
                        .build();
                // Passing the old controller lets Fresco reuse the view's current controller when
                // it can.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .setOldController(mEmptyImage.getController()).build();

                mEmptyImage.setAspectRatio((float) (1 / rp));

                int windowPx = MetricUtil.getInstance().getWidthPx();
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams((int) (windowPx * wp), RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mEmptyImage.setLayoutParams(layoutParams);

                mEmptyImage.setController(draweeController);
            }
        }
    }

    @Override
    public void setEmptyTip(String emptyTip) {
        mEmptyTip.setText(emptyTip);
    }

    /**
     * Only the exact string "1" shows the release-task button; any other value hides it.
     */
    @Override
    public void setShowQbutton(String showQbutton) {
        if (showQbutton.equals("1")) {
            mSeekReleaseTask.setVisibility(View.VISIBLE);
        } else {
            mSeekReleaseTask.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSeekState(String state) {
        mTipHeadView.setText(state);
    }

    /**
     * Shows the best-result card only when isBest, and wires it to open the service detail with
     * the presenter's current geo. SeekHeadLayout fills the card and coupons in both cases.
     */
    @Override
    public void initSeekHead(SeekServer server, boolean isBest, List<Coupon> coupons) {

        if (isBest) {
            mBestSeekView.setVisibility(View.VISIBLE);
            mBestSeekView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startServeDetail(server, mPresenter.getGeo());
                }
            });
        } else {
            mBestSeekView.setVisibility(View.GONE);
        }

        mSeekHeadLayout.initSeekHead(server, isBest, coupons);

    }

    /**
     * Passes the query text as typed, the app-wide address and the target time to the task release
     * screen.
     */
    @Override
    public void startReleaseTask() {
        String seekContent = mSeekName.getText().toString();
        Intent intent = new Intent(mContext, TaskReleaseActivity.class);
        intent.putExtra("task_name", seekContent);
        intent.putExtra("address", JiKeApp.mAddress);
        intent.putExtra("time", mTime);
        startActivity(intent);
    }

    /**
     * A null server opens nothing. Otherwise the detail screen receives the service id, the
     * location string and the target time.
     */
    @Override
    public void startServeDetail(SeekServer seekServer, String geo) {
        if (seekServer != null) {
            Intent itemIntent = new Intent(mContext, ServiceDetailActivity.class);
            itemIntent.putExtra("sid", seekServer.sid);
            itemIntent.putExtra("geo", geo);
            itemIntent.putExtra("time", mTime);
            mContext.startActivity(itemIntent);
        }
    }

    @Override
    public void showIndex() {
    }

    @Override
    public void hideIndex() {
        mExpandableListView.setVisibility(View.GONE);
    }

    @Override
    public void setIndexBannerTitle(@NonNull String title) {

    }

    /**
     * Swaps the 135 dp placeholder header for the real banner header, then builds the adapter and
     * dots. Starting at item 1000000 leaves room to scroll both ways and lets the modulus in
     * onPageSelected map each position onto a banner. Auto-scroll starts at once.
     */
    @Override
    public void setBannerImage(@NonNull List<Banner> banners) {
        mExpandableListView.removeHeaderView(headViewTemp);
        mExpandableListView.addHeaderView(expandHeadView);
        mRealBannerSize = banners.size();
        SeekBannerAdapter mSeekBannerAdapter = new SeekBannerAdapter(mActivity, mActivity.mDecorView);
        mSeekBannerAdapter.setData(banners);
        initIndicator(getActivity(), banners);
        mSeekIndexViewPager.setAdapter(mSeekBannerAdapter);
        mSeekIndexViewPager.setCurrentItem(1000000);
        startAutoScroll();
    }

    /**
     * Adds one 6 dp dot per banner, each 6 dp after the previous one. This only happens when the
     * indicator is still empty, so a later call keeps the dots from the first call.
     */
    private void initIndicator(Activity activity, List<Banner> banners) {
        if (mIndicator.getChildCount() == 0) {
            for (int i = 0; i < banners.size(); i++) {
                View point = new View(activity);
                point.setBackgroundResource(R.drawable.select_home_banner);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MetricUtil.getInstance().dp2px(6),
                        MetricUtil.getInstance().dp2px(6));
                if (i > 0) {
                    params.leftMargin = MetricUtil.getInstance().dp2px(6);
                }
                point.setLayoutParams(params);
                mIndicator.addView(point);
            }
        }
    }

    @Override
    public void showBannerContent(String url, String title) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void putGroupItems(@NonNull List<IndexTitle> datas) {
        mSeekIndexListAdapter.putItems(datas);
    }

    /**
     * Once the child lists arrive, waits 10 ms for the list to lay out its rows and then expands
     * the item in child view 1. When the list is at the top, child 0 is the header, so that is the
     * first group row.
     */
    @Override
    public void putChildItems(@NonNull ArrayList<List<Tag>> datas) {
        mSeekIndexListAdapter.putChildItems(datas);
        mExpandableListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExpandableListView.getChildCount() != 0) {
                    ExpandableLayoutItem view = (ExpandableLayoutItem)
                            mExpandableListView.getChildAt(1).findViewWithTag(ExpandableLayoutItem.class.getName());
                    if (view != null) {
                        view.show();
                    }
                }
            }
        }, 10);
    }

    /**
     * A null or empty hint list changes nothing, so whichever panel was showing stays on screen.
     */
    @Override
    public void putQueHits(@NonNull List<Tag> hits) {
        if (hits != null && hits.size() > 0) {
            mHintListView.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.GONE);
            mSeekListView.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            mTitleShadowView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mSeekHintAdapter.putItems(hits);
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the building name. A null address leaves the previous text.
     */
    @Override
    public void setAddress(@NonNull Address address) {
        if (address != null) {
            Logger.i("Address Building:" + address.getBuilding());
            mAddressView.setText(address.getBuilding());
        }
    }

    /**
     * Request code 104 comes back through onActivityResult, which forwards it to the presenter.
     */
    @Override
    public void showAddress() {
        Intent intent = new Intent(mContext, AddressListAcitivty.class);
        intent.putExtra("page", "messagePage");
        startActivityForResult(intent, 104);
    }

    /**
     * Stores the new target time in seconds and shows it formatted; parseTime takes milliseconds.
     */
    @Override
    public void setHeadTime(int lt, long time) {
        mTime = time;
        String data = DateUtil.parseTime(1000 * time);
        mTimeView.setText(data);
    }

    @Override
    public void setIndexTitle(@NonNull String title) {
        mSeekQuickLayout.setTitle(title);
    }

    @Override
    public void setPrice(@NonNull String price) {
        mSeekQuickLayout.setPrice(price);
    }

    @Override
    public void setUnit(@NonNull String unit) {
        mSeekQuickLayout.setUnit(unit);
    }

    @Override
    public void setTags(@NonNull List<String> tags) {
        mSeekQuickLayout.setTags(tags);
    }

    @Override
    public void setSelect(String which) {
        mSeekQuickLayout.setSelect(which);
    }

    @Override
    public void putPropItems(@NonNull List<Quicks.OptionsBean.PropsBean> props) {
        mSeekQuickLayout.putPropItems(props);
    }

    @Override
    public void showSuppliers() {
        mSeekQuickLayout.showSuppliers();
    }

    @Override
    public void hideSuppliers() {
        mSeekQuickLayout.hideSuppliers();
    }

    @Override
    public void setSuppliersTitle(@NonNull String title, @NonNull String icon) {
        mSeekQuickLayout.setSuppliersTitle(title, icon);
    }

    @Override
    public void putSuppliersItems(@NonNull List<Suppliers> supplierses) {
        mSeekQuickLayout.putSuppliersItems(supplierses);
    }

    @Override
    public void showQuickLoading() {
        mSeekQuickLayout.showLoading();
    }

    @Override
    public void hideQuickLoading() {
        mSeekQuickLayout.hideLoading();
    }

    /**
     * A null supplier stops with a snackbar before any intent is built. Otherwise the order screen
     * receives the supplier's details, plus a Num extra for each prop whose style starts with NUM
     * and a time map for a TIME prop. A later prop of the same kind overwrites the earlier extra.
     */
    @Override
    public void turnToOrderPager(@NonNull Address address, @NonNull String serviceName, @NonNull List<Quicks.OptionsBean.PropsBean> props, @NonNull Suppliers supplier) {
        if (supplier == null) {
            SnackbarUtil.getInstance().make(mActivity.mDecorView, "请选择服务者", 0);
            return;
        }
        Intent intent = new Intent(mContext, OrderActivity.class);
        intent.putExtra("uid", supplier.uid);
        intent.putExtra("sid", supplier.id);
        intent.putExtra("phone", supplier.phone);
        intent.putExtra("avatar", supplier.avatar);
        intent.putExtra("price", supplier.price);
        intent.putExtra("unit", mSeekQuickLayout.getServiceUnit());
        intent.putExtra("name", supplier.name);
        intent.putExtra("subject", serviceName);
        for (Quicks.OptionsBean.PropsBean prop : props) {
            if (prop.style.startsWith("NUM")) {
                // Num is built through its Parcelable form: count chosen here, limits from the prop.
                Parcel parcel = Parcel.obtain();
                // The three ints are written in the order Num reads them back: count, then min,
                // then max.
                parcel.writeInt((int) mSeekQuickLayout.getServiceCount());
                parcel.writeInt(prop.min);
                parcel.writeInt(prop.max);
                // Rewinds to the start so that createFromParcel reads the ints just written rather
                // than reading from their end.
                parcel.setDataPosition(0);
                intent.putExtra("num", Num.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            } else if ("TIME".equals(prop.style)) {
                // The chosen time, within the app-wide seek bounds over the whole day (time picker, not slots).
                HashMap<String, Long> seekTime = AppConfig.getInstance().getSeekTime();
                HashMap<String, Long> time = new HashMap<>();
                time.put("time_def", mSeekQuickLayout.getServiceTime());
                time.put("time_min", seekTime.get("minTime"));
                time.put("time_max", seekTime.get("maxTime"));
                // The day window of 0 to 2400 matches the one showOrderDialog passes to the
                // picker.
                time.put("time_day_start", 0L);
                time.put("time_day_end", 2400L);
                time.put("tt", 0L);
                intent.putExtra("time", time);
            }
        }
        startActivity(intent);
    }

    /**
     * The dialog only needs the time values and the interval, so lt is not passed on.
     */
    @Override
    public void showTimeDailog(long time, long timeMin, long timeMax, int intvl, int lt) {
        showOrderDialog(time, timeMin, timeMax, intvl);
    }

    @Override
    public void hideQuickLayout() {
        mQuickHeadView.setVisibility(View.GONE);
    }

    @Override
    public void showQuickLayout() {
        mQuickHeadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostMyCouponSuccess(String icid) {
        mSeekHeadLayout.onPostMyCouponSuccess(icid);
    }

    /**
     * Switches to web mode. Every list, the empty view and the release button are hidden, the
     * shadow and address/time bar are shown, and the progress bar fades in before the URL loads.
     */
    @Override
    public void showWebView(String url) {
        mHintListView.setVisibility(View.GONE);
        mExpandableListView.setVisibility(View.GONE);
        mSeekListView.setVisibility(View.GONE);
        mShadowView.setVisibility(View.VISIBLE);
        mTitleShadowView.setVisibility(View.GONE);
        mAddressAndTimeLinear.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mSeekReleaseTask.setVisibility(View.GONE);
        // Alpha is set to 0 first so that the fade to 1 starts from invisible.
        mProgressBar.setAlpha(0);


        mProgressBar.setVisibility(View.VISIBLE);
        AnimatorUtil.webViewProgressAlphaAnimator(mProgressBar, 0f, 1f);
        mWebView.loadUrl(url);
    }

    @Override
    public void hideWebView() {
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Shows a single-choice list from R.array.time_limit with `which` pre-checked. Index 0 sets
     * mLt to 1 and any other index sets it to 2. The chosen label is converted to seconds and
     * added to the current time, and the search reruns when the box has text.
     */
    public void showTimelimitDialog(final Context context, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("任务时限").setSingleChoiceItems(R.array.time_limit, which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mLt = 1;
                } else {
                    mLt = 2;
                }
                String time = context.getResources().getStringArray(R.array.time_limit)[which];
                Logger.i("Seek:" + time);
                // Date.getTime is in milliseconds, so / 1000 brings it to seconds. A label mapped
                // to 1800 s at a current time of 1000000 s gives mTime 1001800. A label that
                // timeLimitToSec does not know adds 0, so mTime becomes the current time.
                mTime = new Date().getTime() / 1000 + timeLimitToSec(time);
                String data = DateUtil.parseTime(mTime * 1000);
                Logger.i("Seek:" + data);
                mTimeView.setText(data);

                String seekContent = mSeekName.getText().toString();
                if (seekContent != null && !"".equals(seekContent)) {
                    String content = seekContent.replaceAll("\\s*", "");
                    mPresenter.requestSeek(content, mLt, mTime);
                }

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a centred popup time picker over the activity window dimmed to half alpha. The dismiss
     * listener restores full alpha however the popup closes. Confirming stores the picked time and
     * reruns the search.
     */
    public void showOrderDialog(long time, long timeMin, long timeMax, int intvl) {
        PopupWindow timePickerDialog = new PopupWindow(mContext);
        RelativeLayout timePickerView = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.time_picker_dialog, null);
        TextView selectTimeView = (TextView) timePickerView.findViewById(R.id.ok);
        TextView cancelView = (TextView) timePickerView.findViewById(R.id.cancel);
        JiKeTimePicker timeView = (JiKeTimePicker) timePickerView.findViewById(R.id.time_view);
        // The picker gets the day window 0 to 2400, the same one turnToOrderPager puts in its time
        // map.
        timeView.setData(time, timeMin, timeMax, intvl, 0, 2400);

        selectTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeView.setText(timeView.getFormatTime());
                // getTimeLong is in milliseconds, and dividing by 1000 keeps mTime in seconds like
                // every other path.
                mTime = timeView.getTimeLong() / 1000;
                timePickerDialog.dismiss();

                String seekContent = mSeekName.getText().toString();
                if (seekContent != null && !"".equals(seekContent)) {
                    String content = seekContent.replaceAll("\\s*", "");
                    mPresenter.requestSeek(content, mLt, mTime);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.dismiss();
            }
        });

        timePickerDialog.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        timePickerDialog.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePickerDialog.setContentView(timePickerView);
        timePickerDialog.setFocusable(true);
        timePickerDialog.showAtLocation(mActivity.mDecorView, Gravity.CENTER, 0, 0);
        // The window is dimmed after the popup is shown, and the dismiss listener below undoes it.
        setWindowAlpha(0.5f);
        timePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Maps each of the eight labels in the switch to seconds; for example, the case computed as 2
     * * 60 * 60 returns 7200. Any other string, including a label added to R.array.time_limit but
     * not here, returns 0.
     */
    public int timeLimitToSec(String limitTime) {
        int sec = 0;
        switch (limitTime) {
            case "15分钟内完成":
                sec = 15 * 60;
                break;
            case "30分钟内完成":
                sec = 30 * 60;
                break;
            case "1小时内完成":
                sec = 60 * 60;
                break;
            case "2小时内完成":
                sec = 2 * 60 * 60;
                break;
            case "3小时内完成":
                sec = 3 * 60 * 60;
                break;
            case "4小时内完成":
                sec = 4 * 60 * 60;
                break;
            case "5小时内完成":
                sec = 5 * 60 * 60;
                break;
            case "6小时内完成":
                sec = 6 * 60 * 60;
                break;
            default:
                break;
        }
        return sec;
    }

    /**
     * Changes the alpha of the whole activity window, not a separate scrim, so every caller must
     * later restore 1f.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        mActivity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Only the listeners of the property-animator variants below set these two flags.
     */
    boolean isBackAnimatorRunning = false;
    boolean isHideAnimatorRunning = false;
    /**
     * Delegates to the AnimatorSet variant.
     */
    private void animateBack() {
        animateBackLessL();
    }

    /**
     * Cancels a running hide, then, unless a restore is already running, slides the bar from its
     * current offset back to 0 and scales the shadow from 0.63 to 1 over 300 ms. Starting from
     * getTranslationY means an interrupted hide reverses from where it stopped.
     */
    public void animateBackLessL() {
        Logger.i("SeekList: onAnimationStartLessL");

        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            hideAnimatorSet.cancel();
        }
        if (backAnimatorSet == null || !backAnimatorSet.isRunning()) {
            backAnimatorSet = new AnimatorSet();
            ObjectAnimator headerAnimator =
                    ObjectAnimator.ofFloat(mAddressAndTimeLinear, "translationY", mAddressAndTimeLinear.getTranslationY(), 0);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mShadowView, "scaleY", 0.63f, 1f);
            Logger.i("Animator:" + mAddressAndTimeLinear.getTranslationY());
            // The pivot is given in pixels, so 0.3 puts it at the top edge and the shadow scales
            // toward its top.
            mShadowView.setPivotY(0.3f);
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(headerAnimator);
            animators.add(scaleAnimator);
            backAnimatorSet.setDuration(300);
            backAnimatorSet.playTogether(animators);
            backAnimatorSet.start();
        }
    }

    /**
     * ViewPropertyAnimator version of the restore. It cancels a hide that isHideAnimatorRunning
     * marks as running, then slides the bar to 0 with a linear 300 ms animation. The listener sets
     * isBackAnimatorRunning on start and clears it on end or cancel.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void animateBackMoreL() {
        if (hideViewPropertyAnimator != null
                && isHideAnimatorRunning) {
            hideViewPropertyAnimator.cancel();
        }
        if (backViewPropertyAnimator == null || !isBackAnimatorRunning) {
            backViewPropertyAnimator = mAddressAndTimeLinear.animate().translationY(0)
                    .setInterpolator(new LinearInterpolator()).setDuration(300);
            backViewPropertyAnimator.setListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    Logger.i("SeekList: onAnimationStart");
                    isBackAnimatorRunning = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    isBackAnimatorRunning = false;
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    isBackAnimatorRunning = false;
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                }
            });
        }
    }

    /**
     * Delegates to the AnimatorSet variant.
     */
    public void animateHide() {
        animateHideLessL();
    }

    /**
     * Mirror of animateBackLessL. It cancels a running restore, then slides the bar up by its own
     * height (a 120 px bar ends at -120) and shrinks the shadow to 63 percent over 300 ms. The end
     * value is read from getHeight when the animation is built.
     */
    public void animateHideLessL() {
        Logger.i("SeekList: onAnimationStartLessL");

        if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
            backAnimatorSet.cancel();
        }
        if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
            hideAnimatorSet = new AnimatorSet();
            ObjectAnimator headerAnimator =
                    ObjectAnimator.ofFloat(mAddressAndTimeLinear, "translationY", mAddressAndTimeLinear.getTranslationY(),
                            -mAddressAndTimeLinear.getHeight());
            // The shrink always starts from a scale of 1, whatever scale the shadow currently has.
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mShadowView, "scaleY", 1, 0.63f);
            mShadowView.setPivotY(0.3f);
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(headerAnimator);
            animators.add(scaleAnimator);
            hideAnimatorSet.setDuration(300);
            hideAnimatorSet.playTogether(animators);
            hideAnimatorSet.start();
        }
    }

    /**
     * ViewPropertyAnimator version of the hide. It cancels a restore flagged as running, then
     * slides the bar up by its height with a linear 300 ms animation. The listener keeps
     * isHideAnimatorRunning true only while the animation runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void animateHideMoreL() {
        if (backViewPropertyAnimator != null && isBackAnimatorRunning) {
            backViewPropertyAnimator.cancel();
        }
        if (hideViewPropertyAnimator == null || !isHideAnimatorRunning) {
            hideViewPropertyAnimator = mAddressAndTimeLinear
                    .animate()
                    .translationY(-mAddressAndTimeLinear.getHeight())
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(300);
            hideViewPropertyAnimator.setListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    Logger.i("SeekList: onAnimationStart");
                    isHideAnimatorRunning = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    isHideAnimatorRunning = false;
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    isHideAnimatorRunning = false;
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                }
            });
        }
    }
}
