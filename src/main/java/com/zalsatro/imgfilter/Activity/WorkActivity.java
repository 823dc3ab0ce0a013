/*
 * Shows a picked image, applies a chosen filter to it, and saves the result to the pictures album.
 * onCreate decodes the file path passed by startWithImg into bitmap and shows it in both an
 * ImageView and a GPUImageView. The filter popup reports a comma-separated string that syncFilter
 * parses: the first field names the filter, and for most filters the rest are 20 color-matrix
 * values. Some filters end up in the GPUImageView and others in the ImageView, and selectedFilter
 * records the choice so saveImgToAlbum reads the right view. bitmap is never replaced, so each
 * filter starts from the original instead of stacking.
 */
package com.zalsatro.imgfilter.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cv4j.core.filters.face.BeautySkinFilter;
import com.cv4j.rxjava.RxImageData;
import com.zalsatro.entity.FilterImageData;
import com.zalsatro.imgfilter.MagicSkinWhitenFilter;
import com.zalsatro.imgfilter.R;
import com.zalsatro.utils.Beautiful;
import com.zalsatro.widget.TakeFilterPopWin;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class WorkActivity extends Activity implements TakeFilterPopWin.OnFilterClickListener {
    /**
     * Shows the GPU-filtered and color-matrix results; syncFilter makes only one of the two views
     * visible at a time.
     */
    GPUImageView imgShowView;
    ImageView imgShowImgView;
    /**
     * Holds the "path" and "name" intent extras, either of which may be null.
     */
    Map<String,Object> selectedImg;
    RecyclerView filterListView;
    TakeFilterPopWin selectFilterPopWin;
    private SVProgressHUD mSVProgressHUD;
    /**
     * "n" means no filter has been picked yet. Only "美颜" and "磨皮2" change what saveImgToAlbum writes.
     */
    private String selectedFilter = "n";
    /**
     * Each "美颜" run stores, processes and uninitialises this shared instance inside one background
     * task.
     */
    private final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();
    /**
     * Result of the latest "美颜" run; it is written on a background thread and stays null until the
     * first run finishes.
     */
    private Bitmap processed;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("===","---");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work);

        imgShowView = (GPUImageView) findViewById(R.id.imgShowView);
        imgShowImgView = (ImageView) findViewById(R.id.imgShowImgView);
        imgShowView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        selectedImg = new HashMap<String,Object>();
        mSVProgressHUD = new SVProgressHUD(this);

        Intent inData = getIntent();
        if(inData != null){
            // Without the extra, path is null, nothing is decoded, and bitmap stays null, so
            // syncFilter does nothing.
            String path = inData.getStringExtra("selectedimg");
            String imgName = inData.getStringExtra("selectedimgname");
            selectedImg.put("path",path);
            selectedImg.put("name",imgName);
            if(path != null && !path.isEmpty()){
                // The try-with-resources closes the stream even when decoding throws.
                try(FileInputStream fis = new FileInputStream(path)){
                    bitmap = BitmapFactory.decodeStream(fis);
                    imgShowImgView.setImageBitmap(bitmap);
                    imgShowView.setImage(bitmap);
                }catch (IOException ffe){
                    Toast.makeText(this, getString(R.string.ofaile), Toast.LENGTH_SHORT).show();
                }
            }
            Log.e("===",path);
        }
    }

    @Override
    public void onFilterClick(FilterImageData filter) {
        syncFilter(filter.getDatas());
    }

    /**
     * The unfiltered decoded image that every filter reads from.
     */
    Bitmap bitmap;
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissing the popup with the activity avoids a leaked-window error.
        if(selectFilterPopWin != null) {
            selectFilterPopWin.dismiss();
        }
    }
    private void syncFilter(String filterParams){
        if(bitmap != null){
            ImageView imgView = (ImageView) findViewById(R.id.imgShowImgView);
            // Defaults to the GPU view; the "磨皮2" and "美颜" branches switch back to the ImageView.
            imgView.setVisibility(View.GONE);
            imgShowView.setVisibility(View.VISIBLE);
            float mColorMatrix[] = new float[20];
            String filters = filterParams;
            String parArr[] = filters.split(",");

            // Recorded before branching so saveImgToAlbum knows which view holds the result.
            selectedFilter = parArr[0];
            // "美白" and "素描" swap in an identity matrix, so the color pass keeps the colors and the
            // GPU filter alone produces the effect.
            if(parArr[0].equals("美白")){
                filters = "原图,1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0";
                parArr = filters.split(",");
                imgShowView.setFilter(new MagicSkinWhitenFilter());
            }else if(parArr[0].equals("素描")){
                filters = "原图,1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0";
                parArr = filters.split(",");
                imgShowView.setFilter(new GPUImageSketchFilter());
            }else if(parArr[0].equals("美颜2")){
                // Runs synchronously on the UI thread and returns before the color pass, so the
                // GPU filter set last stays applied to this image.
                ByteBuffer _bitmap_handler = Beautiful.storeBitmapData(bitmap);
                Beautiful.initBeautify(_bitmap_handler);
                Beautiful.start();
                Bitmap bmp = Beautiful.getBitmapFromStoredBitmapData(_bitmap_handler);
                imgShowView.setImage(bmp);
                return;
            }else if(parArr[0].equals("磨皮2")){
                // The ImageView shows the original until data.into replaces it with the
                // BeautySkinFilter result.
                imgShowView.setVisibility(View.GONE);
                ImageView imgV2 = (ImageView) findViewById(R.id.imgShowImgView);
                imgV2.setVisibility(View.VISIBLE);
                imgV2.setImageBitmap(bitmap);
                RxImageData data = RxImageData.bitmap(bitmap).addFilter(new BeautySkinFilter());
                data.into(imgV2);
                return;
            }else if(parArr[0].equals("美颜")){
                imgShowView.setVisibility(View.GONE);
                ImageView imgV2 = (ImageView) findViewById(R.id.imgShowImgView);
                imgV2.setVisibility(View.VISIBLE);
                imgV2.setImageBitmap(bitmap);

                // The dialog is indeterminate and not cancelable, so it blocks input until
                // onPostExecute dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(WorkActivity.this,getString(R.string.swait),getString(R.string.shanding), true, false);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The order matters: store the bitmap, init, run the passes, take the
                        // result with getBitmapAndFree, then uninit.
                        amniXSkinSmooth.storeBitmap(bitmap, false);
                        amniXSkinSmooth.initSdk();
                        amniXSkinSmooth.startFullBeauty(888, 0);
                        amniXSkinSmooth.startSkinSmoothness(888);
                        amniXSkinSmooth.startSkinWhiteness(0);
                        processed = amniXSkinSmooth.getBitmapAndFree();
                        amniXSkinSmooth.unInitSdk();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the UI thread, so the view can be updated here.
                        super.onPostExecute(aVoid);
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if(processed != null) {
                            ImageView imgV3 = (ImageView) findViewById(R.id.imgShowImgView);
                            imgV3.setImageBitmap(processed);
                        }
                    }
                }.execute();
                return;
            }else{
                // A plain GPUImageFilter passes pixels through, so only the color matrix shows.
                imgShowView.setFilter(new GPUImageFilter());
            }
            // Field i goes to slot i-1, so the usual 21 fields fill all 20 slots and
            // Float.parseFloat tolerates the spaces, as in " 0". Fewer fields leave zeros, more
            // than 21 throw ArrayIndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException.
            for(int i=0;i<parArr.length;i++){
                if(i == 0) continue;
                mColorMatrix[i-1] = Float.parseFloat(parArr[i]);
            }

            //		      创建一个相同尺寸的可变的位图区,用于绘制调色后的图片
            Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            ColorMatrix cMatrix = new ColorMatrix();
            // The 20 values form a 4×5 row-major matrix, so R' = m0·R + m1·G + m2·B + m3·A + m4.
            // With 1,0,0,0,0 in the first row, R' = R.
            cMatrix.set(mColorMatrix);

            Canvas canvas = new Canvas(bmp);       //  新建画布
            Paint paint = new Paint();            //新建颜料
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
            // The original is drawn through the color filter into bmp, and the GPUImageView then
            // applies its GPU filter on top.
            canvas.drawBitmap(bitmap, 0, 0, paint);//bitmap为原始图片
            imgShowView.setImage(bmp);
        }
    }
    private void saveImgToAlbum(){
        // By default the save uses the GPU view's image with its current filter.
        GPUImage tmp = imgShowView.getGPUImage();
        // The "美颜" and "磨皮2" results live only in an ImageView, so a new GPUImage is built from
        // them. Saving "美颜" is skipped if the background task has not finished.
        if(selectedFilter.equals("美颜")){
            if(processed == null) return;
            tmp = new GPUImage(this);
            tmp.setImage(processed);
        }else if(selectedFilter.equals("磨皮2")){
            tmp = new GPUImage(this);
            // Saves whatever bitmap the ImageView holds at that moment.
            tmp.setImage(((BitmapDrawable) imgShowImgView.getDrawable()).getBitmap());
        }
        String imgName = "ImageWithFilter.jpg";
        if(selectedImg != null){
            // selectedImg is set in onCreate and never null here, so the name is always a .jpg
            // named by a yyyyMMddHHmmss timestamp. Two saves in the same second share a name.
            imgName = nowTimeStr()+".jpg";
        }
        // Saves into the "胭脂滤镜" album; a null Uri means the save failed.
        tmp.saveToPictures("胭脂滤镜", imgName , new GPUImage.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                if(uri != null){
                    mSVProgressHUD.showSuccessWithStatus(getString(R.string.ssucc), SVProgressHUD.SVProgressHUDMaskType.DiandianFilter);
                }else{
                    mSVProgressHUD.showInfoWithStatus(getString(R.string.sfaile), SVProgressHUD.SVProgressHUDMaskType.None);
                }
            }
        });
    }
    private String nowTimeStr(){
        // Produces 14 digits, so the names sort by save time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        //获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        //格式化时间
        return formatter.format(curDate);
    }
    /**
     * Each call builds a new popup and replaces the field, so onDestroy dismisses only the latest
     * one.
     */
    public void showFilterForm() {
        //选择滤镜
        selectFilterPopWin = new TakeFilterPopWin(this, onClickListener);
        selectFilterPopWin.setOnFilterClickListener(this);
        //showAtLocation()用于设定菜单的显示位置.
        int bottom = 0;
        // 控制pop显示的状态
        selectFilterPopWin.showAtLocation((View) findViewById(R.id.work_view),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);
        // 设置窗口透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha is set to 1f both here and on dismiss, so the window stays fully opaque.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        selectFilterPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Passes the extras that onCreate reads, and overridePendingTransition(0, 0) turns off the
     * transition animation.
     */
    public static void startWithImg(Activity activity, String imgPath, String imgName) {
        Intent intent = new Intent(activity, WorkActivity.class);
        intent.putExtra("selectedimg", imgPath);
        intent.putExtra("selectedimgname", imgName);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    /**
     * Routes by view id; any other id is ignored.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.close_btn) {
            finish();
        }else if(v.getId() == R.id.filter_btn) {
            showFilterForm();
        }else if(v.getId() == R.id.save_btn) {
            saveImgToAlbum();
        }
    }
}
