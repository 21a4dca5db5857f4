/*
 * Contract for a task that can be started, cancelled and asked whether it was cancelled.
 */
package com.letv.sdk.onehundredtv.video.play.async;

public interface LetvBaseTask {
    public boolean run();

    public void cancel();

    public boolean isCancelled();
}
