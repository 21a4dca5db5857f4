package dlna;

/**
 * Stand-in for the DLNA SDK's listener of renderers appearing on and leaving the LAN.
 */
public interface CDLNAPlayerListener {
	void deviceAdded(String deviceDesc);

	void deviceRemoved(String deviceDesc);
}
