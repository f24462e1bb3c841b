/*
 * Shows a bottom sheet of share targets and sends the chosen share. showShare stores the title,
 * text, URL and thumbnail, then builds a grid of three ListData entries. Tapping a WeChat entry
 * calls shareWxWebPage with scene 0 or 1; tapping more opens the system share chooser with the
 * values given to setMoreShare. setMoreShare has to be called before the sheet is used, or the
 * more entry only closes the sheet.
 */
package com.landaren.jike.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class Share {

    private Context mContext;
    private static final String WxAppId = "YOUR_WX_APP_ID";
    private IWXAPI mWxApi;

    /**
     * Set only through setMoreShare; the more entry shares only when moreTitle and moreText are
     * both non-null.
     */
    private Activity activity;
    private String moreMiniType;
    private String moreTitle;
    private String moreText;

    /**
     * Filled by showShare and read when a WeChat entry is tapped.
     */
    private String mShareTitle;
    private String mShareText;
    private String mShareurl;
    private Bitmap mShareImage;

    public Share(Context context) {
        mContext = context;
        initWx();
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);
    }

    /**
     * Creates the WeChat API for WxAppId and registers the app; the constructor calls it, and
     * shareWxWebPage relies on mWxApi being set.
     */
    public void initWx() {
        mWxApi = WXAPIFactory.createWXAPI(mContext, WxAppId, true);
        mWxApi.registerApp(WxAppId);
    }

    public void initBottomSheetDialog() {
        // Grid order follows insertion (wechat, wechatmoments, more), and these type keys are what
        // the click handler matches.
        ArrayList<ListData> listData = new ArrayList<>();
        listData.add(getListData(R.drawable.ico_share_wechat, "微信好友", "wechat"));
        listData.add(getListData(R.drawable.ico_share_moments, "朋友圈", "wechatmoments"));
        listData.add(getListData(R.drawable.ico_share_more, "更多", "more"));
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate
                (R.layout.share_popwindow, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.share_grid);
        ShareAdapter adapter = new ShareAdapter(mContext, listData, R.layout.shard_list_item);
        gridView.setAdapter(adapter);
        // final so the click listener can dismiss it.
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(linearLayout);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListData item = (ListData) parent.getItemAtPosition(position);
                // Types are tested with independent ifs, and the sheet closes after every tap,
                // even when more has nothing to share.
                if (item.type.equals("more") && moreTitle != null && moreText != null) {
                    ShareCompat.IntentBuilder
                            .from(activity)
                            .setType(moreMiniType)
                            .setChooserTitle(moreTitle)
                            .setText(moreText)
                            .startChooser();
                }
                if (item.type.equals("wechat")) {
                    shareWxWebPage(0, mShareTitle, mShareText, mShareurl, mShareImage);

                }
                if (item.type.equals("wechatmoments")) {
                    shareWxWebPage(1, mShareTitle, mShareText, mShareurl, mShareImage);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the resource-lookup ListData constructor, the label is used as given: the second
     * argument becomes text and the third becomes type.
     */
    public ListData getListData(int resourceId, String type, String typed) {
        ListData listData = new ListData();
        listData.icon = mContext.getResources().getDrawable(resourceId);
        listData.text = type;
        listData.type = typed;
        return listData;
    }

    //type  微信的是0,朋友圈的是1
    public void shareWxWebPage(int type, String title, String description,
                               String dataUrl, Bitmap thumbImage) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Only http and https URLs are copied, otherwise webpageUrl stays unset; dataUrl must be
        // non-null or startsWith throws.
        if (dataUrl.startsWith("http://") || dataUrl.startsWith("https://")) {
            webpage.webpageUrl = dataUrl;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = description;
        msg.title = title;
        msg.setThumbImage(thumbImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The transaction tag is the current millisecond count plus webPage, e.g. 1234 gives
        // 1234webPage.
        req.transaction = bindTransaction("webPage");
        req.scene = type;
        mWxApi.sendReq(req);
    }

    /**
     * Two calls in the same millisecond with the same extensionId return equal strings.
     */
    public String bindTransaction(String extensionId) {
        return System.currentTimeMillis() + extensionId;
    }

    public void setMoreShare(Activity activity, String moreMiniType,
                             String moreTitle, String moreText) {
        this.activity = activity;
        this.moreMiniType = moreMiniType;
        this.moreTitle = moreTitle;
        this.moreText = moreText;
    }

    /**
     * Each call overwrites the stored share fields and builds a new sheet rather than reusing the
     * last one.
     */
    public void showShare(String title, String text, String url, Bitmap bitmap) {
        mShareTitle = title;
        mShareText = text;
        mShareurl = url;
        mShareImage = bitmap;
        initBottomSheetDialog();
    }
}
