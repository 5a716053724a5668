package org.cocos2dx.javascript.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.appsflyer.AppsFlyerLib;
import com.ms.sdk.AdSdkTestSupport;
import com.zaldavan.sdk.cservice.CServiceSdkTest;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaltavik.account.ALYLogin;
import com.zaltavik.sdk.ALYAnalysis;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.adsdk.OnlineConfigServer;
import standin.cservice.CServiceServer;

/** The calls the game's scripts make, from the game's activity, under the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BatataSDKTest {
    /**
     * Created anew in start() for each test and stopped in stop(), so no test reuses another
     * test's server.
     */
    private CServiceServer server;

    /** The customer-service server on this machine, and the SDKs as in a new process; then the game starts. */
    @Before
    public void start() throws Exception {
        server = CServiceSdkTest.startServerAndForgetInit(RuntimeEnvironment.getApplication());
        // These flags are statics, and statics can keep their values from an earlier test in the
        // same run; without resetting them, a test would find both SDKs already marked as started.
        setStatic(AvidlySDK.class, "isInitCssdk", false);
        setStatic(AvidlySDK.class, "isInitTasdk", false);
        // Cleared before the activity is built, so the recorded list holds only this test's
        // scripts, including any the launch itself emits.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        // Runs create, start and resume on the activity. It comes last, so anything the activity
        // starts sees the flags reset above.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes a private static field through reflection; the null target works only because the
     * field is static. A renamed field makes this throw NoSuchFieldException and fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static List<String> scripts(String prefix) {
        // Runs everything queued on the main looper first, so scripts posted from callbacks are
        // recorded before filtering. The returned list is a new snapshot that later scripts do not
        // change. For example, the prefix "AdMgr.init" matches "AdMgr.initSuccess();".
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void privacyConsentStartsAnalytics() {
        BatataSDK.privacyInitSdk(true);
        // Consent must produce exactly one updateThinkingEventStatus script, with no other
        // cc.BatataCtrl calls.
        assertEquals(List.of("cc.BatataCtrl.updateThinkingEventStatus();"), scripts("cc.BatataCtrl"));
        // no Google Play services here: the lookup fails and the id stays the text "null"
        assertEquals("null", BatataSDK.getDeviceGAID());
        // With no ANDROID_ID stored yet, the lookup gives an empty string, not null.
        assertEquals("", BatataSDK.getDeviceAID());
        // Writes into Robolectric's settings store, so the next lookup reads this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", BatataSDK.getDeviceAID());
        // The AvidlySDK getters must hand back the same ids that ALYAnalysis gives when it is
        // asked directly.
        assertEquals(ALYAnalysis.getUserId(), AvidlySDK.getAvidlyUserId());
        assertEquals(ALYAnalysis.getOpenId(RuntimeEnvironment.getApplication()), AvidlySDK.getAvidlyOpenId());
        assertEquals("a1b2c3", AvidlySDK.getAndroidId());
        assertFalse(BatataSDK.isAndroidPad());
        // Switches the emulated screen to 1280x800 dp. The default configuration is not treated as
        // a pad, but this one is.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xhdpi");
        assertTrue(BatataSDK.isAndroidPad());
    }

    @Test
    public void feedbackOpensOnceBothSdksStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before privacyInitSdk, opening feedback must start no activity. getNextStartedActivity
        // also takes that intent off the queue.
        BatataSDK.openFeedback();
        assertNull(shadowOf(app).getNextStartedActivity());
        BatataSDK.privacyInitSdk(true);
        // Initialisation finishes asynchronously, so openFeedback is retried until an activity
        // start shows up. peek leaves the intent in place so the next line can take and check it.
        CServiceSdkTest.waitUntil(() -> {
            BatataSDK.openFeedback();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(FaqActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyRefusalForbidsCollectionFirst() {
        // Clears the events recorded during the activity launch, so index 0 is the first event
        // that privacyInitSdk produces.
        ALYAnalysis.EVENTS.clear();
        BatataSDK.privacyInitSdk(false);
        // Order matters here: the privacy switch must come before init. The list is printed if the
        // check fails.
        assertTrue(ALYAnalysis.EVENTS.toString(), ALYAnalysis.EVENTS.get(0).startsWith("disableAccessPrivacyInformation"));
        assertTrue(ALYAnalysis.EVENTS.get(1).startsWith("init "));
        // no advertising-id lookup, so ThinkingData does not start
        assertEquals(List.of(), scripts("cc.BatataCtrl"));
    }

    @Test
    public void adsStartLoadAndReward() throws Exception {
        // Resets the ad SDK's test state before the ad server starts, so earlier tests leave no
        // loads behind.
        AdSdkTestSupport.reset();
        OnlineConfigServer adServer = AdSdkTestSupport.startServer();
        try {
            BatataSDK.privacyInitSdk(true);
            // Ads are started only after consent, as the game does.
            BatataSDK.initAds();
            // The prefix includes "(true)", so only successful loads are counted, and the wait
            // ends at exactly one.
            AdSdkTestSupport.waitFor("a rewarded ad", () -> scripts("AdMgr.onLoadCallBack(true)").size() == 1);
            assertEquals(List.of("AdMgr.initSuccess();"), scripts("AdMgr.init"));
            assertTrue(AvidlyMsDK.isReady());
            // The placement name "chest" comes back in the reward callback, with 1 as its second
            // argument.
            assertTrue(AvidlyMsDK.showRewardAd("chest"));
            AdSdkTestSupport.waitFor("the reward", () -> scripts("AdMgr.adsCallBack").size() == 1);
            assertEquals(List.of("AdMgr.adsCallBack('chest', 1);"), scripts("AdMgr.adsCallBack"));
            // showing starts the next load; a manual load asks again
            AdSdkTestSupport.waitFor("the next ad", () -> scripts("AdMgr.onLoadCallBack(true)").size() == 2);
            AvidlyMsDK.loadAdsManual();
            AdSdkTestSupport.waitFor("a manual load", () -> scripts("AdMgr.onLoadCallBack(true)").size() == 3);
        } finally {
            // The finally block stops the server and clears the ad singletons even when an
            // assertion fails, so the next test builds new ones.
            adServer.stop();
            AdSdkTestSupport.reset();
            setStatic(AvidlyMsDK.class, "mInstance", null);
            setStatic(AvidlyMsDK.class, "mRewardVideoAd", null);
        }
    }

    @Test
    public void eventsReachEachAnalytics() throws Exception {
        BatataSDK.privacyInitSdk(true);
        // The JSON text is turned into a map; AppsFlyer and ALY each record it as "name
        // {key=value}", so {"level":3} appears as {level=3}.
        BatataSDK.logCommonEvent("level_up", "{\"level\":3}");
        assertTrue(AppsFlyerLib.EVENTS.contains("level_up {level=3}"));
        assertTrue(ALYAnalysis.EVENTS.contains("level_up {level=3}"));

        // Clears earlier ThinkingData events so only the three calls below are counted.
        ThinkingAnalyticsSDK.EVENTS.clear();
        BatataSDK.logThinkingEvent("first_device_add", "{\"aos\":\"35\"}");
        // The repeated first event is dropped because first events are tracked once per device, so
        // three calls give two events.
        BatataSDK.logThinkingEvent("first_device_add", "{\"aos\":\"35\"}");
        BatataSDK.logThinkingEvent("battle_end", "{\"win\":true}");
        List<String> events = ThinkingAnalyticsSDK.EVENTS;
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("first_device_add ") && events.get(0).contains("#first_check_id"));
        // The GAID lookup failed earlier, so battle_end carries the text "null" as its gaid.
        assertTrue(events.get(1), events.get(1).startsWith("battle_end ") && events.get(1).contains("\"gaid\":\"null\""));
        // an event without the user fields keeps the ones set before
        BatataSDK.logThinkingEvent("level_end", "{\"game_version\":\"1.2\"}");
        BatataSDK.logThinkingEvent("battle_end", "{\"win\":true}");
        Field tkInstance = ThinkingSDK.class.getDeclaredField("tkInstance");
        Field userProperties = ThinkingAnalyticsSDK.class.getDeclaredField("userProperties");
        tkInstance.setAccessible(true);
        userProperties.setAccessible(true);
        JSONObject users = (JSONObject) userProperties.get(tkInstance.get(null));
        assertEquals("1.2", users.getString("game_version"));
        // No "hardware" key appears because neither logged event set one.
        assertFalse(users.has("hardware"));

        ThinkingSDK.guestLogin("guest-7");
        // Login type 1 with an empty token is recorded by ALYLogin as "guest guest-7".
        BatataSDK.logLoginEvent(1, "guest-7", "");
        assertTrue(ALYLogin.LOGINS.contains("guest guest-7"));
        // After guestLogin, ThinkingSDK's preset properties report the guest id as #distinct_id.
        assertEquals("guest-7", new JSONObject(ThinkingSDK.getPresetProperties()).getString("#distinct_id"));
        assertFalse(ThinkingSDK.getDeviceId().isEmpty());
    }

    @Test
    public void facebookLoginSendsIdAndToken() throws Exception {
        // Logs out first, so the test starts without a live token whatever earlier tests did.
        FacebookSDK.logout();
        FacebookSDK.login();
        // The prefix must match the emitted event name exactly as written.
        List<String> logins = scripts("cc.game.emit('fackbook_login_sucess'");
        assertEquals(1, logins.size());
        // Strips the emit wrapper and keeps the second, single-quoted argument:
        // cc.game.emit('fackbook_login_sucess','{…}') gives {…}.
        String json = logins.get(0).replaceAll("^cc.game.emit\\('fackbook_login_sucess','(.*)'\\)$", "$1");
        JSONObject user = new JSONObject(json);
        assertTrue(user.getString("token").startsWith("local-"));
        // a live token is reused; after logout a new login issues a new one
        FacebookSDK.login();
        // A second login while the token is live emits the same script, character for character.
        assertEquals(logins.get(0), scripts("cc.game.emit('fackbook_login_sucess'").get(1));
        FacebookSDK.logout();
        FacebookSDK.login();
        String third = scripts("cc.game.emit('fackbook_login_sucess'").get(2);
        assertNotEquals(logins.get(0), third);
        // The new script differs because the token changes, but it still carries the same user id.
        assertTrue(third.contains(user.getString("id")));
    }

    @Test
    public void scriptsAreEscapedAndBadJsonIgnored() {
        // Each quote, newline and backslash is escaped for a single-quoted script string: it's
        // becomes it\'s, the line break becomes \n, and \ becomes \\.
        BatataSDK.codeEvalString("note", "it's\na \\ test");
        assertEquals(List.of("cc.game.emit('note','it\\'s\\na \\\\ test')"), scripts("cc.game.emit('note'"));
        // Malformed JSON gives an empty map instead of an exception.
        assertTrue(BatataSDK.jsonObjectToHashMap("not json").isEmpty());
    }
}
