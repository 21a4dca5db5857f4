/*
 * Builds one horizontal row of a TV-watch screen: a date and year label column on the left, a
 * vertical divider with a ring marker, and a horizontally scrolling strip of SingleMediaGrid
 * tiles. Tiles are made from CommonBean lists. Clicking a tile submits an HTTP request for its
 * jumpUrl through HttpRequestThreadPool, and the response or error is handed to the FormTVWatch
 * given to setCallBack. Focus position is kept in static fields shared by every row, so moving
 * into another row selects the same column there.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.form_main.FormTVWatch;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.playerform.SingleMediaGrid;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

import java.util.ArrayList;

public class TVWatchView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, IHttpResponseListener {
	private static final String TAG = "TVWatchView";
    public FrameLayout splitLayout;
    private TextView dateView;
    private TextView yearView;
    /**
     * Row position passed in by the caller; stamped onto every tile so focus handling can record
     * which row a focused tile belongs to.
     */
    private int rowIndex;//横排全局变量下标

    private Context mContext;
    /**
     * Shared by all rows: row index of the tile that last gained focus.
     */
    public static int focusRowIndex;
    /**
     * Shared by all rows: column of the last focused tile, reused when focus enters any row so the
     * same column is selected there.
     */
    public static int lastColumnFocusIndex;
    
    public final static int HEIGHT=UIUtil.getDesignHeight(390);
    public final static int WIDTH=UIUtil.getDesignHeight(220);
    /**
     * These layout params are static and shared by every instance, so changing a margin on one of
     * them, as initView and addGridDatas do, changes it for all rows.
     */
    public static final LinearLayout.LayoutParams parentParams=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, HEIGHT) ;
    public static final LinearLayout.LayoutParams dataParams=new LinearLayout.LayoutParams(UIUtil.getDesignWidth(2000), HEIGHT) ;
    public final static LinearLayout.LayoutParams gridParams= new LinearLayout.LayoutParams(WIDTH,UIUtil.getDesignHeight(320));
    public final static LinearLayout.LayoutParams timeLP= new LinearLayout.LayoutParams(UIUtil.getDesignWidth(230),HEIGHT);
    public final static LinearLayout.LayoutParams dateLP= new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    public final static LinearLayout.LayoutParams yearLP= new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    private FormTVWatch tvWatchListener;
    private ArrayList<CommonBean> beans;
    /**
     * Trimmed jumpUrl of the most recently clicked tile, kept statically so it is readable without
     * a row instance.
     */
    public static String spKey;
    private LinearLayout dataContainer;
    /**
     * Set when a click submits a request and cleared by either HTTP callback; while set, further
     * clicks send nothing.
     */
    private boolean isLoading;//不可重复点击;
    public TVWatchView(Context context, FrameLayout tvSplitLayout,int rowIndex) {
        super(context);
        this.rowIndex=rowIndex;
        initView(context);
        splitLayout=tvSplitLayout;
    }
    /**
     * Children are added in order time column, divider, scroll strip, which fixes their
     * left-to-right order in this horizontal layout; the strip and the time column get the same
     * top padding so the date lines up with the tiles.
     */
    private void initView(Context context){
    	mContext=context;
    	this.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout timeLytGrpOne = new LinearLayout(mContext);
        timeLytGrpOne.setOrientation(LinearLayout.VERTICAL);
        timeLytGrpOne.setLayoutParams(timeLP);
        timeLytGrpOne.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        yearView = new TextView(mContext);
        yearLP.rightMargin=6;
        yearView.setLayoutParams(yearLP);
        yearView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        dateView = new TextView(mContext);
        dateView.setLayoutParams(dateLP);
        dateView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        dateView.setTextColor(getResources().getColor(R.color.tvwatch_date_color));
        yearView.setTextColor(getResources().getColor(R.color.tvwatch_year_color));
        dateView.setTextSize(UIUtil.getTextHeight1080p(48));
        yearView.setTextSize(UIUtil.getTextHeight1080p(30));
        dateView.setFocusable(false);
        yearView.setFocusable(false);
        
        timeLytGrpOne.addView(dateView);
        timeLytGrpOne.addView(yearView);
        this.addView(timeLytGrpOne);
        
        if(splitLayout==null){
        	 initSplitView(context);
        }
        this.addView(splitLayout);
        // Tiles go into dataContainer, a fixed-width horizontal LinearLayout inside the scroll
        // view, so a row wider than the screen can scroll.
        HorizontalScrollView sc=new HorizontalScrollView(mContext,null,R.style.scroollStyle);
        dataContainer=new LinearLayout(mContext);
        dataContainer.setOrientation(LinearLayout.HORIZONTAL);
        dataContainer.setLayoutParams(dataParams);
        dataContainer.setOnFocusChangeListener(this);
        sc.setVerticalScrollBarEnabled(true);
        sc.setHorizontalScrollBarEnabled(true);
        sc.addView(dataContainer);
        sc.setHorizontalScrollBarEnabled(true);
        this.addView(sc);
        int paddingTop=UIUtil.getDesignHeight(50);
        dataContainer.setPadding(0, paddingTop, 0, 0);
        timeLytGrpOne.setPadding(0, paddingTop,0,0);
        // The row itself is focusable and listens to its own focus, so onFocusChange can pass that
        // focus on to one of its tiles.
        setLayoutParams(parentParams);
        setFocusable(true);
        setOnFocusChangeListener(this);
    }
    
    /**
     * Stacks a 2-pixel-wide vertical line and a 20 by 20 ring image, both centred in one
     * FrameLayout, so the ring sits over the middle of the line.
     */
    private void initSplitView(Context context){
    	ImageView tvRound;
    	ImageView splitView;
    	FrameLayout.LayoutParams tvLP=new FrameLayout.LayoutParams(20, 20);
    	LinearLayout.LayoutParams frameLP=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
    	splitLayout=new FrameLayout(context);
        frameLP.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        splitLayout.setLayoutParams(frameLP);
        splitLayout.setForegroundGravity(Gravity.CENTER);
        splitView=new ImageView(context);
        splitView.setBackgroundColor(getResources().getColor(R.color.tvwatch_split_color));
        FrameLayout.LayoutParams   splitLinLP=new FrameLayout.LayoutParams(2,UIUtil.getDesignHeight(390));
        splitLinLP.gravity=Gravity.CENTER;
        frameLP.leftMargin=UIUtil.getDesignWidth(30);
        frameLP.rightMargin=UIUtil.getDesignWidth(40);
        splitView.setLayoutParams(splitLinLP);
        splitView.setFocusable(false);
        splitLayout.addView(splitView);
        tvRound=new ImageView(context);
        tvRound.setImageResource(R.drawable.tv_line_surround);
        tvLP.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        tvRound.setLayoutParams(tvLP);
        splitLayout.addView(tvRound);
    }
    public void setTime(String date,String year){
    	if(dateView!=null){
    		dateView.setText(date);
    	}
    	if(yearView!=null ){
    		yearView.setText(year);
    	}
    }
    /**
     * 当前栏目下的数据
     * @param beans 
     */
    public void addGridDatas(ArrayList<CommonBean> beans){
    	// A null or empty list is ignored and leaves earlier beans and tiles untouched.
    	if(beans==null || beans.size()==0 ){
    		return ;
    	}
    	// The list is kept by reference, so onDestroy clearing it also empties the caller's list.
    	this.beans=beans;
    	 CommonBean bean;
    	 // Resetting margins on the shared gridParams affects the tiles of every row.
    	 gridParams.topMargin=0;
 		gridParams.bottomMargin=0;
 		// Tiles are appended after any existing ones, so two calls show both lists in sequence.
 		for (int i= 0; i <beans.size(); i++) {
 			bean=beans.get(i);
 			addSingleGrid(bean);
 		}
    }
    
    public void addSingleGrid(CommonBean bean){
    	 SingleMediaGrid	smg=new SingleMediaGrid(mContext);
    	smg.setBackgroundResource(R.drawable.form_popup_item_selector);
			smg.setGridData(bean);
    	smg.setLayoutParams(gridParams);
    	smg.setOnClickListener(this);
    	smg.setFocusable(true);
    	// The index is the child count before adding, so tiles are numbered 0, 1, 2 in display
    	// order; onFocusChange and setSingeMediaGridFocus rely on it matching the child position.
    	smg.setIndex(dataContainer.getChildCount());
    	smg.setRowIndex(rowIndex);
    	smg.setOnFocusChangeListener(this);
    	dataContainer.addView(smg,gridParams);
    	L.i(TAG, "setGridDatas()...smg.id="+bean.hashCode()+"--"+bean.toString());
    }
    public void onDestroy(){
    	CommonBean bean;
    	if(beans!=null){
    		for (int i = 0; i < beans.size(); i++) {
    			bean=beans.get(i);
			}
    		beans.clear();
    		beans=null;
    	}
    }
	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold a CommonBean.
		CommonBean bean=(CommonBean) v.getTag();
    	// A request is sent only when the bean has a non-empty jumpUrl, the network check passes
    	// and no earlier request is pending; otherwise the click only logs.
    	if(!TextUtils.isEmpty(bean.jumpUrl()) && FoneUtility.isNetworkOK() && !isLoading){
    		// tvWatchListener is used here without a null check, so setCallBack must be called
    		// before any tile can be clicked.
    		tvWatchListener.setLoadingViewVisible(false);
    		HttpRequestThreadPool.submit(this, 8, 0,bean.jumpUrl());
    		spKey=bean.jumpUrl().trim();
    		isLoading=true;
    	}
    	L.i(TAG, "onClick()..."+bean.toString());
	}
	/**
	 * Handles focus for both tiles and whole rows; for a row, focus is redirected to the tile at
	 * the shared column index.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		 SingleMediaGrid smg = null;
		if(v instanceof SingleMediaGrid){
			smg=(SingleMediaGrid) v;
		}else if(v instanceof TVWatchView){
			TVWatchView tvWatchView=(TVWatchView) v;
			int tvViewChildCount=tvWatchView.getContainer().getChildCount();
			// Clamps the shared column to this row's last tile: with lastColumnFocusIndex 5 and 3
			// tiles, tile 2 is used. With no tiles the index becomes -1, getChildAt returns null
			// and the check below returns.
			if(lastColumnFocusIndex>=tvViewChildCount){
				lastColumnFocusIndex=tvViewChildCount-1;
			}
			smg=(SingleMediaGrid) tvWatchView.getContainer().getChildAt(lastColumnFocusIndex);
		}
		// no grid to focus, e.g. an empty row
		if(smg==null){
			return;
		}
		// On gaining focus the tile takes focus and its column and row become the shared
		// last-focused position; on losing focus only its name is hidden.
		if(hasFocus){
			smg.requestFocus();
			lastColumnFocusIndex=smg.getIndex();
			focusRowIndex=smg.getRowIndex();
			L.i(TAG, "TVWatchView()...onFocusChange()...hasFocus = true...rowIndex = "+rowIndex+"--focusRowIndex = "+focusRowIndex+"--lastColumnFocusIndex= "+smg.getIndex());
		}
		smg.showName(hasFocus);
	}
	
	@Override
	public void onHttpResponse(Integer requestType, Object... msgs) {
		// Clearing isLoading before forwarding re-enables clicks after both success and error.
		isLoading=false;
        if (tvWatchListener != null) {
        	tvWatchListener.onHttpResponse(requestType, msgs);
        }
	}

	@Override
	public void onHttpResponseError(Integer requestType, String statusCode,
			String description) {
		isLoading=false;
        if (tvWatchListener != null) {
        	tvWatchListener.onHttpResponseError(requestType, statusCode, description);
        }
	}
	public void setCallBack(FormTVWatch tv) {
		tvWatchListener = tv;
	}

	/**
	 * Restores focus to this row's tile at the shared column; if that index is past the row's end,
	 * getChildAt returns null and nothing happens.
	 */
	public void setSingeMediaGridFocus() {
		 L.i(TAG, "setSingeMediaGridFocus()...lastColumnFocusIndex="+lastColumnFocusIndex);
		 SingleMediaGrid smg =((SingleMediaGrid) dataContainer.getChildAt(lastColumnFocusIndex));
		if(smg!=null){
			smg.requestFocus();
			smg.showName(true);
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		L.i(TAG,"onRequestFocusInDescendants()...direction="+direction);
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}
	@Override
	public void addFocusables(ArrayList<View> views, int direction,
			int focusableMode) {
		super.addFocusables(views, direction, focusableMode);
	}
	/**
	 * Shows the name of the row's last tile and logs whether it is the focused one; the direction
	 * flag only changes the log text.
	 */
	private void showTVwatchChilds(boolean isDirRight) {
		String key=isDirRight?"View.FOCUS_RIGHT":"View.FOCUS_LEFT";
		SingleMediaGrid smg = ((SingleMediaGrid) dataContainer.getChildAt(dataContainer.getChildCount()-1));
		SingleMediaGrid focusSmg = ((SingleMediaGrid) dataContainer.getFocusedChild());
		if(smg!=null){
			L.i(TAG, "addFocusables()..."+key+"--smg="+smg.getName()+"--focusSmg"+focusSmg+"--isLastRight"+(smg==focusSmg));
			smg.showName(true);
		}else{
			L.i(TAG, "addFocusables()..."+key+"--smg="+null);
		}
	}
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		L.i(TAG,"dispatchUnhandledMove()...focusedView="+focused+"--direction="+direction);
		return super.dispatchUnhandledMove(focused, direction);
	}
	/**
	 * Exposed so onFocusChange can read the tiles of the row that received focus.
	 */
	public LinearLayout getContainer(){
		return dataContainer;
	}
}
