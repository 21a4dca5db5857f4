/*
 * Holds a serializable snapshot of one download: its status, remaining bytes, total bytes,
 * progress and an ordered list of segments. The downloaded size and the segment progress are not
 * stored; each call recomputes them from the segments and their files on disk.
 */
package com.valsaro.base.download;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 任务信息
 */
public class TaskInfo implements Serializable
{
    /**
     * The constructor sets every field, so this initial value is replaced.
     */
    private int status = 1;
    
    private long remainingBytes;
    
    private List<DownloadSegment> segments;
    
    private long totalBytes;
    
    private float progress;
    
    /**
     * 构造方法
     */
    public TaskInfo(int status, long remainingBytes, List<DownloadSegment> segments,
                long totalBytes, float progress)
    {
        this.status = status;
        this.remainingBytes = remainingBytes;
        this.segments = segments;
        this.totalBytes = totalBytes;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }
   
    public List<DownloadSegment> getSegments() {
        return segments;
    }

    /**
     * 获得当前已下载文件大小（累加分段已下载大小）
     */
    public long getDownloadedSize() {
        // Walks the segments in order and stops at the first gap. A null segment or a missing file
        // ends the sum; an incomplete segment adds its file's actual length and then stops.
        // Example: two complete segments of 500 each, then an incomplete one with a 120-byte file,
        // gives 1120.
        List<DownloadSegment> segments = getSegments();
        if (segments == null || segments.size() <= 0) {
            return 0;
        }
        long downSize = 0;
        for (DownloadSegment segment : segments) {
            if (segment == null) {
                break;
            }
            File file = new File(segment.getDir(), segment.getFileName());
            if (file == null || !file.exists()) {
                break;
            }
            if (!segment.isCompleted()) {
                downSize += file.length();
                break;
            }
            downSize += segment.getDownloadedSize();
        }
        return downSize;
    }

    public  float getSegmentProgress() {
        // Sums the recorded progress of the leading completed segments whose files exist. An
        // incomplete segment adds nothing here, whereas getDownloadedSize counts its file length.
        List<DownloadSegment> segments = getSegments();
        if (segments == null || segments.size() <= 0) {
            return 0;
        }
        float progress = 0;
        for (DownloadSegment segment : segments) {
            if (segment == null) {
                break;
            }
            File file = new File(segment.getDir(), segment.getFileName());
            if (file == null || !file.exists() || !segment.isCompleted()) {
                break;
            }
            progress += segment.getProgress();
        }
        return progress;
    }
    
    public boolean isFinished() {
        return (remainingBytes <= 0 && status <= 0); 
    } 
    
    public float getProgress() {  
        return progress;  
    }  
    
}
