/*
 * Builds the header row of a home-page section and reloads the section's content when its change
 * button is tapped. initStyleHeadView picks a layout from multiItem.head.style and inserts it at
 * index 0 of the given LinearLayout. setDataToStyleHeadView must then get that same view, because
 * it looks up the child ids that this style's layout defines. For the HEAD_SIM_CHG style, a tap
 * goes to handleChangeClick. It requests the section from the server, parses the returned array
 * into the bean type for the section's style, stores it in multiItem.content and passes the item
 * to the matching section view's setData. Server and network errors are shown as snackbars
 * anchored on the header view.
 */
package com.landaren.jike.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.views.HomeBizSerEvalView;
import com.landaren.jike.adapter.home.views.HomeBizSerFullimgView;
import com.landaren.jike.adapter.home.views.HomeBizSupSerView;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.domain.home.model.HomeBizFullImgBean;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.util.ArrayUtils;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.okhttp.RetrofitStringUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeViewHandle {

    public static final String TASK_SQUARE_STR = "task_square";
    public static final String TASK_RELEASE_STR = "task_release";
    public static final String TASK_ACCEPTS_STR = "task_accepts";
    public static final String ORDERS_STR = "orders";
    public static final String ORDERS_ACCEPTS_STR = "orders_accepts";
    public static final String UNREAD_MESSAGE_STR = "unread_message";

    public static final String BANNER_STR = "banner";
    public static final String HUB_STYLE_BANNER_DEF_STR = "BANNER_DEF";
    public static final String HUB_STYLE_BANNER_L_N_STR = "BANNER_L_N";
    public static final String HUB_STYLE_KLOTSKI_L_STR = "KLOTSKI_L";//小拼图左
    public static final String HUB_STYLE_KLOTSKI_R_STR = "KLOTSKI_R";//小拼图右
    public static final String HUB_STYLE_SCROLL_CATE_STR = "SCROLL_CATE";
    public static final String HUB_STYLE_SCROLL_SER_STR = "SCROLL_SER";
    public static final String HUB_STYLE_SCROLL_BLK_STR = "SCROLL_BLK";
    /**
     * The three BIZ_ styles are the only section styles handleChangeClick can reload; for any
     * other style the reply is parsed but the section is left as it was.
     */
    public static final String HUB_STYLE_BIZ_SUP_SER_STR = "BIZ_SUP_SER";
    public static final String HUB_STYLE_BIZ_SER_EVAL_STR = "BIZ_SER_EVAL";
    public static final String HUB_STYLE_BIZ_SER_FULLIMG_STR = "BIZ_SER_FULLIMG";
    public static final String HUB_STYLE_TIPS_DEF_STR = "TIPS_DEF";

    /**
     * These header styles are read from multiItem.head.style. Each one picks a layout in
     * initStyleHeadView and a binding branch in setDataToStyleHeadView.
     */
    public static final String HUB_STYLE_HEAD_HEAD_SIM_MORE = "HEAD_SIM_MORE";
    public static final String HUB_STYLE_HEAD_HEAD_SIM_CHG = "HEAD_SIM_CHG";
    public static final String HUB_STYLE_HEAD_HEAD_SIM = "HEAD_SIM";
    public static final String HUB_STYLE_HEAD_HEAD_DIV = "HEAD_DIV";


    /**
     * Created on the first getInstance call and rebuilt whenever a different context is passed,
     * so inflates and clicks use the current screen.
     */
    private static HomeViewHandle INSTANCE;
    /**
     * getInstance compares this field by reference. It is also the context for inflating layouts,
     * handling clicks and getting the BIZ_SUP_SER and BIZ_SER_FULLIMG section views.
     */
    private final Context mContext;

    /**
     * Maps the section data array returned by the change request onto bean arrays.
     */
    private Gson mGson;

    private HomeViewHandle(Context context) {
        mContext = context;
        mGson = new Gson();
    }

    /**
     * The instance is reused only when the very same Context object is passed again. For example,
     * calls with A, then B, then A again create three instances.
     */
    public static HomeViewHandle getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeViewHandle(context);
        }
        return INSTANCE;
    }

    /**
     * Inflates the header layout for the style and adds it first in rootView, so it sits above any
     * content already there. An unknown style returns null and adds nothing. multiItem.head and
     * its style must be non-null, because switching on a null String throws NullPointerException.
     */
    public View initStyleHeadView(LinearLayout rootView, MultiItemBean multiItem) {
        View view = null;
        switch (multiItem.head.style) {
            case HUB_STYLE_HEAD_HEAD_DIV:
                view = View.inflate(mContext, R.layout.home_style_head_div, null);
                break;
            case HUB_STYLE_HEAD_HEAD_SIM_CHG://有换一换按钮
                view = View.inflate(mContext, R.layout.home_style_head_chg, null);
                break;
            case HUB_STYLE_HEAD_HEAD_SIM_MORE://有更多按钮的
                view = View.inflate(mContext, R.layout.home_style_head_more, null);
                break;
            case HUB_STYLE_HEAD_HEAD_SIM://简单标题
                view = View.inflate(mContext, R.layout.home_style_head_sim, null);
                break;
            default:
                break;
        }
        if (view != null) {
            rootView.addView(view, 0);
        }
        return view;
    }

    /**
     * Fills a header inflated for the same style. A null head returns early. Any exception, such
     * as from a null view or a child id missing from the layout, is swallowed, so the header can
     * be left partly filled.
     */
    public void setDataToStyleHeadView(View view, MultiItemBean multiItem) {
        if (multiItem.head == null) {
            return;
        }
        try {
            switch (multiItem.head.style) {
                case HUB_STYLE_HEAD_HEAD_DIV:
                    final TextView tv_en = (TextView) view.findViewById(R.id.tv_en);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    // The English subtitle follows a middle dot; for example, en "Service" is
                    // shown as " · Service".
                    tv_en.setText(" · " + multiItem.head.en);
                    tv_title.setText(multiItem.head.title);
                    break;
                case HUB_STYLE_HEAD_HEAD_SIM_MORE://有更多按钮的
                    TextView tv_title_more = (TextView) view.findViewById(R.id.tv_title);
                    LinearLayout ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
                    tv_title_more.setText(multiItem.head.title);
                    ll_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // multiItem.head.action is read when the tap happens, not when the
                            // listener is set.
                            UrlSchemeHandler.handleActionClick(mContext, multiItem.head.action, view);
                        }
                    });
                    break;
                case HUB_STYLE_HEAD_HEAD_SIM_CHG://有换一换按钮（换一换对应请求分区接口）
                    TextView tv_title_chg = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_chg = (TextView) view.findViewById(R.id.tv_chg);
                    tv_title_chg.setText(multiItem.head.title);
                    tv_chg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap starts a new request, including taps made before an earlier
                            // reply has arrived.
                            handleChangeClick(view, multiItem, mContext);
                        }
                    });
                    break;
                case HUB_STYLE_HEAD_HEAD_SIM://简单标题
                    TextView tv_title_sim = (TextView) view.findViewById(R.id.tv_title);
                    tv_title_sim.setText(multiItem.head.title);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            //数据或视图异常时忽略
        }
    }

    /**
     * Requests fresh content with getHubSection(spu, style). spu comes from the header's action,
     * and style is the section's own style, not the header's. multiItem.head.action must be
     * non-null, or this throws before any request is sent. The reply body is JSON with an integer
     * code; code 0 means data holds the array to parse. The view argument only anchors snackbars;
     * the new content reaches the screen through the section view's setData.
     */
    private void handleChangeClick(final View view, final MultiItemBean multiItem, final Context context) {
        String style = multiItem.style;
        String spu = multiItem.head.action.spu;
        RetrofitStringUtil
                .getInstance()
                .getRequestApi()
                .getHubSection(spu, style)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // isSuccessful covers only HTTP 2xx. A 2xx reply can still carry a
                        // non-zero code, and then the body's msg is shown.
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = null;
                            try {
                                // A body that is not JSON, or that lacks code or data, throws
                                // JSONException. The exception is only printed, so nothing on
                                // screen changes.
                                jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // The array is turned back into a string so that Gson can map
                                    // it onto the bean array type for this style.
                                    String json = data.toString();
                                    switch (multiItem.style) {
                                        case HUB_STYLE_BIZ_SUP_SER_STR:
                                            HomeBizSerBean[] homeBizSerBeen = mGson.fromJson(json, HomeBizSerBean[].class);
                                            // content is replaced before setData is called, so the
                                            // section view redraws from the new list.
                                            multiItem.content = ArrayUtils.arraysToArrayList(homeBizSerBeen);
                                            HomeBizSupSerView.getInstance(mContext).setData(multiItem);
                                            break;
                                        case HUB_STYLE_BIZ_SER_EVAL_STR:
                                            HomeBizEvalBean[] homeBizEvalBeen = mGson.fromJson(json, HomeBizEvalBean[].class);
                                            multiItem.content = ArrayUtils.arraysToArrayList(homeBizEvalBeen);
                                            HomeBizSerEvalView.getInstance(context).setData(multiItem);
                                            break;
                                        case HUB_STYLE_BIZ_SER_FULLIMG_STR:
                                            HomeBizFullImgBean[] homeBizFullImgBeen = mGson.fromJson(json, HomeBizFullImgBean[].class);
                                            multiItem.content = ArrayUtils.arraysToArrayList(homeBizFullImgBeen);
                                            HomeBizSerFullimgView.getInstance(mContext).setData(multiItem);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    SnackbarUtil.getInstance().make(view, jsonObject.getString("msg"), 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // For a non-2xx reply the raw error body text is shown; an
                                // IOException while reading it is only printed.
                                SnackbarUtil.getInstance().make(view, response.errorBody().string(), 0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Covers network failures and exceptions thrown while making the call; the
                        // throwable's message is shown as is.
                        SnackbarUtil.getInstance().make(view, t.getMessage(), 0);
                    }
                });
    }


}
