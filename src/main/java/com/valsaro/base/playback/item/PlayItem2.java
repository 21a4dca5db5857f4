/*
 * Resolves an album episode into playable information through network lookups and tracks its place
 * in the album for next and previous moves. prepare takes one of two paths: with a usable vid it
 * loads album and video info, rejects IP- or mobile-limited content and fetches the play detail;
 * with only a sid it loads the album and finds the episode by order through a one-item album page.
 * Both lookups write shared fields (sid, cid, albumCount, playOrder, playOrderType and the
 * navigation flags) that canPlay, the page requests, buildParams and toPlayInfo read later.
 * canPlay steps playOrder only when those flags allow it, so it returns false until a lookup has
 * set them.
 */
package com.valsaro.base.playback.item;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.api.ApiRequest;
import com.valsaro.base.entity.Album;
import com.valsaro.base.entity.AlbumVideo;
import com.valsaro.base.entity.AlbumVideoList;
import com.valsaro.base.entity.Fkey;
import com.valsaro.base.entity.RecommandVideoList;
import com.valsaro.base.entity.VideoInfo;
import com.valsaro.base.entity.openapi.OpenAPIWrap.AlbumVideoListDataWrap;
import com.valsaro.base.entity.openapi.OpenAPIWrap.AlbumWrap;
import com.valsaro.base.entity.openapi.OpenAPIWrap.RecommandVideoListWrap;
import com.valsaro.base.entity.openapi.OpenAPIWrap.VideoInfoWrap;
import com.valsaro.base.entity.switches.DoorChains;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.params.RequestParams;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.ExpireUtils;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.HashMap;
import java.util.List;

public class PlayItem2 extends PlayItem{

    /**
     * Written by both the album-info and video-info lookups, so the later one wins; sent in play
     * info and request params.
     */
    private String cateCode;

    /**
     * Kept as text; isExpired parses it as a float and buildParams sends it unchanged.
     */
    private String totalDuration;

    /**
     * A null value makes prepare fetch it; isLocked reads its download flag.
     */
    private Album albumInfo;

    /**
     * The single entry of the one-item album page for playOrder; null makes checkVideoByOrder look
     * the episode up again.
     */
    private AlbumVideo albumVideo;

    /**
     * Cached until resetState clears it; prepare checks its limits and onReset its fee.
     */
    private VideoInfo videoInfo;

    /**
     * Source of toPlayInfo; requestPlayDetail refetches it when null or expired.
     */
    private VideoInfo playDetail;

    private int cid;

    /**
     * One-based episode order in the album, also used as the page number of the one-item album
     * list.
     */
    private int playOrder;

    /**
     * Zero or less means no album, which clears both navigation flags and makes hasAlbum false.
     */
    private int albumCount;

    private String areaId;

    public String tvId;

    /**
     * 0 when the album list starts at the first episode, 1 when it starts at the latest; flips the
     * direction of next and previous.
     */
    private int playOrderType = 0;

    /**
     * These two flags are what hasNextWithinAlbum() and hasPreviousWithinAlbum() return, so they
     * decide whether getNextIndex() and getPreviousIndex() return -1.
     */
    private boolean hasNextFlag = false;

    private boolean hasPreviousFlag = false;

    /**
     * Set only by onReset when the permission check returns state "1"; passed to PlayInfo as the
     * permission key and cleared by resetState.
     */
    private String antiLeechKey = null;

    /**
     * -1 marks an unknown album, in which case prepare and the page requests rely on the vid.
     */
    public long sid;

    /**
     * -1 or 0 makes prepare resolve the episode from the album by order instead.
     */
    public long vid;

    /**
     * Only ids are stored; all metadata comes later from prepare or the page requests.
     */
    public PlayItem2(String id, long sid, long vid) {
        this.id = id;
        this.vid = vid;
        this.sid = sid;
        this.type = 3;
    }

    /**
     * 专辑列表根据排序不同,在当前第一个的前面或者后面
     * 因此上一个下一个逻辑不同
     * */
    private int getNextIndex() {
        LogManager.d("PlayItem", "getNextIndex:" + "[cid]" + cid + ",[vcount]" + albumCount + ",[playOrder]" + playOrder + ",[playOrderType]" + playOrderType);
        if (hasNextWithinAlbum()) {
            // In ascending order the next episode has the higher order, e.g. 4 after 3; in
            // latest-first order it steps down to 2.
            if (playOrderType == 0) {
                return playOrder + 1;
            } else {
                return playOrder - 1;
            }
        }
        // -1 tells canPlay there is no neighbour.
        return -1;
    }

