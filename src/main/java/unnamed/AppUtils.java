package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obraren.sceneadsdk.web.appOffer.AppOfferDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AppUtils {

    /** The app's icon resource, 0 when the package is not installed. */
    public static int getAppIconId(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the app that the APK file holds is installed. */
    public static boolean isApkInstalled(Context context, File apkFile) {
        if (context == null || !apkFile.isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        return info != null && isAppInstalled(context, info.packageName);
    }

    /** Whether an app with the SDK has already handled the package (see AppOfferManager.beginDownload). */
    public static boolean isPackageHandled(Context context, String packageName) {
        Set<String> handled = new AppOfferDownloadManager().loadSavedPackages(context);
        return handled != null && handled.contains(packageName);
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    /** Opens the package's page in the phone's app market; throws when there is none. */
    public static void openAppMarket(Context context, String packageName) {
        context.startActivity(marketIntent(packageName));
    }

    static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
