/*
 * Shows the user's wallet screen and hands every interaction to a WalletPresenter built in
 * onCreate over a PayRepository that combines remote and local pay data sources. The activity only
 * displays and navigates. Click listeners forward taps to the presenter. The presenter calls back
 * the show methods to fill in the balance, the recent transaction count, the bound card count and
 * the coupon count, or calls the turnTo methods to open other screens. The presenter must exist
 * before initView runs, because initView wires listeners to it and asks it for the local wallet.
 * subscribe and unsubscribe bracket the visible period through onResume and onPause.
 */
package com.landaren.jike.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.wallet.WalletPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.bankcard.bankcards.BankcardsActivity;
import com.landaren.jike.ui.bankcard.withdraw.WithDrawActivity;
import com.landaren.jike.ui.coupon.MyCouponListActivity;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.ui.wallet.list.TransctionListActivity;
import com.landaren.jike.ui.webview.WebViewActivity;

/**
 *钱包界面
 */

public class WalletActivity extends BaseActivity implements WalletContract.View{

    /**
     * A tap here goes to the presenter's onBack instead of calling finish directly; finishActivity
     * is the callback that actually closes the screen.
     */
    private TextView mBackIcon;

    /**
     * This and the three other icon views below only receive the inherited typeface in initView
     * and get no listeners of their own.
     */
    private TextView mTransferIcon;

    private TextView mBankcardIcon;

    private TextView mPaySailedIcon;

    private TextView mCouponIcon;

    private TextView mTitleView;

    private RelativeLayout mTransferParentView;

    private TextView mCurrentMoneyView;

    private TextView mTransferDetialView;

    private RelativeLayout mPayShieldView;

    private TextView mBankCountView;

    private RelativeLayout mBankCardParentView;

    private TextView mTakeOutView;

    private RelativeLayout mCouponView;

    private TextView mCouponCount;

    /**
     * Set in onCreate rather than through setPresenter. Every listener and lifecycle callback
     * dereferences it, so it must be assigned before initView runs.
     */
    private WalletContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.wallet_activity);
        // Built before initView because initView registers listeners that call it and then calls
        // getLocalWallet on it. mDecorView is a field inherited from BaseActivity.
        mPresenter = new WalletPresenter(WalletActivity.this,
                mDecorView, PayRepository.getInstance(
                PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance()),this);
        // Must follow setContentView, since it looks up views in the inflated wallet_activity
        // layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so each visible period of the activity gets exactly
        // one subscribe and one unsubscribe.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    /**
     * Left empty because the presenter is constructed directly in onCreate, so there is nothing to
     * store here.
     */
    @Override
    public void setPresenter(@NonNull WalletContract.Presenter presenter) {

    }

    @Override
    public void showMoney(@NonNull String money) {
        mCurrentMoneyView.setText(money);
    }

    @Override
    public void showBusinessCount(@NonNull String count) {
        // Wraps the raw count in a fixed 30-day sentence; for example, count "12" becomes
        // 近30天共有12笔交易.
        mTransferDetialView.setText("近30天共有"+count+"笔交易");
    }

    @Override
    public void showBankCount(@NonNull String count) {
        mBankCountView.setText(count);
    }

    @Override
    public void showCpnCount(@NonNull String count) {
        mCouponCount.setText(count);
    }

    @Override
    public void turnToTransferDetial() {
        Intent intent = new Intent(this, TransctionListActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToPayShieldPager() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The address is AppConfig's web URL prefix followed by the value of getPagSec. The title
        // and the URL travel to WebViewActivity under the keys title and web_url.
        String url = AppConfig.getInstance().getWebUrlHead()+ AppConfig.getInstance().getPagSec();
        intent.putExtra("title","支付安全");
        intent.putExtra("web_url",url);
        startActivity(intent);
    }

    @Override
    public void turnToTakeOutPager() {
        Intent intent = new Intent(this, WithDrawActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToSetPassword() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToBankcards() {
        Intent intent = new Intent(this, BankcardsActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToCoupon() {
        Intent intent = new Intent(this, MyCouponListActivity.class);
        // Tags the request with type normal for MyCouponListActivity.
        intent.putExtra("type","normal");
        startActivity(intent);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Binds every view from the layout and wires the clickable rows to the matching presenter
     * methods. It then applies the inherited typeface to the icon views and finally asks the
     * presenter for the local wallet.
     */
    public void initView(){
        mBackIcon = (TextView)findViewById(R.id.back_button);
        mTransferIcon = (TextView)findViewById(R.id.transfer_icon);
        mBankcardIcon = (TextView)findViewById(R.id.bankcard_icon);
        mPaySailedIcon = (TextView)findViewById(R.id.shield_icon);
        mCouponIcon = (TextView)findViewById(R.id.coupon_icon);
        mTitleView = (TextView)findViewById(R.id.title_text);
        mTransferParentView = (RelativeLayout)findViewById(R.id.transfer_item);
        mCurrentMoneyView = (TextView)findViewById(R.id.current_money);
        mTransferDetialView = (TextView)findViewById(R.id.transfer_detial);
        mPayShieldView = (RelativeLayout)findViewById(R.id.pay_shield_item);
        mBankCountView = (TextView)findViewById(R.id.bankcard_count);
        mBankCardParentView = (RelativeLayout)findViewById(R.id.bankcards_item);
        mTakeOutView = (TextView)findViewById(R.id.take_out_money);
        mCouponView = (RelativeLayout)findViewById(R.id.coupon_item);
        mCouponCount = (TextView)findViewById(R.id.coupon_count);

        mTitleView.setText("钱包");
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBack();
            }
        });
        mTransferParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickTransferDetial();
            }
        });
        mPayShieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickPayShield();
            }
        });
        mBankCardParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickBankcard();
            }
        });
        mTakeOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickTakeOut();
            }
        });
        mCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickCoupon();
            }
        });

        mBackIcon.setTypeface(mTypeFace);
        mTransferIcon.setTypeface(mTypeFace);
        mPaySailedIcon.setTypeface(mTypeFace);
        mBankcardIcon.setTypeface(mTypeFace);
        mCouponIcon.setTypeface(mTypeFace);
        // Runs last, after every view is bound, because the presenter may answer through showMoney
        // and the count methods, which dereference these fields.
        mPresenter.getLocalWallet();
    }
}
