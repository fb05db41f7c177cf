/*
 * Shows the about page: a title with a back button, bold headings, a row that opens the website in
 * a browser, and the app's version. Tapping the version five times switches the API base address
 * to the test server.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.i.Constants;
import com.evsaria.u.logic.TitleActivity;

public class AboutActivity extends TitleActivity {
	int clickTimes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getResources().getString(R.string.title_about));
		
		showTitleIBtnLeft();
		
		TextView t2 = (TextView) findViewById(R.id.about_t2);
		TextView t3 = (TextView) findViewById(R.id.about_t3);
		TextView t4 = (TextView) findViewById(R.id.about_t4);
		TextView t5 = (TextView) findViewById(R.id.about_t5);
		t2.getPaint().setFakeBoldText(true);
		t3.getPaint().setFakeBoldText(true);
		t4.getPaint().setFakeBoldText(true);
		t5.getPaint().setFakeBoldText(true);
		
		LinearLayout to_url = (LinearLayout) findViewById(R.id.to_url);
		to_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.appmaker.example"));
				startActivity(intent);
			}
		});
		
		TextView about_version = (TextView) findViewById(R.id.about_version);
		// Falls back to "1.0" if the package manager cannot find this package.
		String versionName="1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		about_version.setText("v"+versionName);
		/**
		 * 点击5次进入测试版本：切换到测试地址
		 */
		about_version.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The counter only grows, so the switch fires on exactly the fifth tap and later
				// taps do nothing. BASE_URL is set before Constants.urlChanged is called.
				clickTimes++;
				if(clickTimes==5){
					Toast.makeText(getApplicationContext(), "你已进入测试版本", Toast.LENGTH_SHORT).show();
					Constants.BASE_URL = "http://test.api.appmaker.example/";
					Constants.urlChanged();
				}
			}
		});
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		// The title's left button closes this screen.
		finish();
	}
	
	
}
