package com.evraren.player.play.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.airone.AirOne;
import com.evraren.player.airone.AirServerDevice;
import com.evraren.player.airone.IAironeService;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.play.IPlayerAdapter;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.PlayerFrom;
import com.evraren.player.play.VideoMode;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;

/**
 * The engine facade the player screen drives. It holds what is playing (a list of local urls, a
 * list of cached videos, or a server-resolved video with its detail and sources), plays it through
 * android.media.MediaPlayer on the screen's SurfaceView (a video made of fragments plays them one
 * after another as one timeline), casts it to AirOne devices, keeps the play record, and reports
 * every change to the screen through sendMessage2UI with IPlayerAdapter's message codes.
 */
public class FonePlayerAdapter implements IPlayerAdapter {

	private static final String TAG = "FonePlayerAdapter";

	/** False while a player is open; the screen reopens only after the previous one closed. */
	public static boolean isCloseSuccess = true;

	private static int hwPlusSupport = 0;

	/** Playback speeds of the speed menu, by its item index. */
	private static final float[] RATES = { 0.5f, 1.0f, 1.5f, 2.0f };

	private final SurfaceView surfaceView;
	private SurfaceHolder holder;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaPlayer player;
	private boolean prepared;
	private boolean openSuccess;
	private boolean opening;
	private boolean seeking;
	private boolean systemPlayerOpenFailed;
	private boolean playerRelease;
	private boolean pendingOpen;

	// what is playing
	private VideoMode videoMode;
	private String[] urls;
	private int urlIndex;
	private ArrayList<CacheVideo> cacheVideos;
	private VgdetailRst videoDetail;
	private VgdetailRst.From currentFrom;
	private XyzplaRst plaRst;
	private String xyzPlayUrl;
	private String videoName;
	private String shost;
	private int comeFrom;
	private boolean encryption;
	private boolean fromWebView;
	private boolean payed;

	// fragments of the video now open, one timeline
	private String[] frags;
	private int[] fragDurations;
	private int fragIndex;
	private int startPosition;
	private int currentPostion;
	private int mediaDuration;

	// decoder and picture
	private int decoderRole = 2;
	private int frameScale = 0;
	private int currentRate = 1;
	private int currentAudioChannel = 0;
	private int currentSubChannel = 0;
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	// casting
	private boolean airOneMode;
	private boolean airOnePaused;
	private final List<AirServerDevice> airDevices = new ArrayList<AirServerDevice>();

	private final Runnable openTimeout = new Runnable() {
		@Override
		public void run() {
			if (opening) {
				L.v(TAG, "open timeout");
				sendMessage(FONE_PLAYER_MSG_PLAY_TIMEOUT, 0, 0, null);
			}
		}
	};

	public FonePlayerAdapter(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		if (surfaceView != null && surfaceView.getHolder().getSurface() != null
				&& surfaceView.getHolder().getSurface().isValid()) {
			holder = surfaceView.getHolder();
		}
	}

	/** The screen overrides this to receive the player's messages. */
	protected void sendMessage2UI(Message msg) {
	}

