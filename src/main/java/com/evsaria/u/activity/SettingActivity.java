/*
 * Settings screen showing the saved city and the mobile-network image-loading flag, with rows that
 * open other screens, check for updates or clear the cache. Fields marked ViewInject are bound to
 * layout views, and the clickable rows send their taps to onFClick. The preference helpers are
 * created in initData and read in initView, so initView needs initData to have run first. A
 * city-change receiver lives from onCreate to onDestroy and keeps the city label current while the
 * screen is open.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.receiver.CityChangeReceiver;
import com.evsaria.u.util.FileUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.DialogProgress;
import com.evsaria.update.Check_Self;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置
 * 
 */
public class SettingActivity extends TitleActivity implements
		CityChangeReceiver.OnCityChangeListener {

	@ViewInject(id = R.id.setting_txt_city)
	private TextView txtCity; // 城市
	@ViewInject(id = R.id.setting_txt_loadimg_status)
	private TextView txtLoadImgStatus; // 是否关闭加载图片
	@ViewInject(click = "onFClick", id = R.id.setting_rl_pickcity)
	private RelativeLayout rlPickCity; // 选择城市
	@ViewInject(click = "onFClick", id = R.id.setting_rl_loadimg)
	private RelativeLayout rlLoadImg; // 手机网络下下是否加载图片
	@ViewInject(click = "onFClick", id = R.id.setting_rl_suggestion)
	private RelativeLayout rlSuggestion; // 意见与反馈
	@ViewInject(click = "onFClick", id = R.id.setting_rl_version)
	private RelativeLayout rlVersion; // 版本更新
	@ViewInject(click = "onFClick", id = R.id.setting_rl_clearcache)
	private RelativeLayout rlClearCache; // 清除缓存
	@ViewInject(click = "onFClick", id = R.id.setting_rl_about)
	private RelativeLayout settingAbout; // 关于

	private SPSetting spSetting; // 设置SP
	private SPJson spJson; // 接口返回json数据SP
	private CityChangeReceiver cityChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		cityChangeReceiver = new CityChangeReceiver();
		// Registers this activity as the listener, so city changes reach onCityChange; onDestroy
		// unregisters it with the same context.
		cityChangeReceiver.register(context, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cityChangeReceiver.unregister(context);
	}

	@Override
	protected void initData() {
		super.initData();
		spSetting = new SPSetting(context);
		spJson = new SPJson(context);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_setting));
		showTitleIBtnLeft();
		// This shows the stored city once at startup; later changes come in through onCityChange
		// rather than by reading the preference again.
		txtCity.setText(spSetting.getCity());
		txtLoadImgStatus.setText(getString(spSetting.isLoadImageInMobile() ? R.string.setting_txt_loadimg_on
				: R.string.setting_txt_loadimg_off));
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.setting_rl_pickcity: // 选择城市
			Intent intentCity = new Intent(context, PickCityActivity.class);
			startActivity(intentCity);
			break;
		case R.id.setting_rl_loadimg:// 是否关闭加载图片
			// Flips the stored flag and sets the label to the new value, so the label and the
			// preference stay in step after each tap.
			if (spSetting.isLoadImageInMobile()) {
				spSetting.setLoadImageInMobile(false);
				txtLoadImgStatus.setText(getString(R.string.setting_txt_loadimg_off));
			} else {
				spSetting.setLoadImageInMobile(true);
				txtLoadImgStatus.setText(getString(R.string.setting_txt_loadimg_on));
			}
			break;
		case R.id.setting_rl_suggestion: // 意见与反馈
			Intent intentSuggestion = new Intent(context,
					SuggestionActivity.class);
			startActivity(intentSuggestion);
			break;
		case R.id.setting_rl_version: // 检查版本更新
			new Check_Self(context).update(false, true, SettingActivity.class);
			break;
		case R.id.setting_rl_clearcache:// 清除缓存
			clearCache();
			break;
		case R.id.setting_rl_about:// 关于
			{
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCityChange(String newCity) {
		// Only the label is updated here; this method writes nothing to the preferences.
		txtCity.setText(newCity);
	}

	/** 清除缓存 包括删除缓存目录下的所有文件以及json数据的SP */
	private void clearCache() {
		// The file deletion and preference writes run off the UI thread, while the progress dialog
		// is created and shown before them and dismissed after them on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			private DialogProgress dialogProgress;

			@Override
			protected void onPreExecute() {
				dialogProgress = new DialogProgress(context);
				dialogProgress.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Removes the files under the shared cache path, then clears the two cached JSON
				// entries by overwriting them with empty strings.
				FileUtil.delAllFile(FileUtil.cachePath);
				spJson.setJsonString("json_listAreas", "");
				spJson.setJsonString("json_listTastes", "");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// doInBackground returns no status, so this dismisses the dialog and shows the
				// success toast every time the task finishes.
				dialogProgress.dismiss();
				Toast.makeText(context, "清除缓存成功！", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

}
