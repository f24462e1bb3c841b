/*
 * A screen of buttons, each of which runs one app feature. The buttons open other activities and
 * dialogs, sign up and log in with the chat backend, pick and upload an avatar, and send address,
 * task, service, channel, user and location requests built from fixed sample values. initProvider
 * copies the providers and DialogManager from the ContextManager singleton into fields.
 * setListeners routes every button to onClick, which dispatches on the view id to a small helper.
 * Provider requests pass this activity as their AccessListener, so their replies all return
 * through onResponse, which picks a branch by request URL. The image picker reports back through
 * onActivityResult, which then starts the avatar upload.
 */
package com.landaren.jike.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.LogUtil;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.chat.service.CacheService;
import com.avoscloud.chat.service.UserService;
import com.avoscloud.chat.util.NetAsyncTask;
import com.avoscloud.chat.util.Utils;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.model.request.AddAddressRequest;
import com.landaren.jike.model.request.DeleteServiceRequest;
import com.landaren.jike.model.request.TaskRequest;
import com.landaren.jike.model.request.UpdateAddressRequest;
import com.landaren.jike.model.request.UpdateTaskRequest;
import com.landaren.jike.model.request.UpdateUserLocationRequest;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.AddressProvider;
import com.landaren.jike.provider.ChannelProvider;
import com.landaren.jike.provider.ServiceProvider;
import com.landaren.jike.provider.TaskProvider;
import com.landaren.jike.provider.UserProvider;
import com.landaren.jike.ui.activity.AboutActivity;
import com.landaren.jike.ui.activity.ExploreActivity;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.activity.PersonActivity;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.ui.activity.entry.SplashActivity;
import com.landaren.jike.ui.activity.guide.CompleteInfoActivity;
import com.landaren.jike.ui.activity.service.MyServiceActivity;
import com.landaren.jike.ui.activity.service.ServicePatternActivity;
import com.landaren.jike.ui.activity.task.TaskActivity;
import com.landaren.jike.ui.activity.task.TaskNewAddressActivity;
import com.landaren.jike.ui.fragment.dialog.AlternativeDialog;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.ChoicesDialog;
import com.landaren.jike.ui.fragment.dialog.DatePickerDialog;
import android.util.Log;
import com.squareup.okhttp.Request;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class TestActivity extends BaseActivity implements AccessListener {

    /**
     * These provider and manager fields are filled by initProvider and dereferenced by the click
     * helpers below, so they must be set before any button is pressed.
     */
    ServiceProvider serviceProvider;
    ChannelProvider channelProvider;
    TaskProvider taskProvider;
    AddressProvider addressProvider;
    UserProvider userProvider;
    DialogManager dialogManager;
    MaterialSpinner mSpinner;
    /**
     * Phone number field read by login(). Its trimmed text is used as both the account phone
     * number and the password.
     */
    EditText login_tel;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout has to be set before findViewById and getViewById, because those lookups
        // search the content view.
        setContentView(R.layout.activity_test);
        login_tel=(EditText)findViewById(R.id.login_tel);
        resultTv=(TextView)getViewById(R.id.tv_result);
        String[] ITEMS = new String[20];
        // Labels are one-based: i=0 gives "Item 1" and i=19 gives "Item 20".
        for (int i = 0; i < ITEMS.length; i++) ITEMS[i] = "Item " + String.valueOf(i+1);

        // Closed rows use row_spn and the open dropdown uses row_spn_dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_spn, ITEMS);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
    }

    /**
     * This method is public and takes a View, the shape Android requires for a method named in a
     * layout's onClick attribute.
     */
    public void goTaskNewActivity(View v) {
        startActivity(TaskNewAddressActivity.class);
    }

    @Override
    protected void initProvider() {
        // Every provider and the DialogManager come from the same ContextManager singleton, looked
        // up by class.
        ContextManager cm=ContextManager.getInstance();
        userProvider=cm.get(UserProvider.class);
        addressProvider=cm.get(AddressProvider.class);
        taskProvider=cm.get(TaskProvider.class);
        serviceProvider=cm.get(ServiceProvider.class);
        channelProvider=cm.get(ChannelProvider.class);
        dialogManager=cm.get(DialogManager.class);
    }


    public void goCompleteInfoActivity(View v) {
        startActivity(CompleteInfoActivity.class);
    }

    @Override
    protected void setListeners() {
        // Every view registered here sends its click to onClick below. A new button needs both a
        // line here and a matching case there; without the case, its click falls into the empty
        // default.
        getViewById(R.id.collapsing_toolbar).setOnClickListener(this);
        getViewById(R.id.goPhone).setOnClickListener(this);
        getViewById(R.id.guide).setOnClickListener(this);
        getViewById(R.id.tv_about).setOnClickListener(this);
        getViewById(R.id.servicePattern).setOnClickListener(this);
        getViewById(R.id.delete_dialog).setOnClickListener(this);
        getViewById(R.id.explore).setOnClickListener(this);
        getViewById(R.id.basic).setOnClickListener(this);
        getViewById(R.id.person).setOnClickListener(this);
        getViewById(R.id.my_service).setOnClickListener(this);
        getViewById(R.id.progressBar).setOnClickListener(this);
        getViewById(R.id.upload_user).setOnClickListener(this);
        getViewById(R.id.dialog).setOnClickListener(this);
        getViewById(R.id.wheelview).setOnClickListener(this);
        getViewById(R.id.task).setOnClickListener(this);
        getViewById(R.id.dialog2).setOnClickListener(this);
        getViewById(R.id.goSplash).setOnClickListener(this);
        getViewById(R.id.goMySplash).setOnClickListener(this);
        getViewById(R.id.goMain).setOnClickListener(this);
        getViewById(R.id.register).setOnClickListener(this);
        getViewById(R.id.login).setOnClickListener(this);
        getViewById(R.id.update_location).setOnClickListener(this);
        getViewById(R.id.downloadUrl).setOnClickListener(this);
        getViewById(R.id.get_user_info).setOnClickListener(this);
        getViewById(R.id.add_address).setOnClickListener(this);
        getViewById(R.id.getCurrentUserAddressList).setOnClickListener(this);
        getViewById(R.id.getAddressById).setOnClickListener(this);
        getViewById(R.id.delAddress).setOnClickListener(this);
        getViewById(R.id.updateAddress).setOnClickListener(this);
        getViewById(R.id.publishTask).setOnClickListener(this);
        getViewById(R.id.cancelTask).setOnClickListener(this);
        getViewById(R.id.updateTask).setOnClickListener(this);
        getViewById(R.id.addService).setOnClickListener(this);
        getViewById(R.id.deleteService).setOnClickListener(this);
        getViewById(R.id.getAllChannel).setOnClickListener(this);


    }

    /**
     * goMySplash and goSplash both open SplashActivity.
     */
    public void goMySplash(View v) {
        startActivity(SplashActivity.class);
    }

    public void goSplash(View v) {
        startActivity(SplashActivity.class);
    }

    public void goMain(View v) {
        startActivity(MainActivity.class);
    }
    @Override
    public void onClick(View v) {
        // Most cases either open another screen or call one private helper. The provider-backed
        // helpers return at once, and their results arrive later in onResponse.
        switch (v.getId()) {
            case R.id.collapsing_toolbar:
                startActivity(CollapsingActivity.class);
                break;
            case R.id.goSplash:
                goSplash(v);
                break;
            case R.id.goMySplash:
                goMySplash(v);
                break;
            case R.id.dialog:
                AlternativeDialog dialog = new AlternativeDialog();
                // The two dialogs are shown in the support FragmentManager under the tags "haha"
                // and "hahe".
                dialog.show(getSupportFragmentManager(), "haha");

                break;
            case R.id.goMain:
                goMain(v);
                break;
            case R.id.dialog2:
                ChoicesDialog dialog2 = new ChoicesDialog();
                dialog2.show(getSupportFragmentManager(), "hahe");
                break;
            case R.id.task:
                startActivity(TaskActivity.class);
                break;
            case R.id.register:
                register(v);
                break;
            case R.id.wheelview:
                wheelview();
                break;
            case R.id.login:
                login(v);
                break;
            case R.id.update_location:
                updateLocation();
                break;
            case R.id.downloadUrl:
                downloadUrl();
                break;
            case R.id.get_user_info:
                getTagerUserInfo();
                break;
            case R.id.add_address:
                addAddress();
                break;
            case R.id.getCurrentUserAddressList:
                getCurrentUserAddressList();
                break;
            case R.id.getAddressById:
                getAddressById();
                break;
            case R.id.delAddress:
                delAddress();
                break;
            case R.id.updateAddress:
                updateAddress();
                break;
            case R.id.publishTask:
                publishTask();
                break;
            case R.id.cancelTask:
                cancelTask();
                break;
            case R.id.updateTask:
                updateTask();
                break;
            case R.id.addService:
                addService();
                break;
            case R.id.deleteService:
                deleteService();
                break;
            case R.id.getAllChannel:
                getAllChannel();
                break;
            case R.id.servicePattern:
                startActivity(ServicePatternActivity.class);
                break;
            case R.id.upload_user:
                uploadUserAvatar();
                break;
            case R.id.progressBar:
                toggleProgress();
                break;
            case R.id.my_service:
                startActivity(MyServiceActivity.class);
                break;
            case R.id.person:
                startActivity(PersonActivity.class);
                break;
            case R.id.basic:
                startActivity(CompleteInfoActivity.class);
                break;
            case R.id.explore:
                startActivity(ExploreActivity.class);
                break;
            case R.id.delete_dialog:
                // The OptionDialog style is used with the question, the confirm label and the
                // cancel label. The two listeners follow the labels in the same order.
                dialogManager.showOptionDialog(this, R.style.OptionDialog, "确定删除此图片?","删除", "取消",
                        new View.OnClickListener() { @Override public void onClick(View v) {
                        }}, new View.OnClickListener() { @Override public void onClick(View v) {
                        }});

                break;
            case R.id.tv_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.guide:
                startActivity(CompleteInfoActivity.class);
                break;
            case R.id.goPhone:
                startActivity(EntryPhoneActivity.class);
                break;
            default:

                break;
        }
    }

    private void toggleProgress() {
        // The dialog reference is final so the worker thread can close it.
        final BaseDialog dialog=dialogManager.showProgressDialog(this, "抢单中,请稍后");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the worker thread sleeps for 2000 ms, so the UI thread stays free to show
                // the dialog meanwhile.
                SystemClock.sleep(2000);
                dialog.dismiss();
            }
        }).start();
    }

    private void uploadUserAvatar() {
        // Opens the multi-image selector for one image without the camera. The chosen path comes
        // back through onActivityResult.
        Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 0x2); // 2为识别码
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs before the early return, so the base class sees every result, including
        // cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择时没有返回数据
        if (data == null) {
            return;
        }
        // Only the first path is used, which fits the max_select_count of 1 set in
        // uploadUserAvatar.
        ArrayList<String> selectPaths=data.getStringArrayListExtra("select_result");
        Log.e("xiangcejieguo",selectPaths.get(0)+"");

        resultTv.setText("path:"+selectPaths.get(0));

        File file=new File(selectPaths.get(0));

        // uploadAvatar takes two callbacks. The progress listener writes bytes sent over total
        // length into resultTv, for example "progress:51200/204800". MyCallBack reports a failure
        // or the server JSON with a toast.
        userProvider.uploadAvatar(this,file, new UIProgressRequestListener() {
            @Override
            public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                Log.e("progress:",bytesWrite+"/"+contentLength);
                resultTv.setText("progress:"+bytesWrite+"/"+contentLength);
            }
        }, new OkHttpUtil.MyCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("result","fail");
                Toast.makeText(getApplicationContext(),"上传fail",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String json) {
                Log.e("result",json);
                Toast.makeText(getApplicationContext(),"上传成功",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the selected image path and then the upload progress. It is assigned in initView.
     */
    private TextView resultTv;

    private void wheelview() {
        DialogManager manager= ContextManager.getInstance().get(DialogManager.class);
        manager.showDatePickerDialog(this, new DatePickerDialog.OnResponseListener() {
            @Override
            public void onResponse(Date date) {

            }
        });
    }

    private void getAllChannel() {
        // The reply goes to onResponse, because this activity is passed as the AccessListener.
        channelProvider.getAllChannel(this);
    }

    private void deleteService() {
        // Deletes the service with the fixed id 175 on behalf of the current user.
        DeleteServiceRequest request=new DeleteServiceRequest();
        request.userId = userProvider.getUserId();
        request.id=175;
        serviceProvider.deleteService(request,this);
    }

    private void addService() {
    }

    private void updateTask() {
        // Sets task 32 to status 1 for the current user through TaskProvider.modify. The reply
        // returns to onResponse.
        UpdateTaskRequest request=new UpdateTaskRequest();
        request.id=32;
        request.userId=userProvider.getUserId();
        request.status=1;

        taskProvider.modify(request,this);
    }

    private void cancelTask() {
        UpdateTaskRequest request=new UpdateTaskRequest();
        request.id=31;
        request.userId=userProvider.getUserId();
        request.status=0;
    }

    private void publishTask() {
        // Sends a sample task with a fixed fee, address and coordinates. Timestamp(0).getTime() is
        // 0, so dating is sent as 0 milliseconds.
        TaskRequest request=new TaskRequest();
        request.userId=userProvider.getUserId();
        request.fee=100;
        request.province="浙江省";
        request.city="杭州市";
        request.district="拱宸区";
        request.street="祥符街道";
        request.detailAddress="城西银泰";
        request.latitude=22.2222;
        request.longitude=122.2222;
        request.timelimit=0;
        Timestamp time=new Timestamp(0);
        request.dating=time.getTime();
        request.detail="什么鬼";
        request.remarks="钱多多";
        taskProvider.publish(request,this);
    }

    private void updateAddress() {
        // Updates address id 4 with the same sample coordinates as addAddress but a different
        // city. isAutoSave is the string "1", not a boolean.
        UpdateAddressRequest request=new UpdateAddressRequest();
        request.city="温州市";
        request.detailAddress="城西银泰";
        request.district="拱宸区";
        request.isAutoSave="1";
        request.latitude=30.287754158;
        request.longitude=120.087332651;
        request.province="浙江省";
        request.tag="公司";
        request.id=4L;
        addressProvider.updateAddress(request,this);
    }

    private void delAddress() {
        // The address id is passed as a long here (7L), while getAddressById takes the same id as
        // the string "7".
        addressProvider.deleteAddress(7L, this);
    }

    private void getAddressById() {
        addressProvider.getAddressById("7",this);
    }

    private void getCurrentUserAddressList() {
        addressProvider.getAddressByUserId(0,10,this);
    }

    private void addAddress() {
        // Builds the same sample address that updateAddress sends, attached to the current user's
        // id.
        AddAddressRequest request=new AddAddressRequest();
        request.city="杭州市";
        request.detailAddress="城西银泰";
        request.district="拱宸区";
        request.isAutoSave="1";
        request.latitude=30.287754158;
        request.longitude=120.087332651;
        request.province="浙江省";
        request.tag="公司";
        request.userId= Integer.valueOf(userProvider.getUserId());
        addressProvider.addAddress(request,this);
    }

    private void getTagerUserInfo() {
        // Requests the user with the fixed id "110". onResponse logs the reply under
        // URL_GET_USERINFO.
        userProvider.getUserInfoByUserId("110",this);
    }

    private void downloadUrl() {
        userProvider.downloadUrl(this);
    }

    private void updateLocation() {
        UpdateUserLocationRequest request=new UpdateUserLocationRequest();
        // Coordinates are strings in this request, unlike the double fields of the address and
        // task requests.
        request.latitude="22.222";
        request.longitude="112.12";
        userProvider.updateUserLocation(request,this);
    }

    /**
     * register and login take a View so they can be bound as click handlers. onClick also calls
     * them directly.
     */
    public void register(View v) {
        register();
    }

    public void login(View v) {
        login();
    }


    private void login() {
        // Nothing happens when the field is empty or blank. trim() turns a spaces-only entry into
        // "", which TextUtils.isEmpty rejects, so no dialog is shown either.
        String tel = login_tel.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            // The dialog is final so the asynchronous login callback can dismiss it.
            final ProgressDialog dialog = showSpinnerDialog();
            try {
                //根据手机号登陆
                AVUser.loginByMobilePhoneNumberInBackground(tel, tel, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser avUser, AVException e) {
                        // e == null means the login succeeded. In both branches the spinner is
                        // dismissed at the end of the callback.
                        if (e == null) {

                            Log.d("loginUser:", avUser.toString());
                            ChatManager chatManger = ChatManager.getInstance();
                            // The chat manager is bound to the logged-in user's object id before
                            // openClient runs, so the client opens for that user. openClient is
                            // given no callback.
                            chatManger.setupManagerWithUserId(AVUser.getCurrentUser().getObjectId());
                            chatManger.openClient(null);
                            // 登陆成功之后，缓存自己的个人信息
                            CacheService.registerUser(AVUser.getCurrentUser());
                        } else {
                            Toast.makeText(TestActivity.this, "登陆失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("loginAVException:",e.getMessage());
                        }
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                Log.d("loign:", e.getMessage());
            }
        }
    }

    /**
     * Builds an indeterminate spinner. It is shown only if the activity is not finishing, but it
     * is returned either way so callers can always call dismiss on it.
     */
    protected ProgressDialog showSpinnerDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can close it with Back before the login callback runs.
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.chat_utils_hardLoading));
        if ( !this.isFinishing() )
            dialog.show();
        return dialog;
    }

    private void register() {
        // Signs up a fixed phone number and nickname inside doInBack. onPost receives the thrown
        // exception, or null on success, and shows the matching toast.
        new NetAsyncTask(this) {
            @Override
            protected void doInBack() throws Exception {

                AVUser user = UserService.signUpUseTel(  "13800000000" , "大逗比");
                // The flag is set before save() so it applies to this save.
                user.setFetchWhenSave(true);
                user.save();
            }

            @Override
            protected void onPost(Exception e) {
                if (e != null) {
                    Utils.toast(JiKeApp.getInstance().getString(R.string.registerFailed) + e.getMessage());
                } else {
                    Utils.toast(R.string.registerSucceed);
                }
            }
        }.execute();

    }

    @Override
    public void onResponse(String url, BaseResponse result, Object object, VolleyError error) {
        // Branches test the URL in order with contains, so a URL containing more than one constant
        // takes the first matching branch. The location branch does nothing.
        if (url.contains(Urls.URL_UPLOAD_LOCATION)) {

        } else if (url.contains(Urls.URL_GET_USERINFO)) {
            // The reply object is logged with toString(), using the URL constant as the log tag.
            LogUtil.log.d(Urls.URL_GET_USERINFO,object.toString());
        } else if (url.contains(Urls.URL_ADD_ADDRESS)) {

            // error is tested first, so result is read only when the request had no Volley error.
            // Code "0" counts as success, and its message is shown in a toast.
            if (error==null&&result.code.equals("0")) {
                Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
