/*
 * Inits the SDK, then finishes at once unless LockCompatUtils allows this app's lock screen.
 * Otherwise it shows over the keyguard and fills its content with one of two lock screen
 * fragments. As the LockScreenCallback, unlocking finishes it, the side slides start the dialer or
 * camera on top of it, and events go to EventTracker. Back goes to the fragment first.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obraren.sceneadsdk.base.BaseFragment;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.base.LockCompatUtils;
import com.obraren.sceneadsdk.lockscreen.fragment.OutsideSdkLockScreenFragment;
import com.obraren.sceneadsdk.lockscreen.fragment.OutsideSdkLockScreenFragment2;

import org.json.JSONObject;

import unnamed.EventTracker;

/**
 * The lock screen. It shows style 1, or style 2 with the extra EXTRA_STYLE 2, unless another app
 * with the SDK ranks higher (LockCompatUtils).
 */
public class LockScreenActivity extends Activity implements LockScreenCallback {
    public static final String EXTRA_STYLE = "style";

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs before the check, so the SDK is set up even when the lock screen is then
        // refused.
        SceneAdSdk.init(getApplication());
        if (!LockCompatUtils.canShowLockScreen(this)) {
            finish();
            return;
        }
        // Lets the activity show above the keyguard; this method exists from API level 27.
        setShowWhenLocked(true);
        // Any style other than 2, or no extra at all, gives style 1.
        fragment = getIntent().getIntExtra(EXTRA_STYLE, 1) == 2
                ? new OutsideSdkLockScreenFragment2() : new OutsideSdkLockScreenFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // With no fragment, or when the fragment does not take the back key, the activity handles
        // it as usual.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void lockerScreenExit() {
        finish();
    }

    @Override
    public void slideLockScreenOutFromLeft() {
        leaveTo(new Intent(Intent.ACTION_DIAL));
    }

    @Override
    public void slideLockScreenOutFromRight() {
        leaveTo(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    /** The lock screen stays below; its view slides back by itself. */
    private void leaveTo(Intent intent) {
        try {
            // If no app handles the intent, the error is ignored and the lock screen simply stays.
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void uploadEvent(String event, JSONObject properties) {
        EventTracker.getInstance(this).trackEvent(event, properties);
    }
}
