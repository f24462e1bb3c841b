/*
 * Hosts a bridged WebView that loads a URL passed in through the intent, shows a custom title bar
 * and an animated progress bar, and offers native payment dialogs to the page. onCreate reads the
 * intent extras, builds the presenter over the repository, hands the WebView to JiKeWebViewHandler
 * and loads the URL. Progress reports drive a two-stage bar animation: a first run from 0 to 30,
 * then countdown timers that poll the shared mProgress field and finish the bar from 31 to 100
 * once a report of 100 has arrived. Payment flows report "succeeded", "failed" or "canceled" back
 * to the page through a CallBackFunction, mostly the one held in mFunction, which payResult also
 * uses for presenter outcomes.
 */
package com.landaren.jike.ui.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wallet.core.utils.Md5Utils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.webview.WebViewRepository;
import com.landaren.jike.domain.webview.local.WebViewLocalDataSource;
import com.landaren.jike.domain.webview.remote.WebViewRemoteDataSource;
import com.landaren.jike.handler.JiKeWebViewHandler;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.webview.WebViewPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.util.AnimatorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.view.PasswordView;
import com.landaren.jike.widget.PayWidget;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements WebViewContract.View {

    /**
     * Intent extra keys read by initData: the page URL, the title text, the geo string and the nop
     * flag.
     */
    public static final String WEB_URL = "web_url";
    public static final String TITLE = "title";
    public static final String NOP = "nop";
    public static final String WEB_GEO = "geo";

    private WebViewPresenter mPresenter;
    private String mChargeId;

    /**
     * Set to 100 when a progress report of 100 arrives and never lowered in this class; every
     * AnimatorCountTimer reads it on each tick to decide when to finish the bar.
     */
    int mProgress;

    private BridgeWebView mWebView;

    private RelativeLayout mTitleBar;

    private ProgressBar mProgressBar;
    /**
     * A new sheet is created on each hanlderConfirmOrder call; the cancel button and the
     * password-complete listener dismiss whichever instance is current.
     */
    private BottomSheetDialog mPasswordDialog;
    private JiKeWebViewHandler mJiKeWebViewHandler;

    private PayWidget mPayWidget;

    private String mWebUrl;
    private String titleContent;
    private String mGeo; // 地理位置

    /**
     * Taken from the NOP extra with a default of 0; only the value 1 skips the fade-in of the
     * progress bar in onCreate.
     */
    private int mNop;

    private TextView mBackIcon;
    private TextView mTitleView;

    /**
     * Set to true just before the password sheet is dismissed after a full entry, so the dismiss
     * listener can tell a completed entry from a cancel; the listener resets it afterwards.
     */
    private boolean mIsPasswordFinished = false;

    private PasswordView mPasswordView;
    /**
     * Every use of this callback checks it for null first, so when it is unset, results are
     * dropped instead of reaching the page.
     */
    private CallBackFunction mFunction;

    /**
     * Replaced on every progress report; timers created earlier are not cancelled here and keep
     * ticking until they stop themselves or run out.
     */
    AnimatorCountTimer timer;
    /**
     * Shared by both progress listeners so the initial 0 to 30 animation runs at most once per
     * activity.
     */
    boolean doFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        mPresenter = new WebViewPresenter(this, this, mDecorView,
                WebViewRepository.getInstance(WebViewRemoteDataSource.getInstance(),
                        WebViewLocalDataSource.getInstance()));
        // Must run before setCustomTitle, which shows titleContent, and before loadUrl, which uses
        // mWebUrl.
        initData();
        setCustomTitle();
        mWebView = (BridgeWebView) findViewById(R.id.webview);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_webview);
        mJiKeWebViewHandler = new JiKeWebViewHandler();
        mJiKeWebViewHandler.initWebView(mActivity, mWebView, mDecorView, mTitleBar);
        mJiKeWebViewHandler.setOnJikeWebClientProgressListener(new JiKeWebViewHandler.OnJikeWebClientProgressListener() {

            @Override
            public void onProgressChanged(int progress) {
                Logger.v("progress" + progress);
                // The first report starts the 0 to 30 animation whatever its value.
                if (doFirst) {
                    AnimatorUtil.doWebViewProgressAnimator(0, 30, mProgressBar);
                    doFirst = false;
                }
                if (progress == 100) {
                    mProgress = 100;
                }
                // Each report makes a fresh 2700 ms timer ticking every 300 ms, started 290 ms
                // later; with three reports, three timers overlap, and the first tick after
                // mProgress reaches 100 animates 31 to 100.
                timer = new AnimatorCountTimer(2700, 300);
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer.start();
                    }
                }, 290);

            }
        });

        // Any nop value other than 1 sets the bar to transparent, makes it visible and fades its
        // alpha from 0 to 1.
        if (mNop != 1) {
            mProgressBar.setAlpha(0);
            mProgressBar.setVisibility(View.VISIBLE);
            AnimatorUtil.webViewProgressAlphaAnimator(mProgressBar, 0f, 1f);
        }
        mWebView.loadUrl(mWebUrl);
    }


    /**
     * The content view is built first because initPasswordDialog assigns mPasswordView, which
     * showSoftInput needs on the next step.
     */
    public void hanlderConfirmOrder(String oid, String amountFinal) {
        mPasswordDialog = new BottomSheetDialog(mContext);
        View mPasswordDialogView = initPasswordDialog("", oid);
        mPasswordDialog.setContentView(mPasswordDialogView);
        mPasswordView.showSoftInput();
        mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a completed password reports "canceled" to the page; after a
                // completed entry it only clears the flag, leaving the result to the presenter
                // call made in onNumCompleted.
                if (mFunction != null && mIsPasswordFinished == false) {
                    mFunction.onCallBack(StringUtil.getJSresult("canceled", null));
                } else {
                    mIsPasswordFinished = false;
                }
            }
        });
        mPasswordDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJiKeWebViewHandler.onResume();
    }

    /**
     * 显示交易框
     *
     * @param payee  收款人
     * @param amount 金钱
     */
    private void showTransferDialog(final String payee, final String to, String amount, final CallBackFunction function) {
        // The amount string must parse as an int, or Integer.parseInt throws
        // NumberFormatException; the formatted value is both shown and sent to the presenter.
        final String formatStr = MathUtil.get2PointNumber(Integer.parseInt(amount));
        mPayWidget = new PayWidget(mContext, mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setAliayEnable(false);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                // The "bal" mode pays from the balance with the entered password; any other mode
                // is passed through to otherPayForAccount together with the payee and the
                // formatted amount.
                if (mode == "bal") {
                    mPresenter.postPaymentsForAccount(passwrod, to, formatStr);
                } else {
                    mPresenter.otherPayForAccount(mode, to, formatStr);
                }
            }
        });
        mPayWidget.showPayWay(formatStr, "转账给" + payee);
        // Outcomes of the other payment modes go to the function argument of this call, not to
        // mFunction.
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                function.onCallBack(StringUtil.getJSresult("succeeded", null));
            }

            @Override
            public void failListener(String errorMsg) {
                function.onCallBack(StringUtil.getJSresult("failed", null));
            }

            @Override
            public void onClosedDialog() {
                function.onCallBack(StringUtil.getJSresult("canceled", null));
                mPayWidget.closeTransferDialog();
            }
        });
    }

    /**
     * 订单支付框
     *
     * @param oid    订单id
     * @param amount 金钱
     */
    @Override
    public void showOrderDialog(final String oid, final String amount) {
        mPayWidget = new PayWidget(mContext, mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setAliayEnable(true);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                // Balance payment sends the mode, the password and the order id; other modes go to
                // paymentOrderByPing with just the mode and the order id.
                if (mode == "bal") {
                    mPresenter.postPaymentOrder(mode, passwrod, oid);
                } else {
                    mPresenter.paymentOrderByPing(mode, oid);
                }
            }
        });
        mPayWidget.showPayWay(MathUtil.get2PointNumber(Integer.parseInt(amount)), "订单付款");
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                if (mFunction != null) {
                    mFunction.onCallBack(StringUtil.getJSresult("succeeded", null));
                }
            }

            @Override
            public void failListener(String errorMsg) {
                // The error text is shown in a snackbar on the decor view before the page is told
                // that the payment failed.
                SnackbarUtil.getInstance().make(mDecorView, errorMsg, 0);
                if (mFunction != null) {
                    mFunction.onCallBack(StringUtil.getJSresult("failed", null));
                }
            }

            @Override
            public void onClosedDialog() {
                if (mFunction != null) {
                    mFunction.onCallBack(StringUtil.getJSresult("canceled", null));
                }
                // Closing the widget reports "canceled" when a callback exists, then closes the
                // dialog either way.
                mPayWidget.closeTransferDialog();
            }
        });
    }

    @Override
    public void payResult(boolean status, String errMsg) {
        // Without a page callback the presenter's result is ignored.
        if (mFunction == null) {
            return;
        }
        if (status) {
            mFunction.onCallBack(StringUtil.getJSresult("succeeded", null));
        } else {
            mFunction.onCallBack(StringUtil.getJSresult("failed", null));
        }
    }

    /**
     * 校验签名
     */
    private boolean checkSignature(String nonce, String timestamp, String type, String sign) {
        // Builds "nonce=N&timestamp=T&token=K&type=Y" with keys in alphabetical order and the
        // current app token, hashes it with MD5 and compares the hash to sign; for nonce "a",
        // timestamp "1" and type "t" the input is "nonce=a&timestamp=1&token=K&type=t". A null
        // sign throws NullPointerException.
        String token = AppConfig.getInstance().getToken();
        String md5 = Md5Utils.toMD5("nonce=" + nonce + "&timestamp=" + timestamp + "&token=" + token + "&type=" + type);
        return sign.equals(md5);
    }

    /**
     * Shows a message dialog whose title is set only when it is non-null; both button listeners do
     * nothing beyond the dialog's own dismissal.
     */
    private void alertJS(String msg, String title, String btn) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        if (title != null) {
            b.setTitle(title);
        }
        b.setMessage(msg);
        b.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        b.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.create();
        b.show();
    }

    /**
     * Extras that are absent leave the URL, title and geo null and mNop at 0; the placeholder
     * title is used only when there is no intent at all.
     */
    public void initData() {

        Intent intent = getIntent();
        if (intent != null) {//网页链接
            mWebUrl = intent.getStringExtra(WEB_URL);
            titleContent = intent.getStringExtra(TITLE);
            mGeo = intent.getStringExtra(WEB_GEO);
            mNop = intent.getIntExtra(NOP, 0);
        } else {
            titleContent = "标题";
        }
    }

    public void setCustomTitle() {

        mBackIcon = (TextView) findViewById(R.id.back_button);
        mTitleView = (TextView) findViewById(R.id.title_text);

        mBackIcon.setTypeface(mTypeFace);

        mTitleView.setText(titleContent);

        // The back button finishes the activity at once, even when the WebView has history.
        mBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setChargeId(String chargeId) {
        mChargeId = chargeId;
    }

    @Override
    public void setPresenter(@NonNull WebViewContract.Presenter presenter) {

    }

    /**
     * Extends the bridge client with handling for phone, SMS, mail and app schemes, and with
     * session data injection after a page loads.
     */
    class SchemeWebViewClient extends BridgeWebViewClient {

        public SchemeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Pattern pattern = Pattern.compile("^http(s)?://[a-zA-Z\\.]+\\.webhost\\.example/(.*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                mWebView.loadUrl("javascript:sessionStorage.setItem('token', '" + AppConfig.getInstance().getToken() + "')");
                mWebView.loadUrl("javascript:sessionStorage.setItem('pin', '" + AppConfig.getInstance().getGeo() + "')");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String baseUrl = url;
            if (url.startsWith("tel:")) {
                // Strips the four-character "tel:" prefix and asks the user before calling.
                openCallDialog(url.substring(4));
            } else if (url.startsWith("sms:")) {
                // Rewrites "sms:" to "smsto:" so that ACTION_SENDTO opens a messaging app with the
                // recipient filled in.
                Uri uriSMS = Uri.parse("smsto:" + url.substring(4));
                Intent intentSMS = new Intent(Intent.ACTION_SENDTO, uriSMS);
                startActivity(intentSMS);
            } else if (url.startsWith("mailto:")) {
                Uri uri = Uri.parse(url);
                String[] email = {url.substring(7)};
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
            } else {
                try {
                    // Decoding happens before the bridge prefix checks; if it fails, the undecoded
                    // URL is checked instead.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (url.startsWith("yy://return/")) {
                    mWebView.handlerReturnData(url);
                    return true;
                } else if (url.startsWith("yy://")) {
                    mWebView.flushMessageQueue();
                    return true;
                } else if (url != null && url.startsWith("jk://")) {
                    return UrlSchemeHandler.handlerScheme(baseUrl, "", WebViewActivity.this, mDecorView);
                }
                // URLs that fall through here are passed on in their decoded form.
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Returning true for the tel, sms and mailto cases stops the WebView from trying to
            // load those URLs itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d("WebViewActivitydescription" + description + "failingUrl" + failingUrl);
        }
    }

    class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Unlike the listener in onCreate, this client starts the initial animation only when
            // the first report is 0.
            if (newProgress == 0 && doFirst) {
                AnimatorUtil.doWebViewProgressAnimator(0, 30, mProgressBar);
                doFirst = false;
            }
            if (newProgress == 100) {
                mProgress = 100;
            }
            timer = new AnimatorCountTimer(2700, 300);
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer.start();
                }
            }, 290);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Once the page supplies a title, it replaces the one passed in through the intent.
            mTitleView.setText(title);
        }
    }

    private void openCallDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 短号码不加分隔符
        String url_tel = url.length() > 4 ? url.substring(0, 4) + "-" + url.substring(4) : url;
        builder.setMessage("是否拨打" + url_tel)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL needs the call permission; if it is denied, the
                        // SecurityException falls back to ACTION_DIAL, which opens the dialer with
                        // the number filled in for the user to place the call.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no WebView history, back closes the activity; otherwise this method does no
        // navigation itself and passes the key to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !mWebView.canGoBack()) { //表示按返回键
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the password sheet for order oid, hides the amount label and wires the cancel
     * button, the set-password link and the completion listener.
     */
    public View initPasswordDialog(@NonNull String amount, @NonNull final String oid) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.input_transfer_password_dialog, null);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView account = (TextView) layout.findViewById(R.id.amount);
        TextView updatePassword = (TextView) layout.findViewById(R.id.set_password);
        mPasswordView = (PasswordView) layout.findViewById(R.id.input_password);
        cancel.setTypeface(mTypeFace);
        title.setText("输入支付密码");
        account.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordDialog.dismiss();
            }
        });
        updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetPassword();
            }
        });
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String pw) {
                // The flag is set before dismiss so the dismiss listener sees a completed entry
                // and does not report "canceled".
                mIsPasswordFinished = true;
                mPasswordDialog.dismiss();
                // The entered PIN is hashed with Sha256.encrypt, the hash string's bytes are
                // Base64-encoded, and the result is sent with the "confirm" action for order oid.
                String sha256Password = Sha256.encrypt(pw, "");
                String base64 = Sha256.turnBase64(sha256Password.getBytes());
                mPresenter.patchOrderDetail(oid, "confirm", base64);
            }
        });
        return layout;
    }

    public void startSetPassword() {
        Intent intent = new Intent(mContext, PayPasswordActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Polls mProgress roughly every 300 ms for 2.7 s; on the first tick that finds 100, it stops
     * itself and animates the bar from 31 to 100.
     */
    class AnimatorCountTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public AnimatorCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mProgress == 100) {
                cancel();
                AnimatorUtil.doWebViewProgressAnimator(31, 100, mProgressBar);
            }
        }

        @Override
        public void onFinish() {

            if (mProgress != 100) {

            }
        }
    }
}
