/*
 * Carries one notification record as a mutable value object, with integer codes for its content,
 * display, play and external-target types. Most string getters return "" in place of null; the
 * video furl and rush URL getters return the raw field. The record crosses Android component
 * boundaries as a Parcelable: writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order, and CREATOR calls that constructor. Identity in equals and
 * hashCode rests only on the server id, so two records with the same server id count as equal
 * whatever their other fields hold.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evraren.player.client.QntRst;

/**
 * 用户通知实体
 *
 */
public class NotificationBean implements Parcelable {

	/**
	 * 通知内容类型：1.系统 2.影讯 3.热播剧集 4.更多...
	 */
	public static final int NOTIFICATION_CONTENT_TYPE_SYSTEM = 0x00000001;//1
	/**
	 * Content type codes for mNotificationContentType, numbered 1 through 10 with no gap. A
	 * freshly built bean holds 0 in that field, which matches none of these codes.
	 */
	public static final int NOTIFICATION_CONTENT_TYPE_FILM_NEWS = 0x00000002;//2
	public static final int NOTIFICATION_CONTENT_TYPE_HOT_DRAMA = 0x00000003;//3
	public static final int NOTIFICATION_CONTENT_TYPE_MORE = 0x00000004;//4
    public static final int NOTIFICATION_CONTENT_TYPE_COMMENT_REPLY = 0x00000005;//5评论回复
    public static final int NOTIFICATION_CONTENT_TYPE_FEED_BACK_REPLY = 0x00000006;//6用户反馈回复
	public static final int NOTIFICATION_CONTENT_TYPE_GIFT = 0x00000007;//7
    public static final int NOTIFICATION_CONTENT_TYPE_BILLING = 0x00000008;//8计费下发
    public static final int NOTIFICATION_CONTENT_TYPE_ACTIVITIES = 0x00000009;//活动公告
    /**
     * 0x0000000a is written in hex but equals 10, the next code after the billing value 8 and the
     * activities value 9.
     */
    public static final int NOTIFICATION_CONTENT_TYPE_RECHARGE = 0x0000000a;//10充值

	/**
	 * 通知显示消息类型：1.系统 2.对话框
	 */
	public static final int NOTIFICATION_SHOW_TYPE_SYSTEM = 1;
	/**
	 * Show type codes for mNotificationShowType; the field defaults to 0, which matches neither
	 * code until a setter or a Parcel assigns it.
	 */
	public static final int NOTIFICATION_SHOW_TYPE_DIALOG = 2;

	/**
	 * 通知点击后操作类型 1.直接播放 2.网页播放
	 */
	public static final int NOTIFICATION_PLAY_TYPE_DIRECT = 1;
	/**
	 * Play type codes for mNotificationPlayType; as with the show type, the default 0 is not one
	 * of them.
	 */
	public static final int NOTIFICATION_PLAY_TYPE_WEB = 2;

	/**
	 * 通知外部（播放器，网页）类型 0.播放器，1.剧情详情，2.海报，3.WAP网页，4.APP网页，5.计费，6.评论，8.网页，9.频道，10.通知页，11.已购影片
	 */
	public static final int NOTIFICATION_EXTERNAL_TYPE_PLAY = 0x00000000;
	/**
	 * External target codes for mNotificationExternalType. No constant takes the value 7; the
	 * codes jump from 6 (comment) to 8 (web). The field's default 0 equals
	 * NOTIFICATION_EXTERNAL_TYPE_PLAY, so an unset bean reads as a player target.
	 */
	public static final int NOTIFICATION_EXTERNAL_TYPE_DETAIL = 0x00000001;
	public static final int NOTIFICATION_EXTERNAL_TYPE_POSTER = 0x00000002;
	public static final int NOTIFICATION_EXTERNAL_TYPE_WAP = 0x00000003;
	public static final int NOTIFICATION_EXTERNAL_TYPE_APP = 0x00000004;
    public static final int NOTIFICATION_EXTERNAL_TYPE_BILLING = 0x00000005;
    public static final int NOTIFICATION_EXTERNAL_TYPE_COMMENT = 0x00000006;
    public static final int NOTIFICATION_EXTERNAL_TYPE_WEB = 0x00000008;
    public static final int NOTIFICATION_EXTERNAL_TYPE_CHANNEL = 0x00000009;
    public static final int NOTIFICATION_EXTERNAL_TYPE_NOTIFICATIONVIEW = 0x0000000a;
    public static final int NOTIFICATION_EXTERNAL_TYPE_HAVE_BUY_VIDEO = 0x0000000b;//有购买权限的影片


