// Stand-in for the voice assistant SDK's text and service helpers, which the assistant provides at run
// time. Speech, audio prompts and key presses are asked of the assistant's own service.
package com.sellator.aispeech.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public class WordsUtils {
    public static final String ACTION_SPEAK_TEXT = "com.sellator.aispeech.action.SPEAK_TEXT";
    public static final String ACTION_PLAY_AUDIO_FILE = "com.sellator.aispeech.action.PLAY_AUDIO_FILE";
    public static final String ACTION_KEY = "com.sellator.aispeech.action.KEY";

    // removes every occurrence of word
    public static String deleteSpecialWord(String text, String word) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        return text.replace(word, "");
    }

    // drops all up to the end of the first occurrence of word
    public static String deleteSpecialWordAndBefore(String text, String word) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        int index = text.indexOf(word);
        return index < 0 ? text : text.substring(index + word.length());
    }

    // drops word when the text starts with it
    public static String deleteStartWords(String text, String word) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word) || !text.startsWith(word)) {
            return text;
        }
        return text.substring(word.length());
    }

    // the text up to the end of the first occurrence of word, "" when it is absent
    public static String getSpecialWordAndBefore(String text, String word) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return "";
        }
        int index = text.indexOf(word);
        return index < 0 ? "" : text.substring(0, index + word.length());
    }

    public static String replaceSpecialWord(String text, String word, String replacement) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        return text.replace(word, replacement);
    }

    public static void toastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void sendAudioTextToSynthesizerService(Context context, String text) {
        context.startService(assistantIntent(context, ACTION_SPEAK_TEXT).putExtra("text", text));
    }

    public static void sendAudioFileToSynthesizerService(Context context, String file) {
        context.startService(assistantIntent(context, ACTION_PLAY_AUDIO_FILE).putExtra("file", file));
    }

    public static void requireKeyActionDefault(Context context, int keyCode) {
        context.startService(assistantIntent(context, ACTION_KEY).putExtra("keyCode", keyCode));
    }

    // an intent to the assistant's own service
    public static Intent assistantIntent(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName());
    }
}
