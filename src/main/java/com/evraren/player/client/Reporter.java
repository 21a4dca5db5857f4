package com.evraren.player.client;

import com.evraren.player.entity.ContentSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage reports. Each log call queues one record ("kind:field,field,...;time"); start() sends
 * the queued records to the server's rpt path in one request and empties the queue. H5 and player
 * sessions are recorded at their exit with the seconds since their enter/open.
 */
public class Reporter {

	private static final List<String> sRecords = new ArrayList<String>();

	private static long sH5EnterTime;

	private static String sH5Enter;

	private static long sPlayerOpenTime;

	private static String sPlayerOpen;

	public static void logEvent(int event) {
		add("ev", String.valueOf(event));
	}

	public static void logError(String cid, int code) {
		add("err", cid + "," + code);
	}

	public static void logShare(String cid, int type, int from) {
		add("share", cid + "," + type + "," + from);
	}

	public static void logVipPage(String id) {
		add("vip", id);
	}

	public static void logEditChannel(String id, int show, int hide) {
		add("channel", id + "," + show + "," + hide);
	}

	public static void logLocalPlay(int from) {
		add("local", String.valueOf(from));
	}

	public static void reportEPG(String clid, String videoid, int from) {
		add("epg", clid + "," + videoid + "," + from);
	}

	public static void reportEPG(List<ContentSubscribe> subscribes, int from) {
		if (subscribes == null) {
			return;
		}
		for (ContentSubscribe subscribe : subscribes) {
			add("epg", subscribe.getContentSubscribeProgramId() + "," + subscribe.getContentSubscribeId()
					+ "," + from);
		}
	}

	public static synchronized void logH5Enter(String cid, String videoid, int from) {
		sH5Enter = cid + "," + videoid + "," + from;
		sH5EnterTime = System.currentTimeMillis();
	}

	public static synchronized void logH5Exit() {
		if (sH5Enter != null) {
			add("h5", sH5Enter + "," + (System.currentTimeMillis() - sH5EnterTime) / 1000);
			sH5Enter = null;
		}
	}

	public static synchronized void logPlayerOpen(String xyzplayUrl, byte from) {
		sPlayerOpen = xyzplayUrl + "," + from;
		sPlayerOpenTime = System.currentTimeMillis();
	}

	public static synchronized void logPlayerClose() {
		if (sPlayerOpen != null) {
			add("play", sPlayerOpen + "," + (System.currentTimeMillis() - sPlayerOpenTime) / 1000);
			sPlayerOpen = null;
		}
	}

	/** Sends the queued records; nothing is sent when the queue is empty or no client exists. */
	public static void start() {
		StringBuilder data = new StringBuilder();
		synchronized (Reporter.class) {
			Request request = Request.getInstance();
			if (sRecords.isEmpty() || request == null) {
				return;
			}
			for (String record : sRecords) {
				if (data.length() > 0) {
					data.append('|');
				}
				data.append(record);
			}
			sRecords.clear();
			request.rpt(data.toString());
		}
	}

	private static synchronized void add(String kind, String fields) {
		sRecords.add(kind + ":" + fields + ";" + System.currentTimeMillis());
	}
}
