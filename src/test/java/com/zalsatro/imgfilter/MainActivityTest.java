/*
 * Robolectric tests of MainActivity: the picture gallery, the side drawer, WeChat sharing, the
 * back key and the ad banner. openGallery answers MediaStore queries from a ContentProvider
 * registered under its authority, starts the activity and checks that it asks for storage. It then
 * grants storage and calls the result callback. Cells arrive from a paging thread that posts to
 * the main handler, so tests wait with waitForCells and use assertPagingStops to see that the
 * posting has ended.
 */
package com.zalsatro.imgfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalsatro.imgfilter.Activity.AboutActivity;
import com.zalsatro.imgfilter.Activity.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** MediaStore holds 150 pictures, a GIF and one without height; the gallery opens once storage is granted. */
    private ActivityController<MainActivity> openGallery() throws Exception {
        // One real 8x8 JPEG backs every row so that each thumbnail decodes.
        File jpg = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Whatever the uri, projection, selection or order, every query returns the same 152
            // rows.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor pictures = new MatrixCursor(new String[]{"_id", "_display_name", "_size", "mime_type", "height", "width", "_data"});
                for (int i = 0; i < 150; i++) {
                    pictures.addRow(new Object[]{i, "p" + i + ".jpg", 10, "image/jpeg", 8, 8, jpg.getPath()});
                }
                // The GIF row and the row with a null height are extra rows; the tests expect 150
                // cells, so neither becomes a cell.
                pictures.addRow(new Object[]{150, "anim.gif", 10, "image/gif", 8, 8, jpg.getPath()});
                pictures.addRow(new Object[]{151, "nosize.jpg", 10, "image/jpeg", null, 8, jpg.getPath()});
                return pictures;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ActivityController<MainActivity> gallery = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = gallery.get();
        // The activity must ask for write, then read, storage in one request.
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Grants both permissions and calls the callback directly with request code 7 and both
        // results granted.
        main.onRequestPermissionsResult(7, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return gallery;
    }

    /** The paging thread has stopped once no more page messages reach the main looper. */
    private static void assertPagingStops(MainActivity main) throws InterruptedException {
        // The first sleep lets the paging thread post, idle delivers what it posted, and the
        // second sleep gives a thread still running time to post again, which hasMessages then
        // catches.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(700);
        assertFalse(main.handler.hasMessages(1200));
    }

    private static void waitForCells(GridView grid, int count) throws InterruptedException {
        UpdateTest.waitUntil(() -> grid.getCount() >= count);
        // Waits for at least count cells, then demands exactly count, so a page that overshoots
        // fails.
        assertEquals(count, grid.getCount());
    }

    @Test
    public void galleryListsPicturesNewestFirstPageByPageUntilClosed() throws Exception {
        ActivityController<MainActivity> gallery = openGallery();
        GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
        // The first page holds exactly 100 cells, and the rest arrive later, up to 150.
        waitForCells(grid, 100);
        View first = grid.getAdapter().getView(0, null, grid);
        // p149.jpg, the last of the provider's rows, comes first.
        assertEquals("p149.jpg", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertTrue(((ImageView) first.findViewById(R.id.img)).getDrawable() != null);
        waitForCells(grid, 150);
        gallery.destroy();
        // Destroying the gallery must stop the paging thread.
        assertPagingStops(gallery.get());
    }

    @Test
    public void tapOnPictureOpensEditorAndPagingResumesOnReturn() throws Exception {
        ActivityController<MainActivity> gallery = openGallery();
        MainActivity main = gallery.get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        waitForCells(grid, 100);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent work = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("p148.jpg", work.getStringExtra("selectedimgname"));
        WorkActivity editor = Robolectric.buildActivity(WorkActivity.class, work).setup().get();
        ViewGroup shown = (ViewGroup) editor.findViewById(R.id.imgShowView);
        assertTrue(((ImageView) shown.getChildAt(0)).getDrawable() != null);
        // Opening the editor stops paging; after pause, stop, restart and resume, the grid must
        // again hold exactly 100 cells.
        assertPagingStops(main);
        gallery.pause().stop().restart().resume();
        waitForCells(grid, 100);
    }

    @Test
    public void drawerOpensAboutAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup nav = (ViewGroup) main.findViewById(R.id.nav_view);
        // The drawer is hidden until goMore is tapped; its child 1 opens About and hides the
        // drawer again.
        assertEquals(View.GONE, nav.getVisibility());
        main.findViewById(R.id.goMore).performClick();
        assertEquals(View.VISIBLE, nav.getVisibility());
        nav.getChildAt(1).performClick();

        assertEquals(View.GONE, nav.getVisibility());
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) page.findViewById(R.id.about_name)).getText().toString());
        // A v followed by the build version name, as AboutActivity shows it.
        assertEquals("v1.1", ((TextView) page.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void shareToWeChatNeedsWeChatThenSendsThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup nav = (ViewGroup) main.findViewById(R.id.nav_view);
        // With no com.tencent.mm package installed, child 2 only shows the wx_notinstall toast.
        nav.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.wx_notinstall), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // With the package installed, child 3 starts an intent into it.
        nav.getChildAt(3).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the request from the intent extras to check the timeline scene and the title.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("【胭脂滤镜】" + app.getString(R.string.wx_share), req.message.title);
    }

    @Test
    public void backTwiceToLeaveButFirstPressCountsAgainAfterTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows cback and sets isExit; after 2000 ms on the looper clock
        // isExit is false again, so a later press counts as the first.
        assertEquals(app.getString(R.string.cback), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isExit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(main.isExit);
    }

    @Test
    public void bannerSitsAtBottomSizedFromShortSide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout box = (RelativeLayout) main.findViewById(R.id.baidADBannerBox);
        assertTrue(box.getChildAt(0) instanceof AdView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) box.getChildAt(0).getLayoutParams();
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // The width is the shorter screen side and the height is 3/20 of it: a 480-pixel side
        // gives a 72-pixel banner.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        assertEquals(width, lp.width);
        assertEquals(width * 3 / 20, lp.height);
        // The banner is pinned to the bottom of its box.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }
}
