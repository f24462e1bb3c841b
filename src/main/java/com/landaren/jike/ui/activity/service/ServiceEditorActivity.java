/*
 * Edits an existing service item passed in the launching intent. It pre-fills the form and image
 * slots from that item, lets the user replace or remove images through the camera or album, lets
 * them pick a time limit and a range, and then submits. Submitting runs as a chain of requests:
 * first the update, then one delete request for any removed server images, then a one-at-a-time
 * upload of each newly chosen local file, ending by opening MainActivity with "jump". Three pieces
 * of state drive this and are shared by the click handlers, activity results and the chain:
 * mSelectFiles, isServiceImg and deleteServiceImages.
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
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.request.DeleteServiceRequest;
import com.landaren.jike.model.request.UpdateServiceRequest;
import com.landaren.jike.model.response.AddServiceResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.ui.fragment.dialog.TimeLimitDialog;
import com.landaren.jike.util.BitmapUtils;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;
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
 * 服务项编辑
 */
public class ServiceEditorActivity extends BaseActivity
		implements IServiceProvider, IUserProvider, IDialogManager {
	/**
	 * Base request codes; the slot index is added to them so onActivityResult can recover it, e.g.
	 * an album pick for slot 2 uses 1001, and 1001 % 999 = 2, while a camera shot for slot 2 uses
	 * 1502 % 1500 = 2.
	 */
	private static final int REQUEST_IMAGE = 999;
	private static final int REQUEST_CAMERA = 1500;
	private static final int REQUEST_ADDRESS = 2005;

	private CircleImageView mCircleView;
	private SelectPhotoView mSelectView;
	private ImageButton mBackIb;
	private TextView mTitleTv;
	private TextView tv_later;
	private CheckBox mCheckBox;
	private EditText mNameEt;
	private EditText mPriceEt;
	private EditText mDescEt;
	private TextView mTimeEt;
	private TextView mRangeEt;
	private EditText mUnit;
	private ProgressDialog mProgressDialog;
	private File mTmpFile;
	/**
	 * One entry per selector slot, padded with nulls in setListeners; a non-null entry is a
	 * locally resized image that the upload chain will send.
	 */
	private ArrayList<File> mSelectFiles = new ArrayList<>();
	/**
	 * Slot cursor for the upload chain; advanced after each slot is uploaded or skipped, and the
	 * chain ends once it reaches 6.
	 */
	private int mCurrentUploadIndex = 0;
	private View btn_delete_service;
	private Dialog mDeleteDialog;

	JikeService service;
	/**
	 * Server ids of images loaded from the service that the user removed; all are sent together in
	 * one delete request after the update succeeds.
	 */
	List<Long> deleteServiceImages = new ArrayList<>();
	/**
	 * True for a slot currently showing an image that came from the server rather than from a
	 * local file.
	 */
	public boolean[] isServiceImg = new boolean[4];
	/**
	 * One-based index into ranges: the first label is stored as 1, the third as 3.
	 */
	int range;
	List<String> ranges;
	/**
	 * Raw time string from the dialog or the service, e.g. "9-18", which showTimeRange turns into
	 * "9:00-18:00".
	 */
	String timeLimit;


	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_editor);

		// Builds the range labels that showService and setRange index into.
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
		tv_later = getViewById(R.id.tv_later);

		btn_delete_service = getViewById(R.id.btn_delete_service);
	}


	@Override
	protected void setListeners() {
		mBackIb.setOnClickListener(this);
		getViewById(R.id.tv_later).setOnClickListener(this);
		mCircleView.setOnClickListener(this);
		// Pads mSelectFiles to one null per slot so the later set(index, ...) calls in
		// onActivityResult and showService stay in bounds.
		for (int i = 0; i < mSelectView.getMaxCount(); i++) {
			mSelectFiles.add(null);
		}
		mTimeEt.setOnClickListener(this);
		mRangeEt.setOnClickListener(this);
		btn_delete_service.setOnClickListener(this);
		setSelectViewListeners();
	}

	private void setSelectViewListeners() {
		for (int i = 0; i < mSelectView.getMaxCount(); i++) {
			// 需要一个final的指针
			final int finalI = i;
			mSelectView.setOnItemClickListener(i, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty slot (no local file and no server image) opens the camera/album
					// chooser; an occupied slot asks to delete its image instead.
					if (mSelectFiles.get(finalI) == null && !isServiceImg[finalI]) {
						chooseHow2GetImg(finalI);
					} else {	// 设置对话框删除图片
						showDeleteImageDialog(finalI);
					}
				}
			});
		}
	}

	private void showDeleteImageDialog(final int finalI) {
		mDeleteDialog = mDialogManager.showOptionDialog(this, R.style.OptionDialog, "确定删除此图片?",
				"确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImage(finalI);
						mDeleteDialog.dismiss();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDeleteDialog.dismiss();
					}
				});
	}

	private void deleteImage(int finalI) {
		// A server image has its id queued for deletion and its flag cleared so the slot counts as
		// empty again; a local pick only drops its file, so it will not be uploaded.
		mSelectView.deleteImage(finalI);
		if (isServiceImg[finalI]) {
			deleteServiceImages.add(Long.valueOf(service.serviceImgs.get(finalI).id));
			isServiceImg[finalI] = false;
		} else {
			mSelectFiles.set(finalI, null);
		}
	}

	/**
	 * 选择获取图片的方式
	 */
	private void chooseHow2GetImg(final int index) {
		mDialogManager.showAlternativeDialog(this, getString(R.string.open_camera),
				getString(R.string.open_album), new BaseDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int position) {
						// Choice 0 opens the camera and 1 the album; the slot index travels in the
						// request code so the result lands in the same slot.
						switch (position) {
							case 0://拍照
								showCameraAction(index);
								break;
							case 1://相册
								selectImageFromAlbum(1, index + REQUEST_IMAGE);
								break;
							default:
								break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving the slot as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_IMAGE:
				case REQUEST_IMAGE + 1:
				case REQUEST_IMAGE + 2:
				case REQUEST_IMAGE + 3:
				case REQUEST_IMAGE + 4:
				case REQUEST_IMAGE + 5:
					// Only the first selected path is used: it is scaled and saved to the slot's
					// service-image path, that saved file is recorded for upload, and the preview
					// is decoded from the original path.
					int position = requestCode % REQUEST_IMAGE;
					ArrayList<String> selectPaths = data.getStringArrayListExtra("select_result");
					Log.d("服务图片路径：", selectPaths.get(0));
					BitmapUtils.zoomImageTO960AndSave(selectPaths.get(0), PathUtils.getServiceImgPath(position));
					mSelectFiles.set(position, new File(PathUtils.getServiceImgPath(position)));
					showSelectedImages(position, selectPaths);
					break;
				case REQUEST_CAMERA:
				case REQUEST_CAMERA + 1:
				case REQUEST_CAMERA + 2:
				case REQUEST_CAMERA + 3:
				case REQUEST_CAMERA + 4:
				case REQUEST_CAMERA + 5:
					int index = requestCode % REQUEST_CAMERA;
					// mTmpFile is the camera output file set in showCameraAction; the scaled copy
					// is what gets uploaded, and the preview is decoded from that copy at button
					// size.
					if (mTmpFile != null) {
						// The thumbnail is decoded to fit the button size.
						int size = mSelectView.getButtonSize();
						BitmapUtils.zoomImageTO960AndSave(mTmpFile.getAbsolutePath(),
								PathUtils.getServiceImgPath(index));
						mSelectFiles.set(index, new File(PathUtils.getServiceImgPath(index)));

						Bitmap bitmap =
								BitmapUtils.decodeBitmapFromFile(PathUtils.getServiceImgPath(index), size, size);
						mSelectView.setImage(index, bitmap);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Deletes any previous temp file and passes a fresh one as EXTRA_OUTPUT, so the camera writes
	 * the full image there; with no camera app, only a toast is shown.
	 */
	private void showCameraAction(int requestPosition) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// 创建临时文件
			if (mTmpFile != null && mTmpFile.exists())
				mTmpFile.delete();
			mTmpFile = FileUtils.createTmpFile(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, REQUEST_CAMERA + requestPosition);
		} else {
			Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选择图片(相册)
	 */
	private void selectImageFromAlbum(int count, int requestCode) {
		Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", false);
		// max select image amount
		intent.putExtra("max_select_count", count);
		// select mode
		intent.putExtra("select_count_mode", 0);
		// Callers pass a count of 1, and onActivityResult reads only the first returned path.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 展示选择后的图片
	 */
	private void showSelectedImages(int position, ArrayList<String> paths) {
		int size = mSelectView.getButtonSize();
		// Decoded to the button size, so the preview bitmap fits the slot rather than carrying the
		// full image.
		Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(paths.get(0), size, size);
		mSelectView.setImage(position, bitmap);
	}

	@Override
	protected void initData() {
		mBackIb.setImageResource(R.drawable.ico_nav_back);
		mTitleTv.setText("修改服务项");
		tv_later.setText("提交");

		// The item to edit arrives as the Serializable extra "service"; if it is absent, the form
		// is not pre-filled.
		service = (JikeService) getIntent().getSerializableExtra("service");
		if (service != null) {
			showService();
		}
	}

	private void showService() {
		// Server images fill slots 0..n-1 in order; each is marked as a server image and any local
		// file for that slot is dropped so it is not uploaded.
		if (service.serviceImgs != null && service.serviceImgs.size() > 0) {
			mCircleView.setVisibility(View.GONE);
			mSelectView.setVisibility(View.VISIBLE);
			for (int i = 0; i < service.serviceImgs.size(); i++) {
				String imageUrl =
						UrlUtils.handlerUrl(service.serviceImgs.get(i).url, false, false);
				LoaderImageUtils.displayImage(imageUrl, mSelectView.getImageView(i));
				mSelectView.show(i);
				isServiceImg[i] = true;
				mSelectFiles.set(i, null); // 要将mSelectFile的引用去除
			}
		}
		mNameEt.setText(service.name);
		mPriceEt.setText(String.valueOf(service.price));
		mUnit.setText(service.unit);
		mDescEt.setText(service.desc);
		mTimeEt.setText(showTimeRange(service.serviceTime));
		timeLimit = service.serviceTime;
		// serviceArea is a one-based numeric string: "3" shows ranges.get(2), and range keeps the
		// value 3.
		mRangeEt.setText(ranges.get(Integer.valueOf(service.serviceArea) - 1));
		range = Integer.valueOf(service.serviceArea);
	}

	/**
	 * Splits on "-" and appends ":00" to both parts, e.g. "9-18" gives "9:00-18:00"; a null or
	 * empty input gives "".
	 */
	public String showTimeRange(String time) {
		String s = "";
		if (!TextUtils.isEmpty(time)) {
			String[] times = time.split("-");
			s = times[0] + ":00" + "-" + times[1] + ":00";
		}
		return s;
	}

	@Override
	public void onClick(View v) {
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
			case R.id.btn_delete_service:
				deleteService();
				break;
			case R.id.tv_later:
				publish();
				break;
		}
	}

	/**
	 * On server code "0", dismisses the progress dialog, opens MainActivity with the jump flag and
	 * shows a toast; any other outcome, including a null response, only toasts and dismisses.
	 */
	private void deleteService() {
		DeleteServiceRequest request = new DeleteServiceRequest();
		request.id = service.id;
		mProgressDialog = mDialogManager.showProgressDialog(this, "");
		mServiceProvider.deleteService(request, new AccessListener() {
			@Override
			public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
				if (response != null && "0".equals(response.code)) {
					dismissDialog();
					Intent intent = new Intent(ServiceEditorActivity.this, MainActivity.class);
					intent.putExtra("jump", true);
					startActivity(intent);
					Toast.makeText(ServiceEditorActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					dismissDialog();
				}
			}
		});
	}

	/**
	 * The order matters because a label's position plus one is the stored range value, so these
	 * labels map to 1 through 5.
	 */
	private void initRange() {
		ranges = new ArrayList<>();
		ranges.add("全国");
		ranges.add("全城");
		ranges.add("附近10公里内");
		ranges.add("附近5公里内");
		ranges.add("附近3公里内");
	}

	private void setRange() {

		DialogManager manager = new DialogManager();
		manager.showChoiceRangeDialog(this, ranges, new BaseDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				// Stored one-based to match serviceArea, e.g. picking the first label gives 1.
				range = position + 1;
				mRangeEt.setText(ranges.get(position));
			}
		});

	}

	/**
	 * 设置时间限制
	 */
	public void setTimeLimit() {
		DialogManager dialogManager = new DialogManager();
		dialogManager.showTimeLimitDialog(this, new TimeLimitDialog.OnResponseListener() {
			@Override
			public void onResponse(String date, String showString) {
				// Keeps the raw value for the request while the field shows the dialog's display
				// string.
				timeLimit = date;
				mTimeEt.setText(showString);
			}
		});
	}

	/**
	 * Tapping the portrait swaps it for the multi-image selector and starts filling slot 0.
	 */
	private void ready2Choose() {
		mCircleView.setVisibility(View.GONE);
		mSelectView.setVisibility(View.VISIBLE);
		chooseHow2GetImg(0);
	}

	private void publish() {
		String name = getText(mNameEt);
		String price = getText(mPriceEt);
		String desc = getText(mDescEt);
		String unit = getText(mUnit);

		// The price must parse as a whole integer; "12.5" or an empty field shows a toast and
		// nothing is sent.
		int priceValue;
		try {
			priceValue = Integer.parseInt(price);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "请输入正确的价格", Toast.LENGTH_SHORT).show();
			return;
		}
		int userId = mUserProvider.getUserId();
		UpdateServiceRequest request =
				new UpdateServiceRequest(userId, service.id, name, desc, priceValue, unit,
						timeLimit, range);
		// The progress dialog stays open across the whole update, delete and upload chain; each
		// failure branch closes it, as does the end of the upload chain.
		mProgressDialog = mDialogManager.showProgressDialog(this, "");
		mServiceProvider.updateService(request, new AccessListener() {
			@Override
			public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
				// On success the chain moves on to deleting removed images, and uploads happen
				// only after that step succeeds.
				if ("0".equals(response.code)) {
					AddServiceResponse response1 = (AddServiceResponse) model;
					deleteServiceImgs();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT)
							.show();
					dismissDialog();
				}
			}
		});
	}

	private void deleteServiceImgs() {
		if (deleteServiceImages != null) {
			// With queued ids, a single delete request covers them all and the upload starts only
			// on its success; with none queued, the upload starts at once.
			if (deleteServiceImages.size() > 0) {
				mServiceProvider.deleteServiceImg(String.valueOf(service.id),
						deleteServiceImages, new AccessListener() {
							@Override
							public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
								if (response != null && "0".equals(response.code)) {
									uploadServiceImage(service.id);
								} else {
									Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT)
											.show();
									dismissDialog();
								}
							}
						});
			} else {
				uploadServiceImage(service.id);
			}
		}
	}


	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isVisible()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Works through the slots one at a time, starting from mCurrentUploadIndex. An empty slot is
	 * skipped at once; a filled slot is uploaded, and the next slot is handled only in onResponse,
	 * so uploads never overlap. For example, with a file only in slot 1, slot 0 is skipped, slot 1
	 * is uploaded, and the following slots continue after its response.
	 */
	private void uploadServiceImage(final int serviceId) {
		if (mCurrentUploadIndex >= 6)	{
			dismissDialog();
			Intent intent = new Intent(ServiceEditorActivity.this, MainActivity.class);
			intent.putExtra("jump", true);
			startActivity(intent);
			return;
		}
		File file = mSelectFiles.get(mCurrentUploadIndex);
		if (file != null) {
			UIProgressRequestListener requestListener =
					new UIProgressRequestListener() {
						@Override
						public void onUIRequestProgress(long bytesWrite, long contentLength,
														boolean done) {
							Log.e("progress:", bytesWrite + "/" + contentLength);
						}
					};

			mServiceProvider.uploadServiceImg(this, serviceId, file, requestListener,
					new OkHttpUtil.MyCallBack() {
						@Override
						public void onFailure(Request request, IOException e) {
							Toast.makeText(getApplicationContext(), "上传图片失败!",
									Toast.LENGTH_SHORT).show();
							dismissDialog();
						}

						@Override
						public void onResponse(String json) {
							Log.d("上传服务图片", json);
							mCurrentUploadIndex++;
							uploadServiceImage(serviceId);
						}
					});
		} else {
			mCurrentUploadIndex++;
			uploadServiceImage(serviceId);
		}
	}

	private String getText(EditText editText) {
		// Trims surrounding whitespace, so "  " counts as empty and " 20 " parses as 20.
		return editText.getText().toString().trim();
	}

}
