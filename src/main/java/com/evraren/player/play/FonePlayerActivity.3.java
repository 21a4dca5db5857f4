package com.evraren.player.play;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.activity.personal.NetCollectionActivity;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.GridSeriesTabItemAdapter;
import com.evraren.player.play.adapter.RuleGridCacheItemAdapter;
import com.evraren.player.play.adapter.UnRuleListCacheItemAdapter;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.NoScrollGridView;
import com.evraren.player.view.SelectSharePopwindow;
import java.util.ArrayList;
import java.util.List;

public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {

    // 规则剧集缓存网格控件
    private GridView ruleVideoSeriesCacheGridView;
    // 非规则剧集缓存列表控件
    private ListView unRuleVideoSeriesCacheList;

    private SelectSharePopwindow sharePopwindow;

    // 判断是否是从详情页进入播放页面
    private int comeFrom;

    // 缓存用的剧集数据
    private DramaRst cacheRst;

    private FonePlayerAdapter playerAdapter;

    private Handler mHandler;

    private RuleGridCacheItemAdapter ruleGridSeriesCacheItemAdapter;

    private UnRuleListCacheItemAdapter unRuleSeriesCacheItemAdapter;

    // 分享窗口的锚点布局
    private View infoLayout;
    // 缓存的本地的菊花动画
    private ColorBallProgressView cacheProgress;
    private View videoSeriesCacheLayout;
    /** 规则剧集缓存布局 */
    private View videoSeriesCacheRuleLayout;
    private View videoSeriesCacheUnRuleLayout;
    /** 剧集横向翻页view */
    private NoScrollGridView videoSeriesCachePager;
    private GridSeriesTabItemAdapter videoSeriesCachePagerAdapter;
    private int cacheSelectedNumber = 0;
    /**
     * Set when a series add starts and cleared only by the delayed success callback, so the
     * success step runs at most once per add.
     */
    private boolean isAddingCache = false;

    /**
     * Queues offline downloads from the player's cache source and does nothing when that source is
     * null. Series mode stores every checked episode from every tab on a worker thread. Any other
     * mode stores the single current video at once.
     */
    private void addCache() {
        L.v("FonePlayerActivity", "start add cache --- " + System.currentTimeMillis());
        // 加缓存
        VgdetailRst.From cacheFrom = playerAdapter.getCacheFrom();
        if (cacheFrom != null) {
            if (playerAdapter.getVideoMode() == VideoMode.SERIES) {// 如果是电视剧则把选择的集数解析出来
                // Both episode pickers are hidden and the progress view is shown before the worker
                // starts, so the selection can't change while it is being read.
                cacheProgress.setVisibility(View.VISIBLE);
                videoSeriesCacheRuleLayout.setVisibility(View.GONE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.GONE);
                isAddingCache = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<OfflineCache> dramaTmpData = null;
                        OfflineCache itemBean = null;
                        if (cacheRst != null && cacheRst.cntsList != null
                                && cacheRst.cntsList.size() > 0) {
                            dramaTmpData = new ArrayList<OfflineCache>();

                            // The scan walks all tabs, not only the one on screen, so checked
                            // episodes on other pages are stored too.
                            for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                                if (cnts.cntList != null && cnts.cntList.size() > 0) {
                                    for (DramaRst.Cnt cnt : cnts.cntList) {
                                        if (cnt.isChecked) {
                                            itemBean = new OfflineCache();
                                            itemBean.setCacheContentType(cacheRst.favtyp);
                                            itemBean.setCacheName(cacheRst.name);
                                            itemBean.setSortIndex(cnt.idx);
                                            // Report page is 42 only when comeFrom is 42. Every
                                            // other entry records 50.
                                            if (comeFrom == 42) {
                                                itemBean.setCacheReportPage(42);
                                            } else {
                                                itemBean.setCacheReportPage(50);
                                            }
                                            itemBean.setCacheFromPage(1);
                                            // Flags the episode whose content id matches the url
                                            // now playing in the player.
                                            if (FoneUtil.getCIdByUrl(cnt.url).equals(
                                                    FoneUtil.getCIdByUrl((playerAdapter
                                                            .getXyzPlayUrl())))) {
                                                itemBean.setCacheIsDetailPlay(true);
                                            }
                                            // favtyp 2 and 3 get the name wrapped as "第" + name +
                                            // "集", favtyp 4 keeps the raw name, and any other
                                            // favtyp sets no episode label.
                                            if (cacheRst.favtyp == 3
                                                    || cacheRst.favtyp == 2) {
                                                itemBean.setCacheEpisodeNum("第" + cnt.name + "集");
                                            } else if (cacheRst.favtyp == 4) {
                                                itemBean.setCacheEpisodeNum(cnt.name);
                                            }
                                            itemBean.setCacheXYZPlayUrl(cnt.url);
                                            if (!TextUtils.isEmpty(cnt.pic)) {
                                                itemBean.setCacheImageUrl(cacheRst.shost
                                                        + FoneUtil.formatUrl(cnt.pic));
                                            }

                                            String dramaUrl = cacheFrom.dramaurl;
                                            // Keeps only the part after the "[host]/player"
                                            // prefix. "]/player" is 8 characters long. For
                                            // "[host]/player/abc", indexOf gives 5, and
                                            // substring(13) gives "/abc". A url without that
                                            // prefix leaves the drama url unset.
                                            if (dramaUrl.startsWith("[host]/player")) {
                                                String url = dramaUrl.substring(dramaUrl
                                                        .indexOf("]/player") + 8);
                                                itemBean.setCacheDramaUrl(url);
                                            }

                                            NetCollectionActivity.formatIDS(itemBean, cnt.url);// 格式化id
                                            itemBean.setCacheSourceName(playerAdapter
                                                    .getCacheFrom().from);
                                            itemBean.setCacheFromPage(1);
                                            itemBean.setCacheSourceImageUrl(playerAdapter
                                                    .getCacheFrom().logo);
                                            itemBean.setCacheOutUrl(playerAdapter.getCacheFrom().ourl);
                                            dramaTmpData.add(itemBean);
                                            // Clears the tick once the episode is queued, so the
                                            // pickers show nothing selected when they are
                                            // refreshed in addCacheSuccess.
                                            cnt.isChecked = false;
                                        }
                                    }
                                }
                            }

                            if (dramaTmpData.size() > 0) {
                                cacheProgress.setVisibility(View.VISIBLE);
                                L.v("FonePlayerActivity", "addCacheList time = " + System.currentTimeMillis());
                                StorageModule.getInstance().addCacheList(dramaTmpData);
                                // 5秒后提示添加成功
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isAddingCache) {
                                            isAddingCache = false;
                                            addCacheSuccess();
                                        }
                                    }
                                }, 5000);
                                // Adds the video to favourites when it is not one already. A
                                // non-numeric video id raises NumberFormatException, which skips
                                // this step without affecting the cache add.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            int videoId = Integer.valueOf(FoneUtil
                                                    .getVideoIdByUrl(playerAdapter.getVideoDetail().furl.url));
                                            if (!StorageModule.getInstance().isFavourite(videoId)) {
                                                doCollection(playerAdapter.getVideoDetail().furl.url, false);
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else {
                OfflineCache itemBean = new OfflineCache();
                itemBean.setCacheContentType(cacheFrom.favtyp);
                itemBean.setCacheName(playerAdapter.getVideoDetail().name);
                // The sort index is the video id parsed from the default url. Integer.valueOf
                // throws NumberFormatException when that id is not numeric, and nothing here
                // catches it.
                itemBean.setSortIndex(Integer.valueOf(FoneUtil.getVideoIdByUrl(cacheFrom.defaulturl)));
                itemBean.setCacheXYZPlayUrl(cacheFrom.defaulturl);
                if (comeFrom == 42) {
                    itemBean.setCacheReportPage(42);
                } else {
                    itemBean.setCacheReportPage(50);
                }
                itemBean.setCacheIsDetailPlay(true);
                // Only the single-video path sets a storage path on the item.
                itemBean.setCacheStoragePath(SystemUtil.getInstance().getOfflineCachePath());
                itemBean.setCacheSourceName(playerAdapter.getCacheFrom().from);
                itemBean.setCacheSourceImageUrl(playerAdapter.getCacheFrom().logo);
                itemBean.setCacheOutUrl(playerAdapter.getCacheFrom().ourl);
                itemBean.setCacheFromPage(1);
                if (!TextUtils.isEmpty(playerAdapter.getVideoDetail().pic)) {
                    itemBean.setCacheImageUrl(playerAdapter.getVideoDetail().shost
                            + FoneUtil.formatUrl(playerAdapter.getVideoDetail().pic));
                }
                NetCollectionActivity.formatIDS(itemBean, cacheFrom.defaulturl);
                StorageModule.getInstance().addCache(itemBean);
                // Unlike the series path, this toast is shown as soon as addCache has been called,
                // with no delay.
                Toast.makeText(this, R.string.add_offline_cache_success,
                        Toast.LENGTH_SHORT).show();
                try {
                    int videoId = Integer.valueOf(FoneUtil.getVideoIdByUrl(playerAdapter.getVideoDetail().furl.url));
                    if (!StorageModule.getInstance().isFavourite(videoId)) {
                        doCollection(playerAdapter.getVideoDetail().furl.url, false);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the selection count, hides the picker, and redraws the adapter that matches the first
     * tab's showtyp, because the tick flags were cleared during the add.
     */
    private void addCacheSuccess() {
        cacheProgress.setVisibility(View.GONE);

        cacheSelectedNumber = 0;
        updateStartCacheButton();
        Toast.makeText(this, R.string.add_offline_cache_success, Toast.LENGTH_SHORT).show();

        videoSeriesCacheLayout.setVisibility(View.GONE);
        // cntsList has at least one tab here, since the series add only runs when
        // cacheRst.cntsList is non-empty.
        if (cacheRst.cntsList.get(0).showtyp == 0) {
            ruleGridSeriesCacheItemAdapter.notifyDataSetChanged();
        } else {
            unRuleSeriesCacheItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示播放器分享窗口
     */
    private void showSharePopwindow() {
        // 播放器界面的分享窗口创建。。。
        sharePopwindow = new SelectSharePopwindow(this, infoLayout.getHeight(),
                infoLayout.getWidth(), new ISNSShareManager.ShareStateListener() {

            @Override
            public void shareAction(int type, String msg) {
                // 点击分享后要做的操作
            }

            @Override
            public void onUserInfoComplete(SNSUserInfo snsUserInfo) {
                // 用户信息获取成功
            }
        });

        ShareInfo info = new ShareInfo(5);
        String share_word_prefix = getResources().getString(R.string.select_share_word_prefix);
        String share_link_address = getResources()
                .getString(R.string.select_share_link_address);
        info.title = playerAdapter.getVideoName();
        info.titleUrl = share_link_address;
        // countID is the content id from the current source's default url, converted with
        // String2Integer.
        info.countID = FoneUtil.String2Integer(FoneUtil.getCIdByUrl((playerAdapter.getCurrentFrom().defaulturl)));
        info.comeFrom = 2;
        info.text = share_word_prefix + playerAdapter.getVideoName();
        // The "[host]" placeholder in the share url is replaced with the detail's host. Pictures
        // below use "[shost]" in the same way.
        info.videoUrl = playerAdapter.getCurrentFrom().weibourl.replace("[host]", playerAdapter.getVideoDetail().host);
        L.v("info.videoUrl", info.videoUrl);
        if (!TextUtils.isEmpty(playerAdapter.getVideoDetail().pic)) {
            info.imageUrl = playerAdapter.getVideoDetail().pic.replace("[shost]", playerAdapter.getVideoDetail().shost);
        }
        info.site = "100tv";
        info.siteUrl = share_link_address;
        // 显示分享窗口
        sharePopwindow.show(infoLayout, info);

    }

    private void hideSharePopWindow() {
        // 判断是否需要关闭 popwindow
        if (sharePopwindow != null) {
            sharePopwindow.dismiss();
        }
    }

    /**
     * On first use this only requests the drama data when the cache source's dramaurl is
     * non-empty. With an empty url, nothing is requested. Once cacheRst is set, this picks the
     * grid or list picker.
     */
    protected void showCacheLayout() {
        if (cacheRst == null) {
            String cacheUrl = playerAdapter.getCacheFrom().dramaurl;
            if (!TextUtils.isEmpty(cacheUrl)) {
                requestCacheRst(cacheUrl);
            }
            L.v("测试", "详情页请求的剧集接口------------------>" + playerAdapter.getCurrentFrom().dramaurl);
        } else {
            cacheProgress.setVisibility(View.GONE);
            // The first tab's showtyp decides the layout. A value of 0 uses the paged grid with
            // tabs. Anything else uses the flat list, which shows only the first tab's episodes.
            if (cacheRst.cntsList.get(0).showtyp == 0) {
                videoSeriesCacheRuleLayout.setVisibility(View.VISIBLE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.GONE);
                if (videoSeriesCachePagerAdapter == null) {
                    // Every tab is unticked and then the first is ticked, so the picker always
                    // opens on page one. The pager adapter is created once and after that only
                    // gets new data.
                    for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                        cnts.isChecked = false;
                    }
                    cacheRst.cntsList.get(0).isChecked = true;
                    videoSeriesCachePagerAdapter = new GridSeriesTabItemAdapter(cacheRst.cntsList, true);
                    videoSeriesCachePager.setAdapter(videoSeriesCachePagerAdapter);
                } else {
                    for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                        cnts.isChecked = false;
                    }
                    cacheRst.cntsList.get(0).isChecked = true;
                    videoSeriesCachePagerAdapter.setData(cacheRst.cntsList);
                }

                if (ruleGridSeriesCacheItemAdapter != null) {
                    ruleGridSeriesCacheItemAdapter.setData(cacheRst.cntsList.get(0).cntList);
                } else {
                    ruleGridSeriesCacheItemAdapter = new RuleGridCacheItemAdapter(cacheRst.cntsList.get(0).cntList);
                    ruleVideoSeriesCacheGridView.setAdapter(ruleGridSeriesCacheItemAdapter);
                }
            } else {
                videoSeriesCacheRuleLayout.setVisibility(View.GONE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.VISIBLE);
                if (unRuleSeriesCacheItemAdapter == null) {
                    unRuleSeriesCacheItemAdapter = new UnRuleListCacheItemAdapter(cacheRst.cntsList.get(0).cntList);
                    unRuleVideoSeriesCacheList.setAdapter(unRuleSeriesCacheItemAdapter);
                } else {
                    unRuleSeriesCacheItemAdapter.setData(cacheRst.cntsList.get(0).cntList);
                }
            }
        }
    }

}
