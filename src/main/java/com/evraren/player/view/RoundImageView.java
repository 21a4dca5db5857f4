/*
 * An ImageView that shows pictures as rounded bitmaps. Bitmaps and bitmap-backed drawables go
 * through RoundImageUtil.toRoundBitmap, and the result is set as the view's background, not as its
 * image content. A ColorDrawable is passed to the normal ImageView handling.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evraren.player.util.RoundImageUtil;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RoundImageView(Context context) {
		super(context);
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable!=null){
			if(drawable instanceof TransitionDrawable){
				// Layer 1 of a TransitionDrawable is the image that gets rounded and used as the
				// background.
				BitmapDrawable bd = (BitmapDrawable) ((TransitionDrawable)drawable).getDrawable(1);
				Bitmap bm = bd.getBitmap();
				setBackgroundDrawable(new BitmapDrawable(RoundImageUtil.toRoundBitmap(bm)));
			}else if(drawable instanceof ColorDrawable){
			    //如果是颜色的话，调用父类的即可，不然可能会出现ClassCastException
				super.setImageDrawable(drawable);
			}else if(drawable instanceof Drawable){
			    // A drawable that is not a BitmapDrawable fails the cast and is ignored, so the
			    // current background stays as it was.
			    try{
    				BitmapDrawable bd = (BitmapDrawable) drawable;
    				Bitmap bm = bd.getBitmap();
    				setBackgroundDrawable(new BitmapDrawable(RoundImageUtil.toRoundBitmap(bm)));
			    }catch(Exception e){
			        //防止类型转换异常
			        return;
			    }
			}
		}
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
	    // A null bitmap is ignored instead of clearing the current background.
	    if(bm!=null){
            setBackgroundDrawable(new BitmapDrawable(RoundImageUtil.toRoundBitmap(bm)));
	    }
    }
}
