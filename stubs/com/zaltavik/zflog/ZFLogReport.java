/*
 * Stand-in for the ALY pay report (the maker's service, not served). Reports are sent nowhere: each
 * is logged and kept, as "eventName purchaseJSON signature", in REPORTS.
 */
package com.zaltavik.zflog;

import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZFLogReport {
    private static final String TAG = "ZFLogReportStandIn";

    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static void logReport(String eventName, String purchaseJson, String signature) {
        String line = eventName + " " + purchaseJson + " " + signature;
        REPORTS.add(line);
        Log.i(TAG, "logReport " + line);
    }
}
