/*
 * A Parcelable bean that carries one notification's data: texts, URLs, an icon Bitmap, display
 * flags and timing values. It can be filled through setters or the public fields. writeToParcel
 * writes the fields in a fixed sequence, and the private Parcel constructor reads them in that
 * same field sequence. CREATOR exposes that constructor to Android. linkType is sent as text and
 * parsed back with FoneUtil.String2Integer.
 */
package com.evraren.player.service;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evraren.player.util.FoneUtil;

public class NotificationInfo implements Parcelable{
    
    /**
     * -1 until set; the value travels first in the parcel.
     */
    private long index = -1L;
    private String name;
    private String dfnt;
    /**
     * weibourl, ourl and pic start as empty strings, while name, dfnt, url, desc and type start as
     * null.
     */
    private String weibourl = "";
    private String ourl = "";
    private String url;
    /**
     * Defaults to 1 when not set.
     */
    private int btnply = 1;
    private String pic = "";
    private String desc;
    private String type;
    private Bitmap iconBitmap;
    private String notificationType;
    /**
     * -1 until set; a default instance sends it as the string "-1".
     */
    private int linkType = -1;
    private String time;
    private int status;
    private boolean isUpdate;
    /**
     * These fields are public and also have getters and setters; both routes read and write the
     * same value.
     */
    public long inserttime;
    public boolean toply;      //置顶
    public boolean showPlayButton;
    public boolean showDownButton;
    /**
     * Defaults to 1 and is the last value written to the parcel.
     */
    public int showtype = 1;
    
    public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public boolean isToply() {
		return toply;
	}

	public void setToply(boolean toply) {
		this.toply = toply;
	}

	public boolean isShowPlayButton() {
		return showPlayButton;
	}

	public void setShowPlayButton(boolean showPlayButton) {
		this.showPlayButton = showPlayButton;
	}

	public boolean isShowDownButton() {
		return showDownButton;
	}

	public void setShowDownButton(boolean showDownButton) {
		this.showDownButton = showDownButton;
	}

	public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDfnt() {
        return dfnt;
    }

    public void setDfnt(String dfnt) {
        this.dfnt = dfnt;
    }

    public String getWeibourl() {
        return weibourl;
    }

    public void setWeibourl(String weibourl) {
        this.weibourl = weibourl;
    }

    public String getOurl() {
        return ourl;
    }

    public void setOurl(String ourl) {
        this.ourl = ourl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBtnply() {
        return btnply;
    }

    public void setBtnply(int btnply) {
        this.btnply = btnply;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence must match the Parcel constructor field by field. A new field has to be
     * added at the same position in both, or every value after it is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(index);
        dest.writeString(name);
        dest.writeString(dfnt);
        dest.writeString(weibourl);
        dest.writeString(ourl);
        dest.writeString(url);
        dest.writeInt(btnply);
        dest.writeString(pic);
        dest.writeString(desc);
        dest.writeString(type);
        // writeParcelable accepts a null bitmap; the constructor reads it back with Bitmap's class
        // loader.
        dest.writeParcelable(iconBitmap, flags);
        dest.writeString(notificationType);
        // Sent as decimal text, so -1 becomes "-1".
        dest.writeString(""+linkType);
        dest.writeString(time);
        dest.writeInt(status);
        dest.writeByte((byte) (isUpdate ? 1 : 0)); 
        dest.writeByte((byte) (toply ? 1 : 0)); 
        dest.writeByte((byte) (showPlayButton ? 1 : 0));
        dest.writeByte((byte) (showDownButton ? 1 : 0));
        dest.writeInt(showtype);
    }
    /**
     * Builds an instance with the field defaults above, to be filled through the setters.
     */
    public NotificationInfo(){
    	
    }
    

    /**
     * Used only by CREATOR; it reads the values in the order writeToParcel wrote them.
     */
    private NotificationInfo(Parcel in) {
        index = in.readLong();
        name = in.readString();
        dfnt = in.readString();
        weibourl = in.readString();
        ourl = in.readString();
        url  = in.readString();
        btnply = in.readInt();
        pic = in.readString();
        desc = in.readString();
        type = in.readString();
        iconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        notificationType = in.readString();
        linkType = FoneUtil.String2Integer(in.readString());
        time = in.readString();
        status = in.readInt();
        isUpdate = in.readInt()==1;
        toply = in.readInt()==1;
        showPlayButton = in.readInt()==1;
        showDownButton = in.readInt()==1;
        showtype = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a parcel. newArray
	 * returns an array whose slots are all null.
	 */
	public final static Parcelable.Creator<NotificationInfo> CREATOR = new Creator<NotificationInfo>() {
        @Override
        public NotificationInfo createFromParcel(Parcel in) {
            return new NotificationInfo(in);
        }

        @Override
        public NotificationInfo[] newArray(int size) {
            return new NotificationInfo[size];
        }
    };

}
