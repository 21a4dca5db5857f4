package com.evraren.player.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.evraren.player.bean.AudioInfo;

import java.io.InputStream;

/**
 * Song tags and album art of local audio files: from the media library, else from the file's own
 * tags.
 */
public class AudioUtil {
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	/** The tags of the song at path, or null when it has no title. */
	public static AudioInfo getFileInfoByPath(Context context, String path) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID },
					MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
			if (c != null && c.moveToFirst())
				return new AudioInfo(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4));
		} catch (Exception e) {
			L.e("AudioUtil", "getFileInfoByPath", e);
		} finally {
			if (c != null)
				c.close();
		}
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (title == null)
				return null;
			return new AudioInfo(title, r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), -1, -1);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The album art of a song, or null; with allowDefault the application icon stands in for
	 * missing art.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
		Bitmap bm = null;
		if (albumId >= 0) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART, albumId));
				bm = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (Exception e) {
					}
			}
		}
		if (bm == null && allowDefault)
			bm = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
		return bm;
	}
}
