/*
 * Shows the business enrollment screen: a titled page with one enroll button. Tapping the button
 * asks the presenter to enroll. The presenter can then close the screen or move on to the business
 * page. The presenter is created before the views, and it is subscribed only while the activity is
 * resumed.
 */
package com.landaren.jike.ui.business.enroll;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.presenter.business.EnrollBusinessPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.business.BusinessActivity;

/*
* 生意页
*/

public class EnrollBusinessActivity extends BaseActivity implements
        EnrollBusinessContract.View
{
    private EnrollBusinessContract.Presenter mPresenter;
    private TextView mEnrollBusinessView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_business_activity);
        // Built before initView because the enroll button's listener calls it.
        mPresenter = new EnrollBusinessPresenter(mContext, mDecorView,
                BusinessRepository.getInstance(), this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so presenter work stops while the screen is hidden.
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
    public void finishFragment() {
        finish();
    }

    /**
     * Opens the business page and then finishes this activity, so going back does not return to
     * the enrollment screen.
     */
    @Override
    public void turnBusiness() {
        Intent intent = new Intent(mContext, BusinessActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Ignored because the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(@NonNull EnrollBusinessContract.Presenter presenter) {

    }

    public void initView()
    {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.enroll_business_title);
        setNormalTitle(titleView, "生意");
        mEnrollBusinessView = (TextView) findViewById(R.id.enroll_business);

        mEnrollBusinessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.enrollBusiness();
            }
        });
    }
}