    /**
     * Categories 1, 2, 16 and 24 get ascending order 0; every other cid, including 0 before album
     * info loads, gets 1.
     */
    public static int playOrderTypeOf(int cid) {
        int ordertype;
        switch (cid) {
            case 1:
            case 2:
            case 16:
            case 24:
                ordertype = 0; // 设置排序 页面第一项代表专辑第一集
                break;
            default:
                ordertype = 1; // 设置排序 页面第一项代表专辑最新集
                break;
        }
        return ordertype;
    }

    /**
     * Mirrors an order for type 1 as count - order + 1, e.g. order 3 of 10 becomes 8; type 0 keeps
     * it unchanged.
     */
    private static int toOrderIndex(int order, int count, int playOrderType) {
        if (playOrderType == 1) {
            return count - order + 1;
        } else {
            return order;
        }
    }

    private int getPreviousIndex() {
        LogManager.d("PlayItem", "getPreviousIndex:" + "[cid]" + cid + ",[vcount]" + albumCount + ",[playOrder]" + playOrder + ",[playOrderType]" + playOrderType);
        // Mirror of getNextIndex: steps down for type 0 and up for type 1.
        if (hasPreviousWithinAlbum()) {
            if (playOrderType == 0) {
                return playOrder - 1;
            } else {
                return playOrder + 1;
            }
        }
        return -1;
    }

    private void requestVideoList(int page) {
        LogManager.d("PlayItem", "requestVideoList: page" + page);
        // Page size 1 means page N holds exactly the episode at position N in playOrderType's
        // direction.
        AlbumVideoListDataWrap albumVideoListDataWrap = execute(ApiClient2.getAlbumVideoList(String.valueOf(sid),
                playOrderType, page, 1, PlayItem.netMode));
        if (albumVideoListDataWrap != null) {
            AlbumVideoList currentAlbumVideoList = albumVideoListDataWrap.getData();
            if (currentAlbumVideoList == null
                    || currentAlbumVideoList.getVideos() == null
                    || currentAlbumVideoList.getVideos().size() == 0) {
                // An empty page leaves albumVideo null, which checkVideoByOrder reports as failure
                // 4009.
                return;
            }
            LogManager.d("PlayItem", "currentAlbumVideoList count:" + currentAlbumVideoList.getCount());
            // 只获取列表中的当前第一项的数据
            List<AlbumVideo> videos = currentAlbumVideoList.getVideos();
            if (videos != null) {
                albumVideo = videos.get(0);
                vid = albumVideo.getVid();
                albumCount = currentAlbumVideoList.getCount();
                title = albumVideo.getVideo_name();
                poster = albumVideo.getVer_high_pic();
                // Poster falls back through vertical high, vertical big, horizontal high and
                // horizontal big images, keeping the first non-empty one.
                if (TextUtils.isEmpty(poster)) {
                    poster = albumVideo.getVer_big_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = albumVideo.getHor_high_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = albumVideo.getHor_big_pic();
                }

                totalDuration = albumVideo.getTotal_duration();
                // A jump of more than one order is only logged; the server's order is adopted
                // regardless.
                if(Math.abs(playOrder - albumVideo.getVideo_order()) >1){
                    LogManager.e("PlayItem", "playorder error!:" + "[order]" + playOrder + ",current:" + albumVideo.getVideo_order());
                }
                playOrder = albumVideo.getVideo_order();
                // With type 0, 10 episodes and order 10, hasNext is false and hasPrevious true; a
                // count of zero or less clears both.
                hasNextFlag = (albumCount > 0) ? ((playOrderType == 0) ? (playOrder < albumCount) : (playOrder > 1)) : false;
                hasPreviousFlag = (albumCount > 0) ? ((playOrderType == 0) ? (playOrder > 1) : (playOrder < albumCount)) : false;
                // Then any neighbour that maps outside 0..albumCount clears its flag, e.g. type 0,
                // order 10 of 10 maps next to 11 > 10.
                int nextValue = toOrderIndex(playOrder + 1, albumCount, playOrderType);
                if (nextValue < 0 || nextValue > albumCount) {
                    hasNextFlag = false;
                }
                int previousValue = toOrderIndex(playOrder - 1, albumCount, playOrderType);
                if (previousValue < 0 || previousValue > albumCount) {
                    hasPreviousFlag = false;
                }
                LogManager.d("PlayItem", "tryNotifyNextPreviousState:" + "[cid]" + cid + ",[vcount]" + albumCount + ",[playOrder]" + playOrder + ",[playOrderType]" + playOrderType + ",[hasNext]" + hasNextFlag + ",[hasPrevious]" + hasPreviousFlag);

            }
        }
    }

