/*
 * Lets the user fill in a certificate's name, number, photo and remark, and then either create it
 * or edit one that already exists. The creation path comes from a reason passed in the arguments.
 * The edit path starts from a type id, and the presenter loads the stored certificate, then pushes
 * its code, text, number and image back through the setters. Photo picking is gated behind the
 * external storage permissions. The picker result comes back through onActivityResult to the
 * presenter, which then calls setPhoto and the progress methods. The presenter is subscribed only
 * while the fragment is resumed.
 */
package com.landaren.jike.ui.business.certificate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.business.CreateCertificatePresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;

import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Passive view for the create-certificate contract; it holds no business logic and forwards all
 * user actions and activity results to mPresenter.
 */
public class CreateCerfiticateFragment extends BaseFragment implements CreateCertificateContract.View {
    public static final String RESON = "reson";

    private CreateCertificateContract.Presenter mPresenter;
    private TextView mSubmitView;
    private TextView mTitleView;
    /**
     * Reason code sent as the "type" parameter; -1 means the name is typed freely, and any other
     * value locks the name field to the reason text.
     */
    private int mResonCode;
    private String mResonText;
    private EditText mCertificateName;
    private EditText mCertificateNumber;
    private LinearLayout mAddCertificateImage;
    private TextView mCertificateImageIcon;
    private EditText mRemarkView;
    private ProgressDialog mProgressDialog;
    /**
     * Request code shared by both permission request paths and matched in
     * onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_EXTERNAL = 111;
    /**
     * Set only in edit mode; it identifies the certificate to load and to update.
     */
    private String mTypeId;
    private TextView mBackIcon;
    private SimpleDraweeView mCertificateImage;
    private boolean mIsEdit;

