/*
 * Shows a list of related recommendations for a video and opens the tapped one in the player.
 * newInstances stores the link key in the arguments. onCreateView reads it back, builds the list
 * and a legal-notice button, then either requests recommendations through Request.linkvideo or
 * reuses the LinkvideoRst already stored in the fragment. Tapping an item posts a
 * VideoPlayerMessage carrying a LinkVideoEvent on the default EventBus instead of calling the
 * activity directly. The request callbacks return early once the inherited destory flag is set, so
 * they stop before touching the views.
 */
package com.evraren.player.play.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LinkvideoRst;
import com.evraren.player.client.Request;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.LinkVideoEvent;
import com.evraren.player.play.VideoPlayerMessage;
import com.evraren.player.play.adapter.VideoRelatedAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.LegalNoticeDialog;

import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public class VideoRelatedFragment extends BaseFragment {
    private static final String TAG = "VideoRelatedFragment";
    /**
     * Set from the "linkUrl" argument and passed through FoneUtil.handleUrl before every request.
     */
    private String linkUrl;//拿来去请求的key
    private View contentView;
    private ListView rList;
    //猜你喜欢适配器
    private VideoRelatedAdapter adapter;
    private Button btLaw;
    private ColorBallProgressView relatedLoading;
    /**
     * Caches the last successful response, so a rebuilt view reuses it instead of requesting
     * again.
     */
    private LinkvideoRst linkvideoRst;

    /**
     * The fragment must be created here, because onCreateView reads the "linkUrl" argument that
     * this method sets.
     */
    public static final Fragment newInstances(String linkUrl) {
        Fragment f = new VideoRelatedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("linkUrl", linkUrl);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.video_related, null);
        linkUrl = FoneUtil.handleUrl(getArguments().getString("linkUrl"));
        rList = (ListView) contentView.findViewById(R.id.video_related_list);
        btLaw = (Button) contentView.findViewById(R.id.video_related_law);
        relatedLoading = (ColorBallProgressView) contentView.findViewById(R.id.related_loading);
        adapter = new VideoRelatedAdapter();
        rList.setAdapter(adapter);
        rList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() != null) {
                    FonePlayerActivity activity = (FonePlayerActivity) getActivity();
                    // Taps are ignored while the player is buffering or when the network check
                    // fails.
                    if (!activity.isBuffering() && FoneUtil.isNetOkWithToast(getActivity())) {
                        LinkvideoRst.Rcmd rcmd = (LinkvideoRst.Rcmd) adapter.getItem(position);
                        VideoPlayerMessage msg = new VideoPlayerMessage();
                        msg.what = VideoPlayerMessage.MESSGAE_OPEN_RELEATED;
                        msg.obj = new LinkVideoEvent(rcmd.vturl, rcmd.url, LinkVideoEvent.LinkVideoFrom.DETAILLINK, rcmd.name);
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        });
        //版权信息
        btLaw.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // lastClickTime is updated on every tap, even ignored ones, so only a tap after a
                // 500ms pause opens the dialog. For example, taps at 0, 300 and 700ms open it just
                // once.
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    new LegalNoticeDialog(getActivity(), FoneUtil.getDeclaration(getActivity(), "detail_legal_notice"));
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        // The request is skipped while offline. With no cached result, the list then stays empty.
        if (FoneUtil.isNetOk(getActivity())) {
            if (linkvideoRst == null) {
                requestRelatedVideo();
            }
        }
        if (linkvideoRst != null) {
            // Fills the adapter from the cache when the view is recreated while the fragment
            // instance and its response survive.
            adapter.setData(linkvideoRst.shost, linkvideoRst.rcmds.rcmdList);
        }
        return contentView;
    }

    private void requestRelatedVideo() {
        relatedLoading.setVisibility(View.VISIBLE);
        // handleUrl is applied to a value that onCreateView already passed through it.
        linkUrl = FoneUtil.handleUrl(linkUrl);
        Request.getInstance().linkvideo(linkUrl, new Callback<LinkvideoRst>() {

            @Override
            public void onSuccess(LinkvideoRst t) {
                if (destory)
                    return;
                relatedLoading.setVisibility(View.GONE);
                if (t != null) {
                    // A result of 0 marks success. Any other result only logs the server message
                    // and leaves the list unchanged.
                    if (t.result == 0) {
                        linkvideoRst = t;
                        adapter.setData(t.shost, t.rcmds.rcmdList);
                    } else if (t.error != null && !TextUtils.isEmpty(t.error.errormsg)) {
                        L.v(TAG, "requestRelatedVideo error : " + t.error.errormsg);
                    }
                }
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                if (destory)
                    return;
                // On failure, the spinner is hidden and the reason is logged. The list stays as it
                // was.
                relatedLoading.setVisibility(View.GONE);
                L.v(TAG, "requestRelatedVideo onFailure " + error.getReason());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
        if (rList != null) {
            rList.removeAllViewsInLayout();
            rList = null;
        }
        adapter = null;
        btLaw = null;
        // Dropping the cached response means a fragment created later requests again.
        linkvideoRst = null;
        relatedLoading = null;
    }
}
