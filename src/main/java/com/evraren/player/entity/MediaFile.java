/*
 * Parcelable value object describing one media file. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together. Only eleven fields
 * travel through a Parcel; the encrypt time and the delete-selection flag are dropped and come
 * back as 0 and false. String getters turn null into an empty string, so callers can read a partly
 * filled instance.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFile implements Parcelable {
    private long mMediaFileId;
    private String mMediaFileName;
    private String mMediaFileNameSuffix;
    private boolean mMediaFileIsEncrypt;
    private String mMediaFileAlbumName;
    private long mMediaFileSize;
    private String mMediaFilePath;
    private String mMediaFileParentPath;
    private long mMediaFileDateDuration;
    private long mMediaFileDateModified;
    private String mMediaFileArtistName;
    /**
     * Not written to the Parcel, so a copy rebuilt from one always holds 0 here.
     */
    private long mMediaFileEncryptTime;
    /**
     * Selection flag for deletion, kept only in memory; it is not parcelled, so an unparceled copy
     * starts as false.
     */
    private boolean deleteSelected;

    public static final String MEDIA_FILE_LIST = "media_file_list";

    /**
     * Android finds this static CREATOR field to rebuild instances; createFromParcel hands the
     * Parcel to the private constructor.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is id, name, suffix, album, parent path, path, artist, modified,
        // duration, size, encrypt flag. It differs from the field declaration order, and the
        // constructor must mirror it.
        out.writeLong(mMediaFileId);
        out.writeString(mMediaFileName);
        out.writeString(mMediaFileNameSuffix);
        out.writeString(mMediaFileAlbumName);
        out.writeString(mMediaFileParentPath);
        out.writeString(mMediaFilePath);
        out.writeString(mMediaFileArtistName);
        out.writeLong(mMediaFileDateModified);
        out.writeLong(mMediaFileDateDuration);
        out.writeLong(mMediaFileSize);
        // The boolean is stored as an int, 1 for true and 0 for false.
        out.writeInt((mMediaFileIsEncrypt) ? 1 : 0);
    }

    /**
     * Reads in the same order writeToParcel wrote. Reordering only one side would silently shift
     * values, such as the album name landing in the suffix.
     */
    private MediaFile(Parcel in) {
        mMediaFileId = in.readLong();
        mMediaFileName = in.readString();
        mMediaFileNameSuffix = in.readString();
        mMediaFileAlbumName = in.readString();
        mMediaFileParentPath = in.readString();
        mMediaFilePath = in.readString();
        mMediaFileArtistName = in.readString();
        mMediaFileDateModified = in.readLong();
        mMediaFileDateDuration = in.readLong();
        mMediaFileSize = in.readLong();
        // Any stored value other than 1 decodes as false.
        mMediaFileIsEncrypt = (in.readInt() == 1) ? true : false;
    }

    public long getMediaFileEncryptTime() {
        return mMediaFileEncryptTime;
    }

    public void setMediaFileEncryptTime(long mediaFileEncryptTime) {
        mMediaFileEncryptTime = mediaFileEncryptTime;
    }

    public boolean getMediaFileIsEncrypt() {
        return mMediaFileIsEncrypt;
    }

    public void setMediaFileIsEncrypt(boolean isEncrypt) {
        mMediaFileIsEncrypt = isEncrypt;
    }

    public String getMediaFileAlbumName() {
        // The setters store null as given; this getter and the other string getters map it to an
        // empty string instead.
        return mMediaFileAlbumName == null ? "" : mMediaFileAlbumName;
    }

    public void setMediaFileAlbumName(String albumName) {
        mMediaFileAlbumName = albumName;
    }

    public long getMediaFileSize() {
        return mMediaFileSize;
    }

    public void setMediaFileSize(long mediaFileSize) {
        this.mMediaFileSize = mediaFileSize;
    }

    public long getMediaFileId() {
        return mMediaFileId;
    }

    public void setMediaFileId(long mediaFileId) {
        this.mMediaFileId = mediaFileId;
    }

    public String getMediaFileName() {
        return mMediaFileName == null ? "" : mMediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        mMediaFileName = mediaFileName;
    }

    public String getMediaFileNameSuffix() {
        return mMediaFileNameSuffix == null ? "" : mMediaFileNameSuffix;
    }

    public void setMediaFileNameSuffix(String mediaFileNameSuffix) {
        mMediaFileNameSuffix = mediaFileNameSuffix;
    }

    public String getMediaFileParentPath() {
        return mMediaFileParentPath == null ? "" : mMediaFileParentPath;
    }

    public void setMediaFileParentPath(String parentPath) {
        mMediaFileParentPath = parentPath;
    }

    public String getMediaFilePath() {
        return mMediaFilePath == null ? "" : mMediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        mMediaFilePath = mediaFilePath;
    }

    public long getMediaFileDateDuration() {
        return mMediaFileDateDuration;
    }

    public void setMediaFileDateDuration(long mediaFileDateDuration) {
        mMediaFileDateDuration = mediaFileDateDuration;
    }

    public long getMediaFileDateModified() {
        return mMediaFileDateModified;
    }

    public void setMediaFileDateModified(long mediaFileDateModified) {
        mMediaFileDateModified = mediaFileDateModified;
    }

    public String getMediaFileArtistName() {
        return mMediaFileArtistName == null ? "" : mMediaFileArtistName;
    }

    public void setMediaFileArtistName(String artistName) {
        mMediaFileArtistName = artistName;
    }


    /**
     * All fields keep their defaults until set: numbers 0, flags false, strings null (read back as
     * "").
     */
    public MediaFile() {
        super();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

	public boolean isDeleteSelected() {
		return deleteSelected;
	}

	public void setDeleteSelected(boolean deleteSelected) {
		this.deleteSelected = deleteSelected;
	}

}
