/*
 * Shows local media in one view with two modes: the folder list, and the file list of a chosen
 * folder. The fragment loads nothing itself. getFolder posts LocalActivity message codes to the
 * Handler given through setHandler. The lists arrive through setFolderList, and the host then
 * calls notifyData for the mode. Tapping a folder switches to file mode and requests its files,
 * the back button returns to folder mode, and tapping a file starts the player. setHandler and
 * setFolderList must come before onCreateView, because initView sends the first request and hands
 * the lists to the adapters.
 */
package com.evraren.player.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evraren.player.R;
import com.evraren.player.activity.local.adapter.LocalFolderAdapter;
import com.evraren.player.activity.local.adapter.LocalMediaAdatper;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.MediaFolder;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

public class LocalFolderFragment extends Fragment {

	private String TAG = "LocalFolderFragment";

	public static final int FOLDER_MODE = 0;
	public static final int FOLDER_FILE_MODE = 1;

	/**
	 * Current mode, either FOLDER_MODE or FOLDER_FILE_MODE. It is changed by folder clicks and by
	 * changeModeType.
	 */
	public int MODE_TYPE = FOLDER_MODE;

	private View mView;

	public interface IFolderClickListener {
		public void showFolders();

		public void showMedias();
	}

	private List<Boolean> mCheckBoxs;
	private ListView lv_local_folder;
	private ListView lv_local_folder_file;

	private LocalFolderAdapter mFolderAdapter;
	private LocalMediaAdatper mFolderFileAdapter;
	private List<MediaFolder> mFolders;
	private List<MediaFile> mFolderFiles;
	private Button backButton;
	private View folder_file_view;
	private Handler mHandler;
	public void setViewPager(ViewPager mViewPager) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.personal_local_file, null);
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		initView();
		return mView;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	private void initView() {
		// The file adapter receives a list holding one unchecked entry.
		mCheckBoxs = new ArrayList<Boolean>();
		mCheckBoxs.add(false);
		lv_local_folder = (ListView) mView.findViewById(R.id.lv_local_file);
		folder_file_view = mView.findViewById(R.id.folder_file_view);
		folder_file_view.setVisibility(View.GONE);
		lv_local_folder_file = (ListView) mView
				.findViewById(R.id.lv_local_folder_file);

		Button rightButton = (Button) mView
				.findViewById(R.id.common_title_right_bt);
		rightButton.setVisibility(View.GONE);
		backButton = (Button) mView.findViewById(R.id.common_title_left_bt);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeModeType(FOLDER_MODE);
			}
		});

		// 创建 自定义Adapter For Files
		mFolderFileAdapter = new LocalMediaAdatper(getActivity(), mFolderFiles,
				mCheckBoxs, lv_local_folder_file,mHandler);
		lv_local_folder_file = (ListView) mView
				.findViewById(R.id.lv_local_folder_file);
		lv_local_folder_file.setAdapter(mFolderFileAdapter);
		VideosItemClickListener FilesItemClickListener = new VideosItemClickListener();
		lv_local_folder_file.setOnItemClickListener(FilesItemClickListener);

		mFolderAdapter = new LocalFolderAdapter(getActivity(), mFolders,
				lv_local_folder);

		lv_local_folder.setAdapter(mFolderAdapter);
		
		lv_local_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MODE_TYPE = FOLDER_FILE_MODE;
				// The position indexes mFolders. The folder path is shown on the back button and
				// sent as the request's payload.
				String folderName = mFolders.get(position)
						.getMediaFolderPath();
				backButton.setText(folderName);

				getFolder(LocalActivity.MSG_GET_MEDIA_FOLDER_FILE, folderName);
				changeModeType(MODE_TYPE);
			}
		});
		// Asks the host for the folder list. Without a handler this is only logged, and nothing
		// loads.
		getFolder(LocalActivity.MSG_GET_MEDIA_FOLDER, null);
	}

	/**
	 * Tells the listener first, then swaps which list is visible. Values other than the two modes
	 * are ignored. File mode logs mFolderFiles.size(), so the file list must already be set.
	 */
	public void changeModeType(int type) {
		if (type == FOLDER_MODE) {
			if (mFolderClickListener != null) {
				mFolderClickListener.showFolders();
			}
			MODE_TYPE = FOLDER_MODE;
			folder_file_view.setVisibility(View.GONE);
			lv_local_folder.setVisibility(View.VISIBLE);
		} else if (type == FOLDER_FILE_MODE) {
			if (mFolderClickListener != null) {
				mFolderClickListener.showMedias();
			}
			MODE_TYPE = FOLDER_FILE_MODE;
			L.i(TAG, "mFolderFiles:" + mFolderFiles.size());
			folder_file_view.setVisibility(View.VISIBLE);
			lv_local_folder.setVisibility(View.GONE);
		}
	}

	private class VideosItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Paths follow the list order, so the index points at the tapped file. Tapping the
			// third of five files sends index 2 with all five paths.
			String[] MediaPath = new String[mFolderFiles.size()];
			for (int i = 0; i < mFolderFiles.size(); i++) {
				MediaPath[i] = mFolderFiles.get(i).getMediaFilePath();
				L.i(TAG, "mediaPath:"
						+ mFolderFiles.get(i).getMediaFilePath());
			}
			Intent intent = new Intent(getActivity(), FonePlayerActivity.class);
			intent.putExtra("from", 1);
			intent.putExtra("index", position);
			intent.putExtra("urls", MediaPath);
			getActivity().startActivity(intent);
		}

	}

	private void getFolder(final int MediaType, final String mediaName) {
		// A request made while no handler is set is dropped after logging and is not retried.
		if(mHandler == null)
		{
			L.i(TAG, "mHandler is null!");

		}else
		{
			
			switch (MediaType) {
			case LocalActivity.MSG_GET_MEDIA_FOLDER: // load the folder list
				mHandler.sendEmptyMessage(LocalActivity.MSG_GET_MEDIA_FOLDER);
				break;

			case LocalActivity.MSG_GET_MEDIA_FOLDER_FILE: // load the files of one folder
				// The folder path travels in msg.obj for the host to read.
				Message msg = mHandler.obtainMessage();
				msg.what =  LocalActivity.MSG_GET_MEDIA_FOLDER_FILE;
				msg.obj = mediaName;
				mHandler.sendMessage(msg);
				break;
			}
		
		}
	}

	/**
	 * Only replaces the field references. Call notifyData afterwards to refresh the visible list.
	 */
	public void setFolderList(List<MediaFolder> Folders,
			List<MediaFile> MediaFiles) {
		mFolders = Folders;
		mFolderFiles = MediaFiles;
	}

	/**
	 * Refreshes only the adapter for the given mode, and skips adapters that do not exist yet
	 * before the view is created.
	 */
	public void notifyData(int ModeType) {
		if (ModeType == FOLDER_MODE && mFolderAdapter != null) {
			mFolderAdapter.notifyDataSetChanged();
		} else if (ModeType == FOLDER_FILE_MODE && mFolderFileAdapter != null) {
			mFolderFileAdapter.notifyDataSetChanged();
		}
	}

	private IFolderClickListener mFolderClickListener;

	public void setIFolderClickListener(IFolderClickListener mFolderClickListener) {
		this.mFolderClickListener = mFolderClickListener;
	}

}
