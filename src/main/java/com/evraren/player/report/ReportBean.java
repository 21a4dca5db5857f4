/*
 * Holds one play-session report: minute-stamped start and end strings, two counters, a Base64
 * functions string and a creation time in milliseconds, matching one row of the report table.
 * writeExternal writes each field as an object in declaration order, boxing the primitives, and
 * readExternal reads them back in that same order.
 */
package com.evraren.player.report;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ReportBean implements Externalizable {

	/**
	 * Externalizable streams still carry and check serialVersionUID, so changing it breaks reading
	 * streams written earlier.
	 */
	private static final long serialVersionUID = 2571413L;
	private String starttime;
	private String endtime;
	private int localplay;
	private int aironeplay;
	private String functions;
	private long createtime;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getLocalplay() {
		return localplay;
	}

	public void setLocalplay(int localplay) {
		this.localplay = localplay;
	}

	public int getAironeplay() {
		return aironeplay;
	}

	public void setAironeplay(int aironeplay) {
		this.aironeplay = aironeplay;
	}

	public String getFunctions() {
		return functions;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	@Override
	public String toString() {
		return "ReportBean [starttime=" + starttime + ", endtime=" + endtime
				+ ", localplay=" + localplay + ", aironeplay=" + aironeplay
				+ ", functions=" + functions + ", createtime=" + createtime
				+ "]";
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		starttime = (String) input.readObject();
		endtime = (String) input.readObject();
		// These casts match the boxed Integer and Long objects that writeObject stored in
		// writeExternal.
		localplay = (Integer) input.readObject();
		aironeplay = (Integer) input.readObject();
		functions = (String) input.readObject();
		createtime = (Long) input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(starttime);
		output.writeObject(endtime);
		output.writeObject(localplay);
		output.writeObject(aironeplay);
		output.writeObject(functions);
		output.writeObject(createtime);
	}
}
