/*
 * Callbacks for title-bar clicks: the left button, and right buttons by index.
 */
package com.evsaria.u.i;

import android.view.View;

/**
 * 标题栏按钮点击
 */
public interface TitleIBtnOnClickListener {
	void onClickLeftIBtn();

	/**
	 * @param ibtnIndex 右边按钮的位置,从左到右,从0计
	 */
	void onClickRightIBtn(int ibtnIndex, View v);
}
