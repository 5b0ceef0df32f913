/*
 * Shared state for the demonstration handlers: two flags that subclasses read in onStartStream and
 * onResume.
 */
package com.zalrotia.sdk.helpers.online.stream.demonstration;

public abstract class BaseDemonstrationManager {
    protected boolean ignoreShowResumeStreamDialog;
    protected boolean reset;

    public abstract void onStartStream();

    public abstract void onResume();

    public boolean isIgnoreShowResumeStreamDialog() {
        return ignoreShowResumeStreamDialog;
    }

    public void setIgnoreShowResumeStreamDialog(boolean ignoreShowResumeStreamDialog) {
        this.ignoreShowResumeStreamDialog = ignoreShowResumeStreamDialog;
    }

    /**
     * Despite the setter's name, passing true makes the display subclass skip stopping and
     * clearing the demonstration.
     */
    public void setIgnoreReset(boolean reset) {
        this.reset = reset;
    }
}
