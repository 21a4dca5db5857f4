/*
 * Validates login input, builds request beans for login and account binding, and runs a background
 * auto-login. An email or mobile number is accepted as a user name, and passwords and nicknames
 * have their own rules. Login and bind beans are filled either from third-party platform data or
 * from a user name and password, where the password goes through FoneUtil.Md5. autoLogin sends a
 * request only when the network is up, and LoginCallBack saves the returned user info on a new
 * thread when the result is 0.
 */
package com.evraren.player.util;

import android.text.TextUtils;
import android.util.Base64;

import com.evraren.player.ApplicationManage;
import com.evraren.player.bean.BindData;
import com.evraren.player.bean.LoginData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Request;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.SNSUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtil {

	private static final String TAG = "LoginUtil";
	
	public static boolean checkEmailAndMobile(String userName){
		boolean flag = false;
		if(checkEmail(userName)||checkMobile(userName)){
			flag = true;
		}
		return flag;
	}
	
	public static boolean checkEmail(String email){
		try {
			String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			boolean isMatched = matcher.matches();
			return isMatched;
		} catch (Exception e) {
			// Any exception ends up here and gives false, including the NullPointerException that
			// matcher throws for a null address.
			L.i("验证邮箱地址错误", e.getMessage());
			return false;
		}
	}
	
	public static boolean checkPassword(String pwd){
		boolean flag = false;
		// Only 6 to 24 ASCII letters and digits pass, so "abc12" (5 chars) and "abc_123"
		// (underscore) both fail.
		if(pwd.length()>=6&&pwd.length()<=24&&pwd.matches("[0-9A-Za-z]*")){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 验证手机号码
	 */
	public static boolean checkMobile(String mobiles) {
		// Needs exactly eleven digits starting with 1 and then 3, 5, 7 or 8, so "13812345678"
		// passes and "14812345678" fails.
		Pattern p = Pattern.compile("^(1[3578][0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		L.v(TAG, "isMobileNO", "m.matches(): " + m.matches());
		return m.matches();
	}
    
	public static boolean checkNickName(String nickName){
		boolean flag = false;
		// Empty or all-whitespace names are rejected, but the length test below counts the
		// untrimmed string, surrounding spaces included.
		if(nickName.trim().length()==0){
			return flag;
		}
		if(nickName.length()<1||nickName.length()>25){
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}
	
	public static boolean checkUserName(String userName){
		boolean flag = false;
		if(userName.trim().length()==0){
			return flag;
		}
		if(checkEmailAndMobile(userName)){
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}
    
    /**
     * Returns null for a null user, so callers must check before sending.
     */
    public static LoginData getLoginData(SNSUserInfo user){
    	L.v(TAG, "getLoginData unionid = " + (user != null ? user.unionid : null));
    	LoginData data = null;
    	if(user!=null){
    		data = new LoginData();
    		
    		// Only snsType 1, 3 and 4 get a platform name; any other value leaves fp unassigned
    		// here.
    		switch(user.snsType){
    			case 1:
    				data.fp = "sina";
    				break;
    			case 3:
    				data.fp = "qq";
    				break;
    			case 4:
    				data.fp = "wechat";
    				break;
    		}
    		data.tx = user.headPic;
    		if(user.nickName!=null){
        		// The nickname bytes use the platform default charset and are Base64-encoded with
        		// flags value 10.
        		data.nickname = new String(Base64.encode(user.nickName.getBytes(), 10));
        	}
    		
    		data.sid = user.thirdPlatformID;
    		data.access_token = user.accessToken;
    		data.expiresin = user.expiresIn;
    		data.expirestime = user.expiresTime;
    		
    		data.unionid = user.unionid;
    	}
    	
    	return data;
    }
    
	public static LoginData getLoginData(String userName, String psw){
    	LoginData data = new LoginData();
    	data.userid = userName;
    	if(psw!=null){
    		// A null password leaves pwd unassigned, while userid is copied unchanged even when
    		// null.
    		data.pwd = FoneUtil.Md5(psw);
    	}
    	return data;
    }
    
    /**
     * Fills BindData the same way getLoginData fills LoginData, so a new platform must be added to
     * both switches.
     */
    public static BindData getBinData(SNSUserInfo user){
    	BindData data = null;
    	if(user!=null){
    		data = new BindData();
    		
    		switch(user.snsType){
    			case 1:
    				data.fp = "sina";
    				break;
    			case 3:
    				data.fp = "qq";
    				break;
    			case 4:
    				data.fp = "wechat";
    				break;
    		}
    		data.tx = user.headPic;
        	if(user.nickName!=null){
        		data.nickname = new String(Base64.encode(user.nickName.getBytes(), 10));
        	}
        	
        	data.sid = user.thirdPlatformID;
        	data.access_token = user.accessToken;
        	data.expiresin = user.expiresIn;
        	data.expirestime = user.expiresTime;
        	
    		data.unionid = user.unionid;
    	}
    	return data;
    }

    /**
     * Returns null for an empty path, a missing file or any read error; otherwise the whole file
     * is read into memory and FoneUtil.Base64Encode of its bytes is returned.
     */
    public static String getHeadPicString(String picPath){
    	String result = null;
    	
        if(!TextUtils.isEmpty(picPath)){
        	File file = new File(picPath);
        	FileInputStream fin = null;
        	ByteArrayOutputStream bout = null;
        	byte[] temp = new byte[1024];
            byte[] encodeByte = null;
            if (file.exists()) {
            	try {
            		fin = new FileInputStream(file);
                	bout = new ByteArrayOutputStream();
                	int len = -1;
					while((len=fin.read(temp))!=-1){
						// Only the len bytes that read actually filled are copied, since the last
						// chunk is usually shorter than 1024.
						bout.write(temp, 0, len);
					}
					encodeByte = bout.toByteArray();
					result = FoneUtil.Base64Encode(encodeByte);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                	// Both streams are closed whatever happened above, and a failed close is only
                	// printed.
                	if(fin!=null){
                		try {
    						fin.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
                	}
                	if(bout!=null){
                		try {
    						bout.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
                	}
                }
            }
        }
        
        return result;
    }
	
	/**
	 * A nonzero result with an error only logs its code, and a nonzero result without one does
	 * nothing.
	 */
	private static class LoginCallBack implements Callback<LoginspaceRst> {
		public void onSuccess(final LoginspaceRst t) {
			L.v(TAG, "autoLogin LoginCallBack onSuccess", t.toString());
			if (t.result != 0 && t.error != null) {
				L.v(TAG, "autoLogin onSuccess", "errorcode : "
						+ t.error.errorcode);
				try {
					// A non-numeric errorcode makes Integer.valueOf throw, which the catch below
					// logs.
					switch (Integer.valueOf(t.error.errorcode)) {
					default:
						break;
					}
				} catch (Exception e) {
					L.v(TAG, "autoLogin LoginCallBack onSuccess",
							"" + e.getMessage());
				}
			} else if (t.result == 0) {
				// Saving runs on a new thread, so the callback returns without waiting for it.
				new Thread() {
					public void run() {
						UserInfoManager.saveLoginUserInfo(t, 2);
						L.v(TAG, "autoLogin LoginCallBack onSuccess",
								" autoLogin success");
					}
				}.start();
			}

		}

		public void onFailure(final com.evraren.player.client.Error error) {
			L.v(TAG, "autoLogin LoginCallBack onFailure",
					"isNetworkError : " + error.isNetworkError() + " status : "
							+ error.getStatus() + " reason : "
							+ error.getReason());
		}
	}
	
    public static void autoLogin() {
        L.v(TAG, "autoLogin", "start !!!");
        // Without a network nothing is sent and LoginCallBack is never called.
        if (FoneUtil.isNetOk(ApplicationManage.getGlobalContext())) {
            L.v(TAG, "autoLogin", "start !!! logining ");
            Request.getInstance().loginspace(1, 0, 0, null, new LoginCallBack());
        }
    }
	
}
