package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests need of the host: waiting on the main looper, and a server on 127.0.0.1. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper, its clock moving on 10ms a turn, until the condition holds (work arrives from worker threads). */
    public static void until(BooleanSupplier condition) {
        // A 10-second wall-clock limit, so that a condition that never holds fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moving the looper clock lets delayed posts run. The real sleep gives worker threads
            // time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A server on 127.0.0.1 answering path with body; its address is url(server, path). */
    public static HttpServer serve(String path, byte[] body) throws IOException {
        // Port 0 takes any free port, and url() reads it back. Backlog 0 leaves the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer(server, path, body);
        server.start();
        return server;
    }

    /** Has the server answer one more path with body. */
    public static void answer(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            // A fixed length of body.length is sent ahead of the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** A black PNG picture of that size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fresh TYPE_INT_RGB pixels are all zero, hence black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
