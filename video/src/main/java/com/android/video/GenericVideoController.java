/*
 * Drives one video app, named by package, through standard Android intents: a launch intent to
 * open it, ACTION_SEARCH with the spoken text as the query, and media next or previous key
 * requests through the assistant's service. The package may start null and be set later.
 */
package com.android.video;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * The controller for every video app without a class of its own.
 */
public class GenericVideoController extends BaseVideoController {
    private String tag = "GenericVideo";
    private Context context;
    private String packageName;
    // the app takes no search: searches only open it
    private boolean executeOnly = false;
    long delay = 1000;

    public GenericVideoController(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public long getWaitTime() {
        return delay;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    /**
     * No busy state is kept: this always reports idle, and setBusy discards its argument.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public boolean isAvailable() {
        return SongQueryUtils.isPackageInstalled(context, packageName);
    }

    @Override
    public void setParam(String param) {
    }

    @Override
    public void setFlag(boolean flag) {
        this.executeOnly = flag;
    }

    @Override
    public void next() {
        WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void previous() {
        WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    @Override
    public void open() {
        openVideoWithPrompt(true);
    }

    @Override
    public void openVideoWithPrompt(boolean prompt) {
        // A null or empty package skips the lookup. getLaunchIntentForPackage gives null for an
        // uninstalled package or for one without a launcher entry, and both cases reach the
        // failure path.
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        MyLog.d(tag, "open video app fail, " + packageName + " not found");
        if (prompt) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到该视频应用.");
        }
    }

    @Override
    public boolean openActor(String text) {
        // searchRaw never reads its pkgName argument, so the null is harmless and the search still
        // targets packageName.
        return searchRaw(null, text);
    }

    @Override
    public boolean searchRaw(String pkgName, String text) {
        // This is checked before the empty-text test, so with the flag set even empty text opens
        // the app and returns true.
        if (executeOnly) {
            open();
            return true;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // For example, 打开视频 leaves 视频 after the open word, which is an app word, so the app is
        // opened; 打开电影 leaves 电影, which is not, so the whole text is searched.
        if (PackageChecker.isOpenCommand(context, text)) {
            open();
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(packageName);
        intent.putExtra(SearchManager.QUERY, SongQueryUtils.stripCommandWords(text));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            open();
        }
        return true;
    }
}
