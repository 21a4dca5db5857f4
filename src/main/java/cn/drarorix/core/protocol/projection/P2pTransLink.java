package cn.drarorix.core.protocol.projection;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransProto;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Link to one peer over TCP port 8888. State values used here: 0 idle, 1 socket closed while the
 * reader thread has not yet finished, 3 connect scheduled, 4 socket connected, 5 peer reported a
 * nonzero version.
 */
public class P2pTransLink {
	private final InetAddress address;
	protected IP2pTransDevice mRemote;
	protected TransHandler mHandler;
	protected P2pProtocol mP2pProtocol;
	private InputStream inputStream;
	private OutputStream outputStream;
	private Socket socket;
	private Thread connectThread;
	private int state;
	private int errorCode;
	private long stateChangeTime;
	private boolean reconnectPending;
	private boolean disconnecting;
	public Intent mHomeIntent = null;
	private int linkType;

	public P2pTransLink(InetAddress address) {
		this.address = address;
		this.inputStream = null;
		this.state = 0;
		this.errorCode = 0;
		this.stateChangeTime = SystemClock.uptimeMillis();
		this.reconnectPending = false;
		this.disconnecting = false;
	}

	/**
	 * Takes a buffer from the shared pool. If the pool is empty, nothing is sent and only a
	 * warning is logged. Types 17 and 18 are written into byte 2; other types leave byte 2 as it
	 * was.
	 */
	public void send(int dataType) {
		L.v("P2pTranslink", "send", "dataType=" + dataType);
		byte[] bufs = mP2pProtocol.getBufferQueue().poll();
		if (bufs == null) {
			Log.w("P2pTranslink", "no buffers");
		} else {
			switch (dataType) {
			case 17:
				// byte类型
				bufs[2] = 17;
				break;
			case 18:
				// byte类型
				bufs[2] = 18;
				break;
			default:
				break;
			}
			bufs[3] = (byte) TransConst.HEAD_LEN;
			mP2pProtocol.write(bufs);
		}
	}

