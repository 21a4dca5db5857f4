/*
 * Downloads one OfflineCache as an ordered queue of fragment files over HTTP, resuming each
 * fragment from the length already on disk and reporting to a Handler through Parcelable
 * "offline_cache" messages: what 701 at start and per chunk, 702 on state changes and 703 on
 * errors. run drives limitSpeedDownloadFile, which pops fragments one at a time through
 * limitSpeedDownloadFragmentList. Each fragment's result code goes to judgeResult, which then
 * moves on to the next fragment, retries the same fragment, asks the packet manager to fetch the
 * list again, or stops. Progress is kept on the shared cache object, saved through
 * OfflineCacheConfigManager as it changes, and written to the database when a run starts and ends.
 * Another thread steers a running download only through setOperateType, which sets the volatile
 * mOperateType that the read loop polls and aborts each fragment's stored HttpGet so a blocked
 * read ends.
 */
package com.evraren.player.storage.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belladati.httpclientandroidlib.HttpEntity;
import com.belladati.httpclientandroidlib.HttpResponse;
import com.belladati.httpclientandroidlib.NoHttpResponseException;
import com.belladati.httpclientandroidlib.client.ClientProtocolException;
import com.belladati.httpclientandroidlib.client.methods.CloseableHttpResponse;
import com.belladati.httpclientandroidlib.client.methods.HttpGet;
import com.belladati.httpclientandroidlib.conn.ConnectTimeoutException;
import com.belladati.httpclientandroidlib.conn.HttpHostConnectException;
import com.belladati.httpclientandroidlib.impl.client.CloseableHttpClient;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.storage.OfflineCacheFileDataBaseAdapter;
import com.evraren.player.storage.OfflineCacheModule;
import com.evraren.player.util.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * setOfflineCache and setHandler must both be called before run or setOperateType, because run and
 * most setOperateType cases dereference those fields without a null check.
 */
public class OfflineCacheDownloadRunnable implements Runnable {
	
	private static final String TAG = OfflineCacheDownloadRunnable.class.getSimpleName();
	
	/**
	 * Written by the worker thread and by setOperateType's caller, and read through
	 * getRunnableState, hence volatile. Before run it is STATE_STOP_SEND. During a run the value
	 * left here by judgeResult and the retry methods decides whether limitSpeedDownloadFile
	 * reports the outcome.
	 */
	private volatile int mRunnableState = STATE_STOP_SEND;
	/**
	 * Set from another thread by setOperateType and polled on the worker thread after every read
	 * and at each retry decision, so a stop request is seen between chunks without locking.
	 */
	private volatile int mOperateType = OfflineCache.OPERATE_STOP;
	
	/**
	 * Counts same-fragment retries for network-type failures. It is reset only at the start of
	 * limitSpeedDownloadFile and when a packet retry begins, not when the queue moves to the next
	 * fragment.
	 */
	private int mCurrentFragmentLogicRetryTime = 0;
	/**
	 * Separate counter for 404 and content-length failures, with the same reset points as the
	 * logic counter, so the two retry kinds use up their limits independently.
	 */
	private int mCurrentFragmentContentLengthRetryTime = 0;
	private OfflineCache mOfflineCache = null;
	private Handler mHandler = null;
	/**
	 * Limit on whole-list refetches. The count lives on the OfflineCache itself, is incremented
	 * before the <= check, and so allows five refetches before the sixth gives up.
	 */
	private static final int FILE_MAX_TIME = 5;
	/**
	 * Shared limit for both per-fragment counters: the counter is raised first and compared with
	 * <=, so counts 1 to 5 retry and count 6 ends the retrying.
	 */
	private static final int FRAGMENT_MAX_TIME = 5;
	
	/**
	 * Queue of fragments not yet processed in this run. limitSpeedDownloadFragmentList removes
	 * from its head, so a fragment being retried is no longer in it and is passed along directly.
	 */
	private LinkedList<OfflineCacheFragment> mOfflineCacheFragmentLinkedList = null;
	
