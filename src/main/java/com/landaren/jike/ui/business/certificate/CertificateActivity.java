/*
 * Lists the user's certificates and lets them add new ones or edit ones in a given status. The
 * presenter is created in onCreate with the shared business repository, subscribed in onResume and
 * unsubscribed in onPause. It pushes certificates into the adapter through putItems. The add
 * button goes through the presenter, which may call turnToCertList to open the type list in create
 * mode. Tapping a certificate with status 3 opens the same type-list activity in edit mode for
 * that certificate's id.
 */
package com.landaren.jike.ui.business.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.business.CertificateAdapter;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.presenter.business.CertificatePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.MetricUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 证书列表
 */
public class CertificateActivity extends BaseActivity implements CertificateContract.View {
    private ListView mCertificateList;
    private TextView mAddCertificateView;
    private RelativeLayout mEmptyView;
    private CertificateAdapter mCertificateAdapter;
    private CertificateContract.Presenter mPreseneter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化布局文件
        setContentView(R.layout.certificate_activity);
        mPreseneter = new CertificatePresenter(mContext, mDecorView, BusinessRepository.getInstance(), this);
        // 初始化适配器
        mCertificateAdapter = new CertificateAdapter(mContext, R.layout.certificate_inflate);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreseneter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreseneter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finishFragment() {
        finish();
    }

    @Override
    public void turnToCertList() {
        Intent intent = new Intent(this, CertificateListActivity.class);
        // is_edit 0 makes CertificateListActivity show the type list rather than the create form.
        intent.putExtra("is_edit", 0);
        startActivity(intent);
    }

    @Override
    public void putItems(List<Certificates> certificates) {
        mCertificateAdapter.putItems(certificates);
    }

    /**
     * Does nothing; mPreseneter is assigned in onCreate instead.
     */
    @Override
    public void setPresenter(@NonNull CertificateContract.Presenter presenter) {

    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.certificate_title);
        setNormalTitle(titleView, "资质认证");
        mAddCertificateView = (TextView) findViewById(R.id.add_certificate);

        mCertificateList = (ListView) findViewById(R.id.certificate_list);
        mEmptyView = (RelativeLayout) findViewById(R.id.certificate_empty);
        initEmptyView(mEmptyView);

        // Adds a 60dp footer in the page background colour.
        View footView = new View(mContext);
        footView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
                MetricUtil.getInstance().dp2px(60.0F)));
        footView.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        // The footer is added with isSelectable false, so taps on it never reach the click
        // listener. That listener casts every item to Certificates.
        mCertificateList.addFooterView(footView, null, false);

        mCertificateList.setAdapter(mCertificateAdapter);
        // The placeholder view shows while the adapter holds no certificates.
        mCertificateList.setEmptyView(mEmptyView);

        mCertificateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Certificates certificates = (Certificates) parent.getItemAtPosition(position);
                // Only status 3 opens the edit form. It passes the id as type_id with is_edit 1,
                // and CertificateListActivity reads these to show CreateCerfiticateFragment for
                // that id. Taps on certificates in any other status do nothing.
                if (certificates.status == 3) {
                    Logger.d("Certificate: " + certificates.id);
                    Intent intent = new Intent(CertificateActivity.this, CertificateListActivity.class);
                    intent.putExtra("type_id", certificates.id);
                    intent.putExtra("is_edit", 1);
                    startActivity(intent);
                }
            }
        });

        mAddCertificateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the type list opens is decided by the presenter, which calls back
                // turnToCertList.
                mPreseneter.onClickAddCert();
            }
        });
    }

    /**
     * Fills the empty layout with the certificate icon and tip text. The given view must contain
     * empty_image and empty_tip.
     */
    public void initEmptyView(View view) {
        ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.ico_empty_certs);
        ((TextView) view.findViewById(R.id.empty_tip)).setText("没有认证过的资质");
    }
}
