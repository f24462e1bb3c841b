/*
 * Shows a person's provider profile page: a collapsing cover header with avatar, name, company,
 * address, intro and verification badges, a list of the person's services, a rating summary with
 * up to two preview comments, and a bottom bar for calling or chatting. onCreate builds a
 * ServicePersonPresenter with account and service-detail repositories and passes the activity as
 * its ServerPersonContract view; the overrides below are that view's callbacks and fill the page.
 * The presenter is subscribed in onResume and unsubscribed in onPause. The User stored by
 * setAccount gates the share, collect, read-all and report actions. The app bar's collapse state
 * and the collect flag together decide the toolbar icon colors.
 */
package com.landaren.jike.ui.person.serverperson;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.person.ServerPersonAdapter;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.domain.comment.model.CommentBean;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.local.ServiceDetailLocal;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.remote.ServiceDetailRemote;
import com.landaren.jike.handler.ShareHelper;
import com.landaren.jike.presenter.person.ServicePersonPresenter;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.comment.CommentListActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.person.PersonContract;
import com.landaren.jike.ui.person.RecyclerSpace;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.view.FullyLinearLayoutManager;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ServerPersonActivity extends BaseActivity implements ServerPersonContract.View{

    /**
     * Comment-section views: a summary header, a bar row inside ll_comment_ratings, and two
     * preview comment cards whose inner views are looked up inside layout_one and layout_two.
     */
    private RatingBar ratingBar_one;
    private RatingBar ratingBar_two;
    private LinearLayout ll_comment_ratings;
    private RatingBar ratingBar_main;
    private RelativeLayout ll_no_comment;
    private TextView tv_time_and_service_one;
    private TextView tv_time_and_service_two;
    private TextView tv_point;
    private TextView tv_comment_num;
    private TextView tv_icon;
    private RelativeLayout layout_one;
    private RelativeLayout layout_two;
    private View view_one, view_two;
    private View view_three,view_four;
    private View view_five;//五
    private SimpleDraweeView sd_avatar_one;
    private TextView tv_name_one;
    private TextView tv_comment_one;
    private SimpleDraweeView sd_avatar_two;
    private TextView tv_name_two;
    private TextView tv_comment_two;
    private LinearLayout ll_read_all;
    private RelativeLayout rl_head_view;
    private RelativeLayout rl_layout_two;
    private TextView tv_comment;

    /**
     * The band the app bar offset was in at the last callback, so icon colors are reapplied only
     * when the band changes; INTERNEDIATE keeps whatever colors the last end state set.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Uid of the person to show, read from the "uid" extra in initData and returned by getUid();
     * it stays null when the intent carries no extras.
     */
    private String uid;
    private TextView mBackView;
    private TextView mShareView;
    private TextView mMoreView;
    private TextView mCollectView;

    private AppBarLayout mAppBar;
    private SimpleDraweeView mConverView;
    private NestedScrollView mScrollView;
    private LinearLayout mContentHeadView;
    private SimpleDraweeView mAvatarView;
    private TextView mNameView;
    private TextView mCompanyView;
    private TextView mAddressView;
    private TextView mInfoView;
    private TextView mMoreInfoView;
    private TextView mVerifyOne;
    private TextView mVerifyTwo;
    private RelativeLayout mContentView;
    private RecyclerView mListView;
    private TextView mServicesTitle;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private RecyclerView.LayoutManager mListLayoutManager;
    private ServerPersonAdapter mAdapter;
    private ServerPersonContract.Presenter mPresenter;
    private LinearLayout mBottomLinear;
    private LinearLayout mCallLinear;
    private LinearLayout mChatLinear;
    private TextView mChatIcon;
    private TextView mCallIcon;
    private TelePhonyPresenter mTelePhonyPresenter;
    private LinearLayout mCommentView;
    private View mLoadingView;

    /**
     * Whether this person is collected; it picks which presenter call the collect button makes and
     * keeps the collect icon yellow in both toolbar color schemes.
     */
    private boolean mIsCollect;
    /**
     * True while the app bar is fully collapsed, so onDeleteCollectSuccess can restore the
     * non-yellow color that matches the current background.
     */
    private boolean mIsCollap;

    /**
     * Starts null, so the first offset callback always matches one of the three branches and
     * applies its colors.
     */
    private CollapsingToolbarLayoutState state;
    private User mUser;

    /**
     * initData, initTitle and initView all run here, before onResume, which scrolls mScrollView
     * and subscribes the presenter and so needs the views and presenter in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.my_server_activity);
        // The activity is passed both as the view and as the final constructor argument.
        mPresenter = new ServicePersonPresenter(this, mDecorView,
                AccountRepository.getInstance(
                        AccountRemoteDataSource.getInstance(),
                        AccountLocalDataSource.getInstance()),
                ServiceDetailRepository.getInstance(
                        ServiceDetailRemote.getInstance(),
                        ServiceDetailLocal.getInstance()),
                this);

        initData();
        initTitle();
        initView();
    }

    /**
     * Left empty: the presenter is built in onCreate, so a presenter handed in here is ignored.
     */
    @Override
    public void setPresenter(@NonNull PersonContract.Presenter presenter) {

    }

    /**
     * The null checks on the intent and its extras leave uid null instead of throwing when the
     * activity starts without extras; the TelePhonyPresenter made here is used by call().
     */
    public void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                uid = intent.getStringExtra("uid");
            }
        }
        mTelePhonyPresenter = new TelePhonyPresenter(this);
    }

    /**
     * The title is set to a single space so the collapsing layout draws a blank title over the
     * cover.
     */
    public void initTitle() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_app_bar);
        mCollapsingToolbarLayout.setTitle(" ");
    }

    public void initView() {
        mBackView = findViewById(R.id.back);
        mShareView = findViewById(R.id.share);
        mMoreView = findViewById(R.id.more);
        mCollectView = findViewById(R.id.tv_collect);

        mAppBar = findViewById(R.id.app_bar);
        mConverView = findViewById(R.id.app_bar_image);
        mScrollView = findViewById(R.id.scrollView);
        mContentHeadView = findViewById(R.id.center_content_head);
        mAvatarView = findViewById(R.id.my_avatar_image);
        mNameView = findViewById(R.id.my_name);
        mCompanyView = findViewById(R.id.my_company);
        mAddressView = findViewById(R.id.my_address);
        mInfoView = findViewById(R.id.my_info);
        mMoreInfoView = findViewById(R.id.more_introduce);
        mVerifyOne = findViewById(R.id.tv_verify_one);
        mVerifyTwo = findViewById(R.id.tv_verify_two);
        mContentView = findViewById(R.id.center_content);
        mListView = findViewById(R.id.center_list);
        mServicesTitle = findViewById(R.id.center_list_title);
        mLoadingView = findViewById(R.id.view_loading);
        mCommentView = findViewById(R.id.ll_comment);

        // Must run before the presenter calls showCallView, showChatView or setBottomLinear, which
        // use the bottom-bar fields it sets.
        initBottom();

        // The list sits inside the NestedScrollView, so nested scrolling is turned off and
        // FullyLinearLayoutManager is used; the page then scrolls as one piece instead of the list
        // scrolling by itself.
        mScrollView.setFillViewport(true);
        mListView.setHasFixedSize(true);
        mListLayoutManager = new FullyLinearLayoutManager(this);
        mListView.setLayoutManager(mListLayoutManager);
        mListView.setNestedScrollingEnabled(false);

        mAdapter = new ServerPersonAdapter();
        mListView.setAdapter(mAdapter);
        // Opening a service passes its sid to ServiceDetailActivity and then finishes this
        // activity, so going back from the service detail does not return here.
        mAdapter.setmOnItemClick(new ServerPersonAdapter.OnItemClickListener() {
            @Override
            public void itemClick(ServiceDetail serviceDetail) {
                Intent intent = new Intent(ServerPersonActivity.this, ServiceDetailActivity.class);
                intent.putExtra("sid", serviceDetail.sid);
                startActivity(intent);
                finishActivity();
            }
        });
        // Adds a 16dp gap between service rows.
        RecyclerSpace recyclerSpace = new RecyclerSpace(MetricUtil.getInstance().dp2px(16));
        mListView.addItemDecoration(recyclerSpace);


        // An offset of 0 means fully expanded and an absolute offset at or beyond the total scroll
        // range means fully collapsed. With a range of 300px, an offset of -300 gives COLLAPSED
        // (dark icons), -120 gives INTERNEDIATE (no color change) and 0 gives EXPANDED (white
        // icons).
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        mBackView.setTextColor(getResources().getColor(R.color.white));
                        mShareView.setTextColor(getResources().getColor(R.color.white));
                        mMoreView.setTextColor(getResources().getColor(R.color.white));
                        // The collect icon stays base_yellow while mIsCollect is true, whichever
                        // color the other icons take.
                        mCollectView.setTextColor(getResources().getColor(mIsCollect ? R.color.base_yellow : R.color.white));
                        mIsCollap = false;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                        mBackView.setTextColor(getResources().getColor(R.color.strong_black));
                        mShareView.setTextColor(getResources().getColor(R.color.strong_black));
                        mMoreView.setTextColor(getResources().getColor(R.color.strong_black));
                        mCollectView.setTextColor(getResources().getColor(mIsCollect ? R.color.base_yellow : R.color.strong_black));
                        mIsCollap = true;
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });

        mBackView.setTypeface(mTypeFace);
        mShareView.setTypeface(mTypeFace);
        mMoreView.setTypeface(mTypeFace);
        mCollectView.setTypeface(mTypeFace);
        mVerifyOne.setTypeface(mTypeFace);
        mVerifyTwo.setTypeface(mTypeFace);
        mMoreInfoView.setTypeface(mTypeFace);

        // Back is handled by the presenter instead of finishing here.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackPressed();
            }
        });
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener and the collect, read-all and report handlers all dereference
                // mUser, so until setAccount() has run they do nothing.
                if (mUser == null) {
                    return;
                }
                ShareHelper shareHelper = new ShareHelper(mActivity);
                shareHelper.sharePerson(mContext, mUser.getProfile().getCompany(), mUser.getProfile().getTitle(),
                        mUser.getProfile().getNickname(), mUser.getProfile().getIntro(), mUser.getUid(),
                        mUser.getProfile().getGender(), mUser.getProfile().getAvatar());

            }
        });
        // mIsCollect is not flipped here; only the success callbacks change it and recolor the
        // icon, once the presenter reports the result.
        mCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser == null) {
                    return;
                }
                if (mIsCollect) {
                    mPresenter.deleteCollectUser(mUser.getUid());
                } else {
                    mPresenter.postCollectUser(mUser.getUid());
                }
            }
        });
        rl_head_view = findViewById(R.id.rl_head_view);
        tv_point = (TextView)findViewById(R.id.tv_points);
        // Looked up on the whole window; the cards' rating bars share the id R.id.rating, so they
        // are found inside their own card layouts instead.
        ratingBar_main = (RatingBar)findViewById(R.id.rating);
        tv_comment_num = (TextView)findViewById(R.id.tv_comment_num);
        tv_icon = (TextView)findViewById(R.id.tv_icon);
        tv_icon.setTypeface(mTypeFace);

        view_one = findViewById(R.id.view_one);
        view_two = findViewById(R.id.view_two);
        view_three = findViewById(R.id.view_three);
        view_four = findViewById(R.id.view_four);
        view_five = findViewById(R.id.view_five);
        ll_comment_ratings = (LinearLayout)findViewById(R.id.ll_comment_ratings);
        layout_one = (RelativeLayout) findViewById(R.id.layout_one);
        // Both cards use the same child ids, so each child is found through its card; looking them
        // up on the activity would return the same view for both cards.
        sd_avatar_one = (SimpleDraweeView)layout_one.findViewById(R.id.sd_avatar);
        tv_name_one = (TextView)layout_one.findViewById(R.id.tv_name);
        tv_time_and_service_one = (TextView)layout_one.findViewById(R.id.tv_time_and_service);
        ratingBar_one = (RatingBar)layout_one.findViewById(R.id.rating);
        tv_comment_one = (TextView)layout_one.findViewById(R.id.tv_comment);

        rl_layout_two = findViewById(R.id.rl_layout_two);
        layout_two = (RelativeLayout) findViewById(R.id.layout_two);
        sd_avatar_two = (SimpleDraweeView)layout_two.findViewById(R.id.sd_avatar);
        tv_name_two = (TextView) layout_two.findViewById(R.id.tv_name);
        tv_time_and_service_two = (TextView) layout_two.findViewById(R.id.tv_time_and_service);
        ratingBar_two = (RatingBar)layout_two.findViewById(R.id.rating);
        tv_comment_two = (TextView)layout_two.findViewById(R.id.tv_comment);
        ll_read_all = (LinearLayout)findViewById(R.id.ll_read_all);
        // Hands CommentListActivity the uid plus the rating, per-star ratings map and comment
        // count already loaded, so the list page can show the same summary.
        ll_read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser == null) {
                    return;
                }
                Intent intent = new Intent(ServerPersonActivity.this, CommentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", mUser.getUid());
                bundle.putFloat("rating",mUser.getRating());
                bundle.putSerializable("ratings",mUser.getRatings());
                bundle.putInt("commentNum",mUser.getCommentCt());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Expands the intro to at most 150 lines and hides the button; showInfo decides when the
        // button appears.
        mMoreInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreInfoView.setVisibility(View.GONE);
                mInfoView.setMaxLines(150);
            }
        });
    }

    /**
     * call_linear is the whole bottom bar, while chat_view and call_view are the two buttons
     * inside it that showChatView and showCallView toggle.
     */
    public void initBottom(){
        mBottomLinear = findViewById(R.id.call_linear);
        mChatLinear = findViewById(R.id.chat_view);
        mCallLinear = findViewById(R.id.call_view);
        mCallIcon = findViewById(R.id.call_icon);
        mChatIcon = findViewById(R.id.chat_icon);
    }

    /**
     * Makes the services area tall enough to fill the screen below the header. With a 1920px
     * window, a 600px head, a 72px status bar and 3x density (156dp = 468px, 32dp = 96px), the
     * minimum is 1920 - 600 - 468 - 72 + 96 = 876px. It reads the head's measured height, so it
     * only gives a useful value once that view has been laid out.
     */
    public void setMinHeight() {
        int windowHeight = MetricUtil.getInstance().getHeightPx();
        int contentHeadHeight = mContentHeadView.getHeight();
        final Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = frame.top;

        int contentMinHeight = windowHeight - contentHeadHeight -
                MetricUtil.getInstance().dp2px(156) - statusBarHeight + MetricUtil.getInstance().dp2px(32);
        Logger.i("head height: " + contentHeadHeight);
        mContentView.setMinimumHeight(contentMinHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // Resets the page to the top each time it returns to the foreground, before the presenter
        // is subscribed again.
        mScrollView.scrollTo(0, 0);
        super.onResume();
        // Paired with unsubscribe in onPause.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showConver(@NonNull String conver) {
        // Requests the cover sized to the full screen width; the height argument is passed as 0.
        int converWidth = MetricUtil.getInstance().getWidthPx();
        Uri uri = StringUtil.createOneImageUri(conver, converWidth, 0);
        mConverView.setImageURI(uri);
    }

    @Override
    public void showAvatar(@NonNull String url) {
        // Resize parameters appended to the avatar URL by StringUtil.strcatImageUrl; at 3x density
        // 96dp gives "/1/w/288/format/webp/interlace/1".
        String urlParams =
                String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(96));
        // The circular rounding hierarchy is rebuilt and set on every call, before any image is
        // loaded.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources()).setRoundingParams(roundingParams).build();
        mAvatarView.setHierarchy(hierarchy);

        if (url != null) {
            String uriStr = StringUtil.strcatImageUrl(url, urlParams);
            Uri uri = Uri.parse(uriStr);
            if (uri != null) {
                mAvatarView.setImageURI(uri);
                return;
            }
        }

        // Reached when url is null; the default avatar is loaded only if one is available.
        String defaultAvatar = StringUtil.getDefaultAvatarUrl();
        if (defaultAvatar != null) {
            Uri uri = Uri.parse(defaultAvatar);
            mAvatarView.setImageURI(uri);
        }
    }

    @Override
    public void showName(@NonNull String name) {
        // Hidden for null or empty names; the text is set either way.
        if (name != null && !"".equals(name)) {
            mNameView.setVisibility(View.VISIBLE);
        } else {
            mNameView.setVisibility(View.GONE);
        }
        mNameView.setText(name);

    }

    @Override
    public void showCompany(@NonNull String company, @NonNull String title) {
        // Visible when either part is non-empty. Both present gives "A · B" for company "A" and
        // title "B", and either alone is shown bare; when both are empty the view is hidden and
        // its old text is left as it was.
        if (company != null && !"".equals(company) || title != null && !"".equals(title)) {
            mCompanyView.setVisibility(View.VISIBLE);
        } else {
            mCompanyView.setVisibility(View.GONE);
        }

        if (company != null && !"".equals(company) && title != null && !"".equals(title)) {
            mCompanyView.setText(company + " · " + title);
        } else if (company != null && !"".equals(company)) {
            mCompanyView.setText(company);
        } else if (title != null && !"".equals(title)) {
            mCompanyView.setText(title);
        }
    }

    @Override
    public void showAddress(@NonNull Region region) {
        // A null region leaves the address view untouched.
        if (region != null) {
            StringBuilder stringBuilder = new StringBuilder();
            String pcode = region.getPcode();
            String ccode = region.getCcode();

            // Names are resolved through local LitePal tables, on the calling thread, and only the
            // first row matching the code is used.
            List<Regions> regionses = DataSupport.where("pcode=?", pcode).find(Regions.class);
            if (regionses != null && regionses.size() > 0) {
                Regions userProvince = regionses.get(0);
                stringBuilder.append(userProvince.getName());
            }

            List<City> list = DataSupport.where("ccode=?", ccode).find(City.class);
            if (list != null && list.size() > 0) {
                City userCity = list.get(0);
                // The city is appended with a leading ", ", so a found province and city give
                // "Province, City", while a city with no matching province gives ", City".
                stringBuilder.append(", " + userCity.getName());
            }

            // Hidden when neither lookup produced a name.
            if (stringBuilder != null && !"".equals(stringBuilder.toString())) {
                mAddressView.setVisibility(View.VISIBLE);
            } else {
                mAddressView.setVisibility(View.GONE);
            }

            mAddressView.setText(stringBuilder);
        }
    }

    @Override
    public void showInfo(@NonNull String info) {
        // Empty or null info leaves the view in whatever state it already had.
        if (info != null && !"".equals(info)) {
            mInfoView.setVisibility(View.VISIBLE);
            mInfoView.setText(info);
            // The line count is read 10ms later so the TextView has laid out the new text first;
            // with 3 or more lines the "more" button is shown.
            mInfoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInfoView.getLineCount() >= 3) {
                        mMoreInfoView.setVisibility(View.VISIBLE);
                    }
                }
            }, 10);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void putItems(List<ServiceDetail> serviceDetailList) {
        // The adapter receives the list as given.
        mAdapter.putItems(serviceDetailList);
    }

    @Override
    public void isShowMyServices(int visibility) {
        mServicesTitle.setVisibility(visibility);
    }

    @Override
    public void showCallView(int call, final String phone, final String uid) {
        // Only a value of 1 shows the call button; any other value hides it. The click listener
        // captures this call's phone and uid.
        if (call == 1) {
            mCallLinear.setVisibility(View.VISIBLE);
            mCallIcon.setTypeface(mTypeFace);
            mCallLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(phone, uid);
                }
            });
        } else {
            mCallLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChatView(int chat, final String uid) {
        // Only a value of 1 shows the chat button. Chatting with one's own uid shows a snackbar
        // instead.
        if (chat == 1) {
            mChatLinear.setVisibility(View.VISIBLE);
            mChatIcon.setTypeface(mTypeFace);
            mChatLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (uid.equals(AppConfig.getInstance().getUid())) {
                        SnackbarUtil.getInstance().make(mDecorView, "不能跟自己聊天",
                                0);
                    } else {
                        Intent intent;
                        // A signed-in user, meaning UserManager holds a non-null uid, goes
                        // straight to the chat with memberId set; otherwise LoginActivity is
                        // opened with the chat activity's class name in "activity_name".
                        if (UserManager.getInstance().getUser().getUid() != null) {
                            intent = new Intent(mContext,
                                    SigleChatActivity.class);
                            intent.putExtra("memberId",uid);
                        } else {
                            intent = new Intent(mContext, LoginActivity.class);
                            ComponentName cn = new ComponentName(getPackageName(), SigleChatActivity.class
                                    .getName());
                            intent.putExtra("activity_name",
                                    cn.getClassName());

                        }
                        startActivity(intent);
                    }
                }
            });
        } else {
            mChatLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomLinear(boolean isShow) {
        if (isShow) {
            mBottomLinear.setVisibility(View.VISIBLE);
        } else {
            mBottomLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNoCommentView() {
        // Hides the rating header, both cards and read-all, then recomputes the minimum height
        // because the area above has shrunk.
        rl_head_view.setVisibility(View.GONE);
        rl_layout_two.setVisibility(View.GONE);
        layout_one.setVisibility(View.GONE);
        ll_read_all.setVisibility(View.GONE);
        setMinHeight();
    }

    /**
     * Fills the summary first (score text, comment count, per-star bars, overall stars), then the
     * cards according to how many preview comments came back. With none, every card, the header
     * and read-all are hidden; with one, only the first card shows and read-all is hidden; with
     * two, both cards are filled and read-all stays visible.
     */
    @Override
    public void setCommentView(User user) {
        //映射数据
        tv_point.setText(""+user.getRating());
        // The empty-string concatenation turns the int count into text for setText.
        tv_comment_num.setText(""+user.getCommentCt());
        setCommentRating(ll_comment_ratings,user.getRatings());
        ratingBar_main.setRating(user.getRating());
        if (user.getComments() == null || user.getComments().size() == 0){
            layout_one.setVisibility(View.GONE);
            rl_layout_two.setVisibility(View.GONE);
            ll_read_all.setVisibility(View.GONE);
            rl_head_view.setVisibility(View.GONE);
        } else if (user.getComments() != null && user.getComments().size() == 1){
            rl_layout_two.setVisibility(View.GONE);
            ll_read_all.setVisibility(View.GONE);
            String url_one;
            // A null avatar falls back to the default avatar URL; otherwise the relative path is
            // prefixed with the configured image base URL.
            if (user.getComments().get(0).uinfo.avatar == null){
                url_one = StringUtil.getDefaultAvatarUrl();
            } else {
                url_one = AppConfig.getInstance().getImgUrl()+user.getComments().get(0).uinfo.avatar;
            }

            sd_avatar_one.setImageURI(Uri.parse(url_one));
            tv_name_one.setText(user.getComments().get(0).uinfo.name);
            ratingBar_one.setRating(user.getComments().get(0).rating);
            tv_comment_one.setText(user.getComments().get(0).content);
            // The subtitle joins the formatted comment time and the comment subject with " · ".
            tv_time_and_service_one.setText(DateUtil.showCommentTime(user.getComments().get(0).createdAt)+
                    " · "+user.getComments().get(0).subject);


        } else if (user.getComments() != null && user.getComments().size() == 2){
            String url_one ;
            if (user.getComments().get(0).uinfo.avatar == null){
                url_one = StringUtil.getDefaultAvatarUrl();
            } else {
                url_one = AppConfig.getInstance().getImgUrl()+user.getComments().get(0).uinfo.avatar;
            }
            sd_avatar_one.setImageURI(Uri.parse(url_one));
            tv_name_one.setText(user.getComments().get(0).uinfo.name);
            ratingBar_one.setRating(user.getComments().get(0).rating);
            tv_comment_one.setText(user.getComments().get(0).content);
            tv_time_and_service_one.setText(DateUtil.showCommentTime(user.getComments().get(0).createdAt)+
                    " · "+user.getComments().get(0).subject);

            String url_two;
            if (user.getComments().get(1).uinfo.avatar == null){
                url_two = StringUtil.getDefaultAvatarUrl();
            } else {
                url_two = AppConfig.getInstance().getImgUrl()+user.getComments().get(1).uinfo.avatar;
            }
            sd_avatar_two.setImageURI(Uri.parse(url_two));
            tv_name_two.setText(user.getComments().get(1).uinfo.name);
            ratingBar_two.setRating(user.getComments().get(1).rating);
            tv_comment_two.setText(user.getComments().get(1).content);
            tv_time_and_service_two.setText(DateUtil.showCommentTime(user.getComments().get(1).createdAt)+
                    " · "+user.getComments().get(1).subject);

        }
        // Runs after the cards are set up so the content height fits the space left under the
        // final header.
        setMinHeight();

    }

    /**
     * Yellow is applied whatever the collapse state, matching the offset listener.
     */
    @Override
    public void onCollectSuccess() {
        mIsCollect = true;
        mCollectView.setTextColor(getResources().getColor(R.color.base_yellow));
    }

    @Override
    public void onDeleteCollectSuccess() {
        mIsCollect = false;
        // White on the expanded cover, strong_black on the collapsed bar.
        mCollectView.setTextColor(getResources().getColor(mIsCollap ? R.color.strong_black : R.color.white));
    }

    @Override
    public void setCollectStatus(boolean isCollect) {
        // A false status only clears the flag; the current color is left as it is.
        mIsCollect = isCollect;
        if (isCollect) {
            mCollectView.setTextColor(getResources().getColor(R.color.base_yellow));
        }
    }

    @Override
    public void setAccount(User user) {
        mUser = user;
    }

    @Override
    public void setVerifier(List<String> verifs) {
        // Only the codes "GD", "CO" and "ID" are checked. "GD" colors the second badge yellow or
        // else hides it. For the first badge, "CO" (with or without "ID") gives color_2881E9, "ID"
        // alone gives base_green, and neither hides it. For example ["ID", "GD"] gives a yellow
        // second badge and a green first badge.
        if (verifs.contains("GD")) {
            mVerifyTwo.setTextColor(mContext.getResources().getColor(R.color.base_yellow));
        } else {
            mVerifyTwo.setVisibility(View.GONE);
        }

        if (verifs.contains("CO") && verifs.contains("ID")) {
            mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
        } else {
            if (verifs.contains("CO")) {
                mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.color_2881E9));
            } else if (verifs.contains("ID")) {
                mVerifyOne.setTextColor(mContext.getResources().getColor(R.color.base_green));
            } else {
                mVerifyOne.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The person load and the service load each hide the shared loading view, so whichever
     * finishes first removes it, and both reveal the bottom bar.
     */
    @Override
    public void onLoadPersonComplete() {
        mLoadingView.setVisibility(View.GONE);
        mContentHeadView.setVisibility(View.VISIBLE);
        mCommentView.setVisibility(View.VISIBLE);
        mBottomLinear.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadServiceComplete() {
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mBottomLinear.setVisibility(View.VISIBLE);
    }

    /**
     * Asks before calling. "否" only reports a declined call to the telephony presenter. "是" tries
     * a direct ACTION_CALL; when that throws SecurityException, as it does without call
     * permission, it opens the dialer with ACTION_DIAL instead, then reports an accepted call.
     * Both reports use the person's uid.
     */
    public void call(final String phone,final String uid){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打" + phone).setNegativeButton("否", new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                mTelePhonyPresenter.startPhoneRequest("call", "userdetails", false , uid,
                        null, null);
            }
        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
                mTelePhonyPresenter.startPhoneRequest("call", "userdetails", true , uid,
                        null, null);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sizes each bar to 160dp times its share. Child i reads key (5 - i) as a string, so child 0
     * is the 5-star bar and child 4 the 1-star bar. At 3x density, a value of 0.25 for key "4"
     * makes child 1 480 * 0.25 = 120px wide. Every child index must have a matching key in the
     * map.
     */
    public void setCommentRating(LinearLayout ll_contain,LinkedTreeMap<String,Float> map){
        for (int i= 0;i<ll_contain.getChildCount();i++){
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)
                    ll_contain.getChildAt(i).getLayoutParams();
            float maxWidth = MetricUtil.getInstance().dp2px(160);
            // Evaluation runs left to right, so 5-i is computed first and then turned into a
            // string key.
            linearParams.width = (int) (maxWidth*(map.get(5-i+"")));
            ll_contain.getChildAt(i).setLayoutParams(linearParams);
        }
    }

    /**
     * Any item of the report menu opens ReportActivity for this user: option "rpt", type "usr",
     * with both type_id and report_uid set to the person's uid. Taps before setAccount has run are
     * consumed without action.
     */
    private void showPopMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_report, popup.getMenu());

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mUser == null) {
                    return true;
                }
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("option", "rpt");
                intent.putExtra("type", "usr");
                intent.putExtra("type_id", mUser.getUid());
                intent.putExtra("report_uid", mUser.getUid());
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * When the system UI flags are exactly 0, 1 (low profile) or 2 (hide navigation), they are
     * replaced by low profile alone, which brings a hidden navigation bar back; any other
     * combination of flags is left unchanged.
     */
    public void setVirtualMenudis(){
        int currentapiVersion = Build.VERSION.SDK_INT;

        int i = mDecorView.getSystemUiVisibility();
        if (i ==2){
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (i == 0) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (i == 1){
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
