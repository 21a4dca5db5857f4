/*
 * Implements a framed byte protocol to a remote device over an input and output stream pair.
 * Outgoing frames get two flag bytes, type, payload length, payload, a rolling sequence number and
 * a checksum. Incoming bytes collect in one receive buffer, where they are resynchronised, checked
 * and routed by type. onStart sets up the streams, registers a rotation receiver and posts a
 * handshake; the reading thread then calls readInputStream repeatedly until it returns false or
 * throws, and onStop tears down. Payload frames are copied into pooled buffers and handled on the
 * handler's thread, where their items update the device object and raise handler messages or
 * EventBus events.
 */
package cn.drarorix.core.protocol.projection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.base.DataHandler;
import cn.drarorix.core.lib.base.ScreenOff;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransTouch3;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.lib.utils.TransUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class P2pProtocol implements IP2pTransProto {
	/**
	 * Supplies the Android context, receives status messages, and runs posted work: the handshake,
	 * delayed sends, copied frame handling and the read-delay task.
	 */
	private final TransHandler handler;
	private final Display display;
	private IP2pTransDevice device;
	/**
	 * Thread that built the protocol; write compares against it to choose between writing at once
	 * and posting a SendTask.
	 */
	private final Thread ownerThread;
	private int version;
	private InputStream input;
	private OutputStream output;
	/**
	 * Guards output, version and the send and receive counters, which the reading thread, the
	 * handler and any caller of write all touch.
	 */
	private Object lock;
	private BroadcastReceiver rotationReceiver;
	/**
	 * Receive buffer of 4096 bytes; unparsed bytes lie between readOff and writeOff. Its monitor
	 * also serialises readState changes, frame processing and endTouch against dataRestartTask.
	 */
	private byte[] readBuf;
	private int readOff;
	private int writeOff;
	/**
	 * One of the READ_STATE_* values; written by fillInputStream and dataRestartTask, read by the
	 * parsers to tell whether a read finished normally.
	 */
	private int readState;
	/**
	 * Shared frame buffers; each path that polls one hands it back with add once the frame is
	 * written, rejected or handled, and an empty pool makes that send or copy drop.
	 */
	private ConcurrentLinkedQueue<byte[]> bufferPool;
	/**
	 * Stamped into each outgoing frame; counts 0 to 255 and wraps to 0.
	 */
	private int sendSeqno;
	/**
	 * Next sequence number expected from the remote side; -1 means the next frame is accepted
	 * whatever its number.
	 */
	private int remoteSeqno;
	private int discardBursts;
	/**
	 * Bytes discarded since the last counted burst; reaching TransConst.MAX_DISCARDS bumps
	 * discardBursts and restarts the run at 0.
	 */
	private int discardRun;
	private int bytesRecv;
	private int discardBytes;
	private int bytesSent;
	private int blocksRecv;
	private int longFrames;
	private int lostFrames;
	private int resendFrames;
	private int sendBlocks;
	private int sendFails;
	private TransTouchBase touchHandler;
	private DataHandler heartBeater;
	private DataHandler echoHandler;
	/**
	 * Device state last reported in a TPUP block item; onStart resets it to 0.
	 */
	private int remoteState;

	private String logPrefix;

	/**
	 * Started when the remote side sends a home key press; while null that key is only logged.
	 */
	public Intent mHomeIntent = null;

	/**
	 * Derives shortSide and longSide from the default display's real size, so 1080x1920 gives 1080
	 * and 1920 in either orientation, and starts with no streams, no device and zeroed counters.
	 */
	public P2pProtocol(TransHandler handler,
					   final ConcurrentLinkedQueue<byte[]> bufferPool) {
		this.handler = handler;
		DisplayManager dm = (DisplayManager) handler.getContext()
				.getSystemService(Context.DISPLAY_SERVICE);
		display = dm.getDisplay(Display.DEFAULT_DISPLAY);
		Point displayRealSize = new Point();
		display.getRealSize(displayRealSize);
		shortSide = displayRealSize.x < displayRealSize.y ? displayRealSize.x : displayRealSize.y;
		longSide = displayRealSize.x < displayRealSize.y ? displayRealSize.y : displayRealSize.x;
		remoteState = 0;

		rotationReceiver = null;
		device = null;
		ownerThread = Thread.currentThread();
		version = VERSION_UNKOWN;
		input = null;
		output = null;
		lock = new Object();
		readBuf = new byte[4096];
		readOff = 0;
		writeOff = 0;
		readState = READ_STATE_OFF;
		this.bufferPool = bufferPool;
		sendSeqno = 0;
		// heartBeater and echoHandler are still null here, so only this object's own counters are
		// reset.
		clearStatistics();
		touchHandler = null;
		heartBeater = null;
		echoHandler = null;
	}

	/***
	 * 设置触摸事件
	 */
	@Override
	public void setTouchHandler(TransTouchBase touchHandler) {
		this.touchHandler = touchHandler;
	}

	/***
	 * 设置远端设备属性
	 */
	@Override
	public void setDevice(IP2pTransDevice device) {
		this.device = device;
	}

	/***
	 * 更新鼠标指针位置
	 */
	public void updateMouseView(int width, int height, int offset_x, int offset_y) {
		L.v(TAG, "updateMouseView", "start width=" + width + " height=" + height
				+ " offset_x=" + offset_x + " offset_y=" + offset_y);
		byte[] sendBuf = bufferPool.poll();
		if (sendBuf == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			sendBuf[2] = DATATYPE_TPUP;
			sendBuf[3] = 10;
			sendBuf[4] = 4;
			sendBuf[5] = 8;
			sendBuf[6] = (byte)(width >> 8);
			sendBuf[7] = (byte)width;
			sendBuf[8] = (byte)(height >> 8);
			sendBuf[9] = (byte)(height);
			sendBuf[10] = (byte)(offset_x >> 8);
			sendBuf[11] = (byte)offset_x;
			sendBuf[12] = (byte)(offset_y >> 8);
			sendBuf[13] = (byte)(offset_y);
			sendFrame(sendBuf);
		}
	}

	/***
	 * 发送单字节数值（屏幕旋转）
	 */
	private void sendValueCommand(int value) {
		byte[] sendBuf = bufferPool.poll();
		if (sendBuf == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			sendBuf[2] = DATATYPE_TPUP;
			sendBuf[3] = 3;
			sendBuf[4] = 2;
			sendBuf[5] = 1;
			sendBuf[6] = (byte)value;
			sendFrame(sendBuf);
		}
	}

	/**
	 * Smaller and larger side of the default display in pixels, fixed at construction.
	 */
	private final int shortSide;
	private final int longSide;
	/**
	 * Rotation last sent to the remote side; it starts at 0, so a configuration change that leaves
	 * rotation 0 sends nothing.
	 */
	private int lastRotation;

	private String remoteIp;

	public void setRemoteIp(String ipstr) {
		remoteIp = ipstr;
	}

	public int getRemoteState() {
		return remoteState;
	}

	/**
	 * Preloads readBuf with bytes the caller already took from the stream, so parsing starts with
	 * them; length must not exceed 4096 or the copy throws. setDevice must have been called first,
	 * since the device address is logged here.
	 */
	@Override
	public void onStart(InputStream in, OutputStream out, byte[] buffer,
						int length) throws IOException {
		remoteState = 0;
		L.i(TAG, "onStart", "address=" + device.getAddress() + " buf=" + buffer + " len=" + length);
		readOff = 0;
		if (buffer != null && length > 0) {
			System.arraycopy(buffer, 0, readBuf, 0, length);
			writeOff = length;
			L.i(TAG, "onStart", "DATA R " + TransUtils.byteToHexString(readBuf, readOff, writeOff));
		} else {
			writeOff = 0;
		}
		// Output and version change under lock because senders copy output under the same lock
		// before writing.
		synchronized (lock) {
			output = out;
			version = VERSION_UNKOWN;
		}
		// Lets the first DESC frame of this session be parsed again.
		descInitialized = false;

		// Configuration changes arrive for many reasons, so the receiver compares the display
		// rotation with lastRotation and sends a command only when it differs.
		rotationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						Intent.ACTION_CONFIGURATION_CHANGED)) {
					int thisRotation = display.getRotation();
					if (thisRotation != lastRotation) {
						lastRotation = thisRotation;
						sendValueCommand(thisRotation);
					}
				}
			}
		};
		handler.getContext().registerReceiver(
				rotationReceiver,
				new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

		// The handshake is posted to the handler rather than sent here, and goes out through the
		// output set above.
		postShake();
		// With -1, processFrame3 takes the first incoming sequence number as its starting point.
		remoteSeqno = -1;
		input = in;
		if (input == null) {
			throw new IOException("input stream null");
		}
	}

	/**
	 * Passes null data to the touch handler to end a touch; holding the readBuf monitor keeps this
	 * out of the middle of processFrame3, which parseFrame calls under the same monitor.
	 */
	private void endTouch() {
		Log.i(TAG, "ENDTOUCH");
		synchronized (readBuf) {
			if (touchHandler != null) {
				touchHandler.onData3(null, 0, 0);
			}
		}

	}

	@Override
	public void onStop() {
		// Unregisters only a receiver that onStart registered, then clears output under lock so
		// later sends count a failure instead of writing.
		if (rotationReceiver != null) {
			handler.getContext().unregisterReceiver(rotationReceiver);
			rotationReceiver = null;
		}

		synchronized (lock) {
			output = null;
			version = VERSION_UNKOWN;
		}

		endTouch();

		if (touchHandler != null) {
			touchHandler.setFlags(0);
		}
		input = null;
		readOff = 0;
		writeOff = 0;
	}

	@Override
	public boolean readInputStream() throws IOException {
		return parseInputStream();
	}

	@Override
	public void write(byte[] sendBuf) {
		// Ownership of sendBuf passes here and it returns to the pool after writing; calls on the
		// owner thread write at once, others are posted to the handler.
		if (ownerThread == Thread.currentThread()) {
			sendFrame(sendBuf);
		} else {
			sendFrameAsync(sendBuf);
		}
	}

	private void postShake() {
		handler.post(new ShakeTask());
	}

	/**
	 * Sends a 6-byte frame with no payload: flags, GDATA2 type, length 0, sequence number, and a
	 * checksum over the first five bytes. It shares sendSeqno with sendFrame, so the remote side
	 * sees one continuous sequence.
	 */
	private void sendShake() {
		byte[] sendBuf = bufferPool.poll();
		if (sendBuf == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			sendBuf[0] = (byte) FLAG1;
			sendBuf[1] = (byte) FLAG2;
			sendBuf[2] = DATATYPE_GDATA2;
			sendBuf[3] = 0;
			sendBuf[4] = (byte) sendSeqno;
			// With sequence number 5 the five bytes 126, 254, 16, 0, 5 give checksum 109, as
			// traced at computeCheckSum.
			sendBuf[5] = (byte) computeCheckSum(sendBuf, 0, 5);
			sendSeqno++;
			if (sendSeqno > 255) {
				sendSeqno = 0;
			}
			L.i(TAG, "sendShake", "V6 request DESC");
			// output is copied under lock and written outside it, so a blocking write doesn't hold
			// lock; if onStop clears the field meanwhile, this write still uses the copy.
			OutputStream localOutput;
			synchronized (lock) {
				localOutput = output;
			}
			if (localOutput != null) {
				try {
					localOutput.write(sendBuf, 0, 6);
					localOutput.flush();
					L.i(TAG, "sendShake", "address=" + device.getAddress());
					L.i(TAG, "sendShake", "DATA W " + TransUtils.byteToHexString(sendBuf, 0, 6));
					synchronized (lock) {
						bytesSent += 6;
						sendBlocks += 1;
					}
				} catch (IOException e) {
					synchronized (lock) {
						sendFails += 1;
					}
					Log.e(TAG, "write output fail", e);
				}
			} else {
				synchronized (lock) {
					sendFails += 1;
				}
				Log.e(TAG, "write null output");
			}
			bufferPool.add(sendBuf);
		}

	}

	/**
	 * Total length is the two flag bytes plus HEAD_LEN plus the payload length in byte 3; the last
	 * two bytes take the sequence number and a checksum over everything before it. Frames over
	 * MAX_LEN go back to the pool unsent and uncounted.
	 */
	private void sendFrame(byte[] sendBuf) {
		int dataLen = (2 + HEAD_LEN + (sendBuf[3] & 0xFF));
		if (dataLen > MAX_LEN) {
			Log.w(TAG, "send buffer too large");
			bufferPool.add(sendBuf);
			return;
		}
		sendBuf[0] = (byte) FLAG1;
		sendBuf[1] = (byte) FLAG2;
		sendBuf[dataLen - 2] = (byte) sendSeqno;
		sendBuf[dataLen - 1] = (byte) computeCheckSum(sendBuf, 0, dataLen - 1);
		sendSeqno++;
		if (sendSeqno > 255) {
			sendSeqno = 0;
		}
		OutputStream localOutput;
		synchronized (lock) {
			localOutput = output;
		}
		if (localOutput != null) {
			try {
				localOutput.write(sendBuf, 0, dataLen);
				localOutput.flush();
				L.i(TAG, "send", "DATA W " + TransUtils.byteToHexString(sendBuf, 0, dataLen));
				synchronized (lock) {
					bytesSent += dataLen;
					sendBlocks += 1;
				}
			} catch (IOException e) {
				synchronized (lock) {
					sendFails += 1;
				}
				Log.e(TAG, "write output fail", e);
			}
		} else {
			synchronized (lock) {
				sendFails += 1;
			}
			Log.e(TAG, "write null output");
		}
		// Returned on success and on failure alike, so callers must not touch sendBuf after
		// passing it in.
		bufferPool.add(sendBuf);
	}

	private void sendFrameAsync(byte[] sendBuf) {
		// If the handler refuses the task, SendTask never runs, so the buffer is returned here.
		if (handler.post(new SendTask(sendBuf)) == false) {
			synchronized (lock) {
				sendFails += 1;
			}
			bufferPool.add(sendBuf);
			Log.e(TAG, "post buffer fail");
		}
	}

	private class ShakeTask implements Runnable {
		@Override
		public void run() {
			sendShake();
		}
	}

	private class SendTask implements Runnable {
		private byte[] buf;

		public SendTask(byte[] sendBuf) {
			buf = sendBuf;
		}

		@Override
		public void run() {
			sendFrame(buf);
		}
	}

	/**
	 * Copies the frame out of readBuf in the constructor, on the reading thread, because readBuf
	 * is advanced and later compacted or overwritten once processFrame3 returns. With no free
	 * buffer the frame is dropped; otherwise run hands the copy to dispatchFrame, which returns it
	 * to the pool.
	 */
	private class FrameTask implements Runnable {
		private byte[] buf;

		public FrameTask(byte[] sendBuf, int offset, int length) {
			buf = bufferPool.poll();
			if (buf == null) {
				Log.w(TAG, "no buffers");
			} else {
				System.arraycopy(sendBuf, offset, buf, 0, length);
			}
		}

		@Override
		public void run() {
			if (buf != null) {
				dispatchFrame(buf);
			}
		}
	}

	@Override
	public Queue<byte[]> getBufferQueue() {
		return bufferPool;
	}

	/**
	 * Counters are read together under lock so the report is one consistent snapshot; heartbeat
	 * and echo statistics are appended when those handlers are set.
	 */
	@Override
	public String getStatistics() {
		StringBuilder s = new StringBuilder("VER(" + version
				+ ") SEND/RECV Statistics:\n");
		synchronized (lock) {
			s.append("bytes(r/s) " + bytesRecv + "/" + bytesSent + "\n");
			if (discardBytes > 0) {
				s.append("    discard " + discardBytes + "\n");
			} else {
				s.append("    no discards\n");
			}
			s.append("blocks(r/s) " + blocksRecv + "/" + sendBlocks + "\n");
			if (longFrames <= 0 && lostFrames <= 0 && resendFrames <= 0
					&& sendFails <= 0) {
				s.append("    no errors\n");
			} else {
				if (longFrames > 0) {
					s.append("    long " + longFrames + "\n");
				}
				if (lostFrames > 0) {
					s.append("    lost " + lostFrames + "\n");
				}
				if (resendFrames > 0) {
					s.append("    resend " + resendFrames + "\n");
				}
				if (sendFails > 0) {
					s.append("    send fails " + sendFails + "\n");
				}
			}
		}

		if (heartBeater != null) {
			s.append(heartBeater.getStatistics());
		}

		if (echoHandler != null) {
			s.append(echoHandler.getStatistics());
		}

		return s.toString();
	}

	@Override
	public void clearStatistics() {
		discardBursts = 0;
		discardRun = 0;
		bytesRecv = 0;
		discardBytes = 0;
		bytesSent = 0;
		blocksRecv = 0;
		longFrames = 0;
		lostFrames = 0;
		resendFrames = 0;
		sendBlocks = 0;
		sendFails = 0;

		if (heartBeater != null) {
			heartBeater.clearStatistics();
		}

		if (echoHandler != null) {
			echoHandler.clearStatistics();
		}
	}

	/**
	 * Computes the checksum on a section of a buffer.
	 */
	public static final int computeCheckSum(byte[] buff, int offset, int dataLen) {
		int checksum = 0;
		int pos = offset;
		int lim = offset + dataLen;
		while (pos < lim) {
			checksum += (buff[pos] & 0xFF);
			pos++;
		}
		while (checksum >> 8 != 0) {
			checksum = (checksum & 0xFF) + (checksum >> 8);
		}
		checksum = (~checksum) & 0xFF;
		return checksum;
	}

	/**
	 * OFF is the initial state and marks a read for a partial frame still pending with
	 * dataRestartTask armed; READ marks a read that completed normally; dataRestartTask sets
	 * INPROGRESS or DISCONNECT when a pending read overran 150 ms, depending on whether the
	 * disconnect line was found.
	 */
	private static final int READ_STATE_OFF = 0;
	private static final int READ_STATE_INPROGRESS = 1;
	private static final int READ_STATE_DISCONNECT = 2;
	private static final int READ_STATE_READ = 3;

	/**
	 * With nothing unparsed it resets both offsets to 0 and reads with no timer; otherwise it is
	 * completing a partial frame and arms dataRestartTask, so a read that stalls past 150 ms is
	 * acted on.
	 */
	private void fillInputStream() throws IOException {
		L.i(TAG, "fillInputStream", "start mReadOff=" + readOff + " mWriteOff=" + writeOff);

		if (readOff == writeOff) {
			readOff = 0;
			writeOff = 0;
			readState = READ_STATE_READ;

			// A read of 0 bytes leaves the buffer empty in READ state; a negative count means end
			// of stream and throws.
			int count = input.read(readBuf, writeOff, READ_SIZE);
			L.i(TAG, "fillInputStream", "count=" + count);

			if (count >= 0) {
				L.i(TAG, "fillInputStream", "mReadOff == mWriteOff data=" + TransUtils.byteToHexString(readBuf, writeOff, count));
				writeOff += count;

				synchronized (lock) {
					bytesRecv += count;
				}
			} else {
				throw new IOException("inputstream read return <0");
			}
		} else {
			readState = READ_STATE_OFF;

			// Compacts once the tail reaches READ_SIZE so a full READ_SIZE read still fits in 4096
			// bytes. Example: readOff 2000, writeOff 2500 moves 500 bytes to the front and the
			// read lands in 500..2547.
			if (writeOff >= READ_SIZE) {
				writeOff -= readOff;
				System.arraycopy(readBuf, readOff, readBuf, 0, writeOff);
				readOff = 0;
				Log.i(TAG, "BUFFER COPY " + writeOff);

				// If the unparsed bytes alone still fill READ_SIZE, no further read can fit, so
				// the read is abandoned with an exception.
				if (writeOff >= READ_SIZE) {
					readState = READ_STATE_READ;
					throw new IOException("read buffer full");
				}
			}

			int received = 0;

			handler.postDelayed(dataRestartTask, 150);
			try {
				int count = input.read(readBuf, writeOff, READ_SIZE);
				if (count >= 0) {
					received = count;
					Log.i(TAG, logPrefix + TransUtils.byteToHexString(readBuf, writeOff, count));
					synchronized (lock) {
						bytesRecv += count;
					}
				} else {
					throw new IOException("inputstream read return <0");
				}
			} finally {
				// once the restart task has marked a disconnect, the pending data and any read error are dropped
				synchronized (readBuf) {
					writeOff += received;

					// Still OFF means the read beat the timer: the state becomes READ and the
					// pending task is removed. INPROGRESS is left as set, so parseFrame sees a
					// non-READ state and gives up on the current frame.
					if (readState == READ_STATE_OFF) {
						readState = READ_STATE_READ;
						handler.removeCallbacks(dataRestartTask);
					} else if (readState != READ_STATE_INPROGRESS) {
						Log.w(TAG, "DISCARD DISCONNECT " + (writeOff - readOff));
						readOff = writeOff;
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs on the handler 150 ms after fillInputStream armed it, and acts only while the read is
	 * still pending in state OFF. It ends any touch and scans the buffered bytes: the disconnect
	 * line sets DISCONNECT, anything else INPROGRESS, so fillInputStream won't report the read as
	 * normal.
	 */
	private Runnable dataRestartTask = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "DATA DEALYED");
			synchronized (readBuf) {
				if (readState != READ_STATE_OFF) {
					return;
				}
				// endTouch runs on a fresh thread, so it gets the readBuf monitor only after this
				// block releases it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						endTouch();
					}
				}).start();
				if (scanInputBuffer()) {
					readState = READ_STATE_INPROGRESS;
					return;
				} else {
					readState = READ_STATE_DISCONNECT;
				}
			}
			// Reached only after the disconnect line was found; a write error here is only logged.
			OutputStream localOutput;
			synchronized (lock) {
				localOutput = output;
			}
			if (localOutput != null) {
				try {
					localOutput.write(null, 0, 0);
					localOutput.flush();
				} catch (IOException e) {
					Log.e(TAG, "data restart runner", e);
				}
			}
		}
	};

	private static final String TAG = "P2pProtocol";
	private static final int HEAD_LEN = TransConst.HEAD_LEN;
	private static final int MAX_LEN = TransConst.MAX_LEN;
	private static final int MAX_DATALEN = TransConst.MAX_DATALEN;
	/**
	 * Half the receive buffer, leaving room for one full read after compaction.
	 */
	private static final int READ_SIZE = 2048;
	/**
	 * FLAG1 fits in a signed byte and is compared with raw bytes directly; FLAG2 exceeds 127, so
	 * comparisons mask the byte with 0xFF first.
	 */
	private static final int FLAG1 = 126;
	private static final int FLAG2 = 254;
	/**
	 * Frame type codes, carried in byte 2 of each frame.
	 */
	private static final int DATATYPE_DESC = 17;
	private static final int DATATYPE_HI = 10;
	private static final int DATATYPE_ACK = 11;
	private static final int DATATYPE_ECHO = 78;
	private static final int DATATYPE_ECHOBACK = 79;
	private static final int DATATYPE_GDATA2 = 16;
	private static final int DATATYPE_DEBUG = 64;
	private static final int DATATYPE_TPUP = 96;
	private static final int DATATYPE_ADJUST = 19;

	/**
	 * Item ids inside GDATA2 and ADJUST payloads; an item length of 255 marks the item as
	 * unsupported by the remote side.
	 */
	private static final int ITEM_CTLDEV = 14;
	private static final int ITEM_WIFIFREQ = 15;
	private static final int ITEM_ACTIVE = 17;
	private static final int ITEM_MODE = 18;
	private static final int TITEM_TPCAST = 16;
	private static final int ITEM_BATTERY = 3;
	private static final int ITEM_VOLUME = 4;
	private static final int ITEM_BRIGHTNESS = 5;
	private static final int ITEM_SCREEN = 9;
	private static final int ITEM_CHARGING = 7;
	private static final int ITEM_EARPHONE = 8;

	/**
	 * Item ids inside TPUP payloads.
	 */
	private static final int UITEM_BLK1 = 3;
	private static final int UITEM_PSCR = 1;
	private static final int UITEM_MSPT = 6;
	private static final int UITEM_STCT = 7;

	private static final int DEV_RUNNING = 0x02;

	private static final int VERSION_UNKOWN = 0;

	/**
	 * what codes for messages sent through the handler.
	 */
	private static final int MSG_TYPE_DEVICE_EXCEPTION = 1;
	private static final int HEARTBEAT_CONNING = 4;
	private static final int MSG_TYPE_UINFO_CHANGED = 100;
	private static final int MSG_TYPE_BATTERY_STATE_CHANGED = 101;
	private static final int MSG_TYPE_VOLUME_CHANGED = 102;
	private static final int MSG_TYPE_BRIGHTNESS_CHANGED = 103;
	private static final int MSG_TYPE_CHARGING_STATE_CHANGED = 104;
	private static final int MSG_TYPE_EARPHONE_STATE_CHANGED = 105;
	private static final int MSG_TYPE_TPCHANNEL_UPDATE = 109;
	private static final int MSG_TYPE_TIMPACT_UITEM_TPCAST = 110;
	private static final int MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED = 111;
	private static final int MSG_TYPE_DEVICE_LOOK_AT_SCREEN = 10000;
	private static final int MSG_TYPE_DEVICE_SCREEN_STATE = 10001;

	private static final int TYPE_REV_ECHO_TIMEOUT = 4;
	private static final int ERROR_DATA_TIMEOUT = 15;

	/**
	 * what codes for TransCoreMessage events posted on the EventBus.
	 */
	private static final int EV_CONNECT_STATE = 5;
	private static final int EV_CONTROLLER = 6;
	private static final int EV_INPUT_METHOD = 7;

	/**
	 * Set by the first DESC frame after onStart; later DESC frames are skipped.
	 */
	private boolean descInitialized = false;

	/**
	 * Item ids in DESC payloads; id 3, handled inline, carries the model name.
	 */
	private class CapId {
		public static final int VERSION = 1;
		public static final int MAC_ADDRESS = 2;
	}

	private void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Handles one checksummed frame of len bytes at offset: type at offset+2, payload from
	 * offset+4, sequence number second to last. It counts the frame, checks its sequence, then
	 * handles DESC, heartbeat and echo frames here and copies payload frames for the handler
	 * thread.
	 */
	private void processFrame3(byte[] buff, int offset, int len) {
		L.i(TAG, "processFrame3", "start");
		// Six bytes are framing: two flags, type, length, sequence number and checksum.
		int dataLen = len - 6;
		synchronized (lock) {
			blocksRecv += 1;

			if (dataLen > MAX_DATALEN) {
				longFrames += 1;
				Log.w(TAG, "DATA TOO LONG");
				return;
			}
		}
		int dataType = (buff[offset + 2] & 0xFF);
		int seqno = (buff[offset + len - 2] & 0xFF);
		// d = received minus expected. 0, or the first frame, is in order. -127..-1 or 127 and
		// above counts as a resend and is dropped, so expected 2 with 250 received gives 248 and
		// is dropped. Otherwise frames were skipped and the frame is still taken: expected 10,
		// received 13 counts 3 lost; expected 250, received 2 gives -248, plus 256 = 8 lost.
		seqno -= remoteSeqno;
		if (seqno == 0 || remoteSeqno == -1) {
			remoteSeqno = (buff[offset + len - 2] & 0xFF);
			remoteSeqno += 1;
			if (remoteSeqno > 255) {
				remoteSeqno = 0;
			}
		} else if ((seqno <= 0 || seqno >= 127) && (seqno >= -127)) {
			synchronized (lock) {
				resendFrames += 1;
			}
			Log.w(TAG, "WARN DATA RESEND " + (buff[offset + len - 2] & 0xFF)
					+ " mRemoteSeqno=" + remoteSeqno);
			return;
		} else {
			if (seqno < 0) {
				seqno = 256 + seqno;
			}

			synchronized (lock) {
				lostFrames += seqno;
			}

			Log.w(TAG, "WARN DATA LOST " + seqno + " frames after "
					+ remoteSeqno);
			remoteSeqno = (buff[offset + len - 2] & 0xFF);
			remoteSeqno += 1;
			if (remoteSeqno > 255) {
				remoteSeqno = 0;
			}
		}
		switch (dataType) {
			case DATATYPE_DESC: {
				L.i(TAG, "processFrame3", "DATATYPE_DESC");
				if (descInitialized == false) {
					descInitialized = true;
				} else {
					Log.d(TAG, "Desc already init, pass.");
					break;
				}
				boolean infoInited = false;
				// Walks id/length pairs; a length of 255 carries no value bytes. A six-byte
				// VERSION item holds x, y, z of the firmware version then the protocol version
				// byte, so 1,2,3,6,... gives "1.2.3" and version 6.
				int off = offset + 4;
				while (dataLen >= 2) {
					int id = buff[off++] & 0xFF;
					int itemLen = buff[off++] & 0xFF;
					dataLen -= 2;
					if (itemLen != 255) {
						if (itemLen > dataLen) {
							continue;
						}

						off += itemLen;
						dataLen -= itemLen;
						// off already points past the item here, so its values are read back from
						// off minus itemLen onward.
						if (id == CapId.VERSION) {
							if (itemLen == 6) {
								version = buff[off - 3] & 0xFF;
								TransConst.setVersion(version);
								Log.d(TAG, "Version: " + version);
								if (touchHandler != null) {
									touchHandler.setVersion(version);
								}

								int x = buff[off - 6] & 0xFF;
								int y = buff[off - 5] & 0xFF;
								int z = buff[off - 4] & 0xFF;
								String ver = String.format("%d.%d.%d", x, y, z);
								L.i(TAG, "DATATYPE_DESC", "version=" + ver);
								device.setVersion(ver);
								infoInited = true;
							}
						} else if (id == CapId.MAC_ADDRESS) {
							// The address is only formatted as colon-separated hex and logged
							// beside the device's own address.
							if (itemLen == 6) {
								String s = String.format("%02X",
										buff[off - itemLen] & 0xFF);
								for (int i = 1; i < 6; i++) {
									s += String
											.format(":%02X", buff[off
													- itemLen + i] & 0xFF);
								}
								Log.d(TAG, "MAC: " + s + " = "
										+ device.getAddress());
							}
						} else if (id == 3) {
							if (itemLen > 0) {
								// The model name is decoded with the platform default charset.
								String model = new String(buff, off - itemLen, itemLen);
								device.setModel(model);
							}
						}
					}
				}

				// Device info is announced and saved only when a version item was read; a DESC
				// frame without one still counts as seen.
				if (infoInited) {
					sendMessage(handler
							.obtainMessage(HEARTBEAT_CONNING, device));
					device.save();
					Log.d(TAG, "Model: " + device.getModel()
							+ ", Firmware version: " + device.getVersion());
				}
				break;
			}

			// GDATA2, ADJUST and TPUP frames are copied and handled later on the handler thread.
			case DATATYPE_GDATA2: {
				L.i(TAG, "processFrame3", "DATATYPE_GDATA2");
				handler.post(new FrameTask(buff, offset, len));
				break;
			}

			case DATATYPE_ADJUST: {
				L.i(TAG, "processFrame3", "DATATYPE_ADJUST");
				handler.post(new FrameTask(buff, offset, len));
				break;
			}

			case DATATYPE_TPUP: {
				L.i(TAG, "processFrame3", "DATATYPE_TPUP");

				handler.post(new FrameTask(buff, offset, len));
				break;
			}

			case DATATYPE_HI:
			case DATATYPE_ACK: {
				// Heartbeat frames go to heartBeater synchronously on the reading thread while the
				// readBuf monitor is held.
				L.i(TAG, "processFrame3", "DATATYPE_HI||DATATYPE_ACK datatype=" + dataType);
				if (heartBeater != null) {
					heartBeater.onData3(buff, offset, len);
				}
				break;
			}

			case DATATYPE_ECHO:
			case DATATYPE_ECHOBACK: {
				// echoHandler gets the buffer reference itself; types with no case fall through
				// the switch and are dropped.
				L.i(TAG, "processFrame3", "DATATYPE_ECHO||DATATYPE_ECHOBACK datatype=" + dataType);
				if (echoHandler != null) {
					echoHandler.onData(buff);
				}
				break;
			}

			case DATATYPE_DEBUG: {
				L.i(TAG, "processFrame3", "DATATYPE_DEBUG");
				break;
			}
		}
	}

	/**
	 * Payload length is masked with 0xFE, rounding an odd length down, so 5 becomes 4. Items are
	 * id, length, value; the buffer is returned here, and true tells dispatchFrame not to return
	 * it again.
	 */
	private boolean handleAdjust(byte[] buff) {
		int length = buff[3] & 0xFE;

		if (length >= 2) {
			int off = HEAD_LEN;
			int end = HEAD_LEN + (buff[3] & 0xFE);

			while (off < end) {
				int item = buff[off++] & 0xFF;
				int ln = buff[off++] & 0xFF;
				handleAdjustItem(item, buff, off, ln);
				if (ln != 255) {
					off += ln;
				}
			}
		}

		bufferPool.add(buff);

		return true;
	}

	/**
	 * Volume and brightness bytes carry the device's maximum in the high nibble, and the whole
	 * byte is stored only when that nibble matches, so 0xF7 is accepted only when the maximum is
	 * 15. Other items are ignored.
	 */
	private void handleAdjustItem(int item, byte[] buff, int off, int len) {
		switch (item) {
			case ITEM_VOLUME: {
				int value = buff[off] & 0xFF;

				if (device.getMaxVolume() == ((value >> 4) & 0xF)) {
					device.setVolume(value);
					sendMessage(handler.obtainMessage(MSG_TYPE_VOLUME_CHANGED,
							device.getVolume(),
							device.getMaxVolume(), device));
					device.save();
				} else {
					Log.e(TAG, "invalid max vloume " + value);
				}
				break;
			}

			case ITEM_BRIGHTNESS: {
				int value = buff[off] & 0xFF;

				if (device.getMaxBrightness() == ((value >> 4) & 0xF)) {
					device.setBrightness(value);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_BRIGHTNESS_CHANGED, device
									.getBrightness(), device.getMaxBrightness(),
							device));
					device.save();
				} else {
					Log.e(TAG, "invalid max brightness " + value);
				}
				break;
			}
		}
	}

	/**
	 * Same layout as ADJUST, but item id 255 is filler skipped together with the byte after it.
	 * One UINFO_CHANGED message is sent if any item reported a change, and the device is saved
	 * after every frame.
	 */
	private boolean handleGData(byte[] buff) {
		int off = HEAD_LEN;
		int end = HEAD_LEN + (buff[3] & 0xFE);
		boolean uinfoChanged = false;
		while (off < end) {
			int item = buff[off++] & 0xFF;
			if (item == 255) {
				off++;
				continue;
			}

			int ln = buff[off++] & 0xFF;
			uinfoChanged |= handleGItem(item, buff, off, ln);
			if (ln != 255) {
				off += ln;
			}
		}
		if (uinfoChanged) {
			sendMessage(handler.obtainMessage(MSG_TYPE_UINFO_CHANGED, 0, 0,
					device));
		}

		device.save();
		bufferPool.add(buff);
		return true;
	}

	/**
	 * Returns true only for the CTLDEV, WIFIFREQ, TPCAST, battery, volume and brightness items;
	 * charging, earphone and screen send their own messages and return false.
	 */
	private boolean handleGItem(int item, byte[] buff, int off, int len) {
		switch (item) {
			case ITEM_CTLDEV: {
				int simpleValue = buff[off] & 0xFF;

				// A nonzero high nibble sets controls to 1 and posts a controller event; otherwise
				// controls 0 and an input-method event.
				if ((simpleValue & 0xF0) != 0) {
					//有遥控板或键鼠
					device.setControls(1);

					TransCoreMessage msg = new TransCoreMessage();
					msg.what = EV_CONTROLLER;
					EventBus.getDefault().post(msg);

				} else {
					device.setControls(0);

					TransCoreMessage msg = new TransCoreMessage();
					msg.what = EV_INPUT_METHOD;
					EventBus.getDefault().post(msg);
				}

				L.i(TAG, "onHandleGData", "ITEM_CTLDEV simlepValue=" + Integer.toBinaryString(simpleValue));
				return true;
			}
			case ITEM_ACTIVE: {
				int activeState = buff[off] & 0xFF;
				L.i(TAG, "onHandleGData", "ITEM_ACTIVE simlepValue=" + Integer.toBinaryString(activeState));
				return false;
			}
			case ITEM_MODE: {
				// Two value bytes: a state byte, only logged, and a mode byte posted as the event
				// argument.
				int activetypestatedata = buff[off++] & 0xFF;
				int activetypedata = buff[off] & 0xFF;

				L.i(TAG, "onHandleGData", "ITEM_MODE state=" + Integer.toBinaryString(activetypestatedata)
						+ " model=" + Integer.toBinaryString(activetypedata));

				TransCoreMessage msg = new TransCoreMessage();
				msg.what = EV_CONNECT_STATE;
				msg.args = activetypedata;
				EventBus.getDefault().post(msg);
				break;
			}
			case ITEM_WIFIFREQ: {
				// Big-endian 16-bit value, so bytes 0x09 0x6C give 2412.
				int freq = (buff[off++] & 0xFF) << 8
						| (buff[off] & 0xFF);
				L.i(TAG, "onHandleGData", "ITEM_WIFIFREQ freq=" + Integer.toBinaryString(freq));
				device.setChannel(freq);
				sendMessage(handler.obtainMessage(MSG_TYPE_TPCHANNEL_UPDATE,
						freq, 0, device));

				return true;
			}

			case TITEM_TPCAST: {
				int activeState = buff[off] & 0xFF;
				L.i(TAG, "onHandleGData", "TITEM_TPCAST simlepValue=" + Integer.toBinaryString(activeState));
				device.setTpcast(activeState == 1);
				sendMessage(handler.obtainMessage(
						MSG_TYPE_TIMPACT_UITEM_TPCAST, activeState, 0, device));
				return true;
			}

			case ITEM_BATTERY: {
				if (len != 255) {
					int batteryLevel = buff[off] & 0xFF;

					// Levels above 100 are clamped, so 127 is reported as 100.
					if (batteryLevel > 100) {
						Log.w(TAG, "invalid battery level " + batteryLevel);
						batteryLevel = 100;
					}

					Log.i(TAG, "Calvotia BatteryLevel " + Integer.toBinaryString(batteryLevel));

					device.setSupportBattery(true);
					device.setBatteryLevel(batteryLevel);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_BATTERY_STATE_CHANGED, batteryLevel,
							100, device));
				} else {
					Log.i(TAG, "Calvotia not support Battery.");
					device.setSupportBattery(false);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED,
							ITEM_BATTERY, -1, device));
				}

				return true;
			}

			case ITEM_VOLUME: {
				if (len != 255) {
					int volume = buff[off] & 0xFF;
					Log.i(TAG, "Calvotia Volume " + Integer.toBinaryString(volume));

					device.setSupportVolume(true);
					device.setVolume(volume);
				} else {
					Log.i(TAG, "Calvotia not support Volume.");
					device.setSupportVolume(false);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED,
							ITEM_VOLUME, -1, device));
				}

				return true;
			}

			case ITEM_BRIGHTNESS: {
				if (len != 255) {
					int brightness = buff[off] & 0xFF;
					Log.i(TAG, "Calvotia Brightness " + Integer.toBinaryString(brightness));

					device.setSupportBrightness(true);
					device.setBrightness(brightness);
				} else {
					Log.i(TAG, "Calvotia not support Brightness.");
					device.setSupportBrightness(false);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED,
							ITEM_BRIGHTNESS, -1, device));
				}
				return true;
			}

			case ITEM_CHARGING: {
				if (len != 255) {
					int charging = buff[off] & 0xFF;
					// Only 0 and 1 are valid; a change is announced, a repeat of the stored state
					// is not.
					if (charging != 0 && charging != 1) {
						Log.w(TAG, "invalid charger status " + charging);
						break;
					}
					Log.i(TAG, "Calvotia Charging " + Integer.toBinaryString(charging));

					if (device.isCharging() != (charging == 1)) {
						device.setSupportCharging(true);
						device.setCharging(charging == 1);
						sendMessage(handler.obtainMessage(
								MSG_TYPE_CHARGING_STATE_CHANGED, charging,
								0, device));
					}

				} else {
					Log.i(TAG, "Calvotia not support charging.");
					device.setSupportCharging(false);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED,
							ITEM_CHARGING, -1, device));
				}

				break;
			}

			case ITEM_EARPHONE: {
				if (len != 255) {
					int earphone = buff[off] & 0xFF;
					if (earphone != 0 && earphone != 1) {
						Log.w(TAG, "invalid earphone status " + earphone);
						break;
					}
					Log.i(TAG, "Calvotia Earphone " + Integer.toBinaryString(earphone));

					if (device.isEarphoneIn() != (earphone == 1)) {
						device.setEarphoneIn(earphone == 1);
						sendMessage(handler.obtainMessage(
								MSG_TYPE_EARPHONE_STATE_CHANGED, earphone,
								0, device));
					}

				} else {
					Log.i(TAG, "Calvotia not support earphone.");
					device.setSupportEarphone(false);
					sendMessage(handler.obtainMessage(
							MSG_TYPE_DEVICE_ITEM_NOT_SUPPORTED,
							ITEM_EARPHONE, -1, device));
				}

				break;
			}

			case ITEM_SCREEN:
				final int screenState = buff[off] & 0xFF;
				Log.i(TAG, "Calvotia SCREEN " + screenState);
				// State 0 ends any touch and reports screen off, 1 reports screen on, 3 sends a
				// look-at-screen message; other values are only logged.
				if (screenState == 0x00) {
					endTouch();
				}
				if (screenState == 0x00 || screenState == 0x01) {
					device.setScreenOn(screenState != 0x00);
					sendMessage(handler.obtainMessage(MSG_TYPE_DEVICE_SCREEN_STATE, 0, 0, device));
				} else if (screenState == 0x03) {
					sendMessage(handler.obtainMessage(MSG_TYPE_DEVICE_LOOK_AT_SCREEN, 0, 0, device));
				}
				break;
		}
		return false;
	}

	/**
	 * Runs on the handler thread through FrameTask. keep true means the handler already returned
	 * the buffer to the pool; frames of other types are returned here.
	 */
	private void dispatchFrame(byte[] buff) {
		int dataType = buff[2] & 0xFF;
		boolean keep = false;
		switch (dataType) {
			case DATATYPE_GDATA2: {
				keep = handleGData(buff);
				break;
			}

			case DATATYPE_ADJUST: {
				keep = handleAdjust(buff);
				break;
			}

			case DATATYPE_TPUP: {
				keep = handleTpup(buff);
				break;
			}
		}
		if (!keep) {
			bufferPool.add(buff);
		}
	}

	/**
	 * Screen-size items are only logged; mouse positions update a TransTouch3 touch handler; a
	 * block item with sub-id 2 records remoteState and, at DEV_RUNNING, posts a fresh handshake;
	 * key items launch activities.
	 */
	private boolean handleTpup(byte[] buff) {
		int off = HEAD_LEN;
		int end = HEAD_LEN + (buff[3] & 0xFE);
		while (off < end) {
			int item = buff[off++] & 0xFF;
			if (item == 255) {
				continue;
			}

			int ln = buff[off++] & 0xFF;
			if (item == UITEM_PSCR) {
				if (ln >= 4) {
					int displayWidth = ((buff[off] & 0xFF) << 8)
							| (buff[off + 1] & 0xFF);
					int displayHeigth = ((buff[off + 2] & 0xFF) << 8)
							| (buff[off + 3] & 0xFF);
					Log.d(TAG, "returned PSCR " + displayWidth + "x"
							+ displayHeigth);
				}
			} else if (item == UITEM_MSPT) {
				if (ln >= 4) {
					int mouseX = ((buff[off] & 0xFF) << 8)
							| (buff[off + 1] & 0xFF);
					int mouseY = ((buff[off + 2] & 0xFF) << 8)
							| (buff[off + 3] & 0xFF);
					Log.d(TAG, "returned MSPT " + mouseX + "x" + mouseY);
					if (touchHandler != null
							&& touchHandler instanceof TransTouch3) {
						((TransTouch3) touchHandler).updateMousePos(mouseX,
								mouseY);
					}
				}
			} else if (item == UITEM_BLK1) {
				if (ln >= 2) {
					if (buff[off] == 2) {
						remoteState = buff[off + 1] & 0xFF;
						Log.d(TAG, "TPDEV STATE " + remoteState);
						if (remoteState == DEV_RUNNING) {
							//激活
							postShake();
						}
					}
				}
			} else if (item == UITEM_STCT) {
				L.v(TAG, "onHandleTpup", "UITEM_STCT");
				if (ln >= 4) {
					int stRetId = ((buff[off] & 0xFF) << 8)
							| (buff[off + 1] & 0xFF);
					int stValId = ((buff[off + 2] & 0xFF) << 8)
							| (buff[off + 3] & 0xFF);
					Log.d(TAG, "returned STCT " + stRetId + "x" + stValId);
					// The key item carries a key code and a value, and value 0 is ignored.
					// Exceptions from starting an activity, such as no matching activity, are
					// printed and the item walk continues.
					if (handler != null) {
						if (stValId != 0) {
							try {
								switch (stRetId) {
									case KeyEvent.KEYCODE_POWER:
										try {
											L.v(TAG, "onHandleTpup", "KEYCODE_POWER");
											Intent intent = new Intent(
													Intent.ACTION_MAIN);
											intent.setClass(
													handler.getContext(),
													ScreenOff.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											handler.getContext().startActivity(
													intent);
										} catch (Exception e) {
											e.printStackTrace();
										}

										break;
									case KeyEvent.KEYCODE_HOME:
										L.v(TAG, "onHandleTpup", "KEYCODE_HOME");
										if (mHomeIntent != null) {
											L.v(TAG, "onHandleTpup", "KEYCODE_HOME startHomeActivity");
											handler.getContext().startActivity(mHomeIntent);
										} else {
											L.e(TAG, "onHandleTpup", "KEYCODE_HOME mHomeIntent=null");
										}
										break;
									case KeyEvent.KEYCODE_EXPLORER:
										L.v(TAG, "onHandleTpup", "KEYCODE_EXPLORER");
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_APP_BROWSER);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										handler.getContext().startActivity(
												intent);
										break;
									case KeyEvent.KEYCODE_ENVELOPE:
										L.v(TAG, "onHandleTpup", "KEYCODE_ENVELOPE");
										Intent intentEmail = new Intent(
												Intent.ACTION_MAIN);
										intentEmail.addCategory(Intent.CATEGORY_APP_EMAIL);
										intentEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										handler.getContext().startActivity(intentEmail);
										break;
									case KeyEvent.KEYCODE_SEARCH:
										L.v(TAG, "onHandleTpup", "KEYCODE_SEARCH");
										Intent intentSearch = new Intent(
												Intent.ACTION_WEB_SEARCH);
										intentSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										handler.getContext().startActivity(intentSearch);
										break;
									default:
										L.v(TAG, "onHandleTpup", "default code=" + stRetId);
										break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			if (ln > 0) {
				off += ln;
			}
		}
		bufferPool.add(buff);
		return true;
	}

	/**
	 * Called by dataRestartTask while a read is stalled. It steps past the byte at readOff and
	 * looks for another frame or text line. A complete frame, or a text line other than the
	 * disconnect line, consumes everything buffered; the disconnect line returns false; fewer than
	 * 6 bytes left returns true.
	 */
	private boolean scanInputBuffer() {
		// Measured before scanning, so the log shows all unparsed bytes at entry.
		int droplen = writeOff - readOff;
		if (writeOff > readOff) {
			readOff++;
		}
		while (true) {
			int remaining = writeOff - readOff;
			if (remaining < 6) {
				break;
			}

			if ((readBuf[readOff] == FLAG1)
					&& ((readBuf[readOff + 1] & 0xFF) == FLAG2)) {
				// A header whose full length is already buffered consumes all buffered data; an
				// incomplete one is passed over a byte at a time.
				if (remaining >= (readBuf[readOff + 3] & 0xFF) + 6) {
					Log.e(TAG, "parseInputStream3End frame found");
					readOff += remaining;
				} else {
					readOff++;
				}
			} else if (((readBuf[readOff] & 0xFF) == 65)
					&& ((readBuf[readOff + 1] & 0xFF) == 84)
					&& ((readBuf[readOff + 2] & 0xFF) == 45)) {
				// "AT-INDI 7,3,0\r" signals a disconnection
				if (remaining >= 14
						&& ((readBuf[readOff + 3] & 0xFF) == 73)
						&& ((readBuf[readOff + 4] & 0xFF) == 78)
						&& ((readBuf[readOff + 5] & 0xFF) == 68)
						&& ((readBuf[readOff + 6] & 0xFF) == 73)
						&& ((readBuf[readOff + 7] & 0xFF) == 32)
						&& ((readBuf[readOff + 8] & 0xFF) == 55)
						&& ((readBuf[readOff + 9] & 0xFF) == 44)
						&& ((readBuf[readOff + 10] & 0xFF) == 51)
						&& ((readBuf[readOff + 11] & 0xFF) == 44)
						&& ((readBuf[readOff + 12] & 0xFF) == 48)
						&& ((readBuf[readOff + 13] & 0xFF) == 13)) {
					readOff = writeOff;
					Log.i(TAG, "DISCONNECTION DETECTED");
					return false;
				}
				readOff = writeOff;
			} else {
				readOff++;
			}
		}

		Log.w(TAG, "DISCARD " + droplen);
		return true;
	}

	/**
	 * Expects readOff at a flag pair with at least 6 bytes buffered, and reads until the whole
	 * frame of payload length plus 6 is present, so length 3 needs 9 bytes with the checksum
	 * ninth. Returns false, consuming nothing, on an oversized length, a checksum mismatch, or a
	 * read that didn't end in READ state.
	 */
	private boolean parseFrame() throws IOException {
		L.i(TAG, "parseFrame3", "start");
		int droplen;
		int dataLen;
		int checksum;

		droplen = writeOff - readOff;
		dataLen = readBuf[readOff + 3] & 0xFF;
		if (dataLen <= MAX_DATALEN) {
			while (droplen < dataLen + 6) {
				fillInputStream();
				if (readState != READ_STATE_READ) {
					return false;
				}

				// Recomputed from both offsets because fillInputStream may have compacted the
				// buffer and moved readOff to 0.
				droplen = writeOff - readOff;
			}
		} else {
			Log.w(TAG, "DATA TOO LONG " + dataLen);
			return false;
		}
		checksum = computeCheckSum(readBuf, readOff, dataLen + 5);
		if (checksum == (readBuf[readOff + dataLen + 5] & 0xFF)) {
			// Processing and the readOff advance share one hold of the readBuf monitor, so
			// dataRestartTask and endTouch never see a half-consumed frame.
			synchronized (readBuf) {
				processFrame3(readBuf, readOff, dataLen + 6);
				readOff += dataLen + 6;
			}
		} else {
			Log.e(TAG, "parseFrame3 CHECKSUM ERROR");
			return false;
		}
		return true;
	}

	/**
	 * Does one step per call and returns false only after a disconnect. With at least 6 bytes at a
	 * flag pair it tries a frame; if that fails, or no flag pair is there, it resynchronises; with
	 * fewer bytes it reads more.
	 */
	private boolean parseInputStream() throws IOException {
		L.i(TAG, "parseInputStream3", "start");

		if (writeOff >= readOff + 6) {
			if ((readBuf[readOff] == FLAG1)
					&& ((readBuf[readOff + 1] & 0xFF) == FLAG2)) {
				if (parseFrame()) {
					return true;
				}

				if (readState == READ_STATE_DISCONNECT) {
					L.i(TAG, "parseInputStream3", "mDataRestart=" + readState);
					return false;
				}
			}
			// Skips at least one byte, then stops at the next FLAG1 byte or the first byte of the
			// disconnect text line; reaching writeOff first returns without counting a discard.
			int startOff = readOff;
			readOff++;
			while ((readBuf[readOff] != FLAG1)
					&& ((readBuf[readOff] & 0xFF) != 65)) {
				readOff++;
				if (readOff >= writeOff) {
					return true;
				}
			}
			int droplen = readOff - startOff;

			synchronized (lock) {
				discardRun += droplen;
				discardBytes += droplen;
				if (discardRun >= TransConst.MAX_DISCARDS) {
					discardBursts++;
					discardRun = 0;
				}
			}

			Log.w(TAG, "DISCARD " + droplen + " bytes");
		} else {
			fillInputStream();

			if (readState == READ_STATE_DISCONNECT) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 0 until a DESC frame supplies a version item.
	 */
	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setEchoHandler(DataHandler handler) {
		echoHandler = handler;

	}

	@Override
	public void setHeartBeater(DataHandler beater) {
		heartBeater = beater;
	}

	/**
	 * Reports an echo timeout to the handler as a device exception carrying the data-timeout error
	 * code.
	 */
	@Override
	public void reportException() {
		L.v(TAG, "reportException", "start");
		sendMessage(handler.obtainMessage(MSG_TYPE_DEVICE_EXCEPTION,
				TYPE_REV_ECHO_TIMEOUT, ERROR_DATA_TIMEOUT, device));
	}
}
