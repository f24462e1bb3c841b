/*
 * Runs the real-name verification screen: it shows one of two layouts depending on a status taken
 * from the launching Intent, and passes clicks, activity results and permission results to a
 * presenter that answers through the View methods below. The presenter is built in onCreate,
 * subscribed in onResume and unsubscribed in onPause. initView runs before initData so every view
 * exists before the presenter receives the status. Photo taps first need storage read and write
 * permission, and the submit button either uploads photos or posts the typed name and ID number.
 */
package com.landaren.jike.ui.business.realname;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.presenter.business.RealnamePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 类描述：上传用户身份证照片ACTIVTY
 */
public class RealnameActivity extends BaseActivity implements RealnameContract.View {

    // 显示状态为未通过时
    private RelativeLayout mIdcardLayout; // 姓名身份证布局
    private EditText mNotPassRealnameView; // 真实姓名
    private EditText mNotPassIdcardView; // 身份证号码
    private TextView mNameIcon; // 基础身份认证提示图标
    private TextView mIdcardTipView; // 没有提交身份证提示

    private LinearLayout mFrontPhotoView; // 身份证正面
    private TextView mFrontIcon; // 身份证正面图标
    private ImageView mFrontImageView; // 身份证正面图片

    private LinearLayout mBackPhotoView; // 身份证反面
    private TextView mBackIcon; // 身份证反面图标
    private ImageView mBackImageView; // 身份证反面图片
    /**
     * Container for the first layout; showFirstStyle makes it visible and showSecondStyle hides
     * it, the reverse of mAlreadSumbitLayout.
     */
    private LinearLayout mNotPassLinear;
    private RelativeLayout mAlreadSumbitLayout;

    // 显示状态为待审核或者已经通过
    private EditText mAlreadSubNameView; // 已经提交的真实姓名
    private EditText mAlreadSubIdCardView; // 已经提交的身份证号码
    private TextView mAlreadSubNameStatu; // 提交姓名以及身份证的状态
    private TextView mSubmitView; // 提交按钮

    /**
     * Assigned only in onCreate; setPresenter ignores its argument, so this instance serves for
     * the activity's whole life.
     */
    private RealnameContract.Presenter mPresenter;

    /**
     * Stays 0 when the Intent has no extras or lacks the "statu" key; it picks both the layout
     * through selectStyle and the action of the submit button.
     */
    private int mStatu; // 进入当前页面身份证认定状态
    private ProgressDialog mProgressDialog;  // 提交过程中的等待条

