/*
 * Collects a task's title, fee, deadline, address, description and photos, then publishes it and
 * uploads the photos. A press of publish or next runs publish(), which checks the input and fills
 * the shared taskRequest. When the user has picked no address but a location is cached, it first
 * reverse-geocodes the GPS position and saves it as an address, then calls publishTask(). After
 * the server accepts the task, uploadTaskImage() sends the photos one at a time, each upload's
 * success starting the next, and PublishDoneActivity opens once the last slot is passed. Photo
 * slots live in mSelectFiles, and camera or album results come back with the slot index added to
 * the request code.
 */
package com.landaren.jike.ui.activity.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.util.PathUtils;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.model.Address;
import com.landaren.jike.model.request.AddAddressRequest;
import com.landaren.jike.model.request.TaskRequest;
import com.landaren.jike.model.response.AddAddressResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetBaiduAddressDetilResponse;
import com.landaren.jike.model.response.TaskResponse;
import com.landaren.jike.provider.port.IAddressProvider;
import com.landaren.jike.provider.port.ITaskProvider;
import com.landaren.jike.ui.activity.guide.PublishDoneActivity;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.DatePickerDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.util.BitmapUtils;
import com.landaren.jike.widget.SelectPhotoView;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Slider;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.utils.FileUtils;

public class TaskActivity extends BaseActivity implements ITaskProvider, IAddressProvider {
    private static final String ADDRESS = "Address";
    private static final String DATA = "data";
    /**
     * Camera captures use request codes 1500 plus the slot index, so slot 3 is requested as 1503
     * and decoded back by 1503 % 1500 = 3.
     */
    private final static int REQUEST_CAMERA = 1500;
    /**
     * Album picks use 999 plus the slot index (999 to 1004), which stays below the camera range
     * starting at 1500, so the two switch ranges never collide.
     */
    private static final int REQUEST_IMAGE = 999;
    private static final int REQUEST_ADDRESS = 2005;
    private static final int REQUEST_DESCRIPTION = 3000;
    /**
     * These three values are sent as taskRequest.timelimit and pick how mDating is read: no
     * deadline, a fixed duration from now, or a chosen date.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_LIMIT = 1;
    private static final int TYPE_APPOINTMENT = 2;
    /**
     * Formats the appointment date shown in mTimeTv as month, day, hour and minute.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH时mm分");
    LocationCache locationCache; // 位置信息
    RelativeLayout mInputRl;
    GetBaiduAddressDetilResponse getBaiduAddressDetilResponse;
    private Address mAddress;
    private ImageButton mSwitchIb;
    private RelativeLayout mAddMoreRl;
    private RelativeLayout mDetailRl;
    private RelativeLayout mImgsRl;
    private EditText mFeeEt;
    private EditText mTitleEt;
    private TextView mTimeTv;
    private int mTaskTimeType = TYPE_DEFAULT;
    private Slider mSlider;
    /**
     * True while the slider supplies the fee and false while the typed field does; switchFeeInput
     * flips it and publish reads the fee from whichever input it names.
     */
    private boolean isSliderChooser = true;
    private TextView mAddressTv;
    private SelectPhotoView mSelectView;

    private DialogManager mDialogManager;
    private List<String> mTimeLimitOptions;
    private BaseDialog mTimeLimitDialog;
    private BaseDialog mTaskOptionDialog;
    /**
     * Target file for the next camera capture; a single file serves every slot, so each new
     * capture deletes the previous one.
     */
    private File mTmpFile;
    /**
     * One entry per photo slot, holding the resized copy to upload or null when the slot is empty;
     * it is padded to the slot count in setListeners so set and get by index work.
     */
    private ArrayList<File> mSelectFiles = new ArrayList<>();
    /**
     * Cursor for the upload chain; it starts at the first filled slot on each publish and then
     * only moves forward.
     */
    private int mCurrentUploadIndex = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Address sent with the task; it is null until the address screen returns one or
     * addAddressAndPublishTask saves the geocoded position.
     */
    Address publishAddress = null;

