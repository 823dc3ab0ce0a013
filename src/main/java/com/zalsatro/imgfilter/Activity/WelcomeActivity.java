/*
 * Shows a splash screen that loads a splash ad and then opens MainActivity. onCreate sets the
 * layout, gives the status bar dark icons on a white background, and calls initMain. initMain
 * starts a background visit-log POST and then requests the ad. The ad listener alone decides when
 * to leave the screen: when the ad is dismissed or fails, it starts MainActivity and finishes this
 * one. The log request neither blocks nor gates that step.
 */
package com.zalsatro.imgfilter.Activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.coleflowers.utils.AppUtils;
import com.coleflowers.utils.MsHttp;
import com.coleflowers.utils.MsUnits;
import com.google.gson.JsonObject;
import com.zalsatro.imgfilter.AndroidApp;
import com.zalsatro.imgfilter.MainActivity;
import com.zalsatro.imgfilter.R;

public class WelcomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Runs before initMain, so the status bar is styled before the ad is requested.
        setDarkStatusIcon(true);
        initMain();
    }

    protected Handler mHandler;

    private void initMain(){
        // The log thread starts before the ad request, and its result has no effect on navigation.
        addVisitLog();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, WELCOME_DELAY_MILLIS_AD);

        initBaiduAD();
    }

    private static final int WELCOME_DELAY_MILLIS = 1000;
    private static final int WELCOME_DELAY_MILLIS_AD = 3200;
    private boolean adver = true;
    private void initBaiduAD(){
        SplashAd.setMaxVideoCacheCapacityMb(30);//视频开屏缓存的最大体积（MB）
        // The SDK draws the splash ad into this container from activity_welcome.
        RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.mainLayout);

        SplashAdListener splashAdListener = new SplashAdListener(){

            @Override
            public void onAdDismissed() {

                Log.i("RSplashActivity", "onAdDismissed");

                //切换至MainActivity

                jumpWhenCanClick();
            }

            @Override
            public void onAdFailed(String arg0) {
                Log.i("RSplashActivity", "onAdFailed");

                // A failed load also moves on, so the user is not left on the splash screen when
                // no ad is available.
                jumpWhenCanClick();
            }

            @Override
            public void onAdPresent() {
                // Presenting the ad only logs; the screen waits until onAdDismissed.
                Log.i("RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");

            }
        };

        String adPlaceId = "YOUR_AD_PLACE_ID"; // 广告位ID
        // Constructing the SplashAd starts the request; all later progress arrives through
        // splashAdListener.
        new SplashAd(this, adsParent, splashAdListener, adPlaceId,true);
    }
    /**
     * Finishing after the start call removes the splash from the back stack, so pressing back in
     * MainActivity does not return here.
     */
    private void jumpWhenCanClick() {
        goMain();
        finish();
    }

    private void addVisitLog(){
        // The request runs on its own thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The form sends four fields: client, agent, app_channel and device_id.
                MsHttp.HttpArgs ha = new MsHttp.HttpArgs();
                ha.put("client","Android");
                String agent = MsUnits.getJFUserAgent("APP");
                ha.put("agent",agent);
                String app_channel = WelcomeActivity.this.getResources().getString(R.string.app_channel);
                ha.put("app_channel",app_channel);
                String device_id = AppUtils.getDeviceMark(AndroidApp.getIns().getApplicationContext());
                ha.put("device_id",device_id);

                String apiurl = "http://api.visitlog.example/index.php?s=/Api/Imagefilter/visitlog";
                // A null response is ignored, and a non-null one is only logged.
                JsonObject res = MsHttp.postData(ha,apiurl,null);
                if(res != null){
                    Log.i("==0==",res.toString());
                }
            }
        }).start();
    }
    private void goMain(){
        MainActivity.start(this);
    }

    /**
     * 设置状态栏图标为深色或浅色（Android 6.0+），并将状态栏设为白色。
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public void setDarkStatusIcon(boolean dark) {
        // The light-status-bar flag needs API 23, so older devices keep their default status bar
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                // The current flags are read and only the light-status bit is toggled, which keeps
                // any other system UI flags.
                int vis = decorView.getSystemUiVisibility();
                if(dark){
                    // The light status bar flag darkens the icons so they stay visible on the white bar.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }else{
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
            // The bar turns white whatever the value of dark.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
        }
    }
}
