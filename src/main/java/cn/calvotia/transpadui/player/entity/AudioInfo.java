/*
 * Holds the metadata of one media file and makes it Parcelable so it can be passed between Android
 * components. The metadata is the path, an int duration, text fields for bit rate, format,
 * channels, sample rate, encoding, artist, album, title and year, and a cover Bitmap.
 * writeToParcel and the private Parcel constructor handle the same eleven fields in the same
 * order. The Bitmap is not written, so a copy rebuilt through CREATOR has a null image.
 */
package cn.calvotia.transpadui.player.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable{
	
	    public String path;      //多媒体文件的路径         
	    
	    public int mediaDuration;  //多媒体文件的播放时长                   
	   
	    public String bitRate;       //文件的比特率                 
	  
	    public String format;     //文件的格式          
	    
	    public String channels;        //通道数量                    
	    
	    public String sampleRate;     //频率采样                    
	    
	    public String encodingType;     //音频编码类型                 
	    
	    public String artist;    //演唱者                   
	    
	    public String album;       //专辑                   
	    
	    public String title;        //标题                   
	    
	    public String year;      //制作年份   
	    
	    /**
	     * Cover picture, kept only in memory; it is left out of toString and out of the parcel.
	     */
	    public Bitmap image;
	    
	    @Override
	    public String toString() {
	        return "AudioInfo{" +
	                "path='" + path + '\'' +
	                ", mediaDuration=" + mediaDuration +
	                ", bitRate='" + bitRate + '\'' +
	                ", format='" + format + '\'' +
	                ", channels='" + channels + '\'' +
	                ", sampleRate='" + sampleRate + '\'' +
	                ", encodingType='" + encodingType + '\'' +
	                ", artist='" + artist + '\'' +
	                ", album='" + album + '\'' +
	                ", title='" + title + '\'' +
	                ", year='" + year + '\'' +
	                '}';
	    }
		
	    @Override
		public int describeContents() {
			// No file descriptors are written, so no special content flags are reported.
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order is the parcel layout. The Parcel constructor reads fields back in
			// exactly this sequence, so adding, removing or reordering a field must be done in
			// both places.
			dest.writeString(path);
			dest.writeInt(mediaDuration);
			dest.writeString(bitRate);
			dest.writeString(format);
			dest.writeString(channels);
			dest.writeString(sampleRate);
			dest.writeString(encodingType);
			dest.writeString(artist);
			dest.writeString(album);
			dest.writeString(title);
			dest.writeString(year);
		}

		public AudioInfo() {
			super();
		}
		
		/**
		 * Required by the Parcelable contract; Android looks it up by this name to rebuild
		 * instances from a parcel.
		 */
		public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
			
			public AudioInfo createFromParcel(Parcel source) {
				return new AudioInfo(source);
			}
			
			public AudioInfo[] newArray(int size) {
				return new AudioInfo[size];
			}
		};
		
		/**
		 * Reads fields in the same order writeToParcel wrote them. Any mismatch would shift every
		 * later value into the wrong field.
		 */
		private AudioInfo(Parcel in) {
			path = in.readString();
			mediaDuration = in.readInt();
			bitRate = in.readString();
			format = in.readString();
			channels = in.readString();
			sampleRate = in.readString();
			encodingType = in.readString();
			artist = in.readString();
			album = in.readString();
			title = in.readString();
			year = in.readString();
		}
	    
	}
