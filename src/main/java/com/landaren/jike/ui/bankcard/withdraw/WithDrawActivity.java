/*
 * Runs the withdrawal screen: the user picks or adds a bank card, types an amount, sees a fee
 * summary, and then enters a payment password to submit. A WithDrawPresenter built in onCreate
 * drives the screen by calling the view methods to fill in card details, balance and amount, to
 * open other screens, and to show the fee dialog (through create) and the password sheet. User
 * taps go the other way, into the presenter. Two pieces of state set by the presenter,
 * mHasBankCard and mBankCardId, gate the confirm button and the final submit. The presenter is
 * subscribed only between onResume and onPause, and activity results are passed on to it.
 */
package com.landaren.jike.ui.bankcard.withdraw;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.bankcard.BankCardRepository;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.local.BankCardLocal;
import com.landaren.jike.domain.bankcard.remote.BankCardRemote;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.bankcard.WithDrawPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.bankcard.addbankcard.AddBankCardActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.PasswordView;

import java.util.ArrayList;
import java.util.List;

public class WithDrawActivity extends BaseActivity implements WithDrawContract.View{
    private SimpleDraweeView mBankcardIcon;
    private TextView mBankNameView;
    private TextView mBankCardTypeView;
    private TextView mCardNoView;
    private EditText mAmountView;
    private TextView mBalanceView;
    private TextView mAmountOnDialog;
    private TextView mTakeOutAllView;
    private RelativeLayout mBankCardView;
    private TextView mSuerView;
    private BottomSheetDialog mPasswordDialog;
    private PasswordView mPasswordView;
    /**
     * Holds the id of the card chosen for the withdrawal, set by the presenter. It stays null
     * until then, and the password callback refuses to submit while it is null or empty.
     */
    private String mBankCardId;
    private WithDrawContract.Presenter mPresenter;
    /**
     * Set by the presenter through hasBankCard. It is false until then, so before the presenter
     * reports a card the confirm button only shows a snackbar.
     */
    private boolean mHasBankCard;
    private AlertDialog mWddAlertDialog;

