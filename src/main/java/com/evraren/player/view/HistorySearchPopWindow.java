/*
 * Shows a dropdown of search-history strings below an EditText, sized to the number of entries,
 * and reports picks and deletions through IDeleteListener. The list given to the constructor is
 * kept by reference and read directly by the adapter, so clearing or removing entries changes both
 * what the caller holds and what the rows show. The constructor builds the popup and the list
 * view, showPop anchors it under the EditText, and the row, item and clear handlers notify the
 * listener and dismiss the popup. Once the popup field is set to null, the next showPop builds a
 * new one at full screen width.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;

import java.util.List;

public class HistorySearchPopWindow {

	/**
	 * Built in the constructor; set to null by dismissSearchPopWindow or when the last row is
	 * deleted, after which showPop builds a new one.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * The caller's own list object, shared with the adapter and changed in place by the clear
	 * handler.
	 */
	private List<String> mList;
	private View mView;
	private Context mContext;
	private ListView lv;
    /**
     * ListView height: 50 per entry below five entries, and a fixed dp2px(200) from five entries
     * on.
     */
    private int height;
    private MyAdapter mAdapter;
    
  
    private TextView tv_clear;
    private IDeleteListener mListener;
    private static String TAG = "HistorySearchPopWindow";
    
    public interface IDeleteListener{
        void delete(int position);
        void deleteAll();
        void selectItem(int position);
    }

	/**
	 * Anchor for showAsDropDown.
	 */
	private EditText et;
	
	/**
	 * Does nothing when the list is empty or the popup is already showing. Example: with 3 entries
	 * the list height is set to dp2px(150) before showing.
	 */
	public void showPop(){
	    if(mList.size()!=0){
	        if(mPopupWindow == null){
                mPopupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, false);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setWidth(ScreenUtil.getScreenWidthPix(mContext));
            }
	        if(!mPopupWindow.isShowing()){
	            if(mList.size() < 5){
	                height = ScreenUtil.dp2px(50 * mList.size());
	            }else{
	                height = ScreenUtil.dp2px(200);
	            }
	            // Edits the existing LayoutParams object in place, before the popup is shown.
	            LayoutParams lp = lv.getLayoutParams();
	            lp.height = height;
	            
	            // A failure to show is logged, not thrown, and the adapter is still refreshed.
	            try{
	                mPopupWindow.showAsDropDown(et, 0, 10);
	            }catch(Exception e){
	                L.e(TAG, "showPop", e.getMessage());
               }
	            mAdapter.notifyDataSetChanged();
	        }
	    }
	}
	
	public boolean searchPopWindowisShowing() {
        return null != mPopupWindow && mPopupWindow.isShowing();
    }
    
    /**
     * Nulling the field makes the next showPop build a fresh popup.
     */
    public void dismissSearchPopWindow() {
        if(null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

	
	/**
	 * The list must be non-null, since its size is read here. The popup is built but not shown.
	 */
	public HistorySearchPopWindow(Context context, List<String> list,EditText et){
		this.mList = list;
		this.mContext = context;
		this.et = et;
		
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.history_pop_window, null);
		initView();
		if(mList.size() > 0){
		    if(mList.size()<5){
		        height = ScreenUtil.dp2px(50*mList.size());
		    }
		}else{
		    height = ScreenUtil.dp2px(200);
		}
		LayoutParams lp = lv.getLayoutParams();
		lp.height = height;
		
		mPopupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * The clear handler empties the shared list first, then calls deleteAll, then dismisses.
	 */
	private void initView() {
		lv = (ListView) mView.findViewById(R.id.lv);
		tv_clear = (TextView) mView.findViewById(R.id.tv_clear);
		
		mAdapter = new MyAdapter();
		
		lv.setAdapter(mAdapter);
		
		tv_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mList.clear();
				mAdapter.notifyDataSetChanged();
				if(mListener!=null){
				    mListener.deleteAll();
				}
				mPopupWindow.dismiss();
			}
		});
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    L.i(TAG,"OnItemClickListener", "点击item了");
			    // Without a listener, an item click leaves the popup open.
			    if(mListener!=null){
                    mPopupWindow.dismiss();
                    mListener.selectItem(position);
                }
			}
		});
	}
	
	public void setDeleteListener(IDeleteListener listener){
	    this.mListener = listener;
	}

	/**
	 * Reads mList directly; a row's position is both its list index and its id.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * A field rather than a local, reassigned by every getView before use.
		 */
		ViewHolder viewHolder;
		
		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
		    // Reuses recycled rows, keeping the holder in the view's tag.
		    if(convertView == null){
	            LayoutInflater inflater = LayoutInflater.from(mContext);
	            viewHolder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.history_search_item,
	                    parent, false);
	            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
	            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
	            convertView.setTag(viewHolder);
	        }else{
	            viewHolder = (ViewHolder) convertView.getTag();
	        }

	        
            viewHolder.tv.setText(mList.get(position));
            
            // Tapping the text or the row selects the same position and dismisses even with no
            // listener set.
            viewHolder.tv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    L.i(TAG,"viewHolder.tv.setOnClickListener", "点击tv了");
                    if(mListener != null){
                        mListener.selectItem(position);
                    }
                    mPopupWindow.dismiss();
                }
            });
            
            convertView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    L.i(TAG,"convertView.setOnClickListener", "点击convertView了");
                    if(mListener != null){
                        mListener.selectItem(position);
                    }
                    mPopupWindow.dismiss();
                }
            });
	        // The size check reads the shared list after listener.delete, so it sees any removal
	        // the listener made to that list.
	        viewHolder.iv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.delete(position);
                        mAdapter.notifyDataSetChanged();
                        // Empty list: dismiss and drop the popup; otherwise resize with the same
                        // rule as showPop.
                        if(mList.size() == 0){
                            mPopupWindow.dismiss();
                            mPopupWindow= null;
                        }else{
                            if(mList.size() < 5){
                                height = ScreenUtil.dp2px(50 * mList.size());
                            }else{
                                height = ScreenUtil.dp2px(200);
                            }
                            LayoutParams lp = lv.getLayoutParams();
                            lp.height = height;
                        }
                    }
                    
                }
            });
	        
		    return convertView;
		}
		class ViewHolder {
            public ImageView iv;
            public TextView tv;
        }

	}

}
