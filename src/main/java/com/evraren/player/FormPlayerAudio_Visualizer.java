/*
 * Plays one local or proxied audio file in a full-screen form with track details, album art,
 * synced lyrics, a seek bar and a switchable audio visualizer. The start value is a MediaInfo that
 * gives the first path and an optional play list position. updateAudioView tears down any old
 * FonePlayer, fills in metadata and opens a new player. onPlayerMessage then starts playback,
 * tracks position, links the visualizer to the player's audio track and moves to the next list
 * entry at end of file. Remote-control keys move focus through the playback buttons and visualizer
 * buttons or show a volume overlay, which a handler hides after a delay. DLNA render events can
 * stop, seek, set volume or query duration and position.
 */
package com.evraren.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evraren.player.bean.AudioInfo;
import com.evraren.player.bean.DlnaData;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.lyric.LyricView;
import com.evraren.player.message.Event;
import com.evraren.player.util.AudioUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;
import com.pheelicks.visualizer.VisualizerView;
import com.pheelicks.visualizer.renderer.BarGraphRenderer;
import com.pheelicks.visualizer.renderer.CircleBarRenderer;
import com.pheelicks.visualizer.renderer.CircleRenderer;
import com.pheelicks.visualizer.renderer.LineRenderer;

import java.io.File;
import java.net.URLDecoder;

@SuppressLint("ShowToast")
@FormT(type =FormType.ONLY_TOP)
public class FormPlayerAudio_Visualizer extends Form implements View.OnClickListener, FonePlayer.OnMessageListener , View.OnKeyListener{
    private static final String TAG = "FormPlayerAudio";
    private View mView;
    private FonePlayer mPlayer = null;
    /**
     * Starts true, but each open and each ready message set it again; playOrPauseMusic flips it
     * and onPause reads it to decide whether to pause.
     */
    private boolean isPlaying = true;

    private SeekBar seekBar;
    private TextView timePresent, timeMax;
    private ImageView playBtn, playBtnLeft, playBtnRight;
    private ImageView audioThumb;
    private TextView audioName, audioAuthor, audioAblum;
    private LyricView lyricView;
    private VisualizerView mVisualizerView;
    private View fiveZreoView, fiveOneView, fiveTwoView, fiveThreeView,
            fiveFourView;
    private TextView fiveZreo, fiveOne, fiveTwo, fiveThree, fiveFour;
    /**
     * Renderer choice passed to updateVisilizer on the first position message after each open; 1
     * selects the circle renderer. A button press changes it, so the choice carries over to later
     * tracks.
     */
    private int mVisualizerIndex = 1;

    /**
     * Play list cursor taken from MediaInfo: indexs[0] is the current entry and indexs[1] the
     * entry count. It stays null when the form was opened on a single file, and the next and
     * end-of-file paths check for that.
     */
    private int[] indexs;
    private int audioSize = UIUtil.getTextHeight1080p(40);
    private int fiveSize = UIUtil.getTextHeight1080p(24);
    private TextView audioNameText, audioAuthorText, audioAblumText;
    /**
     * True while the volume overlay is shown. Back then only hides the overlay instead of leaving
     * the form.
     */
    private boolean cancel;

    /**
     * Focus slot driven by DPAD left and right and clamped to 0..7: 0 is the previous button, 1
     * play, 2 next, and 3 to 7 the five visualizer buttons. It starts at 1 to match the focus
     * onCreate gives the play button.
     */
    private int currentIndex  = 1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Previous track wraps from the first entry to the last. With 5 entries at index 0,
        // indexs[0] becomes 5 and then 4. This reads indexs without a null check, so it needs a
        // list start.
        case R.id.botton_play_left:
            if (playBtn.isFocusable()) {
                if (indexs[0] <= 0) {
                    indexs[0] = indexs[1];
                }
                indexs[0]--;
                mHandler.sendEmptyMessage(0);
            }
            break;
        case R.id.botton_play_right:
            // Next track wraps from the last entry to the first. With 5 entries at index 4, the
            // test 4 >= 4 resets it to 0.
            if (playBtn.isFocusable()) {
                if (indexs[0] >= (indexs[1] - 1)) {
                    indexs[0] = 0;
                } else {
                    indexs[0]++;
                }
                mHandler.sendEmptyMessage(0);
            }
            break;
        // The five visualizer buttons map out of order to renderer indexes 3, 2, 0, 1 and 4. Index
        // 4 matches no branch in updateVisilizer, so that button leaves the visualizer empty.
        case R.id.view_0:
            updateVisilizer(3);
            break;
        case R.id.view_1:
            updateVisilizer(2);
            break;
        case R.id.view_2:
            updateVisilizer(0);
            break;
        case R.id.view_3:
            updateVisilizer(1);
            break;
        case R.id.view_4:
            updateVisilizer(4);
            break;
        case R.id.botton_play:
            playOrPauseMusic();
            break;

