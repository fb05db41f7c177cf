/*
 * Covers Settings and Home's update check against the stub server: update notices, downloads
 * refused because the file is not a valid apk, the images-on-mobile-data switch, clearing the
 * cache, the feedback WebView, and the About screen. server.setUpdate publishes a newer version
 * whose file comes from notAnApk. downloadIsRefused follows the download dialog to its end, then
 * checks that no apk is left and no view intent was started. waitForDialog polls the latest
 * AlertDialog by title, since dialogs open after the server replies. The About test changes the
 * static Constants.BASE_URL and restores it in finally, so the change does not carry into other
 * tests.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.AboutActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.SettingActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.activity.SuggestionActivity;
import com.evsaria.u.i.Constants;
import com.evsaria.u.util.FileUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check, images on mobile data, clear the cache, feedback, About. */
public class SettingsJobsTest extends AppTestCase {

	@Test
	public void homeChecksForUpdatesAndShowsTheNewVersionsNotice() throws IOException {
		// Publishes version 2 with this note as the notice's message.
		server.setUpdate(2, "修复了若干问题", notAnApk());
		HomeActivity home = start(HomeActivity.class, null);
		AlertDialog notice = waitForDialog("检测到新版本");
		assertTrue(notice.isShowing());
		assertEquals("修复了若干问题", shadowOf(notice).getMessage().toString());
		// The negative button only closes the notice.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		// The latest dialog is still the notice, so no download dialog was opened.
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
		noInstaller(home);
	}

	@Test
	public void byHandSaysLatestThenRefusesAnApkSignedOtherwise() throws IOException {
		SettingActivity settings = openSettings();
		// No update is published yet, so the check by hand reports the latest version.
		click(settings, R.id.setting_rl_version);
		waitForToast("当前已是最新版");

		server.setUpdate(2, "新版本", notAnApk());
		click(settings, R.id.setting_rl_version);
		AlertDialog notice = waitForDialog("检测到新版本");
		assertEquals("新版本", shadowOf(notice).getMessage().toString());
		// The positive button starts the download.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		downloadIsRefused(settings);
	}

	@Test
	public void aForcedUpdateDownloadsAtOnce() throws IOException {
		// The forced flag makes the download start without a notice to answer.
		server.setUpdate("com.evsaria.u", 2, "必须更新", notAnApk(), true);
		downloadIsRefused(start(HomeActivity.class, null));
	}

