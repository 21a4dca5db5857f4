package com.evraren.player.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The program's web pages: http(s) links open in the same view, other schemes
 * (tel:, mailto:, market: ...) go to the app that handles them.
 */
public class FoneWebViewClient extends WebViewClient {

	private static final String TAG = "FoneWebViewClient";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			view.loadUrl(url);
			return true;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
		} catch (Exception e) {
			L.e(TAG, "shouldOverrideUrlLoading", e.getMessage());
		}
		return true;
	}
}
