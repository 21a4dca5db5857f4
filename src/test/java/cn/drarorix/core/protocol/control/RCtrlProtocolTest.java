package cn.drarorix.core.protocol.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;

import cn.drarorix.core.api.TransManager;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.store.DeviceDBHelper;
import cn.drarorix.core.protocol.projection.P2pProtocolTest;
import cn.drarorix.core.protocol.projection.P2pProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/** The frame rules of the remote-control link to the local agent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCtrlProtocolTest {

	@Test
	public void agentStateAndHomeKeyAreFollowed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TransManager transManager = new TransManager(app);
		Intent home = new Intent("com.example.HOME").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		transManager.setSideBarHomeIntent(home);
		transManager.registerDeviceEventListener();

		TransManagerService manager = new TransManagerService(app);
		TransHandler handler = new TransHandler(manager, null);
		WifiP2pDevice peer = new WifiP2pDevice();
		peer.deviceAddress = "02:00:00:00:00:01";
		RCtrlProtocol protocol = new RCtrlProtocol(handler, TransManagerService.mBufs);
		DeviceDBHelper db = new DeviceDBHelper(app, new Properties());
		protocol.setDevice(new RCtrlTransDevice(app, db, peer, ""));
		protocol.setRemoteIp("10.0.0.2");

		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(frame(0, 3, 2, 2, 2));        // agent running: the phone asks for the descriptor
		in.write(frame(1, 7, 4, 0, 3, 0, 1));  // HOME pressed on the device
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		protocol.onStart(new ByteArrayInputStream(in.toByteArray()), sent, null, 0);
		try {
			while (protocol.readInputStream()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (IOException endOfInput) {
			// all frames read
		}
		shadowOf(Looper.getMainLooper()).idle();

		byte[] out = sent.toByteArray();
		// First the phone's address entry (after its screen size and rotation entries) ...
		assertEquals(0x60, out[2]);
		assertEquals("10.0.0.2", new String(out, 16, out[3] - 12));
		// ... then the shake: an empty general-data frame.
		int shake = out[3] + 6;
		assertArrayEquals(new byte[] { 0x7e, (byte) 0xfe, 0x10, 0, 1 }, Arrays.copyOfRange(out, shake, shake + 5));
		assertEquals(home.getAction(), shadowOf(app).getNextStartedActivity().getAction());
		transManager.unregisterDeviceEventListener();
		// an open database left behind ends the process under the app's StrictMode
		db.close();
		P2pProtocolTest.closeDatabaseOf(manager);
	}

	private static byte[] frame(int seq, int... data) {
		byte[] f = new byte[data.length + 6];
		f[0] = 0x7e;
		f[1] = (byte) 0xfe;
		f[2] = 0x60;
		f[3] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			f[4 + i] = (byte) data[i];
		}
		f[f.length - 2] = (byte) seq;
		f[f.length - 1] = (byte) P2pProtocol.computeCheckSum(f, 0, f.length - 1);
		return f;
	}

}
