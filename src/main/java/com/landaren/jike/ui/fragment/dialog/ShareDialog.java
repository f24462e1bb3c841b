/*
 * Bottom-anchored share sheet with a slide-in animation and a black background. It shows an
 * optional title taken from the "Datas" argument and maps its four buttons to either cancel or one
 * of three share codes handed to an OnShareSelectedListener. Picking a share option does not
 * dismiss the dialog; only cancel does, so the listener decides whether to close it.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landaren.jike.R;

public class ShareDialog extends BaseDialog implements View.OnClickListener{

	private OnShareSelectedListener mSelectedListener;
	/**
	 * Codes passed to onShareSelected; listeners compare against these, not against view ids.
	 */
	public static final int SHARE_WECHAT = 0;
	public static final int SHARE_MOMENTS = 1;
	public static final int SHARE_COPY = 2;
	private TextView mTitleTv;

	public void setOnSelectedListener(OnShareSelectedListener listener) {
		this.mSelectedListener = listener;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations=R.style.BottomSheetAnim;
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		setContentView(R.layout.dialog_share);
	}

	@Override
	protected void findViews() {
		mTitleTv = (TextView) getViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		String title = getArguments().getString("Datas");
		// A missing or empty "Datas" argument leaves the layout's own title text in place.
		if(!TextUtils.isEmpty(title)) {
			mTitleTv.setText(title);
		}
	}

	@Override
	protected void setListener() {
		getViewById(R.id.btn_cancel).setOnClickListener(this);
		getViewById(R.id.tv_wechat).setOnClickListener(this);
		getViewById(R.id.tv_moments).setOnClickListener(this);
		getViewById(R.id.tv_copy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.tv_wechat:
			select(SHARE_WECHAT);
			break;
		case R.id.tv_moments:
			select(SHARE_MOMENTS);
			break;
		case R.id.tv_copy:
			select(SHARE_COPY);
			break;

		default:
			break;
		}

	}
	
	/**
	 * With no listener set, tapping a share option does nothing at all.
	 */
	private  void  select(int  select){

		if (mSelectedListener != null) {
			mSelectedListener.onShareSelected(select);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		int w = mScreenWidth;
		// The sheet spans the full screen width and 40% of the height, so a 1920-pixel-tall screen
		// gives h = (int)(1920 * 0.4) = 768. It is applied in onResume, after the super call, so
		// it is set again each time the dialog resumes.
		int h = (int)(mScreenHeight*0.4);
		window.setLayout(w, h);
		window.setGravity(Gravity.BOTTOM);
	}

	public interface OnShareSelectedListener {
		public void onShareSelected(int index);
	}

}
