/*
 * A list row that shows a text label and delegates the Checkable contract to an inflated CheckBox,
 * so callers treating it as Checkable read and change that box directly.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.R;

public class ChooseDialogItemView extends LinearLayout implements Checkable {

    private TextView mTimeTv;
    private CheckBox mCheckBox;
    private Context mContext;

    public ChooseDialogItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Must run before any setter, because mTimeTv and mCheckBox stay null until the layout is
     * inflated and looked up here.
     */
    protected void initView() {
        inflate(mContext, R.layout.item_dialog_item, this);
        mTimeTv = getViewById(R.id.tv_time);
        mCheckBox = getViewById(R.id.checkbox);

    }

    public void setText(String text) {
        mTimeTv.setText(text);

    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * The cast is unchecked and inferred from the assignment target, so a view of the wrong type
     * fails with ClassCastException where the result is assigned.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) this.findViewById(id);
    }
}
