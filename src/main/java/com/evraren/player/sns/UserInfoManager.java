/*
 * Keeps the logged-in account in two stores that are updated side by side. Each field is stored
 * under a SharedPreferenceModule key for quick reads. The whole LoginspaceRst is also serialized
 * by RstSerializer into the private file user.txt. saveLoginUserInfo either writes a fresh record
 * or merges only non-empty fields into the stored one, then refreshes the request ciphers with the
 * seqid and uploads pending play records, whose server reply replaces the local list. Single-field
 * setters write the preference and then patch the file record if one exists, exitLogin undoes all
 * of this, and initUserInfoManager must run before anything that uses mContext.
 */
package com.evraren.player.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evraren.player.bean.RecordData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionlsRst;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SerializationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息管理类
 * 
 */
public class UserInfoManager {
	/**
	 * Name of the private app file holding the serialized LoginspaceRst; when it is absent,
	 * readserializedUserInfo reports that no user is stored.
	 */
	public static final String USER = "user.txt";
	/**
	 * File that SerializationUtil reads and writes for the recent user names list kept by
	 * saveHistoricalUserList.
	 */
	public static final String HISTORICALUSERLIST = "historical_UserList.txt";
	/**
	 * Preference keys for the flat copy of each account field; clearUserInfo resets all of them
	 * except USER_STATE and USER_LOGIN_STATE, and the login flag is written only through
	 * saveLoginState.
	 */
	public static final String USER_TYPE = "user_type";
	public static final String USER_VIP_STATE = "user_vip_type";
	public static final String USER_MODIFY_ACCOUNT = "user_modify_account";
	public static final String USER_SEQID = "seq_id";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_GENDER = "user_gender";
	/**
	 * Holds the absolute picture URL built from host, shost and the relative facepicurl, while the
	 * file record keeps the relative value.
	 */
	public static final String USER_HEAd_PIC = "user_head_pic";
	public static final String USER_DISPLAY_ID = "user_display_id";
	public static final String USER_ID = "user_id";
	public static final String USER_VB_COUNT = "user_vb_count";
	public static final String USER_FEEURL = "user_feeurl";
	/**
	 * Holds the expiry as converted by FoneUtil.FormatedTime2String, while the file record keeps
	 * the raw server string.
	 */
	public static final String USER_VIP_EXPIRESTIME = "vip_expires_time";
	public static final String USER_STATE = "user_state";
	public static final String USER_LOGIN_STATE = "user_login_state";
	/**
	 * Values of saveType for saveLoginUserInfo: NEW_USER writes a fresh record from the incoming
	 * object, UPDATE_USERINFO merges it into the stored one.
	 */
	public static final int NEW_USER = 1;
	public static final int UPDATE_USERINFO = 2;
	/**
	 * Set by initUserInfoManager; the file and cipher helpers dereference it, so calling them
	 * before initialization throws a NullPointerException.
	 */
	private static Context mContext;
	private static String TAG = "UserInfoManager";

