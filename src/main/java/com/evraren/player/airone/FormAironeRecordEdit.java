/*
 * An edit screen for saved records, shown as a grid of checkable AironeRecordCell items. Records
 * are read from SQLO on a background thread into loaded, and the REQ_FORM_AIRONE_INIT_DATA message
 * swaps them into datas and sets a new adapter. Clicking a cell toggles its check mark, and the
 * buttons check all, clear all, delete the checked ones or return to the list. Delete first
 * removes rows from datas, then deletes them from the database on another thread and sends a
 * refresh.
 */
package com.evraren.player.airone;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.db.AironeData;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.SQLO;

import java.util.ArrayList;
import java.util.List;

@FormT(type = FormType.ONLY_TOP, buttons = R.layout.form_airone_edit_buttons, parent = FormContext.class, title = R.string.form_title_airone_list)
public class FormAironeRecordEdit extends Form {
	GridView mList;
	View mView;
	List<AironeData> datas = null;
	List<AironeData> loaded = null;
	/**
	 * This stays false until the first onPush, which loads the data; later pushes only refocus the
	 * grid.
	 */
	boolean visible = false;

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_airone_record_edit, null);
		mList = (GridView) mView.findViewById(R.id.form_airone_record_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				AironeData file = (AironeData) view.getTag();
				// The flag lives on the data object tagged on the cell, so invalidating redraws
				// just that cell's check mark.
				file.isChecked = !file.isChecked;
				view.invalidate();
			}
		});
		 // Both check icons are fetched into ResourceCache here and released in onDestory.
		 ResourceCache.getInstance().get(R.drawable.mobile_manege_select_un);
		 ResourceCache.getInstance().get(R.drawable.mobile_manege_select);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			sendMessage(Event.REQ_FORM_AIRONE_EDIT_TO_LIST,null);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.form_airone_btn_all:
			if (datas != null) {
				for (AironeData data : datas) {
					data.isChecked = true;
				}
			}
			sendMessage(Event.REQ_FORM_AIRONE_LISTUI_REFRESH, null);
			break;
		case R.id.form_airone_btn_unall:
			if (datas != null) {
				for (AironeData data : datas) {
					data.isChecked = false;
				}
			}
			sendMessage(Event.REQ_FORM_AIRONE_LISTUI_REFRESH, null);
			break;
		case R.id.form_airone_btn_delete:
			final List<AironeData> removed = new ArrayList<AironeData>();
			if (datas != null) {
				// Going backwards keeps each remove(i) from shifting entries not yet visited; with
				// checks at 1 and 3, index 3 is removed before index 1.
				for (int i = datas.size() - 1; i > -1; i--) {
					if (datas.get(i).isChecked) {
						removed.add(datas.remove(i));
					}
				}
				((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
			}
			new Thread() {
				public void run() {
					for (AironeData data : removed) {
						// Each delete is caught on its own, so one failure does not stop the rest.
						try {
							SQLO.delete(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The refresh is sent only after every delete has been tried.
					sendMessage(Event.REQ_FORM_AIRONE_LISTUI_REFRESH, null);
				}
			}.start();
			break;
		case R.id.form_airone_btn_exit:
			sendMessage(Event.REQ_FORM_AIRONE_EDIT_TO_LIST,null);
			break;
		}
		// The parent's onClick runs after local handling for every view, including ids not matched
		// above.
		super.onClick(view);
	}

	@Override
	public void onPush() {
		if (visible) {
			mList.requestFocus();
		} else {
			visible = true;
			toRefreshData();
		}
	}

	@Override
	public Object onMessage(Event event, Object value) {
		switch (event) {
		case REQ_FORM_AIRONE_INIT_DATA:
			// Each load installs a new adapter, and its getView builds a new cell on every call
			// rather than reusing convertView.
			datas = loaded;
			mList.setAdapter(new BaseAdapter() {

				public View getView(int pos, View convertView, ViewGroup p) {
					AironeRecordCell view = new AironeRecordCell(p.getContext(),true);
					view.setTag(datas.get(pos));
					return view;
				}

				public long getItemId(int pos) {
					return pos;
				}

				public Object getItem(int pos) {
					return datas.get(pos);
				}

				public int getCount() {
					// A null list, as after a failed load, gives an empty grid.
					return datas == null ? 0 : datas.size();
				}
			});
			// This hides the loading indicator that toRefreshData showed.
			sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
			break;
		case REQ_FORM_AIRONE_DATA_REFRESH:
			toRefreshData();
			break;
		case REQ_FORM_AIRONE_LISTUI_REFRESH:
			((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
			break;
		}
		return null;
	}

	private void toRefreshData() {
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
		new Thread() {
			@Override
			public void run() {
				initDatas();
				sendMessage(Event.REQ_FORM_AIRONE_INIT_DATA, null);
			};
		}.start();
	}

	private void initDatas() {
		try {
			long start = System.currentTimeMillis();
			// loaded is cleared first, so if select throws it stays null and the grid shows
			// nothing.
			loaded = null;
			L.i("list aironeData count:" + SQLO.getCount(AironeData.class));
			// Higher pids come first.
			loaded = SQLO.select(AironeData.class, "select * from AironeData order by pid desc");
			for (AironeData data : loaded) {
				L.i("aironeData url:" + data.url + " type:" + data.type + " time:" + data.play_ms);
			}
			L.i("list aironeData time:" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This releases the two icons fetched in onCreate before the parent cleans up.
	 */
	public void onDestory() {
		 ResourceCache.getInstance().release(R.drawable.mobile_manege_select_un);
		 ResourceCache.getInstance().release(R.drawable.mobile_manege_select);
		super.onDestory();
	}

}
