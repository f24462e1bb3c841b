/*
 * Presents the wallet summary: balance, transaction count, bound bank card count and coupon
 * counts. The remote wallet is fetched when subscribe runs, and a stored copy can be read from the
 * local LitePal database by the current uid; both paths end in setWallet, which formats the values
 * for the view. The remote result also sets mPasset, which onClickTakeOut reads to choose between
 * setting a password and opening the take-out page. The other click handlers only forward
 * navigation to the view.
 */
package com.landaren.jike.presenter.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.wallet.WalletContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WalletPresenter extends BasePresenter implements WalletContract.Presenter {
    private PayRepository mPayData;
    private WalletContract.View mWalletView;
    private CompositeSubscription mCompositeSubscription;
    private Wallet mWallet;
    /**
     * Stays -1 until a remote wallet arrives; the local read does not change it.
     */
    private int mPasset = -1;

    public WalletPresenter(Context context, View decorView, @NonNull PayRepository payData, @NonNull WalletContract.View walletView) {
        super(context, decorView);
        this.mPayData = payData;
        this.mWalletView = walletView;
        mCompositeSubscription = new CompositeSubscription();
        this.mWalletView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Each subscribe starts a fresh remote load, so returning to the screen refreshes the
        // summary.
        getRemoteWallet();
    }

    @Override
    public void unsubscribe() {
        // clear cancels a pending wallet request while keeping the composite usable for the next
        // subscribe.
        mCompositeSubscription.clear();

    }

    @Override
    public void onBack() {
        mWalletView.finishActivity();
    }

    @Override
    public void getLocalWallet() {
        String uid = AppConfig.getInstance().getUid();
        // Only the first stored row for the current uid is used; no rows leaves the view
        // unchanged.
        List<Wallet> wallets = DataSupport.where("uid=?", uid).find(Wallet.class);
        if (wallets != null && wallets.size() > 0) {
            Wallet wallet = wallets.get(0);
            setWallet(wallet);
        }
    }

    @Override
    public void getRemoteWallet() {


        // Comma-separated attribute list passed as is to the repository.
        String attr = "trans,banks,wdd,cpn";
        Subscription subscription = mPayData.getWalletFromRemote(attr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wallet>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Wallet wallet) {

                        // The wallet is dereferenced here and in setWallet, so a null emission
                        // would end in onError.
                        WalletPresenter.this.mWallet=wallet;
                        setWallet(wallet);
                        // Read after setWallet, so the view shows data before take-out clicks
                        // become active.
                        mPasset = wallet.getPassset();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onClickTransferDetial() {
        mWalletView.turnToTransferDetial();
    }

    @Override
    public void onClickPayShield() {
        mWalletView.turnToPayShieldPager();
    }

    @Override
    public void onClickTakeOut() {
        // Any value other than 0 or 1, including the initial -1, ignores the click.
        if (mPasset == 0) {
            mWalletView.turnToSetPassword();
        } else if (mPasset == 1) {
            mWalletView.turnToTakeOutPager();
        }
    }

    @Override
    public void onClickBankcard() {
        mWalletView.turnToBankcards();
    }

    @Override
    public void onClickCoupon() {
        mWalletView.turnToCoupon();
    }

    public void setWallet(Wallet wallet){
        // The integer balance is divided by 100.0, e.g. 12345 becomes 123.45 before two-decimal
        // formatting.
        double balance = wallet.getBalance() / 100.0;
        mWalletView.showMoney(MathUtil.save2Deci(balance + ""));
        mWalletView.showBusinessCount(wallet.getTransCt()+"");
        // A zero count shows the not-bound label; otherwise the count is placed inside the
        // bound-cards text.
        if (wallet.getBanksCt() == 0) {
            mWalletView.showBankCount("尚未绑定银行卡");
        } else {
            mWalletView.showBankCount("已绑定"+wallet.getBanksCt()+"张银行卡");
        }
        String cpnCount;
        // Near-expiry coupons come first, e.g. 2 expiring and 3 available give "2张即将过期3张可用", 0 and
        // 3 give "3张可用", and 0 and 0 the no-coupon label.
        if (wallet.getCpnNeCt() == 0) {
            if (wallet.getCpnCt()==0) {
                cpnCount = "暂无可用优惠券";
            } else {
                cpnCount = wallet.getCpnCt() + "张可用";
            }
        } else {
            cpnCount = wallet.getCpnNeCt() + "张即将过期";
            if (wallet.getCpnCt()!=0) {
                cpnCount += wallet.getCpnCt() + "张可用";
            }
        }
        mWalletView.showCpnCount(cpnCount);
    }

}
