package jcifstv;

import android.content.Context;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Stand-in for the LAN share SDK (jcifstv): finds an SMB server (port 445) on this machine's loopback
 * address, never other hosts of the network, and lists its shares and folders through jcifs.
 */
public class RemoteMachine {
	private static final int SMB_PORT = 445;
	private static final int TIMEOUT_MS = 300;
	private final RemoteMachineListener mListener;
	private final List<String> mFound = new ArrayList<String>();
	private volatile boolean mPaused;
	private Thread mScan;

	public RemoteMachine(Context context, RemoteMachineListener listener) {
		mListener = listener;
	}

	/** Scans the LAN once; hosts no longer answering are reported removed. */
	public synchronized void startHandScan() {
		if (mPaused || mScan != null && mScan.isAlive())
			return;
		mScan = new Thread("RemoteMachine.scan") {
			public void run() {
				scan();
			}
		};
		mScan.start();
	}

	private void scan() {
		// Only this machine is asked (an SMB server on its loopback address): the stand-in sends
		// nothing to other hosts of the network.
		final List<String> now = new ArrayList<String>();
		String local = "127.0.0.1";
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(InetAddress.getByName(local), SMB_PORT), TIMEOUT_MS);
			now.add(local);
			synchronized (mFound) {
				if (!mFound.contains(local)) {
					mFound.add(local);
					mListener.deviceAdded(local);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
		synchronized (mFound) {
			for (String ip : new ArrayList<String>(mFound)) {
				if (!now.contains(ip)) {
					mFound.remove(ip);
					mListener.deviceRemoved(ip);
				}
			}
		}
		mListener.deviceScanOver();
	}

	private static RemoteFile[] list(String url) {
		try {
			SmbFile[] fs = new SmbFile(url).listFiles();
			List<RemoteFile> out = new ArrayList<RemoteFile>();
			for (SmbFile f : fs) {
				if (!f.getName().endsWith("$/"))
					out.add(new RemoteFile(f));
			}
			return out.toArray(new RemoteFile[out.size()]);
		} catch (Exception e) {
			return null;
		}
	}

	/** The shares of a host, or null when it can't be read. */
	public RemoteFile[] getRootFilesMachine(String ip) {
		return list("smb://" + ip + "/");
	}

	/** The entries of a folder, or null when it can't be read. */
	public RemoteFile[] listFilesMachine(RemoteFile dir) {
		String url = dir.getPath();
		return list(url.endsWith("/") ? url : url + "/");
	}

	/** While paused (a player is showing) no scan runs. */
	public void pauseRemoteMachine(boolean pause) {
		mPaused = pause;
	}

	public void DestroyRemoteMachine() {
		if (mScan != null)
			mScan.interrupt();
		synchronized (mFound) {
			mFound.clear();
		}
	}
}
