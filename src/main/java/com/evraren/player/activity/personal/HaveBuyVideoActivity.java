/*
 * Shows the videos the user has paid for, reloading them each time the screen resumes behind a
 * waiting dialog. On the first resume after a login, local play records are uploaded and the
 * server's records are stored before the paid list is requested. Otherwise the paid list is
 * requested directly. Both sync callbacks call updateFeeVideos, so the list loads whether or not
 * the sync works. updateFeeVideos fills the list, adds a VIP package row for VIP users, and sends
 * taps either to a grid screen or to the online video opener.
 */
package com.evraren.player.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.personal.adapter.HaveBuyVideoAdapter;
import com.evraren.player.bean.RecordData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionlsRst;
import com.evraren.player.client.GetFeeVideo;
import com.evraren.player.client.Request;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.online.activity.GridModeActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.WaitingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HaveBuyVideoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HaveBuyVideoActivity";
    private Button back;
    private ListView buyList;
    private TextView title;
    private Button rightButton;

    /**
     * Created on the first show and reused on later resumes.
     */
    private WaitingDialog dialog;
    /**
     * Last successful fee-video reply. The adapter and the item click listener both read
     * feeVideo.cnts, so a list position indexes this same list.
     */
    private GetFeeVideo feeVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.have_to_buy_videos);
        initView();
    }

    /**
     * initData runs on every resume, not only on creation, so each return to this screen shows the
     * waiting dialog and requests the list again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        back = (Button) findViewById(R.id.common_title_left_bt);
        title = (TextView) findViewById(R.id.common_left_title_tv);
        rightButton = (Button) findViewById(R.id.common_title_right_bt);
        buyList = (ListView) findViewById(R.id.have_to_buy_list);
        rightButton.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText(R.string.hava_buy_video);
    }

    private void initData() {

        showProgressDialog();

        // The global flag is set to true before syncing, so later resumes skip the sync and go
        // straight to updateFeeVideos for as long as the flag stays true.
        if (UserInfoManager.isLogin() && !FoneConstant.isLogin) {
            FoneConstant.isLogin = true;
            syncVideoPlayRecord();
        } else {

            updateFeeVideos();

        }

    }

    private void syncVideoPlayRecord() {

        // Only records whose sync type is 1 or 2 are uploaded. If the stored list is null or
        // empty, records stays null and the request is sent without records.
        ArrayList<PlayRecord> recordList = StorageModule.getInstance().getPlayRecordList(5);
        List<RecordData> records = null;
        if (recordList != null && recordList.size() > 0) {
            records = new ArrayList<RecordData>();
            for (PlayRecord record : recordList) {
                if (record.getPlayRecordSynchronzieType() == 1 || record.getPlayRecordSynchronzieType() == 2) {
                    RecordData data = new RecordData();
                    data.ccid = record.getPlayRecordCCID();
                    data.cid = record.getPlayRecordCID();
                    data.clid = record.getPlayRecordCLID();
                    data.videoid = record.getPlayRecordVideoID();
                    data.type = record.getPlayRecordSynchronzieType();
                    data.secs = record.getPlayRecordTotalTime();
                    data.tp = record.getPlayRecordAlreadyPlayTime();
                    data.updatetime = record.getPlayRecordCreateTime();
                    records.add(data);
                }
            }
            L.i(TAG, "getRecordformServer record datas:" + records.toString());
        }
        Request.getInstance().collectionls(1, 2, records, new Callback<CollectionlsRst>() {
            @Override
            public void onSuccess(CollectionlsRst rst) {
                if (rst != null && rst.result == 0) {
                    // 如果执行成功，清空需要同步记录的列表
                    StorageModule.getInstance().deletePlayRecordList(5);

                    // Returned entries are written to storage only when cnts.cntList is non-null.
                    // The local list is cleared on any zero result, even when no entries come
                    // back.
                    List<CollectionlsRst.Cnt> cntList = rst.cnts != null ? rst.cnts.cntList : null;
                    if (rst.cnts != null && rst.cnts.cntList != null) {
                        L.i(TAG, "QuickPlayCallBack:t2=" + rst);
                        List<PlayRecord> list = new ArrayList<PlayRecord>();
                        fillList(list, cntList, rst.host, rst.shost);
                        // 把云梯返回的记录插入数据库，作为本地数据
                        StorageModule.getInstance().addPlayRecordList(list);
                    }
                }
                updateFeeVideos();
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                updateFeeVideos();
            }
        });

    }

    /**
     * Turns each server entry into a PlayRecord, parsing ccid, cid and clid from the entry's play
     * url. cnts must be non-null because the loop iterates it directly. A null list still runs the
     * conversion but keeps nothing.
     */
    public void fillList(List<PlayRecord> list, List<CollectionlsRst.Cnt> cnts, String host, String shost) {

        PlayRecord record;
        for (CollectionlsRst.Cnt cnt : cnts) {
            // Rewrites cnt.pic in place as an absolute URL built from host and shost, so the
            // server entry itself is changed too, as is weibourl below.
            cnt.pic = FoneUtil.getAbsoluteUrl(host, shost, cnt.pic);
            record = new PlayRecord();
            record.setPlayRecordDetailUrl(cnt.durl);
            // A toply of 1 maps to record type 4, and every other value maps to type 1.
            if (cnt.toply == 1) {
                record.setPlayRecordType(4);
            } else {
                record.setPlayRecordType(1);
            }

            record.setPlayRecordName(cnt.name);
            record.setPlayRecordImageUrl(cnt.pic);
            record.setPlayRecordRemoveUrl(cnt.rurl);
            record.setPlayRecordTotalTime(cnt.mins);
            record.setPlayRecordAlreadyPlayTime(cnt.tp);
            record.setPlayRecordContentType(cnt.type);
            record.setPlayRecordVideoID(cnt.videoid);
            record.setPlayRecordCreateTime(cnt.udate);
            record.setPlayRecordCCID(FoneUtil.String2Long(FoneUtil.getCCIdByUrl(cnt.url)));
            record.setPlayRecordCID(FoneUtil.String2Long(FoneUtil.getCIdByUrl(cnt.url)));
            record.setPlayRecordCLID(FoneUtil.String2Long(FoneUtil.getCLIdByUrl(cnt.url)));
            record.setPlayRecordEpisodeUpdateInfo(cnt.updateinfo);
            //默认为无需同步
            record.setPlayRecordSynchronzieType(0);
            cnt.weibourl = FoneUtil.getAbsoluteUrl(host, shost, cnt.weibourl);
            record.setPlayRecordShareUrl(cnt.weibourl);
            record.setPlayRecordPlayUrl(cnt.url);
            record.setPlayRecordIsVIP(cnt.vip == 1);
            record.setPlayRecordExternalUrl(cnt.ourl);
            record.setPlayRecordIsShowPlayButton(cnt.btnply == 1);
            if (list != null) {
                list.add(record);
            }
        }
    }

    /**
     * Requests the paid-video list and rebuilds the adapter on a zero result. Every callback path
     * dismisses the waiting dialog first.
     */
    private void updateFeeVideos() {
        Request.getInstance().getFeeVideo(0, new Callback<GetFeeVideo>() {

            @Override
            public void onSuccess(GetFeeVideo rst) {
                dismessDialog();
                if (rst != null) {
                    if (rst.result == 0) {
                        feeVideo = rst;
                        // VIP users get an extra row built locally from the reply's clurl and
                        // inserted at index 0, so it is the first row. cnts is created when absent
                        // so the insert never hits null.
                        if (UserInfoManager.isVip()) {
                            GetFeeVideo.Cnt cnt = new GetFeeVideo.Cnt();
                            cnt.url = feeVideo.clurl;
                            cnt.isVip = true;
                            cnt.name = getString(R.string.vip_package_name);
                            // The stored expiry string is read as epoch milliseconds, so it must
                            // be a decimal long or Long.parseLong throws. The hour is always
                            // printed as 00.
                            cnt.expiretime = FoneUtil.formatDate(new Date(Long.parseLong(UserInfoManager.getUserFeeExpirestime())), "yyyy年M月dd日00时");
                            if (feeVideo.cnts == null) {
                                feeVideo.cnts = new ArrayList<GetFeeVideo.Cnt>();
                            }
                            feeVideo.cnts.add(0, cnt);
                        }
                        buyList.setAdapter(new HaveBuyVideoAdapter(feeVideo.cnts, feeVideo.host, feeVideo.shost));
                        buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The network is checked again at tap time. The VIP row opens
                                // GridModeActivity with its url, the clid taken from that url and
                                // showtype 10, and does nothing when the url is empty. Other rows
                                // go through openOnlineVideo with the detail action.
                                if(FoneUtil.isNetOkWithToast(HaveBuyVideoActivity.this)){
                                    GetFeeVideo.Cnt cnt = feeVideo.cnts.get(position);
                                    if(cnt.isVip){
                                        L.v(TAG, "vip url = " + cnt.url);
                                        if(!TextUtils.isEmpty(cnt.url)){
                                            Intent i = new Intent(HaveBuyVideoActivity.this, GridModeActivity.class);
                                            i.putExtra("url", cnt.url);
                                            i.putExtra("id", FoneUtil.getCLIdByUrl(cnt.url));
                                            i.putExtra("showtype", 10);
                                            startActivity(i);
                                        }
                                    }else{
                                        FoneUtil.openOnlineVideo(HaveBuyVideoActivity.this, 61, PlayerAction.DETAIL, cnt.url, null, "2", cnt.name);
                                    }
                                }
                            }
                        });
                    } else {
                        // A non-zero result shows the server-supplied message from rst.error.
                        FoneUtil.showToast(HaveBuyVideoActivity.this, rst.error.errormsg);
                    }
                } else {
                    FoneUtil.showToast(HaveBuyVideoActivity.this, R.string.retry_info_error);
                }
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                dismessDialog();
                if (error != null && error.isNetworkError()) {
                    FoneUtil.showToast(HaveBuyVideoActivity.this, R.string.network_error);
                } else {
                    FoneUtil.showToast(HaveBuyVideoActivity.this, R.string.retry_info_error);
                }
            }

        });
    }

    private void showProgressDialog() {
        if (dialog == null) {
            dialog = new WaitingDialog(getApplicationContext(), this);
            // Back dismisses the dialog and also leaves the screen. Because onKey returns true for
            // every key, the dialog consumes all key events while it is shown.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        finish();
                    }
                    return true;
                }
            });
        }
        dialog.showWaitingDialog();

    }

    private void dismessDialog() {
        // Cancelling only while showing means a callback that arrives after the dialog is hidden,
        // or before it exists, does nothing here.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancelWaitingDialog();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the title back button is registered with this listener.
        case R.id.common_title_left_bt:
            finish();
            break;
        }

    }

}