    /**
     * Request code given to both requestPermissions calls in checkPermissions and matched in
     * onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_EXTERNAL = 111; // 读、写权限

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_activity);
        // Must exist before initView and initData, since initData calls selectStyle right away and
        // the click listeners call into it.
        mPresenter  = new RealnamePresenter(mContext, mDecorView,
                                BusinessRepository.getInstance(), this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the presenter is only subscribed while the screen
        // is in the foreground.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker opened by startPhoto returns here with request code 103, and the presenter
        // handles the result.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are read by position: index 0 must be read and index 1 write, the same order as
        // the arrays built in checkPermissions.
        if (grantResults.length > 0 && requestCode == MY_PERMISSIONS_EXTERNAL) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // After a grant the picker opens directly, without going through onClickFront or
                // onClickReverse.
                startPhoto();
            } else {
                SnackbarUtil.getInstance()
                            .make(mDecorView, "请开启读写权限", 0);
            }
        }
    }

    // 第一次提交接口未通过时， 需要输入身份证相关的信息
    @Override
    public void showFirstStyle() {
        // The two layouts are exclusive: each style method shows one and hides the other.
        mNotPassLinear.setVisibility(View.VISIBLE);
        mAlreadSumbitLayout.setVisibility(View.GONE);
    }

    // 已经提交时，显示状态提示
    @Override
    public void showSecondStyle() {
        mAlreadSumbitLayout.setVisibility(View.VISIBLE);
        mNotPassLinear.setVisibility(View.GONE);
    }

    @Override
    public void setName(@NonNull String realName) {
        mNotPassRealnameView.setText(realName);
        // Both layouts get the same text, and focus is removed so a value already on file cannot
        // be edited.
        mNotPassRealnameView.setFocusable(false);
        mAlreadSubNameView.setText(realName);
        mAlreadSubNameView.setFocusable(false);
    }

    @Override
    public void setIdCard(@NonNull String idCard) {
        mNotPassIdcardView.setText(idCard);
        mNotPassIdcardView.setFocusable(false);
        mAlreadSubIdCardView.setText(idCard);
        mAlreadSubIdCardView.setFocusable(false);
    }

    // 显示基础身份认证提示图标
    @Override
    public void showBaseAuthTip() {
        mNameIcon.setVisibility(View.VISIBLE);
    }

    // 没有身份证照片时，显示提示
    @Override
    public void showNeverAuthTip() {
        mIdcardTipView.setVisibility(View.VISIBLE);
    }

    // 显示认证状态
    @Override
    public void showAuthStatu(int statu) {
        // Cleared first so any status other than 3 or 5 leaves the label blank; the background is
        // not reset for those values.
        mAlreadSubNameStatu.setText("");

        // Status 3 shows the label on an orange background, status 5 the same label on a green
        // one.
        if (statu == 3) {
            // 等待审核
            mAlreadSubNameStatu.setText("等待审核");
            mAlreadSubNameStatu.setBackgroundResource(R.drawable.round_orange);
        }
        if (statu == 5) {
            mAlreadSubNameStatu.setText("等待审核");
            mAlreadSubNameStatu.setBackgroundResource(R.drawable.round_green_2dp);
        }
    }

    @Override
    public void startPhoto() {
        // Allows one image at a time, with a camera option; request code 103 comes back through
        // onActivityResult.
        MultiImageSelector.create(mContext)
                .showCamera(true) // 显示相机
                .single().start(this, 103);
    }

    @Override
    public void setFrontImage(@NonNull Bitmap bitmap) {
        mFrontImageView.setVisibility(View.VISIBLE);
        mFrontImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setReverseImage(@NonNull Bitmap bitmap) {
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setImageBitmap(bitmap);
    }

    @Override
    public void showProgress() {
        // The dialog is built in initView and cannot be cancelled by the user, so only
        // dismissProgress closes it.
        mProgressDialog.show();
    }

    @Override
    public void dismissProgress() {
        mProgressDialog.dismiss();
    }

    @Override
    public void finishFragment() {
        finish();
    }

    @Override
    public void setPresenter(@NonNull RealnameContract.Presenter presenter) {

    }

    public void initData() {
        Intent intent = getIntent();
        // For example, an Intent without extras leaves mStatu at 0, which the submit button treats
        // as posting name and ID number.
        if (intent != null && intent.getExtras() != null) {
            mStatu = intent.getIntExtra("statu", 0);
        }
        mPresenter.selectStyle(mStatu);
    }

    public void initView() {
        // 初始化标题栏
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.realname_verif_title);
        setNormalTitle(titleView, "实名认证");

        // Not cancellable, so a submission cannot be interrupted by back or outside taps while the
        // dialog shows.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

        // 初始化照片显示第一种状态布局
        initNotPassView();

        // 初始化照片显示第二种状态布局
        initAlreadSubView();

        mSubmitView = (TextView) findViewById(R.id.submit_realname);
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 状态为1、2、4时上传照片，否则提交姓名和身份证
                if (mStatu == 1 || mStatu == 2 || mStatu == 4) {
                    mPresenter.upLoadImage();
                } else {
                    String name = mNotPassRealnameView.getText().toString();
                    String idcard = mNotPassIdcardView.getText().toString();
                    mPresenter.postUserIdCard(name, idcard);
                }
            }
        });
    }

    // 初始化第一种显示状态的布局
    public void initNotPassView() {
        mNotPassLinear = (LinearLayout) findViewById(R.id.not_pass);
        // 姓名身份证布局
        mIdcardLayout = (RelativeLayout) findViewById(R.id.input_realname);
        // Both layouts contain views with the ids edit_name and edit_idcard, so lookups are scoped
        // to their parent layout to get the right instance.
        mNotPassRealnameView = (EditText) mIdcardLayout.findViewById(R.id.edit_name);
        mNotPassIdcardView = (EditText) mIdcardLayout.findViewById(R.id.edit_idcard);
        mNameIcon = (TextView) mIdcardLayout.findViewById(R.id.name_icon);

        // 没有身份证照片时的提示
        mIdcardTipView = (TextView) findViewById(R.id.idcard_tip);

        // 身份证正面
        mFrontPhotoView = (LinearLayout) findViewById(R.id.idcard_front);
        mFrontIcon = (TextView) findViewById(R.id.idcard_front_icon);
        mFrontImageView = (ImageView) findViewById(R.id.front_iamge);
        // 身份证反面
        mBackPhotoView = (LinearLayout) findViewById(R.id.idcard_back);
        mBackIcon = (TextView) findViewById(R.id.idcard_back_icon);
        mBackImageView = (ImageView) findViewById(R.id.back_iamge);

        // The three icon TextViews use the typeface held by the base activity.
        mNameIcon.setTypeface(mTypeFace);
        mFrontIcon.setTypeface(mTypeFace);
        mBackIcon.setTypeface(mTypeFace);

        // Built once and shown again on every tap of mNameIcon; its only button just closes it.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("您已通过基础身份认证，请上传与该信息相符的证件照以完成实名认证")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        mNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });

        mFrontPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when both permissions are already granted; otherwise
                // checkPermissions starts a request and this tap does nothing more.
                if (checkPermissions()) {
                    mPresenter.onClickFront();
                }
            }
        });

        mBackPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    mPresenter.onClickReverse();
                }
            }
        });
    }

    // 初始化已经提交状态的布局
    public void initAlreadSubView() {
        mAlreadSumbitLayout = (RelativeLayout) findViewById(R.id.show_realname);
        // Scoped to mAlreadSumbitLayout because the same ids also appear inside the first layout.
        mAlreadSubNameView = (EditText) mAlreadSumbitLayout.findViewById(R.id.edit_name);
        mAlreadSubIdCardView = (EditText) mAlreadSumbitLayout.findViewById(R.id.edit_idcard);
        mAlreadSubNameStatu = (TextView) mAlreadSumbitLayout.findViewById(R.id.realname_stat);
    }

    public boolean checkPermissions() {
        // Missing either permission is enough to start a request for both.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                        mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //未拥有权限的处理逻辑代码块
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage("是否允许读取文件")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //向用户申请读写权限
                                ActivityCompat.requestPermissions(
                                        RealnameActivity.this,
                                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                                       Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                       MY_PERMISSIONS_EXTERNAL);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alertDialog.show();
            } else {
                //向用户申请读写权限
                ActivityCompat.requestPermissions(
                        RealnameActivity.this,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_EXTERNAL);
            }
            // False whenever a request was started, so the caller waits for
            // onRequestPermissionsResult instead of acting now.
            return false;

        } else {
            return true;
        }
    }
}
