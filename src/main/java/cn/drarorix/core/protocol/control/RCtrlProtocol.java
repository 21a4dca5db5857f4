/*
 * Implements a framed remote-control link over a pair of streams. Outgoing frames get two header
 * bytes, a sequence byte and a ones'-complement checksum before being written. Incoming bytes are
 * buffered, resynchronised, checked and dispatched. A reader calls onStart, then readInputStream
 * repeatedly, then onStop. readFrame pulls bytes in through fillInputBuffer, parseFrame validates
 * a frame, processFrame checks its sequence number and posts data frames to the handler, where
 * parseResponse decodes tag-length-value items. Send buffers are taken from a shared pool queue
 * and returned to it after use, and the lock object guards the output stream, version and
 * counters.
 */
package cn.drarorix.core.protocol.control;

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

import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.base.DataHandler;
import cn.drarorix.core.lib.base.ScreenOff;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransTouch3;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.lib.utils.TransUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Remote control protocol implementation
 */
public class RCtrlProtocol implements IRCtrlTransProto {
	private static final String TAG = "RCtrlProtocol";
    /** Gates messages sent through the handler */
    private boolean enabled;
	/**
	 * Pool of reusable frame buffers shared with the caller; each method that polls a buffer adds
	 * it back once the frame has been sent or handled.
	 */
	private ConcurrentLinkedQueue<byte[]> bufferQueue;
	private final TransHandler handler;
	private final Display display;
	private final int screenWidth;
	private final int screenHeight;
	private int rotation;
	/**
	 * Last device state reported in a type-3 item of a response; 2 triggers a shake request.
	 */
	private int remoteState;
	private String remoteIp;
	private BroadcastReceiver receiver;
	private IRCtrlTransDevice device;
	/**
	 * Thread that constructed the protocol; write sends directly only when called on this thread.
	 */
	private final Thread ownerThread;
	private int version;
	private InputStream input;
	private OutputStream output;
	/**
	 * Guards output, version and the statistics counters, which are touched by the reader, the
	 * handler and the watchdog.
	 */
	private Object lock;
	/**
	 * Receive buffer of 4096 bytes; reads of at most 2048 bytes happen only while dataEnd is below
	 * 2048, so a read never overruns it. Its monitor also serialises readState and readPos changes
	 * with restartTask.
	 */
	private byte[] buffer;
	/**
	 * Unparsed data lies between readPos and dataEnd.
	 */
	private int readPos;
	private int dataEnd;
	/**
	 * 0 means a read is pending with the watchdog armed, 1 means the watchdog scanned and found no
	 * disconnect, 2 means a disconnect was detected, and 3 means the last read completed normally.
	 */
	private int readState;
	/**
	 * Running discard total that is reset to zero once it reaches MAX_DISCARDS; discardedBytes
	 * keeps the full total.
	 */
	private int discardCount;
	/**
	 * Sequence byte stamped into the next outgoing frame; it wraps from 255 to 0.
	 */
	private int sendSeq;
	/**
	 * Sequence expected on the next incoming frame; -1 after onStart means any sequence is
	 * accepted.
	 */
	private int expectedSeq;
	private DataHandler heartBeater;
	private DataHandler echoHandler;
	private TransTouchBase touchHandler;
	private int bytesReceived;
	private int discardedBytes;
	private int bytesSent;
	private int blocksReceived;
	private int longFrames;
	private int lostFrames;
	private int resentFrames;
	private int sendBlocks;
	private int sendFails;
	/**
	 * Watchdog posted 150 ms before each blocking read in fillInputBuffer and removed if the read
	 * returns in time.
	 */
	private Runnable restartTask;

