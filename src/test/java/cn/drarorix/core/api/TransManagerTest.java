package cn.drarorix.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import cn.drarorix.core.entity.Task;
import cn.drarorix.core.lib.store.TaskAdapter;
import cn.drarorix.peer.ProjectionPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransManagerTest {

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

	/** The README example: the caller starts the service, connects, sends a command, reads the state. */
	@Test
	public void connectsToPeerSendsCommandAndReadsState() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final TransManager manager = new TransManager(app);
		manager.startService();
		// Robolectric does not start services by itself: run the one TransManager asked for.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(TransService.class, started).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TransService.getInstance() != null;
			}
		});
		manager.connectWifi("127.0.0.1", "pad");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TransService.getInstance().getDeviceBrightness(-2) >= 0;
			}
		});
		manager.activeDevice(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return peer.isActive();
			}
		});

		TransService service = TransService.getInstance();
		assertTrue(manager.isTransConnected());
		assertEquals("VERIFIED", service.getDeviceStateString(-2));
		assertEquals("ProjectorPad", service.getDeviceModel(-2));
		assertEquals(3, service.getDeviceBrightness(-2));
		assertEquals(5, service.getDeviceMaxBrightness(-2));
		assertEquals(80, service.getDeviceBatteryLevel(-2));
		manager.disconnectP2p();
	}

	/** The recent-task list keeps one row per task and only the newest task_max_count rows. */
	@Test
	public void recentTasksKeepNewestUpToMaxCount() {
		TransManager manager = new TransManager(RuntimeEnvironment.getApplication());
		manager.setTaskBarMaxCount(2);
		for (String pkg : new String[] { "com.example.a", "com.example.b", "com.example.b", "com.example.c" }) {
			manager.addTask(task(pkg));
			SystemClock.sleep(10);
		}
		List<Task> tasks = TaskAdapter.getInstance().getTaskList();
		assertEquals(2, tasks.size());
		assertEquals("com.example.b", tasks.get(0).taskPackageName);
		assertEquals("com.example.c", tasks.get(1).taskPackageName);
	}

	private static Task task(String pkg) {
		Task t = new Task();
		t.taskPackageName = pkg;
		t.taskType = 2;
		return t;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
