package com.evraren.player.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Reporter;

/**
 * Plays a source that the in-app player cannot: its original page (ourl) opens in a WebView
 * under the video's title. When the source also has an in-app stream (btnply 1), the HD button
 * hands the play address back to FonePlayerActivity (from 9).
 */
public class WebViewPlayerActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private View loading;
	private String xyzplay;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_player);
		webView = (WebView) findViewById(R.id.webview_player);
		loading = findViewById(R.id.web_loading);
		findViewById(R.id.player_back_webview).setOnClickListener(this);
		findViewById(R.id.hdplay_layout).setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		xyzplay = intent.getStringExtra("xyzplay");
		from = intent.getStringExtra("from");
		((TextView) findViewById(R.id.player_title_webview)).setText(intent.getStringExtra("name"));
		// btnply comes as an int from the player and as a string from the columns
		Object btnply = intent.getExtras() == null ? null : intent.getExtras().get("btnply");
		boolean hdPlay = "1".equals(String.valueOf(btnply)) && !TextUtils.isEmpty(xyzplay);
		findViewById(R.id.hdplay_layout).setVisibility(hdPlay ? View.VISIBLE : View.GONE);
		String ourl = intent.getStringExtra("ourl");
		if (!TextUtils.isEmpty(ourl)) {
			webView.loadUrl(ourl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_back_webview:
			finish();
			break;
		case R.id.hdplay_layout:
			Intent intent = new Intent(this, FonePlayerActivity.class);
			intent.putExtra("from", PlayerFrom.WEBVIEW_PLAYER);
			intent.putExtra("xyzplay", xyzplay);
			intent.putExtra("action", PlayerAction.FULLPLAY.name());
			intent.putExtra("hasDetailData", WebPlayerFrom.DETAIL.name().equals(from));
			// back to the detail player below, if there is one
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		Reporter.logH5Exit();
		webView.destroy();
		super.onDestroy();
	}
}
