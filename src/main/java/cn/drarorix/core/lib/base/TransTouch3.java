package cn.drarorix.core.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;

import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.control.RCtrlProtocol;
import cn.drarorix.core.widget.MouseLayer;

/**
 * Mouse-pointer variant of the touch handler; it keeps an on-screen cursor layer in step with the
 * flags and the config.
 */
public class TransTouch3 extends TransTouchBase {

    private int mouseX;
    private int mouseY;
    private int touchState = 0;
    private boolean mouseActive = false;

    private float mouseSpeed = 1;

    private MouseLayer mouseLayer;
    private HandlerThread handlerThread;
    /**
     * Bound to the main looper, so refreshMouseLayer creates and destroys the layer on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private MotionEvent.PointerProperties[] pointerProperties;
    private MotionEvent.PointerCoords[] pointerCoords;

    public TransTouch3(Context context) {
        super(context);

        this.context = context;

        modeBase = 100;

        // A single pointer with id 0 and mouse tool type, with pressure and size fixed at 1.
        pointerProperties = new MotionEvent.PointerProperties[1];
        pointerProperties[0] = new MotionEvent.PointerProperties();
        pointerProperties[0].id = 0;
        pointerProperties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;

        pointerCoords = new MotionEvent.PointerCoords[1];
        pointerCoords[0] = new MotionEvent.PointerCoords();
        pointerCoords[0].pressure = 1;
        pointerCoords[0].size = 1;

        touchState = 0;
    }

    @Override
    public void setFlags(int flags) {
        super.setFlags(flags);
        // Flag bit 0x0080 decides whether the cursor layer exists, so any flags change must
        // re-check it.
        refreshMouseLayer();
    }

    @Override
    public boolean setConfig(TransphoneConfig config) {
        if (super.setConfig(config)) {
            // A non-null config marks touch as usable and restarts touchState at 0.
            mTouchOkay = true;
            touchState = 0;
            refreshMouseLayer();
            return true;
        }
        return false;
    }

    /**
     * refreshMouseLayer posts through handler, so it must not be called after this runs.
     */
    private void releaseThread() {
        handler = null;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        releaseThread();
    }


    /**
     * Creates the layer with the current speed even when flag 0x0080 is clear, then binds it to
     * proto and redraws it.
     */
    public void requestMouseView(RCtrlProtocol proto) {
        L.v("TransTouch3", "requestMouseView", "start");
        if (mouseLayer == null) {
            mouseLayer = new MouseLayer(context);
            mouseLayer.setMouseSpeed(mouseSpeed);
        }
        mouseLayer.setProto(proto);
        mouseLayer.updateMouseView();
    }

    public void updateMousePos(int posx, int posy) {
        L.v("TransTouch3", "updateMousePos", "start x="+posx+" y="+posy);
        if (mouseLayer == null) {
            mouseLayer = new MouseLayer(context);
            mouseLayer.setMouseSpeed(mouseSpeed);
        }
        // The posted runnable reads these fields when it runs, so quick updates draw the latest
        // position rather than each one.
        mouseX = posx;
        mouseY = posy;
        mouseLayer.post(new Runnable() {
            @Override
            public void run() {
                // The layer may have been destroyed by refreshMouseLayer between post and run.
                if (mouseLayer != null) {
                    mouseLayer.updatePostion(mouseX, mouseY);
                }
            }
        });
    }

    private void refreshMouseLayer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mTouchOkay) {
                    if ((mFlags & 0x0080) != 0) {
                        if (mouseLayer == null) {
                            mouseLayer = new MouseLayer(context);
                            mouseLayer.setMouseSpeed(mouseSpeed);
                        }
                    }
                    else {
                        if (mouseLayer != null) {
                            mouseLayer.destroy();
                        }
                        mouseLayer = null;
                        mouseActive = false;
                    }
                }
                else {
                    mouseActive = false;
                }
            }
        });
    }

    @Override
    public void setMouseSpeed(float speed) {
        // Stored so that a layer created later starts with this speed.
        mouseSpeed = speed;
        if (mouseLayer != null) {
            mouseLayer.setMouseSpeed(speed);
        }
    }
}
