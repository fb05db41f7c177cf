/*
 * FragmentActivity counterpart of BaseActivity, reusing its injectViews, finish action and
 * tab-host check, so both kinds of screen close together on the same broadcast. It also keeps a
 * fragment tag that is only stored and returned here.
 */
package com.evsaria.u.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * FragmentActivity的基类; the same onCreate contract as BaseActivity, plus the tag of the fragment
 * currently shown.
 */
public class BaseFragmentActivity extends FragmentActivity implements Refresh {

	protected Context context;
	protected Refresh refresh;

	/**
	 * Null until setCurrentTag is first called; this class never changes it on its own.
	 */
	private String currentTag;

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same rule as BaseActivity: the tab host ignores the broadcast.
			if (!BaseActivity.isTabActivity(BaseFragmentActivity.this))
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		refresh = this;
		// Needs the subclass layout already set before super.onCreate, as in BaseActivity.
		BaseActivity.injectViews(this, getWindow().getDecorView());
		registerReceiver(finishReceiver, new IntentFilter(BaseActivity.ACTION_FINISHACTIVITY));
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registration in onCreate.
		unregisterReceiver(finishReceiver);
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void initListener() {
	}

	public void onFClick(View v) {
	}

	public void onFItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public boolean onFItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	@Override
	public void onTimeOut(int taskId) {
	}

	/**
	 * @return 当前显示的fragment的tag
	 */
	public String getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}
}
