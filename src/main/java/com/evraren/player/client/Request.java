package com.evraren.player.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evraren.player.bean.BindData;
import com.evraren.player.bean.LoginData;
import com.evraren.player.bean.RecordData;
import com.evraren.player.bean.RegistData;
import com.evraren.player.entity.MnsetInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.L;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the phone API. Every call is an asynchronous GET on the end point of
 * {@link Configure}; the XML reply is mapped by simple-xml onto the reply class and handed to the
 * callback on the main thread: onSuccess with the reply (whatever its result), onFailure when
 * no readable reply came. Each query carries the session cipher, the network type and the client
 * description. Paths given by the server may start with "[host]" or "[shost]"; they are resolved
 * against the end point and the last static host received.
 */
public class Request {

	private static final String TAG = Request.class.getSimpleName();

	private static final int CONNECT_TIMEOUT = 20 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	/** The preference under which UserInfoManager keeps the logged-in user's seqid. */
	private static final String USER_SEQID = "seq_id";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

	private static Context sContext;

	private static Request sInstance;

	private static Request sSearchInstance;

	private static Request sNotificationInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Serializer mSerializer = new Persister();

	private String mCipher = "";

	private String mFeeCipher = "";

	private String mSHost = "";

	private Request() {
		SharedPreferenceModule preference = SharedPreferenceModule.getInstance();
		if (preference != null) {
			mCipher = preference.getString(USER_SEQID);
			mFeeCipher = mCipher;
		}
	}

	public static synchronized void initializeInstance(Context context) {
		sContext = context.getApplicationContext();
		if (sInstance == null) {
			sInstance = new Request();
		}
	}

	public static Request getInstance() {
		return sInstance;
	}

	public static synchronized Request getSearchInstance(Context context) {
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
		if (sSearchInstance == null) {
			sSearchInstance = new Request();
		}
		return sSearchInstance;
	}

	public static synchronized Request getNotifcationInstance(Context context) {
		if (sContext == null) {
			sContext = context.getApplicationContext();
		}
		if (sNotificationInstance == null) {
			sNotificationInstance = new Request();
		}
		return sNotificationInstance;
	}

	// SESSION //

	public String getCipher() {
		return mCipher;
	}

	public void updateCipher(String cipher) {
		mCipher = cipher == null ? "" : cipher;
	}

	public String getFeeCipher() {
		return mFeeCipher;
	}

	public void updateFeeCipher(String cipher) {
		mFeeCipher = cipher == null ? "" : cipher;
	}

	public String getSHost() {
		return mSHost;
	}

	public void setSHost(String shost) {
		mSHost = shost;
	}

	/**
	 * "wifi" on a wifi connection, the mobile subtype name (e.g. "LTE") on mobile data, "" with no
	 * connection.
	 */
	public String getNetworkType() {
		if (sContext == null) {
			return "";
		}
		ConnectivityManager cm = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String subtype = info.getSubtypeName();
		return subtype == null || subtype.length() == 0 ? "mobile" : subtype;
	}

	// USER //

	public void login(int type, Callback<LoginRst> callback) {
		get("login?type=" + type, LoginRst.class, callback);
	}

	/**
	 * type 1 logs in with data's userid and pwd, or with the session cipher when data is null;
	 * type 0 with a third party's sid and fp; type -1 logs out.
	 */
	public void loginspace(int type, int loadway, int from, LoginData data,
			Callback<LoginspaceRst> callback) {
		StringBuilder path = new StringBuilder("loginspace?type=" + type + "&loadway=" + loadway
				+ "&from=" + from);
		if (data != null) {
			append(path, "userid", data.userid);
			append(path, "pwd", data.pwd);
			append(path, "sid", data.sid);
			append(path, "fp", data.fp);
			append(path, "tx", data.tx);
			append(path, "nickname", data.nickname);
			append(path, "access_token", data.access_token);
			append(path, "expiresin", data.expiresin);
			append(path, "expirestime", data.expirestime);
			append(path, "unionid", data.unionid);
		}
		get(path.toString(), LoginspaceRst.class, callback);
	}

