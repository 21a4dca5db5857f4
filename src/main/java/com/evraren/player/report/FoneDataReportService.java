/*
 * Android service that, on each start command, either opens a play session and starts a background
 * upgrade check, or closes the session into a report record, saves it in the local report table
 * and posts all stored records to the report portal. Both paths share the mReport bean kept
 * between starts, so a FIRST start must come before an END start for the start time to be set. The
 * upgrade thread reads JSON from the upgrade portal, downloads the named package to external
 * storage, keeps it only when its signing certificates match the installed app's, then asks the UI
 * to prompt. The HTTP callback deletes the uploaded rows keyed by end time when the server answers
 * result 0, and then stops the service.
 */
package com.evraren.player.report;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.evraren.player.FoneApplication;
import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.http.HttpExecutor;
import com.evraren.player.http.OnHttpFinishListener;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import jcifs.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述: 数据统计上报，检测升级service.
 */
public class FoneDataReportService extends Service implements
		OnHttpFinishListener {

	private static final String TAG = "FoneDataReportService";
	// 服务上下文
	public static Context mContext = null;
	// 升级检测线程
	public static Thread mUpgradeHelper = null;
	/**
	 * Name, forced-upgrade flag and description from the last upgrade reply, kept static so other
	 * classes can read them after the thread ends; mUpdateflag stays at its previous value (0 at
	 * first) when the reply has no updateflag.
	 */
	public static String mUpdateName = null;
	public static int mUpdateflag = 0;
	public static String mUpdatedesc = null;
	public static String UPGRADE_ACTION_ARG_VALUE = "UPGRADEVALUE";
	// 存储intent(启动service时绑定的)
	Bundle mBundle = null;
	/**
	 * Session bean carried between onStart calls: it gets its start time on a FIRST start and is
	 * completed and saved on an END start; it is created lazily in onStart.
	 */
	ReportBean mReport = null;
	// 结束时间，用于数据上报回来时，删除对应的内容
	String mEndTime = null;

	/**
	 * Started-only service: returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		v("onCreate", "Start!");
		// Publishes this instance as the static context that the upgrade thread, the database
		// helper and the query-string builder use.
		mContext = this;
		v("onCreate", "End!");
		super.onCreate();
	}

	/**
	 * 
	 * @函数名: checkUpgrade
	 * @描述: 检测升级.
	 * @返回值: void.
	 */
	private void checkUpgrade() {
		// Allows one check at a time: the static reference is cleared when run() finishes normally
		// or after a URL or I/O error, so a later FIRST start can check again.
		if (mUpgradeHelper == null) {
			mUpgradeHelper = new Thread() {// 检测升级线程实例
				@Override
				public void run() {
					StringBuffer buffer = new StringBuffer();
					buffer.append(getResources().getString(R.string.upgradeportal));// 升级请求地址
					// Parameters are appended directly to the portal string, so that string must
					// already end where a query parameter can start.
					buffer.append("uflag=1&fmt=json&cipher=");
					buffer.append(FoneUtility.ConfigureGetCipher(mContext));
					try {
						v("tianjh", "start check upgrade:" + buffer.toString());
						URL url = new URL(buffer.toString());
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						InputStream input = conn.getInputStream();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(input));
						StringBuffer sb = new StringBuffer();
						try {
							String line = null;
							while ((line = in.readLine()) != null) {
								sb.append(line);// 读出升级文档信息
							}
						} finally {
							in.close();
							input.close();
						}
						v("tianjh", "get upgrade info:" + sb.toString());
						// 提取升级信息
						JSONObject dataJsonobj = null;
						// A reply that is not JSON leaves dataJsonobj null; the get below then
						// throws, is caught as Exception, and upgradeinfo stays null, so nothing
						// more is done.
						try {
							dataJsonobj = new JSONObject(sb.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject upgradeinfo = null;
						try {
							upgradeinfo = (JSONObject) dataJsonobj
									.get("softupdate");
						} catch (Exception e1) {
							e1.printStackTrace();
							v("tianjh", "get upgrade error for no softupdate!");
						}
						if (upgradeinfo != null) {
							try {
								mUpdatedesc = upgradeinfo
										.getString("updatedesc");// 升级描述
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								mUpdateName = upgradeinfo.getString("name");// 升级名称
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							String updateflag = null;
							try {
								updateflag = upgradeinfo
										.getString("updateflag");// 强制升级标志
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// An empty or missing flag keeps the previous static value rather than
							// resetting it to 0.
							if (updateflag != null && updateflag.length() > 0) {
								mUpdateflag = Integer.valueOf(updateflag);
							}
							// 开始下载升级文档
							String softurl = null;
							try {
								softurl = upgradeinfo.getString("updateurl");// 下载升级文件的URL地址
							} catch (JSONException e1) {
								v("tianjh", "get upgrade error for no updateurl!");
								e1.printStackTrace();
							}
							if (softurl != null && softurl.length() > 0) {
								// The last path segment becomes the local file name, e.g. a URL
								// ending in /dl/player.apk is saved as player.apk in the upginfo
								// folder of the app's external files directory.
								String[] urlParts = softurl.split("\\/");
								if (urlParts != null) {
									String apkname = urlParts[urlParts.length - 1];
									if (apkname != null) {
										String parent = getExternalFilesDir(null) + "/upginfo/";
										File parentdir = new File(parent);
										if (!parentdir.exists()) {
											parentdir.mkdir();
										}
										String apkfile = parent + apkname;// 文件保存路径
										File installfilepath = new File(apkfile);
										if (installfilepath.exists()) {
											installfilepath.delete();// 下载前先删除以前的文件
										}
										// 600 * 1024 = 614400-byte read buffer; each pass writes
										// only the len bytes the read actually returned.
										byte[] buff = new byte[600 * 1024];// 文件缓存大小
										OutputStream fos = new FileOutputStream(
												installfilepath);// 写入文件输出流
										try {
											URL newurl = new URL(softurl);
											HttpURLConnection newconn = (HttpURLConnection) newurl
													.openConnection();
											// Reusing input lets the finally block below close the
											// download stream; the portal stream was already
											// closed after reading.
											input = newconn.getInputStream();
											int len = -1;
											while ((len = input.read(buff)) > 0) {
												fos.write(buff, 0, len);// 保存网络数据
											}
											fos.flush();
										} finally {
											fos.close();
											input.close();
										}
										// The file is kept and offered only when its signer set
										// equals the installed app's; on a mismatch it is deleted,
										// and with no UI instance it stays on disk with no prompt.
										if (!hasSameSignature(apkfile)) {
											v("tianjh", "get upgrade error for signature mismatch!");
											installfilepath.delete();
										} else if (FoneTv.mInstance != null) {
											// 界面实例存在时提示升级
											FoneTv.mInstance
													.sendHandlerMessage(
															Event.REQ_UPGRADE,// 发送消息，提示升级
															apkfile);
										}
									}
								}
							}
						}
					} catch (MalformedURLException e) {
						mUpgradeHelper = null;
						v("tianjh", "get upgrade error for MalformedURLException!");
						e.printStackTrace();
					} catch (IOException e) {
						mUpgradeHelper = null;
						v("tianjh", "get upgrade error for IOException!");
						e.printStackTrace();
					}
					mUpgradeHelper = null;
				}
			};

			mUpgradeHelper.start();
		}

	}

	/**
	 * Compares signer sets as HashSets, so order and duplicates do not matter. Returns false when
	 * the archive cannot be parsed, when either side has no signatures, or on any exception.
	 */
	private boolean hasSameSignature(String apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile,
					PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || own == null
					|| own.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		v("onStart", "Start!");
		v("onStart", "intent:" + intent);
		// A null intent keeps the bundle from the previous start, so the branch below repeats that
		// start's choice.
		if (intent != null) {
			mBundle = intent.getExtras();// 获取到intent
		}
		if (mReport == null) {
			mReport = new ReportBean();
		}
		// STATUS chooses the path: FIRST opens the session, while END or a bundle that was never
		// set closes it, saves it and uploads. Any other value only logs.
		if (mBundle != null && mBundle.getString("STATUS").equals("FIRST")) {
			// 第一次启动时获取此时的时间，作为开始播放时间
			mReport.setStarttime(getCurrentTime("yyyyMMddHHmm"));
			checkUpgrade();// 开始检测升级
		} else if (mBundle == null
				|| (mBundle != null && mBundle.getString("STATUS").equals("END"))) {
			// 在退出时获取时间，作为结束播放时间
			mEndTime = getCurrentTime("yyyyMMddHHmm");
			mReport.setEndtime(mEndTime);
			mReport.setLocalplay(FoneUtility.getReportValue("localplay"));
			mReport.setAironeplay(FoneUtility.getReportValue("aironeplay"));
			// functions使用BASE64编码
			mReport.setFunctions(Base64.encode(fomatFunctionsData().getBytes()));
			// createtime in epoch milliseconds orders the rows: the oldest is overwritten when the
			// table is full, and uploads list the newest first.
			mReport.setCreatetime(new Date().getTime());
			int result = LocalMediaDBUtil.getInstance(mContext).addReportRecord(
					mReport);
			v("onStart", "save db result:" + result);
			// The stored counters are cleared only when the save returned 0, so a failed save
			// leaves them in place.
			if (result == 0) {
				FoneUtility.clearReportKeyAndValue();
			}
			// The body carries every stored row, but the end time passed as the request key lets
			// onHttpFinish delete only rows with that end time on success; older rows stay and are
			// sent again on the next upload.
			byte bdata[] = getDataFromDataBase().getBytes();
			HttpExecutor.startHttp(mEndTime,// 开始数据上报，endtime作为关键字是否成功上报
					0, getResources().getString(R.string.reportportal), null,
					null, bdata, bdata.length, 1, this);
		}
		v("onStart", "mFile:" + mReport.toString());
		v("onStart", "End!");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		v("onDestroy", "Start!");
		v("onDestroy", "End!");
		super.onDestroy();
	}

	@Override
	public void onHttpFinish(String endTime, int code, byte[] data, int length) {
		v("onHttpFinish", "endTime:" + endTime + ",code:" + code + ",data:"
				+ data + ",length:" + length);
		// 数据上报处理 将数据库里面的值上传，上传成功后删除对应的数据库中endTime对应的条目
		if (200 != code || length == 0 || TextUtils.isEmpty(endTime)
				|| data == null) {
			err("onHttpFinish", "report error!!!!");
		} else {
			String backData = new String(data);
			v("onHttpFinish", "backData :" + backData);
			if (length > 10) {// 如果返回的数据没有结果值则无结果，不确定结果都当作没有上报成功
				int resultIndex = backData.indexOf("<result>");
				// "<result>" is 8 characters, so the single character right after it is read: for
				// "<xml><result>0</result>" indexOf gives 5 and substring(13, 14) is "0". A
				// missing tag gives "" and counts as failure.
				String resultCode = resultIndex < 0 ? "" : backData.substring(
						resultIndex + 8,
						resultIndex + 9);
				v("onHttpFinish", "result is :" + resultCode);
				// 成功返回时，把对应纪录删除，如果不是成功返回保留在数据库之中，下次再上报
				if (resultCode.equals("0")) {
					LocalMediaDBUtil.getInstance(FoneApplication.GetGlobalContext())
							.deleteReportRecordsByEndTime(endTime);
				} else {
					err("onHttpFinish", "report error!!!!");
				}
			}
		}
		// Stops after every reply, success or not, so each END start sends a single upload.
		stopSelf();
	}

	// 从配置文件和数据库获取离线数据
	public String getDataFromDataBase() {
		// Builds a form-encoded body of device and app parameters followed by data=, which holds
		// the Base64 of a JSON array of all stored records.
		StringBuffer buffer = new StringBuffer();
		buffer.append("cipher=");
		buffer.append(FoneUtility.ConfigureGetCipher(mContext));
		buffer.append("&uid=");
		buffer.append(FoneUtility.ConfigureGetID(mContext));
		buffer.append("&status=");
		// The flag is read here, before AppSetFirstRunFlag is called at the end of this method.
		buffer.append(FoneUtility.AppGetFirstRunFlag(mContext) ? 1 : 0);
		buffer.append("&channel=");
		buffer.append(FoneUtility.getChannel(mContext));
		buffer.append("&devices=");
		buffer.append(FoneUtility.getDevices(mContext));
		buffer.append("&cv=");
		buffer.append(FoneUtility.ConfigureGetVersion(mContext));
		int netType = HttpExecutor.getNetType();
		String nt = "";
		switch (netType) {
		case 0:
			nt = "";
			break;
		case 1:
			nt = "wifi";
			break;
		case 2:
			nt = "3g";
			break;
		case 3:
			nt = "gprs";
			break;
		default:
			nt = "unknown";
			break;
		}
		buffer.append("&nt=" + nt);
		buffer.append("&vc=");
		buffer.append(FoneUtility.getModel());
		// 从数据库获取数据
		buffer.append("&data=");
		// If the read or the JSON building fails, the body ends with "data=" and nothing after it,
		// because the append happens only after the whole array is built.
		try {
			ArrayList<ReportBean> fileArray = new ArrayList<ReportBean> ();
			LocalMediaDBUtil.getInstance(mContext).getReportRecord(fileArray);
			JSONArray dataJsonArray = new JSONArray();
			for (ReportBean reportBean : fileArray) {
				JSONObject dataJsonObject = new JSONObject();
				dataJsonObject.put("starttime", reportBean.getStarttime());
				dataJsonObject.put("endtime", reportBean.getEndtime());
				dataJsonObject.put("localplay", reportBean.getLocalplay());
				dataJsonObject.put("aironeplay", reportBean.getAironeplay());
				// functions在保存前已转成string并用BASE64编码
				dataJsonObject.put("functions", reportBean.getFunctions());
				dataJsonArray.put(dataJsonObject);
			}
			v("getDataFromDataBase", "dataJsonArray.toString():" + dataJsonArray.toString());
			// Each functions value is therefore Base64 inside Base64: once when it was saved, and
			// again here as part of the whole array.
			buffer.append(Base64.encode(dataJsonArray.toString().getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		v("getDataFromDataBase", "buffer:" + buffer.toString());
		FoneUtility.AppSetFirstRunFlag(mContext);
		return buffer.toString();
	}
	
	/**
	 * 处理实时的统计数据
	 * @return
	 */
	public String fomatFunctionsData() {
		// Collects six playback feature counters into one JSON object string. On error it returns
		// what was appended, which is empty because the append is the last step of the try.
		StringBuffer buffer = new StringBuffer();
		JSONObject dataJsonObject = new JSONObject();
		try {
			dataJsonObject.put("3dplay", FoneUtility.getReportValue("3dplay"));
			dataJsonObject.put("multipleplay", FoneUtility.getReportValue("multipleplay"));
			dataJsonObject.put("trackplay", FoneUtility.getReportValue("trackplay"));
			dataJsonObject.put("subtitleplay", FoneUtility.getReportValue("subtitleplay"));
			dataJsonObject.put("sizeplay", FoneUtility.getReportValue("sizeplay"));
			dataJsonObject.put("scaleplay", FoneUtility.getReportValue("scaleplay"));
			buffer.append(dataJsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		v("fomatFunctionsData", "buffer:" + buffer.toString());
		return buffer.toString();
	}

	public void v(String type, String msg) {
		L.v(TAG, type, msg);
	}

	public void err(String type, String msg) {
		L.e(TAG, type, msg);
	}

	/**
	 * Uses the default locale and time zone. With yyyyMMddHHmm the time has minute precision, so
	 * sessions ending in the same minute share one end time and one delete key.
	 */
	public static String getCurrentTime(String pattern) {
		SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
		return simpleDate.format(new Date());
	}

}
