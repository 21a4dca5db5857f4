/*
 * Runs the TCP side of one remote control device as a state machine with 0 off, 1 disconnecting, 3
 * connecting, 4 connected and 5 verified. connect() either schedules a connect or, from an active
 * state, marks a reconnect and tears the link down first. The scheduled runnable arms a 5 second
 * timeout and starts ConnectThread. That thread opens a socket to port 9999, moves to 4 and at
 * once to 5, then pumps readInputStream until it stops. Every change passes through changeState,
 * which posts EventBus messages on reaching 5 or 0, cancels pending runnables and restarts a
 * connect when a reconnect is pending.
 */
package cn.drarorix.core.protocol.control;

import android.os.SystemClock;
import android.util.Log;

import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransLink;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.base.TransTouchBase;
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

public class RCtrlTransLink implements TransLink {
    private final InetAddress address;
    protected RCtrlProtocol mRCtrlProtocol;
    protected IRCtrlTransDevice mRemote;
    // 0 off, 1 disconnecting, 2 listen, 3 connecting, 4 connected, 5 verified
    private int state;
    /**
     * Error saved by stopWithError; the next state change consumes it and resets it to 0 while a
     * handler is set.
     */
    private int pendingError;
    private long lastStateChange;
    /**
     * Set when connect finds an active link; once the state reaches 0 it triggers scheduleConnect
     * instead of releasing the touch handler.
     */
    private boolean reconnecting;
    private boolean disconnecting;

    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Thread thread;
    protected TransHandler mHandler;
    protected TransTouchBase mTouch;

    public RCtrlTransLink(InetAddress address) {
        this.address = address;
        inputStream = null;
        state = 0;
        pendingError = 0;
        lastStateChange = SystemClock.uptimeMillis();
        reconnecting = false;
        disconnecting = false;

    }

    @Override
    public void setDevice(IRCtrlTransDevice device) {
        mRemote = device;
    }

    @Override
    public void setHandler(TransHandler handler) {
        mHandler = handler;
        // Each call builds a fresh protocol, so a device must read getProtocol only after this.
        mRCtrlProtocol = new RCtrlProtocol(mHandler, TransManagerService.mBufs);
    }

    @Override
    public TransHandler getHandler() {
        return mHandler;
    }

    @Override
    public ITransProto getProtocol() {
        return mRCtrlProtocol;
    }

    @Override
    public void connect(TransTouchBase touch) {
        // Ignored without a device and a handler, and while the link is connecting, connected or
        // verified (state 3 or above).
        if (mRemote != null && mHandler != null) {
            L.i("RCtrlTransLink", "connect", "address=" + mRemote.getAddress());

            if (state < 3) {
                mTouch = touch;

                if (mTouch != null) {
                    mTouch.setDevice(mRemote);
                }

                mRCtrlProtocol.setTouchHandler(mTouch);
                mRCtrlProtocol.setDevice(mRemote);

                // From state 1 or 2 the link is stopped first, and reconnecting makes changeState
                // schedule the connect once the state reaches 0.
                if (state != 0) {
                    reconnecting = true;
                    requestDisconnect();
                } else {
                    scheduleConnect();
                }
            }
        }
    }

    @Override
    public synchronized int getState() {
        return state;
    }

    protected synchronized void onConnectDevice() {
        thread = new ConnectThread();
        thread.start();
    }
    public void sendKey(int keyCode){
        byte[] cmd = mRCtrlProtocol.getBufferQueue().poll();
        // Data type 96 with a payload length of 4: 0x09, 2, then the key code big-endian, so
        // 0x0104 gives 0x01, 0x04; only the low 16 bits are sent.
        cmd[2] = 96;
        cmd[3] = 4;
        cmd[TransConst.HEAD_LEN] = (byte)0x09;
        cmd[TransConst.HEAD_LEN + 1] = 2;
        cmd[TransConst.HEAD_LEN + 2] = (byte)(keyCode>>8);
        cmd[TransConst.HEAD_LEN + 3] = (byte)(keyCode&0xff);
        mRCtrlProtocol.write(cmd);
    }
    protected synchronized void onVerifyDevice() {
        verified();
    }


    /**
     * Returns false after closing a live socket, so the caller moves to 1 and waits for the reader
     * thread to report the loss; true means nothing was open and the link can go straight to 0.
     */
    protected synchronized boolean onStopDevice() {
        boolean done;

        if (socket != null) {
            done = false;

            try {
                socket.shutdownInput();
            } catch (IOException e) {
            }

            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;

        } else {
            done = true;
        }

        return done;
    }


    protected final synchronized void connectionFailed() {
        changeState(0, TransServer.ERROR_CONNECTION_FAILED);
    }

    protected final synchronized void connectionLost() {
        changeState(0, TransServer.ERROR_CONNECTION_LOST);
    }

    protected final synchronized void connectionException() {
        changeState(0, TransServer.ERROR_CONNECTION_EXCEPTION);
    }

    protected final synchronized void connected() {
        changeState(4, 0);
    }

    protected final synchronized void verified() {
        L.i("RCtrlTransLink", "verified", "start");

        changeState(5, 0);
    }

