/*
 * Builds typed API requests for the video back end, runs them, and fetches images for the image
 * loader. Each static factory creates an ApiRequest with a parser: a Gson parser for JSON
 * endpoints, a string parser otherwise. It sets the endpoint URL from ApiUrls, adds the endpoint's
 * own parameters, and in most cases passes the request through addCommonParams to attach the
 * shared identification fields. The shared fields sver and sysver come from static fields that
 * only the constructor fills, so an instance should exist before requests are built. The
 * instance's execute sends a request over its HttpExecutor, and getCached rebuilds the full URL to
 * parse what CacheManager holds for it.
 */
package com.valsaro.base.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valsaro.base.api.converter.GsonConverter;
import com.valsaro.base.config.AppConfig;
import com.valsaro.base.config.PartnerConfig;
import com.valsaro.base.image.CacheManager;
import com.valsaro.base.image.ImageCache;
import com.valsaro.base.image.ImageFetcher;
import com.valsaro.base.image.bitmap.BitmapDecoder;
import com.valsaro.base.image.bitmap.BitmapOptions;
import com.valsaro.base.entity.HardwarePlayer;
import com.valsaro.base.entity.openapi.OpenAPIWrap;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.json.GsonParser;
import com.valsaro.base.json.JsonParser;
import com.valsaro.base.json.StringResponseParser;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.base.utils.IoUtils;
import com.valsaro.base.utils.ParseUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class ApiClient2 implements ImageFetcher {

    /**
     * Static, so requests from the static factories read the values passed to the most recently
     * constructed instance; the value stays empty until one is constructed.
     */
    private static String appVersion = "";
    private static String sysVersion = "";

    /**
     * Used both to download images in loadBitmap and to send or build API requests; the
     * constructor assigns it.
     */
    private HttpExecutor httpClient = null;

    public ApiClient2(String appVersion, String sysVersion) {
        // The executor gets its own copy of the app version, separate from the static field
        // assigned below.
        httpClient = new DefaultHttpExecutor(ClientSetup.getInstance(), appVersion);
        ApiClient2.appVersion = appVersion;
        ApiClient2.sysVersion = sysVersion;
    }

    /**
     * 加载图片
     *
     * @param url   图片地址
     * @param cache 是否先读取缓存
     * @param ops   图片解码选项
     */
    private Bitmap loadBitmap(String url, boolean cache, BitmapOptions ops) {

        // A null or empty URL returns null without touching the cache or the network.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = null;
        ImageCache imageCache = ImageCache.getInstance();

        // With caching on, a hit in ImageCache returns at once; a miss falls through to a
        // download.
        if (cache) {
            bitmap = imageCache.get(url);
            if (bitmap != null) {
                return bitmap;
            }
        }

        HttpRequestBase request = httpClient.createRequest(url, null);
        HttpResponse response;

        try {
            response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            // The raw bytes are put into the cache before decoding, so a download whose decode
            // fails still leaves its bytes cached.
            byte[] data = EntityUtils.toByteArray(entity);
            imageCache.put(url, data);

            bitmap = BitmapDecoder.decode(data, ops);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(null);
        }

        return bitmap;
    }

    /**
     * 服务端开关接口
     */
    public static ApiRequest<OpenAPIWrap.ServerControlSwitch> getServerControlSwitch() {
        // This factory calls addCommonParams before adding partner, so partner is added a second
        // time with PartnerConfig's client id. Whether the request ends up with two partner
        // entries or one depends on how addParam handles repeated keys.
        ApiRequest<OpenAPIWrap.ServerControlSwitch> request = new ApiRequest(new GsonParser(OpenAPIWrap.ServerControlSwitch.class),
                new GsonConverter(), false).setUrl(ApiUrls.serverControlSwitchUrl());
        request = addCommonParams(request);
        request.addParam("partner", PartnerConfig.getClientId());
        return request;
    }

    /**
     * 获取服务端广告配置参数
     *
     * @param advType
     */
    public static ApiRequest<OpenAPIWrap.ServerAdListDataWrap> getServerAdList(int advType) {
        // This factory does not call addCommonParams; it sets the shared fields itself, leaves out
        // sysver, and adds ad-specific fields.
        ApiRequest<OpenAPIWrap.ServerAdListDataWrap> request = new ApiRequest(new GsonParser(
                OpenAPIWrap.ServerAdListDataWrap.class), new GsonConverter(), false).setUrl(ApiUrls.serverAdListUrl());
        request.addParam("api_key", "YOUR_API_KEY");
        request.addParam("sver", appVersion);
        request.addParam("poid", "16");
        request.addParam("partner", "130023");
        request.addParam("plat", "6");
        request.addParam("adv_type", String.valueOf(advType));
        // The device model goes through encodeParam, so spaces and commas are replaced before URL
        // encoding.
        request.addParam("phone_type", encodeParam(AppConfig.getInstance().getDeviceModel()));
        request.addParam("adv_time", "");
        request.addParam("areacode", AppConfig.getInstance().getAreaCode());

        return request;
    }

    /**
     * 获取直播地址接口
     *
     * @param tvId
     * @param page
     * @param pageSize
     */
    public static ApiRequest<OpenAPIWrap.LiveDetailWrap> getLiveDetail(int tvId, int page, int pageSize) {

        ApiRequest<OpenAPIWrap.LiveDetailWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.LiveDetailWrap.class),
                new GsonConverter(), true).setUrl(ApiUrls.liveDetailUrl());
        request.addParam("p", String.valueOf(page));
        request.addParam("n", String.valueOf(pageSize));
        request.addParam("tvId", String.valueOf(tvId));
        return addCommonParams(request);
    }

    /**
     * 获取video详情信息
     *
     * @param vid
     * @param site
     */
    public static ApiRequest<OpenAPIWrap.VideoInfoWrap> getVideoInfo(long vid, int site) {
        ApiRequest<OpenAPIWrap.VideoInfoWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.VideoInfoWrap.class),
                new GsonConverter(), true).setUrl(ApiUrls.videoInfoUrl(vid));
        if (request != null) {
            request.addParam("site", String.valueOf(site));
        }
        return addCommonParams(request);
    }

    /**
     * 推荐视频列表
     *
     * @param vid
     * @param cid
     * @param site
     * @param page
     * @param pageSize
     */
    public static ApiRequest<OpenAPIWrap.RecommandVideoListWrap> getRecommendVideoList(long vid, int cid, int site, int page, int pageSize) {
        ApiRequest<OpenAPIWrap.RecommandVideoListWrap> request = new ApiRequest(new GsonParser(
                OpenAPIWrap.RecommandVideoListWrap.class),
                new GsonConverter(), false).setUrl(ApiUrls.recommendVideoListUrl());
        request.addParam("vid", String.valueOf(vid));
        request.addParam("cid", String.valueOf(cid));
        request.addParam("site", String.valueOf(site));
        request.addParam("uid", AppConfig.getInstance().getUid());
        request.addParam("page", String.valueOf(page));
        request.addParam("page_size", String.valueOf(pageSize));
        return addCommonParams(request);
    }

    /**
     * 获取Album详情
     *
     * @param aid
     */
    public static ApiRequest<OpenAPIWrap.AlbumWrap> getAlbum(String aid) {
        ApiRequest<OpenAPIWrap.AlbumWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.AlbumWrap.class),
                new GsonConverter(), true).setUrl(ApiUrls.albumUrl(aid));
        return addCommonParams(request);
    }

    /**
     * 按关键词获取视频列表
     *
     * @param key
     * @param page
     * @param pageSize
     */
    public static ApiRequest<OpenAPIWrap.KeywordVideoListWrap> getKeywordVideoList(String key, int page, int pageSize) {
        ApiRequest<OpenAPIWrap.KeywordVideoListWrap> request = new ApiRequest(new GsonParser(
                OpenAPIWrap.KeywordVideoListWrap.class),
                new GsonConverter(), false).setUrl(ApiUrls.keywordVideoListUrl());
        request.addParam("key", key);
        request.addParam("uid", AppConfig.getInstance().getUid());
        request.addParam("page", String.valueOf(page));
        request.addParam("page_size", String.valueOf(pageSize));
        return addCommonParams(request);
    }

    /**
     * 获取专辑视频列表信息
     *
     * @param aid
     * @param sortType 排序方式
     * @param page
     * @param pageSize
     * @param site
     */
    public static ApiRequest<OpenAPIWrap.AlbumVideoListDataWrap> getAlbumVideoList(String aid, int sortType, int page, int pageSize, int site) {
        ApiRequest<OpenAPIWrap.AlbumVideoListDataWrap> request = new ApiRequest(new GsonParser(
                OpenAPIWrap.AlbumVideoListDataWrap.class),
                new GsonConverter(), true).setUrl(ApiUrls.albumVideoListUrl(aid));
        request.addParam("order", String.valueOf(sortType));
        request.addParam("page", String.valueOf(page));
        request.addParam("page_size", String.valueOf(pageSize));
        request.addParam("site", String.valueOf(site));
        return addCommonParams(request);
    }

    public static ApiRequest<String> checkPermission(String passport, String pid, String vid) {
        // This is a POST with a string parser and no Gson converter, and no common parameters are
        // added. The signature input concatenates passport, pid, vid and the channel in the same
        // order they are sent, followed by the secret.
        ApiRequest<String> request = new ApiRequest(new StringResponseParser()).setMethod(HttpMethod.POST).setUrl(ApiUrls.checkPermissionUrl());
        // 签名：passport + pid + vid + channel + 密钥
        String sign = FormatUtils.sign(passport + pid + vid + "120008" + "YOUR_APP_SECRET");

        request.addParam("passport", passport);
        request.addParam("pid", pid);
        request.addParam("vid", vid);
        request.addParam("channel", "120008");
        request.addParam("sign", sign);
        // The log labels pid as sid.
        LogManager.d("SohuPlayerClient", "checkPermissionParam, passport : " + passport + " , sid : " + pid + " , vid : " + vid + " , url : " + ApiUrls.checkPermissionUrl());

        return request;
    }

    /**
     * 获取设备信息
     *
     * @param so    系统版本
     * @param model 设备型号
     * @param cpu   CPU型号
     * @param mem   未使用
     */
    public static ApiRequest<String> getDeviceInfo(String so, String model, String cpu, String mem) {
        // Each device string passes through encodeParam, so a null argument is sent as an empty
        // string.
        ApiRequest<String> request = new ApiRequest(new StringResponseParser()).setUrl(ApiUrls.deviceInfoUrl());
        request.addParam("so", encodeParam(so));
        request.addParam("modle", encodeParam(model));
        request.addParam("cpu", encodeParam(cpu));
        request.addParam("content", encodeParam(cpu));
        return addCommonParams(request);
    }

    /**
     * Looks up cached response text under the exact URL string and parses it with the request's
     * parser; the result on a miss is whatever ParseUtils.parse returns for that data.
     */
    private <T> T readCache(String url, JsonParser<T> parser) {
        String data = CacheManager.getInstance().get(url);
        return ParseUtils.parse(parser, data);
    }

    /**
     * 获取用户限制信息
     */
    public static ApiRequest<OpenAPIWrap.UserLimitWrap> getUserLimit() {
        ApiRequest<OpenAPIWrap.UserLimitWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.UserLimitWrap.class), new GsonConverter(), false).setUrl(ApiUrls.userLimitUrl());
        return addCommonParams(request);
    }

    /**
     * Shortcut for the first page of up to 100 entries: page 1 with page size 100.
     */
    public static ApiRequest<OpenAPIWrap.LiveDetailWrap> getLiveDetailPage(int tvId) {
        return getLiveDetail(tvId, 1, 100);
    }

    public static ApiRequest<OpenAPIWrap.AppKeyValidationWrap> getAppKeyValidation(String key) {
        ApiRequest<OpenAPIWrap.AppKeyValidationWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.AppKeyValidationWrap.class), new GsonConverter(), false).
                setUrl(ApiUrls.appKeyValidationUrl(key));
        return addCommonParams(request);
    }

    /**
     * 获取硬件播放器用户设置
     *
     * @param so    系统版本
     * @param model 设备型号
     * @param cpu   CPU型号
     */
    public static ApiRequest<HardwarePlayer.HardwarePlayerUserSetting> getHardwareSetting(String so, String model, String cpu) {
        ApiRequest<HardwarePlayer.HardwarePlayerUserSetting> request = new ApiRequest(new GsonParser(HardwarePlayer.HardwarePlayerUserSetting.class)).setUrl(ApiUrls.hardwareSettingUrl());
        request.addParam("so", encodeParam(so));
        request.addParam("modle", encodeParam(model));
        request.addParam("cpu", encodeParam(cpu));
        return addCommonParams(request);
    }

    /**
     * 获取sdk版本信息
     */
    public static ApiRequest<OpenAPIWrap.VersionWrap> getVersion() {
        ApiRequest<OpenAPIWrap.VersionWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.VersionWrap.class), new GsonConverter(), true).setUrl(ApiUrls.versionUrl());
        return addCommonParams(request);
    }

    /**
     * Adds the identification fields shared by most endpoints and returns the same request for
     * chaining; a null request passes through unchanged. sver and sysver are empty strings until
     * an ApiClient2 has been constructed.
     */
    private static <T> ApiRequest<T> addCommonParams(ApiRequest<T> request) {
        if (request != null) {
            request.addParam("api_key", "YOUR_API_KEY");
            request.addParam("poid", "16");
            request.addParam("plat", "6");
            request.addParam("sver", appVersion);
            request.addParam("partner", "130023");
            request.addParam("sysver", sysVersion);
        }
        return request;
    }

    /**
     * 对Url参数内容进行encode，空格替换为下划线，逗号替换为短横线
     *
     * @param param
     */
    private static String encodeParam(String param) {
        // Null becomes an empty string, so callers can pass missing device fields directly.
        if (param == null) {
            return "";
        }
        String newParam = param;
        try {
            // replaceAll treats its pattern as a regex, but a space and a comma match literally.
            // Example: "Galaxy Note, 3" becomes "Galaxy_Note,_3", then "Galaxy_Note-_3". URL
            // encoding leaves that unchanged, because letters, digits, underscore and dash are not
            // escaped.
            newParam = param.replaceAll(" ", "_");
            newParam = newParam.replaceAll(",", "-");
            newParam = URLEncoder.encode(newParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newParam;
    }

    /**
     * 获取sdk对应的设备型号版本信息
     * <p/>
     * 上传厂商"manufacturer"和手机型号"phoneType"
     */
    public static ApiRequest<OpenAPIWrap.VersionWrap> getDeviceVersion() {
        ApiRequest<OpenAPIWrap.VersionWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.VersionWrap.class), new GsonConverter(), true).setUrl(ApiUrls.deviceVersionUrl());
        request.addParam("manufacturer", AppConfig.getInstance().getManufacturer());
        request.addParam("phoneType", AppConfig.getInstance().getPhoneType());
        return addCommonParams(request);
    }

    /**
     * 获取sdk对应的内核版本信息
     */
    public static ApiRequest<OpenAPIWrap.LibVersionWrap> getLibVersion() {
        ApiRequest<OpenAPIWrap.LibVersionWrap> request = new ApiRequest(new GsonParser(OpenAPIWrap.LibVersionWrap.class), new GsonConverter(), false).setUrl(ApiUrls.libVersionUrl());
        request.addParam("sdksver", "5");
        return addCommonParams(request);
    }

    /**
     * Entry point for ImageFetcher; it always checks ImageCache before downloading.
     */
    @Override
    public Bitmap fetchBitmap(String url, BitmapOptions ops) {
        return loadBitmap(url, true, ops);
    }

    /**
     * Hands the base URL and the request to the executor, which returns the parsed result of type
     * T.
     */
    public <T> T execute(ApiRequest<T> request) {
        String url = request.url;
        return httpClient.send(url, request);
    }

    public <T> T getCached(ApiRequest<T> request) {
        // Builds a full HTTP request only to read its URI, which then serves as the CacheManager
        // key.
        String url = httpClient.createRequest(request.url, request).getURI().toString();
        return readCache(url, request.parser);
    }

}
