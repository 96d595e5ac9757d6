/*
 * Tests the About screen and the update check against a local HTTP server whose address reaches
 * the app through a system property. The server answers update.xml from the xml field and serves
 * two dummy APKs of different sizes, so a downloaded file's length shows which address was used.
 * Each reply waits on the hold latch, which lets a test see the checking or downloading dialog
 * before the answer arrives. Volley and the download run off the main thread, so the helpers poll
 * with await while settling the host. download drives the update dialog through the progress
 * dialog to the install intent and returns the saved file.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.AnyvProgressDialog;
import com.ralberex.edu.view.UpdateDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * About (version, privacy page, update check) and the main screen's check every three days,
 * against an update server on this machine (system property anyv.update.uri).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
    /**
     * One day in milliseconds, used to backdate the saved time of the last check.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final AppHost host = new AppHost();
    /**
     * Counts update.xml requests only after the reply has been sent, so a test can wait for the
     * server to finish.
     */
    private final AtomicInteger served = new AtomicInteger();
    private volatile String xml;
    /**
     * A latch with count 0 lets replies go out at once. Tests swap in a latch of 1 to hold the
     * reply until they count it down.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    private HttpServer server;
    private String base;
    private MainActivity main;

    @Before
    public void serveAndLogIn() throws IOException {
        // Port 0 binds any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/update.xml", ex -> {
            // A null xml is served as 404, which the app reports as a failed check.
            reply(ex, xml == null ? null : xml.getBytes(StandardCharsets.UTF_8));
            served.incrementAndGet();
        });
        // The bodies are 3000 and 7000 zero bytes; only their lengths matter.
        server.createContext("/a.apk", ex -> reply(ex, new byte[3000]));
        server.createContext("/b.apk", ex -> reply(ex, new byte[7000]));
        server.start();
        // Set before login so that the check the main screen may run also uses this server.
        System.setProperty("anyv.update.uri", base + "/update.xml");
        AppHost.reset();
        main = host.logIn("teacher", "123456");
    }

    @After
    public void stopServing() {
        System.clearProperty("anyv.update.uri");
        server.stop(0);
    }

    /** Answers once the test lets it (hold), so the test sees the screen while it waits. */
    private void reply(HttpExchange ex, byte[] body) throws IOException {
        try {
            hold.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // A length of -1 sends headers with no body, for the 404 case.
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /**
     * The installed version counts as code 1: product(1) gives "already newest", and codes from 2
     * upward offer an update.
     */
    private String product(int verCode, String... files) {
        StringBuilder out = new StringBuilder("<Root><Product><name>AnyvEdu</name><verName>1.1.0</verName>"
                + "<verCode>" + verCode + "</verCode><remarks>修复播放问题</remarks>");
        for (String file : files) {
            out.append("<download>").append(base).append(file).append("</download>");
        }
        return out.append("<savePath>target/update</savePath><saveName>edu.apk</saveName></Product></Root>").toString();
    }

    /** Volley and the download run on their own threads: waits a bounded time for what they post. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, settling the host after each sleep so posted
        // results are handled.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Activity openAbout() {
        main.findViewById(R.id.me).performClick();
        host.settle();
        main.findViewById(R.id.about).performClick();
        return host.settle();
    }

    private void checkOn(Activity about) throws InterruptedException {
        about.findViewById(R.id.update).performClick();
        host.settle();
        // The check is done once its progress dialog is no longer the current dialog.
        await(() -> !(AppHost.dialog() instanceof AnyvProgressDialog));
    }

    private File download(String file) throws InterruptedException {
        // The download is held until the progress dialog has been checked.
        hold = new CountDownLatch(1);
        AppHost.dialog().findViewById(R.id.left).performClick();
        host.settle();
        if (file != null) {
            AlertDialog choice = (AlertDialog) AppHost.dialog();
            assertTrue(host.texts().containsAll(Arrays.asList("选择下载地址", base + "/a.apk", base + "/b.apk")));
            // With several addresses a choice dialog lists them, and the item index follows the
            // order a.apk, b.apk.
            shadowOf(choice).clickOnItem(Arrays.asList("/a.apk", "/b.apk").indexOf(file));
            host.settle();
        }
        ProgressDialog progress = (ProgressDialog) AppHost.dialog();
        assertTrue(host.texts().contains("正在下载更新"));
        hold.countDown();
        // Finished means the install intent was captured and the progress dialog closed at full
        // progress.
        await(() -> !host.systemIntents.isEmpty() && !progress.isShowing());
        assertEquals(progress.getMax(), progress.getProgress());
        Intent install = host.systemIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path is the saved file, and callers compare its length with the size
        // served.
        return new File(install.getData().getPath());
    }

    @Test
    public void aboutShowsTheVersionThePrivacyPageAndInstallsANewerVersion() throws Exception {
        Activity about = openAbout();
        assertTrue(host.texts().contains("当前版本：1.0.0"));
        host.screenshot("target/about.png");

        about.findViewById(R.id.private_info).performClick();
        Activity privacy = host.settle();
        WebView page = (WebView) privacy.findViewById(R.id.privacy_webView);
        View loader = privacy.findViewById(R.id.privacy_progress);
        assertEquals("http://www.edu-portal.example/about.php?cid=170", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The page arrives.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, loader.getVisibility());
        privacy.findViewById(R.id.back).performClick();
        assertSame(about, host.settle());

        // A single address skips the choice dialog, so the 7000-byte b.apk is what gets
        // downloaded.
        xml = product(2, "/b.apk");
        hold = new CountDownLatch(1);
        about.findViewById(R.id.update).performClick();
        host.settle();
        assertTrue(host.texts().contains("正在检查更新…"));
        host.screenshot("target/about-checking.png");
        hold.countDown();
        await(() -> AppHost.dialog() instanceof UpdateDialog);
        assertTrue(host.texts().containsAll(Arrays.asList("发现新版本", "版本：AnyvEdu1.1.0", "修复播放问题")));
        host.screenshot("target/about-update.png");
        assertEquals(7000, download(null).length());
    }

    @Test
    public void aFailedCheckAndTheSameVersionShowTheirToast() throws Exception {
        Activity about = openAbout();
        // A 404 shows the failed toast; then version code 1 shows the newest-version toast and
        // leaves no dialog.
        xml = null;
        checkOn(about);
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
        xml = product(1, "/a.apk");
        checkOn(about);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.dialog());
    }

    @Test
    public void severalAddressesAskWhichOneToDownload() throws Exception {
        Activity about = openAbout();
        xml = product(2, "/a.apk", "/b.apk");
        checkOn(about);
        assertEquals(7000, download("/b.apk").length());
    }

    /** Mended: after "update now", or back on the dialog, the next check showed the earlier check's version again. */
    @Test
    public void aCheckAfterADownloadOrABackShowsTheVersionItFound() throws Exception {
        Activity about = openAbout();
        xml = product(2, "/a.apk");
        checkOn(about);
        download(null);
        // Each new check gets a different version name, so a dialog that still showed the earlier
        // result would fail the text check.
        xml = product(3, "/a.apk").replace("1.1.0", "1.2.0");
        checkOn(about);
        assertTrue(host.texts().contains("版本：AnyvEdu1.2.0"));
        AppHost.dialog().onBackPressed();
        xml = product(4, "/a.apk").replace("1.1.0", "1.3.0");
        checkOn(about);
        assertTrue(host.texts().contains("版本：AnyvEdu1.3.0"));
    }

    @Test
    public void cancellingTheCheckDropsItsResult() throws Exception {
        Activity about = openAbout();
        xml = product(2, "/a.apk");
        hold = new CountDownLatch(1);
        about.findViewById(R.id.update).performClick();
        host.settle();
        // Back on the checking dialog cancels it before the server is allowed to answer.
        AppHost.dialog().onBackPressed();
        host.settle();
        hold.countDown();
        await(() -> served.get() == 1);
        // The extra 300 ms gives the late answer time to be posted; it must show neither a dialog
        // nor a toast.
        Thread.sleep(300);
        host.settle();
        assertNull(AppHost.dialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainScreenChecksOnceThreeDaysHavePassed() throws Exception {
        xml = product(2, "/a.apk");
        main.findViewById(R.id.me).performClick();
        host.settle();
        // A last check 2 days ago does not trigger one on resume, while 3 days ago does. Exactly
        // one request is served, and the saved time is moved to now.
        for (long days : new long[] {2, 3}) {
            PreferenceUtil.saveLastUpdateTime(System.currentTimeMillis() - days * DAY);
            // Coming back to the main screen resumes it.
            main.findViewById(R.id.my_collect).performClick();
            host.settle();
            host.back();
        }
        await(() -> AppHost.dialog() instanceof UpdateDialog);
        assertEquals(1, served.get());
        assertTrue(System.currentTimeMillis() - PreferenceUtil.getLastUpdateTime() < DAY);
        host.screenshot("target/main-update.png");
    }
}
