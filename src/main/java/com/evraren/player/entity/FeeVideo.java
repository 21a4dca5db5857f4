/*
 * Passes a paid video's id, name, price, payment URL, play and thumbnail addresses, duration,
 * hosts and three ids between Android components as a Parcelable. The constructor fills nine
 * fields; clid, ccid, cid and from stay null until assigned directly, which their public access
 * allows.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 付费视频实体类
 *
 */
public class FeeVideo implements Parcelable{
	public String vid;
	public String videoName;
	public int price;
	public String payurl;
	public String clid;
	public String ccid;
	public String cid;
	public String from;
	public String xyzplay; //播放协议地址
	public String timelength; //视频时长
	public String pic; // 视频图片的缩略图
	public String host;
	public String shost;
	public FeeVideo(String xyzplay,String vid, String videoName, int price, String payurl, String pic, 
			String timelength,String host,String shost){
		this.xyzplay = xyzplay;
		this.vid = vid;
		this.videoName = videoName;
		this.price = price;
		this.payurl = payurl;
		this.pic = pic;
		this.timelength = timelength;
		this.host = host;
		this.shost = shost;
	}
	@Override
	public String toString() {
		// Includes all thirteen fields and puts string values in quotes.
		return "FeeVideo{" +
				"vid='" + vid + '\'' +
				", videoName='" + videoName + '\'' +
				", price=" + price +
				", payurl='" + payurl + '\'' +
				", clid='" + clid + '\'' +
				", ccid='" + ccid + '\'' +
				", cid='" + cid + '\'' +
				", from='" + from + '\'' +
				", xyzplay='" + xyzplay + '\'' +
				", timelength='" + timelength + '\'' +
				", pic='" + pic + '\'' +
				", host='" + host + '\'' +
				", shost='" + shost + '\'' +
				'}';
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order (xyzplay first, ccid and cid last);
		// the private Parcel constructor must read in this same order, or every later field
		// shifts.
		dest.writeString(xyzplay);
		dest.writeString(vid);
		dest.writeString(videoName);
		dest.writeInt(price);
		dest.writeString(payurl);
		dest.writeString(clid);
		dest.writeString(from);
		dest.writeString(pic);
		dest.writeString(timelength);
		dest.writeString(host);
		dest.writeString(shost);
		dest.writeString(ccid);
		dest.writeString(cid);
	}
	public static final Parcelable.Creator<FeeVideo> CREATOR = new Parcelable.Creator<FeeVideo>() {
        public FeeVideo createFromParcel(Parcel source) {
        	return new FeeVideo(source);
        }
        public FeeVideo[] newArray(int size) {
            return new FeeVideo[size];
        }
    };
    
    /**
     * Matches writeToParcel read for read; for example, the fourth value read is the int price,
     * between videoName and payurl.
     */
    private FeeVideo(Parcel in){
    	xyzplay = in.readString();
    	vid = in.readString();
    	videoName = in.readString();
    	price = in.readInt();
    	payurl = in.readString();
    	clid = in.readString();
    	from = in.readString();
    	pic = in.readString();
    	timelength = in.readString();
    	host = in.readString();
    	shost = in.readString();
    	ccid = in.readString();
    	cid = in.readString();
    }
    
}
