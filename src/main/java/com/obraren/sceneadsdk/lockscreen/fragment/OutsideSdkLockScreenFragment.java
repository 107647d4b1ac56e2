/*
 * Fragment that hosts the outside-SDK lock screen view. It wires the view to the host activity as
 * its callback, applies the config's ad slide flag, refreshes the ad container on each resume and
 * releases the view on destroy. It also registers a screen on/off receiver on the activity in
 * initData and unregisters it in onDestroy, so those two calls must stay paired.
 */
package com.obraren.sceneadsdk.lockscreen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.BaseFragment;
import com.obraren.sceneadsdk.config.data.ConfigBean;
import com.obraren.sceneadsdk.lockscreen.LockScreenCallback;
import com.obraren.sceneadsdk.lockscreen.LockerScreenOutsideSdkView;

import unnamed.ConfigManager;

public class OutsideSdkLockScreenFragment extends BaseFragment {
    private LockerScreenOutsideSdkView mLockerScreenView;
    private BroadcastReceiver mScreenReceiver;

    private void registerScreenReceiver() {
        // Without an activity there is nothing to register on, and mScreenReceiver stays null, so
        // onDestroy skips unregistering.
        if (getActivity() == null) {
            return;
        }
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lockersdk_fragment_outside_sdk;
    }

    @Override
    protected void initData() {
        registerScreenReceiver();
        ConfigBean config = ConfigManager.getInstance(getContext()).getConfig();
        // The view reference comes from initView; when the config is missing, scrolling keeps the
        // view's own default.
        if (config != null && mLockerScreenView != null) {
            mLockerScreenView.setScrollEnabled(config.isAdCanSlide());
        }
    }

    @Override
    protected void initView() {
        mLockerScreenView = mRootView.findViewById(R.id.lock_screen_view);
        // The host activity must implement LockScreenCallback, otherwise this cast throws
        // ClassCastException.
        mLockerScreenView.setLockerScreenListener((LockScreenCallback) getActivity());
    }

    @Override
    public void onDestroy() {
        if (mLockerScreenView != null) {
            mLockerScreenView.release();
        }
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check on mScreenReceiver.
        if (getActivity() != null && mScreenReceiver != null) {
            getActivity().unregisterReceiver(mScreenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLockerScreenView != null) {
            // Runs on every resume, not only on first display.
            mLockerScreenView.refreshAdContainer();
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
