/*
 * Shows one SdcardButton per entry of Fone.sdcards in an HList, and a click sends its position
 * with REQ_MAIN_FORM_SDCARD_NAV_SELECT. The back key sends REQ_FORM_BACK, and onMessage handles no
 * incoming message.
 */
package com.evraren.player.context;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.message.Fone;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.view.HList;

@FormT( parent=FormContext.class , title = R.string.form_title_scardnav,type=FormType.ONLY_ONE)
public class FormScardNav extends Form {
	View mView;
	HList mList;
	@Override
	public void onCreate(Context context,Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_sdcard_nav,null);
		mList = (HList) mView.findViewById(R.id.form_sdcard_list);
		mList.mIndex = 0;
		mList.setMax(3);
		// Drawables taken here are released in onDestory.
		ResourceCache.getInstance().get(R.drawable.icon_native_bg);
		ResourceCache.getInstance().get(R.drawable.local_fold_usb_bg);
		ResourceCache.getInstance().get(R.drawable.local_fold_usb_bg_clicked);
		mList.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return Fone.sdcards.size();
			}

			@Override
			public Object getItem(int position) {
				// Items are numbered from 1, one above their position.
				return position + 1;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
					// A new button is built on every call, ignoring convertView and position, so
					// every button is alike.
					return new SdcardButton(parent.getContext());
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The zero-based position is sent, not the value getItem returns.
				sendMessage(Event.REQ_MAIN_FORM_SDCARD_NAV_SELECT, position);
			}
		});
		mList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i("click v:"+v);
			}
		});
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event message, Object value) {
		// Ignores every message.
		return null;
	}

	@Override
	public void onDestory() {
		super.onDestory();
		ResourceCache.getInstance().release(R.drawable.icon_native_usb);
		ResourceCache.getInstance().release(R.drawable.icon_native_bg);
		ResourceCache.getInstance().release(R.drawable.local_fold_usb_bg);
		ResourceCache.getInstance().release(R.drawable.local_fold_usb_bg_clicked);
	}
	
	@Override
	public void onPush() {
		// The list gets focus each time the form is pushed.
		View v = mView.findViewById(R.id.form_sdcard_list);
		v.requestFocus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			sendMessage(Event.REQ_FORM_BACK, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
