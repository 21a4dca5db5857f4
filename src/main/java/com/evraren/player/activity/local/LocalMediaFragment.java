/*
 * Shows a list of media files handed in by the host screen and lets the user play one, or switch
 * into a delete mode to pick files and delete them from storage. Loading is never done here: the
 * fragment posts message codes to the host's Handler and expects the list to be refreshed from
 * outside. setVideos and setHandler must be called before onCreateView, because initView passes
 * the current mVideos list and mHandler to the adapter and to the item listener. The delete-mode
 * flag lives at index 0 of mCheckBoxs, and the same list object is given to the adapter.
 */
package com.evraren.player.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.local.adapter.LocalMediaAdatper;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaFragment extends Fragment implements View.OnClickListener{
	
	private View mView;
	
	private String TAG = "LocalMediaFragment";

	private List<MediaFile> mVideos;
	
	private ListView lv_local_videos;
	
	private LinearLayout ll_local_delete;
	private Button btn_local_more_video;
	private Button btn_local_select_all;
	private Button btn_local_delete;
	
	private LocalMediaAdatper mListVideoAdapter;
	
	/**
	 * Holds exactly one Boolean at index 0, the delete-mode flag; it stays null until initView
	 * runs.
	 */
	private List<Boolean> mCheckBoxs;
	
	/**
	 * True while the select-all button is in its cancel state; the select-all button flips it and
	 * each item click recomputes it.
	 */
	private boolean hasSelectedAll;
	
	private Handler mHandler;
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_local_file_view, null);
		initView();
		return mView;
	}
	
	public List<MediaFile> getVideos() {
		return mVideos;
	}
	
	public void setVideos(List<MediaFile> videos) {
		this.mVideos = videos;
	}
	
	/**
	 * 设置删除属性
	 * 
	 * @param isDeleted
	 *            true:进入删除状态 false：不是删除状态
	 */
	public void setDeleted(boolean isDeleted) {
		// Before the view exists mCheckBoxs is null, so calls made that early are ignored.
		if (mCheckBoxs == null || mCheckBoxs.size() <= 0)
			return;
		mCheckBoxs.set(0, isDeleted);
		notifyData();
		if(isDeleted){
			btn_local_more_video.setVisibility(View.GONE);
			ll_local_delete.setVisibility(View.VISIBLE);
		}
		else{
			// Leaving delete mode clears every item's selection and resets both button labels;
			// mVideos must be non-null at this point.
			hasSelectedAll = false;
			btn_local_more_video.setVisibility(View.VISIBLE);
			ll_local_delete.setVisibility(View.GONE);
			for (int i = 0; i < mVideos.size(); i++) {
				mVideos.get(i).setDeleteSelected(false);
			}
			btn_local_select_all.setText("全选");
			btn_local_delete.setText("删除");
			btn_local_delete.setTextColor(getResources().getColor(R.color.btn_unpress_text_color));
		}
	}

	/**
	 * 获取删除属性
	 * 
	 * @return true:删除状态 false：不是删除状态
	 */
	public boolean getDeleted() {
		if (mCheckBoxs == null || mCheckBoxs.size() <= 0)
			return false;
		else
			return mCheckBoxs.get(0);
	}

	private void initView() {
		mCheckBoxs = new ArrayList<Boolean>();
		mCheckBoxs.add(false);
		
		ll_local_delete = (LinearLayout) mView.findViewById(R.id.ll_local_delete);
		// The listener keeps the list reference it gets here, so a later setVideos with a new list
		// is not seen by item clicks.
		VideosItemClickListener listener = new VideosItemClickListener(mVideos);

		lv_local_videos = (ListView) mView.findViewById(R.id.lv_local_videos);
		lv_local_videos.setOnItemClickListener(listener);
		
		btn_local_more_video = (Button) mView.findViewById(R.id.btn_local_more_video);
		btn_local_select_all = (Button) mView.findViewById(R.id.btn_local_select_all);
		btn_local_delete = (Button) mView.findViewById(R.id.btn_local_delete);
		btn_local_more_video.setOnClickListener(this);
		btn_local_select_all.setOnClickListener(this);
		btn_local_delete.setOnClickListener(this);
		
		mListVideoAdapter = new LocalMediaAdatper(getActivity(), mVideos, mCheckBoxs, lv_local_videos, mHandler);
		lv_local_videos.setAdapter(mListVideoAdapter);

	}
	
	/**
	 * Puts the media type into Message.what for the host to handle; with no handler set, the
	 * request is only logged.
	 */
	private void getLocalMedia(int MediaType){
		
		if(mHandler == null){
			L.i(TAG, "getLocalMedia", "mHandler=" + mHandler);
		}else{
			Message message = mHandler.obtainMessage();
			message.what = MediaType;
			mHandler.sendMessage(message);
		}
		
	}
	
	public void notifyData(){
		if(mListVideoAdapter!=null)
			mListVideoAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_local_more_video:
			//获取更多视频
			getLocalMedia(LocalActivity.MSG_GET_ALL_MEDIA);
			break;
		case R.id.btn_local_select_all:
			// The labels are written inside the loop, so with an empty list only the flag flips
			// and the button texts stay as they were.
			hasSelectedAll = !hasSelectedAll;
			L.i(TAG, "hasSelectedAll:" + hasSelectedAll);
			for (int i = 0; i < mVideos.size(); i++) {
				if(!hasSelectedAll){
					L.i(TAG, "全部未选中！");
					mVideos.get(i).setDeleteSelected(false);
					btn_local_delete.setTextColor(getResources().getColor(R.color.btn_unpress_text_color));
					btn_local_delete.setText("删除");
					btn_local_select_all.setText("全选");
				}
				else{
					L.i(TAG, "全部选中！");
					btn_local_delete.setTextColor(getResources().getColor(R.color.btn_pressed_text_color));
					mVideos.get(i).setDeleteSelected(true);
					// The label shows the total, e.g. 5 videos gives "删除(5)".
					btn_local_delete.setText("删除(" + mVideos.size() + ")");
					btn_local_select_all.setText("取消全选");
				}
			}
			mListVideoAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_local_delete:
			// Counts the selected items first; with none selected, or with storage not mounted, a
			// toast is shown and nothing is deleted.
			int delCount = 0;

			for(int i=0; i< mVideos.size(); i++){
				if(mVideos.get(i).isDeleteSelected()){
					delCount += 1;
				}
			}

			if(delCount <=0){
				Toast.makeText(getActivity(), "没有选中的视频", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(!SystemUtil.getInstance().isStorageMounted()) {
					FoneUtil.showToast(getActivity(),R.string.no_sdcard_mounted_text);
					return;
				}
				
			}
			
			// Walks from the last index down to 0 through i-1. Each delete result is only logged,
			// and mVideos is not changed here; the list is reloaded through the handler messages
			// below.
			for(int i=mVideos.size(); i>0; i--){
				if(mVideos.get(i-1).isDeleteSelected()){
					String path = mVideos.get(i-1).getMediaFilePath();
					int result = StorageModule.getInstance().deleteFileByFilePath(path);
					L.i(TAG, "result:" + result);
				}
			}
			
			// Delete mode is left only when every item was selected; after a partial delete the
			// user stays in delete mode.
			if(mVideos.size() == delCount){
				setDeleted(false);
			}
			
			btn_local_select_all.setText("全选");
			// Unlike getLocalMedia, mHandler is used here without a null check, so it must be set
			// before the delete button is used.
			mHandler.sendEmptyMessage(LocalActivity.MSG_GET_MEDIA);
			mHandler.sendEmptyMessage(LocalActivity.MSG_GET_MEDIA_FOLDER);
			mListVideoAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			btn_local_delete.setText("删除");
			btn_local_delete.setTextColor(getResources().getColor(R.color.btn_unpress_text_color));
			break;
		}
	}
	
	/**
	 * Handles row taps: in delete mode it toggles that row's selection, otherwise it opens the
	 * player on the tapped file.
	 */
	private class VideosItemClickListener implements AdapterView.OnItemClickListener {
		private List<MediaFile> list;

		public VideosItemClickListener(List<MediaFile> list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox mBox = (CheckBox) view
					.findViewById(R.id.cb_local_selected);
			// Delete mode is read from the visibility of the delete bar, not from mCheckBoxs.
			if (ll_local_delete.getVisibility() == View.VISIBLE) {
				list.get(position).setDeleteSelected(!list.get(position).isDeleteSelected());
				mBox.setChecked(list.get(position).isDeleteSelected());
				
				// Recounts all selections after each toggle, e.g. 3 of 3 selected sets "取消全选" and
				// "删除(3)", while 2 of 3 sets "全选" and "删除(2)".
				int count = 0;
				for(int i=0; i < list.size(); i++){
					if(list.get(i).isDeleteSelected()){
						count += 1;
					}
				}
				
				if(count > 0){
					if(count == mVideos.size()){
						hasSelectedAll = true;
						btn_local_select_all.setText("取消全选");
					}
					else{
						hasSelectedAll = false;
						btn_local_select_all.setText("全选");
					}
					btn_local_delete.setText("删除(" + count + ")");
					btn_local_delete.setTextColor(getResources().getColor(R.color.btn_pressed_text_color));
				}else{
					hasSelectedAll = false;
					btn_local_select_all.setText("全选");
					btn_local_delete.setText("删除");
					btn_local_delete.setTextColor(getResources().getColor(R.color.btn_unpress_text_color));
				}
				
			} else {
				if(ll_local_delete.getVisibility() == View.GONE){
					if(!SystemUtil.getInstance().isStorageMounted()) {
						FoneUtil.showToast(getActivity(),R.string.no_sdcard_mounted_text);
						return;
					}
					// Passes every path in list order, so the "index" extra lines up with the
					// tapped row's position.
					String[] MediaPath = new String[mVideos.size()];
					for(int i=0;i<mVideos.size();i++){
						MediaPath[i] = mVideos.get(i).getMediaFilePath();
						L.i(TAG, "mediaPath:" + mVideos.get(i).getMediaFilePath());
					}
					
					Intent intent = new Intent(getActivity(), FonePlayerActivity.class);
				    intent.putExtra("from", 1);
					intent.putExtra("index",position);
					intent.putExtra("urls",MediaPath);
					getActivity().startActivity(intent);
				}else{
					return;
				}
			}
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		L.i(TAG, "onResume", "mVideos=" + mVideos);
		// A null or empty list asks the host for media; otherwise only the adapter is refreshed,
		// and the adapter already exists because onCreateView runs before onResume.
		if(mVideos == null || mVideos.size()== 0){
			getLocalMedia(LocalActivity.MSG_GET_MEDIA);
		}else{
			L.i(TAG, "onResume", "mVideos size:" + mVideos.size());
			mListVideoAdapter.notifyDataSetChanged();
		}
	}
}
