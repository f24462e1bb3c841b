/*
 * Handles broadcasts with action "com.landaren.jike.receive" by parsing the JSON stored under the
 * "com.avos.avoscloud.Data" extra. When NotificationUtil.pushContains() is false it shows a
 * notification, queues an unread AVIMMessage and increments push_count in AppConfig. In every
 * parsed case it posts a PushEvent on EventBus and saves a PushMessage locally. showNotification
 * loads the avatar through Fresco and shows the notification once the image decodes, or shows it
 * immediately without an icon when no URL can be built.
 */
package com.landaren.jike.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.event.PushEvent;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Read once when the class is initialized, so a URL saved later is not picked up.
     */
    private static String mNotifyAvatar = AppConfig.getInstance().getNotifyAvatarUrl();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();  //获得通知名
        // Comparing with the constant first means a null action simply fails the check.
        if ("com.landaren.jike.receive".equals(action)) {  //判断是否是推送消息的广播
            if (intent.getExtras() != null) {
                try {
                    // Every key below is read with a throwing getter, so a missing field raises
                    // JSONException. That skips the notification, the event and the save together.
                    JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                    Logger.d("推送消息" + json.toString());
                    String message = json.getString("alert");//获得提示语
                    String type = json.getString("type"); //获得type类型
                    JSONObject jsonObject = json.getJSONObject("extras");//获取 "extras" 里的Push数据
                    int extrasType = jsonObject.getInt("type");//根据type内容来判断是什么类型的系统消息
                    long time = jsonObject.getLong("time"); //获得Push消息的时间
                    String text = jsonObject.getString("text"); //获取文本内容
                    String from = jsonObject.getString("from"); //获取发送消息的对象

                    if (!NotificationUtil.getInstance().pushContains()){
                        //拿到Push消息后直接显示到通知栏
                        showNotification("即刻小助手",mNotifyAvatar,message);
                        //将获取到的数据封装成消息加入未读消息集合
                        AVIMMessage avimMessage = new AVIMMessage();
                        avimMessage.setContent(text);
                        avimMessage.setTimestamp(time);
                        // Uses the fixed conversation id "0" rather than one from the payload.
                        avimMessage.setConversationId("0");
                        avimMessage.setFrom(from);
                        JiKeApp.getInstance().unReadMessages.add(avimMessage);
                        //给sp里面的push_count值加1
                        String appCount = AppConfig.getInstance().getPushCount();
                        // The counter is stored as a string: null becomes "1", and "4" becomes
                        // "5". parseInt requires the stored value to be numeric.
                        if (appCount == null){
                            AppConfig.getInstance().saveConfig("push_count","1");
                        }else{
                            AppConfig.getInstance().saveConfig("push_count",(Integer.parseInt(appCount))+1+"");
                        }
                    }
                    // Posted whether or not the notification branch ran.
                    EventBus.getDefault().post(new PushEvent(text,time));

                    // 创建一个PushMessage对象（本地数据库保存的实体）
                    PushMessage pushMessage = new PushMessage();
                    //向本地数据库存储数据
                    pushMessage.setType(type);
                    pushMessage.setExtrasType(extrasType);
                    pushMessage.setTimestamp(time);
                    pushMessage.setText(text);
                    pushMessage.setMessageFrom(from);
                    // Persists the top-level "type" alongside extrasType and the fields from
                    // "extras".
                    pushMessage.save();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 在接收到消息的时候显示通知栏
     * @param nickName 通知的标题
     * @param notifyAvatar 通知的头像地址
     * @param content 通知的内容
     */
    public void showNotification(String nickName,String notifyAvatar ,String content){

        Intent intent = new Intent(JiKeApp.getInstance().getApplicationContext(), PushActivity.class);
        if (notifyAvatar!=null){
            String urlParams = null;
            // Without display metrics no size suffix is added, so the avatar URL is requested
            // unsized.
            if(MetricUtil.getInstance().getmMetrics()!=null) {
                urlParams = String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(40));
            }else{
                urlParams = null;
            }

            String uriStr = StringUtil.strcatImageUrl(notifyAvatar,urlParams);
            if (uriStr!=null) {
                Uri uri = Uri.parse(uriStr);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true)
                        .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
                        JiKeApp.getInstance().getApplicationContext());
                // CallerThreadExecutor runs the callback on the thread that delivers the result.
                // Because onFailureImpl is empty, a failed avatar load shows no notification.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        // The bitmap parameter is @Nullable and is passed on as is.
                        NotificationUtil.getInstance().showNotification(nickName,bitmap,content, intent,"100");
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                    }
                }, CallerThreadExecutor.getInstance());
            }else {
                // When no URL can be built, the notification is shown at once without an icon.
                NotificationUtil.getInstance().showNotification(nickName, null, content, intent,"100");
            }
        }else {
            NotificationUtil.getInstance().showNotification(nickName, null, content, intent,"100");
        }
    }
}
