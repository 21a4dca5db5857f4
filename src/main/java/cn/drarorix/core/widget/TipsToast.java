/*
 * A Toast subclass whose view is an inflated custom layout holding a title text and two images, an
 * icon and a value. makeText builds and configures it, and the three setters later replace one of
 * those parts on the same view, so a single instance can be updated and shown again.
 */
package cn.drarorix.core.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorix.core.R;

/**
 * 自定义布局的Toast
 */
public class TipsToast extends Toast {

    public TipsToast(Context context) {
        super(context);
    }

    /**
     * Inflates the layout with no parent, fills all three parts, then centres the toast vertically
     * with zero offsets; the duration is passed straight to the Toast.
     */
    public static TipsToast makeText(Context context, CharSequence title, int iconResId, int resId, int duration) {
        TipsToast result = new TipsToast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.utpcore_custom_toast, null);
        ((TextView) v.findViewById(R.id.toast_title)).setText(title);
        ((ImageView) v.findViewById(R.id.toast_img)).setImageResource(iconResId);
        ((ImageView) v.findViewById(R.id.toast_value)).setImageResource(resId);

        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);

        return result;
    }

    /**
     * Throws if the toast has no view, as when it is built with the constructor instead of
     * makeText, or if the view lacks the icon image; setTitle and setValue check their own views
     * the same way.
     */
    public void setIcon(int res) {
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        ImageView icon = (ImageView) getView().findViewById(R.id.toast_img);
        if (icon == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        icon.setImageResource(res);
    }

    public void setTitle(CharSequence title) {
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) getView().findViewById(R.id.toast_title);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(title);
    }

    public void setValue(int res) {
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        ImageView icon = (ImageView) getView().findViewById(R.id.toast_value);
        if (icon == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        icon.setImageResource(res);
    }

}
