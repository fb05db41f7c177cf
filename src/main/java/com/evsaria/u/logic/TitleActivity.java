/*
 * Base for activities whose layout has a title bar. It finds the centre text, left button, search
 * button and right-button row, and sends their clicks to hooks that subclasses override:
 * onClickLeftIBtn, onClickSearchIBtn, and onClickRightIBtn with the button's index. The views are
 * looked up in onCreate before BaseActivity's own setup runs. The left, search and centre-text
 * helpers do nothing when the layout lacks that view.
 */
package com.evsaria.u.logic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.i.TitleIBtnOnClickListener;

/**
 * 有标题栏(rl_title)的继承自BaseActivity的Activity的基类; the Activity twin of TitleFragmentActivity
 */
public class TitleActivity extends BaseActivity implements TitleIBtnOnClickListener {

	private ImageView ibtnLeft, ibtnSearch;
	private TextView txtTitleCenter;
	/**
	 * 标题栏的右边的LinearLayout
	 */
	protected LinearLayout llRight;
	/**
	 * The three right buttons from left to right; a position in this array is both the index
	 * findTitleRightViewByIndex takes and the index handed to onClickRightIBtn.
	 */
	private static final int rightIbtnIds[] = {R.id.title_ibtn_right_0, R.id.title_ibtn_right_1, R.id.title_ibtn_right_2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title views are looked up before super.onCreate, because subclasses use them in
		// initData (which BaseActivity.onCreate runs); the subclass has set its layout already.
		initIBtn();
		initIBtnListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		refresh = null;
	}

	/**
	 * 初始化按钮
	 */
	private void initIBtn() {
		txtTitleCenter = (TextView) findViewById(R.id.title_txt_center);
		ibtnLeft = (ImageView) findViewById(R.id.title_ibtn_left);
		ibtnSearch = (ImageView) findViewById(R.id.title_ibtn_search);
		llRight = (LinearLayout) findViewById(R.id.title_ll_right);
	}

	private void initIBtnListener() {
		// Listeners are set only on buttons the layout has, so a title bar without a left or
		// search button still works.
		if (ibtnLeft != null)
			ibtnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickLeftIBtn();
				}
			});
		if (ibtnSearch != null)
			ibtnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickSearchIBtn();
				}
			});
	}

	/**
	 * A null content leaves the current title text unchanged.
	 */
	protected void setTitleCenterTxt(String content) {
		if (txtTitleCenter != null && content != null)
			txtTitleCenter.setText(content);
	}

	protected void showTitleIBtnLeft() {
		if (ibtnLeft != null)
			ibtnLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示搜索按钮
	 */
	protected void showTitleIBtnSearch() {
		if (ibtnSearch != null)
			ibtnSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * @param index 从左到右，从0计 (0 to 2)
	 */
	protected View findTitleRightViewByIndex(int index) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return findViewById(rightIbtnIds[index]);
	}

	/**
	 * @param iconSourses 图标地址数组，可通过findTitleRightViewByIndex获取按钮实体对象
	 */
	protected void showTitleImgRights(int[] iconSourses) {
		// More than three icons shows none of them.
		if (iconSourses != null && iconSourses.length > 3) {
			try {
				throw new Exception("添加的按钮过多");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (iconSourses != null && iconSourses.length > 0 && llRight != null) {
				// Icons fill the buttons from the left: two icons show buttons 0 and 1 and leave
				// button 2 as it was.
				for (int i = 0; i < iconSourses.length; i++) {
					ImageView imgR = (ImageView) findViewById(rightIbtnIds[i]);
					imgR.setVisibility(View.VISIBLE);
					imgR.setImageResource(iconSourses[i]);
					imgR.setOnClickListener(new OnClickIBtnRight(i));
				}
			}
		}
	}

	/**
	 * Holds the index of the right button it is set on, so onClickRightIBtn can tell the three
	 * buttons apart.
	 */
	private class OnClickIBtnRight implements View.OnClickListener {
		private int ibtnIndex;

		public OnClickIBtnRight(int ibtnIndex) {
			this.ibtnIndex = ibtnIndex;
		}

		@Override
		public void onClick(View v) {
			onClickRightIBtn(ibtnIndex, v);
		}
	}

	@Override
	public void onClickLeftIBtn() {
	}

	@Override
	public void onClickRightIBtn(int ibtnIndex, View v) {
	}

	/**
	 * Empty here; subclasses override it to handle a click on the search button.
	 */
	public void onClickSearchIBtn() {
	}
}
