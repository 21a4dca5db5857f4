package com.valsaro.base.api;

/**
 * Addresses of the open API.
 */
class ApiUrls {

    private static final String BASE = "http://openapi.tv.example/";

    static String serverControlSwitchUrl() {
        return BASE + "v4/mobile/control/switch.json";
    }

    static String serverAdListUrl() {
        return BASE + "v4/mobile/ad/list.json";
    }

    static String liveDetailUrl() {
        return BASE + "v4/live/detail.json";
    }

    static String videoInfoUrl(long vid) {
        return BASE + "v4/video/info/" + vid + ".json";
    }

    static String recommendVideoListUrl() {
        return BASE + "v4/video/recommend.json";
    }

    static String albumUrl(String aid) {
        return BASE + "v4/album/info/" + aid + ".json";
    }

    static String keywordVideoListUrl() {
        return BASE + "v4/search/keyword.json";
    }

    static String albumVideoListUrl(String aid) {
        return BASE + "v4/album/videos/" + aid + ".json";
    }

    static String checkPermissionUrl() {
        return BASE + "v4/video/permission.json";
    }

    static String deviceInfoUrl() {
        return BASE + "v4/mobile/device/info.json";
    }

    static String userLimitUrl() {
        return BASE + "v4/user/limit.json";
    }

    static String appKeyValidationUrl(String key) {
        return BASE + "v4/partner/validate/" + key + ".json";
    }

    static String hardwareSettingUrl() {
        return BASE + "v4/mobile/hardware/setting.json";
    }

    static String versionUrl() {
        return BASE + "v4/mobile/version.json";
    }

    static String deviceVersionUrl() {
        return BASE + "v4/mobile/device/version.json";
    }

    static String libVersionUrl() {
        return BASE + "v4/mobile/lib/version.json";
    }
}