	public void regspace(int type, int comefrom, RegistData data,
			Callback<LoginspaceRst> callback) {
		StringBuilder path = new StringBuilder("regspace?type=" + type + "&comefrom=" + comefrom);
		if (data != null) {
			append(path, "userid", data.userid);
			append(path, "pwd", data.pwd);
			append(path, "nickname", data.nickname);
			append(path, "gender", data.gender);
		}
		get(path.toString(), LoginspaceRst.class, callback);
	}

	public void binduser(int type, int flag, BindData data, Callback<Rst> callback) {
		StringBuilder path = new StringBuilder("binduser?type=" + type + "&flag=" + flag);
		if (data != null) {
			append(path, "sid", data.sid);
			append(path, "fp", data.fp);
			append(path, "tx", data.tx);
			append(path, "nickname", data.nickname);
			append(path, "access_token", data.access_token);
			append(path, "expiresin", data.expiresin);
			append(path, "expirestime", data.expirestime);
			append(path, "unionid", data.unionid);
		}
		get(path.toString(), Rst.class, callback);
	}

	/**
	 * type 0 changes the nickname, 1 the password (oldValue checked), 2 the account name.
	 */
	public void updateuser(int type, String oldValue, String newValue, Callback<Rst> callback) {
		StringBuilder path = new StringBuilder("updateuser?type=" + type);
		append(path, "old", oldValue);
		append(path, "new", newValue);
		get(path.toString(), Rst.class, callback);
	}

	public void updateuserinfo(int type, int flag, int gender, String info,
			Callback<Rst> callback) {
		StringBuilder path = new StringBuilder("updateuserinfo?type=" + type + "&flag=" + flag
				+ "&gender=" + gender);
		append(path, "info", info);
		get(path.toString(), Rst.class, callback);
	}

	public void updatepic(int type, String pic, Callback<UpdatepicRst> callback) {
		StringBuilder path = new StringBuilder("updatepic?type=" + type);
		append(path, "pic", pic);
		get(path.toString(), UpdatepicRst.class, callback);
	}

	public void vb(Callback<VbRst> callback) {
		get("vb?", VbRst.class, callback);
	}

	// FAVOURITES AND PLAY RECORDS //

	/**
	 * func 1 adds, 2 deletes, 3 clears; type 1 favourites, 2 play records.
	 */
	public void collection(List<RecordData> records, int func, int type, int rn, int from,
			Callback<CollectionRst> callback) {
		StringBuilder path = new StringBuilder("collection?func=" + func + "&type=" + type
				+ "&rn=" + rn + "&from=" + from);
		append(path, "data", encodeRecords(records));
		get(path.toString(), CollectionRst.class, callback);
	}

	/**
	 * Lists page of the favourites (type 1) or play records (type 2), sending first the records
	 * not yet synchronised.
	 */
	public void collectionls(int page, int type, List<RecordData> records,
			Callback<CollectionlsRst> callback) {
		StringBuilder path = new StringBuilder("collectionls?page=" + page + "&type=" + type);
		append(path, "data", encodeRecords(records));
		get(path.toString(), CollectionlsRst.class, callback);
	}

	// ONLINE //

	public void hotspot(Callback<HotspotRst> callback) {
		get("hotspot?", HotspotRst.class, callback);
	}

	public void topspot(String url, Callback<TopspotRst> callback) {
		get(url, TopspotRst.class, callback);
	}

	public void specllist(String url, Callback<SpecllistRst> callback) {
		get(url, SpecllistRst.class, callback);
	}

	/**
	 * kw is already encoded by the caller; info (may be null) narrows a programme search.
	 */
	public void search(int type, String kw, int page, String sort, String filter, String flag,
			SearchInfo info, Callback<SearchRst> callback) {
		StringBuilder path = new StringBuilder("search?type=" + type + "&kw=" + kw + "&page="
				+ page + "&sort=" + sort + "&filter=" + filter + "&flag=" + flag);
		if (info != null) {
			append(path, "columnid", info.columnid);
			append(path, "typename", info.typename);
			append(path, "area", info.area);
			append(path, "year", info.year);
		}
		get(path.toString(), SearchRst.class, callback);
	}

