/*
 * Collects the key-value fields sent with analytics tracking requests. The constructor fills fixed
 * fields, app and device data from AppConfig, the user id and the current network type. The
 * setters add per-playback fields and return this so calls can chain. getParams returns the live
 * map, so later setter calls are visible to anyone already holding it.
 */
package com.valsaro.base.params;

import android.text.TextUtils;

import com.valsaro.base.config.AppConfig;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.NetworkUtils;

import java.util.HashMap;

/**
 * 统计打点包请求时，需要上传的参数数据类
 *
 */
public class RequestParams {

    private HashMap<String, String> params = null;

    /**
     * @param deviceType 0 ： pad ； 其他 ： oad
     * @param adSource   搜狐广告：0 ； 第三方：1
     */
    public RequestParams(int deviceType, int adSource) {
        params = new HashMap<String, String>();
        // An adSource other than 0 or 1 leaves adoriginal unset.
        switch (adSource) {
            // 搜狐广告
            case 0:
                params.put("adoriginal", "sohu");
                break;

            // 第三方
            case 1:
                params.put("adoriginal", "third");
                break;
        }
        // Only 0 maps to pad; any other deviceType is reported as oad.
        String pt = (deviceType == 0) ? "pad" : "oad"; // pt 终端类型
        params.put("pt", pt);
        params.put("c", "tv"); //c 填值”tv”，固定不变
        AppConfig appConfig = AppConfig.getInstance();
        params.put("plat", "6");   //平台号，固定为6
        params.put("sver", appConfig.sdkVersion);   //版本号，设置播放端版本号
        params.put("partner", "130023");  //渠道号 渠道号固定
        params.put("sysver", appConfig.sysVersion);   //手机Android的系统版本号，如1.6，2.1，2.2
        String phoneModel = AppConfig.getInstance().deviceModel;
        // A null or empty model becomes an empty string instead of failing on replaceAll.
        phoneModel = TextUtils.isEmpty(phoneModel) ? "" : phoneModel.replaceAll(" ", ",");
        params.put("pn", phoneModel);   //手机型号，空格替换为逗号
        // poid固定为16
        params.put("poid", "16");
        params.put("tuv", appConfig.getUid());       //用户ID
        // The network type is read once at construction and does not follow later connection
        // changes.
        int netType = NetworkUtils.getNetworkType(AppContext.getContext());
        params.put("wt", networkTypeName(netType));        //网络类型，2g、3g或wifi
        params.put("source", "1");  //固定为1

    }

    /**
     * Maps codes from NetworkUtils: 3 to "2G", 4 to "3G", 1 to "wifi", and any other code to
     * "unkown".
     */
    private String networkTypeName(int type) {
        switch (type) {
            case 3:
                return "2G";
            case 4:
                return "3G";
            case 1:
                return "wifi";
        }
        return "unkown";
    }

    public RequestParams setVid(long vid) {
        return setVid(String.valueOf(vid));
    }

    /**
     * Uses put, so a second call replaces the earlier vid; the other setters behave the same way
     * for their keys.
     */
    public RequestParams setVid(String vid) {
        params.put("vid", vid);
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * 设置lid
     */
    public RequestParams setLid(long lid) {
        return setLid(String.valueOf(lid));
    }

    public RequestParams setLid(String lid) {
        params.put("lid", lid);
        return this;
    }

    /**
     * 播放视频时的URL
     */
    public RequestParams setUrl(String url) {
        params.put("url", url);
        return this;
    }

    public RequestParams setAl(long al) {
        return setAl(String.valueOf(al));
    }

    public RequestParams setAl(String al) {
        params.put("al", al);
        return this;
    }

    public RequestParams setVc(String vc) {
        params.put("vc", vc);
        return this;
    }

    public RequestParams setDu(String du) {
        params.put("du", du);
        return this;
    }

    public RequestParams setTvid(String tvid) {
        params.put("tvid", tvid);
        return this;
    }

    public RequestParams setAr(String ar) {
        params.put("ar", ar);
        return this;
    }
}
