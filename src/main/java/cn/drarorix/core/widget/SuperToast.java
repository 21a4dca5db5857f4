/*
 * Shows a volume or brightness level toast through one shared TipsToast. The type picks the title
 * string, and the type together with the value picks an icon and a level image. The first call
 * builds the toast; later calls change that same instance's title and images, then show it again.
 */
package cn.drarorix.core.widget;

import android.content.Context;
import android.widget.Toast;

import cn.drarorix.core.R;

public class SuperToast {

    /**
     * Shared by every call and created in the first makeToast, so it is built with the context
     * passed to that call.
     */
    private static TipsToast toast;

    /**
     * 音量大小提示
     */
    public final static int TYPE_VOLUMN = 0;

    /**
     * 亮度大小提示
     */
    public final static int TYPE_BRIGHTNESS = 1;

    /**
     * Resolves all three resources before touching the toast, so the create path and the update
     * path receive the same values.
     */
    public static void makeToast(Context context, int type, int value) {
        CharSequence title = context.getResources().getString(SuperToast.titleRes(type));
        int img = SuperToast.iconRes(type, value);
        int res = SuperToast.valueRes(type, value);
        if (toast == null) {
            toast = TipsToast.makeText(context, title, img, res, Toast.LENGTH_SHORT);
        } else {
            toast.setTitle(title);
            toast.setIcon(img);
            toast.setValue(res);
        }
        toast.show();
    }

    /**
     * Any type other than TYPE_VOLUMN gets the brightness title.
     */
    private static int titleRes(int type) {
        return type == TYPE_VOLUMN ? R.string.volumn : R.string.brightness;
    }

    /**
     * Volume 0 gets the silent icon and every other volume value the volume icon; any non-volume
     * type gets the brightness icon.
     */
    private static int iconRes(int type, int value) {
        if (type == TYPE_VOLUMN) {
            if (value == 0) {
                return R.drawable.utpcore_silent;
            }
            return R.drawable.utpcore_volumn;
        }
        return R.drawable.utpcore_brightness;
    }

    /**
     * Maps a level to its image: volume takes 0 to 8 and brightness 0 to 5; any other value, or
     * any other type, returns -1, which is passed on unchanged as the image resource.
     */
    private static int valueRes(int type, int value) {
        int res = -1;
        if (type == TYPE_VOLUMN) {
            switch (value) {
                case 0:
                    res = R.drawable.utpcore_vol_silent;
                    break;
                case 1:
                    res = R.drawable.utpcore_vol1;
                    break;
                case 2:
                    res = R.drawable.utpcore_vol2;
                    break;
                case 3:
                    res = R.drawable.utpcore_vol3;
                    break;
                case 4:
                    res = R.drawable.utpcore_vol4;
                    break;
                case 5:
                    res = R.drawable.utpcore_vol5;
                    break;
                case 6:
                    res = R.drawable.utpcore_vol6;
                    break;
                case 7:
                    res = R.drawable.utpcore_vol7;
                    break;
                case 8:
                    res = R.drawable.utpcore_vol8;
                    break;
            }
        } else if (type == TYPE_BRIGHTNESS) {
            switch (value) {
                case 0:
                    res = R.drawable.utpcore_bri0;
                    break;
                case 1:
                    res = R.drawable.utpcore_bri1;
                    break;
                case 2:
                    res = R.drawable.utpcore_bri2;
                    break;
                case 3:
                    res = R.drawable.utpcore_bri3;
                    break;
                case 4:
                    res = R.drawable.utpcore_bri4;
                    break;
                case 5:
                    res = R.drawable.utpcore_bri5;
                    break;
            }
        }
        return res;
    }
}
