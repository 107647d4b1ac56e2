package com.obraren.main;

import android.app.Activity;
import android.os.Bundle;

import com.obraren.business.utils.StatUtils;
import com.obraren.main.view.SplashScreen;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.LockScreenManager;

import org.json.JSONObject;

/**
 * The app's start: the splash over the app's content; when the splash finishes, the content shows.
 * It also has the SDK's lock screen report unlocks to the app's statistics.
 */
public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SceneAdSdk.init(getApplication());
        LockScreenManager.getInstance(this).setLockerCallback(
                () -> StatUtils.trackEvent("lock_screen_unlock", new JSONObject()));
        setContentView(R.layout.activity_launch);
        SplashScreen splash = findViewById(R.id.splash_screen);
        splash.setListener(() -> findViewById(R.id.app_content).setVisibility(android.view.View.VISIBLE));
        splash.startSplash();
    }
}
