package com.valsaro.base.entity.openapi;

import com.valsaro.base.entity.Album;
import com.valsaro.base.entity.AlbumVideoList;
import com.valsaro.base.entity.KeywordVideoList;
import com.valsaro.base.entity.LiveDetail;
import com.valsaro.base.entity.RecommandVideoList;
import com.valsaro.base.entity.Version;
import com.valsaro.base.entity.VideoInfo;

/**
 * The answers of the open API: a status and the data of each request.
 */
public class OpenAPIWrap {

    public static class Wrap<T> {
        private int status;
        private String statusText;
        private T data;

        public int getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }
    }

    /** Where the native player library of the current version is downloaded from. */
    public static class LibVersion {
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Whether the user's network is limited for region-limited videos (0 not limited). */
    public static class UserLimit {
        private int is_limit = 1;

        public int getIs_limit() {
            return is_limit;
        }
    }

    /** Answer of the switches request. */
    public static class ServerControlSwitch extends Wrap<Object> {
    }

    /** Answer of the server ad list request. */
    public static class ServerAdListDataWrap extends Wrap<Object> {
    }

    /** Answer of the live detail request. */
    public static class LiveDetailWrap extends Wrap<LiveDetail> {
    }

    /** Answer of the video info request. */
    public static class VideoInfoWrap extends Wrap<VideoInfo> {
    }

    /** Answer of the related videos request. */
    public static class RecommandVideoListWrap extends Wrap<RecommandVideoList> {
    }

    /** Answer of the album request. */
    public static class AlbumWrap extends Wrap<Album> {
    }

    /** Answer of the keyword videos request. */
    public static class KeywordVideoListWrap extends Wrap<KeywordVideoList> {
    }

    /** Answer of the album videos request. */
    public static class AlbumVideoListDataWrap extends Wrap<AlbumVideoList> {
    }

    /** Answer of the user limit request. */
    public static class UserLimitWrap extends Wrap<UserLimit> {
    }

    /** Answer of the app key validation request. */
    public static class AppKeyValidationWrap extends Wrap<Object> {
    }

    /** Answer of the app version request. */
    public static class VersionWrap extends Wrap<Version> {
    }

    /** Answer of the native library version request. */
    public static class LibVersionWrap extends Wrap<LibVersion> {
    }
}
