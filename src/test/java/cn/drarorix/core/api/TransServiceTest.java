package cn.drarorix.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import cn.drarorix.core.R;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.store.SharedPreferenceModule;
import cn.drarorix.peer.ProjectionPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransServiceTest {

	private ProjectionPeer peer;

	@Before
	public void setUp() throws Exception {
		peer = new ProjectionPeer("ProjectorPad");
		peer.start();
	}

	@After
	public void tearDown() {
		peer.close();
	}

	/**
	 * A Wi-Fi display appearing makes the service foreground with its notification and connects
	 * both links (control agent and P2P peer) through the Wi-Fi Direct group; a brightness
	 * command then reaches the peer and its answer is read back.
	 */
	@Test
	public void wifiDisplayStartsForegroundAndBothLinks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final TransManager manager = new TransManager(app);
		TransService service = Robolectric.buildService(TransService.class).create().startCommand(0, 1).get();

		ShadowDisplayManager.addDisplay("w1280dp-h720dp");
		// The display's connect asked Wi-Fi Direct for a group before one existed here; ask again
		// now that the group with the peer is formed.
		TransManagerService managerService = (TransManagerService) field(service, "managerService");
		managerService.connect(true);
		joinGroup(app, (WifiP2pManager.Channel) field(field(managerService, "linkManager"), "p2pChannel"));

		assertEquals(273, shadowOf(service).getLastForegroundNotificationId());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertNotNull(n);
		assertTrue(manager.isMiracastConnected());

		TransManagerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isTransConnected() && manager.isActiveConnected() && peer.getShakes() >= 2;
			}
		});
		assertEquals("127.0.0.1", peer.getPhoneAddress());

		manager.setDeviceBrightness(2);
		TransManagerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TransService.getInstance().getDeviceBrightness(-2) == 2;
			}
		});
		assertEquals(2, peer.getBrightness());

		managerService.sendKey(4);
		TransManagerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return peer.getLastKey() == 4;
			}
		});
		manager.onDestroy();
	}

	/** Stopping the service while a device is connected: the link's last state message comes after onDestroy. */
	@Test
	public void stoppingWhileConnectedSurvivesLateStateMessage() throws Exception {
		final TransManager manager = new TransManager(RuntimeEnvironment.getApplication());
		ServiceController<TransService> controller = Robolectric.buildService(TransService.class).create().startCommand(0, 1);
		manager.connectWifi("127.0.0.1", "pad");
		TransManagerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isTransConnected();
			}
		});
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The sidebar's back button with no control link sends nothing, and the sidebar collapses to its circle. */
	@Test
	public void sidebarBackWithoutControlLinkCollapses() {
		TransManager manager = new TransManager(RuntimeEnvironment.getApplication());
		TransService service = Robolectric.buildService(TransService.class).create().startCommand(0, 1).get();
		manager.setSideBarVisibility(TransManager.SETTING_FLOATWIN_SHOW_ALWAYS);
		WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		View sidebar = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
		sidebar.findViewById(R.id.dongle_back_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View circle = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
		assertNotNull(circle.findViewById(R.id.window_circle_iv));
	}

	/** Stopping the service while the sidebar's 3-second hide is pending leaves no window behind. */
	@Test
	public void stoppingWithSidebarShownLeavesNoWindow() {
		TransManager manager = new TransManager(RuntimeEnvironment.getApplication());
		ServiceController<TransService> controller = Robolectric.buildService(TransService.class).create().startCommand(0, 1);
		manager.setSideBarVisibility(TransManager.SETTING_FLOATWIN_SHOW_ALWAYS);
		WindowManager windows = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
	}

	/** The notification's lock tap asks the service to keep the phone in landscape. */
	@Test
	public void lockFromNotificationStoresLandscape() {
		new TransManager(RuntimeEnvironment.getApplication());
		Intent lock = new Intent(TransService.ACTION_UPDATE_CONFIG).putExtra(TransService.EXTRA_TRANSROT, "landscape");
		Robolectric.buildService(TransService.class, lock).create().startCommand(0, 1);
		assertEquals(TransManager.SETTING_TRANSROT_LANDSCAPE, SharedPreferenceModule.getInstance().getInt("transrot", 1));
	}

	/** The phone-model support check: only phones in the model table get a configuration. */
	@Test
	public void onlyListedPhonesAreSupported() {
		new TransManager(RuntimeEnvironment.getApplication());
		TransService unlisted = Robolectric.buildService(TransService.class).create().get();
		assertFalse(unlisted.isModelSupportedInternal());

		ShadowBuild.setModel("MI 3");
		ShadowBuild.setBrand("Xiaomi");
		TransService listed = Robolectric.buildService(TransService.class).create().get();
		assertTrue(listed.isModelSupportedInternal());
		assertTrue(listed.getSupportedModelsInternal().contains("MI 3"));
	}

	private static void joinGroup(Context context, WifiP2pManager.Channel channel) throws Exception {
		WifiP2pManager p2p = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		WifiP2pDevice owner = new WifiP2pDevice();
		owner.deviceAddress = "02:00:00:00:00:01";
		owner.deviceName = "pad";
		WifiP2pGroup group = new WifiP2pGroup();
		group.setOwner(owner);
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = false;
		info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
		shadowOf(p2p).setGroupInfo(channel, group);
		shadowOf(p2p).setConnectionInfo(channel, info);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
