/*
 * Runs the app under Robolectric against a local AppServer that stands in for the app's server.
 * startServer marks external storage as mounted, grants both storage permissions and points the
 * JVM's HTTP proxy at the server, so the app's requests reach it without any change to their
 * addresses. stopServer undoes this after every test. Each test starts an activity, then uses
 * waitUntil to let the server threads and the main looper progress before it checks dialogs,
 * toasts, started intents or logged visits. A server version of 1.2 leads to an update offer, and
 * 1.1 leads to none.
 */
package com.zalsatro.imgfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.coleflowers.utils.AppUtils;
import com.coleflowers.utils.MsUnits;
import com.zalsatro.imgfilter.Activity.WelcomeActivity;

import appserver.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app's server jobs, against the stand-in server reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The Robolectric application of the running test; permissions are granted on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    private void startServer(String version, File apk) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = new AppServer(version, "修复了一些问题", apk);
        // Java's URL connections read these properties, so plain http requests go to the server
        // with absolute URIs, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        // The properties are cleared for every test so that a later test never inherits a proxy
        // that points at a stopped port; server stays null when a test never called startServer.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the main looper run, with other threads working, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s in all. Each sleep lets the server and background
        // threads run, and each idle then runs what they posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turns a timeout into a test failure instead of a silent return.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the main screen and waits for its update check to be answered. */
    private MainActivity checkVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the paused main looper's clock on by 1.1 s, so work the activity posted with a
        // delay of up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > 0);
        return main;
    }

    @Test
    public void splashLogsTheVisit() throws Exception {
        startServer("1.1", new File("none.apk"));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The visit arrives from another thread, so the test waits until exactly one has been
        // logged.
        waitUntil(() -> server.getVisits().size() == 1);
        Map<String, String> visit = server.getVisits().get(0);
        // AppServer parses these fields out of the multipart form body with FORM_FIELD.
        assertEquals("Android", visit.get("client"));
        assertEquals(MsUnits.getJFUserAgent("APP"), visit.get("agent"));
        assertEquals(app.getString(R.string.app_channel), visit.get("app_channel"));
        assertEquals(AppUtils.getDeviceMark(app), visit.get("device_id"));
    }

    @Test
    public void newerVersionOffersUpdateAndOkDownloadsAndInstalls() throws Exception {
        File apk = File.createTempFile("imgfilter", ".apk");
        apk.deleteOnExit();
        // The bytes begin with the ZIP signature; the download is later compared with them byte
        // for byte.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 42});
        startServer("1.2", apk);
        MainActivity main = checkVersion();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ctitle), shadowOf(offer).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's effects, so the progress dialog is the latest dialog by the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's file must hold exactly the bytes the server sent.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void failedDownloadClosesProgressAndTellsTheUser() throws Exception {
        // No file named missing.apk exists, so the version check still offers 1.2 but the download
        // gets a 404.
        startServer("1.2", new File("missing.apk"));
        checkVersion();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> app.getString(R.string.dfaile).equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast alone is not enough: the progress dialog must also have been closed.
        assertFalse(progress.isShowing());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        startServer("1.1", new File("none.apk"));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // No dialog or toast is expected, so there is nothing to wait for; a fixed one-second
        // pause gives the check's thread time, and the idle then runs what it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerTellsCheckFailed() throws Exception {
        startServer("1.2", new File("none.apk"));
        // The proxy properties stay set, so the check connects to a closed port and fails.
        server.stop();
        checkVersion();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.cfaile), ShadowToast.getTextOfLatestToast());
    }
}
