/*
 * A full-screen video player form. onPush resets playback fields and registers a surface callback.
 * When the surface is created, that callback builds a FonePlayer and opens currentMediaInfo.url.
 * The player then reports through onPlayerMessage: ready-to-seek sizes the surface, sets the seek
 * bar range and plays; position messages drive the seek bar and subtitle text; end-of-file steps
 * through a segment list; open and hardware errors change decoder mode. Changing 3D, speed, audio
 * channel or subtitle can tear the player down and rebuild it in mode 0 or mode 2 by showing the
 * surface again. DLNA requests read and change the same fields through onMessage.
 */
package com.evraren.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evraren.player.bean.DlnaData;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.playerform.FSeekBar;
import com.evraren.player.playerform.FVolume;
import com.evraren.player.playerform.FunList;
import com.evraren.player.playerform.SubtitleView;
import com.evraren.player.service.AirPlayRenderPlayerIface;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.LoadingPW;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each FonePlayer created here gets this form as its listener. The listener is cleared before
 * every stop and release, so that player no longer reports here.
 */
@FormT(type=FormType.ONLY_TOP)
public class FormPlayerVideo extends Form implements FonePlayer.OnMessageListener{

	private static final String TAG = "FormPlayerVideo";
	
	/**
	 * Null until onCreate inflates the layout.
	 */
	public View getView() {
		return mView;
	}

	/* 播放状态: 1-播放, 2-加载中, 3-暂停, 4-停止 */
	private int mPlayerState = -1;

	/**
	 * Set on ready-to-seek from currentMediaInfo.lDuration and returned to DLNA duration queries.
	 */
	private int mDuration = 0;// 视频总时长
	/**
	 * Updated from position messages and includes earlier segments for a list. DLNA queries and
	 * the left/right seek check read it.
	 */
	private int mCurrentPos = 0; // 当前播放时间

	/**
	 * Holds the aspect and size choices that toUpdateSurfaceSize applies.
	 */
	private PlayerInfo mPlayerInfo = new PlayerInfo();

	/**
	 * Replaced on every mode switch, reopen or segment change. It is null after onPop and after
	 * changeCurPlayerSoftware until surfaceCreated builds the next one.
	 */
	private FonePlayer mPlayer;
	// 0-软解mode,1-硬解mode,2-系统播放器
	private int mCurPlayer = 2; // 标识当前播放器

	private FSeekBar mSeekBar;
	private View mView;
	private SurfaceView mSurface;
	private FunList mFunList;
	/**
	 * Prefix for the buffering percentage shown in the loading popup.
	 */
	private String mWaitingStr;
	private boolean mIs3DMode = false;
	/**
	 * Passed to set_play_rate. A value of 1 is one of the conditions in ifChangeBacktohard.
	 */
	private int mSpeed = 1;
	/**
	 * Channel 0 is one of the conditions for returning to mode 2.
	 */
	private int mAudioChannelId = 0;
	/**
	 * Set in onCreate. When true, toStartPlayer always starts in mode 0.
	 */
	public boolean mbUseSoftPlayerFirst = false;
	/**
	 * Allows a return to mode 2. Cleared when mode 2 fails to open, and also for soft-first media.
	 */
	private boolean needChangeToHard = true;
	
	/**
	 * Both flags feed ifChangeBacktohard. The internal flag is probed only in mode 2; the external
	 * flag is set only for local files.
	 */
	private boolean mbHasInternalSubtitle = false;
	private boolean mbHasExternalSubtitle = false;
	private SubtitleView mSubtitle;
	private LinearLayout mTitleTopText;
	/**
	 * Row count used to divide mBtnList's height when placing mFunList next to a button.
	 */
	private int mButtonCount = 5;
	
	private ListView mBtnList; 

	/**
	 * Cast from the onCreate value. Its url, long_pos, listStartIndex and llistStartPos are
	 * rewritten as playback moves between segments.
	 */
	private MediaInfo currentMediaInfo;

	/**
	 * Set in surfaceCreated and null before the first callback. FonePlayer modes need it for
	 * setSurface.
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Zero means unknown, and toUpdateSurfaceSize then falls back to 16:9.
	 */
	public int mVideoWidth, mVideoHeight;
	/**
	 * Key under which saveSeekProgress stores the position; it is set by loadFile.
	 */
	private String currentPlayPath;

