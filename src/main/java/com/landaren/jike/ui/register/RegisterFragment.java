/*
 * Shows the registration form for avatar, nickname and gender, and passes every user action to a
 * RegisterContract.Presenter. Taps go to the presenter, and it calls back into the view methods
 * here. Picking an avatar runs permission check, then the image selector (request 103), then a
 * square crop (request 100); both results come back through onActivityResult to the presenter.
 * Nickname, gender and the head bitmap are saved into the instance bundle and restored in
 * onCreate, then applied to the views in setData.
 */
package com.landaren.jike.ui.register;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.event.UpAvatarEvent;
import com.landaren.jike.presenter.task.PicturePresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UriUtil;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends BaseFragment implements RegisterContract.View {

    // the permission request params for user avatar
    private int MY_PERMISSIONS_EXTERNAL = 111;

    private static final String NICKNAME = "nickname";
    private static final String GENDER = "gender";
    private static final String HEAD_BITMAP = "head_bitmap";

    private CircleImageView mHeadImage;             //user head avatar
    private EditText mNickNameView;                 //user nick name
    private LinearLayout mManLinear;                //user man select layout
    private LinearLayout mWoManLinear;              //user woman select layout
    private TextView mManIcon;
    private TextView mWoManIcon;
    private TextView mManText;                      //man select text
    private TextView mWoManText;                    //woman select text
    private TextView mStartAppButton;               //start main app
    private PercentRelativeLayout mParentView;      //parent view
    /**
     * Nickname restored from a saved bundle before the EditText exists; setData copies it into the
     * view.
     */
    private String mNickName;
    /**
     * Gender in use: 1 for man, 2 for woman, 0 when restored with no saved value, which setGender
     * leaves unselected.
     */
    private int mGender;                            //user gender
    /**
     * Output file for the crop screen, created in startCrop and read back by getBitmapFromAlbum
     * when a result has no data URI.
     */
    private File mImageFile;
    private RegisterActivity mActivity;
    private String mActivityName;                   //the fragment starts to activity name
    private RegisterContract.Presenter mPresenter;  //the fragment mPresenter
    private PicturePresenter mPicturePresenter;     //the fragment select picture

    /**
     * The name is read lazily by getStartActivity and used in registerSuccess to start the next
     * activity by class name.
     */
    public static RegisterFragment newInstance(@NonNull String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString("activity_name", activityName);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.register_activity);
        mActivity = (RegisterActivity) getActivity();
        // restoreState calls mPresenter when a bitmap was saved, so the presenter must already be
        // attached when the fragment is recreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void setPresenter(@NonNull RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored entirely,
        // including the super call.
        if (grantResults.length > 0) {
            if (requestCode == MY_PERMISSIONS_EXTERNAL) {
                // Indexes assume the order used in checkPermissions, READ then WRITE; for example
                // grantResults {GRANTED, GRANTED} proceeds to picking, while any denied entry
                // shows the snackbar.
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    //get permission success
                    mPresenter.selectPicture();
                } else {
                    SnackbarUtil.getInstance().make(mActivity.mDecorView, "请开启读写权限", 0);
                }
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mParentView = (PercentRelativeLayout) view.findViewById(R.id.create_user_layout);
        mHeadImage = (CircleImageView) view.findViewById(R.id.image_head);
        mNickNameView = (EditText) view.findViewById(R.id.user_name);
        mManLinear = (LinearLayout) view.findViewById(R.id.man_linear);
        mWoManLinear = (LinearLayout) view.findViewById(R.id.woman_linear);
        mManIcon = (TextView) view.findViewById(R.id.man_view_icon);
        mWoManIcon = (TextView) view.findViewById(R.id.woman_view_icon);
        mManText = (TextView) view.findViewById(R.id.man_text);
        mWoManText = (TextView) view.findViewById(R.id.woman_text);
        mStartAppButton = (TextView) view.findViewById(R.id.start_app);

        // Picture presenter for this view, created once the parent layout exists so it can be used
        // to anchor messages.
        mPicturePresenter = new PicturePresenter(mContext, null, this, mParentView);

        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking starts here only when both storage permissions are already held;
                // otherwise it resumes in onRequestPermissionsResult after the user grants them.
                if (checkPermissions()) {
                    mPresenter.selectPicture();
                }
            }
        });


        // The icon text views use the activity's typeface, so their glyphs depend on that font.
        mManIcon.setTypeface(mActivity.mTypeFace);
        mWoManIcon.setTypeface(mActivity.mTypeFace);

        // Called after every view field is bound, since the presenter may call setData, which
        // touches the views and mGender.
        mPresenter.initData();

        mManLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectGender(1);
            }
        });

        mWoManLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectGender(2);
            }
        });


        //To finish the last-step operation of register.
        mStartAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw text and the current mGender; a user who never tapped a gender
                // sends 0 unless a saved value was restored.
                mPresenter.submitUserInfo(mNickNameView.getText().toString(), mGender);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The presenter receives the bundle; saveState below writes the keys that restoreState
        // reads back.
        mPresenter.saveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // super is not called, so the picker result (103) and the crop result (100) both reach the
        // presenter, which decides what to do with each code.
        mPresenter.setActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void saveState(@NonNull Bundle bundle) {

        // Gender is always written; the bitmap and nickname only when present, so restoreState
        // must handle missing keys.
        if (bundle != null) {
            Bitmap headBitmap = mPresenter.getHeadBitmap();
            if (headBitmap != null) {
                bundle.putParcelable(HEAD_BITMAP, headBitmap);
            }

            bundle.putInt(GENDER, mGender);

            String nickName = mNickNameView.getText().toString();
            if (nickName != null && !"".equals(nickName)) {
                bundle.putString(NICKNAME, nickName);
            }
        }

    }

    @Override
    public void restoreState(@NonNull Bundle bundle) {
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable(HEAD_BITMAP);
            if (bitmap != null) {
                mPresenter.restoreHeadBitmap(bitmap);
            }

            // getInt returns 0 when the key is absent, which setGender treats as no selection.
            mGender = bundle.getInt(GENDER);
            // The text is held in a field because this can run from onCreate, before initView has
            // created the EditText.
            String nickName = bundle.getString(NICKNAME, null);
            if (nickName != null) {
                mNickName = nickName;
            }
        }

    }

    @Override
    public void showPictureResource() {

        // Single selection with a camera option, started from this fragment so the result arrives
        // in its onActivityResult with code 103.
        MultiImageSelector.create(mContext)
                .showCamera(true)
                .single()
                .start(this, 103);
    }

    @Override
    public String getBitmapFromAlbum(@NonNull Intent data) {
        String path;
        // With no data URI the result comes from the crop screen, which wrote to mImageFile, so
        // this branch relies on startCrop having run first.
        if (data == null || "".equals(data) || data.getData() == null) {
            path = mImageFile.getAbsolutePath();
        } else
            // Android 4.4及更改版本，需要封装Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat (API 19) on, gallery URIs can be document URIs, so path resolution
                // goes through a separate helper.
                path = UriUtil.getInstance().getPathForKitkat(mContext, data.getData());
            }
            //Android 4.4以下版本
            else {
                path = UriUtil.getInstance().getPathFromUri(mContext, data.getData(), null, null);
            }

        return path;
    }

    @Override
    public void setPicture(@NonNull Bitmap bitmap) {
        mHeadImage.setImageBitmap(bitmap);
    }

    /**
     * 存储头像URL到本地数据库
     */
    @Override
    public void saveAvatar() {
        // Only registers the upload listener on the shared QiNiuUtil instance; the upload itself
        // is started elsewhere.
        QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
            @Override
            public void successListener(String key) {
                //Write the head portrait to local database
                Profile user = null;
                String uid = AppConfig.getInstance().getUid();

                // The local profile is updated only when a uid is stored and a matching row
                // exists; the event below is posted in either case.
                if (uid != null) {
                    List<Profile> users = Profile.where("uid=?", uid).find(Profile.class);
                    if (users != null && users.size() > 0) {
                        user = users.get(0);
                    }
                }

                if (user != null) {
                    user.setAvatar(key);
                    user.save();
                }

                // Other screens that subscribe to UpAvatarEvent learn the new avatar key from this
                // post.
                EventBus.getDefault().post(new UpAvatarEvent(key)); //发送头像改变事件
            }

            @Override
            public void failedListener(String error) {
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "头像上次失败!", 0);
            }
        });
    }

    @Override
    public void setGender(int gender) {
        // The chosen side turns blue (man) or red (woman) and the other turns grey; values other
        // than 1 or 2 change neither colours nor mGender.
        if (gender == 1) {
            mGender = 1;
            mManIcon.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            mManText.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            mWoManIcon.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            mWoManText.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        } else if (gender == 2) {
            mGender = 2;
            mWoManIcon.setTextColor(mContext.getResources().getColor(R.color.base_red));
            mWoManText.setTextColor(mContext.getResources().getColor(R.color.base_red));
            mManIcon.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            mManText.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
        }
    }

    @Override
    public void setData() {
        // Reapplies state that may have come from restoreState: the presenter's bitmap, mGender
        // and the pending nickname.
        Bitmap bitmap = mPresenter.getHeadBitmap();
        if (bitmap != null) {
            mHeadImage.setImageBitmap(bitmap);
        }

        setGender(mGender);
        if (mNickName != null) {
            mNickNameView.setText(mNickName);
        }
    }

    @Override
    public void registerSuccess(@NonNull String activityName) {
        // No activity is started when the app-wide restart flag is set; this method does not close
        // the screen, which finishActivity does.
        if (!JiKeApp.getInstance().mIsAddressListActivityRestart) {
            Intent intent = new Intent();
            intent.setClassName(mContext, activityName);
            startActivity(intent);
        }

    }

    @Override
    public void setRegisterEnable(boolean enable) {
        mStartAppButton.setEnabled(enable);
    }

    @Override
    public void startCrop(String path) {

        // Each crop gets a fresh file named "task-" plus the current time in milliseconds, under
        // the app's external "image" directory.
        mImageFile = new File(mContext.getExternalFilesDir("image"), "task-" + System.currentTimeMillis());
        Uri uri = Uri.fromFile(mImageFile);

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        // Requests a 1:1 square crop written as JPEG to the file URI instead of returned inline,
        // which is why return-data is false.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 指定输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Request code 100 separates the crop result from the picker's 103 in the presenter's
        // activity-result handling.
        startActivityForResult(intent, 100);
    }

    @Override
    public String getStartActivity() {
        // Caches the name on first use; stays null if the arguments lack "activity_name".
        if (mActivityName != null) {
            return mActivityName;
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mActivityName = bundle.getString("activity_name");
            }
            return mActivityName;
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    /**
     * Returns true only when both read and write storage are granted; otherwise it starts a
     * request and returns false, so callers must wait for onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When no rationale is due, as on the first request or after a permanent denial, a
            // confirmation dialog is shown and the request is made only if the user accepts.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("是否允许读取文件")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();

                dialog.show();
            } else {
                // Both permissions are requested in READ, WRITE order, which the result handler's
                // indexes rely on.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL);
            }
            return false;
        }

        return true;
    }
}