    /**
     * Always stores "is_edit", plus either the reason (create) or the type id (edit), never both;
     * initData reads back the same keys.
     */
    public static CreateCerfiticateFragment newInstance(Reson reson, boolean isEdit, String id) {
        CreateCerfiticateFragment cerfiticateFragment = new CreateCerfiticateFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", isEdit);
        if (!isEdit)
        {
            bundle.putParcelable(RESON, reson);
            cerfiticateFragment.setArguments(bundle);
        }
        else
        {
            bundle.putString("type_id", id);
            cerfiticateFragment.setArguments(bundle);
        }
        return cerfiticateFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.create_certificate_fragment);
        // The presenter must exist before initView runs, because initData may call getCertificate
        // and both click listeners use it.
        mPresenter = new CreateCertificatePresenter(mContext, mActivity.mDecorView,
                BusinessRepository.getInstance(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so presenter work only runs while the fragment is
        // visible.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, including the image picker's request 0x67, so the presenter can
        // decode the chosen photo.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        if (requestCode == MY_PERMISSIONS_EXTERNAL)
        {
            // Expects the results in the same order as the request array, read then write; only
            // when both are granted does it open the picker directly.
            if (grantResults.length > 0 &&
                    permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                startPhoto();
            }
            else {
                // On denial it only shows a long snackbar; the user must tap the image area again
                // to retry.
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "请开启读写权限", Snackbar.LENGTH_LONG);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Runs first so that mResonCode and mResonText are set before the name field's focus and
        // text are chosen below.
        initData();
        RelativeLayout titleView = (RelativeLayout) view.findViewById(R.id.create_certificate);
        setNormalTitle(titleView, "完善认证信息");
        mCertificateName = (EditText) view.findViewById(R.id.certificate_name);
        mCertificateNumber = (EditText) view.findViewById(R.id.certificate_number);
        mAddCertificateImage = (LinearLayout) view.findViewById(R.id.add_certificate_image);
        mCertificateImageIcon = (TextView) view.findViewById(R.id.certificate_image_icon);
        mRemarkView = (EditText) view.findViewById(R.id.remark);
        mSubmitView = (TextView) view.findViewById(R.id.submit);
        mCertificateImage = (SimpleDraweeView) view.findViewById(R.id.certificate_iamge);

        mAddCertificateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    mPresenter.onClickPhoto();
                }
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are sent as empty strings; for example, code 3, name "A", no number
                // and no remark gives no="", type=3, typename="A", comment="".
                String no = mCertificateNumber.getText().toString();
                String typeName = mCertificateName.getText().toString();
                String comment = mRemarkView.getText().toString();
                HashMap<String, Object> params = new HashMap<>();
                params.put("no", no);
                params.put("type", mResonCode);
                params.put("typename", typeName);
                params.put("comment", comment);
                if (mIsEdit)
                {
                    mPresenter.editCertificates(mTypeId, params);
                }
                else
                {
                    mPresenter.createCertificates(params);
                }
            }
        });

        mCertificateImageIcon.setTypeface(mActivity.mTypeFace);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("照片正在上传");
        mProgressDialog.setCancelable(false);
        // In edit mode this still sees the default code 0, so the name is locked until the loaded
        // certificate calls setResonCode.
        if (mResonCode == -1)
        {
            mCertificateName.setFocusable(true);
        }
        else
        {
            mCertificateName.setFocusable(false);
            mCertificateName.setText(mResonText);
        }

    }

    @Override
    public String getType() {
        // For example, code -1 becomes "-1".
        return mResonCode + "";
    }

    @Override
    public void startPhoto() {
        // Single-image picker that also offers the camera; its result arrives in onActivityResult
        // with request code 0x67.
        MultiImageSelector.create(mContext).showCamera(true).single().start(this, 0x67);
    }

    @Override
    public void setPhoto(Bitmap bitmap) {
        mCertificateImage.setVisibility(View.VISIBLE);
        mCertificateImage.setImageBitmap(bitmap);
    }

    @Override
    public void finishActivity() {
        if (mActivity != null)
            mActivity.finish();
    }

    @Override
    public void showProgress() {
        // Recreates the dialog if it is missing, with the same message and non-cancelable setting
        // as initView.
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("照片正在上传");
            mProgressDialog.setCancelable(false);
        }
        // Skipped while the activity is finishing, so the dialog is not attached to a window that
        // is going away.
        if (mActivity != null && !mActivity.isFinishing())
            mProgressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (mProgressDialog != null && mActivity != null && !mActivity.isFinishing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void disTitleBack() {

    }

    @Override
    public void enTitleBack() {

    }

    @Override
    public void disBottomBack() {

    }

    @Override
    public void enBottomBack() {

    }

    /**
     * Ignored because the fragment builds its own presenter in onCreate.
     */
    @Override
    public void setPresenter(@NonNull CreateCertificateContract.Presenter presenter) {

    }

    /**
     * Reads the arguments written by newInstance; with no arguments, all fields keep their
     * defaults, such as code 0.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mIsEdit = bundle.getBoolean("is_edit");
            if (!mIsEdit)
            {
                Reson reson = bundle.getParcelable(RESON);
                mResonCode = reson.getCode();
                mResonText = reson.getText();
            }
            else
            {
                mTypeId = bundle.getString("type_id");
                // Starts an asynchronous load whose results come back through setResonCode,
                // setResonText, setNo and setImage.
                mPresenter.getCertificate(mTypeId);
            }
        }
    }

    @Override
    public void setResonCode(int code) {
        mResonCode = code;
        if (mResonCode == -1)
        {
            mCertificateName.setFocusable(true);
        }
        else
        {
            mCertificateName.setFocusable(false);
        }
    }

    @Override
    public void setResonText(String text) {
        mResonText = text;
        mCertificateName.setText(mResonText);
    }

    @Override
    public void setNo(@NonNull String no) {
        mCertificateNumber.setText(no);
    }

    @Override
    public void setImage(@NonNull String url) {
        // Passes the URL together with a 120 by 75 dp box converted to pixels for the current
        // screen density.
        Uri uri = StringUtil.createZeroImageUri(url, MetricUtil.getInstance().dp2px(120),
                MetricUtil.getInstance().dp2px(75));
        mCertificateImage.setImageURI(uri);
    }

    @Override
    public String getTypeId() {
        return mTypeId;
    }

    /**
     * Returns true only when both storage permissions are already held; otherwise it starts a
     * request and returns false, and the picker opens later from onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // When no system rationale is due, it first shows its own allow/deny dialog, and only
            // the positive button sends the request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("是否允许读取文件")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, MY_PERMISSIONS_EXTERNAL);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alertDialog.show();
                granted = false;
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, MY_PERMISSIONS_EXTERNAL);
                granted = false;
            }
        }
        return granted;
    }
}
