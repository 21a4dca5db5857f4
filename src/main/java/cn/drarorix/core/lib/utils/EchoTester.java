/*
 * Answers echo requests and scores echo responses against the echoes it has pending. Packets
 * arrive through onData3, which copies them into a buffer from TransManagerService.mBufs, or
 * directly through onData. Command 78 is rewritten to 79 and written back through proto, while 79
 * goes to checkEcho. pendingEchoes also serves as the lock for the running flag and the counters.
 * setProto must come before any packet, since both paths use proto or its buffer queue.
 */
package cn.drarorix.core.lib.utils;

import android.os.SystemClock;
import android.util.Log;

import cn.drarorix.core.lib.base.DataHandler;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.protocol.ITransProto;
import cn.drarorix.core.protocol.control.IRCtrlTransDevice;
import cn.drarorix.core.protocol.projection.IP2pTransDevice;

import java.util.ArrayList;
import java.util.Queue;
import java.util.Random;

public class EchoTester implements DataHandler {
	
	private int interval;
	private int sentCount = 0;
	private int checkCount = 0;
	private int okCount = 0;
	private int errorCount = 0;
	private int totalTime = 0;
	private int maxTime = 0;
	/**
	 * Starts high so that the first echo timed under 10000 ms replaces it.
	 */
	private int minTime = 10000;
	/**
	 * Echoes awaiting a response; their buffers go back to bufferQueue on a match, on a loss or in
	 * finalize.
	 */
	private ArrayList<SentEcho> pendingEchoes = new ArrayList<SentEcho>();
	private boolean running = false;
	private Random random = new Random();
	private int sequence = 0;
	
	private Queue<byte[]> bufferQueue;
	private ITransProto proto;
	private IP2pTransDevice p2pDevice = null;
	private IRCtrlTransDevice rctrlDevice = null;
	
	public void setProto(ITransProto proto) {
		this.proto = proto;
		// bufferQueue is the protocol's buffer queue, which checkEcho and finalize return buffers
		// to.
		bufferQueue = proto.getBufferQueue();
	}
	
	public void setDevice(IP2pTransDevice pd) {
		this.p2pDevice = pd;
	}
	
	public void setDevice(IRCtrlTransDevice rd) {
		this.rctrlDevice = rd;
	}

	public void startP2p(int interval) {
	}

	public void startRCtrl(int interval) {
	}

	public void stop() {
		synchronized (pendingEchoes) {
			running = false;
		}		
	}
	

	@Override
	public void onData3(byte[] packet, int head, int pl) {
		byte[] b = TransManagerService.mBufs.poll();
		if (b == null) {
			Log.w("EchoTester", "no buffers");
			return;
		}
		
		// Copies pl bytes starting at head into the front of the buffer. If onData does not
		// consume the packet, the buffer goes back to mBufs; otherwise it is not returned here.
		System.arraycopy(packet, head, b, 0, pl);
		if (!onData(b)) {
			TransManagerService.mBufs.add(b);
		}

	}

	@Override
	public boolean onData2(byte[] packet, int head, int pl) {
		return false;
	}
	
	@Override
	public boolean onData(byte[] packet) {
		boolean ret = false;
		// Byte 2 holds the command and byte 3 the payload length; the payload starts at
		// TransConst.HEAD_LEN.
		int command = packet[2] & 0xff;
		if (command == 78) {
			// echo request: answer it with an echo response
			packet[2] = (byte) 79;
			proto.write(packet);
			ret = true;
		} else if (command == 79) {
			ret = checkEcho(packet, SystemClock.elapsedRealtime());
		}
		
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		// Returns every pending buffer to bufferQueue before the object is collected.
		synchronized (pendingEchoes) {
			running = false;
			for (SentEcho se : pendingEchoes) {
				bufferQueue.add(se.buffer);
			}
			pendingEchoes.clear();
		}
		super.finalize();
	}
	
	public boolean isRunning() {
		synchronized (pendingEchoes) {
			return running;
		}
	}

