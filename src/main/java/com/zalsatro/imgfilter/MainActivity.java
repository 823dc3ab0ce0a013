/*
 * Shows the device's image library in a grid and adds a drawer with an about page and WeChat
 * sharing. One Handler, switched on msg.what, carries all cross-thread work: paging ticks,
 * update-check results, download errors and the back-press timeout. Once storage permission is
 * granted, initLibraryImgs builds dataList from MediaStore and starts MyThread, which posts a tick
 * every 600 ms. Each tick copies the next 100 entries into dataItemList, the list ImgAdapter
 * displays. A delayed CLIENT_UPDATE_VER message runs localCheckVersion, and a newer server version
 * leads to showUpdataDialog, then downLoadApk, then installApk.
 */
package com.zalsatro.imgfilter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.coleflowers.utils.AppUtils;
import com.coleflowers.utils.MsHttp;
import com.coleflowers.utils.MsNet;
import com.coleflowers.utils.MsUnits;
import com.coleflowers.utils.WXUtil;
import com.coleflowers.utils.upgrade.DownLoadManager;
import com.coleflowers.utils.upgrade.UpdataInfo;
import com.coleflowers.utils.upgrade.UpdataInfoParser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zalsatro.imgfilter.Activity.AboutActivity;
import com.zalsatro.imgfilter.Activity.WorkActivity;
import com.zalsatro.imgfilter.Adapter.ImgAdapter;
import com.zalsatro.imgfilter.Config.Conf;
import com.zalsatro.utils.Beautiful;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the goMore button and as the navigation drawer's item
 * listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * One request code serves both the permission request and the onActivityResult check.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 7;
    /**
     * The 1-based number of the page the next tick will copy; initLibraryImgs resets it to 1.
     */
    private int thePage=1 ;
    /**
     * These codes share the handler's if-else chain with the Conf codes, and the first matching
     * branch wins, so the values must differ from those.
     */
    private static int THE_IMGS_PAGE_HANDLE = 1200 ;
    private static int THE_BACK_HANDLE = 1201 ;
    // 声明程序退出标志量
    boolean isExit ;
    private GridView gridView;
    private ImgAdapter adapterEx;
    private SimpleAdapter adapter;
    /**
     * The subset shown in the grid. ImgAdapter is built over this exact list, so the code fills it
     * in place, and initLibraryImgs creates a new adapter whenever it replaces the list.
     */
    private ArrayList<Map<String,Object>> dataItemList;
    /**
     * The full library after filtering, reversed from query order. Pages are cut from it.
     */
    private ArrayList<Map<String,Object>> dataList;
    DrawerLayout drawerLayout_main ;

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there,
     * and the worker threads reach views and toasts only by sending it messages.
     */
    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what ==THE_IMGS_PAGE_HANDLE){
                Log.e("===","page=:"+ thePage);

                int allLentCnt  = dataList.size() ;
                int pageTotal = 100 ;
                // Example: with thePage 2 and 1000 entries, beginL is 100 and endL is 200, so
                // indexes 100 to 199 are appended. Once beginL reaches the list size, a tick adds
                // nothing.
                int beginL = (thePage-1)*pageTotal ;
                int endL = thePage*pageTotal ;
                // Each tick scans the whole list and keeps only indexes inside the current page
                // window.
                for ( int i=0; i<allLentCnt; i++ ){
                    //把当前页的图片加入显示列表
                    if ( i >= beginL  && i < endL ) {
                        dataItemList.add( dataList.get(i) ) ;
                    }
                }
                //刷新
                adapterEx.notifyDataSetChanged();
                // The page advances even when nothing was added, so later ticks stay past the end.
                thePage++ ;
            }else if ( msg.what==THE_BACK_HANDLE ){
                //----- 按钮两秒后超时
                isExit = false;
            } else if ( msg.what == Conf.UPDATA_CLIENT ){  //更新服务器信息成功
                // Sent by localCheckVersion only when the server version is higher than the
                // installed one.
                UpdataInfo info = (UpdataInfo) msg.obj ;
                //这里要提示更新版本
                showUpdataDialog( info ) ;
            }else if ( msg.what == Conf.GET_UPDATAINFO_ERROR ){
                Toast.makeText(getApplicationContext() , getString(R.string.cfaile) , Toast.LENGTH_SHORT).show();
            }else if ( msg.what == Conf.DOWN_ERROR ){
                Toast.makeText(getApplicationContext() , getString(R.string.dfaile) , Toast.LENGTH_SHORT).show();
            }else if ( msg.what == Conf.CLIENT_UPDATE_VER ){
                // Fired by chkUpdate about 1.1 s after onCreate. localCheckVersion does its
                // network work on its own thread.
                localCheckVersion(  ) ;
            }
            super.handleMessage(msg);
        }
    } ;

    /**
     * thread holds the paging runner. initLibraryImgs starts it, and an item click or onDestroy
     * interrupts it.
     */
    private Thread thread , upVerThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_main);

        // Example of a call to a native method
        TextView tv = (TextView) findViewById(R.id.sample_text);
        // The text comes from a native method on Beautiful.
        tv.setText(new Beautiful().stringFromJNI());


        drawerLayout_main = (DrawerLayout) findViewById(R.id.drawerLayout_main);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The null check lets a layout without the drawer view still load.
        if ( navigationView!=null ){
            navigationView.setNavigationItemSelectedListener(this);

            // 去掉自带颜色，使用原图
            navigationView.setItemIconTintList(null);

        }


        //
        //检查存储权限，已授权则加载图库
        //
        if ( ContextCompat.checkSelfPermission(MainActivity.this ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MainActivity.this ,
                        Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ){
            // Both permissions are already granted. Otherwise the request's answer arrives in
            // onRequestPermissionsResult.
            initLibraryImgs() ;
        }else{
            ActivityCompat.requestPermissions(MainActivity.this ,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    } ,
                    MY_PERMISSIONS_REQUEST_STORAGE);
        }

        // Gives dark status-bar icons on a white bar where the API level allows it.
        setDarkStatusIcon( true );

        //
        //  检查版本更新情况
        //
        chkUpdate() ;

        //百度广告
        initBDAD() ;

    }

    /*******************************************************************
     * 百度广告初始化设置,底部的导航广告
     */
    private void initBDAD() {

        // The banner goes into this container, sized below to fit the screen.
        RelativeLayout bannerBox =(RelativeLayout) findViewById(R.id.baidADBannerBox);

        // 设置Key_words，多个关键词设置需要用,隔开
        AdSettings.setKey(new String[]{"baidu", "中国", "女性", "滤镜"});

        String adPlaceID = "YOUR_AD_PLACE_ID";
        AdView adView = new AdView(this, adPlaceID);

        // Every callback is empty, so load, click and failure events have no effect on the
        // activity.
        adView.setListener(new AdViewListener() {
            public void onAdReady(AdView adView) {
            }

            public void onAdShow(JSONObject info) {
                // 广告已经渲染出来
            }

            public void onAdClick(JSONObject info) {
                // 广告点击
            }

            public void onAdFailed(String reason) {
                // 广告载入失败
            }

            public void onAdSwitch() {
                // 广告条被隐藏/打开
            }

            public void onAdClose(JSONObject info) {
                // 悬浮广告被用户关闭时回调
            }
        });

        //按屏幕短边计算广告条尺寸，放到底部
        DisplayMetrics dm =new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int winW  = dm.widthPixels ;
        int winH = dm.heightPixels;
        // The shorter screen edge gives the same banner width in either orientation. For 1080x1920
        // the banner is 1080 wide and 1080*3/20 = 162 high.
        int width = Math.min( winW , winH ) ;
        // 3:20 的宽高比率
        int height = width*3/20 ;
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams( width  , height );
        // Pins the banner to the bottom of the container.
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerBox.addView(adView,rllp);

    }

    //
    //  向服务器查询最新版本
    //
    public void localCheckVersion() {


        // The request runs on a new thread because Android forbids network calls on the main
        // thread. Results return through handler messages.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {

                        // These form fields describe the client, channel, device, network type and
                        // installed version for the server.
                        MsHttp.HttpArgs ha = new MsHttp.HttpArgs(  );
                        ha.put("client" , "Android");
                        String agent =  MsUnits.getJFUserAgent("APP");
                        ha.put("agent" , agent);
                        String app_channel = AndroidApp.getIns().getResources().getString( R.string.app_channel ) ;
                        ha.put("app_channel" , app_channel);
                        String device_id =  AppUtils.getDeviceMark( AndroidApp.getIns().getApplicationContext() ) ;
                        ha.put("device_id" , device_id);
                        String versionNameStr = MsUnits.getVersionName();
                        String nStr  = "unknow" ;
                        // Wi-Fi is reported as WIFI, any mobile connection as 4G, and no detected
                        // connection as unknow.
                        if (  MsNet.isWifiConnected( AndroidApp.getIns() )  ){
                            nStr  = "WIFI" ;
                        }else if (  MsNet.isMobileConnected( AndroidApp.getIns() )  ){
                            nStr  = "4G";
                        }
                        ha.put( "nettype" , nStr ) ;
                        ha.put( "appver" , versionNameStr ) ;

                        try {

                            String path = "http://update.example/index.php?s=/Api/Imagefilter/verchk" ;
                            URL url = new URL(path);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // Connection attempts give up after 5000 ms and end in the catch block
                            // as a failed check.
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Charset", "UTF-8");

                            //表单边界
                            String BOUNDARY = "------BoUnDaRyMaRk@*_*@EmPty_xL--------";
                            // The boundary in this header must be the same string later passed to
                            // toFormStr, or the server cannot split the form fields.
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                            conn.setDoOutput(true);
                            String agent2 =  MsUnits.getJFUserAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.110 Safari/537.36");
                            conn.setRequestProperty("User-Agent", agent2);	//这里是UA
                            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                            //
                            //准备数据，添加数据
                            os = ha.toFormStr("--", BOUNDARY, "\r\n", os);

                            // Opening the input stream sends the request and reads the response.
                            // An HTTP error status throws here and goes to the catch block.
                            InputStream is = conn.getInputStream();

                            // Logs the stream object, not the response body.
                            Log.e("===" , "版本更新结果:"+is.toString()) ;

                            UpdataInfo info = UpdataInfoParser.getUpdataInfo( is);
                            // Versions are compared as floats. For example, "1.1" installed
                            // against "1.2" on the server gives 1.1 < 1.2, so the dialog is
                            // triggered. A name with two dots throws NumberFormatException and is
                            // reported as a failed check.
                            float appVerNum = Float.parseFloat(MsUnits.getVersionName()) ;
                            float verNum = Float.parseFloat(info.getVersion()) ;
                            if ( appVerNum < verNum ){
                                //检查版本更新
                                Log.i("--- --- ---", "版本号不同 ,提示用户升级 ");
                                //是否更新对话框--
                                Message msg = new Message();
                                msg.what = Conf.UPDATA_CLIENT;
                                msg.obj =info;
                                // The dialog must be built on the main thread, so the parsed info
                                // travels in msg.obj.
                                handler.sendMessage(msg );

                            }else{
                                Log.e("===","不用升级了");
                            }


                            os.close();

                        } catch (Exception e) {

                            Log.e("==up=", "服务器信息拉去失败");
                            //提示检查更新失败
                            Message msg = new Message();
                            // Any failure here, whether network, parsing or a missing field, gives
                            // the same failed-check toast.
                            msg.what = Conf.GET_UPDATAINFO_ERROR;
                            handler.sendMessage(msg );
                            e.printStackTrace();

                        }


                    }

                }
        ).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does not close the activity directly; exit applies the two-press rule instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exit()  ;
            return false ;

        }else{
            return super.onKeyDown(keyCode, event);
        }

    }


    public void exit(){
        // The first press sets isExit, shows a hint and schedules THE_BACK_HANDLE to clear the
        // flag 2000 ms later. A second press inside that window leaves the app.
        if (!isExit) {
            isExit = true;
            Toast.makeText( getApplicationContext(), getString(R.string.cback), Toast.LENGTH_SHORT ).show();
            // 利用handler延迟发送更改状态信息
            handler.sendEmptyMessageDelayed( THE_BACK_HANDLE, 2000);
        } else {

            // Sends the user to the launcher before System.exit ends the process.
            Intent intent = new Intent( Intent.ACTION_MAIN );
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }
    //
    //  权限请求返回后加载图库
    //
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, WRITE_EXTERNAL_STORAGE, is checked. initLibraryImgs checks both
        // again and asks once more if either is still missing.
        if ( grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

            initLibraryImgs() ;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Reuses the permission request code to reload the library when a launched screen returns.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE ) {
            // 重新加载图库
            Log.e("===","== 已经申请 ==");
            initLibraryImgs() ;
        }
    }


    private void chkUpdate() {
        // A delayed message, not a direct call, so the check begins about 1100 ms after onCreate.
        handler.sendEmptyMessageDelayed(Conf.CLIENT_UPDATE_VER,1100);
    }


    @Override
    protected void onRestart(){
        super.onRestart() ;
        // Rebuilds the lists, the adapter and the page counter each time the activity comes back,
        // for example from WorkActivity.
        initLibraryImgs();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        if ( thread!=null ){
            // Interrupting stops the paging loop, so no ticks arrive after destroy.
            thread.interrupt();
        }
    }


    public void setDarkStatusIcon(boolean bDark) {
        // The light-status-bar flag needs API 23, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // only 23+
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    // True sets the light-status-bar flag, which draws dark icons. False clears it
                    // and keeps the other visibility bits.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
            getWindow().setStatusBarColor( getResources().getColor(R.color.colorWhite) );
        }
    }


    private void initLibraryImgs() {

        //
        // 初始化gridView控件
        //
        dataList = new ArrayList<>() ;
        dataItemList = new ArrayList<>() ;

        gridView = (GridView) findViewById(R.id.gridview) ;
        // Each call makes fresh lists and a fresh adapter, so a reload starts from an empty grid.
        adapterEx = new ImgAdapter(MainActivity.this, dataItemList ) ;

        gridView.setAdapter( adapterEx );



        // Resets the page so the first tick shows entries 0 to 99 of the new list.
        thePage = 1 ;
        //
        //  处理单项目的打击
        //
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
                //获得当前项
                Map<String, Object> img = dataItemList.get(idx);
                //
                //  处理
                //
                WorkActivity.startWithImg(MainActivity.this , img.get("img").toString(),  img.get("name").toString() );


                Log.e("===", "===终止线程");

                // Pauses paging while the editor is open. onRestart runs initLibraryImgs again and
                // restarts it.
                thread.interrupt();

            }

        });

        if ( ContextCompat.checkSelfPermission(MainActivity.this ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MainActivity.this ,
                        Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ){

            // Queries all external images with no selection or sort order, so the reverse below
            // works on whatever order the provider returns.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.DATA
            };
            Cursor cursor =getContentResolver().query(uri, projection,null,null,null);
            //判断当前的数据源是否存在 如果有执行以下代码
            if (cursor!=null&&cursor.getCount()>0){
                //移动光标方向
                while (cursor.moveToNext()) {
                    //列的位置
                    int columnThumbIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    //获取  该列文件路径和类型
                    String thumbPath = cursor.getString(columnThumbIndex);
                    //通过文件路径创建文件
                    File file = new File(thumbPath);
                    //判断文件如果存在
                    if (file.exists()) {
                        //获取文件的名字
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        //获取文件的大小
                        String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                        // 获得图片的格式
                        String m = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                        String h = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                        String w = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));

                        String imgId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        // Rows with a missing width or a width of -1 are skipped, and the height
                        // check below does the same.
                        if (w==null ||w.equals(-1) || w.equals("-1") ){
                            continue;
                        }

                        if (h==null ||h.equals(-1) || h.equals("-1") ){
                            continue;
                        }
                        // 去掉动态GIF，GIF图片就是动画
                        if (m != null && !m.equals("image/gif") ) {
                            //获取图片路径
                            Map<String, Object> map = new HashMap<>();
                            // The click handler reads the img and name keys.
                            map.put("img", thumbPath);
                            map.put("imgid", imgId);
                            map.put("name", name);
                            map.put("w", w);
                            map.put("h", h);
                            //通过Map键值对 的方式来存储数据
                            dataList.add(map);
                        }
                    }
                }

                //反转
                Collections.reverse( dataList );

                //刷新
                gridView.requestLayout();

                //
                // 启动分页加载线程
                //
                if ( thread ==null || !thread.isAlive() ){
                    // A new runner is made only when there is none or the old one has finished.
                    thread = new Thread(new MyThread());
                }

                // A newly made thread is not alive, so it starts. If the old thread is still
                // running, no new one starts, and the old one keeps ticking into the new lists
                // because the handler reads the fields on each tick.
                if( !thread.isAlive() || thread.isInterrupted() ) {
                    Log.e("===","已经启动线程......");
                    thread.start();
                }
            }
            // The cursor is closed whether or not it returned any rows.
            if ( cursor!=null ){
                cursor.close();
            }

        }else{
            // Without both permissions nothing is loaded; the grid is filled when the request
            // succeeds.
            ActivityCompat.requestPermissions(MainActivity.this ,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    } ,
                    MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }



    /**
     * Sends a paging tick every 600 ms until it is interrupted. An interrupt during sleep, or one
     * already pending when sleep starts, throws InterruptedException and ends the loop.
     */
    public class MyThread implements  Runnable {

        @Override
        public void run() {

            for( ; ;  ) {


                try {


                    Message  message  = new Message();
                    message.what = THE_IMGS_PAGE_HANDLE ;
                    // Example: with 350 entries, the first four ticks bring the grid to 100, 200,
                    // 300 and 350 items. Later ticks add nothing until an interrupt stops the
                    // loop.
                    handler.sendMessage( message )  ;


                    Thread.sleep( 600 ) ;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }





            }


        }


    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_item_suggest) {

            if ( drawerLayout_main!=null ){
            }

        } else if (id == R.id.menu_item_about) {
            // Opens the about screen and then closes the drawer so it is shut on return.
            AboutActivity.start( this ) ;
            if ( drawerLayout_main!=null ){
                drawerLayout_main.closeDrawers();
            }

        }else if (id == R.id.menu_action_wx_friends ) {

            String app_name = getString( R.string.app_name );
            // The scene string must be exactly friends or timeline, the values shareToWx and
            // _wxReq test for.
            shareToWx( app_name , getString( R.string.wx_share ) , "http://www.appsite.example/Site/apps/imgfilter" , "friends" ) ;

        }else if (id == R.id.menu_action_wx_timeline ) {

            String app_name = getString( R.string.app_name );
            shareToWx(  app_name , getString( R.string.wx_share ) ,"http://www.appsite.example/Site/apps/imgfilter" , "timeline" ) ;

        }

        // Returning false leaves the tapped item unselected in the drawer.
        return false;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The goMore button opens the drawer from the start edge.
        if ( v.getId() == R.id.goMore ) {

            if (drawerLayout_main != null) {
                drawerLayout_main.openDrawer(Gravity.START);
            }

        }



    }


    // 网页分享到微信
    public void shareToWx( String title ,  String desc , String link , String scene) {


        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // For the timeline scene the description is folded into the title inside 【】 brackets.
        // Other scenes keep title and description apart.
        if ( scene.equals("timeline") ){
            msg.title = "【"+ title +"】"+desc   ;
        } else {
            msg.title = title ;
        }
        msg.description = desc;
        // 使用应用图标作为缩略图
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is turned into bytes for the share card's thumbnail.
        msg.thumbData = WXUtil.bmpToByteArray( thumb, true);

        _wxReq(msg , scene ) ;
    }
    private void _wxReq( WXMediaMessage msg ,  String wxscene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a transaction id prefixed with webpage.
        req.transaction = MsUnits.buildTransaction("webpage");
        req.message = msg;
        // Any scene other than friends goes to the timeline.
        if ( wxscene.equals("friends") ){
            req.scene =  SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline ;
        }

        // Uses the API handle registered in AndroidApp.onCreate and shows a toast instead of
        // sending when WeChat is not installed.
        if (!AndroidApp.getIns().getApi().isWXAppInstalled()) {
            Toast.makeText(this,  getString(R.string.wx_notinstall) ,Toast.LENGTH_SHORT).show();
        } else {
            AndroidApp.getIns().getApi().sendReq(req);
        }
    }


    protected void showUpdataDialog(final UpdataInfo info) {

        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle( getString(R.string.ctitle) );
        // Shows the server's description; cancel only closes the dialog.
        builer.setMessage(info.getDescription());
        builer.setPositiveButton( getString(R.string.cok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Log.i("===", "下载apk,更新");
                downLoadApk( info) ;
            }
        });
        builer.setNegativeButton(  getString(R.string.ccancel) ,  new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    protected void downLoadApk( final UpdataInfo info ) {
        // The dialog cannot be cancelled and is passed to the download so it can show progress.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(  getString(R.string.loading) );
        pd.setCancelable(false);

        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer( info.getUrl(), pd);
                    // Waits 3 s after the download before opening the installer.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    // Any download or install error closes the dialog and reports through the
                    // handler, because the toast needs the main thread.
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = Conf.DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }}.start();
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction( Intent.ACTION_VIEW);
        // NEW_TASK starts the installer as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
    }

    public static void start(Activity activity){
        Intent intent = new Intent( activity, MainActivity.class);
        activity.startActivity(intent);
        // Passing zero for both animations opens the screen with no transition.
        activity.overridePendingTransition(0, 0);
    }

}
