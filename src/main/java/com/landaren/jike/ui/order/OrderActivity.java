/*
 * Confirms and submits a service order. onCreate reads the service data from the launching Intent,
 * binds the views, creates an OrderPresenter, asks it for addresses and, when a uid is stored,
 * coupons, and then fills the form. The presenter answers through the OrderContract.View callbacks
 * (setAddress, setMyCouponList, showPayDialog, openDetailOrder and others). mRealPrice,
 * mServiceCount, mCcViewDatas and mEnabledCoupon are shared by the three price methods, and every
 * change to quantity, options or coupon re-runs getAmountPrice. The address, coupon and time
 * screens return through onActivityResult, keyed by the REQUEST_* codes.
 */
package com.landaren.jike.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.order.OrderRepository;
import com.landaren.jike.domain.order.local.OrderLocalDataSource;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.remote.OrderRemoteDataSource;
import com.landaren.jike.domain.service.model.Cc;
import com.landaren.jike.domain.service.model.Num;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.presenter.order.OrderPresenter;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.coupon.MyCouponListActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.ui.time.TimeActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.view.JiKeTimePicker;
import com.landaren.jike.view.JikeCcView;
import com.landaren.jike.view.PasswordView;
import com.landaren.jike.widget.PayWidget;
import com.landaren.jike.widget.VeryPhonePopWindow;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderActivity extends BaseActivity implements OrderContract.View, View.OnClickListener,
        JikeCcView.OnCcCountChangeListener {

    /**
     * onActivityResult tells the three result screens apart by these request codes, so their
     * values must stay distinct.
     */
    public static final int REQUEST_ADDRESS = 0;
    public static final int REQUEST_COUPON = 1;
    public static final int REQUEST_TIME = 2;
    public static final String TAG = "OrderActivity";
    /**
     * Set up views
     */

    private RelativeLayout rl_title;
    private TextView tv_back;
    /**
     * Hidden by initView and then toggled by showProgress and hideProgress.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout ll_loading_view;

    // Address
    private TextView tv_address;
    private RelativeLayout rl_address;
    private TextView tv_address_tag;
    private TextView tv_address_detail;

    // Supplier
    private TextView tv_chat;
    private TextView tv_call;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_servicer_name;

    // Service content
    private TextView tv_service_content;
    private TextView tv_service_price;
    private EditText tv_service_count;
    private LinearLayout ll_time;
    private TextView tv_service_count_add;
    private TextView tv_service_count_sub;
    private TextView tv_time;
    private EditText et_other_msg;
    private LinearLayout ll_service;
    private LinearLayout ll_cc;

    // Coupon
    private RelativeLayout rl_coupon;
    private TextView tv_coupon;

    private TextView tv_sum;
    private TextView tv_submit;

    //sku label
    private RelativeLayout rl_sku;
    private TextView tv_label;
    private TextView tv_subject;
    private TextView tv_price_unit;

    // Warning
    private RelativeLayout rl_warning;
    private TextView tv_warning;
    private TextView tv_warning_icon;

    /**
     * =============== Dialog ===============
     */
    private BottomSheetDialog mPasswordDialog;
    private PasswordView mPasswordView;
    private BottomSheetDialog mPayWayDialog;
    private TextView mAccountPayContent;

    private boolean mIsAccountEnable;

    /**
     * Extra keys that getIntentData reads. Launchers must use the same keys, and TIME must carry a
     * serialized HashMap<String, Long>.
     */
    public static final String UID = "uid";
    public static final String SID = "sid";
    public static final String PRICE = "price";
    public static final String UNIT = "unit";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String SUBJECT = "subject";
    public static final String SKU = "sku";
    public static final String CC = "cc";
    public static final String TIME = "time";
    public static final String PHONE = "phone";
    public static final String NUM = "num";
    public static final String WARNING = "warning";

    /**
     * =============== Values ===============
     * 传递数据
     */
    private String mUid;
    private String mSid;
    private String mPhone;
    /**
     * mPrice is the plain price from the Intent. mRealPrice is the unit price that every total
     * starts from: initData sets it to mPrice, or to mSku.price when a Sku was passed.
     */
    private int mPrice;
    private int mRealPrice;
    private String mUnit;
    private String mName;
    private String mSubject;
    private String mAvatar;
    private Sku mSku;
    private String mWarning;
    /**
     * Keys read from this map are time_def, time_min, time_max, time_day_start, time_day_end, tt
     * and dur. When the map is null, AppConfig's seek time is used instead.
     */
    private HashMap<String, Long> mTimeLimit;
    private List<Cc> mCcs;
    private Num mNum;
    /**
     * ======================================
     */

    private VeryPhonePopWindow mVerifyPhonePopWindow;
    private PayWidget mPayWidget;
    private JiKeTimePicker mTimeView;
    private TelePhonyPresenter mTelePhonyPresenter;
    private boolean mTelePermissions;
    private OrderPresenter mPresenter;
    /**
     * Starts at 1. The +/- buttons keep it in step with the count field, but typed edits are only
     * read back in onSubmit.
     */
    private int mServiceCount = 1;
    private Address mAddress;
    /**
     * Held in seconds. Pickers return milliseconds, which are divided by 1000 here and multiplied
     * back for display or when passed on.
     */
    private long mTime;
    private String mChargeId;
    /**
     * Starts empty rather than null, so the coupon click handler and getEnabledCoupon can call
     * size() before the presenter has delivered any coupons.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    /**
     * The coupon currently applied, or null when none. Set either by getEnabledCoupon or by the
     * coupon screen's result.
     */
    private Coupon mEnabledCoupon;
    /**
     * Holds one JikeCcView per Cc from the Intent, and stays null when none were passed. The price
     * methods multiply the total by each view's getAmount().
     */
    private ArrayList<JikeCcView> mCcViewDatas;
    private boolean mGuestFirstClick = false;

    /**
     * ======================================
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_fragment);
        // Intent data must be read first, because getAddressList below uses mSid and initData
        // needs every extra.
        getIntentData();
        initView();
        checkPermissions();

        mPresenter = new OrderPresenter(
                mContext, this, mDecorView, OrderRepository.getInstance(
                OrderRemoteDataSource.getInstance(),
                OrderLocalDataSource.getInstance())
        );
        mTelePhonyPresenter = new TelePhonyPresenter(this);

        // The presenter reports the outcome through setAddress with one of its address states.
        mPresenter.getAddressList(mSid);
        // Built after the presenter because the popup is given it.
        mVerifyPhonePopWindow = new VeryPhonePopWindow(mActivity, mPresenter, mTypeFace);

        // A guest has no stored uid and gets no coupons here; onVerifySuccess requests them after
        // phone verification.
        if (AppConfig.getInstance().getUid() != null) {
            mPresenter.getMyCouponList(mUid, mSid);
        }
        // Runs last, so the first total is shown with no coupon. setMyCouponList recomputes it
        // once the coupons arrive.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes on every resume but unsubscribes only in onDestroy.
        mPresenter.subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.order_title);
        tv_address = (TextView) findViewById(R.id.address_icon);
        tv_back = (TextView) findViewById(R.id.back_button);
        tv_chat = (TextView) findViewById(R.id.supperlier_chat);
        tv_call = (TextView) findViewById(R.id.supperlier_call);
        sdv_avatar = (SimpleDraweeView) findViewById(R.id.supperlier_avatar);
        tv_address_tag = (TextView) findViewById(R.id.address_tag);
        tv_address_detail = (TextView) findViewById(R.id.address_detail);
        rl_address = (RelativeLayout) findViewById(R.id.address_item);
        ll_service = (LinearLayout) findViewById(R.id.service_content_linear);
        tv_service_content = (TextView) findViewById(R.id.service_content);
        tv_service_price = (TextView) findViewById(R.id.service_price);
        tv_servicer_name = (TextView) findViewById(R.id.supperlier_name);
        tv_service_count = (EditText) findViewById(R.id.service_count);
        tv_service_count_add = (TextView) findViewById(R.id.service_count_add);
        tv_service_count_sub = (TextView) findViewById(R.id.service_count_sub);
        ll_time = (LinearLayout) findViewById(R.id.service_time_linear);
        tv_time = (TextView) findViewById(R.id.service_time);
        et_other_msg = (EditText) findViewById(R.id.other_edit);
        tv_sum = (TextView) findViewById(R.id.sum_price);
        tv_submit = (TextView) findViewById(R.id.submit);
        ll_cc = (LinearLayout) findViewById(R.id.ll_cc);

        rl_sku = (RelativeLayout) findViewById(R.id.rl_sku);
        tv_label = (TextView) findViewById(R.id.tv_lable);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_price_unit = (TextView) findViewById(R.id.tv_price_unit);

        rl_warning = (RelativeLayout) findViewById(R.id.rl_warning);
        tv_warning = (TextView) findViewById(R.id.tv_warning);
        tv_warning_icon = (TextView) findViewById(R.id.tv_warning_icon);

        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);

        // Sets the screen title.
        setNormalTitle(rl_title, "确认订单");
        initTypeFace();
        // onClick dispatches by view id, so each view registered here needs a matching case there.
        setOnClick(rl_address, tv_chat, tv_call, tv_service_count_add,
                tv_service_count_sub, tv_submit, ll_time, rl_coupon, tv_coupon);
        ll_loading_view = (LinearLayout) findViewById(R.id.loading_view);
        ll_loading_view.setVisibility(View.GONE);
    }

    private void initTypeFace() {
        tv_address.setTypeface(mTypeFace);
        tv_chat.setTypeface(mTypeFace);
        tv_call.setTypeface(mTypeFace);
        tv_service_count_add.setTypeface(mTypeFace);
        tv_service_count_sub.setTypeface(mTypeFace);
        tv_warning_icon.setTypeface(mTypeFace);
    }

    private void initData() {
        // The avatar extra is appended to the image URL prefix from StringUtil.
        sdv_avatar.setImageURI(Uri.parse(StringUtil.getImageUrlHead() + mAvatar));
        tv_servicer_name.setText(mName);
        // Without a Sku, the plain service row shows mPrice. With a Sku, the Sku row shows its
        // name, price and unit, and the total is based on the Sku price instead.
        if (mSku == null) {
            rl_sku.setVisibility(View.GONE);
            ll_service.setVisibility(View.VISIBLE);
            tv_service_price.setText("¥ " + MathUtil.get2PointNumber(mPrice));
            mRealPrice = mPrice;
        } else {
            rl_sku.setVisibility(View.VISIBLE);
            ll_service.setVisibility(View.GONE);
            tv_label.setText(mSubject);
            tv_subject.setText(mSku.name);
            tv_price_unit.setText("¥" + MathUtil.get2PointNumber(mSku.price) + "/" + mSku.unit);
            mRealPrice = mSku.price;
        }
        if (mNum != null) {
            // Zero counts as unset. For example, def=0 and min=3 gives 3, and def=0 and min=0
            // gives 1.
            mServiceCount = mNum.def != 0 ? mNum.def : mNum.min != 0 ? mNum.min : 1;
            tv_service_count.setText(mServiceCount + "");
            // Moves the cursor to the end of the number.
            tv_service_count.setSelection(tv_service_count.getText().toString().length());
        } else {
            tv_service_count.setText("1");
            tv_service_count.setSelection(tv_service_count.getText().toString().length());
        }

        tv_service_content.setText(mSubject);

        // Each option view gets this activity as its listener, so changing its amount calls
        // onCountChanged.
        if (mCcs != null && mCcs.size() > 0) {
            mCcViewDatas = new ArrayList<>();
            for (int i = 0; i < mCcs.size(); i++) {
                JikeCcView ccView = new JikeCcView(mContext, mTypeFace, this);
                mCcViewDatas.add(ccView);
                ll_cc.addView(ccView.initView());
                ccView.setData(mCcs.get(i));
            }
        } else {
            // With no options, the container is cleared and hidden, and mCcViewDatas stays null.
            ll_cc.removeAllViews();
            ll_cc.setVisibility(View.GONE);
        }

        Long time;

        // The "time_def" value must exist in whichever map is used, because it is unboxed into the
        // long field below.
        if (mTimeLimit != null) {
            time = mTimeLimit.get("time_def");
        } else {
            time = AppConfig.getInstance().getSeekTime().get("time_def");
        }

        mTime = time;
        // The stored time is in seconds, and DateUtil is given milliseconds.
        tv_time.setText("" + DateUtil.parseTime(time * 1000L));
        tv_sum.setText("¥ " + getAmountPrice());
        // The warning row stays visible only when a warning extra was passed.
        if (mWarning == null) {
            rl_warning.setVisibility(View.GONE);
        } else {
            tv_warning.setText(mWarning);
        }
    }

    /**
     * Builds the displayed total. The unit price is multiplied by each option amount and then by
     * the quantity, and the applied coupon is taken off. As side effects, it may swap the coupon
     * and it rewrites tv_coupon. Example: price 5000, option amounts 2 and 3 and quantity 2 give
     * 60000. A "jian" coupon with amount 1000 leaves 59000; otherwise a dr of 0.8 shows 12000 off
     * and leaves 48000.
     */
    private String getAmountPrice() {
        float price = mRealPrice;
        if (mCcViewDatas != null && mCcViewDatas.size() > 0) {
            for (int i = 0; i < mCcViewDatas.size(); i++) {
                price *= mCcViewDatas.get(i).getAmount();
            }
        }
        price *= mServiceCount;

        String cur_text = null;
        // Checks the coupon again against the pre-coupon total. After a decrement, for example,
        // cond may exceed the total; the coupon is then cleared and the first coupon that still
        // qualifies is picked.
        if (mEnabledCoupon != null && mEnabledCoupon.cond > getAmountPriceValue()) {
            mEnabledCoupon = null;
            getEnabledCoupon();
        }
        if (mEnabledCoupon != null) {
            if (mEnabledCoupon.type.equals("jian")) {
                // The amount is held as a string and parsed on every call, so a non-numeric amount
                // throws NumberFormatException here and in getFinalAmountPriceValue.
                cur_text = MathUtil.getRealPointNumber(Integer.parseInt(mEnabledCoupon.amount));
                price -= Integer.parseInt(mEnabledCoupon.amount);
            } else {
                // The discount shown is worked out from the price before the multiplication below,
                // so these two lines must keep their order.
                cur_text = MathUtil.getRealPointNumber((int) ((1 - mEnabledCoupon.dr) * price));
                price *= mEnabledCoupon.dr;
            }
            // The coupon line shows the amount taken off in a highlight colour, followed by the
            // coupon's label. When no coupon applies, tv_coupon is left as getEnabledCoupon set
            // it.
            String content = "<font color='#fcbd00'>-￥" + cur_text + "元</font>&nbsp;&nbsp;" + mEnabledCoupon.label;
            Spanned spanned = Html.fromHtml(content);
            tv_coupon.setText(spanned);
            tv_coupon.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The cast truncates any fraction before formatting.
        return MathUtil.get2PointNumber((int) price);
    }

    /**
     * Returns the total before any coupon. It is the value compared
     * against coupon cond and sent as "cond" to the coupon list. Its multiplication order must
     * stay the same as in getAmountPrice.
     */
    private float getAmountPriceValue() {
        float price = mRealPrice;
        if (mCcViewDatas != null && mCcViewDatas.size() > 0) {
            for (int i = 0; i < mCcViewDatas.size(); i++) {
                price *= mCcViewDatas.get(i).getAmount();
            }
        }
        price *= (float) mServiceCount;
        return price;
    }

    /**
     * Uses the same arithmetic as getAmountPrice, but it does not truncate, does not check the
     * coupon again and does not touch any view. onSubmit sends its result as the final amount, so
     * it must stay in step with the other two price methods.
     */
    private float getFinalAmountPriceValue() {
        float price = mRealPrice;
        if (mCcViewDatas != null && mCcViewDatas.size() > 0) {
            for (int i = 0; i < mCcViewDatas.size(); i++) {
                price *= mCcViewDatas.get(i).getAmount();
            }
        }
        price *= (float) mServiceCount;
        if (mEnabledCoupon != null) {
            if (mEnabledCoupon.type.equals("jian")) {
                price -= Integer.parseInt(mEnabledCoupon.amount);
            } else {
                price *= mEnabledCoupon.dr;
            }
        }
        return price;
    }

    /**
     * The presenter is built directly in onCreate, so this callback has nothing to store.
     */
    @Override
    public void setPresenter(@NonNull OrderContract.Presenter presenter) {

    }

    /**
     * A missing extra becomes null, except PRICE, which defaults to 0.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUid = intent.getStringExtra(UID);
            mSid = intent.getStringExtra(SID);
            mAvatar = intent.getStringExtra(AVATAR);
            mPhone = intent.getStringExtra(PHONE);
            mPrice = intent.getIntExtra(PRICE, 0);
            mUnit = intent.getStringExtra(UNIT);
            mName = intent.getStringExtra(NAME);
            mSubject = intent.getStringExtra(SUBJECT);
            mSku = intent.getParcelableExtra(SKU);
            mCcs = intent.getParcelableArrayListExtra(CC);
            mNum = intent.getParcelableExtra(NUM);
            mWarning = intent.getStringExtra(WARNING);
            //noinspection unchecked
            mTimeLimit = (HashMap<String, Long>) intent.getSerializableExtra(TIME);
        }
    }

    /*------------------------------ Telephony ------------------------------*/

    private final static int MY_PERMISSIONS_CALL_PHONE = 1;

    /**
     * mTelePermissions becomes true only if the permission was already granted at creation.
     * Otherwise the system prompt is shown, and the call button checks the permission again
     * itself.
     */
    public void checkPermissions() {
        //检测是否有拨打电话的权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有表示没有权限，需要申请用户授权。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_CALL_PHONE);
        } else {
            mTelePermissions = true;
        }
    }

    /**
     * =============== Listener ===============
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_item:
                // The address list returns an "address" parcelable under REQUEST_ADDRESS.
                Intent intent = new Intent(this, AddressListAcitivty.class);
                intent.putExtra("page", "orderPage");
                intent.putExtra("sid", mSid);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.tv_coupon:
            case R.id.rl_coupon:
                // With no coupons loaded, only a snackbar is shown. Otherwise the picker is given
                // the pre-coupon total as "cond" and returns "result_coupon".
                if (mCouponList.size() < 1) {
                    SnackbarUtil.getInstance().make(mDecorView, "暂无可用优惠券", 0);
                } else {
                    Intent couponIntent = new Intent(this, MyCouponListActivity.class);
                    couponIntent.putExtra("cond", getAmountPriceValue());
                    couponIntent.putExtra("sid", mSid);
                    couponIntent.putExtra("suid", mUid);
                    couponIntent.putExtra("type", "order");
                    startActivityForResult(couponIntent, REQUEST_COUPON);
                }
                break;
            case R.id.supperlier_chat:
                onClickChat();
                break;
            case R.id.supperlier_call:
                onClickCall();
                break;

            case R.id.service_count_add:
                // A max of 0 means there is no upper limit. For example, with max 5 and count 5,
                // the tap only shows the limit message.
                if (mNum != null && mNum.max != 0 && mServiceCount + 1 > mNum.max) {
                    SnackbarUtil.getInstance().make(mDecorView, "该服务每单限购" + mNum.max + "件", 0);
                } else {
                    // The pre-increment updates the field and the text together.
                    tv_service_count.setText((++mServiceCount) + "");
                    tv_service_count.setSelection(tv_service_count.getText().toString().length());
                    // Searches only when no coupon is applied, so an applied coupon stays in
                    // place. getAmountPrice then drops it if it no longer qualifies.
                    if (mEnabledCoupon == null) {
                        getEnabledCoupon();
                    }
                    tv_sum.setText("¥ " + getAmountPrice());
                }
                break;

            case R.id.service_count_sub:
                // A min of 0 means there is no lower limit, and the ternary below then keeps the
                // count at 1 or more.
                if (mNum != null && mNum.min != 0 && mServiceCount - 1 < mNum.min) {
                    SnackbarUtil.getInstance().make(mDecorView, "该服务" + mNum.min + "件起购", 0);
                } else {
                    tv_service_count.setText((mServiceCount == 1 ? 1 : --mServiceCount) + "");
                    tv_service_count.setSelection(tv_service_count.getText().toString().length());
                    if (mEnabledCoupon == null) {
                        getEnabledCoupon();
                    }
                    tv_sum.setText("¥ " + getAmountPrice());
                }
                break;

            case R.id.service_time_linear:
                // When tt equals 2, the slot screen opens; otherwise the popup picker opens. When
                // the map is present, it must contain "tt", because the value is unboxed for the
                // comparison.
                if (mTimeLimit != null && mTimeLimit.get("tt") == 2L) {
                    showTimeSlotsDialog();
                } else {
                    showOrderDialog();
                }
                break;

            case R.id.submit:
                onSubmit();
                break;
        }
    }

    private void onClickCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // "否" reports a declined call with false. "是" starts the call only when CALL_PHONE is
        // granted, then reports it with true; without the permission it does nothing.
        builder.setMessage("是否拨打" + mPhone)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTelePhonyPresenter.startPhoneRequest(
                                "call",
                                "servdetails",
                                false,
                                mUid,
                                mSid,
                                null
                        );
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
                        if (ActivityCompat.checkSelfPermission(
                                OrderActivity.this, Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            mTelePhonyPresenter.startPhoneRequest(
                                    "call",
                                    "servdetails",
                                    true,
                                    mUid,
                                    mSid,
                                    null
                            );
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    private void onClickChat() {
        // mUid is the provider's uid. It is compared with the logged-in uid so a user cannot chat
        // with themselves.
        if (mUid.equals(AppConfig.getInstance().getUid())) {
            SnackbarUtil.getInstance().make(mDecorView, "不能跟自己聊天", 0);
        } else {
            Intent intent;
            if (UserManager.getInstance().getUser().getUid() != null) {   // 有用户
                intent = new Intent(mContext, SigleChatActivity.class);
                intent.putExtra("memberId", mUid);
            } else {   // 游客
                // Guests are sent to login instead, with the chat screen's class name passed as
                // "activity_name".
                intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("activity_name",
                        new ComponentName(mContext.getPackageName(),
                                SigleChatActivity.class.getName()).getClassName());
            }
            startActivity(intent);
        }
    }

    public void setOnClick(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void setAddress(Address address, int addressState) {
        tv_address.setTypeface(mTypeFace);
        // Only HAS_ADDRESS sets mAddress, so onSubmit refuses until an address has been chosen.
        switch (addressState) {
            case OrderPresenter.FIRST_USE_ADDRESS:
                tv_address_tag.setText("添加地址");
                tv_address_detail.setText("初次使用请添加您的地址");
                break;
            case OrderPresenter.NO_MATCH_ADDRESS:
                tv_address_tag.setText("设置新地址");
                tv_address_detail.setText("所有已存地址均不在服务范围内");
                break;
            case OrderPresenter.HAS_ADDRESS:
                mAddress = address;
                // Name, a nonzero gender and phone must all be present. Otherwise the tag shows
                // "请完善联系方式", and onSubmit compares the tag against that same text to block the
                // order, so the two strings must match.
                if (address.getName() != null && address.getGender() != 0
                        && address.getPhone() != null) {
                    tv_address_tag.setText(address.getName() + "  " + address.getPhone());
                } else {
                    tv_address_tag.setText("请完善联系方式");
                }
                // Building and details are joined with no separator.
                tv_address_detail.setText(address.getBuilding() + address.getDetails());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Each branch expects the extra its screen returns.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADDRESS) {
                Bundle bundle = data.getExtras();
                Address address = bundle.getParcelable("address");
                setAddress(address, OrderPresenter.HAS_ADDRESS);
            } else if (requestCode == REQUEST_COUPON) {
                Coupon coupon = data.getParcelableExtra("result_coupon");
                // Replaces any applied coupon. getAmountPrice can still drop it if its cond
                // exceeds the current total.
                mEnabledCoupon = coupon;
                tv_sum.setText("¥ " + getAmountPrice());
            } else if (requestCode == REQUEST_TIME) {
                // The result is in milliseconds and defaults to now if the extra is missing. It is
                // stored in seconds.
                long time = data.getLongExtra("time_choosed", System.currentTimeMillis());
                mTime = time / 1000;
                tv_time.setText(DateUtil.parseTime(time));
            }


        }
    }

    public void showOrderDialog() {
        // The picker interval always comes from AppConfig's seek time, even when mTimeLimit
        // supplies the other bounds.
        HashMap<String, Long> seekTime = AppConfig.getInstance().getSeekTime();
        long time = seekTime.get("time_def");
        long timeMin = seekTime.get("minTime");
        long timeMax = seekTime.get("maxTime");
        long intvl_long = seekTime.get("interlTime");
        int intvl = (int) intvl_long;


        PopupWindow timePickerDialog = new PopupWindow(mContext);
        RelativeLayout timePickerView = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.time_picker_dialog, null);
        TextView selectTimeView = (TextView) timePickerView.findViewById(R.id.ok);
        TextView cancelView = (TextView) timePickerView.findViewById(R.id.cancel);
        mTimeView = (JiKeTimePicker) timePickerView.findViewById(R.id.time_view);
        if (mTimeLimit != null) {
            mTimeView.setData(mTimeLimit.get("time_def"), mTimeLimit.get("time_min"),
                    mTimeLimit.get("time_max"), intvl,
                    mTimeLimit.get("time_day_start"),
                    mTimeLimit.get("time_day_end")
            );
        } else {
            // Without Intent limits, the daily range defaults to 0 to 2400.
            mTimeView.setData(time, timeMin, timeMax, intvl, 0L, 2400L);
        }
        selectTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores the picked time in seconds and shows it formatted.
                mTime = mTimeView.getTimeLong() / 1000;
                String data = DateUtil.parseTime(mTimeView.getTimeLong());
                Logger.i("Order:" + data);
                tv_time.setText(data);
                timePickerDialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.dismiss();
            }
        });
        // set background, size and content
        timePickerDialog.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        timePickerDialog.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timePickerDialog.setContentView(timePickerView);
        timePickerDialog.setFocusable(true);
        timePickerDialog.showAtLocation(mDecorView, Gravity.CENTER, 0, 0);

        // The window is dimmed while the popup is open, and the dismiss listener restores full
        // alpha however the popup closes.
        setWindowAlpha(0.5f);
        timePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    @Override
    public void showPayDialog(@NonNull String amount, @NonNull String nickName) {
        // The widget asks for a payment mode. Mode "bal" goes to postPaymentOrder together with
        // the password; any other mode goes to paymentOrderByPing.
        mPayWidget = new PayWidget(mContext, mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                if (mode == "bal") {
                    mPresenter.postPaymentOrder(mode, passwrod);
                } else {
                    mPresenter.paymentOrderByPing(mode);
                }
            }
        });
        mPayWidget.showPayWay(amount, "订单付款");
        // Success shows the loading view and loads the order detail, and closing the dialog loads
        // it as well. Failure shows the retry dialog instead. All three rely on mPresenter.mOrder
        // having been set before payment.
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                Log.d(TAG, "支付成功");
                showProgress();
                mPresenter.getDetailOrder(mPresenter.mOrder.oid);
            }

            @Override
            public void failListener(String errorMsg) {
                showGoDialog();
            }

            @Override
            public void onClosedDialog() {
                mPresenter.getDetailOrder(mPresenter.mOrder.oid);
            }
        });
    }

    @Override
    public void showGoDialog() {
        // A one-element array lets the anonymous listeners change the flag. Because the button and
        // the cancel path set it, the dismiss listener fetches the order only when neither did, so
        // the detail is requested once.
        final boolean[] handled = {false};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("支付失败")
                .setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handled[0] = true;
                        mPresenter.getDetailOrder(mPresenter.mOrder.oid);
                    }
                });
        builder.create();
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handled[0] = true;
                mPresenter.getDetailOrder(mPresenter.mOrder.oid);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!handled[0]) {
                    mPresenter.getDetailOrder(mPresenter.mOrder.oid);
                }
            }
        });
        builder.show();
    }

    @Override
    public void setMyCouponList(List<Coupon> list) {
        // An empty or null list only sets the "no coupons" text; it leaves the previous list and
        // the total unchanged.
        if (list == null || list.size() < 1) {
            tv_coupon.setText("暂无可用优惠券");
        } else {
            mCouponList = list;
            // Picks the first coupon that qualifies, then refreshes the total with it applied.
            getEnabledCoupon();

            tv_sum.setText("￥" + getAmountPrice());
        }
    }

    @Override
    public void showVerifyPop(int isNew) {
        // Needs mAddress, which is guaranteed because onSubmit checks the address before a guest
        // reaches phone verification.
        mVerifyPhonePopWindow.setData(isNew, mAddress.getPhone());
        mVerifyPhonePopWindow.showPopupWindow(mDecorView);
    }

    @Override
    public void onSubmit() {
        // The checks run in order: an address is chosen, the contact details are complete, and the
        // user is logged in. Only then is the quantity validated.
        if (mAddress == null) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择地址", 0);
        } else if (tv_address_tag.getText().equals("请完善联系方式")) {
            SnackbarUtil.getInstance().make(mDecorView, "请完善联系方式", 0);
        } else {
            if (AppConfig.getInstance().getUid() == null) {// 未登录状态
                // A guest is sent an SMS code for the address phone instead of submitting.
                mPresenter.sendSmsCode(mAddress.getPhone(), "addr");
            } else {// 已登录状态

                // An empty or "0" entry resets the count in the else branch below.
                String serviceCount_str = tv_service_count.getText().toString();
                if (!serviceCount_str.equals("") && !serviceCount_str.equals("0")) {
                    int serviceCount = Integer.parseInt(serviceCount_str.trim());
                    // A typed count outside max or min is clamped in both the field and
                    // mServiceCount, but nothing is submitted, so the user must tap submit again.
                    if (mNum != null && mNum.max != 0 && serviceCount > mNum.max) {
                        SnackbarUtil.getInstance().make(mDecorView, "该服务每单限购" + mNum.max + "件", 0);
                        tv_service_count.setText(mNum.max + "");
                        tv_service_count.setSelection((mNum.max + "").length());
                        mServiceCount = mNum.max;
                    } else if (mNum != null && mNum.min != 0 && serviceCount < mNum.min) {
                        SnackbarUtil.getInstance().make(mDecorView, "该服务" + mNum.min + "件起购", 0);
                        tv_service_count.setText(mNum.min + "");
                        tv_service_count.setSelection((mNum.min + "").length());
                        mServiceCount = mNum.min;
                    } else {
                        mServiceCount = serviceCount;
                        // The total is refreshed with the typed count before the amounts are sent.
                        tv_sum.setText("¥ " + getAmountPrice());
                        // ccList stays null when there are no option views. discount holds the
                        // single applied coupon id, or is null when no coupon applies.
                        List<HashMap<String, Object>> ccList = null;
                        if (mCcViewDatas != null && mCcViewDatas.size() > 0) {
                            ccList = new ArrayList<>();
                            for (int i = 0; i < mCcViewDatas.size(); i++) {
                                ccList.add(mCcViewDatas.get(i).getPostCc());
                            }
                        }
                        ArrayList<String> discount = new ArrayList<>();
                        if (mEnabledCoupon != null) {
                            discount.add(mEnabledCoupon.id);
                        } else discount = null;

                        // The presenter receives the unit price, the pre-coupon total and the
                        // final total together, plus the time in seconds and the Sku id, or null
                        // without a Sku.
                        mPresenter.onSubmit(mAddress.getAid(),
                                mSid,
                                mRealPrice,
                                getAmountPriceValue(),
                                getFinalAmountPriceValue(),
                                mName,
                                3,
                                "" + et_other_msg.getText(),
                                mTime,
                                mSku == null ? null : mSku.id,
                                ccList,
                                mServiceCount,
                                discount
                        );
                    }
                } else {
                    // Resets to min, or to 1 when there is no min, and asks the user to set a
                    // quantity.
                    if (mNum != null && mNum.min != 0) {  // limit
                        tv_service_count.setText(mNum.min + "");
                        mServiceCount = mNum.min;
                    } else {
                        tv_service_count.setText("1");
                        mServiceCount = 1;
                    }
                    tv_service_count.setSelection(tv_service_count.getText().toString().length());
                    SnackbarUtil.getInstance().make(mDecorView, "请设置购买数量", 0);
                }
            }
        }
    }

    @Override
    public void onVerifySuccess() {
        // After phone verification, the coupons that onCreate skipped for a guest are fetched.
        mVerifyPhonePopWindow.dismiss();
        mPresenter.getMyCouponList(mUid, mSid);
    }

    /**
     * 打开时间段选择页面
     */
    public void showTimeSlotsDialog() {
        // Reached only from onClick when mTimeLimit is present and tt equals 2. The current choice
        // is passed in milliseconds, and the result comes back under REQUEST_TIME.
        Long time_day_start = mTimeLimit.get("time_day_start");
        Long time_day_end = mTimeLimit.get("time_day_end");

        Long time_dur = mTimeLimit.get("dur");

        Intent intent = new Intent(this, TimeActivity.class);
        intent.putExtra("start", time_day_start);
        intent.putExtra("end", time_day_end);
        intent.putExtra("dur", time_dur);
        intent.putExtra("time_choosed_now", mTime * 1000);
        intent.putExtra("sid", mSid);
        startActivityForResult(intent, REQUEST_TIME);
    }

    /*Coupon*/
    private void getEnabledCoupon() {
        // Picks the first coupon in list order whose cond is at most the pre-coupon total, which
        // is not necessarily the largest discount. Example: conds [10000, 3000] with a total of
        // 5000 pick the second. It does not refresh tv_sum; callers do that.
        boolean enable = false;
        for (int i = 0; i < mCouponList.size(); i++) {
            Coupon coupon = mCouponList.get(i);
            if (coupon.cond <= getAmountPriceValue()) {
                enable = true;
                mEnabledCoupon = coupon;
                break;
            }
        }
        if (!enable) {
            tv_coupon.setText("暂无可用优惠券");
            mEnabledCoupon = null;
        }
    }

    @Override
    public void openDetailOrder(Order order) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("oid", order.oid);
        startActivity(intent);
        // Finishing the activity means Back does not return to the submitted form.
        finish();
    }

    @Override
    public void showProgress() {
        ll_loading_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        ll_loading_view.setVisibility(View.GONE);
    }

    @Override
    public void isRefresh() {
        // Relies on mPayWidget from showPayDialog and on the id stored earlier by setChargeId.
        mPayWidget.setTransferId(mChargeId);
        mPayWidget.isGetResult();
    }

    @Override
    public void setChargeId(String chargeId) {
        mChargeId = chargeId;
    }

    @Override
    public void onCountChanged() {
        // Called by each JikeCcView when its amount changes. It follows the same coupon-then-total
        // path as the +/- buttons.
        if (mEnabledCoupon == null) {
            getEnabledCoupon();
        }
        tv_sum.setText("¥ " + getAmountPrice());
    }
}
