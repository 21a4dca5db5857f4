package jcifstv;

/**
 * Stand-in for the LAN share SDK's (jcifstv) listener of hosts found on the LAN.
 */
public interface RemoteMachineListener {
	void deviceAdded(String device);

	void deviceRemoved(String device);

	void ErrorMessage(String device);

	void deviceScanOver();
}