    //资讯
	public static final int INFORMATION_TYPE = 0x00000001;
	//通知
    public static final int NOTIFICATION_TYPE = 0x00000000;
	/**
	 * 通知内容模版类型：
	 * 1.包含图片（IconUrl）和标题（Name） 2.包含文字（Content）及HyperLink 7.纯文字
	 */
	public static final int NOTIFICATION_CONTENT_PATTERN_TYPE_IMAGE_TEXT = 1;
	/**
	 * Content pattern codes jump from 2 to 7; no pattern constant is defined for values 3 to 6.
	 */
	public static final int NOTIFICATION_CONTENT_PATTERN_TYPE_TEXT_URL = 2;
	public static final int NOTIFICATION_CONTENT_PATTERN_TYPE_TEXT_NO_URL = 7;

    /**
     * Local integer id, kept apart from the server id; equals and hashCode never look at it.
     */
    private int mNotificationId;//id
    /**
     * Sole input to equals and hashCode, so a change to it after the bean goes into a hash-based
     * collection breaks later lookups of that bean.
     */
    private String mNotificationServerId;//服务器id
	private String mNotificationName;//标题
	private String mNotificationContent;//内容
	private String mNotificationDramaName;

	/**
	 * The default 0 equals NOTIFICATION_TYPE, while INFORMATION_TYPE is 1.
	 */
	private int mNotificationType;//消息类型
	private int mNotificationContentType;//内容类型:1.系统通知;2.影讯;3.热播剧讯;4.更多||||||(计费模块：8收到计费信息)
	private int mNotificationContentPatternType;//内容模版类型:1.包含图片（IconUrl）和标题（Name）;2.包含文字（Content）及HyperLink;7.text
	private int mNotificationShowType;//通知显示消息类型：1.系统消息;2.dialog;
	private int mNotificationPlayType;//1.直接播放  2.网页播放
	private int mNotificationExternalType;//通告的外部类型：0.播放器，1.剧情详情，2.海报，3.WAP网页，4.APP网页，5.计费，8.网页
	private String mNotificationDefinitionType;//清晰度类型
	private String mNotificationImageUrl;
	private String mNotificationIconUrl;
	private String mNotificationExternalUrl;//详情地址
	private String mNotificationUrl;//网页链接
	private String mNotificationShareUrl;//分享链接

	/**
	 * Stored as a long and parceled with writeLong, unlike the reply and feedback times, which are
	 * kept as strings.
	 */
	private long mNotificationCreateTime;//创建时间
	private String mNotificationCommentReplyTime;//评论回复时间
	private String mNotificationFeedBackTime;//反馈回复时间
    private String mNotificationFeedBackDesc;//反馈

	private boolean mNotificationIsRead;//是否阅读
    private boolean mNotificationIsShow;//显示过的用户消息
    private boolean mNotificationIsShowPlayButton;//是否显示播放按钮
    private boolean mNotificationIsShowDownloadButton;//是否显示下载按钮
    private String mNotificationVideoFurl;//播放器参数
    private String mNotificationRushUrl;//网页播放上报URL
    /**
     * Parceled through writeSerializable and restored with a cast, so QntRst.From has to implement
     * Serializable for this class to compile.
     */
    private QntRst.From mNotificationVideoFrom;//视频来源

