/*
 * Keeps a player's playlist state and turns its requests into background loads whose results go
 * back to listeners. Callers fill inputItems through setCurrent, setCurrentList, addItem or
 * addItems, then call request, which dispatches to getCurrent, getNearBy or getVideoAt; each marks
 * a busy flag, announces the start and runs a task on a new thread. Worker-side code reports
 * through the thread* methods, which block while paused and post coded Messages to
 * internalHandler; handleInternalMessage switches on those codes and drops everything once
 * released or canceled. When the inputs run out, getNextItem falls back to the album list, the
 * current item's own album, the relative list and then the keyword list. pauseLock and
 * relativeLock are the two monitors workers wait on.
 */
package com.valsaro.base.playback.item;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.api.ApiRequest;
import com.valsaro.base.api.exception.AppKeyException;
import com.valsaro.base.api.exception.DataException;
import com.valsaro.base.api.exception.ParseException;
import com.valsaro.base.config.PlayerSettings;
import com.valsaro.base.config.ServerControlUtil;
import com.valsaro.base.entity.KeywordVideoList;
import com.valsaro.base.entity.KeywordVideoList.KeywordVideo;
import com.valsaro.base.entity.openapi.OpenAPIWrap.KeywordVideoListWrap;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.playback.PlayerCallback;
import com.valsaro.base.playback.PlayerCallbacks;
import com.valsaro.base.playback.PlayerManager;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.AppKeyUtil;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayerDataSource implements DataSource {

    /**
     * Search term for requestKeywordVideoList; starts empty and setKeyword replaces it.
     */
    protected String keyword = "";
    /**
     * Receives the resolved PlayInfo in notifyCallback; release sets it to null, after which
     * notifyCallback skips the player update but still reports success.
     */
    protected PlayerApi callback;
    /**
     * Gets start, complete, failed and next/previous notices; each notify method checks it for
     * null because release clears it.
     */
    protected PlayerListener listener;
    protected PlayerCallback playerCallback;
    protected PlaylistListener playlistListener;
    /**
     * Monitor guarding paused: waitIfPaused waits on it, while request, setCurrent, setCurrentList
     * and release clear paused and call notifyAll under it to wake waiting workers.
     */
    protected Object pauseLock = new Object();
    /**
     * Busy flag shared by getCurrent, getNearBy and getVideoAt, so only one of the three loads
     * runs at a time; this class sets it but does not clear it.
     */
    protected AtomicBoolean loadingVideoAt;
    /**
     * Set by requestAlbumVideoList and requestRelativeList to refuse a second concurrent load of
     * the same list; loadingRelative also makes getNextItem wait on relativeLock.
     */
    protected AtomicBoolean loadingAlbum;
    protected AtomicBoolean loadingRelative;
    protected AtomicBoolean loadingKeyword;
    protected AtomicBoolean paused;
    protected AtomicBoolean released;
    /**
     * Raised by setCurrent and setCurrentList and lowered by request; while raised, notifySuccess,
     * notifyFailedWithReason and handleInternalMessage drop results, so replies for a replaced
     * list are discarded.
     */
    protected AtomicBoolean canceled;
    protected Context context;

    /**
     * Filled lazily from inputItems.current() by getCurrentItem and set back to null whenever the
     * input list is replaced, so the next read picks up the new list's current item.
     */
    PlayItem currentItem;
    /**
     * List type 0, supplied by the caller; hasNext, hasPrevious, getCurrentItem and getNextItem
     * read it directly, so a set or add call must come first.
     */
    protected VideoList2<PlayItem> inputItems;
    protected VideoList2<PlayItem> albumItems;
    protected VideoList2<PlayItem> relativeItems;
    protected VideoList2<PlayItem> keywordItems;
    /**
     * True only while getNextItem is blocked on relativeLock.
     */
    protected AtomicBoolean waitingRelative;
    /**
     * getNextItem waits on this monitor while loadingRelative is set and retries its selection
     * once woken.
     */
    final Object relativeLock = new Object();

    /**
     * Target of every thread* post and of the delayed album reload; release empties its queue.
     */
    protected Handler internalHandler;
    protected PlayCallback playerCallbackHandler;

    /**
     * Builds the handler, the load callback and every flag, all false, before any request can run.
     */
    public PlayerDataSource(Context context) {
        internalHandler = new InternalMessageHandler(this);
        playerCallbackHandler = new LoadCallbackImpl(this);

        this.context = context;
        loadingVideoAt = new AtomicBoolean(false);
        loadingAlbum = new AtomicBoolean(false);
        loadingRelative = new AtomicBoolean(false);
        loadingKeyword = new AtomicBoolean(false);
        paused = new AtomicBoolean(false);
        released = new AtomicBoolean(false);
        canceled = new AtomicBoolean(false);

        waitingRelative = new AtomicBoolean(false);
    }

    /**
     * Hook run last in release, after listeners are dropped and the handler queue is emptied;
     * empty here.
     */
    protected void onRelease() {

    }

    /**
     * Returns false when the flag object is absent rather than failing.
     */
    protected final boolean isReleased() {
        return this.released != null && this.released.get();
    }

    /**
     * Wires the manager as the API that receives PlayInfo, and the shared PlayerCallbacks instance
     * as player callback, playlist listener and load listener at once.
     */
    @Override
    public void attach(PlayerManager manager) {
        setCallback(manager);
        setPlayerCallback(PlayerCallbacks.getInstance());
        setPlaylistListener(PlayerCallbacks.getInstance());
        setListener(PlayerCallbacks.getInstance());
    }

    /**
     * False when nothing is current yet; otherwise the item decides from the playback position
     * whether its data has expired. Reads the field directly, so it does not trigger the lazy fill
     * of getCurrentItem.
     */
    @Override
    public boolean isRefreshNeeded(int position) {
        return currentItem != null && currentItem.isExpired(position);
    }

    @Override
    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    @Override
    public void setPlaylistListener(PlaylistListener listener) {
        playlistListener = listener;
    }

    @Override
    public final void setCallback(PlayerApi callback) {
        this.callback = callback;
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the input list with one item. canceled is raised first so results still arriving
     * for the old item are dropped, and a paused worker is woken so it can run on instead of
     * staying blocked.
     */
    @Override
    public void setCurrent(SohuPlayitemBuilder builder) {
        canceled.set(true);
        if (paused.get()) {
            synchronized (pauseLock) {
                paused.set(false);
                pauseLock.notifyAll();
                LogManager.d("PlayerDataSource", "bPaused resume in setCurrent");
            }
        }
        PlayItem playItem = PlayItemFactory.fromBuilder(builder);
        if (inputItems == null) {
            inputItems = new VideoList2<PlayItem>();
        } else {
            inputItems.clear();
        }
        inputItems.add(playItem);

        // Cleared so getCurrentItem reloads from the new list.
        currentItem = null;
    }



    /**
     * The literal "KTEST" is stored as an empty keyword; any other value is kept as given.
     */
    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if ("KTEST".equals(this.keyword)) {
            this.keyword = "";
        }
    }

    /**
     * Appends without touching canceled, currentItem or the list order, so the item being played
     * stays current.
     */
    @Override
    public void addItems(ArrayList<SohuPlayitemBuilder> playItems) {
        if (inputItems == null) {
            inputItems = new VideoList2<PlayItem>();
        }

        ArrayList<PlayItem> items =  PlayItemFactory.fromBuilders(playItems);
        inputItems.addAll(items);
    }

    @Override
    public void addItem(SohuPlayitemBuilder playItem) {
        if (inputItems == null) {
            inputItems = new VideoList2<PlayItem>();
        }
        PlayItem item = PlayItemFactory.fromBuilder(playItem);
        inputItems.add(item);
    }


    /**
     * Same reset as setCurrent, but for a whole list; index is handed to setOrder as the starting
     * position.
     */
    @Override
    public void setCurrentList(ArrayList<SohuPlayitemBuilder> builders, int index) {
        canceled.set(true);
        if (paused.get()) {
            synchronized (pauseLock) {
                paused.set(false);
                pauseLock.notifyAll();
                LogManager.d("PlayerDataSource", "bPaused resume in setCurrent");
            }
        }
        ArrayList<PlayItem> items =  PlayItemFactory.fromBuilders(builders);
        if (inputItems == null) {
            inputItems = new VideoList2<PlayItem>();
        } else {
            inputItems.clear();
        }
        inputItems.addAll(items);
        inputItems.setOrder(index);

        currentItem = null;
    }


    /**
     * True while inputs remain; after that only when continuous play is allowed and the current
     * item has a further album episode or a relative or keyword list is non-empty. getCurrentItem
     * is only reached once canPlayRelative passes.
     */
    @Override
    public boolean hasNext() {
        return inputItems.leftOver() > 0
                || (canPlayRelative() && (getCurrentItem().hasNextWithinAlbum()
                || (relativeItems != null && relativeItems.size() > 0)
                || (keywordItems != null && keywordItems.size() > 0)));
    }



    /**
     * Java binds && tighter than ||, so this reads as (leftOver >= 0 and previousCount > 0) or
     * (continuous play allowed and the current item has an earlier album episode). It does not
     * look at albumItems.
     */
    public boolean hasPrevious() {
        return inputItems.leftOver() >= 0 && inputItems.previousCount() > 0
                || (canPlayRelative() && getCurrentItem().hasPreviousWithinAlbum());
    }

    /**
     * False when there is no current item; otherwise the item answers for the index.
     */
    @Override
    public boolean hasItemAt(int index) {
        PlayItem item = getCurrentItem();
        return item != null ? item.hasItemAt(index) : false;
    }

    /**
     * Returns the field without the lazy fill getCurrentItem does, so it is null right after the
     * list is replaced.
     */
    @Override
    public PlayItem peekCurrentItem() {
        return currentItem;
    }


    /**
     * Ignored after release. Lowering canceled here re-enables delivery that setCurrent or
     * setCurrentList had suppressed, and a worker paused in waitIfPaused is woken before the new
     * load starts.
     */
    @Override
    public final void request(int type, Bundle bundle) {
        if (isReleased()) {
            LogManager.w("PlayerDataSource", "request after bReleased. Type:" + type);
            return;
        }
        LogManager.w("PlayerDataSource", "request Type:" + type);
        boolean useCache = true;
        canceled.set(false);
        if (paused.get()) {
            synchronized (pauseLock) {
                paused.set(false);
                pauseLock.notifyAll();
                LogManager.d("PlayerDataSource", "bPaused resume by type:" + type);
            }
        }
        // is_auto defaults to true, also when no bundle is given.
        boolean isAuto = true;
        if (bundle != null) {
            isAuto = bundle.getBoolean("is_auto", true);
        }
        switch (type) {

        // Type 0 loads the current item; the "refresh" extra becomes the useCache argument,
        // default true.
        case 0:
            if (bundle != null) {
                useCache = bundle.getBoolean("refresh", true);
            }
            getCurrent(useCache);
            break;
        // Types 1 and 2 step forward and backward.
        case 1:
            getNearBy(true, isAuto);
            break;
        case 2:
            getNearBy(false, isAuto);
            break;
        // Type 3 jumps to an index in a given list; it needs both extras, and with a null bundle
        // nothing happens.
        case 3:
            if (bundle != null) {
                int idx = bundle.getInt("index", -1);
                if (idx == -1) {
                    LogManager.w("PlayerDataSource", "REQUEST_TYPE_INDEX with an invalid ID");
                    return;
                }
                int listType = bundle.getInt("listtype", -1);
                if (listType == -1) {
                    LogManager.w("PlayerDataSource", "REQUEST_EXTRA_LISTTYPE with an invalid ID");
                    return;
                }

                getVideoAt(idx, listType, isAuto);
            }
            break;
        }

    }

    /**
     * Hands back the internal list itself; type 2 yields relatives or, when those are empty,
     * keywords.
     */
    @Override
    public ArrayList getVideoList(int type) {

        return getList(type);
    }

    /**
     * Type 0 reports the inputs at once on the calling thread; types 1 and 2 may start background
     * loads whose results arrive later. Other types do nothing.
     */
    @Override
    public void requestVideoList(int type) {
        switch (type) {
        case 0:
            notifyPlaylistUpdated(type, inputItems);
            break;
        case 1:
            LogManager.d("PlayerDataSource", "requestVideoList: album");
            requestAlbumVideoList();
            break;
        case 2:
            LogManager.d("PlayerDataSource", "requestVideoList: relative");
            requestRelativeList();
            break;
        }
    }

    /**
     * Only raises the flag: workers block at their next thread* call in waitIfPaused, and queued
     * play-info messages are skipped by handleInternalMessage while it is set.
     */
    @Override
    public final void pause() {
        paused.set(true);
        LogManager.d("PlayerDataSource", "bPaused");
    }




    /**
     * Runs its body once: released is set first, then paused workers are woken so they can finish,
     * listeners are dropped and pending messages are removed. Later requests and handled messages
     * are ignored from then on.
     */
    @Override
    public final void release() {
        if (!released.get()) {
            released.set(true);
            if (paused.get()) {
                synchronized (pauseLock) {
                    paused.set(false);
                    pauseLock.notifyAll();
                }
            }

            callback = null;
            listener = null;

            if (internalHandler != null) {
                internalHandler.removeCallbacksAndMessages(null);
            }
            onRelease();
        }

    }


    /**
     * Tells the listener a load of this type has started; runs on the calling thread, whereas
     * workers go through threadNotifyStart.
     */
    protected final void executeRequest(PlayerErrorType type) {
        if (listener != null) {
            listener.onStartLoading(type);
            LogManager.d("PlayerDataSource", "notify start:" + type);
        }
    }

    /**
     * Goes through the pausable posted path with an empty reason instead of calling the listener
     * directly.
     */
    protected final void notifyFailed(PlayerErrorType type, int detail) {
        threadNotifyFailed(type, detail, "");
    }

    /**
     * Dropped without notice while canceled is set.
     */
    protected final void notifySuccess(PlayerErrorType type, Object result) {
        if (!canceled.get()) {
            LogManager.w("PlayerDataSource", "notifySuccess : type = " + type);
            if (listener != null) {
                listener.onLoadingComplete(type, result);
            } else {
                LogManager.w("PlayerDataSource", "notifySuccess : listener == null");
            }
        }
    }

    /**
     * Dropped while canceled is set; the listener gets null as the last argument.
     */
    protected final void notifyFailedWithReason(PlayerErrorType type, int detail, String reason) {
        if (!canceled.get()) {
            if (listener != null) {
                LogManager.w("PlayerDataSource", "notifyFailed : (" + type + ")" + detail + "("
                        + reason + ")");
                listener.onLoadingFailed(type, detail, reason, null);
            } else {
                LogManager.w("PlayerDataSource", "notifyFailed : listener == null(" + type + ")"
                        + detail + "(" + reason + ")");
            }
        }
    }

    protected void notifyNextPreviousState(boolean previous, boolean next) {
        if (listener != null) {
            listener.notifyNextPreviousState(previous, next);
        }
    }

    /**
     * Maps the exception class to a detail code and posts it through threadNotifyFailed. Checks
     * run in order, so an exception fitting several branches takes the first; ParseException and
     * DataException share 4002, and anything unmatched gets 4000. The reason strings only reach
     * the log, because code 994 is delivered with an empty reason.
     */
    protected void notifyError(PlayerErrorType type, Exception e) {
        LogManager.e("PlayerDataSource", "type:[" + type + "]" + e.toString());
        e.printStackTrace();
        if (e instanceof ParseException) {
            LogManager.e("PlayerDataSource", e.toString());
            threadNotifyFailed(type, 4002, "parse error");
        } else if (e instanceof AppKeyException) {
            LogManager.e("PlayerDataSource", e.toString());
            threadNotifyFailed(type, 4001, "illegal appkey");
        } else if (e instanceof DataException) {
            LogManager.e("PlayerDataSource", e.toString());
            threadNotifyFailed(type, 4002, e.getMessage());
        } else if (e instanceof IOException) {
            LogManager.e("PlayerDataSource", e.toString());
            threadNotifyFailed(type, 4003, e.getMessage());
        } else if (e instanceof UnsupportedOperationException) {
            LogManager.e("PlayerDataSource", e.toString());
            threadNotifyFailed(type, 4011, "not surport");
        } else {
            threadNotifyFailed(type, 4000, e.getMessage());
        }
    }

    /**
     * Blocks the calling thread on pauseLock until paused is cleared; the loop re-checks after
     * every wake-up, so a stray notify sends it back to waiting. An interrupt ends the wait and
     * the caller carries on as if resumed.
     */
    protected void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused.get()) {
                try {
                    LogManager.d("PlayerDataSource", "threadGet wait lockPaused");
                    pauseLock.wait();
                    LogManager.d("PlayerDataSource", "threadGet wait lockResumed");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Worker-side counterpart of executeRequest: after any pause, posts code 995 carrying the
     * type.
     */
    protected final void threadNotifyStart(PlayerErrorType type) {
        LogManager.d("PlayerDataSource", "threadNotifyStart : " + type);
        waitIfPaused();
        Message msg = Message.obtain();
        msg.what = 995;
        msg.obj = type;
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * Posts code 994 with the type in obj and the detail in arg1; the reason only goes to the log.
     */
    protected final void threadNotifyFailed(PlayerErrorType type, int detail, String reason) {
        LogManager.w("PlayerDataSource", "threadNotifyFailed : (" + type + ")" + detail + "("
                + reason + ")");
        waitIfPaused();

        Message msg = Message.obtain();
        msg.what = 994;
        msg.obj = type;
        msg.arg1 = detail;
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * The two booleans travel as 1 or 0 in arg1 and arg2 of code 997.
     */
    protected final void threadNotifyNextPrevious(boolean previous, boolean next) {
        LogManager.d("PlayerDataSource", "threadNotifyNextPrevious:" + previous + "," + next);
        waitIfPaused();

        Message msg = Message.obtain();
        msg.what = 997;
        msg.arg1 = previous ? 1 : 0;
        msg.arg2 = next ? 1 : 0;
        if (internalHandler != null) {
            internalHandler.sendMessage(msg);
        }
    }

    /**
     * Posts code 996 with the list type in arg1 and the list itself, possibly null, in obj.
     */
    protected void threadNotifyVideoList(int type, VideoList2<PlayItem> result) {
        LogManager.d("PlayerDataSource", "threadNotifyVideoList:" + type + ",list total:"
                + (result == null ? 0 : result.getTotal()));
        waitIfPaused();
        Message msg = Message.obtain();
        msg.what = 996;
        msg.arg1 = type;
        msg.obj = result;
        internalHandler.sendMessage(msg);
    }

    /**
     * Keeps at most one play-info delivery pending: an earlier code 999 message is removed before
     * the new one is queued. arg2 holds the type's ordinal, which handleInternalMessage turns back
     * with fromOrdinal; e.g. delay 0 sends at once and 500 queues it for half a second.
     */
    protected final void threadNotifyPlayer(PlayerErrorType type, PlayItem item, int delayTime) {
        LogManager.d("PlayerDataSource", "threadNotifyPlayer:" + type + ",delayMillis:"
                + delayTime);
        waitIfPaused();
        removeScheduledPlayerNotify();

        Message msg = Message.obtain();
        msg.what = 999;
        msg.arg1 = delayTime;
        msg.arg2 = type.ordinal();
        msg.obj = item;
        if (internalHandler != null) {
            if (delayTime > 0) {
                internalHandler.sendMessageDelayed(msg, delayTime);
            } else {
                internalHandler.sendMessage(msg);
            }
        } else {
            LogManager.w("PlayerDataSource", "threadNotifyPlayer: internalHandler == null");
        }
    }

    /**
     * Cancels a play-info message that has not been delivered yet, such as one sent with a delay.
     */
    protected final void removeScheduledPlayerNotify() {
        LogManager.d("PlayerDataSource", "removeScheduledPlayerNotify");
        if (internalHandler != null) {
            internalHandler.removeMessages(999);
        }
    }

    /**
     * Takes the input list's current item on first use and caches it in currentItem, which
     * setCurrent and setCurrentList reset to null.
     */
    public final PlayItem getCurrentItem() {
        if (currentItem == null) {
            currentItem = inputItems.current();
        }
        return currentItem;
    }

    /**
     * Picks the next item to play; it may block on relativeLock and may call canPlay with the
     * callback, so it belongs on a worker thread. Returns null when nothing can follow.
     */
    PlayItem getNextItem(PlayCallback callback) {
        PlayItem item = null;
        // Inputs come first; the picked item's index becomes its position in the input list.
        if (inputItems.hasNext()) {
            item = inputItems.next();
            item.index = inputItems.getOrder();
        } else {
            // With inputs used up the order is pinned to the last input, e.g. five inputs give
            // order 4.
            inputItems.setOrder(inputItems.size() - 1);
            LogManager.d("PlayerDataSource", "getNextItem null from inputs");
            PlayItem current = getCurrentItem();
            // An album list that has been positioned (order above -1, as checkIndexOfCurrent sets
            // it) and has more items wins next; the item takes over the current item's net mode.
            if (albumItems != null && albumItems.getOrder() > -1 && albumItems.hasNext()) {
                LogManager.d("PlayerDataSource", "getNextItem next within album list");
                item = albumItems.next();
                item.setNetMode(current.getNetMode());

            } else if (current.hasNextWithinAlbum()) {
                try {
                    LogManager.d("PlayerDataSource", "getNextItem next from server");
                    if (current.canPlay(true, callback)) {
                        item = current;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (loadingRelative.get()) {
                // wait until the relative list has been loaded, then try again
                synchronized (relativeLock) {
                    try {
                        waitingRelative.set(true);
                        LogManager.d("PlayerDataSource", "getNextItem lockWaitRelative.wait()");
                        relativeLock.wait();
                        waitingRelative.set(false);
                    } catch (InterruptedException e1) {

                        e1.printStackTrace();
                    }
                }
                // Retries the whole selection after waking; if loadingRelative is still set it
                // waits again, and an interrupt also ends up here.
                item = getNextItem(callback);
            } else if (relativeItems != null && relativeItems.size() > 0) {
                // Relatives are picked at random, not in order; e.g. with 8 relatives nextInt lies
                // in 0..7 and becomes the item's index.
                Random random = new Random();
                int nextInt = random.nextInt(relativeItems.size());
                LogManager.d("PlayerDataSource", "getNextItem next within relative  nextInt:" + nextInt);
                item = relativeItems.get(nextInt);
                item.index = nextInt;
            } else if (keywordItems != null && keywordItems.size() > 0) {
                // The keyword list supplies its current item, with the list order as the index.
                LogManager.d("PlayerDataSource", "getNextItem next within keyword");
                item = keywordItems.current();
                item.index = keywordItems.getOrder();
            } else {
                LogManager.d("PlayerDataSource", "getNextItem no next item found");
            }
        }
        return item;
    }

    /**
     * Mirrors getNextItem for inputs, the positioned album list and the current item's own album
     * only; no relative or keyword fallback. An exception from canPlay is swallowed and leaves
     * null.
     */
    PlayItem getPreviousItem(boolean checkFollowing, PlayCallback callback) {
        PlayItem item = null;
        if (inputItems.hasPrevious()) {
            LogManager.d("PlayerDataSource", "getPreviousItem inputItems.hasPreviouse()");
            item = inputItems.previous();
            if (item != null) {
                item.index = inputItems.getOrder();
            }

        } else {

            PlayItem current = getCurrentItem();
            if (albumItems != null && albumItems.getOrder() > -1 && albumItems.hasPrevious()) {
                LogManager.d("PlayerDataSource", "getPreviousItem previous within album list");
                item = albumItems.previous();
                item.setNetMode(current.getNetMode());

            } else if (current.hasPreviousWithinAlbum()) {
                LogManager.d("PlayerDataSource", "getPreviousItem previous within album");
                try {
                    if (current.canPlay(false, callback)) {
                        item = current;
                    }
                } catch (Exception e) {
                }
            }
        }

        return item;
    }

    /**
     * Returns false without acting once released or canceled, so messages queued before a cancel
     * are dropped rather than delivered late.
     */
    protected boolean handleInternalMessage(Message msg) {
        LogManager.d("PlayerDataSource", "INTERNAL:what?" + msg.what + ",arg1:" + msg.arg1
                + ",arg2:" + msg.arg2);
        boolean handled = false;
        if (released.get()) {
            LogManager.w("PlayerDataSource", "INTERNAL:released? true");
            return false;
        }
        if (canceled.get()) {
            LogManager.w("PlayerDataSource", "INTERNAL:canceled? true");
            return false;
        }

        // Codes match the posting methods: 996 list, 995 start, 994 failure, 997 next/previous
        // state, 992 the album reload from scheduleDelayedMessage; 993 carries a success with the
        // type ordinal in arg1.
        switch (msg.what) {
        case 996:
            notifyPlaylistUpdated(msg.arg1, (VideoList2<PlayItem>) msg.obj);
            handled = true;
            break;
        case 993:
            notifySuccess(PlayerErrorType.fromOrdinal(msg.arg1), msg.obj);
            handled = true;
            break;
        case 995:
            executeRequest((PlayerErrorType) msg.obj);
            handled = true;
            break;
        case 994:
            notifyFailedWithReason((PlayerErrorType) msg.obj, msg.arg1,
                    "");
            handled = true;
            break;
        // While paused the play-info message is consumed but not delivered. Otherwise the item is
        // turned into PlayInfo here and marked notified before the callback runs.
        case 999:
            if (!paused.get()) {
                PlayerErrorType type = PlayerErrorType.fromOrdinal(msg.arg2);
                PlayItem item = (PlayItem) msg.obj;
                PlayInfo playInfo = item.toPlayInfo();
                if (playInfo != null) {
                    playInfo.setNotified(true);
                }
                notifyCallback(type, item, playInfo);
            } else {
                LogManager.w("PlayerDataSource", "try to notify playinfo, but bPaused");
            }
            handled = true;
            break;
        case 997:
            notifyNextPreviousState(msg.arg1 == 1, msg.arg2 == 1);
            handled = true;
            break;
        case 992:
            requestAlbumVideoList();
            handled = true;
            break;
        default:
            break;
        }
        return handled;
    }

    /**
     * Only a non-empty PlayInfo counts as success. With both API and player callback set it
     * reports the item as a builder with its index and list type, posts the new next/previous
     * state and may queue an album reload; setPlayInfo needs only the API. Without the API, just
     * the success notice goes out.
     */
    private void notifyCallback(PlayerErrorType type, PlayItem item, PlayInfo playInfo) {

        if (playInfo != null && !playInfo.isEmpty()) {
            if (callback != null) {
                if (playerCallback != null) {
                    LogManager.d("PlayerDataSource", "item: " + item.describe()
                            + ",next?" + hasNext()
                            + ",prev?" + hasPrevious()
                            + ",item.index:" + item.index
                            + "item.hasAlbum()：" + item.hasAlbum()
                            + ",albumItems.leftOver():" + (albumItems == null ? 0 : albumItems.leftOver()));

                    SohuPlayitemBuilder builder = item.toBuilder();
                    playerCallback.onPlayItemChanged(builder, item.index, getVideoListType());
                    threadNotifyNextPrevious(hasPrevious(), hasNext());
                    LogManager.d("PlayerDataSource",
                            "notifyPlayer " + (item.hasAlbum() && (albumItems == null || albumItems.size() == 0)));
                    // Reload when the item has an album and the album list is missing, empty or
                    // nearly used up; e.g. leftOver 2 queues a reload in 2 s, leftOver 3 does not.
                    if (item.hasAlbum() && (albumItems == null || albumItems.size() == 0
                            || (albumItems.leftOver() < 3))) {
                        scheduleDelayedMessage();
                    }
                }
                callback.setPlayInfo(playInfo);
            } else {
                LogManager.d("PlayerDataSource", "mCallback == null");
            }
            notifySuccess(type, playInfo);
            // A successful delivery resets the item's retry counter.
            item.retryCount = 0;
        } else {
            LogManager.w("PlayerDataSource", "notifyCallback detail:info.isEmpty()");
            // Empty or missing info is reported as failure detail 4006.
            notifyFailedWithReason(type, 4006, "info empty");
        }
    }

    /**
     * Drops cached lists that no longer fit after the current item changes. A current item that is
     * not a PlayItem2 clears both lists; between two PlayItem2s a different video id clears
     * relatives and a different album id clears the album list. If only the last item is not a
     * PlayItem2, nothing is cleared.
     */
    void clearListsOnChange(PlayItem lastItem, PlayItem currentItem) {
        if (currentItem == null || lastItem == null) {
            return;
        }

        if (!(currentItem instanceof PlayItem2)) {
            clearAlbumList();
            clearRelativeList();
        } else if (lastItem instanceof PlayItem2) {
            LogManager.d("PlayerDataSource", "old:sid?" + ((PlayItem2) lastItem).getAlbumId() + ", vid:" + ((PlayItem2) lastItem).getVideoId());
            LogManager.d("PlayerDataSource", "new:sid?" + ((PlayItem2) currentItem).getAlbumId() + ", vid:" + ((PlayItem2) currentItem).getVideoId());
            if (((PlayItem2) currentItem).getVideoId() != ((PlayItem2) lastItem).getVideoId()) {
                clearRelativeList();
            }
            if (((PlayItem2) currentItem).getAlbumId() != ((PlayItem2) lastItem).getAlbumId()) {
                clearAlbumList();
            }
        }
    }

    /**
     * Clears in place and posts type 2; with relatives now empty, getList(2) falls back to the
     * keyword list, so the listener may receive that instead.
     */
    private void clearRelativeList() {
        LogManager.d("PlayerDataSource", "clearRelativeList");
        if (relativeItems != null) {
            relativeItems.clear();
            threadNotifyVideoList(2, getList(2));
        }
    }

    /**
     * Posts only when a list existed; a null album list is left as it is with no notice.
     */
    private void clearAlbumList() {
        LogManager.d("PlayerDataSource", "clearAlbumList");
        if (albumItems != null) {
            albumItems.clear();
            threadNotifyVideoList(1, getList(1));
        }
    }



    /**
     * When advert is true the item loads its advert and is queued for immediate play-info
     * delivery, replacing any pending delayed one.
     */
    void checkAdvert(PlayItem item, boolean advert) {
        LogManager.d("PlayerDataSource", "checkAdvert?" + advert);
        if (advert) {
            item.loadAdvert();
            threadNotifyPlayer(PlayerErrorType.PLAYINFO, item, 0);
        }
    }

    /**
     * If partners may set continuous play, the user setting decides; otherwise the server-side
     * flag decides.
     */
    private boolean canPlayRelative() {
        LogManager.d("PlayerDataSource", "canPlayRelative");
        if (ServerControlUtil.canSetContinuePlayForPartner()) {
            return PlayerSettings.isContinuePlay();
        }
        return ServerControlUtil.canContinuePlay();
    }

    /**
     * Sends builder copies, not the list itself. A null list is reported as able to load more, and
     * the reversed flag is only computed for type 1, which then needs a current item.
     */
    private void notifyPlaylistUpdated(int type, VideoList2<PlayItem> result) {
        if (playlistListener != null) {
            playlistListener.onPlaylistUpdated(PlayItemFactory.toBuilders(result), type,
                    result == null || result.canLoadMore(), type == 1
                            && getCurrentItem().isAlbumReversed());
        }
    }

    /**
     * Returns false when a load is already running; otherwise marks loading, announces the start
     * on the calling thread and starts RelativeListTask. This class does not clear loadingRelative
     * or notify relativeLock.
     */
    public boolean requestRelativeList() {
        LogManager.d("PlayerDataSource", "requestRelativeList");
        if (loadingRelative.get()) {
            LogManager.w("PlayerDataSource",
                    "requestRelativeList is already loading state. Waiting...");
            return false;
        }
        loadingRelative.set(true);
        executeRequest(PlayerErrorType.RELATIVEVIDEOLIST);
        new Thread(new RelativeListTask(this), "requestRelativeList").start();
        return true;
    }

    /**
     * Returns false only while a load is running. A load starts only if the current item has an
     * album and either no album list exists or it can load more; otherwise the existing list,
     * possibly null, is posted unchanged. Reads currentItem directly, so before the first
     * getCurrentItem this counts as no album.
     */
    public boolean requestAlbumVideoList() {
        if (loadingAlbum.get()) {
            LogManager.w("PlayerDataSource",
                    "requestAlbumVideoList is already loading state. Waiting...");
        } else {

            LogManager.d("PlayerDataSource", "requestAlbumList "+"currentItem.hasAlbum():" + (currentItem != null && currentItem.hasAlbum())+" needloadmore?" + (albumItems == null || albumItems.canLoadMore()));
            if (currentItem != null && currentItem.hasAlbum()
                    && (albumItems == null || albumItems.canLoadMore())) {
                loadingAlbum.set(true);

                LogManager.d("PlayerDataSource", "requestAlbumList start");
                executeRequest(PlayerErrorType.ALBUMVIDEOLIST);
                new Thread(new AlbumVideoTask(this), "getAlbumVideoList").start();
            } else {
                threadNotifyVideoList(1, albumItems);
            }
            return true;
        }
        return false;

    }

    /**
     * Unknown types give null.
     */
    public VideoList2<PlayItem> getList(int type) {
        VideoList2<PlayItem> list = null;
        switch (type) {
        case 0:
            list = inputItems;
            break;
        case 1:
            list = albumItems;
            break;
        case 2:
            list = relativeItems != null && relativeItems.size() > 0 ? relativeItems : keywordItems;
            break;
        }
        return list;
    }

    /**
     * 0 while inputs remain; after that 1 if any album movement is possible either way, otherwise
     * 2 for relatives and keywords alike. E.g. on the last input of a series with a next episode
     * the result is 1.
     */
    private int getVideoListType() {
        int type = 1;
        if (inputItems.leftOver() > 0) {
            type = 0;
        } else {
            PlayItem currentItem = getCurrentItem();
            LogManager.d("PlayerDataSource", "getVideoList: albumItems != null?"+(albumItems != null) + ",albumItems.hasNext()?"+(albumItems!= null && albumItems.hasNext())
                    +",albumItems.hasPreviouse()?"+(albumItems!= null && albumItems.hasPrevious()));
            if (currentItem.hasNextWithinAlbum() || currentItem.hasPreviousWithinAlbum() ||
                    albumItems != null && ( albumItems.hasNext() || albumItems.hasPrevious())) {
                LogManager.d("PlayerDataSource", "getVideoList: album:next?"+currentItem.hasNextWithinAlbum()+",previous?"+currentItem.hasPreviousWithinAlbum());
                type = 1;
            } else if (relativeItems != null && relativeItems.size() > 0) {
                LogManager.d("PlayerDataSource", "getVideoList: relative");
                type = 2;
            } else {
                LogManager.d("PlayerDataSource", "getVideoList: keywordItems");
                type = 2;
            }
        }
        return type;
    }

    /**
     * Starts a relative list load early, only when inputs are exhausted and nothing else could
     * follow: no next album episode and both relative and keyword lists empty.
     */
    final void preloadRelatives() {
        LogManager.d("PlayerDataSource", "preloadRelatives :inputItems.leftOver()="+inputItems.leftOver());
        if (!inputItems.hasNext()) {
            PlayItem item = getCurrentItem();
            LogManager.d("PlayerDataSource",
                    "preloadRelatives :item.hasNextWithinAlbum()=" + item.hasNextWithinAlbum() + " without relatives?"
                            + (relativeItems == null || relativeItems.size() == 0)
                            + " without keywordItems?"
                            + (keywordItems == null || keywordItems.size() == 0));
            if (!item.hasNextWithinAlbum() &&
                    (relativeItems == null || relativeItems.size() == 0)
                    && (keywordItems == null || keywordItems.size() == 0)) {
                LogManager.d("PlayerDataSource", "before preloadRelatives");
                requestRelativeList();
            }
        }
    }

    /**
     * Runs the API call on the calling thread. Asks for page 1 when the list is absent or empty,
     * otherwise the next page, with size 15 unless the list has a positive size; e.g. page 2 of
     * size 15 leads to page 3 of size 15. Returns true when nothing more can load or the page
     * arrived, false when the response or its videos are missing.
     */
    final boolean requestKeywordVideoList() {
        if (keywordItems == null || keywordItems.canLoadMore()) {
            int page = keywordItems != null && !keywordItems.isEmpty() ? keywordItems.getPage() + 1 : 1;
            int psize = keywordItems == null ? 15
                    : (keywordItems.getPageSize() <= 0 ? 15 : keywordItems.getPageSize());
            KeywordVideoListWrap resp = requestApi(ApiClient2.getKeywordVideoList(keyword, page, psize));
            if (resp != null) {
                KeywordVideoList result = resp.getData();
                if (result != null && result.getVideos() != null) {
                    if (keywordItems == null) {
                        keywordItems = new VideoList2<PlayItem>();
                    }
                    // Page 1 replaces the old contents; later pages append.
                    if (page == 1) {
                        keywordItems.clear();
                    }
                    for (KeywordVideo video : result.getVideos()) {
                        // Each video becomes a PlayItem2 with an empty first argument, its album
                        // and video ids, and its site as net mode.
                        keywordItems.add(new PlayItem2("",
                                video.getAid(), video.getVid()).setNetMode(video.getSite()));
                    }
                    keywordItems.setPage(page);
                    keywordItems.setPageSize(psize);
                    keywordItems.setTotal(result.getCount());
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Finds the current item in the album list by video id and sets the album order to its
     * position, which lets getNextItem and getPreviousItem use that list since they need order
     * above -1. E.g. a match at the third entry sets order 2. False with no current item, no album
     * list or no match.
     */
    final boolean checkIndexOfCurrent() {
        if (currentItem != null && albumItems != null && albumItems.size() > 0) {
            int idx = 0;
            Iterator<PlayItem> it = albumItems.iterator();

            while (it.hasNext()) {
                PlayItem item = it.next();
                LogManager.d("PlayerDataSource", "checkIndexofCurrent:checking " + (idx));
                if (currentItem.getVideoId() == item.getVideoId()) {
                    albumItems.setOrder(idx);
                    LogManager.d("PlayerDataSource",
                            "checkIndexofCurrent:" + idx + ",order:" + albumItems.getOrder()
                                    + ",ordertype:" + albumItems.getOrderType());
                    return true;
                }
                idx++;
            }
        }
        LogManager.d("PlayerDataSource", "checkIndexofCurrent: not found");
        return false;
    }

    /**
     * Shares loadingVideoAt with getNearBy and getCurrent, so a call while any of them is running
     * returns false and is dropped.
     */
    protected boolean getVideoAt(int index,
                                 int listType, boolean isAuto) {
        LogManager.d("PlayerDataSource", "getVideoAt starting..." + (listType));
        if (loadingVideoAt.get()) {
            LogManager.w("PlayerDataSource", "getVideoAt is already loading state. Waiting...");
            return false;
        }
        loadingVideoAt.set(true);
        executeRequest(PlayerErrorType.VIDEOAT);
        new Thread(new VideoItemLoader(this, listType, index, isAuto), "getVideoAt")
                .start();
        return true;
    }

    /**
     * Refused like getVideoAt while another load holds loadingVideoAt; the start is announced as
     * NEXTPREVIOUS.
     */
    protected boolean getNearBy(boolean goForward, boolean isAuto) {
        if (loadingVideoAt.get()) {
            LogManager.w("PlayerDataSource", "getNearBy is already loading state. Waiting...");
            return false;
        }
        loadingVideoAt.set(true);
        executeRequest(PlayerErrorType.NEXTPREVIOUS);
        new Thread(new NearbyTask(this, goForward, isAuto), "getNearBy").start();
        return true;
    }

    /**
     * Refused while another load holds loadingVideoAt; otherwise announces PLAYINFO and runs
     * PrepareCurrentTask with the cache choice.
     */
    protected final boolean getCurrent(boolean useCache) {
        if (loadingVideoAt.get()) {
            LogManager.w("PlayerDataSource", "getCurrent is already loading state. Waiting...");
            return false;
        } else {
            loadingVideoAt.set(true);
            executeRequest(PlayerErrorType.PLAYINFO);
            new Thread(new PrepareCurrentTask(this, useCache), "getCurrent").start();
            return true;
        }

    }

    /**
     * notifyError turns the thrown exception into detail 4001.
     */
    protected void checkAppKey() throws AppKeyException {
        // 如果appKey不合法，则抛出异常
        boolean preResult = AppKeyUtil.isValid();
        if (!preResult) {
            throw new AppKeyException("appkey is invalid");
        }
    }

    /**
     * Executes through the shared player client on the calling thread and returns its result
     * directly.
     */
    protected <T> T requestApi(ApiRequest<T> request) {
        return AppContext.getInstance().getPlayerClient().execute(request);
    }

    /**
     * Posts code 992 after 2000 ms, which handleInternalMessage turns into requestAlbumVideoList;
     * each repeated call queues another reload, refused if a load is still running.
     */
    final void scheduleDelayedMessage() {
        internalHandler.sendEmptyMessageDelayed(992, 2000);
    }
}
