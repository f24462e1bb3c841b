/*
 * Completes a new user's profile. The constructor asks for an upload token by callback.
 * httpPatchProfile checks nickname and gender, PATCHes them to /account/profile, and copies the
 * returned values into the in-memory app user and the matching locally stored Profile. It then
 * opens the screen the view names, finishes the current screen and uploads the chosen photo as the
 * avatar. mQiniuUpToken stays null until the token callback runs.
 */
package com.landaren.jike.presenter.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.IAjaxRequestListener;
import com.landaren.jike.domain.account.Account;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CreateUserPresenter extends BasePresenter {
    //定义属性
    private CreateUserInterface mCreateUserView;
    /**
     * Written only by the token callback in the constructor and read when the avatar upload
     * starts.
     */
    private String mQiniuUpToken;//存储七牛上传的token
    private QiNiuUtil mQiniuUtil;// QiniuUtil 为七牛云上传文件的工具类

    /**
     * Implemented by the screen; getStartActivity returns a class name for setClassName, or null
     * or empty to open nothing.
     */
    public interface CreateUserInterface {
        //3个方法
        String getStartActivity();//获取跳转界面
        Bitmap getPhotoBitmap();//获取图片
        void finishActivity();//完成活动
    }

    public CreateUserPresenter(Context context, CreateUserInterface createUserInterface,
                               View decorView) {
        super(context, decorView);
        mCreateUserView = createUserInterface;
        mQiniuUtil = QiNiuUtil.getInstance();//实例Qiniu工具
        // Asked for at construction, so the token can arrive while the user fills in the form; no
        // request waits for it.
        mQiniuUtil.requestUpToken(mContext, new QiNiuUtil.QiniuTokenListener() {
            @Override
            public void getToken(String token) {
                mQiniuUpToken = token;//获取token
            }
        });
    }

    /*name:httpPatchProfile
       param:nickname, gender
       function:PATCH提交服务器用户信息
    */
    public void httpPatchProfile(String nickname, int gender) {
        //1 提交参数
        HashMap<String, Object> params = new HashMap<>();
        // The map is built before the check but sent only when nickname is not empty and gender is
        // not 0; otherwise a fill-in prompt appears and nothing is sent. Gson turns it into JSON
        // such as {"nickname":"Amy","gender":1}, and the key order may vary.
        params.put("nickname", nickname);//参数昵称
        params.put("gender", gender);//性别

        //2 判断提交信息是否填了
        if (!"".equals(nickname) && gender != 0) {
            //2.1 转换为json提交
            String paramsJson = mGson.toJson(params);//实例化，转换成json格式存入
            //2.2 实例化一个用户类
            Account user = new Account();
            //2.3 发起网络操作，请求数据
            user.ajaxRequest(mContext, Request.Method.PATCH, mStringUtil.bindUrl
                            ("/account/profile"),
                    new IAjaxRequestListener() {
                        //重写回调的两个函数：操作成功，操作失败
                        @Override
                        public void requestSuccess(JSONObject object) {
                            //操作成功
                            //3 解析返回信息
                            BaseModel<Account> modelUpdateUser = mGsonUtil.parseJsonValue(
                                    object, new TypeToken<BaseModel<Account>>() {
                            });

                            // An invalid code or null data shows a failure message and returns
                            // before any in-memory or local data changes.
                            Account data = modelUpdateUser.data;//网络数据

                            //4 验证是否正确
                            if (!mHttpErrorUtil.requestError(mContext, mDecorView,
                                    modelUpdateUser.code)
                                    || data == null) {
                                //信息错误
                                SnackbarUtil.getInstance().make(mDecorView, "登陆失败", 0);
                                return;
                            }
                            //5 信息正确
                            //5.1 保存数据类实例化
                            Profile userTemp = null;
                            // uid comes from the in-memory app user; when it is null no local row
                            // is looked up, and only the in-memory user is updated.
                            String uid = JiKeApp.getInstance().user.getUid();//获取用户id
                            // If several local rows share the uid, only the first one is updated.
                            if (uid != null) {
                                //uid不为空
                                List<Profile> users =
                                        Profile.where("uid=?", uid).find(Profile.class);
                                //从本地数据库查找是否已有该用户
                                if (users != null && users.size() > 0) {
                                    //有
                                    userTemp = users.get(0);
                                }
                            }


                            //5.2  对服务器返回的数据过滤
                            if (data.profile != null) {
                                // These locals shadow the method parameters and take the server's
                                // values, not the submitted ones. A null nickname or a gender of 0
                                // is skipped, so the earlier value stays.
                                String nickname = data.profile.nickname;
                                int gender = data.profile.gender;

                                if (nickname != null) {
                                    JiKeApp.getInstance().user.setNickname(nickname);//用户昵称
                                    if (userTemp != null) {
                                        userTemp.setNickname(nickname);
                                    }
                                }
                                if (gender != 0) {
                                    JiKeApp.getInstance().user.setGender(gender);
                                    if (userTemp != null) {
                                        userTemp.setGender(gender);
                                    }
                                }
                                // save runs once after both fields are applied, and only if a
                                // local row was found.
                                if (userTemp != null) {
                                    userTemp.save();//存储到本地
                                }
                            }

                            //6 跳转界面
                            if (mCreateUserView.getStartActivity() == null ||
                                    "".equals(mCreateUserView.getStartActivity())) {
                                //没有要跳转的界面
                            } else {
                                //打开指定界面
                                Intent it = new Intent();
                                // getStartActivity is read again here, so it must return the same
                                // non-empty class name it returned in the check above.
                                it.setClassName(mContext, mCreateUserView.getStartActivity());
                                mContext.startActivity(it);//当前activity开启被保存的activity
                            }
                            // The view is finished before the avatar upload below, which still
                            // calls getPhotoBitmap on it, so that method must keep returning the
                            // bitmap afterwards. The upload runs only with a bitmap and a
                            // non-empty uid. It stores the file under the uid with the "avatar"
                            // key and passes mQiniuUpToken, which is null if the token callback
                            // has not run.
                            mCreateUserView.finishActivity();//关闭当前界面

                            //7 上传头像到七牛服务器
                            if (mCreateUserView.getPhotoBitmap() != null &&
                                    JiKeApp.getInstance().user.getUid() != null &&
                                    !"".equals(JiKeApp.getInstance().user.getUid())) {
                                //uid有效
                                //7.1 上传头像
                                mQiniuUtil.upLoadFileWithId(mCreateUserView.getPhotoBitmap(),
                                        JiKeApp.getInstance().user.getUid(),
                                        "avatar", mQiniuUpToken);
                            }
                        }

                        // A network failure is logged and a message is shown. The screen stays
                        // open.
                        @Override
                        public void requestFailed(VolleyError volleyError) {
                            //网络操作失败
                            Log.i("text", volleyError.toString());
                            // Nothing local has changed at this point, and each call rebuilds
                            // params, so calling again resends the same values.
                            SnackbarUtil.getInstance().make(mDecorView, "网络连接失败", 0);
                        }
                    }, paramsJson);
        } else {
            //没提交信息
            SnackbarUtil.getInstance().make(mDecorView, "请填写信息", 0);
        }
    }
}
