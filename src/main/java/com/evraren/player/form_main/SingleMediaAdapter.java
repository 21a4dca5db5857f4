/*
 * Supplies grid cells for the media files of one folder in one of two layouts chosen by
 * isUserSpace: framed square avatars for a user space, or portrait posters otherwise. The
 * constructor runs init to get the loader and default display options, then setUserHeader, which
 * fixes the cell size and may replace those options, then loads the shared frame bitmap. getView
 * inflates and sizes a cell once and reuses it through ViewHolder. It then starts the image load
 * or shows a "more" tile, and fills in the name and last-play text. setFocusIndex chooses which
 * cell's name scrolls as a marquee.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 一个文件夹多媒体文件 adpater
 * */
public class SingleMediaAdapter extends BaseAdapter {

    /**
     * Caches the three child views of a cell so recycled cells skip findViewById; it is stored as
     * the cell's tag.
     */
    static class ViewHolder{
        ImageView picView;
        TextView nameView;
        TextView lastPosView;
    }
    private static final String TAG = "SingleMediaAdapter";
    private LayoutInflater mInflater;
    private ArrayList<CommonBean> grids;
    /**
     * Static, so every adapter shares the frame drawn over avatars; each constructor decodes it
     * again and replaces the previous bitmap for all instances.
     */
    private static Bitmap headerBGImg = null;
    private static Bitmap headerDefaultImg = null;
    /**
     * Cell size in design-scaled pixels, set by setUserHeader: 232 by 284 design units for a user
     * space, 270 by 474 otherwise.
     */
    private int width;
    private int height;
    /**
     * Position whose name scrolls as a marquee; it starts at 0, so the first cell scrolls until
     * setFocusIndex is called.
     */
    private int selectPos;
    private boolean isUserSpace;
    /**
     * Size of the framed avatar bitmap built in createImg, 232 design units each way.
     */
    private int headerWidth, headerHeight;
    private DisplayImageOptions options;
    private ImageLoader imageLoader ;
    /**
     * Design sizes are scaled once, when the class is first loaded, rather than per adapter.
     */
    private static final int nameHeight42 = UIUtil.getDesignHeight(42);
    private static final int nameHeight100 = UIUtil.getDesignHeight(100);
    private static final int picHeight232 = UIUtil.getDesignHeight(232);
    private static final int picHeight300 = UIUtil.getDesignHeight(300);
    private static final int picWidth270 = UIUtil.getDesignHeight(270);
    private static final int picHeight400 = UIUtil.getDesignHeight(400);
    
    
    /**
     * Gets the image loader singleton and builds default poster options that show the default
     * video image while loading and for empty URIs, with memory and disk caching. It then
     * initialises the loader with its default configuration, which must happen before any
     * displayImage call.
     */
    private void init(Context context){
        mInflater = LayoutInflater.from(context);
        
        L.i(TAG, "SingleMediaAdapter()...");
        // 初始化UIL
        
    	imageLoader= ImageLoader.getInstance();        
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.com_default_video)        
                // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.com_default_video)     
                // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory()
                // 设置下载的图片是否缓存在内存中
                .cacheOnDisc()
                // 设置下载的图片是否缓存在SD卡中
                .build();                                   
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    
    /**
     * Both dimensions go through getDesignHeight, so the width follows the vertical design scale.
     */
    private void initWidthAndHeight(int w, int h){
        width = UIUtil.getDesignHeight(w);
        height = UIUtil.getDesignHeight(h);
    }
    /**
     * Order matters: init must build the default options before setUserHeader, which overwrites
     * them for a user space. grids is kept by reference, so later changes to that list show up
     * after notifyDataSetChanged.
     */
    public SingleMediaAdapter(Context context, boolean isUserSpace, ArrayList<CommonBean> grids) {
        init(context);
        setUserHeader(isUserSpace);
        headerBGImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.space_attention_head_frame);
        headerDefaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.space_attention_head);
        headerWidth = UIUtil.getDesignWidth(232);
        headerHeight = UIUtil.getDesignHeight(232);
        this.grids = grids;

    }

    @Override
    public int getCount() {
        // grids must not be null; the list is read live, not copied.
        return grids.size();
    }

    @Override
    public Object getItem(int postion) {
        return grids.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return postion;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizing happens only for a freshly inflated cell; a recycled cell keeps the sizes it was
        // made with, so calling setUserHeader after cells exist does not resize them.
        if (convertView == null) {
            // Inflating with a null parent leaves the root without layout params, which is why the
            // lp == null branch below sizes the cell to width by height.
            convertView = mInflater.inflate(R.layout.single_media_grid, null);
            holder = new ViewHolder();
            //横向宽度改变
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(width, height);
                convertView.setLayoutParams(lp);
            }
            holder.picView = (ImageView)convertView.findViewById(R.id.single_media_pic);
            holder.lastPosView = (TextView)convertView.findViewById(R.id.single_media_last_play);
            holder.nameView = (TextView)convertView.findViewById(R.id.single_media_name);
            // These casts require the picture, name and last-play views to sit directly in a
            // RelativeLayout in single_media_grid.
            RelativeLayout.LayoutParams esParams1 = (RelativeLayout.LayoutParams)holder.picView.getLayoutParams();
            RelativeLayout.LayoutParams esParams2 = (RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();
            RelativeLayout.LayoutParams esParams3 = (RelativeLayout.LayoutParams)holder.lastPosView.getLayoutParams();
            esParams2.width = width;
            if (isUserSpace){
                esParams1.height = picHeight232;
                esParams1.width = width;
                esParams2.height = height - picHeight232 + 10;
            } else {
                esParams2.height = height - picHeight400;
                esParams1.height = picHeight400;
                esParams1.width = picWidth270;
                esParams3.height = UIUtil.getDesignHeight(54);
                holder.lastPosView.setTextSize(UIUtil.getTextHeight1080p(24));
            }
            holder.picView.setLayoutParams(esParams1);
            holder.nameView.setLayoutParams(esParams2);
            holder.nameView.setTextSize(UIUtil.getTextHeight1080p(40));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final CommonBean grid = grids.get(position);
        // A picUrl of exactly "drawable" on the last item marks the "more" tile; at any other
        // position that value is handed to the loader as a URL.
        if ("drawable".equals(grid.picUrl()) && position == (grids.size() - 1)){
            // Cancels any load still pending for this recycled ImageView so it cannot overwrite
            // the tile when it finishes.
            imageLoader.cancelDisplayTask(holder.picView);
            if (isUserSpace) {
                holder.picView.setImageResource(R.drawable.space_attention_head_more);
            } else {
                holder.picView.setImageResource(R.drawable.space_poster_more);
            }
        }else{
            final ViewHolder itemHolder = holder;
            imageLoader.displayImage(grid.picUrl(), holder.picView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }
    
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }
    
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Only the user-space layout replaces the loaded image with the framed
                    // version; posters keep what the loader displayed.
                    if (bitmap != null) {
                        if (isUserSpace){
                            itemHolder.picView.setBackgroundColor(0);
                            itemHolder.picView.setImageBitmap(createImg(bitmap));
                        }
                    }
                }
    
                @Override
                public void onLoadingCancelled(String s, View view) {
                }
                // Builds an ARGB_4444 bitmap of headerWidth by headerHeight and draws the avatar
                // scaled into the rectangle from (5,5) to (headerWidth-10, headerHeight-10). It
                // then stretches the frame over the whole bitmap, so the frame sits on top of the
                // avatar's edges.
                private Bitmap createImg(Bitmap bitmap){
        
                    Bitmap headerDSTImg = Bitmap.createBitmap(headerWidth, headerHeight, Bitmap.Config.ARGB_4444);
                    L.i(TAG, "createImg（）。。。headerDSTImg=" + headerDSTImg);
                    //创建Canvas和他的载体
                    Canvas canvas = new Canvas(headerDSTImg);
                    //背景设为透明
                    canvas.drawColor(0x000000);
                    //创建一支普通画笔
                    Paint paint = new Paint();
                    //抗锯齿
                    paint.setFilterBitmap(true);
                    //绘制头像
                    canvas.drawBitmap(bitmap, null,
                            new Rect(5, 5, headerWidth - 10, headerHeight - 10), paint);
        
                    //绘制外框
                    canvas.drawBitmap(headerBGImg, null, new Rect(0, 0, headerWidth, headerHeight), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    paint.setXfermode(null);
                    return headerDSTImg;
                }
            });
        }
        
        holder.nameView.setText(grid.name());
        holder.nameView.setFocusable(false);
        // The focused cell scrolls its name as a marquee; the others cut the name with an ellipsis
        // at the end.
        if (selectPos == position) {
            holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Only items with func 2 and a last-play value get the resume line. lastPlay must be a
        // decimal millisecond count, or Long.parseLong throws and getView fails.
        if (grid.func() == 2 && !TextUtils.isEmpty(grid.lastPlay())) {
            holder.lastPosView.setText(FoneTv.mInstance.getString(R.string.last_play_pos,
                    Util.parseMillSeconds(Long.parseLong(grid.lastPlay()))));
            holder.lastPosView.setVisibility(View.VISIBLE);
        } else {
            holder.lastPosView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 设置焦点
     */
    public void setFocusIndex(int pos) {
        this.selectPos = pos;
    }

    /**
     * Public, so the layout mode can change after construction. User space uses 232 by 284 cells
     * and swaps in options that show the default head image while loading and for empty URIs.
     * Otherwise cells are 270 by 474 and the poster options from init stay.
     */
    public void setUserHeader(boolean isUserSpace){
        this.isUserSpace = isUserSpace;
        if (isUserSpace) {
            initWidthAndHeight(232, 284);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.outHeight = headerHeight;
            op.outWidth = headerWidth;
            
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.space_attention_head)
                    // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.space_attention_head)
                    // 设置图片Uri为空的时候显示的图片
                    .decodingOptions(op)
                    .cacheInMemory(true)
                    // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)
                    // 设置下载的图片是否缓存在SD卡中
                    .build();
        } else {
            initWidthAndHeight(270, 474);
        }
    }
}
