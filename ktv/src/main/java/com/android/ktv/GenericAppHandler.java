/*
 * Drives a karaoke app known only by its package name. Launching uses the package manager's launch
 * intent for that package. Songs and singers go out as a media play-from-search intent aimed at
 * the package, and previous and next are sent as media keys through WordsUtils. Raw text that
 * SongQueryUtils judges a plain request to sing only launches the app; any other text loses its
 * command words and the rest is searched as a song title.
 */
package com.android.ktv;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * The handler for every karaoke app without a class of its own.
 */
public class GenericAppHandler extends BaseAppHandler {

    private String logTag = "GenericKtv";
    private Context context;
    private String packageName;
    private boolean autoStart = false;

    public GenericAppHandler(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public boolean canHandle(String pkgName) {
        return SongQueryUtils.isPackageInstalled(context, packageName);
    }

    @Override
    public boolean needsStartup() {
        // Stays false until setAutoStart is called.
        return autoStart;
    }

    @Override
    public boolean openHome(String type) {
        // The type argument is not used: every home request just launches the app.
        launch();
        return true;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setLabel(String label) {
        // a generic app is known by its package alone
    }

    @Override
    public long getStartDelay() {
        return 0;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void launch() {
        // A null or empty package skips the lookup. getLaunchIntentForPackage also gives null for
        // a package with no launcher activity. Both cases end in the log-and-return below, so
        // GenericFactory's null package launches nothing until setPackageName is called.
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            MyLog.d(logTag, "no launch intent for " + packageName);
            return;
        }
        // CLEAR_TOP drops activities above the launched one when the app's task already holds it.
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void previous() {
        WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    @Override
    public void next() {
        WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public boolean openRawName(String text) {
        // A bare request to sing, such as "我想唱歌" in SongQueryUtilsTest, opens the app without
        // searching.
        if (SongQueryUtils.isKtvRequest(text)) {
            launch();
            return true;
        }
        // For example, "我想唱青花瓷" is stripped to "青花瓷" and then sent as a title search.
        return openBySong(SongQueryUtils.stripCommandWords(text));
    }

    @Override
    public boolean openBySong(String song) {
        return playFromSearch(song, MediaStore.EXTRA_MEDIA_TITLE);
    }

    @Override
    public boolean openBySinger(String singer) {
        return playFromSearch(singer, MediaStore.EXTRA_MEDIA_ARTIST);
    }

    private boolean playFromSearch(String text, String extra) {
        // A null or empty query starts nothing and gives false, which is why openBySinger("") is
        // false in the controller test.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            // The intent is confined to this package. If that package has no matching activity,
            // startActivity throws, and the catch turns that into false.
            intent.setPackage(packageName);
            intent.putExtra(SearchManager.QUERY, text);
            // The text goes both as the generic search query and as the title or artist extra, so
            // the app finds it under either key.
            intent.putExtra(extra, text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MyLog.d(logTag, "play from search failed: " + e.getMessage());
            return false;
        }
    }
}
