/*
 * Creates, configures and shows the app's pickers, share sheet, progress dialog and option dialog
 * from one place. Each fragment method follows the same pattern. It builds the dialog fragment,
 * either directly or through newInstance, and passes its input through a Bundle or the factory. It
 * then sets the caller's listener, shows the fragment on the activity's support fragment manager
 * tagged with its simple class name, and returns it to the caller. showOptionDialog works
 * differently: it builds a material Dialog on a plain Context through chained calls. The class
 * keeps no state, so each call stands on its own.
 */
package com.landaren.jike.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.model.Area;
import com.landaren.jike.ui.fragment.dialog.AlternativeDialog;
import com.landaren.jike.ui.fragment.dialog.AreaPickDialog;
import com.landaren.jike.ui.fragment.dialog.BaseDialog;
import com.landaren.jike.ui.fragment.dialog.ChoicRangeDialog;
import com.landaren.jike.ui.fragment.dialog.ChoicesDialog;
import com.landaren.jike.ui.fragment.dialog.DatePickerDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;
import com.landaren.jike.ui.fragment.dialog.TimeLimitDialog;
import com.rey.material.app.Dialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogManager {

    /**
     * 地区选择器
     */
    public AreaPickDialog showAreaPickDialog(BaseActivity mCtx, List<Area> mAreas, AreaPickDialog.OnLocationSelectedListener mCallback) {

        AreaPickDialog mAreaPickDialog = new AreaPickDialog();

        Bundle mBundle = new Bundle();
        // The list is cast to Serializable so it can go into the Bundle under "Datas". A List
        // implementation that is not Serializable fails here with a ClassCastException.
        mBundle.putSerializable("Datas", (Serializable) mAreas);

        mAreaPickDialog.setArguments(mBundle);

        mAreaPickDialog.setOnSelectedListener(mCallback);

        // The tag is the simple class name, so every AreaPickDialog shown through this method
        // shares the same tag.
        mAreaPickDialog.show(mCtx.getSupportFragmentManager(), mAreaPickDialog.getClass().getSimpleName());

        return mAreaPickDialog;
    }

    /**
     * 分享选择器
     */
    public ShareDialog showShareDialog(BaseActivity mCtx, @Nullable String mShareUrl, ShareDialog.OnShareSelectedListener mCallback) {

        ShareDialog mShareDialog = new ShareDialog();

        mShareDialog.setOnSelectedListener(mCallback);

        Bundle mBundle = new Bundle();
        // The parameter is @Nullable, so a null URL is accepted and stored under "Datas" as it is.
        mBundle.putString("Datas", mShareUrl);
        mShareDialog.setArguments(mBundle);

        mShareDialog.show(mCtx.getSupportFragmentManager(), mShareDialog.getClass().getSimpleName());

        return mShareDialog;
    }


    /**
     * 二选一选择器
     */
    public AlternativeDialog showAlternativeDialog(BaseActivity mCtx, String option1Name, String option2Name, BaseDialog.OnItemSelectedListener mCallback) {

        // Order matters here: option1Name becomes element 0 and option2Name element 1 of the list
        // handed to the dialog.
        ArrayList<String> mStrings = new ArrayList<String>();
        mStrings.add(option1Name);
        mStrings.add(option2Name);

        AlternativeDialog mAlternativeDialog = AlternativeDialog.newInstance(mStrings);

        mAlternativeDialog.setOnItemSelectedListener(mCallback);

        mAlternativeDialog.show(mCtx.getSupportFragmentManager(), mAlternativeDialog.getClass().getSimpleName());

        return mAlternativeDialog;
    }

    /**
     * 显示多选项单选择器
     */
    public ChoicesDialog showChoiceDialog(BaseActivity mCtx, List<String> mlistString, BaseDialog.OnItemSelectedListener mCallback) {

        ChoicesDialog mChoicesDialog = ChoicesDialog.newInstance(mlistString);

        mChoicesDialog.setOnItemSelectedListener(mCallback);

        mChoicesDialog.show(mCtx.getSupportFragmentManager(), mChoicesDialog.getClass().getSimpleName());
        return mChoicesDialog;
    }

    /**
     * 显示范围选择器
     */
    public ChoicRangeDialog showChoiceRangeDialog(BaseActivity mCtx, List<String> mlistString, BaseDialog.OnItemSelectedListener mCallback) {

        ChoicRangeDialog mChoicRangeDialog = ChoicRangeDialog.newInstance(mlistString);

        mChoicRangeDialog.setOnItemSelectedListener(mCallback);

        mChoicRangeDialog.show(mCtx.getSupportFragmentManager(), mChoicRangeDialog.getClass().getSimpleName());

        return mChoicRangeDialog;
    }


    /**
     * 显示时间范围选择器
     */
    public TimeLimitDialog showTimeLimitDialog(BaseActivity mCtx, TimeLimitDialog.OnResponseListener mCallback) {

        // This dialog takes no arguments Bundle; only the listener configures it.
        TimeLimitDialog mTimeLimitDialog = new TimeLimitDialog();

        mTimeLimitDialog.setOnResponseListener(mCallback);

        mTimeLimitDialog.show(mCtx.getSupportFragmentManager(), mTimeLimitDialog.getClass().getSimpleName());

        return mTimeLimitDialog;
    }

    /**
     * 显示日期选择器
     */
    public DatePickerDialog showDatePickerDialog(BaseActivity mCtx, DatePickerDialog.OnResponseListener mCallback) {

        DatePickerDialog mDatePickerDialog = new DatePickerDialog();
        mDatePickerDialog.setOnResponseListener(mCallback);

        mDatePickerDialog.show(mCtx.getSupportFragmentManager(), mDatePickerDialog.getClass().getSimpleName());
        return mDatePickerDialog;
    }

    /**
     * 显示进度条
     */
    public ProgressDialog showProgressDialog(BaseActivity mCtx, String text) {

        ProgressDialog mProgressDialog = ProgressDialog.newInstance(text);
        // Because it is not cancelable, back presses do not close it, so the caller has to dismiss
        // the returned dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show(mCtx.getSupportFragmentManager(), mProgressDialog.getClass().getSimpleName());
        return mProgressDialog;
    }

    /**
     * 自定义提示框
     */
    public Dialog showOptionDialog(Context mCtx, int themeRes, String title, String positiveAction, String negativeAction, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

        // Unlike the other methods, this one accepts any Context and a theme resource rather than
        // a BaseActivity, and it uses no fragment manager.
        Dialog mRockerDialog = new Dialog(mCtx, themeRes);

        // cancelable(true) lets the user dismiss the dialog without pressing either button, in
        // which case neither click listener fires.
        mRockerDialog
                .title(title)
                .positiveAction(positiveAction)
                .negativeAction(negativeAction)
                .positiveActionClickListener(positiveListener)
                .negativeActionClickListener(negativeListener)
                .cancelable(true)
                .show();
        return mRockerDialog;
    }
}
