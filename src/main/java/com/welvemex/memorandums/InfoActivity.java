/*
 * Shows a bundled HTML info page in a full-screen WebView with JavaScript on, picking the Japanese
 * page only for the exact ja_JP locale and the English page otherwise. Links stay inside the
 * WebView, except URLs containing "new-brows", which go to another app through an ACTION_VIEW
 * intent.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		final WebView webView;

		webView = (WebView) findViewById(R.id.WebView01);
		// リンクをタップしたときに標準ブラウザを起動させない
		webView.setWebViewClient(new WebViewClient() {
			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (url.contains("new-brows")) {
                	// web open
                	Uri uri = Uri.parse(url);
                	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                	startActivity(intent);
            	} else {
                	view.loadUrl(url);
            	}
            	// Returning true stops the WebView's own handling, since both branches have
            	// already dealt with the URL.
            	return true;
        	}
    	});

		// 日本語だけ、あとは英語を表示する
		if (Locale.JAPAN.equals(Locale.getDefault()))
			webView.loadUrl("file:///android_asset/info.html");
		else
			webView.loadUrl("file:///android_asset/infoe.html");

		// JavaScript を有効にする
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

	}

	/**
	 * Any result from an activity started here ends this screen with RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		// 呼び出し元へ画面切替
        setResult(RESULT_CANCELED);
    	finish();
	}
}