    /**
     * An int flag that is separate from the boolean mNotificationIsShow; both are written to and
     * read from the Parcel on their own.
     */
    private int mNotificationShow;//用于查询
	/**
	 * The only field that writeToParcel skips, so a bean rebuilt from a Parcel always starts with
	 * this flag false; equals ignores it as well.
	 */
	private boolean mNotificationDeleteSelected;//是否選中刪除狀態

	/**
	 * Returns the raw field, so callers may get null here, unlike the string getters that replace
	 * null with "".
	 */
	public String getNotificationRushUrl() {
		return mNotificationRushUrl;
	}

	public void setNotificationRushUrl(String notificationRushUrl) {
		mNotificationRushUrl = notificationRushUrl;
	}

	public boolean isDeleteSelected() {
		return mNotificationDeleteSelected;
	}

	public void setDeleteSelected(boolean deleteSelected) {
		mNotificationDeleteSelected = deleteSelected;
	}

	/**
	 * The empty-string fallback lets hashCode call hashCode() on the result without a null check.
	 */
	public String getNotificationServerId() {
        return mNotificationServerId==null ? "" : mNotificationServerId;
    }

    public void setNotificationServerId(String notificationServerId) {
        mNotificationServerId = notificationServerId;
    }

    public String getNotificationFeedBackTime() {
        return mNotificationFeedBackTime==null ? "" : mNotificationFeedBackTime;
    }

    public void setNotificationFeedBackTime(String notificationFeedBackTime) {
        mNotificationFeedBackTime = notificationFeedBackTime;
    }

    public String getNotificationFeedBackDesc() {
        return mNotificationFeedBackDesc==null ? "" : mNotificationFeedBackDesc;
    }

    public void setNotificationFeedBackDesc(String notificationFeedBackDesc) {
        mNotificationFeedBackDesc = notificationFeedBackDesc;
    }

    /**
     * Boolean getters in this class use the get prefix rather than is, except isDeleteSelected.
     */
    public boolean getNotificationIsShow() {
        return mNotificationIsShow;
    }

    public void setNotificationIsShow(boolean notificationIsShow) {
        mNotificationIsShow = notificationIsShow;
    }

    public int getNotificationId() {
		return mNotificationId;
	}

	public void setNotificationId(int notificationId) {
		mNotificationId = notificationId;
	}

	public String getNotificationName() {
		return mNotificationName==null ? "" : mNotificationName;
	}

	public void setNotificationName(String notificationName) {
		mNotificationName = notificationName;
	}

	public String getNotificationContent() {
		return mNotificationContent==null ? "" : mNotificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		mNotificationContent = notificationContent;
	}

	public String getNotificationDramaName() {
		return mNotificationDramaName==null ? "" : mNotificationDramaName;
	}

	public void setNotificationDramaName(String notificationDramaName) {
		mNotificationDramaName = notificationDramaName;
	}

	public int getNotificationType() {
		return mNotificationType;
	}

	public void setNotificationType(int notificationType) {
		mNotificationType = notificationType;
	}

	public int getNotificationContentType() {
		return mNotificationContentType;
	}

	public void setNotificationContentType(int notificationContentType) {
		mNotificationContentType = notificationContentType;
	}

	public int getNotificationContentPatternType() {
		return mNotificationContentPatternType;
	}

	public void setNotificationContentPatternType(int notificationContentPatternType) {
		mNotificationContentPatternType = notificationContentPatternType;
	}

	public int getNotificationShowType() {
		return mNotificationShowType;
	}

	public void setNotificationShowType(int notificationShowType) {
		mNotificationShowType = notificationShowType;
	}

	public int getNotificationPlayType() {
		return mNotificationPlayType;
	}

	public void setNotificationPlayType(int notificationPlayType) {
		mNotificationPlayType = notificationPlayType;
	}

