/*
 * Protocol contract that also binds the P2P device it serves.
 */
package cn.drarorix.core.protocol.projection;

import cn.drarorix.core.protocol.ITransProto;

public interface IP2pTransProto extends ITransProto {
	public void setDevice(IP2pTransDevice device);
}
