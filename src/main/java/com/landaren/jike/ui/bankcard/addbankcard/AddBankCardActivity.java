/*
 * First step of binding a bank card. It collects the card number and passes it to a presenter,
 * which checks it and answers through the View callbacks below. onCreate builds the presenter over
 * a repository that joins remote and local bank card sources, asks it about the user's
 * verification, then reads the launching intent and wires the views. The "next" click goes to
 * checkBankCardWithDraw when the intent marked the withdraw flow, otherwise to checkBankCard. The
 * outcome shows the card owner, opens a two-button tip dialog that reports back to the presenter,
 * or opens InputCardInfoActivity and closes this screen.
 */
package com.landaren.jike.ui.bankcard.addbankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.bankcard.BankCardRepository;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.local.BankCardLocal;
import com.landaren.jike.domain.bankcard.remote.BankCardRemote;
import com.landaren.jike.presenter.bankcard.AddBankCardPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SoftInputUtil;

/**
 * 绑定银行卡,只能绑定自己的银行卡
 */
public class AddBankCardActivity extends BaseActivity implements AddBankCardContract.View {

    // 提现/收款的添加银行卡
    public static final int NORMAL = 0;

    //提现的添加银行卡
    public static final int WITH_DRAW = 1;

    // 是否提现界面添加银行卡
    private boolean mHasWdcheck = false;

    /**
     * Button that submits the typed card number; its click handler is set in initView.
     */
    private TextView mNextPager;

    private TextView mBankOwnerView;

    /**
     * Row holding the owner name; setBankCardOwner shows or hides the whole row, not just the
     * text.
     */
    private RelativeLayout mBankOwnerParentView;

    private EditText mBankNoView;

    /**
     * Tapping this text opens mWarnDialog, which explains why only the holder's own card can be
     * bound.
     */
    private TextView mWarnView;

    private AlertDialog mWarnDialog;

    //提现界面的dialog
    private AlertDialog mWithDrawDialog;

    private AddBankCardContract.Presetner mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bankcard);
        // The activity passes itself as the presenter's View, so every presenter result comes back
        // through the methods of this class.
        mPresenter = new AddBankCardPresenter(mContext, mDecorView, BankCardRepository.getInstance(BankCardRemote.getInstance(), BankCardLocal.getInstance()),this);
        mPresenter.hasVerifiedUser();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is subscribed only while the screen is in the foreground and is released
        // in onPause, so each resume subscribes again.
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
     * 是否显示银行卡持卡人名称
     *
     * @param hasVerified
     */

    @Override
    public void setBankCardOwner(boolean hasVerified, @NonNull String owner) {
        // The owner row appears only for a verified user; otherwise it is removed from the layout
        // (GONE), so the owner text set earlier is not seen.
        if (hasVerified) {
            mBankOwnerParentView.setVisibility(View.VISIBLE);
            mBankOwnerView.setText(owner);
        } else {
            mBankOwnerParentView.setVisibility(View.GONE);
        }
    }

    /**
     * 进入填写银行卡信息页
     *
     * @param bcid
     * @param name
     * @param type
     * @param hascheck
     */
    @Override
    public void startInputCardInfo(@NonNull String bcid, @NonNull String name, @NonNull String type, boolean hascheck) {
        // Hands the card number, bank name, card type and check flag to the next page under the
        // keys InputCardInfoActivity reads back in its initData.
        Intent intent = new Intent(AddBankCardActivity.this, InputCardInfoActivity.class);
        intent.putExtra(InputCardInfoActivity.BANKCARD_NO, bcid);
        intent.putExtra(InputCardInfoActivity.BANK_NAME, name);
        intent.putExtra(InputCardInfoActivity.BANK_TYPE, type);
        intent.putExtra(InputCardInfoActivity.HAS_CHECK, hascheck);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so Back from the info page does not
        // return to it.
        finish();
    }

    /**
     * 提现界面添加银行卡,要判定银行卡卡种显示不同dialog
     *
     * @param msg
     * @param checkBankCard
     */
    @Override
    public void showTipWindow(@NonNull String msg, @NonNull CheckBankCard checkBankCard) {
        // mWithDrawDialog is created at the end of initView, so this works only after onCreate has
        // run.
        mWithDrawDialog.setMessage(msg);
        mWithDrawDialog.show();
    }

    /**
     * not the right bankCard
     */
    @Override
    public void clearBankCardNo() {
        // Empties the input so the user types a new number; the tip dialog's "返回更改" button reaches
        // this through the presenter.
        mBankNoView.setText("");
    }

    /**
     * 关闭软键盘
     */
    @Override
    public void closeSoftInput() {
        SoftInputUtil.hideSoftInput(mContext, mBankNoView);
    }

    /**
     * 完成绑定
     */
    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPresenter(@NonNull AddBankCardContract.Presetner presenter) {

    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing extra falls back to NORMAL. Only the value WITH_DRAW (1) turns on the
            // withdraw flow; for example 0 or 2 both leave mHasWdcheck false. With no extras at
            // all the field keeps its default of false.
            int whichPager = intent.getIntExtra("which_pager'", NORMAL);
            if (whichPager == WITH_DRAW) {
                mHasWdcheck = true;
            } else {
                mHasWdcheck = false;
            }
        }
    }

    /**
     * Looks up the views, sets click handlers and builds both dialogs; the handlers call into
     * fields that this method fills.
     */
    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.add_bankcard_title);
        setNormalTitle(titleView, "添加银行卡");

        mBankOwnerParentView = (RelativeLayout) findViewById(R.id.bankcard_name);
        mBankOwnerView = (TextView) findViewById(R.id.bankcard_owner);
        mWarnView = (TextView) findViewById(R.id.warn);
        mBankNoView = (EditText) findViewById(R.id.bankcard_no);
        mNextPager = (TextView) findViewById(R.id.next_to_check_bankcard);

        mWarnView.setTypeface(mTypeFace);
        mWarnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWarnDialog is assigned later in this method, but a click can only arrive after
                // initView has returned.
                mWarnDialog.show();
            }
        });

        mNextPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String no = mBankNoView.getText().toString();
                //如果mHasWdcheck == true说明是提现界面
                if (mHasWdcheck) {
                    // Inside this branch the flag is always true.
                    mPresenter.checkBankCardWithDraw(no, mHasWdcheck);
                } else {
                    mPresenter.checkBankCard(no);
                }
            }
        });

        // Both buttons only call the presenter, which then decides what the view does next.
        mWithDrawDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").
                setNegativeButton("返回更改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.clearBankCardNo();
                    }
                }).setPositiveButton("继续添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onClickPositiveButton();
                    }
                }).create();

        // The button handler is empty; AlertDialog closes itself when a button is pressed, so this
        // dialog only informs the user.
        mWarnDialog = new AlertDialog.Builder(mContext).setTitle("持卡人说明").setMessage("为了您的账户资金安全,只能绑定持卡人本人的银行卡。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

    }


}
