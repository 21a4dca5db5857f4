/*
 * Runs a heartbeat exchange over an ITransProto. A Timer sends a type-10 frame taken from the
 * protocol's shared buffer queue. One tick later it checks for an answer; if none came, it counts
 * a timeout, reports an exception and resends. Frames arriving through onData, onData2 or onData3
 * feed the other side: a type-10 frame from the peer is answered with a type-11 frame, and any
 * type-10 or type-11 frame marks the peer as alive. The counters and the reply flag are shared
 * between the timer thread and the receive path under one lock. Call start to begin and stop to
 * end the timer.
 */
package cn.drarorix.core.lib.base;

import android.util.Log;

import cn.drarorix.core.protocol.ITransProto;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳包的发送、应答与统计
 */
public class HeartBeater implements DataHandler {
    private final ITransProto proto;
    private final Queue<byte[]> bufferQueue;
    private final Object lock;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * This is the tick position in a seven-step cycle: 0 sends, 1 checks the reply, and 2 to 6 are
     * idle. Only start and the timer thread change it.
     */
    private int beatState; // 0 <= beatState <= 6
    /**
     * The flag is cleared by each send and set by any incoming type-10 or type-11 frame; it is
     * read at state 1.
     */
    private boolean replyReceived;
    /**
     * calvotiaCount counts heartbeats received from the peer; phoneCount counts replies received
     * to our own heartbeats.
     */
    private int calvotiaCount, phoneCount;
    /**
     * calvotiaSentCount counts replies written back, phoneSentCount counts our heartbeats written,
     * and timeoutCount counts state-1 checks that found no reply.
     */
    private int calvotiaSentCount, phoneSentCount, timeoutCount;

    public HeartBeater(ITransProto proto) {
        this.proto = proto;
        // Outgoing frames are polled from this queue, so when it is empty a send or a reply is
        // skipped.
        bufferQueue = this.proto.getBufferQueue();
        lock = new Object();
        timer = null;
        timerTask = null;
        beatState = 0;
        clearStatistics();
    }

    /**
     * 开始心跳检测，定时器延迟1.5秒启动，每3秒执行一次
     */
    public void start() {
        // Stopping first means repeated calls to start never leave two timers running.
        stop();
        Log.d("HeartBeater", "start heart beater");
        beatState = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (beatState == 0) {
                    // 先发送心跳包
                    sendHeartbeat();
                } else if (beatState == 1) {
                    // 下一周期判断是否收到心跳回复
                    boolean needResend;
                    synchronized (lock) {
                        needResend = !replyReceived;
                        if (needResend)
                            timeoutCount++;
                    }
                    if (needResend) {
                        // 未收到回复，报告异常并立即重发
                        proto.reportException();
                        sendHeartbeat();
                        beatState = 0;
                    }
                }

                // When replies arrive, ticks go 0, 1, 2…6 and then wrap, so a heartbeat goes out
                // every 7 ticks: at 1.5 s, 22.5 s, 43.5 s. On a timeout, beatState is set to 0 and
                // then incremented to 1, so the next tick checks again and the heartbeat repeats
                // every 3 s until a reply comes.
                beatState++;
                if (beatState > 6)
                    beatState = 0;
            }
        };
        timer.schedule(timerTask, 1500, 3000);
    }

    /**
     * 停止心跳检测
     */
    public void stop() {
        if (timer != null) {
            Log.d("HeartBeater", "stop heart beater");
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onData3(byte[] buffer, int offset, int length) {
        // The frame type is the third byte of the given window.
        int type = buffer[offset + 2] & 0xFF;
        if (type == 10) {
            synchronized (lock) {
                calvotiaCount++;
                replyReceived = true;
            }

            // TransPad的心跳包，将类型改为应答(11)后发回
            byte[] buffer0 = bufferQueue.poll();
            if (buffer0 == null) {
                Log.w("HeartBeater", "no buffers");
            } else {
                buffer0[2] = 11;
                buffer0[3] = (byte) TransConst.HEAD_LEN;
                proto.write(buffer0);
                synchronized (lock) {
                    calvotiaSentCount++;
                }
            }
        } else if (type == 11) {
            synchronized (lock) {
                phoneCount++;
                replyReceived = true;
            }
        }
    }

    @Override
    public boolean onData2(byte[] buffer, int offset, int length) {
        // Every frame passed here is reported as private, whatever its type.
        onData3(buffer, offset, length);
        return true;
    }

    @Override
    public boolean onData(byte[] buffer) {
        int type = buffer[2] & 0xFF;
        if (type == 10) {
            synchronized (lock) {
                calvotiaCount++;
                replyReceived = true;
            }

            // TransPad的心跳包，将类型改为应答(11)后发回
            buffer[2] = 11;
            buffer[3] = (byte) TransConst.HEAD_LEN;
            proto.write(buffer);
            synchronized (lock) {
                calvotiaSentCount++;
            }
            return true;
        } else if (type == 11) {
            synchronized (lock) {
                phoneCount++;
                replyReceived = true;
            }
        }

        // Type-11 replies and all other types return false, so they still go up.
        return false;
    }

    @Override
    public boolean onData1(byte[] buffer) {
        return false;
    }

    @Override
    public String getStatistics() {
        StringBuilder sb = new StringBuilder("HEART BEAT:\n");
        synchronized (lock) {
            // CalvoTia shows received/answered; Phone shows sent/replies received.
            sb.append("CalvoTia: " + calvotiaCount + "/" + calvotiaSentCount + "\n")
                    .append("Phone: " + phoneSentCount + "/" + phoneCount + "\n")
                    .append("Timeout: " + timeoutCount + "\n");
        }
        return sb.toString();
    }

    @Override
    public void clearStatistics() {
        synchronized (lock) {
            calvotiaCount = phoneCount = 0;
            phoneSentCount = calvotiaSentCount = timeoutCount = 0;
        }
    }

    private void sendHeartbeat() {
        synchronized (lock) {
            // The flag is cleared before the write so that a reply arriving right after it is not
            // erased. If no buffer is available, the flag stays false and the next state-1 tick
            // counts a timeout.
            replyReceived = false;
        }
        byte[] buffer0 = bufferQueue.poll();
        if (buffer0 != null) {
            buffer0[2] = 10;
            buffer0[3] = 0;
            proto.write(buffer0);
            synchronized (lock) {
                phoneSentCount++;
            }
        } else {
            Log.e("HeartBeater", "buffer full");
        }
    }
}
