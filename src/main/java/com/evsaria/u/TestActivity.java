/*
 * Test screen that sets its layout before the base class's onCreate and prepares a TextView whose
 * layout rule places it below main_txt.
 */
package com.evsaria.u;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.u.logic.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class TestActivity extends BaseActivity {
	@ViewInject(id=R.id.main_txt)
	private TextView txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class starts with the content view
		// already in place.
		setContentView(R.layout.activity_test);
		super.onCreate(savedInstanceState);
		
		TextView txtTest = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.main_txt);
		txtTest.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
	}
	
}
