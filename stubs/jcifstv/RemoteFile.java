package jcifstv;

import java.io.File;
import java.io.InputStream;

import jcifs.smb.SmbFile;

/**
 * Stand-in for the LAN share SDK's (jcifstv) remote file: an "smb://host/share/path" entry read
 * through jcifs (guest access); any other path (or "file://" url) is read as a local file.
 */
public class RemoteFile extends File {
	private final String mUrl;
	private Boolean mDir;
	private long mLength = -1;

	public RemoteFile(String url) {
		super(url);
		mUrl = url;
	}

	RemoteFile(SmbFile f) {
		super(f.getPath());
		mUrl = f.getPath();
		try {
			mDir = f.isDirectory();
			mLength = mDir ? 0 : f.length();
		} catch (Exception e) {
			mDir = false;
		}
	}

	SmbFile smb() throws java.net.MalformedURLException {
		return new SmbFile(mUrl);
	}

	private File local() {
		return mUrl.startsWith("smb://") ? null : new File(mUrl.startsWith("file://") ? mUrl.substring(7) : mUrl);
	}

	@Override
	public String getPath() {
		return mUrl;
	}

	@Override
	public String getAbsolutePath() {
		return mUrl;
	}

	@Override
	public String getName() {
		String s = mUrl.endsWith("/") ? mUrl.substring(0, mUrl.length() - 1) : mUrl;
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/** The parent's url, ending in '/'; "smb://" above a host. */
	@Override
	public String getParent() {
		String s = mUrl.endsWith("/") ? mUrl.substring(0, mUrl.length() - 1) : mUrl;
		int i = s.lastIndexOf('/');
		return i < "smb://".length() ? "smb://" : s.substring(0, i + 1);
	}

	@Override
	public boolean isDirectory() {
		if (mDir == null && local() != null)
			mDir = local().isDirectory();
		if (mDir == null) {
			try {
				mDir = smb().isDirectory();
			} catch (Exception e) {
				mDir = mUrl.endsWith("/");
			}
		}
		return mDir;
	}

	public long getFileLenth() {
		if (mLength < 0 && local() != null)
			mLength = local().length();
		if (mLength < 0) {
			try {
				mLength = smb().length();
			} catch (Exception e) {
				mLength = 0;
			}
		}
		return mLength;
	}

	/** A stream reading the file's content. */
	public InputStream getFileOutStream() {
		try {
			if (local() != null)
				return new java.io.FileInputStream(local());
			return smb().getInputStream();
		} catch (Exception e) {
			return null;
		}
	}
}
