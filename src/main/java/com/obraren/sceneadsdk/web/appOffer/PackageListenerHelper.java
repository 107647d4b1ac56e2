/*
 * Static helpers that forward an added or removed package name to the matching PackageListener
 * callback.
 */
package com.obraren.sceneadsdk.web.appOffer;

/**
 * Passes package events on to a listener.
 */
public final class PackageListenerHelper {

    public static void notifyPackageAdded(PackageMonitor.PackageListener packageListener, String packageName) {
        packageListener.onPackageAdded(packageName);
    }

    public static void notifyPackageRemoved(PackageMonitor.PackageListener packageListener, String packageName) {
        packageListener.onPackageRemoved(packageName);
    }
}
