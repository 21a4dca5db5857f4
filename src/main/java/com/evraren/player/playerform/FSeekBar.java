/*
 * Draws a TV-style seek bar itself. It shows a pre-rendered track, a state or seek-direction icon
 * in the left margin, a stretched fill, a thumb, a time bubble above the thumb and the total time
 * after the track, and it reads progress as milliseconds. A touch drag stores a target from the x
 * position in mseekprogress, and the forwarding listener installed in the constructor applies it
 * when tracking stops. A key seek begins with toSeekStart: a Timer posts to a Handler that steps
 * progress on the UI thread, key-ups change the speed or direction, and back cancels. While either
 * kind of seek runs, setProgressP ignores playback updates.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evraren.player.R;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FSeekBar extends SeekBar{
	static int OFF_W= 120;
	/**
	 * Outer listener called by the forwarding listener; register it with
	 * setOnSeekBarChangeListenerFone, because setOnSeekBarChangeListener would replace the
	 * forwarding one.
	 */
	OnSeekBarChangeListener seekBarChangeListener;
	/**
	 * Thumb position: onDraw sets only left and top, and ACTION_DOWN fills in right and bottom
	 * from the thumb bitmap before hit testing.
	 */
	Rect mRectPoint=new Rect();
	
	int text_color= 0xfffbfcfd;
	boolean mbLiveStream= false;
	public void setLiveStream(boolean yesLive){
		this.mbLiveStream= yesLive;
	}
	public FSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before this body, so the design values 250 and 1420 are already
		// set here and get scaled to the screen.
		LEFT_MARGIN= UIUtil.getDesignWidth(LEFT_MARGIN);
		PROGRESS_WIDTH= UIUtil.getDesignWidth(PROGRESS_WIDTH);
		Bitmap bitback= BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_play_progressbar_bg);
		Bitmap bitprogress= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar);
		bit_pause= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_pause);
		bit_play= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_broadcast);
		bit_forward= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_speed);
		bit_forback= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_retreat);
		bit_forward2= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_speed2);
		bit_forback2= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_retreat2);
		bit_forward3= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_speed3);
		bit_forback3= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progressbar_retreat3);
		bit_point= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_play_progresspnt);
		bit_showtime_bg= BitmapFactory.decodeResource(this.getResources(),R.drawable. tv_timeshow_bg);
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, text_size, getResources().getDisplayMetrics());
		m_textheight_20=  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		paint.setColor(text_color);
		// With a zero key increment the base SeekBar moves nothing on arrow keys; key seeking goes
		// through the timer instead.
		setKeyProgressIncrement(0);
		PROGRESS_HEIGHT= bitback.getHeight();
		Rect rect= new Rect(0,0,PROGRESS_WIDTH,bitback.getHeight());
		byte[] chunk=  bitback.getNinePatchChunk();
		bit_back= new NinePatchDrawable(bitback, chunk,null,null);
		bit_back.setBounds(rect);
      
		chunk=  bitprogress.getNinePatchChunk();
		bit_progress= new NinePatchDrawable(bitprogress, chunk,null,null);
		
		output_bitmap_bit_back = Bitmap.createBitmap(PROGRESS_WIDTH, PROGRESS_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvass = new Canvas(output_bitmap_bit_back);
		bit_back.draw(canvass);
		
		
		
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			boolean user;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				L.i("tianjh","mSeekBar onStopTrackingTouch "+user+" seek to "+seekBar.getProgress());
				// Replaces the position the base class tracked with the target from the last touch
				// x, before the outer listener sees the bar.
				seekBar.setProgress(mseekprogress);
				mtrackMoveSession= false;
				if (seekBarChangeListener!=null)
					seekBarChangeListener.onStopTrackingTouch(seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mtrackMoveSession= true;
				
				L.i("tianjh","mSeekBar onStartTrackingTouch ");
				if (seekBarChangeListener!=null)
					seekBarChangeListener.onStartTrackingTouch(seekBar);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if (seekBarChangeListener!=null)
					seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
				
			}
		});
	}
	
	Paint paint;
	int text_size= 30;
	int m_textheight;
	int m_textheight_20;
	static final int SEEK_LEFT= -1;
	static final int SEEK_RIGHT= 1;
	int LEFT_MARGIN= 250;
	int PROGRESS_WIDTH= 1420;
	NinePatchDrawable bit_back, bit_progress; 
	Bitmap output_bitmap_bit_back;
	
	Bitmap bit_pause, bit_play, bit_forward, bit_forback, bit_forward2, bit_forback2,bit_forward3, bit_forback3,bit_point,bit_showtime_bg;
	
	
	int progress_starty= 0;
	int mSeekState= 0;
	
	/**
	 * Step per timer tick in progress milliseconds; key presses cycle it through 10000, 30000 and
	 * 60000.
	 */
	private int m_seekSpeed=10000;
	
	int mState;

	/**
	 * While seeking, picks the left or right arrow variant by speed: 10000 gives the first, 30000
	 * the second and any other speed the third. During a touch drag mSeekState is 0, so the
	 * right-hand set is used.
	 */
	private Bitmap getIcon() {
		return isSeeking()? (mSeekState==SEEK_LEFT?(m_seekSpeed==10000?bit_forback:(m_seekSpeed==30000?bit_forback2:bit_forback3)):(m_seekSpeed==10000?bit_forward:(m_seekSpeed==30000?bit_forward2:bit_forward3))):
				(mState== 1||mState== 2?bit_pause:(mState==3?bit_play:
					bit_pause));
	}
	
	int PROGRESS_HEIGHT;
	@Override
	protected void onDraw(Canvas canvas) {
		// Fixed at three quarters of the view height on the first draw and kept after that; the
		// touch hit tests use it too, so it is 0 before the first draw.
		if (progress_starty==0)
			progress_starty= getHeight()*3/4;
		
		canvas.drawBitmap(output_bitmap_bit_back, LEFT_MARGIN, progress_starty, paint);
		
		Bitmap icon= getIcon();
		int p_h= UIUtil.getDesignHeight(icon.getHeight());
		int p_w= UIUtil.getDesignWidth(icon.getWidth());
		
		int p_l= (LEFT_MARGIN-p_w)/2;
		int p_t= progress_starty-p_h/2;
		Rect tmp_rect= new Rect(p_l,p_t,p_l+p_w,p_t+p_h);
		canvas.drawBitmap(icon, null, tmp_rect, paint);
		
		int progress= getProgress();
		int max= getMax();
		// The fill, thumb and times need a positive position, a length over one second and a
		// non-live stream.
		if (progress>0&&max>1000&&!mbLiveStream){
			if (progress>max)
				progress= max;
			// Example with the design values: width 1420, progress 30000 and max 120000 give 355
			// pixels; the minimum of 1 keeps createBitmap from getting a zero width.
			float width_progress= PROGRESS_WIDTH*((float)progress/max);
			if (width_progress<1){
				width_progress= 1;
			}
			bit_progress.setBounds(0, 0, (int)(width_progress), PROGRESS_HEIGHT);
			Bitmap output_bitmap = Bitmap.createBitmap((int)width_progress, PROGRESS_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvass = new Canvas(output_bitmap);
			bit_progress.draw(canvass);
			canvas.drawBitmap(output_bitmap,  LEFT_MARGIN, progress_starty, paint);
			output_bitmap.recycle();
			
			mRectPoint.left= (int) (LEFT_MARGIN+width_progress-bit_point.getWidth()/2);
			mRectPoint.top= progress_starty-(bit_point.getHeight()-PROGRESS_HEIGHT)/2;
			canvas.drawBitmap(bit_point, mRectPoint.left, mRectPoint.top, paint);
			
			
			
			
			tmp_rect.left= LEFT_MARGIN+(int)width_progress-bit_showtime_bg.getWidth()/2;
			tmp_rect.top= progress_starty-(bit_point.getHeight()-PROGRESS_HEIGHT)/2-bit_showtime_bg.getHeight();
			tmp_rect.bottom= tmp_rect.top+bit_showtime_bg.getHeight();
			tmp_rect.right= tmp_rect.left+ bit_showtime_bg.getWidth();
			canvas.drawBitmap(bit_showtime_bg, tmp_rect.left,tmp_rect.top, paint);
			
			String p_time= getTime(getProgress());
			paint.setTextSize(m_textheight);
			drawRectText(p_time, canvas, tmp_rect);
			
			String max_time= getTime(getMax());
			// Total time goes in the space from the end of the track to the view's right edge, in
			// a 60-pixel band centered half a track height above the track's top.
			tmp_rect.left= LEFT_MARGIN+PROGRESS_WIDTH;
			tmp_rect.right= getWidth();
			tmp_rect.top= progress_starty-PROGRESS_HEIGHT/2-30;
			tmp_rect.bottom= tmp_rect.top+60;
			drawRectText(max_time, canvas, tmp_rect);
		}
	}
	
	/**
	 * Centers text in r. If the text is too wide, breakText counts how many characters fit and
	 * start trims both ends evenly, so "12:34" with room for three characters draws "2:3".
	 */
	private void drawRectText(String text,Canvas canvas,Rect r){
		//按照r这个矩形范围居中画上文字  
        paint.setTextAlign(Paint.Align.CENTER);
        //获取r这个矩形的宽度  
        int width = r.width() ;  
        //获取包围文字的矩形  
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);  
        //获取字符串截取个数  
        int numOfChars = paint.breakText(text, true, width, null);  
        int start = (text.length() - numOfChars) / 2;  
        canvas.drawText(text, start, start + numOfChars,  
                r.exactCenterX(), r.exactCenterY() + (textBounds.bottom - textBounds.top) / 2, paint);  
	}
	
	/**
	 * Formats milliseconds as minutes and two-digit seconds with no hour field: 3725000 gives
	 * total 3725, second 5, min 62 and "62:05".
	 */
	private String getTime(int ms){
		int total= ms/1000;
		int second= total%60;
		int min= total/60;
		return ""+min+":"+(second>9?second:("0"+second));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		L.i("FSeekBar onKeyUp "+keyCode+" isSeeking:"+isSeeking());
		// During a seek, a key-up in the current direction steps the speed, the other direction
		// reverses and resets the speed to 10000, center and enter are left to the caller, and
		// back cancels without notifying.
		if (isSeeking())
		{
			if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if (this.mSeekState==SEEK_LEFT){
					changeSpeed();
				}else{
					mSeekState= SEEK_LEFT;
					m_seekSpeed=10000;
					
				}
				return true;
			}else if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if (this.mSeekState==SEEK_RIGHT){
					changeSpeed();
				}else{
					mSeekState= SEEK_RIGHT;
					m_seekSpeed=10000;
				}
				return true;
			}else if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER)
			{
				return false;
			} else if (keyCode== KeyEvent.KEYCODE_BACK){
				this.toCancelSeek();
				return true;
			}
		}else {
			if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
				return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	public void setOnSeekBarChangeListenerFone(OnSeekBarChangeListener listener) {
		this.seekBarChangeListener= listener;
	}
	

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Posts invalidate through the view's handler so the redraw runs on the UI thread; while the
	 * view is detached the handler is null, and the stored state only shows at the next draw.
	 */
	public void setPlayerState(int state) {
		mState= state;
		if (this.getHandler()!=null)
		{
			this.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					invalidate();
				}
			});
		}
	}
	
	Timer mSeekTimer;
	
	private void changeSpeed(){
		if (m_seekSpeed==10000){
			m_seekSpeed= 30000;
		}else if (m_seekSpeed==30000){
			m_seekSpeed= 60000;
		}else if (m_seekSpeed==60000){
			m_seekSpeed= 10000;
		}
	}
	
	public void toSeekStart(boolean left)
	{
		m_seekSpeed=10000;
		mSeekState= left?SEEK_LEFT:SEEK_RIGHT;
		toStartSeekTimer();
	}

	private void toStartSeekTimer() {
		// Cancels any earlier timer so only one ticks at a time; the first tick fires at once,
		// then one every 300 ms.
		if (mSeekTimer!=null)
			mSeekTimer.cancel();
		mSeekTimer= new Timer();
		mSeekTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				toSeek();
			}
		}, 0, 300);
	}
	
	public void setProgressP(int progress){
		if (!isSeeking())
			super.setProgress(progress);
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the view. Each
	 * message adds m_seekSpeed times mSeekState; SeekBar clamps the sum to 0..max, and reaching
	 * either end resets it to 0. For example, 5000 with a left step of 10000 becomes 0.
	 */
	Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			setProgress(getProgress()+m_seekSpeed*mSeekState);
			if (getProgress()>=getMax()||getProgress()<=0){
				setProgress(0);
			}
			invalidate();
		};
	};
	
	private void toSeek(){
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * With neednotify, the outer listener's onStopTrackingTouch gets this bar, whose progress
	 * holds the position the timer reached.
	 */
	public void toStopSeek(boolean neednotify){
		if (mSeekTimer!=null)
			mSeekTimer.cancel();
		if (seekBarChangeListener!=null&&neednotify)
			seekBarChangeListener.onStopTrackingTouch(this);
		mSeekState= 0;
	}
	
	/**
	 * Ends a key seek without notifying, so the reached position is not handed on; the back key
	 * and a new touch use it.
	 */
	private void toCancelSeek()
	{
		if (mSeekTimer!=null)
			mSeekTimer.cancel();
		mSeekState= 0;
	}
	
	private boolean mtrackMoveSession= false;
	
	public boolean isSeeking()
	{
		return mtrackMoveSession? mtrackMoveSession:mSeekState!=0;
	}
	
	/**
	 * Target from the touch x is (x - LEFT_MARGIN) * max / PROGRESS_WIDTH; margin 250, width 1420,
	 * max 142000 and x 960 give 71000.
	 */
	int mseekprogress;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchx,touchy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			if (mSeekState!=0)
				toCancelSeek();
			Rect rectPoint=mRectPoint;
			rectPoint.bottom=rectPoint.top+  bit_point.getHeight();
			rectPoint.right= rectPoint.left +bit_point.getWidth();
			touchx=(int) event.getX();
			touchy= (int) event.getY();
			// A refused down ends the whole gesture, since no later events follow it.
			if (touchx < LEFT_MARGIN ||touchx > LEFT_MARGIN+PROGRESS_WIDTH )
				return false;
			L.i("tianjh"," ACTION_DOWN check x:"+touchx+" y:"+touchy);
			if (touchx >= LEFT_MARGIN &&touchx <= LEFT_MARGIN+PROGRESS_WIDTH&&touchy>=progress_starty&&touchy<=progress_starty+PROGRESS_HEIGHT)
			{
				return super.onTouchEvent(event);
			}
			if (rectPoint.contains(touchx, touchy))
			{
				return super.onTouchEvent(event);
			}else
			{
				L.i("tianjh"," ACTION_DOWN return false");
				return false;
			}	
		}
		case MotionEvent.ACTION_UP:
		{
			touchx=(int) event.getX();
			touchy= (int) event.getY();
			L.i("tianjh"," ACTION_UP check x:"+touchx+" y:"+touchy);
			// A release outside the track's x range is refused only when no drag runs; a drag ends
			// wherever the finger lifts.
			if (!mtrackMoveSession&&(touchx < LEFT_MARGIN ||touchx > LEFT_MARGIN+PROGRESS_WIDTH ))
					return false;
			if (touchx >= LEFT_MARGIN &&touchx <= LEFT_MARGIN+PROGRESS_WIDTH&&touchy>=progress_starty&&touchy<=progress_starty+PROGRESS_HEIGHT)
			{
				
				L.i("tianjh"," ACTION_UP x:"+touchx+" y:"+touchy);
				
				// Set before the base class ends tracking, so the forwarding onStopTrackingTouch
				// applies this value.
				mseekprogress= (int) ((float)(touchx-LEFT_MARGIN)*getMax()/PROGRESS_WIDTH);
				
				
				return super.onTouchEvent(event);
			}else if (mtrackMoveSession)
			{
				mtrackMoveSession= false;
				L.i("tianjh"," ACTION_UP mtrackMoveSession x:"+touchx+" y:"+touchy);
				// Here x may lie outside the track, which gives a target below 0 or above max that
				// setProgress clamps.
				mseekprogress= (int) ((float)(touchx-LEFT_MARGIN)*getMax()/PROGRESS_WIDTH);
				return super.onTouchEvent(event);
			}else
			{
				L.i("tianjh"," ACTION_UP return false");
			}	
		}
		break;

		case MotionEvent.ACTION_MOVE:
		{
			mtrackMoveSession=true;
			touchx=(int) event.getX();
			mseekprogress= (int) ((float)(touchx-LEFT_MARGIN)*getMax()/PROGRESS_WIDTH);
			L.i("tianjh"," ACTION_MOVE");
			boolean rval= super.onTouchEvent(event);
			// After the base class handles the move, the position is overwritten with this bar's
			// own mapping from the drawn track.
			this.setProgress(mseekprogress);
			return rval;
		}
		case MotionEvent.ACTION_CANCEL:
			mtrackMoveSession=false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
