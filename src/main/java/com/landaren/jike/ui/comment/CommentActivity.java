/*
 * Lets the user rate the service provider of an order and submit the rating through
 * CommentPresenter. The provider info and order id arrive as intent extras and must be read before
 * initView and initData, since initData dereferences mSinfo right away. The submit button stays
 * disabled until the rating bar changes, and a click with a zero rating shows a snackbar instead
 * of posting. The posted map carries the order id, an integer rating, optional text and an
 * anonymity flag taken from tv_no_name's selected state. When the post succeeds, onSuccess closes
 * the screen.
 */
package com.landaren.jike.ui.comment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.comment.CommentRepository;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.presenter.comment.CommentPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.widget.JiKeEditText;

import java.util.HashMap;

/**
 * 评价Activity
 */
public class CommentActivity extends BaseActivity implements CommentContract.View{
    private RelativeLayout rl_title;                        //标题栏
    private LinearLayout ll_loading;                        //加载图标
    private ScrollView sc_view;                             //滚动区域
    private RelativeLayout rl_content;                      //内容布局
    private SimpleDraweeView sd_avatar;                     //头像
    private TextView tv_name;                               //姓名
    private TextView tv_desc;                               //工作描述
    private RatingBar rating;                               //评分
    private TextView tv_tip;                                //提示文本
    private JiKeEditText et_commnet;                        //评价内容
    private LinearLayout ll_no_name;                        //匿名评价按钮
    private TextView tv_no_name;                            //匿名评价图标
    private Button btn_comment;                             //提交评价按钮
    /**
     * Parcelable extra "sinfo"; its avatar, name, title and company fill the header.
     */
    private OrderDetail.ServicerBean mSinfo;                          //服务商信息
    private String mOid;                                    //订单id
    private CommentPresenter mPresenter;                    //P层

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // This must run before initData, which reads mSinfo and would otherwise fail on a null
        // reference.
        getIntentData();
        initView();
        initData();
        // The presenter is built last. Listeners reach mPresenter only when a click happens, so it
        // is set by the time the submit button can be pressed.
        mPresenter = new CommentPresenter(this,this,CommentRepository.getInstance(),mDecorView);
    }

    /**
     * 初始化控件数据
     */
    private void initData() {
        // The avatar holds a path that is appended to the configured image base URL.
        String url = AppConfig.getInstance().getImgUrl() + mSinfo.avatar;
        sd_avatar.setImageURI(Uri.parse(url));
        tv_name.setText(mSinfo.name);
        // Both present gives "title · company", neither gives an empty string, and exactly one
        // gives that one alone; for example title "A" with a null company shows "A".
        if(mSinfo.title != null && mSinfo.company != null){
            tv_desc.setText(mSinfo.title + " · " + mSinfo.company);
        }else if(mSinfo.title == null && mSinfo.company ==null){
            tv_desc.setText("");
        }else {
            tv_desc.setText(mSinfo.title == null ? mSinfo.company : mSinfo.title);;
        }
        // Anonymity starts selected until a rating changes it.
        tv_no_name.setSelected(true);
        btn_comment.setEnabled(false);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 4 or 5 clears anonymity, and any lower value selects it; for example
                // rating 3 makes _anon 1 unless the user toggles ll_no_name afterwards.
                tv_no_name.setSelected(rating==5||rating==4?false:true);
                // Any rating change enables submit, so the zero-rating check in the click handler
                // is still needed.
                btn_comment.setEnabled(true);
                // The cast truncates, so a half-star value such as 3.5 shows the label for 3, and
                // 0 leaves the tip text unchanged.
                switch ((int)rating){
                    case 1:
                        tv_tip.setText("垃圾");
                        break;
                    case 2:
                        tv_tip.setText("不满意");
                        break;
                    case 3:
                        tv_tip.setText("一般");
                        break;
                    case 4:
                        tv_tip.setText("较满意");
                        break;
                    case 5:
                        tv_tip.setText("非常满意");
                        break;
                }
            }
        });
        ll_no_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_no_name.setSelected(!tv_no_name.isSelected());
            }
        });
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(rating.getRating() == 0){
                    SnackbarUtil.getInstance().make(mDecorView,"请评分",0);
                }else{
                    HashMap<String,Object> paramMap = new HashMap<>();
                    paramMap.put("oid",mOid);                                   //订单id
                    // The same truncation applies here: 4.5 is posted as 4.
                    paramMap.put("rating",(int)rating.getRating());    //服务评分
                    // The "content" key is added only for non-empty text; with an empty box the
                    // map has no content entry at all.
                    if(et_commnet.getText() != null && et_commnet.getText().length() != 0 && !((""+et_commnet.getText()).equals(""))){
                        paramMap.put("content", "" + et_commnet.getText());                  //评论内容
                    }
                    // Sent as 1 when tv_no_name is selected and 0 otherwise.
                    paramMap.put("_anon",(tv_no_name.isSelected()?1:0));       //是否匿名
                    mPresenter.postComment(paramMap);
                }
            }
        });
    }

    /**
     * 初始化View控件
     */
    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.title_comment);
        TextView back_button = (TextView) findViewById(R.id.back_button);
        ll_loading = (LinearLayout) findViewById(R.id.loading_comment);
        sd_avatar = (SimpleDraweeView) findViewById(R.id.sd_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        rating = (RatingBar) findViewById(R.id.rating);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        et_commnet = (JiKeEditText) findViewById(R.id.et_comment);
        ll_no_name = (LinearLayout) findViewById(R.id.ll_no_name);
        tv_no_name = (TextView) findViewById(R.id.tv_no_name);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        sc_view = (ScrollView) findViewById(R.id.sc_view);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

        setNormalTitle(rl_title,"对服务进行评价");
        back_button.setText(R.string.cacel);
        tv_no_name.setTypeface(mTypeFace);
        btn_comment.setEnabled(false);
        // A touch on the scroll area while the comment box has focus hides the keyboard and
        // returns true, which consumes that touch so it does not scroll. Otherwise it returns
        // false and scrolling proceeds normally.
        sc_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当评论框为打开状态，关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && et_commnet.isFocused()) {
                    imm.hideSoftInputFromWindow(et_commnet.getWindowToken(), 0);
                    // Moving focus to rl_content takes it off et_commnet, so the next touch takes
                    // the false branch and scrolls.
                    rl_content.setFocusable(true);
                    rl_content.setFocusableInTouchMode(true);
                    rl_content.requestFocus();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The presenter is created in onCreate and held in mPresenter, so this callback stores
     * nothing.
     */
    @Override
    public void setPresenter(@NonNull CommentContract.Presenter presenter) {

    }

    /**
     * 评价成功
     */
    @Override
    public void onSuccess(){
        // Closes the screen once the presenter reports that the post succeeded.
        finish();
    }

    /**
     * Intent取值
     */
    public void getIntentData() {
        mSinfo = getIntent().getParcelableExtra("sinfo");
        mOid = getIntent().getStringExtra("oid");
    }

}
