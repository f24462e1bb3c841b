/*
 * Shows the signed-in user's profile page: a collapsing header with cover image and round avatar,
 * then name, company and title, region, intro and join time. onCreate builds a PersonPresenter
 * backed by AccountRepository; the presenter subscribes in onResume, unsubscribes in onPause and
 * fills the page through the show methods. Back, share and edit taps go to the presenter, which
 * calls back finishActivity, startShare or startEditPerson. The activity stays registered on
 * EventBus from onCreate to onDestroy, so an UpAvatarEvent redraws the avatar. The header's
 * collapse state switches the toolbar buttons between white and black text.
 */
package com.landaren.jike.ui.person.mycenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.event.UpAvatarEvent;
import com.landaren.jike.handler.ShareHelper;
import com.landaren.jike.presenter.person.PersonPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.person.PersonContract;
import com.landaren.jike.ui.person.editperson.EditInformationActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class MyCenterActivity extends BaseActivity implements MyCenterContract.View
{
    //标题栏
    private AppBarLayout mAppBar;
    private TextView mBackView;
    private TextView mShareView;
    private TextView mEditPersonView;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    //滚动布局
    private NestedScrollView mScrollView;
    private LinearLayout mContentHeadView;
    private RelativeLayout mContentView;

    private SimpleDraweeView mAvatarView;
    private SimpleDraweeView mConverView;
    private TextView mNameView;
    private TextView mCompanyView;
    private TextView mAddressView;
    private TextView mInfoView;
    private View mDivider;

    private TextView mAddTimeImage;
    private TextView mAddTimeView;

    private TextView mVeryOne;
    private TextView mVeryTwo;


    /**
     * The three header positions tracked by the offset listener, so text colors are rewritten only
     * when the position actually changes.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Null until the first offset callback, so that first callback always applies a color for the
     * full-open or full-closed case.
     */
    private CollapsingToolbarLayoutState state;

    private MyCenterContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.design_appbar_toolbar_parallax_overlap);
        // Registered here and unregistered in onDestroy, so avatar updates posted while this
        // activity is paused or stopped still reach onEvent.
        EventBus.getDefault().register(this);
        // The presenter must exist before onResume calls subscribe and before any of the click
        // listeners below can fire.
        mPresenter = new PersonPresenter(
                this,
                mDecorView,
                AccountRepository.getInstance(
                        AccountRemoteDataSource.getInstance(),
                        AccountLocalDataSource.getInstance()),
                this);
        initTitle();
        initView();
    }


    public void initTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_app_bar);
        // A single space rather than a real title, so no title text is drawn over the cover image.
        mCollapsingToolbarLayout.setTitle(" ");
    }


    public void initView() {
        mBackView = (TextView) findViewById(R.id.back);
        mShareView = (TextView) findViewById(R.id.share);
        mEditPersonView = (TextView) findViewById(R.id.edit_person);

        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
        mScrollView = (NestedScrollView) findViewById(R.id.my_person_scroll);
        mContentHeadView = (LinearLayout) findViewById(R.id.center_content_head);
        mConverView = (SimpleDraweeView) findViewById(R.id.app_bar_image);
        mAvatarView = (SimpleDraweeView) findViewById(R.id.my_avatar_image);
        mNameView = (TextView) findViewById(R.id.my_name);
        mCompanyView = (TextView) findViewById(R.id.my_company);
        mAddressView = (TextView) findViewById(R.id.my_address);
        mDivider = findViewById(R.id.divider);
        mInfoView = (TextView) findViewById(R.id.my_info);
        mContentView = (RelativeLayout) findViewById(R.id.center_content);

        mAddTimeImage = (TextView) findViewById(R.id.add_time_image);
        mAddTimeView = (TextView) findViewById(R.id.add_time_text);

        mVeryOne = (TextView) findViewById(R.id.tv_verify_one);
        mVeryTwo = (TextView) findViewById(R.id.tv_verify_two);

        // An offset of 0 means fully expanded, and an absolute offset reaching the total scroll
        // range means fully collapsed; with a range of 300, offset -300 turns the buttons black,
        // -150 counts as intermediate and 0 turns them white again.
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        mBackView.setTextColor(getResources().getColor(R.color.white));
                        mShareView.setTextColor(getResources().getColor(R.color.white));
                        mEditPersonView.setTextColor(getResources().getColor(R.color.white));
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                        mBackView.setTextColor(getResources().getColor(R.color.strong_black));
                        mShareView.setTextColor(getResources().getColor(R.color.strong_black));
                        mEditPersonView.setTextColor(getResources().getColor(R.color.strong_black));
                    }
                } else {
                    // In between, the colors from the last full state are kept, so mid-scroll the
                    // buttons keep whichever color they had last.
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });

        // The toolbar buttons, the join-time icon and the verification labels all use the typeface
        // provided by BaseActivity.
        mBackView.setTypeface(mTypeFace);
        mShareView.setTypeface(mTypeFace);
        mEditPersonView.setTypeface(mTypeFace);
        mAddTimeImage.setTypeface(mTypeFace);
        mVeryOne.setTypeface(mTypeFace);
        mVeryTwo.setTypeface(mTypeFace);

        // The verification labels start hidden, and nothing in this class shows them again.
        mVeryOne.setVisibility(View.GONE);
        mVeryTwo.setVisibility(View.GONE);

        // Each of the three buttons only forwards to the presenter, which decides whether to call
        // back finishActivity, startShare or startEditPerson.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackPressed();
            }
        });

        mEditPersonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.editPerson();
            }
        });

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.shareperson();
            }
        });

    }

    @Override
    public void setPresenter(@NonNull PersonContract.Presenter presenter) {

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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for a cover as wide as the screen; with a width of 1080 px the suffix
     * "/0/w/1080/format/webp/interlace/1" is joined onto the cover URL by
     * StringUtil.strcatImageUrl.
     */
    @Override
    public void showConver(@NonNull String conver) {
        int converWidth = MetricUtil.getInstance().getWidthPx();
        String urlParams =  String.format("/0" + "/w/%d/format/webp/interlace/1", converWidth);
        if (conver != null) {
            String uriStr = StringUtil.strcatImageUrl(conver, urlParams);
            Uri uri = Uri.parse(uriStr);
            if (uri != null) {
                mConverView.setImageURI(uri);
                return;
            }
        }
        // Fallback when there is no cover: the default avatar URL is loaded as is, without the
        // width suffix used above.
        String defaultAvatar = StringUtil.getDefaultAvatarUrl();
        if (defaultAvatar != null) {
            Uri uri = Uri.parse(defaultAvatar);
            mConverView.setImageURI(uri);
        }
    }

    /**
     * The avatar is requested at 84 dp in pixels; at a density of 3 that is 252, giving
     * "/1/w/252/format/webp/interlace/1".
     */
    @Override
    public void showAvatar(@NonNull String url) {
        String urlParams =  String.format("/1" + "/w/%d/format/webp/interlace/1",
                MetricUtil.getInstance().dp2px(84.0F));
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        // A new circular hierarchy is built on every call, including each UpAvatarEvent, replacing
        // whatever hierarchy the view had.
        GenericDraweeHierarchy hierarchy =  GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(roundingParams)
                .build();

        mAvatarView.setHierarchy(hierarchy);
        // An empty URL is treated like null, so both fall through to the default avatar, which
        // gets the same size suffix.
        if (url != null && !"".equals(url)) {
            String uriStr = StringUtil.strcatImageUrl(url, urlParams);
            Uri uri = Uri.parse(uriStr);
            if (uri != null) {
                mAvatarView.setImageURI(uri);
                return;
            }
        }

        String defaultAvatar = StringUtil.getDefaultAvatarUrl();
        String defaultUriStr = StringUtil.strcatImageUrl(defaultAvatar, urlParams);
        if (defaultUriStr != null) {
            Uri uri = Uri.parse(defaultUriStr);
            mAvatarView.setImageURI(uri);
        }

    }

    @Override
    public void showName(@NonNull String name) {
        // An empty name hides the view; the text is still set, so an old name is cleared.
        if (name != null && !"".equals(name))
            mNameView.setVisibility(View.VISIBLE);
        else
            mNameView.setVisibility(View.GONE);
        mNameView.setText(name);
    }

    @Override
    public void showCompany(@NonNull String company, @NonNull String title) {
        // The line shows when either field is set; with company "X" and title "Y" it reads "X ·
        // Y", with only one set it shows just that one.
        if ((company != null && !"".equals(company)) ||
                (title != null && !"".equals(title))) {
            mCompanyView.setVisibility(View.VISIBLE);
        } else {
            mCompanyView.setVisibility(View.GONE);
        }
        // When both are empty the view is hidden but its old text is left in place.
        if (company != null && !"".equals(company) &&
                title != null && !"".equals(title)) {
            mCompanyView.setText(company + " · " + title);
        } else if (company != null && !"".equals(company)) {
            mCompanyView.setText(company);
        } else if (title != null && !"".equals(title)) {
            mCompanyView.setText(title);
        }
    }

    @Override
    public void showAddress(@NonNull Region region) {
        // A null region leaves the address view exactly as it was.
        if (region != null) {
            StringBuilder stringBuilder = new StringBuilder();
            String pcode = region.getPcode();
            String ccode = region.getCcode();

            try {
                // The province name comes from the first local Regions row matching pcode, and the
                // city name from the first City row matching ccode.
                List<Regions> regionses = DataSupport.where("pcode=?", pcode).find(Regions.class);
                if (regionses != null && regionses.size() > 0) {
                    Regions userProvince = regionses.get(0);
                    stringBuilder.append(userProvince.getName());
                }
                List<City> cities = DataSupport.where("ccode=?", ccode).find(City.class);
                if (cities != null && cities.size() > 0) {
                    City userCity = cities.get(0);
                    // The separator is added together with the city, so a city without a matching
                    // province gives " , City" with a leading separator.
                    stringBuilder.append(" , " + userCity.getName());
                }
            } catch (Exception e) {
                // Any lookup failure discards partial results, so the address is hidden and its
                // text set to null.
                stringBuilder = null;
            }
            if (stringBuilder != null && stringBuilder.length() > 0)
                mAddressView.setVisibility(View.VISIBLE);
            else
                mAddressView.setVisibility(View.GONE);
            mAddressView.setText(stringBuilder);
        }
    }

    @Override
    public void showInfo(@NonNull String info) {
        // The divider is only ever shown here; an empty intro hides the intro view but leaves the
        // divider as it was.
        if (info != null && !"".equals(info)) {
            mDivider.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.VISIBLE);
        } else {
            mInfoView.setVisibility(View.GONE);
        }
        mInfoView.setText(info);
    }

    @Override
    public void showAddTime(@NonNull String time) {
        mAddTimeView.setText(time);
    }

    @Override
    public void startShare() {
        // Reads the current user's profile from the local database; if there is no row for the
        // uid, nothing is shared.
        List<Profile> profiles = DataSupport.where("uid=?", AppConfig.getInstance().getUid()).find(Profile.class);
        if (profiles != null && profiles.size() > 0) {
            Profile p = profiles.get(0);
            new ShareHelper(this).sharePerson(mContext, p.getCompany(), p.getTitle(), p.getNickname(), p.getIntro(),
                    p.getUid(), p.getGender(), "".equals(p.getAvatar()) ? null : p.getAvatar());
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startEditPerson() {
        // Disabled at once so repeated taps cannot start several edit screens; it is turned back
        // on through editPersonEnable.
        mEditPersonView.setEnabled(false);
        Intent intent = new Intent(MyCenterActivity.this, EditInformationActivity.class);
        // The edit screen receives the signed-in user's uid under the "uid" key.
        intent.putExtra("uid", AppConfig.getInstance().getUid());
        startActivity(intent);
    }

    @Override
    public void editPersonEnable(boolean isEnable) {
        mEditPersonView.setEnabled(isEnable);
    }

    /**
     * Handles avatar updates posted on EventBus by redrawing the avatar from the event's URL, with
     * the same fallback rules as showAvatar.
     */
    @Subscribe
    public void onEvent(UpAvatarEvent upAvatarEvent) {
        showAvatar(upAvatarEvent.avatarUrl);
    }
}