    private synchronized void changeState(int state, int error) {
        if (this.state != state) {
            Log.d("RCtrlTransLink", mRemote.getAddress() + " StateChanged " + this.state + "->" + state + " Error: " + error);
            this.state = state;

            // A final drop that is not part of a reconnect detaches the touch handler from both
            // device and protocol.
            if (state == 0 && !reconnecting && mTouch != null) {
                mTouch.setDevice(null);
                mRCtrlProtocol.setTouchHandler(null);
                mTouch = null;
            }

            if (mHandler != null) {
                if (pendingError != 0) {
                    error = pendingError;
                    pendingError = 0;
                }

                switch (this.state) {
                case 5:
                    TransCoreMessage tm = new TransCoreMessage();
                    tm.what = TransCoreMessage.DEVICE_CONTROL_CONNECTED;
                    EventBus.getDefault().post(tm);
                    break;

                case 0:
                    TransCoreMessage transCoreMessage = new TransCoreMessage();
                    transCoreMessage.what = TransCoreMessage.DEVICE_CONTROL_DIS_CONNECTED;
                    EventBus.getDefault().post(transCoreMessage);
                    break;
                }
            }

            // Stopping or verifying cancels the queued connect, verify and timeout runnables,
            // which also disarms the 5 second timeout.
            if (state <= 1 || state == 5) {
                mHandler.removeCallbacks(connectRunnable);
                mHandler.removeCallbacks(verifyRunnable);
                mHandler.removeCallbacks(timeoutRunnable);
            }

            // Only a drop to 0 resets lastStateChange, so the spacing in scheduleConnect is
            // measured from the last disconnect.
            if (state == 0) {
                lastStateChange = SystemClock.uptimeMillis();
                disconnecting = false;

                if (reconnecting) {
                    reconnecting = false;
                    scheduleConnect();
                }
            } else if (state == 4) {
                // Reaching 4 verifies at once, so the state moves on to 5 within this same call.
                onVerifyDevice();
            }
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
            checkConnectTimeout();
        }
    };

    private void scheduleConnect() {
        int delay;

        changeState(3, 0);
        // keep at least one second between the last state change and a new connect
        delay = (int) (1000 - (SystemClock.uptimeMillis() - lastStateChange));

        // Example: a drop 300 ms ago gives 700 ms; one 990 ms ago gives 10, which is below 20 and
        // so becomes 0; a negative result also becomes 0.
        if (delay < 20) {
            delay = 0;
        } else if (delay > 1000) {
            delay = 1000;
        }

        // If the handler refuses the post, the link falls back to 0 with a system error.
        if (!mHandler.postDelayed(connectRunnable, delay)) {
            changeState(0, TransServer.ERROR_SYSTEM_ERROR);
        }
    }

    private synchronized void startConnectThread() {
        // The timeout is armed before the thread starts; reaching 5 removes it, and otherwise
        // checkConnectTimeout stops a link still below 4.
        if (mHandler.postDelayed(timeoutRunnable, 5000L)) {
            onConnectDevice();
        } else {
            changeState(0, TransServer.ERROR_SYSTEM_ERROR);
        }
    }

    private synchronized void checkConnectTimeout() {
        if (state < 4) {
            stopWithError(TransServer.ERROR_CONNECTION_TIMEOUT);
        }
    }

    private synchronized void requestDisconnect() {
        disconnecting = true;
        // The disconnected message is posted even when the link was already at 0 or 1 and
        // stopWithError changed nothing.
        stopWithError(0);
        TransCoreMessage tm = new TransCoreMessage();
        tm.what = TransCoreMessage.DEVICE_CONTROL_DIS_CONNECTED;
        EventBus.getDefault().post(tm);
    }

    private void stopWithError(int error) {
        // Acts only from states 2 to 5; the state is checked again after closing the socket, so
        // one already at 0 or 1 is left alone.
        if (state > 1) {
            int state;

            pendingError = error;
            state = onStopDevice() ? 0 : 1;

            if (this.state > 1) {
                changeState(state, error);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        disconnect();
        super.finalize();
    }

    @Override
    public synchronized void disconnect() {
        Log.d("RCtrlTransLink", "Disconnect");
        // Clearing reconnecting first keeps changeState from scheduling a new connect after the
        // drop.
        reconnecting = false;
        requestDisconnect();
    }

    private class ConnectThread extends Thread {

        @Override
        public void run() {
            try {

                if (address == null) {
                    throw new SocketException("null address");
                }

                socket = new Socket();
                // Blocks this thread until the connect finishes or throws, while the 5 second
                // timeout runs separately on the handler.
                socket.connect(new InetSocketAddress(address, 9999));

                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();

                mRCtrlProtocol.setRemoteIp(address.getHostAddress());
                // Moves to 4 and then to 5 before the protocol starts reading.
                connected();
                setPriority(MAX_PRIORITY);
                mRCtrlProtocol.onStart(inputStream, outputStream, null, 0);

                // Keeps reading until readInputStream returns false or throws.
                if (mRCtrlProtocol.readInputStream()) {
                    while (mRCtrlProtocol.readInputStream()) {

                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Always runs: it stops the protocol, closes any socket and reports the loss,
                // which ends at state 0 and may start a reconnect.
                mRCtrlProtocol.onStop();
                onStopDevice();
                connectionLost();
                thread = null;
            }
        }
    }
}