    private ScrollView mScrollView;
    private TextView mDescTv;
    private Dialog mDeleteDialog;
    /**
     * Deadline in epoch milliseconds, written by either time dialog and copied into taskRequest
     * only when a deadline type is chosen.
     */
    private long mDating;
    /**
     * Reused across publish attempts, so a field set by an earlier attempt, such as remarks, stays
     * set unless a later attempt overwrites it.
     */
    TaskRequest taskRequest = new TaskRequest();
    /**
     * Address text returned by the address screen under result code 66; when it is non-empty,
     * publish geocodes the current position instead of asking for an address.
     */
    String local = null;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task);

    }

    @Override
    protected void initProvider() {
        ContextManager cm = ContextManager.getInstance();
        // The cached location decides in publish whether an address must be geocoded, and its
        // gps84 coordinates are the ones sent to the geocoder.
        locationCache = cm.get(LocationCache.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        mInputRl = getViewById(R.id.rl_input);
        mAddressTv = getViewById(R.id.tv_address_detail);
        mSwitchIb = getViewById(R.id.ib_switch);
        mFeeEt = getViewById(R.id.et_fee);
        mTitleEt = getViewById(R.id.et_content);
        mScrollView = getViewById(R.id.scrollView);
        mTimeTv = getViewById(R.id.tv_time);
        mSlider = getViewById(R.id.slider);
        mDescTv = getViewById(R.id.tv_desc);
        mDetailRl = getViewById(R.id.rl_detail);
        mAddMoreRl = getViewById(R.id.rl_add_more);
        mImgsRl = getViewById(R.id.rl_imgs);
        mSelectView = getViewById(R.id.widget);
    }

    @Override
    protected void setListeners() {
        mSwitchIb.setOnClickListener(this);
        mAddMoreRl.setOnClickListener(this);
        mDetailRl.setOnClickListener(this);
        getViewById(R.id.publish).setOnClickListener(this);
        getViewById(R.id.ib_next).setOnClickListener(this);
        getViewById(R.id.ib_back).setOnClickListener(this);
        getViewById(R.id.rl_task_time_limit).setOnClickListener(this);
        getViewById(R.id.rl_add_address).setOnClickListener(this);
        getViewById(R.id.rl_detail).setOnClickListener(this);

        // Filling every slot with null must happen before any slot listener or activity result
        // reads or sets an index, otherwise get and set would throw on the empty list.
        for (int i = 0; i < mSelectView.getMaxCount(); i++) {
            mSelectFiles.add(null);
        }
        setSelectViewListeners();

        mFeeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value that parses to zero is cleared, so typing 0 empties the field and
                // publish then reports the fee as missing; 05 parses to 5 and is kept.
                if (!TextUtils.isEmpty(s)) {
                    int tempFee = Integer.parseInt(s.toString());
                    if (tempFee == 0) {
                        mFeeEt.setText("");
                    }
                }
            }
        });
    }

    private void setSelectViewListeners() {
        for (int i = 0; i < mSelectView.getMaxCount(); i++) {
            final int finalI = i;
            mSelectView.setOnItemClickListener(i, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty slot opens the camera or album chooser, while a filled slot offers
                    // to remove its photo.
                    if (mSelectFiles.get(finalI) == null) {
                        chooseHow2GetImg(finalI);
                    } else {
                        showDeleteImageDialog(finalI);
                    }
                }
            });
        }
    }

    private void showDeleteImageDialog(int finalI) {
        // The dialog is kept in mDeleteDialog so that both button handlers can dismiss it after
        // acting.
        mDeleteDialog = mDialogManager.showOptionDialog(this, R.style.OptionDialog, "确定删除此图片?", "确定", "取消", new View.OnClickListener() {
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
     * Clears both the preview and the file entry, so the slot is skipped by the upload chain and a
     * later tap treats it as empty again.
     */
    private void deleteImage(int finalI) {
        mSelectView.deleteImage(finalI);
        mSelectFiles.set(finalI, null);
    }

    @Override
    protected void initData() {

        // The dialog manager is fetched here, and every dialog on this screen depends on initData
        // having run first.
        mDialogManager = ContextManager.getInstance().get(DialogManager.class);
        mTimeLimitOptions = Arrays.asList(getResources().getStringArray(R.array.task_limit_interval));

        // The slider offers fees from 0 to 200, and publish reads its current value directly when
        // the slider mode is active.
        mSlider.setValueRange(0, 200, true);
    }


    /**
     * Checks come in order title, address and then fee, and each failure shows a toast and returns
     * before the progress dialog appears.
     */
    private void publish() {
        final String remarks = mDescTv.getText().toString().trim();
        String detail = mTitleEt.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            Toast.makeText(this, "请输入任务标题", Toast.LENGTH_SHORT).show();
            return;
        }
        // An address is required only when none was picked, a location is cached and no address
        // text came back; without a cached location the task is sent with no address fields.
        if (publishAddress == null && locationCache.lastLocation != null && TextUtils.isEmpty(local)) {
            Toast.makeText(this, "请选择任务地址", Toast.LENGTH_SHORT).show();
            return;
        }
        int fee;
        if (isSliderChooser) {
            fee = mSlider.getValue();
        } else {
            // In keyboard mode an empty field blocks publishing, while any text left in the field
            // has already passed the watcher's non-zero check.
            String feeStr = mFeeEt.getText().toString().toString().trim();
            if (TextUtils.isEmpty(feeStr)) {
                Toast.makeText(this, "费用不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
            fee = Integer.parseInt(feeStr);
        }
        taskRequest.fee = fee;
        taskRequest.timelimit = mTaskTimeType;
        // The deadline is sent only with a limit or appointment type; the default type sends a
        // null dating even if mDating holds an older value.
        if (mTaskTimeType != TYPE_DEFAULT)
            taskRequest.dating = mDating;
        else
            taskRequest.dating = null;
        taskRequest.detail = detail;


        if (!TextUtils.isEmpty(remarks)) {
            taskRequest.remarks = remarks;
        }

        // The dialog stays open across the geocode, save-address, publish and upload steps, and
        // each failure path or the final screen change dismisses it.
        mProgressDialog = mDialogManager.showProgressDialog(this, "");

        // This branch mirrors the check above: reaching it with no picked address and a cached
        // location means local is non-empty, so the position is geocoded and saved before
        // publishing.
        if (publishAddress == null && locationCache.lastLocation != null) {
            if (!TextUtils.isEmpty(local))
            addAddressAndPublishTask();
        } else {
            publishTask();
        }

        if (locationCache.lastLocation != null) {
        }
    }


    /**
     * Sends the cached GPS position as a latitude,longitude string, for example 31.2,121.4, to the
     * reverse geocoder and parses the JSON reply with Gson.
     */
    private void addAddressAndPublishTask() {
        double longitude = locationCache.gps84.getWgLon();
        double latitude = locationCache.gps84.getWgLat();
        String location = latitude + "," + longitude;
        mAddressProvider.getBaiduAddressDetil(location, null, null, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(TaskActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                Log.d("高德", data);
                Gson gson = new Gson();
                getBaiduAddressDetilResponse = gson.fromJson(data, GetBaiduAddressDetilResponse.class);
                // A non-zero status means the geocoder rejected the request; the dialog and toast
                // are run on the UI thread because this callback may arrive on a network thread.
                if (getBaiduAddressDetilResponse.status != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Toast.makeText(TaskActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The reply's address parts and semantic description become a new saved
                    // address; only after the server stores it and returns code 0 does publishTask
                    // run with that address.
                    if (getBaiduAddressDetilResponse.result.addressComponent != null) {
                        String city = getBaiduAddressDetilResponse.result.addressComponent.city;
                        String street = getBaiduAddressDetilResponse.result.addressComponent.street;
                        String province = getBaiduAddressDetilResponse.result.addressComponent.province;
                        String detailAddress = getBaiduAddressDetilResponse.result.sematic_description;
                        String dic = getBaiduAddressDetilResponse.result.addressComponent.district;
                        IAddressProvider.mAddressProvider.addAddress(new AddAddressRequest(city, street, detailAddress,
                                dic, "1", latitude, longitude, province, "历史地址"), new AccessListener() {
                            @Override
                            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                                if ("0".equals(response.code)) {
                                    publishAddress = ((AddAddressResponse)model).address;
                                        publishTask();

                                } else {
                                    Toast.makeText(getApplicationContext(), "添加地址失败!", Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "添加地址失败!请检查所输入的详细地址", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            }
        });
    }




    /**
     * When publishAddress is set, it copies the address fields into the shared taskRequest before
     * sending.
     */
    private void publishTask() {

        if (publishAddress != null) {
            taskRequest.province = publishAddress.province;
            taskRequest.city = publishAddress.city;
            taskRequest.district = publishAddress.district;
            taskRequest.detailAddress = publishAddress.detailAddress;
            taskRequest.latitude = publishAddress.latitude;
            taskRequest.longitude = publishAddress.longitude;
            taskRequest.street = publishAddress.street;
        }

        // Code 0 means the task was created, and its taskId is then used for each photo upload and
        // for the completion screen.
        mTaskProvider.publish(taskRequest, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if ("0".equals(response.code)) {
                    TaskResponse res = (TaskResponse) model;
                    if (mSelectFiles != null){
                        // Uploading starts at the first filled slot; nothing is uploaded when
                        // every slot is empty.
                        mCurrentUploadIndex = 0;
                        while (mCurrentUploadIndex < mSelectFiles.size() && mSelectFiles.get(mCurrentUploadIndex) == null) {
                            mCurrentUploadIndex++;
                        }
                        if(mCurrentUploadIndex < mSelectFiles.size()){
                            uploadTaskImage(res.taskId);
                            Toast.makeText(getApplicationContext(), "发布成功,上传任务图片ing.", Toast.LENGTH_SHORT).show();
                        }else {
                            mProgressDialog.dismiss();
                            Intent intent = new Intent(TaskActivity.this, PublishDoneActivity.class);
                            intent.putExtra("taskId", res.taskId);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Uploads the file at mCurrentUploadIndex; each success moves the cursor to the next filled
     * slot and uploads it, so only one upload runs at a time.
     */
    private void uploadTaskImage(final int taskId) {
        mTaskProvider.sendTaskImg(this, taskId, mSelectFiles.get(mCurrentUploadIndex),
                new UIProgressRequestListener() {
                    @Override
                    public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                        Log.e("progress:", bytesWrite + "/" + contentLength);
                    }
                }, new OkHttpUtil.MyCallBack() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failed upload stops the chain, so later slots are not sent and the
                        // completion screen does not open.
                        Toast.makeText(getApplicationContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String json) {
                        mCurrentUploadIndex++;
                        // The scan covers the first six slots, with i and the cursor advancing
                        // together. For slots A, empty, B, empty, empty, empty: A finishes, the
                        // cursor moves to 1 (empty) and then to 2, where B is uploaded and the
                        // loop breaks; after B the cursor passes 3, 4 and 5 and reaches 6.
                        for (int i = mCurrentUploadIndex; i < 6; i++) {
                            if (mSelectFiles.get(mCurrentUploadIndex) != null) {
                                uploadTaskImage(taskId);
                                break;
                            }
                            mCurrentUploadIndex++;
                        }
                        // The cursor reaches 6 only when no filled slot remains, and only then
                        // does the last upload's success close the dialog and open the completion
                        // screen with the taskId.
                        if (mCurrentUploadIndex >= 6) {
                            mProgressDialog.dismiss();
                            Intent intent = new Intent(TaskActivity.this, PublishDoneActivity.class);
                            intent.putExtra("taskId", taskId);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_more:
                addMoreSettings();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.publish:
            case R.id.ib_next:
                publish();
                break;
            case R.id.ib_switch:
                switchFeeInput();
                break;
            case R.id.rl_add_address:
                // The address screen can return a picked address under RESULT_OK or through the
                // other result codes handled in onActivityResult.
                startActivityForResult(TaskAddressActivity.class, REQUEST_ADDRESS);
                break;
            case R.id.rl_task_time_limit:
                showTimeLimitDialog();
                break;
            case R.id.rl_detail:
                startActivityForResult(TaskDescActivity.class, REQUEST_DESCRIPTION);
                break;
            default:
                break;
        }
    }

    private void switchFeeInput() {
        isSliderChooser = !isSliderChooser;
        if (isSliderChooser) {
            mInputRl.setVisibility(View.INVISIBLE);
            mSlider.setVisibility(View.VISIBLE);

            mSwitchIb.setImageResource(R.drawable.ico_task_ctrl_keyboard);
        } else {
            mSwitchIb.setImageResource(R.drawable.ico_task_ctrl_swipe);
            mInputRl.setVisibility(View.VISIBLE);
            mSlider.setVisibility(View.INVISIBLE);

            mFeeEt.setVisibility(View.VISIBLE);
            mFeeEt.requestFocus();
        }

    }


    private void showCameraAction(int requestPosition) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checking resolveActivity first avoids starting an intent that no app can handle, in
        // which case a toast is shown instead.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            if (mTmpFile != null && mTmpFile.exists()) {
                mTmpFile.delete();
            }
            mTmpFile = FileUtils.createTmpFile(this);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));

            // The slot index is encoded in the request code because mTmpFile itself does not
            // record which slot the capture belongs to.
            startActivityForResult(cameraIntent, REQUEST_CAMERA + requestPosition);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void chooseHow2GetImg(final int index) {
        mDialogManager.showAlternativeDialog(TaskActivity.this, getString(R.string.open_camera),
                getString(R.string.open_album), new BaseDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                showCameraAction(index);
                                break;
                            case 1:
                                // Only one image is allowed per pick, and the slot index is added
                                // to the request code so the result lands in the tapped slot.
                                selectImageFromAlbum(1, index + REQUEST_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void selectImageFromAlbum(int count, int requestCode) {
        Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
        // The picker's own camera tile is turned off, since the camera is already offered through
        // the chooser dialog.
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", count);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are only checked for RESULT_OK; the other two result codes carry address
        // data whatever request started the screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DESCRIPTION:
                    String desc = data.getStringExtra(DATA);
                    mDescTv.setText(desc);
                    break;
                case REQUEST_CAMERA:
                case REQUEST_CAMERA + 1:
                case REQUEST_CAMERA + 2:
                case REQUEST_CAMERA + 3:
                case REQUEST_CAMERA + 4:
                case REQUEST_CAMERA + 5:
                    int index = requestCode % REQUEST_CAMERA;
                    if (mTmpFile != null) {
                        // The capture is resized and saved to the slot's task image path, and that
                        // saved copy, not the raw capture, is what mSelectFiles holds for upload.
                        BitmapUtils.zoomImageTO960AndSave(mTmpFile.getAbsolutePath(), PathUtils.getTaskImgPath(index));
                        mSelectFiles.set(index, new File(PathUtils.getTaskImgPath(index)));
                        // The preview is decoded from the raw capture scaled to the button size.
                        Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(mTmpFile.getAbsolutePath(), mSelectView.getButtonSize(), mSelectView.getButtonSize());
                        mSelectView.setImage(index, bitmap);
                    }
                    break;
                case REQUEST_IMAGE:
                case REQUEST_IMAGE + 1:
                case REQUEST_IMAGE + 2:
                case REQUEST_IMAGE + 3:
                case REQUEST_IMAGE + 4:
                case REQUEST_IMAGE + 5:
                    // The slot is recovered as the remainder, for example 1001 % 999 = 2; only the
                    // first returned path is used, matching the pick limit of one.
                    int positon = requestCode % REQUEST_IMAGE;
                    ArrayList<String> selectPaths = data.getStringArrayListExtra("select_result");
                    BitmapUtils.zoomImageTO960AndSave(selectPaths.get(0), PathUtils.getTaskImgPath(positon));
                    mSelectFiles.set(positon, new File(PathUtils.getTaskImgPath(positon)));
                    showSelectedImages(positon, selectPaths);
                    break;
                case REQUEST_ADDRESS:
                    // A returned Address becomes publishAddress, so publish skips geocoding and
                    // publishTask copies its fields into the request.
                    mAddress = (Address) data.getSerializableExtra(ADDRESS);
                    publishAddress = mAddress;
                    mAddressTv.setText(mAddress.detailAddress);
                    break;
                default:
                    break;

            }
        }else if(resultCode == 66) {
            // Result code 66 returns only address text; with publishAddress still null, publish
            // will geocode the current position.
            local = data.getStringExtra("local");
            mAddressTv.setText(data.getStringExtra("local"));
        } else if(resultCode == 12){
            // Result code 12 returns a full Address, which also skips geocoding, while the label
            // shown comes from a separate extra.
            publishAddress = (Address) data.getSerializableExtra("Address");
            mAddressTv.setText(data.getStringExtra("Task_addressDetail"));
        }
    }

    /**
     * Decodes the picked original at button size for the preview, while the upload uses the
     * resized copy saved in onActivityResult.
     */
    private void showSelectedImages(int position, ArrayList<String> paths) {
        int size = mSelectView.getButtonSize();
        Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(paths.get(0), size, size);
        mSelectView.setImage(position, bitmap);
    }


    private void showTimeLimitDialog() {
        mTaskOptionDialog = mDialogManager.showAlternativeDialog(TaskActivity.this,
                getString(R.string.task_time_limit),
                getString(R.string.task_time_appointment),
                new BaseDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                timeLimit();
                                break;
                            case 1:
                                timeAppointment();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void timeAppointment() {
        mDialogManager.showDatePickerDialog(this, new DatePickerDialog.OnResponseListener() {
            @Override
            public void onResponse(Date date) {
                // The chosen date itself becomes the deadline, stored as epoch milliseconds in
                // mDating.
                mTimeTv.setText(sdf.format(date) + "前完成");
                mDating = date.getTime();
                mTaskTimeType = TYPE_APPOINTMENT;
            }
        });
    }

    private void timeLimit() {
        //限时完成
        final String[] array = getResources().getStringArray(R.array.task_limit_interval);
        mTimeLimitDialog = mDialogManager.showChoiceDialog(this, null,
                new BaseDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The label comes from the same string array the dialog lists, so the
                        // position picks both the text shown and the duration added.
                        mTimeTv.setText(array[position] + "内完成");
                        // The deadline is fixed when the option is picked, not when publishing, so
                        // time spent on the form shortens the window.
                        mDating = getTaskMilli(TYPE_LIMIT, position);
                        mTaskTimeType = TYPE_LIMIT;
                    }
                });

    }

    /**
     * Only TYPE_LIMIT produces a time; the default and appointment types return 0 because the
     * appointment time comes straight from the date picker.
     */
    private long getTaskMilli(int type, int position) {
        long milli = 0;
        switch (type) {
            case TYPE_DEFAULT:
                milli = 0;
                break;
            case TYPE_LIMIT:
                milli = getLimitMilli(position);
                break;
            case TYPE_APPOINTMENT:
                break;
            default:
                break;
        }

        return milli;
    }

    /**
     * Adds a duration to the current time by list position: 45, 90, 180, 360, 540, 720, 900 or
     * 1080 minutes. Position 0 gives now plus 45 * 60 * 1000 = 2,700,000 ms; the largest,
     * 64,800,000 ms, still fits in int arithmetic.
     */
    private long getLimitMilli(int position) {
        Calendar c = Calendar.getInstance();
        long milli = c.getTimeInMillis();
        switch (position) {
            case 0:
                milli += 45 * 60 * 1000;
                break;
            case 1:
                milli += 90 * 60 * 1000;
                break;
            case 2:
                milli += 180 * 60 * 1000;
                break;
            case 3:
                milli += 360 * 60 * 1000;
                break;
            case 4:
                milli += 540 * 60 * 1000;
                break;
            case 5:
                milli += 720 * 60 * 1000;
                break;
            case 6:
                milli += 900 * 60 * 1000;
                break;
            case 7:
                milli += 1080 * 60 * 1000;
                break;
            // A position outside 0 to 7 adds nothing, so the deadline equals the current time.
            default:
                break;
        }
        return milli;
    }


    // 展开更多设置并滚动到底部
    private void addMoreSettings() {
        mAddMoreRl.setVisibility(View.GONE);
        mDetailRl.setVisibility(View.VISIBLE);
        mImgsRl.setVisibility(View.VISIBLE);

        // The scroll is posted so it runs after the views that were just made visible have been
        // laid out; scrolling right away could stop short of the new bottom.
        JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
