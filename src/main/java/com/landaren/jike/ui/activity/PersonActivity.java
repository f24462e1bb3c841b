/*
 * Shows and edits the current user's profile. On start it takes the province and city ids from the
 * cache, fetches the avatar URL, and fetches the user record that fills the form fields. Dialogs
 * handle gender and area. The area dialog also sets the ids that will be submitted. Choosing a
 * photo goes through a gallery pick and then a crop, and the cropped file ends up in
 * mPortraitFile. Submitting sends the profile first and uploads the avatar only after that
 * succeeds. The activity finishes when the last request in that chain succeeds.
 */
package com.landaren.jike.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.model.Area;
import com.landaren.jike.model.City;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.HeadPortraitUrlResponse;
import com.landaren.jike.provider.UserProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.AlternativeDialog;
import com.landaren.jike.ui.fragment.dialog.AreaPickDialog;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.util.BitmapUtils;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;
import com.landaren.jike.util.port.IACache;
import de.hdodenhof.circleimageview.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PersonActivity extends BaseActivity implements IUserProvider, IACache {
    private ImageButton mBackIb;
    private ImageButton mOkIb;
    private UserInfo mUserInfo;
    private List<Area> mAreaList;
    private CircleImageView mPortraitIv;
    private EditText mNameEt;
    private EditText mPersonTitleEt;
    private EditText mCompanyEt;
    private TextView mAreaEt;
    private TextView mGenderEt;
    private AlternativeDialog mGenderDialog;
    private DialogManager mDialogManager;
    private ProgressDialog mProgressDialog;
    private File mPortraitFile;
    private static final int REQUEST_IMAGE = 999;
    /**
     * Crop output URI returned by startImageCrop for request 1; it is read back when request 2
     * returns, so it must survive between the two results.
     */
    Uri outUri;
    /**
     * Ids sent with updateUserInfo. initData seeds them from the cache and the area dialog
     * overwrites them, so they stay null when neither source supplies a value.
     */
    String mProvinceId;
    String mCityId;
    Area mSelectedArea;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_person);
    }

    @Override
    protected void findViews() {
        mPortraitIv = getViewById(R.id.iv_portrait);
        mBackIb = getViewById(R.id.ib_back);
        mOkIb = getViewById(R.id.ib_more);
        mNameEt = getViewById(R.id.et_name);
        mCompanyEt = getViewById(R.id.et_company);
        mPersonTitleEt = getViewById(R.id.et_title);
        mAreaEt = getViewById(R.id.et_area);
        mGenderEt = getViewById(R.id.et_gender);
    }

    @Override
    protected void setListeners() {
        mBackIb.setOnClickListener(this);
        mOkIb.setOnClickListener(this);
        mPortraitIv.setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The cached Area and City seed the ids, so a submit without opening the area dialog still
        // sends the previously stored location.
        Area area = (Area)mACache.getAsObject("MyArea");
        City city = (City)mACache.getAsObject("MyCity");
        if (area != null){
            mProvinceId=area.provinceId;
        }
        if (city != null){
            mCityId=city.cityId;
        }
        // The avatar URL is requested separately from the user record. A code other than "0" only
        // shows a toast and leaves the image view as it is.
        mUserProvider.downloadUrl(new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse response, Object o, VolleyError volleyError) {
                if ("0".equals(response.code)) {
                    HeadPortraitUrlResponse res = (HeadPortraitUrlResponse) o;
                    String imgUrl = UrlUtils.handlerUrl(res.url, true, true);
                    LoaderImageUtils.displayImage(imgUrl, mPortraitIv);
                    Log.d("显示了头像--", imgUrl);
                } else {
                    Toast.makeText(getApplicationContext(), "获取头像失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDialogManager = ContextManager.getInstance().get(DialogManager.class);
        mBackIb.setImageResource(R.drawable.ico_nav_back);
        mOkIb.setImageResource(R.drawable.ico_task_btn_done);
        // mUserInfo is assigned only when this call returns code "0". Until then submit() returns
        // at once, so the form cannot be sent before the record arrives.
        mUserProvider.getUserInfoByUserId(String.valueOf(mUserProvider.getUserId()), new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object obj, VolleyError error) {
                if ("0".equals(response.code)) {
                    GetUserInfoResponse res = (GetUserInfoResponse) obj;
                    mUserInfo = res.userInfo;
                    handleUserInfo();
                }
            }
        });
    }

    /**
     * Copies the fetched record into the form. The area text is replaced only when both the
     * province and city names are non-empty. Gender 1 shows the male string and any other value
     * shows the female string.
     */
    private void handleUserInfo() {
        mNameEt.setText(mUserInfo.nickName);
        mCompanyEt.setText(mUserInfo.company);
        mPersonTitleEt.setText(mUserInfo.title);
        if (!TextUtils.isEmpty(mUserInfo.provinceName) && !TextUtils.isEmpty(mUserInfo.cityName)) {
            mAreaEt.setText(mUserInfo.provinceName + mUserInfo.cityName);
        }
        mGenderEt.setText(mUserInfo.gender == 1 ? getString(R.string.male) : getString(R.string.female));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_portrait:
                selectPortrait();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_area:
                ready2ShowAreaDialog();
                break;
            case R.id.rl_gender:
                showGenderDialog();
                break;
            case R.id.ib_more:
                submit();
                break;
        }
    }

    private void showGenderDialog() {
        // Position 0 writes "男" and position 1 writes "女". getGender later compares the text
        // against "男", so these labels must stay in step with it.
        mGenderDialog = mDialogManager.showAlternativeDialog(this, "男", "女", new BaseDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        mGenderEt.setText("男");
                        break;
                    case 1:
                        mGenderEt.setText("女");
                        break;
                }
                // mGenderDialog holds the return value of showAlternativeDialog, which lets the
                // listener close its own dialog after a choice.
                mGenderDialog.dismiss();
            }
        });
    }

    /**
     * The area list is fetched once and kept on mUserProvider.allArea, and later opens reuse it.
     * After a "0" response the dialog opens only if the provider actually filled allArea.
     */
    private void ready2ShowAreaDialog() {
        if (mUserProvider.allArea == null) {
            mUserProvider.getAllArea(new AccessListener() {
                @Override
                public void onResponse(String s, BaseResponse response, Object o, VolleyError volleyError) {
                    Log.d(s, s);
                    if ("0".equals(response.code)) {
                        if (mUserProvider.allArea != null) {
                            mAreaList=mUserProvider.allArea.areas;
                            showAreaDialog();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "获取地址失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mAreaList=mUserProvider.allArea.areas;
            showAreaDialog();
        }
    }

    private void showAreaDialog() {
        // A selection updates the ids and the text only when both a province and a city are given;
        // otherwise the earlier values remain.
        mDialogManager.showAreaPickDialog(this, mAreaList, new AreaPickDialog.OnLocationSelectedListener() {
            @Override
            public void onSelected(Area province, City city) {
                if (province != null && city != null) {
                    mProvinceId=province.provinceId;
                    mCityId=city.cityId;
                    mAreaEt.setText(province.provinceName + city.cityName);
                }
            }
        });
    }

    /**
     * Called only from submit() after the profile update succeeds. Upload progress is only logged.
     * Failure and success both dismiss the progress dialog, but only success finishes the
     * activity, so after a failed upload the user stays here with the profile already saved.
     */
    private void uploadAvatar() {
        mProgressDialog = mDialogManager.showProgressDialog(this, "");
        mUserProvider.uploadAvatar(this, mPortraitFile, new UIProgressRequestListener() {
            @Override
            public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                Log.e("progress:", bytesWrite + "/" + contentLength);
            }
        }, new OkHttpUtil.MyCallBack() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("result", "fail");
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

            @Override
            public void onResponse(String json) {
                Log.e("result", json);
                Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * Request code 1 marks the gallery pick; onActivityResult turns it into the crop step, which
     * uses request code 2.
     */
    private void selectPortrait() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or crops are ignored, so mPortraitFile keeps its earlier value.
        if (resultCode== Activity.RESULT_OK){
            // 1: image picked, start cropping; 2: cropped image ready
            switch (requestCode){
                case 1:
                    Uri uri = data.getData();
                    // The crop is asked for 512 by 512 output and reports back under request code
                    // 2.
                    outUri = BitmapUtils.startImageCrop(this, uri, 512, 512, 2);
                    break;
                case 2:
                    // The crop is saved to the file that submit() later uploads. The preview
                    // decode passes the view's layout height as both target width and height.
                    String path = BitmapUtils.saveCropAvatar(outUri);
                    Log.d("filePath", path);
                    mPortraitFile = new File(path);
                    Log.d("filesiez=", mPortraitFile.length()+"");
                    int size = mPortraitIv.getLayoutParams().height;
                    Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(path, size, size);
                    mPortraitIv.setImageBitmap(bitmap);
                    break;
            }
        }
    }

    /**
     * Dismisses only a dialog that exists and is visible, so every callback path can call it
     * without checking first.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
        }
    }

    private String getText(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * Maps the gender text to the server code: exactly "男" after trimming gives 1, and anything
     * else, including empty text, gives 2.
     */
    private int getGender(TextView et) {
        return "男".equals(et.getText().toString().trim()) ? 1 : 2;
    }

    /**
     * Does nothing until the user record has loaded, because roleType is copied from it. Text
     * fields are sent trimmed, the location comes from mProvinceId and mCityId, and one argument
     * is passed as null.
     */
    private void submit() {
        if (mUserInfo == null) {
            return;
        }
        mProgressDialog = mDialogManager.showProgressDialog(this, "");
        mUserProvider.updateUserInfo(getText(mNameEt), mUserInfo.roleType, getGender(mGenderEt),
                getText(mCompanyEt), getText(mPersonTitleEt), null, mProvinceId, mCityId, new AccessListener() {
                    @Override
                    public void onResponse(String tag, BaseResponse response, Object obj, VolleyError error) {
                        if ("0".equals(response.code)) {
                            // A newly cropped portrait extends the chain with the upload, and the
                            // upload decides whether to finish. Without one the activity finishes
                            // here.
                            if (mPortraitFile != null) {
                                uploadAvatar();
                            } else {
                                dismissDialog();
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            dismissDialog();
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
