package cn.drarorix.core.protocol.projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.base.ScreenOff;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.store.DeviceDBHelper;
import cn.drarorix.core.lib.store.SharedPreferenceModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/** The frame rules of the projection link: framing, checksum, sequence and the items it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class P2pProtocolTest {

	private Application app;
	private P2pTransDevice device;
	private DeviceDBHelper db;
	private TransManagerService manager;
	private P2pProtocol protocol;
	private final List<String> events = new ArrayList<String>();
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferenceModule.init(app);
		manager = new TransManagerService(app);
		TransHandler handler = new TransHandler(manager, new TransServer.TransEventListener() {
			public void onTransEvent(int event, int arg1, int arg2, Object obj) {
				events.add(event + ":" + arg1 + ":" + arg2);
			}
		});
		db = new DeviceDBHelper(app, new Properties());
		device = new P2pTransDevice(app, db, "127.0.0.1", "pad", "");
		protocol = new P2pProtocol(handler, TransManagerService.mBufs);
		protocol.setDevice(device);
	}

	@After
	public void tearDown() throws Exception {
		// an open database left behind ends the process under the app's StrictMode
		db.close();
		closeDatabaseOf(manager);
	}

	@Test
	public void checksumAndSequenceDecideWhichFramesCount() throws Exception {
		byte[] desc = { 1, 6, 1, 2, 3, 6, 0, 0 };
		byte[] badDesc = frame(0x11, 0, desc);
		badDesc[badDesc.length - 1] ^= 1;
		receive(badDesc,
				frame(0x11, 0, desc),
				frame(0x10, 1, 5, 1, 0x53),
				frame(0x10, 1, 5, 1, 0x51),        // same sequence again: a resend, dropped
				frame(0x10, 5, 3, 1, 40, 7, 1, 0)); // 2..4 missing: counted lost

		// The phone asked for the descriptor with an empty general-data frame.
		assertArrayEquals(new byte[] { 0x7e, (byte) 0xfe, 0x10, 0, 0, 0x72 }, Arrays.copyOf(sent.toByteArray(), 6));
		assertEquals(6, protocol.getVersion());
		assertEquals("1.2.3", device.getVersion());
		assertEquals(3, device.getBrightness());
		assertEquals(40, device.getBatteryLevel());
		assertTrue(protocol.getStatistics(), protocol.getStatistics().contains("resend 1"));
		assertTrue(protocol.getStatistics(), protocol.getStatistics().contains("lost 3"));
		// A report whose last item is not an info item still tells of the info change.
		assertTrue(events.toString(), events.contains("101:40:100"));
		assertEquals(events.toString(), 2, Collections.frequency(events, "100:0:0"));
	}

	@Test
	public void adjustIsTakenOnlyWithTheKnownMaximum() throws Exception {
		receive(frame(0x10, 0, 5, 1, 0x53),
				frame(0x13, 1, 5, 1, 0x42),   // claims maximum 4, the device has 5
				frame(0x13, 2, 5, 1, 0x51));
		assertEquals(1, device.getBrightness());
		assertEquals(5, device.getMaxBrightness());
		assertTrue(events.toString(), events.contains("103:1:5") && !events.contains("103:2:4"));
	}

	@Test
	public void powerKeyFromPeerTurnsScreenOff() throws Exception {
		receive(frame(0x60, 0, 7, 4, 0, 26, 0, 0)); // key reported with value 0: ignored
		assertNull(shadowOf(app).getNextStartedActivity());
		receive(frame(0x60, 1, 7, 4, 0, 26, 0, 1));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenOff.class.getName(), started.getComponent().getClassName());
	}

	private void receive(byte[]... frames) throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		for (byte[] f : frames) {
			in.write(f);
		}
		protocol.onStart(new ByteArrayInputStream(in.toByteArray()), sent, null, 0);
		try {
			while (protocol.readInputStream()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (IOException endOfInput) {
			// all frames read
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] frame(int type, int seq, int... data) {
		byte[] f = new byte[data.length + 6];
		f[0] = 0x7e;
		f[1] = (byte) 0xfe;
		f[2] = (byte) type;
		f[3] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			f[4 + i] = (byte) data[i];
		}
		f[f.length - 2] = (byte) seq;
		f[f.length - 1] = (byte) P2pProtocol.computeCheckSum(f, 0, f.length - 1);
		return f;
	}

	private static byte[] frame(int type, int seq, byte[] data) {
		int[] d = new int[data.length];
		for (int i = 0; i < d.length; i++) {
			d[i] = data[i];
		}
		return frame(type, seq, d);
	}

	/** A manager that was never started can't be stopped; its settings database is closed directly. */
	public static void closeDatabaseOf(TransManagerService manager) throws Exception {
		java.lang.reflect.Field field = TransManagerService.class.getDeclaredField("dbHelper");
		field.setAccessible(true);
		((DeviceDBHelper) field.get(manager)).close();
	}
}