	@Test
	public void imagesOnMobileDataFollowTheSetting() {
		SettingActivity settings = openSettings();
		assertEquals("已开启", text(settings, R.id.setting_txt_loadimg_status));
		click(settings, R.id.setting_rl_loadimg);
		assertEquals("已关闭", text(settings, R.id.setting_txt_loadimg_status));
		// The choice is saved in SPSetting, which the image loading then reads.
		assertFalse(new SPSetting(settings).isLoadImageInMobile());
		// Robolectric's active network is a mobile one.
		final ImageView off = storeImage();
		// With the setting off, no URL is attached and the placeholder image is shown.
		assertNull(off.getTag());
		assertEquals(R.drawable.nullimg, shadowOf(off.getDrawable()).getCreatedFromResId());

		click(settings, R.id.setting_rl_loadimg);
		assertEquals("已开启", text(settings, R.id.setting_txt_loadimg_status));
		final ImageView on = storeImage();
		waitFor("the store's picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return on.getDrawable() instanceof BitmapDrawable;
			}
		});
		// With the setting on, the tag holds the image URL from the stub server.
		assertTrue(String.valueOf(on.getTag()).startsWith(server.baseUrl() + "img/"));
	}

	@Test
	public void clearTheCache() throws IOException {
		// A file inside the FBCache folder under the cache path, which clearing must remove along
		// with the folder.
		File img = new File(FileUtil.cachePath + "FBCache/a1b2");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[] {1, 2, 3});
		SettingActivity settings = openSettings();
		SPJson json = new SPJson(settings);
		json.setJsonString("json_listAreas", "[\"锦江区\"]");
		json.setJsonString("json_listTastes", "[\"微辣\"]");

		click(settings, R.id.setting_rl_clearcache);
		waitForToast("清除缓存成功！");
		// The clearing dialog has closed by the time the toast shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(img.exists());
		assertFalse(img.getParentFile().exists());
		// The cache root itself survives the clearing.
		assertTrue(new File(FileUtil.cachePath).isDirectory());
		// The cached area and taste lists read back as empty strings.
		assertEquals("", json.getJsonString("json_listAreas"));
		assertEquals("", json.getJsonString("json_listTastes"));
	}

	@Test
	public void feedbackPageOfTheServer() {
		SettingActivity settings = openSettings();
		click(settings, R.id.setting_rl_suggestion);
		SuggestionActivity suggestion = follow(settings, SuggestionActivity.class);
		assertEquals("意见反馈", text(suggestion, R.id.title_txt_center));
		WebView web = (WebView) suggestion.findViewById(R.id.suggestion_webView);
		String page = server.baseUrl() + "feedback.aspx";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Progress is driven to 100 by hand, which hides the loading bar.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(ProgressBar.GONE, suggestion.findViewById(R.id.suggestion_progress_load).getVisibility());

		// The page's form posts back to the same page, which stays in this WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?sent=1"));
		// shouldOverrideUrlLoading returned true after loading the URL itself, which
		// getLastLoadedUrl records.
		assertEquals(page + "?sent=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndTheFifthTapSwitchesTheServer() {
		SettingActivity settings = openSettings();
		click(settings, R.id.setting_rl_about);
		AboutActivity about = follow(settings, AboutActivity.class);
		assertEquals("v1.0", text(about, R.id.about_version));
		click(about, R.id.to_url);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.appmaker.example", site.getDataString());

		String ours = Constants.BASE_URL;
		try {
			// Four taps leave the server address unchanged.
			for (int i = 0; i < 4; i++)
				click(about, R.id.about_version);
			assertEquals(ours, Constants.BASE_URL);
			// The toast count is taken before the fifth tap so the sixth tap can be shown to add
			// none.
			int toasts = ShadowToast.shownToastCount();
			click(about, R.id.about_version);
			assertEquals("你已进入测试版本", ShadowToast.getTextOfLatestToast());
			assertEquals("http://test.api.appmaker.example/", Constants.BASE_URL);
			// API_URL follows BASE_URL with "api/2.0/" appended.
			assertEquals("http://test.api.appmaker.example/api/2.0/", Constants.API_URL);
			click(about, R.id.about_version);
			// Only the fifth tap toasted; a sixth tap adds no toast.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		} finally {
			// urlChanged is called after restoring BASE_URL so values built from it, such as
			// API_URL, follow it back.
			Constants.BASE_URL = ours;
			Constants.urlChanged();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Home, the Mine tab, its gear. */
	private static SettingActivity openSettings() {
		HomeActivity home = start(HomeActivity.class, null);
		tab(home, 3);
		click(home, R.id.framine_title_ibtn_set);
		return follow(home, SettingActivity.class);
	}

	/** A small file that is not an apk of this package: its signature cannot match. */
	private static File notAnApk() throws IOException {
		// Deleted when the JVM exits.
		File f = File.createTempFile("evsaria", ".apk");
		Files.write(f.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
		f.deleteOnExit();
		return f;
	}

	private static AlertDialog waitForDialog(final String title) {
		waitFor("dialog " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null title into "null", so a dialog without a title never
				// matches.
				return d != null && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The download dialog runs to its end; the apk is then deleted and no installer opens. */
	private static void downloadIsRefused(Activity from) {
		final AlertDialog download = waitForDialog("软件版本更新");
		waitFor("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !download.isShowing();
			}
		});
		// Progress at 100 shows the whole file arrived before it was refused.
		assertEquals(100, ((ProgressBar) shadowOf(download).getView()).getProgress());
		// list() returns null when the directory is missing, which is treated as empty; no .apk or
		// .apk.io file may remain.
		String[] left = Environment.getExternalStorageDirectory().list();
		for (String name : left == null ? new String[0] : left)
			assertFalse(name, name.endsWith(".apk") || name.endsWith(".apk.io"));
		noInstaller(from);
	}

	private static void noInstaller(Activity from) {
		// Drains every queued start and fails on any ACTION_VIEW intent.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			assertFalse(i.toString(), Intent.ACTION_VIEW.equals(i.getAction()));
	}

	/** The store's picture on StoreDetailActivity once the store has loaded. */
	private static ImageView storeImage() {
		// Store 1 is the store whose name the wait below expects.
		Intent i = new Intent().putExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, 1);
		final StoreDetailActivity detail = start(StoreDetailActivity.class, i);
		waitFor("the store", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the store's name so the picture view has been filled by the time it is
				// returned.
				return text(detail, R.id.storedetail_txt_name).equals("蜀香园");
			}
		});
		return (ImageView) detail.findViewById(R.id.storedetail_img_show);
	}

}
