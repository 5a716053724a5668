/*
 * Tests BusinessRequest's calls one by one against a local CServiceServer seeded with
 * CServiceServer.SEED, whose URL goes into the system property the requests use. setUp initialises
 * analytics so the token helper finds its library, then sets the product id and caches the
 * context. call turns a RequestCallback into a blocking result array, and ok asserts success and
 * returns the typed value; CServiceSdkTest calls ok too. The tests cover FAQ, product, message and
 * ticket calls, their error codes, the new-reply throttle reached through reflection, and
 * HttpRequest's error numbers.
 */
package com.zaldavan.sdk.cservice.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.data.FaqDetail;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.data.SystemNoticeItem;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.request.HttpCallback;
import com.zaldavan.sdk.cservice.request.HttpRequest;
import com.zaldavan.sdk.cservice.request.URLConstant;
import com.zaldavan.sdk.cservice.userdata.AlyTokenHelper;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cservice.CServiceServer;

/** The SDK's requests against the local stand-in of its server. */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestTest {
    private CServiceServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new CServiceServer(CServiceServer.SEED);
        System.setProperty(URLConstant.API_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        ALYAnalysis.init(app, "p1", "c1", null);
        // The token helper must detect the analytics library after its init; the 401 cases below
        // show that requests depend on a token.
        assertTrue(AlyTokenHelper.isExistAlyLib());
        GlobalData.setProductId("p1");
        GlobalData.cacheContext(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for a request's answer: {result} or {null, message, code}. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object[] call(Consumer<RequestCallback> request) throws Exception {
        // A CompletableFuture is used because the callback may run on another thread, and get
        // blocks the test until one of the two methods fires.
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        request.accept(new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                done.complete(new Object[]{response});
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                // A failure yields three elements, { null, message, code }, against one on
                // success. ok tells the two apart by length.
                done.complete(new Object[]{null, errMsg, errCode});
            }
        });
        // A request that never answers fails the test with a TimeoutException after 20 s.
        return done.get(20, TimeUnit.SECONDS);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T ok(Consumer<RequestCallback> request) throws Exception {
        Object[] result = call(request);
        assertEquals("request failed", 1, result.length);
        // An unchecked cast to the caller's target type, so a wrong type only fails where the
        // value is used.
        return (T) result[0];
    }

    @Test
    public void faqCalls() throws Exception {
        List<FaqTypeItem> types = ok(cb -> BusinessRequest.getFaqTypeList(cb));
        assertEquals("Account", types.get(0).type);
        // The second FAQ type holds exactly one FAQ, with id "201".
        List<FaqItem> faqs = ok(cb -> BusinessRequest.getFaqList(types.get(1).getId(), cb));
        assertEquals(1, faqs.size());
        assertEquals("201", faqs.get(0).id);
        List<FaqItem> found = ok(cb -> BusinessRequest.getFaqMatchList("account", cb));
        assertEquals("How do I bind my account?", found.get(0).title);
        FaqDetail detail = ok(cb -> BusinessRequest.getFaqDetail(app, "201", cb));
        assertTrue(detail.content.startsWith("Restart the game"));
        // A false vote is recorded as "n" on the server.
        assertEquals("success", ok(cb -> BusinessRequest.evaluateFqa("201", false, cb)));
        assertEquals("n", server.vote("201"));
        // An unknown FAQ id fails with code 404 and the server's message.
        Object[] missing = call(cb -> BusinessRequest.getFaqDetail(app, "999", cb));
        assertEquals("no such FAQ", missing[1]);
        assertEquals(404, missing[2]);
    }

    @Test
    public void productAndSystemMessageCalls() throws Exception {
        ProductUIConfigEntity config = ok(cb -> BusinessRequest.getProductUIConfig(cb));
        assertEquals("#3291F8", config.color);
        assertEquals(SubmitEntryModelEnum.NORMAL, config.modelEnum);
        assertEquals(2, config.showDelayTime);
        List<SystemNoticeItem> notices = ok(cb -> BusinessRequest.getSystemNoticeList(cb));
        assertEquals("Maintenance", notices.get(0).title);
        List<SystemMsgEntity> messages = ok(cb -> BusinessRequest.getSystemMsgList(cb));
        // Both messages start unread. Fetching m1's detail marks only that message "read", as the
        // list fetched below shows.
        assertEquals(Constants.SYSTEM_MSG_UNREAD, messages.get(0).status);
        SystemMsgDetailEntity message = ok(cb -> BusinessRequest.getSystemMsgDetail("m1", cb));
        assertTrue(message.content.startsWith("Thanks for playing"));
        messages = ok(cb -> BusinessRequest.getSystemMsgList(cb));
        assertEquals("read", messages.get(0).status);
        assertEquals(Constants.SYSTEM_MSG_UNREAD, messages.get(1).status);
        assertEquals(404, call(cb -> BusinessRequest.getSystemMsgDetail("m9", cb))[2]);
        // An empty token makes the server answer 401.
        GlobalData.setAlyToken("");
        assertEquals(401, call(cb -> BusinessRequest.getProductUIConfig(cb))[2]);
    }

    @Test
    public void ticketWithPicturesInHistoryAndDetail() throws Exception {
        assertEquals("Bug", ((List<FaqTypeItem>) ok(cb -> BusinessRequest.getSubmitFaqTypeList(cb))).get(0).type);
        // Before any ticket is submitted, there is no record.
        assertFalse(ok(cb -> BusinessRequest.getExistRecord(cb)));
        File dir = Files.createTempDirectory("shots").toFile();
        File red = new File(dir, "red.jpg");
        File blue = new File(dir, "blue.jpg");
        Files.write(red.toPath(), new byte[]{1, 2, 3});
        Files.write(blue.toPath(), new byte[]{4, 5});
        // Results are keyed by Constants.JSON_PICNAME. Each Picture keeps the local path as its
        // url, and its picName ends in "_" plus the file name.
        Map<String, List<Picture>> uploaded = ok(cb -> BusinessRequest.uploadPics(Arrays.asList(red.getPath(), blue.getPath()), cb));
        List<Picture> pics = uploaded.get(Constants.JSON_PICNAME);
        assertEquals(red.getPath(), pics.get(0).getUrl());
        assertTrue(pics.get(0).getPicName(), pics.get(0).getPicName().endsWith("_red.jpg"));
        assertTrue(pics.get(1).getPicName(), pics.get(1).getPicName().endsWith("_blue.jpg"));
        // a value with a space reaches the server whole, with the parameters after it
        ok(cb -> BusinessRequest.feedBackN(app, "", pics, new ArrayList<>(), new ArrayList<>(), 11, "Missing reward", "Game crashes & closes", cb));
        assertTrue(ok(cb -> BusinessRequest.getExistRecord(cb)));
        List<HistoryItem> history = ok(cb -> BusinessRequest.getHistoryList(0, cb));
        // The content comes back whole, including " & ", so the value was not cut short in the
        // request.
        assertEquals("Game crashes & closes", history.get(0).content);
        long id = history.get(0).id;
        OrderDetail detail = ok(cb -> BusinessRequest.getDetail(id, cb));
        assertEquals(pics.get(0).getPicName(), detail.pics.get(0).getPicName());
        assertEquals(pics.get(1).getPicName(), detail.pics.get(1).getPicName());
        assertEquals("Missing reward", detail.type);
        ok(cb -> BusinessRequest.fqaFinish(String.valueOf(id), cb));
        ok(cb -> BusinessRequest.evaluateWorkOrder(String.valueOf(id), true, cb));
        assertEquals("finished", ((List<HistoryItem>) ok(cb -> BusinessRequest.getHistoryList(0, cb))).get(0).status);
        ok(cb -> BusinessRequest.delete(String.valueOf(id), cb));
        assertEquals(404, call(cb -> BusinessRequest.getDetail(id, cb))[2]);
        // A type of -1 with blank content is refused with 403.
        assertEquals(403, call(cb -> BusinessRequest.feedBackN(app, "", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), -1, "Bug", " ", cb))[2]);
        // With an empty token even a valid ticket is refused with 401.
        GlobalData.setAlyToken("");
        assertEquals(401, call(cb -> BusinessRequest.feedBackN(app, "", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), -1, "Bug", "help", cb))[2]);
    }

    /** Records each answer a callback gets, as "Y", "N" or the failure text. */
    static class Replies implements CSSExistNewReplyCallback {
        /**
         * Filled from whatever thread answers, and polled by waitFor.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void hasNewReplySuccess(boolean hasNewReply) {
            got.add(hasNewReply ? "Y" : "N");
        }

        @Override
        public void hasNewReplyFail(String errorMsg) {
            got.add(errorMsg);
        }
    }

    static void waitFor(List<String> got, int size) throws InterruptedException {
        // Polls every 50 ms for at most 400 rounds, about 20 s, then asserts the exact size, so
        // extra answers fail too.
        for (int i = 0; i < 400 && got.size() < size; i++) {
            Thread.sleep(50);
        }
        assertEquals(size, got.size());
    }

    @Test
    public void newReplyOnceAMinuteToEveryRegisteredCallback() throws Exception {
        AtomicLong lastCall = lastNewReplyCall();
        lastCall.set(0);
        ok(cb -> BusinessRequest.feedBackN(app, "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 11, "Bug", "help", cb));
        long id = ((List<HistoryItem>) ok(cb -> BusinessRequest.getHistoryList(0, cb))).get(0).id;
        server.reply(id, "We are on it");
        Replies first = new Replies();
        Replies second = new Replies();
        // The throttle was zeroed above, so this first check goes to the server and answers "Y"
        // for the reply posted above.
        BusinessRequest.getExistNewReply(first);
        waitFor(first.got, 1);
        // A call made within the same minute is held rather than answered. getExistNewReplyInner
        // does not wait, as its answer below shows, and the held callback gets no answer yet.
        BusinessRequest.getExistNewReply(second);
        Replies inner = new Replies();
        BusinessRequest.getExistNewReplyInner(inner);
        waitFor(inner.got, 1);
        assertEquals("Y", inner.got.get(0));
        assertEquals("throttled: no answer yet", 0, second.got.size());

        // Reading the ticket's detail makes its reply no longer new.
        ok(cb -> BusinessRequest.getDetail(id, cb));
        lastCall.set(0);
        // With the throttle zeroed, this check answers both callbacks, first again and the held
        // second, with "N".
        BusinessRequest.getExistNewReply(first);
        waitFor(second.got, 1);
        waitFor(first.got, 2);
        assertEquals("[Y, N]", first.got.toString());
        assertEquals("[N]", second.got.toString());
        // The throttle value is a static field that outlives this test, so it is zeroed again for
        // later tests.
        lastCall.set(0);
    }

    /**
     * Returns the live AtomicLong behind the throttle, so setting it changes when the next check
     * may run.
     */
    public static AtomicLong lastNewReplyCall() throws Exception {
        Field field = BusinessRequest.class.getDeclaredField("existIsCalledLastTime");
        field.setAccessible(true);
        return (AtomicLong) field.get(null);
    }

    static Object[] post(String url) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                done.complete(new Object[]{result});
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                done.complete(new Object[]{t, errorNo});
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void httpErrorNumbers() throws Exception {
        // Removing "/api" reaches a path outside the API, which the server answers with 404.
        String root = server.url().replace("/api", "");
        assertEquals(404, post(root + "/elsewhere")[1]);
        // The .invalid domain is reserved and never resolves, so the call fails with
        // UnknownHostException.
        Object[] unknownHost = post("http://nohost.invalid/api");
        assertTrue(unknownHost[0] instanceof java.net.UnknownHostException);
        assertEquals("no fallback servers: the original error", -1, unknownHost[1]);
        server.stop();
        // Once the server is stopped the connection fails, and the error number is -102.
        assertEquals(-102, post(server.url())[1]);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the error number is -104 instead.
        assertEquals(-104, post(server.url())[1]);
    }
}
