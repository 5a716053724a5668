/*
 * Tests CServiceSdk initialisation, the screens it opens (FAQ, search, FAQ detail, feedback,
 * history, system messages) and RefreshLayout's pull gesture, against a local CServiceServer whose
 * URL is passed through a system property. Answers come back on the main looper, so tests poll
 * with waitUntil, which idles the looper between sleeps. startServerAndForgetInit resets the
 * private sHasInited flag through reflection and zeroes the new-reply throttle, so each test sees
 * a first-time init. serveHalfDown points the SDK at a second HttpServer that fails one chosen
 * path, which covers partial failures.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.activity.FaqDetailActvity;
import com.zaldavan.sdk.cservice.activity.FaqListActivity;
import com.zaldavan.sdk.cservice.activity.FeedBackActivity;
import com.zaldavan.sdk.cservice.activity.HistoryActivity;
import com.zaldavan.sdk.cservice.activity.SystemMsgActivity;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.BusinessRequestTest;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.refresh.RefreshLayout;
import com.zaldavan.sdk.cservice.request.URLConstant;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaltavik.sdk.ALYAnalysis;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.cservice.CServiceServer;

/** CServiceSdk's init and the screens it opens, against the local stand-in of the server. */
@RunWith(RobolectricTestRunner.class)
public class CServiceSdkTest {
    private CServiceServer server;
    /**
     * Set only by serveHalfDown, which is why tearDown checks it for null.
     */
    private HttpServer halfDown;
    private Application app;
    /**
     * Holds "success" or the failure text of each init answer, in order.
     */
    private final List<String> initResults = new CopyOnWriteArrayList<>();
    private final InitCallback callback = new InitCallback() {
        @Override
        public void onInitSuccess() {
            initResults.add("success");
        }

        @Override
        public void onInitFailed(String errorMsg) {
            initResults.add(errorMsg);
        }
    };

    /** Runs the main looper until the condition holds (callbacks post to it from the worker threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 400 rounds of 25 ms, about 10 s, and the final assertTrue then
        // fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs whatever was posted during the final sleep, so the condition is
        // checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A local server, the analytics SDK's user id, and CServiceSdk as if the process were new. */
    public static CServiceServer startServerAndForgetInit(Application app) throws Exception {
        CServiceServer server = new CServiceServer(CServiceServer.SEED);
        // The property points every SDK request at this server's URL.
        System.setProperty(URLConstant.API_PROPERTY, server.url());
        ALYAnalysis.init(app, "p1", "c1", null);
        Field inited = CServiceSdk.class.getDeclaredField("sHasInited");
        inited.setAccessible(true);
        // The static flag is set back to false so the next initSdk performs a full init instead of
        // ignoring the call.
        inited.set(null, false);
        // The last-call time is zeroed so the first new-reply check in the test is not throttled.
        BusinessRequestTest.lastNewReplyCall().set(0);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startServerAndForgetInit(app);
    }

    @After
    public void tearDown() {
        server.stop();
        if (halfDown != null) {
            halfDown.stop(0);
        }
    }

