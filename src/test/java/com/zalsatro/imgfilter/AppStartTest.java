/*
 * Runs the app from its launcher entry to the main screen against an AppServer.
 * splashLeadsToMainScreen starts the server with an offered version, a message and a temporary
 * file, and points the JVM's HTTP proxy at the server's port so the app's http requests reach it.
 * In finally, it clears the proxy and stops the server whether or not startApp passed. startApp
 * resolves the launcher activity, drives the splash, follows its next intent into MainActivity,
 * checks one screen text and prints what the update dialog shows.
 */
package com.zalsatro.imgfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with the stand-in app server up: the manifest's launcher activity, the splash,
 * then the main screen, which it prints with the update dialog the server's newer version brings.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashLeadsToMainScreen() throws Exception {
        File apk = File.createTempFile("imgfilter", ".apk");
        apk.deleteOnExit();
        AppServer server = new AppServer("1.2", "新增滤镜，修复了一些问题", apk);
        // System properties are JVM-wide, so leaving them set would route later tests' HTTP
        // through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            startApp();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    private void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage read and write before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The class to start comes from the manifest's MAIN and LAUNCHER entry, not from a fixed
        // name.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                launch).setup().get();
        System.out.println("Started " + launcher.activityInfo.name);
        // Runs what the splash posted to the main looper; afterwards the splash must be finishing
        // and must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        System.out.println("Main screen texts: " + texts);
        System.out.println("Pictures in the grid: " + grid.getAdapter().getCount());
        // The screen must show the text returned by the native stringFromJNI.
        assertTrue(texts.contains(new com.zalsatro.utils.Beautiful().stringFromJNI()));

        // Moves the looper clock on by 1.1 seconds, then waits with UpdateTest.waitUntil until an
        // alert dialog exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        UpdateTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden or gone views are skipped along with all their children; non-empty texts of any
        // TextView, buttons included, are gathered depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
