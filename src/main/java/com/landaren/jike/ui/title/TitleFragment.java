/*
 * A reusable title bar: newInstance packs the title text and an optional right-side icon string
 * into the arguments Bundle, and initView later binds the three TextViews, sets the icon font,
 * wires the clicks and applies those arguments. The back button finishes the host activity, while
 * a right-side click is forwarded to the listener registered through setOnRightClickListener.
 */
package com.landaren.jike.ui.title;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;

public class TitleFragment extends BaseFragment{
    //返回图标
    private TextView mBackIcon;
    //标题显示
    private TextView mTitleView;
    //右边显示
    private TextView mRightIcon;
    //右边点击监听
    private OnRightClickListener mOnRightClickListener;

    //标题显示内容的常量
    public static final String TITLE_CONTENT = "content";
    //右边显示图标的常量
    public static final String RIGHT_ICON = "right_icon";

    /**
     * 创建TitleFragment
     * @param title_content
     * @param right_icon
     * @return
     */
    public static TitleFragment newInstance(String title_content,String right_icon){
        // Either value may be null; initView skips null entries, so a null right_icon leaves the
        // right-side view untouched.
        Bundle bundle = new Bundle();

        bundle.putString(TITLE_CONTENT, title_content);
        bundle.putString(RIGHT_ICON, right_icon);
        //创建TitleFragment
        TitleFragment titleFragment = new TitleFragment();
        //设置bundle
        titleFragment.setArguments(bundle);
        return titleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is handed to the base class here instead of being inflated in this class; its
        // views are only looked up in initView.
        setContainerView(R.layout.title_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mBackIcon = (TextView)view.findViewById(R.id.back_button);
        mTitleView = (TextView)view.findViewById(R.id.title_text);
        mRightIcon = (TextView)view.findViewById(R.id.right_icon);

        //设置图标字体
        mBackIcon.setTypeface(mActivity.mTypeFace);

        //设置右边点击监听
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnRightClickListener.onRightClick();

            }
        });

        //返回按钮监听
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActivity.finish();
            }
        });

        //取出设置的标题内容
        String title_content= null;
        String right_icon = null;

        // Arguments are read after the views above are bound, so the text can be applied at once.
        Bundle bundle = getArguments();
        if(bundle != null){
            title_content = bundle.getString(TITLE_CONTENT);
            right_icon = bundle.getString(RIGHT_ICON);
        }

        //显示标题内容
        if(title_content != null){
            mTitleView.setText(title_content);
        }
        //显示右边图标
        if(right_icon != null){
            setmRightIcon(right_icon);

        }

    }

    /**
     * Makes the right-side view visible with the given text in the activity's icon font; since it
     * uses mRightIcon, it only works once initView has bound that view.
     */
    public void setmRightIcon(String icon_code){
        mRightIcon.setVisibility(View.VISIBLE);
        mRightIcon.setText(icon_code);
        mRightIcon.setTypeface(mActivity.mTypeFace);
    }

    public void setOnRightClickListener(OnRightClickListener rightClickListener){
        mOnRightClickListener = rightClickListener;
    }

    /**
     * The fragment holds one listener at a time, and a later setOnRightClickListener call replaces
     * the earlier one.
     */
    public interface OnRightClickListener{
        public void onRightClick();
    }
}