    /**
     * 检查是否ip限制 版权
     */
    private static boolean isIpLimited() {
        // prepare fails with 4004 only when this app-wide flag is set and the video or album also
        // has ip_limit 1.
        return AppContext.isIPLimit();
    }

    private void requestAlbumInfo() {
        LogManager.d("PlayItem", "requestAlbumInfo:" + "," + "sid:" + sid);
        AlbumWrap wrap = execute(ApiClient2.getAlbum(String.valueOf(sid)));
        albumInfo = (wrap == null ? null : wrap.getData());
        // On failure albumInfo stays null and cid and cateCode keep their earlier values.
        if (albumInfo == null) {
            LogManager.w("PlayItem", "requestAlbumInfo:albumInfo == null");
        } else {
            cid = albumInfo.getCid();
            cateCode = albumInfo.getCate_code(); //存储cate code
        }
    }

    @Override
    public PlayInfo toPlayInfo() {
        // Built from playDetail, so it only has content after prepare has fetched it; a null or
        // empty result is returned without the item's extra fields.
        PlayInfo info = PlayInfo.fromVideoInfo(playDetail);

        if (info == null || info.isEmpty()) {
            LogManager.w("PlayItem", "createPlayInfo info.isEmpty()");
        } else {
            info.setServerDuration(totalDuration);
            info.setCateCode(cateCode);
            info.startPosition = startPosition;
            info.setVid((int) vid);
            info.setSid((int) sid);
            info.setCid(cid);
            info.setPermissionKey(antiLeechKey);
        }

        return info;
    }

