/* Stand-in for ThinkingData's project config (see ThinkingAnalyticsSDK): app id, server URL, time zone. */
package cn.thinkingdata.android;

import android.content.Context;
import java.util.TimeZone;

public class TDConfig {
    final Context context;
    final String appId;
    final String serverUrl;
    TimeZone timeZone = TimeZone.getDefault();

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