    /**
     * These are the request codes for the card-choice screen and the add-card screen, and both
     * results reach the presenter through onActivityResult.
     */
    public static final int WITHDRAW_REQUEST = 1;
    public static final int WITHDARW_ADD_CARD = 2;
    public static final String BANKCARD = "bankcard";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity);
        mPresenter = new WithDrawPresenter(this,mDecorView, BankCardRepository.getInstance(BankCardRemote.getInstance(), BankCardLocal.getInstance()),
                PayRepository.getInstance(PayRemoteDataSource.getInstance(),PayLocalDataSource.getInstance()),this);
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
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter without filtering, so this screen reacts to a
        // chosen or added card only through the presenter.
        mPresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void hasBankCard(boolean hasCard) {
        mHasBankCard = hasCard;
        // With no card, the card panel becomes an add-card prompt: the type line is hidden, a
        // placeholder image is loaded at 46×30dp, and the name and number show placeholder text. A
        // true value changes no views here, and showBankType is what brings the type line back.
        if(!hasCard){
            mBankCardTypeView.setVisibility(View.GONE);
            Uri addCardUri = Uri.parse("res://"+getPackageName()+"/2130837657");
            mBankcardIcon.setImageURI(addCardUri);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBankcardIcon.getLayoutParams();
            layoutParams.width = MetricUtil.getInstance().dp2px(46);
            layoutParams.height = MetricUtil.getInstance().dp2px(30);
            mBankcardIcon.setLayoutParams(layoutParams);
            mBankNameView.setText("添加银行卡");
            mCardNoView.setText("****  ****  **** ****");
        }
    }

    @Override
    public void setBankCardId(@NonNull String bankcartId) {
        mBankCardId = bankcartId;
    }

    @Override
    public void setBankIcon(@NonNull String url) {
        if(url != null)
            mBankcardIcon.setImageURI(Uri.parse(AppConfig.getInstance().getPltUrl() + url));
    }

    @Override
    public void setBankName(@NonNull String bankname) {
        mBankNameView.setText(bankname);
    }

    @Override
    public void setBankType(@NonNull String bankType) {
        mBankCardTypeView.setText(bankType);
    }

    @Override
    public void setBankno(@NonNull String bankno) {
        mCardNoView.setText(bankno);
    }

    @Override
    public void setBlance(@NonNull String blance) {
        // Shows the balance text and makes the take-out-all link visible once a balance is known.
        mBalanceView.setText("可用余额" + blance+",  ");
        mTakeOutAllView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAmount(@NonNull String amount) {
        mAmountView.setText(amount);
    }

    @Override
    public void showBankType() {
        mBankCardTypeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void create(@NonNull String wddcount) {
        // The presenter passes the remaining free-withdrawal count as text. The message is
        // computed from the current amount field, so that field must still hold the amount being
        // confirmed.
        String message = getWddMessage(wddcount);
        mWddAlertDialog.setMessage(message);
        mWddAlertDialog.show();
    }

    @Override
    public void startAddCard(boolean hasCard) {
        Intent intent = new Intent(WithDrawActivity.this,AddBankCardActivity.class);
        intent.putExtra("which_pager'",1);
        startActivityForResult(intent,WITHDARW_ADD_CARD);
    }

    @Override
    public void showPassword() {
        // Copies the entered amount into the sheet with a ￥ prefix, then shows the sheet and opens
        // the keyboard on the password entry.
        String amount = mAmountView.getText().toString();
        mAmountOnDialog.setText("￥"+amount);
        mPasswordDialog.show();
        mPasswordView.showSoftInput();
    }

    @Override
    public void closePassword() {
        mPasswordDialog.dismiss();
    }

    @Override
    public void turnToSetPassword() {
        Intent intent = new Intent(WithDrawActivity.this,PayPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToPayManager() {
        Intent intent = new Intent(mActivity, PayPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void turnToBankCardsWithDraw(@NonNull List<BankCardWithDraw> datas) {
        Intent intent = new Intent(WithDrawActivity.this,WithDrawCardsActivity.class);
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type, and a null list sends no extra. The user's choice comes back under
        // WITHDRAW_REQUEST.
        if(datas != null){
            ArrayList<BankCardWithDraw> list = new ArrayList<>();
            list.addAll(datas);
            intent.putParcelableArrayListExtra("card_list", list);
        }
        startActivityForResult(intent,WithDrawActivity.WITHDRAW_REQUEST);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPresenter(@NonNull WithDrawContract.Presenter presenter) {

    }


    public void initView(){
        // The password sheet is built first, so its views (mAmountOnDialog and mPasswordView)
        // exist before showPassword can use them.
        mPasswordDialog = new BottomSheetDialog(mContext);
        View view = initPasswordDialog();
        mPasswordDialog.setContentView(view);
        RelativeLayout titleView = (RelativeLayout)findViewById(R.id.withdraw_title);
        setNormalTitle(titleView,"提现");
        mBankCardView = (RelativeLayout)findViewById(R.id.select_bankcard);
        initBankCard(mBankCardView);
        mAmountView = (EditText)findViewById(R.id.amount);
        mBalanceView = (TextView)findViewById(R.id.balance);
        mTakeOutAllView = (TextView)findViewById(R.id.take_out_all);
        mSuerView = (TextView)findViewById(R.id.sure_withdraw);

        TextView tv_tips = (TextView)findViewById(R.id.tv_tips);
        // Builds the fee percentage for the tips line. The rate times 100 is formatted by
        // save2Deci, and then trailing zeros and a trailing dot are stripped, so '0.50' becomes
        // '0.5' and '1.00' becomes '1'.
        String fee_str=""+Double.parseDouble(AppConfig.getInstance().getWithRates())*100;
        fee_str= MathUtil.save2Deci(fee_str);
        while(fee_str.endsWith("0")){
            fee_str=fee_str.substring(0,fee_str.length()-1);
        }
        if(fee_str.endsWith(".")){
            fee_str=fee_str.substring(0,fee_str.length()-1);
        }
        // Each config value is cast to int and then divided by 100, so it is treated as hundredths
        // and the integer division truncates: 150 shows as 1 and 99 shows as 0.
        String tips_str="最低起提金额"+ ((int)Double.parseDouble(AppConfig.getInstance().getWithMin()))/100+"元，每笔按提现金额的"+fee_str+"%收取手续费，单笔最低手续费"+((int)Double.parseDouble(AppConfig.getInstance().getWithHf_min()))/100
                +"元，直接在提现款中扣除。每个账户每月享有"+Integer.parseInt(AppConfig.getInstance().getWithF_ct())+"次单笔上限"+((int)Double.parseDouble(AppConfig.getInstance().getWithF_lim()))/100+"元的免费提现机会。";
        tv_tips.setText(tips_str);
        /**
         * 设置控制输入数特定字符
         */
        mAmountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits after the dot are cut back to two, so '12.345' becomes
                // '12.34'. Each setText here fires this watcher again, and the re-entry sees the
                // corrected text.
                if(s.toString().contains(".") && s.length()-1-s.toString().indexOf(".")>2)
                {
                    s = s.toString().subSequence(0, s.toString().indexOf(".")+3);
                    mAmountView.setText(s);
                    mAmountView.setSelection(s.length());
                }
                // A lone '.' becomes '0.' with the cursor placed after the dot.
                if(s.toString().trim().substring(0).equals("."))
                {
                    s = "0"+s;
                    mAmountView.setText(s);
                    mAmountView.setSelection(2);
                }
                // A leading zero that is not followed by a dot keeps only the zero, so '05'
                // becomes '0', while '0.5' is left alone.
                if(s.toString().startsWith("0") && s.toString().trim().length()>1 && !s.toString().substring(1,2).equals("."))
                {
                    mAmountView.setText(s.subSequence(0, 1));
                    mAmountView.setSelection(1);
                }else {
                    String amount[] = s.toString().split("\\.");
                    // integer part limited to 9 digits
                    if (amount != null && amount[0] != null && !"".equals(amount[0]) && amount[0].length() > 9) {
                        // When the part before the dot is longer than nine characters, the whole
                        // text is cut to its first nine characters, so '1234567890' becomes
                        // '123456789' and any decimal part is dropped with it.
                        s = s.toString().substring(0, 9);
                        mAmountView.setText(s);
                        mAmountView.setSelection(s.length());
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBankCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.addOrReplaceBankCard();
            }
        });

        mTakeOutAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.takeOutAllBlance();
            }
        });

        mSuerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw amount text is sent on only after the presenter has reported a card;
                // otherwise the user is told to add a card first.
                if(mHasBankCard) {
                    String amount = mAmountView.getText().toString();
                    mPresenter.openWddWindow(amount);
                }else {
                    SnackbarUtil.getInstance().make(mDecorView,"请先添加银行卡",0);
                }
            }
        });

        // The dialog is built once and reused: create sets its message and shows it each time, and
        // its button hands control back to the presenter.
        mWddAlertDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.onClickPositiveButton();
            }
        }).create();

        // This call runs last, once every view field is bound, because the view methods the
        // presenter calls use those fields.
        mPresenter.getBankCardsWithDraw();
    }
    public void initBankCard(RelativeLayout cardView) {
        mBankcardIcon = (SimpleDraweeView) cardView.findViewById(R.id.bankcard_icon);
        mBankNameView = (TextView) cardView.findViewById(R.id.bankcard_name);
        mBankCardTypeView = (TextView) cardView.findViewById(R.id.bankcard_type);
        mCardNoView = (TextView) cardView.findViewById(R.id.bankcard_no);
    }

    public View initPasswordDialog() {
        RelativeLayout passwordDialog = (RelativeLayout)getLayoutInflater().inflate(R.layout.input_transfer_password_dialog,null);
        TextView cancelView = (TextView)passwordDialog.findViewById(R.id.cancel);
        TextView titleView = (TextView)passwordDialog.findViewById(R.id.title);
        mAmountOnDialog = (TextView)passwordDialog.findViewById(R.id.amount);
        TextView setView = (TextView)passwordDialog.findViewById(R.id.set_password);
        mPasswordView = (PasswordView)passwordDialog.findViewById(R.id.input_password);
        cancelView.setTypeface(mTypeFace);
        titleView.setText("输入支付密码");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordDialog.dismiss();
            }
        });

        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openPaydManager();
            }
        });

        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The entry is cleared before any check, so a retry always starts empty, even when
                // a missing card id stops the submit.
                mPasswordView.clearSecurityEdit();
                if(mBankCardId == null || "".equals(mBankCardId)) {
                    SnackbarUtil.getInstance().make(mDecorView,"未获取到银行卡ID",0);
                    return;
                }
                String amount = mAmountView.getText().toString();
                // Submits the card id, the raw amount text and the entered password together, with
                // no check on the amount here.
                mPresenter.paymentsWithDrawals(mBankCardId,amount,num);
            }
        });
        return passwordDialog;
    }

    public String getWddMessage(String wddcount) {
        // Works in hundredths: the amount is multiplied by 100, and fees and limits from config
        // are compared in the same unit. Both the amount field and wddcount must parse as numbers.
        String message = "";
        int wddCount = Integer.parseInt(wddcount);
        String amountStr = mAmountView.getText().toString();
        double amount = Double.parseDouble(amountStr)*100;
        String amount1 = MathUtil.save2Deci(MathUtil.calculateAmount(amountStr)+"");

        double wddMax;
        // A missing or empty fee bound means no cap (Double.MAX_VALUE) or no floor (0).
        if(AppConfig.getInstance().getWithHf_max() != null && !AppConfig.getInstance().getWithHf_max().equals("")) {
            wddMax = Double.parseDouble(AppConfig.getInstance().getWithHf_max());
        }else {
            wddMax=Double.MAX_VALUE;
        }

        double wddMin;
        if(AppConfig.getInstance().getWithHf_min() != null && !AppConfig.getInstance().getWithHf_min().equals("")) {
            wddMin = Double.parseDouble(AppConfig.getInstance().getWithHf_min());
        }else {
            wddMin = 0;
        }

        // Falls back to 200000 when the configured free limit is missing or cannot be parsed.
        double limit = 200000;
        try {
            limit = Double.parseDouble(AppConfig.getInstance().getWithF_lim());
        } catch (Exception e) {
        }

        // The fee is the rate times the amount, rounded up and then clamped between the floor and
        // the cap. For example, with a rate of 0.005 and a floor of 200, an amount of '150.5'
        // gives 15050, and 15050 × 0.005 = 75.25, which rounds up to 76 and is raised to 200. That
        // leaves a net of 14850, and both values are shown divided by 100.
        double tempFee = Math.ceil(amount * Double.parseDouble(AppConfig.getInstance().getWithRates()));
        double handingFee = Math.max(tempFee,wddMin);
        handingFee = Math.min(handingFee,wddMax);
        double finishAmount = amount - handingFee;
        String fee = MathUtil.save2Deci(handingFee/100 + "");
        String finishAmountStr = MathUtil.save2Deci(finishAmount/100+"");

        // With no free withdrawals left, the fee is always charged. With some left, an amount
        // above the free limit is still charged the fee; otherwise the free message shows the full
        // amount as credited. A negative count with an amount within the limit matches no branch
        // and returns an empty message.
        if (wddCount == 0) {
            message = "本次提现" + amount1 + "元，本月免费提现次数已用完，扣除手续费" + fee + "元，实际入账金额" + finishAmountStr + "元" ;
        } else {
            if (amount > limit) {
                message = "本次提现" + amount1+ "元，已超出免费提现限额，扣除手续费" + fee + "元，实际入账金额" + finishAmountStr + "元";
            } else {
                if (wddCount > 0) {
                    message = "本次提现" + amount1+ "元，本月剩余免费提现次数" + wddCount + "次，免除" + fee + "元手续，实际入账金额" + amount1+ "元";
                }
            }
        }
        return message;
    }
}
