/*
 * Captures one play of a video as flat fields for the play log. The constructor reads the PlayItem
 * and PlayInfo once, mapping stream definition, live flag, format and source to codes or strings.
 * toLogItem copies those fields into a VideoPlayLogItem. The fields are public, so toLogItem uses
 * whatever values they hold when it is called.
 */
package com.valsaro.base.playlog;

import android.text.TextUtils;

import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.playback.Definition;
import com.valsaro.base.playback.StreamType;
import com.valsaro.base.playback.VideoFormat;
import com.valsaro.base.playback.item.PlayItem;
import com.valsaro.base.playback.stream.StreamEntry;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.bean.VideoPlayLogItem;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

/**
 * Parameters on video play log
 */
public class VideoPlayParam {
    
    public long videoId;
    public int site;
    public String videoType;
    public String videoUrl;
    public String videoDuration;
    public String extraInfo;
    public String categoryId;
    public String productionCompany;
    public String albumId;
    public String language;
    public String area;
    public String globalCategoryCode;
    public int screenType;
    public int videoDefinition;//1:high,21:super,31:origin,0:fluency
    public int playerType;
    public int livePlayType; //0.vod , 1.live    
    public String channelId;
    public int watchType;
    public String vtype; // M3U8 , MP4
    
    /**
     * Set once in setup; used by getVideoType and returned by getPlayItem.
     */
    private PlayItem playItem;
    /**
     * Source of the duration extra, the current stream entry and the source type.
     */
    private PlayInfo playConfig;    

