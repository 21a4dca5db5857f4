/*
 * Fills a video introduction screen from the VgdetailRst that the hosting FonePlayerActivity
 * holds, and turns the people's names on it into search shortcuts. onCreateView inflates the
 * layout, casts the activity to FonePlayerActivity to get the detail object, and passes it to
 * initView. initView looks up every view, writes the score, title, year and plot, and walks the
 * info list to fill in the directors, cast, type and region. The cast labels are built at runtime
 * by initStarTextView. They share onClick with the two director views, and onClick opens
 * SearchResultActivity with the tapped text as the keyword.
 */
package com.evraren.player.play.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.activity.search.SearchResultActivity;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.AutoWrapViewGroup;

/**
 * 影片简介
 */
@SuppressLint("ValidFragment")
public class VideoIntroductionFragment extends BaseFragment implements View.OnClickListener{

	private View contentView;
	// 影片名字
	private TextView videoName;
	// 评分
	private TextView videoScore;
	// 年份
	private TextView videoYear;
	// 地区
	private TextView videoRegion;
	// 类型
	private TextView videoType;
	// 介绍
	private TextView videoDesc;
	//导演
	private  TextView videoDirector1;
	/**
	 * Only two director slots exist, so names after the second are not shown.
	 */
	private  TextView videoDirector2;
	//主演
	private AutoWrapViewGroup starViewGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.video_itroduction, null);
		// The cast throws a ClassCastException if the fragment is hosted by any other activity.
		VgdetailRst videoDetail = ((FonePlayerActivity) getActivity()).getVgdetailRst();
		initView(videoDetail);
		return contentView;
	}

	private void initView(VgdetailRst videoDetail) {
		videoName = (TextView) contentView.findViewById(R.id.video_itroduction_video_name);
		videoScore = (TextView) contentView.findViewById(R.id.video_itroduction_video_score);
		videoYear = (TextView) contentView.findViewById(R.id.video_itroduction_video_year);
		videoRegion = (TextView) contentView.findViewById(R.id.video_itroduction_video_region);
		videoType = (TextView) contentView.findViewById(R.id.video_itroduction_video_type);
		videoDesc = (TextView) contentView.findViewById(R.id.video_itroduction_video_plot);
		videoDirector1 =  (TextView)contentView.findViewById(R.id.video_itroduction_video_director1);
		videoDirector2 =  (TextView)contentView.findViewById(R.id.video_itroduction_video_director2);
		starViewGroup = (AutoWrapViewGroup) contentView.findViewById(R.id.vg_start);
		// Clears the group first, so a repeated call does not stack labels from an earlier pass
		// before the title is re-added.
		starViewGroup.removeAllViews();
		// The title label is added first, so the wrapping group always starts with it and the cast
		// names follow. It gets no click listener, so it never triggers a search.
		TextView starTitle = new TextView(getActivity());
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		starTitle.setLayoutParams(lParams);
		starTitle.setText("主演：");
		starTitle.setTextColor(getResources().getColor(R.color.video_detail_normal_textcolor));
		starTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.video_itroduction_normal_textsize));
		starViewGroup.addView(starTitle);
		// With a null detail, only the cast title is shown, and the director views never get their
		// click listener.
		if (videoDetail != null) {
			String score = videoDetail.score;
			if (!TextUtils.isEmpty(score)) {
				// The raw score is doubled before formatting. For example, "4.2" is shown as 8.4.
				// A non-numeric score makes parseDouble throw.
				videoScore.setText(FoneUtil.formatNumber(Double.parseDouble(score) * 2, "0.0"));
				videoScore.setWidth(ScreenUtil.dp2px(30));
				// A title longer than 16 characters gets a fixed width of the screen width minus
				// 70dp. Without a score, the threshold is 17 characters and 100dp is kept free
				// instead, because the no-score label is given 80dp rather than 30dp.
				if(videoDetail.name.length() > 16) {
					videoName.setWidth(ScreenUtil.getScreenWidthPix(getActivity()) - ScreenUtil.dp2px(70));
				}
			} else {
				videoScore.setText(R.string.video_no_score);
				videoScore.setWidth(ScreenUtil.dp2px(80));
				if(videoDetail.name.length() > 17) {
					videoName.setWidth(ScreenUtil.getScreenWidthPix(getActivity()) - ScreenUtil.dp2px(100));
				}
			}
			videoName.setText(videoDetail.name);
			// Each key is matched with contains() in the order director, cast, type, region. Only
			// the first matching branch runs for an entry.
			if (videoDetail.infos != null && videoDetail.infos.infoList != null) {
				for (int i = 0; i < videoDetail.infos.infoList.size(); i++) {
					VgdetailRst.Info info = videoDetail.infos.infoList.get(i);
					if (info.k.contains("导演")) {
						if(info.vList != null) {
							for(VgdetailRst.V v : info.vList){
								// Visibility serves as the "already filled" marker. Each name goes
								// into the first view that is still GONE, so the first two names
								// fill director1 and then director2.
								if(videoDirector1.getVisibility() == View.GONE){
									videoDirector1.setText(v.name);
									videoDirector1.setVisibility(View.VISIBLE);
								}else if(videoDirector2.getVisibility() == View.GONE){
									videoDirector2.setText(v.name);
									videoDirector2.setVisibility(View.VISIBLE);
								}
							}
						}else {
							// A director key with no values shows the unknown-text placeholder,
							// and tapping it searches for that placeholder text.
							videoDirector1.setText(getString(R.string.player_unkonw));
							videoDirector1.setVisibility(View.VISIBLE);
						}
					} else if (info.k.contains("主演")) {
						if (info.vList != null) {
							for(VgdetailRst.V v : info.vList){
								// Every cast member gets its own clickable label, so a tap
								// searches for exactly that one name.
								TextView tv = new TextView(getActivity());
								initStarTextView(tv,v.name);
								tv.setText(v.name);
								starViewGroup.addView(tv);
								starViewGroup.invalidate();
							}
						}else{
							TextView tv = new TextView(getActivity());
							initStarTextView(tv,getString(R.string.player_unkonw));
							tv.setText(getString(R.string.player_unkonw));
							starViewGroup.addView(tv);
							starViewGroup.invalidate();
						}
					} else if (info.k.contains("类型")) {
						// Type names are joined with a trailing space after each one, and the view
						// is only updated when the value list exists.
						StringBuffer vtype = new StringBuffer();
						vtype.append("类型：");
						if(info.vList != null){
							for(VgdetailRst.V v : info.vList){
								vtype.append(v.name + " ");
							}
							videoType.setText(vtype.toString());
						}
					} else if(info.k.contains("地区")){
						StringBuffer vRegion = new StringBuffer();
						vRegion.append("地区：");
						if(info.vList != null){
							for(VgdetailRst.V v : info.vList){
								// Region names are appended with no separator between them.
								vRegion.append(v.name);
							}
							videoRegion.setText(vRegion.toString());
						}
					}
				}
			}

			// An empty or null year or plot falls back to the unknown-text string, so both rows
			// always show their label.
			String year = TextUtils.isEmpty(videoDetail.year) ? getString(R.string.player_unkonw) : videoDetail.year;
			videoYear.setText("年份：" + year);
			
			String desc = TextUtils.isEmpty(videoDetail.desc) ? getString(R.string.player_unkonw) : videoDetail.desc;
			videoDesc.setText("剧情简介：" + desc);
			
			videoDirector1.setOnClickListener(this);
			videoDirector2.setOnClickListener(this);
		}
	}

	/**
	 * Styles a runtime cast label with wrap-content size, 10dp of right padding as spacing, and a
	 * click listener. The content argument is not used here; the caller sets the text.
	 */
	private void initStarTextView(TextView tv ,String content){
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lParams);
		tv.setPadding(0,0,ScreenUtil.dp2px(10),0);
		tv.setTextColor(getResources().getColor(R.color.video_info_tab_line));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.video_itroduction_normal_textsize));
		tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		//有网
		if(FoneUtil.isNetOkWithToast(getActivity())){
			// Any TextView click is handled the same way, so the search keyword is whatever text
			// that view shows.
			if(v instanceof TextView){
				TextView tv = (TextView)v;
				String name = tv.getText().toString();
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchResultActivity.class);
				intent.putExtra("KeyWord", name);
				// The name is passed as "KeyWord" with a "SearchType" of 1 for
				// SearchResultActivity.
				intent.putExtra("SearchType", 1);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		contentView = null;
		videoName = null;
		videoScore = null;
		videoYear = null;
		videoRegion = null;
		videoType = null;
		videoDesc = null;
		videoDirector1 = null;
		videoDirector2 = null;
		// The dynamically added cast labels are removed before the group reference is dropped.
		starViewGroup.removeAllViewsInLayout();
		starViewGroup = null;
	}

}
