/*
 * Builds one poster tile from the single_media_grid layout: an image loaded by URL, plus a caption
 * line that stays hidden until showName(true). The static display options and the ImageLoader are
 * created by the first instance and shared by all later ones. setGridData fills the tile from a
 * CommonBean and stores the bean as the tag, while the row and inner indexes are only held for the
 * caller.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SingleMediaGrid extends LinearLayout{
	
	public static final int HEIGHT = UIUtil.getDesignHeight(320);

	public static final int WIDTH = UIUtil.getDesignHeight(220);
	
	/**
	 * One LayoutParams object is shared by the picture of every tile, so changing it changes them
	 * all.
	 */
	public static final RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
	
	private ImageView picView;
	
	private TextView lastPosView;
	
	private TextView nameView;
	
	private int innerIndex;
	
	private int rowIndex;

	public static DisplayImageOptions options;
	
	public static ImageLoader imageLoader;
	
	public SingleMediaGrid(Context context) {
		super(context);
		initView(context);
	}

	public SingleMediaGrid(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Only the first tile builds these options; RGB_565 uses 2 bytes per pixel instead of the
		// 4 used by ARGB_8888.
		if(options==null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.outHeight = HEIGHT;
			opt.outWidth = WIDTH;
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.com_default_video) 
		        .showImageOnFail(R.drawable.com_default_video)
		        .showImageForEmptyUri(R.drawable.com_default_video)
       		    .bitmapConfig(Bitmap.Config.RGB_565)
		        .decodingOptions(opt)
		        .cacheInMemory(true)
		        .cacheOnDisc(true)
		        .build();  
		}
		if(imageLoader==null)
			imageLoader = ImageLoader.getInstance();
		
		// Inflated with a null root, so the layout's own root params are not applied; the tile's
		// children are sized explicitly below.
		View view = LayoutInflater.from(context).inflate(R.layout.single_media_grid, null);
		picView = (ImageView) view.findViewById(R.id.single_media_pic);
		picView.setLayoutParams(gridParams);
		lastPosView = (TextView) view.findViewById(R.id.single_media_last_play);
		nameView = (TextView) view.findViewById(R.id.single_media_name);
		nameView.setVisibility(View.GONE);
		// The cast needs lastPosView's parent in the layout to be a RelativeLayout; its params are
		// changed in place to a scaled height of 54.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lastPosView.getLayoutParams();
		params.height = UIUtil.getDesignHeight(54);
		lastPosView.setTextSize(UIUtil.getTextHeight1080p(24));
		lastPosView.setVisibility(View.GONE);
		addView(view);
	}

	public void setGridData(CommonBean item) {
		if(item != null) {
			this.nameView.setText(item.name());
			this.setImg(item.picUrl());
			// The view id comes from the bean's hashCode, and the bean itself is kept as the tag
			// for later lookup.
			this.setId(item.hashCode());
			this.setName(item.name());
			this.setTag(item);
		}
	}

	/**
	 * The name goes to lastPosView, the caption that showName toggles, while nameView stays
	 * hidden; getName reads it back from there.
	 */
	private void setName(String str) {
		this.lastPosView.setText(str);
	}

	public void setImg(String url){
		imageLoader.displayImage(url, this.picView);
	}
	
	public void setLastPosAndName(String lastPos,String name){
		nameView.setText(name);
		// Overwrites the caption with the formatted last_play_pos string, so getName then returns
		// that text rather than the name.
		lastPosView.setText(lastPosView.getContext().
				getString(R.string.last_play_pos, lastPos));
	}
	
	public void showName(boolean isFocus) {
		this.lastPosView.setVisibility(isFocus ? View.VISIBLE : View.GONE);
	}

	public String getName() {
		return this.lastPosView.getText().toString();
	}

	/**
	 * Stored only; within this class, only getIndex reads it back.
	 */
	public void setIndex(int index) {
		innerIndex = index;
	}

	public int getIndex() {
		return innerIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}
}