    @Override
    public void prepare(PlayCallback callback) {
        LogManager.d("PlayItem", "getCurrent vid:" + vid);
        // Path with a real vid: album info is fetched first for cid and cateCode, then video info,
        // and the checks below stop at the first failing condition.
        if (vid != -1 && vid != 0) {
            if (callback != null) {
                callback.onStart(PlayerErrorType.PLAYINFO);
            }
            if (albumInfo == null) {
                requestAlbumInfo();
            }
            if (videoInfo == null) {
                requestVideoInfo();
            }
            if (videoInfo == null) {
                LogManager.d("PlayItem", "videoInfo == NULL");
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4008, "视频信息获取失败");
                }
            } else if (videoInfo.getIp_limit() == 1 && isIpLimited()) {
                LogManager.d("PlayItem", "videoInfo IP Limit");// 0不限制 1限制
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4004, "版权原因失败");
                }
            } else if (videoInfo.getMobile_limit() == 1) { // 0不限制 1限制
                LogManager.d("PlayItem", "videoInfo Mobile Limit");
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4005, "版权原因失败");
                }
            } else {
                // requestPlayDetail calls onPrepared before fetching, so a failed fetch yields
                // onPrepared followed by onFailed 4006.
                requestPlayDetail(callback);
                if (playDetail == null) {
                    LogManager.d("PlayItem", "checkVideoByOrder playDetail == null");
                    if (callback != null) {
                        callback.onFailed(PlayerErrorType.PLAYINFO, 4006, "播放信息获取失败");
                    }
                }
            }
        } else if (sid != -1) {
            if (callback != null) {
                callback.onStart(PlayerErrorType.PLAYINFO);
            }

            if (albumInfo == null) {
                requestAlbumInfo();
            }

            if (albumInfo == null) {
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4009, "专辑信息获取失败");
                }
            } else if (albumInfo.getIp_limit() == 1 && isIpLimited()) {
                LogManager.d("PlayItem", "albumInfo IP Limit");
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4004, "版权原因失败");
                }
            } else if (albumInfo.getMobile_limit() == 1) {
                LogManager.d("PlayItem", "albumInfo Mobile Limit");
                if (callback != null) {
                    callback.onFailed(PlayerErrorType.PLAYINFO, 4005, "版权原因失败");
                }
            } else {
                playOrder = Math.max(1, playOrder); //保证找到第一集也就是order大于0，防止初始化的时候order = 0
                checkVideoByOrder(PlayerErrorType.PLAYINFO, callback);
            }
        } else {
            // Reached when vid is -1 or 0 and sid is -1.
            LogManager.w("PlayItem", "unkown error");
            if (callback != null) {
                callback.onFailed(PlayerErrorType.PLAYINFO, 4000, "");
            }
        }
    }


    private void checkVideoByOrder(PlayerErrorType errorEnum, PlayCallback callback) {
        // Cleared so requestPlayDetail below always fetches afresh, while the album page lookup
        // runs only when albumVideo is not cached.
        playDetail = null;

        // 专辑信息
        if (albumVideo == null) {
            LogManager.d("PlayItem", "checkVideoByOrder albumVideo == null?" + true);
            requestVideoList(playOrder);
        }
        // Failures carry the caller's errorEnum, so prepare reports PLAYINFO and canPlay reports
        // NEXTPREVIOUS.
        if (albumVideo == null) {
            LogManager.d("PlayItem", "checkVideoByOrder album video == null");
            if (callback != null) {
                callback.onFailed(errorEnum, 4009, "");
            }
        } else {
            // 播放信息
            requestPlayDetail(callback);
            if (playDetail == null) {
                LogManager.d("PlayItem", "checkVideoByOrder playDetail == null");
                if (callback != null) {
                    callback.onFailed(errorEnum, 4006, "");
                }
            }
        }
    }

    private synchronized void requestVideoInfo() {
        LogManager.d("PlayItem", "requestVideoInfo:" + "," + "vid:" + vid);
        // Rechecked inside the lock, so a thread that waited on another's fetch finds videoInfo
        // set and skips the request.
        if (videoInfo == null) {
            VideoInfoWrap wrap = execute(ApiClient2.getVideoInfo(vid, PlayItem.netMode));
            videoInfo = (wrap == null ? null : wrap.getData());

            if (videoInfo == null) {
                LogManager.w("PlayItem", "handleNetResult:videoInfo == null");
            } else {
                cateCode = videoInfo.getCate_code();     //存储cate code
                totalDuration = String.valueOf(videoInfo.getTotal_duration());
                albumCount = videoInfo.getLatest_video_count();
                // Overwrites sid and cid from the video, which is how fetchPage and requestPage
                // obtain an album id when only a vid was known.
                sid = videoInfo.getAid();
                cid = videoInfo.getCid();
                tvId = videoInfo.getTv_id();
                areaId = videoInfo.getArea_id();
                poster = videoInfo.getVideo_big_pic();
                // This fallback covers seven image fields, starting with the big video picture.
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getVer_high_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getVer_big_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getVer_small_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getHor_high_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getHor_big_pic();
                }
                if (TextUtils.isEmpty(poster)) {
                    poster = videoInfo.getSmall_pic();
                }
                summary = videoInfo.getVideo_desc();
                title = videoInfo.getVideo_name();
                playOrder = videoInfo.getVideo_order();
                // Direction comes from the freshly read cid and is used by every later album page
                // request.
                playOrderType = playOrderTypeOf(cid);

                LogManager.d("PlayItem", "VIDEOINFO sid:" + sid + ",cid:" + cid);

                // Same flag rules as after the album page lookup, now based on the video's latest
                // episode count.
                hasNextFlag = (albumCount > 0) ? ((playOrderType == 0) ? (playOrder < albumCount) : (playOrder > 1)) : false;
                hasPreviousFlag = (albumCount > 0) ? ((playOrderType == 0) ? (playOrder > 1) : (playOrder < albumCount)) : false;
                int nextValue = toOrderIndex(playOrder + 1, albumCount, playOrderType);
                if (nextValue < 0 || nextValue > albumCount) {
                    hasNextFlag = false;
                }
                int previousValue = toOrderIndex(playOrder - 1, albumCount, playOrderType);
                if (previousValue < 0 || previousValue > albumCount) {
                    hasPreviousFlag = false;
                }
                LogManager.d("PlayItem", "tryNotifyNextPreviousState:" + "[cid]" + cid + ",[vcount]" + albumCount + ",[playOrder]" + playOrder + ",[playOrderType]" + playOrderType + ",[hasNext]" + hasNextFlag + ",[hasPrevious]" + hasPreviousFlag);
            }
        } else {
            LogManager.d("PlayItem", "VIDEOINFO != null skip refresh");

        }
    }

    /**
     * Clears only episode-specific state; albumInfo, cid, albumCount and playOrderType survive
     * since they describe the album.
     */
    private void resetState(boolean nextPrevious) {
        albumVideo = null;
        playDetail = null;
        videoInfo = null;
        hasNextFlag = false;
        hasPreviousFlag = false;
        antiLeechKey = null;
    }

    /**
     * 如果mPlayDetail过期,就重新请求
     */
    private void requestPlayDetail(PlayCallback callback) {
        LogManager.d("PlayItem", "requestPlayDetail:" + "," + "vid:" + vid + "," + "sid:" + sid);
        if (callback != null) {
            callback.onPrepared(this, 0);
        }
        // 播放信息
        if (playDetail == null || isExpired(0)) {
            VideoInfoWrap videoInfoWrap = execute(ApiClient2.getVideoInfo(vid, PlayItem.netMode));
            playDetail = (videoInfoWrap == null ? null : videoInfoWrap.getData());
        }
    }

    @Override
    public long getVideoId() {
        return vid;
    }

    @Override
    public boolean isExpired(int pos) {
        LogManager.d("PlayItem", "isExpired? pos:" + pos);
        // ExpireUtils decides from the detail's creation time, the current door chain and duration
        // - pos, e.g. duration 3600 at pos 600 passes 3000.
        if (playDetail != null) {
            LogManager.d("PlayItem", "isExpired? playDetail != null");
            float duration;
            try {
                duration = Float.valueOf(totalDuration);
            } catch (Exception e) {
                e.printStackTrace();
                // A null or unparsable duration throws and falls back to 120000.
                duration = 120000.0F;
            }
            return ExpireUtils.isExpired(playDetail.getCreateTime(), DoorChains.getDoorChain(), (long) duration - pos);
        } else {
            LogManager.d("PlayItem", "isExpired? playDetail == null");
        }
        return true;
    }

    @Override
    public boolean canPlay(boolean next, PlayCallback callback) {
        int expectedOrder;

        if (next) {
            expectedOrder = getNextIndex();
        } else {
            expectedOrder = getPreviousIndex();
        }
        LogManager.d("PlayItem", "expected order:" + expectedOrder);
        // A neighbour exists: episode state is reset, playOrder moves and vid is zeroed so the
        // one-item page lookup supplies the new episode's vid.
        if (expectedOrder != -1) {
            resetState(true);
            playOrder = expectedOrder;
            vid = 0;
            //index在这里起到给playOrder排序的作用
            index = toOrderIndex(playOrder - 1, albumCount, playOrderType);
            LogManager.d("PlayItem", "near index:" + index + "[playOrder]" + playOrder + "[vcount]" + albumCount + "[playOrderType]" + playOrderType);
            checkVideoByOrder(PlayerErrorType.NEXTPREVIOUS, callback);
            // Returns true as soon as a neighbour exists, even if the lookup then fails; failures
            // arrive through the callback.
            return true;
        } else {
            LogManager.w("PlayItem", "order wrong:vcount=" + albumCount + ",ordertype:" + playOrderType);
        }
        return false;
    }

    @Override
    public VideoList2<PlayItem> fetchPage(int page, int pageSize, PlayCallback callback) {
        VideoList2<PlayItem> relativeItems = null;
        // Without an album id, video info is loaded first to obtain cid; null results when both
        // ids are -1, video info fails or no recommendations arrive.
        if (sid == -1) {
            if (vid == -1) {
                LogManager.w("PlayItem", "SID & VID are all invalid");
            } else {
                if (videoInfo == null) {
                    requestVideoInfo();
                }
                if (videoInfo != null) {
                    relativeItems = requestRelativeVideos2(page, pageSize, callback);
                } else {
                    LogManager.w("PlayItem", "requestRelativeVideos() videoInfovideoInfo == null");
                }
            }
        } else {
            relativeItems = requestRelativeVideos2(page, pageSize, callback);
        }

        return relativeItems;
    }

    @Override
    public VideoList2<PlayItem> requestPage(int page, int pageSize, PlayCallback callback) {
        VideoList2<PlayItem> albumItems = null;
        // Same id fallback as fetchPage, here supplying sid and playOrderType for the album
        // listing.
        if (sid == -1) {
            if (vid == -1) {
                LogManager.w("PlayItem", "SID & VID are all invalid");
            } else {
                if (videoInfo == null) {
                    requestVideoInfo();
                }
                if (videoInfo != null) {
                    albumItems = requestAlbumVideoList(page, pageSize, callback);
                } else {
                    LogManager.w("PlayItem", "getAlbumVideoList videoInfovideoInfo == null");
                }
            }
        } else {
            albumItems = requestAlbumVideoList(page, pageSize, callback);
        }

        return albumItems;
    }

    @Override
    public boolean isLocked() {
        // True only when album info is loaded and its is_download field is 1.
        return (albumInfo != null && albumInfo.getIs_download() == 1) ? true : false;
    }


    public VideoList2<PlayItem> requestRelativeVideos2(int page, int pageSize, PlayCallback callback) {
        LogManager.d("PlayItem", "requestRelativeVideos" + " cid:" + cid + "," + "vid:" + vid + "," + "page:" + page + "," + "pageSize:" + pageSize);
        RecommandVideoListWrap wrap = execute(ApiClient2.getRecommendVideoList(vid, cid, PlayItem.netMode, page, pageSize));
        if (wrap != null) {
            RecommandVideoList data = wrap.getData();
            // A missing or empty response gives null rather than an empty list.
            if (data != null && data.getVideos() != null && !data.getVideos().isEmpty()) {
                List<RecommandVideoList.RecommandVideo> videos = data.getVideos();
                VideoList2<PlayItem> items = new VideoList2<PlayItem>();
                items.setPageSize(pageSize);
                items.setPage(page);
                items.setCount(data.getCount());
                for (RecommandVideoList.RecommandVideo v : videos) {
                    // Each recommendation becomes an unprepared PlayItem2 with an empty id, its
                    // own album id and vid, and the response's site as source key.
                    PlayItem2 item = new PlayItem2("", v.getAid(), v.getVid());
                    item.title = v.getVideo_name();
                    item.summary = v.getTip();
                    item.poster = v.getVer_high_pic();// 垂直高清图
                    if (TextUtils.isEmpty(item.poster)) {
                        item.poster = v.getVer_big_pic();// 垂直大图
                    }
                    if (TextUtils.isEmpty(item.poster)) {
                        item.poster = v.getHor_high_pic();// 水平高清图
                    }
                    if (TextUtils.isEmpty(item.poster)) {
                        item.poster = v.getHor_big_pic();// 水平大图
                    }
                    item.setSourceKey(v.getSite());
                    items.add(item);
                }
                return items;
            }
        }
        return null;
    }

    private VideoList2<PlayItem> requestAlbumVideoList(int page, int pageSize, PlayCallback callback) {
        LogManager.d("PlayItem", "sid:"
                + sid + "," + "page:" + page + "," + "pageSize:" + pageSize + "," + "playOrderType:" + playOrderType);
        AlbumVideoListDataWrap wrapList = execute(ApiClient2.getAlbumVideoList(String.valueOf(sid), playOrderType,
                page, pageSize, PlayItem.netMode));
        // A failed request reports 4002 and returns null, while an empty page returns an empty
        // list without count or page set.
        if (wrapList == null) {
            if (callback != null) {
                callback.onFailed(PlayerErrorType.ALBUMVIDEOLIST, 4002, "wrapList == null");
            }
            return null;
        }
        AlbumVideoList data = wrapList.getData();
        VideoList2<PlayItem> items = new VideoList2<PlayItem>();

        if (data != null && data.getVideos() != null && data.getVideos().size() > 0) {
            List<AlbumVideo> videos = data.getVideos();
            items.setCount(data.getCount());
            for (AlbumVideo v : videos) {
                // Entries inherit this item's sid; their sequence follows playOrderType's
                // direction.
                PlayItem2 item = new PlayItem2("", sid, v.getVid());
                item.summary = v.getTip();
                item.poster = v.getVer_high_pic();// 垂直高清图
                if (TextUtils.isEmpty(item.poster)) {
                    item.poster = v.getVer_big_pic();// 垂直大图
                }
                if (TextUtils.isEmpty(item.poster)) {
                    item.poster = v.getHor_high_pic();// 水平高清图
                }
                if (TextUtils.isEmpty(item.poster)) {
                    item.poster = v.getHor_big_pic();// 水平大图
                }
                item.title = v.getVideo_name();
                items.add(item);
            }
            items.setPageSize(pageSize);
            items.setPage(page);
        }
        return items;
    }

    @Override
    public String getExtra() {
        return areaId;
    }

    @Override
    public long getAlbumId() {
        return sid;
    }

    @Override
    public HashMap<String, String> buildParams(int adType) {
        // Built from the fields the lookups cached, so string values stay null until one of them
        // has run.
        return new RequestParams(adType, 0).setVid(getVideoId())
                .setAl(getAlbumId())
                .setTvid(getVideoType())
                .setAr(getExtra())
                .setVc(getCategoryCode())
                .setDu(totalDuration)
                .getParams();
    }

    @Override
    public String getVideoType() {
        return tvId;
    }

    @Override
    public String getPartnerId() {
        // Derived from cid, which is 0 until album or video info has loaded.
        return FormatUtils.formatSite(cid);
    }

    @Override
    public boolean hasAlbum() {
        LogManager.d("PlayItem", "hasAlbum:" + albumCount);
        return albumCount > 0;
    }

    @Override
    public boolean hasNextWithinAlbum() {
        return hasNextFlag;
    }

    @Override
    public boolean hasPreviousWithinAlbum() {
        return hasPreviousFlag;
    }

    @Override
    public void onReset() {
        super.onReset();
        LogManager.d("PlayItem", "checkFKeyForVip begin");
        // After the base reset, seeks a permission key only for loaded videos with a non-zero fee.
        if (videoInfo == null || videoInfo.getFee() == 0) {
            LogManager.d("PlayItem", "checkFKeyForVip videoInfo is null or fee is 0 end");
            return;
        }
        String passport = "";
        if (TextUtils.isEmpty(passport)) {
            LogManager.d("PlayItem", "checkFKeyForVip passport is empty end");
            return;
        }
        if (playDetail == null) {
            LogManager.d("PlayItem", "checkFKeyForVip playDetail is empty end");
            return;
        }
        ApiRequest<String> api = ApiClient2.checkPermission(passport, String.valueOf(sid), String.valueOf(vid));
        try {
            String checkFKeyResponse = execute(api);
            LogManager.d("PlayItem", "checkFKeyForVip checkFKeyResponse: " + checkFKeyResponse);
            if (!TextUtils.isEmpty(checkFKeyResponse)) {
                // Parsing starts at the first '{' in the response; the key is taken only when
                // state is "1", otherwise antiLeechKey keeps its value.
                int index = checkFKeyResponse.indexOf((int) '{');
                if (index != -1) {
                    String jsonStr = checkFKeyResponse.substring(index);
                    Fkey fkey = new Gson().fromJson(jsonStr, Fkey.class);
                    if (fkey != null && "1".equals(fkey.getState())) {
                        antiLeechKey = fkey.getAntileechkey();
                    }
                    LogManager.d("PlayItem", "checkFKeyForVip key : " + antiLeechKey);
                }
            }
        } catch (Exception e) {
            // Request or JSON errors are logged and leave antiLeechKey unchanged.
            e.printStackTrace();
            LogManager.e("PlayItem", "message : " + e.getMessage());
        }
    }


    @Override
    public String getCategoryCode() {
        return cateCode;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public long getVid() {
        // The log readers (VideoPlayParam, ServerADActionLogItem, PlayerManager.logVV) take this as the vid.
        return vid;
    }

    @Override
    public boolean isAlbumReversed() {
        // True for the latest-first order type 1.
        return playOrderType == 1;
    }

    @Override
    public boolean hasItemAt(int index) {
        // Zero-based check against the episode count, e.g. with 10 episodes indices 0 to 9 pass.
        return index >= 0 && index < albumCount;
    }

    @Override
    public String getSourceKey() {
        return super.getSourceKey();
    }

    @Override
    public SohuPlayitemBuilder toBuilder() {
        // True when the source key matches the one NearbyTask assigns to non-prefetch moves.
        boolean userPlay = "1300020001".equals(getSourceKey());
        // Takes the current sid and vid, so after canPlay it carries the neighbour episode's ids.
        SohuPlayitemBuilder builder = new SohuPlayitemBuilder(id, sid, vid);
        builder = builder.setPoster(poster)
                .setStartPosition(startPosition)
                .setTitle(title)
                .setSummary(summary)
                .setReserved(reserved)
                .setVideoSource(videoSource)
                .setSite(getNetMode());
        if(userPlay){
            return builder.setUserPlay();
        }
        return builder;
    }
}
