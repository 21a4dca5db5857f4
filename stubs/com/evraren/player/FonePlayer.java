package com.evraren.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native FonePlayer media engine (its library is not in the tree). It plays
 * through android.media.MediaPlayer (mode 2, the system player, through AndroidPlayer) and sends
 * the engine's messages to the listener on the main thread: 1 opened, 2 open failed, 4 buffering
 * start, 5 buffering percent (arg1), 6 ready to play (after start()), 8 end of file, 9 current
 * position (arg1 ms). Sidecar .srt/.ass/.saa subtitles are read as text cues.
 */
public class FonePlayer {

	public interface OnMessageListener {
		boolean onPlayerMessage(FonePlayer player, int msg, int arg1, int arg2);
	}

	private static final int POS_PERIOD = 500;
	private final int mMode;
	private MediaPlayer mMp;
	private Surface mSurface;
	private OnMessageListener mListener;
	private final TagFoneMediaDesc mDesc = new TagFoneMediaDesc();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPrepared, mPlaying;
	private final List<Integer> mAudioTracks = new ArrayList<Integer>();
	private final List<Integer> mSubTracks = new ArrayList<Integer>();
	private final List<String> mAudioDesc = new ArrayList<String>();
	private final List<String> mSubDesc = new ArrayList<String>();
	private int mCurAudio, mCurSub;
	private List<long[]> mCueTimes;
	private List<String> mCueTexts;

	public FonePlayer(int width, int height, int mode) {
		mMode = mode;
	}

	public void setOnMessageListener(OnMessageListener listener) {
		mListener = listener;
	}

	public void setSurface(Surface surface) {
		mSurface = surface;
	}

	private void post(final int msg, final int arg1, final int arg2) {
		mHandler.post(new Runnable() {
			public void run() {
				OnMessageListener l = mListener;
				if (l != null)
					l.onPlayerMessage(FonePlayer.this, msg, arg1, arg2);
			}
		});
	}

	private final Runnable mTicker = new Runnable() {
		public void run() {
			if (mMp != null && mPlaying) {
				post(9, mMp.getCurrentPosition(), 0);
				mHandler.postDelayed(this, POS_PERIOD);
			}
		}
	};

