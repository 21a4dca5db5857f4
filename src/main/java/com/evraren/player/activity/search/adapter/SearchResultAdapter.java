/*
 * Lays out search results as rows of three, each row holding a GridView whose own GridViewAdapter
 * covers a three-item slice of the full list. Tapping a cell checks the network, then builds an
 * intent for the player activity, picking a detail or full-play action from the result's utp, and
 * starts it through the static activity reference. After removeData drops the list, getCount
 * reports no rows.
 */
package com.evraren.player.activity.search.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.search.SearchResultActivity;
import com.evraren.player.client.SearchRst;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
	
	private List<SearchRst.Cnt> mList;
	private String TAG = "SearchResultAdapter";
	
	public SearchResultAdapter(List<SearchRst.Cnt> list){
		mList = list;
	}

	// one row per three results
	@Override
	public int getCount() {
		int length = 0;
		if(mList!=null){
			int all = mList.size();
			// Rounds up: 7 results give 7/3 = 2 full rows plus 1 partial row, so 3.
			if(all%3==0){
				length = all/3;
			}else{
				length = all/3+1;
			}
		} 
		return length;
	}
	
	

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.search_result_gridview,null);
			viewHolder = new ViewHolder();
			viewHolder.gridView = (GridView)convertView.findViewById(R.id.gridview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The slice end is clamped to the list size; with 7 results, row 2 covers indices 6 up to
		// 7, a single item, while row 0 covers 0 up to 3.
		int lastPosition = mList.size();
		if((position+1)*3>lastPosition){
			lastPosition = lastPosition;
		}else{
			lastPosition = (position+1)*3;
		}
		
		// subList returns a view backed by mList, so each row's adapter and click listener read
		// the same entries as this adapter.
		List<SearchRst.Cnt> list = mList.subList(position*3, lastPosition);
		viewHolder.gridView.setAdapter(new GridViewAdapter(ApplicationManage.getGlobalContext(),list));
		viewHolder.gridView.setOnItemClickListener(new MyitemClickListener(list));
		
		return convertView;
	}
	
	static class ViewHolder{
		public GridView gridView;
	}
	
	private class MyitemClickListener implements AdapterView.OnItemClickListener{
		
		List<SearchRst.Cnt> list;
		
		public MyitemClickListener(List<SearchRst.Cnt> l){
			list = l;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// When the network check fails, the click ends here and nothing opens.
			if(!FoneUtil
					.isNetOkWithToast(ApplicationManage.getGlobalContext()))
				return;
			// position comes from the inner grid, so it indexes this row's slice, not the full
			// list.
			SearchRst.Cnt cnt = list.get(position);
			String url = list.get(position).url;
			L.i(TAG, "video url:"+url);
			Intent open = new Intent(ApplicationManage.getGlobalContext(), FonePlayerActivity.class);
			L.i(TAG, "SearchResultActivity.mSearchType"+SearchResultActivity.mSearchType); 
			open.putExtra("from", 56);
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.putExtra("name", cnt.name);
			// utp of 1 sends the url as a detail request under vgdetail; any other value requests
			// full playback under xyzplay.
			if(1==cnt.utp){
				open.putExtra("action", PlayerAction.DETAIL.name());
				open.putExtra("vgdetail", url);
			}else{
				open.putExtra("action", PlayerAction.FULLPLAY.name());
				open.putExtra("xyzplay", url);
			}
			// The intent is started only while the static activity reference is set; otherwise the
			// click has no effect.
			if(SearchResultActivity.searchResultActivity!=null)
			SearchResultActivity.searchResultActivity.startActivity(open);
			
		}
	}

	public void removeData() {
		mList = null;
	}
}
