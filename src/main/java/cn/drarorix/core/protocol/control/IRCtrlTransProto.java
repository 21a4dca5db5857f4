/*
 * Narrows ITransProto for remote control links by adding setDevice, which tells the protocol which
 * IRCtrlTransDevice it serves; every other member re-declares an inherited one. In the shown code,
 * callers hand it streams through onStart and pump readInputStream until it returns false. They
 * write buffers taken from getBufferQueue and call onStop at the end.
 */
package cn.drarorix.core.protocol.control;

import cn.drarorix.core.lib.base.DataHandler;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.protocol.ITransProto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;

public interface IRCtrlTransProto extends ITransProto {
    public void setDevice(IRCtrlTransDevice device);
    @Override
    public void setTouchHandler(TransTouchBase handler);

    @Override
    public void clearStatistics();

    @Override
    public Queue<byte[]> getBufferQueue();

    @Override
    public String getStatistics();

    @Override
    public int getVersion();

    @Override
    public void onStart(InputStream inputStream, OutputStream outputStream, byte[] data, int length) throws IOException;

    @Override
    public void onStop();

    @Override
    public boolean readInputStream() throws IOException;

    @Override
    public void reportException();

    @Override
    public void setEchoHandler(DataHandler handler);

    @Override
    public void setHeartBeater(DataHandler handler);

    @Override
    public void write(byte[] data);
}
