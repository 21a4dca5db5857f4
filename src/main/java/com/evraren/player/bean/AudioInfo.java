package com.evraren.player.bean;

/**
 * A song's tags as the media library (or the file) gives them.
 */
public class AudioInfo {
	private String mFileName;
	private String mSinger;
	private String mAlbum;
	private long song_id = -1;
	private long ablum_id = -1;

	public AudioInfo(String fileName, String singer, String album, long songId, long albumId) {
		mFileName = fileName;
		mSinger = singer;
		mAlbum = album;
		song_id = songId;
		ablum_id = albumId;
	}

	public String getmFileName() {
		return mFileName;
	}

	public String getmSinger() {
		return mSinger;
	}

	public String getmAlbum() {
		return mAlbum;
	}

	public long getSong_id() {
		return song_id;
	}

	public long getAblum_id() {
		return ablum_id;
	}

	@Override
	public String toString() {
		return mFileName + "/" + mSinger + "/" + mAlbum;
	}
}
