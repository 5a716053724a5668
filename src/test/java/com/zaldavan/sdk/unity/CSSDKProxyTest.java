package com.zaldavan.sdk.unity;

import static com.zaldavan.sdk.cservice.CServiceSdkTest.startServerAndForgetInit;
import static com.zaldavan.sdk.cservice.CServiceSdkTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaldavan.sdk.cservice.business.BusinessRequestTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cservice.CServiceServer;

/** Unity's side: the new-reply answer arrives through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class CSSDKProxyTest {
    @Test
    public void newReplyAnswerReachesUnity() throws Exception {
        CServiceServer server = startServerAndForgetInit(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Cleared after the activity is set up so the counts and indexes below start from this
        // test's own messages.
        UnityPlayer.MESSAGES.clear();
        CSSDKProxy.init("p1");
        CSSDKProxy.setNewReplayCallback("CSManager", "OnReply");
        waitUntil(() -> UnityPlayer.MESSAGES.size() == 1);
        assertEquals("CSManager|OnReply|{\"callbackMessageKeyFunctionName\":\"CSSDK_REPLY_Success\","
                + "\"callbackMessageKeyParameter\":\"N\",\"msg\":\"N\"}", UnityPlayer.MESSAGES.get(0));

        server.stop();
        // Zeroes what BusinessRequestTest.lastNewReplyCall() holds before the second registration.
        BusinessRequestTest.lastNewReplyCall().set(0);
        CSSDKProxy.setNewReplayCallback("CSManager", "OnReply");
        // each call registered its own callback, and every registered one is told
        waitUntil(() -> UnityPlayer.MESSAGES.size() == 3);
        assertTrue(UnityPlayer.MESSAGES.get(2), UnityPlayer.MESSAGES.get(2).contains("CSSDK_REPLY_Fail"));
    }
}