	private final Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
			startConnectThread();
		}
	};

	private final Runnable verifyRunnable = new Runnable() {
		@Override
		public void run() {
			onVerifyDevice();
		}
	};

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			onConnectTimeout();
		}
	};

	public void setDevice(IP2pTransDevice remote) {
		this.mRemote = remote;
	}

	/**
	 * Must be called before connect(). This creates the protocol and copies mHomeIntent into it,
	 * so mHomeIntent has to be set first.
	 */
	public void setHandler(TransHandler handler) {
		this.mHandler = handler;
		this.mP2pProtocol = new P2pProtocol(mHandler,
				TransManagerService.mBufs);
		this.mP2pProtocol.mHomeIntent = mHomeIntent;
	}

	public TransHandler getHandler() {
		return mHandler;
	}

	public ITransProto getProtocol() {
		return mP2pProtocol;
	}

	public void setLinkType(int linkType) {
		L.v("P2pTranslink", "setLinkType", "linkType=" + linkType);
		this.linkType = linkType;
	}

	public void connect() {
		if (mRemote != null && mHandler != null) {
			Log.d("P2pTranslink", "Connect " + mRemote.getAddress());
			// At state 3 or above an attempt is already under way and the call is ignored.
			if (state < 3) {
				mP2pProtocol.setDevice(mRemote);
				// A link that is not idle is torn down first. reconnectPending makes the later
				// move to state 0 schedule the new attempt.
				if (state != 0) {
					reconnectPending = true;
					disconnectNow();
				} else {
					scheduleConnect();
				}
			}
		}
	}

	public synchronized int getState() {
		return state;
	}

	protected synchronized void onConnectDevice() {
		Log.d("P2pTranslink", "onConnectDevice");
		connectThread = new ConnectThread();
		connectThread.start();
	}

	protected synchronized void onVerifyDevice() {
		Log.d("P2pTranslink", "onVerifyDevice");
	}

	protected final synchronized void connectionFailed() {
		setState(0, TransServer.ERROR_CONNECTION_FAILED);
	}

	protected final synchronized void connectionLost() {
		setState(0, TransServer.ERROR_CONNECTION_LOST);
	}

	protected final synchronized void connectionException() {
		setState(0, TransServer.ERROR_CONNECTION_EXCEPTION);
	}

	protected final synchronized void connected() {
		setState(4, 0);
	}

	protected final synchronized void verified() {
		L.i("P2pTranslink", "verified", "start");
		setState(5, 0);
	}

	private synchronized void setState(int newState, int error) {
		if (state != newState) {
			Log.d("P2pTranslink", mRemote.getAddress() + " StateChanged " + state + "->"
					+ newState + " Error: " + error);
			state = newState;
			if (mHandler != null) {
				int e = error;
				// 优先上报断开时记录的错误码
				if (errorCode != 0) {
					e = errorCode;
					errorCode = 0;
				}
				// arg2 carries error 0 while a requested disconnect is in progress.
				mHandler.sendMessage(mHandler.obtainMessage(
						TransServer.EVENT_STATE_CHANGED, state, disconnecting ? 0
								: e, mRemote));
				switch (state) {
				case 0:
					TransCoreMessage idle = new TransCoreMessage();
					idle.what = TransCoreMessage.DEVICE_DIS_CONNECTED;
					idle.args = linkType;
					EventBus.getDefault().post(idle);
					break;
				case 5:
					L.v("P2pTranslink", "setState", "STATE_VERIFIED mLinkType=" + linkType);
					TransCoreMessage msg = new TransCoreMessage();
					msg.what = TransCoreMessage.DEVICE_CONNECTED;
					msg.args = linkType;
					EventBus.getDefault().post(msg);
					break;
				default:
					break;
				}
			}
			// On entering idle, stopping or verified, pending connect, verify and timeout
			// callbacks are dropped so none fires later.
			if (newState <= 1 || newState == 5) {
				mHandler.removeCallbacks(connectRunnable);
				mHandler.removeCallbacks(verifyRunnable);
				mHandler.removeCallbacks(timeoutRunnable);
			}
			if (newState == 0) {
				// This timestamp spaces reconnects: scheduleConnect waits until 1 s after the last
				// drop.
				stateChangeTime = SystemClock.uptimeMillis();
				disconnecting = false;
				if (reconnectPending) {
					reconnectPending = false;
					scheduleConnect();
				}
			} else if (newState == 4) {
				onVerifyDevice();
			}
		}
	}

	private void scheduleConnect() {
		setState(3, 0);
		// Delay is 1000 ms minus time spent idle, e.g. idle 300 ms gives 700 ms. Under 20 ms
		// becomes 0.
		int time = (int) (1000 - (SystemClock.uptimeMillis() - stateChangeTime));
		if (time < 20) {
			time = 0;
		} else if (time > 1000) {
			time = 1000;
		}
		// postDelayed returns false when the message cannot be queued; the link then goes idle
		// with error 18.
		if (mHandler.postDelayed(connectRunnable, time) == false) {
			setState(0, TransServer.ERROR_SYSTEM_ERROR);
		}
	}

	private synchronized void startConnectThread() {
		// The 5 s timeout is armed before the thread starts. It disconnects with error 17 only if
		// the state is still below 4.
		if (mHandler.postDelayed(timeoutRunnable, 5000)) {
			onConnectDevice();
		} else {
			setState(0, TransServer.ERROR_SYSTEM_ERROR);
		}
	}

	/**
	 * Connects, sets state 4, reads until the protocol reports a version (state 5), then keeps
	 * reading until the stream ends.
	 */
	private class ConnectThread extends Thread {
		@Override
		public void run() {
			boolean verify = false;
			try {
				if (address != null) {
					final Socket s = new Socket();
					synchronized (P2pTransLink.this) {
						if (state == 0) {
							throw new SocketException("link stopped");
						}
						socket = s;
					}
					s.connect(new InetSocketAddress(
							address.getHostAddress(),
							8888));
					inputStream = s.getInputStream();
					outputStream = s.getOutputStream();
					connected();
					setPriority(MAX_PRIORITY);
					mP2pProtocol.onStart(inputStream, outputStream, null,
							0);
					while (mP2pProtocol.readInputStream()) {
						L.i("P2pTranslink", "ConnectThread run", "version="
								+ mP2pProtocol.getVersion());
						if (mP2pProtocol.getVersion() != 0) {
							verify = true;
							verified();
							break;
						}
					}
					L.i("P2pTranslink", "ConnectThread run",
							"verify=" + verify);
					if (verify) {
						while (mP2pProtocol.readInputStream())
							;
					}
				} else {
					throw new SocketException("null address");
				}
			} catch (SocketException e) {
				Log.e("P2pTranslink", "socket error", e);
			} catch (IOException e) {
				Log.d("P2pTranslink", "read error", e);
			} finally {
				// Every exit path, including errors, stops the protocol and returns the link to
				// state 0.
				mP2pProtocol.onStop();
				connectionLost();
				connectThread = null;
			}
		}
	}

	private synchronized void onConnectTimeout() {
		if (state < 4) {
			disconnectWithError(TransServer.ERROR_CONNECTION_TIMEOUT);
		}
	}

	/**
	 * Returns true only when there was no socket. False means the reader thread is still running
	 * and will report state 0 itself.
	 */
	protected synchronized boolean onStopDevice() {
		boolean stopped = true;
		if (socket != null) {
			try {
				// Shutting input, then closing, makes the reader's blocking read fail, which ends
				// ConnectThread.
				socket.shutdownInput();
			} catch (IOException e) {
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			stopped = false;
		}
		return stopped;
	}

	@Override
	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	public synchronized void disconnect() {
		Log.d("P2pTranslink", "Disconnect");
		// Clears any queued reconnect so an explicit disconnect stays disconnected.
		reconnectPending = false;
		disconnectNow();
	}

	private synchronized void disconnectNow() {
		disconnecting = true;
		disconnectWithError(0);
	}

	private void disconnectWithError(int error) {
		// Does nothing when idle or already stopping. The saved errorCode is reported on the later
		// move to state 0.
		if (state > 1) {
			errorCode = error;
			boolean stopped = onStopDevice();
			if (state > 1) {
				setState(stopped ? 0 : 1, error);
			}
		}
	}

}
