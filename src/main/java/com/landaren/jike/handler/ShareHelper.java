/*
 * Builds the share title, body and link for either a service item or a user profile, and passes
 * them to Share with a bitmap. When url is null the bundled share icon is used and the share is
 * shown at once. Otherwise a fixed suffix is appended to the image URL, the bitmap is requested
 * through BitmapUtil.getBitmap2, and the share is built on the UI thread once the request succeeds
 * or fails, with the icon as the fallback. Each link is the configured web URL head, a path and
 * the query string from getShareUrlQuery. The same text reaches both setMoreShare and showShare.
 */
package com.landaren.jike.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.share.Share;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;

import java.util.Random;

public class ShareHelper {
    /**
     * Activity held for the helper's lifetime; it supplies resources and runOnUiThread, and it is
     * the host passed to setMoreShare.
     */
    private Activity mActivity;

    public ShareHelper( Activity activity){
        mActivity = activity;
    }

    /**
     * Shares a service item: the link is webUrlHead + "item/" + sid + ".html" plus the query built
     * for serviceUid, name fills the %s of the title template, and detail is the body. A null url
     * takes the synchronous branch; any other value waits for the image request.
     */
    public void share(final Context context, final String name, final String detail, final String sid,
                      final String serviceUid, final String url) {
        //如果没有图片
        if (url == null){
            // The bundled share icon, read through a cast that requires the drawable resource to
            // be a BitmapDrawable.
            Bitmap imageBitmap = ((BitmapDrawable)mActivity.getResources()
                    .getDrawable(R.drawable.jike_icon_share)).getBitmap();
            // For example, with sid "42" the link ends in "item/42.html", and it is followed by
            // "?" and the query from getShareUrlQuery.
            String shareUrl = AppConfig.getInstance().getWebUrlHead() + "item/" + sid + ".html";
            String query = getShareUrlQuery(serviceUid);
            String title = String.format("你想要的%s - 即刻给你", name);

            Share share = new Share(context);
            // Plain-text variant for the generic share sheet: detail, one space, then the full
            // link with its query.
            share.setMoreShare(mActivity, "text/plain", "分享服务", detail + " " + shareUrl + "?" + query);
            share.showShare(title, detail, shareUrl + "?" + query, imageBitmap);

        }else {
            // Fixed rendition suffix (width 96, height 96, webp) joined to url by strcatImageUrl;
            // sharePerson uses the same string.
            String size = "/1/w/96/h/96/format/webp/interlace/1";
            String img = StringUtil.strcatImageUrl(url, size);

            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mActivity);
            simpleDraweeView.setImageURI(Uri.parse(img));

            // With CallerThreadExecutor the callbacks run on whichever thread delivers the result,
            // so the share itself is posted to the UI thread below.
            DataSource<CloseableReference<CloseableImage>> dataSource = BitmapUtil.getBitmap2(img, mActivity);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(final Bitmap bitmap) {
                        final Bitmap imageBitmap;
                        // A successful request can still deliver a null bitmap; the icon is used
                        // in that case as well.
                        if (bitmap == null){
                            imageBitmap = ((BitmapDrawable)mActivity.getResources()
                                    .getDrawable(R.drawable.jike_icon_share)).getBitmap();
                        }else{
                            // Fresco only keeps the bitmap passed to onNewResultImpl alive during
                            // the callback, so an immutable ARGB_8888 copy is made before it is
                            // used later in the posted Runnable.
                            imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        }

                        // Title and link are built inside the Runnable, so setMoreShare and
                        // showShare run on the main thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String shareUrl = AppConfig.getInstance().getWebUrlHead()
                                        + "item/" + sid + ".html";
                                String query = getShareUrlQuery(serviceUid);
                                String title = String.format("你想要的%s - 即刻给你", name);

                                Share share = new Share(context);
                                share.setMoreShare(mActivity, "text/plain",
                                        "分享服务", detail + " " + shareUrl + "?" + query);
                                share.showShare(title, detail, shareUrl + "?" + query, imageBitmap);

                            }
                        });

                    }

                    // If the request fails, the same item share is built on the UI thread with the
                    // bundled icon.
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap imageBitmap = ((BitmapDrawable)mActivity.getResources()
                                        .getDrawable(R.drawable.jike_icon_share)).getBitmap();
                                String shareUrl = AppConfig.getInstance().getWebUrlHead() + "item/" + sid + ".html";
                                String query = getShareUrlQuery(serviceUid);
                                String title = String.format("你想要的%s - 即刻给你", name);

                                Share share = new Share(context);
                                share.setMoreShare(mActivity, "text/plain", "分享服务",
                                        detail + " " + shareUrl + "?" + query);
                                share.showShare(title, detail, shareUrl + "?" + query, imageBitmap);

                            }
                        });
                    }
                }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Shares a user profile: the link is webUrlHead + "user/" + uid + ".html", and the query is
     * built with uid as shareUid, so js=1 when the current user shares their own profile. company,
     * title, detail and gender only shape the share text.
     */
    public void sharePerson(final Context context, final String company, final String title,
                            final String name, final String detail, final String uid, final int gender,
                            final String url){

        if (url == null){
            Bitmap imageBitmap = ((BitmapDrawable)mActivity.getResources()
                    .getDrawable(R.drawable.jike_icon_share)).getBitmap();
            String shareUrl = AppConfig.getInstance().getWebUrlHead() + "user/" + uid + ".html";
            String query = getShareUrlQuery(uid);

            // If title contains "老板", the nickname is one of four picked at random from title_1
            // (nextInt(4) gives an index from 0 to 3); any other non-null title gets one of two
            // from title_2; a null title gives "".
            String[] title_1 = {"总舵主", "掌柜", "大当家", "BOSS"};
            String[] title_2 = {"巨擎", "红旗手"};
            String n_title;
            if (title == null)  n_title = "";
            else {
                Random random = new Random();
                if (title.contains("老板"))
                    n_title = title_1[random.nextInt(title_1.length)];
                else
                    n_title = title_2[random.nextInt(title_2.length)];
            }

            String n_company = "";
            if (company != null) n_company = company;

            // For example, company "A", nickname "掌柜" and name "B" give "我在「即刻」偶遇A 掌柜 B 速来围观."; a
            // null company leaves a single space after 偶遇.
            String title_share = "我在「即刻」偶遇" + n_company + " " + n_title + " " + name + " 速来围观.";
            String n_detail = detail;
            // A null or empty detail is replaced by a template: gender 1 inserts 男, and any other
            // value, including 0, inserts 女.
            if (detail == null || detail.equals(""))
                n_detail = "幸福来得太突然， 原来" + (gender == 1 ? "男" : "女") + "就在这里";

            Share share = new Share(context);
            share.setMoreShare(mActivity, "text/plain", "分享服务", n_detail + " " + shareUrl + "?" + query);
            share.showShare(title_share, n_detail, shareUrl + "?" + query, imageBitmap);

        } else {

            String size = "/1/w/96/h/96/format/webp/interlace/1";
            String img = StringUtil.strcatImageUrl(url, size);

            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mActivity);
            simpleDraweeView.setImageURI(Uri.parse(img));

            DataSource<CloseableReference<CloseableImage>> dataSource = BitmapUtil.getBitmap2(img, mActivity);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(final Bitmap bitmap) {
                    final Bitmap imageBitmap;
                    if (bitmap == null){
                        imageBitmap = ((BitmapDrawable)mActivity.getResources()
                                .getDrawable(R.drawable.jike_icon_share)).getBitmap();
                    }else{
                        // Copied for the same reason as in share: the delivered bitmap is only
                        // valid during this callback.
                        imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }

                    // The url==null branch is repeated here on the UI thread, with the fetched or
                    // fallback bitmap.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String shareUrl = AppConfig.getInstance().getWebUrlHead() + "user/" + uid + ".html";
                            String query = getShareUrlQuery(uid);

                            String[] title_1 = {"总舵主", "掌柜", "大当家", "BOSS"};
                            String[] title_2 = {"巨擎", "红旗手"};
                            // Starts as "" so that a null title leaves the nickname empty; the
                            // Random is created either way.
                            String n_title = "";
                            Random random = new Random();
                            if (title != null) {
                                if (title.contains("老板"))
                                    n_title = title_1[random.nextInt(title_1.length)];
                                else
                                    n_title = title_2[random.nextInt(title_2.length)];
                            }

                            String n_company = "";
                            if (company != null) n_company = company;

                            String title_share = "我在「即刻」偶遇" + n_company + " " + n_title + " " + name +" 速来围观.";
                            String n_detail = detail;
                            if (detail == null || detail.equals(""))
                                n_detail = "幸福来得太突然， 原来" + (gender == 1 ? "男" : "女") + "就在这里";

                            Share share = new Share(context);
                            share.setMoreShare(mActivity, "text/plain", "分享服务", n_detail + " " + shareUrl + "?" + query);
                            share.showShare(title_share, n_detail, shareUrl + "?" + query, imageBitmap);

                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // On a failed fetch the same profile text is built, and the bundled icon is
                    // loaded just before showShare.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String shareUrl = AppConfig.getInstance().getWebUrlHead() + "user/" + uid + ".html";
                            String query = getShareUrlQuery(uid);

                            String[] title_1 = {"总舵主", "掌柜", "大当家", "BOSS"};
                            String[] title_2 = {"巨擎", "红旗手"};
                            String n_title = "";
                            Random random = new Random();
                            if (title != null) {
                                if (title.contains("老板"))
                                    n_title = title_1[random.nextInt(title_1.length)];
                                else
                                    n_title = title_2[random.nextInt(title_2.length)];
                            }

                            String n_company = "";
                            if (company != null) n_company = company;

                            String title_share = "我在「即刻」偶遇" + n_company + " " + n_title + " " + name + " 速来围观.";
                            String n_detail = detail;
                            if (detail == null || detail.equals(""))
                                n_detail = "幸福来得太突然， 原来" + (gender == 1 ? "男" : "女") + "就在这里";

                            Share share = new Share(context);
                            share.setMoreShare(mActivity, "text/plain", "分享服务", n_detail + " " + shareUrl + "?" + query);

                            Bitmap imageBitmap = ((BitmapDrawable) mActivity.getResources()
                                    .getDrawable(R.drawable.jike_icon_share)).getBitmap();
                            share.showShare(title_share, n_detail, shareUrl + "?" + query, imageBitmap);
                        }
                    });
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Builds the tracking query. It starts with ju=<current uid>, or jg=<gid> when no uid is set,
     * then always adds &jp=a&jf=ab, then &js=1 or &js=0. For example, uid "7" and shareUid "7"
     * give "ju=7&jp=a&jf=ab&js=1". With no uid the result is "jg=<gid>&jp=a&jf=ab&js=0", because
     * shareUid.equals(null) is false. shareUid must be non-null, since equals is called on it, and
     * getUser() must return a user.
     */
    public String getShareUrlQuery(String shareUid) {
        String query = "";
        String uid = UserManager.getInstance().getUser().getUid();
        if(uid != null) {
            query += "ju=" + uid;
        } else {
            query += "jg=" + AppConfig.getInstance().getGid();
        }

        query += "&jp=a";
        query += "&jf=ab";

        if (shareUid.equals(uid)) {
            query += "&js=1"; //为自己的服务
        } else {
            query += "&js=0";
        }

        return query;
    }
}
