/*
 * Hosts either the certificate type list or the create/edit form in one fragment container, chosen
 * by the is_edit extra. With is_edit 1 it shows CreateCerfiticateFragment in edit mode for the
 * type_id read in initData. Otherwise it shows CertificateListFragment. A fragment already in the
 * container after recreation is reused rather than added again. The list fragment calls
 * openCreateCertificate to swap in the create form on the back stack.
 */
package com.landaren.jike.ui.business.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.landaren.jike.R;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/** 证书类型列表
 */
public class CertificateListActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    private CertificateListFragment mCertificateListFragment;
    private CreateCerfiticateFragment mCerfiticateFragment;

    /**
     * 1 means open the edit form directly; any other value, including the default 0, means show
     * the type list.
     */
    private int mIsToEdit;
    public String mId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_list_activity);

        mFragmentManager = getSupportFragmentManager();
        initData();

        // initData must run first so that mIsToEdit and mId are set. When the extras are missing,
        // mIsToEdit stays 0 and the list is shown.
        if (mIsToEdit == 1) {
            mCerfiticateFragment = (CreateCerfiticateFragment) mFragmentManager.findFragmentById(
                    R.id.certificate_list_fragment);
            if (mCerfiticateFragment == null) {
                // Edit mode passes no type object, true, and the id from the type_id extra.
                mCerfiticateFragment = CreateCerfiticateFragment.newInstance(null, true, mId);
                ActivityUtil.addFragmentToActivity(mFragmentManager, mCerfiticateFragment,
                        R.id.certificate_list_fragment);
            }
        } else {
            mCertificateListFragment = (CertificateListFragment) mFragmentManager.findFragmentById(
                    R.id.certificate_list_fragment);
            if (mCertificateListFragment == null) {
                mCertificateListFragment = CertificateListFragment.newInstance();
                ActivityUtil.addFragmentToActivity(mFragmentManager, mCertificateListFragment,
                        R.id.certificate_list_fragment);
            }
        }
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mIsToEdit = intent.getIntExtra("is_edit", 0);
            if (mIsToEdit == 1) {
                mId = intent.getStringExtra("type_id");
            }
        }
    }

    public void openCreateCertificate(Reson reson) {
            // Creates the form for the chosen type in create mode with an empty id.
            CreateCerfiticateFragment cerfiticateFragment = CreateCerfiticateFragment.newInstance(reson, false, "");
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.certificate_list_fragment, cerfiticateFragment);
            // Replaces the container and adds the change to the back stack, so back returns to the
            // list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
    }

    public void closeCreateCertificate() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Expects the activity to have started in list mode, because only then is
        // mCertificateListFragment set. This swap adds no back stack entry.
        fragmentTransaction.replace(R.id.certificate_list_fragment, mCertificateListFragment);
        fragmentTransaction.commit();
    }
}
