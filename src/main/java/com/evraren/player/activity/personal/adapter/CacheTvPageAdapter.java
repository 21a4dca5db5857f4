/*
 * Shows a strip of page tabs for a drama's content pages and reports taps to an activity's
 * Handler. Each row shows the name of one DramaRst.Cnts entry. A tap records that position as
 * selected, invalidates the list so every row recolors, and posts CacheActivity.CHANGE_PAGE
 * carrying the position and the entry's url. The selected tab is drawn orange and the others grey.
 */
package com.evraren.player.activity.personal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.CacheActivity;
import com.evraren.player.client.DramaRst;
import com.evraren.player.util.L;

import java.util.List;

public class CacheTvPageAdapter extends BaseAdapter {

	/**
	 * Held by reference and must be non-null, since getCount reads its size directly.
	 */
	private List<DramaRst.Cnts> mPageData;
	/**
	 * Index of the highlighted tab, starting at the constructor's value; resetSelectedPostion
	 * returns it to the first tab but does not redraw.
	 */
	private int selectedPostion = 0;
	private Handler mHandler;
	private Context mContext;
	public CacheTvPageAdapter(Context context, List<DramaRst.Cnts> data,int selectedPagePosition,Handler handler) {
		mPageData = data;
		mContext = context;
		selectedPostion = selectedPagePosition;
		mHandler = handler;
	}
	
	public void resetSelectedPostion(){
		selectedPostion = 0;
	}

	@Override
	public int getCount() {
		return mPageData.size() ;
	}

	@Override
	public Object getItem(int position) {
		return mPageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_cache_page_item, null); 
			holder.itemNUM = (TextView) convertView.findViewById( R.id.cache_page_num_tv ) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		L.v("PageDebug", "position:" + position);
		holder.itemNUM.setText( mPageData.get( position ).name );
		// The listener is set again on every bind, so the captured position always matches the
		// item the reused row now shows.
		holder.itemNUM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.v( "PageDebug", "响应text" );
				selectedPostion = position; 
				// Invalidating makes the list rebuild its rows, so getView recolors both the old
				// and the new selection.
				notifyDataSetInvalidated();
				// CHANGE_PAGE asks the handler to load the selected page's url
				Message msg = mHandler.obtainMessage();
				msg.what = CacheActivity.CHANGE_PAGE;
				msg.arg1 = position;
				msg.obj = mPageData.get(position).url;
				mHandler.sendMessage( msg );
			}
		});
		if( selectedPostion == position ) {
			holder.itemNUM.setTextColor( mContext.getResources().getColor( R.color.cache_page_text_orange_color ) );
		} else {
			holder.itemNUM.setTextColor( mContext.getResources().getColor( R.color.cache_page_text_grey_color ) );
		}
		return convertView;
	}

	class ViewHolder {
		public TextView itemNUM ;  
	}

}
