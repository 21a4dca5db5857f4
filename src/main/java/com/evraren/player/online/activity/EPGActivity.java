/*
 * Shows a program guide loaded from the server and lets the user toggle a reservation on each
 * program, keeping the local subscription store in step. onCreate reads the "url" and "name"
 * extras, builds the views, loads stored subscriptions into localDataList, then requests the
 * guide. EPGCallBack hands a good response to fillData, which calls parse to rebuild dataList as
 * date header rows, each followed by its program rows. Item clicks move a row between subscription
 * states 0 to 3 in both the bean and storage, and set EPG_REPORT_TAG so that onDestroy sends
 * localDataList to Reporter on a background thread.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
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
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EPGActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private static final String TAG = "EPGActivity";
    /**
     * Relative guide address from the launching intent; when it is null or empty, neither iniData
     * nor onRefresh sends a request.
     */
    private String url;
    /**
     * Title from the intent, replaced by the response's desc once a guide loads.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        getIntentData();
        initView();
        iniData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("name");
    }

    private TextView mTitleTv;

    private Button mLeftBt;
    private Button mRightBt;

    private EPGAdapter mEPGAdapter;
    private XListView mListView;

    private ColorBallProgressView waittingProgress;
    private LinearLayout waittingll;

    /**
     * Stored subscriptions loaded in iniData and not null after it; parse matches guide rows
     * against them, onItemClick edits them, and onDestroy reports them.
     */
    private List<ContentSubscribe> localDataList;
    /**
     * Rows handed to the adapter and rebuilt by each parse; null until the first good response,
     * which is why onItemClick checks it.
     */
    private ArrayList<EPGBean> dataList;

    private void initView() {
        mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);

        mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
        mTitleTv.setVisibility(View.VISIBLE);
        mRightBt.setVisibility(View.GONE);

        mLeftBt.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) mTitleTv.setText(title);
        mListView = (XListView) findViewById(R.id.epg_list);
        // Only pull-to-refresh is enabled; the guide arrives in one response, so load-more stays
        // off and onLoadMore is empty.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setEnableDragLoadMore(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        waittingProgress = (ColorBallProgressView) findViewById(R.id.epg_progress);
        waittingll = (LinearLayout) findViewById(R.id.epg_waitting_ll);
        waittingll.setOnClickListener(this);
        mEPGAdapter = new EPGAdapter(mContext);
        mListView.setAdapter(mEPGAdapter);
    }

    private void iniData() {
        localDataList = StorageModule.getInstance().getContentSubscribeList(1);
        // A null result becomes an empty list, so later contains, remove and add calls need no
        // null checks.
        if (localDataList == null) {
            localDataList = new ArrayList<ContentSubscribe>();
        }
        // Only debuggable builds copy the database out to the SD card.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StorageModule.getInstance().copyDataBaseToSdCard();
        }
        // With no network or no url, the waiting overlay is never shown and the list stays empty
        // until a refresh.
        if (FoneUtil.isNetOkWithToast(this) && !TextUtils.isEmpty(url)) {
            showWaitting(true);
            Request.getInstance().specllist(FoneUtil.onlineUrl(url), new EPGCallBack());
            L.v(TAG, "iniData", FoneUtil.onlineUrl(url));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_left_bt:
                finish();
                break;
            default:
                break;
        }
    }

    private void showWaitting(boolean show) {
        if (show) {
            waittingll.setVisibility(View.VISIBLE);
            waittingProgress.setVisibility(View.VISIBLE);
        } else {
            waittingProgress.setVisibility(View.GONE);
            waittingll.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The holder's sign view is updated in place after each state change, so the row shows the
        // new state without the adapter re-binding it.
        EPGAdapter.Holder holder = (EPGAdapter.Holder) view.getTag();

        // the list view's header occupies position 0
        position = position - 1;
        // Clicks on title rows and out-of-range positions, such as the header, are ignored; for
        // example, list position 3 maps to dataList index 2.
        if (dataList != null && position >= 0 && dataList.size() - 1 >= position
                && dataList.get(position).getItemType() != EPGBean.EPGItemType.TITLE) {
            EPGBean epgBean = dataList.get(position);
            if (TextUtils.isEmpty(epgBean.getContentSubscribeProgramId())) {
                FoneUtil.showToast(mContext, "操作失败");
            }
            // Any accepted click sets this flag, and the flag is what makes onDestroy report the
            // subscriptions.
            SharedPreferenceModule.getInstance().setBoolean(
                    "EPG_REPORT_TAG", true);
            // States used here: 0 means no stored record, 1 a kept record that is unsubscribed, 2
            // a record added by a fresh subscription, and 3 a kept record subscribed again; only 2
            // and 3 count as subscribed, matching parse.
            if (epgBean.isSubscribed()) {
                // A re-subscribed record is not deleted but set back to 1 in storage, so a later
                // click can reuse it; on a -1 result the state returns to 3.
                if (epgBean.getContentSubscribeState() == 3) {
                    epgBean.setContentSubscribeState(1);
                    int result = StorageModule.getInstance()
                            .updateContentSubscribe(epgBean);
                    if (result != -1) {
                        epgBean.setSubscribed(false);
                        // Removing and then adding leaves localDataList holding this bean, with
                        // its new state, at the end of the list.
                        localDataList.remove(epgBean);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(mContext, "已取消关注");
                    } else {
                        epgBean.setContentSubscribeState(3);
                        FoneUtil.showToast(mContext, "取消失败");
                    }
                } else if (epgBean.getContentSubscribeState() == 2) {
                    L.v("EPGActivity", "onItemClick", "delete  ContentSubscribeProgramId : "
                            + epgBean.getContentSubscribeProgramId() + " desc : " + epgBean.getDesc());
                    // A freshly added record is deleted outright, so the bean drops to state 0 and
                    // leaves localDataList.
                    int result = StorageModule.getInstance()
                            .deleteContentSubscribeByProgramId(
                                    epgBean.getContentSubscribeProgramId());
                    L.v("EPGActivity", "onItemClick", "delete  result : " + result);

                    if (result != -1) {
                        localDataList.remove(epgBean);
                        epgBean.setContentSubscribeState(0);
                        epgBean.setSubscribed(false);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(mContext, "已取消关注");
                    } else {
                        FoneUtil.showToast(mContext, "取消失败");
                    }
                }
            } else {
                L.v("EPGActivity", "onItemClick", "add  ContentSubscribeProgramId : "
                        + epgBean.getContentSubscribeProgramId() + " desc : " + epgBean.getDesc());
                // A kept record in state 1 is updated to 3 rather than inserted again; any other
                // unsubscribed bean is inserted as a new record in state 2.
                if (localDataList.contains(epgBean)
                        && epgBean.getContentSubscribeState() == 1) {
                    epgBean.setContentSubscribeState(3);
                    int result = StorageModule.getInstance()
                            .updateContentSubscribe(epgBean);
                    L.v("EPGActivity", "onItemClick", "updata result : " + result);
                    if (result != -1) {
                        epgBean.setSubscribed(true);
                        localDataList.remove(epgBean);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(mContext, "已添加关注");
                    } else {
                        // Rolling back to 1 keeps the bean matching the unchanged stored record.
                        epgBean.setContentSubscribeState(1);
                        FoneUtil.showToast(mContext, "关注失败");
                    }
                } else {
                    epgBean.setContentSubscribeState(2);
                    int result = StorageModule.getInstance()
                            .addContentSubscribe(epgBean);
                    L.v("EPGActivity", "onItemClick", "add result : " + result);
                    if (result != -1) {
                        epgBean.setSubscribed(true);
                        localDataList.add(epgBean);
                        setSign(epgBean.isSubscribed(), holder.sign);
                        FoneUtil.showToast(mContext, "已添加关注");
                    } else {
                        // A failed insert restores state 0, the no-record state.
                        epgBean.setContentSubscribeState(0);
                        FoneUtil.showToast(mContext, "关注失败");
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        mListView.onLoad();
        if (FoneUtil.isNetOkWithToast(this) && !TextUtils.isEmpty(url)) {
            // Unlike iniData, this shows only the overlay container and not the progress view.
            waittingll.setVisibility(View.VISIBLE);
            Request.getInstance().specllist(FoneUtil.onlineUrl(url), new EPGCallBack());
            L.v(TAG, "onRefresh", FoneUtil.onlineUrl(url));
        } else {
            // No request is sent here, so the pull-refresh header has to be closed now, since no
            // callback will do it.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
        }
    }

    @Override
    public void onLoadMore() {
    }

    private class EPGCallBack implements Callback<SpecllistRst> {

        @Override
        public void onSuccess(final SpecllistRst t) {
            L.v(TAG, "EPGCallBack", "-onSuccess-  result : " + t.result);
            fillData(t);
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            L.v(TAG, "EPGCallBack","-onFailure-" + error.toString());
            // A failure ends the refresh, hides the overlay and leaves the previous rows in place;
            // network errors get a timeout toast and other errors a generic one.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
            if (error.isNetworkError()) {
                FoneUtil.showToast(mContext, "网络超时，请稍后重试");
            } else {
                FoneUtil.showToast(mContext, "数据获取失败，请稍后重试");
            }
        }

    }

    private void fillData(SpecllistRst t) {
        // A non-zero result leaves dataList and the title unchanged and only clears the loading
        // state.
        if (t.result != 0) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
            return;
        } else {
            // The response desc becomes both the stored title and the visible one.
            title = t.desc;
            mTitleTv.setText(t.desc);
            parse(t);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mEPGAdapter.setData(dataList);
            showWaitting(false);
        }
    }

    private void parse(SpecllistRst t) {
        // dataList is replaced rather than cleared, so the adapter sees the new rows only when
        // fillData passes them to setData.
        dataList = new ArrayList<EPGBean>();
        if (null != t.cols && null != t.cols.colList) {
            for (SpecllistRst.Col col : t.cols.colList) {
                EPGBean epgBeanTitle = new EPGBean();
                epgBeanTitle.setItemType(EPGBean.EPGItemType.TITLE);
                // Each column yields a TITLE row labeled with its date in MM月dd日 form plus the
                // DateUtils weekday in parentheses.
                epgBeanTitle.setContentSubscribeTime(FoneUtil.String2Long(col.date));
                Calendar calendar = DateUtils.getCalendar(epgBeanTitle.getContentSubscribeTime());
                String weekDay = DateUtils.getWeekDay(calendar);
                String date = FoneUtil.formatDate(new Date(epgBeanTitle.getContentSubscribeTime()),
                        "MM月dd日");
                epgBeanTitle.setTitle(date + "(" + weekDay + ")");
                dataList.add(epgBeanTitle);
                if (null != col.cnts && null != col.cnts.cntList) {
                    for (SpecllistRst.Cnt cnt : col.cnts.cntList) {
                        EPGBean epgBeanCount = new EPGBean();
                        epgBeanCount.setContentSubscribeType(1);
                        epgBeanCount.setItemType(EPGBean.EPGItemType.CONTENT);
                        epgBeanCount.setContentSubscribeName(cnt.name);
                        // Picture URLs are resolved against the response's host and shost.
                        epgBeanCount.setPic(FoneUtil.getAbsoluteUrl(t.host, t.shost, cnt.pic2));
                        epgBeanCount.setDesc(cnt.desc);
                        epgBeanCount.setContentSubscribeTime(FoneUtil.String2Long(cnt.showtime));
                        epgBeanCount.setContentSubscribeUrl(cnt.url);
                        // The program id joins videoid and the show day; for example, videoid 42
                        // gives "42_" followed by the yyyyMMdd day, so the same video on two days
                        // gets two ids.
                        epgBeanCount.setContentSubscribeProgramId(cnt.videoid + "_"
                                + FoneUtil.formatDate(
                                new Date(epgBeanCount.getContentSubscribeTime()), "yyyyMMdd"));
                        if (localDataList != null) {
                            // Membership is decided by the list's equals-based contains; the state
                            // is then read from the stored record found by program id.
                            boolean isContained = localDataList.contains(epgBeanCount);
                            L.v("EPGActivity", "parse", "ContentSubscribeProgramId : " + epgBeanCount.getContentSubscribeProgramId() + " isContained  : " + isContained);
                            if (isContained) {

                                ContentSubscribe contentSubscribe = getSubscribeByID(epgBeanCount.getContentSubscribeProgramId());
                                epgBeanCount.setContentSubscribeState(contentSubscribe.getContentSubscribeState());
                                L.v("EPGActivity", "parse", "ContentSubscribeState : " + epgBeanCount.getContentSubscribeState());
                                // states 2 and 3 count as subscribed
                                if (epgBeanCount.getContentSubscribeState() == 2
                                        || epgBeanCount.getContentSubscribeState() == 3) {
                                    epgBeanCount.setSubscribed(true);
                                } else {
                                    epgBeanCount.setSubscribed(false);
                                }

                                // If the guide gives the program a different show time, the stored
                                // record is updated to that time so it stays in step with the
                                // guide.
                                if (contentSubscribe.getContentSubscribeTime() != epgBeanCount.getContentSubscribeTime()) {
                                    L.v("EPGActivity", "parse", " updata  SubscribeTime  : " + epgBeanCount.getContentSubscribeTime());

                                    contentSubscribe.setContentSubscribeTime(epgBeanCount.getContentSubscribeTime());
                                    StorageModule.getInstance()
                                            .updateContentSubscribe(contentSubscribe);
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
     * Linear search by program id that returns the first match, or null.
     */
    private ContentSubscribe getSubscribeByID(String programId) {
        ContentSubscribe contentSubscribe;
        for (Iterator<ContentSubscribe> i = localDataList.iterator(); i.hasNext(); ) {
            contentSubscribe = i.next();
            if (programId.equals(contentSubscribe.getContentSubscribeProgramId())) {
                return contentSubscribe;
            }
        }
        return null;
    }

    /**
     * Sets a row's reservation label and color; onItemClick calls it with the holder's sign view
     * after each successful change.
     */
    public void setSign(boolean isSubscribed, TextView tv) {
        if (isSubscribed) {
            tv.setText("已预约");
            tv.setTextColor(mContext.getResources().getColor(
                    R.color.epg_subscribed_color));
        } else {
            tv.setText("预约");
            tv.setTextColor(mContext.getResources().getColor(
                    R.color.epg_unsubscribed_color));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SharedPreferenceModule.getInstance().getBoolean(
                "EPG_REPORT_TAG", false)) {
            // The report runs on a new thread, and the flag is cleared after Reporter returns, so
            // the next visit reports only if the user clicks again.
            new Thread() {
                @Override
                public void run() {
                    Reporter.reportEPG(localDataList, 10);
                    SharedPreferenceModule.getInstance().setBoolean(
                            "EPG_REPORT_TAG", false);
                }
            }.start();
        }

    }
}
