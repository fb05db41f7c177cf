package com.evsaria.u.logic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Fragment的基类. Subclasses call setContentView(layoutId) before super.onCreateView, which
 * inflates it, sets fActivity and refresh, injects the @ViewInject fields and runs initData,
 * initView, initListener in that order.
 */
public class BaseFragment extends Fragment implements Refresh {

	protected FragmentActivity fActivity;
	protected Refresh refresh;

	private int layoutId;

	protected void setContentView(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		fActivity = getActivity();
		refresh = this;
		BaseActivity.injectViews(this, view);
		initData();
		initView();
		initListener();
		return view;
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void initListener() {
	}

	/**
	 * Called by the host when it shows this fragment again.
	 */
	public void onFraResume() {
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
}
