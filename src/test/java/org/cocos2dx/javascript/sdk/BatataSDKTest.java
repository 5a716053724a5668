package org.cocos2dx.javascript.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.appsflyer.AppsFlyerLib;
import com.zaltavik.account.ALYLogin;
import java.util.List;
import java.util.stream.Collectors;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls the game's scripts make, from the game's activity, under the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BatataSDKTest {
    @Before
    public void start() {
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static List<String> scripts(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void privacyConsentStartsAnalytics() {
        BatataSDK.getInstance().privacyInitSdk(true);
        assertEquals(List.of("cc.BatataCtrl.updateThinkingEventStatus();"), scripts("cc.BatataCtrl"));
        // no Google Play services here: the lookup fails and the id stays the text "null"
        assertEquals("null", BatataSDK.getDeviceGAID());
        assertEquals("", BatataSDK.getDeviceAID());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", BatataSDK.getDeviceAID());
        assertFalse(BatataSDK.isAndroidPad());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xhdpi");
        assertTrue(BatataSDK.isAndroidPad());
    }

    @Test
    public void eventsReachEachAnalytics() throws Exception {
        BatataSDK.getInstance().privacyInitSdk(true);
        BatataSDK.logCommonEvent("level_up", "{\"level\":3}");
        assertTrue(AppsFlyerLib.EVENTS.contains("level_up {level=3}"));

        ThinkingAnalyticsSDK.EVENTS.clear();
        BatataSDK.logThinkingEvent("first_device_add", "{\"aos\":\"35\"}");
        BatataSDK.logThinkingEvent("first_device_add", "{\"aos\":\"35\"}");
        BatataSDK.logThinkingEvent("battle_end", "{\"win\":true}");
        List<String> events = ThinkingAnalyticsSDK.EVENTS;
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("first_device_add ") && events.get(0).contains("#first_check_id"));
        assertTrue(events.get(1), events.get(1).startsWith("battle_end ") && events.get(1).contains("\"gaid\":\"null\""));

        ThinkingSDK.guestLogin("guest-7");
        BatataSDK.logLoginEvent(1, "guest-7", "");
        assertTrue(ALYLogin.LOGINS.contains("guest guest-7"));
        assertEquals("guest-7", new JSONObject(ThinkingSDK.getPresetProperties()).getString("#distinct_id"));
        assertFalse(ThinkingSDK.getDeviceId().isEmpty());
    }

    @Test
    public void facebookLoginSendsIdAndToken() throws Exception {
        FacebookSDK.login();
        List<String> logins = scripts("cc.game.emit('fackbook_login_sucess'");
        assertEquals(1, logins.size());
        String json = logins.get(0).replaceAll("^cc.game.emit\\('fackbook_login_sucess','(.*)'\\)$", "$1");
        JSONObject user = new JSONObject(json);
        assertTrue(user.getString("token").startsWith("local-"));
        // a live token is reused; after logout a new login issues a new one
        FacebookSDK.login();
        assertEquals(logins.get(0), scripts("cc.game.emit('fackbook_login_sucess'").get(1));
        FacebookSDK.logout();
        FacebookSDK.login();
        String third = scripts("cc.game.emit('fackbook_login_sucess'").get(2);
        assertNotEquals(logins.get(0), third);
        assertTrue(third.contains(user.getString("id")));
    }

    @Test
    public void scriptsAreEscapedAndBadJsonIgnored() {
        BatataSDK.codeEvalString("note", "it's\na \\ test");
        assertEquals(List.of("cc.game.emit('note','it\\'s\\na \\\\ test')"), scripts("cc.game.emit('note'"));
        assertTrue(BatataSDK.jsonObjectToHashMap("not json").isEmpty());
    }
}