	public static void initUserInfoManager(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized on the class, so two concurrent calls cannot interleave their read-merge-write
	 * of user.txt. A null userInfo skips storage and the cipher update but still triggers the play
	 * record upload. An unknown saveType stores nothing yet still updates the cipher with
	 * userInfo.seqid.
	 */
	public synchronized static void saveLoginUserInfo(LoginspaceRst userInfo,
			int saveType) {

		if (userInfo != null) {
			switch (saveType) {
			case NEW_USER:
				saveNewUser(userInfo);
				break;
			case UPDATE_USERINFO:
				updateUserInfo(userInfo);
				break;

			default:
				break;
			}
			// set cibpher
			updateCipher(userInfo.seqid);
		}
		doPlayRecordSynchronize();
	}

	/**
	 * 同步播放记录到服务器
	 * */
	private static void doPlayRecordSynchronize() {
		// Collects local play records of type 1, keeps those whose sync type is 1 or 2, and
		// converts each to a RecordData for upload. Records written back from the server get sync
		// type 0, so they are not sent again until their sync type becomes 1 or 2.
		L.v(TAG, "doPlayRecordSynchronize",
				"doPlayRecordSynchronize start !!!");

		ArrayList<PlayRecord> list = StorageModule.getInstance()
				.getPlayRecordList(1); // 获取播放记录（type : 1）
		List<RecordData> recordList = null;
		// A null storage list leaves recordList null, which the size check below treats as nothing
		// to send.
		if (list != null) {
			recordList = new ArrayList<RecordData>();
			for (PlayRecord record : list) {
				RecordData recordData = null;
				// 只同步同步类型为 1 或 2 的记录
				if (record.getPlayRecordSynchronzieType() != 1
						&& record.getPlayRecordSynchronzieType() != 2) {
					continue;
				}

				recordData = new RecordData();
				recordData.ccid = record.getPlayRecordCCID();
				recordData.cid = record.getPlayRecordCID();
				recordData.clid = record.getPlayRecordCLID();
				recordData.videoid = record.getPlayRecordVideoID();
				recordData.type = record.getPlayRecordSynchronzieType();
				recordData.secs = record.getPlayRecordTotalTime();
				recordData.tp = record.getPlayRecordAlreadyPlayTime();
				recordData.updatetime = record.getPlayRecordCreateTime();
				recordList.add(recordData);
			}
		}
		L.v(TAG, "doPlayRecordSynchronize",
				"doPlayRecordSynchronize request sever start !!!");

		Callback<CollectionlsRst> quickPlayCallBack = new QuickPlayCallBack();
		// The request goes out only when at least one record qualified; with none, no network call
		// and no callback happen, so the local list stays as it is.
		if (recordList != null && recordList.size() > 0) {
			// 客户端实时数据上传
			Request.getInstance().collectionls(0, 2, recordList, quickPlayCallBack);
		}
		L.v(TAG, "doPlayRecordSynchronize",
				"doPlayRecordSynchronize end !!!");
	}

	/**
	 * 更新用户信息，替换相应信息（未替换的保持之前的信息
	 * 
	 * @param userInfo
	 */

	private static void updateUserInfo(LoginspaceRst userInfo) {

		// With no readable user.txt this behaves exactly like saveNewUser. Otherwise each
		// non-empty incoming field overwrites both its preference and the stored record, and empty
		// or null fields keep their previous values.
		LoginspaceRst lr = readserializedUserInfo();
		if (lr == null) {
			saveNewUser(userInfo);

		} else {

			if (!TextUtils.isEmpty(userInfo.type)) {
				SharedPreferenceModule.getInstance().setString(
						USER_TYPE,
						userInfo.type);
				lr.type = userInfo.type;
			}
			if (!TextUtils.isEmpty(userInfo.viptype)) {
				SharedPreferenceModule.getInstance().setString(
						USER_VIP_STATE,
						userInfo.viptype);
				lr.viptype = userInfo.viptype;
			}
			if (!TextUtils.isEmpty(userInfo.isflag)) {
				if ("0".equals(userInfo.isflag)) {
					SharedPreferenceModule.getInstance().setBoolean(
							USER_MODIFY_ACCOUNT, false);
				} else {
					SharedPreferenceModule.getInstance().setBoolean(
							USER_MODIFY_ACCOUNT, true);
				}
				lr.isflag = userInfo.isflag;
			}
			if (!TextUtils.isEmpty(userInfo.seqid)) {
				SharedPreferenceModule.getInstance().setString(
						USER_SEQID,
						userInfo.seqid);
				lr.seqid = userInfo.seqid;
			}
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				SharedPreferenceModule.getInstance().setString(
						USER_NICKNAME,
						userInfo.nickname);
				lr.nickname = userInfo.nickname;
			}
			if (!TextUtils.isEmpty(userInfo.gender)) {
				SharedPreferenceModule.getInstance().setString(
						USER_GENDER,
						userInfo.gender);
				lr.gender = userInfo.gender;
			}
			// The absolute URL uses the stored record's host and shost rather than the incoming
			// ones, since this merge never replaces the record's host fields.
			if (!TextUtils.isEmpty(userInfo.facepicurl)) {
				SharedPreferenceModule.getInstance().setString(
						USER_HEAd_PIC,
						FoneUtil.getAbsoluteUrl(lr.host, lr.shost,
								userInfo.facepicurl));
				lr.facepicurl = userInfo.facepicurl;
			}
			if (!TextUtils.isEmpty(userInfo.displayid)) {
				SharedPreferenceModule.getInstance().setString(
						USER_DISPLAY_ID,
						userInfo.displayid);
				lr.displayid = userInfo.displayid;
			}
			if (!TextUtils.isEmpty(userInfo.userid)) {
				SharedPreferenceModule.getInstance().setString(
						USER_ID,
						userInfo.userid);
				lr.userid = userInfo.userid;
			}
			if (!TextUtils.isEmpty(userInfo.feeurl)) {
				SharedPreferenceModule.getInstance().setString(
						USER_FEEURL,
						userInfo.feeurl);
				lr.feeurl = userInfo.feeurl;
			}
			if (!TextUtils.isEmpty(userInfo.vipexpirestime)) {
				SharedPreferenceModule.getInstance().setString(
						USER_VIP_EXPIRESTIME,
						FoneUtil.FormatedTime2String(userInfo.vipexpirestime,
								"yyyyMMdd"));
				lr.vipexpirestime = userInfo.vipexpirestime;
			}
			// unionid is kept only in the file record; no preference key exists for it.
			if (!TextUtils.isEmpty(userInfo.unionid)) {
				lr.unionid = userInfo.unionid;
			}
			if (!TextUtils.isEmpty(userInfo.vb)) {
				SharedPreferenceModule.getInstance().setString(
						USER_VB_COUNT,
						userInfo.vb);
				lr.vb = userInfo.vb;
			}

			// binds is replaced as a whole when present, so stored bindings missing from the
			// incoming list are dropped.
			if (userInfo.binds != null) {
				lr.binds = userInfo.binds;
			}
			// The user is marked logged in before the file is rewritten, so the flag is set even
			// if serialization then fails.
			saveLoginState(true);
			serializeUserInfo(lr);

		}

	}

