/*
 * Geocodes the "address" extra to a single best match and opens a WebView on a map query built
 * from that match's latitude and longitude. If the lookup fails or finds nothing, a toast is shown
 * and the activity finishes before any view is set.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * 地図表示: finds the "address" extra with the Geocoder and shows that point on a map page.
 */
public class MapActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String address = getIntent().getStringExtra("address");
		List<Address> found = null;
		try {
			// Only the first result is asked for; an IOException is logged and leaves found null,
			// which the next check treats as not found.
			found = new Geocoder(this).getFromLocationName(address, 1);
		} catch (IOException e) {
			Log.e("MapActivity", e.toString());
		}
		// An address the Geocoder can't find closes the screen.
		if (found == null || found.isEmpty()) {
			Toast.makeText(this, R.string.error_address, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		// The query is built from the coordinates, not from the address text.
		webView.loadUrl("http://maps.google.com/maps?q=" + found.get(0).getLatitude() + ","
				+ found.get(0).getLongitude());
	}
}
