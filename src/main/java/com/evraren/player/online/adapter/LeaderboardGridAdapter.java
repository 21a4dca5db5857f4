/*
 * Shows subject entries after the first four in a grid, capped at six cells, each with a picture,
 * title, play count and rank badge. Cell `position` displays list index `position + 4`, and that
 * index also picks the badge from `picSourceId`.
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

public class LeaderboardGridAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Ten rank badges, where index i is rank i+1; the grid reads indexes 4 to 9.
	 */
	private int[] picSourceId = { R.drawable.sign_top1, R.drawable.sign_top2, R.drawable.sign_top3, R.drawable.sign_top4, R.drawable.sign_top5, R.drawable.sign_top6, R.drawable.sign_top7,
			R.drawable.sign_top8, R.drawable.sign_top9, R.drawable.sign_top10 };

	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_220_292).showImageForEmptyUri(R.drawable.default_220_292)
			.showImageOnFail(R.drawable.default_220_292).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	private String shost;
	private List<SubjectInfo> subjectList;

	public LeaderboardGridAdapter(Context context, String shost, List<SubjectInfo> subjectList) {
		layoutInflater = LayoutInflater.from(context);
		initData(shost, subjectList);
	}

	public void initData(String shost, List<SubjectInfo> subjectList) {
		this.shost = shost;
		this.subjectList = subjectList;
	}

	@Override
	public int getCount() {
		// Counts entries beyond the first four, capped at 6. For example, a size of 3 gives 0, 7
		// gives 3 and 15 gives 6.
		return this.subjectList.size() <= 4 ? 0 : (this.subjectList.size() > 10 ? 6 : this.subjectList.size() - 4);
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; cells read `subjectList` directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Skips the first four entries; position 0 shows index 4.
		SubjectInfo info = this.subjectList.get(position + 4);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_leaderboard_grid, null, false);
			vHolder = new ViewHolder();
			vHolder.pic = (ImageView) convertView.findViewById(R.leaderboard.pic);
			vHolder.signPic = (ImageView) convertView.findViewById(R.leaderboard.item_sign);
			vHolder.title = (TextView) convertView.findViewById(R.leaderboard.name);
			vHolder.playTimes = (TextView) convertView.findViewById(R.leaderboard.item_play_times);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Only sets a badge while index `position + 4` is within the ten badges.
		if (picSourceId.length > position + 4) {
			vHolder.signPic.setBackgroundResource(picSourceId[position + 4]);
		}

		// Passes an empty host, so only `shost` is given to `getAbsoluteUrl`.
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, info.pic1), vHolder.pic, options);
		vHolder.title.setText(info.name);

		// Counts above 10000 are shown in units of 10000 with one decimal, so 25800 shows as
		// "2.5万次".
		int showCount = FoneUtil.String2Integer(info.showcount);
		if (showCount > 10000) {
			vHolder.playTimes.setText(showCount / 10000 + "." + (showCount / 1000) % 10 + "万次");
		} else {
			vHolder.playTimes.setText(showCount + "次");
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		ImageView signPic;
		TextView title;
		TextView playTimes;
	}

}
