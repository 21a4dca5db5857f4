/*
 * Renders a list in which each row is one module: a title, a "more" link and up to four content
 * slots, the first with a large picture and the other three with small pictures, descriptions and
 * rank badges. `initData` supplies the modules and the hosts used to resolve picture URLs.
 * `getView` inflates or reuses a row; `iniItemView` looks up its views once and attaches a single
 * click listener, and `iniItemData` clears the slots, fills them and reloads that listener's data
 * on every bind. Slot clicks open a detail screen through `Activity2poster` with a `RedirectInfo`,
 * while "more" opens `LeaderboardActivity`.
 */
package com.evraren.player.online.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.TopspotRst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.activity.LeaderboardActivity;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LeaderboardColumnAdapter extends BaseAdapter {
    private final static String TAG = "LeaderboardColumnAdapter";
	private Activity mActivity;

	/**
	 * Display options for the first slot's large picture; the 720x340 placeholder shows while
	 * loading, for an empty URI and on failure.
	 */
	DisplayImageOptions options1;
	/**
	 * Display options shared by the second to fourth slots, using the 340x192 placeholder.
	 */
	DisplayImageOptions options2;
	private LayoutInflater layoutInflater;
	private String shost;
	private String host;
	/**
	 * Stored by reference in `initData`; stays null until then, which makes the list empty.
	 */
	private List<TopspotRst.Module> modules;

	public LeaderboardColumnAdapter(Activity activity, String shost, String host) {
        mActivity = activity;
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_720_340).showImageForEmptyUri(R.drawable.default_720_340).showImageOnFail(R.drawable.default_720_340)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_340_192).showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Only swaps the fields and does not notify the view, so a caller changing data must trigger
	 * the redraw itself.
	 */
	public void initData(List<TopspotRst.Module> module, String shost, String host) {
		this.shost = shost;
		this.host = host;
		this.modules = module;
	}

	@Override
	public int getCount() {
		// Returns 0 before `initData`, so no row is built while `modules` is still null.
		return this.modules == null ? 0 : this.modules.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; a row's data is reached through its holder's listener instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_leaderboard_column_list, null, false);
			vHolder = new ViewHolder();
			// Runs only for newly inflated rows, so views are looked up and the listener is
			// created once per row view, not once per bind.
			iniItemView(convertView, vHolder);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Fills the row anew on every call because a recycled view still holds the previous
		// position's content.
		iniItemData(position, vHolder);
		
        // The cast assumes the fourth slot sits in a `LinearLayout`. The last row gets a bottom
        // margin equal to its top margin; every other row gets 0, which also undoes that margin
        // when a former last-row view is reused.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vHolder.fourthItem.getLayoutParams();
        if (position == getCount() -1) {
            lp.setMargins(0,lp.topMargin,0,lp.topMargin);
        } else {
            lp.setMargins(0,lp.topMargin,0,0);
        }
        vHolder.fourthItem.setLayoutParams(lp);

		return convertView;
	}

	/**
	 * The second to fourth slots share child ids, so each lookup is scoped to its own slot
	 * container to reach the right view.
	 */
	private void iniItemView(View convertView, ViewHolder holder) {
        holder.title = ((TextView)convertView.findViewById(R.leaderboard.column_item_title_name));
        holder.more = ((TextView)convertView.findViewById(R.leaderboard.column_item_title_more));
        
        holder.firstItem = convertView.findViewById(R.leaderboard.column_item_first);
        holder.firstPic = ((ImageView)convertView.findViewById(R.leaderboard.column_item_first_pic));
        holder.firstSignPic = ((ImageView)convertView.findViewById(R.leaderboard.first_item_sign));
        holder.firstVidioTitle = ((TextView)convertView.findViewById(R.leaderboard.column_item_first_name));
        holder.firstPlayTimes = ((TextView)convertView.findViewById(R.leaderboard.column_item_first_play_times));
        
        holder.secendItem = convertView.findViewById(R.leaderboard.column_item_secend);
        holder.secendPic = ((ImageView)holder.secendItem.findViewById(R.leaderboard.pic));
        holder.secendSignPic = ((ImageView)holder.secendItem.findViewById(R.leaderboard.item_sign));
        holder.secendPlayTimes = ((TextView)holder.secendItem.findViewById(R.leaderboard.item_play_times));
        holder.secendVidioTitle = ((TextView)holder.secendItem.findViewById(R.leaderboard.name));
        holder.secendContent = ((TextView)holder.secendItem.findViewById(R.leaderboard.content));
        
        holder.thirdItem = convertView.findViewById(R.leaderboard.column_item_third);
        holder.thirdPic = ((ImageView)holder.thirdItem.findViewById(R.leaderboard.pic));
        holder.thirdSignPic = ((ImageView)holder.thirdItem.findViewById(R.leaderboard.item_sign));
        holder.thirdPlayTimes = ((TextView)holder.thirdItem.findViewById(R.leaderboard.item_play_times));
        holder.thirdVidioTitle = ((TextView)holder.thirdItem.findViewById(R.leaderboard.name));
        holder.thirdContent = ((TextView)holder.thirdItem.findViewById(R.leaderboard.content));
        
        holder.fourthItem = convertView.findViewById(R.leaderboard.column_item_fourth);
        holder.fourthPic = ((ImageView)holder.fourthItem.findViewById(R.leaderboard.pic));
        holder.fourthSignPic = ((ImageView)holder.fourthItem.findViewById(R.leaderboard.item_sign));
        holder.fourthPlayTimes = ((TextView)holder.fourthItem.findViewById(R.leaderboard.item_play_times));
        holder.fourthVidioTitle = ((TextView)holder.fourthItem.findViewById(R.leaderboard.name));
        holder.fourthContent = ((TextView)holder.fourthItem.findViewById(R.leaderboard.content));
        
        // One listener serves the "more" link and all four slots of the row and tells them apart
        // by view id in `onClick`.
        holder.itemClickListener = new MyItemClickListener();
        holder.more.setOnClickListener(holder.itemClickListener);
        holder.firstItem.setOnClickListener(holder.itemClickListener);
        holder.secendItem.setOnClickListener(holder.itemClickListener);
        holder.thirdItem.setOnClickListener(holder.itemClickListener);
        holder.fourthItem.setOnClickListener(holder.itemClickListener);
	}

	/**
	 * Sets the badges, clears every slot, then fills as many slots as `cntList` has entries,
	 * capped at four. For example, a recycled row that showed four entries and is now bound to a
	 * module with two keeps slots three and four blank.
	 */
	private void iniItemData(int position, ViewHolder holder) {
        holder.secendSignPic.setBackgroundResource(R.drawable.sign_top2);
        holder.thirdSignPic.setBackgroundResource(R.drawable.sign_top3);
        holder.fourthSignPic.setBackgroundResource(R.drawable.sign_top4);
        clearSlots(holder);

        // Assumes the module at this position is non-null.
        holder.title.setText(this.modules.get(position).name);
        TopspotRst.Cnts cnts = this.modules.get(position).cnts; 
        if (cnts != null) {
        	List<TopspotRst.Cnt> cntList = cnts.cntList;
        	
        	// Listener data is refreshed before the slots are filled, so clicks on this row act on
        	// this module's url, name and entries.
        	holder.itemClickListener.setData(this.modules.get(position).url, this.modules.get(position).name, cnts.cntList);
        	
        	// Only the first slot loads `pic1` with `options1`; the others load `pic2` with
        	// `options2`.
        	if (cntList.size() >= 1) {
                ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, cntList.get(0).pic1), holder.firstPic, options1);
                
                holder.firstVidioTitle.setText(cntList.get(0).name);
                setPlayTimes(holder.firstPlayTimes, cntList.get(0).showcount);
        	}
        	
        	if (cntList.size() >= 2) {
                ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, cntList.get(1).pic2), holder.secendPic, options2);
                setPlayTimes(holder.secendPlayTimes, cntList.get(1).showcount);
                holder.secendVidioTitle.setText(cntList.get(1).name);
                holder.secendContent.setText(cntList.get(1).desc);
        	}
        	
        	if (cntList.size() >= 3) {
                ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, cntList.get(2).pic2), holder.thirdPic, options2);
                setPlayTimes(holder.thirdPlayTimes, cntList.get(2).showcount);
                holder.thirdVidioTitle.setText(cntList.get(2).name);
                holder.thirdContent.setText(cntList.get(2).desc);
        	}
        	
        	if (cntList.size() >= 4) {
                ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, cntList.get(3).pic2), holder.fourthPic, options2);
                setPlayTimes(holder.fourthPlayTimes, cntList.get(3).showcount);
                holder.fourthVidioTitle.setText(cntList.get(3).name);
                holder.fourthContent.setText(cntList.get(3).desc);
        	}

        } else {
    		// With null data, the "more" click fails its empty check and every slot click fails
    		// its null check, so all clicks do nothing.
    		holder.itemClickListener.setData(null, null, null);
        }
	}

	/**
	 * Passing a null URI makes the image loader show each option set's empty-URI placeholder,
	 * replacing any picture left over from a recycled row.
	 */
	private void clearSlots(ViewHolder holder) {
		ImageLoader.getInstance().displayImage(null, holder.firstPic, options1);
		ImageLoader.getInstance().displayImage(null, holder.secendPic, options2);
		ImageLoader.getInstance().displayImage(null, holder.thirdPic, options2);
		ImageLoader.getInstance().displayImage(null, holder.fourthPic, options2);
		holder.firstVidioTitle.setText("");
		holder.firstPlayTimes.setText("");
		holder.secendVidioTitle.setText("");
		holder.secendPlayTimes.setText("");
		holder.secendContent.setText("");
		holder.thirdVidioTitle.setText("");
		holder.thirdPlayTimes.setText("");
		holder.thirdContent.setText("");
		holder.fourthVidioTitle.setText("");
		holder.fourthPlayTimes.setText("");
		holder.fourthContent.setText("");
	}

	/**
	 * 设置播放次数
	 */
	private void setPlayTimes(TextView view, String palyTimes) {
		// Counts above 10000 are shown in units of 10000 with one truncated decimal, and smaller
		// counts are shown in full. For example, 123456 gives 12 and (123456/1000)%10 = 3, so
		// "12.3万次"; exactly 10000 takes the else branch and gives "10000次".
		int showCount = FoneUtil.String2Integer(palyTimes);
		if (showCount > 10000) {
			view.setText(showCount / 10000 + "." + (showCount / 1000) % 10 + "万次");
		} else {
			view.setText(showCount + "次");
		}
	}
	
	/**
	 * Cached view references for one row, plus the row's reusable click listener.
	 */
	static class ViewHolder {
        TextView title;
        TextView more;
        
        View firstItem;
        ImageView firstPic;
        ImageView firstSignPic;
        TextView firstVidioTitle;
        TextView firstPlayTimes;
        
        View secendItem;
        ImageView secendPic;
        ImageView secendSignPic;
        TextView secendVidioTitle;
        TextView secendPlayTimes;
        TextView secendContent;
        
        View thirdItem;
        ImageView thirdPic;
        ImageView thirdSignPic;
        TextView thirdVidioTitle;
        TextView thirdPlayTimes;
        TextView thirdContent;
        
        View fourthItem;
        ImageView fourthPic;
        ImageView fourthSignPic;
        TextView fourthVidioTitle;
        TextView fourthPlayTimes;
        TextView fourthContent;
        
        MyItemClickListener itemClickListener;
    }
	
    /**
     * Builds the redirect from one entry. `url` is copied into `url`, `vgurl` and `xyzplayurl`,
     * the picture comes from `pic2`, and the hosts are those from the latest `initData` at click
     * time.
     */
    private RedirectInfo getRedirectInfo(TopspotRst.Cnt cnt) {
        RedirectInfo redirectInfo = new RedirectInfo();
        redirectInfo.host = host;
        redirectInfo.shost = shost;
        redirectInfo.utp = cnt.utp;
        redirectInfo.url = cnt.url;
        redirectInfo.vgurl = cnt.url;
        redirectInfo.xyzplayurl = cnt.url;
        redirectInfo.name = cnt.name;
        redirectInfo.ourl = cnt.ourl;
        redirectInfo.btnply = cnt.btnply;
        redirectInfo.pic = cnt.pic2;
        return redirectInfo;
    }

    /**
     * Holds the data of whichever module its row was last bound to; `setData` replaces it on every
     * bind.
     */
    private class MyItemClickListener implements View.OnClickListener {
        private String moreUrl;
        private String name;
        private List<TopspotRst.Cnt> cnts;
        
        public MyItemClickListener() {
        }

        public void setData(String moreUrl, String name, List<TopspotRst.Cnt> cnts) {
            this.moreUrl = moreUrl;
            this.name = name;
            this.cnts = cnts;
        }
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, matching the ids on which `iniItemView`
            // registered this listener.
            switch (v.getId()) {
                case R.leaderboard.column_item_title_more:
                    L.v(TAG, "onClick", "moreurl : " + this.moreUrl);
                    // A null or empty url leaves the click ignored, only logged.
                    if (!TextUtils.isEmpty(this.moreUrl)) {
                        gotoLeaderboard(this.moreUrl, this.name);
                    }
                    break;
                case R.leaderboard.column_item_first:
                    L.v(TAG, "onClick", "first item onclick !!!");
                    // The size check matches how many slots `iniItemData` filled, so an empty
                    // slot's click starts nothing.
                    if ( this.cnts != null && this.cnts.size() >= 1) {
                        Activity2poster.startActivity(mActivity, getRedirectInfo(cnts.get(0)));
                    }
                    break;
                case R.leaderboard.column_item_secend:
                    L.v(TAG, "onClick", "second item onclick !!!");
                    if ( this.cnts != null && this.cnts.size() >= 2) {
                        Activity2poster.startActivity(mActivity, getRedirectInfo(cnts.get(1)));
                    }
                    break;
                case R.leaderboard.column_item_third:
                    L.v(TAG, "onClick", "third item onclick !!!");
                    if ( this.cnts != null && this.cnts.size() >= 3) {
                        Activity2poster.startActivity(mActivity, getRedirectInfo(cnts.get(2)));
                    }
                    break;
                case R.leaderboard.column_item_fourth:
                    L.v(TAG, "onClick", "fourth item onclick !!!");
                    if ( this.cnts != null && this.cnts.size() >= 4) {
                        Activity2poster.startActivity(mActivity, getRedirectInfo(cnts.get(3)));
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Passes the module's url and name as the "url" and "name" extras.
     */
    private void gotoLeaderboard(String url, String name) {
        Intent intent = new Intent(mActivity, LeaderboardActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        mActivity.startActivity(intent);
    }

}
