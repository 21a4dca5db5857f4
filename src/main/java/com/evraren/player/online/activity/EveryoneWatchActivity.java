/*
 * Lists what other viewers are watching, fetched page by page from the server, and opens the
 * player on a tapped item. initData and onRefresh request page 1 through one shared
 * EveryoneCallback, and onLoadMore requests the page number held by the last response. onSuccess
 * appends each returned item to everyoneData, which backs the adapter, then turns load-more on or
 * off from the response's paging fields. A refresh empties the list before requesting, so rows
 * accumulate only between refreshes. The viewer-count banner is filled with a random number, not
 * server data.
 */
package com.evraren.player.online.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.SeeRst;
import com.evraren.player.entity.EveryoneItemInfo;
import com.evraren.player.online.adapter.EveryOneListAdapter;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class EveryoneWatchActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, XListView.IXListViewListener {
    private static final String TAG = "EveryoneWatchActivity";
    private Button mLeftBt;
    private Button mRightBt;

    private TextView mWatchCountTv;
    private XListView mListView;
    private TextView mTitleTv;
    private EveryOneListAdapter mEveryOneListAdapter;
    /**
     * Backing list given to the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private List<EveryoneItemInfo> everyoneData = new ArrayList<EveryoneItemInfo>();
    /**
     * Application context set in onCreate and used for toasts, network checks and the player
     * intent.
     */
    private Context mContext;
    /**
     * Last successful response; onLoadMore reads its paging fields, and it stays null until a
     * response with result 0 arrives.
     */
    private SeeRst seeRst;
    private RelativeLayout mWaitingRl;
    /**
     * One callback instance serves the first load, refreshes and load-more requests.
     */
    private EveryoneCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.online_everyone_view);

        initView();
        initData();

    }

    private void initData() {

        callback = new EveryoneCallback();
        if (FoneUtil.isNetOkWithToast(mContext)) {
            // Page 1 request; every call in this class passes 1 as the second argument.
            Request.getInstance().seeTmp(1, 1, callback);
            mWaitingRl.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);

        mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);

        mWatchCountTv = (TextView) findViewById(R.id.everyone_count_text_tv);
        mListView = (XListView) findViewById(R.id.everyone_lv);
        mWaitingRl = (RelativeLayout) findViewById(R.id.everyone_waiting);

        mEveryOneListAdapter = new EveryOneListAdapter(mContext, everyoneData);

        mListView.setAdapter(mEveryOneListAdapter);

        mLeftBt.setText("大家都在看");
        mRightBt.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.GONE);
        mLeftBt.setOnClickListener(this);

        // Load-more starts disabled, and onSuccess enables it only while the response reports more
        // pages.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setEnableDragLoadMore(false);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (FoneUtil.isNetOkWithToast(EveryoneWatchActivity.this)) {
                    Intent intent = new Intent(mContext, FonePlayerActivity.class);
                    // The player gets source value 8, the FULLPLAY action name and the item URL
                    // under the xyzplay extra.
                    intent.putExtra("from", 8);
                    intent.putExtra("action", PlayerAction.FULLPLAY.name());
                    // position 0 is the list view's header
                    intent.putExtra("xyzplay", everyoneData.get(position-1).getItemUrl());
                    startActivity(intent);
                }
            }
        });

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

    @Override
    public void onRefresh() {
        mListView.onLoad();
        if (FoneUtil.isNetOkWithToast(mContext)) {
            // Calling removeAll with the list itself empties it, and the adapter is notified
            // before the new page 1 arrives.
            everyoneData.removeAll(everyoneData);
            mEveryOneListAdapter.notifyDataSetChanged();
            Request.getInstance().seeTmp(1, 1, callback);
            mWaitingRl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadMore() {
        // A request is sent only when a previous response carried paging data; the page requested
        // is the p value from that response.
        if (seeRst != null && seeRst.col != null && seeRst.col.rp != null) {
            if (FoneUtil.isNetOkWithToast(mContext)) {
                Request.getInstance().seeTmp(seeRst.col.rp.p, 1, callback);
                mWaitingRl.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    private void setSeeRst(SeeRst seeRst) {
        this.seeRst = seeRst;
    }

    private class EveryoneCallback implements Callback<SeeRst> {

        @Override
        public void onSuccess(SeeRst t) {
            if (t.result == 0) {
                mWaitingRl.setVisibility(View.GONE);
                // the displayed viewer count is a random number between 1 and 9999
                int min = 1;
                int max = 9999;
                // Math.random() is in [0, 1), so the value spans 1 to 9999 inclusive; for example,
                // 0.5 gives (int)(4999.5 + 1) = 5000.
                int watchCount = (int) (Math.random() * (max - min + 1) + min);
                mWatchCountTv.setText("当前有" + watchCount + "位网友正在用ExamplePlayer观看各类网络视频");
                L.v("测试", "大家都在看", "返回bean:" + t.toString());
                if (t != null) {
                    setSeeRst(t);
                    seeRst.toString();
                    L.v("测试", "大家都在看 seeRst" + seeRst.toString());
                }

                if (t.col != null) {
                    if (t.col.cnts != null && t.col.cnts.cntList != null) {
                        for (int i = 0; i < t.col.cnts.cntList.size(); i++) {
                            EveryoneItemInfo detail = new EveryoneItemInfo();

                            // Image URLs are the response's shost joined to the formatted pic1
                            // path.
                            detail.setImageUrl(t.shost + FoneUtil.formatUrl(t.col.cnts.cntList.get(i).pic1));
                            detail.setItemContent(t.col.cnts.cntList.get(i).comefrom);
                            detail.setUserName(t.col.cnts.cntList.get(i).nickname);
                            detail.setItemName(t.col.cnts.cntList.get(i).name);
                            detail.setItemUrl(t.col.cnts.cntList.get(i).url);
                            // Items are appended, so a load-more page adds to the rows already
                            // shown.
                            everyoneData.add(detail);
                        }
                    }
                    if (t.col.rp != null) {
                        // More pages remain while p is below m; for example, p 2 of m 5 keeps
                        // load-more on, and p 5 of 5 turns it off.
                        if (t.col.rp.p < t.col.rp.m) {
                            mListView.setEnableDragLoadMore(true);
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setEnableDragLoadMore(false);
                            mListView.setPullLoadEnable(false);
                        }
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                    mListView.setEnableDragLoadMore(false);
                    mListView.setPullRefreshEnable(true);
                }

                mEveryOneListAdapter.notifyDataSetChanged();
            } else {
                // A non-zero result keeps the existing rows but disables load-more.
                Toast.makeText(mContext, "当前无新内容，请稍后刷新重试", Toast.LENGTH_SHORT).show();
                mWaitingRl.setVisibility(View.GONE);
                mListView.setEnableDragLoadMore(false);
                mListView.setPullLoadEnable(false);
            }


        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            L.v(TAG, "EveryoneCallback onFailure", "isNetworkError : " + error.isNetworkError()
                    + " status : " + error.getStatus() + " reason : " + error.getReason());
            // Failures show the same toast as an empty result and also stop load-more;
            // everyoneData is left as it was.
            Toast.makeText(mContext, "当前无新内容，请稍后刷新重试", Toast.LENGTH_SHORT).show();
            mWaitingRl.setVisibility(View.GONE);
            mListView.setEnableDragLoadMore(false);
            mListView.setPullLoadEnable(false);
        }

    }

}
