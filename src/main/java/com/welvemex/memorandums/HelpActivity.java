/*
 * Shows a help page from the app's assets in a WebView. With the default locale equal to Japan,
 * the "Help_key" integer in the default SharedPreferences picks the page, and any other locale
 * gets one fixed English page. Any result from an activity started from here closes the screen
 * with RESULT_CANCELED.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

import java.util.Locale;

/***
 * アプリ説明表示クラス
 */
public class HelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.help);
        WebView webView = (WebView) findViewById(R.id.WebView01);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 0, the general info page, when the key has never been written.
		int helpid = sp.getInt("Help_key", 0);

		// Locale.JAPAN is ja_JP and equals compares both language and country, so a plain "ja"
		// locale gets the English page.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
	        String urlnm;
	        // Keys 6 to 9, negative keys and keys above 12 all fall through to the default info
	        // page.
	        switch (helpid) {
			  case 0:      urlnm = "file:///android_asset/info.html"; break;
			  case 1:      urlnm = "file:///android_asset/login.html"; break;
			  case 2:      urlnm = "file:///android_asset/list.html"; break;
			  case 3:      urlnm = "file:///android_asset/show.html"; break;
			  case 4:      urlnm = "file:///android_asset/regist.html"; break;
			  case 5:      urlnm = "file:///android_asset/registg.html"; break;
			  case 10:     urlnm = "file:///android_asset/pref.html"; break;
			  case 11:     urlnm = "file:///android_asset/export.html"; break;
			  case 12:     urlnm = "file:///android_asset/import.html"; break;
			  default:     urlnm = "file:///android_asset/info.html"; break;
	          }
	        webView.loadUrl(urlnm);
		} else {
			webView.loadUrl("file:///android_asset/infoe.html");
		}
        webView.getSettings().setJavaScriptEnabled(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result from a started activity closes help with RESULT_CANCELED.
    	this.setResult(RESULT_CANCELED);
    	finish();
    }
    
}