	public int getNotificationExternalType() {
		return mNotificationExternalType;
	}

	public void setNotificationExternalType(int notificationExternalType) {
		mNotificationExternalType = notificationExternalType;
	}

	public String getNotificationDefinitionType() {
		return mNotificationDefinitionType==null ? "" : mNotificationDefinitionType;
	}

	public void setNotificationDefinitionType(String cacheDefinitionType) {
		this.mNotificationDefinitionType = cacheDefinitionType;
	}

	public String getNotificationImageUrl() {
		return mNotificationImageUrl==null ? "" : mNotificationImageUrl;
	}

	public void setNotificationImageUrl(String notificationImageUrl) {
		mNotificationImageUrl = notificationImageUrl;
	}

	public String getNotificationIconUrl() {
		return mNotificationIconUrl==null ? "" : mNotificationIconUrl;
	}

	public void setNotificationIconUrl(String notificationIconUrl) {
		mNotificationIconUrl = notificationIconUrl;
	}

	public String getNotificationExternalUrl() {
		return mNotificationExternalUrl==null ? "" : mNotificationExternalUrl;
	}

	public void setNotificationExternalUrl(String notificationExternalUrl) {
		mNotificationExternalUrl = notificationExternalUrl;
	}

	public String getNotificationUrl() {
		return mNotificationUrl==null ? "" : mNotificationUrl;
	}

	public void setNotificationUrl(String notificationUrl) {
		mNotificationUrl = notificationUrl;
	}

	public String getNotificationShareUrl() {
		return mNotificationShareUrl==null ? "" : mNotificationShareUrl;
	}

	public void setNotificationShareUrl(String notificationShareUrl) {
		mNotificationShareUrl = notificationShareUrl;
	}

	public long getNotificationCreateTime() {
		return mNotificationCreateTime;
	}

	public void setNotificationCreateTime(long notificationCreateTime) {
		mNotificationCreateTime = notificationCreateTime;
	}

	public String getNotificationCommentReplyTime() {
		return mNotificationCommentReplyTime==null ? "" : mNotificationCommentReplyTime;
	}

	public void setNotificationCommentReplyTime(String notificationCommentReplyTime) {
		mNotificationCommentReplyTime = notificationCommentReplyTime;
	}

	public boolean getNotificationIsRead() {
		return mNotificationIsRead;
	}

	public void setNotificationIsRead(boolean notificationIsRead) {
		mNotificationIsRead = notificationIsRead;
	}

	public boolean getNotificationIsShowPlayButton() {
		return mNotificationIsShowPlayButton;
	}

	public void setNotificationIsShowPlayButton(boolean notificationIsShowPlayButton) {
		mNotificationIsShowPlayButton = notificationIsShowPlayButton;
	}

	public boolean getNotificationIsShowDownloadButton() {
		return mNotificationIsShowDownloadButton;
	}

	public void setNotificationIsShowDownloadButton(boolean notificationIsShowDownloadButton) {
		mNotificationIsShowDownloadButton = notificationIsShowDownloadButton;
	}

	/**
	 * No null fallback here; it returns null until a setter or a Parcel supplies a value.
	 */
	public String getNotificationVideoFurl() {
		return mNotificationVideoFurl;
	}

	public void setNotificationVideoFurl(String mNotificationVedioFurl) {
		this.mNotificationVideoFurl = mNotificationVedioFurl;
	}

	/**
	 * May return null, because neither the constructor nor any setter gives this field a default.
	 */
	public QntRst.From getNotificationVedioFrom() {
		return mNotificationVideoFrom;
	}

	public void setNotificationVedioFrom(QntRst.From mNotificationVedioFrom) {
		this.mNotificationVideoFrom = mNotificationVedioFrom;
	}

	/**
	 * Leaves every int at 0, every boolean false and every reference null; most string getters
	 * then report "" rather than null.
	 */
	public NotificationBean() {
	}

