/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.exception.SdkException;
import com.sohu.tv.news.ads.sdk.iterface.IAdErrorEventListener;
import com.sohu.tv.news.ads.sdk.iterface.IAdsLoadedError;
import com.sohu.tv.news.ads.sdk.iterface.IAdsLoadedListener;
import com.sohu.tv.news.ads.sdk.iterface.ILoader;
import com.sohu.tv.news.ads.sdk.model.RequestComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkFactory {

    private static SdkFactory instance;

    public static synchronized SdkFactory getInstance() {
        if (instance == null) {
            instance = new SdkFactory();
        }
        return instance;
    }

    public ILoader createAdsLoader(Context context) throws SdkException {
        if (context == null) {
            throw new SdkException("no context");
        }
        return new Loader();
    }

    /** Answers each request, a moment later on the main thread, with a "no ad" error. */
    static class Loader implements ILoader {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<IAdErrorEventListener> errorListeners = new ArrayList<IAdErrorEventListener>();
        private final List<IAdsLoadedListener> loadedListeners = new ArrayList<IAdsLoadedListener>();

        @Override
        public void addAdsLoadedListener(IAdsLoadedListener listener) {
            loadedListeners.add(listener);
        }

        @Override
        public void addAdErrorListener(IAdErrorEventListener listener) {
            errorListeners.add(listener);
        }

        @Override
        public void setDeviceType(int type) {
        }

        @Override
        public void setTimeOut(int timeout) {
        }

        @Override
        public void requestAds(RequestComponent component, HashMap<String, String> params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IAdErrorEventListener listener : new ArrayList<IAdErrorEventListener>(errorListeners)) {
                        listener.onAdsLoadedError(new IAdsLoadedError() {
                            @Override
                            public String getErrorType() {
                                return "NO_AD";
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void destory() {
            handler.removeCallbacksAndMessages(null);
            errorListeners.clear();
            loadedListeners.clear();
        }
    }
}
