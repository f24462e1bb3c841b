/*
 * Shows a two-option prompt whose labels come from a string list in the arguments bundle; a tap on
 * either option reports index 0 or 1 to the listener inherited from BaseDialog and then closes the
 * dialog. BaseDialog runs initView, findViews, setListener and initData in that order, so the
 * option views exist before the labels are applied.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landaren.jike.R;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义 2选一的提示框
 */
public class AlternativeDialog extends BaseDialog implements View.OnClickListener {


    private TextView mOption1;
    private TextView mOption2;

    public static AlternativeDialog newInstance(List<String> datas) {
        AlternativeDialog dialog = new AlternativeDialog();
        Bundle bundle = new Bundle();
        // The cast needs a Serializable list such as ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putSerializable(TAG, (Serializable) datas);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alternative, null);
        setContentView(view);
    }

    @Override
    protected void findViews() {
        mOption1 = getViewById(R.id.tv_camera);
        mOption2 = getViewById(R.id.tv_album);
    }

    @Override
    protected void setListener() {
        mOption1.setOnClickListener(this);
        mOption2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        List<String> datas = (List<String>) getArguments().getSerializable(TAG);
        // With no list or fewer than two entries, the labels defined in the layout stay as they
        // are.
        if (datas != null && datas.size() >= 2)
            setContent(datas.get(0), datas.get(1));//第一个数据要设置为拍照,第二为相册
    }

    public void setContent(String option1Name, String option2Name) {
        if (!TextUtils.isEmpty(option1Name))
            mOption1.setText(option1Name);
        if (!TextUtils.isEmpty(option2Name))
            mOption2.setText(option2Name);
    }

    @Override
    public void onClick(View v) {
        // tv_camera maps to 0 and tv_album to 1, matching the order of the list given to
        // newInstance.
        int position = 0;
        switch (v.getId()) {
            case R.id.tv_camera:
                position = 0;
                break;
            case R.id.tv_album:
                position = 1;
                break;
        }
        if (mListener != null)
            mListener.onItemSelected(position);
        // The listener is told before the dialog closes.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // On a 1080 by 1920 screen this gives an 864 by 384 window; the sizes come from
        // getScreenSize, which BaseDialog runs when the content view is first built.
        int width = (int) (mScreenWidth * 0.8);
        int height = (int) (mScreenHeight * 0.2);
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }


}
