/*
 * Lays out a schedule of subscription entries as two row kinds: a day header for entries whose
 * time is 0, showing only their name, and a programme row with start time, name and a reservation
 * label. A programme counts as playing when its start has passed and the next real programme has
 * not yet started, skipping one header if needed. updatePlayingPostion applies this test once at
 * construction, and getView repeats it while drawing, so the stored position can move as rows are
 * shown. Reservation state comes from StorageModule for each row, looked up by name and time.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;

import java.util.Date;
import java.util.List;

public class VideoLiveCardAdapter extends BaseAdapter {

	/**
	 * Supplied once through the constructor; an entry time of 0 marks a day header rather than a
	 * programme.
	 */
	private List<ContentSubscribe> subscribes;
	/**
	 * Index of the entry judged to be on air; it stays 0 when no entry passes the test.
	 */
	private int playingPostion;
	
	public VideoLiveCardAdapter(List<ContentSubscribe> subscribes){
		this.subscribes = subscribes;
		updatePlayingPostion();
	}
	
	@Override
	public int getCount() {
		return subscribes == null?0:subscribes.size();
	}

	@Override
	public Object getItem(int position) {
		return subscribes==null||subscribes.size()==0?null:subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {  
		// convertView is ignored and a fresh row is inflated each time, because the two row kinds
		// use different layouts.
		ContentSubscribe subscribe = subscribes.get(position);
		View view;
		if(subscribe.getContentSubscribeTime() == 0){
			view = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_livecard_item_day, null);
			TextView tvLiveDate = (TextView) view.findViewById(R.id.video_livecard_date);
			tvLiveDate.setText(subscribe.getContentSubscribeName());
		}else{
			view = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_livecard_item_normal, null);
			// A non-null result means a reservation for this name and time is stored, which
			// chooses the label text and colour below.
			ContentSubscribe savedSubs = StorageModule.getInstance().getContentSubscribeByNameAndTime(subscribe.getContentSubscribeName(), subscribe.getContentSubscribeTime());
			TextView tvReservation = (TextView) view.findViewById(R.id.video_livecard_reservation);
			TextView tvDate = (TextView) view.findViewById(R.id.video_livecard_date);
			TextView tvName = (TextView) view.findViewById(R.id.video_livecard_name);
			
			// Example: the entries are 10:00, a day header (time 0) and 12:00, and it is now
			// 11:00. At position 0 the next entry is the header, so position 2 is compared
			// instead, and 11:00 < 12:00 marks position 0 as playing. If a header is the final
			// entry, its time of 0 is compared and is never later than now.
			if(subscribes.size()> position+1 && subscribe.getContentSubscribeTime()<System.currentTimeMillis()){
				ContentSubscribe nextProgramme = subscribes.get(position+1);
				if(nextProgramme.getContentSubscribeTime() == 0 && subscribes.size()>position+2){
					nextProgramme = subscribes.get(position+2);
				}
				if(System.currentTimeMillis() < nextProgramme.getContentSubscribeTime()){
					playingPostion = position;
					// Only the highlight colour is ever set here; because every row is freshly
					// inflated, non-playing rows keep the layout's default colours.
					tvDate.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
					tvName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
				}
			}
			
			if(savedSubs!=null){
				tvReservation.setText(R.string.has_reservation);
				tvReservation.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.line_video_reservation));
			}else{
				tvReservation.setText(R.string.reservation);
				tvReservation.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
			}
			// The reservation label is hidden for programmes whose start time has already passed.
			if(subscribe.getContentSubscribeTime()<System.currentTimeMillis()){
				tvReservation.setVisibility(View.GONE);
			}else{
				tvReservation.setVisibility(View.VISIBLE);
			}
			// The start time is in epoch milliseconds, shown as month-day and 24-hour time.
			tvDate.setText(FoneUtil.formatDate(new Date(subscribe.getContentSubscribeTime()),"MM-dd HH:mm"));
			tvName.setText(subscribe.getContentSubscribeName());
		}
		
		return view;
	}

	/**
	 * Scans from the first entry and stops at the first one that passes the same on-air test as
	 * getView.
	 */
	private void updatePlayingPostion(){
		if(subscribes!=null && subscribes.size()>0){
			for(int i=0;i<subscribes.size();i++){
				ContentSubscribe subscribe = subscribes.get(i);
				if(subscribes.size()> i+1 && subscribe.getContentSubscribeTime()<System.currentTimeMillis()){
					ContentSubscribe nextProgramme = subscribes.get(i+1);
					if(nextProgramme.getContentSubscribeTime() == 0 && subscribes.size()>i+2){
						nextProgramme = subscribes.get(i+2);
					}
					if(System.currentTimeMillis() < nextProgramme.getContentSubscribeTime()){
						playingPostion = i;
						break;
					}
				}
			}
		}
	}
	
	public int getPlayingPostion() {
		return playingPostion;
	}
}
