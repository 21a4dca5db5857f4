/*
 * Builds and drives the two pages of a search-results pager: the first page lists result groups of
 * type 0 and the second lists groups of type 1. Each page is a load-more list with a web-search
 * row and an empty-result panel. doSearch encodes the keyword and requests the first page; on
 * success, SearchResultCallBack clears both lists for a fresh search, then fillData sorts each
 * group into its list, switches load-more by page size and shows or hides the empty panels. The
 * list widget triggers further pages through onLoadMore, which picks the group of the page the
 * activity reports as current and requests it using the indexes kept from the last reply. Both
 * page views are inflated once and reused, and the hosting activity is reached through its static
 * instance for the page id, the handler, web search and starting the player.
 */
package com.evraren.player.activity.search.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.search.SearchActivity;
import com.evraren.player.activity.search.SearchResultActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.SearchRst;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the pager adapter, as the click listener for both web-search rows, as the load-more
 * listener for both lists, and as the item-click listener for the second list only.
 */
public class SearchResultViewPagerAdapter extends PagerAdapter implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Page titles; the list's size sets getCount to two, and its order matches the positions
     * handled in instantiateItem and destroyItem.
     */
    private List<String> mTitles;
    private View search_result_video_view;
    private View search_result_all_view;
    private View rl_web_search;
    private View rl_web_search_all;
    private View rl_no_result;
    private View rl_no_search_result_all;
    private XListView lv_search_result_video;
    private XListView lv_search_result_all;
    private static final String TAG = "SearchResultViewPagerAdapter";
    /**
     * Backing lists given to the row adapters at construction; they are only cleared and appended
     * to, never reassigned, so the adapters keep seeing the same list objects.
     */
    private List<SearchRst.Cnt> mVideoList;
    private List<SearchRst.Cnt> mAllList;
    private SearchResultAdapter mVideoAdapter;
    private ListViewAdapter mAllAdapter;
    /**
     * Latest type-0 and type-1 result groups; their rp.p value is the page number doMoreSearch
     * sends.
     */
    private SearchRst.Srhcnt mediaSrhcnt;
    private SearchRst.Srhcnt allSrhcnt;
    /**
     * Set once a page for that group arrives empty, so the last-page toast shows only the first
     * time; doSearch resets both flags.
     */
    private boolean videoOver = false;
    private boolean allOver = false;
    /**
     * URL-encoded Base64 form of the latest keyword, reused by every load-more request.
     */
    private String encodeKw = null;
    /**
     * Last successful reply; its dramaindex and zhindex must both be present before any load-more
     * request is sent.
     */
    private SearchRst searchRst;
    private int searchType = SearchActivity.SEARCH_NORMAL;
    public SearchResultViewPagerAdapter() {
        iniViews();
    }

    private void iniViews() {
        mTitles = new ArrayList<>();
        mTitles.add("影视剧");
        mTitles.add("综合视频");
        // Inflated once without a parent and kept for the adapter's lifetime, so instantiateItem
        // can add the same view objects again after destroyItem removes them.
        search_result_video_view = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.search_result_video_view, null);
        search_result_all_view = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.search_result_all_view, null);
        rl_web_search = search_result_video_view.findViewById(R.id.rl_web_search);
        rl_web_search_all = search_result_all_view.findViewById(R.id.rl_web_search_all);
        rl_web_search.setOnClickListener(this);
        rl_web_search_all.setOnClickListener(this);
        rl_no_result = search_result_video_view.findViewById(R.id.rl_no_search_result);
        rl_no_search_result_all = search_result_all_view.findViewById(R.id.rl_no_search_result_all);
        rl_no_result.setVisibility(View.GONE);
        rl_no_search_result_all.setVisibility(View.GONE);
        lv_search_result_video = (XListView) search_result_video_view.findViewById(R.id.lv_search_result_video);
        lv_search_result_all = (XListView) search_result_all_view.findViewById(R.id.lv_search_result_all);
        lv_search_result_video.setXListViewListener(this);
        lv_search_result_all.setXListViewListener(this);
        mVideoList = new ArrayList<>();
        mAllList = new ArrayList<>();
        mVideoAdapter = new SearchResultAdapter(mVideoList);
        mAllAdapter = new ListViewAdapter(mAllList);
        lv_search_result_video.setAdapter(mVideoAdapter);
        lv_search_result_all.setAdapter(mAllAdapter);
        lv_search_result_all.setOnItemClickListener(this);
        //开始时禁止下拉刷新，上拉加载。
        lv_search_result_video.setPullRefreshEnable(false);
        lv_search_result_all.setPullRefreshEnable(false);
        // Load-more stays off until fillData sees a page of 18 or more rows.
        setXlistViewDrag(lv_search_result_video, false);
        setXlistViewDrag(lv_search_result_all, false);

    }

    /**
     * Starts a new search by resetting both end flags and both empty panels. The keyword is turned
     * to Base64 first and then URL-encoded, so characters such as '+', '/' and '=' become percent
     * escapes. The request asks for page 1, with literal "0" in the two slots where load-more
     * passes the stored indexes. Its callback runs in fresh-search mode, so old rows are cleared
     * only once a reply succeeds.
     */
    public void doSearch(final String keyWord, int searchType) {
        this.searchType = searchType;
        videoOver = false;
        allOver = false;
        rl_no_result.setVisibility(View.GONE);
        rl_no_search_result_all.setVisibility(View.GONE);
        String keyWordBase64 = FoneUtil.Base64Encode(keyWord);
        try {
            encodeKw = URLEncoder.encode(keyWordBase64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.e("SearchResultViewPagerAdapter", "doSearch", "URLEncoder.encode run error!");
            e.printStackTrace();
        }
        Request.getSearchInstance(ApplicationManage.getGlobalContext()).search
                (searchType, encodeKw, 1, "0", "0", "0", null, new SearchResultCallBack(false));
        // Also publishes the type on the activity's static field.
        SearchResultActivity.mSearchType = searchType;

    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the shared view without discarding it, so a later instantiateItem can
        // attach it again.
        if (position == 0) {
            container.removeView(search_result_video_view);
        } else if (position == 1) {
            container.removeView(search_result_all_view);
        }
        super.destroyItem(container, position, object);


    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the view itself as the page key, which is what the identity check in
        // isViewFromObject relies on.
        if (position == 0) {
            container.addView(search_result_video_view);
            return search_result_video_view;
        } else if (position == 1) {
            container.addView(search_result_all_view);
            return search_result_all_view;
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void onClick(View v) {
        // Both web-search rows lead to the same web search, and a click does nothing once the
        // activity instance is gone.
        switch (v.getId()) {
            case R.id.rl_web_search_all:
            case R.id.rl_web_search:
                //执行网页搜索
                if (SearchResultActivity.searchResultActivity != null) {
                    SearchResultActivity.searchResultActivity.doWebSearch();
                }
                break;
        }
    }

    /**
     * Appends the rows of a reply to the lists and never clears them, so a fresh search relies on
     * the callback clearing them first. Each group's type picks its list: 0 goes to the first page
     * and 1 to the second. A group with 18 or more rows enables load-more and a smaller one
     * disables it; a null or empty row list also marks that group finished.
     */
    public void fillData(SearchRst result) {
        if (result.srhcnts == null || result.srhcnts.srhcntList == null) {
            L.i(TAG, "t.srhcnts或t.srhcnts.srhcntList is null!");
            return;
        }
        List<SearchRst.Srhcnt> srhcntList = result.srhcnts.srhcntList;
        String shost=result.shost;
        L.i(TAG, "SearchResultCallBack: srhcntList size:" + srhcntList.size());
        // With no groups at all, each empty panel is shown only where its list has no rows yet, so
        // rows from earlier pages stay visible.
        if (srhcntList == null || srhcntList.size() == 0) {
            if (mVideoList == null || (mVideoList != null && mVideoList.size() == 0)) {
                rl_no_result.setVisibility(View.VISIBLE);
            }
            if (mAllList == null || (mAllList != null && mAllList.size() == 0)) {
                rl_no_search_result_all.setVisibility(View.VISIBLE);
            }
            setXlistViewDrag(lv_search_result_all, false);
            setXlistViewDrag(lv_search_result_video, false);
        } else {
            rl_no_result.setVisibility(View.GONE);
            rl_no_search_result_all.setVisibility(View.GONE);
            lv_search_result_video.setVisibility(View.VISIBLE);
            lv_search_result_all.setVisibility(View.VISIBLE);
            for (int i = 0; i < srhcntList.size(); i++) {
                SearchRst.Srhcnt srhcnt = srhcntList.get(i);
                SearchRst.Cnts cnts = srhcnt.cnts;
                List<SearchRst.Cnt> cntList = cnts.cntList;
                if (srhcnt.type == 0) {
                    mediaSrhcnt = srhcnt;
                    L.i(TAG, "SearchResultCallBack:  mediaSrhcnt current page:"+mediaSrhcnt.rp.p);
                    // 18 rows counts as a full page, so another may follow; 17 rows disables
                    // load-more without setting videoOver, while 0 rows also sets it.
                    if (cntList != null && cntList.size() >= 18) {
                        setXlistViewDrag(lv_search_result_video, true);
                    } else {
                        //此页没有数据
                        if (cntList==null || cntList.size()==0) {
                            // Toasts only when rows are already shown, the group was not already
                            // finished, and the activity reports this page as current.
                            if (mVideoList.size()>0&&!videoOver&&SearchResultActivity.searchResultActivity.mCurrentPageID== SearchResultActivity
                                    .searchResultActivity.MEDIAPAGE){
                                FoneUtil.showToast(ApplicationManage.getGlobalContext(),"已经是最后一页");
                            }
                            videoOver = true;
                        }

                        setXlistViewDrag(lv_search_result_video, false);
                    }
                } else if (srhcnt.type == 1) {
                    allSrhcnt = srhcnt;
                    L.i(TAG, "SearchResultCallBack:  allSrhcnt current page:"+allSrhcnt.rp.p);
                    if (cntList != null && cntList.size() >= 18) {
                        setXlistViewDrag(lv_search_result_all, true);
                    } else {
                        if (cntList==null||cntList.size()==0) {
                            // Same rule as the first group, checked against the second page's id.
                            if (mAllList.size()>0&&!allOver&&SearchResultActivity.searchResultActivity.mCurrentPageID== SearchResultActivity
                                    .searchResultActivity.ALLPAGE){
                                FoneUtil.showToast(ApplicationManage.getGlobalContext(),"已经是最后一页");
                            }
                            allOver = true;
                        }

                        setXlistViewDrag(lv_search_result_all, false);
                    }
                }

                if (cntList == null) {
                    L.i(TAG, "SearchResultCallBack: cntList is null");
                } else {
                    L.i(TAG, "SearchResultCallBack: cntList size:" + cntList.size());
                    for (int j = 0; j < cntList.size(); j++) {
                        SearchRst.Cnt cnt = cntList.get(j);
                        L.i(TAG, "SearchResultCallBack:   cnt :" + cnt.toString());
                        // The "[shost]" placeholder in both picture addresses is replaced with the
                        // reply's shost before the row is stored.
                        cnt.pic1=cnt.pic1.replace("[shost]",shost);
                        cnt.pic2=cnt.pic2.replace("[shost]",shost);
                        L.i(TAG, "SearchResultCallBack:   cnt.pic1 :" + cnt.pic1);
                        if (srhcnt.type == 0) {
                            mVideoList.add(cnt);
                        } else if (srhcnt.type == 1) {
                            mAllList.add(cnt);
                        }
                    }
                }
            }
            // Visibility is decided from the accumulated lists, so a reply with no rows for one
            // group still shows that group's earlier rows.
            if (mVideoList.size() == 0) {
                rl_no_result.setVisibility(View.VISIBLE);
                lv_search_result_video.setVisibility(View.GONE);
            } else {
                rl_no_result.setVisibility(View.GONE);
                lv_search_result_video.setVisibility(View.VISIBLE);
            }
            if (mAllList.size() == 0) {
                rl_no_search_result_all.setVisibility(View.VISIBLE);
                lv_search_result_all.setVisibility(View.GONE);
            } else {
                rl_no_search_result_all.setVisibility(View.GONE);
                lv_search_result_all.setVisibility(View.VISIBLE);
            }
            mVideoAdapter.notifyDataSetChanged();
            mAllAdapter.notifyDataSetChanged();
        }
    }


    /**
     * isLoadMore chooses between fresh-search handling (jump to the first page and clear both
     * lists) and appending a further page.
     */
    private class SearchResultCallBack implements Callback<SearchRst> {
        private boolean isLoadMore = false;

        public SearchResultCallBack(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void onSuccess(SearchRst result) {
            L.i(TAG, "SearchResultCallBack:  success");
            L.i(TAG, "SearchRst:" + result.toString());
            // Makes no UI change once the activity instance is gone.
            if (SearchResultActivity.searchResultActivity == null) return;
            // Dismisses the activity's waiting indicator through its handler before handling the
            // reply.
            SearchResultActivity.searchResultActivity.mHandler.obtainMessage(SearchResultActivity.CANCLE_WAITING).sendToTarget();
            // A nonzero result counts as failure. A load-more only ends the loading state and
            // re-enables dragging so the user can try again, while a fresh search hides both lists
            // behind their empty panels.
            if (result.result != 0) {
                if (isLoadMore) {
                    lv_search_result_video.stopLoadMore();
                    lv_search_result_all.stopLoadMore();
                    lv_search_result_all.setEnableDragLoadMore(true);
                    lv_search_result_video.setEnableDragLoadMore(true);
                } else {
                    rl_no_result.setVisibility(View.VISIBLE);
                    lv_search_result_video.setVisibility(View.GONE);
                    rl_no_search_result_all.setVisibility(View.VISIBLE);
                    lv_search_result_all.setVisibility(View.GONE);
                }
                FoneUtil.showToast(ApplicationManage.getGlobalContext(), "信息获取失败，请重新搜索");
            } else {
                if (!isLoadMore) {
                    if (SearchResultActivity.searchResultActivity != null && SearchResultActivity.searchResultActivity.mViewPager != null) {
                        SearchResultActivity.searchResultActivity.mViewPager.setCurrentItem(0);
                    }
                    // Clearing here rather than in doSearch keeps the old rows on screen until a
                    // successful reply replaces them.
                    mVideoList.clear();
                    mAllList.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    mAllAdapter.notifyDataSetChanged();
                }
                if (SearchResultActivity.searchResultActivity != null) {
                    fillData(result);
                }
                // Stored so the next load-more uses this reply's indexes.
                searchRst = result;
            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            if (SearchResultActivity.searchResultActivity == null) return;
            SearchResultActivity.searchResultActivity.mHandler.obtainMessage(SearchResultActivity.CANCLE_WAITING).sendToTarget();
            lv_search_result_all.setEnableDragLoadMore(true);
            lv_search_result_video.setEnableDragLoadMore(true);
            rl_no_result.setVisibility(View.VISIBLE);
            lv_search_result_video.setVisibility(View.GONE);
            rl_no_search_result_all.setVisibility(View.VISIBLE);
            lv_search_result_all.setVisibility(View.GONE);
            FoneUtil.showToast(ApplicationManage.getGlobalContext(), "信息获取失败，请重新搜索");
            L.i(TAG, "SearchResultCallBack:  error.status:" + error.getStatus());
            L.i(TAG, "SearchResultCallBack:  error.reason:" + error.getReason());
        }
    }

    /**
     * Ends any running load-more, then turns the load footer and drag-to-load on or off together.
     */
    private void setXlistViewDrag(XListView xListview, boolean canDrag) {
        xListview.stopLoadMore();
        xListview.setPullLoadEnable(canDrag);
        xListview.setEnableDragLoadMore(canDrag);
    }

    /**
     * Sends the rp.p value of the group's last reply as the page number. Nothing is sent until a
     * successful reply has supplied both indexes. Dragging is turned off on both lists until the
     * callback turns it back on through fillData or its failure paths.
     */
    private void doMoreSearch(SearchRst.Srhcnt srhcnt) {
        if (srhcnt == null || srhcnt.rp == null) {
            L.i(TAG, "doMoreSearch has null");
        } else {
            int page = srhcnt.rp.p;
            if (searchRst != null && searchRst.dramaindex != null && searchRst.zhindex != null) {
                Request.getSearchInstance(ApplicationManage.getGlobalContext()).search
                        (searchType, encodeKw, page, "0", searchRst.dramaindex, searchRst.zhindex, null, new
                                SearchResultCallBack(true));
                lv_search_result_all.setEnableDragLoadMore(false);
                lv_search_result_video.setEnableDragLoadMore(false);
            }

        }
    }

    /**
     * Left empty because pull-to-refresh is disabled on both lists in iniViews.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Both lists share this listener, so the group is chosen from the activity's current page id
     * rather than from which list fired; any other id does nothing.
     */
    @Override
    public void onLoadMore() {
        if (SearchResultActivity.searchResultActivity.mCurrentPageID == SearchResultActivity
                .searchResultActivity.MEDIAPAGE) {
            doMoreSearch(mediaSrhcnt);
        } else if (SearchResultActivity.searchResultActivity.mCurrentPageID == SearchResultActivity
                .searchResultActivity.ALLPAGE) {
            doMoreSearch(allSrhcnt);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Does nothing when the network check fails.
        if (!FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) return;
        //该处position-1，是因为index从1开始
        if ((position - 1) < 0 || (position - 1) >= mAllList.size()) {
            return;
        }
        SearchRst.Cnt cnt = mAllList.get(position - 1);
        String url = cnt.url;
        L.i(TAG, "all  video url:" + url);
        Intent intent = new Intent(ApplicationManage.getGlobalContext(),FonePlayerActivity.class);
        L.i(TAG, "mSearchType:" + searchType);
        intent.putExtra("from",56);
        // A utp of 1 opens the detail action with the address as vgdetail; any other value starts
        // full playback with the address as xyzplay.
        if (1==cnt.utp){
            intent.putExtra("action", PlayerAction.DETAIL.name());
            intent.putExtra("vgdetail", url);
        }else{
            intent.putExtra("action",PlayerAction.FULLPLAY.name());
            intent.putExtra("xyzplay",url);
        }
        intent.putExtra("name",cnt.name);
        L.i(TAG, "all  video name:" + cnt.name);
        // The activity's static instance starts the player, so a tap does nothing once that
        // instance is gone.
        if (SearchResultActivity.searchResultActivity != null) {
            SearchResultActivity.searchResultActivity.startActivity(intent);
        }
    }

    /**
     * Calls each row adapter's removeData, then removes the lists' child views without requesting
     * a new layout pass.
     */
    public void removeData(){
        mVideoAdapter.removeData();
        mAllAdapter.removeData();
        lv_search_result_video.removeAllViewsInLayout();
        lv_search_result_all.removeAllViewsInLayout();
    }
}
