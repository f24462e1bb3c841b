/*
 * Inflates the message layout as this fragment's content; it adds no listeners and loads no data.
 */
package com.landaren.jike.ui.fragment.service;

import android.os.Bundle;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;

public class MsgFragment extends BaseFragment {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_msg);
    }

    @Override
    protected void setListener() {

    }
}
