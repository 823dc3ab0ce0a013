/*
 * Keeps the one Application instance in a static field, set in onCreate, so other classes can
 * reach it through getIns. At startup it registers the WeChat API and reads the saved language
 * choice.
 */
package com.zalsatro.imgfilter;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

public class AndroidApp extends Application {

    private IWXAPI     api = null ;

    /**
     * Returns null until onCreate has run, because app is assigned only there.
     */
    public static AndroidApp getIns(){
        return app ;
    }

    static AndroidApp app = null ;


    private Locale locale = null ;

    @Override
    public void onCreate() {

        super.onCreate();
        app = this ;

        //  初始化：注册微信
        regWx() ;

        //  广告服务
        initAd() ;

        //设置当前默认语言的
        settingLanguage();
    }


    /********************************************************
     * 读取当前软件的语言设置
     */
    public void settingLanguage(){

        // Reads yz_lan_setting from the private language_choice preferences and falls back to zh
        // when the key is absent.
        String defaultSetting = AndroidApp.getIns().getSharedPreferences("language_choice", Context.MODE_PRIVATE).getString(
                "yz_lan_setting"
                ,
                "zh"
        ) ;

        Configuration config = AndroidApp.getIns()
                .getBaseContext()
                .getResources()
                .getConfiguration() ;

    }


    private void initAd() {

    }

    public IWXAPI getApi() {
        return api;
    }

    // 微信注册
    private void regWx() {

        // Creates the WeChat API handle and then registers the app id. getApi returns null if it
        // is called before onCreate reaches this point.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

    }



}
