/*
 * Shows the music volume as eight segments on a background bitmap and changes it on up and down
 * key-ups. The static vol is kept on a scale whose max is the stream maximum times eight and is
 * shared by every instance. The first construction sets max and starts vol at a quarter, and each
 * construction writes vol/8 to the stream. Each key-up moves vol by one segment, writes it back
 * through AudioManager and redraws. setVisibility re-reads the stream and snaps vol to a segment.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.L;

public class FVolume extends TextView{
	/**
	 * Number of drawn segments, and also the factor between vol and the stream volume.
	 */
	private final int count= 8;
	Bitmap bit_back, bit_p0, bit_p1;
	Paint paint;
	static AudioManager volumeManager;
	public FVolume(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setClickable(true);
		volumeManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Because max is static, it is zero only before the first instance is built.
		if (max==0)
		{
			max=volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			max*= count;
			vol= max/4;
			
		}
		L.i("FVolume.create source vol:"+vol);

		L.i("FVolume.create max:"+max+"vol:"+vol);		
		volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol/count, 0);
		
		bit_back= BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_play_volume_bg);
		bit_p0= BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_play_volume);
		bit_p1= BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_play_volumeclick);
		paint= new Paint();
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//节点8个
		canvas.drawBitmap(bit_back, 0, 0, paint);
		// Lit segment count, e.g. max 120 and vol 45 give 8*45/120 = 3.
		int index= count*vol/max;
		int off= 20;
		int v_w= getWidth()-2*off;
		int i_w= bit_p0.getWidth()*count;
		// Spreads the segments evenly inside 20-pixel margins: width 400 with 30-pixel segments
		// gives v_w 360, i_w 240 and gaps of 120/9 = 13.
		int i_v= (v_w-i_w)/(count+1);
		//x随i_v变化
		int off_x=off+i_v;
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(bit_p0, off_x, (this.getHeight()-bit_p0.getHeight())/2, paint);
			if (index>i)
				canvas.drawBitmap(bit_p1, off_x, (this.getHeight()-bit_p0.getHeight())/2, paint);
			off_x+= (bit_p0.getWidth()+i_v);
		}
	}
	
	
	private static int max, vol;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Up and down key-downs are consumed; changes happen on key-up.
		if (keyCode== KeyEvent.KEYCODE_DPAD_DOWN || keyCode== KeyEvent.KEYCODE_DPAD_UP)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		
		boolean bchanged= true;
		if (keyCode== KeyEvent.KEYCODE_DPAD_DOWN )
		{
			// One step is max/8, so with a stream maximum of 15 vol goes 45 to 30 and the stream
			// gets 30/8 = 3.
			if (vol>0)
				vol-= max/count;
			if (vol<0)
				vol= 0;
			volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol/count, AudioManager.FLAG_PLAY_SOUND);
			L.i("volume max:"+max+" vol:"+vol);
		}else if (keyCode== KeyEvent.KEYCODE_DPAD_UP)
		{
			if (vol<max)
				vol+= max/count;
			if (vol>max)
				vol= max;
			volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol/count, AudioManager.FLAG_PLAY_SOUND);
			L.i("volume max:"+max+" vol:"+vol);
		}else
		{
			bchanged= false;
		}
		if (bchanged)
		{
			this.invalidate();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and sizes the view to the background bitmap.
		int w= bit_back.getWidth();
		int h= bit_back.getHeight();
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void setVisibility(int visibility) {
		
		L.i("vol_value 0:"+vol+" -"+max);
		// With a stream maximum of 15 (max 120), stream volume 5 gives 40, then 50, and snaps down
		// to segment 3, so 45. A value between 0 and one segment is raised to one segment.
		vol= volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC)*count;
		L.i("vol_value 1:"+vol+" -"+max);
		if (vol!=0)
			vol+= 10;
		if(vol>0&&vol<max/count)
			vol= max/count;
		else{
			int index= count*vol/max;
			vol= index*max/count;
		}
		
		L.i("vol_value 2:"+vol+" -"+max);
		super.setVisibility(visibility);
	}
	
	public static void setMute(boolean mute)
	{
	}
}
