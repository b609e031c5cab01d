/*
 * Declares what a video-app controller supplies: wait time and delay, a target package that can
 * change, a busy flag, availability, next and previous, opening with or without a spoken prompt,
 * and free-text searches. setFlag alone has a body, and that body does nothing unless a subclass
 * overrides it.
 */
package com.android.video;

/**
 * One video app, as VideoControllerBase drives it.
 */
public abstract class BaseVideoController {

    public abstract void setDelay(long delay);

    public abstract long getWaitTime();

    public abstract String getPackageName();

    public abstract void setPackageName(String pkgName);

    public abstract boolean isBusy();

    public abstract void setBusy(boolean busy);

    public abstract boolean isAvailable();

    public abstract void setParam(String param);

    public abstract void next();

    public abstract void previous();

    public abstract void open();

    public abstract void openVideoWithPrompt(boolean prompt);

    public abstract boolean openActor(String text);

    public abstract boolean searchRaw(String pkgName, String text);

    // only the generic controller takes a flag
    public void setFlag(boolean flag) {
    }
}
