/*
 * Lets a service provider fill in a new service item, attach photos to numbered slots, and publish
 * it. A click on a slot opens a camera-or-album choice. The result comes back in onActivityResult
 * under a request code offset by the slot index, is resized into a per-slot file, stored in
 * mSelectFiles and shown as a preview. Publishing checks the form and sends an add-service
 * request. On success it uploads the slot files one at a time in index order, each upload started
 * from the previous one's success callback, and then opens MainActivity. mSelectFiles is read by
 * slot index, so setListeners must fill it with one null per slot before any slot click or upload.
 */
package com.landaren.jike.ui.activity.service;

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
import com.avoscloud.chat.util.PathUtils;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.request.AddServiceRequest;
import com.landaren.jike.model.response.AddServiceResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.ui.fragment.dialog.TimeLimitDialog;
import com.landaren.jike.util.BitmapUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.landaren.jike.widget.SelectPhotoView;
import com.rey.material.app.Dialog;
import com.rey.material.widget.CheckBox;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.utils.FileUtils;

/**
 * 为服务方发布服务项界面
 *
 */
public class ServiceNewActivity extends BaseActivity implements
        IServiceProvider, IUserProvider, IDialogManager {

    /**
     * Shown while the service is being published. It is dismissed when the request or an upload
     * fails, or after the last slot has been processed.
     */
    private ProgressDialog mProgressDialog;
    private TextView mTitleTv, mTimeEt, mRangeEt;
    private ImageButton mBackIb;
    private CheckBox mCheckBox;
    private CircleImageView mCircleView;
    private SelectPhotoView mSelectView;
    private EditText mNameEt, mPriceEt, mDescEt, mUnit;
    /**
     * Holds one entry per photo slot, and the index matches the selector's slot. A null entry
     * means the slot is empty, and uploadServiceImage skips it.
     */
    private ArrayList<File> mSelectFiles = new ArrayList<File>();
    private Dialog mDeleteDialog;
    /**
     * Receives the full-size camera photo through EXTRA_OUTPUT. It is replaced before each
     * capture, so only the latest capture is read back.
     */
    private File mTmpFile;

    /**
     * The slot index is added to REQUEST_IMAGE or REQUEST_CAMERA so that onActivityResult can
     * recover the slot. For example, an album pick for slot 2 uses 1001, and a camera capture for
     * slot 2 uses 1502.
     */
    private static final int REQUEST_IMAGE = 999, REQUEST_CAMERA = 1500, REQUEST_ADDRESS = 2005;
    /**
     * mCurrentUploadIndex is the next slot to upload and is reset to 0 before each upload run.
     * range stores the picked list position plus 1 and stays 0 until a range is chosen.
     */
    private int mCurrentUploadIndex = 0, range;
    /**
     * The date string returned by the time-limit dialog. publish refuses to continue while it is
     * null or empty.
     */
    String timeLimit;
    /**
     * Labels for the range dialog. Their order matters because range stores the index plus 1.
     */
    List<String> ranges;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_new);
        // Builds the range labels during initView, so the list already exists when the range field
        // is first clicked.
        initRange();
    }

    @Override
    protected void findViews() {
        mCircleView = getViewById(R.id.iv_portrait);
        mSelectView = getViewById(R.id.widget);

        mBackIb = getViewById(R.id.ib_back);
        mTitleTv = getViewById(R.id.publish);

        mCheckBox = getViewById(R.id.checkbox);
        mNameEt = getViewById(R.id.et_name);
        mPriceEt = getViewById(R.id.et_price);
        mDescEt = getViewById(R.id.et_desc);
        mTimeEt = getViewById(R.id.et_time);
        mRangeEt = getViewById(R.id.et_range);
        mUnit = getViewById(R.id.et_unit);
    }

    @Override
    protected void setListeners() {
        mBackIb.setOnClickListener(this);
        getViewById(R.id.tv_later).setOnClickListener(this);
        mCircleView.setOnClickListener(this);

        // 每个图片位置先放一个空文件占位
        for (int i = 0; i < mSelectView.getMaxCount(); i++) {
            mSelectFiles.add(null);
        }

        mTimeEt.setOnClickListener(this);
        mRangeEt.setOnClickListener(this);

        // This runs after the null placeholders are added, because the slot listeners read
        // mSelectFiles.get(i).
        setSelectViewListeners();
    }

    /**
     * Registers one listener per slot, capturing its index. Tapping an empty slot starts choosing
     * an image, and tapping a filled slot asks whether to delete it.
     */
    private void setSelectViewListeners() {
        for (int i = 0; i < mSelectView.getMaxCount(); i++) {

            final int finalI = i;
            mSelectView.setOnItemClickListener(i, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectFiles.get(finalI) == null) {
                        chooseHow2GetImg(finalI);
                    } else {
                        showDeleteImageDialog(finalI);
                    }
                }
            });
        }
    }

    /**
     * The dialog is kept in mDeleteDialog so both button handlers can dismiss it. Only the confirm
     * button clears the slot.
     */
    private void showDeleteImageDialog(final int finalI) {
        mDeleteDialog = mDialogManager.showOptionDialog(this,
                R.style.OptionDialog, "确定删除此图片?", "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(finalI);
                        mDeleteDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeleteDialog.dismiss();
                    }
                });
    }

    /**
     * Clears the preview and the file entry together, so the slot is skipped on upload and shows
     * as empty again.
     */
    private void deleteImage(final int finalI) {
        mSelectView.deleteImage(finalI);
        mSelectFiles.set(finalI, null);
    }

    /**
     * Option 0 launches the camera and option 1 opens the album in single-pick mode. In both cases
     * the slot index rides along in the request code.
     */
    private void chooseHow2GetImg(final int index) {
        mDialogManager.showAlternativeDialog(this,
                getString(R.string.open_camera), getString(R.string.open_album),
                new BaseDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                showCameraAction(index);
                                break;
                            case 1:
                                selectImageFromAlbum(1,
                                        index + REQUEST_IMAGE);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick or capture falls through and leaves the slot
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_IMAGE:
                    case REQUEST_IMAGE + 1:
                    case REQUEST_IMAGE + 2:
                    case REQUEST_IMAGE + 3:
                    case REQUEST_IMAGE + 4:
                    case REQUEST_IMAGE + 5:
                        // For example, slot 3 is launched with code 1002, and 1002 % 999 = 3. The
                        // cases cover offsets 0 to 5.
                        int position = requestCode % REQUEST_IMAGE;

                        ArrayList<String> selectPaths =
                                data.getStringArrayListExtra(
                                        MultiImageSelectorActivity.EXTRA_RESULT);

                        // 对图片进行处理，上传时候需要使用FILE
                        Log.d("服务图片路径：",selectPaths.get(0));
                        // The album file is resized and copied to the slot's own path, and that
                        // copy is what gets uploaded. The preview below is decoded from the picked
                        // original instead.
                        BitmapUtils.zoomImageTO960AndSave(selectPaths.get(0),
                                PathUtils.getServiceImgPath(position));
                        mSelectFiles.set(position,
                                new File(PathUtils.getServiceImgPath(position)));
                        showSelectedImages(position, selectPaths);
                        break;
                    case REQUEST_CAMERA:
                    case REQUEST_CAMERA + 1:
                    case REQUEST_CAMERA + 2:
                    case REQUEST_CAMERA + 3:
                    case REQUEST_CAMERA + 4:
                    case REQUEST_CAMERA + 5:
                        // For example, a capture for slot 4 returns code 1504, and 1504 % 1500 =
                        // 4.
                        int index = requestCode % REQUEST_CAMERA;

                        // With no temp file, nothing is saved and the slot stays empty.
                        if (mTmpFile != null) {
                            int size = mSelectView.getButtonSize();
                            BitmapUtils.zoomImageTO960AndSave(mTmpFile.getAbsolutePath(),
                                    PathUtils.getServiceImgPath(index));
                            mSelectFiles.set(index,
                                    new File(PathUtils.getServiceImgPath(index)));

                            // The preview is decoded from the resized copy, at the button size.
                            Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(
                                    PathUtils.getServiceImgPath(index), size, size);
                            mSelectView.setImage(index, bitmap);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Starts the capture only if some app can handle it; otherwise a toast is shown. Any earlier
     * temp file is deleted before a new one is created.
     */
    private void showCameraAction(int requestPosition) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (mTmpFile != null && mTmpFile.exists()) {
                mTmpFile.delete();
            }
            mTmpFile = FileUtils.createTmpFile(this);
            Uri uri = Uri.fromFile(mTmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA + requestPosition);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the selector without its own camera tile and with the given count. Only the first
     * returned path is used in onActivityResult.
     */
    private void selectImageFromAlbum(int count, int requestCode) {
        Intent intent = new Intent(getApplicationContext(),
                MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the picked image at the selector's button size so the preview fits the slot.
     */
    private void showSelectedImages(int position, ArrayList<String> paths) {
        int size = mSelectView.getButtonSize();
        Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(paths.get(0), size,
                size);
        mSelectView.setImage(position, bitmap);
    }

    @Override
    protected void initData() {
        mBackIb.setImageResource(R.drawable.ico_nav_back);
        mTitleTv.setText("新增服务项");
    }

    @Override
    public void onClick(View v) {
        // The tv_later view acts as the publish button here.
        switch (v.getId()) {
            case R.id.iv_portrait:
                ready2Choose();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.et_time:
                setTimeLimit();
                break;
            case R.id.et_range:
                setRange();
                break;
            case R.id.tv_later:
                publish();
                break;
        }
    }

    /**
     * Five labels, indexed 0 to 4. After a pick they become range values 1 to 5.
     */
    private void initRange(){
        ranges = new ArrayList<>();
        ranges.add("全国");
        ranges.add("全城");
        ranges.add("附近10公里内");
        ranges.add("附近5公里内");
        ranges.add("附近3公里内");
    }

    /**
     * Creates a fresh DialogManager for each call. For example, picking "全城" at index 1 sets range
     * to 2 and shows that label.
     */
    private void setRange() {
        DialogManager manager = new DialogManager();
        manager.showChoiceRangeDialog(this, ranges, new BaseDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                range = position + 1;
                mRangeEt.setText(ranges.get(position));
            }
        });
    }

    /**
     * The dialog returns two strings: date is sent with the request, and showString is only
     * displayed.
     */
    public  void setTimeLimit() {
        DialogManager manager = new DialogManager();
        manager.showTimeLimitDialog(this, new TimeLimitDialog.OnResponseListener() {
            @Override
            public void onResponse(String date,String showString) {
                timeLimit = date;
                mTimeEt.setText(showString);
            }
        });
    }

    /**
     * On the first tap, the round portrait is swapped for the photo selector and choosing starts
     * for slot 0.
     */
    private void ready2Choose() {
        mCircleView.setVisibility(View.GONE);
        mSelectView.setVisibility(View.VISIBLE);
        chooseHow2GetImg(0);
    }

    /**
     * Checks the terms box, then name, price, unit and time limit, in that order. The first
     * failure shows a toast and returns. The description is optional, and range is not checked, so
     * it is sent as 0 if never picked.
     */
    private void publish() {
        if (!mCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), "请先阅读及同意条款",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String name = getText(mNameEt);
        String price = getText(mPriceEt);
        String desc = getText(mDescEt);
        String unit = getText(mUnit);

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "请输入服务名称",
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(price)) {
            Toast.makeText(getApplicationContext(), "请输入服务价格",
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(unit)) {
            Toast.makeText(getApplicationContext(), "请输入服务价格单位",
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(timeLimit)) {
            Toast.makeText(getApplicationContext(), "请选择服务时间范围",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        int userId = mUserProvider.getUserId();
        // The price text is converted with Integer.parseInt before it is sent.
        AddServiceRequest request = new AddServiceRequest(userId, name, desc,
                Integer.parseInt(price), unit, timeLimit, range);
        mProgressDialog = mDialogManager.showProgressDialog(this,"");
        mServiceProvider.addService(request, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response,
                                   Object model, VolleyError error) {
                // A code of "0" means success. The model is then cast to AddServiceResponse for
                // its serviceId, and the upload chain restarts at slot 0.
                if ("0".equals(response.code)) {
                    AddServiceResponse res = (AddServiceResponse) model;
                    mCurrentUploadIndex = 0;
                    uploadServiceImage(res.serviceId);
                } else {
                    Toast.makeText(getApplicationContext(), "发布失败",
                            Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Dismisses only a dialog that exists and is visible, so it can be called from either failure
     * path or at the end.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each call handles one slot. An empty slot advances immediately by recursion, while a filled
     * slot waits for its upload callback. For example, with files only in slots 0 and 3: slot 0
     * uploads, slots 1 and 2 are skipped, slot 3 uploads, slots 4 and 5 are skipped, and index 6
     * finishes. A failed upload stops the chain, so there is no navigation.
     */
    private void uploadServiceImage(final int serviceId) {
        /**
         * 上传是异步进行的，所以需要记录当前上传到列表中的什么位置了。
         */
        if (mCurrentUploadIndex >= 6 ) {
            dismissDialog();
            // Opens MainActivity with the "jump" extra set to true.
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("jump",true);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "新增服务成功 ",
                    Toast.LENGTH_SHORT).show();
        } else {
            File file = mSelectFiles.get(mCurrentUploadIndex);
            if (file != null) {
                mServiceProvider.uploadServiceImg(this, serviceId, file,
                        new UIProgressRequestListener() {
                            @Override
                            public void onUIRequestProgress(long bytesWrite,
                                                            long contentLength,
                                                            boolean done) {
                                // Upload progress is only logged and does not update the UI.
                                Log.e("progress:",
                                        bytesWrite + "/" + contentLength);

                            }
                        }, new OkHttpUtil.MyCallBack() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Toast.makeText(getApplicationContext(),
                                        "上传图片失败!", Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }

                            @Override
                            public void onResponse(String json) {
                                Log.d("上传服务图片",json);
                                mCurrentUploadIndex++;
                                uploadServiceImage(serviceId);
                            }
                        });
            } else {
                mCurrentUploadIndex++;
                uploadServiceImage(serviceId);
            }
        }
    }

    /**
     * Returns the field text trimmed, so input made only of spaces counts as empty in the checks.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
