/*
 * Binds up to four SubjectInfo entries into leaderboard rows. Each row has a poster image, a rank
 * badge, a title, a description and a formatted play count. The host and list are supplied at
 * construction or replaced later through initData, and getView reads them directly.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.SubjectInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {
	private List<SubjectInfo> subjectList;
	private LayoutInflater layoutInflater;
	/**
	 * Rank badges for positions 0 to 9. getView checks the array length before indexing, so a
	 * position beyond it gets no badge.
	 */
	private int[] picSourceId = {
		R.drawable.sign_top1,R.drawable.sign_top2,
		R.drawable.sign_top3,R.drawable.sign_top4,
		R.drawable.sign_top5,R.drawable.sign_top6,
		R.drawable.sign_top7,R.drawable.sign_top8,
		R.drawable.sign_top9,R.drawable.sign_top10	
	};
private String shost;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_340_192).showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
	public LeaderboardAdapter(Context context, String shost,List<SubjectInfo> subjectList) {
		this.layoutInflater = LayoutInflater.from(context);
		initData(shost,subjectList);
	}

	/**
	 * Does not call notifyDataSetChanged, so a visible list shows the new data only after that is
	 * called.
	 */
	public void initData(String shost,List<SubjectInfo> subjectList) {
this.shost = shost;
		this.subjectList = subjectList;
	}

	@Override
	public int getCount() {
	    // Caps the count at four: 2 entries give 2 and 9 entries give 4. A null list throws here.
	    return subjectList.size() - 4 < 0 ? subjectList.size() : 4;  //最多显示四个
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubjectInfo info = subjectList.get(position);
		ViewHolder vHolder = null;
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.item_leaderboard_list, null, false);
			vHolder = new ViewHolder();
			vHolder.pic = (ImageView)convertView.findViewById(R.leaderboard.pic);
			vHolder.signPic = (ImageView)convertView.findViewById(R.leaderboard.item_sign);
			vHolder.playTimes = (TextView) convertView.findViewById(R.leaderboard.item_play_times);
			vHolder.title = (TextView)convertView.findViewById(R.leaderboard.name);
			vHolder.content = (TextView)convertView.findViewById(R.leaderboard.content);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if(picSourceId.length > position){
			vHolder.signPic.setBackgroundResource(picSourceId[position]);
		}
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, info.pic2),
				vHolder.pic, options);
		vHolder.title.setText(info.name);
		vHolder.content.setText(info.desc);
		int showCount = FoneUtil.String2Integer(info.showcount);
		// Above 10000, the count is shown in units of 万 with one truncated decimal, so 123456
		// becomes 12.3万次. Exactly 10000 still shows as 10000次.
		if(showCount>10000){
			vHolder.playTimes.setText(showCount / 10000 + "." + showCount /1000 % 10 +"万次");
		}else {
			vHolder.playTimes.setText(showCount + "次");
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView playTimes;
		ImageView pic;
		ImageView signPic;
		TextView content;
	}

}
