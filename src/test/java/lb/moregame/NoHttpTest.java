/*
 * Drives the more-game data center and the APK download service against an HTTP server on
 * 127.0.0.1. It covers parsing and caching the XML, failing on an unreachable icon address, a full
 * download with its install, a cancelled download and a resumed one. @Before serves three paths:
 * the fixed XML, /game.apk which honours a Range header, and /slow.apk which stops midway until
 * the `release` latch opens. Each Range header the server sees is logged in `ranges` for the
 * resume test to check.
 */
package lb.moregame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class NoHttpTest {
    /**
     * Two apps with cell indexes 1 and 2; the first test reads Sweet at position 0 and Cake at
     * position 1.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><moregame><apps>"
            + "<app><appID>sweet-1</appID><appName>Sweet</appName><cellIndex>1</cellIndex></app>"
            + "<app><appID>cake-1</appID><appName>Cake</appName><cellIndex>2</cellIndex></app>"
            + "</apps></moregame>";

    /**
     * All bytes are 7 except a final 9, so the byte comparisons also check that the very last byte
     * arrived.
     */
    private final byte[] apk = new byte[100000];
    /**
     * Server handler threads append while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(HelloCpp.class).setup();
        Arrays.fill(apk, (byte) 7);
        apk[apk.length - 1] = 9;
        server = Host.serve("/moregame.xml", XML.getBytes(StandardCharsets.UTF_8));
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf turns a missing header into "null", so a plain request without a
            // range would also appear in the list.
            ranges.add(String.valueOf(range));
            // Keeps only the digits of an open range: "bytes=30000-" gives 30000, and no header
            // gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            // Answers 206 for a range and 200 otherwise; the length is what is left from the
            // offset, e.g. 100000 - 30000 = 70000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, from, apk.length - from);
            }
        });
        server.createContext("/slow.apk", exchange -> {
            // Announces the whole length but writes only a fifth, flushing so the client sees
            // progress, then waits on the latch before writing the rest.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, 20000);
                out.flush();
                release.await();
                out.write(apk, 20000, apk.length - 20000);
            } catch (Exception e) {
                // the client went away
            }
        });
    }

    @After
    public void stop() {
        // Opening the latch first lets a waiting /slow.apk handler finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void moreGameXmlIsParsedCachedAndReadBackWithTheServerGone() {
        // One-element arrays let the anonymous callback hand values back, since it can only
        // capture effectively final locals.
        final LBMoreGameData[] loaded = new LBMoreGameData[1];
        final boolean[] fromCache = new boolean[1];
        LBMoreGameDataCenter center = new LBMoreGameDataCenter();
        center.addUpdateMoreGameXmlCallback(new LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback() {
            public void onStarted() {
            }

            public void onCompleted(LBMoreGameData data, boolean isFromCache) {
                loaded[0] = data;
                fromCache[0] = isFromCache;
            }

            public void onFailed(String error) {
            }
        });
        center.updateMoreGameData(Host.url(server, "/moregame.xml"), "none");
        Host.until(() -> loaded[0] != null);
        assertFalse(fromCache[0]);
        assertEquals("Sweet", loaded[0].getAppInfoList().get(0).getAppName());
        assertEquals(2, loaded[0].getAppInfoList().size());

        // With the server gone, a new data center still returns the second app, so the data is
        // read from what the first fetch stored.
        server.stop(0);
        LBMoreGameData cached = new LBMoreGameDataCenter().getCurrentMoreGameData();
        assertEquals("Cake", cached.getAppInfoList().get(1).getAppName());
    }

    @Test
    public void unreachableAddressFails() {
        final boolean[] failed = new boolean[1];
        LBMoreGameData.AppInfo app = new LBMoreGameData.AppInfo();
        // Port 1 on the loopback address, where these tests run no server, so fetching the icon
        // must end in onFailed.
        app.setIconUrl("http://127.0.0.1:1/icon.png");
        app.getIconBitmap(new LBMoreGameData.GetIconBitmapCallback() {
            public void onCompleted(LBMoreGameData.AppInfo data, Bitmap bitmap, boolean isFromCache) {
            }

            public void onFailed(LBMoreGameData.AppInfo data) {
                failed[0] = true;
            }
        });
        Host.until(() -> failed[0]);
    }

    /**
     * Creates the service, takes its binder from onBind with an empty intent, and gives it the
     * current activity before use.
     */
    private LBMoreGameApkDownloadService.DownloadBinder binder() {
        LBMoreGameApkDownloadService service = Robolectric.buildService(LBMoreGameApkDownloadService.class).create().get();
        LBMoreGameApkDownloadService.DownloadBinder binder =
                (LBMoreGameApkDownloadService.DownloadBinder) service.onBind(new Intent());
        binder.init(Utils.getActivity());
        return binder;
    }

    @Test
    public void apkDownloadCompletesIntoTheApkFolderAndIsInstalled() throws Exception {
        LBMoreGameApkDownloadService.DownloadBinder binder = binder();
        // The first status call supplies the address, package and name for the key; later calls
        // pass nulls and still find the download by its key.
        assertEquals(LBMoreGameApkDownloadService.ApkStatus.None,
                binder.getApkStatus("game", Host.url(server, "/game.apk"), "com.example.game", "game"));
        binder.startDownloadApk("game", "Game");
        Host.until(() -> binder.getApkStatus("game", null, null, null) == LBMoreGameApkDownloadService.ApkStatus.DownloadCompleted);
        // A finished download is named key + ".apk" in the apk folder, and its install intent
        // points at that file.
        File file = new File(Utils.getSDCardPath("apk"), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, binder.getDownloadPercent("game"));
        Application app = RuntimeEnvironment.getApplication();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void cancelledDownloadLeavesNoPartialFile() {
        LBMoreGameApkDownloadService.DownloadBinder binder = binder();
        binder.getApkStatus("slow", Host.url(server, "/slow.apk"), "com.example.slow", "slow");
        binder.startDownloadApk("slow", "Slow");
        File partial = new File(Utils.getSDCardPath("apk"), "slow.apk.nohttp");
        // Waits until some bytes have arrived; the server sends 20000 of the 100000, which is 20
        // percent, before pausing.
        Host.until(() -> binder.getDownloadPercent("slow") > 0);
        assertTrue(partial.exists());
        // Cancelling before the latch opens means the rest of the body is never wanted. The test
        // then waits for the ".nohttp" partial file to disappear and for the status to return to
        // None.
        binder.cancelDownloadApk("slow");
        release.countDown();
        Host.until(() -> !partial.exists());
        assertEquals(LBMoreGameApkDownloadService.ApkStatus.None, binder.getApkStatus("slow", null, null, null));
        assertFalse(new File(Utils.getSDCardPath("apk"), "slow.apk").exists());
    }

    @Test
    public void partialFileIsResumedNotRestarted() throws Exception {
        // Leaves the first 30000 bytes as a ".nohttp" partial file, so the status is
        // DownloadContinue and the download should ask only for "bytes=30000-".
        File partial = new File(Utils.getSDCardPath("apk"), "resumed.apk.nohttp");
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(apk, 0, 30000);
        }
        LBMoreGameApkDownloadService.DownloadBinder binder = binder();
        assertEquals(LBMoreGameApkDownloadService.ApkStatus.DownloadContinue,
                binder.getApkStatus("resumed", Host.url(server, "/game.apk"), "com.example.resumed", "resumed"));
        binder.startDownloadApk("resumed", "Resumed");
        Host.until(() -> binder.getApkStatus("resumed", null, null, null) == LBMoreGameApkDownloadService.ApkStatus.DownloadCompleted);
        // Exactly one request was made, and it carried the range: the remaining 70000 bytes
        // appended to the 30000 give back the whole apk.
        assertEquals(Arrays.asList("bytes=30000-"), ranges);
        assertArrayEquals(apk, Files.readAllBytes(new File(Utils.getSDCardPath("apk"), "resumed.apk").toPath()));
        assertNotNull(binder);
    }
}
