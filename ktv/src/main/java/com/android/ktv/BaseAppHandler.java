/*
 * An abstract contract that every karaoke app handler fills. It carries identity and start-up
 * settings that the controller sets or reads, plus actions that launch the app, skip songs, and
 * open a home page, raw spoken text, a song or a singer. GenericAppHandler is the implementation
 * shown.
 */
package com.android.ktv;

/**
 * One karaoke app, as KaraokControllerBase drives it.
 */
public abstract class BaseAppHandler {

    public abstract boolean canHandle(String packageName);

    public abstract boolean needsStartup();

    public abstract boolean openHome(String type);

    public abstract void setPackageName(String packageName);

    public abstract void setLabel(String label);

    public abstract long getStartDelay();

    public abstract String getPackageName();

    public abstract void setAutoStart(boolean autoStart);

    public abstract void launch();

    public abstract void previous();

    public abstract void next();

    public abstract boolean openRawName(String text);

    public abstract boolean openBySong(String song);

    public abstract boolean openBySinger(String singer);
}
