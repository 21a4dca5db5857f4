/*
 * Parcelable folder that groups MediaFile objects and keeps a running file count and total byte
 * size. addMediaFile updates the list and both totals together. Writing to a Parcel emits the
 * name, paths and totals, then the list size followed by each file. The private constructor reads
 * them back in the same order.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaFolder implements Parcelable {
    private String mMediaFolderName;
    private String mMediaFolderPath;
    private String mMediaFolderParentPath;
    private int mMediaFolderTotalNum;
    private long mMediaFolderTotalSize;
    /**
     * Created eagerly so that addMediaFile works on a freshly constructed folder.
     */
    private ArrayList<MediaFile> mMediaFileList = new ArrayList<MediaFile>();
    public static final String MEDIA_FOLDER_LIST = "media_folder_list";

    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>() {
        @Override
        public MediaFolder createFromParcel(Parcel in) {
            return new MediaFolder(in);
        }

        @Override
        public MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    };

    public long getMediaFolderTotalSize() {
        return mMediaFolderTotalSize;
    }

    public int getMediaFolderTotalNum() {
        return mMediaFolderTotalNum;
    }

    /**
     * Returns the live list itself. Adding to it directly skips the count and size updates done by
     * addMediaFile.
     */
    public ArrayList<MediaFile> getMediaFileList() {
        return mMediaFileList;
    }

    public void addMediaFile(MediaFile mediaFile) {
        // Null is ignored and both totals stay unchanged. Adding files of 100 and 250 bytes to an
        // empty folder gives count 2 and size 350.
        if(mediaFile != null) {
			mMediaFileList.add(mediaFile);
			mMediaFolderTotalNum++;
			mMediaFolderTotalSize += mediaFile.getMediaFileSize();
		}
    }

    /**
     * Changes only the count, so it can stop matching the list size. The value set here is
     * parcelled as is.
     */
    public void setMediaFolderTotalNum(int mediaFolderTotalNum) {
        mMediaFolderTotalNum = mediaFolderTotalNum;
    }

    public String getMediaFolderName() {
        return mMediaFolderName == null ? "" : mMediaFolderName;
    }

    public void setMediaFolderName(String mediaFolderName) {
        mMediaFolderName = mediaFolderName;
    }

    public String getMediaFolderParentPath() {
        return mMediaFolderParentPath == null ? "" : mMediaFolderParentPath;
    }

    public void setMediaFolderParentPath(String parentPath) {
        mMediaFolderParentPath = parentPath;
    }

    public String getMediaFolderPath() {
        return mMediaFolderPath == null ? "" : mMediaFolderPath;
    }

    public void setMediaFolderPath(String mediaFolderPath) {
        mMediaFolderPath = mediaFolderPath;
    }

    public MediaFolder() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMediaFolderName);
        out.writeString(mMediaFolderPath);
        out.writeString(mMediaFolderParentPath);
        // Size comes before count here, and the constructor reads them in that order.
        out.writeLong(mMediaFolderTotalSize);
        out.writeInt(mMediaFolderTotalNum);
        // A count is always written, 0 for a null or empty list, so the reader always finds an int
        // before any files.
        int mediaFileCount = 0;
        if (mMediaFileList != null && mMediaFileList.size() > 0) {
            mediaFileCount = mMediaFileList.size();
            out.writeInt(mediaFileCount);
            for (int i = 0; i < mediaFileCount; i ++) {
                // writeParcelable also records the class name, so the reader needs a class loader
                // that can resolve MediaFile.
                out.writeParcelable(mMediaFileList.get(i), flags);
            }
        } else {
            out.writeInt(mediaFileCount);
        }
    }

    private MediaFolder(Parcel in) {
        mMediaFolderName = in.readString();
        mMediaFolderPath = in.readString();
        mMediaFolderParentPath = in.readString();
        mMediaFolderTotalSize = in.readLong();
        mMediaFolderTotalNum = in.readInt();
        // This decoded list length controls how many parcelables are read. It is separate from the
        // stored total count.
        int meidaFileCount = in.readInt();

        if (meidaFileCount > 0) {
            mMediaFileList = new ArrayList<MediaFile>();
            for (int i = 0; i < meidaFileCount; i ++) {
                // The MediaFile class loader lets the Parcel locate MediaFile.CREATOR.
                MediaFile mediaFile = in.readParcelable(MediaFile.class.getClassLoader());
                mMediaFileList.add(mediaFile);
            }
        } else {
            // After unparceling a count of 0, getMediaFileList returns an empty list.
            mMediaFileList = new ArrayList<MediaFile>();
        }
    }
}
