// Stand-in for the iQiyi bridge library: it "connects" to an installed package and hands searches to
// it as a plain search intent.
package com.sellator.iqiyilibrary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.android.ktv.SongQueryUtils;

public class IqiyiInterface {
    private static IqiyiInterface instance;

    private Context context;
    private String connectedPackage;

    public static synchronized IqiyiInterface getInstance() {
        if (instance == null) {
            instance = new IqiyiInterface();
        }
        return instance;
    }

    public void checkConnect(Context context, String pkg) {
        if (SongQueryUtils.isPackageInstalled(context, pkg)) {
            this.context = context;
            this.connectedPackage = pkg;
        }
    }

    public boolean isConnect() {
        return connectedPackage != null;
    }

    public void goIqiyi(String keyword, String extra) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(connectedPackage);
        intent.putExtra(SearchManager.QUERY, keyword);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void resetConnect() {
        context = null;
        connectedPackage = null;
    }
}