	public int getNotificationShow() {
		return mNotificationShow;
	}

	public void setNotificationShow(int mNotificationShow) {
		this.mNotificationShow = mNotificationShow;
	}

	/**
	 * 实现Parcelable接口
	 */
    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
		// Fields are written in a fixed order that the private constructor reads back step by
		// step. Adding, removing or reordering a write without the same change there misaligns
		// every later read.
		out.writeInt(mNotificationId);
        out.writeString(mNotificationServerId);
		out.writeString(mNotificationName);
		out.writeString(mNotificationContent);
		out.writeString(mNotificationDramaName);

		out.writeInt(mNotificationType);
		out.writeInt(mNotificationContentType);
		out.writeInt(mNotificationContentPatternType);
		out.writeInt(mNotificationShowType);
		out.writeInt(mNotificationPlayType);
		out.writeInt(mNotificationExternalType);
		out.writeString(mNotificationDefinitionType);
		out.writeString(mNotificationImageUrl);
		out.writeString(mNotificationIconUrl);
		out.writeString(mNotificationExternalUrl);
		out.writeString(mNotificationUrl);
		out.writeString(mNotificationShareUrl);

		out.writeLong(mNotificationCreateTime);
		out.writeString(mNotificationCommentReplyTime);
        out.writeString(mNotificationFeedBackTime);
        out.writeString(mNotificationFeedBackDesc);

		// Booleans are encoded as the ints 1 and 0, and the constructor reads each back by
		// comparing it with 1.
		out.writeInt(mNotificationIsRead ? 1 : 0);
		out.writeInt(mNotificationIsShow ? 1 : 0);
        out.writeInt(mNotificationIsShowPlayButton ? 1 : 0);
        out.writeInt(mNotificationIsShowDownloadButton ? 1 : 0);
        out.writeString(mNotificationVideoFurl);
        out.writeString(mNotificationRushUrl);