	/**
	 * After a run, STATE_FINISH and STATE_STOP_SEND make limitSpeedDownloadFile send a final 702
	 * message, STATE_STOP_UNSEND sends nothing, and STATE_RUNNING falls through to no message.
	 */
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOP_SEND = 2;
	public static final int STATE_STOP_UNSEND = 3;
	public static final int STATE_FINISH = 4;
	

	
	/**
	 * Records the new operate type first so that the worker, woken by the aborts below, sees it
	 * when its read fails or returns. It then sets the runnable and cache states for that type
	 * and, for most types, reports the new cache state with what 702.
	 */
	public void setOperateType(int operateType){
		L.v(TAG, "setOperateType", "start operateType="+operateType);
		this.mOperateType = operateType;
		
		// The aborts run for every operate type, including OPERATE_RUNNING. A fragment whose
		// HttpGet is null or already aborted is left alone.
		if (this.mOfflineCache!=null) {
			List<OfflineCacheFragment> offlineCacheFragmentList = this.mOfflineCache.getOfflineCacheFragmentList();
			if (offlineCacheFragmentList!=null) {
				for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
					HttpGet httpGet = offlineCacheFragment.getHttpGet();
					if (httpGet!=null&&!httpGet.isAborted()) {
						httpGet.abort();
						L.v(TAG, "setOperateType", "httpPost aborted");
					}
				}
			}
		}
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Types that leave mRunnableState at STATE_STOP_SEND mark the cache so that
		// limitSpeedDownloadFile also sends its own 702 when the worker returns. Types that set
		// STATE_STOP_UNSEND leave reporting to judgeResult or to the caller.
		switch (operateType) {
		case OfflineCache.OPERATE_RUNNING:
			this.mRunnableState = STATE_RUNNING;
			mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_DOWNLOADING);
			
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 702;
			this.mHandler.sendMessage(msg);
			L.v(TAG, "setOperateType", "CACHE_STATE_DOWNLOADING percentNum="+mOfflineCache.getCachePercentNumString());
			break;
		case OfflineCache.OPERATE_STOP:
			this.mRunnableState = STATE_STOP_SEND;
			this.mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
			
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 702;
			this.mHandler.sendMessage(msg);
			break;
		case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
			this.mRunnableState = STATE_STOP_SEND;
			this.mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
			this.mOfflineCache.setCacheDownloadStateModel(OfflineCache.CACHE_STATE_MODEL_AUTO);
			
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 702;
			this.mHandler.sendMessage(msg);
			break;
		case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
			// No message and no cache state change, so the cache keeps whatever state the worker
			// last set.
			this.mRunnableState = STATE_STOP_UNSEND;
			break;
		case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
			this.mRunnableState = STATE_STOP_SEND;
			this.mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
			
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 702;
			this.mHandler.sendMessage(msg);
			break;
		case OfflineCache.OPERATE_STOP_BATCH_ERROR_STATE:
			// Only the runnable state changes here. The cache's download state is not touched and
			// no message is sent.
			this.mRunnableState = STATE_STOP_SEND;
			break;
		case OfflineCache.OPERATE_DELETE:
			// No message here; judgeResult deletes the cache files when the worker reaches its
			// USER_OPERATE handling with OPERATE_DELETE.
			this.mRunnableState = STATE_STOP_UNSEND;
			break;
		}
	}
	
	
	
	/**
	 * Read by other threads to learn whether this runnable is still downloading or how it ended.
	 * After run returns the value is STATE_STOP_UNSEND.
	 */
	public int getRunnableState(){
		return this.mRunnableState;
	}
	
	public void setOfflineCache(OfflineCache offlineCache){
		this.mOfflineCache = offlineCache;
	}
	
	public OfflineCache getOfflineCache(){
		return this.mOfflineCache;
	}
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	public Handler getHandler(){
		return this.mHandler;
	}
	
	/**
	 * Marks the runnable as running, downloads every remaining fragment on the calling thread,
	 * then marks it STATE_STOP_UNSEND. By that point limitSpeedDownloadFile has already acted on
	 * whatever state judgeResult left.
	 */
	@Override
	public void run() {
		this.mRunnableState = STATE_RUNNING;
		
		L.v(TAG, "run", "mRunnableState=STATE_RUNNING name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode="+mOfflineCache.getCacheErrorCode()+" downloadState="+mOfflineCache.getCacheDownloadState());
		
		limitSpeedDownloadFile();
		
		// Overwrites FINISH or STOP_SEND once their messages are sent, so a caller polling
		// getRunnableState sees a stopped runnable.
		this.mRunnableState = STATE_STOP_UNSEND;
		
		L.v(TAG, "run", "mRunnableState=STATE_STOP_UNSEND name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode="+mOfflineCache.getCacheErrorCode()+" downloadState="+mOfflineCache.getCacheDownloadState());
	}
	
	/**
	 * Resets both per-fragment retry counters, marks the cache DOWNLOADING, stores and announces
	 * it, then resolves file paths through the config manager. It downloads the fragment queue,
	 * and finally sends a 702 message or stays silent depending on the mRunnableState that the
	 * fragment handling left.
	 */
	public void limitSpeedDownloadFile(){
		L.v(TAG, "limitSpeedDownloadFile", "start");
		mCurrentFragmentLogicRetryTime = 0;
		mCurrentFragmentContentLengthRetryTime = 0;
		mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_DOWNLOADING);
		
		// Persists the DOWNLOADING state before any network work, so a stored record reflects the
		// started run even if the process stops partway.
		OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(mOfflineCache);
		
		L.v(TAG, "limitSpeedDownloadFile", "send downloadState=CACHE_STATE_DOWNLOADING name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum());
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putParcelable("offline_cache", mOfflineCache);
		msg.setData(bundle);
		msg.what = 701;
		this.mHandler.sendMessage(msg);
		
		// Both config manager calls come before the state switch below. The state was set to
		// DOWNLOADING just above, so the ERROR case is taken only when it reads CACHE_STATE_ERROR
		// after these calls.
		OfflineCacheConfigManager.getInstance().getFilePathByOfflineCacheConfig(this.mOfflineCache);
		OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
		
		switch (this.mOfflineCache.getCacheDownloadState()) {
		// Nothing is downloaded. The error is stored and reported with what 703, and
		// mRunnableState stays STATE_RUNNING until run overwrites it.
		case OfflineCache.CACHE_STATE_ERROR:
			L.e(TAG, "limitSpeedDownloadFile", "CACHE_STATE_ERROR errorCode="+this.mOfflineCache.getCacheErrorCode());

			OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(mOfflineCache);
			Message msg2 = new Message();
			Bundle bundle2 = new Bundle();
			bundle2.putParcelable("offline_cache", mOfflineCache);
			msg2.setData(bundle2);
			msg2.what = 703;
			this.mHandler.sendMessage(msg2);
			break;
		default:
			mOfflineCacheFragmentLinkedList = mOfflineCache.getOfflineCacheFragmentLinkedList();
			// A null or empty queue counts as a missing fragment URL list and asks the packet
			// manager to rebuild it through currentFilePacketRetry.
			if (mOfflineCacheFragmentLinkedList==null||mOfflineCacheFragmentLinkedList.size()==0) {
				L.e(TAG, "limitSpeedDownloadFile", "no frag list,offlineCacheFragmentLinkedList.size=0");
				this.mRunnableState = STATE_STOP_UNSEND;
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_NULL);
				// currentFilePacketRetry sets mRunnableState itself, replacing the
				// STATE_STOP_UNSEND assigned two lines up: STATE_STOP_UNSEND after a refetch is
				// started, or STATE_STOP_SEND when the limit is reached or the network is down.
				currentFilePacketRetry();
			}else {
				L.v(TAG, "limitSpeedDownloadFile", "offlineCacheFragmentLinkedList.size="+mOfflineCacheFragmentLinkedList.size());
				// Starts the chain that processes the whole queue. The call returns only once
				// judgeResult stops recursing, either at the last fragment or at a stop or error.
				this.limitSpeedDownloadFragmentList(0);
			}
			
			
			// Final reporting, driven by the state the fragment chain left behind.
			switch (mRunnableState) {
			case OfflineCacheDownloadRunnable.STATE_FINISH:
				
				// Percent is summed over fragments with each complete fragment worth 100, so the
				// finished value is the fragment count times 100; for example, 12 fragments give
				// 1200.
				float totalPercentNum = this.mOfflineCache.getCacheFragmentCount()*(100);
				// The total size is replaced by the bytes actually counted during downloads, so
				// the stored size matches what is on disk, not an earlier estimate.
				long actFileTotalSize = this.mOfflineCache.getCacheAlreadySize();
				mOfflineCache.setCacheTotalSize(actFileTotalSize);
				mOfflineCache.setCachePercentNum(totalPercentNum);
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_FINISH);
				
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_SUCCESS);
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(mOfflineCache);
				
				L.v(TAG, "limitSpeedDownloadFile", "send name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" mRunnableState=STATE_FINISH downloadState="+mOfflineCache.getCacheDownloadState()+" totalPercentNum="+totalPercentNum+" fragmentCount="+this.mOfflineCache.getCacheFragmentCount());
				
				Message msg3 = new Message();
				Bundle bundle3 = new Bundle();
				bundle3.putParcelable("offline_cache", mOfflineCache);
				msg3.setData(bundle3);
				msg3.what = 702;
				this.mHandler.sendMessage(msg3);
				break;
			case OfflineCacheDownloadRunnable.STATE_STOP_SEND:
				
				L.v(TAG, "limitSpeedDownloadFile", "send name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" mRunnableState=STATE_STOP_SEND downloadState="+mOfflineCache.getCacheDownloadState());
				Message msg4 = new Message();
				Bundle bundle4 = new Bundle();
				bundle4.putParcelable("offline_cache", mOfflineCache);
				msg4.setData(bundle4);
				msg4.what = 702;
				this.mHandler.sendMessage(msg4);
				break;
			// Used when a packet refetch was handed off, or when the operate type already did its
			// own reporting, so no duplicate 702 is sent.
			case OfflineCacheDownloadRunnable.STATE_STOP_UNSEND:
				L.v(TAG, "limitSpeedDownloadFile", "unsend name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" mRunnableState=STATE_STOP_UNSEND downloadState="+mOfflineCache.getCacheDownloadState());
				break;
			default:
				break;
			}
			
			// Persists the final cache state on every non-error path, whatever the switch above
			// did.
			OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(mOfflineCache);
			break;
		}
	}
	
	/**
	 * Takes the next fragment off the head of the queue, downloads it unless it is already marked
	 * finished, records the result code on the cache, and hands it to judgeResult. judgeResult
	 * calls back here for the next fragment, so a queue of N fragments nests about N levels of
	 * these calls. An empty or null queue only logs.
	 */
	public void limitSpeedDownloadFragmentList(long speed){
		if (mOfflineCacheFragmentLinkedList!=null&&mOfflineCacheFragmentLinkedList.size()>0) {
			OfflineCacheFragment offlineCacheFragment = mOfflineCacheFragmentLinkedList.removeFirst();
			int errorCode;
			L.v(TAG, "limitSpeedDownloadFragmentList", "start storagePath="+offlineCacheFragment.getCacheFragmentStoragePath());
			// Fragments finished in an earlier run are skipped with CACHE_ERROR_CODE_NEXT, so a
			// resumed download does not fetch them again.
			switch (offlineCacheFragment.getCacheDownloadState()) {
			case OfflineCache.CACHE_STATE_FINISH:
				L.v(TAG, "limitSpeedDownloadFragmentList", "CACHE_STATE_FINISH storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
				errorCode = OfflineCache.CACHE_ERROR_CODE_NEXT;
				break;
			default:
				errorCode = limitSpeedDownloadFragment(speed, offlineCacheFragment);
				break;
			}
			
			L.v(TAG, "limitSpeedDownloadFragmentList", "errorCode="+errorCode+" url="+offlineCacheFragment.getCacheFragmentUrl());
			// The cache's error code always reflects the latest fragment result, even when
			// judgeResult later moves on to another fragment.
			mOfflineCache.setCacheErrorCode(errorCode);
			judgeResult(errorCode, offlineCacheFragment);
		}else{
			L.e(TAG, "limitSpeedDownloadFragmentList", "offlineCacheFragmentLinkedList.size=0");
		}
	}
	
	/**
	 * Downloads one fragment into its storage file and returns a result code for judgeResult. It
	 * makes sure the file exists, takes the resume offset from the file length, requests the
	 * remaining byte range, and checks the response. It then streams chunks into the file at that
	 * offset, stopping on a user stop request, a write failure or end of stream. Network failures
	 * before the body are reported through the fragment's error code set in getHttpResponse and
	 * isValidateHttpReponse. Failures while streaming are caught here.
	 */
	private int limitSpeedDownloadFragment(long speed, OfflineCacheFragment offlineCacheFragment){
		L.v(TAG, "limitSpeedDownloadFragment", "start name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
		
		int errorCode = OfflineCache.CACHE_ERROR_CODE_SUCCESS;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		RandomAccessFile randomAccessFile = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			File file = new File(offlineCacheFragment.getCacheFragmentStoragePath());
			// A missing file means nothing is stored, so the resume offset is reset to 0 even if
			// the fragment record held a larger value.
			if (!file.exists()) {
				L.v(TAG, "limitSpeedDownloadFragment", "create new file path="+offlineCacheFragment.getCacheFragmentStoragePath());
				file.createNewFile();
				offlineCacheFragment.setCacheAlreadySize(0);
			}else {
				switch (offlineCacheFragment.getCacheDownloadState()) {
				case OfflineCache.CACHE_STATE_FINISH:
					L.v(TAG, "limitSpeedDownloadFragment", "downloadState=CACHE_STATE_FINISH errorCode=CACHE_ERROR_CODE_NEXT");
					errorCode = OfflineCache.CACHE_ERROR_CODE_NEXT;
					break;
				default:
					L.v(TAG, "limitSpeedDownloadFragment", "file.length="+file.length());
					// The file length on disk becomes the resume offset. For example, a
					// 300000-byte file makes the request start at byte 300000 and the writes land
					// after the existing bytes.
					offlineCacheFragment.setCacheAlreadySize(file.length());
					break;
				}
			}
			
			// When errorCode equals 19 no request is made; any other value goes on to fetch the
			// fragment.
			if (errorCode==19) {
				L.v(TAG, "limitSpeedDownloadFragment", "errorCode=CACHE_ERROR_CODE_NEXT");
			}else {
				// getHttpResponse catches its own connection failures and returns null with a code
				// stored on the fragment, so the validation below covers both a failed request and
				// a bad status.
				HttpResponse response = getHttpResponse(offlineCacheFragment);
				boolean isValidate = isValidateHttpReponse(response, offlineCacheFragment);
				if (!isValidate) {
					errorCode = offlineCacheFragment.getCacheFragmentErrorCode();
					L.e(TAG, "limitSpeedDownloadFragment", "isValidate="+isValidate+" errorCode="+offlineCacheFragment.getCacheFragmentErrorCode()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				}else {
					errorCode = OfflineCache.CACHE_ERROR_CODE_SUCCESS;
					L.v(TAG, "limitSpeedDownloadFragment", "isValidate="+isValidate+" errorCode="+errorCode+" response HttpEntity");
					
					HttpEntity entity = response.getEntity();
			
					// For a ranged request this is the length of the returned part, not of the
					// whole fragment; -1 means the server sent no length.
					long fragmentLength = entity.getContentLength();

					// Lengths of 1 or less, including the -1 for an unknown length, are treated as
					// a failed response and retried by currentFragmentContentLengthRetry.
					if (fragmentLength > 1) {
						// The total size is recorded only once, from the first response; later
						// ranged responses are shorter and must not replace it.
						if (offlineCacheFragment.getCacheTotalSize()==0) {
							offlineCacheFragment.setCacheTotalSize(fragmentLength);
						}
						L.v(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentLength="+fragmentLength+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
						// "rws" makes each write reach storage with its metadata before write
						// returns, so the file length used as the resume offset matches what was
						// written.
						randomAccessFile = new RandomAccessFile(file, "rws");
						// Writing starts at the resume offset, after the bytes already kept.
						randomAccessFile.seek(offlineCacheFragment.getCacheAlreadySize());
						bufferedInputStream = new BufferedInputStream(entity.getContent());
						int sleep = 0;
						// speed is a limit in KiB/s. The pause per chunk is 10240000 /
						// (speed*1024) ms with integer division, plus 1. For example, speed 100
						// gives 10240000 / 102400 = 100, so 101 ms; any speed above 10000 gives 0
						// + 1 = 1 ms. Every call made in this class passes 0, which skips
						// throttling.
						if (speed!=0) {
							sleep = (int) Math.floor(10240000/(speed*1024))+1;
							L.v(TAG, "limitSpeedDownloadFragment", "speed="+(speed*1024)+" sleep="+sleep+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
						}
						// Reads fill at most 204800 bytes per pass, which is also the granularity
						// of progress messages and config saves.
						byte[] buff = new byte[204800]; 
						// Each pass reads one chunk. A chunk is written and the loop continues
						// while errorCode stays 0; end of stream or a set errorCode falls to the
						// closing switch, which decides the final code.
						for (;;) {
							int readSize = bufferedInputStream.read(buff);
							if (readSize!=-1) {
								// mOperateType is read after each chunk so a stop from another
								// thread takes effect between chunks. On a stop the chunk just
								// read is not written.
								switch (mOperateType) {
								case OfflineCache.OPERATE_STOP:
								case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
								case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
								case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
								case OfflineCache.OPERATE_DELETE:
									// After the abort the loop keeps reading. The next read either
									// ends the stream, which reaches the stop branch below, or
									// throws a SocketException, whose handler also turns the stop
									// into CACHE_ERROR_CODE_USER_OPERATE.
									offlineCacheFragment.getHttpGet().abort();
									L.v(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" aborted errorCode=CACHE_ERROR_CODE_USER_OPERATE");
									break;
								default:
									// Writability is checked before every chunk, so storage that
									// becomes read-only mid-download ends the fragment with
									// CACHE_ERROR_CODE_NOT_WRITE, which judgeResult turns into a
									// waiting state.
									if (file.canWrite()) {
										randomAccessFile.write(buff, 0, readSize);
										
										//发送正在下载的消息
										sendDownloadingMessage(offlineCacheFragment, readSize);
										
										//限速处理
										if (sleep != 0) {
											try {
												Thread.sleep(sleep);
												L.v(TAG, "limitSpeedDownloadFragment", "sleep="+sleep+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
											} catch (InterruptedException e) {
												if (e!=null) {
													e.printStackTrace();
												}
											}
										}
													
									}else{						
										//存储的文件不可写
										L.e(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" CACHE_ERROR_CODE_NOT_WRITE fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
										offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
										mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
										mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
										
										// A nonzero errorCode skips the continue below and ends
										// the loop.
										errorCode = OfflineCache.CACHE_ERROR_CODE_NOT_WRITE;
										
										mRunnableState = STATE_STOP_SEND;
									}
									break;
								}
								if (errorCode==0) {
									continue;
								}
							}
							//读完或出错后结束
							switch (mOperateType) {
							case OfflineCache.OPERATE_STOP:
							case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
							case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
							case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
							case OfflineCache.OPERATE_DELETE:
								errorCode = OfflineCache.CACHE_ERROR_CODE_USER_OPERATE;
								mRunnableState = STATE_STOP_SEND;
								L.v(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode=CACHE_ERROR_CODE_USER_OPERATE");
								break;
							default:
								// A normal end with a size mismatch is reported as an I/O error, so
								// the fragment is retried from its current length.
								if (errorCode==0&&offlineCacheFragment.getCacheAlreadySize()!=offlineCacheFragment.getCacheTotalSize()) {
									L.w(TAG, "limitSpeedDownloadFragment", "errorCode="+errorCode+" alreadySize no equal totalSize,alreadySize="+offlineCacheFragment.getCacheAlreadySize()+" totalSize="+offlineCacheFragment.getCacheTotalSize()+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
									errorCode = OfflineCache.CACHE_ERROR_CODE_IO;
								}
								break;
							}
							
							break;
						}
					}else {
						// The return from inside the try still runs the finally block, so the
						// connection and client are closed here too.
						errorCode = OfflineCache.CACHE_ERROR_CODE_CONTENT_LENGTH_EXCEPTION;
						L.e(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode="+errorCode+" fragmentLength="+fragmentLength+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
						return errorCode;
					}
				}
			}
			
		} catch (SocketException e) {
			// A SocketException while a stop is active is the expected result of the abort and
			// becomes CACHE_ERROR_CODE_USER_OPERATE. While running it counts as an I/O error and
			// is retried. Any other operate type leaves errorCode unchanged, so judgeResult checks
			// sizes as if the read had ended.
			switch (mOperateType) {
			case OfflineCache.OPERATE_RUNNING:
				L.w(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" SocketException errorCode=CACHE_ERROR_CODE_IO mOperateType=OPERATE_RUNNING fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				errorCode = OfflineCache.CACHE_ERROR_CODE_IO;
				break;
			case OfflineCache.OPERATE_STOP:
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
			case OfflineCache.OPERATE_DELETE:
				L.w(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" SocketException errorCode=CACHE_ERROR_CODE_USER_OPERATE mOperateType="+mOperateType+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				offlineCacheFragment.getHttpGet().abort();
				errorCode = OfflineCache.CACHE_ERROR_CODE_USER_OPERATE;
				break;
			default:
				L.w(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" SocketException default errorCode="+errorCode+" mOperateType="+mOperateType+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				break;
			}
			
		} catch (SocketTimeoutException e) {
			// A read timeout mid-stream is returned for judgeResult to retry from the current file
			// length. Unlike the cases below, it sends no message and does not mark anything as
			// failed.
			errorCode = OfflineCache.CACHE_ERROR_CODE_SOCKET_TIMEOUT;
			L.w(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" SocketTimeoutException retry errorCode="+errorCode+" alreadySize="+mOfflineCache.getCacheAlreadySize()+" totalSize="+mOfflineCache.getCacheTotalSize()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			
		} catch (MalformedURLException e) {
			// The exception text is kept on the cache, then the fragment and cache are marked
			// failed, reported with 703 and saved. judgeResult then stops the download for this
			// code, with no retry.
			if (e!=null) {
				e.printStackTrace();
				mOfflineCache.setCacheErrorMessage(mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" "+e.getMessage()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			}
			L.e(TAG, "limitSpeedDownloadFragment", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" MalformedURLException alreadySize="+mOfflineCache.getCacheAlreadySize()+" totalSize="+mOfflineCache.getCacheTotalSize()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			errorCode = OfflineCache.CACHE_ERROR_CODE_MALFORMED_URL;
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
			mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			
			msg = new Message();
			bundle = new Bundle();
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 703;
			this.mHandler.sendMessage(msg);
			
			OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			
		} catch (IOException e) {
			// Same reporting as above, but CACHE_ERROR_CODE_IO is retried by judgeResult unless a
			// stop is active, so the ERROR state set here can be replaced when the retry succeeds.
			if (e!=null) {
				e.printStackTrace();
				mOfflineCache.setCacheErrorMessage(mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" "+e.getMessage()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			}
			L.e(TAG, "limitSpeedDownloadFragment", "exception="+e+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+mOfflineCache.getCacheAlreadySize()+" totalSize="+mOfflineCache.getCacheTotalSize()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			errorCode = OfflineCache.CACHE_ERROR_CODE_IO;
			mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			
			msg = new Message();
			bundle = new Bundle();
			bundle.putParcelable("offline_cache", mOfflineCache);
			msg.setData(bundle);
			msg.what = 703;
			this.mHandler.sendMessage(msg);
			
			OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			
		}finally{
			// Runs on every exit path, including the early return and every caught exception, so
			// each attempt closes its file, stream, response and per-request client.
			release(offlineCacheFragment, bufferedInputStream, randomAccessFile);
		}
		L.v(TAG, "limitSpeedDownloadFragment", "end name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode="+errorCode+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
		return errorCode;
	}
	
	/**
	 * Maps a fragment result code to the next action and sets mRunnableState accordingly. SUCCESS
	 * and NEXT move to the next fragment by calling limitSpeedDownloadFragmentList again.
	 * Network-type codes retry the same fragment or the whole list unless a stop is active.
	 * Unrecoverable codes and stop requests end the chain with STATE_STOP_SEND. Unknown codes
	 * change nothing, leaving mRunnableState as it was.
	 */
	private void judgeResult(int errorCode, OfflineCacheFragment offlineCacheFragment){
		L.v(TAG, "judgeResult", "start errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" url="+offlineCacheFragment.getCacheFragmentUrl());
		switch (errorCode) {
		case OfflineCache.CACHE_ERROR_CODE_SUCCESS:
			long alreadySize = offlineCacheFragment.getCacheAlreadySize();
			long totalSize = offlineCacheFragment.getCacheTotalSize();
			// Success needs matching nonzero sizes. For example, 500000 of 524288 bytes, or 0 of
			// 0, is reported as CACHE_ERROR_CODE_FRAGMENT_UNSUCCESS and stops the run with no
			// retry.
			if (alreadySize==0 || totalSize==0 || alreadySize!=totalSize) {
				L.e(TAG, "judgeResult", "CACHE_ERROR_CODE_SUCCESS CACHE_STATE_ERROR name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_UNSUCCESS);
				mRunnableState = STATE_STOP_SEND;
				break;
			}
			L.v(TAG, "judgeResult", "CACHE_ERROR_CODE_SUCCESS DOWNLOAD_STATE_FINISH name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			// The done size is pinned to the total and the fragment is marked FINISH before
			// saving, so a later run skips it.
			offlineCacheFragment.setCacheAlreadySize(offlineCacheFragment.getCacheTotalSize());
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_FINISH);
			
			mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
			OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			
			// When the queue is empty this was the last fragment. STATE_FINISH lets
			// limitSpeedDownloadFile write the final totals and report.
			if (mOfflineCacheFragmentLinkedList==null||mOfflineCacheFragmentLinkedList.size()==0) {
				L.v(TAG, "judgeResult", "already download finished last frag,offlineCacheFragmentLinkedList.size=0");
				mRunnableState = STATE_FINISH;
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_FINISH);
				break;
			}
			
			// Next fragment, handled by the same chain.
			limitSpeedDownloadFragmentList(0);
			break;
		case OfflineCache.CACHE_ERROR_CODE_SOCKET_TIMEOUT:
		case OfflineCache.CACHE_ERROR_CODE_HOST_CONNECT_REFUSED:
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_STATUS_CODE_FAIL:
		case OfflineCache.CACHE_ERROR_CODE_IO:
		case OfflineCache.CACHE_ERROR_CODE_CLIENT_PROTOCOL:
		case OfflineCache.CACHE_ERROR_CODE_NO_HTTP_RESPONSE:
			L.w(TAG, "judgeResult", "errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			// A stop request takes priority over retrying, and limitSpeedDownloadFile then sends a
			// 702 for the state the stop set.
			switch (mOperateType) {
			case OfflineCache.OPERATE_STOP:
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
			case OfflineCache.OPERATE_DELETE:
				mRunnableState = STATE_STOP_SEND;
				break;

			default:
				currentFragmentLogicRetry(errorCode, offlineCacheFragment);
				break;
			}
			
			break;
		// Connection timeouts retry the same fragment but, once the limit is reached, end in an
		// error without falling back to a packet refetch. The operate type is not checked first.
		case OfflineCache.CACHE_ERROR_CODE_CONNECT_TIMEOUT:
			currentFragmentLogicRetryNonePacket(errorCode, offlineCacheFragment);
			break;
		// These codes are not retried: the run stops with STATE_STOP_SEND, and the cache state
		// already set by the code that produced them is saved.
		case OfflineCache.CACHE_ERROR_CODE_MESSAGE_PARSE_FAIL:
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_RANGE_NOT_SATISFIABLE:
		case OfflineCache.CACHE_ERROR_CODE_MALFORMED_URL:
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_MIME_FAIL:
			
			mRunnableState = STATE_STOP_SEND;
			L.e(TAG, "judgeResult", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" errorCode="+errorCode+"storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			break;
		// These codes point at the fragment list itself, so the retry asks the packet manager for
		// a new list instead of retrying this fragment.
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_SERVICE_UNAVAILABLE:
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_NULL:
			L.w(TAG, "judgeResult", "errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			switch (mOperateType) {
			case OfflineCache.OPERATE_STOP:
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
			case OfflineCache.OPERATE_DELETE:
				mRunnableState = STATE_STOP_SEND;
				break;

			default:
				currentFilePacketRetry();
				break;
			}
			
			break;
		// A missing fragment or an unusable content length is retried with the user-agent
		// replacement switched on.
		case OfflineCache.CACHE_ERROR_CODE_FRAGMENT_NOT_FOUNT:
		case OfflineCache.CACHE_ERROR_CODE_CONTENT_LENGTH_EXCEPTION:
			L.w(TAG, "judgeResult", "errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			switch (mOperateType) {
			case OfflineCache.OPERATE_STOP:
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
			case OfflineCache.OPERATE_DELETE:
				mRunnableState = STATE_STOP_SEND;
				break;

			default:
				currentFragmentContentLengthRetry(errorCode, offlineCacheFragment);
				break;
			}
			
			break;
		// The fragment and cache are set to WAITING, not ERROR, so the download stops and can
		// resume from what is already stored.
		case OfflineCache.CACHE_ERROR_CODE_NOT_WRITE:
			L.e(TAG, "judgeResult", "CACHE_ERROR_CODE_NOT_WRITE name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+offlineCacheFragment.getCacheAlreadySize()+" totalSize="+offlineCacheFragment.getCacheTotalSize()+" storagePath="+offlineCacheFragment.getCacheFragmentStoragePath()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
			mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
			mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
			mRunnableState = STATE_STOP_SEND;
			OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			break;
		case OfflineCache.CACHE_ERROR_CODE_USER_OPERATE:
			// Every stop type ends the run with STATE_STOP_SEND. What each type saves differs:
			// pause and batch-pause mark PAUSE, batch-wait marks WAITING, unchange saves only the
			// error code, and delete removes the files.
			mRunnableState = STATE_STOP_SEND;
			switch (mOperateType) {
			case OfflineCache.OPERATE_STOP:
				L.v(TAG, "judgeResult", "CACHE_STATE_PAUSE mOperateType=OPERATE_STOP fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
				mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_USER_OPERATE);
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
				break;
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
				L.v(TAG, "judgeResult", "CACHE_STATE_PAUSE mOperateType=OPERATE_STOP_BATCH_PAUSE_STATE fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
				mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
				mOfflineCache.setCacheDownloadStateModel(OfflineCache.CACHE_STATE_MODEL_AUTO);
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_USER_OPERATE);
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
				break;
			case OfflineCache.OPERATE_STOP_BATCH_UNCHANGE_STATE:
				// The download state is left as it is; only the error code is recorded and saved.
				L.v(TAG, "judgeResult", "CACHE_STATE_PAUSE OPERATE_STOP_BATCH_UNCHANGE_STATE fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_USER_OPERATE);
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
				break;
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
				L.v(TAG, "judgeResult", "CACHE_STATE_PAUSE OPERATE_STOP_BATCH_WAIT_STATE fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
				mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
				mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
				mOfflineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_USER_OPERATE);
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
				break;
			case OfflineCache.OPERATE_DELETE:
				L.v(TAG, "judgeResult", "CACHE_STATE_PAUSE OPERATE_DELETE fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				// The files are removed through OfflineCacheModule, and no state is saved for this
				// cache.
				OfflineCacheModule.getInstance().deleteOfflineCacheFile(this.mOfflineCache);
				break;
			default:
				
				break;
			}
			
			break;
		case OfflineCache.CACHE_ERROR_CODE_NEXT:
			// The fragment is already complete, so the chain moves straight to the next one.
			L.v(TAG, "judgeResult", "CACHE_ERROR_CODE_NEXT DOWNLOAD_STATE_FINISH fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
			
			limitSpeedDownloadFragmentList(0);
			break;
		default:
			// Any other code, including CACHE_ERROR_CODE_FRAGMENT_UNSUCCESS, leaves mRunnableState
			// unchanged.
			break;
		}
	}
	
	/**
	 * Called once per written chunk. It adds the chunk to the fragment's and the cache's counters,
	 * saves the config and sends what 701 with the updated cache.
	 */
	private void sendDownloadingMessage(OfflineCacheFragment offlineCacheFragment, int readSize){
		offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_DOWNLOADING);
		// The fragment's running size grows by readSize. The returned percent is added to the
		// cache's summed percent, on the scale where each fragment counts up to 100.
		float currentFragmentPercentNum = offlineCacheFragment.addCacheAlreadySize(readSize);
		mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_DOWNLOADING);
		// The current size holds only the last chunk's byte count, while the already size below
		// accumulates.
		mOfflineCache.setCacheCurrentSize(readSize);
		mOfflineCache.addCacheAlreadySize(readSize);
		mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
		mOfflineCache.addCachePercentNum(currentFragmentPercentNum);
		// Saving on every chunk keeps the stored progress at most one chunk behind the file on
		// disk.
		OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(mOfflineCache);
		
		//通知handler下载进度
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putParcelable("offline_cache", mOfflineCache);
		msg.setData(bundle);
		msg.what = 701;
		this.mHandler.sendMessage(msg);
	}
	
	/**
	 * Closes the output file, the input stream, the fragment's response and its per-request HTTP
	 * client, in that order. Each close has its own try, so a failure in one does not skip the
	 * rest. Null members are only logged.
	 */
	private void release(OfflineCacheFragment offlineCacheFragment, BufferedInputStream bufferedInputStream, RandomAccessFile randomAccessFile){
		L.v(TAG, "release", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum());
		if (randomAccessFile!=null) {
			try {
				L.v(TAG, "release", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" randomAccessFile close");
				randomAccessFile.close();
			} catch (IOException e) {
				if (e!=null) {
					e.printStackTrace();
				}
			}
			
		}else{
			L.e(TAG, "release", "start randomAccessFile=null");
		}
		
		if (bufferedInputStream!=null) {
			try {
				bufferedInputStream.close();
				L.v(TAG, "release", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" bufferedInputStream close");
			} catch (IOException e) {
				if (e!=null) {
					e.printStackTrace();
				}
			}
			
		}else{
			L.e(TAG, "release", "start bufferedInputStream=null");
		}
		
		// The response and client are found on the fragment, where getHttpResponse stored them, so
		// they are closed even when this attempt never reached the streaming code.
		if (offlineCacheFragment!=null) {
			if (offlineCacheFragment.getCloseableHttpResponse()!=null) {
				try {
					offlineCacheFragment.getCloseableHttpResponse().close();
					L.v(TAG, "release", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" closeableHttpResponse close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				L.e(TAG, "release", "start closeableHttpResponse=null");
			}
			
			if (offlineCacheFragment.getCustomHttpClient()!=null) {
				CloseableHttpClient closeableHttpClient = offlineCacheFragment.getCustomHttpClient().getCloseableHttpClient();
				if (closeableHttpClient!=null) {
					try {
			            closeableHttpClient.close();
			            L.v(TAG, "release", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" closeableHttpClient close");
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
				}else{
					L.e(TAG, "release", "start closeableHttpClient=null");
				}
			}else{
				L.e(TAG, "release", "start customHttpClient=null");
			}
			
		}else{
			L.e(TAG, "release", "start offlineCacheFragment=null");
		}
	}
	
	/**
	 * Returns true only for a 200 or 206 status whose Content-Type is absent or does not contain
	 * "text/html". For anything else it stores a specific error code on the fragment, marks the
	 * fragment and cache ERROR and saves the config. A null response keeps the error code that
	 * getHttpResponse already stored.
	 */
	private boolean isValidateHttpReponse(HttpResponse response, OfflineCacheFragment offlineCacheFragment){
		L.v(TAG, "isValidateHttpReponse", "start");
        boolean isValidate = true;
        if (response==null) {
        	L.e(TAG, "isValidateHttpReponse", "httpResponse=null errorCode="+offlineCacheFragment.getCacheFragmentErrorCode()+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
            isValidate = false;
        } else {
	        int responseCode = response.getStatusLine().getStatusCode();
	        switch (responseCode) {
			// 206 is the answer to the Range header; 200 is accepted as well.
			case 200:
			case 206:
				isValidate = true;

				// An HTML body on a success status is treated as an error page, not fragment data,
				// and fails with CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_MIME_FAIL, which
				// judgeResult does not retry.
				if(response.getFirstHeader("Content-Type") != null){//判断是否请求错误
	                if(response.getFirstHeader("Content-Type").getValue().contains("text/html")){
	                	L.v(TAG, "Content-Type", " not contains text/html ");
	                	
	                	try {
							L.e(TAG, "isValidateHttpReponse", "responseCode="+responseCode+" content="+response.getEntity().getContent()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
						} catch (IllegalStateException e) {
							if(e!=null){
								e.printStackTrace();
							}
						} catch (IOException e) {
							if(e!=null){
								e.printStackTrace();
							}
						}
	                	offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
	                	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
	                	
						offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_MIME_FAIL);
						
	                	isValidate = false;
	                }
				}
				break;
			// The requested range does not fit the server's copy. judgeResult stops on this code
			// without retrying.
			case 416:
				
				L.e(TAG, "isValidateHttpReponse", "responseCode="+responseCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				isValidate = false;
				offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_RANGE_NOT_SATISFIABLE);
				break;
			case 404:
				L.e(TAG, "isValidateHttpReponse", "responseCode="+responseCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				isValidate = false;
				offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_NOT_FOUNT);
				break;
			case 503:
				L.e(TAG, "isValidateHttpReponse", "responseCode="+responseCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				isValidate = false;
				offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_SERVICE_UNAVAILABLE);
				break;
			// Every other status, such as 500 or 403, uses the generic status-code failure, which
			// judgeResult retries like a network error.
			default:
				L.e(TAG, "isValidateHttpReponse", "responseCode="+responseCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				isValidate = false;
				offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_STATUS_CODE_FAIL);
				break;
			}
        }
        
        // The failure is stored on the shared cache before returning, so callers only need to copy
        // the fragment's error code.
        if (!isValidate) {
        	offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
        	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
        	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
        	OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
		}
        return isValidate;
	}
	
	/**
	 * Builds a ranged GET for the rest of the fragment, executes it on a new client, and keeps the
	 * request, client and response on the fragment for setOperateType and release. Each caught
	 * failure stores a specific error code on the fragment and returns null.
	 */
	private CloseableHttpResponse getHttpResponse(OfflineCacheFragment offlineCacheFragment){
		String fragmentUrl = offlineCacheFragment.getCacheFragmentUrl();
		long alreadySize = offlineCacheFragment.getCacheAlreadySize();
		long totalSize = offlineCacheFragment.getCacheTotalSize();
		L.v(TAG, "getHttpResponse", "start name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
		
		HttpGet httpRequest = new HttpGet(fragmentUrl);
		// The Range end is inclusive, hence totalSize - 1. For example, already 1000 of 4096 bytes
		// asks for "bytes=1000-4095".
		if (totalSize>0) {
			httpRequest.addHeader("Range", "bytes=" + alreadySize + "-" + (totalSize - 1));
			L.v(TAG, "getHttpResponse", "Range bytes=" + alreadySize + "-" + totalSize);
		}else {
			// With no known total the whole fragment is requested from byte 0.
			httpRequest.addHeader("Range", "bytes=0-");
			L.v(TAG, "getHttpResponse", "Range bytes=" + alreadySize + "-");
		}
		
		// Request the content without transfer compression
		httpRequest.addHeader("Accept-Encoding", "identity;q=1, *;q=0");
		httpRequest.addHeader("Accept", "*/*");
		// Each request uses a new client, and "close" asks the server not to keep the connection
		// open after this fragment.
		httpRequest.addHeader("Connection", "close");
		
		CloseableHttpResponse httpResponse = null;
		try {
			L.v(TAG, "getHttpResponse", "headers="+Arrays.toString(httpRequest.getAllHeaders()));
			CustomHttpClient customHttpClient = CustomHttpClient.custom().setIsReplaceUserAgent(offlineCacheFragment.getIsReplaceUserAgent()).build();
			// The client is stored before execute so that release can close it even when execute
			// throws.
			offlineCacheFragment.setCustomHttpClient(customHttpClient);
			httpResponse = customHttpClient.execute(httpRequest);
			L.v(TAG, "getHttpResponse","response="+Arrays.toString(httpResponse.getAllHeaders()));
			
			// The request is stored only after execute returns, so setOperateType's abort loop can
			// reach it only once the response headers are in.
			offlineCacheFragment.setHttpGet(httpRequest);
			offlineCacheFragment.setCustomHttpClient(customHttpClient);
			offlineCacheFragment.setCloseableHttpResponse(httpResponse);
		} catch (HttpHostConnectException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "HttpHostConnectException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			// Each catch stores its code on the fragment; judgeResult later maps it to a retry
			// kind.
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_HOST_CONNECT_REFUSED);
		} catch (ConnectTimeoutException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "ConnectTimeoutException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_CONNECT_TIMEOUT);
		} catch (SocketTimeoutException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "SocketTimeoutException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_SOCKET_TIMEOUT);
		} catch (ClientProtocolException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "ClientProtocolException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_CLIENT_PROTOCOL);
		} catch (NoHttpResponseException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "NoHttpResponseException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_NO_HTTP_RESPONSE);
		} catch (IOException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			L.w(TAG, "getHttpResponse", "IOException name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" alreadySize="+alreadySize+" totalSize="+totalSize+" fragmentUrl="+fragmentUrl);
			offlineCacheFragment.setCacheFragmentErrorCode(OfflineCache.CACHE_ERROR_CODE_IO);
		}
		// Null whenever an exception was caught; isValidateHttpReponse then reports the stored
		// code.
		return httpResponse;
	}
	
	/**
	 * Retries the same fragment directly, resuming from its file length, while the network is up
	 * and the logic counter stays within FRAGMENT_MAX_TIME. The nested judgeResult call can come
	 * back here, so retries nest up to that limit. Once the limit is passed the fragment and cache
	 * become ERROR, with no packet refetch. With no network they become WAITING.
	 */
	private void currentFragmentLogicRetryNonePacket(int errorCode, OfflineCacheFragment offlineCacheFragment){
		
		if (DownloadUtil.getInstance().isNetwork()) {
			this.mCurrentFragmentLogicRetryTime += 1;

			// The counter is raised before this check, so five retries run and the sixth failure
			// ends them.
			if (this.mCurrentFragmentLogicRetryTime <= FRAGMENT_MAX_TIME) {
				
				this.mRunnableState = STATE_RUNNING;
				L.w(TAG, "currentFragmentLogicRetry", "retry mCurrentFragmentLogicRetryTime="+mCurrentFragmentLogicRetryTime+" errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());				
				
				// The fragment is passed in directly because it was already removed from the
				// queue, and speed 0 means no throttling.
				int resultCode = limitSpeedDownloadFragment(0, offlineCacheFragment);
				mOfflineCache.setCacheErrorCode(resultCode);
				judgeResult(resultCode, offlineCacheFragment);
			}else {
				L.e(TAG, "currentFragmentLogicRetry", "already retry FRAGMENT_MAX_TIME errorCode="+errorCode+" send MSG_DOWNLOAD_ERROR");
				
				this.mRunnableState = STATE_STOP_SEND;
				
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
            	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	
            	OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			}
			
		}else{
			// No network: the download waits without using up a retry.
			L.e(TAG, "currentFragmentLogicRetry", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" isNetwork=false downloadState=CACHE_STATE_WAITING mRunnableState=STATE_STOP_SEND");
			this.mRunnableState = STATE_STOP_SEND;
			
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
        	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
        	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		}
		
	}
	
	/**
	 * Like the connection-timeout retry, but once FRAGMENT_MAX_TIME retries are used up it
	 * escalates to a full packet refetch instead of failing.
	 */
	private void currentFragmentLogicRetry(int errorCode, OfflineCacheFragment offlineCacheFragment){
		
		if (DownloadUtil.getInstance().isNetwork()) {
			this.mCurrentFragmentLogicRetryTime += 1;

			if (this.mCurrentFragmentLogicRetryTime <= FRAGMENT_MAX_TIME) {
				
				this.mRunnableState = STATE_RUNNING;
				L.w(TAG, "currentFragmentLogicRetry", "retry mCurrentFragmentLogicRetryTime="+mCurrentFragmentLogicRetryTime+" errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());				
				
				int resultCode = limitSpeedDownloadFragment(0, offlineCacheFragment);
				mOfflineCache.setCacheErrorCode(resultCode);
				judgeResult(resultCode, offlineCacheFragment);
			}else {
				L.e(TAG, "currentFragmentLogicRetry", "already retry FRAGMENT_MAX_TIME errorCode="+errorCode+" send MSG_DOWNLOAD_ERROR");
				// The overload that takes the fragment also marks it ERROR if the packet limit is
				// used up as well.
				currentFilePacketRetry(offlineCacheFragment);
			}
			
		}else{
			L.e(TAG, "currentFragmentLogicRetry", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" isNetwork=false downloadState=CACHE_STATE_WAITING mRunnableState=STATE_STOP_SEND");
			this.mRunnableState = STATE_STOP_SEND;
			
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
        	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
        	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		}
		
	}
	
	/**
	 * Retries the same fragment on its own counter and switches on user-agent replacement, which
	 * getHttpResponse passes to the new client. Once the limit is passed the fragment and cache
	 * become ERROR. With no network they become WAITING.
	 */
	private void currentFragmentContentLengthRetry(int errorCode, OfflineCacheFragment offlineCacheFragment){
		
		if (DownloadUtil.getInstance().isNetwork()) {
			this.mCurrentFragmentContentLengthRetryTime += 1;

			if (this.mCurrentFragmentContentLengthRetryTime <= FRAGMENT_MAX_TIME) {
				
				this.mRunnableState = STATE_RUNNING;
				L.w(TAG, "currentFragmentContentLengthRetry", "retry mCurrentFragmentContentLengthRetryTime="+mCurrentFragmentContentLengthRetryTime+" errorCode="+errorCode+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" fragmentUrl="+offlineCacheFragment.getCacheFragmentUrl());
				// The flag stays set on the fragment, so later requests for it also use the
				// replaced user agent.
				offlineCacheFragment.setIsReplaceUserAgent(true);
				int resultCode = limitSpeedDownloadFragment(0, offlineCacheFragment);
				mOfflineCache.setCacheErrorCode(resultCode);
				judgeResult(resultCode, offlineCacheFragment);
			}else {
				L.e(TAG, "currentFragmentContentLengthRetry", "already retry FRAGMENT_MAX_TIME errorCode="+errorCode+" send MSG_DOWNLOAD_ERROR");
				
				this.mRunnableState = STATE_STOP_SEND;
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
            	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			}
			
		}else{
			L.e(TAG, "currentFragmentContentLengthRetry", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" isNetwork=false downloadState=CACHE_STATE_WAITING mRunnableState=STATE_STOP_SEND");
			this.mRunnableState = STATE_STOP_SEND;
			
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
        	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
        	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		}
		
	}
	
	/**
	 * Asks the packet manager to rebuild this cache's fragment list and restart it, within
	 * FILE_MAX_TIME. Both per-fragment counters are reset first so the new attempt gets fresh
	 * fragment retries.
	 */
	private void currentFilePacketRetry(){
		
		if (DownloadUtil.getInstance().isNetwork()) {
			this.mCurrentFragmentContentLengthRetryTime = 0;
			this.mCurrentFragmentLogicRetryTime = 0;
			
			// The packet count is kept on the OfflineCache, not on this runnable, so it carries
			// over to the runnable the packet manager restarts.
			this.mOfflineCache.addCurrentPacketRetryTime();
			
			if (this.mOfflineCache.getCurrentPacketRetryTime() <= FILE_MAX_TIME) {
				L.w(TAG, "currentFilePacketRetry", "retry mCurrentFileRetryTime="+this.mOfflineCache.getCurrentPacketRetryTime()+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()) ;
				
				OfflineCachePacketDownloadManager.getInstance().getPacketByOfflineCache(this, true);
				// STATE_STOP_UNSEND keeps limitSpeedDownloadFile from sending a final message,
				// because a new download attempt has been handed off.
				this.mRunnableState = STATE_STOP_UNSEND;
			}else {
				L.e(TAG, "currentFilePacketRetry", "already retry FILE_MAX_TIME=5 errorCode="+mOfflineCache.getCacheErrorCode()+" send MSG_DOWNLOAD_ERROR");
				
				// Limit passed: the run stops with a report. The cache state is saved as it is;
				// the caller in limitSpeedDownloadFile has already marked it ERROR.
				this.mRunnableState = STATE_STOP_SEND;
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			}
			
		}else{
			L.e(TAG, "currentFilePacketRetry", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" isNetwork=false downloadState=CACHE_STATE_WAITING mRunnableState=STATE_STOP_SEND");
			// No network: only the cache is set to WAITING. Unlike the overload below, no fragment
			// is updated.
			this.mRunnableState = STATE_STOP_SEND;
			
			this.mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		}
		
	}
	
	/**
	 * Same handoff as the no-argument form. In addition it marks the given fragment and the cache
	 * ERROR when the packet limit is passed, or WAITING when there is no network.
	 */
	private void currentFilePacketRetry(OfflineCacheFragment offlineCacheFragment){
		
		if (DownloadUtil.getInstance().isNetwork()) {
			this.mCurrentFragmentContentLengthRetryTime = 0;
			this.mCurrentFragmentLogicRetryTime = 0;
			
			this.mOfflineCache.addCurrentPacketRetryTime();
			
			if (this.mOfflineCache.getCurrentPacketRetryTime() <= FILE_MAX_TIME) {
				L.w(TAG, "currentFilePacketRetry(OfflineCacheFragment offlineCacheFragment)", "retry mCurrentFileRetryTime="+this.mOfflineCache.getCurrentPacketRetryTime()+" name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum());
				
				OfflineCachePacketDownloadManager.getInstance().getPacketByOfflineCache(this, true);
				this.mRunnableState = STATE_STOP_UNSEND;
			}else {
				L.e(TAG, "currentFilePacketRetry(OfflineCacheFragment offlineCacheFragment)", "already retry FILE_MAX_TIME=5 errorCode="+mOfflineCache.getCacheErrorCode()+" send MSG_DOWNLOAD_ERROR");
				
				this.mRunnableState = STATE_STOP_SEND;
				offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
            	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
            	
				OfflineCacheConfigManager.getInstance().saveOfflineCacheFileConfig(this.mOfflineCache);
			}
			
		}else{
			L.e(TAG, "currentFilePacketRetry(OfflineCacheFragment offlineCacheFragment)", "name="+mOfflineCache.getCacheName()+mOfflineCache.getCacheEpisodeNum()+" isNetwork=false downloadState=CACHE_STATE_WAITING mRunnableState=STATE_STOP_SEND");
			this.mRunnableState = STATE_STOP_SEND;
			
			offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
        	mOfflineCache.addOfflineCacheFragment(offlineCacheFragment);
        	mOfflineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		}
		
	}
}
