/*
 * Shows the about page without a title bar and with the build's version name after a v; start
 * opens it from another activity with no transition animation.
 */
package com.zalsatro.imgfilter.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zalsatro.imgfilter.BuildConfig;
import com.zalsatro.imgfilter.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText("v" + BuildConfig.VERSION_NAME);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        // Zero for both resources turns off the enter and exit animations; the call has to come
        // right after startActivity to apply to that start.
        activity.overridePendingTransition(0, 0);
    }
}