	/**
	 * Writes each non-empty field to its preference and serializes the incoming object as the
	 * whole record, overwriting any previous user.txt. Preferences for empty fields keep earlier
	 * values unless exitLogin cleared them.
	 */
	private static void saveNewUser(LoginspaceRst userInfo) {
		if (!TextUtils.isEmpty(userInfo.type)) {
			SharedPreferenceModule.getInstance().setString(USER_TYPE,
					userInfo.type);
		}
		if (!TextUtils.isEmpty(userInfo.viptype)) {
			SharedPreferenceModule.getInstance().setString(USER_VIP_STATE,
					userInfo.viptype);
		}
		if (!TextUtils.isEmpty(userInfo.isflag)) {
			if ("0".equals(userInfo.isflag)) {
				SharedPreferenceModule.getInstance().setBoolean(
						USER_MODIFY_ACCOUNT, false);
			} else {
				SharedPreferenceModule.getInstance().setBoolean(
						USER_MODIFY_ACCOUNT, true);
			}
		}
		if (!TextUtils.isEmpty(userInfo.seqid)) {
			SharedPreferenceModule.getInstance().setString(USER_SEQID,
					userInfo.seqid);
		}
		if (!TextUtils.isEmpty(userInfo.nickname)) {
			SharedPreferenceModule.getInstance().setString(USER_NICKNAME,
					userInfo.nickname);
		}
		if (!TextUtils.isEmpty(userInfo.gender)) {
			SharedPreferenceModule.getInstance().setString(USER_GENDER,
					userInfo.gender);
		}
		// Here the picture URL is resolved with the incoming host and shost, unlike in
		// updateUserInfo.
		if (!TextUtils.isEmpty(userInfo.facepicurl)) {
			SharedPreferenceModule.getInstance().setString(
					USER_HEAd_PIC,
					FoneUtil.getAbsoluteUrl(userInfo.host, userInfo.shost,
							userInfo.facepicurl));
		}
		if (!TextUtils.isEmpty(userInfo.displayid)) {
			SharedPreferenceModule.getInstance().setString(USER_DISPLAY_ID,
					userInfo.displayid);
		}
		if (!TextUtils.isEmpty(userInfo.userid)) {
			SharedPreferenceModule.getInstance().setString(USER_ID,
					userInfo.userid);
		}
		if (!TextUtils.isEmpty(userInfo.feeurl)) {
			SharedPreferenceModule.getInstance().setString(USER_FEEURL,
					userInfo.feeurl);
		}
		if (!TextUtils.isEmpty(userInfo.vipexpirestime)) {
			SharedPreferenceModule.getInstance().setString(
					USER_VIP_EXPIRESTIME,
					FoneUtil.FormatedTime2String(userInfo.vipexpirestime,
							"yyyyMMdd"));
		}
		if (!TextUtils.isEmpty(userInfo.vb)) {
			SharedPreferenceModule.getInstance().setString(USER_VB_COUNT,
					userInfo.vb);
		}

		saveLoginState(true);
		serializeUserInfo(userInfo);
	}

	/*********************************** 读取用户数据接口 **************************************/
	public static LoginspaceRst getUserInfo() {
		// Parsed from user.txt on every call, so edits to the returned object are not stored until
		// a setter rewrites the file; null when the file is absent or cannot be parsed.
		return readserializedUserInfo();
	}

