package com.evraren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.airone.FDLNAPlay;
import com.evraren.player.airone.FormAironeRecordEdit;
import com.evraren.player.airone.FormAironeRecordList;
import com.evraren.player.context.FormLanList;
import com.evraren.player.context.FormScardNav;
import com.evraren.player.form_main.UserInfo;
import com.evraren.player.message.Fone;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.LoadingPW;
import com.evraren.player.util.NanoHTTPD;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.context.FormLan;
import com.evraren.player.context.FormLocal;
import com.evraren.player.context.FormTv;
import com.evraren.player.context.FormWatchTvHelp;
import com.evraren.player.db.AironeData;
import com.evraren.player.db.Settings;
import com.evraren.player.form_main.FormLive;
import com.evraren.player.http.AmayaWSClient;
import com.evraren.player.http.VideoDetail;
import com.evraren.player.form_main.FormAbout;
import com.evraren.player.form_main.FormAirone;
import com.evraren.player.form_main.FormAironeNav;
import com.evraren.player.form_main.FormLocalNav;
import com.evraren.player.form_main.FormMySpace;
import com.evraren.player.form_main.FormOtherNav;
import com.evraren.player.form_main.FormSetNav;
import com.evraren.player.form_main.FormTVWatch;
import com.evraren.player.form_main.FormUser;
import com.evraren.player.form_main.FormWatchTvNav;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.setting.FormDeviceName;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.SQLO;
import com.evraren.player.view.FileSelector;
import com.evraren.player.view.FMLayout;
import com.evraren.player.view.HList;
import com.evraren.player.view.TVWatchView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.BackendServer;

