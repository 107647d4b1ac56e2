package com.obraren.main;

import android.app.Activity;
import android.os.Bundle;

import com.obraren.main.view.SplashScreen;
import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * The app's start: the splash over the app's content; when the splash finishes, the content shows.
 */
public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SceneAdSdk.init(getApplication());
        setContentView(R.layout.activity_launch);
        SplashScreen splash = findViewById(R.id.splash_screen);
        splash.setListener(() -> findViewById(R.id.app_content).setVisibility(android.view.View.VISIBLE));
        splash.startSplash();
    }
}