	/**
	 * Writes only the preference flag; FoneConstant.isLogin is a separate flag that exitLogin
	 * clears.
	 */
	public static void saveLoginState(boolean isLogin) {
		SharedPreferenceModule.getInstance().setBoolean(USER_LOGIN_STATE,
				isLogin);
	}

	/**
	 * Reads only the preference flag, not user.txt.
	 */
	public static boolean isLogin() {
		return SharedPreferenceModule.getInstance()
				.getBoolean(USER_LOGIN_STATE);
	}

	/**
	 * Pattern shared by the setters below: the preference is always written, and the file record
	 * is patched and rewritten only when it can be read.
	 */
	public static void saveUserType(String type) {
		SharedPreferenceModule.getInstance().setString(USER_TYPE, type);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.type = type;
			serializeUserInfo(lr);
		}

	}

	public static String getUserType() {
		return SharedPreferenceModule.getInstance().getString(USER_TYPE);
	}

	public static void saveVipType(String vipType) {
		SharedPreferenceModule.getInstance().setString(USER_VIP_STATE, vipType);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.viptype = vipType;
			serializeUserInfo(lr);
		}

	}

	public static String getVipType() {
		return SharedPreferenceModule.getInstance().getString(USER_VIP_STATE);
	}

	/**
	 * Vip type "1" or "2" counts as VIP; empty, null or any other value such as "0" gives false.
	 */
	public static boolean isVip() {
		String vipState = getVipType();
		if (TextUtils.isEmpty(vipState))
			return false;
		if ("1".equals(vipState) || "2".equals(vipState))
			return true;
		else
			return false;
	}

	/**
	 * Only the exact string "0" stores false; null, empty or any other value stores true, the same
	 * value clearUserInfo sets.
	 */
	public static void saveIsModified(String isflag) {
		if ("0".equals(isflag)) {
			SharedPreferenceModule.getInstance().setBoolean(USER_MODIFY_ACCOUNT,
					false);
		} else {
			SharedPreferenceModule.getInstance().setBoolean(USER_MODIFY_ACCOUNT,
					true);
		}
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.isflag = isflag;
			serializeUserInfo(lr);
		}

	}

	public static boolean isModified() {
		return SharedPreferenceModule.getInstance().getBoolean(
				USER_MODIFY_ACCOUNT);
	}

	public static void saveUserSqid(String Sqid) {
		SharedPreferenceModule.getInstance().setString(USER_SEQID, Sqid);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.seqid = Sqid;
			serializeUserInfo(lr);
		}

	}

	public static String getUserSqid() {
		return SharedPreferenceModule.getInstance().getString(USER_SEQID);
	}

	public static void saveUserNickName(String nickName) {
		SharedPreferenceModule.getInstance().setString(USER_NICKNAME, nickName);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.nickname = nickName;
			serializeUserInfo(lr);
		}
	}

	public static String getUserNickName() {
		return SharedPreferenceModule.getInstance().getString(USER_NICKNAME);
	}

	public static void saveUserGender(String gender) {
		L.v(TAG, "saveUserGender", "" + gender);
		SharedPreferenceModule.getInstance().setString(USER_GENDER, gender);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.gender = gender;
			serializeUserInfo(lr);
		}
	}

	public static String getUserGender() {
		return SharedPreferenceModule.getInstance().getString(USER_GENDER);
	}

	/**
	 * Unlike the other setters, this returns without writing the preference when no record exists,
	 * because the absolute URL needs the record's host and shost.
	 */
	public static void saveUserHeadPic(String url) {
		LoginspaceRst lr = readserializedUserInfo();
		if (lr == null) {
			return;
		}
		lr.facepicurl = url;
		SharedPreferenceModule.getInstance().setString(
				USER_HEAd_PIC,
				FoneUtil.getAbsoluteUrl(lr.host, lr.shost, url));
		serializeUserInfo(lr);
	}

	public static String getUserHeadPic() {
		return SharedPreferenceModule.getInstance().getString(USER_HEAd_PIC);
	}

	public static void saveUserDisplayId(String displayId) {
		SharedPreferenceModule.getInstance().setString(USER_DISPLAY_ID,
				displayId);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.displayid = displayId;
			serializeUserInfo(lr);
		}
	}

	public static String getUserDisplayId() {
		return SharedPreferenceModule.getInstance().getString(USER_DISPLAY_ID);
	}

	public static void saveUserid(String userId) {
		SharedPreferenceModule.getInstance().setString(USER_ID, userId);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.userid = userId;
			serializeUserInfo(lr);
		}

	}

	public static String getUserid() {
		return SharedPreferenceModule.getInstance().getString(USER_ID);
	}

	public static void saveUserVbCount(String vbCount) {
		SharedPreferenceModule.getInstance().setString(USER_VB_COUNT, vbCount);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.vb = vbCount;
			serializeUserInfo(lr);
		}

	}

	/**
	 * An empty stored count reads as "0"; any other stored value is returned unchanged.
	 */
	public static String getUserVbCount() {
		String vbCount = SharedPreferenceModule.getInstance().getString(
				USER_VB_COUNT);
		if ("".equals(vbCount)) {
			vbCount = "0";
		}
		return vbCount;
	}

	public static void saveUserFeeUrl(String feeUrl) {
		SharedPreferenceModule.getInstance().setString(USER_FEEURL,
				feeUrl);
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.feeurl = feeUrl;
			serializeUserInfo(lr);
		}
	}

	public static String getUserFeeUrl() {
		return SharedPreferenceModule.getInstance().getString(USER_FEEURL);
	}

	/**
	 * An empty inFromate falls back to "yyyyMMdd" as the pattern given to
	 * FoneUtil.FormatedTime2String. An empty expiry stores an empty preference without conversion.
	 * The record keeps the raw argument in both cases.
	 */
	public static void saveUserFeeExpirestime(String vipexpirestime,
			String inFromate) {
		if (TextUtils.isEmpty(inFromate))
			inFromate = "yyyyMMdd";
		if (!TextUtils.isEmpty(vipexpirestime))
			SharedPreferenceModule.getInstance().setString(
					USER_VIP_EXPIRESTIME,
					FoneUtil.FormatedTime2String(vipexpirestime, inFromate));
		else
			SharedPreferenceModule.getInstance().setString(
					USER_VIP_EXPIRESTIME, "");
		LoginspaceRst lr = readserializedUserInfo();
		if (lr != null) {
			lr.vipexpirestime = vipexpirestime;
			serializeUserInfo(lr);
		}

	}

	public static String getUserFeeExpirestime() {
		return SharedPreferenceModule.getInstance().getString(
				USER_VIP_EXPIRESTIME);
	}

	
	/**
	 * Maps SNSType 3 to "qq" and 1 to "sina"; any other type, a missing record or no bind with a
	 * matching fp yields null. Only the first matching bind is used: with SNSType 1 and a stored
	 * list holding a qq entry then a sina entry, the result carries the sina token, expiry and sid
	 * tagged with type 1.
	 */
	public static SNSUserInfo getBindSNSUserInfo(int SNSType) {
		SNSUserInfo snsUserInfo = null;
		String platform = null;
		switch (SNSType) {
		case 3:
			platform = "qq";
			break;
		case 1:
			platform = "sina";
			break;
		}
		L.v(TAG, "getBindSNSUserInfo", "SNSType : " + platform);
		if (!TextUtils.isEmpty(platform)) {
			LoginspaceRst localUserInfo = readserializedUserInfo();
			if (localUserInfo != null && localUserInfo.binds != null) {
				if (localUserInfo.binds.bindList != null && localUserInfo.binds.bindList.size() != 0) {
					for (LoginspaceRst.Bind bind : localUserInfo.binds.bindList) {
						if (platform.equals(bind.fp)) {
							snsUserInfo = new SNSUserInfo();
							snsUserInfo.snsType = SNSType;
							snsUserInfo.accessToken = bind.access_token;
							snsUserInfo.expiresIn = bind.expiresIn;
							snsUserInfo.expiresTime = bind.expirestime;
							snsUserInfo.thirdPlatformID = bind.sid;
							L.v(TAG, "getBindSNSUserInfo", "snsUserInfo : " + snsUserInfo);
							break;
						}
					}
				}
			}
		}
		return snsUserInfo;
	}

	
	/**
	 * Returns null, not an empty list, when there is no record or no bind entries. Entries whose
	 * fp is neither "qq" nor "sina" are skipped, so a list holding only other platforms gives an
	 * empty, non-null list.
	 */
	public static List<SNSUserInfo> getBinds() {
		List<SNSUserInfo> binds = null;
		LoginspaceRst localUserInfo = readserializedUserInfo();
		if (localUserInfo != null && localUserInfo.binds != null) {
			if (localUserInfo.binds.bindList != null && localUserInfo.binds.bindList.size() != 0) {
				binds = new ArrayList<SNSUserInfo>();
				for (LoginspaceRst.Bind bind : localUserInfo.binds.bindList) {
					SNSUserInfo snsUserInfo = new SNSUserInfo();
					if ("qq".equals(bind.fp)) {
						snsUserInfo.snsType = 3;
					} else if ("sina".equals(bind.fp)) {
						snsUserInfo.snsType = 1;
					} else {
						continue;
					}
					snsUserInfo.accessToken = bind.access_token;
					snsUserInfo.expiresIn = bind.expiresIn;
					snsUserInfo.expiresTime = bind.expirestime;
					snsUserInfo.thirdPlatformID = bind.sid;

					binds.add(snsUserInfo);
				}
				L.v(TAG, "getBinds", "binds : " + binds);
			}
		}
		return binds;
	}

	
	/**
	 * Adds or replaces the binding for info's platform; a type other than 3 or 1, or a missing
	 * record, changes nothing.
	 */
	public static void upBinds(SNSUserInfo info) {
		String platform = null;
		switch (info.snsType) {
		case 3:
			platform = "qq";
			break;
		case 1:
			platform = "sina";
			break;

		}
		L.v(TAG, "getBindSNSUserInfo", "SNSType : " + platform);
		if (!TextUtils.isEmpty(platform)) {
			LoginspaceRst localUserInfo = readserializedUserInfo();
			if (localUserInfo != null) {
				// Creates the containers on demand so the first binding can be stored on a record
				// that had none.
				if (localUserInfo.binds == null)
					localUserInfo.binds = new LoginspaceRst.Binds();

				if (localUserInfo.binds.bindList == null)
					localUserInfo.binds.bindList = new ArrayList<LoginspaceRst.Bind>();

				LoginspaceRst.Bind bind = new LoginspaceRst.Bind();
				bind.fp = platform;
				bind.sid = info.thirdPlatformID;
				bind.access_token = info.accessToken;
				bind.expiresIn = info.expiresIn;
				bind.expirestime = info.expiresTime;
				// 替换同一平台已有的绑定
				for (int i = 0; i < localUserInfo.binds.bindList.size(); i++) {
					if (bind.fp.equals(localUserInfo.binds.bindList.get(i).fp)) {
						localUserInfo.binds.bindList.remove(i);
						break;
					}
				}

				localUserInfo.binds.bindList.add(bind);

				serializeUserInfo(localUserInfo);
			}
		}
	}

	
	/**
	 * Removes the first binding for the platform mapped from SNSType. user.txt is rewritten
	 * whenever the list was non-empty, even if nothing matched.
	 */
	public static void removeBind(int SNSType) {
		String platform = null;
		switch (SNSType) {
		case 3:
			platform = "qq";
			break;
		case 1:
			platform = "sina";
			break;
		}
		L.v(TAG, "getBindSNSUserInfo", "SNSType : " + platform);
		if (!TextUtils.isEmpty(platform)) {
			LoginspaceRst localUserInfo = readserializedUserInfo();
			if (localUserInfo != null && localUserInfo.binds != null) {
				if (localUserInfo.binds.bindList != null
						&& localUserInfo.binds.bindList.size() != 0) {
					for (int i = 0; i < localUserInfo.binds.bindList.size(); i++) {

						if (localUserInfo.binds.bindList.get(i).fp
								.equals(platform)) {
							localUserInfo.binds.bindList.remove(i);
							break;
						}
					}

					serializeUserInfo(localUserInfo);
				}
			}
		}
	}

	/**
	 * Serializes the whole record with RstSerializer and overwrites user.txt in private mode. If
	 * the serializer returns null the old file stays untouched. I/O errors are only printed, so
	 * callers cannot tell that the write failed.
	 */
	private static void serializeUserInfo(LoginspaceRst userInfo) {
		L.v(TAG, "serializeUserInfo", " serializeUserInfo  start !!!");

		RstSerializer rs = new RstSerializer();
		String userInfoStr = rs.toString(userInfo);
		if (userInfoStr == null) {
			L.e(TAG, "serializeUserInfo",
					" RstSerializer  toString  error !!!");
			return;
		}

		FileOutputStream fos = null;

		try {
			fos = mContext.openFileOutput(USER, Context.MODE_PRIVATE);
			// Uses the platform default charset, which matches the ByteArrayOutputStream.toString
			// call in readserializedUserInfo.
			fos.write(userInfoStr.getBytes());
			fos.flush();
			L.v(TAG, "serializeUserInfo", " serializeUserInfo  end !!!");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					L.e(TAG, "serializeUserInfo", e.getMessage());
				}
		}

	}

	/**
	 * Returns null when user.txt is absent or when reading or parsing throws. Otherwise it reads
	 * the whole file in 1024-byte chunks and parses the text back into a LoginspaceRst.
	 */
	private static LoginspaceRst readserializedUserInfo() {
		LoginspaceRst userInfo = null;
		L.v(TAG, "serializeUserInfo", " readserializedUserInfo  start !!!");
		File data = mContext.getFileStreamPath(USER);
		if (!data.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = mContext.openFileInput(USER);
			bos = new ByteArrayOutputStream();
			String rst;
			int bytesLong;
			byte[] buffer = new byte[1024];
			while ((bytesLong = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesLong);
			}
			rst = bos.toString();
			RstSerializer rstSerializer = new RstSerializer();
			userInfo = rstSerializer.fromString(LoginspaceRst.class, rst);
			L.v(TAG, "serializeUserInfo", " readserializedUserInfo  end !!!");

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "LoginspaceRst", " RstSerializer  fromString error ");
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return userInfo;
	}

	/**
	 * The result of delete is not checked. Once the file is gone, readserializedUserInfo returns
	 * null and the setters stop patching a record.
	 */
	private static void removeLocalUserInfo() {
		File data = mContext.getFileStreamPath(USER);
		if (data.exists()) {
			data.delete();
		}

	}

	/**
	 * Resets every field preference to empty, except the modify-account flag, which is set to
	 * true; the login flag is handled separately by saveLoginState.
	 */
	private static void clearUserInfo() {

		SharedPreferenceModule.getInstance().setString(USER_TYPE, "");
		SharedPreferenceModule.getInstance().setString(USER_VIP_STATE, "");
		SharedPreferenceModule.getInstance().setBoolean(USER_MODIFY_ACCOUNT, true);
		SharedPreferenceModule.getInstance().setString(USER_SEQID, "");
		SharedPreferenceModule.getInstance().setString(USER_NICKNAME, "");
		SharedPreferenceModule.getInstance().setString(USER_GENDER, "");
		SharedPreferenceModule.getInstance().setString(USER_HEAd_PIC, "");
		SharedPreferenceModule.getInstance().setString(USER_DISPLAY_ID, "");
		SharedPreferenceModule.getInstance().setString(USER_ID, "");
		SharedPreferenceModule.getInstance().setString(USER_FEEURL, "");
		SharedPreferenceModule.getInstance().setString(USER_VIP_EXPIRESTIME, "");
		SharedPreferenceModule.getInstance().setString(USER_VB_COUNT, "");
	}

	/**
	 * Logout runs in this order: clear the login flag, blank the cipher on every request channel,
	 * empty the field preferences, delete user.txt, wipe user-bound local data, then clear
	 * FoneConstant.isLogin.
	 */
	public static void exitLogin() {

		L.v(TAG, "exitLogin", " exitLogin start !!!");

		saveLoginState(false);

		// set CIPHER
		updateCipher("");

		// clear UserInfo
		clearUserInfo();

		// remove Local UserInfo
		removeLocalUserInfo();
		// clear database
		deleteData();

		FoneConstant.isLogin = false;

	}

	/**
	 * 播放记录同步 请求回调类
	 * **/
	private static class QuickPlayCallBack implements
			Callback<CollectionlsRst> {

		/**
		 * Acts only on result 0 with a non-null cnts, and an empty server list just logs and keeps
		 * the local records. Otherwise local type 1 records are deleted. Only if that delete
		 * reports 1 are the server items converted and stored, so a failed delete leaves the old
		 * list in place.
		 */
		@Override
		public void onSuccess(CollectionlsRst t) {

			L.i(TAG, "同步QuickPlayCallBack  success!");
			if (t.result == 0 && t.cnts != null) {

				List<CollectionlsRst.Cnt> cntList = t.cnts.cntList;
				if (cntList == null || cntList.size() == 0) {
					L.i(TAG, "同步QuickPlayCallBack:  cntList is null!");

				} else {
					int result = StorageModule.getInstance().deletePlayRecordList(1);
					if (result == 1) {
						List<PlayRecord> playRecords = new ArrayList<PlayRecord>();
						fillList(playRecords, cntList, t.host, t.shost);
						int addResult = StorageModule.getInstance().addPlayRecordList(
								playRecords);
						L.i(TAG, "同步QuickPlayCallBack: result2:" + addResult);
					} 
				}

			}

		}

		/**
		 * Failures are only logged; local records keep their sync types, so they are offered again
		 * on the next doPlayRecordSynchronize.
		 */
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.i(TAG, "同步QuickPlayCallBack   error.state:"
					+ error.getStatus());
			L.i(TAG, "同步QuickPlayCallBack   error.reason:"
					+ error.getReason());

		}

	}

	/**
	 * Converts server items into type 1 PlayRecord entries with sync type 0. It also rewrites
	 * cnt.pic and cnt.weibourl in place to absolute URLs built from host and shost.
	 */
	private static void fillList(List<PlayRecord> list, List<CollectionlsRst.Cnt> cntList,
			String host, String shost) {
		for (CollectionlsRst.Cnt cnt : cntList) {

			cnt.pic = FoneUtil.getAbsoluteUrl(host, shost, cnt.pic);

			PlayRecord record = new PlayRecord();
			record.setPlayRecordDetailUrl(cnt.durl);
			record.setPlayRecordType(1);
			record.setPlayRecordName(cnt.name);
			record.setPlayRecordImageUrl(cnt.pic);
			record.setPlayRecordRemoveUrl(cnt.rurl);
			record.setPlayRecordTotalTime(cnt.mins);
			record.setPlayRecordAlreadyPlayTime(cnt.tp);
			record.setPlayRecordContentType(cnt.type);
			record.setPlayRecordVideoID(cnt.videoid);
			record.setPlayRecordCreateTime(cnt.udate);
			record.setPlayRecordEpisodeUpdateInfo(cnt.updateinfo);
			record.setPlayRecordSynchronzieType(0);
			cnt.weibourl = FoneUtil.getAbsoluteUrl(host,
					shost, cnt.weibourl);

			// The three ids are extracted from the play url by FoneUtil and converted to long.
			record.setPlayRecordCCID(FoneUtil.String2Long(FoneUtil
					.getCCIdByUrl(cnt.url)));
			record.setPlayRecordCID(FoneUtil.String2Long(FoneUtil
					.getCIdByUrl(cnt.url)));
			record.setPlayRecordCLID(FoneUtil.String2Long(FoneUtil
					.getCLIdByUrl(cnt.url)));
			record.setPlayRecordShareUrl(cnt.weibourl);
			record.setPlayRecordPlayUrl(cnt.url);
			// Only a vip value of exactly 1 marks the record as VIP.
			record.setPlayRecordIsVIP(cnt.vip == 1);
			list.add(record);
		}
	}

	/**
	 * 存入历史用户名单
	 * 
	 * @param userName
	 */
	public static void saveHistoricalUserList(String userName) {
		// Moves userName to the front of the stored list, removing an earlier copy first so each
		// name appears once. Empty names are ignored, and a missing list starts empty.
		L.v(TAG, "saveHistoricalUserList", "userName : " + userName);
		if (!TextUtils.isEmpty(userName)) {
			ArrayList<String> userList = SerializationUtil
					.readUserListSerialization(mContext, HISTORICALUSERLIST);
			if (userList == null) {
				userList = new ArrayList<String>();
			}
			// 已存在
			if (userList.contains(userName)) {
				userList.remove(userName);
			}

			userList.add(0, userName);
			if (userList.size() >= 5) {
				for (int i = 0; i < userList.size(); i++) {
					if (i >= 5) {
						userList.remove(i);
					}

				}
			}
			SerializationUtil.wirteUserListSerialization(mContext, userList,
					HISTORICALUSERLIST);
		}

	}

	/**
	 * Pushes the seqid to the main, notification and search request instances and to the main
	 * instance's fee cipher; exitLogin passes an empty string.
	 */
	private static void updateCipher(String seqid) {
		Request.getInstance().updateCipher(seqid);
		Request.getNotifcationInstance(mContext).updateCipher(seqid);
		Request.getSearchInstance(mContext).updateCipher(seqid);
		Request.getInstance().updateFeeCipher(seqid);
	}

	/**
	 * Resets collectionUpdateCount in the "userInfo" preferences to 0, deletes all favourites and
	 * the play records stored under type 5, then calls FoneUtil.setRoundButtonImage and clears
	 * stored messages. Delete results are only logged.
	 */
	private static void deleteData() {
		SharedPreferences mSp = mContext.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt("collectionUpdateCount", 0);
		edit.commit();
		int deleteResult = StorageModule.getInstance().deleteFavouriteAll();
		L.v(TAG, "deleteData", "deleteResult=" + deleteResult);
		int deletePlayRecordResult = StorageModule.getInstance()
				.deletePlayRecordList(5);
		L.v(TAG, "deleteData", "deletePlayRecordResult="
				+ deletePlayRecordResult);
		FoneUtil.setRoundButtonImage();
		StorageModule.getInstance().clearMessage();
	}

}
