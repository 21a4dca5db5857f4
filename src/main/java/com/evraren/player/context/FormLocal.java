/*
 * Browses local media in a grid, either as a directory tree under a root path (type ALL) or as a
 * flat list of cached files of one media type. Directory listing and database lookups run on
 * worker threads. Those threads post their results back as REQ_FORM_LOCAL_SELECT or
 * REQ_FORM_LOCAL_INIT, and onMessage turns each result into a fresh adapter through setListData.
 * mCurrentDir, root and mHistory together drive back navigation and decide which cell gets focus
 * after going up. Clicking a file sends REQ_PLAY with its index among its siblings, and later
 * REQ_FORM_LOCAL_REQIRE requests are answered from the same sibling data.
 */
package com.evraren.player.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.db.FFile;
import com.evraren.player.db.FileData;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.BitmapCache;
import com.evraren.player.util.FilesCache;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

@FormT( parent=FormContext.class ,type=FormType.ONLY_TOP)
public class FormLocal extends Form {
	View mView;
	/**
	 * Index of the clicked file inside mTempdata, set by initTempData; it only has meaning while
	 * mTempdata is non-null.
	 */
	int mTempIndex;
	/**
	 * Audio or picture siblings of the last clicked file in ALL mode, in listFiles order. It is
	 * null in every other case, and grid positions are used instead.
	 */
	File[] mTempdata;
	GridView mFileList;
	
	/**
	 * Filter for what is listed; it is ALL only when onCreate received a String root.
	 */
	Enums.MEDIA mLocalType;

	/**
	 * Directory currently listed; only toInitFileList(String) sets it.
	 */
	String mCurrentDir;
	String root;
	/**
	 * Directories entered through string selects, oldest first. The last entry names the folder
	 * whose cell setListData refocuses after going up. It is kept for one back step and dropped on
	 * the next.
	 */
	Vector<String> mHistory = new Vector<String>();
	
	@Override
	public void onCreate(Context context,Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_local,
				null);
		// A String argument is a root directory to browse as ALL. Anything else must be an
		// Enums.MEDIA, and in that case root stays null.
		if (value instanceof String) {
			root = value.toString();
			L.i("list dir:" + root);
			mLocalType = Enums.MEDIA.ALL;
		} else {
			mLocalType = (Enums.MEDIA) value;
		}
		mFileList = (GridView) mView.findViewById(R.id.form_main_local_filelist);
		
