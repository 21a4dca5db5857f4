/*
 * Downloads an APK for a Download record on a worker thread and reports each stage to a Handler as
 * Message objects whose Bundle holds the Download under the key "download". run checks the URL and
 * looks up any stored row for that URL in FileDownloadDataBaseAdapter. It then picks or reuses the
 * local path and state, sends a start progress message, and hands off to limitSpeedDownloadFile.
 * That method prepares the local file, streams the HTTP body into it with optional per-packet
 * sleeping, and ends with MSG_DOWNLOAD_SUCCESS or MSG_DOWNLOAD_ERROR, updating or deleting the
 * row. The volatile stop flag is shared between the download thread and callers of setIsStop, and
 * a Timer can post one delayed progress message.
 */
package com.evraren.player.storage.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evraren.player.entity.Download;
import com.evraren.player.storage.FileDownloadDataBaseAdapter;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AppDownloadRunnable implements Runnable
{
    
    private static final String                TAG                         = AppDownloadRunnable.class.getSimpleName();
    
    /**
     * 默认连接超时时间，毫秒
     */
    private final static int                   mConnectTimeout             = 60000;
    
    /**
     * 默认读取超时时间，毫秒
     */
    private final static int                   mReadTimeout                = 30000;
    
    // 重连最大次数
    private static final int                   RETRY_MAX_NUM               = 3;
    
    // 已下载文件的最大有效时长，毫秒
    private static final long                  TIME_MAX_MODIFY_INTERVAL    = 10 * 60 * 1000;
    
    /**
     * Counts SocketException retries across recursive calls to limitSpeedDownloadFile; it starts
     * at 0 and is only incremented in this class, so every run on this instance draws on the same
     * retry budget.
     */
    private int                                mCurrentRetryNum            = 0;
    
    private Download                           mDownload                   = null;
    
    /**
     * Written through setIsStop from other threads and read by the copy loop, hence volatile; run
     * clears it on entry and sets it on exit, so isIsStop reports true once run has returned.
     */
    private volatile boolean                   mIsStop                     = false;
    
    /**
     * Receives every status message and must be non-null, since each path calls sendMessage on it
     * without a check.
     */
    private Handler                            mHandler                    = null;
    
    /**
     * Created once and not replaced here; once stopSendMessage has cancelled it, java.util.Timer
     * rejects further schedule calls with IllegalStateException.
     */
    private Timer                              mTimer                      = new Timer();
    
    private SystemUtil mSystemUtil = new SystemUtil();
    
    public AppDownloadRunnable(Handler handler, Download download)
    {
        mDownload = download;
        mHandler = handler;
    }
    
    /**
     * Swaps in a new Download but keeps the progress counters. It first posts a progress message
     * for the current object, then copies that object's already and total sizes onto the
     * replacement before saving it. mDownload must be non-null on entry.
     */
    public void setDownload(Download download)
    {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putParcelable("download", mDownload);
        msg.setData(bundle);
        msg.what = StorageModule.MSG_DOWNLOAD_PROGRESS;
        mHandler.sendMessage(msg);
        
        // The sizes are read before the reassignment below; afterwards they would come from the
        // new object instead.
        long size = mDownload.getDownloadAlreadySize();
        long total = mDownload.getDownloadTotalSize();
        mDownload = download;
        mDownload.setDownloadAlreadySize(size);
        mDownload.setDownloadTotalSize(total);
        
        FileDownloadDataBaseAdapter.getInstance().updateDownload(mDownload);
    }
    
    public Download getDownload()
    {
        return mDownload;
    }
    
    public boolean isIsStop()
    {
        return mIsStop;
    }
    
    public void setIsStop(boolean isStop)
    {
        mIsStop = isStop;
    }
    
    @Override
    public void run()
    {
        // Cleared so a runnable that finished earlier can run again; the copy loop stops as soon
        // as this turns true.
        mIsStop = false;
        L.v(TAG, "run", "start url=" + mDownload.getDownloadUrl());
        
        String downloadUrl = null;
        downloadUrl = mDownload.getDownloadUrl();
        mDownload.getDownloadByUrl();
        L.v(TAG, "run", "url=" + mDownload.getDownloadUrl());

        // A null or empty URL ends the run at once with error code 1 and state 5, the same codes
        // used for a malformed URL, and the database is not touched.
        if(downloadUrl == null || downloadUrl.equals("")) {
            mDownload.setDownloadErrorMessage(mDownload.getDownloadFileName()
                    + "下载失败,url为空");
            L.e(TAG, "limitSpeedDownloadFile",
                    "MalformedURLException " + mDownload.getDownloadFileName() + "升级包下载失败,url为空");
            mDownload.setErrorCode(1);
            mDownload.setDownloadStateType(5);
            
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putParcelable("download", mDownload);
            msg.setData(bundle);
            msg.what = StorageModule.MSG_DOWNLOAD_ERROR;
            mHandler.sendMessage(msg);
            return;
        }
        
        // 下载信息存数据库
        Download download = FileDownloadDataBaseAdapter.getInstance().getDownload(mDownload.getDownloadUrl());
        
        // No stored row means a fresh download: the path is built here and any file already at it
        // is discarded.
        if (null == download)
        {
            // The target path joins the folder returned for argument 3, a separator, the file name
            // and ".apk"; for folder /c and name app this gives /c/app.apk.
            String filePath = mSystemUtil.getFoneCacheFolder(3);
            StringBuilder builder = null;
            builder = new StringBuilder();
            builder.append(filePath);
            builder.append(File.separator);

            builder.append(mDownload.getDownloadFileName());
            builder.append(".apk");
   
            filePath = builder.toString();
            L.v(TAG, "run", "filePath=" + filePath);
            
            mDownload.setDownloadStoragePath(filePath);
            // State 3 is held before any bytes arrive; because the file is deleted just below,
            // limitSpeedDownloadFile finds it missing and creates it.
            mDownload.setDownloadStateType(3);
            
            File deleteFile = new File(mDownload.getDownloadStoragePath());
            if (deleteFile.exists())
            {
                deleteFile.delete();
            }
            
            // Only downloads of type 1 are written to the database; other types run without a
            // stored row, so every later run takes this branch again.
            switch (mDownload.getDownloadType())
            {
                case 1:
                    FileDownloadDataBaseAdapter.getInstance().addDownload(mDownload);
                    break;
                default:
                    break;
            }
        }
        else
        {
            mSystemUtil.getFoneCacheFolder(3);
            
            // A different version name marks the stored file as out of date, and
            // limitSpeedDownloadFile then refuses to reuse it even if its size matches.
            if (!mDownload.getDownloadVersionName().equals(download.getDownloadVersionName()))
            {
                mDownload.setDownloadIsUpgrade(true);
            }
            else
            {
                mDownload.setDownloadIsUpgrade(false);
            }
            
            // Progress restarts from zero, while total size, state and path come from the stored
            // row; that stored state decides whether the finished-file check applies.
            mDownload.setDownloadAlreadySize(0);
            mDownload.setDownloadTotalSize(download.getDownloadTotalSize());
            mDownload.setDownloadStateType(download.getDownloadStateType());
            mDownload.setDownloadStoragePath(download.getDownloadStoragePath());
        }
        
        // 开始下载
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // Error code 3 goes with every progress and success message in this class.
        mDownload.setErrorCode(3);
        bundle.putParcelable("download", mDownload);
        msg.setData(bundle);
        msg.what = StorageModule.MSG_DOWNLOAD_PROGRESS;
        mHandler.sendMessage(msg);
        
        // 进入下载流程
        L.v(TAG, "run", "MSG_DOWNLOAD_PROGRESS start notification");
        // The limited mode passes 100 KB/s; 0 means no sleeping between packets.
        if (mDownload.getDownloadIsLimitSpeed())
        {
            // 限速下载
            limitSpeedDownloadFile(100);
        }
        else
        {
            // 正常速度
            limitSpeedDownloadFile(0);
        }
        
        // Set after the download method returns, whatever the outcome, so callers can tell the run
        // is over.
        mIsStop = true;
    }
    
    /**
     * 断点续传下载文件
     * 
     * @param speed 限速，KB/s，0为不限速
     */
    public void limitSpeedDownloadFile(long speed)
    {
        
        L.v(TAG, "limitSpeedDownloadFile", "start url=" + mDownload.getDownloadUrl());
        
        RandomAccessFile fileAccess = null;
        InputStream inputStream = null;
        
        Message msg = new Message();
        Bundle bundle = new Bundle();
        
        HttpURLConnection conn = null;
        // The expected size comes from the Download, not from the server response; it drives the
        // reuse check, the Range end and the cap on the running count.
        long length = mDownload.getDownloadTotalSize();
        URL url = null;
        
        try
        {
            File deleteFile = new File(mDownload.getDownloadStoragePath());
            
            // The local file ends up in one of three ways: created when missing, kept and reported
            // as finished when state 4 passes the checks, or deleted and recreated otherwise.
            if (!deleteFile.exists())
            {
                L.v(TAG, "limitSpeedDownloadFile", "create new file path=" + mDownload.getDownloadStoragePath());
                deleteFile.createNewFile();
                mDownload.setDownloadAlreadySize(0);
                FileDownloadDataBaseAdapter.getInstance().updateDownload(mDownload);
            }
            else
            {
                switch (mDownload.getDownloadStateType())
                {
                    // State 4 is what this method sets after a complete download, so a file found
                    // in that state may be reusable.
                    case 4:
                        
                        // 下载完成，校验文件的完整性
                        long time = System.currentTimeMillis() - deleteFile.lastModified();
                        boolean isModifyTimeBoundary = false;
                        if (time >= TIME_MAX_MODIFY_INTERVAL)
                        {
                            isModifyTimeBoundary = true;
                        }
                        L.v(TAG,
                                        "limitSpeedDownloadFile",
                                        new StringBuilder().append("isUpgrade=").append(mDownload.getDownloadIsUpgrade())
                                                        .append(" serverFileSize=").append(length).append(" localFileSize=")
                                                        .append(deleteFile.length()).append(" isModifyTimeBoundary=")
                                                        .append(isModifyTimeBoundary).append(" timeInterval=")
                                                        .append(time).toString());

                        // Reuse needs all three: a local length equal to the expected total, no
                        // version change, and a modification less than 10 minutes ago. For
                        // example, a 5,000,000-byte file written 4 minutes ago, with total
                        // 5,000,000 and no upgrade, is reported as a success without any network
                        // request; the same file at 11 minutes is downloaded again.
                        if (deleteFile.length() == length && !mDownload.getDownloadIsUpgrade() && !isModifyTimeBoundary)
                        {
                            L.v(TAG, "limitSpeedDownloadFile", "file already exists,start install");
                            mDownload.setDownloadAlreadySize(mDownload.getDownloadTotalSize());
                            mDownload.setErrorCode(3);
                            mDownload.setDownloadStateType(4);
                            
                            msg = new Message();
                            bundle = new Bundle();
                            bundle.putParcelable("download", mDownload);
                            msg.setData(bundle);
                            msg.what = StorageModule.MSG_DOWNLOAD_SUCCESS;
                            mHandler.sendMessage(msg);
                            
                            // Returning here still runs the finally block, whose streams are still
                            // null at this point.
                            return;
                        }
                        else
                        {
                            L.v(TAG, "limitSpeedDownloadFile", "delete already exists file");
                            deleteFile.delete();
                            deleteFile.createNewFile();
                            mDownload.setDownloadStateType(3);
                            // Clears the stored upgrade flag so the fresh download is not treated
                            // as a version change on a later run.
                            FileDownloadDataBaseAdapter.getInstance().updateDownloadIsUpgrade(mDownload.getDownloadUrl(), false);
                            
                        }
                        break;
                    // Any other state, including an interrupted transfer, discards the partial
                    // data, so no earlier offset is resumed.
                    default:
                        L.v(TAG, "limitSpeedDownloadFile", "unsuccess,downloadState="
                                        + mDownload.getDownloadStateType());
                        // 下载失败，无论下载进度多少都删除重新下
                        deleteFile.delete();
                        deleteFile.createNewFile();
                        FileDownloadDataBaseAdapter.getInstance().updateDownloadIsUpgrade(mDownload.getDownloadUrl(), false);
                        break;
                }
            }
            
            L.v(TAG, "limitSpeedDownloadFile", "continue");
            
            // Progress is zeroed and saved before connecting, so the stored row shows no bytes
            // from an earlier attempt.
            mDownload.setDownloadAlreadySize(0);
            FileDownloadDataBaseAdapter.getInstance().updateDownload(mDownload);
            url = new URL(mDownload.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(mConnectTimeout);// 设置连接超时时间
            conn.setReadTimeout(mReadTimeout);// 设置读取超时时间
            
            L.v(TAG, "limitSpeedDownloadFile", "url=" + mDownload.getDownloadUrl() + " length=" + length);
            
            // 设置需要下载文件的起止位置
            long beginPos = 0;
            // On every path above, the file has just been created or recreated, so its length is
            // normally 0 and beginPos is 0 either way; a non-empty file would make the request
            // start at its current length.
            if (length == deleteFile.length())
            {
                beginPos = 0;
            }
            else
            {
                beginPos = new File(mDownload.getDownloadStoragePath()).length();
            }
            long endPos = length;
            // The HTTP Range header asks the server for bytes from beginPos onward; seeking the
            // file to the same offset keeps the file and the stream aligned.
            conn.setRequestProperty("Range", "bytes=" + beginPos + "-" + endPos);
            
            // Mode "rws" makes each write reach storage together with its metadata before write
            // returns, trading speed for a file that reflects every packet written.
            fileAccess = new RandomAccessFile(deleteFile, "rws");
            
            fileAccess.seek(beginPos);
            inputStream = conn.getInputStream();
            int packetSize = 10240;// 每次取10240字节，10KB
            byte[] buffer = new byte[packetSize];
            int length1 = -1;
            int count = 0;
            
            int sleep = 0;
            // 按目标速度计算每读一包后的休眠毫秒数
            long speedBytes = speed * 1024;
            if (0 != speedBytes)
            {
                // The sleep per packet is packet size over target rate, plus one. At 100 KB/s,
                // 10240*1000/102400 = 100, so the thread sleeps 101 ms after each read, a little
                // under 100 KB/s before read time is counted. Reads may return fewer than 10240
                // bytes, yet the sleep stays the same.
                sleep = (int) Math.floor(packetSize * 1000 / speedBytes) + 1;
                L.v(TAG, "limitSpeedDownloadFile", "speed=" + speedBytes + " sleep=" + sleep + " url="
                                + mDownload.getDownloadUrl());
            }
            // The packet count is only logged; for example, 1,048,576 bytes gives 1,048,576/10240
            // = 102 in integer division, plus 1 = 103.
            count = (int) Math.floor((endPos - beginPos) / packetSize) + 1;
            L.v(TAG, "limitSpeedDownloadFile", "maxCount=" + count + " url=" + mDownload.getDownloadUrl());
            int oldTotal = 0;
            
            // read runs before the flag is tested, so after a stop request one more read may block
            // for up to the read timeout before the loop exits.
            while ((length1 = inputStream.read(buffer)) != -1 && !mIsStop)
            {
                // An unwritable file aborts the transfer through the IOException handler below,
                // which reports an error.
                if (deleteFile.canWrite())
                {
                    fileAccess.write(buffer, 0, length1);
                    
                    long alreadyLength = mDownload.getDownloadAlreadySize() + length1;
                    // If the running count would pass the expected total, it is set back to 0, so
                    // the stored already size never exceeds the stored total.
                    if (alreadyLength > mDownload.getDownloadTotalSize())
                    {
                        alreadyLength = 0;
                    }
                    
                    mDownload.setDownloadAlreadySize(alreadyLength);
                    mDownload.setErrorCode(3);
                    mDownload.setDownloadStateType(1);
                    
                    // 进度每变化3%通知一次
                    if (mDownload.getDownloadPercentNum() == 0 || mDownload.getDownloadPercentNum() - oldTotal >= 3)
                    {
                        oldTotal = mDownload.getDownloadPercentNum();
                        
                        msg = new Message();
                        bundle = new Bundle();
                        bundle.putParcelable("download", mDownload);
                        msg.setData(bundle);
                        msg.what = StorageModule.MSG_DOWNLOAD_PROGRESS;
                        mHandler.sendMessage(msg);
                    }
                    
                    if (0 != sleep)
                    {
                        // 休眠以限制下载速度
                        long iterval = sleep;
                        try
                        {
                            // An interrupt only cuts this sleep short; the loop carries on and the
                            // interrupt status is not kept.
                            Thread.sleep(iterval);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                else
                {
                    L.e(TAG, "limitSpeedDownloadFile", "DOWNLOAD_IO_EXCEPTION" + mDownload.getDownloadFileName()
                                    + "升级包下载失败,本地路径不能写数据");
                    throw new IOException();
                }
            }
            
            // A stopped download loses its database row, so the next run starts over through the
            // no-record branch of run.
            if (mIsStop)
            {
                FileDownloadDataBaseAdapter.getInstance().deleteDownload(mDownload.getDownloadUrl());
            }
            else
            {
                L.v(TAG, "limitSpeedDownloadFile", "DOWNLOAD_STATE_FINISH");
                // Success forces the already size to the total and the state to 4, which a later
                // run's reuse check looks for; the row is saved after the message is sent.
                mDownload.setDownloadAlreadySize(mDownload.getDownloadTotalSize());
                mDownload.setErrorCode(3);
                mDownload.setDownloadStateType(4);
                msg = new Message();
                bundle = new Bundle();
                bundle.putParcelable("download", mDownload);
                msg.setData(bundle);
                msg.what = StorageModule.MSG_DOWNLOAD_SUCCESS;
                mHandler.sendMessage(msg);
                FileDownloadDataBaseAdapter.getInstance().updateDownload(mDownload);
            }
        }
        catch (SocketException socketException)
        {
            if (null != socketException)
            {
                socketException.printStackTrace();
            }
            
            boolean isNetwork = DownloadUtil.getInstance().isNetwork();
            
            if (isNetwork)
            {
                // Retries while the counter is 0 to 3, which allows up to four recursive attempts,
                // each at 100 KB/s whatever speed was first asked for. Each attempt downloads
                // again from zero, and this call's streams are closed only after the retry
                // returns.
                if (mCurrentRetryNum <= RETRY_MAX_NUM)
                {
                    L.w(TAG, "limitSpeedDownloadFile", "SocketException mCurrentRetryNum=" + mCurrentRetryNum);
                    mCurrentRetryNum++;
                    limitSpeedDownloadFile(100);
                }
                else
                {
                    mDownload.setDownloadErrorMessage(mDownload.getDownloadFileName()
                                    + "下载失败");
                    L.e(TAG, "limitSpeedDownloadFile",
                                    "SocketException " + mDownload.getDownloadFileName() + "升级包下载失败,连接地址失效");
                    mDownload.setErrorCode(2);
                    mDownload.setDownloadStateType(5);
                    
                    Message mgs = new Message();
                    Bundle buns = new Bundle();
                    buns.putParcelable("download", mDownload);
                    mgs.setData(buns);
                    mgs.what = StorageModule.MSG_DOWNLOAD_ERROR;
                    mHandler.sendMessage(mgs);
                    FileDownloadDataBaseAdapter.getInstance().deleteDownload(mDownload.getDownloadUrl());
                    
                    // Also incremented here, so any later socket failure on this instance goes
                    // straight to this error branch.
                    mCurrentRetryNum++;
                }
            }
            else
            {
                // With no network there is no retry: error code 2, state 5, and the row is
                // deleted.
                mDownload.setDownloadErrorMessage(mDownload.getDownloadFileName()
                                + "下载失败");
                L.e(TAG, "limitSpeedDownloadFile",
                                "SocketException " + mDownload.getDownloadFileName() + "升级包下载失败,连接地址失效");
                mDownload.setErrorCode(2);
                mDownload.setDownloadStateType(5);
                
                Message mgs = new Message();
                Bundle buns = new Bundle();
                buns.putParcelable("download", mDownload);
                mgs.setData(buns);
                mgs.what = StorageModule.MSG_DOWNLOAD_ERROR;
                mHandler.sendMessage(mgs);
                FileDownloadDataBaseAdapter.getInstance().deleteDownload(mDownload.getDownloadUrl());
            }
        }
        catch (MalformedURLException e)
        {
            if (null != e)
            {
                e.printStackTrace();
            }
            mDownload.setDownloadErrorMessage(mDownload.getDownloadFileName()
                            + "下载失败");
            L.e(TAG, "limitSpeedDownloadFile", "MalformedURLException " + mDownload.getDownloadFileName()
                            + "升级包下载失败,连接格式或路径错误");
            // Error code 1 marks an unusable URL, matching the empty-URL check in run.
            mDownload.setErrorCode(1);
            mDownload.setDownloadStateType(5);
            
            Message mgs = new Message();
            Bundle buns = new Bundle();
            buns.putParcelable("download", mDownload);
            mgs.setData(buns);
            mgs.what = StorageModule.MSG_DOWNLOAD_ERROR;
            mHandler.sendMessage(mgs);
            FileDownloadDataBaseAdapter.getInstance().deleteDownload(mDownload.getDownloadUrl());
            
        }
        catch (IOException e)
        {
            if (null != e)
            {
                e.printStackTrace();
            }
            mDownload.setDownloadErrorMessage(mDownload.getDownloadFileName()
                            + "下载失败");
            // FileNotFoundException is logged on its own; it can come from opening the local file
            // or from HttpURLConnection on a not-found response.
            if(e instanceof FileNotFoundException) {
                L.e(TAG, "limitSpeedDownloadFile",
                        "FileNotFoundException " + mDownload.getDownloadFileName() + "升级包下载失败,连接地址失效");
            } else {
                L.e(TAG, "limitSpeedDownloadFile", "DOWNLOAD_IO_EXCEPTION e=" + e + mDownload.getDownloadFileName()
                        + "升级包下载失败 downloadUrl=" + mDownload.getDownloadUrl());
            }
            // Every other I/O failure, including an unwritable file, ends with code 2 and state 5
            // and deletes the row.
            mDownload.setErrorCode(2);
            mDownload.setDownloadStateType(5);
            
            Message mgs = new Message();
            Bundle buns = new Bundle();
            buns.putParcelable("download", mDownload);
            mgs.setData(buns);
            mgs.what = StorageModule.MSG_DOWNLOAD_ERROR;
            mHandler.sendMessage(mgs);
            FileDownloadDataBaseAdapter.getInstance().deleteDownload(mDownload.getDownloadUrl());
            
        }
        finally
        {
            // The two streams are closed in separate try blocks, so a failure closing one still
            // lets the other be closed.
            if (null != inputStream)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    if (null != e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if (null != fileAccess)
            {
                try
                {
                    fileAccess.close();
                }
                catch (IOException e)
                {
                    if (null != e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
        }
    }
    
    /**
     * Posts one progress snapshot 2 seconds later on the Timer thread, reading mDownload at that
     * moment rather than now.
     */
    public void startSendMessage()
    {
        if (null != mTimer)
        {
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("download", mDownload);
                    msg.setData(bundle);
                    msg.what = StorageModule.MSG_DOWNLOAD_PROGRESS;
                    mHandler.sendMessage(msg);
                }
            }, 2000);
        }
    }
    
    /**
     * purge drops cancelled tasks, then cancel discards any pending task and ends the Timer thread
     * for good.
     */
    public void stopSendMessage()
    {
        if (null != mTimer)
        {
            mTimer.purge();
            mTimer.cancel();
        }
    }
    
}
