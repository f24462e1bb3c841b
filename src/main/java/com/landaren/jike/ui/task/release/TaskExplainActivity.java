/*
 * Hosts a screen for writing a task's explanation text and hands that text back to the screen that
 * opened it. onCreate reads the title, initial content and hint from the launching Intent, looks
 * up the text field, then wires the title bar. The complete button returns the field's current
 * text under EXPLAIN with RESULT_OK.
 */
package com.landaren.jike.ui.task.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;

public class TaskExplainActivity extends BaseActivity {


    /**
     * Extra key used to return the written explanation to the caller.
     */
    public static final String EXPLAIN = "explain";
    public static final String CONTENT = "content";
    public static final String CONTENT_HINT = "hint";
    private String mContent;
    private String mContentHint;
    private TextView mBackView;
    private TextView mTitleView;
    private String mTitle;
    private TextView mCompleteView;
    private TextView mTaskExplainView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initTitle, because initTitle writes into mTaskExplainView and
        // would fail on a null field otherwise.
        setContentView(R.layout.task_explain_activity);
        initData();
        initView();
        initTitle();
    }

    public void initData(){
        Intent intent = getIntent();
        // An Intent with no extras leaves title and content null, so the title bar is hidden and
        // the field starts empty.
        if(intent!=null&&intent.getExtras()!=null){
            mTitle = intent.getStringExtra("title");
            mContent = intent.getStringExtra(CONTENT);
            mContentHint = intent.getStringExtra(CONTENT_HINT);
        }else{
            mTitle = null;
            mContent = null;
        }
    }
    public void initTitle(){
        mBackView = (TextView) findViewById(R.id.back);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompleteView = (TextView) findViewById(R.id.complete);
        // 设置字体
        mBackView.setTypeface(mTypeFace);
        //返回
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent only carries the result back through setResult; naming
                // TaskReleaseActivity here does not start it.
                Intent intent = new Intent(mContext, TaskReleaseActivity.class);
                intent.putExtra(EXPLAIN,mTaskExplainView.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // 设置title
        if( mTitle != null && !"".equals(mTitle)){
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        }else{
            mTitleView.setVisibility(View.GONE);
        }
        // Content equal to the placeholder text is not copied in, so the field stays empty and
        // shows the hint.
        if(mContent!=null&&!mContent.equals("未填写")){
            mTaskExplainView.setVisibility(View.VISIBLE);
            mTaskExplainView.setText(mContent);
        }
        // mContentHint may be null when no hint extra was sent, which leaves the field with no
        // hint.
        mTaskExplainView.setHint(mContentHint);
    }
    public void initView(){
        mTaskExplainView = (TextView) findViewById(R.id.task_explain);
    }
}
