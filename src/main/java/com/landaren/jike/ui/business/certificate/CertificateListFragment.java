/*
 * Shows certificate types with a search box and hands user actions to the presenter. The presenter
 * is built in onCreate with the report repository and this fragment as its view, subscribed in
 * onResume and unsubscribed in onPause. initView wires the list, search box and cancel icon, then
 * requests the types under the id "qcerts". The presenter pushes results back through putItems. A
 * chosen type goes through the presenter to turnToCreateCertificate, which asks the host activity
 * to open the create form.
 */
package com.landaren.jike.ui.business.certificate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.ResonAdapter;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.business.CertificateListPresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SoftInputUtil;

import java.util.List;

/**
 * 证书类型列表
 */
public class CertificateListFragment extends BaseFragment implements CertificateListContract.View {
    private TextView mSerchIcon;
    private TextView mCancelIcon;
    private EditText mSerchContent;
    private ListView mCertificateListView;

    private ResonAdapter mResonAdapter;
    private CertificateListContract.Presenter mPresenter;

    public static CertificateListFragment newInstance() {
        return new CertificateListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.certificate_list);

        // mActivity must already be non-null here, because its decor view is passed to the
        // presenter.
        mPresenter = new CertificateListPresenter(mContext,
                mActivity.mDecorView, ReportRepository.getInstance(), this);
        mResonAdapter = new ResonAdapter(mContext, R.layout.task_cancel_item);
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void initView(View view, Bundle savedInstanceState) {
        RelativeLayout titleView = (RelativeLayout) view.findViewById(R.id.certificate_list_title);
        setNormalTitle(titleView, "选择资质认证类型");
        mSerchIcon = (TextView) view.findViewById(R.id.serch_icon);
        mCancelIcon = (TextView) view.findViewById(R.id.cancel_serch);
        mSerchContent = (EditText) view.findViewById(R.id.serch_certificate);
        mCertificateListView = (ListView) view.findViewById(R.id.certificate_list);

        // Both icons use the host activity's icon typeface.
        mSerchIcon.setTypeface(mActivity.mTypeFace);
        mCancelIcon.setTypeface(mActivity.mTypeFace);

        // Adds a 50dp footer in the page background colour.
        View footView = new View(mContext);
        footView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
                MetricUtil.getInstance().dp2px(50.0F)));
        footView.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        // The footer is not selectable, so every clicked item that reaches the listener is a
        // Reson.
        mCertificateListView.addFooterView(footView, null, false);

        mCertificateListView.setAdapter(mResonAdapter);
        mCertificateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reson reson = (Reson) parent.getItemAtPosition(position);
                mPresenter.onClickItem(reson);
            }
        });
        mSerchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including deleting down to an empty box, sends the full current
                // text to the presenter. clearEdit's setText("") triggers this as well.
                mPresenter.searchCert(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon calls cancelSerch. What gets cleared is up to the presenter,
                // which can call back clearEdit or showSoft.
                mPresenter.cancelSerch();
            }
        });

        // Requests types with the fixed id "qcerts" each time the view is set up.
        mPresenter.getResons("qcerts");
    }

    @Override
    public void finishFragment() {
        // Closes the whole host activity, not just this fragment.
        mActivity.finish();
    }

    @Override
    public void putItems(@NonNull List<Reson> resons) {
        mResonAdapter.putItems(resons);
    }

    @Override
    public void clearEdit() {
        mSerchContent.setText("");
    }

    @Override
    public void showSoft() {
        // Opens the keyboard on the search box.
        SoftInputUtil.showSoftInput(mContext, mSerchContent);
    }

    @Override
    public void turnToCreateCertificate(Reson reson) {
        // Skips the call when there is no host. The host must be a CertificateListActivity, as the
        // cast assumes.
        if (mActivity != null) {
            ((CertificateListActivity)mActivity).openCreateCertificate(reson);
        }
    }

    /**
     * Does nothing; mPresenter is assigned in onCreate instead.
     */
    @Override
    public void setPresenter(@NonNull CertificateListContract.Presenter presenter) {

    }
}
