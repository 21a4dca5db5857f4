/*
 * Shows a TV program guide as a list and lets the user reserve or cancel upcoming programs.
 * onCreateView finds the ext entry named "节目单" in the activity's VgdetailRst, and setSubscribes
 * flattens its programs into ContentSubscribe rows with day-header rows between them. The item
 * listener treats a time of 0 as a header and ignores it. For future programs it toggles a stored
 * reservation through StorageModule, then refreshes the adapter. One second after the view is
 * built, the list scrolls to the position the adapter reports as playing.
 */
package com.evraren.player.play.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.adapter.VideoLiveCardAdapter;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 节目单
 */
@SuppressLint("ValidFragment")
public class VideoLiveCardFragment extends BaseFragment {
	private static final String TAG = "VideoLiveCardFragment";
	private View contentView;
	private ListView cList;
	private VideoLiveCardAdapter liveCardAdapter;
	private String[] dayOfWeeks;
	/**
	 * Bound to the main looper, so the delayed scroll runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.video_livecard, null);
		cList = (ListView) contentView.findViewById(R.id.video_livecard_list);
		dayOfWeeks = getResources().getStringArray(R.array.day_of_week);
		VgdetailRst videoDetail = ((FonePlayerActivity) getActivity()).getVgdetailRst();
		List<ContentSubscribe> subscribes = null;
		if(videoDetail != null && videoDetail.exts != null && videoDetail.exts.extList != null){
			for (VgdetailRst.Ext ext : videoDetail.exts.extList) {
				// If several ext entries carry this name, the last one wins. If none match, the
				// adapter receives null.
				if(ext.name.equals("节目单")){
					subscribes = setSubscribes(ext.cntList,videoDetail.vgurl);
				}
			}
		}
		liveCardAdapter = new VideoLiveCardAdapter(subscribes);
		cList.setAdapter(liveCardAdapter);
		
		cList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Reporter.logEvent(-1610612691);
				ContentSubscribe sub = (ContentSubscribe) liveCardAdapter.getItem(position);
				// A time of 0 marks a day header built by setSubscribes, so tapping it does
				// nothing.
				if(sub.getContentSubscribeTime() == 0){
					return;
				}
				
				// Programs that have already started are ignored; only future ones can be reserved
				// or cancelled.
				if(sub.getContentSubscribeTime() > System.currentTimeMillis()){
					// A reservation is identified by name plus start time, so a second tap on the
					// same program cancels it.
					ContentSubscribe reserved = StorageModule.getInstance().getContentSubscribeByNameAndTime(sub.getContentSubscribeName(), sub.getContentSubscribeTime());
					if(reserved != null){
						L.v(TAG, "节目单已经预约了。。。取消预约");
						int id =reserved.getContentSubscribeId();
						StorageModule.getInstance().deleteContentSubscribeById(id);
						Toast.makeText(getActivity(), R.string.cancel_reservation_toast, Toast.LENGTH_SHORT).show();
					}else{
						L.v(TAG, "节目单添加预约到数据库。。。");
						long id = StorageModule.getInstance().addContentSubscribe(sub);
						// An id of -1 means the insert did not succeed, so the list is not
						// refreshed.
						if(id == -1){
							L.v(TAG, "节目单预约失败！！id ==-1");
							return;
						}else{
							L.v(TAG, "节目单预约成功！！id ==" + id);
							Toast.makeText(getActivity(), R.string.has_reservation_toast, Toast.LENGTH_SHORT).show();
						}
					}
					liveCardAdapter.notifyDataSetChanged();
				}
			}
		});
		// The one-second delay gives the list time to lay out before scrolling. The null checks
		// cover the fragment being destroyed in between.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(cList != null && liveCardAdapter != null){
					cList.setSelection(liveCardAdapter.getPlayingPostion());
				}
			}
		}, 1000);
		return contentView;
	}
	
	/**
	 * Builds one flat list of programs and day headers. Every entry is added; a day header
	 * follows an entry only when a next entry exists.
	 */
	private List<ContentSubscribe> setSubscribes(List<VgdetailRst.Cnt> cnts,String vgurl){
		// Returns null for a null or empty program list, not an empty list.
		List<ContentSubscribe> list = null;
		if(cnts != null && cnts.size() > 0){
			list = new ArrayList<ContentSubscribe>();
			for(int i=0 ; i <  cnts.size(); i++){
				VgdetailRst.Cnt cnt = cnts.get(i);
				ContentSubscribe sub = new ContentSubscribe();
				sub.setContentSubscribeName(cnt.name);
				// Each time must match "yyyy-MM-dd HH:mm". The first ten characters, which are the
				// yyyy-MM-dd part, decide where one day ends.
				sub.setContentSubscribeTime(FoneUtil.parserDate(cnt.time, "yyyy-MM-dd HH:mm").getTime());
				sub.setContentSubscribeUrl(vgurl);
				list.add(sub);
				if(cnts.size() > i+1){
					VgdetailRst.Cnt nextCnt = cnts.get(i+1);
					String date1 = cnt.time.substring(0,10);
					String date2 = nextCnt.time.substring(0,10);
					// For example, with programs A and B on one day and C on the next, the result
					// is A, B, a header, C. The header is named after C's weekday.
					if(!date1.equals(date2)){
						ContentSubscribe header = new ContentSubscribe();
						Calendar cal = Calendar.getInstance();
						cal.setTime(FoneUtil.parserDate(nextCnt.time,"yyyy-MM-dd HH:mm"));
						int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
						// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so the day_of_week array
						// must have seven entries starting with Sunday.
						String groupName = String.format(getString(R.string.live_card_group),dayOfWeeks[dayofweek - 1]);
						header.setContentSubscribeTime(0);
						header.setContentSubscribeName(groupName);
						header.setContentSubscribeUrl(vgurl);
						list.add(header);
					}
				}
			}
		}
		return list;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		contentView = null;
		if(cList != null){
			cList.removeAllViewsInLayout();
			cList = null;
		}
		dayOfWeeks = null;
		liveCardAdapter = null;
	}
	
}