/** Each form opened the way FoneTv opens it: through its message bus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", application = FoneApplication.class)
public class FoneTvFormsTest {
	FoneTv tv;

	@Before
	public void start() {
		tv = Robolectric.buildActivity(FoneTv.class).setup().get();
		FoneTv.sendMessage(Event.REQ_FORM_FLASH_TO_MAIN);
	}

	@After
	public void stop() {
		LoadingPW.hide();
		FoneTv.sendMessage(Event.SYSTEM_DESTORY);
	}

	/** Lets the threads the forms start hand their messages back to the main thread. */
	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Form top() {
		return tv.mFormManager.getForm();
	}

	/** The form shown inside FormContext. */
	Form inner() {
		return ((FormContext) top()).mFormManager.getForm();
	}

	@Test
	public void theMainFormSwitchesBetweenItsSixTabs() {
		assertTrue(top() instanceof FormMain);
		Class[] tabs = { FormLocalNav.class, FormOtherNav.class, FormAironeNav.class, FormWatchTvNav.class,
				FormMySpace.class, FormSetNav.class };
		for (int i = tabs.length - 1; i >= 0; i--) {
			FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, i);
			assertEquals(tabs[i], ((FormMain) top()).mFormManager.getForm().getClass());
		}
	}

	@Test
	public void allFilesListsTheCardAndBackReturnsToMain() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(card, "holiday.mp4"));
		out.write(new byte[60 * 1024]);
		out.close();
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_NAV_SELECT, Enums.MEDIA.ALL);
		settle(300);
		assertTrue(inner() instanceof FormLocal);
		GridView grid = (GridView) inner().getView().findViewById(R.id.form_main_local_filelist);
		assertTrue(grid.getAdapter().getCount() > 0);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		assertTrue(top() instanceof FormMain);
	}

	@Test
	public void theNetworkEntriesOpenTheLanAndTvListForms() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.LAN);
		assertTrue(inner() instanceof FormLan);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.TV);
		assertTrue(inner() instanceof FormTv);
	}

	@Test
	public void lanSearchSaysNoneWasFoundThenListsTheShareOnThisMachine() throws Exception {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.LAN);
		View view = inner().getView(), search = view.findViewById(R.id.form_lan_btn_search);
		search.performClick();
		settle(500);
		assertTrue(search.isEnabled());
		assertEquals(tv.getString(R.string.form_lan_scan_none),
				((TextView) view.findViewById(R.id.form_lan_tip_text)).getText().toString());
		ServerSocket smb = new ServerSocket(445, 5, InetAddress.getByName("127.0.0.1"));
		try {
			search.performClick();
			settle(500);
			assertEquals(1, ((HList) view.findViewById(R.id.form_lan_ips)).getAdapter().getCount());
		} finally {
			smb.close();
		}
	}

	@Test
	public void aironeRecordsShowOnceThereAreAny() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_AIRONE_NAV_SELECT, Enums.AIRONE_NAV.HELP);
		assertTrue(inner() instanceof FormAirone);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		AironeData d = new AironeData();
		d.pid = SQLO.getSequence();
		d.url = "http://phone/a.mp4";
		d.name = "a.mp4";
		SQLO.insert(d);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_AIRONE_NAV_SELECT, Enums.AIRONE_NAV.RECORD);
		assertTrue(inner() instanceof FormAironeRecordList);
		FoneTv.sendMessage(Event.REQ_FORM_AIRONE_LIST_TO_EDIT, null);
		assertTrue(inner() instanceof FormAironeRecordEdit);
	}

	@Test
	public void twoCardsAreOfferedBeforeBrowsingAndALanHostIsListed() throws Exception {
		Fone.sdcards.add("/mnt/usb_storage");
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_NAV_SELECT, Enums.MEDIA.ALL);
		assertTrue(inner() instanceof FormScardNav);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.LAN);
		FoneTv.sendMessage(Event.REQ_NET_FORM_IP, "127.0.0.1");
		assertTrue(inner() instanceof FormLanList);
	}

	@Test
	public void theFileSelectorNamesASecondCardWhosePathStartsWithTheFirstsByItsOwnNumber() {
		String first = Environment.getExternalStorageDirectory().getAbsolutePath();
		new File(first + "2").mkdirs();
		Fone.sdcards.add(first + "2");
		int card = Fone.sdcards.size();
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.TV);
		inner().getView().findViewById(R.id.form_tv_btn_inport).performClick();
		View selector = ((FileSelector) ReflectionHelpers.getStaticField(FileSelector.class, "instance")).getContentView();
		ListView cards = (ListView) selector.findViewById(R.id.file_selector_list);
		cards.performItemClick(cards.getAdapter().getView(card - 1, null, cards), card - 1, card - 1);
		assertEquals(tv.getString(R.string.file_title) + ">" + tv.getString(R.string.form_local_sdcard_name) + card,
				((TextView) selector.findViewById(R.id.file_selector_label)).getText().toString());
	}

	@Test
	public void clickingACardAfterTheRowScrolledOpensThatCard() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		for (String name : new String[] { "usb1", "usb2", "usb3" }) {
			new File(card, name).mkdirs();
			Fone.sdcards.add(new File(card, name).getPath());
		}
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_NAV_SELECT, Enums.MEDIA.ALL);
		HList cards = (HList) inner().getView().findViewById(R.id.form_sdcard_list);
		// three of the four cards show; moving right to the fourth scrolls the row by one
		for (int i = 0; i < 3; i++)
			cards.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		cards.getChildAt(2).performClick();
		assertTrue(inner() instanceof FormLocal);
		assertEquals(new File(card, "usb3").getPath(), ReflectionHelpers.getField(inner(), "root"));
	}

	@Test
	public void aSignedInUserSeesTheAccountForm() {
		FoneUtility.saveSeqid(tv, "sid-1");
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.LOGIN);
		assertTrue(inner() instanceof UserInfo);
	}

	@Test
	public void hotEventsListTheEventsOfTheBackend() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
		Form space = ((FormMain) top()).mFormManager.getForm();
		((GridView) space.getView().findViewById(R.id.from_space_grid_list)).performItemClick(null, 1, 1);
		settle(1500);
		ListView events = (ListView) inner().getView().findViewById(R.id.form_event_list);
		assertTrue(events.getAdapter().getCount() > 0);
		tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(top() instanceof FormMain);
	}

	@Test
	public void watchTvHelpOpens() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_WATCHTV_NAV_SELECT, Enums.WATCHTV_NAV.HELP);
		assertTrue(inner() instanceof FormWatchTvHelp);
	}

	@Test
	public void settingsKeepTheDeviceNameAndOpenSignInWhileSignedOut() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.ABOUT);
		assertTrue(inner() instanceof FormAbout);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.DEVNAME);
		Form form = inner();
		assertTrue(form instanceof FormDeviceName);
		((EditText) form.getView().findViewById(R.id.form_device_name_edit)).setText("Living room");
		form.getView().findViewById(R.id.form_device_name_btn_ok).performClick();
		assertEquals("Living room", Settings.getValue(FormDeviceName.KEY_DEVICE_NAME));
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.LOGIN);
		assertTrue(inner() instanceof FormUser);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playingAFileOpensThePlayerForItsKind() throws Exception {
		String[] urls = { "/mnt/sdcard/a.jpg", "/mnt/sdcard/a.mp3", "/mnt/sdcard/a.mp4" };
		Class[] players = { FormPlayerPhoto.class, FormPlayerAudio_Visualizer.class, FormPlayerVideo.class };
		for (int i = 0; i < urls.length; i++) {
			MediaInfo info = new MediaInfo();
			info.url = urls[i];
			FoneTv.sendMessage(Event.REQ_PLAY, info);
			settle(300);
			assertEquals(players[i], top().getClass());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMusicPlayerTakesADlnaSeekAndVolume() throws Exception {
		MediaInfo info = new MediaInfo();
		info.url = "/mnt/sdcard/a.mp3";
		FoneTv.sendMessage(Event.REQ_PLAY, info);
		settle(300);
		tv.toExecRenderOP(RenderPlayerIface.DLNA.dlna_render_seek, "0");
		tv.toExecRenderOP(RenderPlayerIface.DLNA.dlna_render_setPlayVolume, "100");
		AudioManager audio = (AudioManager) tv.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPathWithoutADotOpensTheVideoPlayer() throws Exception {
		MediaInfo info = new MediaInfo();
		info.url = "/mnt/sdcard/movie";
		FoneTv.sendMessage(Event.REQ_PLAY, info);
		settle(300);
		assertEquals(FormPlayerVideo.class, top().getClass());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anHttpAddressFromAnotherAppPlaysAsGiven() throws Exception {
		String url = "http://v.media.example/vi/media/a.mp4?k=1";
		tv.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		settle(300);
		assertEquals(FormPlayerVideo.class, top().getClass());
		assertEquals(url, ((MediaInfo) ReflectionHelpers.getField(top(), "currentMediaInfo")).url);
	}

	@Test
	public void aPictureSentByAirPlayTakesTheOkKey() throws Exception {
		tv.onNewIntent(new Intent().putExtra("airplay_pic", "/mnt/sdcard/a.jpg"));
		settle(100);
		assertEquals(FormPlayerPhoto.class, top().getClass());
		for (int i = 0; i < 2; i++)
			tv.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(FormPlayerPhoto.class, top().getClass());
	}

	@Test
	public void aFileTheLocalServerStreamsIsClosedWhenThePlayerHangsUp() throws Exception {
		File video = File.createTempFile("clip", ".mp4");
		video.deleteOnExit();
		try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
			f.setLength(64 << 20); // more than the socket buffers hold
		}
		NanoHTTPD server = new NanoHTTPD(0, video.getParentFile());
		try (Socket player = new Socket("127.0.0.1", ((ServerSocket) ReflectionHelpers.getField(server, "mServer")).getLocalPort())) {
			player.getOutputStream().write(("GET " + video.getPath() + " HTTP/1.1\r\n\r\n").getBytes("ISO-8859-1"));
			player.getInputStream().read(new byte[4096]);
		}
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("NanoHTTPD.session")));
		server.stop();
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(video.getCanonicalPath().equals(fd.getCanonicalPath()));
	}

	@Test
	public void theLogoLayoutDrawsItself() {
		assertFalse(new FMLayout(tv, null).willNotDraw());
	}

	@Test
	public void aDlnaAddressWithAPortGetsTheHostsIp() {
		assertEquals("http://127.0.0.1:8080/vi/media/a.mp4", ReflectionHelpers.callStaticMethod(FDLNAPlay.class,
				"convertDnsToIpUrl", ReflectionHelpers.ClassParameter.from(String.class, "http://v.media.example:8080/vi/media/a.mp4")));
	}

	@Test
	public void theLocalServerServesTheFilesOfItsFolderOnly() throws Exception {
		File card = Files.createTempDirectory("card").toFile(), other = File.createTempFile("other", ".mp4");
		new FileOutputStream(new File(card, "a.mp4")).close();
		NanoHTTPD server = new NanoHTTPD(0, card);
		int port = ((ServerSocket) ReflectionHelpers.getField(server, "mServer")).getLocalPort();
		for (String[] asked : new String[][] { { "/a.mp4", "200 OK" }, { other.getPath(), "404 Not Found" } })
			try (Socket player = new Socket("127.0.0.1", port)) {
				player.getOutputStream().write(("HEAD " + asked[0] + " HTTP/1.1\r\n\r\n").getBytes("ISO-8859-1"));
				assertEquals("HTTP/1.1 " + asked[1], new BufferedReader(new InputStreamReader(player.getInputStream())).readLine());
			}
		server.stop();
	}

	@Test
	public void aDetailReplyThatCannotBeReadIsAFailure() {
		byte[] reply = "<rst><result>0</result><cnt name=\"n\" url=\"[host]/player/xyzplay?videoid=1\"/></rst>".getBytes();
		assertFalse((Boolean) ReflectionHelpers.callStaticMethod(VideoDetail.class, "parseStream",
				ClassParameter.from(ArrayList.class, new ArrayList<Object>()), ClassParameter.from(ArrayList.class, new ArrayList<Object>()),
				ClassParameter.from(String[].class, new String[3]), ClassParameter.from(java.io.InputStream.class, new ByteArrayInputStream(reply))));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++)
			settle(20);
		assertTrue("timed out", done.call());
	}

	/** Signs in on the TV's own login form (FormUser, TvLoginView) against the backend stand-in. */
	void signIn(String password) throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.LOGIN);
		View form = inner().getView();
		((EditText) form.findViewById(R.id.et_Num)).setText("viewer@example.com");
		((EditText) form.findViewById(R.id.et_Pwd)).setText(password);
		form.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void aTvAccountSignsInAWrongPasswordIsToldSoAndTheUserInfoShows() throws Exception {
		signIn("abcdeg");
		waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", FoneUtility.getUser());
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		signIn("abcdef");
		waitFor(() -> top() instanceof FormMain && ((FormMain) top()).mFormManager.getForm() instanceof FormMySpace);
		assertEquals("viewer@example.com", FoneUtility.getUser());
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.LOGIN);
		waitFor(() -> ((TextView) inner().getView().findViewById(R.id.name)).getText().toString().endsWith("观众甲"));
		assertTrue(((TextView) inner().getView().findViewById(R.id.account)).getText().toString().endsWith("viewer@example.com"));
	}

	/** The TV's player form opens, gets its surface, and its player plays the fragment named. */
	void plays(String fragment) throws Exception {
		waitFor(() -> top() instanceof FormPlayerVideo);
		SurfaceView surface = top().getView().findViewById(R.id.surfaceView1);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		Callable<MediaPlayer> player = () -> (MediaPlayer) ((FonePlayer) ReflectionHelpers.getField(top(), "mPlayer")).getAudioTrackObject();
		waitFor(() -> player.call() != null && player.call().isPlaying());
		assertEquals(DataSource.toDataSource("http://v.media.example/vi/media/" + fragment), shadowOf(player.call()).getDataSource());
	}

	@Test
	public void signedInWatchTvAndMySpaceListTheAccountsFavouritesAndOkPlaysThem() throws Exception {
		signIn("abcdef");
		long now = System.currentTimeMillis();
		new URL("http://v.media.example/vi/player/collection?cipher=seq-viewer-0002&func=1&data=2001_200101_2001_2_1_0_0_"
				+ now + "_0,1001_100101_1001_1_1_0_0_" + (now - 1) + "_0").openStream().close();
		for (String cid : new String[] { "100101", "200101" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://v.media.example/vi/media/" + cid + "_1_0.mp4"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		waitFor(() -> top() instanceof FormMain && "viewer@example.com".equals(FoneUtility.getUser()));
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 3);
		((ViewGroup) ((FormMain) top()).mFormManager.getForm().getView().findViewById(R.id.form_local_nav)).getChildAt(0).performClick();
		waitFor(() -> top() instanceof FormTVWatch);
		assertTrue(((ViewGroup) top().getView().findViewById(R.id.form_tvwatch_container)).getChildCount() > 0);
		TVWatchView row = (TVWatchView) ((ViewGroup) top().getView().findViewById(R.id.form_tvwatch_container)).getChildAt(0);
		// OK on the film (the older favourite) plays it
		row.getContainer().getChildAt(1).performClick();
		plays("100101_1_0.mp4");
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		// OK on the series opens its episodes, and choosing one plays it
		row.getContainer().getChildAt(0).performClick();
		waitFor(() -> top().getView().findViewById(R.id.form_live_popwindow).getVisibility() == View.VISIBLE);
		GridView episodes = (GridView) top().getView().findViewById(R.id.form_video_choose_grid);
		assertEquals(20, episodes.getAdapter().getCount());
		episodes.performItemClick(null, 0, 0);
		plays("200101_1_0.mp4");
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_FORM_BACK);
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
		GridView space = (GridView) ((FormMain) top()).mFormManager.getForm().getView().findViewById(R.id.from_space_grid_list);
		space.performItemClick(null, 7, 7);
		waitFor(() -> top() instanceof FormContext && inner() instanceof FormLive);
	}

	@Test
	public void theQrLoginShowsItsCodeAndWaitsOnTheWebSocket() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.LOGIN);
		waitFor(() -> AmayaWSClient.isStart);
		inner().getView().findViewById(R.id.form_weixin).performClick();
		assertEquals(View.VISIBLE, inner().getView().findViewById(R.id.weixin_code).getVisibility());
		assertEquals(View.GONE, inner().getView().findViewById(R.id.weixin_failed).getVisibility());
	}

	@Test
	public void rightJustAfterRefreshingWatchTvIsHarmless() throws Exception {
		signIn("abcdef");
		new URL("http://v.media.example/vi/player/collection?cipher=seq-viewer-0002&func=1&data=1001_100101_1001_1_1_0_0_"
				+ System.currentTimeMillis() + "_0").openStream().close();
		waitFor(() -> top() instanceof FormMain && "viewer@example.com".equals(FoneUtility.getUser()));
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 3);
		((ViewGroup) ((FormMain) top()).mFormManager.getForm().getView().findViewById(R.id.form_local_nav)).getChildAt(0).performClick();
		waitFor(() -> top() instanceof FormTVWatch);
		// the refresh empties the rows until the list comes back
		ViewGroup rows = top().getView().findViewById(R.id.form_tvwatch_container);
		top().getView().findViewById(R.id.form_tv_watch_refresh).performClick();
		assertEquals(0, rows.getChildCount());
		tv.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor(() -> rows.getChildCount() > 0);
	}
}
