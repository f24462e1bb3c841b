/*
 * Routes app-scheme URIs and server-sent Action objects to activities. handlerScheme switches on
 * the URI host, takes ids from the path or values from query parameters, starts the matching
 * activity, and returns false only for an unknown host. handleActionClick sends "scheme" actions
 * to handlerScheme and opens "web" actions in WebViewActivity. The "business" host continues in
 * handleBusinessClick, and "identification" with path "/id" fetches account data before opening
 * RealnameActivity. All methods are static; callers pass the Context that starts activities and a
 * View for error snackbars.
 */
package com.landaren.jike.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.global.Action;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.bankcard.bankcards.BankcardsActivity;
import com.landaren.jike.ui.business.BusinessActivity;
import com.landaren.jike.ui.business.certificate.CertificateActivity;
import com.landaren.jike.ui.business.realname.RealnameActivity;
import com.landaren.jike.ui.business.serve.MyServicesActivity;
import com.landaren.jike.ui.collect.CollectActivity;
import com.landaren.jike.ui.friend.FriendActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.conversations.MessageListActivity;
import com.landaren.jike.ui.order.OrderListActivity;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.ui.person.editperson.EditInformationActivity;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.seek.SeekListActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailActivity;
import com.landaren.jike.ui.setting.AboutActivity;
import com.landaren.jike.ui.setting.SettingActivity;
import com.landaren.jike.ui.task.all.TaskListActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;
import com.landaren.jike.ui.wallet.WalletActivity;
import com.landaren.jike.ui.wallet.list.TransctionListActivity;
import com.landaren.jike.ui.webview.WebViewActivity;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;
import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UrlSchemeHandler {
    /**
     * The return value only reports whether the host was recognized. It stays true even when
     * nothing is started, as for identification with another path or business with an unknown
     * path. The URI must have a host, since a switch on a null String throws NullPointerException.
     */
    public static boolean handlerScheme(String urlstring, String title, Context context, final View mDecorView) {

        boolean result = true;

        Uri uri = Uri.parse(urlstring);
        switch(uri.getHost()) {
            case "hub":
                context.startActivity(new Intent(context, HomeActivity.class));
                break;
            case "seek":
                // The q value is forwarded as seek_content; it is null if the parameter is absent.
                String seek_param = uri.getQueryParameter("q");
                Intent seekIntent = new Intent(context, SeekListActivity.class);
                seekIntent.putExtra("seek_content", seek_param);
                context.startActivity(seekIntent);
                break;
            case "publish":
                String desc = uri.getQueryParameter("desc");
                String ng = uri.getQueryParameter("ng");
                String fee = uri.getQueryParameter("fee");
                Intent publishIntent = new Intent(context, TaskReleaseActivity.class);
                publishIntent.putExtra("task_name", desc);
                // ng "0" maps to 0; any other value, including a missing parameter, maps to 1. fee
                // is forwarded as the raw string.
                publishIntent.putExtra("ng", "0".equals(ng) ? 0 : 1);
                publishIntent.putExtra("fee", fee);
                context.startActivity(publishIntent);
                break;
            case "profile":
                // "/edit" opens the editor without a login check. Every other profile path needs a
                // uid, or it goes to login with MyCenterActivity's class name in activity_name.
                if (uri.getPath().equals("/edit")) {
                    context.startActivity(new Intent(context, EditInformationActivity.class));
                } else {
                    if (AppConfig.getInstance().getUid() == null) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("activity_name",  MyCenterActivity.class.getName());
                        context.startActivity(loginIntent);
                    } else {
                        context.startActivity(new Intent(context, MyCenterActivity.class));
                    }
                }
                break;
            case "user":
                Intent personIntent = new Intent(context, ServerPersonActivity.class);
                personIntent.putExtra("uid", uri.getPath().substring(1));
                context.startActivity(personIntent);
                break;
            case "item":
                Intent serviceIntent = new Intent(context, ServiceDetailActivity.class);
                serviceIntent.putExtra("sid", uri.getPath().substring(1));
                context.startActivity(serviceIntent);
                break;
            case "task":
                Intent demandIntent = new Intent(context, TaskDetailActivity.class);
                demandIntent.putExtra("tid", uri.getPath().substring(1));
                context.startActivity(demandIntent);
                break;
            case "order":
                Intent orderIntent = new Intent(context, OrderDetailActivity.class);
                orderIntent.putExtra("oid", uri.getPath().substring(1));
                context.startActivity(orderIntent);
                break;
            case "wallet":
                context.startActivity(new Intent(context, WalletActivity.class));
                break;
            case "transactions":
                context.startActivity(new Intent(context, TransctionListActivity.class));
                break;
            case "bankcards":
                context.startActivity(new Intent(context, BankcardsActivity.class));
                break;
            case "messages":
                context.startActivity(new Intent(context, MessageListActivity.class));
                break;
            case "invitation":
                context.startActivity(new Intent(context, FriendActivity.class));
                break;
            case "settings":
                context.startActivity(new Intent(context, SettingActivity.class));
                break;
            case "myaddress":
                Intent addressIntent = new Intent(context, AddressListAcitivty.class);
                addressIntent.putExtra("page",  "settingPage");
                context.startActivity(addressIntent);
                break;
            case "about":
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            case "collections":
                String path = uri.getPath();
                // "/users" opens the collection screen with page 1; any other path, including an
                // empty one, uses page 0.
                if (path.equals("/users")) {
                    Intent intent = new Intent(context, CollectActivity.class);
                    intent.putExtra("page", 1);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CollectActivity.class);
                    intent.putExtra("page", 0);
                    context.startActivity(intent);
                }
                break;
            case "orders":
                context.startActivity(new Intent(context, OrderListActivity.class));
                break;
            case "tasks":
                context.startActivity(new Intent(context, TaskListActivity.class));
                break;
            case "web":
                // Opens the url query parameter in the web view; the title is added only when it
                // is non-null and non-empty. Unlike handleActionClick, no nop value is set here.
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", uri.getQueryParameter("url"));
                if(title != null && !title.equals("")) {
                    bundle.putString("title", title);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case "business":
                // The raw path is passed on; handleBusinessClick removes the leading slash itself.
                handleBusinessClick(context, uri.getPath());
                break;
            // Only path "/id" does anything here, but the case still returns true for any path.
            case "identification":
                //实名认证
                if(uri.getPath().equals("/id")){
                    turnToRealName(context, mDecorView);
                }
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Dispatches on action.type: "scheme" goes through handlerScheme, whose boolean result is
     * ignored, and "web" opens the web view with nop included. Any other type does nothing, and a
     * null type throws NullPointerException in the switch.
     */
    public static void handleActionClick(Context context, Action action, View mDecorView) {
        String type = action.type;
        String url = action.url;
        String title = action.title;
        int nop = action.nop;

        switch (type) {
            case "scheme":
                handlerScheme(url, title, context,mDecorView);
                break;
            case "web":
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", url);
                if(title != null && !title.equals("")) {
                    bundle.putString("title", title);
                }
                bundle.putInt("nop", nop);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }

    //实名认证入口
    private static void turnToRealName(final Context context,final View mDecorView){
        // Asks the API for account data before opening the real-name screen. flatMap turns a
        // response code of 0 into its data and any other code into an error that carries
        // HttpErrorUtil's message. The request runs on a new thread, and the result is observed on
        // the main thread so that onNext can start an activity and onError can show a snackbar.
        final APIService api = RetrofitUtil.getInstance().getRequestApi();
        api
                .getGeneral()
                .flatMap(new Func1<BaseModel<BusinessGeneral>, Observable<BusinessGeneral>>() {
                    @Override
                    public Observable<BusinessGeneral> call(BaseModel<BusinessGeneral> businessGeneralBaseModel) {
                        Observable<BusinessGeneral> observable;
                        if (businessGeneralBaseModel.code == 0) {
                            observable = Observable.just(businessGeneralBaseModel.data);
                        } else {
                            String errMsg = HttpErrorUtil
                                    .requestError(businessGeneralBaseModel.code, businessGeneralBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BusinessGeneral>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is passed to HttpErrorUtil.checkoutErrCode, logged,
                        // and shown in a snackbar on mDecorView, with 0 passed as the last
                        // argument.
                        HttpErrorUtil.checkoutErrCode(context,e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(BusinessGeneral businessGeneral) {
                        Intent intent = new Intent(context,RealnameActivity.class);
                        // idVerified from the response is passed under the key "statu".
                        intent.putExtra("statu",businessGeneral.idVerified);
                        context.startActivity(intent);
                    }
                });

    }


    /**
     * Removes one leading slash and then matches what is left. For example, "/orders" becomes
     * "orders" and opens the order list, and "" or "/" opens the business home. An unmatched path
     * starts nothing, and a null path throws on startsWith.
     */
    public static void handleBusinessClick(Context context, String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        switch (path) {
            case "":
                context.startActivity(new Intent(context, BusinessActivity.class));
                break;
            case "orders":
                context.startActivity(new Intent(context, OrderListActivity.class));
                break;
            case "services":
                context.startActivity(new Intent(context, MyServicesActivity.class));
                break;
            case "certificates":
                context.startActivity(new Intent(context, CertificateActivity.class));
                break;
        }
    }
}
