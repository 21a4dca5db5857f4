/*
 * Runs numbered HTTP requests on a shared cached thread pool and lets callers cancel them by the
 * same number. submit picks a helper by requestKey and hands it the listener, the page and an
 * optional URL taken from params, then stores the resulting Future under that key. cancelHttp
 * looks the Future up, interrupts it and drops the entry. Results reach callers only through the
 * listener given to the helpers, because every task returns null.
 */
package com.evraren.player.http;

import com.evraren.player.login_manager.SelfInfoRequest;
import com.evraren.player.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpRequestThreadPool {
    /** The Constant TAG. */
    private static final String TAG = "HttpRequestThreadPool";
    
    /** The executor. */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    
    /**句柄*/
    private static Map<Integer, Future> results = new HashMap<Integer, Future>();
    /**
     * Zero-length array used only as a monitor guarding results, a plain HashMap touched by both
     * submit and cancelHttp from different threads.
     */
    private static final byte[] _blockLock = new byte[0];
    
    public static void submit(final IHttpResponseListener listener, final Integer requestKey, final int page, final String... params) {
        // The task's return value is always null; the Future is kept only so cancelHttp can
        // interrupt it.
        Future<String> future = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try{
                    String url = null;
                    // params[0], when present, is the default URL; cases 5, 7 and 12 overwrite it
                    // with one they build.
                    if(params != null && params.length > 0){
                        url = params[0];
                    }
                    // Unboxes requestKey, so a null key throws NullPointerException here, which
                    // the catch below absorbs.
                    switch (requestKey) {
                    case 0:
                        NearPersonUtil.getNearPersons(listener, page, requestKey);
                        break;
                    case 1:
                        HotEventUtil.getHotEvent(listener, page, requestKey);
                        break;
                    case 2:
                        GetFansUtil.GetFansListurlParse(listener, page, requestKey);
                        break;
                    case 3:
                        ChaseDramaUtil.ChaseDramaUrlParse(listener, requestKey);
                        break;
                    case 4:
                        MyCommentNewUtil.getComments(listener, requestKey, page, url);
                        break;
                    case 5:
                        // Cases 5, 7 and 12 take the same path and differ only in the second
                        // argument passed to getNetStoreData.
                        url = GetUserCollectPlayRecord.getNetStoreData(page, 2);
                        GetUserCollectPlayRecord.GetUserCollectPlayRecordUrlParse(url, listener, requestKey);
                        break;
                    case 6:
                        GoodDataUtil.getGoodDatas(listener, requestKey, url);
                        break;
                    case 7:
                        url = GetUserCollectPlayRecord.getNetStoreData(page, 1);
                        GetUserCollectPlayRecord.GetUserCollectPlayRecordUrlParse(url, listener, requestKey);
                        break;
                    case 8://异步加载获取videodetail
                        // Cases 8, 9 and 10 index params directly; calling them with no params
                        // throws inside the try, and the request then does nothing.
                        url = params[0];
                        VideoDetail.getDetail(listener, requestKey, url, 1);
                        break;
                    case 9:
                        url = params[0];
                        VideoDetail.getDetail(listener, requestKey, url, 2);
                        break;
                    case 10:
                        L.e(TAG, "submit()...requestKey=" + requestKey + "--params[0]=" + params[0]);
                        UserDataUtil.getData(listener, requestKey, params[0]);
                        break;
                    case 11://获取ws地址
                        WebsocketUtil.GetCodeAndWSUrl(listener, requestKey);
                        break;
                    case 12:
                        url = GetUserCollectPlayRecord.getNetStoreData(page, 3);
                        GetUserCollectPlayRecord.GetUserCollectPlayRecordUrlParse(url, listener, requestKey);
                        break;
                    case 100:
                        SelfInfoRequest.appadd(listener, requestKey);
                        break;
                    case 101:
                        TVWorld.getData(listener, requestKey);
                        break;
                    case 102://获取朋友logo
                        FriendLogoUtil.getFriendLogos(listener, page, requestKey);
                        break;
                    default:
                        break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        });
        // A second submit with the same key replaces the earlier Future, so cancelHttp can reach
        // only the newest request for that key.
        synchronized (_blockLock) {
            results.put(requestKey, future);
        }
    }
    
    /**
     * cancel(true) interrupts a running task; entries leave the map only here, so completed
     * requests stay recorded until their key is cancelled.
     */
    public static void cancelHttp(Integer requestKey) {
        L.i(TAG, "cancelHttp()...requestKey = " + requestKey);
        synchronized (_blockLock) {
            Future f = results.get(requestKey);
            if (f != null) {
                f.cancel(true);
                results.remove(requestKey);
            }
        }
    }
}
