package com.evraren.player.play.sohu;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Reporter;
import com.valsaro.base.playback.PlayerManager;
import com.valsaro.base.playback.item.PlayerDataSource;
import com.valsaro.base.widget.SohuScreenView;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

/**
 * Plays a Sohu source through the valsaro player library. FoneUtil.openSohuPlayer hands over the
 * partner id, the keyword and the source page (ourl, Base64 then URL encoded); the library
 * resolves and plays it on the screen view.
 */
public class SohuPlayerActivity extends BaseActivity implements View.OnClickListener {

	private PlayerManager playerManager;
	private PlayerDataSource source;
	private View controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sohu_player);
		controller = findViewById(R.id.controller);
		findViewById(R.id.sohu_screen).setOnClickListener(this);
		findViewById(R.id.btn_start_play).setOnClickListener(this);
		findViewById(R.id.titlebar).setOnClickListener(this);

		String ourl = decode(getIntent().getStringExtra("ourl"));
		source = new PlayerDataSource(this);
		source.setKeyword(getIntent().getStringExtra("keyword"));
		source.setCurrent(new SohuPlayitemBuilder(getIntent().getStringExtra(""), ourl));
		playerManager = PlayerManager.getInstance();
		playerManager.setView((SohuScreenView) findViewById(R.id.sohu_screen));
		playerManager.setDataSource(source);
		playerManager.play2();
	}

	/** Undoes openSohuPlayer's encoding of the source page. */
	static String decode(String ourl) {
		if (ourl == null) {
			return null;
		}
		try {
			return new String(Base64.decode(URLDecoder.decode(ourl, "UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return ourl;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar:
			finish();
			break;
		case R.id.btn_start_play:
			playerManager.playOrPause2();
			break;
		case R.id.sohu_screen:
			controller.setVisibility(controller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		playerManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerManager.play2();
	}

	@Override
	protected void onDestroy() {
		playerManager.stop(false, true);
		// PlayerManager is shared and its release() means "play the previous item": the data
		// source is released, and the manager lets go of this screen's view.
		source.release();
		playerManager.setView(null);
		Reporter.logPlayerClose();
		super.onDestroy();
	}
}