    /**
     * setup calls methods on both objects directly, so both must be non-null.
     */
    public VideoPlayParam(PlayItem playItem, PlayInfo playConfig, int playerType) {
        setup(playItem, playConfig, playerType);
    }
    
    
    private void setup(PlayItem playItem, PlayInfo playConfig,int playerType) {

        this.playItem = playItem;
        this.playConfig = playConfig;

        videoId = this.playItem.getVid();
        site = this.playItem.getNetMode();
        area = this.playItem.getExtra();
        
        videoType = getVideoType();
        // The server_duration extra; null or empty becomes an empty string.
        videoDuration = this.playConfig.getExtra("server_duration");
        if (TextUtils.isEmpty(videoDuration)) {
            videoDuration = "";
        }
        extraInfo = "";
        categoryId = this.playItem.getPartnerId();
        productionCompany = "";
        albumId = FormatUtils.format(this.playItem.getAlbumId());
        language = "";
        globalCategoryCode = this.playItem.getSourceCode();
        if (TextUtils.isEmpty(globalCategoryCode)) {
            globalCategoryCode = "";
        }
        
        // Fixed at 1 whatever the input.
        screenType = 1;
        
        videoDefinition = getDefinition();

        this.playerType = playerType;
        
        livePlayType = getLivePlayType();

        channelId = this.playItem.getSourceKey();
        if (TextUtils.isEmpty(channelId)) {
            channelId = "";
        }
        // watchType takes PlayInfo's source type through the method named getScreenType;
        // screenType is the constant set above.
        watchType = getScreenType();

        vtype = getVideoFormat();

        videoUrl = this.playItem.getUrl();
        
        LogManager.d("VideoPlayParam", "uri:" + videoUrl);

    }
    
  
    /**
     * Judge video type 
     */
    private String getVideoType() {
        if (null == playItem) {
            LogManager.i("VideoPlayParam", "mPlayItem null can not make sure video type.");
            return "";
        }

        SohuPlayitemBuilder builder = playItem.toBuilder();
        if (null == builder) {
            LogManager.i("VideoPlayParam", "builder null can not make sure video type.");
            return "";
        }

        // Types 1 and 3 return a fixed label before the URI is examined.
        int playType = builder.getType();
        if (playType == 1) {
            return "sohu";
        } else if (playType == 3) {
            return "sohu";
        }
        
        String uri = builder.getUri();
        if (TextUtils.isEmpty(uri)) {
            LogManager.i("VideoPlayParam", "uri null can not make sure video type.");
            return "";
        }

        // A URI checked before the source string, so "/sdcard/a.mp4" gives local whatever the
        // source says.
        if (uri.startsWith("file") || uri.startsWith("/")) {
            return "local";
        }

        String src = builder.getVideoSource();
        // An empty or unrecognised source falls to third.
        if (TextUtils.isEmpty(src)) {
            return "third";
        }

        if ("sohu".equals(src)) {
            return "sohu";
        } else if ("local".equals(src)) {
            return "local";
        } else {
            return "third";
        }
    }
    
    
    /**
     * Get playing definition 
     * 
     * @return 1:high,21:super,31:origin,0:fluency
     */
    private int getDefinition() {
       
        // Stays 0 when there is no URL list, no current entry, or a definition outside the four
        // listed.
        int def = 0;
        
        if (playConfig.urlList != null) {
            StreamEntry urls = playConfig.urlList.getCurrent();
            if (urls != null) {
                if (urls.info.definition == Definition.FLUENCY) {
                    def = 0;
                } else if (urls.info.definition == Definition.HIGH) {
                    def = 1;
                } else if (urls.info.definition == Definition.SUPER) {
                    def = 21;
                } else if (urls.info.definition == Definition.ORIGINAL) {
                    def = 31;
                }
            }
        }
        
        return def;
        
    }
    
    
    /**
     * Get the watch type from the play info
     */
    private int getScreenType() {
        
        return playConfig.getSourceType();
    }
    
    
    /**
     * Get type of live broadcast 
     * 
     * @return 0: VoD 1: live broadcast
     */
    private int getLivePlayType() {
        int playType = 0;
        
        if (playConfig.urlList != null) {
            StreamEntry urls = playConfig.urlList.getCurrent();
            if (urls != null) {
                // 1 only for a LIVE stream type; a missing list or entry gives 0.
                if (urls.info.streamType == StreamType.LIVE) {
                    playType = 1;
                }
            }
        }
        
        return playType;
    }

    
    /**
     * Get video format type 
     */
    private String getVideoFormat() {
        if (playConfig.urlList == null) {
            return "";
        }

        StreamEntry urls = playConfig.urlList.getCurrent();
        if (urls != null) {
            // Only M3U8 and MPEG4 are named; any other format, or no current entry, gives an empty
            // string.
            if (urls.info.format == VideoFormat.M3U8) {
                return "m3u8";
            } else if (urls.info.format == VideoFormat.MPEG4) {
                return "mp4";
            }
        }

        return "";
    }
    
    
    /**
     * Get VideoPlayLogItem object
     */
    public VideoPlayLogItem toLogItem() {
        
        VideoPlayLogItem item = new VideoPlayLogItem();
        
        // The numeric id and site are turned into strings through FormatUtils.format; the other
        // fields are copied directly.
        item.setVideoId(FormatUtils.format(videoId));
        item.setSite(FormatUtils.format(site));
        item.setVideoType(videoType);
        item.setVideoUrl(videoUrl);
        item.setVideoDuration(videoDuration);
        item.setExtraInfo(extraInfo);
        item.setCategoryId(categoryId);
        item.setProductionCompany(productionCompany);
        item.setAlbumId(albumId);
        item.setLanguage(language);
        item.setArea(area);
        item.setGlobleCategoryCode(globalCategoryCode);
        item.setScreenType(screenType);
        item.setVideoDefinition(videoDefinition);
        item.setPlayerType(playerType);
        item.setLivePlayType(livePlayType);
        item.setChannelId(channelId);
        item.setWatchType(watchType);
        item.setVtype(vtype);
        
        return item;
    }
    
    public String getPlayUrl() {
		// A positive id wins; 0 or a negative id falls back to videoUrl.
		return videoId > 0 ? FormatUtils.format(videoId) : videoUrl;
	}
    
    public PlayItem getPlayItem() {
        return playItem;
    }
}
