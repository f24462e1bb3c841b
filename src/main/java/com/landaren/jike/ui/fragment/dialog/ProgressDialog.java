/*
 * Loading dialog that shows a progress view with a tip text taken from the arguments, which
 * setContent can change later. Its views are looked up inside initView rather than findViews;
 * BaseDialog still runs initView before initData, so the text view exists when the tip is applied.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.landaren.jike.R;
import com.rey.material.widget.ProgressView;

public class ProgressDialog extends BaseDialog {

    private TextView mTipTv;
    private ProgressView mProgressView;

    public static ProgressDialog newInstance(String tip) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TAG, tip);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_loading);
        // Lookups work here because setContentView has just assigned mContentView.
        mTipTv = getViewById(R.id.tipTextView);
        mProgressView = getViewById(R.id.progressBar);

    }

    public void setContent(String tip) {

        // A null or empty tip leaves the current text in place.
        if (!TextUtils.isEmpty(tip))
            mTipTv.setText(tip);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String tip = arguments.getString(TAG);
            // Unlike setContent, this applies the stored tip even when it is empty.
            mTipTv.setText(tip);
        }
    }
}