		mFileList.setVerticalSpacing(UIUtil.getDesignHeight(28));
		mFileList.setSelector(R.drawable.form_grid_cell_selector);
		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the FFile that the adapter's getView attached.
				FFile file = (FFile) view.getTag();
				if (file.isDirectory()) {
					sendMessage(Event.REQ_FORM_LOCAL_SELECT, file.getAbsolutePath());
				} else {
					select_index = position;
					
					MediaInfo info = new MediaInfo();
					info.url = file.getAbsolutePath();
					info.long_pos = FoneUtility.getCurrentPlayPos(info.url);
					info.type = RenderPlayerIface.TYPE_RENDER_LOCALFILE;
					
					// Example: in ALL mode, take a folder with two subfolders and three mp3 files,
					// and click the second mp3 at grid position 3. This gives three files in
					// mTempdata, mTempIndex 1 and indexs {1,3}. A video, or any file outside ALL
					// mode, leaves mTempdata null, so indexs uses grid position and grid count,
					// which include folders.
					initTempData(info.url);
					if(mTempdata == null)
						info.indexs = new int[]{position,mFileList.getCount()};
					else
						info.indexs = new int[]{mTempIndex,mTempdata.length};
					sendMessage(Event.REQ_PLAY, info);
				}
			}
		});
		
		mFileList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view != null){
					// Only the view's toString identity is stored; null clears the focused-cell
					// marker.
					LocalCell.focus_id = view.toString();
				}else{
					LocalCell.focus_id = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Each drawable taken here is released in onDestory, so the two lists must stay in step.
		ResourceCache.getInstance().get(R.drawable.icon_native_folder_all);
		ResourceCache.getInstance().get(R.drawable.icon_native_folder_music);
		ResourceCache.getInstance().get(R.drawable.icon_native_folder_default_pic);
		ResourceCache.getInstance().get(R.drawable.icon_native_folder_default_video);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		ResourceCache.getInstance().release(R.drawable.icon_native_folder_all);
		ResourceCache.getInstance().release(R.drawable.icon_native_folder_music);
		ResourceCache.getInstance().release(R.drawable.icon_native_folder_default_pic);
		ResourceCache.getInstance().release(R.drawable.icon_native_folder_default_video);
	}
	
	private int select_index;
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event message, final Object value) {
		switch (message) {
		case REQ_FORM_LOCAL_SELECT:
			if(value instanceof String){
				// Only string selects (folder clicks and root loads) enter the history. A List
				// comes from loadDatasInThread and has no directory.
				mHistory.add(value.toString());
				toInitFileList(value.toString());
			}else{
				toInitFileList((List) value);
			}
			break;

		case REQ_MAIN_FORM_KEYBOARD_BACK: {
			if(mLocalType.equals(Enums.MEDIA.ALL)){
				String dir = getParentDir();
				// Going up is allowed only while the current directory is longer than root. Trace:
				// with history [/r, /r/M, /r/M/A] and current A, A matches the last entry and is
				// kept, so /r/M is listed with the A cell refocused. The next back finds /r/M,
				// which no longer matches A, so A is removed and /r is listed with M refocused.
				if (mCurrentDir != null && !mCurrentDir.equals(root)
						&& mCurrentDir.length() > root.length()) {
					if(!mCurrentDir.equals(mHistory.get(mHistory.size()-1))){
						mHistory.remove(mHistory.size()-1);
					}
					toInitFileList(dir);
				} else {
					// At root, control passes on with REQ_FORM_SDCARD_FROM_LOCAL.
					sendMessage(Event.REQ_FORM_SDCARD_FROM_LOCAL, null);
				}
			} else {
				sendMessage(Event.REQ_FORM_BACK, null);
			}
		}
		break;
			
		case REQ_FORM_LOCAL_IMAGE_REFRESH:
			// The bitmap listener set in onPush sends this, so cells redraw once their thumbnails
			// exist.
			BaseAdapter adapter = (BaseAdapter)mFileList.getAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
			
		case REQ_FORM_LOCAL_REQIRE:{
			// The index counts in mTempdata when it exists, otherwise in the grid adapter,
			// matching how indexs was built on click.
			int index = (Integer) value;
			if(mTempdata != null){
				FoneTv.sendMessage(null, Event.REQ_FORM_LOCAL_RESPONSE,
						mTempdata[index].getAbsolutePath());
			}else{
				FFile file = (FFile) mFileList.getAdapter().getItem(index);
				FoneTv.sendMessage(null, Event.REQ_FORM_LOCAL_RESPONSE,
						file.getAbsolutePath());
			}
		}
			break;
			
		case REQ_FORM_LOCAL_INIT:
			setListData((FFile[]) value);
			break;
			
		case REQ_FORM_LOCAL_RECORD_PLAYMS:{
			L.i("REQ_FORM_LOCAL_RECORD_PLAYMS select index:"+select_index);
			Long ms = (Long) value;
			// Updates the currently selected cell, not the select_index position, which is only
			// logged.
			LocalCell cell = (LocalCell) mFileList.getSelectedView();
			if(cell!=null){
				cell.file.play_ms = ms;
				cell.invalidate();
			}
		}
			break;
			
		case REQ_FORM_PIC_ROTATE:
			// Drops the cached bitmap keyed by that string so it is built again.
			if(value!=null)
				UIUtil.BitCache.remove(value.toString());
			break;
		}
		return null;
	}
	
	/**
	 * Copies the list into an array for setListData; a null list leaves the grid unchanged.
	 */
	private void toInitFileList(List<FFile> vfiles){
		if(vfiles!=null){
			final FFile files[] = new FFile[vfiles.size()];
			int i =0;
			for(FFile f:vfiles){
				files[i++] = f;
			}
			setListData(files);
		}
	}
	
	/**
	 * Returns null when no directory is current or when it has no parent.
	 */
	public 	String getParentDir(){
		String parentPath = null;
		if (!TextUtils.isEmpty(mCurrentDir)) {
			File file = new File(mCurrentDir).getParentFile();
			if (file != null) {
				parentPath = file.getAbsolutePath();
			}
		}
		return parentPath;
	}
	
	/**
	 * Rebuilds mTempdata for a clicked file in ALL mode. Audio gets its audio siblings and
	 * pictures get their picture siblings; anything else leaves it null. The listing is not sorted
	 * like the grid, so mTempIndex is an index in listFiles order.
	 */
	private void initTempData(String url){
		mTempdata = null;
		if(Enums.MEDIA.ALL.equals(mLocalType)){
			final Enums.MEDIA media;
			if(Util.isAudio(url)){
				media = Enums.MEDIA.AUDIO;
			}else if(Util.isPicture(url)){
				media = Enums.MEDIA.PIC;
			}else{
				return;
			}
			
			mTempdata = new File(mCurrentDir).listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					String path = pathname.getAbsolutePath();
					return media==Enums.MEDIA.AUDIO ? Util.isAudio(path) :
						 Util.isPicture(path);
				}
			});
			int i=0;
			for(File file : mTempdata){
				
				if(url.equals(file.getAbsolutePath())){
					mTempIndex = i;
				}
				i++;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through sendMessage so REQ_MAIN_FORM_KEYBOARD_BACK applies the
		// directory-up rules.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage(Event.REQ_MAIN_FORM_KEYBOARD_BACK, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set on the first push and never cleared, so listeners, loading and the nav label run once
	 * per form.
	 */
	boolean visible = false;
	@Override
	public void onPush() {
		mFileList.requestFocus();
		if(!visible){
			visible = true;
			com.evraren.player.util.UIUtil.BitCache.setListener(new BitmapCache.IBitmapCreatedListener() {
				@Override
				public void created(String url) {
					sendMessage(Event.REQ_FORM_LOCAL_IMAGE_REFRESH,url);
				}
			});
			// While a scan runs, loading waits for its end callback. ALL mode hides the indicator
			// itself, while loadDatasInThread shows and hides its own.
			if(FilesCache.isScanning()){
				sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
				FilesCache.setScanListener(new FilesCache.IScanListener(){
					@Override
					public void end() {
						if(Enums.MEDIA.ALL.equals(mLocalType)){
							sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
							sendMessage(Event.REQ_FORM_LOCAL_SELECT, root);
						}else{
							loadDatasInThread();
						}
					}
				});
			}else{
				if(Enums.MEDIA.ALL.equals(mLocalType)){
					sendMessage(Event.REQ_FORM_LOCAL_SELECT, root);
				}else {
					loadDatasInThread();
				}
			}
			switch (mLocalType) {
			case ALL:
				sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, mView.getResources().getString(R.string.form_title_scardnav));
				break;
			case PIC:
				sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, mView.getResources().getString(R.string.form_title_local_pic));
				break;
			case AUDIO:
				sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, mView.getResources().getString(R.string.form_title_local_audio));
				break;
			case VIDEO:
				sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, mView.getResources().getString(R.string.form_title_local_video));
				break;
			}
		}
	}

	/**
	 * Worker thread that reads cached FileData of mLocalType and keeps files that still exist,
	 * along with their stored play position. It deletes the rows of missing files. The result
	 * returns as a List through REQ_FORM_LOCAL_SELECT.
	 */
	private void loadDatasInThread(){
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
		new Thread() {
			public void run() {
				
				List<FileData> list = FilesCache.getFiles(mLocalType);
				Vector<FFile> vfiles = new Vector<FFile>();
				if(list != null){
					for(FileData fd:list){
						FFile f = new FFile(fd.url,fd.play_ms);
						if(f.exists()){
							vfiles.add(f);
						}else{
							try {
								SQLO.delete(fd);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				sendMessage(Event.REQ_FORM_LOCAL_SELECT, vfiles);
				sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
			}
		}.start();
	}
	
	@Override
	public void onPop() {
		// Clears both listeners so their callbacks stop reaching a popped form.
		FilesCache.setScanListener(null);
		UIUtil.BitCache.setListener(null);
		super.onPop();
	}
	
	/**
	 * Lists dir for ALL mode, keeping folders that FilesCache reports as holding media of
	 * mLocalType plus files that isThisFile accepts. A null listing gives an empty grid.
	 */
	private void toInitFileList(String dir) {
		mCurrentDir = dir;
		FFile file = new FFile(dir);
		final File files[] = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Precedence groups this as (folder and contains media) or matching file.
				if (pathname.isDirectory()
						&& FilesCache.isContainsMediaFolder(pathname.getAbsolutePath(),mLocalType)
						|| isThisFile(pathname.getAbsolutePath())) {
					return true;
				}
				return false;
			}
		});
		if(files == null){
			setListData(null);
		}else{
			// directories first, then by name
			Arrays.sort(files, new Comparator<File>() {

				// The first argument is named rhs. Returning 1000 when only the second argument is
				// a folder puts folders first. Names compare case-sensitively, so {b.mp3, A/,
				// a.mp3} becomes A/, a.mp3, b.mp3.
				@Override
				public int compare(File rhs, File lhs) {
					if (lhs.isDirectory() && rhs.isDirectory()) {
						return rhs.getName().compareTo(lhs.getName());
					} else if (lhs.isDirectory() && !rhs.isDirectory()) {
						return 1000;
					} else if (!lhs.isDirectory() && rhs.isDirectory()) {
						return -1000;
					}else {
						return rhs.getName().compareTo(lhs.getName());
					}
				}

			});
			
			sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
			// Play positions need database lookups, so the FFile wrapping runs on a new thread,
			// and the array returns through REQ_FORM_LOCAL_INIT.
			new Thread() {
				public void run() {
					FFile ffs[] = new FFile[files.length];
					int i =0;
					for(File f:files){
						ffs[i] = new FFile(f.getAbsolutePath());
						ffs[i++].play_ms = getPlayms(f.getAbsolutePath());
					}
					sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
					sendMessage(Event.REQ_FORM_LOCAL_INIT, ffs);
				}
			}.start();
		}
	}

	/**
	 * Only video files carry a stored position. Single quotes are doubled for the SQL literal, so
	 * it's.mp4 becomes 'it''s.mp4'. A non-video file, a missing row or any exception gives 0.
	 */
	private long getPlayms(String url){
		if (Util.isVideoFile(url)) {
			try {
				FileData fd = SQLO.selectById(FileData.class,"select * from FileData where url='"+url.replace("'", "''")+"'");
				if(fd!=null){
					return fd.play_ms;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Replaces the adapter on each call; null files gives a count of zero.
	 */
	private void setListData(final FFile files[]) {
		mFileList.setAdapter(new BaseAdapter() {
			// Per adapter, makes sure the initial selection is scheduled at most once.
			boolean init = false;
			
			@Override
			public int getCount() {
				return files == null ? 0 : files.length;
			}

			@Override
			public Object getItem(int position) {
				return files[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				LocalCell view;
				if (convertView != null) {
					view = (LocalCell) convertView;
				} else {
					view = new LocalCell(parent.getContext());
				}
				view.setTag(files[position]);
				view.setLayoutParams(new AbsListView.LayoutParams(LocalCell.D_WIDTH,LocalCell.D_HEIGHT));
				
				// With more than one history entry, the cell matching the last entry gets
				// selected. Otherwise the first cell gets focus and selection. The 100 ms post
				// runs the selection on the main thread after getView has returned.
				if (!init) {
					L.i("mHistory.size()" + mHistory.size());
					if (mHistory.size() > 1) {
						if (files[position].getAbsolutePath().equals(
								mHistory.get(mHistory.size() - 1))) {
							init = true;
							new Handler(Looper.getMainLooper())
									.postDelayed(new Runnable() {
										public void run() {
											mFileList.setSelection(position);
										}
									}, 100);
						}
					} else {
						init = true;
						new Handler(Looper.getMainLooper())
								.postDelayed(new Runnable() {
									public void run() {
										mFileList.requestFocus();
										mFileList.setSelection(0);
									}
								}, 100);
					}
				}
				return view;
			}
		});
	}

	/**
	 * Maps mLocalType to the matching Util file test; ALL accepts any media file.
	 */
	private boolean isThisFile(String filename){
		boolean result = false;
		switch (mLocalType) {
		case ALL:
			result = com.evraren.player.util.Util.isMediaFile(filename);
			break;
		case PIC:
			result = com.evraren.player.util.Util.isPicture(filename);
			break;
		case AUDIO:
			result = com.evraren.player.util.Util.isAudio(filename);
			break;
		case VIDEO:
			result = com.evraren.player.util.Util.isVideoFile(filename);
			break;
		}
		return result;
	}
}
