/*
 * Runs one file download on a worker thread. run checks the task info, the network, the app key
 * and the partner, then calls downloadByRange when isNoNetwork(context) is true and downloadByGet
 * otherwise. Both loops open connections through openConnection with a Range header that starts at
 * the current file length, so an existing partial file is resumed. Both append bytes to the file
 * from prepareSaveFile and update the sizes in taskInfo. Every failure goes through
 * setErrorStatus, which stores a code on taskInfo and sends status 4 to the listener. The start
 * time is captured when a download begins and rechecked for each buffer, so a restarted task stops
 * the old loop.
 */
package com.valsaro.base.download;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.FileUtils;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.base.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 分段下载任务
 */
public class DownloadTask extends BaseDownloadTask
{
    private static final String TAG = "DownloadTask";

    /**
     * Both download loops use getPriority() as their attempt limit, so priority 2 allows two
     * failed connection attempts before a final error code is set.
     */
    public DownloadTask()
    {
        setCheckPolicy(new TimeCheckPolicy(3000));
        setRetryPolicy(new TimeCheckPolicy(6000));
        setPriority(2);
    }

    @Override
    public void run()
    {
        // super.run() runs before any check, so whatever the base class prepares is in place when
        // startTask reads taskInfo and context.
        super.run();

        // 开始任务
        startTask();
    }

    /**
     * 开始任务
     */
    private void startTask()
    {
        // 无效taskInfo
        if (taskInfo == null)
        {
            // The checks run in a fixed order and return at the first failure, so only one error
            // code is reported: 1 for missing task info, then 4, 11 or 12 for the later checks.
            setErrorStatus(1);
            return;
        }

        // 没有网络连接
        if (!isNetworkConnected())
        {
            setErrorStatus(4);
            return;
        }

        // 是否有效的appKey
        if (!AppKeyValidator.getInstance().validate(taskInfo.getAppKey()))
        {
            setErrorStatus(11);
            return;
        }

        // 是否是有效渠道
        if (!PartnerValidator.validate(taskInfo.getPartner()))
        {
            setErrorStatus(12);
            return;
        }

        String url = taskInfo.getUrl();

        // 需要代理时分段下载
        if (isNoNetwork(context))
        {
            // When isNoNetwork is true, the same condition inside openConnection routes the
            // request through a proxy and limits each request to a 512K slice, which
            // downloadByRange then repeats.
            downloadByRange(url);
        }
        else
        {
            downloadByGet(url);
        }
    }
    
