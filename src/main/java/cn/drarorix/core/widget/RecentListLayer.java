/*
 * Shows a floating system-alert window at the bottom-right of the screen with a toggle icon that
 * expands into a vertical list of task icons and collapses back. A tap on the icon calls open(),
 * which rebuilds the window, fills the list from TaskAdapter and runs the expand animation.
 * close() can be reached from the icon, an outside touch, a list item or a ten-second auto-close
 * message; it runs the collapse animation, whose end listener rebuilds the window again and fades
 * the icon in. The state field moves through CLOSED, OPENNING, OPENED and CLOSING and decides
 * which input is acted on. The enabled flag follows whether the window is attached.
 */
package cn.drarorix.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drarorix.core.R;
import cn.drarorix.core.entity.Task;
import cn.drarorix.core.lib.store.TaskAdapter;

import java.util.ArrayList;

public class RecentListLayer {

    /**
     * Horizontal sway amplitude in pixels for the collapse animation; it is static, so every
     * initViews call overwrites it from the dimension resource, for all instances.
     */
    private static int maxOffset = 10;

    /**
     * Shared easing curves; the quart curve is also applied by hand inside the collapse listener
     * to turn the animated fraction into a scale.
     */
    private static final QuadInterpolator quadInterpolator = new QuadInterpolator((byte) 1);
    private static final QuartInterpolator quartInterpolator = new QuartInterpolator((byte) 0);

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private Context context;
    private FrameLayout rootLayout;
    private LinearLayout listLayout;

    private ImageView recentIcon;

    /**
     * True while rootLayout is added to the window manager: attachView sets it, detachView clears
     * it, and the collapse end listener checks it.
     */
    private boolean enabled;

    /**
     * Holds one of the STATE_ constants; it is -1 only until the constructor sets STATE_CLOSED.
     */
    private int state = -1;

    /**
     * Window width in pixels; the window height wraps its content.
     */
    private int contentWidth;

    /**
     * Pixel sizes read in initViews: the side of each square list icon, the margin below each
     * icon, and the list height.
     */
    private int itemSize;
    private int gapV;
    private int listHeight;

    /**
     * Delivers the delayed auto-close message on the looper of the thread that constructed this
     * object, so close() runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_AUTO_CLOSE:
                    close();
                    break;
            }
        }
    };

    /**
     * After construction the window is already attached and enabled is true, because attachView
     * sets it.
     */
    public RecentListLayer(Context context) {
        enabled = false;
        this.context = context;

        setState(STATE_CLOSED);

        attachView();
    }


    /**
     * Builds a fresh view tree on every call, replacing rootLayout, recentIcon and listLayout, so
     * a view held from before a detach/attach cycle is no longer the one on screen.
     */
    private void initViews() {
        rootLayout = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // ACTION_OUTSIDE arrives because the window sets FLAG_WATCH_OUTSIDE_TOUCH; only a
                // fully opened list closes, so outside taps during an animation are ignored.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && state == STATE_OPENED) {
                    close();
                }

