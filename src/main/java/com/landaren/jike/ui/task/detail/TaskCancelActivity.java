/*
 * Lets the user pick a cancellation reason from a list that the presenter supplies, with a
 * free-text "other" reason, and returns the choice to the caller as an activity result. onCreate
 * builds the presenter, reads the reason type and action from the launching intent, then wires up
 * the list, the footer editor and the button, and asks the presenter for reasons of that type. The
 * presenter sends the reasons back through putItems. The row tapped last is kept in mReson until
 * the button is pressed. The presenter is subscribed in onResume and unsubscribed in onPause.
 */
package com.landaren.jike.ui.task.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.ResonAdapter;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.task.TaskCancelPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.FixListView;

import java.util.List;

public class TaskCancelActivity extends BaseActivity implements TaskCancelContract.View {
    private String mType;
    private TextView mCancelButton;
    private FixListView mCancelListView;
    private LinearLayout mFootView;
    private EditText mFootEdit;
    private ResonAdapter mResonAdapter;
    /**
     * Null until a reason row is tapped; while it is null the button only shows a prompt and does
     * not finish.
     */
    private Reson mReson;
    /**
     * Not used here; it is passed back unchanged in the result bundle under "action".
     */
    private String mAction;

    private TaskCancelContract.Presenter mPresenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_cancel_activity);
        // Must be created before initView runs, because initView ends by calling
        // mPresenter.getCancelResons.
        mPresenter = new TaskCancelPresenter(mContext, mDecorView, ReportRepository.getInstance(), this);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    /**
     * Empty: the presenter is built directly in onCreate rather than passed in here.
     */
    @Override
    public void setPresenter(@NonNull TaskCancelContract.Presenter presenter) {

    }

    public void initData() {
        Intent intent  = getIntent();
        // Without extras, both mType and mAction stay null.
        if (intent != null && intent.getExtras() != null) {
            mType = intent.getStringExtra("reson_type");
            mAction = intent.getStringExtra("action");
        }
    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.task_cancel_title);
        setNormalTitle(titleView, "取消任务");
        mCancelListView = (FixListView) findViewById(R.id.task_reson_list);
        mCancelButton = (TextView) findViewById(R.id.cancel_button);

        mResonAdapter = new ResonAdapter(mContext, R.layout.task_cancel_item);
        // Inflated with no parent, so the layout params are set explicitly as AbsListView params,
        // which list footers need.
        mFootView = (LinearLayout) getLayoutInflater().inflate(R.layout.other_reson_inflater, null);
        mFootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFootEdit = (EditText) mFootView.findViewById(R.id.other_reson);
        // The footer is added before setAdapter, as older platform versions require for footer
        // views.
        mCancelListView.addFooterView(mFootView);
        mCancelListView.setAdapter(mResonAdapter);
        // The "other" text box stays hidden until a reason with code -1 is picked.
        mFootEdit.setVisibility(View.GONE);

        mCancelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer returns null data here, so it changes neither the selection
                // nor the text box.
                Reson reson = (Reson) parent.getItemAtPosition(position);
                if(reson != null) {
                    mResonAdapter.setSelect(position);
                    mReson = reson;
                    // Code -1 marks the "other" reason, which needs typed text.
                    if (reson.getCode() == -1) {
                        mFootEdit.setVisibility(View.VISIBLE);
                    } else {
                        mFootEdit.setVisibility(View.GONE);
                    }
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReson == null) {
                    SnackbarUtil.getInstance().make(mDecorView, "请选择原因", 0);
                } else {
                    // For the "other" reason, text that is empty after trimming blocks the result;
                    // otherwise the typed text is stored on the reason itself.
                    if(mReson.getCode() == -1) {
                        String text = mFootEdit.getText().toString();
                        text.split("\\s*");
                        if (text == null || "".equals(text.trim())) {
                            SnackbarUtil.getInstance().make(mDecorView, "请填写其他原因", 0);
                            return;
                        } else {
                            mReson.setText(text);
                        }
                    }
                    // The caller receives the chosen reason as a parcelable under "cancel_reson",
                    // together with the original action.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cancel_reson", mReson);
                    bundle.putString("action", mAction);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Requests the reasons for the launch type; they arrive later through putItems.
        mPresenter.getCancelResons(mType);
    }

    @Override
    public void putItems(List<Reson> resons) {
        // Hands the presenter's reasons to the adapter that fills the list.
        mResonAdapter.putItems(resons);
    }
}
