/*
 * Second step of binding a bank card. It shows the bank and card type passed from the first step
 * and collects the holder name, ID number, mobile number and, for credit cards only, an expiry
 * date. It checks these on the device before sending a parameter map to the presenter's
 * checkBankCardAndIdCard. Submitting disables the add button; enableAddButton turns it back on and
 * also closes the progress dialog opened by showDialog. When the previous page passed HAS_CHECK as
 * true, the name and ID fields are hidden and the ID number check is skipped.
 */
package com.landaren.jike.ui.bankcard.addbankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.bankcard.BankCardRepository;
import com.landaren.jike.domain.bankcard.local.BankCardLocal;
import com.landaren.jike.domain.bankcard.remote.BankCardRemote;
import com.landaren.jike.presenter.bankcard.InputCardInfoPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.BankCardPickerView;

import java.util.HashMap;

/**
 * 输入银行卡信息Activity
 */
public class InputCardInfoActivity extends BaseActivity implements InputCardInfoContract.View {

    /**
     * Intent extra keys that AddBankCardActivity writes and initData reads, so both sides must use
     * these constants.
     */
    public static final String BANKCARD_NO = "bankcard_no";
    public static final String BANK_NAME = "bank_name";
    public static final String BANK_TYPE = "bank_type";
    public static final String HAS_CHECK = "has_check";

    private String mBankName;
    private String mBankType;
    private String mBankCardId;
    //上一个页面传来的时候是否进行过验证
    private boolean mHasCheck;

    private LinearLayout mCardInfoNameParent;
    private TextView mCardInofView;
    private View mLine1;
    private LinearLayout mIdCardParent;
    private EditText mNameView;
    private View mLine2;
    private EditText mIdCardView;
    private EditText mMobileView;

    private BankCardPickerView mBankCardPickerView;

    private TextView mBankCardTypeView;

    private TextView mBankCardDeadLineView;

    private TextView mNextPagerView;

    private TextView mTipView;

    private LinearLayout mDeadLineParentView;

    private AlertDialog mProgressDialog;

    /**
     * mMonth and mYear stay null until the user picks a date; only then is a "validity" entry
     * sent.
     */
    private String mMonth;
    private String mYear;

