/*
 * Defines a link to a device. A TransHandler receives the link's messages, connect takes the
 * TransTouchBase that parses incoming data, and the link reports its state, protocol and current
 * device.
 */
package cn.drarorix.core.lib.base;

import cn.drarorix.core.protocol.ITransProto;
import cn.drarorix.core.protocol.control.IRCtrlTransDevice;

public interface TransLink {

    /**
     * 设置处理消息的Handler
     */
    void setHandler(TransHandler handler);
    TransHandler getHandler();

    /***
     * 连接链接
     * @param touchBase 处理解析数据的类
     */
    void connect(TransTouchBase touchBase);

    /***
     * 断开链接
     */
    void disconnect();

    /***
     * 获得当前连接的状态
     */
    int getState();

    /***
     * 处理通讯数据的协议
     */
    ITransProto getProtocol();

    /***
     * 设置当前连接的设备
     */
    void setDevice(IRCtrlTransDevice device);
}
