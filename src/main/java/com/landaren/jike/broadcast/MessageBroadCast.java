/*
 * Handles a broadcast carrying an optional memberId extra. When a uid is stored it reopens the IM
 * connection, and it records whether the app is in the foreground. It then starts LoginActivity
 * when no uid exists, the single-chat screen when memberId is present, or HomeActivity otherwise.
 * mMemberId and isAppRun are set in onReceive and read by startSigleChat, so startSigleChat relies
 * on onReceive having run first.
 */
package com.landaren.jike.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.util.AVImClientManager;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 自定义广播接受者
 */
public class MessageBroadCast extends BroadcastReceiver {


    private String mMemberId;

    /**
     * 是否运行
     */
    private boolean isAppRun = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        mMemberId = intent.getStringExtra("memberId");

        if (AppConfig.getInstance().getUid()!=null) {
            //给服务器打开连接
            AVImClientManager.getInstance().open(AppConfig.getInstance().getUid(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e == null) {
                        AVImClientManager.getInstance().setLoginIm(true);
                    }else{
                        AVImClientManager.getInstance().setLoginIm(false);
                    }
                }
            });
        }

        //判断app是否在前台运行
        if(!isAppOnForeground()){
            //app已经不在运行
            isAppRun = false;
        }
        //判断app是否已经登陆过
        if(AppConfig.getInstance().getUid() == null){
            //app没有登陆过,但是im已经登陆
            Logger.e("app没登录，但是im已经登录");
            // The HomeActivity class name goes in the "activity_name" extra, and the return skips
            // the chat and home branches.
            Intent i = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-Activity context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName(context.getPackageName(), HomeActivity.class.getName());
            i.putExtra("activity_name", componentName.getClassName());
            context.startActivity(i);
            return;
        }

        if(mMemberId != null) {
            //可以直接跳转到对话界面
            startSigleChat(context);
        }else{
            //跳转到首页
            Intent i = new Intent(context,HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * 进入聊天界面
     */
    public void startSigleChat(Context context){
        Intent intent = new Intent(context,SigleChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("memberId",mMemberId);
        // "is_run" passes the foreground result computed in onReceive.
        intent.putExtra("is_run",isAppRun);
        context.startActivity(intent);
    }

    /**
     * 判断当前app是否在前台
     * @return
     */
    private boolean isAppOnForeground(){
        boolean isForeground = false;
        // Uses the application context from JiKeApp rather than the context given to onReceive.
        ActivityManager activityManager = (ActivityManager) JiKeApp.getContext().getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = JiKeApp.getContext().getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null) {
            return isForeground;
        }
        // Only a process whose name equals the package name, i.e. the main process, with
        // IMPORTANCE_FOREGROUND counts as foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }
}
