/*
 * Shows the details of one transaction, identified by the transction_number intent extra. onCreate
 * builds a TransctionDetailPresenter over the pay repository, reads the number and sets the title
 * bar. It then binds the views and asks the presenter for the transaction, and the presenter
 * answers through the show methods, each of which fills one field. Optional rows (pay way, fees,
 * final amount, the counterpart user) and the whole detail layout become visible only when the
 * matching show call arrives. A tap on the user row goes to the presenter, which can open that
 * user's page through startPersonCenter.
 */
package com.landaren.jike.ui.wallet.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.wallet.TransctionDetailPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

/**
 * 交易详情界面
 */

public class TransctionDetailActivity extends BaseActivity implements TransctionDetailContract.View{
    private LinearLayout mTranctionLayout;

    private TextView mTransctionMoneyView;

    private RelativeLayout mTransctionUserLayout;

    private RelativeLayout mPayLayout;

    private SimpleDraweeView mTransctionAvatarView;

    private TextView mNickNameView;

    private TextView mTypeView;

    private TextView mStatuView;

    private TextView mPayWayView;

    private TextView mCreateTimeView;

    private TextView mTransctionNo;

    private RelativeLayout mDiscountFeeItem;

    private TextView mDiscountFeeView;

    private RelativeLayout mHandlingFeeItem;

    private TextView mHandlingFeeView;

    private RelativeLayout mFinishAmountItem;

    private TextView mFinishAmountView;

    private TransctionDetailContract.Presenter mPresenter;

    /**
     * Read once in initData and used only by the getTransaction call at the end of initView.
     */
    private String mTransctionNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transction_detial_activity);
        // Created before initView because both the user row's click listener and the final
        // getTransaction call use it.
        mPresenter = new TransctionDetailPresenter(TransctionDetailActivity.this,
                mDecorView, PayRepository.getInstance(
                PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance()), this);
        // Must run before initView, which sends the number read here to the presenter.
        initData();
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_view);
        // setNormalTitle comes from BaseActivity and fills the title_view layout with the given
        // title.
        setNormalTitle(titleLayout, "交易详情");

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

    /**
     * Left empty because the presenter is constructed directly in onCreate.
     */
    @Override
    public void setPresenter(@NonNull TransctionDetailContract.Presenter presenter) {

    }

    @Override
    public void showAmount(@NonNull String amount) {
        mTransctionMoneyView.setText(amount);
    }

    @Override
    public void showAvatar(@NonNull String avatar) {
        // Asks for an image URI sized to 36dp converted to pixels. When createOneImageUri returns
        // null, the view keeps whatever image it already shows.
        Uri uri = StringUtil.createOneImageUri(avatar,
                MetricUtil.getInstance().dp2px(36.0F),0);
        if(uri != null) {
            mTransctionAvatarView.setImageURI(uri);
        }
    }

    @Override
    public void showNickName(@NonNull String nickName) {
        mNickNameView.setText(nickName);
    }

    @Override
    public void showType(String type) {
        mTypeView.setText(type);
    }

    @Override
    public void showState(String state) {
        mStatuView.setText(state);
    }

    @Override
    public void showPayway(boolean isShow, @NonNull String mode) {
        // When the row is hidden, its text is also cleared so it holds no previous value.
        if(isShow){
            mPayLayout.setVisibility(View.VISIBLE);
            mPayWayView.setText(mode);
        }else{
            mPayLayout.setVisibility(View.GONE);
            mPayWayView.setText("");
        }
    }

    @Override
    public void showCreateTime(String createTime) {
        mCreateTimeView.setText(createTime);
    }

    @Override
    public void showNumber(@NonNull String number) {
        mTransctionNo.setText(number);
    }

    @Override
    public void showHandlingFee(@NonNull String handlingFee) {
        // Each fee row is revealed only by its show call, so a transaction for which the presenter
        // skips the call keeps the visibility set in the layout. The value gets a yuan sign
        // prefix; for example, "1.50" shows as ￥1.50.
        mHandlingFeeItem.setVisibility(View.VISIBLE);
        mHandlingFeeView.setText("￥"+handlingFee);
    }

    @Override
    public void showDiscountFee(@NonNull String discount) {
        mDiscountFeeItem.setVisibility(View.VISIBLE);
        mDiscountFeeView.setText("￥"+discount);
    }

    @Override
    public void showFinishAmount(@NonNull String finishAmount) {
        mFinishAmountItem.setVisibility(View.VISIBLE);
        mFinishAmountView.setText("￥"+finishAmount);
    }

    @Override
    public void startPersonCenter(@NonNull String uid) {
        // Opens the counterpart's profile, passing the id under the key uid.
        Intent intent = new Intent(TransctionDetailActivity.this,
                ServerPersonActivity.class);
        intent.putExtra("uid",uid);
        startActivity(intent);
    }

    @Override
    public void showUser() {
        mTransctionUserLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLayout() {
        mTranctionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Reads the number only when the intent carries extras; otherwise mTransctionNumber keeps its
     * default.
     */
    public void initData(){
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            mTransctionNumber = intent.getStringExtra("transction_number");
        }
    }

    /**
     * Binds the views and routes taps on the user row to the presenter. It requests the
     * transaction as the last step, so all fields are bound before any show callback can touch
     * them.
     */
    public void initView(){
        mTranctionLayout = (LinearLayout)findViewById(R.id.transction_detial);
        mTransctionMoneyView = (TextView)findViewById(R.id.transction_money);
        mTransctionUserLayout = (RelativeLayout)findViewById(R.id.transction_user);
        mPayLayout = (RelativeLayout)findViewById(R.id.pay_way);
        mTransctionAvatarView = (SimpleDraweeView)findViewById(R.id.avatar);
        mNickNameView = (TextView)findViewById(R.id.nickname);
        mTypeView = (TextView)findViewById(R.id.type);
        mStatuView = (TextView)findViewById(R.id.statu);
        mPayWayView = (TextView)findViewById(R.id.way);
        mCreateTimeView = (TextView)findViewById(R.id.create_time);
        mTransctionNo = (TextView)findViewById(R.id.transction_no);
        mHandlingFeeItem = (RelativeLayout)findViewById(R.id.handling_fee_item);
        mHandlingFeeView = (TextView)findViewById(R.id.handling_fee);
        mDiscountFeeItem = (RelativeLayout)findViewById(R.id.discount_fee_item);
        mDiscountFeeView = (TextView)findViewById(R.id.discount_fee);
        mFinishAmountItem = (RelativeLayout)findViewById(R.id.finish_amount_item);
        mFinishAmountView = (TextView)findViewById(R.id.finish_amount);

        mTransctionUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickUser();
            }
        });
        mPresenter.getTransaction(mTransctionNumber);
    }
}
