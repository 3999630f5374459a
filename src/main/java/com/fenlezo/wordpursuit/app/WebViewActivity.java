/*
 * Shows a web page from the URL extra, or otherwise HTML from the DATA extra, in a full-screen
 * WebView, with Back moving through page history before leaving.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
	/**
	 * Intent extra keys read in onCreate.
	 */
	public static String URL = "url";
	public static String DATA = "data";
	public static String TITLE = "title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_web_view);

		setTitle(getIntent().getStringExtra(TITLE));

		String url = getIntent().getStringExtra(URL);

		WebView wv = (WebView) findViewById(R.id.web_view);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Without a URL the DATA string is rendered. JavaScript is enabled only on this path, and
		// the asset base URL makes relative links and images load from the app's assets folder.
		if (url == null) {
			String data = getIntent().getStringExtra(DATA);

			wv.getSettings().setUseWideViewPort(false);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setHorizontalScrollBarEnabled(false);

			wv.setWebChromeClient(new WebChromeClient());
			wv.loadDataWithBaseURL("file:///android_asset/", data, "text/html",
					"UTF-8", null);
		} else {
			wv.loadUrl(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home item acts as Back directly, skipping the web history that
			// onKeyDown walks.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView wv = (WebView) findViewById(R.id.web_view);
		// Back returns to the previous page while there is one; only on the first page does it
		// reach the default handling and close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
