/*
 * Two static helpers. One sends the user to the home screen by starting a main intent in the HOME
 * category. The other reports whether a URL answers HTTP 200 within the connect and read timeouts,
 * and it returns false when any exception occurs, such as a malformed URL or a timeout.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppExitHelper {

    // leaves the app in front by going to the home screen
    public static void exitApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // true when the url answers 200 within the timeout
    public static boolean isUrlReachable(String url, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
