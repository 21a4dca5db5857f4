/*
 * Shows a schedule list fetched from the URL passed through newInstance, grouped under date
 * headings, and lets the user toggle a reservation on each entry, which is stored locally. The
 * first onStart after the view is built reads the stored type-1 subscriptions and issues the
 * specllist request. EPGCallBack hands the reply to fillData, and parse merges it with the stored
 * state into dataList, which feeds the adapter. Taps change the stored subscriptions and set a
 * shared-preference flag; onStop checks that flag and reports the list on a background thread.
 * dataList, localDataList and url are shared by these paths, so requests and taps depend on
 * iniData having run first.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.bean.EPGBean;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.online.adapter.EPGAdapter;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.DateUtils;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener and item-click listener, so list gestures come back
 * into onRefresh and onItemClick.
 */
public class EPGFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "EPGFragment";

    private View mView;
    private XListView mListView;
    private EPGAdapter mEPGAdapter;

    // 数据源
    private ArrayList<EPGBean> dataList;
    /**
     * Stored type-1 subscriptions. It is read in iniData, matched against each entry in parse,
     * edited in onItemClick so it stays in step with storage, and copied in onStop for the report.
     * It stays null until iniData runs.
     */
    private List<ContentSubscribe> localDataList;

    // 显示无数据的界面
    private View empty;
    // 等待控件
    private View waitting;
    // 等待进度条
    private View waittingProgress;

    /**
     * Set from the arguments in iniData before the network check, so a later pull-to-refresh can
     * still use it after a first load that failed.
     */
    private String url;

    /**
     * Makes sure data loads only on the first onStart after a view is created. onDestroyView sets
     * it back to true so a rebuilt view loads again.
     */
    private boolean isFirst = true;

    /**
     * Looks views up lazily from getView() and returns at once when all three are already set.
     * Because it throws when no view exists yet, showWaitting and onRefresh must only run after
     * onCreateView.
     */
    private void ensureContent() {
        if (mListView != null && waitting != null && waittingProgress != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        waitting = root.findViewById(R.id.epg_waitting_ll);
        if (waitting == null) {
            throw new RuntimeException(
                    "Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
        }
        waittingProgress = waitting.findViewById(R.id.epg_progress);
        empty = root.findViewById(R.id.empty);
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the url and id as arguments. The getters below read them back and expect the fragment
     * to have been built here.
     */
    public static EPGFragment newInstance(String url, String id) {
        EPGFragment f = new EPGFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    public String getShownUrl() {
        return getArguments().getString("url");
    }

    public String getShownId() {
        return getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        L.v(TAG, "---- onCreateView ----");
        mView = inflater.inflate(R.layout.fragment_epg, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.v(TAG, "---- onActivityCreated ----");
        // The list is wired here rather than in onCreateView. onStart, which starts the request,
        // runs after this, so the adapter already exists when the reply arrives.
        iniView();
    }

    @Override
    public void onStart() {
        super.onStart();
        L.v(TAG, "---- onStart ----");
        if (isFirst) {
            iniData();
            isFirst = false;
        }
    }

    private void iniView() {
        mListView = (XListView) mView.findViewById(R.id.epg_list);
        // Only pull-down refresh is enabled, which is why onLoadMore is left empty.
        mListView.setPullLoadEnable(false);// 上拉加载更多
        mListView.setPullRefreshEnable(true);// 下拉刷新
        mListView.setEnableDragLoadMore(false);// 拖动自动加载
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mEPGAdapter = new EPGAdapter(ApplicationManage.getGlobalContext());
        mListView.setAdapter(mEPGAdapter);
        empty = mView.findViewById(R.id.empty);
        waitting = mView.findViewById(R.id.epg_waitting_ll);
        // Fails with a null pointer if the layout lacks epg_waitting_ll, since waitting is used
        // without a check.
        waittingProgress = waitting.findViewById(R.id.epg_progress);
    }

    private void iniData() {
        url = getShownUrl();

        // 获取本地数据（类型 1：EPG 预约）
        localDataList = StorageModule.getInstance().getContentSubscribeList(1);

        // If the network is down, the method returns before showing the waiting view, so the
        // screen stays empty until a refresh succeeds.
        if (!FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            showWaitting(true);
            Request.getInstance().specllist(FoneUtil.onlineUrl(url),
                    new EPGCallBack());
            L.v(TAG, "iniData", FoneUtil.onlineUrl(url));
        }

    }

    /**
     * A non-zero result only stops the refresh and hides the waiting view. The adapter keeps
     * whatever rows it showed before.
     */
    private void fillData(SpecllistRst t) {
        if (t.result != 0) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
        } else {
            parse(t);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mEPGAdapter.setData(dataList);
            showWaitting(false);
        }
    }

    /**
     * Builds a new flat list: one TITLE row for each column, then one CONTENT row for each of its
     * entries. Each call replaces dataList, so the indexes used by onItemClick always match the
     * latest reply.
     */
    private void parse(SpecllistRst t) {
        dataList = new ArrayList<EPGBean>();
        EPGBean epgBeanTitle = null;
        EPGBean epgBeanCount = null;
        String date = null;
        if (t.cols != null && t.cols.colList != null) {
            for (SpecllistRst.Col col : t.cols.colList) {
                epgBeanTitle = new EPGBean();
                epgBeanTitle.setItemType(EPGBean.EPGItemType.TITLE);

                epgBeanTitle.setContentSubscribeTime(FoneUtil
                        .String2Long(col.date));
                Calendar calendar = DateUtils.getCalendar(epgBeanTitle
                        .getContentSubscribeTime());
                String weekDay = DateUtils.getWeekDay(calendar);
                date = FoneUtil.formatDate(
                        new Date(epgBeanTitle.getContentSubscribeTime()),
                        "MM月dd日");
                // The heading joins the month and day pattern with the weekday in brackets. A
                // column with no entries still adds its heading row.
                epgBeanTitle.setTitle(date + "(" + weekDay + ")");
                dataList.add(epgBeanTitle);
                if (col.cnts != null && col.cnts.cntList != null) {
                    for (SpecllistRst.Cnt cnt : col.cnts.cntList) {
                        epgBeanCount = new EPGBean();
                        epgBeanCount.setContentSubscribeType(1);
                        epgBeanCount.setItemType(EPGBean.EPGItemType.CONTENT);
                        epgBeanCount.setContentSubscribeName(cnt.name);
                        epgBeanCount.setPic(FoneUtil.getAbsoluteUrl(t.host,
                                t.shost, cnt.pic2));

                        epgBeanCount.setDesc(cnt.desc);
                        epgBeanCount.setContentSubscribeTime(FoneUtil
                                .String2Long(cnt.showtime));

                        epgBeanCount.setContentSubscribeUrl(cnt.url);
                        // The program id is the videoid, an underscore, then the eight-digit year,
                        // month and day of the showtime. An entry repeated on another day
                        // therefore gets a separate id and a separate reservation.
                        epgBeanCount.setContentSubscribeProgramId((cnt.videoid
                                + "_" + FoneUtil.formatDate(
                                new Date(epgBeanCount
                                        .getContentSubscribeTime()),
                                "yyyyMMdd")));

                        // When localDataList is null, the entry keeps its default subscribed flag
                        // and no stored record is touched.
                        if (localDataList != null) {
                            // Whether the entry is present depends on equals between the stored
                            // records and the bean. The matching record is then found by program
                            // id in getSubscribeByID.
                            boolean isContained = localDataList
                                    .contains(epgBeanCount);
                            L.v(TAG, "parse", "ContentSubscribeProgramId : "
                                    + epgBeanCount.getContentSubscribeProgramId()
                                    + " isContained  : " + isContained);
                            if (isContained) {
                                ContentSubscribe contentSubscribe = getSubscribeByID(epgBeanCount
                                        .getContentSubscribeProgramId());
                                epgBeanCount
                                        .setContentSubscribeState(contentSubscribe
                                                .getContentSubscribeState());
                                L.v(TAG, "parse", "ContentSubscribeState : "
                                        + epgBeanCount
                                                .getContentSubscribeState());
                                // Only states 2 and 3 count as reserved. For example, a stored
                                // state of 1, left after a cancel, shows the entry as not
                                // reserved, while the row stays in storage.
                                if (epgBeanCount.getContentSubscribeState() != 2
                                        && epgBeanCount
                                                .getContentSubscribeState() != 3) {
                                    epgBeanCount.setSubscribed(false);
                                } else {
                                    epgBeanCount.setSubscribed(true);
                                }

                                // 更新时间
                                if (contentSubscribe.getContentSubscribeTime() != epgBeanCount
                                        .getContentSubscribeTime()) {
                                    L.v(TAG, "parse", " updata  SubscribeTime  : " + epgBeanCount.getContentSubscribeTime());
                                    contentSubscribe
                                            .setContentSubscribeTime(epgBeanCount
                                                    .getContentSubscribeTime());
                                    StorageModule
                                            .getInstance()
                                            .updateContentSubscribe(
                                                    contentSubscribe);
                                }
                            } else {
                                epgBeanCount.setSubscribed(false);
                            }

                        }

                        dataList.add(epgBeanCount);
                    }
                }

            }
        }

    }

    /**
     * Linear search by program id. It returns null when nothing matches, so callers must have
     * confirmed membership first.
     */
    private ContentSubscribe getSubscribeByID(String ContentSubscribeProgramId) {
        for (ContentSubscribe t : localDataList) {
            if (ContentSubscribeProgramId.equals(t
                    .getContentSubscribeProgramId())) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        EPGAdapter.Holder holder = ((EPGAdapter.Holder) view.getTag());
        // The tapped position is one past the dataList index, so a tap at position 1 reads
        // dataList index 0. Only the upper bound is checked before the TITLE test.
        int itemPosition = position - 1;
        if ((dataList.size() - 1 >= itemPosition)
                && (dataList.get(itemPosition).getItemType() != EPGBean.EPGItemType.TITLE)) {
            EPGBean epgBean = dataList.get(itemPosition);

            if (TextUtils.isEmpty(epgBean.getContentSubscribeProgramId())) {
                FoneUtil.showToast(ApplicationManage.getGlobalContext(), "操作失败");
            }
            // Any tap on a content row sets this flag, which onStop uses to decide whether to send
            // a report.
            SharedPreferenceModule.getInstance().setBoolean(
                    "EPG_REPORT_TAG", true);

            // States work as follows: 0 means no record, 2 means newly added, 1 means cancelled
            // but kept, and 3 means reserved again after a cancel. This branch undoes the
            // reservation; the else branch makes or restores one.
            if (epgBean.isSubscribed()) {
                // 取消或删除
                if (epgBean.getContentSubscribeState() == 3) {
                    // 取消关注
                    epgBean.setContentSubscribeState(1);
                    int result = StorageModule.getInstance()
                            .updateContentSubscribe(epgBean);
                    if (result != -1) {
                        epgBean.setSubscribed(false);
                        // Removing and then adding puts this bean in place of the stored element
                        // equal to it, so later matches and the report see the current state.
                        localDataList.remove(epgBean);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "已取消关注");
                    } else {
                        // If storage reports -1, the old state is put back so the bean matches the
                        // stored row.
                        epgBean.setContentSubscribeState(3);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "取消失败");
                    }
                } else if (epgBean.getContentSubscribeState() == 2) {
                    // 删除本地数据
                    L.v(TAG, "onItemClick", "delete  ContentSubscribeProgramId : "
                            + epgBean.getContentSubscribeProgramId()
                            + " desc : " + epgBean.getDesc());
                    // A newly added entry (state 2) is deleted outright, so the bean returns to
                    // state 0 with no stored row.
                    int result = StorageModule.getInstance()
                            .deleteContentSubscribeByProgramId(
                                    epgBean.getContentSubscribeProgramId());
                    L.v(TAG, "onItemClick", "delete  result : " + result);
                    if (result != -1) {
                        localDataList.remove(epgBean);
                        epgBean.setContentSubscribeState(0);
                        epgBean.setSubscribed(false);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "已取消关注");
                    } else {
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "取消失败");
                    }
                }

            } else {

                // 添加或更新
                L.v(TAG, "onItemClick", "add  ContentSubscribeProgramId : "
                        + epgBean.getContentSubscribeProgramId() + " desc : "
                        + epgBean.getDesc());
                int result;
                // Only a kept, cancelled row (state 1) is updated back to reserved. Any other
                // entry not reserved gets a new row with state 2.
                if (localDataList.contains(epgBean)
                        && epgBean.getContentSubscribeState() == 1) {
                    // 更新
                    epgBean.setContentSubscribeState(3);
                    result = StorageModule.getInstance()
                            .updateContentSubscribe(epgBean);
                    L.v(TAG, "onItemClick", "updata result : " + result);
                    if (result != -1) {
                        epgBean.setSubscribed(true);
                        localDataList.remove(epgBean);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "已添加关注");
                    } else {
                        // Rolls back to state 1 when the update fails, so a retry takes this same
                        // branch.
                        epgBean.setContentSubscribeState(1);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "关注失败");
                    }
                } else {
                    // 添加
                    epgBean.setContentSubscribeState(2);
                    result = StorageModule.getInstance().addContentSubscribe(
                            epgBean);
                    L.v(TAG, "onItemClick", "add result : " + result);
                    if (result != -1) {
                        epgBean.setSubscribed(true);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "已添加关注");
                    } else {
                        // After a failed insert, the state returns to 0 and the bean is not added
                        // to localDataList.
                        epgBean.setContentSubscribeState(0);
                        FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                                "关注失败");
                    }

                }
            }
        }
    }

    @Override
    public void onRefresh() {
        mListView.onLoad();
        // Makes sure the waiting views are found, because the refresh gesture can arrive before
        // the lazy lookup has run.
        ensureContent();

        // Every early exit stops both list animations and hides the waiting view, so the pull
        // header never keeps spinning.
        if (!FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // Only the container is shown here; the progress child keeps whatever visibility it
            // had before.
            waitting.setVisibility(View.VISIBLE);
            Request.getInstance().specllist(FoneUtil.onlineUrl(url),
                    new EPGCallBack());
            L.v(TAG, "onRefresh", FoneUtil.onlineUrl(url));
        } else {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
        }

    }

    /**
     * Loading more is switched off in iniView, so this callback has no work to do.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Shows or hides the container and its progress child together. It calls ensureContent first,
     * so it throws if the view has not been created.
     */
    private void showWaitting(boolean showing) {
        ensureContent();
        if (showing) {
            waitting.setVisibility(View.VISIBLE);
            waittingProgress.setVisibility(View.VISIBLE);
        } else {
            waittingProgress.setVisibility(View.GONE);
            waitting.setVisibility(View.GONE);

        }
    }

    /**
     * Handles both outcomes of the specllist request. Both paths stop the refresh animations and
     * hide the waiting view.
     */
    private class EPGCallBack implements Callback<SpecllistRst> {

        @Override
        public void onSuccess(SpecllistRst t) {
            L.v(TAG, "EPGCallBack", "-onSuccess-  result : " + t.result);
            fillData(t);
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            L.v(TAG, "EPGCallBack", "-onFailure-" + error.toString());
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
            // Network errors get the timeout message; any other failure gets the generic
            // fetch-failure message.
            if (error.isNetworkError()) {
                // 网络超时
                FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                        "网络超时，请稍后重试");
            } else {
                FoneUtil.showToast(ApplicationManage.getGlobalContext(),
                        "数据获取失败，请稍后重试");
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Reset before the view is torn down, so the next view created loads its data again.
        isFirst = true;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("EPGFragment----" + " onDestroy ----");
    }

    /**
     * Sets the label text and color for the reserved or unreserved state. onItemClick passes the
     * holder's sign view so the tapped row updates without rebuilding the adapter.
     */
    public void setSign(boolean isSubscribed, TextView tv) {
        if (isSubscribed) {
            tv.setText("已预约");
            tv.setTextColor(ApplicationManage.getGlobalContext().getResources()
                    .getColor(R.color.epg_subscribed_color));

        } else {
            tv.setText("预约");
            tv.setTextColor(ApplicationManage.getGlobalContext().getResources()
                    .getColor(R.color.epg_unsubscribed_color));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports only when a tap set the flag since the last report. The flag is cleared before
        // a copy of the list is reported on a background thread, so a tap during the report sets
        // it again.
        if (SharedPreferenceModule.getInstance().getBoolean(
                "EPG_REPORT_TAG", false)) {
            // localDataList is null until iniData has run, and in that case null is passed on to
            // the report.
            final List<ContentSubscribe> reportList = localDataList == null ? null
                    : new ArrayList<ContentSubscribe>(localDataList);
            SharedPreferenceModule.getInstance().setBoolean(
                    "EPG_REPORT_TAG", false);
            new Thread() {
                @Override
                public void run() {
                    Reporter.reportEPG(reportList, 10);
                }
            }.start();

        }
    }
}
