/*
 * Public fields of one playback record; every numeric field starts at 0 and toString prints all of
 * them.
 */
package com.evraren.player.bean;

public class RecordData {
	public long videoid;
	public long cid;
	public long ccid;
	public int type;
	public long clid;
	public long tp;
	public long secs=0;
	public long updatetime=0;
	public int ifp=0;
	@Override
	public String toString() {
		return "RecordData [videoid=" + videoid + ", cid=" + cid + ", ccid="
				+ ccid + ", type=" + type + ", clid=" + clid + ", tp=" + tp
				+ ", secs=" + secs + ", updatetime=" + updatetime + ", ifp="
				+ ifp + "]";
	}
	
}