    /**
     * 下载文件
     * 
     * @param downloadURL
     *            下载地址
     */
    protected void downloadByGet(String downloadURL)
    {        
        // Makes up to getPriority() attempts. Each attempt recomputes the resume offset from the
        // file length, so bytes written by a failed attempt are kept and the next Range request
        // starts after them.
        LogManager.d(TAG, "downloadURL = " + downloadURL);

        // A stopped or cancelled task returns here without sending any status.
        if (isInterrupted() || taskInfo.isStopOrCancel())
        {
            return;
        }

        // This is a snapshot of the start time. If the task is restarted while the read loop runs,
        // getStartTime changes and the loop returns instead of writing on into the same file.
        long taskId = getStartTime();

        // 准备保存文件
        File tmpSaveFile = prepareSaveFile();
        // hasEnoughSpace has already set error 2, so this only returns.
        if (!hasEnoughSpace())
        {
            return;
        }

        // Status 3 is sent once, before the first connection attempt.
        notifyStatus(3);

        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        int idx = 0;
        while (idx < getPriority())
        {
            long existSize = 0;
            try
            {
                // A partial file with no known total cannot be checked against a size, so it is
                // deleted and the download restarts from byte 0.
                existSize = tmpSaveFile != null ? tmpSaveFile.length() : 0;
                // 已经存在的文件大小
                if (existSize > 0 && taskInfo.getTotalFileSize() <= 0)
                {
                    deleteSaveFile();
                    existSize = 0;
                }

                // The downloaded count is reset to what is on disk. If it equals a known positive
                // total, isAlreadyComplete sends status 1 and no request is made.
                taskInfo.setDownloadedSize(existSize);
                if (isAlreadyComplete())
                {
                    break;
                }

                connection = openConnection(downloadURL, existSize);

                // 获取连接状态吗
                int status = connection.getResponseCode();
                LogManager.d(TAG, "responseCode? " + status);

                // A redirect is followed by recursing with the Location header, which may be
                // relative and is resolved against the connection URL; the finally block still
                // closes this connection. A redirect to the same URL, or one without Location,
                // falls through and counts as a failed attempt.
                if (status == 301 || status == 302)
                {// 302重定向后的URL
                    String location = connection.getHeaderField("Location");
                    String urlNew = location != null
                            ? new URL(connection.getURL(), location).toString() : downloadURL;

                    LogManager.d(TAG, "downloadURL = " + downloadURL);
                    LogManager.d(TAG, "localUrl = " + urlNew);
                    if (!urlNew.equals(downloadURL))
                    {
                        idx = 0;
                        downloadByGet(urlNew);
                        return;
                    }
                }
                else if (status < HttpURLConnection.HTTP_MULT_CHOICE)
                {// 连接成功
                    // A 2xx response whose Content-Type mentions html is treated as an error page
                    // rather than the file, and ends with code 5.
                    if (connection.getContentType() != null
                            && connection.getContentType().toLowerCase()
                                    .contains("html"))
                    {// 是html页面
                        setErrorStatus(5);
                        break;
                    }

                    // Content-Length is the number of bytes this response carries, not the file
                    // size. An unknown length of -1 is rejected with code 6.
                    int remainSize = connection.getContentLength();
                    if (remainSize <= 0)
                    {
                        setErrorStatus(6);
                        break;
                    }

                    // Only a 206 response honours the Range. Any other 2xx sends the whole file,
                    // so the offset is dropped and the file is opened without append. Example:
                    // with 300000 bytes on disk, a 200 response of length 1000000 gives a total of
                    // 1000000, not 1300000.
                    if (status != HttpURLConnection.HTTP_PARTIAL)
                    {
                        existSize = 0;
                        taskInfo.setDownloadedSize(0);
                    }
                    long totalSize = remainSize + existSize;
                    // The total only grows, so a smaller length from a later response does not
                    // shrink a total that is already recorded.
                    if (taskInfo.getTotalFileSize() < totalSize)
                    {
                        taskInfo.setTotalFileSize(totalSize);
                    }

                    input = connection.getInputStream();
                    // Append mode when resuming, so resumed bytes follow the existing ones.
                    output = new FileOutputStream(tmpSaveFile, existSize > 0);

                    int byteRead = 0;
                    // Reads use a 100 KiB buffer. Each chunk is flushed right after it is written,
                    // so the file length that the next attempt resumes from matches the counted
                    // bytes.
                    byte[] buffer = new byte[102400];

                    while ((byteRead = input.read(buffer, 0, buffer.length)) != -1)
                    {
                        // Each chunk rechecks that the file still exists (code 3), that space
                        // remains (code 2) and that the thread is not interrupted. Returning here
                        // still closes the streams and the connection in the finally block.
                        if (!ensureFileExists(tmpSaveFile) || !hasEnoughSpace() || isInterrupted())
                        {
                            return;
                        }

                        // 任务已重新开始，不再继续
                        if (taskId != getStartTime())
                        {
                            return;
                        }

                        // When the network is no longer allowed, the loop stops with status 5, the
                        // same status onCancel sends, and no error code is stored.
                        if (!isNetworkAllowed(getContext()))
                        {
                            notifyStatus(5);
                            return;
                        }

                        output.write(buffer, 0, byteRead);
                        output.flush();
                        
                        taskInfo.setDownloadedSize(taskInfo.getDownloadedSize() + byteRead);

                        // Progress is a fraction of the total; for example, 256000 of 1024000
                        // bytes gives 0.25. The total is positive here because it is at least
                        // remainSize, which passed the check above.
                        float progress = (float) (taskInfo.getDownloadedSize() * 1.0 / taskInfo
                                .getTotalFileSize());
                        taskInfo.setDownloadProgress(progress);

                        // 检查进度
                        if (isCheckDue())
                        {
                            // Status 2 is sent only when the check policy says a report is due,
                            // not for every chunk.
                            notifyStatus(2);
                        }
                    }

                    // 下载完成
                    if (!isAlreadyComplete())
                    {
                        // If the stream ends before the total is reached, the download ends with
                        // code 9, and the break stops any further attempt.
                        LogManager.d(TAG, "  下载完成，但没有成功\n");

                        setErrorStatus(9);
                    }

                    break;
                }

                // 如果超出执行次数
                if (idx + 1 == getPriority())
                {
                    // This is reached after a non-2xx status or a redirect that was not followed.
                    // Only the last attempt sets code 8; earlier attempts just loop again.
                    setErrorStatus(8);
                }

            }
            catch (Exception e)
            {
                // Any exception, including a timeout from the 30-second limits in openConnection,
                // uses up one attempt; only the final attempt sets code 10.
                LogManager.printStackTrace(e);
                e.printStackTrace();

                // 如果超出执行次数
                if (idx + 1 == getPriority())
                {
                    setErrorStatus(10);
                }
            }
            finally
            {
                // Closing here covers every exit from the try, including break and return. idx
                // also advances when the loop is about to exit.
                closeQuietly(input, output, connection);
                idx++;
            }
        }
    }