	public void hotword(Callback<HotwordRst> callback) {
		get("hotword?", HotwordRst.class, callback);
	}

	public void seeTmp(int page, int type, Callback<SeeRst> callback) {
		get("seetmp?page=" + page + "&type=" + type, SeeRst.class, callback);
	}

	public void soft(String url, Callback<SoftRst> callback) {
		get(url, SoftRst.class, callback);
	}

	public void mnset(List<MnsetInfo> mnsetList, Callback<Rst> callback) {
		StringBuilder data = new StringBuilder();
		if (mnsetList != null) {
			for (MnsetInfo info : mnsetList) {
				if (data.length() > 0) {
					data.append(',');
				}
				data.append(info.getMnid()).append('_').append(info.getShow()).append('_')
						.append(info.getRank());
			}
		}
		StringBuilder path = new StringBuilder("mnset?");
		append(path, "data", data.toString());
		get(path.toString(), Rst.class, callback);
	}

	public void dl(String url, Callback<Rst> callback) {
		get(url, Rst.class, callback);
	}

	// PLAYING //

	public void drama(String url, Callback<DramaRst> callback) {
		get(url, DramaRst.class, callback);
	}

	public void xyzplay(String url, String pt, Callback<XyzplaRst> callback) {
		get(url + "&pt=" + pt, XyzplaRst.class, callback);
	}

	public void xyzplay(String url, String pt, String comefrom, Callback<XyzplaRst> callback) {
		get(url + "&pt=" + pt + "&comefrom=" + comefrom, XyzplaRst.class, callback);
	}

	public void netplay(String url, Callback<NetPlayRst> callback) {
		get(url, NetPlayRst.class, callback);
	}

	public void vgdetail(String url, Callback<VgdetailRst> callback) {
		get(url, VgdetailRst.class, callback);
	}

	public void linkvideo(String url, Callback<LinkvideoRst> callback) {
		get(url, LinkvideoRst.class, callback);
	}

	public void flinkvideo(String url, Callback<FlinkvideoRst> callback) {
		get(url, FlinkvideoRst.class, callback);
	}

	public void rcmd(int page, Callback<RcmdRst> callback) {
		get("rcmd?page=" + page, RcmdRst.class, callback);
	}

	public void commentlist(String url, Callback<CommentlistRst> callback) {
		get(url, CommentlistRst.class, callback);
	}

	public void comment(String url, String content, Callback<Rst> callback) {
		StringBuilder path = new StringBuilder(url);
		append(path, "content", content);
		get(path.toString(), Rst.class, callback);
	}

	// FEES //

	public void declaration(String version, Callback<DeclarationRst> callback) {
		StringBuilder path = new StringBuilder("declaration?");
		append(path, "ver", version);
		get(path.toString(), DeclarationRst.class, callback);
	}

	public void packageDetail(int packageId, Callback<PackageDetailRst> callback) {
		get("packagedetail?packageid=" + packageId, PackageDetailRst.class, callback);
	}

	public void buyVideo(String url, Callback<BuyVideoRst> callback) {
		get(url, BuyVideoRst.class, callback);
	}

	public void getFeeVideo(int type, Callback<GetFeeVideo> callback) {
		get("getfeevideo?type=" + type, GetFeeVideo.class, callback);
	}

	public void recordList(int type, Callback<RecordListRst> callback) {
		get("recordlist?type=" + type, RecordListRst.class, callback);
	}

	public void us(String type, Callback<UsRst> callback) {
		get("us?type=" + type, UsRst.class, callback);
	}

	// FEEDBACK AND NOTIFICATIONS //

	public void fb(String content, String contact, String contactType, Callback<Rst> callback) {
		StringBuilder path = new StringBuilder("fb?");
		append(path, "content", content);
		append(path, "contact", contact);
		append(path, "contacttype", contactType);
		get(path.toString(), Rst.class, callback);
	}

