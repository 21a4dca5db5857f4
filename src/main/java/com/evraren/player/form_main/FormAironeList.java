/*
 * Lists airone playback records and starts playing the one picked. The first onPush calls
 * toRefreshData, which shows a loading indicator, reads every AironeData row into datas on a new
 * thread and then sends REQ_FORM_AIRONE_INIT_DATA. That message builds a new adapter over the
 * loaded list and hides the indicator. Later pushes only refocus the list, while
 * REQ_FORM_AIRONE_DATA_REFRESH reloads on request. Picking a row sends REQ_PLAY with the record's
 * url and saved position, and the text button requests the manual.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.db.AironeData;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.L;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.HList;

import java.util.List;

@FormT(parent = FormMain.class, title = R.string.nav_airone, type = FormType.ONLY_TOP)
public class FormAironeList extends Form {

	HList mList;
	View mView;
	/**
	 * Written by the loader thread and read when INIT_DATA builds an adapter; it stays null until
	 * the first load assigns it.
	 */
	List<AironeData> datas = null;

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_aironelist, null);
		mList = (HList) mView.findViewById(R.id.form_airone_items);
		mList.setMax(5);
		mList.setDivHeight(UIUtil.getDesignHeight(50));
		TextView text = (TextView) mView.findViewById(R.id.form_airone_btn_t);
		text.setTextSize(UIUtil.getTextHeight1080p(48));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The record is read from the adapter, so it matches the list the rows were built from
				// (HList passes a null parent).
				AironeData data = (AironeData) mList.getAdapter().getItem(position);
				MediaInfo info = new MediaInfo();
				info.url = data.url;
				// The saved position is copied as is; for example, play_ms 90000 becomes long_pos
				// 90000.
				info.long_pos = data.play_ms;
				// Every record is played as an HTTP file render, whatever its own type field
				// holds.
				info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
				sendMessage(Event.REQ_PLAY, info);
			}
		});
		mView.findViewById(R.id.form_airone_btn_t).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage(Event.REQ_MAIN_FORM_AIRONE_MANUAL, null);
			}
		});
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value) {
		switch (event) {
		case REQ_FORM_AIRONE_INIT_DATA:
			// A new adapter is set on each reload, so getCount and getItem read the list datas
			// held when it was set. convertView is ignored and each row gets a new AironeCell.
			final List<AironeData> items = datas;
			mList.setAdapter(new BaseAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return new AironeCell(parent.getContext());
				}
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public Object getItem(int position) {
					return items.get(position);
				}
				
				@Override
				public int getCount() {
					return items.size();
				}
			});
			// Sent only after the new adapter is set, pairing with the LOADDING_SHOW that
			// toRefreshData sends.
			sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
			break;
		case REQ_FORM_AIRONE_DATA_REFRESH:
			toRefreshData();
			break;
		}
		return null;
	}

	@Override
	public void onPop() {
	}

	@Override
	public void newValue(Object value) {
		super.newValue(value);
	}

	@Override
	public void onPush() {
		if (visible) {
			mList.requestFocus();
		} else {
			// visible is set before loading starts, so a second push during the first load only
			// requests focus and starts no second thread.
			visible = true;
			toRefreshData();
		}
	}

	boolean visible = false;

	// loads the records off the UI thread, then posts REQ_FORM_AIRONE_INIT_DATA
	private void toRefreshData() {
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
		new Thread() {
			@Override
			public void run() {
				// initDatas catches its own exceptions, so INIT_DATA is still sent when the query
				// fails.
				initDatas();
				sendMessage(Event.REQ_FORM_AIRONE_INIT_DATA, null);
			};
		}.start();
	}

	private void initDatas() {
		try {
			long start = System.currentTimeMillis();
			// Ordering by pid descending puts the row with the highest pid first in the list.
			datas = SQLO.select(AironeData.class, "select * from AironeData order by pid desc");
			for (AironeData data : datas) {
				L.i("aironeData url:" + data.url + " type:" + data.type + " time:" + data.play_ms);
			}
			// Logs the milliseconds spent on the query and on the per-row logging above.
			L.i("list aironeData:" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