    /**
     * 下载文件
     * 
     * @param downloadURL
     *            下载地址
     */
    protected void downloadByRange(String downloadURL)
    {
        // Downloads in slices. Each pass requests the next part starting at the current file
        // length, reads it, and loops until the file length equals the total parsed from
        // Content-Range. idx counts only failed passes, so a large file can take many successful
        // passes but at most getPriority() failures.
        LogManager.d(TAG, "downloadURL = " + downloadURL);
        
        if (isInterrupted() || taskInfo.isStopOrCancel())
        {
            return;
        }

        // 任务ID
        long taskId = getStartTime();

        // 准备保存文件
        File tmpSaveFile = prepareSaveFile();
        if (!hasEnoughSpace())
        {
            return;
        }

        notifyStatus(3);

        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;

        // This stays true while the total comes from Content-Range. It turns false when the server
        // sends no usable Content-Range, and then a single full read is made using Content-Length.
        boolean needRealTotal = true;
        
        int idx = 0;
        while (needRealTotal)
        {
            long existSize = 0;
            try
            {
                existSize = tmpSaveFile != null ? tmpSaveFile.length() : 0;
                // 已经存在的文件大小
                if (existSize > 0 && taskInfo.getTotalFileSize() <= 0)
                {
                    deleteSaveFile();
                    existSize = 0;
                }

                taskInfo.setDownloadedSize(existSize);
                if (isAlreadyComplete())
                {
                    break;
                }
                
                // 每段长度为512K
                connection = openConnection(downloadURL, existSize);

                // 获取连接状态吗
                int responseCode = connection.getResponseCode();

                // 连接成功
                if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                {
                    // 是否是html页面
                    String curContentType = connection.getContentType();
                    if (curContentType != null
                            && curContentType.indexOf("html") != -1)
                    {
                        setErrorStatus(5);
                        break;
                    }
                    // There are three outcomes. -1 means the range start differs from the
                    // requested offset; it is retried until the last attempt, then gives code 6. 0
                    // means no total could be read. Any other value is the total file size.
                    long totalSize = parseRangeTotal(connection, existSize);

                    if (totalSize == -1)
                    {
                        // 继续重试
                        if (idx == getPriority() - 1)
                        {
                            setErrorStatus(6);
                            break;
                        }
                        else
                        {
                            idx++;
                            // continue still runs the finally block, so the connection is closed
                            // before the next attempt.
                            continue;
                        }
                    }
                    else if (totalSize == 0)
                    {
                        needRealTotal = false;
                    }
                    // 文件长度大于已有总长时 重新赋值
                    else if (taskInfo.getTotalFileSize() < totalSize)
                    {
                        taskInfo.setTotalFileSize(totalSize);
                    }
                    
                    if (!needRealTotal)
                    {
                        // Without a usable Content-Range the download behaves like downloadByGet:
                        // a non-206 response restarts from 0, and the total becomes Content-Length
                        // plus the kept offset.
                        if (responseCode != HttpURLConnection.HTTP_PARTIAL)
                        {
                            existSize = 0;
                            taskInfo.setDownloadedSize(0);
                        }
                        totalSize = connection.getContentLength();
                        if (taskInfo.getTotalFileSize() < totalSize + existSize)
                        {
                            taskInfo.setTotalFileSize(totalSize + existSize);
                        }
                    }
                    
                    // 文件大小无效
                    if (totalSize <= 0)
                    {
                        // In the fallback case this rejects an unknown Content-Length of -1 with
                        // code 6.
                        setErrorStatus(6);
                        break;
                    }
                    
                    input = connection.getInputStream();
                    output = new FileOutputStream(tmpSaveFile, existSize > 0);

                    int byteRead = 0;
                    byte[] buffer = new byte[102400];

                    while ((byteRead = input.read(buffer, 0, buffer.length)) != -1)
                    {
                        if (!ensureFileExists(tmpSaveFile) || !hasEnoughSpace() || isInterrupted())
                        {
                            return;
                        }

                        // 任务已重新开始，不再继续
                        if (taskId != getStartTime())
                        {
                            return;
                        }

                        if (!isNetworkAllowed(getContext()))
                        {
                            notifyStatus(5);
                            return;
                        }

                        output.write(buffer, 0, byteRead);
                        output.flush();

                        // The downloaded count grows by each chunk. The completion check below
                        // compares it with the total; for example, 1048576 bytes on disk against a
                        // total of 1048576 ends the loop.
                        taskInfo.setDownloadedSize(taskInfo.getDownloadedSize() + byteRead);
                        
                        // 检查进度
                        if (isCheckDue())
                        {
                            notifyStatus(2);
                        }
                    }

                    // 下载完成
                    if (isAlreadyComplete())
                    {
                        break;
                    }

                    // In the fallback case, a full read that still falls short is final and gives
                    // code 9. In slice mode the loop continues instead, and the next pass starts
                    // at the new file length.
                    if (!needRealTotal)
                    {
                        setErrorStatus(9);
                        break;
                    }

                    // 尚未下载完，继续请求下一段
                    continue;
                }

                // 如果超出执行次数
                if (idx != getPriority() - 1)
                {
                    // Each non-2xx response uses up one attempt; the last one sets code 6 and
                    // stops.
                    idx++;
                    continue;
                }

                setErrorStatus(6);
                break;
            }
            catch (Exception e)
            {
                LogManager.d(TAG, "catch exception? " + e.getMessage());
                LogManager.printStackTrace(e);
                e.printStackTrace();

                // 如果超出执行次数
                if (idx + 1 == getPriority())
                {
                    // Exceptions use up an attempt as in downloadByGet. idx is increased here and
                    // not in finally, so successful slices do not count against the limit.
                    setErrorStatus(10);
                    break;
                }
                idx++;
            }
            finally
            {
                closeQuietly(input, output, connection);
            }
        }
    }    

