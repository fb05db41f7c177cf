/*
 * A screen that hosts OrderListFragment under a title bar, with a back button that closes it.
 */
package com.evsaria.u.activity;

import android.os.Bundle;

import com.evsaria.u.R;
import com.evsaria.u.fragment.OrderListFragment;
import com.evsaria.u.logic.TitleFragmentActivity;

/**
 * 我的订单（从“我的”进入），内容为OrderListFragment
 */
public class OrderListActivity extends TitleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderlist);
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so adding it only on
		// a fresh start avoids two stacked lists.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.orderlist_fr_fra, new OrderListFragment()).commit();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_orderlist));
		showTitleIBtnLeft();
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}
}
