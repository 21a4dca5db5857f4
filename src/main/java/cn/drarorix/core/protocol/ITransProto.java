/*
 * Contract for the protocol that runs over one link. onStart receives the connection's input and
 * output streams together with a working buffer and its length. readInputStream and write cover
 * incoming and outgoing bytes, and getBufferQueue exposes a queue of byte arrays. Echo, heartbeat
 * and touch handlers are injected by setters, and statistics can be read and reset.
 */
package cn.drarorix.core.protocol;

import cn.drarorix.core.lib.base.DataHandler;
import cn.drarorix.core.lib.base.TransTouchBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;

public interface ITransProto {

    public int getVersion();
    public void write(byte buffer[]);
    public void onStart(InputStream reader, OutputStream writer, byte buffer[], int bufferLength) throws IOException;

    public boolean readInputStream() throws IOException;
    public void setEchoHandler(DataHandler echoHandler);
    public void setHeartBeater(DataHandler heartBeater);

    public Queue<byte[]> getBufferQueue();

    public void onStop();

    public void setTouchHandler(TransTouchBase touchHandler);

    public String getStatistics();
    public void clearStatistics();
    public void reportException();
}