        default:
            break;
        }
    }

    /**
     * Runs on the thread that built the form. What 0 asks FormContext for the entry at indexs[0];
     * the REQ_FORM_LOCAL_RESPONSE that carries a path is handled in onMessage by updateAudioView.
     * What 1 is the delayed hide of the volume overlay, which puts focus back on the currentIndex
     * slot.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                L.i(TAG, "handleMessage()...indexs[0]=" + indexs[0]
                        + "---index[1]=" + indexs[1]);
                // The bound check keeps an out-of-range cursor from being sent, for example when
                // indexs[0] equals the count.
                if (indexs[0] < indexs[1]) {
                    FoneTv.sendMessage(FormContext.class,
                            Event.REQ_FORM_LOCAL_REQIRE, Integer.valueOf(indexs[0]));
                }
                break;
            case 1:
                toShowVolume(false);
                cancel = false;
                focusIndex();
                break;
            default:
                break;
            }
        }
    };

    private void updateVisilizer(int index) {
        // Old renderers are removed first so that switching styles replaces the drawing instead of
        // stacking renderers on the view.
        clearVisualizer();
        mVisualizerIndex = index;
        if (index == 0) {
            addLineRenderer();
        } else if (index == 1) {
            addCircleRenderer();
        } else if (index == 2) {
            addCircleBarRenderer();
        } else if (index == 3) {
            addBarGraphRenderers();
        }
    }

    private void playOrPauseMusic() {
        // Keeps the button image in step with the state: while playing it shows the pause image,
        // so the next press pauses.
        if (isPlaying) {
            mPlayer.pause();
            isPlaying = false;
            playBtn.setBackgroundResource(R.drawable.form_audio_play_selector);
        } else {
            mPlayer.play();
            isPlaying = true;
            playBtn.setBackgroundResource(R.drawable.form_audio_pause_selector);
        }
    }

    @Override
    public void onCreate(Context context, Object value) {
        // The layout is inflated and wired only once. A second onCreate on the same form keeps the
        // old views and does not open the new value.
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(
                    R.layout.form_player_audio, null);

            mVisualizerView = (VisualizerView) mView
                    .findViewById(R.id.form_player_audio_visualizer);
            mVisualizerView.setOnClickListener(this);

            fiveZreoView = mView.findViewById(R.id.view_0);
            fiveOneView = mView.findViewById(R.id.view_1);
            fiveTwoView = mView.findViewById(R.id.view_2);
            fiveThreeView = mView.findViewById(R.id.view_3);
            fiveFourView = mView.findViewById(R.id.view_4);
            fiveZreoView.setOnClickListener(this);
            fiveOneView.setOnClickListener(this);
            fiveTwoView.setOnClickListener(this);
            fiveThreeView.setOnClickListener(this);
            fiveFourView.setOnClickListener(this);

            // One LayoutParams object from the first button is resized and given to all five
            // visualizer buttons, so they share the same size and margins.
            LinearLayout.LayoutParams viewLp = (LinearLayout.LayoutParams) fiveZreoView
                    .getLayoutParams();
            viewLp.width = UIUtil.getDesignWidth(150);
            viewLp.height = UIUtil.getDesignHeight(80);
            viewLp.topMargin = UIUtil.getDesignHeight(20);
            viewLp.bottomMargin = UIUtil.getDesignHeight(20);
            fiveZreoView.setLayoutParams(viewLp);
            fiveOneView.setLayoutParams(viewLp);
            fiveTwoView.setLayoutParams(viewLp);
            fiveThreeView.setLayoutParams(viewLp);
            fiveFourView.setLayoutParams(viewLp);

            fiveZreo = (TextView) mView.findViewById(R.id.view_0_text);
            fiveOne = (TextView) mView.findViewById(R.id.view_1_text);
            fiveTwo = (TextView) mView.findViewById(R.id.view_2_text);
            fiveThree = (TextView) mView.findViewById(R.id.view_3_text);
            fiveFour = (TextView) mView.findViewById(R.id.view_4_text);

            fiveZreo.setTextSize(fiveSize);
            fiveOne.setTextSize(fiveSize);
            fiveTwo.setTextSize(fiveSize);
            fiveThree.setTextSize(fiveSize);
            fiveFour.setTextSize(fiveSize);

            playBtn = (ImageView) mView.findViewById(R.id.botton_play);
            playBtn.setOnClickListener(this);
            playBtn.requestFocus();

            // The play button's params are also set on the previous and next buttons, so all three
            // get the same square size.
            ViewGroup.LayoutParams playBtnlp = playBtn.getLayoutParams();
            playBtnlp.height = playBtnlp.width = UIUtil.getDesignWidth(90);
            playBtn.setLayoutParams(playBtnlp);

            playBtnLeft = (ImageView) mView.findViewById(R.id.botton_play_left);
            playBtnLeft.setOnClickListener(this);
            playBtnLeft.setLayoutParams(playBtnlp);

            playBtnRight = (ImageView) mView
                    .findViewById(R.id.botton_play_right);
            playBtnRight.setOnClickListener(this);
            playBtnRight.setLayoutParams(playBtnlp);

            seekBar = (SeekBar) mView.findViewById(R.id.seekbarmusic);
            lyricView = (LyricView) mView
                    .findViewById(R.id.form_player_audio_lyric);
            audioThumb = (ImageView) mView
                    .findViewById(R.id.form_player_audio_thumb);
            ViewGroup.LayoutParams lp = audioThumb.getLayoutParams();
            lp.height = lp.width = UIUtil.getDesignWidth(340);
            audioThumb.setLayoutParams(lp);
            L.i(TAG, "onCreate()...dp=" + lp.height);
            audioName = (TextView) mView.findViewById(R.id.form_player_audio_name);
            audioName.setTextSize(audioSize);

            audioAuthor = (TextView) mView.findViewById(R.id.form_player_audio_singer);
            audioAuthor.setTextSize(audioSize);

            audioAblum = (TextView) mView.findViewById(R.id.form_player_audio_ablum);
            audioAblum.setTextSize(audioSize);

            audioNameText = (TextView) mView.findViewById(R.id.form_player_name);
            audioNameText.setTextSize(audioSize);

            audioAuthorText = (TextView) mView.findViewById(R.id.form_player_singer);
            audioAuthorText.setTextSize(audioSize);

            audioAblumText = (TextView) mView.findViewById(R.id.form_player_ablum);
            audioAblumText.setTextSize(audioSize);

            timePresent = (TextView) mView.findViewById(R.id.textview_p);
            timeMax = (TextView) mView.findViewById(R.id.textview_max);
            timePresent.setTextSize(fiveSize);
            timeMax.setTextSize(fiveSize);
            // Needs playBtn, seekBar and the text views found above, because updateAudioView
            // writes to them right away.
            getPath(value);
            playBtnLeft.setOnKeyListener(this);
            playBtnRight.setOnKeyListener(this);
            playBtn.setOnKeyListener(this);
            mView.findViewById(R.id.view_parent).setOnKeyListener(this);
            // The seek bar only shows progress. Its value is set from position messages and read
            // back for the DLNA duration and time queries.
            seekBar.setEnabled(false);
        }
    }

    private void getPath(Object value) {
        // value must be a MediaInfo, or this cast throws. Both branches open mc.url; the branches
        // differ only in whether a list cursor is kept.
        MediaInfo mc = (MediaInfo) value;
        L.i(TAG, "onCreate()..." + mc.toString());
        if (mc.indexs != null) {
            indexs = mc.indexs;
            L.i(TAG, "onCreate()...index[0]=" + indexs[0] + "--indexs[1]="
                    + indexs[1]);
            updateAudioView(mc.url);
            L.e(TAG, "onCreat()...path = " + mc.url);
        }  else {
            updateAudioView(mc.url);
            L.e(TAG, "onCreat()...mc.url = " + mc.url);
        }
    }

    private AudioInfo updateAudioView(String path) {
        // Any running player is closed and released here, so mPlayer is null below and a new
        // FonePlayer is built for each path.
        stopPlay();
        isPlaying = true;
        playBtn.setBackgroundResource(R.drawable.form_audio_pause_selector);
        SerchLrc(path);
        L.i(TAG,"updateAudioView() --path=" + path);
        AudioInfo fileInfo = AudioUtil.getFileInfoByPath(mView.getContext(),
                path);
        L.i(TAG,"updateAudioView()...fileInfo=" + (fileInfo == null ? "[null]" : fileInfo.toString()));
        // Tag metadata is used only when the lookup found a file name. Otherwise the name comes
        // from the path and fixed placeholders are shown for singer and album.
        if (fileInfo != null && fileInfo.getmFileName() != null) {
            audioName.setText(fileInfo.getmFileName());
            audioAuthor.setText(fileInfo.getmSinger());
            audioAblum.setText(fileInfo.getmAlbum());
            audioAblum.getPaint().setAntiAlias(true);
            audioName.getPaint().setAntiAlias(true);
            audioAuthor.getPaint().setAntiAlias(true);

            Bitmap artwork = AudioUtil.getArtwork(mView.getContext(),
                    fileInfo.getSong_id(), fileInfo.getAblum_id(), false);
            // With no artwork, a default icon is shown as the background. With artwork, the bitmap
            // becomes the background and a shade image is drawn over it.
            if (artwork == null) {
                audioThumb.setImageResource(android.R.color.transparent);
                audioThumb
                        .setBackgroundResource(R.drawable.icon_native_music_acquiesce);
            } else {
                audioThumb.setImageResource(R.drawable.icon_native_music_shade);
                audioThumb.setBackgroundDrawable(new BitmapDrawable(artwork));
            }
        } else {
            if (path.startsWith("http://127.0.0.1:9999/smb")) {
                // drop the local proxy prefix, keep only the decoded file name
                String pname = URLDecoder.decode(path.substring(22));
                pname = pname.substring(pname.lastIndexOf('/') + 1);
                audioName.setText(pname);
            } else {
                audioName.setText(new File(path).getName());
            }
            audioAuthor.setText("未知");
            audioAblum.setText("<unknown>");
            audioThumb.setBackgroundResource(R.drawable.icon_native_music_acquiesce);
        }
        if (mPlayer == null) {
            mPlayer = new FonePlayer(mView.getWidth(), mView.getHeight(), 0);
        }
        // Playback does not start here. The player reports open success, where start() is called,
        // and then ready-to-play, where play() is called and the duration is read.
        mPlayer.open(path);
        L.e(TAG,"mPlayer...open:" + path);
        mPlayer.setOnMessageListener(this);
        return fileInfo;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Object onMessage(Event event, Object value) {
        Object result = null;
        switch (event) {
        case REQ_FORM_LOCAL_RESPONSE:
            String path = (String) value;
            L.i(TAG, " LOCAL_RESPONSE path ---------------- " + path);
            updateAudioView(path);
            break;
        case REQ_DLNA:
            DlnaData dd = (DlnaData) value;
            switch (dd.type) {
            // A remote stop ends playback and asks to leave the form.
            case dlna_render_stop:
                stopPlay();
                sendMessage(Event.REQ_FORM_BACK, null);
                break;
            case dlna_render_seek:
                // Seek position and volume are both read from dd.value with Integer.parseInt, so
                // it must hold a decimal number or NumberFormatException is thrown.
                int seekPos = Integer.parseInt(dd.value);
                mPlayer.seekTo(seekPos);
                break;
            // Volume arrives as a percentage and is scaled with integer division. With a stream
            // maximum of 15 and a value of 60, 60*15/100 = 9.
            case dlna_render_setPlayVolume:
                AudioManager volumeManager = (AudioManager) FoneApplication
                        .GetGlobalContext().getSystemService(
                                Context.AUDIO_SERVICE);
                int max = volumeManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int arg = Integer.parseInt(dd.value);
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg
                        * max / 100, AudioManager.FLAG_SHOW_UI);
                break;
            case dlna_render_getvideoduration:
                L.i("tianjh dlna_render_getvideoduration:" + seekBar.getMax());
                // Returns the media duration stored in the seek bar maximum when the player became
                // ready.
                result = seekBar.getMax();
                break;
            case dlna_render_getplaycurtime:
                L.i("tianjh dlna_render_getplaycurtime:" + seekBar.getProgress());
                result = seekBar.getProgress();
                break;
            default:
                break;
            }
            break;
        case USER_INTERACTION:
            // Each user interaction restarts the 4-second timer that hides the volume overlay;
            // pending hides are removed first so only the latest one fires.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 4000);
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down are consumed to show the volume overlay. Other keys go to the base class
        // handler, and its result is returned.
        boolean ret = true;

        L.i(TAG, "onKeyDown()...keyCode=" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
               toShowVolume(true);
               break;
            default:
              ret = super.onKeyUp(keyCode, event);
              break;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        L.i(TAG, "onKeyUp()...keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            toShowVolume(false);
            cancel = false;
            // currentIndex is clamped to 0..7, so pressing right on the last visualizer button
            // keeps focus there.
            if (currentIndex < 7) {
                currentIndex++;
            }
            focusIndex();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            toShowVolume(false);
            cancel = false;
            if (currentIndex > 0) {
                currentIndex--;
            }
            focusIndex();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            toShowVolume(false);
            cancel = false;
            focusIndex();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancel) {
                toShowVolume(false);
                cancel = false;
                focusIndex();
                return ret;
            }
            sendMessage(Event.REQ_FORM_BACK, null);
            onPop();
            ret = false;
        } else {
          ret = false;
       }
        return ret;
    }

    public void stopPlay(){
        L.i(TAG,"onStop()...firstHardWare=false");
        // The visualizer is unlinked before the player goes, and mCurrentPostion goes back to 0 so
        // the next position message links it again to the new player's audio track.
        if (mVisualizerView != null) {
            mVisualizerView.release();
            mVisualizerView.clearRenderers();
        }
        isPlaying = false;
        mCurrentPostion = 0;
        if (null != mPlayer) {
            // The listener is detached before stop, close and release, and the field is nulled so
            // the next updateAudioView builds a new player.
            mPlayer.setOnMessageListener(null);
            mPlayer.stop();
            mPlayer.close();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Last reported play position. The value 0 marks a track whose visualizer has not yet been
     * linked.
     */
    private int mCurrentPostion = 0;
    @Override
    public boolean onPlayerMessage(FonePlayer player, int msg, int arg1,
            int arg2) {
        L.i(TAG,"onPlayerMessage()...MSG=" + msg);
        switch (msg) {
        // The message logged as READY_TO_PLAY starts playback and sets the seek bar range and the
        // total-time label from the media duration.
        case 6:
            L.i(TAG,
                    "onPlayerMessage()...MSG=FN_PLAYER_MESSAGE_READY_TO_PLAY-->"
                            + msg);
            mPlayer.play();
            timePresent.setText("0:00");
            isPlaying = true;
            TagFoneMediaDesc desc = (TagFoneMediaDesc) mPlayer.getDesc();
            seekBar.setMax(desc.m_nMediaDuration);
            timeMax.setText("/" + getTime(seekBar.getMax()));
            break;
        case 5:
            L.i(TAG,
                    "onPlayerMessage()...FN_PLAYER_MESSAGE_BUFFERING_PERCENT-->arg1:"
                            + arg1 + " arg2:" + arg2);
            break;
        // The message logged as OPEN_SUCCESS calls start(); playback itself begins at the ready
        // message above.
        case 1:
            L.i(TAG,
                    "onPlayerMessage()...MSG=FN_PLAYER_MESSAGE_OPEN_SUCCESS-->"
                            + msg);
            mPlayer.start();
            break;
        case 8:
            L.i(TAG, "onPlayerMessage()...FN_PLAYER_MESSAGE_END_OF_FILE-->arg1:"+arg1 + " arg2:"+arg2);
            // At end of file, a single file seeks back to the start. A list moves to the next
            // entry and wraps. With 3 entries at index 2, 2+1 >= 3 resets it to 0, and the handler
            // then requests that entry.
            if (indexs == null) {
                mPlayer.seekTo(0);
                playBtn.requestFocus();
            } else {
                if (indexs[0] + 1 >= indexs[1]) {
                    indexs[0] = 0;
                } else {
                    indexs[0]++;
                }
                mHandler.sendEmptyMessage(0);
            }
            break;
        case 4:
            L.i(TAG,
                    "onPlayerMessage()...FN_PLAYER_MESSAGE_BUFFERING_START-->arg1:"
                            + arg1 + " arg2:" + arg2);
            break;
        case 2:
            L.i(TAG,
                    "onPlayerMessage()...FN_PLAYER_MESSAGE_OPEN_FAILED-->arg1:"
                            + arg1 + " arg2:" + arg2);
            break;
        case 15:
            L.i(TAG,
                    "onPlayerMessage()...FN_PLAYER_MESSAGE_HW_START_ERR-->arg1:"
                            + arg1 + " arg2:" + arg2);
            break;
        // On the first position message after an open, the visualizer is linked to the player's
        // audio track and the chosen renderer is installed. If a later report is itself 0,
        // mCurrentPostion stays 0 and this setup runs again.
        case 9:
            L.i(TAG,
                    "onPlayerMessage()...FN_PLAYER_MESSAGE_MEDIA_CURRENT_PO-->arg1:"
                            + arg1 + " arg2:" + arg2);
            if (mCurrentPostion == 0) {
                mVisualizerView.link(mPlayer.getAudioTrackObject());
                updateVisilizer(mVisualizerIndex);
                lyricView.invalidate();
            }
            mCurrentPostion = arg1;

            seekBar.setProgress(arg1);
            timePresent.setText(getTime(mCurrentPostion));
            // The lyric line for the current position is looked up. The view is redrawn only when
            // that line changes, not on every position tick.
            int checkIndex = lyricView.SelectIndex(mCurrentPostion);
            if (checkIndex != lyricView.getSelectIndex()) {
                lyricView.setSelectIndex(checkIndex);
                lyricView.invalidate();
            }
            break;
        default:
            break;
        }
        return true;
    }
    @Override
    public void onPush() {
        // The remote machine module is paused while this form is on top and resumed in onPop.
        if(RemoteUtil.mModule != null){
            RemoteUtil.mModule.pauseRemoteMachine(true);
        }
        super.onPush();
    }

    @Override
    public void onPop() {
        // Playback is torn down whenever the form is popped, including the back key path in
        // onKeyUp.
        super.onPop();
        stopPlay();
        if(RemoteUtil.mModule != null){
            RemoteUtil.mModule.pauseRemoteMachine(false);
        }
    }

    @Override
    public void onPause() {
        L.i(TAG, "onPause()...");
        // When the host pauses, playback is paused if running and the form asks to be closed. With
        // no player, nothing is done.
        if(mPlayer != null) {
            if (isPlaying) {
                playOrPauseMusic();
            }
            sendMessage(Event.REQ_FORM_BACK, null);
        }
    }

    /**
     * 柱形
     */
    private void addBarGraphRenderers() {
        // Two bar graph renderers are layered: a wide 50-pixel stroke built with the flag false
        // and a narrower 12-pixel stroke built with the flag true, each with its own colour and
        // bar argument.
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 56, 138, 252));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16,
                paint, false);
        mVisualizerView.addRenderer(barGraphRendererBottom);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(12f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(200, 181, 111, 233));
        BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2,
                true);
        mVisualizerView.addRenderer(barGraphRendererTop);
    }

    private void addCircleBarRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        // LIGHTEN blending means overlapping bars keep the brighter pixel instead of painting over
        // each other.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));

        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32,
                true);
        mVisualizerView.addRenderer(circleBarRenderer);
    }

    /**
     * 圆形
     */
    private void addCircleRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));

        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        mVisualizerView.addRenderer(circleRenderer);
    }

    /**
     * 线形
     */
    private void addLineRenderer() {
        // Line style uses two paints: a thin, mostly transparent base line and a wider, brighter
        // flash paint, both handed to one LineRenderer.
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,
                true);
        mVisualizerView.addRenderer(lineRenderer);
    }

    /**
     * Only removes renderers. The link to the audio track stays, so a new renderer can be added
     * right away.
     */
    public void clearVisualizer() {
        mVisualizerView.clearRenderers();
    }

    public void SerchLrc(String lrc) {
        L.i(TAG,"lrc is = " + lrc);
        // Without a '.' in the path, the whole path gets the .lrc suffix. For example,
        // /music/a.mp3 becomes /music/a.lrc. Paths through the :9999 proxy
        // get no lyrics.
        int dot = lrc.lastIndexOf(".");
        String s = (dot < 0 ? lrc : lrc.substring(0, dot)).concat(".lrc");
        // The .lrc path is passed to LyricView.read as a static call, so the loaded lyrics are not
        // tied to this form instance.
        if (!s.contains(":9999")) {
            if (s != null) {
                LyricView.read(s);
                Log.d(TAG,"the Lrc = " + s);
            }
        }
    }

    /**
     * Position is in milliseconds. 125000 gives total=125, so "2:05". Minutes are not wrapped into
     * hours: 3725000 gives "62:05".
     */
    private String getTime(int position) {
        // Minutes keep growing past 59 because no hour field is split off.
        int total = position / 1000;
        int second = total % 60;
        int min = total / 60;
        return "" + min + ":" + (second > 9 ? second : ("0" + second));
    }

    private void toShowVolume(boolean show) {
        Log.v(TAG, "toShowVolume " + show);
        // The overlay is hidden with INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        mView.findViewById(R.id.player_volume).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            mView.findViewById(R.id.player_volume).requestLayout();
            // Showing the overlay takes focus, sets cancel for the back key and queues a 5-second
            // hide through handler message 1.
            mView.findViewById(R.id.player_volume).requestFocus();
            cancel = true;
            mHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    private void focusIndex() {
        switch (currentIndex) {
        case 0:
            // Each slot is made focusable before it asks for focus, since the previous and next
            // buttons' click handlers test focusability.
            playBtnLeft.setFocusable(true);
            playBtnLeft.requestFocus();
            break;
        case 1:
            playBtn.setFocusable(true);
            playBtn.requestFocus();
            break;
        case 2:
            playBtnRight.setFocusable(true);
            playBtnRight.requestFocus();
            break;
        case 3:
            fiveZreoView.setFocusable(true);
            fiveZreoView.requestFocus();
            break;
        case 4:
            fiveOneView.setFocusable(true);
            fiveOneView.requestFocus();
            break;
        case 5:
            fiveTwoView.setFocusable(true);
            fiveTwoView.requestFocus();
            break;
        case 6:
            fiveThreeView.setFocusable(true);
            fiveThreeView.requestFocus();
            break;
        case 7:
            fiveFourView.setFocusable(true);
            fiveFourView.requestFocus();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Set on the playback buttons and the parent view: up and down show volume and are
        // consumed, and other keys return false so normal key dispatch goes on.
        boolean ret = true;

        L.i(TAG, "onKey()...view = " + v+"--keyCode=" + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
         toShowVolume(true);
         break;
        default:
         ret = false;
         break;
        }
        return ret;
    }
}
