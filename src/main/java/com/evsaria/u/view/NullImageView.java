/*
 * An ImageView for empty states: it sets its own placeholder icon after inflation and is visible
 * only when the list it is given is null or empty.
 */
package com.evsaria.u.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evsaria.u.R;
import com.evsaria.u.util.ListUtil;

import java.util.List;

public class NullImageView extends ImageView {

	public NullImageView(Context context) {
		super(context);
	}

	public NullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Set after super.onFinishInflate, so it replaces any image given in the layout XML.
		setImageResource(R.drawable.icon_null);
	}
	
	public <T> void checkShowImgNull(List<T> list) {
		// Call after each data load; a list with items hides the view with GONE, so it takes no
		// layout space.
		if (ListUtil.isNullOrEmpty(list)) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

}
