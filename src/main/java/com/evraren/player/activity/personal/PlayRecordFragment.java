/*
 * Shows the user's play history as a header card for the newest record plus a list of the rest,
 * merging records read from StorageModule with records fetched through Request and keeping both
 * sides in step. A static singleton lets the static addRecord entry point and the REFRASHDATA
 * message reload the view, but only while the foreground flag set in onResume and cleared in
 * onPause is true. Loading runs initData, then initMyData, which stages stored rows in
 * mTempHistoryRecords, moves them into mHistoryRecords and may request server rows that
 * QuickPlayCallBack merges; doRefrushRecord then sorts, trims to MAXNUM and pops the first record
 * into mHeaderRecord. Adds and deletes of server-backed records are written to storage as waiting
 * first, sent to the server, and completed in storage by the matching callback when the reply
 * arrives. Row actions from the adapter come back as Handler messages whose what is DELETE, SHARE,
 * DETAIL or COLLECT and whose arg1 is the row index.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.activity.local.SortListUtil;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.personal.adapter.QuickPlayAdapter;
import com.evraren.player.bean.RecordData;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.CollectionRst;
import com.evraren.player.client.CollectionlsRst;
import com.evraren.player.client.Configure;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.WebPlayerFrom;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.deleteHistoryAnimationUtil;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.LocalDeleteMediaDialog;
import com.evraren.player.view.QuickPlayMoreOperationPopWindow;
import com.evraren.player.view.SelectSharePopwindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PlayRecordFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag shared by instance code, the static addRecord path and the static
	 * addQuickPlayCallBack.
	 */
	private static String TAG = "PlayFragment";
	/**
	 * Mode values for gotoPlayer: FULLPLAYER passes the play url under "xyzplay", DETAILPLAYER
	 * passes the detail url under "vgdetail".
	 */
	private static final int DETAILPLAYER = 1;
	private static final int FULLPLAYER = 0;
	/**
	 * Message code the handler treats as a reload request; it shares the handler with DELETE,
	 * SHARE, DETAIL and COLLECT (0 to 3), so it must stay distinct from them.
	 */
	public static final int REFRASHDATA = 4;

	/**
	 * The one fragment that newInstance hands out; static code and the handler reach the live
	 * fragment and its foreground flag through it.
	 */
	private static PlayRecordFragment instance;
	/**
	 * Records sent to the server by the static addRecord and still waiting for
	 * addQuickPlayCallBack; it must be static because addRecord has no fragment instance.
	 */
	private static List<PlayRecord> mAddList;
	/**
	 * Cap on the number of records kept; limitPlayRecords removes everything past it from the end
	 * of the sorted list.
	 */
	private static int MAXNUM = 20;
	/**
	 * Backing list of QuickPlayAdapter, so it is changed in place with clear and addAll instead of
	 * being replaced; after doRefrushRecord it holds every record except mHeaderRecord.
	 */
	private List<PlayRecord> mHistoryRecords;
	/**
	 * Staging list that getRecordfromDB appends to; initMyData copies it into mHistoryRecords and
	 * clears it, so it is empty between loads.
	 */
	private List<PlayRecord> mTempHistoryRecords;
	/**
	 * Records whose server deletion is pending; deleteQuickPlayCallBack removes the entry whose
	 * video id matches the reply and deletes it from storage.
	 */
	private List<PlayRecord> mDeleteList;

	/**
	 * Record shown in the header card; it is taken off the front of the sorted list and is not
	 * part of mHistoryRecords while shown.
	 */
	private PlayRecord mHeaderRecord;
	private ImageView iv_header, iv_quick_play_pucker, iv_quick_play_more, iv_quick_play_start;
	private IPlayFragmentCallBack CallBack;
	private View rl_quick_play_video;
	private View recordView, noRecordView, loadingView;
	private QuickPlayAdapter mAdapter;
	private TextView tv_login_tip, tv_go_online, header_tv_quick_play_time;
	private View rl_login_tip;
	private View mView;
	private Handler mHandler;
	private Button btn_clear_all;
	private ColorBallProgressView loadView;
	private ListView lv_quick_play_video;
	private ProgressBar header_pb_quick_play;
	/**
	 * Set just before the header record is deleted so DeleteAnimationListener refills the header
	 * card once the removal is done, then cleared.
	 */
	private boolean isDeleteHeader;
	private deleteQuickPlayCallBack deleteCallBack;
	public static final int SHARE = 1;
	public static final int DELETE = 0;
	public static final int DETAIL = 2;
	public static final int COLLECT = 3;
	private SelectSharePopwindow mSelectSharePopwindow;
	private MyShareStateListener mShareStateListener;
	/**
	 * Result code that server replies are compared against to count as success.
	 */
	private int SUCCESS = 0;
	/**
	 * Chosen by initData: when true the server reply is merged into the visible list, when false
	 * the reply is only written to storage.
	 */
	private boolean mNeedRefrushRecordFomeServer = true;
	/**
	 * Time of the last click accepted by isClickValid, in milliseconds.
	 */
	private long preClickTime = 0;
	/**
	 * True between onResume and onPause; reloads and header filling are skipped while it is false.
	 */
	private boolean foreground = false;

	public PlayRecordFragment() {
		super();
	}

	/**
	 * Must be set before the collapse button or the go-online link is used, since downOutView and
	 * onClick call it without a null check.
	 */
	public void setCallBack(IPlayFragmentCallBack callBack) {
		CallBack = callBack;
	}

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static PlayRecordFragment newInstance() {
		if (instance == null) {
			instance = new PlayRecordFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused by later onCreateView calls; a view can have only
		// one parent, so it is detached from any old container before being returned.
		if (mView == null) {
			mView = inflater.inflate(R.layout.quick_play_view, container, false);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null)
			parent.removeView(mView);
		// The handler is built before initView because the adapter created there is given
		// mHandler.
		initHandler();
		initView();
		return mView;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread running onCreateView; msg.arg1 is
	 * an index into mHistoryRecords, which excludes the header record.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case DELETE:
					int postion = msg.arg1;
					// For DELETE the row view travels in obj so deleteAction can animate that
					// exact row away.
					View view = (View) msg.obj;
					doDelete(mHistoryRecords.get(postion), view, postion);
					break;
				case SHARE:
					int sharePosition = msg.arg1;
					showSharePopWindow(mHistoryRecords.get(sharePosition));
					break;
				case DETAIL:
					int detailPosition = msg.arg1;
					doDetail(mHistoryRecords.get(detailPosition));
					break;
				case COLLECT:
					int collectionPosition = msg.arg1;
					PlayRecord record = mHistoryRecords.get(collectionPosition);
					doCollection(record);
					break;
				// Reload goes through the static instance and is dropped when that fragment is not
				// in the foreground.
				case REFRASHDATA:
					L.v(TAG, "initHandler", "receive msg and PlayRecordFragment is foreground : " + instance.foreground);
					if (instance.foreground) {
						instance.initData();
					}
					break;
				}
			}
		};

	}

	/**
	 * Opens the player in detail mode instead of starting playback.
	 */
	protected void doDetail(PlayRecord historyPlayRecord) {
		gotoPlayer(historyPlayRecord, DETAILPLAYER);

	}

	/**
	 * Synchronized because onResume, the handler and the static addRecord can all trigger a load.
	 * A server refresh is requested only when the user is logged in now but FoneConstant.isLogin
	 * is still false, and the flag is set so later loads take the other branch: login true with
	 * flag false gives refresh true; the next call sees flag true and gives refresh false.
	 */
	private synchronized void initData() {
		boolean hasLogin = UserInfoManager.isLogin();
		L.i(TAG, "onresume", "hasLogin:" + hasLogin);
		L.i(TAG, "onresume", "FoneConstant.isLogin:" + FoneConstant.isLogin);
		if (hasLogin != false && FoneConstant.isLogin == false) {
			FoneConstant.isLogin = true;
			mNeedRefrushRecordFomeServer = true;
			initMyData(mNeedRefrushRecordFomeServer);
		} else {
			mNeedRefrushRecordFomeServer = false;
			initMyData(mNeedRefrushRecordFomeServer);
		}

	}

	/**
	 * Appends to mTempHistoryRecords every stored record of the given type except those marked
	 * DELETE_WAIT, so deletions the server has not confirmed yet stay hidden; three stored rows
	 * with one marked for deletion add two.
	 */
	private void getRecordfromDB(int type) {
		ArrayList<PlayRecord> PlayRecords = StorageModule.getInstance().getPlayRecordList(type);
		ArrayList<PlayRecord> tempRecords = new ArrayList<PlayRecord>();
		for (int i = 0; i < PlayRecords.size(); i++) {
			if (PlayRecords.get(i).getPlayRecordSynchronzieType() != PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT) {
				L.i(TAG, "getRecordfromDB:" + PlayRecords.get(i).toString());
				tempRecords.add(PlayRecords.get(i));
			}
		}
		L.i(TAG, "观看记录：PlayRecords size:" + PlayRecords.size());
		// Only the temporary copy from storage is cleared; the kept rows were already copied to
		// tempRecords.
		PlayRecords.clear();
		mTempHistoryRecords.addAll(tempRecords);
	}

	/**
	 * Shows the loading views only in refresh mode. Stored type-5 records still waiting for an add
	 * or delete are packed into RecordData, with type holding the record's sync state, and sent
	 * along with the list request; the reply goes to QuickPlayCallBack.
	 */
	private void getRecordformServer() {
		if (mNeedRefrushRecordFomeServer) {
			loadingView.setVisibility(View.VISIBLE);
			loadView.setVisibility(View.VISIBLE);
		}
		ArrayList<PlayRecord> recordList = StorageModule.getInstance().getPlayRecordList(5);
		List<RecordData> records = null;
		if (recordList != null) {
			records = new ArrayList<RecordData>();
			for (PlayRecord record : recordList) {
				if (record.getPlayRecordSynchronzieType() == PlayRecord.PLAY_RECORD_SYNCHRONZIE_ADD_WAIT || record.getPlayRecordSynchronzieType() == PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT) {
					RecordData data = new RecordData();
					data.ccid = record.getPlayRecordCCID();
					data.cid = record.getPlayRecordCID();
					data.clid = record.getPlayRecordCLID();
					data.videoid = record.getPlayRecordVideoID();
					data.type = record.getPlayRecordSynchronzieType();
					data.secs = record.getPlayRecordTotalTime();
					data.tp = record.getPlayRecordAlreadyPlayTime();
					data.updatetime = record.getPlayRecordCreateTime();
					records.add(data);
				}
			}
			L.i(TAG, "getRecordformServer record datas:" + records.toString());
		}
		QuickPlayCallBack callBack = new QuickPlayCallBack();
		// An empty pending list is sent as null rather than as an empty list.
		if (records != null && records.size() > 0) {
			Request.getInstance().collectionls(1, 2, records, callBack);
		} else {
			Request.getInstance().collectionls(1, 2, null, callBack);
		}
	}

	/**
	 * The login tip appears only when the user is logged out; the empty view shows in both cases.
	 */
	private void showNoRecordView() {
		if (UserInfoManager.isLogin()) {
			recordView.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
			rl_login_tip.setVisibility(View.GONE);
		} else {
			recordView.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
			rl_login_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on every onCreateView, so the lists and adapter are rebuilt each time while the
	 * inflated views, header and footer persist with mView.
	 */
	private void initView() {
		mHistoryRecords = new ArrayList<PlayRecord>();
		mTempHistoryRecords = new ArrayList<PlayRecord>();
		lv_quick_play_video = (ListView) mView.findViewById(R.id.lv_quick_play_video);
		// An empty header view is added once; it shifts list positions by one, which onItemClick
		// undoes before indexing mHistoryRecords.
		if (lv_quick_play_video.getHeaderViewsCount() == 0 && getActivity() != null) {
			View view = new View(getActivity());
			lv_quick_play_video.addHeaderView(view);
		}
		rl_quick_play_video = mView.findViewById(R.id.rl_quick_play_video);
		rl_quick_play_video.setOnClickListener(this);
		recordView = mView.findViewById(R.id.rl_records);
		noRecordView = mView.findViewById(R.id.rl_no_records);
		noRecordView.setOnClickListener(this);
		tv_login_tip = (TextView) mView.findViewById(R.id.tv_login_tip);
		rl_login_tip = mView.findViewById(R.id.rl_login_tip);
		tv_login_tip = (TextView) mView.findViewById(R.id.tv_login_tip);
		tv_go_online = (TextView) mView.findViewById(R.id.tv_go_online);
		tv_login_tip.setOnClickListener(this);
		tv_go_online.setOnClickListener(this);
		loadView = (ColorBallProgressView) mView.findViewById(R.id.pb);
		loadingView = mView.findViewById(R.id.rl_quick_play_loading);
		// The clear button is created only while the list has no footer; on later calls the footer
		// still exists and the button kept in btn_clear_all from the first call is reused.
		if (lv_quick_play_video.getFooterViewsCount() <= 0) {
			btn_clear_all = new Button(getActivity());
			btn_clear_all.setText("清空");
			btn_clear_all.setTextColor(getResources().getColor(R.color.local_btn_more_video));
			btn_clear_all.setBackgroundResource(R.drawable.list_bg_base_selector);
			btn_clear_all.setHeight(ScreenUtil.dp2px(50));
			lv_quick_play_video.addFooterView(btn_clear_all);
		}
		iv_quick_play_start = (ImageView) mView.findViewById(R.id.iv_quick_play_start);
		iv_quick_play_start.setOnClickListener(this);
		header_tv_quick_play_time = (TextView) mView.findViewById(R.id.tv_quick_play_time);
		iv_header = (ImageView) mView.findViewById(R.id.iv_header);
		header_pb_quick_play = (ProgressBar) mView.findViewById(R.id.pb_quick_play);
		mAdapter = new QuickPlayAdapter(getActivity(), mHistoryRecords, mHandler);
		lv_quick_play_video.setAdapter(mAdapter);
		iv_quick_play_pucker = (ImageView) mView.findViewById(R.id.iv_quick_play_pucker);
		iv_quick_play_more = (ImageView) mView.findViewById(R.id.iv_quick_play_more);
		iv_quick_play_pucker.setOnClickListener(this);
		iv_quick_play_more.setOnClickListener(this);
		btn_clear_all.setOnClickListener(new clearListener());
		// Clicks are debounced to one per second. Non-cache records open the full player; cache
		// records are looked up as offline caches by cid and, when the cache or its fragment urls
		// are missing, a toast is shown and the row is deleted.
		lv_quick_play_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				if (!isClickValid()) {
					return;
				}
				// Position 0 is the header view itself; for position 3 with one header the record
				// index is 2.
				if (lv_quick_play_video.getHeaderViewsCount() > 0 && position > 0) {
					position = position - 1;
				}
				L.i(TAG, "onItemClick  position :" + position);
				PlayRecord record = mHistoryRecords.get(position);
				L.v(TAG, "onItemClick", record.getPlayRecordType());
				if (record.getPlayRecordType() != PlayRecord.RECORD_PLAYER_CACHE) {
					gotoPlayer(record, FULLPLAYER);
				} else if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE) {
					L.v(TAG, "onItemClick", "RECORD_PLAYER_CACHE play !!!");
					PlayRecord playRecord = mHistoryRecords.get(position);
					OfflineCache offlineCache = StorageModule.getInstance().getCacheFile(playRecord.getPlayRecordCID());
					L.v(TAG, "onItemClick", "cid=" + mHeaderRecord.getPlayRecordCID() + " " + offlineCache);
					if (null == offlineCache) {
						FoneUtil.showToast(ApplicationManage.getGlobalContext(), "该文件不存在");
						deleteAction(mHistoryRecords.get(position), view, position);
					} else {
						String[] fragmentUrlArray = offlineCache.getOfflineCacheFragmentUrlArray();
						if (null == fragmentUrlArray || fragmentUrlArray.length == 0) {
							FoneUtil.showToast(ApplicationManage.getGlobalContext(), "该文件不存在");
							deleteAction(mHistoryRecords.get(position), view, position);
							return;
						}
						L.v(TAG, "onItemClick", "fragmentUrlArray=" + Arrays.toString(fragmentUrlArray));
						// The cache is played as a single CacheVideo built from its fragment urls
						// and durations, marked as fully downloaded.
						final ArrayList<CacheVideo> videos = new ArrayList<CacheVideo>();
						CacheVideo video = new CacheVideo();
						video.setUrls(fragmentUrlArray);
						video.setDurations(offlineCache.getOfflineCacheFragmentDurationArray());
						video.setName(offlineCache.getCacheName());
						video.setXyzplay(offlineCache.getCacheXYZPlayUrl());
						video.setPic(offlineCache.getCacheImageUrl());
						video.setDownFinish(true);
						videos.add(video);
						if (getActivity() != null) {
							FoneUtil.openCacheVideo(getActivity(), 52, videos, 0);
						}
					}

				}

			}

		});
	}

	/**
	 * Local files are checked first: a missing file is toasted, deleted from storage and dropped
	 * from the view, promoting the next record when it was the header. Network and web-source
	 * records need a connection, web sources in full mode open the third-party player, and
	 * everything else starts FonePlayerActivity with mode-specific extras.
	 */
	public void gotoPlayer(PlayRecord record, int mode) {
		L.i(TAG, "gotoPlayer", "Record:" + record.toString());
		L.i(TAG, "gotoPlayer", "mode:" + mode);
		if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
			File file = new File(record.getPlayRecordPlayUrl());
			if (!file.exists()) {
				String nofile = getActivity().getResources().getString(R.string.player_full_file_not_exist);
				FoneUtil.showToast(getActivity(), nofile);
				StorageModule.getInstance().deletePlayRecord(record);
				// The header record is not in mHistoryRecords, so removing it means pulling the
				// next record out of the list instead of removing it from the list.
				if (record == mHeaderRecord) {
					if (mHistoryRecords.size() > 0) {
						mHeaderRecord = mHistoryRecords.remove(0);
						fillHeaderView();
					} else {
						showNoRecordView();
					}

				} else {
					mHistoryRecords.remove(record);
				}
				if (mHistoryRecords.size() == 0) {
					showClearButton(false);
				}
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
		// isNetOkWithToast reports the missing connection itself, so this branch only returns.
		if ((record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_NETWORK || record.getPlayRecordType() == PlayRecord.RECORD_WEB_SOURCE) && FoneUtil.isNetOkWithToast(getActivity()) == false) {
			return;
		}
		// Only full-mode web sources leave for the external player; in detail mode they fall
		// through to FonePlayerActivity.
		if (record.getPlayRecordType() == PlayRecord.RECORD_WEB_SOURCE && mode == FULLPLAYER) {
			FoneUtil.open3rdPlayer(getActivity(), WebPlayerFrom.FASTPLAY, record.getPlayRecordExternalUrl(), record.getPlayRecordPlayUrl(),
					record.getPlayRecordName(), record.getPlayRecordIsShowPlayButton() == false ? 0 : 1, record.getPlayRecordShareUrl(),
					record.getPlayRecordImageUrl(), false);
			return;
		}
		Intent intent = new Intent(getActivity(), FonePlayerActivity.class);
		if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
			intent.putExtra("from", 5);
		} else if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_NETWORK || record.getPlayRecordType() == PlayRecord.RECORD_WEB_SOURCE) {
			intent.putExtra("from", 55);
		}
		if (mode == FULLPLAYER) {
			intent.putExtra("action", PlayerAction.FULLPLAY.name());
			intent.putExtra("xyzplay", record.getPlayRecordPlayUrl());
		} else if (mode == DETAILPLAYER) {
			intent.putExtra("action", PlayerAction.DETAIL.name());
			intent.putExtra("vgdetail", record.getPlayRecordDetailUrl());
		}
		intent.putExtra("name", record.getPlayRecordName());
		L.i(TAG, "mHistoryRecords url:" + record.getPlayRecordPlayUrl());
		L.i(TAG, "mHistoryRecords name:" + record.getPlayRecordName());
		startActivity(intent);

	}

	/**
	 * Skipped when the fragment is in the background or has no header record. The elapsed time is
	 * split into whole minutes and seconds with seconds zero-padded: 125000 ms gives 2 minutes and
	 * 05 seconds, while 45000 ms gives only 45 seconds.
	 */
	private void fillHeaderView() {
		if (foreground == false)
			return;
		L.i(TAG, "fillHeaderView", "mHeaderRecord:" + mHeaderRecord);
		if (mHeaderRecord == null) {
			return;
		}
		long min = (mHeaderRecord.getPlayRecordAlreadyPlayTime() / 1000 / 60);
		long sencond = (mHeaderRecord.getPlayRecordAlreadyPlayTime() / 1000 % 60);
		if (min != 0) {
			if (sencond < 10) {
				header_tv_quick_play_time.setText("您上次观看到" + min + "分" + "0" + sencond + "秒");
			} else {
				header_tv_quick_play_time.setText("您上次观看到" + min + "分" + sencond + "秒");
			}
		} else {
			header_tv_quick_play_time.setText("您上次观看到" + sencond + "秒");
		}
		// The percentage uses float division so a partial play is not truncated to 0, and only
		// when a total is known to avoid dividing by zero: 30000 of 120000 gives 25, which is also
		// pushed to the main tab button and saved.
		if (mHeaderRecord.getPlayRecordTotalTime() != 0) {
			L.i(TAG, "PlayRecordTotalTime:" + mHeaderRecord.getPlayRecordTotalTime());
			L.i(TAG, "PlayRecordAlreadyPlayTime:" + mHeaderRecord.getPlayRecordAlreadyPlayTime());
			int progress = (int) (mHeaderRecord.getPlayRecordAlreadyPlayTime() / (float) mHeaderRecord.getPlayRecordTotalTime() * 100);
			header_pb_quick_play.setProgress(progress);
			MainTabActivity.mQuickPlayBtn.setProgress(progress);
			SharedPreferenceModule.getInstance().setInt("play_record_progress", progress);
		}
		if (TextUtils.isEmpty(mHeaderRecord.getPlayRecordImageUrl())) {
			// Bitmap and drawable are both cleared before the default resource is set so no
			// previously loaded image remains.
			iv_header.setImageBitmap(null);
			iv_header.setImageDrawable(null);
			iv_header.setImageResource(R.drawable.default_image_video_bg);
			L.i(TAG, "itemBean.pic:" + mHeaderRecord.getPlayRecordImageUrl());

		} else {
			// The activity is needed for the screen width below, so a detached fragment leaves the
			// image as it was.
			if (getActivity() == null) {
				return;
			}
			// Cache and local images are decoded at screen width by 284 dp, shown in both the
			// header and the main tab layout, and flagged as local in the saved preferences.
			if (mHeaderRecord.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE
					|| mHeaderRecord.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
				int width = ScreenUtil.getScreenWidthPix(getActivity());
				int height = ScreenUtil.dp2px(284);
				ImageDownloadModule downloadModule = ImageDownloadModule.getInstance();
				L.v(TAG, "fillHeaderView", " PlayRecordImageUrl : " + mHeaderRecord.getPlayRecordImageUrl());
				downloadModule.display(mHeaderRecord.getPlayRecordImageUrl(), width, height, iv_header);
				downloadModule.display(mHeaderRecord.getPlayRecordImageUrl(), width, height, MainTabActivity.mPlayLayout);
				SharedPreferenceModule.getInstance().setBoolean("play_record_local_url", true);
				SharedPreferenceModule.getInstance().setString("play_record_url", mHeaderRecord.getPlayRecordImageUrl());
			} else {
				if (!TextUtils.isEmpty(mHeaderRecord.getPlayRecordImageUrl())) {
					ImageDownloadModule downloadModule = ImageDownloadModule.getInstance();
					// Network records load the image only for http or https urls; any other value
					// falls back to the default drawables in both views.
					if (mHeaderRecord.getPlayRecordImageUrl().startsWith("http://") || mHeaderRecord.getPlayRecordImageUrl().startsWith("https://")) {
						downloadModule.display(mHeaderRecord.getPlayRecordImageUrl(), iv_header);
					} else {
						iv_header.setImageBitmap(null);
						iv_header.setImageDrawable(null);
						iv_header.setImageResource(R.drawable.default_image_video_bg);
					}
					if (mHeaderRecord.getPlayRecordImageUrl().startsWith("http://") || mHeaderRecord.getPlayRecordImageUrl().startsWith("https://")) {
						downloadModule.display(mHeaderRecord.getPlayRecordImageUrl(), MainTabActivity.mPlayLayout);
					} else {
						MainTabActivity.mPlayLayout.setImageBitmap(null);
						MainTabActivity.mPlayLayout.setImageDrawable(null);
						MainTabActivity.mPlayLayout.setImageResource(R.drawable.home_quick_play_surface);
					}
					SharedPreferenceModule.getInstance().setBoolean("play_record_local_url", false);
					SharedPreferenceModule.getInstance().setString("play_record_url", mHeaderRecord.getPlayRecordImageUrl());

				}
			}

		}

	}

	/**
	 * Builds the share payload from the record; the video url is resolved against the endpoint cut
	 * at its last slash, so an endpoint ending in /api resolves against everything before that
	 * slash.
	 */
	private void showSharePopWindow(PlayRecord record) {
		ShareInfo info = new ShareInfo(5);
		String share_word_prefix = getResources().getString(R.string.select_share_word_prefix);
		String share_link_address = getResources().getString(R.string.select_share_link_address);
		info.title = record.getPlayRecordName();
		info.titleUrl = share_link_address;
		info.text = share_word_prefix + record.getPlayRecordName();
		info.videoUrl = FoneUtil.getAbsoluteUrl(
				Configure.getEndPoint().substring(0, Configure.getEndPoint().lastIndexOf("/")), null, record.getPlayRecordShareUrl());
		info.imageUrl = record.getPlayRecordImageUrl();
		info.site = "100tv";
		info.siteUrl = share_link_address;
		info.countID = (int) record.getPlayRecordCID();
		info.comeFrom = 1;
		// The listener and popup are created once and reused, so the size computed here comes from
		// the first call only.
		if (mShareStateListener == null) {
			mShareStateListener = new MyShareStateListener();
		}
		if (mSelectSharePopwindow == null) {
			Rect frame = new Rect(); // 状态栏的高度
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Popup height is the screen height minus the header card height and minus frame.top.
			int Height = (ScreenUtil.getScreenHeightPix(getActivity()) - rl_quick_play_video.getHeight() - frame.top);
			mSelectSharePopwindow = new SelectSharePopwindow(getActivity(), Height, ScreenUtil.getScreenWidthPix(getActivity()),
					mShareStateListener);
		}
		mSelectSharePopwindow.show(rl_quick_play_video, info);
	}

	/**
	 * The more button passes whether the header is cache or local; the start button is debounced
	 * and plays the header the same way a list click plays a row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_quick_play_pucker:
			downOutView();
			break;
		case R.id.iv_quick_play_more:
			if (mHeaderRecord != null) {
				if (mHeaderRecord.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE
						|| mHeaderRecord.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
					showMoreOperation(v, true, mHeaderRecord);
				} else {
					showMoreOperation(v, false, mHeaderRecord);
				}
				((ImageView) v).setImageResource(R.drawable.quick_more_small_click);
			}
			break;
		case R.id.iv_quick_play_start:
			if (mHeaderRecord != null && isClickValid()) {
				if (mHeaderRecord.getPlayRecordType() != PlayRecord.RECORD_PLAYER_CACHE) {
					gotoPlayer(mHeaderRecord, FULLPLAYER);
				} else if (mHeaderRecord.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE) {
					OfflineCache offlineCache = StorageModule.getInstance().getCacheFile(mHeaderRecord.getPlayRecordCID());
					if (null == offlineCache) {
						FoneUtil.showToast(ApplicationManage.getGlobalContext(), "该文件不存在");
						// Header deletions use index -1 and no view; deleteAction then animates
						// the first list row, whose record becomes the new header.
						isDeleteHeader = true;
						deleteAction(mHeaderRecord, null, -1);
						return;
					}
					String[] fragmentUrlArray = offlineCache.getOfflineCacheFragmentUrlArray();
					if (null == fragmentUrlArray || fragmentUrlArray.length == 0) {
						FoneUtil.showToast(ApplicationManage.getGlobalContext(), "该文件不存在");
						isDeleteHeader = true;
						deleteAction(mHeaderRecord, null, -1);
						return;
					}
					L.v(TAG, "onClick", "iv_quick_play_start fragmentUrlArray=" + Arrays.toString(fragmentUrlArray));
					final ArrayList<CacheVideo> videos = new ArrayList<CacheVideo>();
					CacheVideo video = new CacheVideo();
					video.setUrls(offlineCache.getOfflineCacheFragmentUrlArray());
					video.setDurations(offlineCache.getOfflineCacheFragmentDurationArray());
					video.setName(offlineCache.getCacheName());
					video.setXyzplay(offlineCache.getCacheXYZPlayUrl());
					video.setPic(offlineCache.getCacheImageUrl());
					video.setDownFinish(true);
					videos.add(video);
					if (getActivity() != null) {
						FoneUtil.openCacheVideo(getActivity(), 52, videos, 0);
					}
				}
			}
			break;
		case R.id.tv_go_online:
			CallBack.showOnlineFragment();
			break;
		case R.id.tv_login_tip:
			Intent intent = new Intent();
			intent.setClass(ApplicationManage.getGlobalContext(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Web-network and local records force the local variant of the popup regardless of the
	 * caller's flag. Share and detail act on the passed record, while delete and collect act on
	 * mHeaderRecord; both are the same object when called from onClick.
	 */
	private void showMoreOperation(View view, boolean isLocal, final PlayRecord record) {
		L.i(TAG, "showMoreOperation", "record:" + record);
		if (record.getPlayRecordType() == PlayRecord.RECORD_WEB_NETWORK || record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
			isLocal = true;
		}
		final QuickPlayMoreOperationPopWindow popWindow = new QuickPlayMoreOperationPopWindow(getActivity(), isLocal);
		popWindow.setOperationListener(new QuickPlayMoreOperationPopWindow.IMoreOperationListener() {

			@Override
			public void share() {
				showSharePopWindow(record);
			}

			@Override
			public void getDetail() {
				doDetail(record);

			}

			@Override
			public void delete() {
				isDeleteHeader = true;
				doDelete(mHeaderRecord, null, -1);
			}

			@Override
			public void collect() {
				doCollection(mHeaderRecord);

			}

			@Override
			public void dismiss() {
				((ImageView) view).setImageResource(R.drawable.quick_more_small);
			}

		});
		popWindow.showPopupWindow(view, isLocal);
	}

	/**
	 * Static entry for saving a newly played record. A missing detail url is derived from the play
	 * url by replacing its first "xyzplay" with "vgdetail". Local, web-network and cache records
	 * are stored locally only; all others are stored as ADD_WAIT and, when logged in and online,
	 * sent to the server and tracked in mAddList.
	 */
	public static synchronized void addRecord(PlayRecord record) {
		L.i(TAG, "addRecord:", "Playrecord:" + record.toString());
		if ((TextUtils.isEmpty(record.getPlayRecordDetailUrl())) && (!TextUtils.isEmpty(record.getPlayRecordPlayUrl()))) {
			String detailUrl = record.getPlayRecordPlayUrl().replaceFirst("xyzplay", "vgdetail");
			L.v(TAG, "addRecord", "detailUrl : " + detailUrl);
			record.setPlayRecordDetailUrl(detailUrl);
		}
		if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL || record.getPlayRecordType() == PlayRecord.RECORD_WEB_NETWORK
				|| record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE) {
			if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL || record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE) {
				if (record.getPlayRecordPlayUrl().startsWith("file://")) {
					String url = record.getPlayRecordPlayUrl().replace("file://", "");
					L.v(TAG, "url=" + url);
					File file = new File(url);
					if (file.exists()) {
						try {
							String filePath = file.getCanonicalPath();
							L.v(TAG, "getCanonicalPath=" + filePath);
							if (filePath.startsWith("/storage/emulated/legacy/")) {
								url = filePath.replaceFirst("/storage/emulated/legacy/", "/storage/emulated/0/");
							}
							L.v(TAG, "filePath=" + url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					record.setPlayRecordPlayUrl(url);
				}
				int progress = (int) (record.getPlayRecordAlreadyPlayTime() / (float) record.getPlayRecordTotalTime() * 100);
				MainTabActivity.setRoundButtonImage(record.getPlayRecordImageUrl(), true, progress);
				SharedPreferenceModule.getInstance().setBoolean("play_record_local_url", true);
				SharedPreferenceModule.getInstance().setString("play_record_url", record.getPlayRecordImageUrl());

			}

			// Web-network records store their name in the play url field.
			if (record.getPlayRecordType() == PlayRecord.RECORD_WEB_NETWORK) {
				record.setPlayRecordPlayUrl(record.getPlayRecordName());
			}
			StorageModule.getInstance().addPlayRecord(record);
			// The list is reloaded right away only if the shared fragment is in the foreground;
			// otherwise the next onResume picks the record up from storage.
			if (instance != null) {
				L.v(TAG, "addRecord", " PlayRecordFragment is foreground : " + instance.foreground);
				if (instance.foreground) {
					instance.initData();
				}
			}

		} else {
			record.setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_ADD_WAIT);
			StorageModule.getInstance().addPlayRecord(record);
			if (instance != null) {
				L.v(TAG, "addRecord", " PlayRecordFragment is foreground : " + instance.foreground);
				if (instance.foreground) {
					instance.initData();
				}
			}
			int progress = (int) (record.getPlayRecordAlreadyPlayTime() / (float) record.getPlayRecordTotalTime() * 100);
			MainTabActivity.setRoundButtonImage(record.getPlayRecordImageUrl(), false, progress);
			// The record is remembered in mAddList before sending so addQuickPlayCallBack can
			// match the reply by video id.
			if ((UserInfoManager.isLogin()) && FoneUtil.isNetOk(ApplicationManage.getGlobalContext())) {
				if (mAddList == null) {
					mAddList = new ArrayList<PlayRecord>();
				}
				RecordData data = new RecordData();
				data.ccid = record.getPlayRecordCCID();
				data.cid = record.getPlayRecordCID();
				data.clid = record.getPlayRecordCLID();
				data.videoid = record.getPlayRecordVideoID();
				data.type = 1;
				data.secs = record.getPlayRecordTotalTime();
				data.tp = record.getPlayRecordAlreadyPlayTime();
				data.updatetime = record.getPlayRecordCreateTime();
				List<RecordData> list = new ArrayList<RecordData>();
				list.add(data);
				mAddList.add(record);
				addQuickPlayCallBack addCallBack = new addQuickPlayCallBack();
				Request.getInstance().collection(list, 1, 2, 0, 0, addCallBack);
			}
		}

	}

	/**
	 * Wraps deleteAction in a confirmation dialog whose delete callback runs it with the same
	 * record, view and index.
	 */
	private void doDelete(final PlayRecord record, final View ItemView, final int index) {
		LocalDeleteMediaDialog deleteDialog = new LocalDeleteMediaDialog(getActivity(), "确定删除该内容吗?");
		deleteDialog.setListener(new LocalDeleteMediaDialog.IDeleteListener() {

			@Override
			public void delete() {
				deleteAction(record, ItemView, index);

			}
		});

	}

	/**
	 * Local and cache records are deleted from storage at once; other records are marked
	 * DELETE_WAIT and, when logged in and online, queued in mDeleteList and sent to the server.
	 * The row then animates out, and DeleteAnimationListener removes it from the list when the
	 * animation ends.
	 */
	private void deleteAction(PlayRecord record, View ItemView, int index) {
		if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL || record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE) {
			int result = StorageModule.getInstance().deletePlayRecord(record);
			L.i(TAG, "delete local result:" + result);
		} else {
			record.setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT);
			int updateresult = StorageModule.getInstance().updatePlayRecord(record);
			L.i(TAG, "delete", "updateresult:"  + updateresult);
			if (UserInfoManager.isLogin() && FoneUtil.isNetOk(getActivity())) {
				if (mDeleteList == null) {
					mDeleteList = new ArrayList<PlayRecord>();
				}
				L.i(TAG, "doDelete", "record:" + record);
				mDeleteList.add(record);
				List<RecordData> updateInfo = new ArrayList<RecordData>();
				RecordData data = new RecordData();
				String furl = record.getPlayRecordPlayUrl();
				getParams(data, furl);
				data.type = 2;
				data.ccid = record.getPlayRecordCCID();
				data.cid = record.getPlayRecordCID();
				data.clid = record.getPlayRecordCLID();
				data.secs = record.getPlayRecordTotalTime();
				data.tp = record.getPlayRecordAlreadyPlayTime();
				data.videoid = record.getPlayRecordVideoID();
				updateInfo.add(data);
				deleteCallBack = new deleteQuickPlayCallBack();
				Request.getInstance().collection(updateInfo, 2, 2, 0, 0, deleteCallBack);
			}
		}
		if (mHistoryRecords.size() > 0) {
			int firstVisible = lv_quick_play_video.getFirstVisiblePosition();
			View view = null;
			if (index == -1) {
				// With index -1 the first real list row is animated: with one header view and
				// first visible position 0 that is child 1.
				view = lv_quick_play_video.getChildAt(lv_quick_play_video.getHeaderViewsCount() - firstVisible);

			} else {
				view = ItemView;
			}
			DeleteAnimationListener deleteListener = new DeleteAnimationListener(index);
			// When the row is off screen there is nothing to animate, so the end of the animation
			// is run directly to update the list.
			if (view == null) {
				deleteListener.onAnimationEnd(null);
				return;
			}
			QuickPlayAdapter.ViewHolder holder = (QuickPlayAdapter.ViewHolder) view.getTag();
			holder.needInflate = true;

			deleteHistoryAnimationUtil.animHideShowView(view, deleteListener, 0, false, 500);

		} else {
			MainTabActivity.mPlayLayout.setBackgroundResource(R.drawable.home_quick_play_surface_default);
			MainTabActivity.mQuickPlayBtn.setProgress(0);
			SharedPreferenceModule.getInstance().setBoolean("play_record_local_url", false);
			SharedPreferenceModule.getInstance().setString("play_record_url", "");
			SharedPreferenceModule.getInstance().setInt("play_record_progress", 0);
			
			showNoRecordView();
		}
	}

	/**
	 * Reads cid, ccid, videoid and clid from the query after the first '?'; if there is no '?',
	 * indexOf returns -1 and the whole string is parsed. For "x?cid=3&ccid=7" it sets cid 3 and
	 * ccid 7 and leaves the others unchanged.
	 */
	public void getParams(RecordData data, String furl) {
		String params = furl.substring(furl.indexOf("?") + 1);
		String[] stringlist = params.split("&");
		for (int i = 0; i < stringlist.length; i++) {
			if (stringlist[i].startsWith("cid=")) {
				data.cid = FoneUtil.String2Long(stringlist[i].substring(stringlist[i].indexOf("=") + 1));
			}
			if (stringlist[i].startsWith("ccid=")) {
				data.ccid = FoneUtil.String2Long(stringlist[i].substring(stringlist[i].indexOf("=") + 1));
			}
			if (stringlist[i].startsWith("videoid=")) {
				data.videoid = FoneUtil.String2Long(stringlist[i].substring(stringlist[i].indexOf("=") + 1));
			}
			if (stringlist[i].startsWith("clid=")) {
				data.clid = FoneUtil.String2Long(stringlist[i].substring(stringlist[i].indexOf("=") + 1));
			}
		}
	}

	/**
	 * A click counts only if at least 1000 ms have passed since the last accepted one; rejected
	 * clicks do not reset the timer, so clicks at 0, 600 and 1100 ms are accepted, rejected and
	 * accepted.
	 */
	private boolean isClickValid() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - preClickTime < 1000) {
			L.v(TAG, " isClickValid ", " false ");
			return false;
		} else {
			preClickTime = currentTime;
			L.v(TAG, " isClickValid ", " true ");
			return true;
		}

	}

	/**
	 * fillAfter keeps the view in its pushed-down end state until CallBack.remove is called when
	 * the animation ends.
	 */
	public void downOutView() {
		if (getActivity() == null) {
			L.i(TAG, "null null null null null null null!");
			return;
		}
		Animation downAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		downAnima.setFillAfter(true);
		mView.startAnimation(downAnima);
		downAnima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CallBack.remove();
			}
		});
	}

	/**
	 * Converts server entries into PlayRecords marked ADD_ALREADY, adding each to whichever of the
	 * two lists is not null. The picture and share urls are made absolute against host and shost
	 * and written back into the entries; toply 1 gives a web-source record, any other value a
	 * network record, and the ids are parsed from the entry url.
	 */
	public void fillList(List<PlayRecord> list, List<PlayRecord> mHistoryRecords, List<CollectionlsRst.Cnt> cntList, String host, String shost) {
		PlayRecord record;
		for (CollectionlsRst.Cnt cnt : cntList) {
			cnt.pic = FoneUtil.getAbsoluteUrl(host, shost, cnt.pic);
			record = new PlayRecord();
			record.setPlayRecordDetailUrl(cnt.durl);
			if (cnt.toply == 1) {
				record.setPlayRecordType(PlayRecord.RECORD_WEB_SOURCE);
			} else {
				record.setPlayRecordType(PlayRecord.RECORD_PLAYER_NETWORK);
			}
			record.setPlayRecordName(cnt.name);
			record.setPlayRecordImageUrl(cnt.pic);
			record.setPlayRecordRemoveUrl(cnt.rurl);
			record.setPlayRecordTotalTime(cnt.mins);
			record.setPlayRecordAlreadyPlayTime(cnt.tp);
			record.setPlayRecordContentType(cnt.type);
			record.setPlayRecordVideoID(cnt.videoid);
			record.setPlayRecordCreateTime(cnt.udate);
			record.setPlayRecordCCID(FoneUtil.String2Long(FoneUtil.getCCIdByUrl(cnt.url)));
			record.setPlayRecordCID(FoneUtil.String2Long(FoneUtil.getCIdByUrl(cnt.url)));
			record.setPlayRecordCLID(FoneUtil.String2Long(FoneUtil.getCLIdByUrl(cnt.url)));
			record.setPlayRecordEpisodeUpdateInfo(cnt.updateinfo);
			record.setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_ADD_ALREADY);
			cnt.weibourl = FoneUtil.getAbsoluteUrl(host, shost, cnt.weibourl);
			record.setPlayRecordShareUrl(cnt.weibourl);
			record.setPlayRecordPlayUrl(cnt.url);
			record.setPlayRecordIsVIP(cnt.vip == 1 ? true : false);
			record.setPlayRecordExternalUrl(cnt.ourl);
			record.setPlayRecordIsShowPlayButton(cnt.btnply == 1 ? true : false);
			if (list != null) {
				list.add(record);
			}
			if (mHistoryRecords != null) {
				mHistoryRecords.add(record);
			}
		}
	}

	/**
	 * Does nothing before initView has created the button and list. The footer is removed only
	 * when more than one footer exists and added back only when none is attached.
	 */
	public void showClearButton(boolean isShow) {
		if (btn_clear_all == null || lv_quick_play_video == null) {
			return;
		}

		if (!isShow) {
			btn_clear_all.setVisibility(View.GONE);
			if (lv_quick_play_video.getFooterViewsCount() > 1) {
				lv_quick_play_video.removeFooterView(btn_clear_all);
			}
		} else {
			btn_clear_all.setVisibility(View.VISIBLE);
			if (lv_quick_play_video.getFooterViewsCount() < 1) {
				lv_quick_play_video.addFooterView(btn_clear_all);
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * A video already in favourites only shows a toast. Otherwise the favourite is saved locally
	 * even when logged out and, when logged in, also sent to the server with AddCollectionCallback
	 * holding the cache to update.
	 */
	private void doCollection(final PlayRecord record) {
		OfflineCache offlineCache;
		AddCollectionCallback collectionCallback;
		L.i(TAG, "doCollection", "Record:" + record.toString());
		if (StorageModule.getInstance().isFavourite(record.getPlayRecordVideoID())) {
			FoneUtil.showToast(getActivity(), "已存在于收藏列表中");
		} else {
			List<RecordData> updateInfo = new ArrayList<RecordData>();
			RecordData data = new RecordData();

			data.ccid = 0;
			data.cid = 0;
			data.videoid = record.getPlayRecordVideoID();
			data.clid = record.getPlayRecordCLID();
			data.type = 1;
			data.ifp = 2;
			// The millisecond clock is cut by its first five digits to fit an int: a 13-digit
			// value keeps its last 8 digits.
			String time = (System.currentTimeMillis() + "").substring(5);
			data.updatetime = Integer.valueOf(time);
			data.secs = record.getPlayRecordTotalTime();
			data.tp = record.getPlayRecordAlreadyPlayTime();
			updateInfo.add(data);
			FoneUtil.showToast(getActivity(), "已加入到收藏");
			offlineCache = new OfflineCache();
			offlineCache.setCacheCCID(data.ccid);
			offlineCache.setCacheCID(data.cid);
			offlineCache.setCacheCLID(data.clid);
			offlineCache.setCacheVideoId(data.videoid);
			offlineCache.setCacheName(record.getPlayRecordName());
			offlineCache.setCacheDetailUrl(record.getPlayRecordDetailUrl());
			offlineCache.setCacheCreateTime(Integer.valueOf(time));
			offlineCache.setCacheImageUrl(record.getPlayRecordImageUrl());
			offlineCache.setCacheIsDelete(false);
			offlineCache.setCacheIsDownlaod(false);
			offlineCache.setCacheSynchronzieType(1);
			offlineCache.setCacheContentType(record.getPlayRecordContentType());
			offlineCache.setCacheXYZPlayUrl(record.getPlayRecordPlayUrl());
			offlineCache.setCacheReportPage(2);
			offlineCache.setCacheIsVip(record.getPlayRecordIsVIP());
			if (UserInfoManager.isLogin()) {
				collectionCallback = new AddCollectionCallback();
				collectionCallback.setOfflineCache(offlineCache);
				Request.getInstance().collection(updateInfo, 1, 1, 0, 0, collectionCallback);
			}
			L.i(TAG, "doCollection", "offlineCache:" + offlineCache.toString());
			StorageModule.getInstance().addFavourite(offlineCache);

		}
	}

	/**
	 * Tests the size of the given list but trims mHistoryRecords, the same list at both call
	 * sites, from the end down to MAXNUM. Local records are deleted from storage; network and
	 * web-source records are marked DELETE_WAIT, saved in one batch and, when online, each sent in
	 * its own delete request; other types are only dropped from the list.
	 */
	private void limitPlayRecords(List<PlayRecord> playRecords) {
		if (playRecords.size() > MAXNUM) {
			List<PlayRecord> DeleteList = new ArrayList<PlayRecord>();
			while (mHistoryRecords.size() > MAXNUM) {
				PlayRecord deleteRecord = mHistoryRecords.remove(mHistoryRecords.size() - 1);
				DeleteList.add(deleteRecord);
			}
			if (DeleteList != null) {
				PlayRecord record;
				List<PlayRecord> tempDeleteList = new ArrayList<PlayRecord>();
				Iterator<PlayRecord> iterator = DeleteList.iterator();
				while (iterator.hasNext()) {
					record = iterator.next();
					if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL) {
						StorageModule.getInstance().deletePlayRecord(record);
					} else if (record.getPlayRecordType() == PlayRecord.RECORD_PLAYER_NETWORK || record.getPlayRecordType() == PlayRecord.RECORD_WEB_SOURCE) {
						record.setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT);
						tempDeleteList.add(record);
					}

				}
				if (tempDeleteList != null && tempDeleteList.size() > 0) {
					StorageModule.getInstance().updatePlayRecordList(tempDeleteList);
					if (UserInfoManager.isLogin() && FoneUtil.isNetOk(getActivity())) {
						iterator = tempDeleteList.iterator();
						List<RecordData> updateInfo;
						RecordData data;
						String furl;
						while (iterator.hasNext()) {
							record = iterator.next();
							if (mDeleteList == null) {
								mDeleteList = new ArrayList<PlayRecord>();
							}
							mDeleteList.add(record);
							updateInfo = new ArrayList<RecordData>();
							data = new RecordData();
							furl = record.getPlayRecordPlayUrl();
							getParams(data, furl);
							data.type = 2;
							data.ccid = record.getPlayRecordCCID();
							data.cid = record.getPlayRecordCID();
							data.clid = record.getPlayRecordCLID();
							data.secs = record.getPlayRecordTotalTime();
							data.tp = record.getPlayRecordAlreadyPlayTime();
							updateInfo.add(data);
							if (deleteCallBack == null) {
								deleteCallBack = new deleteQuickPlayCallBack();
							}
							Request.getInstance().collection(updateInfo, 2, 2, 1000, 0, deleteCallBack);
						}
					}
				}

			}
		}
	}

	@Override
	public void onPause() {
		// Cleared before the superclass call so no reload or header fill starts once the fragment
		// is pausing.
		this.foreground = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Set before initData because fillHeaderView returns early while the flag is false.
		this.foreground = true;
		FoneUtil.isNetOkWithToast(getActivity());
		initData();
		L.i(TAG, "onresume!!!!!!!!!!!!!!!!!!!!");
		super.onResume();
	}

	/**
	 * Clears the header so doRefrushRecord picks a new one. Without a refresh, all three stored
	 * types are shown and the server reply is only stored. With a refresh, types 0 and 3 are shown
	 * first; type 5 then comes from the server reply when online, or from storage when not.
	 */
	private void initMyData(boolean needRefrushFromServer) {
		L.i(TAG, "needRefrushFromServer" + needRefrushFromServer);
		mHeaderRecord = null;
		if (needRefrushFromServer == false) {
			getRecordfromDB(0);
			getRecordfromDB(3);
			getRecordfromDB(5);
			if (UserInfoManager.isLogin() && FoneUtil.isNetOk(getActivity())) {
				getRecordformServer();
			}
			mHistoryRecords.clear();
			mHistoryRecords.addAll(mTempHistoryRecords);
			L.i(TAG, "initMyData", "mHistoryRecords:" + mHistoryRecords);
			mTempHistoryRecords.clear();
			doRefrushRecord();
		} else {
			getRecordfromDB(0);
			getRecordfromDB(3);
			mHistoryRecords.clear();
			mHistoryRecords.addAll(mTempHistoryRecords);
			mTempHistoryRecords.clear();
			if (UserInfoManager.isLogin() && FoneUtil.isNetOk(getActivity())) {
				getRecordformServer();
				doRefrushRecord();
			} else {
				getRecordfromDB(5);
				mHistoryRecords.addAll(mTempHistoryRecords);
				mTempHistoryRecords.clear();
				doRefrushRecord();
			}
			L.i(TAG, "initMyData", "mHistoryRecords:" + mHistoryRecords);
		}

	}

	/**
	 * The header is put back into the list so sorting and trimming treat it like any other record,
	 * then the first record after sorting becomes the header: header A with list [B, C] becomes
	 * [B, C, A], is sorted, and its first element is popped.
	 */
	private void doRefrushRecord() {
		if (mHistoryRecords.size() == 0 && mHeaderRecord == null) {
			showNoRecordView();
		} else {
			noRecordView.setVisibility(View.GONE);
			recordView.setVisibility(View.VISIBLE);
		}
		if (mHeaderRecord != null) {
			mHistoryRecords.add(mHeaderRecord);
		}
		if (mHistoryRecords.size() > 0) {
			noRecordView.setVisibility(View.GONE);
			lv_quick_play_video.setVisibility(View.VISIBLE);
			SortListUtil.sortHistoryRecord(mHistoryRecords);
			limitPlayRecords(mHistoryRecords);
			mHeaderRecord = mHistoryRecords.remove(0);
			fillHeaderView();
		}
		if (mHistoryRecords.size() == 0) {
			btn_clear_all.setVisibility(View.GONE);
		} else {
			btn_clear_all.setVisibility(View.VISIBLE);
		}
		L.i(TAG, "观看记录：historyPlayRecord size:" + mHistoryRecords.size());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles the record list request. On success the stored type-5 records are replaced by those
	 * in the reply; in refresh mode the reply also joins the visible list, which is sorted,
	 * trimmed and given a new header.
	 */
	private class QuickPlayCallBack implements com.evraren.player.client.Callback<CollectionlsRst> {

		@Override
		public void onSuccess(CollectionlsRst t) {
			loadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			L.i(TAG, "QuickPlayCallBack  success!");
			if (t.result == SUCCESS) {
				StorageModule.getInstance().deletePlayRecordList(5);
				List<CollectionlsRst.Cnt> cntList = t.cnts != null ? t.cnts.cntList : null;
				if (t == null || t.cnts == null || t.cnts.cntList == null) {
					L.i(TAG, "QuickPlayCallBack:t1=" + t);
					if (foreground) {
						doRefrushRecord();
					}
				} else {
					L.i(TAG, "QuickPlayCallBack:t2=" + t);
					List<PlayRecord> list = new ArrayList<PlayRecord>();
					if (mNeedRefrushRecordFomeServer) {
						fillList(list, mHistoryRecords, cntList, t.host, t.shost);
						if (mHeaderRecord != null) {
							// The header is removed and added again so it appears exactly once in
							// the list before sorting.
							mHistoryRecords.remove(mHeaderRecord);
							mHistoryRecords.add(mHeaderRecord);
						}
					} else {
						fillList(list, null, cntList, t.host, t.shost);
					}

					StorageModule.getInstance().addPlayRecordList(list);
					if (mNeedRefrushRecordFomeServer) {
						noRecordView.setVisibility(View.GONE);
						recordView.setVisibility(View.VISIBLE);
						if (mHistoryRecords.size() > 0) {
							noRecordView.setVisibility(View.GONE);
							lv_quick_play_video.setVisibility(View.VISIBLE);
							SortListUtil.sortHistoryRecord(mHistoryRecords);
							limitPlayRecords(mHistoryRecords);
							mHeaderRecord = mHistoryRecords.remove(0);
						} else if (mHistoryRecords.size() == 0) {
							showNoRecordView();
						}
						if (mHistoryRecords.size() > 0) {
							showClearButton(true);
						} else {
							showClearButton(false);
						}
						mAdapter.notifyDataSetChanged();
						if (foreground) {
							fillHeaderView();
						}
					}
				}
			} else {
				L.i(TAG, "QuickPlayCallBack:t3=" + t);
				FoneUtil.showToast(getActivity(), "获取内容失败，请重试");
				if (foreground) {
					doRefrushRecord();
				}
			}
		}

		/**
		 * On failure the loading views are hidden and whatever the local list holds is shown,
		 * followed by a toast for a network or other error.
		 */
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			loadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			if (foreground) {
				doRefrushRecord();
			}
			if (error != null) {
				L.i(TAG, "QuickPlayCallBack   error.state:" + error.getStatus());
				L.i(TAG, "QuickPlayCallBack   error.reason:" + error.getReason());
				if (error.isNetworkError()) {
					FoneUtil.showToast(getActivity(), "网络超时,请稍后重试");
				} else {
					FoneUtil.showToast(getActivity(), "获取内容失败，请重试");
				}
			}
		}
	}

	/**
	 * Static so the static addRecord can create it. It matches the reply's video id against
	 * mAddList, marks the first match ADD_ALREADY in storage and drops it from the pending list.
	 */
	private static class addQuickPlayCallBack implements com.evraren.player.client.Callback<CollectionRst> {

		@Override
		public void onSuccess(CollectionRst t) {
			L.i(TAG, "collection success: rst.videoid=" + t.videoid);
			L.i(TAG, "collection success: rst=" + t.toString());
			if (t.result == 0) {
				int index = -1;
				if (mAddList != null) {
					for (int i = 0; i < mAddList.size(); i++) {
						PlayRecord record = mAddList.get(i);
						long id = record.getPlayRecordVideoID();
						if (id == t.videoid) {
							index = i;
							record.setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_ADD_ALREADY);
							StorageModule.getInstance().updatePlayRecord(record);
							L.v(TAG, "添加播放记录成功");
							break;
						}
					}
				}
				if (index != -1) {
					mAddList.remove(index);
				}
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (error != null) {
				L.e(TAG, "addQuickPlayCallBack", "onFailure start error=" + error.toString());
			}
		}
	}

	/**
	 * Matches the reply's video id against mDeleteList, deletes the first match from storage now
	 * that the server has confirmed it and drops it from the pending list.
	 */
	private class deleteQuickPlayCallBack implements com.evraren.player.client.Callback<CollectionRst> {

		@Override
		public void onSuccess(CollectionRst t) {
			L.i(TAG, "deleteQuickPlayCallBack:  t:" + t.toString());
			if (t != null && t.result == SUCCESS) {
				int index = -1;
				if (mDeleteList != null) {
					for (int i = 0; i < mDeleteList.size(); i++) {
						PlayRecord record = mDeleteList.get(i);
						L.i(TAG, "deleteQuickPlayCallBack record:", record.toString());
						long id = record.getPlayRecordVideoID();
						if (id == t.videoid) {
							index = i;
							int deleteResult = StorageModule.getInstance().deletePlayRecord(record);
							L.i(TAG, "deleteQuickPlayCallBack record:", "deleteResult:" + deleteResult);
							break;
						}
					}
				}
				if (index != -1) {
					mDeleteList.remove(index);
				}
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.i(TAG, "deleteQuickPlayCallBack:  error:" + error.toString());
			FoneUtil.showToast(getActivity(), "删除失败");
		}
	}

	/**
	 * Applies the list change once the row animation ends: index -1 promotes the first list record
	 * to header, any other index removes that row.
	 */
	private class DeleteAnimationListener implements Animation.AnimationListener {
		private int index;

		public DeleteAnimationListener(int index) {
			this.index = index;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (index == -1) {
				mHeaderRecord = mHistoryRecords.remove(0);
			} else {
				mHistoryRecords.remove(index);
			}
			if (isDeleteHeader) {
				fillHeaderView();
				isDeleteHeader = false;
			}
			mAdapter.notifyDataSetChanged();
			if (mHistoryRecords.size() == 0) {
				lv_quick_play_video.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * After confirmation the view is emptied and types 0 and 3 are deleted from storage; type-5
	 * records are only marked DELETE_WAIT and are removed from storage once the server accepts the
	 * clear-all request sent with no record data.
	 */
	private class clearListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String quick_play_clear_all = getActivity().getResources().getString(R.string.quick_play_clear_all);
			LocalDeleteMediaDialog dialog = new LocalDeleteMediaDialog(getActivity(), quick_play_clear_all);
			dialog.setListener(new LocalDeleteMediaDialog.IDeleteListener() {

				@Override
				public void delete() {
					mHistoryRecords.clear();
					mAdapter.notifyDataSetChanged();
					mHeaderRecord = null;
					fillHeaderView();
					showNoRecordView();
					showClearButton(false);
					StorageModule.getInstance().deletePlayRecordList(0);
					StorageModule.getInstance().deletePlayRecordList(3);
					ArrayList<PlayRecord> list = StorageModule.getInstance().getPlayRecordList(5);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setPlayRecordSynchronzieType(PlayRecord.PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT);
					}
					MainTabActivity.mPlayLayout.setBackgroundResource(R.drawable.home_quick_play_surface_default);
					StorageModule.getInstance().updatePlayRecordList(list);
					if ((UserInfoManager.isLogin()) && FoneUtil.isNetOk(getActivity())) {
						Request.getInstance().collection(null, 3, 2, 0, 0, new com.evraren.player.client.Callback<CollectionRst>() {
							@Override
							public void onSuccess(CollectionRst t) {
								L.i(TAG, "btn_clear_all success:" + t.result);
								if (t.result == SUCCESS) {
									StorageModule.getInstance().deletePlayRecordList(5);
									FoneUtil.showToast(getActivity(), "清空成功！");
								}

							}

							@Override
							public void onFailure(com.evraren.player.client.Error error) {
								L.i(TAG, "btn_clear_all error:" + error.toString());
							}
						});
					}

				}
			});
		}
	}

	/**
	 * Host callbacks: remove after the collapse animation ends, and showOnlineFragment for the
	 * go-online link.
	 */
	public interface IPlayFragmentCallBack {
		public void remove();

		public void showOnlineFragment();
	}

	/**
	 * setOfflineCache must be called before the request is sent, since both outcomes read the
	 * cache. Success sets its sync type to 0 in storage; a non-success result shows a toast and
	 * reports an error with the cache's cid.
	 */
	private class AddCollectionCallback implements com.evraren.player.client.Callback<CollectionRst> {

		private OfflineCache offlineCache;

		public void setOfflineCache(OfflineCache offlineCache) {
			this.offlineCache = offlineCache;
		}

		@Override
		public void onSuccess(CollectionRst t) {
			L.v("DevTag", "添加收藏结果" + t.toString());
			int result = t.result;
			if (result == SUCCESS) {
				offlineCache.setCacheSynchronzieType(0);
				StorageModule.getInstance().updateFavouriteSynchronzieType(offlineCache);
			} else {
				FoneUtil.showToast(getActivity(), "云端收藏失败,已收藏至本地");
				Reporter.logError(offlineCache.getCacheCID() + "", 4);
			}

		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "AddCollectionCallback onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus()
					+ " reason : " + error.getReason());
			Reporter.logError(offlineCache.getCacheCID() + "", 4);

		}

	}

	/**
	 * Only logs each share state; it does not change the list or storage.
	 */
	private class MyShareStateListener implements ISNSShareManager.ShareStateListener {

		@Override
		public void shareAction(int type, String message) {
			switch (type) {
			case SHARING:
				L.v(TAG, "shareAction", "SHARING");
				break;
			case SHARE_SUCCESS:
				L.v(TAG, "shareAction", "SHARE_SUCCESS");
				break;
			case SHARE_CANCEL:
				L.v(TAG, "shareAction", "SHARE_CANCEL");
				break;

			case SHARE_FAILED:
				L.v(TAG, "shareAction", "SHARE_FAILED");
				break;

			default:
				break;
			}

		}

		@Override
		public void onUserInfoComplete(SNSUserInfo user) {

		}
	}

}
