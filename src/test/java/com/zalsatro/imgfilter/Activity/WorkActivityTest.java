/*
 * Robolectric tests of the editor, WorkActivity. Before each test, openPicture writes an 8x8 PNG
 * to the cache and starts the editor with the selectedimg and selectedimgname extras. filterItem
 * opens the filter popup and returns the row for a named entry of R.array.filters. Tests click
 * such rows, then check which view shows the result, its pixels against editor.bitmap, and what
 * the save button writes into the album folder or which toast it shows.
 */
package com.zalsatro.imgfilter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatro.imgfilter.MagicSkinWhitenFilter;
import com.zalsatro.imgfilter.R;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {
    /**
     * SKIN fills the left half and SKIN2 the right half of rows 0 to 5, and BLUE fills rows 6 and
     * 7; BLUE serves as a pixel that is not skin.
     */
    private static final int SKIN = 0xffe0ac8c;
    private static final int SKIN2 = 0xffc89678;
    private static final int BLUE = 0xff0000ff;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] filters = app.getResources().getStringArray(R.array.filters);
    /**
     * Tests look for saved files here, and one test puts a plain file at this path so that the
     * save fails.
     */
    private final File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "胭脂滤镜");
    private WorkActivity editor;

    /** Opens the editor as MainActivity does, on an 8x8 picture: two skin tones over a blue strip. */
    @Before
    public void openPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                picture.setPixel(x, y, y >= 6 ? BLUE : x < 4 ? SKIN : SKIN2);
            }
        }
        File file = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, WorkActivity.class).putExtra("selectedimg", file.getPath()).putExtra("selectedimgname", "face.png");
        editor = Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
    }

    private View filterItem(String name) {
        editor.findViewById(R.id.filter_btn).performClick();
        ViewGroup recycler = (ViewGroup) editor.selectFilterPopWin.getContentView().findViewById(R.id.recycler_view);
        // Takes the rows to sit two levels under recycler_view, in the same order as the filters
        // array.
        ViewGroup items = (ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < filters.length; i++) {
            // Matching the name plus a comma keeps a name that is a prefix of another, as 美颜 is of
            // 美颜2, to its own entry.
            if (filters[i].startsWith(name + ",")) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap gpuShown() {
        return shown((ImageView) editor.imgShowView.getChildAt(0));
    }

    @Test
    public void popupListsEveryFilterAndCloses() {
        View item = filterItem("美颜");
        ViewGroup items = (ViewGroup) item.getParent();
        // There is one row per filters entry, and the first row's title is 原图.
        assertEquals(filters.length, items.getChildCount());
        assertEquals("原图", ((TextView) items.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertTrue(((ImageView) item.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        assertTrue(editor.selectFilterPopWin.isShowing());
        editor.selectFilterPopWin.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(editor.selectFilterPopWin.isShowing());

        filterItem("美颜");
        View content = editor.selectFilterPopWin.getContentView();
        // A tap 5 pixels below the top of pop_layout keeps the popup open, and a tap 5 pixels
        // above it closes the popup.
        int top = content.findViewById(R.id.pop_layout).getTop();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, top + 5, 0));
        assertTrue(editor.selectFilterPopWin.isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, top - 5, 0));
        assertFalse(editor.selectFilterPopWin.isShowing());
    }

    @Test
    public void colourMatrixFilterDrawsThroughItsMatrix() {
        // Entry 1 is taken as a colour-matrix filter: its name, then 20 numbers for a 4x5 matrix
        // in row order.
        String entry = filters[1];
        filterItem(entry.split(",")[0]).performClick();
        String[] m = entry.split(",");
        Bitmap out = gpuShown();
        for (int[] at : new int[][]{{0, 0}, {7, 0}, {0, 7}}) {
            int c = editor.bitmap.getPixel(at[0], at[1]);
            int[] in = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, c >>> 24};
            int o = out.getPixel(at[0], at[1]);
            for (int row = 0; row < 3; row++) {
                // Row r's offset is at index r*5+5 and its coefficient for column c is at r*5+c+1,
                // one past the matrix index because of the name. For green (r=1), the offset is
                // m[10] and the coefficients are m[6] to m[9].
                double v = Float.parseFloat(m[row * 5 + 5].trim());
                for (int col = 0; col < 4; col++) {
                    v += Float.parseFloat(m[row * 5 + col + 1].trim()) * in[col];
                }
                // The expected value is clamped to 0..255 and compared with the drawn pixel's red,
                // green or blue byte (shift 16, 8 or 0), allowing 1.5 for rounding.
                assertEquals(Math.max(0, Math.min(255, v)), (o >> (16 - 8 * row)) & 0xff, 1.5);
            }
        }
    }

    @Test
    public void whitenAndSketchSetTheirGpuFilterOverTheUnchangedPicture() {
        filterItem("美白").performClick();
        assertTrue(editor.imgShowView.getGPUImage().getFilter() instanceof MagicSkinWhitenFilter);
        // The shown bitmap must still equal the input pixel for pixel, so these checks only see
        // which filter object was set.
        assertTrue(gpuShown().sameAs(editor.bitmap));
        filterItem("素描").performClick();
        assertTrue(editor.imgShowView.getGPUImage().getFilter() instanceof GPUImageSketchFilter);
        assertTrue(gpuShown().sameAs(editor.bitmap));
    }

    @Test
    public void nativeBeautyChangesSkinPixels() {
        filterItem("美颜2").performClick();
        assertEquals(View.VISIBLE, editor.imgShowView.getVisibility());
        // (3,0) starts as SKIN, so a different colour there shows that the filter ran.
        assertNotEquals(SKIN, gpuShown().getPixel(3, 0));
    }

    @Test
    public void cv4jSmoothingBlendsSkinAndLeavesTheRestAndIsSaved() {
        filterItem("磨皮2").performClick();
        // This filter's result goes to imgShowImgView, not to the GPU view.
        assertEquals(View.VISIBLE, editor.imgShowImgView.getVisibility());
        Bitmap out = shown(editor.imgShowImgView);
        assertNotEquals(SKIN, out.getPixel(3, 0));
        assertEquals(BLUE, out.getPixel(3, 7));
        editor.findViewById(R.id.save_btn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(album.listFiles()[0].getPath());
        // The saved file's red byte at (3,0) may differ by up to 4 from the shown one, leaving
        // room for the saved encoding.
        assertEquals((out.getPixel(3, 0) >> 16) & 0xff, (saved.getPixel(3, 0) >> 16) & 0xff, 4);
    }

    @Test
    public void beautySmoothsInBackgroundAndSaveWaitsForIt() {
        PausedExecutorService background = new PausedExecutorService();
        // Routing AsyncTask work to a paused executor keeps the smoothing pending, so save can be
        // pressed while it runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        filterItem("美颜").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.save_btn).performClick();
        // A save while the work is pending writes nothing, not even the album folder.
        assertFalse(album.exists());

        // Runs the held background work, then idles the main looper so that results posted back
        // from the task are applied.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(SKIN, shown(editor.imgShowImgView).getPixel(3, 0));
        editor.findViewById(R.id.save_btn).performClick();
        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        // Each save makes one file, named with 14 digits and .jpg.
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()) != null);
        assertEquals(app.getString(R.string.ssucc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFailsWhenTheAlbumCannotBeWritten() throws Exception {
        // A plain file at the album path stops the folder from being created, so saving must show
        // the sfaile toast.
        album.getParentFile().mkdirs();
        assertTrue(album.createNewFile());
        filterItem("原图").performClick();
        editor.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.sfaile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeFinishesTheEditor() {
        editor.findViewById(R.id.close_btn).performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
