/*
 * Builds a centred, focusable popup window that holds a device list backed by AirOneListAdapter.
 * The constructor does all the setup: it inflates the layout, sizes the window in density-scaled
 * pixels and configures the list. Callers then show it over a parent view, switch the list between
 * the device view and the help view, and dismiss it with a zoom animation. The wrapped PopupWindow
 * and ListView are exposed so callers can work with them directly.
 */
package com.evraren.player.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.play.adapter.AirOneListAdapter;
import com.evraren.player.util.ScreenUtil;

/**
 * Fone互联设备选择弹出框
 *
 */
public class AirOneSelectPopupWindow {

    private static final String TAG = "AirOneSelectPopupWindow";
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private String aircode;


    /**
     * 设备选择弹出框
     *
     * @param context
     * @param aircode
     */
    @SuppressLint("InflateParams")
    public AirOneSelectPopupWindow(Context context, String aircode) {
        this.aircode = aircode;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.airone_select_dialog, null);

        // The size passed here is replaced just below by the density-scaled 446 by 256 values, so
        // those are the dimensions that take effect.
        mPopupWindow = new PopupWindow(view, ScreenUtil.dp2px(468), ScreenUtil.dp2px(268));
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height are the dp values multiplied by screen density and truncated to int; at
        // density 1.5 this gives 669 by 384 pixels.
        mPopupWindow.setWidth((int) (446 * dm.density));
        mPopupWindow.setHeight((int) (256 * dm.density));

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mListView = (ListView) view.findViewById(R.id.airone_dialog_list);

        AirOneListAdapter adapter = new AirOneListAdapter();
        mListView.setAdapter(adapter);
        // Rows do not take focus, so row clicks reach the list itself, and multiple choice lets
        // the list keep more than one row checked.
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    public void setAricode(String aircode) {
        this.aircode = aircode;
    }

    public void show(View parent, boolean isOnlineMedia) {
        if (null != mPopupWindow) {
            // Places the popup at the centre of the window that holds parent, with no offset.
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

    }

    public void dismiss() {

        // 动画
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.getContentView().startAnimation(
                    AnimationUtils.loadAnimation(ApplicationManage.getAplicationManageInstance(), R.anim.scale_zoom)
            );
            mPopupWindow.dismiss();
        }

    }

    public View getContentView() {
        return null != mPopupWindow ? mPopupWindow.getContentView() : null;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }


    public ListView getListView() {
        return mListView;
    }

    public void showHelpInfo() {
        // GONE hides the list so that it takes no layout space; showDeviceInfo brings it back with
        // VISIBLE.
        mListView.setVisibility(View.GONE);
    }
    public void showDeviceInfo() {
        mListView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing(){
        // mPopupWindow is assigned in the constructor, so this call can rely on it being set.
        return mPopupWindow.isShowing();
    }
}
