/*
 * Hosts the service screens in one container, starting with the service list. It swaps in the
 * create or edit screen and the service detail screen on demand. onCreate reuses a list fragment
 * found by tag, so a recreated activity does not add a duplicate. The create and detail screens
 * replace the container and go on the back stack, so Back returns to the list. A back press first
 * closes the create screen's city picker when that picker is open. The list fragment reads and
 * writes a click flag kept here.
 */
package com.landaren.jike.ui.business.serve;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.servicedetail.ServiceDetailFragment;

public class MyServicesActivity extends BaseActivity {
    /**
     * Tag used to find the list fragment again after the activity is recreated.
     */
    private static final String SERVICE_LIST_TAG = "service_list_tag";

    private MyServiceFragment mMyServicesFragment;
    private CreateServiceFragment mCreateServiceFragment;
    private CreateServiceContract.Presenter mPresenter;

    private FragmentManager mFragmentManager;
    /**
     * Starts true and is set back to true each time the create screen opens; MyServiceFragment
     * reads and writes it through the getter and setter.
     */
    private boolean mIsClickService = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_servicelist_activity);
        mFragmentManager = getSupportFragmentManager();

        // Looking up by tag first means a restored list fragment is reused; a new one is added
        // only when none exists.
        mMyServicesFragment =
                (MyServiceFragment) mFragmentManager.findFragmentByTag(SERVICE_LIST_TAG);
        if (mMyServicesFragment == null) {
            mMyServicesFragment = MyServiceFragment.newFragment();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.my_service_fragment,mMyServicesFragment,SERVICE_LIST_TAG);
            transaction.commit();
        }
    }

    public void turnToCreateService(@NonNull String sid, boolean isEdit ) {
        // The new screen replaces the list in the same container and goes on the back stack, so
        // popping it brings the list back. The field keeps a reference that onBackPressed checks.
        mCreateServiceFragment = CreateServiceFragment.newFragment(sid, isEdit);
        mIsClickService = true;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.my_service_fragment,mCreateServiceFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void turnToMyService() {

        // If the list fragment is still attached it is shown directly; otherwise the back stack is
        // popped to return to the previous screen.
        if ((mMyServicesFragment != null) &&
                (mMyServicesFragment.isAdded())) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            transaction.show(mMyServicesFragment);
            transaction.commit();
        } else {
            mFragmentManager.popBackStack();
        }

    }

    public void openServiceDetail(String sid) {
        // The detail screen's own back action calls turnToMyService. Like the create screen, the
        // transaction goes on the back stack.
        ServiceDetailFragment fragment = ServiceDetailFragment.newInstance(sid, null, null);
        fragment.setOnBackListener(new ServiceDetailFragment.OnBackListener() {
            @Override
            public void onBack() {
                turnToMyService();
            }
        });
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.my_service_fragment,fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public boolean getIsClickService() {
        return mIsClickService;
    }

    public void setIsClickService(boolean isClickService) {
        mIsClickService = isClickService;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.my_service_fragment);
        // Back is intercepted only while the create screen fills the container: an open city
        // picker is closed first, and only a further press leaves the screen.
        if ((fragment instanceof CreateServiceFragment) && (mCreateServiceFragment != null)) {
            if (mCreateServiceFragment.getCityPickerViewStatus()) {
                mCreateServiceFragment.dismissCityPickerView();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
