/*
 * Shows the server's feedback page, BASE_URL plus "feedback.aspx", in a WebView under a title bar,
 * with a progress bar that tracks loading.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evsaria.u.R;
import com.evsaria.u.i.Constants;
import com.evsaria.u.logic.TitleActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 意见与反馈：服务端的反馈页面
 */
public class SuggestionActivity extends TitleActivity {

	@ViewInject(id = R.id.suggestion_progress_load)
	private ProgressBar progressLoad;
	@ViewInject(id = R.id.suggestion_webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_suggestion);
		super.onCreate(savedInstanceState);
		webView.loadUrl(Constants.BASE_URL + "feedback.aspx");
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_suggestion));
		showTitleIBtnLeft();
		// 页面在本WebView内打开（含提交表单后的页面）
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading tells the WebView that this navigation has been
				// handled, so it does not go elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressLoad.setProgress(newProgress);
				// The bar is visible only while progress is below 100 and hides when loading
				// completes.
				progressLoad.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}
}
