/*
 * Wraps Android SharedPreferences for several separate files. SETTINGS holds the skip flag and the
 * HD defaults; BR_CONTROL holds the per-version quality markers and the quality labels. API holds
 * the test flag, UTP holds utp, volume and brightness, and PERSONAL_CENTER_SP_NAME holds the user
 * and download fields. Setters write with commit, so the value is on disk when they return. Most
 * setters open the file through the SDK's global context, while several getters use the context
 * they are given. Both resolve the same file only when the contexts belong to one app.
 */
package com.letv.sdk.onehundredtv.video.play.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.letv.sdk.onehundredtv.video.play.utils.LetvConstant;

public class PreferencesManager {

    /**
     * Preference file names; renaming any of them makes previously saved values unreachable.
     */
    private static final String SETTINGS = "settings";
    private static final String PERSONAL_CENTER_SP_NAME = "personal_center";
    private static final String API = "API";
    private static final String BR_CONTROL = "br_Control";
    
    // 存储utp
    private static final String UTP = "utp";

    /**
     * Created on first getInstance call; the constructor ignores its context, so no state is held
     * here besides this reference.
     */
    private static PreferencesManager instance;

    private PreferencesManager(Context context) {
    }

    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager(LetvSdk.getInstance().getContext());
        }
        return instance;
    }

    /**
     * 是否跳过
     */
    public boolean isSkip(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true when nothing has been stored.
        return sp.getBoolean("isSkip", true);
    }

    public boolean isTestApi() {
        // Always false, whatever setTestApi has written to the API file.
        return false;
    }

    public void setTestApi(boolean isTest) {
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(API, Context.MODE_PRIVATE);
        sp.edit().putBoolean("test", isTest).commit();
    }
    /**
     * 关闭播放清晰度控制（记录当前版本号）
     */
    public void closePlayBrControl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        // Stores the current version code as the marker; playBrControlIsClose compares against it.
        sp.edit().putInt("play_control", LetvConstant.Global.VERSION_CODE).commit();
    }

    /**
     * 当前版本的播放清晰度控制是否已关闭
     */
    public boolean playBrControlIsClose(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the control counts as closed only when the stored number
        // equals the current VERSION_CODE; a new version reopens it.
        return sp.getInt("play_control", 0) == LetvConstant.Global.VERSION_CODE;
    }
    /**
     * 关闭下载清晰度控制（记录当前版本号）
     */
    public void closeDownloadBrControl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        // Separate key from play_control, so download and play controls close independently.
        sp.edit().putInt("download_control", LetvConstant.Global.VERSION_CODE).commit();
    }

    /**
     * 当前版本的下载清晰度控制是否已关闭
     */
    public boolean downloadBrControlIsClose(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
        return sp.getInt("download_control", 0) == LetvConstant.Global.VERSION_CODE;
    }
    //下载流畅中文
    public void setDownloadLow_zh(String low) {
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
       // Writing null removes the key in SharedPreferences, so the getter then falls back to its
       // default label.
       sp.edit().putString("low_download_zh", low).commit();
    }
    
	public String getDownloadLow_zh(Context context) {
		// Fallback label used both when the key is absent and when an empty string was stored.
		String dn = "流畅";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("low_download_zh", dn);
		// Covers a stored empty string, which getString returns as-is instead of the default.
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}
	//下载高清中文
	public void setDownloadNormal_zh(String normal) {
		SharedPreferences sp = LetvSdk.getInstance()
				.getContext()
				.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
		sp.edit().putString("normal_download_zh", normal).commit();
	}

	public String getDownloadNormal_zh(Context context) {
		// Same fallback pattern as getDownloadLow_zh, with the HD label as default.
		String dn = "高清";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("normal_download_zh", dn);
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}
	//下载超清中文
	public void setDownloadHigh_zh(String high) {
		SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
		sp.edit().putString("high_download_zh", high).commit();
	}
	
	public String getDownloadHigh_zh(Context context) {
		// Same fallback pattern, with the super-HD label as default.
		String dn = "超清";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("high_download_zh", dn);
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}
    
	//播放流畅中文
    public void setPlayLow_zh(String low) {
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
       sp.edit().putString("low_play_zh", low).commit();
    }
    
	public String getPlayLow_zh(Context context) {
		// Same fallback pattern, reading the play key rather than the download key.
		String dn = "流畅";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("low_play_zh", dn);
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}
	//播放高清中文
	public void setPlayNormal_zh(String normal) {
		SharedPreferences sp = LetvSdk.getInstance()
				.getContext()
				.getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
		sp.edit().putString("normal_play_zh", normal).commit();
	}

	public String getPlayNormal_zh(Context context) {
		String dn = "高清";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("normal_play_zh", "高清");
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}
	//播放超清中文
	public void setPlayHigh_zh(String high) {
		SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(BR_CONTROL, Context.MODE_PRIVATE);
		sp.edit().putString("high_play_zh", high).commit();
	}
	
	public String getPlayHigh_zh(Context context) {
		String dn = "超清";
		String name = context.getSharedPreferences(BR_CONTROL,
				Context.MODE_PRIVATE).getString("high_play_zh", dn);
		if (TextUtils.isEmpty(name)) {
			name = dn;
		}
		return name;
	}

    /**
	 * 设置默认播放清晰度
	 */
	public void setIsPlayHd(boolean isPlayHd) {
		SharedPreferences sp = LetvSdk.getInstance().getContext()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Stored in SETTINGS, not BR_CONTROL; RequestDataStatusInfo writes it once per version and
		// isPlayHd reads it.
		sp.edit().putBoolean("isPlayHd", isPlayHd).commit();
	}

	/**
	 * 是否播放高清
	 */
	public boolean isPlayHd(Context context) {
		boolean isPlayHd = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(SETTINGS,
					Context.MODE_PRIVATE);
			// Defaults to false; any exception while reading is swallowed and also yields false.
			isPlayHd = sp.getBoolean("isPlayHd",false);
		} catch (Exception e) {
		}
		return isPlayHd;
	}

	/**
	 * 设置默认下载清晰度
	 */
	public void setIsDownloadHd(boolean isPlayHd) {
		SharedPreferences sp = LetvSdk.getInstance().getContext()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Despite the parameter name, this writes the download key "isDownloadHd".
		sp.edit().putBoolean("isDownloadHd", isPlayHd).commit();
	}

	/**
	 * 是否下载高清
	 */
	public boolean isDownloadHd(Context context) {
		boolean isPlayHd = false;
		SharedPreferences sp = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Defaults to false; unlike isPlayHd, read errors are not caught here.
		isPlayHd = sp.getBoolean("isDownloadHd",false);
		return isPlayHd;
	}
    
    /***
     * 设置utp
     */
    public void setUtp(boolean utp){
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE);
        // The UTP file also holds volume and brightness, so clearing it resets all three.
        sp.edit().putBoolean("utp", utp).commit();
    }
    
    /***
     * 取utp
     */
    public boolean getUtp(){
        return LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE).getBoolean("utp", false);
    }
    
    /***
     * 设置音量
     */
    public void setSoundVolume(int volume){
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE);
        sp.edit().putInt("volume", volume).commit();
    }
    
    /***
     * 取音量
     */
    public int getSoundVolume(){
        // Returns 0 when no volume has been saved.
        return LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE).getInt("volume", 0);
    }

    /***
     * 设置亮度
     */
    public void setBrightness(float brightness){
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE);
        sp.edit().putFloat("brightness", brightness).commit();
    }
    
    /***
     * 取亮度
     */
    public float getBrightness(){
        // Returns 0f when no brightness has been saved.
        return LetvSdk.getInstance().getContext().getSharedPreferences(UTP, Context.MODE_PRIVATE).getFloat("brightness", 0f);
    }

    /***
     * 获取用户id
     */
    public String getUserId(){
        // Read-only here; an empty string means no user id is stored.
        return LetvSdk.getInstance().getContext().getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE).getString("userId", "");
    }
    
    public void setSDKDownloadToggle(String state) {
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("sdk_download", state).commit();
    }


    public String getSDKDownloadToggle() {
        // Returns an empty string until setSDKDownloadToggle has stored a state.
        return LetvSdk.getInstance().getContext().getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE).getString("sdk_download", "");
    }
    
    /** 设置apkurl */
    public void setApkUrl(String apkurl) {
        SharedPreferences sp = LetvSdk.getInstance().getContext().getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("apkurl", apkurl).commit();
    }

    /** 获取apkurl */
    public String getApkUrl() {
        // Returns an empty string until setApkUrl has stored a value.
        return LetvSdk.getInstance().getContext().getSharedPreferences(PERSONAL_CENTER_SP_NAME, Context.MODE_PRIVATE).getString("apkurl", "");
    }
}
