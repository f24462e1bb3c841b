/*
 * Checks the form input for a new task, builds a JSON body and POSTs it to the tasks endpoint
 * through the shared Volley helper. When the response succeeds, it opens the home screen and
 * closes the release screen through the view interface. If the view also holds a photo and the
 * server returned a task id, it then uploads that photo keyed by the id. The constructor asks for
 * the upload token, and the response callback later reads the stored value. Failed checks and
 * network errors are shown as Snackbars on the view's decor view.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.Task;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.VolleyUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReleaseTaskPresenter extends BasePresenter {
    /**
     * The view supplies the decor view for messages, the photo to upload and the hook that closes
     * the screen.
     */
    private ReleaseTaskInterface mReleaseTaskView;
    private VolleyUtil mVolleyUtil;
    /**
     * Set asynchronously by the token callback in the constructor and null until that callback
     * runs; the photo upload passes whatever value it holds at that moment.
     */
    private String mQiNiuUpToken;

    public ReleaseTaskPresenter(Context context, ReleaseTaskInterface releaseTaskInterface, View decorView) {
        super(context, decorView);
        this.mReleaseTaskView = releaseTaskInterface;

        mVolleyUtil = VolleyUtil.getInstance();
        QiNiuUtil.getInstance().requestUpToken(mContext, new QiNiuUtil.QiniuTokenListener() { // 获取七牛token
            @Override
            public void getToken(String token) {
                mQiNiuUpToken = token;
            }
        });
    }

    /**
     * 发布一个需求.
     *
     * @param desc    服务名称.
     * @param fee     服务费用.
     * @param limit   过期时间.
     * @param lt      有效期.
     * @param address 目标位置.
     * @param geo     地理位置.
     * @param remarks 备注信息.
     * @param neg     是否协商费用.
     */
    public void requestPostTask(String desc, String fee, long limit, int lt, Address address, Double[] geo, String remarks, boolean neg) {
        HashMap<String, Object> params = new HashMap<>();

        // The checks run in order and stop at the first failure, so only one message is shown. A
        // fee is required only when the fee is not negotiable, and the time is rejected only when
        // both limit and lt are zero.
        if (desc == null) {
            SnackbarUtil.getInstance().make(mReleaseTaskView.getDecorView(), "请填写服务名称", Snackbar.LENGTH_LONG);
        } else if (!neg && "".equals(fee)) {
            SnackbarUtil.getInstance().make(mReleaseTaskView.getDecorView(), "请填写服务费用", Snackbar.LENGTH_LONG);
        } else if (limit == 0 && lt == 0) {
            SnackbarUtil.getInstance().make(mReleaseTaskView.getDecorView(), "请选择时间", Snackbar.LENGTH_LONG);
        } else {

            params.put("desc", desc);
            params.put("limit", limit);
            params.put("lt", lt);

            // An empty fee, which is allowed when neg is true, leaves the key out of the body and
            // is never parsed as a number.
            if (fee != null && !"".equals(fee)) {
                // The fee is sent in hundredths, so "12" becomes 1200 and "12.5" becomes 1250.
                params.put("fee", (int) Math.round(Double.parseDouble(fee) * 100));
            }

            // The address is sent as a nested object of its five string fields, and a null address
            // omits the key.
            if (address != null) {
                HashMap<String, String> addressParams = new HashMap<>();
                addressParams.put("province", address.province);
                addressParams.put("city", address.city);
                addressParams.put("district", address.district);
                addressParams.put("street", address.street);
                addressParams.put("details", address.details);

                params.put("address", addressParams);
            }

            if (geo != null) {
                params.put("geo", geo);
            }

            if (remarks != null && !"".equals(remarks)) {
                params.put("remarks", remarks);
            }

            // The negotiation flag is sent as 1 or 0 rather than as a JSON boolean.
            params.put("neg", neg ? 1 : 0);

            final String jsonParams = mGson.toJson(params);

            mVolleyUtil.ajaxJson(mContext, Request.Method.POST, mStringUtil.bindUrl("/tasks"), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    BaseModel<Task> taskModel = mGsonUtil.parseJsonValue(response, new TypeToken<BaseModel<Task>>() {
                    });
                    Task data = taskModel.data;
                    // Continues only when the error helper accepts the response code and the body
                    // carries a task.
                    if (mHttpErrorUtil.requestError(mContext, mDecorView, taskModel.code) && data != null) {

                        Intent intent = new Intent(mContext, HomeActivity.class);
                        mContext.startActivity(intent);
                        mReleaseTaskView.finishActivity();

                        // The photo is uploaded after creation because it is stored under the task
                        // id the server assigns.
                        if (null != mReleaseTaskView.getPhotoBitmap() && data.tid != null && !"".equals(data.tid)) {
                            QiNiuUtil.getInstance().upLoadFileWithId(mReleaseTaskView.getPhotoBitmap(), data.tid, "task", mQiNiuUpToken);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("Test", error.toString());
                    // The failure message is the only feedback, and the form stays open so it can
                    // be sent again.
                    SnackbarUtil.getInstance().make(mReleaseTaskView.getDecorView(), "发布失败，请稍后重试", Snackbar.LENGTH_LONG);
                }
            }, jsonParams);


        }
    }

    /**
     * Implemented by the release screen that owns the form.
     */
    public interface ReleaseTaskInterface {
        View getDecorView();

        Bitmap getPhotoBitmap();

        void finishActivity();
    }

}
