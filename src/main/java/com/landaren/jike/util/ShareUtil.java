/*
 * Sends a web-page link card to WeChat through its SDK and puts text on the system clipboard. The
 * title and description arrays are templates that callers pick from; the "nickName" replacement is
 * not done in this class.
 */
package com.landaren.jike.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.avoscloud.chat.base.Constant;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat web-page sharing and clipboard copy. In the titles, "nickName" is replaced by the
 * sharer's name.
 */
public class ShareUtil {
    public static String[] sShareTitles = {
            "nickName邀请你一起来，身边的服务一找就有",
            "nickName在这里找到了靠谱的服务，你也来看看",
            "有事找人帮忙？nickName推荐你来这里"
    };
    public static String[] sShareDescs = {
            "发布任务、找服务，附近的人马上响应",
            "身边的服务商，在线沟通，放心下单",
            "有技能就能接单，空闲时间也能赚钱"
    };

    /**
     * scene 0 shares to a WeChat chat, 1 to Moments.
     */
    public static void shareToWeiXin(Context context, String title, String url, String desc, Bitmap thumb, int scene) {
        // The final true asks the SDK to check the app signature; registering with the app id must
        // happen before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID, true);
        api.registerApp(Constant.WX_APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            // The thumbnail is scaled to 120×120 to keep it small; the bitmap passed in is not
            // changed.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp-based transaction id, so a response can be matched to its request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
    }
}
