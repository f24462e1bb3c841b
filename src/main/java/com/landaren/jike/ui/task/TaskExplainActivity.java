/*
 * Lets the user enter supplementary remarks for a task. The complete button returns the text to
 * the caller as the "explain" extra with RESULT_OK and then closes. Back closes without setting a
 * result, so the caller keeps its previous text. The text field is read only when complete is
 * tapped, which is why initView can run after initTitle.
 */
package com.landaren.jike.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;

/**
 * 补充说明Activity
 */
public class TaskExplainActivity extends BaseActivity {

    private TextView mBackView;
    private TextView mCompleteView;
    private TextView mTaskExplainView;

    /**
     * ReleaseTaskActivity reads this key as the literal "explain".
     */
    public static final String EXPLAIN = "explain";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_explain_activity);
        initTitle();
        initView();
    }

    public void initTitle() {
        mBackView = findViewById(R.id.back);
        mCompleteView = findViewById(R.id.complete);
        mBackView.setTypeface(mTypeFace);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The component set on the intent plays no part in delivery: setResult only
                // carries its extras and the result code back to the activity that started this
                // one.
                Intent intent = new Intent(mContext, ReleaseTaskActivity.class);
                intent.putExtra(EXPLAIN, mTaskExplainView.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void initView() {
        mTaskExplainView = findViewById(R.id.task_explain);
    }

}
