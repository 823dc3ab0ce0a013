package com.zalsatro.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Native methods implemented by the 'native-lib' native library,
 * which is packaged with this application.
 */
public class Beautiful {

    // Used to load the 'native-lib' library when the class is loaded.
    static {
        // Loading happens once in the static block, so every native method below fails if the
        // library cannot be found.
        System.loadLibrary("native-lib");
    }

    public native String stringFromJNI();
    public native static void initBeautify(ByteBuffer data);
    public native static void unInitBeautify();
    public native static void start();
    public native static void startWhiteSkin(float grade);
    public native static void startSkinSmooth(float grade);
    public native static void startLocalStatisticsSmooth(float grade);
    /**
     * The returned buffer refers to native-held pixels; pass it back to freeBitmapData when done
     * with it.
     */
    public native static ByteBuffer storeBitmapData(Bitmap bitmap);//将原始图片数据，存储到nativie
    public native static Bitmap getBitmapFromStoredBitmapData(ByteBuffer buffer);//从buffer中获得编辑后的图片数据
    public native static void freeBitmapData(ByteBuffer buffer);

}
