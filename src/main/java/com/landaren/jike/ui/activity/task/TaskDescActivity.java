/*
 * Screen where the user types a task description: tapping publish returns the trimmed text under
 * the "data" extra with RESULT_OK and closes the screen, while back calls onBackPressed without
 * setting a result here.
 */
package com.landaren.jike.ui.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;

public class TaskDescActivity extends BaseActivity {

    private static final String DATA = "data";

    private EditText mDescEt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_desc);
    }

    @Override
    protected void findViews() {
        mDescEt = getViewById(R.id.et_content);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.ib_back).setOnClickListener(this);
        getViewById(R.id.publish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            onBackPressed();
            break;
        case R.id.publish:
            complete();
            break;
        }
    }
    private void complete() {
        // Trimmed, so input made only of whitespace comes back as an empty string.
        String desc = mDescEt.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra(DATA, desc);
        setResult(RESULT_OK, data);
        finish();
    }
}
