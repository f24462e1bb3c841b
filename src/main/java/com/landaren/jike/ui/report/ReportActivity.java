/*
 * Shows a report or complaint screen where the user picks a reason, optionally adds a detail, and
 * submits it through a presenter. The screen is launched via startRepor, which packs the extras
 * that initData reads back. onCreate builds the presenter, then reads the extras, then builds the
 * views, which ends by asking the presenter for reasons. The presenter answers through putItems,
 * which fills the list. Item clicks store the chosen Reson, and the submit button turns it into a
 * parameter map for postReport or postComplaint.
 */
package com.landaren.jike.ui.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.ResonAdapter;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.reson.ResonPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.FixListView;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the View side of ReportContract, but uses a presenter it builds itself rather than
 * one handed in.
 */
public class ReportActivity extends BaseActivity implements ReportContract.View {


    private FixListView mResonListView;
    private EditText mDetailResonView;

    private ReportContract.Presenter mPresenter;
    private ResonAdapter mResonAdapter;
    private TextView mSubmitButton;

    /**
     * Holds the reason the user last tapped; it stays null until a list item is clicked, and
     * submit refuses to run while it is null.
     */
    private Reson mReson;

    private String mOption;
    private String mType;
    private String mTypeId;
    private String mReportUid;

    private String mTitle;
    private TextView mResonTipView;
    private TextView mDetailTipView;

    public final static String OPTION = "option";
    public final static String TYPE = "type";
    public final static String TYPE_ID = "type_id";
    public final static String USR = "usr";
    public final static String SER = "ser";
    public final static String TAK = "tak";
    public final static String OREDER = "odr";

    public final static String REPORT_UID = "report_uid";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reson_activity);
        // The presenter must exist before initView runs, because initView ends by calling
        // getResons on it.
        mPresenter = new ResonPresenter(mContext, mDecorView, ReportRepository.getInstance(), this);
        // initData must run before initView, since setTip and getResons both read mOption, which
        // initData sets.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the presenter's work each time the screen is shown; onPause undoes it, so the two
        // calls stay paired.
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
    public void putItems(@NonNull List<Reson> datas) {
        // For the "t_cpl" and "o_cpl" options, a "其他原因" entry with code -1 is appended to the
        // caller's list. getReportParams later requires a detail text for code -1.
        if (mOption.equals("t_cpl") || mOption.equals("o_cpl")) {
            Reson otherReson = new Reson();
            otherReson.setText("其他原因");
            otherReson.setCode(-1);
            datas.add(otherReson);
        }
        mResonAdapter.putItems(datas);
    }

    @Override
    public String getResonDetail() {
        return mDetailResonView.getText().toString();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPresenter(@NonNull ReportContract.Presenter presenter) {

    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mOption = intent.getStringExtra(OPTION);
            mType = intent.getStringExtra(TYPE);
            mTypeId = intent.getStringExtra(TYPE_ID);
            mReportUid = intent.getStringExtra(REPORT_UID);
            // The "rpt" option gets the title "举报"; every other option gets "投诉".
            if (mOption.equals("rpt")) {
                mTitle = "举报";
            } else {
                mTitle = "投诉";
            }
        }
    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.reson_title);
        setNormalTitle(titleView, mTitle);
        mResonListView = (FixListView) findViewById(R.id.task_reson_list);
        mDetailResonView = (EditText) findViewById(R.id.explain);
        mSubmitButton = (TextView) findViewById(R.id.submit_button);

        mResonTipView = (TextView) findViewById(R.id.reson_tip);
        mDetailTipView = (TextView) findViewById(R.id.explain_tip);

        mResonAdapter = new ResonAdapter(mContext, R.layout.task_cancel_item);
        mResonListView.setAdapter(mResonAdapter);

        setTip();

        mResonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row and remembers its Reson, which submit reads.
                mResonAdapter.setSelect(position);
                mReson = (Reson) parent.getItemAtPosition(position);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReson == null) {
                    SnackbarUtil.getInstance().make(mDecorView, "请选择原因", 0);
                    return;
                }
                // Both branches build the same map; only the presenter call differs. A null map
                // means validation failed and a message is already shown.
                if (mOption.equals("rpt")) {
                    HashMap<String, Object> params = getReportParams();
                    if (params != null)
                        mPresenter.postReport(params);

                } else {
                    HashMap<String, Object> params = getReportParams();
                    if (params != null)
                        mPresenter.postComplaint(params);
                }
            }
        });
        //调用presenter方法获取原因
        mPresenter.getResons(mOption);
    }

    public void setTip() {
        if (mOption.equals("rpt")) {
            mResonTipView.setText("请选择举报原因");
            mDetailTipView.setText("其他说明 (选填)");
        } else {
            mResonTipView.setText("请选择投诉类型");
            mDetailTipView.setText("详细说明");
        }
    }

    public HashMap<String, Object> getReportParams() {
        String detailReson = getResonDetail();
        // Example: type "tak", type id "42", report uid "7" gives attrs {uid: "7", tid: "42"},
        // plus the type, code and reason text.
        int code = mReson.getCode();
        String resonText = mReson.getText();
        String id = whatId();

        HashMap<String, String> attrParams = new HashMap<>();
        attrParams.put("uid", mReportUid);
        attrParams.put(id, mTypeId);

        HashMap<String, Object> reportParams = new HashMap<>();
        reportParams.put("type", mType);
        reportParams.put("attrs", attrParams);
        reportParams.put("code", code);
        reportParams.put("reason", resonText);
        // A code of -1 with an empty detail shows "请输入具体描述" and returns null. Otherwise a
        // non-empty detail is sent as "remarks", and an empty one is omitted.
        if (code == -1 && detailReson.equals("")) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入具体描述", 0);
            return null;
        } else if (!detailReson.equals("")) {
            reportParams.put("remarks", detailReson);
        }
        return reportParams;
    }

    /**
     * Maps the type extra to the attribute key used for the target's id; an unknown type yields an
     * empty key.
     */
    public String whatId() {
        switch (mType) {
            case USR:
                return "uid";
            case SER:
                return "sid";
            case TAK:
                return "tid";
            case OREDER:
                return "oid";
            default:
                return "";
        }
    }

    /**
     * Packs the four values under the keys initData reads back.
     */
    public static void startRepor(Context context, @NonNull String option, @NonNull String type,
                                  @NonNull String ID, @NonNull String reportUid) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(REPORT_UID, reportUid);
        intent.putExtra(OPTION, option);
        intent.putExtra(TYPE, type);
        intent.putExtra(TYPE_ID, ID);
        context.startActivity(intent);
    }

}
