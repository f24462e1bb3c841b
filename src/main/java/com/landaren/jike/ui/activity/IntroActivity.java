/*
 * Edits the current user's self-introduction. The existing text arrives as the "name" extra and
 * prefills the field unless it equals the placeholder prompt. Publish sends the trimmed text
 * through the user provider under a progress dialog; code "0" closes the screen, and any other
 * code keeps it open with a failure toast.
 */
package com.landaren.jike.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;

public class IntroActivity extends BaseActivity implements IUserProvider {

	
	EditText et_content;
	
	View ib_back,publish;
	
	String oldcontent;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_intro_edit);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			// The existing intro travels under the "name" key.
			oldcontent =b.getString("name");
		}
	}

	@Override
	protected void findViews() {
		et_content =getViewById(R.id.et_content);
		ib_back = getViewById(R.id.ib_back);
		// Relies on initView having stored oldcontent. The placeholder prompt is only logged, so
		// the user starts with an empty field; real text is prefilled with the cursor at its end.
		if(!TextUtils.isEmpty(oldcontent)){
			if("你还没有介绍自己呢".equals(oldcontent)){
				Log.i("test", oldcontent);
			}else{
				et_content.setText(oldcontent);
				et_content.setSelection(oldcontent.length());
			}
		}
	
	
	}

	@Override
	protected void setListeners() {
		
		getViewById(R.id.publish).setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		 // commit uses this manager to show its progress dialog, so it has to be set before
		 // publish is tapped.
		 mDialogManager = ContextManager.getInstance().get(DialogManager.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.publish:
			commit();
			break;
			
		}
	}
	
	
	 private DialogManager mDialogManager;

	 private ProgressDialog mProgressDialog;
	
	private void commit(){
		// Trimming makes whitespace-only input count as empty, which is rejected with a toast
		// before any request is sent.
		String content = et_content.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, "你还没输入内容哦", Toast.LENGTH_LONG).show();
		}else{
			 mProgressDialog = mDialogManager.showProgressDialog(this, "");
			mUserProvider.updateIntro(content, new AccessListener() {

				@Override
				public void onResponse(String tag, BaseResponse response,
						Object model, VolleyError error) {
					if("0".equals(response.code)){
						dismissDialog();
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						dismissDialog();
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();;
					}
				}
			});;
		}
	}
	/**
	 * Dismisses only a dialog that exists and is visible; both response paths of commit call this
	 * before their toast.
	 */
	private void dismissDialog() {
        if(mProgressDialog !=null && mProgressDialog.isVisible())
            mProgressDialog.dismiss();
    }

	
}