    private InputCardInfoContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_bankcard_info_activity);
        mPresenter = new InputCardInfoPresenter(mContext,mDecorView,BankCardRepository.getInstance(BankCardRemote.getInstance(),BankCardLocal.getInstance()),this);
        initData();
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

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * 设置是否显示银行卡有效期
     */
    @Override
    public void hasShowDate() {
        // The type must be exactly "信用卡" to show the expiry row and its tip; any other type hides
        // both.
        if (mBankType.equals("信用卡")) {
            mTipView.setVisibility(View.VISIBLE);
            mDeadLineParentView.setVisibility(View.VISIBLE);
        } else {
            mTipView.setVisibility(View.GONE);
            mDeadLineParentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableAddButton() {
        mNextPagerView.setEnabled(true);
        // Dismissing the progress dialog here means one call ends the loading state and allows a
        // new attempt.
        mProgressDialog.dismiss();
    }


    @Override
    public void showDialog() {
        mProgressDialog.show();
    }

    /**
     * 如果是提现通道上传银行卡,不需要显示输入识别信息单元
     */
    @Override
    public void hideCardInfo() {
        mCardInofView.setVisibility(View.GONE);
        mCardInfoNameParent.setVisibility(View.GONE);
        mLine1.setVisibility(View.GONE);
        mIdCardParent.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
    }

    /**
     * 完全绑定,关闭该Activity
     */
    @Override
    public void finishActivity() {
        finish();
    }


    @Override
    public void setPresenter(@NonNull InputCardInfoContract.Presenter presenter) {

    }

    /**
     * An intent with no extras leaves the bank fields null and mHasCheck false, so every input
     * stays visible and is checked.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mBankName = intent.getStringExtra(InputCardInfoActivity.BANK_NAME);
            mBankType = intent.getStringExtra(InputCardInfoActivity.BANK_TYPE);
            mBankCardId = intent.getStringExtra(InputCardInfoActivity.BANKCARD_NO);
            mHasCheck = intent.getBooleanExtra(InputCardInfoActivity.HAS_CHECK, false);
        }
    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.input_bankcard);
        setNormalTitle(titleView, "填写银行卡信息");

        mCardInofView = (TextView) findViewById(R.id.card_info);
        mCardInfoNameParent = (LinearLayout) findViewById(R.id.card_info_name);
        mLine1 = findViewById(R.id.line);
        mIdCardParent = (LinearLayout) findViewById(R.id.idcard);
        mLine2 = findViewById(R.id.line_under_idcard);


        mTipView = (TextView) findViewById(R.id.write_this_time);

        mDeadLineParentView = (LinearLayout) findViewById(R.id.bankcard_deadline_parent);

        mBankCardTypeView = (TextView) findViewById(R.id.bankcard_type);

        mBankCardDeadLineView = (TextView) findViewById(R.id.bankcard_deadline);

        mNameView = (EditText) findViewById(R.id.bankcard_name);

        mIdCardView = (EditText) findViewById(R.id.idcard_no);

        mMobileView = (EditText) findViewById(R.id.idcard_mobile);

        mNextPagerView = (TextView) findViewById(R.id.check_bankcard_and_idcard);

        // Joins the bank name and card type with one space, for example a bank name followed by "
        // 信用卡".
        mBankCardTypeView.setText(mBankName + " " + mBankType);

        // The picker must exist before the expiry row's click handler can call show on it.
        initDeadLine();

        mDeadLineParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBankCardPickerView.show();
            }
        });

        hasShowDate();

        mNextPagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mMobileView.getText().toString();
                String realname = mNameView.getText().toString();
                String idcard = mIdCardView.getText().toString();
                // Accepts 18 characters: 17 digits and then a digit, x or X, for example
                // "12345678901234567X". The check is skipped when the previous page already
                // verified the card.
                boolean idVaild = mHasCheck || idcard.matches("^\\d{17}(\\d|x|X)$");
                if (!idVaild) {
                    SnackbarUtil.getInstance().make(mDecorView, "身份证号有误，请核对后重新输入", Snackbar.LENGTH_LONG);
                } else {

                    // Accepts 11 digits that begin with 1, for example "12345678901"; shorter,
                    // longer or non-digit input fails.
                    boolean phoneVaild = mobile.matches("^1\\d{10}$");
                    if (!phoneVaild) {
                        SnackbarUtil.getInstance().make(mDecorView, "手机号有误，请核对后重新输入", Snackbar.LENGTH_LONG);
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("bcid", mBankCardId);
                        params.put("mobile", mobile);
                        // Builds month/two-digit-year from the picker values; month "8" and year
                        // "2027" become "8/27".
                        if ((mMonth != null) && (mYear != null)) {
                            String validity = mMonth + "/" + mYear;
                            params.put("validity", validity);
                        }
                        params.put("realname", realname);
                        params.put("idcard", idcard);
                        // The button stays disabled until the presenter calls enableAddButton,
                        // which blocks repeated submissions while a check runs.
                        mNextPagerView.setEnabled(false);
                        //检测银行卡和身份证是否一致
                        mPresenter.checkBankCardAndIdCard(params);
                    }

                }
            }
        });

        // The progress dialog uses a custom layout and is only created here; showDialog depends on
        // it.
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
        mProgressDialog = builder.create();

        // Only hides the ID fields; the submit handler still puts the realname and idcard entries
        // into the map with whatever those fields hold.
        if (mHasCheck) {
            hideCardInfo();
        }

    }

    public void initDeadLine() {
        mBankCardPickerView = new BankCardPickerView(mContext);
        mBankCardPickerView.createPick();
        mBankCardPickerView.setOnoptionsSelectListener(new BankCardPickerView.OnoptionsSelectListener() {
            @Override
            public void optionSelectListenter(String year, String month) {
                // Keeps the third and fourth characters of the year, so "2027" becomes "27"; a
                // year shorter than four characters would throw.
                mYear = year.substring(2, 4);
                mMonth = month;
                // Switches the text to strong black once a real date replaces the placeholder.
                mBankCardDeadLineView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
                mBankCardDeadLineView.setText(mMonth + "/" + mYear);
            }
        });
    }
}
