/*
 * Confirms a phone call with a dialog, starts the call when the user agrees, and reports the
 * user's choice to the server through recordPhone. call builds the dialog, and both buttons end in
 * startPhoneRequest with done set to false or true. startPhoneRequest packs the type, page, flag
 * and optional ids into the request map. The report is sent on a new thread, and its result or
 * error is only logged.
 */
package com.landaren.jike.presenter.seek;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.util.okhttp.RetrofitUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TelePhonyPresenter {

    /**
     * Set only by the two-argument constructor; otherwise it stays false.
     */
    private boolean mHasPermissions;
    private Context mContext;
    private APIService mApi;

    public TelePhonyPresenter(Context context) {
        mContext = context;
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public TelePhonyPresenter(Context context, boolean hasPermissions) {
        this(context);
        mHasPermissions = hasPermissions;
    }

    public void call(final String phone, final String uid, final String sid, final String seekContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打" + phone)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining still records the attempt, with done false.
                        startPhoneRequest("call", "seeklist", false, uid, sid, seekContent);
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL needs the call permission, and the catch below handles the
                        // SecurityException thrown without it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        try {
                            mContext.startActivity(intent);
                        } catch (SecurityException e) {
                            // Without the permission, open the dialer with the number instead.
                            mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                        }
                        // Reported as done even when the dialer opened instead of a direct call.
                        startPhoneRequest("call", "seeklist", true, uid, sid, seekContent);
                    }
                });
        builder.create();
        builder.show();
    }

    public void startPhoneRequest(String type, String page, Boolean done, String uid, String sid, String seekName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("page", page);
        // A null done leaves the key out; true and false become 1 and 0.
        if (done != null) {
            params.put("done", done == true ? 1 : 0);
        }
        HashMap<String, String> stateParams = new HashMap<>();
        if (uid != null) {
            stateParams.put("uid", uid);
        }
        if (sid != null) {
            stateParams.put("sid", sid);
        }
        if (seekName != null) {
            stateParams.put("seek", seekName);
        }
        // The state map is attached only when at least one id is present, e.g. uid "u1" and seek
        // "lamp" give state {uid: u1, seek: lamp} with no sid.
        if (uid != null || sid != null || seekName != null) {
            params.put("state", stateParams);
        }
        // Nothing is returned to the caller, and a failed report is only logged.
        mApi.recordPhone(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<NoDataModel>() {
                    @Override
                    public void call(NoDataModel noDataModel) {
                        Logger.i("record phone");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }
}