                return super.onTouchEvent(event);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
            }
        };
        rootLayout.setClickable(false);

        rootLayout.setLayoutAnimation(null);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = context.getResources();
        contentWidth = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_content_width);

        itemSize = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_list_item_size);
        gapV = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_list_gap_v);
        listHeight = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_list_height);
        maxOffset = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_list_max_a);
        recentIcon = new ImageView(context);
        recentIcon.setImageResource(R.drawable.utpcore_ic_recent);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                resources.getDimensionPixelOffset(R.dimen.utpcore_ic_recent_width),
                resources.getDimensionPixelOffset(R.dimen.utpcore_ic_recent_height)
        );
        // The icon sits at the bottom centre of the window, and the list is placed above it by its
        // own bottom margin.
        frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        frameLayoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.utpcore_ic_recent_margin_bottom);
        recentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during OPENNING or CLOSING match neither case, so a running animation is
                // never restarted or reversed.
                switch (state) {
                    case STATE_CLOSED:
                        open();
                        break;
                    case STATE_OPENED:
                        close();
                        break;
                }
            }
        });
        rootLayout.addView(recentIcon, frameLayoutParams);


        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // The list spans the window width at a fixed height and stays GONE until populateTaskList
        // shows it.
        frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, listHeight);
        frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        frameLayoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.utpcore_recent_list_margin_bottom);
        listLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(listLayout, frameLayoutParams);
        listLayout.setVisibility(View.GONE);
    }


    private void setState(int state) {
        this.state = state;
    }

    public boolean isEnable() {
        return enabled;
    }

    /**
     * Does nothing if already enabled; otherwise it attaches a fresh window and resets the state
     * to closed.
     */
    public void enable() {
        if (!enabled) {
            attachView();
            setState(STATE_CLOSED);
            enabled = true;
        }
    }

    /**
     * Cancels any pending auto-close before removing the window; detachView clears enabled, which
     * also makes a collapse still running skip its end-of-animation rebuild.
     */
    public void disable() {
        if (enabled) {
            cancelAutoClose();
            detachView();
            setState(STATE_CLOSED);
        }
    }

    private void attachView() {
        initViews();

        // TYPE_SYSTEM_ALERT needs the SYSTEM_ALERT_WINDOW permission; FLAG_NOT_FOCUSABLE leaves
        // key input with the window below, and FLAG_WATCH_OUTSIDE_TOUCH reports touches outside
        // this window as ACTION_OUTSIDE.
        layoutParams = new WindowManager.LayoutParams(
                contentWidth, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                0
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        windowManager.addView(rootLayout, layoutParams);
        enabled = true;
    }

    /**
     * Clears enabled first and removes the root only when it is attached, so a second call does
     * not reach removeView.
     */
    private void detachView() {
        enabled = false;

        if (rootLayout.getParent() != null)
            windowManager.removeView(rootLayout);
    }


    /**
     * The state is set before the rebuild, so the new icon's click handler ignores taps until
     * expansion ends; the detach/attach pair yields new views, which populateTaskList fills before
     * the animation reads their children.
     */
    public void open() {
        setState(STATE_OPENNING);

        detachView();
        attachView();

        populateTaskList();

        expandAnimation();
        scheduleAutoClose();
    }

    /**
     * Cancelling first keeps the pending auto-close from firing a second close after this one.
     */
    public void close() {
        cancelAutoClose();

        setState(STATE_CLOSING);

        collapseAnimation();
    }

    /**
     * Removing any earlier message keeps at most one auto-close pending; 10 * 1000 ms is ten
     * seconds after the list opens.
     */
    private void scheduleAutoClose() {
        cancelAutoClose();
        handler.sendEmptyMessageDelayed(MESSAGE_AUTO_CLOSE, 10 * 1000l);
    }

    private void cancelAutoClose() {
        handler.removeMessages(MESSAGE_AUTO_CLOSE);
    }

    /**
     * Each task becomes one square icon of side itemSize with gapV below it, added in list order;
     * each starts at scale zero, so it stays invisible until expandAnimation grows it.
     */
    private void populateTaskList() {
        listLayout.removeAllViews();
        listLayout.setVisibility(View.VISIBLE);
        ArrayList<Task> list = TaskAdapter.getInstance().getTaskList();
        if (list != null) {
            for (final Task task : list) {
                Drawable drawable = null;

                try {
                    // Type 1 loads the icon of a specific activity and type 2 the application
                    // icon; any other type, or a package that is not found, leaves drawable null
                    // and still adds a blank, clickable item.
                    switch (task.taskType) {
                        case 1:
                            ComponentName cn = new ComponentName(task.taskPackageName, task.taskActivityName);
                            PackageManager pm = context.getPackageManager();
                            drawable = pm.getActivityIcon(cn);
                            break;
                        case 2:
                            drawable = context.getPackageManager().getApplicationIcon(task.taskPackageName);
                            break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ImageView iconView = new ImageView(context);
                // The task travels in the view tag, and the click listener reads it back from the
                // clicked view.
                iconView.setTag(task);
                iconView.setImageDrawable(drawable);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("RecentListLayer", "iconView onClick");
                        if (v != null) {
                            if (v.getTag() instanceof Task) {
                                Task task = (Task) v.getTag();
                                switch (task.taskType) {
                                    case 1:
                                        Log.d("RecentListLayer", "iconView onClick taskPackageName=" + task.taskPackageName + " taskActivityName=" + task.taskActivityName);
                                        startAppByActvityNamePackageName(task.taskPackageName, task.taskActivityName);
                                        break;
                                    case 2:
                                        Log.d("RecentListLayer", "iconView onClick taskPackageName=" + task.taskPackageName);
                                        startAppByPackegName(task.taskPackageName);
                                        break;
                                }
                            }
                        }
                        // Every tap on an item closes the list, whether or not a launch happened.
                        close();
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                layoutParams.bottomMargin = gapV;
                listLayout.addView(iconView, layoutParams);
                iconView.setScaleX(0f);
                iconView.setScaleY(0f);
            }

        }
    }


    private void expandAnimation() {
        ValueAnimator animator;
        AnimatorSet animatorSet = new AnimatorSet();

        // The icon turns from 0 to 180 degrees over 300 ms.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(quadInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                recentIcon.setRotation(x * 180f);
            }
        });
        animatorSet.play(animator);

        final int count = listLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final ImageView child = (ImageView) listLayout.getChildAt(i);

            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(150);
            animator.setInterpolator(quadInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float x = (float) animation.getAnimatedValue();
                    child.setScaleX(x);
                    child.setScaleY(x);
                    // At x = 0 the item sits itemSize pixels below its slot at zero size; at x = 1
                    // it is in its slot at full size.
                    child.setTranslationY((1f - x) * itemSize);
                }
            });
            // Delays count from the bottom: with 4 items the bottom item (i = 3) starts at 0 ms
            // and the top item (i = 0) at 60 ms, so the list grows upward.
            animatorSet.play(animator).after((count - 1 - i) * 20);
        }


        // The set ends with its longest member, usually the 300 ms icon turn; with 9 or more items
        // the top item ends later (160 + 150 = 310 ms for 9), and only then does the state become
        // OPENED.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_OPENED);
            }
        });

        animatorSet.start();
    }


    private void collapseAnimation() {
        ValueAnimator animator;
        AnimatorSet animatorSet = new AnimatorSet();

        // The icon turns back from 180 to 0 degrees.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(quadInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                recentIcon.setRotation(x * 180f);
            }
        });
        animatorSet.play(animator);

        final int count = listLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final ImageView child = (ImageView) listLayout.getChildAt(i);

            // The distance from this item's slot down to the bottom item's slot; with 3 items, i =
            // 0 moves 2 * (gapV + itemSize) pixels and the bottom item does not move.
            final int offset = (gapV + itemSize) * (count - 1 - i);
            // The wave count is an integer, so sin(wave * x * PI) is zero at both x = 1 and x = 0
            // and the sway starts and ends centred; higher items get more half-swings (with 3
            // items, i = 0 gets 4).
            final int wave = count + 1 - i;

            animator = ValueAnimator.ofFloat(1f, 0f);
            // Higher items run longer and start later: with 3 items, i = 0 lasts 430 ms after a 20
            // ms delay, and the bottom item lasts 350 ms with no delay.
            animator.setDuration(350 + 40 * (count - 1 - i));
            animator.setInterpolator(quadInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float x = (float) animation.getAnimatedValue();
                    // x runs from 1 down to 0; its quart curve sets the scale, so the item shrinks
                    // while sliding down and swaying by at most maxOffset pixels.
                    float y = quartInterpolator.getInterpolation(x);
                    float sway = maxOffset * y * ((float) Math.sin(wave * x * (float) Math.PI));
                    child.setScaleX(y);
                    child.setScaleY(y);
                    child.setTranslationX(sway);
                    child.setTranslationY(offset * (1f - x));
                }
            });
            animatorSet.play(animator).after((count - 1 - i) * 10);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If disable() ran during the collapse, the window stays removed and nothing is
                // rebuilt.
                if (!enabled) {
                    return;
                }
                // Swaps in a fresh window with a hidden, empty list; fadeInIcon then acts on the
                // new icon that attachView created.
                detachView();
                listLayout.setVisibility(View.GONE);
                listLayout.removeAllViews();
                setState(STATE_CLOSED);
                attachView();

                fadeInIcon();
            }
        });

        animatorSet.start();
    }

    /**
     * Raises the icon's image alpha from 0 to 255 over 80 ms.
     */
    private void fadeInIcon() {
        ValueAnimator animator;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(80);
        animator.setInterpolator(quadInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                recentIcon.setImageAlpha((int) (255f * x));
            }
        });
        animator.start();
    }

    public void startAppByPackegName(String packageName) {
        if (context != null) {
            try {
                // If the package has no launch intent, intent is null. The resulting exception is
                // caught and logged.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK is needed when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an explicit intent for one activity; setFlags replaces all flags with NEW_TASK, and a
     * failed start only prints the exception.
     */
    public void startAppByActvityNamePackageName(String packageName, String activityName) {
        if (context != null) {
            try {
                Intent intent = new Intent();
                intent.setPackage(packageName);
                intent.setComponent(new ComponentName(packageName, activityName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values for state; the click and outside-touch handlers act only in CLOSED or OPENED.
     */
    private final static int
            STATE_CLOSED = 1;
    private final static int
            STATE_OPENNING = 2;
    private final static int
            STATE_OPENED = 3;
    private final static int
            STATE_CLOSING = 4;
    /**
     * The what code of the message that handler turns into close().
     */
    private final static int
            MESSAGE_AUTO_CLOSE = 1001;
}