    /**
     * Points the SDK at a server that answers the path ending in {@code failing} with status 500
     * once {@code answer} opens, and every other path with success and empty lists.
     */
    private void serveHalfDown(String failing, CountDownLatch answer) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built
        // below.
        halfDown = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool is used so that a request blocked on the latch does not hold up the
        // requests to other paths.
        halfDown.setExecutor(Executors.newCachedThreadPool());
        halfDown.createContext("/", exchange -> {
            boolean fail = exchange.getRequestURI().getPath().endsWith(failing);
            try {
                // Only the failing path waits on the latch, and a CountDownLatch(0) makes it fail
                // at once.
                if (fail) answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = (fail ? "down" : "{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":{\"questions\":[],"
                    + "\"existRecord\":\"Y\",\"existNewReply\":\"N\",\"messages\":[]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        halfDown.start();
        // The path ends in /api, the same form as the main server's URL, so the SDK builds the
        // same request paths.
        System.setProperty(URLConstant.API_PROPERTY, "http://127.0.0.1:" + halfDown.getAddress().getPort() + "/api");
    }

    /** Gives the worker threads time to answer what they still hold, then runs what they posted. */
    private static void settle() throws InterruptedException {
        // A fixed 500 ms wait is used because there is no condition to poll: the aim is to show
        // that nothing more arrives.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init() throws InterruptedException {
        CServiceSdk.initSdk(app, "p1", callback);
        waitUntil(() -> initResults.contains("success"));
    }

    @Test
    public void initOnceWithTypesAndUiConfig_refusesMissingArguments() throws Exception {
        // A null context and an empty product id are both refused without calling back, which is
        // why only one "success" is recorded below.
        CServiceSdk.initSdk(null, "p1", callback);
        CServiceSdk.initSdk(app, "", callback);
        init();
        assertEquals("[success]", initResults.toString());
        assertEquals("Payment", GlobalData.getTypeItems().get(1).type);
        // The UI config's color "#3291F8" is parsed into the ARGB int 0xFF3291F8, with full alpha.
        assertEquals(0xFF3291F8, GlobalData.getUiColor());
        // A second init after a successful one does not call back at all.
        CServiceSdk.initSdk(app, "p1", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("runs once", 1, initResults.size());

        // The init flag is cleared and the new server is stopped straight away, so the next init
        // reaches no server and fails.
        startServerAndForgetInit(app).stop();
        initResults.clear();
        CServiceSdk.initSdk(app, "p1", callback);
        waitUntil(() -> !initResults.isEmpty());
        assertTrue(initResults.get(0), initResults.get(0).startsWith("failed to init CServiceSdk"));

        // the FAQ types fail, the UI config comes: one answer, a failure
        startServerAndForgetInit(app).stop();
        // /faqTypes answers 500 at once while the UI config path succeeds, and the callback must
        // report the failure.
        serveHalfDown("/faqTypes", new CountDownLatch(0));
        initResults.clear();
        CServiceSdk.initSdk(app, "p1", callback);
        waitUntil(() -> !initResults.isEmpty());
        // settle lets the other request finish, to show it does not add a second answer.
        settle();
        assertEquals(1, initResults.size());
        assertTrue(initResults.get(0), initResults.get(0).contains("code : 500"));
    }

    @Test
    public void feedbackOpensFaqScreenWithTypesFaqsNoticesAndTheReplyDot() throws Exception {
        init();
        // A ticket is submitted and the server replies to it, so the FAQ screen's new-reply check
        // will find a reply.
        BusinessRequestTest.ok(cb -> BusinessRequest.feedBackN(app, "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 11, "Bug", "help", cb));
        server.reply(((List<HistoryItem>) BusinessRequestTest.ok(cb -> BusinessRequest.getHistoryList(0, cb))).get(0).id, "On it");
        // The throttle is zeroed again after the calls above, so the screen's first check runs.
        BusinessRequestTest.lastNewReplyCall().set(0);
        CServiceSdk.feedback(app);
        // CServiceSdk.feedback starts the activity from the application context, and Robolectric
        // records the intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FaqActivity> controller = Robolectric.buildActivity(FaqActivity.class, started).setup();
        FaqActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.css_tabs);
        assertEquals("Account", tabs.getTabAt(0).getText());
        AbsListView faqs = activity.findViewById(R.id.css_faqs_list);
        waitUntil(() -> faqs.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2 FAQs + 2 padding cells", 4, faqs.getAdapter().getCount());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New event", shadowOf(notice).getTitle());
        // Confirming "New event" brings up the next notice, "Maintenance", which shows that
        // notices appear one after another.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maintenance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.css_btn_submit_qa).getVisibility());

        View tickets = activity.findViewById(R.id.css_title_service);
        View replyDot = activity.findViewById(R.id.css_title_service_reply);
        waitUntil(() -> tickets.getVisibility() == View.VISIBLE && replyDot.getVisibility() == View.VISIBLE);
        // on the next resume the new-reply check is throttled and only the ticket record answers
        tickets.setVisibility(View.GONE);
        controller.pause().resume();
        waitUntil(() -> tickets.getVisibility() == View.VISIBLE);
        assertEquals("the reply dot stays", View.VISIBLE, replyDot.getVisibility());
    }

    @Test
    public void faqScreenStopsLoadingWhenTheNoticesFailLast() throws Exception {
        init();
        CountDownLatch noticesAnswer = new CountDownLatch(1);
        // /notices is held until the latch opens, so the screen is caught with tickets shown, the
        // FAQ list gone and loading still visible.
        serveHalfDown("/notices", noticesAnswer);
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        View tickets = activity.findViewById(R.id.css_title_service);
        View faqs = activity.findViewById(R.id.css_faqs_list);
        View loading = activity.findViewById(R.id.css_loading_layout);
        waitUntil(() -> tickets.getVisibility() == View.VISIBLE && faqs.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Releasing the latch lets the notices answer 500, and even that failing last answer must
        // hide the loading view.
        noticesAnswer.countDown();
        waitUntil(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void roundSelectorsGiveEachStateItsColorAndRoundCorners() throws Exception {
        init();
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // With a string and an int, state 0 takes the color parsed from the string and state 1
        // takes the int.
        StateListDrawable selector = activity.getRoundBtnSelector("#00FF00", 0xFF0000FF);
        assertEquals(0xFF00FF00, ((GradientDrawable) selector.getStateDrawable(0)).getColor().getDefaultColor());
        GradientDrawable normal = (GradientDrawable) selector.getStateDrawable(1);
        assertTrue(normal.getColor() != null && normal.getColor().getDefaultColor() == 0xFF0000FF);

        // With two strings, both states are rectangles with a corner radius above zero.
        StateListDrawable rounded = activity.getRoundBtnSelector("#FFFFFF", "#D6D6D6");
        for (int i = 0; i < 2; i++) {
            GradientDrawable state = (GradientDrawable) rounded.getStateDrawable(i);
            assertEquals(GradientDrawable.RECTANGLE, state.getShape());
            assertTrue(state.getCornerRadius() > 0);
        }
    }

    @Test
    public void searchOpensFaqDetailWhichTakesAVote() throws Exception {
        init();
        FaqListActivity search = Robolectric.buildActivity(FaqListActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.css_title_search_input)).setText("purchase");
        search.findViewById(R.id.css_title_search_go).performClick();
        ListView results = search.findViewById(R.id.css_faq_search_list);
        waitUntil(() -> results.getAdapter().getCount() == 1);
        // Clicking the result starts FaqDetailActvity, and the test builds it from the recorded
        // intent.
        shadowOf(results).performItemClick(0);
        Intent detailIntent = shadowOf(search).getNextStartedActivity();
        FaqDetailActvity detail = Robolectric.buildActivity(FaqDetailActvity.class, detailIntent).setup().get();
        assertEquals("My purchase did not arrive", ((TextView) detail.findViewById(R.id.css_title_tv)).getText().toString());
        TextView content = detail.findViewById(R.id.css_faq_detail_content);
        waitUntil(() -> content.getText().toString().startsWith("Restart the game"));
        // "Helpful" sends a vote that the server records as "y", and the thanks view appears
        // afterwards.
        detail.findViewById(R.id.css_faq_helpful).performClick();
        waitUntil(() -> detail.findViewById(R.id.css_faq_thanks).getVisibility() == View.VISIBLE);
        assertEquals("y", server.vote("201"));
    }

    @Test
    public void submittedTicketWithPictureShowsInHistoryAndDetail() throws Exception {
        init();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Spinner types = feedback.findViewById(R.id.css_feedback_type);
        waitUntil(() -> types.getAdapter().getCount() == 2);
        ((EditText) feedback.findViewById(R.id.css_feedback_content)).setText("Shop is empty");
        // The add-picture button starts a picker activity. The result below answers that recorded
        // intent with RESULT_OK and a file Uri.
        feedback.findViewById(R.id.css_feedback_add_pic).performClick();
        File shot = File.createTempFile("shot", ".png");
        Files.write(shot.toPath(), new byte[]{9, 8, 7});
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        assertEquals("Pictures: 1", ((TextView) feedback.findViewById(R.id.css_feedback_pics)).getText().toString());
        feedback.findViewById(R.id.css_feedback_submit).performClick();
        // The feedback screen finishes only after the submit succeeds.
        waitUntil(feedback::isFinishing);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView tickets = history.findViewById(R.id.css_history_list);
        waitUntil(() -> tickets.getAdapter().getCount() == 1);
        // Each history row reads as "type: content (status)".
        assertEquals("Bug: Shop is empty (open)", tickets.getAdapter().getItem(0));
        shadowOf(tickets).performItemClick(0);
        waitUntil(() -> history.findViewById(R.id.css_history_detail).getVisibility() == View.VISIBLE);
        assertEquals(1, ((LinearLayout) history.findViewById(R.id.css_history_detail_pics)).getChildCount());
        // Finishing the ticket changes its status, and the list refreshes to "(finished)".
        history.findViewById(R.id.css_history_finish).performClick();
        waitUntil(() -> "Bug: Shop is empty (finished)".equals(tickets.getAdapter().getItem(0)));
    }

    @Test
    public void systemMessageOpensAndIsNoLongerUnread() throws Exception {
        init();
        SystemMsgActivity activity = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.css_system_msg_list);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // A leading "● " marks an unread message. Opening the message removes the mark and shows
        // its title in a dialog.
        assertEquals("● Welcome", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        waitUntil(() -> "Welcome".equals(list.getAdapter().getItem(0)));
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private RefreshLayout laidOutRefreshLayout() {
        // The layout is measured and laid out at 480×800 so scrolling has a real size. Its child 0
        // is the header TextView, and the ListView comes after it.
        RefreshLayout layout = new RefreshLayout(app, null);
        layout.addView(new ListView(app));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        return layout;
    }

    @Test
    public void refreshLayoutRefreshesOnlyPastTheThreshold() {
        RefreshLayout layout = laidOutRefreshLayout();
        List<String> refreshed = new CopyOnWriteArrayList<>();
        layout.setOnRefreshListener(() -> refreshed.add("refresh"));
        // A 40 px pull is below the threshold and gives no refresh, while a 300 px pull refreshes
        // once and shows the refreshing text.
        pull(layout, 40);
        assertEquals(0, refreshed.size());
        pull(layout, 300);
        assertEquals(1, refreshed.size());
        TextView header = (TextView) layout.getChildAt(0);
        assertEquals(app.getString(R.string.css_string_refreshing), header.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // The header settles at 50 times the integer display density, which is 50 px at density 1.
        assertEquals("header settles at the refreshing height", 50 * (int) app.getResources().getDisplayMetrics().density,
                header.getLayoutParams().height);
    }

    @Test
    public void refreshLayoutTakesASlowPullAndGoesBackNoFurtherThanTheTop() {
        RefreshLayout layout = laidOutRefreshLayout();
        // The finger moves 2 px per event, up to 60 px, until the layout intercepts; a slow pull
        // must be taken within that range.
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        boolean intercepted = false;
        for (int y = 2; y <= 60 && !intercepted; y += 2) {
            intercepted = layout.onInterceptTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertTrue("a slow pull is taken", intercepted);

        // down 100px, up past the start, down 100px again
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // Moving back above the start is clamped at scrollY 0, not a positive scroll.
        assertEquals(0, layout.getScrollY());
        layout.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 10, 100, 0));
        // The 100 px pull counts from y=0, where the previous move was clamped, and gives a scroll
        // of -50 with a header 50 px tall.
        assertEquals(-50, layout.getScrollY());
        assertEquals(50, layout.getChildAt(0).getLayoutParams().height);

        // computeScroll on a layout made with the three-argument constructor, never laid out, must
        // return without throwing.
        new RefreshLayout(app, null, 0).computeScroll();
    }

    /**
     * Sends down, move and up events for the given distance, then idles the looper so any posted
     * refresh work runs.
     */
    private static void pull(RefreshLayout layout, float distance) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, distance, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