	public static void setHwPlusSupport(int support) {
		hwPlusSupport = support;
	}

	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		sendMessage2UI(msg);
	}

	// ---------------------------------------------------------------- what to play

	@Override
	public void playUrl(int index, String... urls) {
		cacheVideos = null;
		videoDetail = null;
		currentFrom = null;
		plaRst = null;
		this.urls = urls;
		urlIndex = index;
		String url = urls[index];
		videoMode = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")
				? VideoMode.NETWORK : VideoMode.LOCAL;
		if (TextUtils.isEmpty(videoName) || urls.length > 1) {
			videoName = nameOf(url);
		}
		sendMessage(FONE_PLAYER_MSG_UPDATE_UI_DATA, 0, 0, null);
		openMedia(new String[] { url }, null);
	}

	public void playCacheVideo(ArrayList<CacheVideo> videos, int index) {
		urls = null;
		videoDetail = null;
		currentFrom = null;
		plaRst = null;
		cacheVideos = videos;
		urlIndex = index;
		videoMode = VideoMode.LOCAL;
		CacheVideo video = videos.get(index);
		videoName = video.getName();
		xyzPlayUrl = video.getXyzplay();
		sendMessage(FONE_PLAYER_MSG_UPDATE_UI_DATA, 0, 0, null);
		String[] files = video.getUrls();
		if (files == null || files.length == 0 || !new java.io.File(files[0]).exists()) {
			sendMessage(FONE_PLAYER_MSG_VIDEO_OUT_LINE_TOAST, 0, 0, null);
			return;
		}
		int[] durations = video.getDurations();
		int[] ms = null;
		if (durations != null && durations.length == files.length) {
			ms = new int[durations.length];
			for (int i = 0; i < durations.length; i++) {
				ms[i] = durations[i] * 1000;
			}
		}
		openMedia(files, ms);
	}

	/**
	 * Takes a server detail and plays its source at index. The source change is reported with
	 * FONE_PLAYER_MSG_VIDEO_FROM_CHANGED, on which the screen asks for the play address.
	 */
	public void setVideoDetail(VgdetailRst detail, int index) {
		urls = null;
		cacheVideos = null;
		videoDetail = detail;
		if (detail != null) {
			videoName = detail.name;
			if (detail.froms != null && detail.froms.fromList != null && detail.froms.fromList.size() > index) {
				setCurrentFrom(detail.froms.fromList.get(index));
			}
		}
	}

	public void setCurrentFrom(VgdetailRst.From from) {
		currentFrom = from;
		plaRst = null;
		xyzPlayUrl = from.defaulturl;
		videoMode = modeOf(videoDetail, from);
		sendMessage(FONE_PLAYER_MSG_UPDATE_UI_DATA, 0, 0, null);
		sendMessage(FONE_PLAYER_MSG_VIDEO_FROM_CHANGED, 0, 0, null);
	}

	/**
	 * The video mode of a detail: a detail with a programme schedule is live, a source with an
	 * episode list (favtyp 2, 3 or 4) is a series, a film (favtyp 1) is single, anything else a
	 * short video.
	 */
	static VideoMode modeOf(VgdetailRst detail, VgdetailRst.From from) {
		if (detail != null && detail.exts != null && detail.exts.extList != null) {
			for (VgdetailRst.Ext ext : detail.exts.extList) {
				if ("节目单".equals(ext.name)) {
					return VideoMode.LIVE;
				}
			}
		}
		if (from.favtyp == 2 || from.favtyp == 3 || from.favtyp == 4) {
			return VideoMode.SERIES;
		}
		return from.favtyp == 1 ? VideoMode.SINGLE : VideoMode.SHORT;
	}

	/**
	 * Takes the play address reply. A null reply only clears it (the source plays elsewhere); a fee
	 * video not paid for asks for the buy page instead of playing.
	 */
	public void setPlayerRst(XyzplaRst rst, PlayerAction action) {
		plaRst = rst;
		if (rst == null) {
			return;
		}
		payed = rst.ispayed == 1;
		if (rst.cnt != null && !TextUtils.isEmpty(rst.cnt.name)) {
			videoName = rst.cnt.name;
		}
		if (videoDetail == null) {
			// played without its detail: the mode comes from the reply
			videoMode = TextUtils.isEmpty(rst.nexturl) && TextUtils.isEmpty(rst.provurl) ? VideoMode.SINGLE
					: VideoMode.SERIES;
			sendMessage(FONE_PLAYER_MSG_UPDATE_UI_DATA, 0, 0, null);
		}
		if (isFeeVideo() && !payed) {
			sendBuyFeeVideoMessage();
			return;
		}
		stopLocal();
		releaseLocal();
		List<XyzplaRst.Frag> list = rst.cnt.fraglist.fragList;
		String[] fs = new String[list.size()];
		int[] ds = new int[list.size()];
		boolean allKnown = true;
		for (int i = 0; i < fs.length; i++) {
			fs[i] = list.get(i).url;
			ds[i] = parseSeconds(list.get(i).t) * 1000;
			allKnown &= ds[i] > 0;
		}
		if (airOneMode) {
			frags = fs;
			fragDurations = allKnown ? ds : null;
			fragIndex = 0;
			startPosition = 0;
			currentPostion = 0;
			// the new video is cast from its start, not from where the device stands
			airOneMode = false;
			for (AirServerDevice dev : new ArrayList<AirServerDevice>(airDevices)) {
				airOneOpen(dev);
			}
			airOneMode = true;
			return;
		}
		openMedia(fs, allKnown ? ds : null);
	}

	public void sendBuyFeeVideoMessage() {
		String pic = videoDetail != null ? videoDetail.pic : null;
		String host = videoDetail != null ? videoDetail.host : null;
		XyzplaRst.Cnt cnt = plaRst.cnt;
		FeeVideo fv = new FeeVideo(xyzPlayUrl, FoneUtil.getVideoIdByUrl(xyzPlayUrl), videoName, cnt.price, cnt.payurl, pic,
				cnt.timelength, host, shost);
		sendMessage(FONE_PLAYER_MSG_SHOW_VIP_PAGE, 0, 0, fv);
	}

	private static int parseSeconds(Object t) {
		try {
			return t == null ? 0 : (int) Double.parseDouble(String.valueOf(t));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nameOf(String url) {
		String name = url;
		int slash = name.lastIndexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	// ---------------------------------------------------------------- play record

	/** The play record key: the play address for online and cached videos, the path otherwise. */
	private String recordKey() {
		if (urls != null) {
			return urls[urlIndex];
		}
		return xyzPlayUrl;
	}

	private void openMedia(String[] fs, int[] durations) {
		frags = fs;
		fragDurations = durations;
		fragIndex = 0;
		startPosition = 0;
		mediaDuration = 0;
		String key = recordKey();
		if (!encryption && !TextUtils.isEmpty(key)) {
			PlayRecord record = StorageModule.getInstance().getPlayRecordByPlayUrl(key);
			if (record != null && record.getPlayRecordAlreadyPlayTime() > 0
					&& (record.getPlayRecordTotalTime() <= 0
							|| record.getPlayRecordAlreadyPlayTime() < record.getPlayRecordTotalTime())) {
				startPosition = (int) record.getPlayRecordAlreadyPlayTime();
			}
		}
		currentPostion = startPosition;
		play();
	}

	/** Writes where the video stands into its play record. */
	public void savePlayRecord() {
		String key = recordKey();
		if (encryption || TextUtils.isEmpty(key) || frags == null) {
			return;
		}
		int position = getCurrentPosition();
		int duration = getMediaDuration();
		// a finished video starts again from the beginning
		if (duration > 0 && position >= duration - 1000) {
			position = 0;
		}
		StorageModule storage = StorageModule.getInstance();
		PlayRecord record = storage.getPlayRecordByPlayUrl(key);
		boolean add = record == null;
		if (add) {
			record = new PlayRecord();
			record.setPlayRecordPlayUrl(key);
		}
		record.setPlayRecordType(cacheVideos != null ? PlayRecord.RECORD_PLAYER_CACHE
				: comeFrom == PlayerFrom.NETWORK_PLAY ? PlayRecord.RECORD_WEB_NETWORK
				: (videoMode == VideoMode.LOCAL ? PlayRecord.RECORD_PLAYER_LOCAL : PlayRecord.RECORD_PLAYER_NETWORK));
		record.setPlayRecordName(videoName);
		if (urls == null) {
			record.setPlayRecordCID(FoneUtil.String2Long(FoneUtil.getCIdByUrl(key)));
			record.setPlayRecordCCID(FoneUtil.String2Long(FoneUtil.getCCIdByUrl(key)));
			record.setPlayRecordCLID(FoneUtil.String2Long(FoneUtil.getCLIdByUrl(key)));
			record.setPlayRecordVideoID(FoneUtil.String2Long(FoneUtil.getVideoIdByUrl(key)));
		}
		record.setPlayRecordAlreadyPlayTime(position);
		record.setPlayRecordTotalTime(duration);
		record.setPlayRecordCreateTime(System.currentTimeMillis());
		if (videoDetail != null) {
			record.setPlayRecordDetailUrl(videoDetail.vgurl);
			if (!TextUtils.isEmpty(videoDetail.pic)) {
				record.setPlayRecordImageUrl(FoneUtil.getAbsoluteUrl(videoDetail.host, shost, videoDetail.pic));
			}
		}
		if (add) {
			storage.addPlayRecord(record);
		} else {
			storage.updatePlayRecord(record);
		}
	}

	/** Saves the play record and keeps the position, so the next play() resumes from it. */
	public void updatePlayRecord2MediaInfo() {
		if (frags == null) {
			return;
		}
		if (currentPostion > 0) {
			startPosition = currentPostion;
		}
		savePlayRecord();
	}

	// ---------------------------------------------------------------- player

	@Override
	public void play() {
		if (airOneMode) {
			for (AirServerDevice dev : airDevices) {
				dlna(dev, 1, 0);
			}
			airOnePaused = false;
			sendMessage(FONE_PLAYER_MSG_PLAYER_PLAYING_PAUSE, 0, 0, null);
			return;
		}
		if (player != null && prepared) {
			player.start();
			sendMessage(FONE_PLAYER_MSG_PLAYER_PLAYING_PAUSE, 0, 0, null);
			return;
		}
		if (frags == null || opening) {
			return;
		}
		if (player != null) {
			// a stopped player cannot start again
			releaseLocal();
		}
		if (holder == null) {
			// opened as soon as the surface exists
			pendingOpen = true;
			return;
		}
		int index = fragIndex;
		if (fragDurations != null) {
			index = 0;
			while (index + 1 < frags.length && startPosition >= fragStart(index + 1)) {
				index++;
			}
		}
		openFragment(index, startPosition - fragStart(index));
	}

	private int fragStart(int index) {
		int start = 0;
		for (int i = 0; fragDurations != null && i < index; i++) {
			start += fragDurations[i];
		}
		return start;
	}

	private void openFragment(int index, final int seekTo) {
		pendingOpen = false;
		fragIndex = index;
		opening = true;
		openSuccess = false;
		prepared = false;
		isCloseSuccess = false;
		sendMessage(FONE_PLAYER_MSG_PLAYER_PREPARING, 0, 0, null);
		handler.removeCallbacks(openTimeout);
		handler.postDelayed(openTimeout, PLAYER_PLAY_TIMEOUT_TIME);
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				handler.removeCallbacks(openTimeout);
				prepared = true;
				opening = false;
				openSuccess = true;
				mediaDuration = fragDurations != null ? fragStart(frags.length) : p.getDuration();
				if (seekTo > 0) {
					p.seekTo(seekTo);
				}
				applyRate();
				p.start();
				sendMessage(FONE_PLAYER_MSG_PLAYER_PREPARED, 0, 0, null);
				sendSurfaceSize();
				if (seekTo > 0 && fragIndex == 0) {
					sendMessage(FONE_PLAYER_MSG_RESUME_PLAY_PROGRESS, seekTo, getMediaDuration(), null);
				}
				sendMessage(FONE_PLAYER_MSG_PLAYER_OPEN_SUCCESS, 0, 0, null);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (p != player) {
					return;
				}
				if (fragIndex + 1 < frags.length) {
					releaseLocal();
					openFragment(fragIndex + 1, 0);
					return;
				}
				currentPostion = getMediaDuration();
				savePlayRecord();
				startPosition = 0;
				currentPostion = 0;
				fragIndex = 0;
				releaseLocal();
				sendMessage(FONE_PLAYER_MSG_PLAYER_PLAY_COMPLETION, 0, 0, null);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (p != player) {
					return true;
				}
				L.v(TAG, "player error " + what + " " + extra);
				openFailed();
				return true;
			}
		});
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer p) {
				if (seeking && p == player) {
					seeking = false;
					sendMessage(FONE_PLAYER_MSG_PLAYER_PREPARED, 0, 0, null);
				}
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer p, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					sendMessage(FONE_PLAYER_MSG_BUFFERING_START, 0, 0, null);
					sendMessage(FONE_PLAYER_MSG_BUFFERING_PROGRESS, 0, 0, null);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					sendMessage(FONE_PLAYER_MSG_PLAYER_PREPARED, 0, 0, null);
				}
				return false;
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer p, int percent) {
				if (opening) {
					sendMessage(FONE_PLAYER_MSG_BUFFERING_PROGRESS, percent, 0, null);
				}
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
				sendSurfaceSize();
			}
		});
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer p, TimedText text) {
				sendMessage(FONE_PLAYER_MSG_PLAYER_UPDATE_SUBTITLE, 0, 0, text == null ? "" : text.getText());
			}
		});
		try {
			mp.setDataSource(frags[index]);
			mp.setDisplay(holder);
			mp.setScreenOnWhilePlaying(true);
			mp.prepareAsync();
		} catch (Exception e) {
			L.v(TAG, "open failed " + e);
			openFailed();
		}
	}

	private void openFailed() {
		handler.removeCallbacks(openTimeout);
		int role = decoderRole;
		releaseLocal();
		systemPlayerOpenFailed = true;
		if (role == 0) {
			// the hardware-plus decoder failed: the screen reopens with the software one
			decoderRole = 2;
			sendMessage(FONE_PLAYER_MSG_PLAYER_OPEN_FAILED, 0, 0, null);
		} else {
			sendMessage(FONE_PLAYER_MSG_PLAYER_OPEN_FAILED, 1, 0, null);
		}
	}

	@Override
	public boolean isPlaying() {
		if (airOneMode) {
			return !airOnePaused;
		}
		return player != null && prepared && player.isPlaying();
	}

	@Override
	public void pause() {
		if (airOneMode) {
			for (AirServerDevice dev : airDevices) {
				dlna(dev, 2, 0);
			}
			airOnePaused = true;
		} else if (player != null && prepared && player.isPlaying()) {
			player.pause();
			currentPostion = getCurrentPosition();
		}
		sendMessage(FONE_PLAYER_MSG_PLAYER_PLAYING_PAUSE, 0, 0, null);
	}

	@Override
	public void stop() {
		if (airOneMode) {
			for (AirServerDevice dev : new ArrayList<AirServerDevice>(airDevices)) {
				doAirOneStopDevice(dev);
			}
			return;
		}
		stopLocal();
	}

	private void stopLocal() {
		handler.removeCallbacks(openTimeout);
		if (player != null) {
			if (prepared) {
				currentPostion = getCurrentPosition();
				startPosition = currentPostion;
				player.stop();
				prepared = false;
			}
		}
		opening = false;
		openSuccess = false;
	}

	@Override
	public void release() {
		if (!airOneMode) {
			releaseLocal();
		}
	}

	private void releaseLocal() {
		if (player != null) {
			MediaPlayer mp = player;
			player = null;
			mp.release();
		}
		prepared = false;
		opening = false;
		openSuccess = false;
		isCloseSuccess = true;
	}

	public boolean hasNext() {
		if (urls != null) {
			return urlIndex + 1 < urls.length;
		}
		if (cacheVideos != null) {
			return urlIndex + 1 < cacheVideos.size();
		}
		return plaRst != null && !TextUtils.isEmpty(plaRst.nexturl);
	}

	@Override
	public void next() {
		if (urls != null) {
			if (urlIndex + 1 < urls.length) {
				releaseLocal();
				playUrl(urlIndex + 1, urls);
			}
		} else if (cacheVideos != null) {
			if (urlIndex + 1 < cacheVideos.size()) {
				releaseLocal();
				playCacheVideo(cacheVideos, urlIndex + 1);
			}
		} else if (plaRst != null && !TextUtils.isEmpty(plaRst.nexturl)) {
			// the screen asks the server for the next episode
			sendMessage(FONE_PLAYER_MSG_PLAYER_SERIES_NEXT, 0, 0, null);
		} else if (airOneMode) {
			sendMessage(FONE_PLAYER_MSG_AIRONE_NO_NEXT, 0, 0, null);
		}
	}

	@Override
	public void seekTo(int time) {
		currentPostion = time;
		if (airOneMode) {
			for (AirServerDevice dev : airDevices) {
				dlna(dev, 3, time / 1000);
			}
			return;
		}
		if (player == null || !prepared) {
			startPosition = time;
			return;
		}
		int index = 0;
		if (fragDurations != null) {
			while (index + 1 < frags.length && time >= fragStart(index + 1)) {
				index++;
			}
		}
		seeking = true;
		if (index == fragIndex) {
			player.seekTo(time - fragStart(index));
		} else {
			releaseLocal();
			openFragment(index, time - fragStart(index));
		}
	}

	public void setCurrentPostion(int position) {
		currentPostion = position;
	}

	@Override
	public int getMediaDuration() {
		if (airOneMode && !airDevices.isEmpty()) {
			return dlna(airDevices.get(0), 4, 0) * 1000;
		}
		if (fragDurations != null) {
			return fragStart(frags.length);
		}
		if (player != null && prepared) {
			return player.getDuration();
		}
		return mediaDuration;
	}

	@Override
	public int getCurrentPosition() {
		if (airOneMode && !airDevices.isEmpty()) {
			return dlna(airDevices.get(0), 5, 0) * 1000;
		}
		if (player != null && prepared) {
			return fragStart(fragIndex) + player.getCurrentPosition();
		}
		return currentPostion;
	}

	public boolean isOpenSuccess() {
		return openSuccess;
	}

	public boolean isOpening() {
		return opening;
	}

	public boolean isSeeking() {
		return seeking;
	}

	public boolean isSystemPlayerOpenFailed() {
		return systemPlayerOpenFailed;
	}

	public void setSystemPlayerOpenFailed(boolean failed) {
		systemPlayerOpenFailed = failed;
	}

	public void setPlayerRelease(boolean release) {
		playerRelease = release;
		if (release) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setSurfaceView(SurfaceHolder holder) {
		this.holder = holder;
		if (player != null) {
			player.setDisplay(holder);
		} else if (pendingOpen && !playerRelease) {
			play();
		}
	}

	// ---------------------------------------------------------------- decoder, tracks, picture

	/**
	 * 0: hardware plus, 1: system hardware decoder (no track, subtitle, speed or 3D choice), 2:
	 * software decoder.
	 */
	public int getPlayerDecoderRole() {
		return decoderRole;
	}

	/** state 1 turns hardware plus on, 0 back to the software decoder; the video reopens. */
	public void doSwithHwPlus(int state) {
		decoderRole = state == 1 ? 0 : 2;
		play();
	}

	public void doSwitchSwDecoder() {
		decoderRole = 2;
		play();
	}

	private List<Integer> tracks(int type) {
		List<Integer> list = new ArrayList<Integer>();
		if (player != null && prepared) {
			MediaPlayer.TrackInfo[] infos;
			try {
				infos = player.getTrackInfo();
			} catch (RuntimeException e) {
				// the player cannot list its tracks
				infos = null;
			}
			for (int i = 0; infos != null && i < infos.length; i++) {
				if (infos[i].getTrackType() == type) {
					list.add(i);
				}
			}
		}
		return list;
	}

	private List<String> trackNames(int type) {
		List<String> names = new ArrayList<String>();
		List<Integer> list = tracks(type);
		MediaPlayer.TrackInfo[] infos = list.isEmpty() ? null : player.getTrackInfo();
		for (int i = 0; i < list.size(); i++) {
			String lang = infos[list.get(i)].getLanguage();
			names.add(TextUtils.isEmpty(lang) || "und".equals(lang) ? String.valueOf(i + 1) : lang);
		}
		return names;
	}

	private boolean selectTrack(int type, int pos) {
		List<Integer> list = tracks(type);
		if (pos < 0 || pos >= list.size()) {
			return false;
		}
		try {
			player.selectTrack(list.get(pos));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public int getAudioChannelCount() {
		return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO).size();
	}

	public List<String> getAudioChannels() {
		return trackNames(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
	}

	public int getCurrentAudioChannel() {
		return currentAudioChannel;
	}

	public boolean setCurrentAudioChannel(int pos) {
		if (selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, pos)) {
			currentAudioChannel = pos;
			return true;
		}
		return false;
	}

	public int getSubCount() {
		return tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT).size();
	}

	public List<String> getSubChannels() {
		return trackNames(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
	}

	public boolean setCurrentSubChannel(int pos) {
		if (selectTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, pos)) {
			currentSubChannel = pos;
			return true;
		}
		return false;
	}

	public int getCurrentRate() {
		return currentRate;
	}

	/** index into the speed menu: 0 slow, 1 normal, 2 fast, 3 double. */
	public void setPlayRate(int rate) {
		if (rate >= 0 && rate < RATES.length) {
			currentRate = rate;
			applyRate();
		}
	}

	private void applyRate() {
		if (player != null && prepared) {
			boolean playing = player.isPlaying();
			try {
				PlaybackParams params = player.getPlaybackParams();
				player.setPlaybackParams(params.setSpeed(RATES[currentRate]));
			} catch (RuntimeException e) {
				L.v(TAG, "rate not supported " + e);
			}
			if (!playing) {
				player.pause();
			}
		}
	}

	/** The system player renders no stereo 3D, so no 3D state can be set. */
	public boolean set3DState(int state) {
		return false;
	}

	public int getFrameScale() {
		return frameScale;
	}

	/** 0 keeps the video's shape inside the screen, 1 fills the screen, 2 shows the video's own size. */
	public void doChangeFrameScale() {
		frameScale = (frameScale + 1) % 3;
		sendSurfaceSize();
	}

	public void onChangedOrientation(int orientation) {
		this.orientation = orientation;
		sendSurfaceSize();
	}

	private void sendSurfaceSize() {
		if (player == null || !prepared || surfaceView == null) {
			return;
		}
		Context context = surfaceView.getContext();
		int boxW = ScreenUtil.getScreenWidthPix(context);
		int boxH = ScreenUtil.getScreenHeightPix(context);
		int o = orientation != Configuration.ORIENTATION_UNDEFINED ? orientation
				: context.getResources().getConfiguration().orientation;
		if (o != Configuration.ORIENTATION_LANDSCAPE) {
			boxH = (int) context.getResources().getDimension(R.dimen.video_detaile_surface_view_height);
		}
		int w = player.getVideoWidth();
		int h = player.getVideoHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] size = scale(frameScale, w, h, boxW, boxH);
		sendMessage(FONE_PLAYER_MSG_PLAYER_UPDATE_SURFACEVIEW, size[0], size[1], null);
	}

	static int[] scale(int frameScale, int w, int h, int boxW, int boxH) {
		if (frameScale == 1) {
			return new int[] { boxW, boxH };
		}
		if (frameScale == 2 && w <= boxW && h <= boxH) {
			return new int[] { w, h };
		}
		if ((long) w * boxH > (long) h * boxW) {
			return new int[] { boxW, (int) ((long) h * boxW / w) };
		}
		return new int[] { (int) ((long) w * boxH / h), boxH };
	}

	// ---------------------------------------------------------------- casting

	public boolean isAirOneMode() {
		return airOneMode;
	}

	/** Casts the video to dev from where it stands; the local player stops. */
	public void airOneOpen(AirServerDevice dev) {
		IAironeService service = AirOne.getInstance().getService();
		String url = frags != null && frags.length > 0 ? frags[0] : null;
		int result = -1;
		if (service != null && url != null) {
			try {
				String pic = videoDetail != null ? FoneUtil.getAbsoluteUrl(videoDetail.host, shost, videoDetail.pic) : null;
				result = service.dlna_open(dev.server_uid, url, videoName, pic, getCurrentPosition() / 1000);
			} catch (RemoteException e) {
				result = -1;
			}
		}
		if (result != 0) {
			sendMessage(FONE_PLAYER_MSG_AIRONE_OPEN_ERROR, 0, 0, null);
			return;
		}
		stopLocal();
		releaseLocal();
		if (!airDevices.contains(dev)) {
			airDevices.add(dev);
		}
		airOneMode = true;
		airOnePaused = false;
		sendMessage(FONE_PLAYER_MSG_AIRONE_START, 0, 0, dev.server_name);
	}

	/** Stops casting to dev; when no device is left the video comes back to this screen. */
	public void doAirOneStopDevice(AirServerDevice dev) {
		int position = getCurrentPosition();
		dlna(dev, 0, 0);
		dev.checked = false;
		airDevices.remove(dev);
		if (airDevices.isEmpty() && airOneMode) {
			airOneMode = false;
			startPosition = position;
			currentPostion = position;
			sendMessage(FONE_PLAYER_MSG_AIRONE_STOPED, 0, 0, null);
		}
	}

	public void airOneAddVolme(int add) {
		for (AirServerDevice dev : airDevices) {
			int vol = dlna(dev, 6, 0);
			dlna(dev, 7, Math.max(0, Math.min(100, vol + add)));
		}
	}

	/** 0 stop, 1 resume, 2 pause, 3 seek (s), 4 duration (s), 5 position (s), 6 volume, 7 set volume. */
	private int dlna(AirServerDevice dev, int op, int arg) {
		IAironeService service = AirOne.getInstance().getService();
		if (service == null) {
			return -1;
		}
		try {
			switch (op) {
			case 0:
				return service.dlna_stop(dev.server_uid);
			case 1:
				return service.dlna_resume(dev.server_uid);
			case 2:
				return service.dlna_pause(dev.server_uid);
			case 3:
				return service.dlna_seek(dev.server_uid, arg);
			case 4:
				return service.dlna_get_duration(dev.server_uid);
			case 5:
				return service.dlna_get_play_curtime(dev.server_uid);
			case 6:
				return service.dlna_get_play_volume(dev.server_uid);
			default:
				return service.dlna_set_volume(dev.server_uid, arg);
			}
		} catch (RemoteException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- state the screen reads and sets

	@Override
	public VideoMode getVideoMode() {
		return videoMode;
	}

	public boolean isLiveVideo() {
		return videoMode == VideoMode.LIVE;
	}

	public boolean isCacheVideo() {
		return cacheVideos != null;
	}

	public VgdetailRst getVideoDetail() {
		return videoDetail;
	}

	public VgdetailRst.From getCurrentFrom() {
		return currentFrom;
	}

	/** The source to cache from: the current one when it allows caching, else the first that does. */
	public VgdetailRst.From getCacheFrom() {
		if (currentFrom == null || currentFrom.btndown == 1 || videoDetail == null || videoDetail.froms == null
				|| videoDetail.froms.fromList == null) {
			return currentFrom;
		}
		for (VgdetailRst.From from : videoDetail.froms.fromList) {
			if (from.btndown == 1) {
				return from;
			}
		}
		return currentFrom;
	}

	public XyzplaRst getPlaRst() {
		return plaRst;
	}

	public String getXyzPlayUrl() {
		return xyzPlayUrl;
	}

	public void setXyzPlayUrl(String url) {
		xyzPlayUrl = url;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String name) {
		videoName = name;
	}

	public String getShost() {
		return shost;
	}

	public void setShost(String shost) {
		this.shost = shost;
	}

	public void setComeFrom(int comeFrom) {
		this.comeFrom = comeFrom;
	}

	public void setEncryption(boolean encryption) {
		this.encryption = encryption;
	}

	public boolean isFromWebView() {
		return fromWebView;
	}

	public void setFromWebView(boolean fromWebView) {
		this.fromWebView = fromWebView;
	}

	/** A video whose play reply marks it as fee-charged (ftv 1). */
	public boolean isFeeVideo() {
		return plaRst != null && plaRst.cnt != null && plaRst.cnt.ftv == 1;
	}

	public boolean isPayed() {
		return payed;
	}

	/** Set only when the billing side reports this video paid. */
	public void setPayed(boolean payed) {
		this.payed = payed;
		if (payed && plaRst != null && player == null && !airOneMode) {
			setPlayerRst(plaRst, null);
		}
	}
}