	@Override
	public String getStatistics() {
		String ret;
		synchronized (pendingEchoes) {
			if (sentCount > 0) {
				if (okCount > 0) {
					// The average is totalTime over okCount, rounded: 250 ms over 3 echoes gives
					// 83. Block size is the header plus 20 payload bytes.
					ret = "ECHO BLOCK SIZE = " + (TransConst.HEAD_LEN + 20) + " INTERVAL = " + interval + "\n" +
					"Sent echo blocks: " + sentCount + "\n" +
					"Received okay echos: " + okCount + "\n" +
					"Received error echos: " + errorCount + "\n" +
					"ECHO TIME\n" + 
					"\tAVG: " + Math.round(((float)totalTime)/((float)okCount)) + "\n" +
					"MAX: " + maxTime + "\n" +
					"MIN: " + minTime;
				} else {
					ret = "ECHO BLOCK SIZE = " + (TransConst.HEAD_LEN + 20) + " INTERVAL = " + interval + "\n" +
					"Sent echo blocks: " + sentCount + "\n" +
					"Received okay echos: " + okCount + "\n" +
					"Received error echos: " + errorCount + "\n" +
					"NO ECHO TIME DATA\n";
				}
			} else {
				ret = "ECHO BLOCK SIZE = " + (TransConst.HEAD_LEN + 20) + "\n" + 
				"Echo not tested";
			}
		}
		return ret;
	}

	@Override
	public boolean onData1(byte[] packet) {
		return false;
	}
	
	@Override
	public void clearStatistics() {
	}

	private boolean checkEcho(byte[] packet, long recvTime) {
		boolean ret = true;
		int len = packet[3] & 0xff;
		// The first payload byte serves as a wrapping sequence id.
		int recvId = packet[TransConst.HEAD_LEN] & 0xff;
		SentEcho[] emptyArray = new SentEcho[0];
		synchronized (pendingEchoes) {
			checkCount++;
			// Scans a snapshot so that entries can be removed from the live list mid-loop; i
			// tracks se's index in the snapshot.
			SentEcho[] pending = pendingEchoes.toArray(emptyArray);
			int i = 0;
			for (SentEcho se : pending) {
				int sentId = se.buffer[TransConst.HEAD_LEN] & 0xff;
				// Ids wrap at 256. A diff of 1 to 126, or below -127 (for example recvId 2 and
				// sentId 250), means this pending echo is older than the received one, so it is
				// counted as lost. Any other diff means it is newer and ends the scan.
				int diff = recvId - sentId;
				if (diff == 0) {
					int sentLen = se.buffer[3] & 0xff;
					if (sentLen == len) {
						int j;
						// Compares all len payload bytes, including the id byte; j reaches len
						// only if every byte matches.
						for (j=0; j<len; j++) {
							if (se.buffer[TransConst.HEAD_LEN+j] != packet[TransConst.HEAD_LEN+j]) {
								break;
							}
						}
						if (j == len) {
							// Round trip in elapsedRealtime milliseconds: sent at 1000 and
							// received at 1035 gives 35, which is added to totalTime and checked
							// against max and min.
							int time = (int) (recvTime - se.sentTime);
							okCount++;
							totalTime += time;
							if (time > maxTime) maxTime = time;
							if (time < minTime) minTime = time;
						} else {
							errorCount++;
							Log.e("EchoTester", "ECHOERR: " + TransUtils.byteToHexString(packet, 0, len+TransConst.HEAD_LEN));
						}
					} else {
						errorCount++;
						Log.e("EchoTester", "ECHOERR: " + TransUtils.byteToHexString(packet, 0, len+TransConst.HEAD_LEN));
					}					
					pendingEchoes.remove(pending[i]);
					bufferQueue.add(pending[i].buffer);
					break;
				} else if (( diff > 0 && diff < 127) || diff < -127) {
					// an older echo was skipped: count it as lost
					errorCount++;
					Log.e("EchoTester", "ECHOERR: " + TransUtils.byteToHexString(packet, 0, len+TransConst.HEAD_LEN));
					pendingEchoes.remove(pending[i]);
					bufferQueue.add(pending[i].buffer);
				} else {
					break;
				}
				i++;
			}
		}
		// The response buffer always goes to bufferQueue and the method always returns true, so
		// onData3 never puts it back into mBufs.
		bufferQueue.add(packet);
		return ret;
	}
	
	private class SentEcho {
		byte[] buffer;
		long sentTime;
	}

}
