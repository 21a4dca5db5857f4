/*
 * Holds a named video with a list of play URLs and a list of durations, a xyzplay address, a
 * thumbnail and a finished flag, and passes it between Android components as a Parcelable.
 * writeToParcel writes each array's length just before the array, so the private Parcel
 * constructor can allocate arrays of that size before filling them.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CacheVideo implements Parcelable {
	//名称
	private String name;
	//播放地址集合
	private String[] urls;
	//播放集合时间
	private int[] durations;
	
	private String xyzplay; //播放协议地址
	
	private String pic; // 视频图片的缩略图
	private boolean downFinish; //是否下载完成。
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// urls and durations must be non-null here, since their length is read; both public
		// constructors leave them null until the setters run.
		dest.writeInt(urls.length);
		dest.writeStringArray(urls);
		dest.writeInt(durations.length);
		dest.writeIntArray(durations);
		dest.writeString(xyzplay);
		dest.writeString(pic);
		dest.writeInt(downFinish?1:0);
	}
	
	public static final Parcelable.Creator<CacheVideo> CREATOR = new Parcelable.Creator<CacheVideo>() {
        public CacheVideo createFromParcel(Parcel in) {
        	
            return new CacheVideo(in);
        }

        public CacheVideo[] newArray(int size) {
            return new CacheVideo[size];
        }
    };
	
    private CacheVideo(Parcel in) {
    	name=in.readString();
    	// readStringArray fills an array that already exists, so its size comes from the length
    	// written just before it; for example, a length of 3 gives a three-slot array.
    	urls = new String[in.readInt()];//地址集合长度
    	in.readStringArray(urls);
    	durations = new int[in.readInt()];//时长集合长度
    	in.readIntArray(durations);
    	xyzplay = in.readString();
    	pic = in.readString();
    	// Any non-zero int restores true.
    	downFinish = in.readInt()==0?false:true;
    }
    
	public CacheVideo(){
		
	}
	
	public CacheVideo(String name,String xyzPlay ,String picUrl){
		this.name = name;
		this.xyzplay = xyzPlay;
		this.pic = picUrl;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String[] getUrls() {
		return urls;
	}
	public void setUrls(String[] urls) {
		this.urls = urls;
	}
	public int[] getDurations() {
		return durations;
	}
	public void setDurations(int[] durations) {
		this.durations = durations;
	}
	public String getXyzplay() {
		return xyzplay;
	}
	public void setXyzplay(String xyzplay) {
		this.xyzplay = xyzplay;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public boolean isDownFinish() {
		return downFinish;
	}
	public void setDownFinish(boolean downFinish) {
		this.downFinish = downFinish;
	}
	@Override
	public String toString() {
		return "CacheVideo [name=" + name + ", urls=" + Arrays.toString(urls) + ", durations=" + Arrays.toString(durations) + ", xyzplay=" + xyzplay
				+ ", pic=" + pic + "]";
	}
}
