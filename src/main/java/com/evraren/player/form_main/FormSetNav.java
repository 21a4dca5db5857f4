/*
 * Shows the settings nav of three image buttons for login, device name and help. The selected
 * index is broadcast as an Enums.SET_NAV value, and a hint from form_set_tips is shown for two
 * seconds whenever a button gains focus. Drawables taken from ResourceCache in onCreate are
 * released in onDestory.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

@FormT(parent = FormMain.class, type = FormType.ONLY_TOP)
public class FormSetNav extends Form {

    NavButtonList mNav;
    View mView;
    boolean visible;
    private TextView mLabel;
    /**
     * Hides the hint when the delayed what 200 message arrives; onFocus removes any pending one
     * before posting again, so the label stays up for two seconds after the last focus change.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FormSetNav.this.mLabel.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Context context, Object value) {
        mView = LayoutInflater.from(context).inflate(R.layout.form_main_local_nav, null);
        mNav = (NavButtonList) mView.findViewById(R.id.form_local_nav);
        mLabel = (TextView) mView.findViewById(R.id.form_local_tip_text);
        mLabel.setTextSize(UIUtil.getTextHeight1080p(36));

        String[] items = { context.getResources().getString(R.string.set_navs_login),
                context.getResources().getString(R.string.set_navs_devname),
                context.getResources().getString(R.string.set_navs_help) };

        // The first label switches to the login-info text when a seqid is stored; the seqid is
        // read only here in onCreate.
        if (!TextUtils.isEmpty(FoneUtility.getSeqid()))
            items[0] = context.getResources().getString(R.string.set_navs_login_info);

        NavImageButton[] buttons = new NavImageButton[] {
                new NavImageButton(context, 0,
                        ResourceCache.getInstance().get(R.drawable.set_icon_user),
                        items[0]),
                new NavImageButton(context, 1,
                        ResourceCache.getInstance().get(R.drawable.set_ico_name),
                        items[1]),
                new NavImageButton(context, 2,
                        ResourceCache.getInstance().get(R.drawable.set_icon_help),
                        items[2])

        };

        mNav.setButtons(buttons);
        mNav.setSelectedListener(new NavButtonList.IOnSelectedListener() {
            @Override
            public void onSelected(int index) {
                // Indexes 0 to 2 map directly onto SET_NAV.values() in button order, so the enum's
                // declaration order must match the buttons.
                FoneTv.sendMessage(Event.REQ_MAIN_FORM_SET_NAV_SELECT, Enums.SET_NAV.values()[index]);
            }

            @Override
            public void onFocus(int index) {
                // Unlike the other nav, every tip is shown even when it is empty, so form_set_tips
                // needs an entry for each of the three indexes; a negative index is ignored.
                if (index > -1) {
                    String[] texts = FormSetNav.this.mView.getResources().getStringArray(R.array.form_set_tips);
                    FormSetNav.this.mLabel.setText(texts[index]);
                    FormSetNav.this.mLabel.setVisibility(View.VISIBLE);
                    mLabel.invalidate();
                    FormSetNav.this.handler.removeMessages(200);
                    FormSetNav.this.handler.sendEmptyMessageDelayed(200, 2000);
                }
            }
        });
    }

    @Override
    public void onPush() {
        // Focus is requested only from the second push on; the first push just records that the
        // form has been shown.
        if (visible) {
            mNav.requestFocus();
        }
        visible = true;
        super.onPush();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Object onMessage(Event event, Object value) {
        return null;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Each drawable fetched from ResourceCache in onCreate is released once here.
        ResourceCache.getInstance().release(R.drawable.set_icon_user);
        ResourceCache.getInstance().release(R.drawable.set_ico_name);
        ResourceCache.getInstance().release(R.drawable.set_icon_help);
    }

    @Override
    public void newValue(Object value) {
        super.newValue(value);
    }
}
