package com.obraren.sceneadsdk.web.appOffer;

/**
 * Neither method calls the listener it is given.
 */
public final class PackageListenerHelper {

    public static void notifyPackageAdded(PackageMonitor.PackageListener packageListener, String packageName) {
    }

    public static void notifyPackageRemoved(PackageMonitor.PackageListener packageListener, String packageName) {
    }
}