    /**
     * 打开连接
     * 
     * @param downloadURL
     *            下载地址
     * @param existSize
     *            文件已存在大小
     * @return 连接地址
     * @throws IOException
     *             当open fail或者其他异常抛出异常
     */
    private HttpURLConnection openConnection(String downloadURL,
            long existSize) throws IOException
    {
        // Builds a GET request with a Range that starts at existSize. When isNoNetwork is true,
        // the request goes through an HTTP proxy on port 80 at the host from NetworkUtils and asks
        // for at most 512K; for example, existSize 524288 gives bytes=524288-1048575. Otherwise
        // the Range is bytes=524288- and runs to the end of the file.
        URL url = new URL(downloadURL);
        Proxy proxy = null;

        HttpURLConnection conn = null;

        // 需要代理时通过代理连接
        boolean isNoNetwork = isNoNetwork(context);
        if (isNoNetwork)
        {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                    NetworkUtils.getProxyHost(context), 80));
        }

        if (proxy != null)
        {
            conn = (HttpURLConnection) url.openConnection(proxy);
        }
        else
        {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setRequestMethod("GET");

        StringBuilder sb = new StringBuilder();
        // 使用代理时每次只请求一段
        if (isNoNetwork)
        {
            sb.append("bytes=").append(existSize).append("-")
                    .append(512L * 1024L + existSize - 1);
        }
        else
        {
            sb.append("bytes=").append(existSize).append("-");
        }
        String rangeStr = sb.toString();

        conn.setRequestProperty("Connection", "Keep-Alive");
        // The header name is written in upper case. HTTP header names are case-insensitive, so
        // servers read it as Range.
        conn.setRequestProperty("RANGE", rangeStr);
        // The connect and read timeouts are 30 s each. A timeout reaches the caller's loop as an
        // exception and uses up an attempt.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        // Caching is off, and compression is refused below, so Content-Length and Content-Range
        // count the same bytes that are written to the file.
        conn.setUseCaches(false);

        // 避免gzip
        conn.setRequestProperty("Accept-Encoding", "identity");

        // The connection is opened here so the caller can read the response code directly. The
        // caller owns the connection and closes it through closeQuietly.
        conn.connect();

        return conn;
    }
    
    /**
     * 解析文件总大小
     * 
     * @param conn
     *            网络连接
     * @param startSize
     *            断点大小
     * @return 文件总大小，0表示无法从Content-Range获取，-1需要重试
     */
    private long parseRangeTotal(HttpURLConnection conn, long startSize)
    {
        // 文件的总大小
        long totalSize = 0;

        // 解析需要的内容
        String contentRange = conn.getHeaderField("Content-Range");

        // A missing or empty Content-Range gives 0, which the caller treats as having no total
        // rather than as an error.
        if (FormatUtils.isEmpty(contentRange))
        {
            return totalSize;
        }

        try
        {
            // Parses the form "bytes start-end/total" by position: "bytes 0-524287/2000000" gives
            // start 0, then end and total are split on "/" and 2000000 is returned.
            int index = "bytes ".length();

            // 可能返回非法的Range header信息
            if (index > contentRange.length())
            {
                return totalSize;
            }

            String content = contentRange.substring(index,
                    contentRange.length());
            if (FormatUtils.isEmpty(content))
            {
                return totalSize;
            }

            String[] ranges = content.split("-");
            if (ranges != null && 2 == ranges.length)
            {
                long start = FormatUtils.parseLong(ranges[0].trim(), -1);
                String[] range2 = ranges[1].split("/");
                // A start that does not match the requested offset means the body would not line
                // up with the file, so -1 asks the caller to retry.
                if (startSize != start)
                {
                    return -1;
                }

                totalSize = FormatUtils.parseLong(range2[1].trim(), -1);

                return totalSize;
            }

        }
        // 可能返回非法的Range header信息
        catch (IndexOutOfBoundsException t)
        {
        }

        return totalSize;
    }
    
    
    
    /**
     * 关闭连接
     * 
     * @param output
     *            输出文件流
     * @param input
     *            输入文件流
     * @param conn
     *            网络连接
     */
    private void closeQuietly(InputStream input, FileOutputStream output,
            HttpURLConnection conn)
    {
        // Close failures are swallowed so that cleanup in finally never throws, and each resource
        // is closed whether or not the others close cleanly.
        if (input != null)
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
            }
        }

        if (conn != null)
        {
            conn.disconnect();
        }

        if (output != null)
        {
            try
            {
                output.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** 事件记录 */
    public static void logEvent(String id, String value)
    {
    }

    /**
     * 保证文件存在
     * 
     * @param file
     *            输出文件
     */
    private boolean ensureFileExists(File file)
    {
        // 如果文件不存在，结束下载
        if (null == file || !file.exists())
        {
            // A file deleted during the download ends the task with code 3.
            LogManager.e(TAG, "保存文件 == null 或 不存在\n");
            setErrorStatus(3);
            return false;
        }

        return true;
    }

    /**
     * 准备保存目录和文件
     */
    private File prepareSaveFile()
    {
        // Fills in a default directory and a time-based ".mp4" name when they are absent, and
        // writes them back to taskInfo so later calls reuse the same file. The first
        // FileOutputStream creates the file itself.
        if (taskInfo.getSaveDir() == null || "".equals(taskInfo.getSaveDir()))
        {
            taskInfo.setSaveDir(getDefaultSaveDir());
        }

        File dir = new File(taskInfo.getSaveDir());
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        if (taskInfo.getSaveFileName() == null || "".equals(taskInfo.getSaveFileName()))
        {
            taskInfo.setSaveFileName(System.currentTimeMillis() + ".mp4");
        }

        return new File(taskInfo.getSaveDir(), taskInfo.getSaveFileName());
    }

    /**
     * 已下载大小等于总大小时通知并返回true
     */
    private boolean isAlreadyComplete()
    {
        // Only a positive known total can match, so a total of 0 never counts as complete. On a
        // match, onStart sends status 1.
        if (taskInfo.getTotalFileSize() > 0
                && taskInfo.getDownloadedSize() == taskInfo.getTotalFileSize())
        {
            onStart();
            return true;
        }

        return false;
    }

    /**
     * 检查保存目录剩余空间
     */
    private boolean hasEnoughSpace()
    {
        // The threshold of 100 is in the unit that FileUtils.getAvailableSize returns; at or below
        // it, code 2 is set.
        if (FileUtils.getAvailableSize(taskInfo.getSaveDir()) <= 100)
        {
            setErrorStatus(2);
            return false;
        }

        return true;
    }

    @Override
    public void onStart()
    {
        notifyStatus(1);
    }

    /**
     * 通知回调
     * 
     * @param status
     *            状态
     */
    private void notifyStatus(int status)
    {
        // Without a listener, every status change, errors included, is dropped; taskInfo still
        // keeps the error code.
        if (listener != null)
        {
            listener.onStatusChanged(status, this);
        }
    }

    /**
     * 记录错误码并通知下载错误
     */
    public void setErrorStatus(int errorCode)
    {
        // Status 4 is sent even when taskInfo is null, as in startTask's first check.
        if (taskInfo != null)
        {
            taskInfo.setErrorCode(errorCode);
        }
        notifyStatus(4);
    }

    @Override
    public void onPause()
    {
        notifyStatus(6);
    }

    @Override
    public void onCancel()
    {
        notifyStatus(5);
    }

    @Override
    public void onProgress()
    {
        notifyStatus(2);
    }
    
    @Override
    public String getTitle() {
        // Returns an empty string rather than null when no task info is set.
        return taskInfo != null ? taskInfo.getTitle() : "";
    }
}
