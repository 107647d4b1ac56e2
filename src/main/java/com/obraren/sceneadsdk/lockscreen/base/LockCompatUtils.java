/*
 * Decides which of several installed apps that declare the same lock screen intent should show its
 * lock screen. Both canShowLockScreen and hasOtherLockApp ask the package manager for activities
 * with the shared action and category. canShowLockScreen then ranks each package it finds against
 * this app through comparePriority. That ranking takes priorities first from PriorityProvider and
 * then from a built-in table. getVersionCode is a separate lookup of another package's version.
 */
package com.obraren.sceneadsdk.lockscreen.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obraren.sceneadsdk.lockscreen.setting.data.LockScreenSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PriorityProvider;

/**
 * 锁屏的兼容处理
 */
public class LockCompatUtils {

    /**
     * 处理优先级
     * 如果同时安装了多个产品，则根据优先级顺序决定由哪个产品展示。
     * 两者都有优先级时按优先级之差比较，只有一方有优先级时该方更大，都没有时按包名比较。
     */
    public static int comparePriority(Context context, String packageName1, String packageName2) {
        Integer priority1 = getPriority(context, packageName1);
        Integer priority2 = getPriority(context, packageName2);

        if (priority1 != null && priority2 != null) {
            // A positive result means packageName1 ranks higher: priorities 1000 and 999 give 1,
            // so the first package wins.
            return priority1 - priority2;
        } else if (priority1 != null) {
            return 1;
        } else if (priority2 != null) {
            return -1;
        }

        // With no priority on either side the order is alphabetical, so two different packages
        // never tie; the same name gives 0.
        return packageName1.compareTo(packageName2);
    }

    public static Integer getPriority(Context context, String packageName) {
        Integer providerPriority = PriorityProvider.getInstance(context).getPriority(packageName);
        if (providerPriority != null) {
            return providerPriority;
        }

        // This fallback table is read only when the provider has no entry. A package in neither
        // gives null, which comparePriority ranks below any package that has a priority.
        Map<String, Integer> priorityMap = new HashMap<String, Integer>() {
            {
                put("com.obraren.vipgift.all", 1000);
                put("com.obraren.jdd", 999);
                put("com.starbaba.starbaba", 998);
                put("com.obraren.finevideo", 997);
            }
        };
        return priorityMap.get(packageName);
    }

    public static boolean canShowLockScreen(Context context) {
        List<ResolveInfo> lockActivities = queryLockActivities(context);
        LockScreenSettings settings = LockScreenSettings.getInstance(context);
        for (ResolveInfo resolveInfo : lockActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            boolean isLockEnabled = settings.isLockEnabled(packageName);
            // This app's own resolver compares equal to itself (0) and so never blocks; an empty
            // list returns true.
            if (comparePriority(context, packageName, context.getPackageName()) > 0 && isLockEnabled) {
                return false;
            }
        }
        return true;
    }

    private static final String LOCK_ACTION = "com.fafa.lockscreenaction";
    private static final String LOCK_CATEGORY = "com.fafa.lockscreenaction.category";

    private static List<ResolveInfo> queryLockActivities(Context context) {
        Intent intent = new Intent(LOCK_ACTION, null);
        intent.addCategory(LOCK_CATEGORY);
        PackageManager manager = context.getPackageManager();
        // Flags 0 adds no extra filtering; each entry is one matching activity, so a package can
        // appear more than once.
        return manager.queryIntentActivities(intent, 0);
    }

    public static boolean hasOtherLockApp(Context context) {
        List<ResolveInfo> resolveInfoList = queryLockActivities(context);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    public static int getVersionCode(Context context, String packageName) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
