/*
 * Lists the LAN devices that RemoteUtil finds as numbered cells in an HList, and sends
 * REQ_NET_FORM_IP with the chosen device. onPush registers a device listener, and onPop clears it.
 * The listener rebuilds the adapter on the main thread whenever a device is added or removed, and
 * turns the end of a scan into a REQ_FORM_LAN_SCANOVER message for onMessage. Clicking the search
 * button dims and disables it, shows the scanning tip and starts a scan. The scan-over message
 * enables the button again and updates the tip.
 */
package com.evraren.player.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.HList;

@FormT(parent=FormContext.class,title=R.string.form_title_other_lan,type=FormType.ONLY_ONE)
@SuppressLint("NewApi")
public class FormLan extends Form{
	/**
	 * Stays false until the first onPush, which focuses the search button. Every later push
	 * focuses the device list instead.
	 */
	boolean visible = false;
	View mView;
	HList mList;
	private TextView mLabel;
	@Override
	public void onCreate(Context context, Object obj) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_net, null); 
		mLabel = (TextView) mView.findViewById(R.id.form_lan_tip_text);
		mLabel.setTextSize(UIUtil.getTextHeight1080p(36));
		mLabel.setText(R.string.form_lan_scan_tip);
		mList = (HList) mView.findViewById(R.id.form_lan_ips);
		mList.setMax(5);
		initData();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes RemoteUtil.getDevices() directly, in the same order that
				// the adapter's getItem uses.
				sendMessage(Event.REQ_NET_FORM_IP, RemoteUtil.getDevices().get(position));
			}
		});
	}// end oncreate

	void initData(){
		// The adapter keeps no snapshot of the devices. getCount and getItem read RemoteUtil each
		// time they are called.
		BaseAdapter mAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LanCell cell = null;
				if(convertView != null){
					// The cast holds because this adapter only ever creates LanCell views.
					cell = (LanCell)convertView;
				}else{
					cell = new LanCell(parent.getContext());
					cell.setLayoutParams(new Gallery.LayoutParams(LanCell.D_WIDTH, LanCell.D_HEIGHT));
				}
				// Cells show a 1-based number rather than the device itself, so position 0 is
				// labelled "1".
				cell.setText(String.valueOf(position+1));
				return cell;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// A position outside 0..count-1, for example after the device list shrank, yields
				// null instead of throwing.
				if(position >-1 && position< RemoteUtil.getDeviceCount()){
					return RemoteUtil.getDevices().get(position);
				}else{
					return null;
				}
			}
			
			@Override
			public int getCount() {
				return RemoteUtil.getDeviceCount();
			}
		};
		mList.setAdapter(mAdapter);
	}
	
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event type, Object obj) {
		switch (type) {
		case REQ_FORM_LAN_SCANOVER:
			View btn = mView.findViewById(R.id.form_lan_btn_search);
			// Scan finished: re-enable the search button that onClick dimmed, and hide the
			// scanning tip, or say that no device was found.
			if(!btn.isEnabled()){
				btn.setEnabled(true);
				btn.setAlpha(1f);
			}
			// With no devices found, the tip stays visible and reads "none". Otherwise it is
			// hidden so the list shows.
			if(RemoteUtil.getDeviceCount() == 0){
				mLabel.setText(R.string.form_lan_scan_none);
			}else{
				mLabel.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return null;
	}
	@Override
	public void onPop() {
		// Clearing the listener stops refresh callbacks from reaching this form while it is not
		// shown.
		RemoteUtil.registerDevicesListener(null);
	}
	@Override
	public void onPush() {
		RemoteUtil.registerDevicesListener(new RemoteUtil.IDeviceListener() {
			@Override
			public void onDeviceRefresh(String ip, boolean isAdd) {
				// The rebuild is posted to the main looper so that initData touches the views on
				// the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						L.i("deviceAdded size:"+RemoteUtil.getDeviceCount());
						// Setting a whole new adapter makes the list pick up the new device count.
						initData();
					}
				});
			}
			
			@Override
			public void onDeviceScanOver() {
				// Routed through sendMessage so that onMessage handles the scan result.
				sendMessage(Event.REQ_FORM_LAN_SCANOVER,null);
			}
		});
		View btn = mView.findViewById(R.id.form_lan_btn_search);
		// The button may still be disabled from a scan that was started before the form was last
		// left.
		if(!btn.isEnabled()){
			btn.setEnabled(true);
			btn.setAlpha(1f);
		}
		mLabel.setVisibility(View.INVISIBLE);
		if(visible){
			mList.requestFocus();
		}else{
			visible = true;
			mView.findViewById(R.id.form_lan_btn_search).requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			sendMessage(Event.REQ_FORM_BACK, null);
		}else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			L.i("hfocus: on form left ");
			mView.findViewById(R.id.form_lan_btn_search).requestFocus();
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if(KeyEvent.KEYCODE_DPAD_LEFT == keyCode){
			L.i("hfocus: onkeyup form left ");
			mView.findViewById(R.id.form_lan_btn_search).requestFocus();
		}else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.form_lan_btn_search:
			// The button stays disabled until REQ_FORM_LAN_SCANOVER, so a second scan cannot start
			// while one is running.
			v.setEnabled(false);
			v.setAlpha(0.3f);
			mLabel.setText(R.string.form_lan_scan_tip);
			mLabel.setVisibility(View.VISIBLE);
			RemoteUtil.startScan();
			break;
		}
	
	}

}
