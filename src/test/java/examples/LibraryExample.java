/*
 * Serves a fixed 16-byte body at /avatar.png from an in-process HTTP server, downloads it through
 * GlideFileDownloader and prints the file with its length. It then prints the two MD5Utils keys
 * for the URL.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.luck.download.GlideFileDownloader;
import com.luck.picture.lib.tools.MD5Utils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture-library pieces: serves a file on 127.0.0.1, downloads it through Glide, prints MD5 keys. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            byte[] body = "not really a png".getBytes();
            // The declared length matches the body, so the response is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
        // The download runs on a pool thread while the loop below idles the main looper every 10
        // ms, so any work it posts to the main thread can run.
        CompletableFuture<File> file = CompletableFuture.supplyAsync(
                () -> GlideFileDownloader.downloadFile(RuntimeEnvironment.getApplication(), url));
        while (!file.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("downloaded " + url + " -> " + file.get() + " (" + file.get().length() + " bytes)");
        System.out.println("getStringMD5(url)          = " + MD5Utils.getStringMD5(url));
        System.out.println("getMD5Value(url, 200, 200) = " + MD5Utils.getMD5Value(url, 200, 200));
        server.stop(0);
    }
}
