/*
 * Hosts the four bottom tabs. initView inflates one tab item per entry of tabViews, labels it and
 * wires its click to setTab. setTab swaps fragments inside R.id.tabhost by tag and restyles every
 * tab. A tab's fragment is created on its first visit and afterwards is only hidden and shown, so
 * it keeps its state. The current tag held by the base class decides what gets hidden, and Back
 * goes to the application's finish.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.MyApplication;
import com.evsaria.u.R;
import com.evsaria.u.fragment.MainFragment;
import com.evsaria.u.fragment.MineFragment;
import com.evsaria.u.fragment.OrderListFragment;
import com.evsaria.u.fragment.VipFragment;
import com.evsaria.u.logic.BaseFragmentActivity;
import com.evsaria.u.logic.BaseFragment;

/**
 * 主页：首页、订单、会员卡、我的 四个标签
 */
public class HomeActivity extends BaseFragmentActivity {

	/**
	 * These three arrays run parallel to tabViews and to the names in initView: index i gives the
	 * tag, normal icon and pressed icon of tab i.
	 */
	private static final String TAGS[] = { "tab_main", "tab_order", "tab_vip", "tab_mine" };
	private static final int ICONS[] = { R.drawable.tab_icon_main, R.drawable.tab_icon_order,
			R.drawable.tab_icon_vip, R.drawable.tab_icon_mine };
	private static final int ICONS_PRESS[] = { R.drawable.tab_icon_main_press,
			R.drawable.tab_icon_order_press, R.drawable.tab_icon_vip_press,
			R.drawable.tab_icon_mine_press };

	private LinearLayout llTabs;
	private View tabViews[] = new View[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
		// MyApplication.finish() closes this activity last.
		((MyApplication) getApplication()).setTabActivity(this);
		// Needs tabViews already filled by initView, since setTab styles every tab view.
		setTab(0);
	}

	@Override
	protected void initView() {
		super.initView();
		String names[] = { "首页", getString(R.string.title_orderlist),
				getString(R.string.title_vip_store), getString(R.string.title_mine) };
		llTabs = (LinearLayout) findViewById(R.id.linearLayout1);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i] = inflater.inflate(R.layout.ll_tab_item, llTabs, false);
			((TextView) tabViews[i].findViewById(R.id.tabitem_txt_name)).setText(names[i]);
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(index);
				}
			});
			llTabs.addView(tabViews[i]);
		}
	}

	/**
	 * 显示第index个标签：隐藏当前的fragment，已有的显示并刷新，没有的新建
	 */
	private void setTab(int index) {
		String tag = TAGS[index];
		// A second tap on the shown tab does nothing, so no fragment is hidden, re-added or
		// refreshed.
		if (tag.equals(getCurrentTag()))
			return;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();

		BaseFragment fra = (BaseFragment) fm.findFragmentByTag(tag);

		if (getCurrentTag() != null) // 先隐藏当前的fragment
			if (fm.findFragmentByTag(getCurrentTag()) != null)
				trans.hide(fm.findFragmentByTag(getCurrentTag()));

		if (fra == null) {
			fra = newTabFragment(index);
			trans.add(R.id.tabhost, fra, tag);
		} else {
			trans.show(fra);
			// A fragment that is shown again is told to refresh through onFraResume; a newly
			// created one is only added.
			fra.onFraResume();
		}

		// The current tag is updated before commit so that the next call hides this fragment.
		setCurrentTag(tag);
		trans.commit();

		for (int i = 0; i < tabViews.length; i++) {
			boolean selected = i == index;
			tabViews[i].setSelected(selected);
			((ImageView) tabViews[i].findViewById(R.id.tabitem_img_icon))
					.setImageResource(selected ? ICONS_PRESS[i] : ICONS[i]);
			((TextView) tabViews[i].findViewById(R.id.tabitem_txt_name)).setTextColor(getResources()
					.getColor(selected ? R.color.bg_title : R.color.graydark));
		}
	}

	private BaseFragment newTabFragment(int index) {
		switch (index) {
		case 1:
			return new OrderListFragment();
		case 2:
			return new VipFragment();
		case 3:
			return new MineFragment();
		// Any index other than 1 to 3 yields the home fragment; setTab(0) lands here, for example.
		default:
			return new MainFragment();
		}
	}

	@Override
	public void onBackPressed() {
		((MyApplication) getApplication()).finish();
	}
}
