/*
 * Shows the dialog_progress layout in the DialogProgress style; touches outside do not dismiss it,
 * but the back key still cancels it.
 */
package com.evsaria.u.view;

import android.app.Dialog;
import android.content.Context;

import com.evsaria.u.R;

/**
 * 加载中对话框
 */
public class DialogProgress extends Dialog {

	public DialogProgress(Context context) {
		super(context, R.style.DialogProgress);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
	}
}
