package com.landaren.jike.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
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
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.domain.webview.WebViewRepository;
import com.landaren.jike.domain.webview.local.WebViewLocalDataSource;
import com.landaren.jike.domain.webview.remote.WebViewRemoteDataSource;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.webview.WebViewPresenter;
import com.landaren.jike.share.Share;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.webview.WebViewContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.BitmapUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class JiKeWebViewHandler implements WebViewContract.View{

    /**
     * Bottom sheet holding the payment-password pad. A new one is built on each confirm request.
     */
    private BottomSheetDialog mPasswordDialog;
    private PasswordView mPasswordView;
    /**
     * Set true once the pad reports a completed password, so the sheet's dismiss listener skips
     * the "canceled" reply. That listener resets it to false.
     */
    private boolean mIsPasswordFinished = false;

    /**
     * Callback of the latest pay bridge call. Confirm, order and presenter results answer through
     * it, so a newer pay call replaces the target of any pending result.
     */
    private CallBackFunction mFunction;

    private BaseActivity mActivity;
    private BridgeWebView mWebView;
    private RelativeLayout mTitleBar;
    private Typeface mTypeFace;
    private PayWidget mPayWidget;
    private View mDecorView;
    private TextView mTitleView;
    /**
     * Created in initWebView with this handler as its View. onResume and the pay flows use it, so
     * they need initWebView to have run.
     */
    private WebViewPresenter mPresenter;
    /**
     * Optional. While it is null, load progress is not forwarded.
     */
    private OnJikeWebClientProgressListener mListener;

    public JiKeWebViewHandler() {

    }

    /**
     * Call once before loading a page, since the clients, settings and bridge handlers are
     * installed here. titleBar may be null; then the navbar handlers do nothing and page titles
     * are not shown.
     */
    public void initWebView(BaseActivity activity, BridgeWebView webView, View decorView, RelativeLayout titleBar) {
        mActivity = activity;
        mWebView = webView;
        mTitleBar = titleBar;
        if (mTitleBar != null) {
            mTitleView = (TextView) mTitleBar.findViewById(R.id.title_text);
        }
        mDecorView = decorView;
        mPresenter = new WebViewPresenter(activity,this,decorView, WebViewRepository.getInstance(
                WebViewRemoteDataSource.getInstance(),WebViewLocalDataSource.getInstance()));

        // Reuses the activity's typeface for the password sheet's cancel label.
        mTypeFace = mActivity.mTypeFace;

        mWebView.setWebViewClient(new SchemeWebViewClient(mWebView));

        mWebView.setWebChromeClient(new JikeWebClient());

        // DOM storage is needed for the sessionStorage values injected in onPageFinished. Wide
        // viewport together with overview mode fits the page to the screen width.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //防止http/https混合加载，这里设置总是允许
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // On API 17+ the user agent becomes the default one plus " Jike/" and the app version
        // name, e.g. "<default UA> Jike/<versionName>". Older devices keep the default user agent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            mWebView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(mActivity)+" Jike/"+
                            StringUtil.getAppVersionName(mActivity));
        }

        // Bridge handlers are keyed by name, and the page sends a JSON string as data. showNavbar
        // and hideNavbar ignore data and never reply.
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

        // msg and btn are required and title is optional. If a required key is missing,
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
                    alertJS(msg,title,btn);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.registerHandler("closeWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Finishes the hosting activity without replying to the page.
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
                // Replies with the location string built by AmapUtil's shared instance.
                function.onCallBack(AmapUtil.getInstance().getLocationToJS());
            }
        });
        /**
         *由前端发送分享的具体数据
         */
        mWebView.registerHandler("share", new BridgeHandler() {
            // These fields belong to this handler instance, and every call overwrites them.
            public String title;
            private String link;
            private String desc;
            private String imgUrl;

            @Override
            public void handler(String data, CallBackFunction function) {
                // All four keys are required. If any is missing, the call returns without sharing
                // and without replying.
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
                // Loads the image as a bitmap through BitmapUtil for the share card.
                Bitmap bitmap = BitmapUtil.getBitmap(imgUrl,mActivity);
                // Sets the plain-text share: the title, with the text "desc link". For example,
                // desc "Hi" and link "L" give "Hi L".
                share.setMoreShare(mActivity,"text/plain",title,desc+" "+link);
                share.showShare(title, desc, link, bitmap);
            }
        });

        /**
         * json数据组成说明
         * type: transfer 转让
         * 	  order 订单
         * 	  confirm 支付订单
         * nonce:
         * timestamp
         * sign:
         * data:
         * 	  *oid    type:confirm
         *
         *
         * 	  *payee  type:transfer
         *
         *    *to  type:transfer
         *
         * 	  *amount type:transfer
         *
         */
        mWebView.registerHandler("pay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
               // Saved before parsing, so later results of this request (password dismiss,
               // payResult, order dialog) reach this page callback.
               mFunction = function;
                try {
                    JSONObject jsonObject  = new JSONObject(data);
                   String type = jsonObject.getString("type");
                    String nonce = jsonObject.getString("nonce");
                    String timestamp = jsonObject.getString("timestamp");
                    String sign = jsonObject.getString("sign");
                    // The page must sign nonce, timestamp and type with the user's token. A
                    // mismatch replies "failed" before data is read.
                    boolean signResult = checkSignature(nonce,timestamp,type,sign);
                    if (!signResult) {
                        function.onCallBack(StringUtil.getJSresult("failed",null));
                    } else {
                        // With no uid, the login screen opens and the page gets no reply, so the
                        // request has to be repeated after login.
                        if (AppConfig.getInstance().getUid() == null) {//非登陆状态
                            Intent profileIntent = new Intent(mActivity, LoginActivity.class);
                            profileIntent.putExtra("activity_name", "");
                            mActivity.startActivity(profileIntent);
                            return;
                        }

                        // data must be a JSON object. A missing key inside it throws JSONException
                        // and the page gets "failed".
                        JSONObject object = jsonObject.getJSONObject("data");
                        // An unrecognised type matches no case and gets no reply.
                        switch (type) {
                            case "confirm":
                                String oid = object.getString("oid");
                                //弹出输入密码对话框
                                hanlderConfirmOrder(oid,"");
                                break;
                            case "order":
                                String mOid = object.getString("oid");
                                // The presenter does the order lookup. showOrderDialog and
                                // payResult are the View methods through which its results can
                                // reach the page.
                                mPresenter.getOrderDetailJS(mOid,false);
                                break;
                            // amount must be an integer string. showTransferDialog parses it with
                            // parseInt, and NumberFormatException is not caught here.
                            case "transfer":
                                String payee = object.getString("payee");
                                String to = object.getString("to");
                                String amount = object.getString("amount");
                                /**
                                 * 创建一个pay widget 和调用支付方式
                                 */
                                showTransferDialog(payee,to,amount,function);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    function.onCallBack(StringUtil.getJSresult("failed",null));
                }
            }
        });
    }

    /**
     * Call from the activity's onResume. When the presenter has set mIsRefresh and a PayWidget
     * exists, the flag is cleared first so this runs once per refresh. The presenter's charge id
     * is then handed to the widget, which runs isGetResult and closes its transfer dialog.
     */
    public void onResume() {
        //调用订单数据返回给web页面
        if (mPresenter.mIsRefresh && mPayWidget != null) {
            mPresenter.mIsRefresh = false;
            mPayWidget.setTransferId(mPresenter.getChargeId());
            mPayWidget.isGetResult();
            mPayWidget.closeTransferDialog();
        }
    }

    /**
     * The presenter is built in initWebView, so the one passed here is not kept.
     */
    @Override
    public void setPresenter(@NonNull WebViewContract.Presenter presenter) {

    }

    /**
     * 提示对话框
     * @param msg
     * @param title
     * @param btn
     */
    private void alertJS(String msg, String title, String btn) {
        // Builds a dialog with an optional title and one labelled button. Every button only closes
        // the dialog.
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
        // The negative button has empty text, and AlertDialog does not show buttons with empty
        // text.
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();
    }

    public void hanlderConfirmOrder(String oid, String amountFinal) {
        mPasswordDialog = new BottomSheetDialog(mActivity);
        // initPasswordDialog must run before showSoftInput because it assigns mPasswordView.
        View passwordView = initPasswordDialog("",oid);
        mPasswordDialog.setContentView(passwordView);
        mPasswordView.showSoftInput();

        // Any dismiss not caused by a completed password replies "canceled" when a callback is
        // saved. A dismiss after completion sends nothing and resets the flag for the next sheet.
        mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mFunction != null && !mIsPasswordFinished) {
                    mFunction.onCallBack(StringUtil.getJSresult("canceled",null));
                } else {
                    mIsPasswordFinished = false;
                }
            }
        });
        mPasswordDialog.show();
    }

    /**
     * Inflates the password layout and wires cancel, set-password and pad completion. The amount
     * row is hidden, so the sheet shows only the title and the pad.
     */
    public View initPasswordDialog (@NonNull String amount,@NonNull final String oid) {
        RelativeLayout passwordDialog = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.input_transfer_password_dialog, null);

        TextView cancelView = (TextView) passwordDialog.findViewById(R.id.cancel);
        TextView titleView = (TextView) passwordDialog.findViewById(R.id.title);
        TextView amountView = (TextView) passwordDialog.findViewById(R.id.amount);
        TextView setView = (TextView) passwordDialog.findViewById(R.id.set_password);
        // Kept in the field so hanlderConfirmOrder can open the soft keyboard on it.
        mPasswordView = (PasswordView) passwordDialog.findViewById(R.id.input_password);

        cancelView.setTypeface(mTypeFace);
        titleView.setText("输入支付密码");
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
                // Opens PayPasswordActivity to set a payment password, and leaves the sheet open.
                startSetPassword();
            }
        });

        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The flag is set before dismiss because dismiss runs the dismiss listener, which
                // must see the password as finished and skip "canceled".
                mIsPasswordFinished = true;
                mPasswordDialog.dismiss();
                // The digits are SHA-256 hashed with an empty second argument. The hash string's
                // bytes are then base64-encoded and sent to the presenter with oid and action
                // "confirm". No reply is sent from here.
                String sha256Password = Sha256.encrypt(num,"");
                String base64Password = Sha256.turnBase64(sha256Password.getBytes());
                mPresenter.patchOrderDetail(oid,"confirm",base64Password);
            }
        });
        return passwordDialog;
    }

    public void startSetPassword() {
        Intent intent = new Intent(mActivity, PayPasswordActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     *检测返回过来的数据signature
     * @param nonce
     * @param timestamp
     * @param type
     * @return
     */
    private boolean checkSignature(String nonce, String timestamp, String type,String sign) {
        // Rebuilds "nonce=<nonce>&timestamp=<timestamp>&token=<token>&type=<type>" with keys in
        // alphabetical order, takes its MD5 and compares it to sign exactly, so letter case must
        // match. For example, nonce "n1", timestamp "100" and type "order" hash
        // "nonce=n1&timestamp=100&token=<token>&type=order".
        String token = AppConfig.getInstance().getToken();
        String result = Md5Utils.toMD5("nonce=" + nonce + "&timestamp=" + timestamp +
                "&token=" + token +"&type="+type);
        return sign.equals(result);
    }


    /**
     * 转账结果
     * failed: 转账失败
     * succeeded: 转账成功
     * canceled: 转账被取消
     */
    private void showTransferDialog(String payee, String to, String amount, CallBackFunction function) {
        // amount must be an integer string, since parseInt throws NumberFormatException for
        // decimals or text. get2PointNumber formats it, and that formatted value is used for
        // display and for the presenter calls.
        final String formattedAmount = MathUtil.get2PointNumber(Integer.parseInt(amount));

        mPayWidget = new PayWidget(mActivity,mDecorView);
        // Transfers pass false to setAliayEnable, while orders pass true.
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setAliayEnable(false);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode,@NonNull String passwrod) {
                // Mode "bal" pays from the balance with the entered password. Any other mode goes
                // to otherPayForAccount with no password.
                if (mode == "bal") {
                    mPresenter.postPaymentsForAccount(passwrod,to,formattedAmount);
                } else {
                    mPresenter.otherPayForAccount(mode,to,formattedAmount);
                }
            }
        });
        // Shows the widget with the formatted amount and a label naming the payee. The outcome
        // listener is attached right after.
        mPayWidget.showPayWay(formattedAmount,"转账给"+payee);

        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                // Transfers reply through the function passed in rather than mFunction. For the
                // call that started them, both are the same object.
                function.onCallBack(StringUtil.getJSresult("succeeded",null));
            }

            @Override
            public void failListener(String errorMsg) {
                function.onCallBack(StringUtil.getJSresult("failed",null));
            }

            @Override
            public void onClosedDialog() {
                //取消转账
                function.onCallBack(StringUtil.getJSresult("canceled",null));
                mPayWidget.closeTransferDialog();
            }
        });
    }

    @Override
    public void setChargeId(String chargeId) {

    }

    /**
     * 用户用什么款式付款
     */
    @Override
    public void showOrderDialog(final String oid, String amount) {
        // Shows a PayWidget for order oid. amount must be an integer string for parseInt. Outcomes
        // reply through mFunction, so a pay request must have set it first.
        mPayWidget = new PayWidget(mActivity,mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setAliayEnable(true);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode,@NonNull String passwrod) {
                // Balance mode posts the order payment with the password. Other modes go to
                // paymentOrderByPing with only the oid.
                if (mode == "bal") {
                    mPresenter.postPaymentOrder(mode,passwrod,oid);
                } else {
                    mPresenter.paymentOrderByPing(mode,oid);
                }
            }
        });
        mPayWidget.showPayWay(MathUtil.get2PointNumber(Integer.parseInt(amount)),"订单付款");

        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                mFunction.onCallBack(StringUtil.getJSresult("succeeded",null));
            }

            @Override
            public void failListener(String errorMsg) {
                // A failure also shows its message in a snackbar on the decor view before replying
                // "failed".
                SnackbarUtil.getInstance().make(mDecorView,errorMsg,0);
                Logger.v("Handle 506" + errorMsg);
                mFunction.onCallBack(StringUtil.getJSresult("failed",null));
            }

            @Override
            public void onClosedDialog() {
                mFunction.onCallBack(StringUtil.getJSresult("canceled",null));
                mPayWidget.closeTransferDialog();
            }
        });
    }

    /**
     * Result of a presenter payment. status becomes "succeeded" or "failed" for the page, and
     * errMsg is not sent. It needs mFunction from an earlier pay call.
     */
    @Override
    public void payResult(boolean status, String errMsg) {
        if (status) {
            mFunction.onCallBack(StringUtil.getJSresult("succeeded",null));
        } else {
            mFunction.onCallBack(StringUtil.getJSresult("failed",null));
        }
    }

    /**
     * Forwards load progress to the optional listener. It fills the title bar with the page title
     * only while that view's text is empty, so a title already set is kept.
     */
    class JikeWebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mListener != null) {
                mListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mTitleView != null && mTitleView.getText().equals("")) {
                mTitleView.setText(title);
            }
        }
    }

    /**
     * Routes the links a page opens and injects session values once matching pages finish loading.
     */
    class SchemeWebViewClient extends BridgeWebViewClient {
        private BridgeWebView webView;

        public SchemeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Matches http or https URLs whose host is letters and dots ending in the service
            // domain, with any path. Hosts containing digits or hyphens do not match.
            Pattern pattern = Pattern.compile("^http(s)?://[a-zA-Z\\.]+\\.service\\.example/(.*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                // Writes the user's token into the page's sessionStorage under "token". The global
                // geo string is written under "pin" only when it is not empty.
                mWebView.loadUrl("javascript:sessionStorage.setItem('token', '"
                        + AppConfig.getInstance().getToken()+"')");
                if (!JiKeApp.mGlobalGeo.equals("")) {
                    mWebView.loadUrl("javascript:sessionStorage.setItem('pin', '"
                            + JiKeApp.mGlobalGeo+"')");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String baseUrl = url;
            // tel:, sms: and mailto: are handled by intents and return true, so the WebView does
            // not load them. For example, "sms:12345" becomes ACTION_SENDTO to "smsto:12345".
            if (url.startsWith("tel:")) {
                openCallDialog(url.substring(4));
            } else if (url.startsWith("sms:")) {
                Uri uriSMS = Uri.parse("smsto:" + url.substring(4));
                Intent intentSMS = new Intent(Intent.ACTION_SENDTO, uriSMS);
                mActivity.startActivity(intentSMS);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                String text[] = {url.substring(7)};
                mActivity.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
            } else {
                try {
                    // Decoded as UTF-8 so the bridge prefixes are matched on the decoded form.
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
                } else {
                    if (url != null && url.startsWith("jk://")) {
                        return UrlSchemeHandler.handlerScheme(baseUrl,"",mActivity,mDecorView);
                    }
                }
                // Any other URL falls back to BridgeWebViewClient with the decoded URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged; the page is left as the WebView shows it.
            Logger.i("WebViewActivitydescription"+description+"failingUrl"+failingUrl);

        }
    }


    /**
     * url is the number after "tel:". When it is longer than four characters, the prompt adds a
     * hyphen after the first four: "12345678" shows as "1234-5678", while "123" stays "123". The
     * dialed URI uses the raw number. Yes tries ACTION_CALL and falls back to ACTION_DIAL when a
     * SecurityException is thrown, e.g. without call permission.
     */
    private void openCallDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);    //定义一个AlertDialog构造器
        final String url_tel = url.length() > 4 ? url.substring(0, 4)+"-"+url.substring(4) : url;
        builder.setMessage("是否拨打"+ url_tel)    //构造器说明
                .setNegativeButton("否",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
                        try {
                            mActivity.startActivity(intent);
                        } catch (SecurityException e) {
                            mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
                        }
                    }
                });
        builder.create();
        builder.show();
    }


    /**
     * Optional. Set it before a page loads to receive progress from JikeWebClient.
     */
    public void setOnJikeWebClientProgressListener(OnJikeWebClientProgressListener listener) {
        mListener = listener;
    }
    /**
     * 暴露给外部WebChromeClient监听进度
     */
    public interface OnJikeWebClientProgressListener {
        void onProgressChanged(int progress);
    }

}