	public int open(String url) {
		mPrepared = false;
		mMp = mMode == 2 ? AndroidPlayer.getInstance().create() : new MediaPlayer();
		if (mMode != 2 && mSurface != null)
			mMp.setSurface(mSurface);
		mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mDesc.m_nMediaDuration = mp.getDuration();
				mDesc.m_nWidth = mp.getVideoWidth();
				mDesc.m_nHeight = mp.getVideoHeight();
				mDesc.m_IsAudioVideo = mDesc.m_nWidth > 0 ? 1 : 0;
				readTracks(mp);
				if (mMode == 2 && AndroidPlayer.m_lPlayStartPos > 0)
					mp.seekTo(AndroidPlayer.m_lPlayStartPos);
				post(1, 0, 0);
				if (mMode == 2)
					post(6, 0, 0);
			}
		});
		mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlaying = false;
				post(mPrepared ? 8 : 2, what, extra);
				return true;
			}
		});
		mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mPlaying = false;
				post(8, 0, 0);
			}
		});
		mMp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					post(4, 0, 0);
				return false;
			}
		});
		mMp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				post(5, percent, 0);
			}
		});
		try {
			mMp.setDataSource(url);
			mMp.prepareAsync();
		} catch (Exception e) {
			post(2, 0, 0);
			return -1;
		}
		return 0;
	}

	private void readTracks(MediaPlayer mp) {
		mAudioTracks.clear();
		mSubTracks.clear();
		mAudioDesc.clear();
		mSubDesc.clear();
		MediaPlayer.TrackInfo[] infos;
		try {
			infos = mp.getTrackInfo();
		} catch (Exception e) {
			return;
		}
		for (int i = 0; infos != null && i < infos.length; i++) {
			int type = infos[i].getTrackType();
			String lang = infos[i].getLanguage();
			if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
				mAudioTracks.add(i);
				mAudioDesc.add(lang);
			} else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
					|| type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
				mSubTracks.add(i);
				mSubDesc.add(lang);
			}
		}
	}

	/** After the open message: the engine gets ready and sends message 6. */
	public void start() {
		if (mPrepared)
			post(6, 0, 0);
	}

	public boolean play() {
		if (mMp == null || !mPrepared)
			return false;
		mMp.start();
		if (!mPlaying) {
			mPlaying = true;
			mHandler.post(mTicker);
		}
		return true;
	}

	public boolean pause() {
		if (mMp == null || !mPrepared)
			return false;
		mMp.pause();
		mPlaying = false;
		mHandler.removeCallbacks(mTicker);
		return true;
	}

	public void seekTo(int ms) {
		if (mMp != null && mPrepared)
			mMp.seekTo(ms);
	}

	public void stop() {
		mPlaying = false;
		mHandler.removeCallbacks(mTicker);
		if (mMp != null && mPrepared)
			mMp.stop();
	}

	public void close() {
		stop();
		mPrepared = false;
	}

	public void release() {
		close();
		if (mMp != null) {
			if (mMode == 2)
				AndroidPlayer.getInstance().release();
			else
				mMp.release();
			mMp = null;
		}
	}

	public Object getDesc() {
		return mDesc;
	}

	/** The engine's side-by-side 3D rendering is not stood in for; the flag is kept. */
	boolean m3D;

	public void set3DMode(boolean enabled) {
		m3D = enabled;
	}

	public void set_play_rate(int rate) {
		if (mMp != null && mPrepared && rate > 0)
			mMp.setPlaybackParams(new PlaybackParams().setSpeed(rate));
	}

	public Object getAudioTrackObject() {
		return mMp;
	}

	public int get_audio_channel_count() {
		return mAudioTracks.size();
	}

	public String get_audio_channel_desc(int i) {
		String d = mAudioDesc.get(i);
		return d == null || "und".equals(d) ? String.valueOf(i + 1) : d;
	}

	public int get_cur_audio_channel() {
		return mCurAudio;
	}

	public void set_cur_audio_channel(int i) {
		if (mMp != null && i < mAudioTracks.size()) {
			mMp.selectTrack(mAudioTracks.get(i));
			mCurAudio = i;
		}
	}

	public int get_sub_channel_count() {
		return mSubTracks.size();
	}

	public String get_sub_channel_desc(int i) {
		String d = mSubDesc.get(i);
		return d == null || "und".equals(d) ? String.valueOf(i + 1) : d;
	}

	public int get_cur_sub_channel() {
		return mCurSub;
	}

	public void set_cur_sub_channel(int i) {
		if (mMp != null && i < mSubTracks.size()) {
			mMp.selectTrack(mSubTracks.get(i));
			mCurSub = i;
		}
	}

	/** Reads the audio and subtitle tracks of url before it is played. */
	public void fone_get_subtitle_and_audioinfo(String url) {
		MediaPlayer probe = new MediaPlayer();
		try {
			probe.setDataSource(url);
			probe.prepare();
			readTracks(probe);
		} catch (Exception e) {
		} finally {
			probe.release();
		}
	}

	private static final Pattern SRT_TIME = Pattern
			.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
	private static final Pattern ASS_LINE = Pattern
			.compile("^Dialogue:[^,]*,(\\d+):(\\d+):(\\d+)\\.(\\d+),(\\d+):(\\d+):(\\d+)\\.(\\d+),(?:[^,]*,){6}(.*)$");

	private static long ms(Matcher m, int g, int fracDigits) {
		String frac = m.group(g + 3);
		long f = Long.parseLong(frac);
		if (frac.length() == 2)
			f *= 10;
		return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60
				+ Long.parseLong(m.group(g + 2))) * 1000 + f;
	}

	/** Loads the cues of a .srt (or .ass/.saa) file; null closes them. */
	public void fone_media_player_lyric_subtitle_open(String path) {
		mCueTimes = null;
		mCueTexts = null;
		if (path == null)
			return;
		List<long[]> times = new ArrayList<long[]>();
		List<String> texts = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			long[] cur = null;
			StringBuilder text = new StringBuilder();
			while ((line = br.readLine()) != null) {
				Matcher a = ASS_LINE.matcher(line);
				if (a.find()) {
					times.add(new long[] { ms(a, 1, 2), ms(a, 5, 2) });
					texts.add(a.group(9).replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n"));
					continue;
				}
				Matcher s = SRT_TIME.matcher(line);
				if (s.find()) {
					cur = new long[] { ms(s, 1, 3), ms(s, 5, 3) };
					text.setLength(0);
				} else if (cur != null && line.trim().length() == 0) {
					times.add(cur);
					texts.add(text.toString());
					cur = null;
				} else if (cur != null) {
					if (text.length() > 0)
						text.append('\n');
					text.append(line);
				}
			}
			if (cur != null) {
				times.add(cur);
				texts.add(text.toString());
			}
			br.close();
		} catch (Exception e) {
			return;
		}
		mCueTimes = times;
		mCueTexts = texts;
	}

	public void fone_media_player_lyric_subtitle_close() {
		mCueTimes = null;
		mCueTexts = null;
	}

	/** The cue shown at ms, or null. */
	public Object fone_media_player_get_lyric_subtitle(int ms) {
		if (mCueTimes == null)
			return null;
		for (int i = 0; i < mCueTimes.size(); i++) {
			long[] t = mCueTimes.get(i);
			if (ms >= t[0] && ms <= t[1])
				return mCueTexts.get(i);
		}
		return null;
	}

	private static volatile boolean sThumbStop;

	/** A frame of the video at pos ms (-1: a frame the retriever picks), scaled to w x h. */
	public static Object fone_media_player_get_thumbnail_from_video(String url, int pos, int bits, int w, int h) {
		sThumbStop = false;
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			if (url.startsWith("http"))
				r.setDataSource(url, new HashMap<String, String>());
			else
				r.setDataSource(url);
			Bitmap frame = pos < 0 ? r.getFrameAtTime() : r.getFrameAtTime(pos * 1000L);
			if (frame == null || sThumbStop)
				return null;
			TagFoneBitMap tag = new TagFoneBitMap();
			tag.m_bitmap = Bitmap.createScaledBitmap(frame, w, h, true);
			tag.m_width = w;
			tag.m_height = h;
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			tag.m_duration = d == null ? 0 : Integer.parseInt(d);
			String vh = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			tag.m_isHD = vh != null && Integer.parseInt(vh) >= 720 ? 1 : 0;
			return tag;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
			}
		}
	}

	public static void fone_media_player_thumbnail_stop() {
		sThumbStop = true;
	}
}
