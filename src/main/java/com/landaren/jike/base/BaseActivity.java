/*
 * Base activity that keeps itself registered with the application instance while it exists,
 * reports resume and pause to the Umeng analytics agent, and runs setup through a fixed order of
 * hooks in onCreate. The order is initProvider, then creating the HttpEngine, then initView,
 * findViews, setListeners and initData. Subclasses must implement initView and may override the
 * other hooks. Helper methods wrap findViewById with a generic cast and start activities from a
 * class object, doing nothing when that class is null.
 */
package com.landaren.jike.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.engine.HttpEngine;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Created in onCreate after initProvider runs, so it is still null inside initProvider and
	 * usable from initView onward.
	 */
	protected  HttpEngine mEngine;

	/**
	 * 必须重写
	 *
	 * @param savedInstanceState
	 */
	protected abstract void initView(Bundle savedInstanceState);

	/**
	 * 在创建引擎和初始化视图之前调用
	 */
	protected void initProvider()
	{
	}

	/**
	 * 如果要findViewById，必须重写这个方法
	 */
	protected void findViews()
	{
	}

	/**
	 * 如果要设置监听器(点击、选择等)，必须重写这个方法
	 */
	protected void setListeners()
	{
	}

	/**
	 * 如果要初始化数据，必须重写这个方法
	 */
	protected void initData()
	{
	}

	/**
	 * 如果要重新设置数据，必须重写这个方法
	 */
	public void refreshData()
	{
	}

	/**
	 * 如果要给控件设置点击事件，必须重写这个方法
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's activity list holds this
		// activity only for its lifetime.
		JiKeApp.getInstance().addActivity(this);
		initProvider();
		mEngine = new HttpEngine(getApplicationContext());
		// initView is the first view hook, so a content view set there is available to findViews
		// and to every hook after it.
		initView(savedInstanceState);
		findViews();
		setListeners();
		initData();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}


	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		JiKeApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 这是用于获取控件的方法
	 *
	 * @param viewId
	 * @param <VT>
	 * @return
	 */
	protected <VT extends View> VT getViewById(@IdRes int viewId)
	{
		// The cast is unchecked, because VT is decided by the caller's expected type. A mismatched
		// view type therefore fails with ClassCastException where the result is assigned, not
		// here.
		return (VT) findViewById(viewId);
	}


	/**
	 * 这是用于跳转Activity的方法
	 *
	 * @param activityClass
	 */
	protected void startActivity(Class activityClass)
	{
		if (activityClass != null)
		{
			Intent intent = new Intent(getApplicationContext(), activityClass);
			startActivity(intent);
		}
	}

	/**
	 * Builds the Intent without starting it, so callers can add extras first. Returns null when
	 * the class is null.
	 */
	protected Intent preStartActivity(Class activityClass)
	{
		Intent intent = null;
		if (activityClass != null)
		{
			intent = new Intent(getApplicationContext(), activityClass);
		}

		return intent;
	}
	/**
	 * 这是用于跳转到指定Activity的方法
	 *
	 * @param activityClass
	 * @param requestCode
	 */
	protected void startActivityForResult(Class activityClass, int requestCode)
	{
		if (activityClass != null)
		{
			Intent intent = new Intent(getApplicationContext(), activityClass);
			startActivityForResult(intent, requestCode);
		}
	}

}
