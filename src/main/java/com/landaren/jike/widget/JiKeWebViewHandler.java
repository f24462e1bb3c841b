package com.landaren.jike.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wallet.core.utils.Md5Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.webview.WebViewRepository;
import com.landaren.jike.domain.webview.local.WebViewLocalDataSource;
import com.landaren.jike.domain.webview.remote.WebViewRemoteDataSource;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.webview.WebViewPresenter;
import com.landaren.jike.share.Share;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.webview.WebViewContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.GoogleLocation;
import com.landaren.jike.util.JikeLogger;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.view.PasswordView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JiKeWebViewHandler implements WebViewContract.View {
    /**
     * Set by the two-argument initWebView and used for assets, dialogs and starting activities.
     */
    private Context mContext;
    private BridgeWebView mWebView;

    /**
     * Built only in the activity overload of initWebView; onResume and the pay flows dereference
     * it, so that overload must run first.
     */
    private WebViewPresenter mPresenter;
    private Typeface mTypeFace;
    /**
     * Bottom sheet for the order-confirm password, created anew on each hanlderConfirmOrder call.
     */
    private BottomSheetDialog mPasswordDialog;
    /**
     * The widget from the latest showTransferDialog or showOrderDialog call; onResume checks it
     * for null before use.
     */
    private PayWidget mPayWidget;
    private boolean mIsSuccess;

    private PasswordView mPasswordView;

    /**
     * Lets the dismiss listener tell a completed password entry apart from the user closing the
     * sheet. onNumCompleted sets it before dismissing, and the listener resets it.
     */
    private boolean mIsPasswordFinished = false;

    /**
     * Callback of the most recent pay request. payResult, showOrderDialog and the password sheet's
     * dismiss report through it, so a newer pay call redirects results that are still pending.
     */
    private CallBackFunction mFunction;
    private Activity mActivity;

    private View mDecorView;
    private View mTitleBar;

    /**
     * Stores the activity and views used by the handlers and dialogs, and builds the presenter
     * with this handler as its view.
     */
    public void initWebView(Activity activity, WebViewContract.View view, View decorView, View titleBar){
        mActivity=activity;
        mTitleBar = titleBar;
        mDecorView = decorView;

        mPresenter = new WebViewPresenter(
                activity,
                this,
                decorView,
                WebViewRepository.getInstance(WebViewRemoteDataSource.getInstance(),
                        WebViewLocalDataSource.getInstance())
        );

    }

    /**
     * Sets up the web view and registers every bridge handler; handlers that touch mActivity,
     * mTitleBar or mPresenter depend on the other overload.
     */
    public void initWebView(Context context, BridgeWebView webView) {
        this.mContext = context;
        this.mWebView = webView;

        // Icon font applied to the password sheet's cancel glyph.
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");

        // The custom client does token and location injection and URL routing; see
        // SchemeWebViewClient.
        mWebView.setWebViewClient(new JiKeWebViewHandler.SchemeWebViewClient(mWebView));

        mWebView.setWebChromeClient(new WebChromeClient());
        //支持H5 标签
        mWebView.getSettings().setDomStorageEnabled(true);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAppCacheEnabled(true);
        // getDefaultUserAgent exists only from API 17, so older devices keep the stock agent
        // without the Jike/version suffix.
        if (Build.VERSION.SDK_INT >= 17) {
            mWebView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(mContext) + " Jike/" + StringUtil.getAppVersionName(mContext));
        }

        // showNavbar and hideNavbar only change the title bar's visibility, do nothing when no
        // title bar was given, and never call back to the page.
        mWebView.registerHandler("showNavbar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.registerHandler("hideNavbar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.GONE);
                }
            }
        });

        // Expects JSON with msg and btn, with title optional; if msg or btn is missing, a
        // JSONException is printed and no dialog appears.
        mWebView.registerHandler("alert", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String msg = object.getString("msg");
                    String btn = object.getString("btn");
                    String title = null;

                    if (object.has("title")) {
                        title = object.getString("title");
                    }
                    alertJS(msg, title,  btn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.registerHandler("closeWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Needs mActivity from the activity overload of initWebView.
                mActivity.finish();
            }
        });

        mWebView.registerHandler("chooseImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });

        mWebView.registerHandler("getCurrentLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies at once with the location string AmapUtil currently holds.
                function.onCallBack(AmapUtil.getInstance().getLocationToJS());
            }
        });

        // The handler's fields keep the last parsed share values. All four keys are required, and
        // a parse failure returns before any share UI opens.
        mWebView.registerHandler("share", new BridgeHandler() {

            public String title;
            private String link;
            private String desc;
            private String imgUrl;

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    title = jsonObject.getString("title");
                    link = jsonObject.getString("link");
                    desc = jsonObject.getString("desc");
                    imgUrl = jsonObject.getString("imgUrl");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                Share share = new Share(mActivity);
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mActivity);
                simpleDraweeView.setImageURI(Uri.parse(imgUrl));
                Bitmap bitmap = BitmapUtil.getBitmap(imgUrl, mActivity);
                // Sets a plain-text share whose body is desc and link joined by a space, then
                // shows the share UI with the bitmap loaded from imgUrl.
                share.setMoreShare(mActivity, "text/plain", title, desc + " " + link);
                share.showShare(title, desc, link, bitmap);
            }
        });

        mWebView.registerHandler("pay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stored first so that later asynchronous outcomes (payResult, the order dialog,
                // the password sheet dismiss) answer this request.
                mFunction = function;
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    String type = jsonObject.getString("type");
                    String nonce = jsonObject.getString("nonce");
                    String timestamp = jsonObject.getString("timestamp");
                    String sign = jsonObject.getString("sign");

                    // The signature is checked before anything else; a mismatch replies failed and
                    // nothing else runs.
                    boolean signResult = checkSignature(nonce, timestamp, type, sign);
                    if (!signResult) {
                        function.onCallBack(StringUtil.getJSresult("failed", null));
                    } else {
                        // A user who is not logged in is sent to login, and the handler returns
                        // without calling back, so the page gets no reply.
                        if(AppConfig.getInstance().getUid() == null) {
                            Intent profileIntent = new Intent(mContext, LoginActivity.class);
                            profileIntent.putExtra("activity_name", "");
                            mContext.startActivity(profileIntent);
                            return;
                        }

                        JSONObject object = jsonObject.getJSONObject("data");

                        // transfer opens PayWidget directly, order asks the presenter for order
                        // details, and confirm opens the password sheet. An unknown type does
                        // nothing and sends no reply.
                        switch (type) {
                            case "transfer":
                                String payee = object.getString("payee");
                                String to = object.getString("to");
                                String amount = object.getString("amount");
                                showTransferDialog(payee, to,  amount, function);
                                break;
                            case "order":
                                String oid = object.getString("oid");
                                mPresenter.getOrderDetailJS(oid, false);
                                break;
                            case "confirm":
                                String oid2 = object.getString("oid");
                                hanlderConfirmOrder(oid2, "");
                                break;
                        }
                    }

                } catch (JSONException e) {
                    // Any missing key, including in the nested data object, ends here and replies
                    // failed.
                    e.printStackTrace();
                    function.onCallBack(StringUtil.getJSresult("failed", null));
                }
            }
        });
    }

    /**
     * When the presenter has set mIsRefresh, the flag is cleared first so each flag triggers one
     * check. The charge id is then passed to the widget, which fetches the result and closes its
     * dialog.
     */
    public void onResume() {
        // 这块是刷新用的
        if (mPresenter.mIsRefresh) {
            mPresenter.mIsRefresh = false;
            if (mPayWidget != null) {
                mPayWidget.setTransferId(mPresenter.getChargeId());
                mPayWidget.isGetResult();
                mPayWidget.closeTransferDialog();
            }
        }
    }

    /**
     * The presenter is built in initWebView, so the one passed here is not stored.
     */
    @Override
    public void setPresenter(@NonNull WebViewContract.Presenter presenter) {
    }

    /**
     * Shows a native alert with an optional title; the positive button only closes it.
     */
    private void alertJS(String msg, String title, String btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);

        builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Returns the encrypted Base64 location for page injection, or an empty string when no
     * location is available or permission is missing. It waits for the first emitted location
     * (null if none), stops both location sources, and passes the changed-location flag only when
     * a location was actually obtained.
     */
    private String getGeo() {
        String geo;
        if (LocationUtil.getInstance().isHasGeo() && LocationUtil.ismHasPermissions()) {
            LocationUtil.LocationInfo locationInfo = LocationUtil.getInstance().getAesGeo().toBlocking().firstOrDefault(null);

            LocationUtil.getInstance().setClose(true);
            GoogleLocation.getInstance().closeLocation();
            if (locationInfo != null) {
                boolean isChange = LocationUtil.getInstance().locationIsChange();
                geo = LocationUtil.getInstance().locationToAESBase64(isChange);
            } else {
                geo = LocationUtil.getInstance().locationToAESBase64(false);
            }
        } else {
            geo = "";
        }
        return geo;
    }

    /**
     * Order matters here: initPasswordDialog assigns mPasswordView, which showSoftInput then uses.
     */
    public void hanlderConfirmOrder(final String oid, String amountFinal) {

        mPasswordDialog = new BottomSheetDialog(mContext);
        View passwordView = initPasswordDialog("", oid);
        mPasswordDialog.setContentView(passwordView);
        mPasswordView.showSoftInput();
        mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A completed entry only resets the flag; any other dismiss, such as the cancel
                // glyph or back, replies canceled.
                if (mFunction != null && !mIsPasswordFinished) {
                    mFunction.onCallBack(StringUtil.getJSresult("canceled", null));
                } else {
                    mIsPasswordFinished = false;
                }
            }
        });
        mPasswordDialog.show();
    }

    /**
     * Inflates the password sheet for confirming order oid and wires the cancel, set-password and
     * completion actions.
     */
    public View initPasswordDialog(@NonNull final String amount, @NonNull final String oid) {
        RelativeLayout passwordDialog = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.input_transfer_password_dialog, null);

        TextView cancelView = (TextView) passwordDialog.findViewById(R.id.cancel);
        TextView titleView = (TextView) passwordDialog.findViewById(R.id.title);
        TextView amountView = (TextView) passwordDialog.findViewById(R.id.amount);
        TextView setView = (TextView) passwordDialog.findViewById(R.id.set_password);
        mPasswordView = (PasswordView) passwordDialog.findViewById(R.id.input_password);

        cancelView.setTypeface(mTypeFace);

        titleView.setText("输入支付密码");
        // The confirm flow shows no amount, so the amount view stays hidden while still taking up
        // its space.
        amountView.setVisibility(View.INVISIBLE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordDialog.dismiss();
            }
        });
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetPassword();
            }
        });

        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The flag is set before dismiss because dismiss fires the listener, which would
                // otherwise reply canceled.
                mIsPasswordFinished = true;
                mPasswordDialog.dismiss();
                //这里确认订单
                String sha256Password = Sha256.encrypt(num, "");
                String base64Password = Sha256.turnBase64(sha256Password.getBytes());
                mPresenter.patchOrderDetail(oid, "confirm", base64Password);
            }
        });

        return passwordDialog;
    }

    /**
     * Opens the screen for setting a payment password.
     */
    public void startSetPassword() {
        Intent intent = new Intent(mContext, PayPasswordActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Rebuilds the MD5 of the parameters in alphabetical key order with the stored token, then
     * compares it exactly with sign. For example, nonce a, timestamp 1 and type order hash
     * "nonce=a&timestamp=1&token=<token>&type=order".
     */
    private boolean checkSignature(String nonce, String timestamp, String type, String sign) {
        String token = AppConfig.getInstance().getToken();
        String result = Md5Utils.toMD5("nonce=" + nonce + "&timestamp=" + timestamp + "&token=" + token + "&type=" + type);
        return sign.equals(result);
    }

    private void showTransferDialog(String payee, final String to, final String amount, final CallBackFunction function) {

        // The amount is normalized by MathUtil, and the normalized value is both shown and sent to
        // the presenter.
        final String amount_2 = MathUtil.get2PointNumber(amount);
        mPayWidget = new PayWidget(mContext, mDecorView);

        mPayWidget.setmIsClosedToOrderDetail(true);
        // Alipay is turned off for transfers; showOrderDialog turns it on for orders.
        mPayWidget.setAliayEnable(false);

        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                // Balance payment sends the password with the payee and amount; any other mode
                // goes through otherPayForAccount.
                if ("bal".equals(mode)) {
                    mPresenter.postPaymentsForAccount(passwrod, to, amount_2);
                } else {
                    mPresenter.otherPayForAccount(mode, to, amount_2);
                }
            }
        });
        mPayWidget.showPayWay(amount_2, "转账给" + payee);
        // Other-mode outcomes report to the function passed in for this request rather than to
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

    @Override
    public void setChargeId(String chargeId) {

    }

    /**
     * Same widget flow as transfers, but with Alipay enabled and order payment calls, and outcomes
     * go to mFunction, which must already be set by a pay request.
     */
    @Override
    public void showOrderDialog(final String oid, String amount) {
        mPayWidget = new PayWidget(mContext, mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setAliayEnable(true);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                if ("bal".equals(mode)) {
                    mPresenter.postPaymentOrder(mode, passwrod, oid);
                } else {
                    mPresenter.paymentOrderByPing(mode, oid);
                }
            }
        });
        mPayWidget.showPayWay(MathUtil.get2PointNumber(amount), "订单付款");
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                mFunction.onCallBack(StringUtil.getJSresult("succeeded", null));
            }

            @Override
            public void failListener(String errorMsg) {
                // Shows the error text natively before telling the page the payment failed.
                SnackbarUtil.getInstance().make(mDecorView, errorMsg, Snackbar.LENGTH_LONG);
                mFunction.onCallBack(StringUtil.getJSresult("failed", null));
            }

            @Override
            public void onClosedDialog() {
                mFunction.onCallBack(StringUtil.getJSresult("canceled", null));

                mPayWidget.closeTransferDialog();
            }
        });
    }

    /**
     * Reports a presenter payment outcome to the latest pay callback and records success.
     */
    @Override
    public void payResult(boolean status, String errMsg) {
        if (status) {
            mFunction.onCallBack(StringUtil.getJSresult("succeeded", null));
            mIsSuccess = true;
        } else {
            mFunction.onCallBack(StringUtil.getJSresult("failed", null));
        }
    }

    /**
     * Client that adds token and location injection and scheme routing on top of the bridge's own
     * URL handling.
     */
    class SchemeWebViewClient extends BridgeWebViewClient {
        private BridgeWebView webView;

        public SchemeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 自家域名的页面注入 token 与位置信息
            Pattern pattern = Pattern.compile("^http(s)?://[a-zA-Z\\.]+\\.webapp\\.example/(.*)");
            Matcher m1 = pattern.matcher(url);
            // Only http or https URLs whose host is a subdomain of the app's own web domain get
            // the token written to sessionStorage key token and the location to key pin.
            if (m1.matches()) {
                mWebView.loadUrl("javascript:sessionStorage.setItem('token', '" + AppConfig.getInstance().getToken() + "')");
                // getGeo waits for the first location emission, so this runs only after that wait.
                mWebView.loadUrl("javascript:sessionStorage.setItem('pin', '" + getGeo() + "')");
            }
        }

        /**
         * Returning true tells the WebView not to load the URL itself; only the final fallback
         * defers to the base client's decision.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String baseUrl = url;
            if (url.startsWith("tel:")) {
                String tel = url.substring(4);
                // The number is everything after the tel: prefix, still URL-encoded.
                openCallDialog(tel);
            } else {
                try {
                    // On a decoding failure url stays as it was and routing continues with it.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.startsWith("yy://return/")) {//返回值
                    mWebView.handlerReturnData(url);
                } else if (url.startsWith("yy://")) {
                    mWebView.flushMessageQueue();
                } else {
                    if (url != null && url.startsWith("jk://")) {
                        return UrlSchemeHandler.handlerScheme(baseUrl, "", mContext, mDecorView);
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            JikeLogger.d("WebViewActivity" + "description" + description + "failingUrl" + failingUrl);
        }
    }

    /**
     * Asks before calling; the negative button only closes the dialog.
     */
    private void openCallDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The dash is for display only, after the first four characters: 12345678 shows as
        // 1234-5678, and numbers of four or fewer characters are shown unchanged.
        String url_tel = url.length() > 4 ? url.substring(0, 4) + "-" + url.substring(4) : url;
        builder.setMessage("是否拨打" + url_tel)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tries a direct call first; if the call permission is missing, the
                // SecurityException falls back to opening the dialer with the number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
                try {
                    mContext.startActivity(intent);
                } catch (SecurityException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
                }
            }
        });
        builder.create();
        builder.show();
    }
}
