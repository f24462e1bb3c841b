package com.landaren.jike.ui.servicedetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/**
 * 服务详情: hosts ServiceDetailFragment, which builds its own presenter. Extras: "sid", and from
 * the seek list also "geo" and "time" (long); a missing time stays null.
 */
public class ServiceDetailActivity extends BaseActivity {

    private ServiceDetailFragment mServiceDetailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail_activity);

        mServiceDetailFragment = (ServiceDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.service_detail_fragment);
        if (mServiceDetailFragment == null) {
            Intent intent = getIntent();
            Long time = intent.hasExtra(ServiceDetailFragment.TIME)
                    ? intent.getLongExtra(ServiceDetailFragment.TIME, 0) : null;
            mServiceDetailFragment = ServiceDetailFragment.newInstance(intent.getStringExtra("sid"),
                    intent.getStringExtra(ServiceDetailFragment.GEO), time);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mServiceDetailFragment,
                    R.id.service_detail_fragment);
        }
        // The fragment's back icon closes this screen.
        mServiceDetailFragment.setOnBackListener(new ServiceDetailFragment.OnBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
    }
}
