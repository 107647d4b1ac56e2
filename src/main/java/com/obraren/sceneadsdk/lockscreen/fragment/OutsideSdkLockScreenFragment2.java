/*
 * Variant of the outside-SDK lock screen fragment built on LockerScreenOutsideSdkView2. It hands
 * the host activity to the view as callback, applies the config's ad slide flag, calls
 * removeLoadCallbacks on pause and refresh on resume, and releases the view on destroy. Unlike the
 * first variant it registers no screen receiver, so mScreenReceiver stays null.
 */
package com.obraren.sceneadsdk.lockscreen.fragment;

import android.content.BroadcastReceiver;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.BaseFragment;
import com.obraren.sceneadsdk.config.data.ConfigBean;
import com.obraren.sceneadsdk.lockscreen.LockScreenCallback;
import com.obraren.sceneadsdk.lockscreen.LockerScreenOutsideSdkView2;

import unnamed.ConfigManager;

public class OutsideSdkLockScreenFragment2 extends BaseFragment {
    private LockerScreenOutsideSdkView2 mLockerScreenView;
    private BroadcastReceiver mScreenReceiver;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lockersdk_fragment_outside_sdk2;
    }

    @Override
    protected void initData() {
        ConfigBean config = ConfigManager.getInstance(getContext()).getConfig();
        if (config != null && mLockerScreenView != null) {
            mLockerScreenView.setScrollEnabled(config.isAdCanSlide());
        }
    }

    @Override
    protected void initView() {
        mLockerScreenView = mRootView.findViewById(R.id.lock_screen_view);
        // The host activity must implement LockScreenCallback or this cast throws
        // ClassCastException.
        mLockerScreenView.setCallback((LockScreenCallback) getActivity());
    }

    @Override
    public void onDestroy() {
        if (mLockerScreenView != null) {
            mLockerScreenView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLockerScreenView != null) {
            // Runs on every pause and is mirrored by refresh on every resume, so the two must stay
            // paired.
            mLockerScreenView.removeLoadCallbacks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLockerScreenView != null) {
            mLockerScreenView.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getStatisticsPageName() {
        return "锁屏悬浮样式页";
    }
}
