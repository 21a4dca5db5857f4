/*
 * Reports one ad exposure on a worker thread by routing an ExposeRequest on its tag: Miaozhen and
 * Admaster tags go to their own SDK calls, and every other tag goes through ExposeHelper. The
 * owning ExposeDispatcher supplies the Android context and the store that receives failed generic
 * requests. Exceptions are caught and printed rather than thrown.
 */
package com.sohu.mobile.tracing.plugin;

import com.admaster.mobile.sohu.app.ad.Countly;
import com.miaozhen.adtracking.sohu.MZMonitor;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.mobile.tracing.plugin.helper.ExposeHelper;
import com.sohu.mobile.tracing.plugin.log.PluginLog;
import com.sohu.mobile.tracing.plugin.model.ExposeRequest;

/**
 * Sends one expose request through the SDK that matches its tag.
 * Requests that fail in the generic path are handed back to the owner.
 */
class ExposeRunnable implements Runnable {
    private ExposeRequest exposeRequest;
    /**
     * The owner supplies both the context for the Miaozhen call and failedExposeStore for generic
     * failures.
     */
    final ExposeDispatcher owner;


    ExposeRunnable(ExposeDispatcher owner, ExposeRequest exposeRequest) {
        this.owner = owner;
        this.exposeRequest = exposeRequest;
    }


    @Override
    public void run() {
        try {
            String exposeUrl = exposeRequest.getUrl();
            Plugin_VastTag vastTag = exposeRequest.getVastTag();
            Plugin_ExposeAction exposeAction = exposeRequest.getExposeAction();
            // A null tag makes this switch throw NullPointerException, which the outer catch
            // prints, so nothing is sent or stored.
            switch (vastTag) {
                case MIAOZHEN:
                    PluginLog.debug("<在线/" + vastTag + ">调用Miaozhen曝光,Url=" + exposeUrl);
                    try {
                        // Failures in this SDK call are only printed; unlike the default branch,
                        // the request is not passed to the owner's store.
                        MZMonitor.reportAction(owner.context, exposeUrl.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ADMASTER:
                    PluginLog.debug("<在线/" + vastTag + ">调用Admaster曝光,Url=" + exposeUrl);
                    // Only SHOW and CLICK actions reach Countly; any other action with this tag is
                    // logged and then dropped.
                    if (exposeAction == Plugin_ExposeAction.EXPOSE_SHOW) {
                        try {
                            Countly.sharedInstance().onExpose(exposeUrl.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (exposeAction == Plugin_ExposeAction.EXPOSE_CLICK) {
                        try {
                            Countly.sharedInstance().onClick(exposeUrl.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    // Handles every tag except the two SDK ones, using the boolean result to
                    // decide between logging success and recording failure.
                    boolean success = ExposeHelper.getInstance().sendExpose(exposeRequest);
                    if (success) {
                        PluginLog.info("<在线/" + vastTag + ">曝光成功Url=" + exposeUrl);
                    } else {
                        PluginLog.debug("<在线/" + vastTag + ">曝光失败Url=" + exposeUrl);
                        // Only this branch passes a failed request back to the owner.
                        owner.failedExposeStore.a(exposeRequest);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