	public void qnt(int type, Callback<QntRst> callback) {
		get("qnt?type=" + type, QntRst.class, callback);
	}

	public void rpqnt(String data, String notifyid, Callback<Rst> callback) {
		StringBuilder path = new StringBuilder("rpqnt?");
		append(path, "data", data);
		append(path, "notifyid", notifyid);
		get(path.toString(), Rst.class, callback);
	}

	/** Sends the usage records of {@link Reporter}; the reply is not looked at. */
	void rpt(String data) {
		StringBuilder path = new StringBuilder("rpt?");
		append(path, "data", data);
		get(path.toString(), Rst.class, null);
	}

	// TRANSPORT //

	/**
	 * The absolute URL of a path: "http(s)://..." stays, "[host]..." is taken against the host of
	 * the end point, "[shost]..." against the static host, anything else (with or without a
	 * leading "/") against the end point.
	 */
	public String getAbsoluteUrl(String path) {
		String url = path.trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (url.startsWith("[host]")) {
			String endPoint = Configure.getEndPoint();
			return endPoint.substring(0, endPoint.lastIndexOf('/')) + url.substring(6);
		}
		if (url.startsWith("[shost]")) {
			return mSHost + url.substring(7);
		}
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		return Configure.getEndPoint() + "/" + url;
	}

	/**
	 * The full query URL: the absolute URL followed by cipher, network type, format and client.
	 */
	public String getRequestUrl(String path) {
		String url = getAbsoluteUrl(path);
		StringBuilder query = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			query.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			query.append('&');
		}
		query.append("cipher=").append(encode(mCipher));
		query.append("&nt=").append(encode(getNetworkType()));
		query.append("&fmt=xml");
		query.append(Configure.getUa());
		return query.toString();
	}

	/**
	 * Maps an XML reply onto type; throws when it does not map.
	 */
	public <T> T parse(Class<T> type, String xml) throws Exception {
		return mSerializer.read(type, xml, false);
	}

	private <T> void get(final String path, final Class<T> type, final Callback<T> callback) {
		final String url = getRequestUrl(path);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T rst = null;
				Error error = null;
				HttpURLConnection connection = null;
				try {
					L.v(TAG, "get", url);
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(CONNECT_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						error = new Error(status, connection.getResponseMessage(), false);
					} else {
						String xml = read(connection.getInputStream());
						try {
							rst = parse(type, xml);
						} catch (Exception e) {
							error = new Error(status, "unreadable reply: " + e.getMessage(), false);
						}
					}
				} catch (IOException e) {
					error = new Error(0, String.valueOf(e.getMessage()), true);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				deliver(callback, rst, error);
			}
		});
	}

	private <T> void deliver(final Callback<T> callback, final T rst, final Error error) {
		if (callback == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callback.onSuccess(rst);
				} else {
					L.e(TAG, "deliver", error.toString());
					callback.onFailure(error);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Records as "videoid_cid_ccid_clid_type_tp_secs_updatetime_ifp", comma separated.
	 */
	private static String encodeRecords(List<RecordData> records) {
		if (records == null) {
			return null;
		}
		StringBuilder data = new StringBuilder();
		for (RecordData r : records) {
			if (data.length() > 0) {
				data.append(',');
			}
			data.append(r.videoid).append('_').append(r.cid).append('_').append(r.ccid)
					.append('_').append(r.clid).append('_').append(r.type).append('_')
					.append(r.tp).append('_').append(r.secs).append('_').append(r.updatetime)
					.append('_').append(r.ifp);
		}
		return data.toString();
	}

	private static void append(StringBuilder path, String name, String value) {
		if (value == null) {
			return;
		}
		char last = path.charAt(path.length() - 1);
		if (last != '?' && last != '&') {
			path.append(path.indexOf("?") < 0 ? '?' : '&');
		}
		path.append(name).append('=').append(encode(value));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
