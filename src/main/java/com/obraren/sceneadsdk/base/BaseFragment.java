package com.obraren.sceneadsdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that inflates its layout, then sets up its views and its data.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** True when the page has handled the back key. */
    public abstract boolean onBackPressed();

    protected abstract String getStatisticsPageName();
}
