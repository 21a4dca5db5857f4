package com.evraren.player.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.BitmapCache;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import jcifstv.RemoteFile;

@FormT(title=R.string.form_title_other_lan,type=FormType.ONLY_TOP)
public class FormLanList extends Form{
	/**
	 * Paths of directories opened by item selection. The last entry is the item the next listing
	 * tries to select.
	 */
	Vector<String> mHistory = new Vector<String>();
	boolean visible = false;
	View mView;
	GridView mFileList;
	String mIP;
	/**
	 * The directory listed most recently by toInitFileList(RemoteFile). It stays null after the
	 * first listing, which is made by IP string, so back from there leaves this form.
	 */
	RemoteFile mParent;
	@Override
	public void onCreate(Context context, Object obj) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_local, null);
		mIP = obj.toString();
		mFileList = (GridView) mView.findViewById(R.id.form_main_local_filelist);
		mFileList.setSelector(R.drawable.form_grid_cell_selector);
		mFileList.setVerticalSpacing(UIUtil.getDesignHeight(28));
		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the RemoteFile that getView attached to this cell.
				if(((RemoteFile)view.getTag()).isDirectory()){
					sendMessage(Event.REQ_FORM_LAN_ITEM_SELECT, (RemoteFile)view.getTag());
				}else{
					MediaInfo info = new MediaInfo();
					String typeurl = ((RemoteFile)view.getTag()).getPath();
					try {
						info.url = "http://127.0.0.1:"+9999+"/"+URLEncoder.encode(typeurl,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A file is VIDEO unless Util marks it as audio, which is checked first, or as
					// a picture.
					Enums.MEDIA mediatype = Enums.MEDIA.VIDEO;
					if(Util.isAudio(typeurl)){
						mediatype = Enums.MEDIA.AUDIO;
					}else if(Util.isPicture(typeurl)){
						mediatype = Enums.MEDIA.PIC;
					}
					int index = initTypeList(mediatype,position);
					if(index >-1){
						// The pair is {index in the type list, list size}. For a grid of [dir,
						// a.mp3, b.jpg, c.mp3] where c.mp3 is clicked, the list is [a, c] and the
						// pair is {1, 2}.
						info.indexs=new int[]{index,mTypeList.size()== 0?1:mTypeList.size()};
					}
					// The resume position is looked up by the same URL that playback uses.
					info.long_pos = FoneUtility.getCurrentPlayPos(info.url);
					info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
					sendMessage(Event.REQ_PLAY, info);	
				}
			}
		});
	}
	
	/**
	 * Rebuilt on every file click, and read back by REQ_FORM_LOCAL_REQIRE.
	 */
	Vector<String> mTypeList;
	
	/**
	 * Fills mTypeList with URLs of the grid items that have the same media type as the clicked
	 * one, in grid order. It returns the position of the grid item at index within that list.
	 * VIDEO leaves the list empty and returns -1.
	 */
	protected int initTypeList(Enums.MEDIA type,int index) {
		int result = -1;
		if(mTypeList != null){
			mTypeList.clear();
		}else{
			mTypeList = new Vector<String>();
		}
		if(!type.equals(Enums.MEDIA.VIDEO)){
			BaseAdapter apt = (BaseAdapter) mFileList.getAdapter();
			if(apt != null){
				for(int i=0;i<apt.getCount();i++){
					RemoteFile f = (RemoteFile) apt.getItem(i);
					String path = f.getPath();
					if(type.equals(Enums.MEDIA.AUDIO)){
						if(Util.isAudio(path)){
							try {
								mTypeList.add("http://127.0.0.1:"+9999+"/"+URLEncoder.encode(path,"utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}else if(type.equals(Enums.MEDIA.PIC)){
						if(Util.isPicture(path)){
							try {
								mTypeList.add("http://127.0.0.1:"+9999+"/"+URLEncoder.encode(path,"utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					// The item at index was just appended when it matches, so its entry is the
					// last one.
					if(i==index){
						result = mTypeList.size() -1;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public View getView() {
		return mView;
	}
	@Override
	public Object onMessage(Event type, Object obj) {
		switch (type) {
		case REQ_FORM_LAN_ITEM_SELECT:
			RemoteFile rf = (RemoteFile) obj;
			// The path is recorded before the listing, so that a later back into this directory's
			// parent can find and select it.
			mHistory.add(rf.getPath());
			toInitFileList(rf);
			break;
		case REQ_MAIN_FORM_KEYBOARD_BACK:
			if(mParent != null && !"smb://".equals(mParent.getParent())){
				// Trace: while C is listed, back keeps C in the history and lists its parent,
				// which selects C. Pressing back again finds mParent is not C, drops C, and the
				// grandparent listing selects the parent.
				if(!mParent.getPath().equals(mHistory.get(mHistory.size()-1))){
					mHistory.remove(mHistory.size()-1);
				}
				toInitFileList(new RemoteFile(mParent.getParent()));
			}else{
				sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.LAN);
			}
			
			break;
		case REQ_FORM_LOCAL_IMAGE_REFRESH:
			((BaseAdapter)mFileList.getAdapter()).notifyDataSetChanged();
			break;
		case REQ_FORM_LAN_DATAS:
			RemoteFile[] files = (RemoteFile[]) obj;
			toInitDatas(files);
			break;
		case REQ_FORM_LAN_ERROR_NETWORK:
			FoneTv.sendMessage(Event.REQ_TOAST, R.string.form_lan_error_network);
			break;
		case REQ_FORM_LAN_ERROR_NULL:
			FoneTv.sendMessage(Event.REQ_TOAST, R.string.form_lan_error_null);
			break;
		case REQ_FORM_LOCAL_REQIRE:
			int index = (Integer) obj;
			if(mTypeList != null && mTypeList.size() >0){
				// A request one past the end wraps around. With 3 entries, a request for 3 returns
				// entry 0.
				if(index==mTypeList.size()){
					index = 0;
				}
				FoneTv.sendMessage(null, Event.REQ_FORM_LOCAL_RESPONSE,mTypeList.get(index));
			}
			break;
		default:
			break;
		}
		return null;
	}
	
	private void toInitDatas(RemoteFile[] files){
		if(files != null){
			final Vector<RemoteFile> datas = new Vector<RemoteFile>();
			for(RemoteFile f : files){
				// Only directories and media files are kept.
				if(f.isDirectory() || Util.isMediaFile(f.getName())){
					datas.add(f);
				}
			}
			// The first argument is named rhs. This puts directories before files, with each group
			// in ascending name order.
			Collections.sort(datas, new Comparator<RemoteFile>() {
				@Override
				public int compare(RemoteFile rhs, RemoteFile lhs) {
					if(lhs.isDirectory() && rhs.isDirectory()){
						return rhs.getName().compareTo(lhs.getName());
					}else if(lhs.isDirectory() && !rhs.isDirectory()){
						return 1000;
					}else if(!lhs.isDirectory() && rhs.isDirectory()){
						return -1000;
					}else {
						return rhs.getName().compareTo(lhs.getName());
					}
				}
			});
			mFileList.setAdapter(new BaseAdapter() {
				
				// Makes sure the selection is restored only once per adapter.
				boolean init;
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LanFileCell view = null;
					if(convertView != null){
						view = (LanFileCell) convertView;
					}else{
						view = new LanFileCell(parent.getContext());
					}
					view.setTag(datas.get(position));
					view.setLayoutParams(new AbsListView.LayoutParams(LanFileCell.D_WIDTH,LanFileCell.D_HEIGHT));
					if(!init){
						// If mHistory holds one entry or none, the first item is selected.
						// Otherwise the item whose path matches the last history entry is
						// selected.
						if(mHistory.size()>1){
							if(datas.get(position).getPath().equals(mHistory.get(mHistory.size()-1))){
								init = true;
								// The selection is posted with a delay instead of being set inside
								// getView, which runs during the grid's own layout.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										mFileList.setSelection(position);
									}
								}, 100);
								
							}
						}else{
							init = true;
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									mFileList.setSelection(0);
								}
							}, 100);
						}
					}
					return view;
				}
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public Object getItem(int position) {
					return datas.get(position);
				}
				
				@Override
				public int getCount() {
					return datas.size();
				}
			});
			mFileList.requestFocus();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back is sent as a message, so that onMessage either walks up a directory or leaves.
			sendMessage(Event.REQ_MAIN_FORM_KEYBOARD_BACK,null);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPush() {
		mFileList.requestFocus();
		// The listing by IP and the bitmap listener are set up only on the first push. Later
		// pushes only restore focus.
		if(!visible){
			visible = true;
			toInitFileList(mIP);
			UIUtil.BitCache.setListener(new BitmapCache.IBitmapCreatedListener() {
				
				@Override
				public void created(String url) {
					// A finished thumbnail triggers a grid redraw through
					// REQ_FORM_LOCAL_IMAGE_REFRESH.
					sendMessage(Event.REQ_FORM_LOCAL_IMAGE_REFRESH, url);
				}
			});
		}
	}
	
	@Override
	public void onPop() {
		UIUtil.BitCache.setListener(null);
		super.onPop();
	}
	
	private void toInitFileList(RemoteFile rf){
		// Recorded before the listing starts, so back works from the directory being loaded.
		mParent = rf;
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
		// RemoteUtil.listDir runs on a new thread so the network listing stays off the main
		// thread. Results return as messages.
		new Thread(){
			public void run() {
				final RemoteFile[] files = RemoteUtil.listDir(rf);
				sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
				// A null listing here shows an error toast. The string version instead forwards
				// null, which toInitDatas ignores.
				if(files == null){
					sendMessage(Event.REQ_FORM_LAN_ERROR_NULL, null);
					return;
				}
				sendMessage(Event.REQ_FORM_LAN_DATAS, files);
			}
		}.start();
	}
	
	private void toInitFileList(final String dir){
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
		new Thread(){
			public void run() {
				final RemoteFile[] files = RemoteUtil.listDir(dir);
				sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
				sendMessage(Event.REQ_FORM_LAN_DATAS, files);
			}
		}.start();
	}
}
