/*
 * Fetches one service by id and pushes its fields into the seek screen. httpGetServiceDetail sends
 * a GET for /services/{sid} and parses the reply into BaseModel<ServiceDetail>. Only when the
 * status check passes and data is present does it reveal the hot, select and area sections and
 * fill every view field. Network errors are only logged. The constructor sets mVolleyUtil, so it
 * must run before any request, and the view is held as a concrete SeekActivity.
 */
package com.landaren.jike.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.seek.ServiceDetail;
import com.landaren.jike.ui.fragment.seek.SeekActivity;
import com.landaren.jike.util.VolleyUtil;

import org.json.JSONObject;

public class ServiceDetailPresenter extends BasePresenter {

    private SeekActivity mSeekView;

    public ServiceDetailPresenter(Context context, SeekActivity seekFragment, View decorView) {

        super(context, decorView);

        mSeekView = seekFragment;
        mVolleyUtil = VolleyUtil.getInstance();
    }

    public void httpGetServiceDetail(String sid) {

        // mContext is passed as the request tag, and the final null is the request body, since a
        // GET sends none.
        mVolleyUtil.ajaxJson(mContext, Request.Method.GET, mStringUtil.strcatGetUrl(String.format("/services/%s", sid), null), new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseModel<ServiceDetail> serviceData = mGsonUtil.parseJsonValue(response, new TypeToken<BaseModel<ServiceDetail>>() {
                });

                ServiceDetail data = serviceData.data;

                // The code treats a true result from requestError as success. A false result or
                // null data skips every view update, so the screen keeps its previous state.
                if (mHttpErrorUtil.requestError(mContext, mDecorView, serviceData.code) && data != null) {

                    mSeekView.showHot();
                    mSeekView.showSelect();
                    mSeekView.showServiceArea();

                    mSeekView.setServiceName(data.name);
                    mSeekView.setServicePay(data.neg, data.price, data.unit);
                    mSeekView.setHotCount(data.visitCt);
                    mSeekView.setSelectCount(data.collCt);
                    // The medal depends only on verifs being non-null, not on its size.
                    mSeekView.setMedal(data.verifs != null);
                    mSeekView.setServiceEvaluateTags(data.tags);
                    mSeekView.setServiceArea(data.area, data.cid, data.geo, data.time);
                    mSeekView.setIntroduce(data.details);
                    // The bottom bar hides only when both chat (_msg) and call (_call) are 0. For
                    // example, _msg=0 and _call=1 keeps it visible, and setCallView then gets the
                    // phone.
                    if (data._msg == 0 && data._call == 0) {
                        mSeekView.setBottomLinear(false);
                    } else {
                        mSeekView.setBottomLinear(true);
                    }
                    mSeekView.setChatView(data._msg, data.uid);
                    mSeekView.setCallView(data._call, data.phone, data.uid, data.sid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the view gets no feedback.
                Log.i("Servicedetail", error.toString());
            }
        }, null);
    }

    public interface ServiceDetailInterface {

    }
}
