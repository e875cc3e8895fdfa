/*
 * Sets up a more-game environment for the tests. Before the activity starts, a package is
 * registered as installed, and then the installer's cached list is refreshed. A local server
 * serves three icons of different sizes, a dummy APK and a more-game XML document. The document
 * has four apps (one already installed, one with a store link, one with a direct APK link and one
 * for this game), plus one banner, two shortcuts and two notifications. update requests that XML
 * through the data center, blocks until the completion callback has delivered the parsed data, and
 * returns it.
 */
package lb.moregame;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.hellocpp.HelloCpp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import testing.Host;

/** HelloCpp started with one game installed, and the more-game data served on 127.0.0.1. */
class MoreGameFixture {
    /**
     * Registered as installed before the activity is built; its app, shortcut and notification all
     * refer to it.
     */
    static final String INSTALLED = "com.example.installed";
    final HttpServer server;
    final ActivityController<HelloCpp> controller;
    /**
     * Fifty thousand zero bytes, served as the APK download.
     */
    final byte[] apk = new byte[50000];

    MoreGameFixture() throws IOException {
        PackageInfo installed = new PackageInfo();
        installed.packageName = INSTALLED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        controller = Robolectric.buildActivity(HelloCpp.class).setup();
        // as at a process start (an earlier test in this process may have looked before)
        LBMoreGameApkInstaller.refreshPackageList(controller.get());

        // Icons of widths 4, 6 and 8 let tests tell them apart by bitmap width.
        server = Host.serve("/icon1.png", Host.png(4, 2));
        Host.answer(server, "/icon2.png", Host.png(6, 3));
        Host.answer(server, "/icon3.png", Host.png(8, 4));
        Host.answer(server, "/game.apk", apk);
        // An empty path gives the server's base address, to which each entry appends its own path.
        String base = Host.url(server, "");
        // Only apk-3 has urlIsApk set and points at the served APK. thisapp-1 uses cell 0 and has
        // the id that matches the appId passed in update.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><moregame><apps>"
                + app("installed-1", "Installed Game", 1, base + "/icon1.png", "market://details?id=" + INSTALLED, INSTALLED, false)
                + app("cake-2", "Cake Shop", 2, base + "/icon2.png", "market://details?id=com.example.cake", "com.example.cake", false)
                + app("apk-3", "Apk Game", 3, base + "/icon3.png", base + "/game.apk", "com.example.apk", true)
                + app("thisapp-1", "This Game", 0, base + "/icon1.png", "market://details?id=this", "com.example.this", false)
                + "</apps><banners><banner><appID>cake-2</appID><bannerUrl>" + base + "/icon2.png</bannerUrl>"
                + "<appUrl>market://details?id=com.example.cake</appUrl></banner></banners><shortcuts>"
                + "<shortcut><appID>cake</appID><appName>Cake Shop</appName><iconUrl>" + base + "/icon2.png</iconUrl>"
                + "<appUrl>market://details?id=com.example.cake</appUrl><launchUrl>com.example.cake|Main</launchUrl></shortcut>"
                + "<shortcut><appID>installed</appID><appName>Installed Game</appName><iconUrl>" + base + "/icon1.png</iconUrl>"
                + "<appUrl>market://details?id=" + INSTALLED + "</appUrl><launchUrl>" + INSTALLED + "|Main</launchUrl></shortcut>"
                + "</shortcuts><notifications>"
                + "<notification><title>Try Installed</title><content>Old</content><appUrl>market://x</appUrl><appID>installed-1</appID></notification>"
                + "<notification><title>Try Cake</title><content>New</content><appUrl>market://y</appUrl><appID>cake-2</appID></notification>"
                + "</notifications></moregame>";
        Host.answer(server, "/moregame.xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The update as WJUtils.updateMoreGameData makes it, with this server's address. */
    LBMoreGameData update() {
        // The one-element array lets the anonymous callback store its result where the polling
        // below can see it.
        final LBMoreGameData[] loaded = new LBMoreGameData[1];
        LBMoreGameDataCenter.getInstance().addUpdateMoreGameXmlCallback(new LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback() {
            public void onStarted() {
            }

            public void onCompleted(LBMoreGameData data, boolean isFromCache) {
                loaded[0] = data;
            }

            public void onFailed(String error) {
            }
        });
        // "thisapp" is passed as this game's app id, as WJUtils.updateMoreGameData passes its
        // appId.
        LBMoreGameDataCenter.getInstance().updateMoreGameData(Host.url(server, "/moregame.xml"), "thisapp");
        Host.until(() -> loaded[0] != null);
        return loaded[0];
    }

    /**
     * Builds one app entry with icon version 1 and launchUrl "pkg|pkg.Main"; urlIsApk is 1 only
     * when apk is true.
     */
    private static String app(String id, String name, int cell, String icon, String url, String pkg, boolean apk) {
        return "<app><appID>" + id + "</appID><appName>" + name + "</appName><appDescription>About " + name
                + "</appDescription><cellIndex>" + cell + "</cellIndex><iconUrl>" + icon + "</iconUrl><iconVersion>1</iconVersion>"
                + "<appUrl>" + url + "</appUrl><launchUrl>" + pkg + "|" + pkg + ".Main</launchUrl><urlIsApk>" + (apk ? 1 : 0)
                + "</urlIsApk></app>";
    }

}
