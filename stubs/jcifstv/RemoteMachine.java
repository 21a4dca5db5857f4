package jcifstv;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbFile;

/**
 * Stand-in for the LAN share SDK (jcifstv): finds hosts of this machine's IPv4 subnets that
 * answer on the SMB port (445), and lists their shares and folders through jcifs.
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
		final List<String> now = Collections.synchronizedList(new ArrayList<String>());
		ExecutorService pool = Executors.newFixedThreadPool(32);
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp())
					continue;
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					if (!(ia.getAddress() instanceof Inet4Address) || ia.getNetworkPrefixLength() < 24)
						continue;
					byte[] b = ia.getAddress().getAddress();
					int prefix = ia.getNetworkPrefixLength();
					int base = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
					int mask = prefix == 32 ? -1 : ~((1 << (32 - prefix)) - 1);
					int net = base & mask;
					int count = prefix >= 31 ? 0 : (1 << (32 - prefix)) - 2;
					for (int i = 1; i <= count; i++) {
						final int a = net + i;
						if (a == base)
							continue;
						pool.execute(new Runnable() {
							public void run() {
								String ip = ((a >>> 24) & 0xff) + "." + ((a >>> 16) & 0xff) + "." + ((a >>> 8) & 0xff)
										+ "." + (a & 0xff);
								Socket s = new Socket();
								try {
									s.connect(new InetSocketAddress(InetAddress.getByName(ip), SMB_PORT), TIMEOUT_MS);
									now.add(ip);
									synchronized (mFound) {
										if (!mFound.contains(ip)) {
											mFound.add(ip);
											mListener.deviceAdded(ip);
										}
									}
								} catch (Exception e) {
								} finally {
									try {
										s.close();
									} catch (Exception e) {
									}
								}
							}
						});
					}
				}
			}
			pool.shutdown();
			pool.awaitTermination(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			mListener.ErrorMessage(e.toString());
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