	/**
	 * 防止视频在播放不完全情况下。进行拖动视频
	 */
	private boolean mReadToPlay = false;
	/**
	 * Case-insensitive substring match against Build.DEVICE, so "ideatv_s52" matches any device
	 * name containing it.
	 */
	private static boolean checkMake(String sName){
		String sMake = Build.DEVICE.toLowerCase();
		if(sMake!=null&&sMake.toLowerCase().contains(sName.toLowerCase())){
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Context context, Object value) {
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(
					R.layout.form_player_video, null);
		}
		currentMediaInfo = (MediaInfo) value;
		// Media whose URL lacks ":9999" and that is not a local file starts in software mode 0,
		// and returning to mode 2 is disabled for it. Anything else starts in the default mode 2.
		if (!currentMediaInfo.url.contains(":9999") && !(currentMediaInfo.type ==  RenderPlayerIface.TYPE_RENDER_LOCALFILE)){
			mbUseSoftPlayerFirst = true;
			needChangeToHard = false;
			L.i("FormPlayerVideo onCreate mbUseSoftPlayerFirst true!");
		} else {
			mbUseSoftPlayerFirst = false;
			needChangeToHard = true;
			L.i("FormPlayerVideo onCreate mbUseSoftPlayerFirst false!");
		}
		if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE){
			FoneUtility.saveReportKeyAndValue("localplay");
		}else if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_DLNA){
			FoneUtility.saveReportKeyAndValue("aironeplay");
		}

		mBtnList = (ListView) mView.findViewById(R.id.player_btn_list);
		mFunList = (FunList) mView.findViewById(R.id.player_funs_list);

		context.getResources()
				.getStringArray(R.array.player_btns);
		// The row id becomes the button index. A click passes user=true, so index 0 saves progress
		// and leaves the form.
		mBtnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onBtnClick((int) id, true);
			}
		});

		// mFunId is kept so that ready-to-seek can re-apply an audio or subtitle choice to a
		// player built later.
		mFunList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFunId = (int) id;
				onFunClick(mFunId);
			}
		});
		// Focus moves from the D-pad arrive with user=false. They only hide the fun list and
		// refill it, and index 0 does nothing.
		mBtnList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onBtnClick((int) id, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSeekBar = (FSeekBar) mView.findViewById(R.id.player_seekbar);
		// The range stays 0 until ready-to-seek supplies the duration.
		mSeekBar.setMax(0);

		// Seeking happens only when a drag ends. mTrackingTouch stops the auto-hide handler from
		// hiding the bar mid-drag.
		mSeekBar.setOnSeekBarChangeListenerFone(new SeekBar.OnSeekBarChangeListener() {
			boolean user;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				L.i("mSeekBar onStopTrackingTouch " + user + " seek to "
						+ seekBar.getProgress());
				if (mPlayer != null) {
					seekTo(seekBar.getProgress());
				}
				user = false;
				mTrackingTouch = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mTrackingTouch = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				user = fromUser;
			}
		});

		mSurface = (SurfaceView) mView.findViewById(R.id.surfaceView1);
		mSurface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap acts like D-pad center: it shows the seek bar and toggles pause or play.
				onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null);
			}
		});

		mWaitingStr = context.getResources().getString(R.string.waiting);

		mSubtitle = (SubtitleView) mView.findViewById(R.id.player_subtitle);

		mTitleTopText = (LinearLayout) mView.findViewById(R.id.player_texttoptitle);

		// Controls start visible, and onTimer schedules their first auto-hide.
		toShowSeekBar(true);

		onTimer(); // 监听用户鼠标动作,控制播放器各按钮显示或隐藏
	}

	/**
	 * For a segment list, the whole-list progress is mapped to a segment by subtracting each
	 * segment's time until the remainder turns negative. With times 60000 and 60000, progress
	 * 90000 gives segment 1 with offset 30000. Progress 60000 also lands in segment 1, at offset
	 * 0. If the target segment is the one already playing, the player only seeks. Otherwise the
	 * segment start, offset and index are stored and the segment is reopened. If no remainder goes
	 * negative, the last index is kept along with the remainder before its subtraction.
	 */
	private void seekTo(int nprogress) {
		if(currentMediaInfo != null){
			if (currentMediaInfo.urllist != null){
				long checklast = nprogress;
				int checkfrag = 0;
				long tmplast = 0;
				for (int i = 0; i < currentMediaInfo.urllist.size(); i++){
					checkfrag = i;
					tmplast = checklast;
					checklast = checklast - currentMediaInfo.urllist.get(i).time;
					if (checklast < 0){ 
						checkfrag = i;
						break;
					}
				}
				//List的播放不需要重新open新的视频
				if (checkfrag == currentMediaInfo.listStartIndex){
					mPlayer.seekTo((int)tmplast);
					return;
				}else{
					currentMediaInfo.llistStartPos = nprogress - tmplast;
					currentMediaInfo.long_pos = tmplast;
					currentMediaInfo.listStartIndex = checkfrag;
					ListPlayFromIndex();
				}
			}else{
				mPlayer.seekTo(nprogress);
			}
		}
	}
	
	/**
	 * Opens the segment at listStartIndex and returns true. It returns false when there is no list
	 * or the index is past the end, and the end-of-file handler then stops playback. The start
	 * offset in long_pos is applied later, on ready-to-play.
	 */
	private boolean ListPlayFromIndex(){
		boolean bRet = false;
		if (currentMediaInfo.urllist != null){
			if (currentMediaInfo.listStartIndex > (currentMediaInfo.urllist.size() - 1)){
				L.i(TAG, "ListPlayFromIndex play all over!");
			}else{
				LoadingPW.show(mView,  new LoadingPW.OnDismissDo() {
					@Override
					public void onDismiss(boolean user) { }
				});
				currentMediaInfo.url = currentMediaInfo.urllist.get(currentMediaInfo.listStartIndex).url;
				L.i(TAG, "ListPlayFromIndex play url=" + currentMediaInfo.url + " with startpos=" + currentMediaInfo.long_pos);
				// Modes 0 and 1 get a fresh FonePlayer on the surface that already exists. Mode 2
				// reuses its instance after stop, and loadFile's AndroidPlayer surface setup stays
				// in place.
				if(mCurPlayer != 2){
					mPlayer.setOnMessageListener(null);
					mPlayer.stop();
					mPlayer.close();
					mPlayer.release();
					mPlayer = null;
					mPlayer = new FonePlayer(getWidth() , getHeight(), mCurPlayer);
					mPlayer.setOnMessageListener(FormPlayerVideo.this);
					mPlayer.setSurface(mSurfaceHolder.getSurface());
					mPlayer.set3DMode(mIs3DMode);
				}else{
					mPlayer.stop();
				}
				mPlayer.open(currentMediaInfo.url);
				playAndroidPlayer_init();
				bRet = true;
			}
		}
		return bRet;
	}

	protected int mFunId;
	private int mBtnIndex;

	/**
	 * Id 0 enables 3D. In mode 2 it sets the flag before switching to mode 0, because
	 * toStartPlayer calls set3DMode(mIs3DMode) on the new player. Id 1 disables 3D and returns to
	 * mode 2 if ifChangeBacktohard allows it.
	 */
	private void changeCurPlayer3DSwitch(int id){
		L.i(TAG, "changeCurPlayerSwitch()...id=" + id + "--mCurPlayer=" + mCurPlayer);
		if(id == 0){
			if(!mIs3DMode){
				if(mCurPlayer == 2){
					mIs3DMode = true;
					changeCurPlayerSoftware(true);
					FoneUtility.saveReportKeyAndValue("3dplay");
				}else{
					set3DMode(true);
					FoneUtility.saveReportKeyAndValue("3dplay");
				}
			}
		}else if(id == 1){
			if(mIs3DMode){
				set3DMode(false);
				if(ifChangeBacktohard()){
					changeCurPlayerSoftware(false);
				}
			}
		}
		
	}

	private void ChangeSurfacePer(int id){
		// Recomputes the layout only when the choice actually changes.
		if (mPlayerInfo.ui_per != id) {
			mPlayerInfo.ui_per = id;
			toUpdateSurfaceSize();
			FoneUtility.saveReportKeyAndValue("scaleplay");
		}
	}
	
	private void ChangeSurfaceSize(int id){
		// Same change check as ChangeSurfacePer, but for the size percentage.
		if (mPlayerInfo.ui_size != id) {
			mPlayerInfo.ui_size = id;
			toUpdateSurfaceSize();
			FoneUtility.saveReportKeyAndValue("sizeplay");
		}
	}
	
	/**
	 * Channel 0 may return to mode 2. Any other channel forces mode 0. Right after a switch
	 * mPlayer is null, so the channel reaches the new player through the ready-to-seek handler,
	 * which reads mBtnIndex 3 and mFunId.
	 */
	private void ChangeAudioChannel(int id){
		if(id != mAudioChannelId){
			mAudioChannelId = id;
			if(id == 0 && ifChangeBacktohard()){
				changeCurPlayerSoftware(false);
			}else{
				if(mCurPlayer == 2){
					changeCurPlayerSoftware(true);
				}
				
				if(mPlayer != null){
					if(id != mPlayer.get_cur_audio_channel()){
						mPlayer.set_cur_audio_channel(id); 
						FoneUtility.saveReportKeyAndValue("trackplay");
					}
				}
			}
		}
	}
	
	/**
	 * True only when return is allowed, speed is 1, channel is 0 and 3D is off, and there is
	 * either an external subtitle file or no internal subtitle. Internal subtitles with no
	 * external file keep playback in mode 0.
	 */
	private boolean ifChangeBacktohard(){
		L.e("ifChangeBacktohard mbHasExternalSubtitle:"+mbHasExternalSubtitle+" needChangeToHard:"+needChangeToHard+" mSpeed:"+mSpeed+" mAudioChannelId:"+mAudioChannelId+" mIs3DMode:"+mIs3DMode);
		if((mbHasExternalSubtitle && needChangeToHard && mSpeed == 1 && mAudioChannelId == 0 && !mIs3DMode)
				|| (!mbHasInternalSubtitle && needChangeToHard && mSpeed == 1 && mAudioChannelId == 0 && !mIs3DMode)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The rate is applied between pause and play on the current player. Speed 1 can return to mode
	 * 2.
	 */
	private void ChangePlaySpeed(int id) {
		L.i(TAG, "onFunClick()...case=5-->needChangeToHard=" + needChangeToHard);
		if (mSpeed != id) {
			mSpeed = id;
			if (id == 1 && ifChangeBacktohard()) {
				changeCurPlayerSoftware(false);
			}else {
				if (mCurPlayer == 2) {
					changeCurPlayerSoftware(true);
				}
				if (mPlayer != null) {
					mPlayer.pause();
					mPlayer.set_play_rate(id);
					mPlayer.play();
					FoneUtility.saveReportKeyAndValue("multipleplay");
				}
			}
		}
	}

	/**
	 * A subtitle choice always moves mode 2 to mode 0, and nothing here switches back. After a
	 * switch, ready-to-seek applies mFunId.
	 */
	private void ChangePlaySubtitle(int id){
		if(mCurPlayer == 2){
			changeCurPlayerSoftware(true);
		}
		if(mPlayer != null){
			if(id != mPlayer.get_cur_sub_channel()){
				mPlayer.set_cur_sub_channel(id);
				FoneUtility.saveReportKeyAndValue("subtitleplay");
			}
		}
	}
	
	/**
	 * Dispatches on the button last clicked or focused. Ids 1 to 4 select aspect, size, audio or
	 * subtitle; other indexes only hide the list.
	 */
	protected void onFunClick(int id) {
		L.i(TAG, "onFunClick()...mFunId=" + id + "--mBtnIndex="+mBtnIndex+"--mCurPlayer="+mCurPlayer);
		switch (mBtnIndex) {
		case 1:
			ChangeSurfacePer(id);
			break;
		case 2:
			ChangeSurfaceSize(id);
			break;
		case 3:
			ChangeAudioChannel(id);
			break;
		case 4:
			ChangePlaySubtitle(id);
			break;
		default:
			break;
		}
		mFunList.setVisibility(View.INVISIBLE);

	}

	/**
	 * Fits the chosen height/width ratio inside the screen, scales it by the size factor, and
	 * centers it with equal margins. On a 1920x1080 screen with 4:3 at 75%, 1920*0.75 = 1440 is
	 * not below 1080, so the fitted size is 1440x1080. Scaling gives 1080x810, with margins of 420
	 * on the left and right and 135 on the top and bottom.
	 */
	private void toUpdateSurfaceSize() {
		RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mSurface
				.getLayoutParams();

		int m_w = getWidth();
		int m_h = getHeight();
		float fsize = mPlayerInfo.getSize();
		float per;
		if (mPlayerInfo.ui_per == 0) {
			if(mVideoHeight == 0 || mVideoWidth ==0)
			{
				/**
				 *  赋初始值
				 */
				per = 9f / 16;
			}
			else
			{
				per = mVideoHeight * 1f / mVideoWidth;
			}
		} else if (mPlayerInfo.ui_per == 1) {
			per = 3f / 4;
		} else {
			per = 9f / 16;
		}

		int r_w, r_h;

		if(m_w * per < m_h){
			r_w = m_w;
			r_h = Math.round(m_w * per);
		}else{
			r_w = (int) Math.floor(m_h * 1f / per);
			r_h = m_h;
		}
		
		r_w = Math.round(r_w * fsize);
		r_h = Math.round(r_h * fsize);

		int off_w = ((m_w - r_w) / 2);
		int off_h = ((m_h - r_h) / 2);

		rlp.leftMargin = off_w;
		rlp.topMargin = off_h;

		rlp.rightMargin = off_w;
		rlp.bottomMargin = off_h;

		mSurface.setLayoutParams(rlp);
	}
	
	/**
	 * Only DLNA media without ":9999" in its URL is recorded, together with its title.
	 */
	private void saveAirOneProgress(){
		if(currentMediaInfo != null){
			if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_DLNA && !currentMediaInfo.url.contains(":9999")){
				L.i(TAG, "saveAirOneProgress()...url=" + currentMediaInfo.url + " pos=" + mSeekBar.getProgress());
				Util.saveAironeRecord(currentMediaInfo.url, mSeekBar.getProgress(), currentMediaInfo.sPlayTitle, Enums.MEDIA.VIDEO);
			}
		}
	}

	/**
	 * Index 0 with user=true saves progress and leaves. Indexes 1 to 4 fill mFunList with the
	 * current choice highlighted. In mode 2, audio highlights entry 0 and subtitles highlight
	 * none.
	 */
	private void onBtnClick(int index, boolean user) {
		this.mBtnIndex = index;
		String[] funs = null;

		if (!user) {
			mFunList.setVisibility(View.INVISIBLE);
		}

		switch (index) {
		case 0:// 返回
			if (user) {
                saveSeekProgress();
                sendMessage(Event.REQ_FORM_BACK, null);
				return;
			}
			break;
		case 1:
			funs = mView.getResources().getStringArray(R.array.player_btn_per);
			mFunList.setFuns(funs, mPlayerInfo.ui_per);
			break;
		case 2:
			funs = mView.getResources()
					.getStringArray(R.array.player_btn_size);
			mFunList.setFuns(funs, mPlayerInfo.ui_size);
			break;
		case 3:
			int audio_count = mPlayer.get_audio_channel_count();
			// With no audio channels, the list is not shown and a delayed toast explains why.
			if(audio_count <= 0)
			{
				showUnsuportTips(R.string.player_noaudiochannel);
				return ;
			}
			funs = new String[audio_count];
			for(int i = 0; i<audio_count; i++){
				funs[i] = mPlayer.get_audio_channel_desc(i);
			}
			if(mCurPlayer == 2)
			{
				mFunList.setFuns(funs, 0);
			}else 
			{
				mFunList.setFuns(funs, mPlayer.get_cur_audio_channel());
			}
			break;
		case 4:
			int sub_count = mPlayer.get_sub_channel_count();
			// Only a negative count is rejected. A count of 0 opens an empty list.
			if(sub_count < 0)
			{
				showUnsuportTips(R.string.player_nosub);
				return;
			}
			funs = new String[sub_count];
			for(int i = 0; i<sub_count; i++){
				funs[i] = mPlayer.get_sub_channel_desc(i);
			}
			if(mCurPlayer == 2)
			{
				mFunList.setFuns(funs, -1);
			}else 
			{
				mFunList.setFuns(funs, mPlayer.get_cur_sub_channel());
			}
			break;
		default:
			break;
		}
		// The list is placed next to the button, and raised if it would run past mButtonCount
		// rows. With height 500, index 3 and 4 entries, top is 500*(3-4+1)/5 = 0. With 2 entries
		// it is 500*3/5 = 300.
		if (funs != null) {
			int top;
			if (funs.length + index > mButtonCount) {
				top = (mBtnList.getHeight() * (index - funs.length + 1) / mButtonCount);
			} else {
				top = (mBtnList.getHeight() * index / mButtonCount);
			}

			int funlistTopMargin = mBtnList.getTop() + top;

			((RelativeLayout.LayoutParams) mFunList.getLayoutParams()).topMargin = funlistTopMargin;

			mFunList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 3D is offered only in software mode 0.
	 */
	public boolean support3DMode() {
		return mCurPlayer == 0;
	}

	public boolean get3DMode() {
		return mIs3DMode;
	}

	/**
	 * Needs a non-null mPlayer.
	 */
	public void set3DMode(boolean enabled) {
		mIs3DMode = enabled;
		mPlayer.set3DMode(enabled);
	}

	@Override
	public void onPush() {
		L.i(TAG, "onPush()...");
		toInitDatas();
		if(RemoteUtil.mModule != null)
		{
			RemoteUtil.mModule.pauseRemoteMachine(true);
		}
		SurfaceHolder surfaceHolder = mSurface.getHolder();
		surfaceHolder.addCallback(mSurfaceCallback);
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, new LoadingPW.OnDismissDo() {
			public void onDismiss(boolean user) {
				if (user) {
					onBtnClick(0, true);
				}
			}
		});
		setPlayerState(2);

	}

	private void changeDecodeModeTips() {
	}

	/**
	 * Closes and releases any previous player without stopping it. When mbUseSoftPlayerFirst is
	 * true, this forces mode 0 over whatever mCurPlayer held.
	 */
	private void toStartPlayer() {
		if(mPlayer != null){
			mPlayer.close();
			mPlayer.release();
		}
		if(mbUseSoftPlayerFirst){
			mCurPlayer = 0;
		}
		L.i(TAG, "toStartPlayer()...mCurPlayer=" + mCurPlayer + "--mBtnIndex="
				+ mBtnIndex + "--mFunId=" + mFunId);
		mPlayer = new FonePlayer(getWidth(), getHeight(), mCurPlayer);
		mPlayer.setOnMessageListener(this);
		getSeekProgress();
		changeDecodeModeTips();
		set3DMode(mIs3DMode);
		
		mSeekBar.setLiveStream(currentMediaInfo.livestream);
		
		// In mode 2 the URL is probed for subtitle tracks, unless it contains ":9999". The result
		// sets mbHasInternalSubtitle for ifChangeBacktohard.
		if(mCurPlayer == 2){
			if(!currentMediaInfo.url.contains(":9999")){
				mPlayer.fone_get_subtitle_and_audioinfo(currentMediaInfo.url);
				if(mPlayer.get_sub_channel_count() > 0){
					mbHasInternalSubtitle = true;
				}else{
					mbHasInternalSubtitle = false;
				}
			}else{
				mbHasInternalSubtitle = false;
			}
			Log.v(TAG, "loadFile: mbHasInternalSubtitle="+mbHasInternalSubtitle);
		}
		
	}
	
	/**
	 * Saves the seek bar position, less the segment's start for a list, in long_pos so the new
	 * player resumes there on ready-to-play.
	 * The callback is added before the surface is shown again, so surfaceCreated runs
	 * toStartPlayer and loadFile for the new mode. Only modes 0 and 2 are set here.
	 */
	private void changeCurPlayerSoftware(boolean bsoftware) {
		L.i(TAG, "changeCurPlayerValue()...change=" + bsoftware);
		currentMediaInfo.long_pos = mSeekBar.getProgress() - (currentMediaInfo.urllist != null ? currentMediaInfo.llistStartPos : 0);
		if (mPlayer != null){
			mPlayer.setOnMessageListener(null);
			if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE){
				mPlayer.fone_media_player_lyric_subtitle_close();
			}
			mPlayer.stop();
			mPlayer.close();
			mPlayer.release();
			mPlayer = null;
		}
		mCurPlayer = bsoftware ? 0 : 2;
		mSurface.setVisibility(View.INVISIBLE);
		SurfaceHolder surfaceHolder = mSurface.getHolder();
		surfaceHolder.addCallback(mSurfaceCallback);
		sendMessage(Event.REQ_FORM_LOADDING_SHOW, new LoadingPW.OnDismissDo() {
			public void onDismiss(boolean user) {
				if (user) {
					onBtnClick(0, true);
				}
			}
		});
		setPlayerState(2);
		mSurface.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onPush so each shown media starts from zero with 3D off.
	 */
	private void toInitDatas() {
		mSpeed = 1;
		mSeekBar.setMax(0);
		mDuration = 0;
		mCurrentPos = 0;
		mReadToPlay = false; 
		mIs3DMode = false;
	}
	
	/**
	 * A local file saved at the end of the bar is stored as position 0, so it starts from the
	 * beginning next time.
	 */
	private void saveLocalVideoProgress()
	{
		if(currentMediaInfo != null)
		{
			if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE)
			{
				if(currentMediaInfo.url != null && !currentMediaInfo.url.contains(":9999"))
				{
					if(mSeekBar.getProgress() == mSeekBar.getMax())
					{
						L.i(TAG, "saveLocalVideoProgress()...url=" + currentMediaInfo.url + " pos=0");
						Util.saveLocalMediaPlayRecord(currentMediaInfo.url, 0);
					}
					else
					{
						L.i(TAG, "saveLocalVideoProgress()...url=" + currentMediaInfo.url + " pos=" + mSeekBar.getProgress());
						Util.saveLocalMediaPlayRecord(currentMediaInfo.url, mSeekBar.getProgress());
					}
				}
			}
		}
	}
	
	public void onPop() {
		// The listener is cleared before stop so teardown messages do not reach the form.
		// saveAirOneProgress runs before toResetUI so that it reads the progress before the seek
		// bar range is zeroed.
		L.i(TAG, "onStop()...firstHardWare=false");
		mSeekBar.toStopSeek(false); 
		if (mPlayer != null) {
			mPlayer.setOnMessageListener(null);
			if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE){
				mPlayer.fone_media_player_lyric_subtitle_close();
			}
			mPlayer.stop();
			mPlayer.close();
			mPlayer.release();
			mPlayer = null;
		}

		saveAirOneProgress();
		toResetUI();
		if(RemoteUtil.mModule != null)
		{
			RemoteUtil.mModule.pauseRemoteMachine(false);
		}	
		LoadingPW.hide();
		setPlayerState(4);
		mPlayerInfo.reset();
		// Mode, speed, channel and 3D go back to their defaults, so the next media starts in mode
		// 2 unless onCreate picks mode 0.
		RenderPlayerIface.mCurrentURI = null;
		mIs3DMode = false;
		mAudioChannelId = 0;
		mSpeed = 1;
		mCurPlayer = 2;
	}
	
	/**
	 * Called after the message handler has changed mCurPlayer. It rebuilds the player on the
	 * existing surface with loadFile, so no new surface callback is needed.
	 */
	private void reopenPlayer(){
		mPlayer.setOnMessageListener(null);
		if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE){
			mPlayer.fone_media_player_lyric_subtitle_close();
		}
		mPlayer.stop();
		mPlayer.close();
		mPlayer.release();
		mPlayer = null;
		mPlayer = new FonePlayer(getWidth() , getHeight(), mCurPlayer);
		mPlayer.setOnMessageListener(FormPlayerVideo.this);
		loadFile();
		FVolume.setMute(false);
		changeDecodeModeTips();
	}

	private void toResetUI() {
		mSeekBar.setMax(0);
		mFunList.setVisibility(View.INVISIBLE);
	}

	@Override
	public Object onMessage(Event event, Object value) {
		// DLNA getters return the plain fields. Stop sets state 4 only for type 1, then leaves in
		// either case.
		switch (event) {
		case REQ_DLNA:
			DlnaData dd = (DlnaData) value;
			L.e(TAG, "onMessage()...TYPE=" + dd.type + "--value="+ ((DlnaData) value).value);
			switch (dd.type) {
			case dlna_render_getplaycurtime:
				L.i("playerdbg dlna_render_getplaycurtime:"+mCurrentPos);
				return mCurrentPos;
			case dlna_render_getvideoduration:
				L.i("playerdbg dlna_render_getvideoduration:"+mDuration);
				return mDuration;
			case dlna_render_getPlayState:
				L.i("playerdbg dlna_render_getPlayState:"+mPlayerState);
				return mPlayerState;
			case dlna_render_seek:
				return toDLNASeek(Integer.parseInt(((DlnaData) value).value));
			case dlna_render_stop:
				if(currentMediaInfo.type == 1){
					setPlayerState(4);
				}
				sendMessage(Event.REQ_FORM_BACK, null);
				break;
			case dlna_render_setPlayVolume:
				// Volume arrives as a percentage and is scaled to the stream maximum. For example,
				// 50 with a maximum of 15 gives 7.
				AudioManager volumeManager = (AudioManager) FoneApplication
						.GetGlobalContext().getSystemService(
								Context.AUDIO_SERVICE);
				int max = volumeManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				int arg = Integer.parseInt(((DlnaData) value).value);
				volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg
						* max / 100, AudioManager.FLAG_SHOW_UI);
				break;
			case dlna_render_playorpause:
				toDLNAPause(((DlnaData) value).value);
				break;

			default:
				break;
			}
			break;

		case USER_INTERACTION:
			// Any interaction pushes the auto-hide back by another 4 seconds.
			onTimer(); // 监听用户鼠标动作,控制播放器底部按钮显示或隐藏
			break;

		default:
			break;
		}
		return null;
	}

	@Override
	public void onPause() {
		if (mPlayer != null) {
            saveSeekProgress();
            sendMessage(Event.REQ_FORM_BACK, null);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		L.i(TAG, "onKeyUp()...keyCode=" + keyCode);
		boolean retErr = false;
		// MENU toggles the button list. Showing it re-runs onBtnClick with user=false to refresh
		// the fun list for the focused button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mBtnList.getVisibility() == View.VISIBLE) {
				mFunList.setVisibility(View.INVISIBLE);
				mBtnList.setVisibility(View.INVISIBLE);
			} else {
				mBtnList.setVisibility(View.VISIBLE);
				onBtnClick(mBtnIndex, false);

			}
			toShowSeekBar(false);
			toShowVolume(false);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mBtnList.getVisibility() == View.VISIBLE) {
				return retErr;
			} else {
				toShowVolume(false); // 隐藏音量条
				toShowSeekBar(true);
				if(!currentMediaInfo.livestream){
					if(mDuration > 1000 && mCurrentPos > 0 && mCurrentPos <= mDuration){
						mSeekBar.toSeekStart(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
					}									
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (mBtnList.getVisibility() == View.VISIBLE) {
				return retErr;
			} else {
				// Shows the volume bar but returns false so the key is still handled elsewhere.
				toShowSeekBar(false); 
				toShowVolume(true);
				return retErr;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) 
		{
			// On devices whose name contains "ideatv_s52", ENTER is passed on untouched and only
			// DPAD_CENTER toggles playback.
			if(checkMake("ideatv_s52"))		//VIDEO 一帖通机型 再按就点击按钮事件屏蔽 
			{
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					return false;
				}
			}
			// Ends an ongoing key seek first, then toggles.
			if(mSeekBar.isSeeking())
			{
				mSeekBar.toStopSeek(true);
			}
            toShowSeekBar(true);
			toPauseOrPlay();
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// BACK closes the menu first, then hides the seek bar, and only then saves and leaves.
			// It returns false in every case.
			if (mPlayer != null) 
			{
				if (mBtnList.getVisibility() == View.VISIBLE) {
					mBtnList.setVisibility(View.INVISIBLE);
					mFunList.setVisibility(View.INVISIBLE);
				} else 
				{
					if(getSeekBarVisibility() == View.VISIBLE)
					{
						toShowSeekBar(false);
					}else
					{
                        saveSeekProgress();
                        sendMessage(Event.REQ_FORM_BACK, null);
					}
				}
			}
			return retErr;
		}

		return false;
	}

	/*
	 * 是否音量条
	 */
	private void toShowVolume(boolean show) {
		Log.v(TAG, "toShowVolume " + show);
		mView.findViewById(R.id.player_volume).setVisibility(
				show ? View.VISIBLE : View.INVISIBLE);
		if (show) {
			mView.findViewById(R.id.player_volume).requestLayout();
		}
	}

	/**
	 * Screen size from UIUtil. It is used both to construct each FonePlayer and to size the
	 * surface.
	 */
	public int getWidth() {
		return (int) (UIUtil.width);
	}

	public int getHeight() {
		return (int) (UIUtil.height);
	}

	@Override
	public boolean onPlayerMessage(FonePlayer player, final int msg, int arg1,
			int arg2) {
		Log.i(TAG, "onPlayerMessage()...msg=" + msg + "--mCurrentPos="
				+ mCurrentPos + "---mPlayerState=" + mPlayerState);

		switch (msg) {
		// Modes 0 and 1 start at long_pos when it lies inside the media duration. Type 1 is
		// excluded because its start comes from float_pos on ready-to-seek. The restart position
		// is cleared after each seek.
		case 1: // ready to play
			if(mCurPlayer != 2)
			{
				TagFoneMediaDesc desc = (TagFoneMediaDesc) mPlayer.getDesc();
				int startpos = 0;
				if(currentMediaInfo != null && currentMediaInfo.type != 1)
				{
					startpos = (int) currentMediaInfo.long_pos;
				}
				if(startpos>0 && startpos<desc.m_nMediaDuration){
					Log.v(TAG, "media start pos: " + startpos);
					mPlayer.seekTo(startpos);
					AndroidPlayer.m_lPlayReStartPos = 0;
				}
				mPlayer.start();
			}else
			{
				// Mode 2 only seeks here; play is called on ready-to-seek.
				if(mCurPlayer == 2)
				{
					long startpos = currentMediaInfo.long_pos;
					if(startpos > 0)
					{
						mPlayer.seekTo((int) startpos);
						AndroidPlayer.m_lPlayReStartPos = 0;
					}
				}
				
			}
			break;
		case 2: // open failed
			// A mode 2 open failure falls back to mode 0 once and disables any return to mode 2. A
			// failure in any other mode leaves the form.
			if(mCurPlayer == 2){
				mCurPlayer = 0;
				reopenPlayer();
				needChangeToHard = false;
				L.e("FN_PLAYER_MESSAGE_OPEN_FAILED()...needChangeToHard = false");
			}else {
				onBtnClick(0, true);
			}
			break;
		// Buffering marks state 2 and shows the popup. A user dismissal leaves the form.
		case 4: // buffering start
			setPlayerState(2);
			L.e("onPlayMessage()...FN_PLAYER_MESSAGE_BUFFERING_START");
			sendMessage(Event.REQ_FORM_LOADDING_SHOW, new LoadingPW.OnDismissDo() {
				public void onDismiss(boolean user) {
					if (user) {
						onBtnClick(0, true);
					}
				}
			});
			break;
		case 5: // buffering progress
			// arg1 is the percentage, shown as the waiting text followed by, for example, "[40%]".
			LoadingPW.setInfo(mWaitingStr + "[" + arg1 + "%]");
			break;
		case 6: // ready to seek
			if(mCurPlayer == 2){
				AndroidPlayer sysPlayer = AndroidPlayer.getInstance();
				assert player != null;
				mVideoWidth = sysPlayer.getVideoWidth();
				mVideoHeight = sysPlayer.getVideoHeight();
				
				// A duration already present in MediaInfo is kept; the player's value fills it
				// only when it is 0.
				if(currentMediaInfo.lDuration == 0) currentMediaInfo.lDuration = sysPlayer.media_get_total_playpos();
				if(currentMediaInfo.type == 1){
					// Type 1 starts at a fraction of the duration. For example, float_pos 0.25
					// with lDuration 120000 seeks to 30000.
					long startpos = (long) (currentMediaInfo.float_pos * currentMediaInfo.lDuration);
					if(startpos>0)
					{
						mPlayer.seekTo((int)startpos);
						AndroidPlayer.m_lPlayReStartPos = 0;
					}
				}
			}else{
				TagFoneMediaDesc desc = (TagFoneMediaDesc) mPlayer.getDesc();
				mVideoWidth = desc.m_nWidth;
				mVideoHeight = desc.m_nHeight;
				if(currentMediaInfo.lDuration == 0) currentMediaInfo.lDuration = desc.m_nMediaDuration;
			}
			toUpdateSurfaceSize();
			mDuration = (int) currentMediaInfo.lDuration;
			mSeekBar.setMax(mDuration);

			mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
			ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
			lp.width = getWidth();
			lp.height = getHeight();
			mSurface.setLayoutParams(lp);
			mSurface.invalidate();
			mPlayer.play();

			// Re-applies a pending audio or subtitle choice to this new player, then sets
			// mBtnIndex to -1 so it is applied only once.
			if(mBtnIndex > -1)
			{
				switch (mBtnIndex) {
				case 3:
					mPlayer.set_cur_audio_channel(mFunId);
					break;
				case 4:
					mPlayer.set_cur_sub_channel(mFunId);
					break;
				default:
					break;
				}
				this.mBtnIndex = -1;
			}
			LoadingPW.hide();
			setPlayerState(1);
			// DLNA play and pause are ignored until this is set.
			mReadToPlay = true;
			break;
		case 8: // end of file
			L.e("onPlayMessage()...FN_PLAYER_MESSAGE_END_OF_FILE");
			
			// The finished segment's time is added to the list offset before advancing, so
			// setSeekBarPos keeps showing whole-list positions.
			if(currentMediaInfo.urllist != null)
			{
				currentMediaInfo.llistStartPos += currentMediaInfo.urllist.get(currentMediaInfo.listStartIndex).time;
				currentMediaInfo.listStartIndex++;
				currentMediaInfo.long_pos = 0;
			}
			
			// With no list or no further segment, playback stops. Setting the bar to its maximum
			// makes saveSeekProgress store 0 before leaving.
			if(!ListPlayFromIndex())
			{
				setPlayerState(4);
				mSeekBar.setProgress(mSeekBar.getMax());
				onBtnClick(0, true); // 上一步
            }
			break;
		case 9: // current position
			L.i("FN_PLAYER_MESSAGE_MEDIA_CURRENT_POS arg1:" + arg1
					+ " arg2:" + arg2);
			if(!currentMediaInfo.livestream){
				
				// arg1 is the position within the current segment. It selects the external
				// subtitle line, which is blank when none exists. SubtitleView.titleStr is static
				// and shared.
				String subtext = (String) mPlayer.fone_media_player_get_lyric_subtitle(arg1);
				L.i("subtitle:"+subtext);
				if(subtext != null){
					SubtitleView.titleStr = subtext;
					mSubtitle.invalidate();
				}else{
					SubtitleView.titleStr = "";
					mSubtitle.invalidate();	
				}
				setSeekBarPos(arg1);
			}
			break;
		// A mode 1 hardware start error falls back to mode 2. Other modes ignore it.
		case 15: // hardware decoder start error
			L.e("onPlayMessage()...FN_PLAYER_MESSAGE_HW_START_ERR");
			if(mCurPlayer == 1){
				mCurPlayer = 2;
				reopenPlayer();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * The static start position is cleared first so a previous media's value is not reused. It is
	 * set only for mode 2; FonePlayer modes seek on ready-to-play instead.
	 */
	private void playAndroidPlayer_init()
	{
		AndroidPlayer.m_lPlayStartPos = 0;
		long startpos = currentMediaInfo.long_pos;
		if(startpos>0){
			Log.v(TAG, "media start pos: " + startpos);
			if(mCurPlayer == 2)
				AndroidPlayer.m_lPlayStartPos = (int) startpos;
		}
	}

	private void loadFile() { 
		String url;

		url = currentMediaInfo.url;

		// An empty URL returns before any open, so no player messages follow.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		currentPlayPath = url;
		getSeekProgress();
		Log.v(TAG, "media url: " + url);
		assert url != null;
		// Mode 2 takes the SurfaceView through AndroidPlayer. Other modes need mSurfaceHolder from
		// surfaceCreated.
		if(mCurPlayer == 2)
			AndroidPlayer.Uim_Set_Player_Surface(mSurface);
		else
			mPlayer.setSurface(mSurfaceHolder.getSurface());
		mPlayer.open(url);
		if(get3DMode())
			mPlayer.set3DMode(true);
		
		playAndroidPlayer_init();
		// For a local file, .srt, .ass and .saa next to the video are tried in that order and the
		// first found is opened. The path needs a '.', because lastIndexOf returning -1 makes
		// substring throw StringIndexOutOfBoundsException.
		if(currentMediaInfo.type == RenderPlayerIface.TYPE_RENDER_LOCALFILE){
			String checkPath = url.substring(0,url.lastIndexOf("."));
			if(new File(checkPath+".srt").exists()){
				mPlayer.fone_media_player_lyric_subtitle_open(checkPath+".srt");
				mbHasExternalSubtitle = true;
			}else if(new File(checkPath+".ass").exists()){
				mPlayer.fone_media_player_lyric_subtitle_open(checkPath+".ass");
				mbHasExternalSubtitle = true;
			}else if(new File(checkPath+".saa").exists()){
				mPlayer.fone_media_player_lyric_subtitle_open(checkPath+".saa");
				mbHasExternalSubtitle = true;
			}else{
				mbHasExternalSubtitle = false;
				mPlayer.fone_media_player_lyric_subtitle_open(null);
			}
		}
		Log.v(TAG, "loadFile: mbHasExternalSubtitle="+mbHasExternalSubtitle);
	}
	
	public int getDLNAPlayerState() {
		return mPlayerState;
	}

	public int getDuration() {
		return mDuration;
	}

	public int getCurrentPos() {
		return mCurrentPos;
	}

	/**
	 * Seeks in the current segment's own coordinates, with no list mapping, and always returns 0.
	 */
	public int toDLNASeek(int parseInt) {
		try {
			if (mPlayer != null) {
				mPlayer.seekTo(parseInt);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * "0" means play and anything else means pause. It returns -1 only when the player call
	 * reports failure, and 0 when nothing was attempted.
	 */
	public int toDLNAPause(String arg) {
		int ret = 0;
		try {
			if ("0".equals(arg)) {
				if (mPlayer != null && mReadToPlay) {
					boolean r = mPlayer.play();
					if (r)
						setPlayerState(1);
					if (!r)
						ret = -1;
				}
			} else {
				if (mPlayer != null && mReadToPlay) {
					boolean r = mPlayer.pause();
					if (r)
						setPlayerState(3);
					if (!r)
						ret = -1;
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Acts only in states 1 and 3. Presses during loading or after stop are ignored.
	 */
	public void toPauseOrPlay() {
		if (mPlayerState == 1) {
			boolean r = mPlayer.pause();
			if (r)
				setPlayerState(3);
		} else if (mPlayerState == 3) {
			boolean r = mPlayer.play();
			if (r)
				setPlayerState(1);
		}
	}

	private void setSeekBarPos(int position) {
		int nprogress = position;
		if (currentMediaInfo != null)
		{
			// Adds the start of the current segment so the seek bar and mCurrentPos show the
			// position on the whole list. With llistStartPos 60000 and position 5000 this gives 65000.
			nprogress = (int) currentMediaInfo.llistStartPos + position;
		}
		// This whole-list value is what DLNA position queries and the arrow-key seek check read.
		mCurrentPos = nprogress;
		L.i(TAG, "setSeekBarPos()...mCurrentPos=" + mCurrentPos);
		mSeekBar.setProgressP(nprogress);
	}

	/**
	 * Reads the container's visibility rather than the bar's own.
	 */
	private int getSeekBarVisibility() {
		return mView.findViewById(R.id.player_seekbar_container)
				.getVisibility();
	}

	private void toShowSeekBar(boolean show) {
		if (show) {
			mTitleTopText.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.player_seekbar_container).setVisibility(
					View.VISIBLE);
			mSeekBar.requestFocus();
		} else {
			// Hiding is skipped during a key seek so the bar stays on screen until the seek ends.
			if (!mSeekBar.isSeeking()) {
				mView.findViewById(R.id.player_seekbar_container)
						.setVisibility(View.INVISIBLE);
				mTitleTopText.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void toShowMenuBar(boolean show) {
		mBtnList.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		mFunList.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The Timer runs tasks on its own thread. The task therefore only posts to handler, which
	 * changes views on the thread that created it.
	 */
	Timer timer = new Timer();
	TimerTask mHideTask;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the menu and the volume bar, and hides the seek bar unless a touch drag is in
			// progress.
			toShowMenuBar(false);
			if(!mTrackingTouch) toShowSeekBar(false);
			toShowVolume(false);
			mHideTask = null;
		}
	};

	private boolean mTrackingTouch = false;

	/**
	 * Cancels any pending hide and schedules a new one 4000 ms ahead.
	 */
	public void onTimer() {
		if (mHideTask != null) {
			mHideTask.cancel();
			mHideTask = null;
		}
		mHideTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(mHideTask, 4000);
	}

	/**
	 * msg.what carries the string resource id for the toast text.
	 */
	Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					mView.getContext(),
					mView.getResources().getString(msg.what),
					Toast.LENGTH_LONG
					).show();
		}
	};
	/**
	 * Only while the form is visible. Removing pending messages with the same id means repeated
	 * presses within 500 ms give a single toast.
	 */
	private void showUnsuportTips(int id)
	{
		if(mView.getVisibility() == View.VISIBLE)
		{
			Message msg = mMessageHandler.obtainMessage();
			msg.what = id;
			mMessageHandler.removeMessages(id);
			mMessageHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Mirrors the state into the seek bar as well as the field DLNA reads.
	 */
	public void setPlayerState(int state){
		mPlayerState = state;
		mSeekBar.setPlayerState(mPlayerState);
		L.i("playerdbg setPlayerState:"+state);
	}
	
	class PlayerInfo {
		// 3D效果
		public boolean _3d;

		// 画面比例(可选:0-视频原始比例,1-4:3,其他-16:9)
		public int ui_per;
		// 画面大小(可选:0-100%,1-75%,2-50%)
		public int ui_size;

		/**
		 * Maps ui_size 1 to 0.75 and 2 to 0.5. Any other value gives 1.
		 */
		public float getSize() {
			float rs = 1f;
			switch (ui_size) {
			case 1:
				rs = 0.75f;
				break;
			case 2:
				rs = 0.5f;
				break;
			}
			return rs;
		}

		public void reset() { 
			// UI属性
			_3d = false;
			ui_per = 0;
			ui_size = 0;
		}
	}

	/**
	 * A position at the end of the bar is saved as 0. It is stored under currentPlayPath, and
	 * saveLocalVideoProgress also records it for local files.
	 */
	public void saveSeekProgress(){
		int progress = mSeekBar.getProgress();
		if(progress == mSeekBar.getMax())
		{
		    progress = 0;
		}
		boolean playPos = FoneUtility.saveCurrentPlayPos(currentPlayPath, progress);
		saveLocalVideoProgress();
		L.i(TAG, "saveSeekProgress()...progress="+progress+"---saved="+playPos+"--currentPlayPath="+currentPlayPath);
		AirPlayRenderPlayerIface.mStoped = true;
	}
	
	private void getSeekProgress(){
	}
	
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.v(TAG, "surfaceChanged");
		}

		// Runs after onPush and after each changeCurPlayerSoftware makes the surface visible
		// again. It builds the player for the current mode and opens the URL.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v(TAG, "surfaceCreated");
			mSurfaceHolder = holder;
			
			toStartPlayer();	
			loadFile();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG, "surfaceDestroyed");
		}
	};
}
