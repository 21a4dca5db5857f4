/*
 * Shows the remote control layout and nothing else; there is no logic beyond inflating that view.
 */
package com.evraren.player.activity.personal;

import android.os.Bundle;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;

public class RemoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control_view);
	}
	
}
