package com.evraren.player.play;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.DramaRst.Cnt;
import com.evraren.player.client.DramaRst.Cnts;
import com.evraren.player.client.Error;
import com.evraren.player.client.Request;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.GridSeriesTabItemAdapter;
import com.evraren.player.play.adapter.MenuRateAdapter;
import com.evraren.player.play.adapter.MenuSubAdapter;
import com.evraren.player.play.adapter.MenuSwithAdapter;
import com.evraren.player.play.adapter.MenuTrackAdapter;
import com.evraren.player.play.adapter.RuleGridCacheItemAdapter;
import com.evraren.player.play.adapter.UnRuleListCacheItemAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.CustomAlertDialog;
import com.evraren.player.view.CustomAlertDialog.Builder.CustomDialogOnClickListener;
import com.evraren.player.view.NoScrollGridView;
import java.util.ArrayList;
import java.util.List;

public class FonePlayerActivity extends BaseFragmentActivity implements
        PlayerFrom {

    private Handler mHandler;

    private FonePlayerAdapter playerAdapter;

    private SurfaceView videoSurface;

    private ColorBallProgressView cacheProgress;

    private DramaRst cacheRst;

    /**
     * Fetches the cacheable episode list for url. The first call builds the selection views; later
     * calls fill tabs loaded on demand. The progress view stays up until either callback hides it.
     */
    private void requestCacheRst(String url) {
        cacheProgress.setVisibility(View.VISIBLE);
        Request.getInstance().drama(FoneUtil.handleUrl(url),
                new Callback<DramaRst>() {

                    @Override
                    public void onSuccess(DramaRst t) {
                        cacheProgress.setVisibility(View.GONE);
                        if (t.result == 0) {
                            // A later response arrives here after a tab was tapped whose episodes
                            // were not yet loaded. It never replaces cacheRst or rebuilds the
                            // adapters; it only copies episodes into the stored tabs, then
                            // returns.
                            if (cacheRst != null) {
                                // Tabs are matched by position, so entry i of the response fills
                                // entry i of cacheRst.cntsList. Positions whose response list is
                                // null or empty are skipped. The first position that has episodes
                                // is filled and shown, and that ends the loop.
                                for (int i = 0; i < cacheRst.cntsList.size(); i++) {
                                    Cnts cnts = cacheRst.cntsList.get(i);
                                    if (t == null || t.cntsList == null
                                            || t.cntsList.get(i).cntList == null
                                            || t.cntsList.get(i).cntList
                                                    .size() == 0) {
                                        continue;
                                    }
                                    cnts.cntList = t.cntsList.get(i).cntList;
                                    // The filled tab's showtyp chooses between the grid and the
                                    // list, and only that adapter receives the episodes.
                                    if (cnts.showtyp == 0) {
                                        videoSeriesCacheRuleLayout
                                                .setVisibility(View.VISIBLE);
                                        videoSeriesCacheUnRuleLayout
                                                .setVisibility(View.GONE);
                                        ruleGridSeriesCacheItemAdapter
                                                .setData(cnts.cntList);
                                    } else {
                                        videoSeriesCacheRuleLayout
                                                .setVisibility(View.GONE);
                                        videoSeriesCacheUnRuleLayout
                                                .setVisibility(View.VISIBLE);
                                        unRuleSeriesCacheItemAdapter
                                                .setData(cnts.cntList);
                                    }
                                    break;
                                }
                                return;
                            }
                            // On the first response the result is stored, and the first tab's
                            // showtyp picks the layout. 0 gives the grid with the tab pager; any
                            // other value gives the plain list with no tab pager.
                            cacheRst = t;
                            if (cacheRst.cntsList.get(0).showtyp == 0) {
                                // The first tab is marked checked only in the grid layout, since
                                // only that layout has a tab pager.
                                cacheRst.cntsList.get(0).isChecked = true;
                                ruleGridSeriesCacheItemAdapter = new RuleGridCacheItemAdapter(
                                        cacheRst.cntsList.get(0).cntList);
                                ruleVideoSeriesCacheGridView
                                        .setAdapter(ruleGridSeriesCacheItemAdapter);
                                videoSeriesCachePagerAdapter = new GridSeriesTabItemAdapter(
                                        cacheRst.cntsList, false);
                                videoSeriesCachePager
                                        .setAdapter(videoSeriesCachePagerAdapter);
                                refreshCacheTabView();
                                videoSeriesCacheRuleLayout
                                        .setVisibility(View.VISIBLE);
                                videoSeriesCacheUnRuleLayout
                                        .setVisibility(View.GONE);
                                videoSeriesCachePager
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> arg0,
                                                    View arg1, int arg2,
                                                    long arg3) {
                                                Cnts cnts = cacheRst.cntsList
                                                        .get(arg2);
                                                // Tapping the tab that is already checked does
                                                // nothing. Otherwise the tabs act as a single
                                                // choice: all are cleared, then the tapped one is
                                                // checked before the pager redraws.
                                                if (cnts.isChecked != true) {
                                                    for (Cnts cs : cacheRst.cntsList) {
                                                        cs.isChecked = false;
                                                    }
                                                    cnts.isChecked = true;
                                                    videoSeriesCachePagerAdapter
                                                            .notifyDataSetChanged();
                                                    // Episodes already fetched for this tab are reused.
                                                    // A null or empty list triggers a request for the
                                                    // tab's url, and its response goes through the
                                                    // cacheRst != null branch above.
                                                    if (cnts.cntList != null
                                                            && cnts.cntList
                                                                    .size() != 0) {
                                                        ruleGridSeriesCacheItemAdapter
                                                                .setData(cnts.cntList);
                                                    } else {
                                                        videoSeriesCacheRuleLayout
                                                                .setVisibility(View.GONE);
                                                        cacheProgress
                                                                .setVisibility(View.VISIBLE);
                                                        requestCacheRst(cnts.url);
                                                    }
                                                }
                                            }

                                        });

                                ruleVideoSeriesCacheGridView
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> arg0,
                                                    View arg1, int arg2,
                                                    long arg3) {

                                                Cnt cnt = (Cnt) ruleGridSeriesCacheItemAdapter
                                                        .getItem(arg2);
                                                if (cnt.isChecked) {
                                                    cnt.isChecked = false;
                                                    // The count is clamped at zero so the button label
                                                    // never shows a negative number.
                                                    cacheSelectedNumber--;
                                                    if (cacheSelectedNumber < 0) {
                                                        cacheSelectedNumber = 0;
                                                    }
                                                    updateStartCacheButton();
                                                } else {
                                                    // Only episodes with cacheState -1 can be newly
                                                    // selected; any other state returns before the
                                                    // adapter redraws. Unchecking is always allowed.
                                                    if (cnt.cacheState != -1) {
                                                        return;
                                                    }
                                                    cnt.isChecked = true;
                                                    cacheSelectedNumber++;
                                                    updateStartCacheButton();
                                                }
                                                ruleGridSeriesCacheItemAdapter
                                                        .notifyDataSetChanged();
                                            }

                                        });
                            } else {
                                unRuleSeriesCacheItemAdapter = new UnRuleListCacheItemAdapter(
                                        cacheRst.cntsList.get(0).cntList);
                                unRuleVideoSeriesCacheList
                                        .setAdapter(unRuleSeriesCacheItemAdapter);
                                unRuleVideoSeriesCacheList
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> arg0,
                                                    View arg1, int arg2,
                                                    long arg3) {
                                                Cnt cnt = (Cnt) unRuleSeriesCacheItemAdapter
                                                        .getItem(arg2);
                                                // Same selection rules as the grid: uncheck freely,
                                                // check only when cacheState is -1.
                                                if (cnt.isChecked) {
                                                    cnt.isChecked = false;
                                                    cacheSelectedNumber--;
                                                    if (cacheSelectedNumber < 0) {
                                                        cacheSelectedNumber = 0;
                                                    }
                                                    updateStartCacheButton();
                                                } else {
                                                    if (cnt.cacheState != -1) {
                                                        return;
                                                    }
                                                    cnt.isChecked = true;
                                                    cacheSelectedNumber++;
                                                    updateStartCacheButton();
                                                }
                                                unRuleSeriesCacheItemAdapter
                                                        .notifyDataSetChanged();
                                            }

                                        });
                                videoSeriesCacheRuleLayout
                                        .setVisibility(View.GONE);
                                videoSeriesCacheUnRuleLayout
                                        .setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any nonzero result logs the server message when a result object
                            // exists, and shows the video_cannot_cache toast.
                            if (t != null)
                                L.v("FonePlayerActivity",
                                        "request cache series : "
                                                + t.error.errormsg);
                            Toast.makeText(FonePlayerActivity.this,
                                    R.string.video_cannot_cache,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Error error) {
                        cacheProgress.setVisibility(View.GONE);
                        // Network errors are silent. Status 404 shows the video_outline_text
                        // toast; any other status is only logged.
                        if (!error.isNetworkError()) {
                            if (error.getStatus() == 404) {
                                Toast.makeText(mContext,
                                        R.string.video_outline_text,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                L.v("FonePlayerActivity", "请求缓存剧集error"
                                        + error.getReason());
                            }
                        }
                    }

                });

    }

    private GridView ruleVideoSeriesCacheGridView;

    private RuleGridCacheItemAdapter ruleGridSeriesCacheItemAdapter;

    private ListView unRuleVideoSeriesCacheList;

    private UnRuleListCacheItemAdapter unRuleSeriesCacheItemAdapter;

    private View videoSeriesCacheRuleLayout;

    private View videoSeriesCacheUnRuleLayout;

    private GridSeriesTabItemAdapter videoSeriesCachePagerAdapter;

    private NoScrollGridView videoSeriesCachePager;

    private Button videoSeriesCacheOk;

    /**
     * Number of episodes checked for caching. Switching tabs clears only Cnts.isChecked, not
     * Cnt.isChecked, so episodes checked on other tabs stay counted.
     */
    private int cacheSelectedNumber = 0;

    /**
     * With zero selected, the plain label shows in the normal colour. Otherwise the count is
     * appended: 3 selected gives the label followed by "(3)" in the highlight colour.
     */
    private void updateStartCacheButton() {
        if (cacheSelectedNumber == 0) {
            videoSeriesCacheOk.setText(R.string.player_video_series_cache_ok);
            videoSeriesCacheOk.setTextColor(getResources().getColor(R.color.tv_normal));
        } else {
            videoSeriesCacheOk.setText(getString(R.string.player_video_series_cache_ok) + "(" + cacheSelectedNumber + ")");
            videoSeriesCacheOk.setTextColor(getResources().getColor(R.color.video_info_tab_line));
        }
    }


    protected void showMoreMenu() {
        // Acts only when the menu is hidden; each opening resets the items to white text and
        // switches to the pressed icon.
        if (moreMenuLayout.getVisibility() != View.VISIBLE) {
            moreMenuLayout.setVisibility(View.VISIBLE);
            fullMore.setBackgroundResource(R.drawable.detail_icon_play_more_click);
            for (TextView view : moreMenuItems) {
                view.setTextColor(0xFFFFFFFF);
            }
        }
    }

    /**
     * Closing the more menu also closes any open second menu. INVISIBLE keeps the layout's space
     * reserved.
     */
    private void hideMoreMenu() {
        if (moreMenuLayout.getVisibility() == View.VISIBLE) {
            hideSecondMenu();
            moreMenuLayout.setVisibility(View.INVISIBLE);
            fullMore.setBackgroundResource(R.drawable.detail_icon_play_more);
        }
    }


    private void showSecondMenu(View v) {
        // Any open second menu is closed first, so only one popup shows at a time.
        hideSecondMenu();
        LayoutInflater inflater = LayoutInflater.from(this);
        View popContent = null;
        switch (v.getId()) {
            case R.id.video_full_track: {
                if (playerAdapter != null) {
                    // Role 1 has no audio track selection. The more menu closes and the user is
                    // offered a switch to the software decoder instead of a popup.
                    if (playerAdapter.getPlayerDecoderRole() == 1) {
                        L.v("FonePlayerActivity", "硬解码不支持音轨！");
                        hideMoreMenu();
                        showChangeSwDecoderDialog(getString(R.string.video_fullscreen_track) + getString(R.string.dialog_switch_swdecoder_messgae));
                        return;
                    }
                    int audioCount = playerAdapter.getAudioChannelCount();
                    List<String> audioChannels = new ArrayList<String>();
                    // Non-local videos, and local videos with no audio channels, get a single
                    // placeholder entry at index 0.
                    if (playerAdapter.getVideoMode() != VideoMode.LOCAL) {
                        audioChannels.add(getString(R.string.nothing));
                        currentAudioChannel = 0;
                    } else {
                        if (audioCount <= 0) {
                            audioChannels.add(getString(R.string.nothing));
                            currentAudioChannel = 0;
                        } else {
                            audioChannels = playerAdapter.getAudioChannels();
                            currentAudioChannel = playerAdapter.getCurrentAudioChannel();
                        }
                    }

                    popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                    ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                    mlist.setAdapter(new MenuTrackAdapter(audioChannels, currentAudioChannel));
                    mlist.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            hideMoreMenu();
                            // currentAudioChannel changes only when the player accepts the new
                            // channel.
                            if (pos != currentAudioChannel && playerAdapter.setCurrentAudioChannel(pos)) {
                                currentAudioChannel = pos;
                                Toast.makeText(FonePlayerActivity.this, R.string.switch_audio_channel, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                }
                break;
            }
            case R.id.video_full_subtitle: {
                if (playerAdapter != null) {
                    // Role 1 has no subtitle selection either and gets the same switch dialog.
                    if (playerAdapter.getPlayerDecoderRole() == 1) {
                        L.v("FonePlayerActivity", "硬解码不支持字幕！");
                        hideMoreMenu();
                        showChangeSwDecoderDialog(getString(R.string.video_fullscreen_subtitle) + getString(R.string.dialog_switch_swdecoder_messgae));
                        return;
                    }
                    List<String> subChannels = new ArrayList<String>();
                    int subCount = playerAdapter.getSubCount();

                    if (playerAdapter.getVideoMode() != VideoMode.LOCAL) {
                        subChannels.add(getString(R.string.nothing));
                    } else {
                        if (subCount <= 0) {
                            subChannels.add(getString(R.string.nothing));
                        } else {
                            subChannels = playerAdapter.getSubChannels();
                        }
                    }

                    popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                    ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                    mlist.setAdapter(new MenuSubAdapter(subChannels, currentSub));
                    mlist.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            hideMoreMenu();
                            // The subCount check keeps the placeholder entry from ever reaching
                            // setCurrentSubChannel. currentSub changes only when the player
                            // accepts the choice.
                            if (playerAdapter.getSubCount() > 0 && pos != currentSub && playerAdapter.setCurrentSubChannel(pos)) {
                                currentSub = pos;
                                Toast.makeText(FonePlayerActivity.this, R.string.switch_audio_channel, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                }
                break;
            }
            case R.id.video_full_hwplus: {
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);

                // Role 0 is read as hwplus being on, so the menu is built with mode 1; any other
                // role gives mode 0.
                currentDecoderMode = playerAdapter.getPlayerDecoderRole() == 0 ? 1 : 0;
                mlist.setAdapter(new MenuSwithAdapter(currentDecoderMode));
                mlist.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        // Item 0 means on (state 1) and item 1 means off (state 0). Nothing
                        // happens when the choice matches the current mode.
                        int state = pos == 0 ? 1 : 0;
                        if (playerAdapter != null && currentDecoderMode != state) {
                            // The player is stopped, released and its play record updated before
                            // the decoder changes. The software decoder switch uses the same
                            // order.
                            playerAdapter.stop();
                            playerAdapter.release();
                            playerAdapter.updatePlayRecord2MediaInfo();
                            if (state == 0) {
                                L.v("FonePlayerActivity", "hwplus decoder start close");
                                // Turning hwplus off hides the surface at once.
                                videoSurface.setVisibility(View.INVISIBLE);
                            } else {
                                L.v("FonePlayerActivity", "hwplus decoder start open");
                                // Turning hwplus on schedules hwPlusRunable for 15 s later (15 *
                                // 1000 = 15000 ms).
                                mHandler.postDelayed(hwPlusRunable, 15 * 1000);
                            }
                            playerAdapter.doSwithHwPlus(state);
                        }
                    }

                });
                break;
            }
            case R.id.video_full_speed: {
                // Live videos get no speed menu; the more menu just closes.
                if (playerAdapter.isLiveVideo()) {
                    hideMoreMenu();
                    return;
                }

                // Speed is offered only under role 2; every other role gets the switch dialog.
                if (playerAdapter.getPlayerDecoderRole() != 2) {
                    hideMoreMenu();
                    showChangeSwDecoderDialog(getString(R.string.video_fullscreen_speed) + getString(R.string.dialog_switch_swdecoder_messgae));
                    return;
                }
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                mlist.setAdapter(new MenuRateAdapter(playerAdapter.getCurrentRate()));
                mlist.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        if (pos != playerAdapter.getCurrentRate()) {
                            playerAdapter.setPlayRate(pos);
                        }
                    }

                });
                break;
            }
            case R.id.video_full_3d:
                // 3D, like speed, needs role 2.
                if (playerAdapter.getPlayerDecoderRole() != 2) {
                    hideMoreMenu();
                    showChangeSwDecoderDialog(getString(R.string.video_fullscreen_3d) + getString(R.string.dialog_switch_swdecoder_messgae));
                    return;
                }
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist3d = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                mlist3d.setAdapter(new MenuSwithAdapter(current3D));
                mlist3d.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        // Item 0 requests 3D state 1 and item 1 requests state 0. current3D
                        // changes only when the player reports success.
                        if (pos == 0) {
                            if (playerAdapter != null) {
                                boolean res = playerAdapter.set3DState(1);
                                if (res) {
                                    current3D = 1;
                                }
                            }
                        } else {
                            if (playerAdapter != null) {
                                boolean res = playerAdapter.set3DState(0);
                                if (res) {
                                    current3D = 0;
                                }
                            }
                        }
                    }

                });
                break;
        }
        // The popup is 80 dp wide and as tall as its list.
        secondWindow = new PopupWindow(popContent, ScreenUtil.dp2px(80.0f), LayoutParams.WRAP_CONTENT);
        secondWindow.setFocusable(true);
        // A background is set together with outside touch so that taps outside the popup dismiss
        // it.
        secondWindow.setBackgroundDrawable(new BitmapDrawable());
        secondWindow.setOutsideTouchable(true);
        // The offsets move the popup left by the anchor's width and up by its height. For a 60 x
        // 40 px button it opens 60 px to the left of the button, level with its top, instead of
        // below it.
        secondWindow.showAsDropDown(v, -v.getWidth(), -v.getHeight());
    }

    private PopupWindow secondWindow;

    private List<TextView> moreMenuItems = new ArrayList<TextView>();

    private int currentSub = 0;

    private int currentAudioChannel = 0;

    private CustomAlertDialog playerDialog;

    /**
     * The message is the blocked feature's name followed by the shared switch text.
     */
    private void showChangeSwDecoderDialog(String message) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this, getString(R.string.dialog_title),
                message,
                getString(R.string.dialog_switch),
                getString(R.string.dialog_cancel),
                new CustomDialogOnClickListener() {

                    @Override
                    public void onRight() {
                        // The right button is cancel and only dismisses.
                        playerDialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        // The left button performs the switch: the player is torn down and its
                        // record updated, the surface is hidden, then the software decoder is
                        // started.
                        playerAdapter.stop();
                        playerAdapter.release();
                        playerAdapter.updatePlayRecord2MediaInfo();
                        videoSurface.setVisibility(View.INVISIBLE);
                        playerAdapter.doSwitchSwDecoder();
                    }
                });
        playerDialog = builder.create();
        playerDialog.show();
    }

    /**
     * Does nothing if no popup was ever created or it is already closed.
     */
    private void hideSecondMenu() {
        if (secondWindow != null && secondWindow.isShowing()) {
            secondWindow.dismiss();
        }
    }

    /**
     * Static, so the last 3D choice is shared by every instance of this activity and outlives a
     * recreated one.
     */
    private static int current3D = 0;

    private Button fullMore;

    private View moreMenuLayout;

    private int currentDecoderMode;

    private boolean stop = false;

}
