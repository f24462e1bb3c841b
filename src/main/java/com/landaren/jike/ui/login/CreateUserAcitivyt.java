/*
 * Collects a new user's avatar, nickname and gender, and hands the nickname and gender to
 * CreateUserPresenter when the start button is tapped. onCreate first reads the optional
 * "activity_name" extra, then binds views and listeners, then builds the presenter. The presenter
 * can reach the activity through the CreateUserInterface methods at the end. Tapping the head
 * image opens PicturePresenter's picker popup, and the picked image comes back through
 * onActivityResult. That method shows the image and registers a QiNiuUtil listener, which on
 * success stores the avatar URL on the in-memory user and the local Profile row, then posts an
 * UpAvatarEvent.
 */
package com.landaren.jike.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.event.UpAvatarEvent;
import com.landaren.jike.presenter.login.CreateUserPresenter;
import com.landaren.jike.presenter.task.PicturePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UriUtil;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建用户界面
 */
@SuppressWarnings("deprecation")
public class CreateUserAcitivyt extends BaseActivity implements CreateUserPresenter.CreateUserInterface{

    private CircleImageView mHeadImage;
    private PicturePresenter mPicturePresenter;
    private Button mStartAppButton;
    private PercentRelativeLayout mParentView;
    private CreateUserPresenter mCreateUserPresenter;
    private EditText mNickName;
    private LinearLayout mManLinear, mWoManLinear;
    private TextView mManIcon, mWoManIcon, mManText, mWoManText;
    /**
     * Path of the picked gallery image; only the gallery branch of onActivityResult sets it.
     */
    private String mPhotoFilePath;
    /**
     * Stays null unless the launching intent carries "activity_name"; getStartActivity returns it
     * unchanged.
     */
    private String mActivityName = null;
    /**
     * 0 until a gender row is tapped, then 1 for the man row or 2 for the woman row; the start
     * button sends whatever value is current.
     */
    private int gender = 0;
    /**
     * Null until an image result arrives; getPhotoBitmap exposes it.
     */
    private Bitmap mPhotoBitmap = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_user_activity);
        initData();
        initView();
        // Built after initView; the start-button listener reads this field only when clicked, and
        // by then it is set.
        this.mCreateUserPresenter = new CreateUserPresenter(this, this, mDecorView);
    }

    public void initData(){
        Intent intent = getIntent();
        if(intent != null){
            mActivityName = getIntent().getStringExtra("activity_name");
        }
    }

    public void initView() {
        this.mParentView = (PercentRelativeLayout)findViewById(R.id.create_user_layout);
        this.mHeadImage = (CircleImageView) findViewById(R.id.image_head);
        this.mNickName = (EditText)findViewById(R.id.user_name);
        this.mManLinear = (LinearLayout)findViewById(R.id.man_linear);
        this.mWoManLinear = (LinearLayout)findViewById(R.id.woman_linear);
        this.mManIcon = (TextView)findViewById(R.id.man_view_icon);
        this.mWoManIcon = (TextView)findViewById(R.id.woman_view_icon);
        this.mManText = (TextView)findViewById(R.id.man_text);
        this.mWoManText = (TextView)findViewById(R.id.woman_text);
        this.mStartAppButton = (Button)findViewById(R.id.start_app);
        // Needs mParentView, so it must come after the layout lookup above.
        this.mPicturePresenter = new PicturePresenter(mContext, mActivity, mParentView);

        this.mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示选择头像PopuWindow
                mPicturePresenter.creaetPicturePopupWindow();
            }
        });
        this.mManIcon.setTypeface(mTypeFace);
        this.mWoManIcon.setTypeface(mTypeFace);
        this.mManLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the man row blue and greys the woman row, so only the latest choice stays
                // highlighted.
                gender = 1;
                mManIcon.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                mManText.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                mWoManIcon.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                mWoManText.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            }
        });
        this.mWoManLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the man row: stores 2, colours this row red and greys the other.
                gender = 2;
                mWoManIcon.setTextColor(mContext.getResources().getColor(R.color.base_red));
                mWoManText.setTextColor(mContext.getResources().getColor(R.color.base_red));
                mManIcon.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
                mManText.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            }
        });

        this.mStartAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither gender row was tapped, gender 0 is sent along with the nickname text,
                // which may be empty.
                mCreateUserPresenter.httpPatchProfile(mNickName.getText().toString(), gender);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all the steps below, so the previous bitmap and avatar
        // stay.
        if(resultCode == RESULT_OK){
            // 从相册选择图片
            if(requestCode == 2){
                // A gallery result that carries a URI is resolved to a file path; otherwise the
                // path comes from PicturePresenter's own picture file.
                if(data != null && !"".equals(data) && data.getData() != null){
                    // 4.4以上的
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mPhotoFilePath = UriUtil.getInstance().getPathForKitkat(mContext, data.getData());
                    }else {
                        // 4.4以下的
                        mPhotoFilePath = UriUtil.getInstance().getPathFromUri(mContext, data.getData(), null, null);
                    }
                }else{
                    mPhotoFilePath = mPicturePresenter.getPictureFile();
                }
                // Decodes the chosen file through BitmapUtil with 980 and 980 as the size
                // arguments, replacing any earlier bitmap.
                mPhotoBitmap = BitmapUtil.getInstance().compressImageFromFile(mPhotoFilePath, 980, 980);
            }

            // 拍照
            if(requestCode == 1){
                // The camera puts its image in the "data" extra; when there are no extras,
                // mPhotoBitmap keeps its earlier value.
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    mPhotoBitmap = (Bitmap) bundle.get("data");
                }
            }
            // Runs for every OK result, whatever the request code, so it shows whatever
            // mPhotoBitmap currently holds, null included.
            this.mHeadImage.setImageBitmap(mPhotoBitmap);
            // 七牛文件上传处理
            QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
                @Override
                public void successListener(String url) {
                    // The in-memory user is updated first; the database row is updated only if a
                    // Profile with the current uid exists.
                    JiKeApp.getInstance().user.setAvatar(url);
                    Profile user = null;
                    // 更新本地数据库中用户的头像
                    String mUserId = JiKeApp.getInstance().user.getUid();
                    if(mUserId != null){
                        // Only the first Profile matching the uid is updated.
                        List<Profile> users = Profile.where("uid=?", mUserId).find(Profile.class);
                        if(users != null && users.size()>0){
                            user = users.get(0);
                        }
                    }
                    if(user != null){
                        user.setAvatar(url);
                        user.save();
                    }
                    //把结果通过事件总线发出去
                    EventBus.getDefault().post(new UpAvatarEvent(url));
                }

                @Override
                public void failedListener(String error) {
                    // A failed upload only shows a snackbar; the displayed bitmap and the stored
                    // avatar stay as they were.
                    SnackbarUtil.getInstance().make(mDecorView, "头像上次失败!", 0);
                }
            });
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getStartActivity() {
        return this.mActivityName;
    }

    @Override
    public Bitmap getPhotoBitmap() {
        return this.mPhotoBitmap;
    }


}