		out.writeInt(mNotificationShow);
		// Written last, so the constructor has to read it last, after mNotificationShow.
		out.writeSerializable(mNotificationVideoFrom);
    }

    /**
     * Rebuilds the bean by reading in exactly the order writeToParcel wrote. For example, an extra
     * writeString placed before mNotificationType without a matching readString would make readInt
     * consume the string's data. The delete-selected flag is not read, so it stays false.
     */
    private NotificationBean(Parcel in) {
		mNotificationId = in.readInt();
        mNotificationServerId = in.readString();
		mNotificationName = in.readString();
		mNotificationContent = in.readString();
		mNotificationDramaName = in.readString();

		mNotificationType = in.readInt();
		mNotificationContentType = in.readInt();
		mNotificationContentPatternType = in.readInt();
		mNotificationShowType = in.readInt();
		mNotificationPlayType = in.readInt();
		mNotificationExternalType = in.readInt();
		mNotificationDefinitionType = in.readString();
		mNotificationImageUrl = in.readString();
		mNotificationIconUrl = in.readString();
		mNotificationExternalUrl = in.readString();
		mNotificationUrl = in.readString();
		mNotificationShareUrl = in.readString();

		mNotificationCreateTime = in.readLong();

		mNotificationCommentReplyTime = in.readString();
        mNotificationFeedBackTime = in.readString();
        mNotificationFeedBackDesc = in.readString();

		// Any stored int other than 1 decodes as false, so only the exact 1 from writeToParcel
		// restores true.
		mNotificationIsRead =  (in.readInt() == 1);
		mNotificationIsShow =  (in.readInt() == 1);
        mNotificationIsShowPlayButton =  (in.readInt() == 1);
        mNotificationIsShowDownloadButton =  (in.readInt() == 1);
        mNotificationVideoFurl = in.readString();
        mNotificationRushUrl = in.readString();

		mNotificationShow = in.readInt();
		// The cast fails with ClassCastException if the bytes at this position hold some other
		// serializable type, for example after a write-order mismatch.
		mNotificationVideoFrom = (QntRst.From) in.readSerializable();
    }

    /**
     * Android looks up a public static field named CREATOR to unparcel this type, so the field
     * name and its static modifier must stay as they are.
     */
    public static final Parcelable.Creator<NotificationBean> CREATOR = new Parcelable.Creator<NotificationBean>() {
		public NotificationBean createFromParcel(Parcel in) {
            return new NotificationBean(in);
        }

		// Returns an array of nulls; the framework fills it with createFromParcel.
		public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };

	@Override
	public boolean equals(Object o) {
		// Starts as false and turns true only when both server ids are non-empty and match. Two
		// beans with null or "" server ids are never equal, and neither is a bean compared with
		// itself: if a has a null id, then a.equals(a) returns false.
		boolean isEqual = false;
		if (o instanceof NotificationBean) {
			NotificationBean imBean = (NotificationBean) o;
			// TextUtils.isEmpty treats null and "" alike. The getter on the other bean already
			// maps null to "", while this bean's field is checked directly.
			if (!TextUtils.isEmpty(imBean.getNotificationServerId()) && !TextUtils.isEmpty(this.mNotificationServerId)) {
				isEqual = imBean.getNotificationServerId().equals(this.mNotificationServerId);
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// A null server id goes through the getter and hashes as "", giving 0. Beans that equals
		// treats as equal share a non-empty server id, so their hash codes agree.
		return getNotificationServerId().hashCode();
	}

	@Override
	public String toString() {
		// Prints the raw fields rather than the getters, so unset strings show as null here, and
		// the delete-selected flag is included even though it is not parceled.
		return "NotificationBean{" +
				"mNotificationId=" + mNotificationId +
				", mNotificationServerId='" + mNotificationServerId + '\'' +
				", mNotificationName='" + mNotificationName + '\'' +
				", mNotificationContent='" + mNotificationContent + '\'' +
				", mNotificationDramaName='" + mNotificationDramaName + '\'' +
				", mNotificationType=" + mNotificationType +
				", mNotificationContentType=" + mNotificationContentType +
				", mNotificationContentPatternType=" + mNotificationContentPatternType +
				", mNotificationShowType=" + mNotificationShowType +
				", mNotificationPlayType=" + mNotificationPlayType +
				", mNotificationExternalType=" + mNotificationExternalType +
				", mNotificationDefinitionType='" + mNotificationDefinitionType + '\'' +
				", mNotificationImageUrl='" + mNotificationImageUrl + '\'' +
				", mNotificationIconUrl='" + mNotificationIconUrl + '\'' +
				", mNotificationExternalUrl='" + mNotificationExternalUrl + '\'' +
				", mNotificationUrl='" + mNotificationUrl + '\'' +
				", mNotificationShareUrl='" + mNotificationShareUrl + '\'' +
				", mNotificationCreateTime=" + mNotificationCreateTime +
				", mNotificationCommentReplyTime='" + mNotificationCommentReplyTime + '\'' +
                ", mNotificationFeedBackTime='" + mNotificationFeedBackTime + '\'' +
                ", mNotificationFeedBackDesc='" + mNotificationFeedBackDesc + '\'' +
                ", mNotificationIsRead=" + mNotificationIsRead +
				", mNotificationIsShow=" + mNotificationIsShow +
                ", mNotificationIsShowPlayButton=" + mNotificationIsShowPlayButton +
                ", mNotificationIsShowDownloadButton=" + mNotificationIsShowDownloadButton +
                ", mNotificationVideoFurl='" + mNotificationVideoFurl + '\'' +
				", mNotificationVideoFrom=" + mNotificationVideoFrom +
				", mNotificationDeleteSelected=" + mNotificationDeleteSelected +
                ", mNotificationRushUrl='" + mNotificationRushUrl + '\'' +
				", mNotificationShow=" + mNotificationShow +
				'}';
	}
}