	public RCtrlProtocol(TransHandler handler,
			ConcurrentLinkedQueue<byte[]> bufferQueue) {
        this.enabled = false;
        this.restartTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the handler while the reader may still be blocked in input.read.
                Log.w("RCtrlProtocol", "DATA DEALYED");
                synchronized (RCtrlProtocol.this.buffer) {
                    // Acts only while the read is still pending; if the read already finished,
                    // readState is 3 and nothing is done.
                    if (RCtrlProtocol.this.readState != 0) {
                        return;
                    }
                    // Touch end is signalled from a new thread; notifyTouchEnd takes the same
                    // buffer monitor, so it proceeds only after this block releases it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RCtrlProtocol.this.notifyTouchEnd();
                        }
                    }).start();
                    // True means the leftover bytes held no disconnect notice (state 1); false
                    // sets state 2, and the reader then discards its data and readFrame returns
                    // false.
                    if (RCtrlProtocol.this.scanInputStream()) {
                        RCtrlProtocol.this.readState = 1;
                        return;
                    }
                    RCtrlProtocol.this.readState = 2;
                }
                OutputStream out = null;
                synchronized (RCtrlProtocol.this.lock) {
                    if (RCtrlProtocol.this.output != null) {
                        out = RCtrlProtocol.this.output;
                    }
                }
                if (out != null) {
                    try {
                        // Writes zero bytes and flushes on the output stream, if one is set, once
                        // the receive state has been updated.
                        out.write(new byte[0], 0, 0);
                        out.flush();
                    } catch (IOException e) {
                        Log.e("RCtrlProtocol", "data restart runner", e);
                    }
                }
            }
        };
        this.handler = handler;
        this.display = ((DisplayManager) handler.getContext().getSystemService(
				Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        Point size = new Point();
        this.display.getRealSize(size);
        // Width always holds the shorter side and height the longer, so a 1920x1080 landscape size
        // is stored as 1080 by 1920.
        if (size.x < size.y) {
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            this.screenWidth = size.y;
            this.screenHeight = size.x;
        }
        this.remoteState = 0;
        this.receiver = null;
        this.device = null;
        this.ownerThread = Thread.currentThread();
        this.version = 0;
        this.input = null;
        this.output = null;
        this.lock = new Object();
        this.buffer = new byte[4096];
        this.readPos = 0;
        this.dataEnd = 0;
        this.readState = 0;
        this.bufferQueue = bufferQueue;
        this.sendSeq = 0;
        // Zeroes all counters; heartBeater and echoHandler are still null here, so only the local
        // counters change.
        this.clearStatistics();
        this.touchHandler = null;
        this.heartBeater = null;
        this.echoHandler = null;
	}

	@Override
	public void setTouchHandler(TransTouchBase touchHandler) {
		this.touchHandler = touchHandler;
	}

	@Override
	public void setDevice(IRCtrlTransDevice device) {
		this.device = device;
	}

	/**
	 * send mouse offset
	 */
	public void updateMouseView(int realWidth, int realHeight, int offset_x,
			int offset_y) {
		L.v(TAG, "updateMouseView", "start width=" + realWidth + " height="
				+ realHeight + " offset_x=" + offset_x + " offset_y="
				+ offset_y);
		// With an empty pool the update is dropped and only a warning is logged.
		byte[] sendBuffer = bufferQueue.poll();
		if (sendBuffer == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			// Payload is one item: tag 4, length 8, then four big-endian 16-bit values. A width of
			// 1080 becomes the bytes 0x04, 0x38.
			sendBuffer[2] = (byte) TransConst.DATATYPE_TPUP;
			// Data length 10 counts the tag byte, the length byte and 8 value bytes.
			sendBuffer[3] = (byte) 10;
			sendBuffer[4] = (byte) 4;
			sendBuffer[5] = (byte) 8;
			sendBuffer[6] = (byte) (realWidth >> 8);
			sendBuffer[7] = (byte) (realWidth);
			sendBuffer[8] = (byte) (realHeight >> 8);
			sendBuffer[9] = (byte) (realHeight);
			sendBuffer[10] = (byte) (offset_x >> 8);
			sendBuffer[11] = (byte) (offset_x);
			sendBuffer[12] = (byte) (offset_y >> 8);
			sendBuffer[13] = (byte) (offset_y);
			sendFrame(sendBuffer);
		}
	}

	private void sendRotation(int rotation) {
		byte[] sendBuffer = bufferQueue.poll();
		if (sendBuffer == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			sendBuffer[2] = (byte) TransConst.DATATYPE_TPUP;
			// Data length 3 covers a single item: tag 2, length 1, then the rotation byte.
			sendBuffer[3] = (byte) 3;
			sendBuffer[4] = (byte) 2;
			sendBuffer[5] = (byte) 1;
			sendBuffer[6] = (byte) rotation;
			sendFrame(sendBuffer);
		}
	}

	private void sendIpAddress(String ip) {
		L.v(TAG, "connectMinitouch", "ipstr=" + ip);
		byte[] sendBuffer = bufferQueue.poll();
		if (sendBuffer == null) {
			Log.w(TAG, "fail to get send buffer");
		} else {
			// Records the rotation that is sent, so the configuration receiver in onStart reports
			// only later changes.
			this.rotation = this.display.getRotation();
			byte[] bs = ip.getBytes();
			// Items take 2+4 bytes for the size, 2+1 for rotation, and 2 plus the address length
			// plus 1 for the address item. For an 11-byte address this gives 11 + 11 + 1 = 23.
			int dataLen = 11 + bs.length + 1;
			sendBuffer[2] = (byte) TransConst.DATATYPE_TPUP;
			// The length is stored in one byte, so only its low 8 bits are kept.
			sendBuffer[3] = (byte) dataLen;
			sendBuffer[4] = (byte) 1;
			sendBuffer[5] = (byte) 4;
			sendBuffer[6] = (byte) (this.screenWidth >> 8);
			sendBuffer[7] = (byte) this.screenWidth;
			sendBuffer[8] = (byte) (this.screenHeight >> 8);
			sendBuffer[9] = (byte) this.screenHeight;
			sendBuffer[10] = (byte) 2;
			sendBuffer[11] = (byte) 1;
			sendBuffer[12] = (byte) this.rotation;
			sendBuffer[13] = (byte) 3;
			sendBuffer[14] = (byte) (bs.length + 1);
			// The address item starts with byte 1, and the address bytes follow it from index 16.
			sendBuffer[15] = (byte) 1;
			System.arraycopy(bs, 0, sendBuffer, 16, bs.length);
			sendFrame(sendBuffer);
		}
	}

	public void setRemoteIp(String ip) {
		this.remoteIp = ip;
	}

	public int getRemoteState() {
		return this.remoteState;
	}

	@Override
	public void onStart(InputStream input, OutputStream output,
			byte[] inputBuffer, int bytesInBuffer) throws IOException {
        // Resets per-connection state. Leftover bytes already read by the caller become the start
        // of the receive buffer, and at most 4096 of them fit.
        this.remoteState = 0;
        L.i(TAG, "onStart", "address=" + this.device.getAddress());
        this.readPos = 0;
        if (inputBuffer == null || bytesInBuffer <= 0) {
            this.dataEnd = 0;
        } else {
            System.arraycopy(inputBuffer, 0, this.buffer, 0, bytesInBuffer);
            this.dataEnd = bytesInBuffer;
            L.i(TAG, "onStart",
                    "DATA R " + TransUtils.byteToHexString(this.buffer, this.readPos, this.dataEnd));
        }
        synchronized (this.lock) {
            this.output = output;
            this.version = 0;
        }
        // Enabling before sendIpAddress lets handler messages flow as soon as responses arrive.
        this.enabled = true;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rotation is sent only when the display rotation differs from the last value
                // recorded.
                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    int value = RCtrlProtocol.this.display.getRotation();
                    if (value != RCtrlProtocol.this.rotation) {
                        RCtrlProtocol.this.rotation = value;
                        RCtrlProtocol.this.sendRotation(value);
                    }
                }
            }
        };
        this.handler.getContext().registerReceiver(this.receiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        // The first frame of a session carries the screen size, rotation and remoteIp, so
        // setRemoteIp must be called before onStart.
        sendIpAddress(this.remoteIp);
        this.expectedSeq = -1;
        this.input = input;
        // The input is checked only after the receiver is registered and the first frame is sent,
        // so onStop is still needed to unregister after this exception.
        if (this.input == null) {
            throw new IOException("input stream null");
        }
    }

    private void notifyTouchEnd() {
        Log.i("RCtrlProtocol", "ENDTOUCH");
        synchronized (this.buffer) {
            if (this.touchHandler != null) {
                // A null buffer with zero length is passed to the touch handler.
                this.touchHandler.onData3(null, 0, 0);
            }
        }
    }

	@Override
	public void onStop() {
        // Undoes onStart: disables messages, unregisters the rotation receiver and clears the
        // output under the lock so senders see null and count a send failure.
        this.enabled = false;
        if (this.receiver != null) {
            this.handler.getContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        synchronized (this.lock) {
            this.output = null;
            this.version = 0;
        }
        notifyTouchEnd();
        if (this.touchHandler != null) {
            // Clears the touch handler's flags after the touch-end call.
            this.touchHandler.setFlags(0);
        }
        this.input = null;
        this.readPos = 0;
        this.dataEnd = 0;
	}

	@Override
	public boolean readInputStream() throws IOException {
		// Returns false once a disconnect has been detected; every other outcome returns true.
		return readFrame();
	}

	@Override
	public void write(byte[] buf) {
		L.i(TAG, "write", "buf=" + TransUtils.byteToHexString(buf, 0, buf.length));
		// Calls on the owner thread send immediately, and calls from any other thread are posted
		// to the handler. In both cases buf is added back to the pool afterwards, so the caller
		// must not reuse it.
		if (this.ownerThread == Thread.currentThread()) {
			sendFrame(buf);
		} else {
			postSendFrame(buf);
		}
	}

    private void scheduleShake() {
        this.handler.post(new ShakeTask());
    }

    private void sendShake() {
        // Builds a frame with no payload: header, type GDATA2, length 0, sequence, and a checksum
        // over the first five bytes, six bytes in all.
        byte[] buffer = this.bufferQueue.poll();
        if (buffer == null) {
            Log.w("RCtrlProtocol", "fail to get send buffer");
            return;
        }
        buffer[0] = (byte) TransConst.BYTE_HEAD_0;
        buffer[1] = (byte) TransConst.BYTE_HEAD_1;
        buffer[2] = (byte) TransConst.DATATYPE_GDATA2;
        buffer[3] = (byte) 0;
        buffer[4] = (byte) this.sendSeq;
        buffer[5] = (byte) computeCheckSum(buffer, 0, 5);
        this.sendSeq++;
        if (this.sendSeq > 255) {
            this.sendSeq = 0;
        }
        Log.w("RCtrlProtocol", "sendShake V6 request DESC");
        OutputStream output = null;
        // Copies the output reference under the lock and writes outside it, so onStop can clear it
        // concurrently without holding the lock during I/O.
        synchronized (this.lock) {
            if (this.output != null) {
                output = this.output;
            }
        }
        if (output != null) {
            try {
                output.write(buffer, 0, 6);
                output.flush();
                L.i("RCtrlProtocol", "sendShake", "address=" + this.device.getAddress());
                L.i("RCtrlProtocol", "sendShake",
                        "DATA W " + TransUtils.byteToHexString(buffer, 0, 6));
                synchronized (this.lock) {
                    this.bytesSent += 6;
                    this.sendBlocks++;
                }
            } catch (IOException e) {
                synchronized (this.lock) {
                    this.sendFails++;
                }
                Log.e("RCtrlProtocol", "write output fail", e);
            }
        } else {
            synchronized (this.lock) {
                this.sendFails++;
            }
            Log.e("RCtrlProtocol", "write null output");
        }
        // The buffer returns to the pool whether or not the write succeeded.
        this.bufferQueue.add(buffer);
    }
	
	private void sendFrame(byte[] sendBuffer) {
		// Byte 3 holds the payload length, and the frame adds the header, a sequence byte and a
		// checksum.
		int dataLen = (sendBuffer[3] & 0xff);
		int frameLen = TransConst.HEAD_LEN + dataLen + 2;
		// An oversized frame is returned to the pool without using a sequence number.
		if (frameLen > TransConst.MAX_LEN) {
			Log.w(TAG, "send buffer too large");
			this.bufferQueue.add(sendBuffer);
		} else {
			sendBuffer[0] = (byte) TransConst.BYTE_HEAD_0;
			sendBuffer[1] = (byte) TransConst.BYTE_HEAD_1;
			sendBuffer[frameLen - 2] = (byte) sendSeq;
			// The checksum covers every byte before it, including the sequence byte just written.
			int checkSum = computeCheckSum(sendBuffer, 0, frameLen - 1);
			sendBuffer[frameLen - 1] = (byte) checkSum;
			sendSeq += 1;
			if (sendSeq > 255) {
				sendSeq = 0;
			}
			OutputStream output = null;
			synchronized (lock) {
				if (this.output != null) {
					output = this.output;
				}
			}
			if (output != null) {
				try {
					output.write(sendBuffer, 0, frameLen);
					output.flush();
					L.i(TAG, "sendShake",
							"DATA W "
									+ TransUtils.byteToHexString(sendBuffer, 0,
											frameLen));
					synchronized (lock) {
						bytesSent += frameLen;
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
			bufferQueue.add(sendBuffer);
		}
	}

	private void postSendFrame(byte[] sendBuffer) {
		// If the handler refuses the task, the buffer goes straight back to the pool and the
		// failure is counted.
		if (handler.post(new SendTask(sendBuffer)) == false) {
			synchronized (lock) {
				sendFails += 1;
			}
			bufferQueue.add(sendBuffer);
			Log.e(TAG, "post buffer fail");
		}
	}

	private void handleFrame(byte[] buf) {
		L.i(TAG,"onHandleData", "start buf="+TransUtils.byteToHexString(buf, 0, TransConst.HEAD_LEN + (buf[3] & 0xff) + 2));

		// Only TPUP frames are decoded; every other type just returns its buffer to the pool.
		switch (buf[2] & 0xff) {
		case TransConst.DATATYPE_TPUP:
			// parseResponse always adds the buffer back itself and returns true, so this branch's
			// add runs only if that changes.
			if (parseResponse(buf) == false){
				bufferQueue.add(buf);
			}
			break;
		default:
			bufferQueue.add(buf);
			break;
		}
	}

	@Override
	public Queue<byte[]> getBufferQueue() {
		return bufferQueue;
	}

	@Override
	public int getVersion() {
		synchronized (lock) {
			return version;
		}
	}

	@Override
	public String getStatistics() {
        StringBuilder sb = new StringBuilder("VER(" + version + ") SEND/RECV Statistics:\n");
        synchronized (this.lock) {
            sb.append("bytes(r/s) " + this.bytesReceived + "/" + this.bytesSent + "\n");
            if (this.discardedBytes <= 0) {
                sb.append("    no discards\n");
            } else {
                sb.append("    discard " + this.discardedBytes + "\n");
            }
            sb.append("blocks(r/s) " + this.blocksReceived + "/" + this.sendBlocks + "\n");
            // Error detail lines appear only for nonzero counters; otherwise a single no-errors
            // line is written.
            if (this.longFrames <= 0 && this.lostFrames <= 0 && this.resentFrames <= 0 && this.sendFails <= 0) {
                sb.append("    no errors\n");
            } else {
                if (this.longFrames > 0) {
                    sb.append("    long " + this.longFrames + "\n");
                }
                if (this.lostFrames > 0) {
                    sb.append("    lost " + this.lostFrames + "\n");
                }
                if (this.resentFrames > 0) {
                    sb.append("    resend " + this.resentFrames + "\n");
                }
                if (this.sendFails > 0) {
                    sb.append("    send fails " + this.sendFails + "\n");
                }
            }
        }
        if (this.heartBeater != null) {
            sb.append(this.heartBeater.getStatistics());
        }
        if (this.echoHandler != null) {
            sb.append(this.echoHandler.getStatistics());
        }
        return sb.toString();
	}

	@Override
	public void clearStatistics() {
        this.discardCount = 0;
        this.bytesReceived = 0;
        this.discardedBytes = 0;
        this.bytesSent = 0;
        this.blocksReceived = 0;
        this.longFrames = 0;
        this.lostFrames = 0;
        this.resentFrames = 0;
        this.sendBlocks = 0;
        this.sendFails = 0;
        if (this.heartBeater != null) {
            this.heartBeater.clearStatistics();
        }
        if (this.echoHandler != null) {
            this.echoHandler.clearStatistics();
        }
	}

	/**
	 * Sums the bytes as unsigned values, folds carries back into the low byte, and returns the
	 * inverted byte. For example, 0xFF + 0x02 = 0x101 folds to 0x01 + 0x01 = 0x02, and inverting
	 * gives 0xFD.
	 */
	public static final int computeCheckSum(byte[] data, int start, int length) {
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum += data[start + i] & 0xff;
        }
        while (checksum >> 8 != 0) {
            checksum = (checksum & 255) + (checksum >> 8);
        }
        return (~checksum) & 255;
	}

	/**
	 * Called with readPos on a header. Returns true after one valid frame has been consumed. It
	 * returns false for an oversized length, a checksum mismatch, or a read that did not end in
	 * state 3, and in each case readPos stays on the header.
	 */
	private boolean parseFrame() throws IOException {
		int numberOfBytes = dataEnd - readPos;
		int dataLen = buffer[readPos + 3] & 0xff;
		if (dataLen > TransConst.MAX_DATALEN) {
			Log.w(TAG, "DATA TOO LONG " + dataLen);
			return false;
		} else {
			while (true) {
				numberOfBytes = dataEnd - readPos;
				// A frame is the payload plus six bytes: two header bytes, type, length, sequence
				// and checksum.
				int frameLen = dataLen + 6;
				if (numberOfBytes >= frameLen) {
					break;
				}
				// Blocks for more input; the watchdog may run during this call and change
				// readState.
				fillInputBuffer();
				if (readState != 3) {
					return false;
				}
			}
			int checksum = computeCheckSum(buffer, readPos, dataLen + 5);
			if (checksum == (buffer[readPos + dataLen + 5] & 0xff)) {
				// The monitor keeps the watchdog from scanning while readPos is being advanced
				// past this frame.
				synchronized (buffer) {
					processFrame(buffer, readPos, dataLen + 6);
					readPos += dataLen + 6;
				}
				return true;
			} else {
				Log.e(TAG, "parseFrame3 CHECKSUM ERROR");
				return false;
			}
		}
	}

	private void processFrame(byte[] buf, int offset, int length) {
		int dataLen = length - 6;
		L.i(TAG, "processFrame3", "start data=" + TransUtils.byteToHexString(buf, 0, dataLen));
		synchronized (lock) {
			blocksReceived += 1;
			if (dataLen > TransConst.MAX_DATALEN) {
				longFrames += 1;
				Log.w(TAG, "DATA TOO LONG");
				return;
			}
		}
		int dataType = buf[offset + 2] & 0xff;
		int seq = buf[offset + length - 2] & 0xff;
		int delta = seq - expectedSeq;
		// Equal sequences advance normally. A forward gap under 127, or a wrapped gap, counts the
		// skipped frames as lost. For example, if 250 is expected and 2 arrives, the delta is
		// -248, so 8 frames are lost. Any other delta, such as 9 arriving when 10 is expected, is
		// treated as a resend and dropped.
		if (delta == 0 || expectedSeq == -1) {
			expectedSeq = seq + 1;
			if (expectedSeq > 255) {
				expectedSeq = 0;
			}
		} else if (delta > 0 && delta < 127 || delta < -127) {
			if (delta < 0) {
				delta += 256;
			}
			synchronized (lock) {
				lostFrames += delta;
			}
			Log.w(TAG, "WARN DATA LOST " + delta + " frames after "
					+ expectedSeq);
			expectedSeq = seq + 1;
			if (expectedSeq > 255) {
				expectedSeq = 0;
			}
		} else {
			synchronized (lock) {
				resentFrames += 1;
			}
			Log.w(TAG, "WARN DATA RESEND " + seq);
			return;
		}
		switch (dataType) {
		case TransConst.DATATYPE_TPUP:
			L.v(TAG, "processFrame3", "DATATYPE_TPUP");
			// The frame is copied into a pooled buffer before posting, because the receive buffer
			// is reused and compacted by later reads.
			handler.post(new FrameTask(buf, offset, length));
			break;
		default:
			break;
		}
	}

	private void fillInputBuffer() throws IOException {
		int numberOfBytesRead = 0;

		// When everything has been consumed, the buffer is rewound and a read is done without
		// arming the watchdog.
		if (readPos == dataEnd) {
			readPos = 0;
			dataEnd = 0;
			readState = 3;
			int n = this.input.read(buffer, dataEnd, 2048);
			if (n < 0) {
				throw new IOException("inputstream read return <0");
			} else {
				dataEnd += n;
				synchronized (this.lock) {
					bytesReceived += n;
				}
				return;
			}
		}
		readState = 0;
		// Once data reaches the upper half, unread bytes are moved to the front. If 2048 or more
		// bytes are still unread after the move, the frame cannot fit and an exception is thrown.
		if (dataEnd >= 2048) {
			dataEnd -= readPos;

			System.arraycopy(buffer, readPos, buffer, 0, dataEnd);

			readPos = 0;
			Log.i(TAG, "BUFFER COPY " + dataEnd);
			if (dataEnd >= 2048) {
				readState = 3;
				throw new IOException("read buffer full");
			}
		}
		// Arms the watchdog before the blocking read; if the read is still pending 150 ms later,
		// restartTask scans the buffered bytes.
		handler.postDelayed(restartTask, 150L);
		try {
			int count = input.read(buffer, dataEnd, 2048);
			if (count < 0)
				throw new IOException("inputstream read return <0");
			numberOfBytesRead = count;

			synchronized (lock) {
				bytesReceived += numberOfBytesRead;
			}
		} finally {
			synchronized (buffer) {
				dataEnd += numberOfBytesRead;
				// State 0 means the read beat the watchdog. State 1 keeps the data, with readPos
				// where the scan left it. State 2 discards all buffered data.
				if (readState == 0) {
					readState = 3;
					handler.removeCallbacks(restartTask);
				} else if (readState != 1) {
					Log.w(TAG, "DISCARD DISCONNECT " + (dataEnd - readPos));
					readPos = dataEnd;
				}
			}
		}
	}

	private boolean parseResponse(byte[] buf) {
        int i = TransConst.HEAD_LEN;
        // Masking with 254 clears the low bit, so an odd payload length is rounded down to even.
        int max = TransConst.HEAD_LEN + (buf[3] & 254);
        while (true) {
            int pos = i;
            if (pos >= max) {
                break;
            }
            i = pos + 1;
            int opCode = buf[pos] & 255;
            // A 255 byte is a one-byte filler with no length byte.
            if (opCode == 255) {
                continue;
            } else {
                pos = i + 1;
                int dataLen = buf[i] & 255;
                if (opCode == TransConst.UITEM_MSPT) {
                    if (dataLen >= 4) {
                        int mouseX = ((buf[pos] & 255) << 8) | (buf[pos + 1] & 255);
                        int mouseY = ((buf[pos + 2] & 255) << 8) | (buf[pos + 3] & 255);
                        Log.d("RCtrlProtocol", "returned MSPT " + mouseX + "x" + mouseY);
                        if (this.touchHandler != null && (this.touchHandler instanceof TransTouch3)) {
                            ((TransTouch3) this.touchHandler).updateMousePos(mouseX, mouseY);
                        }
                    }
                } else if (opCode == TransConst.UITEM_PSCR) {
                    if (dataLen >= 4) {
                        Log.d("RCtrlProtocol",
                                "returned PSCR " + (((buf[pos] & 255) << 8) | (buf[pos + 1] & 255)) + "x" + (((buf[pos + 2] & 255) << 8) | (buf[pos + 3] & 255)));
                    }
                } else if (opCode == 3) {
                    if (dataLen >= 2) {
                        // A type-3 item whose first value byte is 2 carries the remote state in
                        // its second byte.
                        if (buf[pos] == (byte) 2) {
                            this.remoteState = buf[pos + 1] & 255;
                            Log.d("RCtrlProtocol", "TPDEV STATE " + this.remoteState);
                            if (this.remoteState == 2) {
                                scheduleShake();
                            }
                        }
                    }
                } else if (opCode == TransConst.UITEM_STCT) {
                    if (dataLen >= 4) {
                        int stctCode = ((buf[pos] & 255) << 8) | (buf[pos + 1] & 255);
                        int stctData = ((buf[pos + 2] & 255) << 8) | (buf[pos + 3] & 255);
                        Log.d("RCtrlProtocol", "returned STCT " + stctCode + "x" + stctData);
                        // A key code is acted on only when its data value is nonzero; unknown
                        // codes are just logged.
                        if (!(this.handler == null || stctData == 0)) {
                            switch (stctCode) {
                                case KeyEvent.KEYCODE_HOME:
                                    L.v(TAG, "onHandleTpup", "KEYCODE_HOME");
                                    sendMessage(this.handler.obtainMessage(TransHandler.MESSAGE_PAD_HOME));
                                    break;
                                case KeyEvent.KEYCODE_POWER:
                                    L.v(TAG, "onHandleTpup", "KEYCODE_POWER");
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        // The screen-off activity is started from the handler's
                                        // context.
                                        intent.setClass(this.handler.getContext(), ScreenOff.class);
                                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                                        // from a non-activity context.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        this.handler.getContext().startActivity(intent);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                case KeyEvent.KEYCODE_EXPLORER:
                                    L.v(TAG, "onHandleTpup", "KEYCODE_EXPLORER");
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_APP_BROWSER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        this.handler.getContext().startActivity(intent);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                case KeyEvent.KEYCODE_ENVELOPE:
                                    L.v(TAG, "onHandleTpup", "KEYCODE_ENVELOPE");
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        this.handler.getContext().startActivity(intent);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                case KeyEvent.KEYCODE_SEARCH:
                                    L.v(TAG, "onHandleTpup", "KEYCODE_SEARCH");
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        this.handler.getContext().startActivity(intent);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                default:
                                    L.v(TAG, "onHandleTpup", "default code=" + stctCode);
                                    break;
                            }
                        }
                    }
                } else if (opCode == 4) {
                    if (dataLen >= 4) {
                        int ret_x = ((buf[pos] & 255) << 8) | (buf[pos + 1] & 255);
                        int ret_y = ((buf[pos + 2] & 255) << 8) | (buf[pos + 3] & 255);
                    } else if (this.touchHandler != null && (this.touchHandler instanceof TransTouch3)) {
                        ((TransTouch3) this.touchHandler).requestMouseView(this);
                    }
                } else if (opCode == 8 && dataLen >= 2) {
                    int maxContacts = ((buf[pos] & 255) << 8) | (buf[pos + 1] & 255);
                }
                // Moves past the item's value bytes; a zero length leaves the position just after
                // the length byte.
                if (dataLen > 0) {
                    i = pos + dataLen;
                } else {
                    i = pos;
                }
            }
        }
        // Returns the buffer to the pool and reports it as handled.
        bufferQueue.add(buf);
        return true;
	}

    private boolean scanInputStream() {
        int numberRead;
        // Counts the buffered bytes for the log line only; the current byte is skipped because the
        // reader was already on it.
        int availableData = this.dataEnd - this.readPos;
        if (this.dataEnd > this.readPos) {
            this.readPos++;
        }
        for (numberRead = this.dataEnd - this.readPos; numberRead >= 6; numberRead = this.dataEnd - this.readPos) {
            if (this.buffer[this.readPos] == (byte) TransConst.BYTE_HEAD_0 && (this.buffer[this.readPos + 1] & 255) == TransConst.BYTE_HEAD_1) {
                // An incomplete frame at a header is stepped over one byte at a time. A complete
                // one ends the scan by jumping to dataEnd.
                if (numberRead < (this.buffer[this.readPos + 3] & 255) + 6) {
                    this.readPos++;
                } else {
                    Log.e("RCtrlProtocol", "parseInputStream3End frame found");
                    this.readPos += numberRead;
                }
            } else if ((this.buffer[this.readPos] & 255) == 65 && (this.buffer[this.readPos + 1] & 255) == 84 && (this.buffer[this.readPos + 2] & 255) == 45) {
                // "AT-INDI 7,3,0\r" signals a disconnection
                if (numberRead < 14 || ((this.buffer[this.readPos + 3] & 255) != 73 || (this.buffer[this.readPos + 4] & 255) != 78 || (this.buffer[this.readPos + 5] & 255) != 68 || (this.buffer[this.readPos + 6] & 255) != 73 || (this.buffer[this.readPos + 7] & 255) != 32 || (this.buffer[this.readPos + 8] & 255) != 55 || (this.buffer[this.readPos + 9] & 255) != 44 || (this.buffer[this.readPos + 10] & 255) != 51 || (this.buffer[this.readPos + 11] & 255) != 44 || (this.buffer[this.readPos + 12] & 255) != 48 || (this.buffer[this.readPos + 13] & 255) != 13)) {
                    // Any other text starting with these three bytes, or too short to compare,
                    // discards the rest of the buffer.
                    this.readPos = this.dataEnd;
                } else {
                    this.readPos = this.dataEnd;
                    Log.i("RCtrlProtocol", "DISCONNECTION DETECTED");
                    return false;
                }
            } else {
                this.readPos++;
            }
        }
        Log.w("RCtrlProtocol", "DISCARD " + availableData);
        return true;
    }

	private boolean readFrame() throws IOException {
		int startPos;

		// With fewer than six bytes buffered, more are read first; the result is false only when
		// the watchdog detected a disconnect during that read.
		if (dataEnd < readPos + 6) {
			fillInputBuffer();
			return readState != 2;
		}
		if (buffer[readPos] == (byte) TransConst.BYTE_HEAD_0 && (buffer[readPos + 1] & 0xff) == TransConst.BYTE_HEAD_1) {
			if (parseFrame() == true) {
				return true;
			}
			if (readState == 2) {
				return false;
			}
		}

		// skip ahead to the next possible frame start
		startPos = readPos++;
		do {
			// Stops at the next byte that could start a frame or the disconnect text, leaving it
			// for the next call.
			if (buffer[readPos] == (byte) TransConst.BYTE_HEAD_0 || (buffer[readPos] & 0xff) == 65) {
				int discarded = readPos - startPos;
				synchronized (lock) {
					discardCount += discarded;
					discardedBytes += discarded;
					if (discardCount >= TransConst.MAX_DISCARDS) {
						discardCount = 0;
					}
				}
				Log.w(TAG, "DISCARD " + discarded + " bytes");
				return true;
			}
			readPos++;
		} while (readPos < dataEnd);
		return true;
	}
	
	@Override
	public void setEchoHandler(DataHandler echoHandler) {
		this.echoHandler = echoHandler;
	}

	@Override
	public void setHeartBeater(DataHandler heartBeater) {
		this.heartBeater = heartBeater;
	}

	@Override
	public void reportException() {
		L.e(TAG, "reportException", "start");
		// Posts a state-change event carrying the device; it is dropped while the protocol is
		// disabled.
		sendMessage(handler.obtainMessage(TransServer.EVENT_STATE_CHANGED, 4, 15,device));
	}

	private class FrameTask implements Runnable {
		private byte[] frameBuffer;

        public FrameTask(byte[] data, int offset, int length) {
            // With an empty pool the frame is dropped, and run does nothing.
            this.frameBuffer = RCtrlProtocol.this.bufferQueue.poll();
            if (this.frameBuffer == null) {
                Log.w(RCtrlProtocol.TAG, "no buffers");
            } else {
                System.arraycopy(data, offset, this.frameBuffer, 0, length);
            }
        }

        public void run() {
            if (this.frameBuffer != null) {
                RCtrlProtocol.this.handleFrame(this.frameBuffer);
            }
        }
	}

	private class SendTask implements Runnable {
		private byte[] sendBuffer;

        public SendTask(byte[] buf) {
            this.sendBuffer = buf;
        }

        public void run() {
            RCtrlProtocol.this.sendFrame(this.sendBuffer);
        }
	}

    private class ShakeTask implements Runnable {
        private ShakeTask() {
        }

        public void run() {
            RCtrlProtocol.this.sendShake();
        }
    }
	/**
	 * Messages are delivered only between onStart and onStop.
	 */
	private void sendMessage(Message msg) {
		if (enabled) {
			handler.sendMessage(msg);
		}
	}
}
