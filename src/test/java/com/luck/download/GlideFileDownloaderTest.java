package com.luck.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideFileDownloaderTest {
    private static final byte[] BODY = "picture bytes \u0000\u0001\u00ff".getBytes();
    private HttpServer server;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.bin");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            if (found) {
                exchange.getResponseBody().write(BODY);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        worker.shutdownNow();
    }

    /** Glide wants the call off the main thread and delivers through the main looper. */
    private File download(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Callable<File> call = () -> GlideFileDownloader.downloadFile(RuntimeEnvironment.getApplication(), url);
        Future<File> result = worker.submit(call);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void downloadsTheServedBytesAndGivesNullOn404() throws Exception {
        assertArrayEquals(BODY, Files.readAllBytes(download("/pic.bin").toPath()));
        assertNull(download("/missing.bin"));
    }
}
