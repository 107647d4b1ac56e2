/*
 * Keeps one shared manager that tracks a list of app offers, works out each app's state and pushes
 * every change to observers through a LiveData of Object arrays whose first element is a state key
 * such as "app_info", "download_ing" or "download_number". buildOfferList stores the offers, sets
 * each offer's status, registers a package broadcast receiver through PackageMonitor and
 * dispatches "app_info"; after that the receiver calls onPackageAdded and onPackageRemoved.
 * startDownload hands the transfer to AppOfferDownloadManager and turns its listener callbacks
 * into progress, finish and error results, along with a running count of active downloads. When
 * removeObserver removes the last observer, release tears the manager down and the singleton is
 * cleared, so the next getInstance builds a new one. Analytics events are sent through trackEvent
 * with the task id, source activity and duomiIsFirstDay.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.sceneadsdk.log.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppOfferInfo;
import unnamed.AppUtils;
import unnamed.EventTracker;
import unnamed.FileUtils;

public class AppOfferManager implements PackageMonitor.PackageListener {
    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * partly built instance.
     */
    private static volatile AppOfferManager instance;

    /**
     * Held weakly. notifyDownloadState, trackEvent and openAppSettings return early once the
     * Context has been collected.
     */
    protected WeakReference<Context> contextRef;
    private AppOfferDownloadManager downloadManager;
    private BroadcastReceiver packageReceiver;
    /**
     * Copy made in buildOfferList. findOffer searches it, so install events and analytics for
     * packages not in the last list are dropped.
     */
    private List<AppOfferInfo> offers;
    private MutableLiveData<Object[]> liveData;
    /**
     * Raised by startDownload and lowered by cancelDownload, completed and error. Every change is
     * dispatched as "download_number".
     */
    private int downloadingCount;
    //添加是否首日参数
    private String duomiIsFirstDay;

    private AppOfferManager(Context context) {
        contextRef = new WeakReference<>(context);
        liveData = new MutableLiveData<>();
        downloadManager = new AppOfferDownloadManager();
    }

    /**
     * Linear, case-insensitive match on the package name. Returns null until buildOfferList has
     * stored a list.
     */
    private AppOfferInfo findOffer(String pkgName) {
        List<AppOfferInfo> offerList = this.offers;
        if (offerList == null) {
            return null;
        }

        for (AppOfferInfo offer : offerList) {
            if (offer.getPackageName().equalsIgnoreCase(pkgName)) {
                return offer;
            }
        }
        return null;
    }

    /**
     * Target path for a finished APK, e.g. "com.example.app" gives
     * DOWNLOAD_DIR/com.example.app.apk. startDownload writes here and the status checks read here,
     * so both must use this method.
     */
    private File getApkFile(String pkgName) {
        return new File(IConstants.Path.DOWNLOAD_DIR,  String.format(Locale.getDefault(), "%s.apk", pkgName));
    }

    /**
     * A later getInstance returns a new manager, and that manager needs buildOfferList again to
     * register the receiver.
     */
    public void removeObserver(Observer<Object[]> observer) {
        this.liveData.removeObserver(observer);

        if (liveData.hasObservers()) {
            return;
        }

        release();
        instance = null;
    }

    /**
     * Sent as "duomi_is_first_day" in every event trackEvent builds, so it must be set before
     * those events fire.
     */
    public void setStatisticsParam(String duomiIsFirstDay) {
        this.duomiIsFirstDay = duomiIsFirstDay;
    }

    /**
     * Dispatches "download_need" when the APK is neither installed nor on disk. An APK on disk
     * whose app is not installed goes to the system's installer; nothing is sent then.
     */
    public void checkAndRequestDownload(String pkgName) {
        File apkFile = getApkFile(pkgName);
        Context context = contextRef.get();
        // The installed check is given the APK file, not the package name passed in.
        boolean isInstalled = AppUtils.isApkInstalled(context, apkFile);

        if (isInstalled) {
            return;
        }

        if (!apkFile.exists() || !apkFile.isFile()) {
            dispatchResult("download_need", pkgName);
        } else if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI comes from FileProvider under the authority "<host package>.fileprovider",
            // so the host manifest needs a provider with that authority that covers DOWNLOAD_DIR.
            // The read grant lets the installer open it, and NEW_TASK is needed because the
            // Context may not be an Activity.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /**
     * An installed package is launched; nothing is dispatched for it or for already handled
     * packages. Without read-storage permission the file is not checked, so the state stays
     * "download_need".
     */
    public void notifyDownloadState(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        boolean isInstall = AppUtils.isAppInstalled(context, packageName);
        if (isInstall) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
            return;
        }
        if (AppUtils.isPackageHandled(context,packageName)){
            return;
        }
        // 判断是否有了读写的权限了
        String downloadState = "download_need";
        // The file check only runs with the permission granted; without it "download_need" is sent
        // even when the APK exists.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File apkFile = getApkFile(packageName);
            if (apkFile.exists() && apkFile.isFile()) {
                downloadState = "download_finish";
            }
        }
        dispatchResult(downloadState, packageName);
    }

    /**
     * The count drops and is dispatched before the task is paused. The task is paused, not
     * deleted.
     */
    public void cancelDownload(String pkgName) {
        downloadingCount --;
        dispatchResult("download_number", downloadingCount);
        downloadManager.pauseTask(pkgName);
    }

    /**
     * Only the Context from the first call is kept, weakly, for this instance; later calls ignore
     * their argument.
     */
    public static AppOfferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppOfferManager.class) {
                if (instance == null) {
                    instance = new AppOfferManager(context);
                }
            }
        }

        return instance;
    }


    /**
     * Called by the PackageMonitor receiver on uninstall. Unlike onPackageAdded, it dispatches for
     * any package, not only listed offers.
     */
    @Override
    public void onPackageRemoved(String packageName) {
        String downloadState = "download_need";
        Context context = contextRef.get();
        if (context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File apkFile = getApkFile(packageName);
            if (apkFile.exists() && apkFile.isFile()) {
                downloadState = "download_finish";
            }
        }

        dispatchResult(downloadState, packageName);
    }

    public void openAppSettings() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Opens the system details page for the host app. A failure to start it is only printed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observers added here are the ones removeObserver counts before releasing the manager.
     */
    public void observeForever(Observer<Object[]> observer) {
        this.liveData.observeForever(observer);
    }

    /**
     * Lifecycle-bound observers are detached by LiveData on destroy, which does not go through
     * removeObserver and so does not call release.
     */
    public void observeWithOwner(LifecycleOwner owner, Observer<Object[]> observer) {
        this.liveData.observe(owner, observer);
    }

    /**
     * Only packages in the current offer list are reported. Passing -1 leaves market_start out of
     * Install_finish.
     */
    @Override
    public void onPackageAdded(String packageName) {
        AppOfferInfo offerInfo = findOffer(packageName);
        if (offerInfo == null) {
            return;
        }

        dispatchResult("installed_app", packageName);
        trackEvent("Install_finish", offerInfo.getTaskId(), offerInfo.getSourceActivity(), -1);
    }

    public void reportOfferEvent(String eventName, AppOfferInfo info) {
        // market_start is 1 when the offer was started from the market and 0 otherwise.
        trackEvent(eventName, info.getTaskId(), info.getSourceActivity(), info.isMarketStart() ? 1 : 0);
    }

    /**
     * An empty event name, task id or source activity, or a collected Context, drops the event.
     * marketStart -1 means the field is omitted. A null duomiIsFirstDay removes that key, because
     * JSONObject.put with a null value removes the key. After a JSONException the partly filled
     * object is still sent.
     */
    private void trackEvent(String eventName, String taskID, String activityName, int marketStart) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        if (TextUtils.isEmpty(taskID)) {
            return;
        }

        if (TextUtils.isEmpty(activityName)) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_prd_id", taskID);
            jsonObject.put("source_activity", activityName);
            jsonObject.put("duomi_is_first_day", duomiIsFirstDay);
            if (marketStart != -1) {
                jsonObject.put("market_start", marketStart);
            }
        } catch (JSONException e) {
            LogUtils.loge("AppOfferManager", e);
        }

        EventTracker.getInstance(context).trackEvent(eventName, jsonObject);
    }

    private void trackEventForPackage(String eventName, String packageName, int marketStart) {
        AppOfferInfo offerInfo = findOffer(packageName);
        if (offerInfo == null) {
            return;
        }

        trackEvent(eventName, offerInfo.getTaskId(), offerInfo.getSourceActivity(), marketStart);
    }

    /**
     * Under 1000 bytes the size is shown as bytes. Under 1,024,000 it is shown in units of 1024,
     * e.g. 1500 becomes "1.46kb" and 1000 becomes "0.98kb". Above that it is shown in units of
     * 1024², e.g. 5,242,880 becomes "5.00mb". The decimal mark follows the default locale.
     */
    private String formatSize(long size) {
        if (size < 1000) {
            return String.format(Locale.getDefault(), "%db", size);
        } else if (size < 1024 * 1000) {
            return String.format(Locale.getDefault(), "%.2fkb", (float) size / 1024);
        } else {
            return String.format(Locale.getDefault(), "%.2fmb", (float) size / (1024 * 1024));
        }
    }

    /**
     * Installed apps get "installed_app" when their package was saved by beginDownload and
     * "installed_app_outside" otherwise. A finished APK on disk gives "download_finish"; anything
     * else gives "download_need". The list is copied, but the AppOfferInfo objects are the
     * caller's, so their status and sizes are changed in place.
     */
    public JSONArray buildOfferList(List<AppOfferInfo> offerList) {
        Context context = contextRef.get();
        Set<String> savedPkgName = downloadManager.loadSavedPackages(context);
        List<String> installedPackages = AppUtils.getInstalledPackages(context);

        this.offers = new ArrayList<>(offerList);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < offerList.size(); i++) {
            AppOfferInfo offerInfo = offerList.get(i);
            String pkgName = offerInfo.getPackageName();
            if (installedPackages != null && installedPackages.contains(pkgName)) {
                offerInfo.setStatus(savedPkgName != null && savedPkgName.contains(pkgName) ? "installed_app" : "installed_app_outside");
            } else {
                File apkFile = getApkFile(pkgName);
                if (apkFile.exists() && apkFile.isFile()) {
                    offerInfo.setStatus("download_finish");
                } else {
                    // A partial download sits at a temp path derived from the APK path, so its
                    // sizes can be shown while the status stays "download_need".
                    String downloadPath = FileUtils.getTempFilePath(apkFile.getPath());
                    File downloadFile = new File(downloadPath);
                    String downloadURL = offerInfo.getDownloadUrl();

                    if (downloadFile.exists() && downloadFile.isFile() && !TextUtils.isEmpty(downloadURL)) {
                        // The downloaded figure comes from the download manager for this URL and
                        // target. The file size is the temp file's current length on disk.
                        String downloaded = formatSize(AppOfferDownloadManager.getDownloadedBytes(downloadURL, getApkFile(pkgName).getPath()));
                        offerInfo.setDownloadedSize(downloaded);

                        String size = formatSize(downloadFile.length());
                        offerInfo.setFileSize(size);
                    }
                    offerInfo.setStatus("download_need");
                }
            }

            try {
                // Index i keeps the JSON array in the same order as the input list.
                jsonArray.put(i, offerInfo.toJson());
            } catch (JSONException e) {
                LogUtils.loge("AppOfferInterface", e);
            }
        }

        // Registered once per instance; release unregisters it.
        if (packageReceiver == null) {
            packageReceiver = PackageMonitor.registerPackageReceiver(context, this);
        }
        dispatchResult("app_info", jsonArray.toString());
        return jsonArray;
    }

    public void startDownload(final String downloadUrl, final String packageName) {
        // The count goes up and is dispatched before the task starts. The callbacks below read the
        // package name back from task.getTag().
        downloadingCount ++;
        dispatchResult("download_number", downloadingCount);

        final String path = getApkFile(packageName).getPath();

        downloadManager.startDownload(downloadUrl, path, packageName, new FileDownloadSampleListener() {
            // Baseline for speed sampling. It is set from the task in started(task) and moved forward
            // after every progress sample.
            private int lastBytes;
            // Time in milliseconds that pairs with lastBytes.
            private long lastTime;

            // Sends the finish state and the lowered count, then tracks "download_finish" with
            // market_start left out.
            @Override
            protected void completed(BaseDownloadTask task) {
                String packageName = (String) task.getTag();
                dispatchResult("download_finish", packageName);
                downloadingCount --;
                dispatchResult("download_number", downloadingCount);
                trackEventForPackage("download_finish", packageName, -1);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                lastTime = System.currentTimeMillis();
                lastBytes = task.getSmallFileSoFarBytes();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Percent as a float string, e.g. 512000 of 2048000 bytes gives "25.0".
                String progress = String.valueOf(soFarBytes*100f/totalBytes);
                String downloaded = formatSize(soFarBytes);
                String total = formatSize(totalBytes);
                String downloadSpeed = calculateSpeed(soFarBytes);

                // Payload order is the key, package tag, percent, downloaded size, total size and
                // speed.
                dispatchResult("download_ing", task.getTag(), progress, downloaded, total, downloadSpeed);
            }

            // Sends the error state and the lowered count; no analytics event is tracked.
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                dispatchResult("download_error", task.getTag());
                downloadingCount --;
                dispatchResult("download_number", downloadingCount);
            }

            // Speed in kilobytes per second from the bytes and milliseconds since the last sample.
            // For example, 204800 bytes in 500 ms is 400, shown as "400.00 kb/s". Values of 1000
            // or more are divided by 1024, e.g. 2048 becomes "2.00 mb/s". Each call moves the
            // baseline forward.
            private synchronized String calculateSpeed(int soFarBytes) {
                long current = System.currentTimeMillis();
                int changeBytes = soFarBytes - lastBytes;
                long deltaTime = current - lastTime;
                float speed = changeBytes / 1024f * 1000f / deltaTime;
                String downloadSpeed;
                if (speed >= 1000) {
                    downloadSpeed = String.format(Locale.getDefault(), "%.2f mb/s", speed/1024);
                } else {
                    downloadSpeed = String.format(Locale.getDefault(), "%.2f kb/s", speed);
                }

                LogUtils.logd("AppOfferManager", changeBytes + "(" + speed + ")" + "///" + deltaTime + "===" + downloadSpeed);
                lastTime = current;
                lastBytes = soFarBytes;
                return downloadSpeed;
            }
        });
    }

    /**
     * Saving the package is what later makes buildOfferList report its install as "installed_app".
     * The transfer itself is started only by startDownload.
     */
    public void beginDownload(String packageName, int marketStart) {
        downloadManager.savePackage(packageName);
        trackEventForPackage("download_start", packageName, marketStart);
    }

    /**
     * setValue delivers at once on the main thread. postValue is used on other threads and, as
     * LiveData does, keeps only the last value posted before the main thread runs, so some rapid
     * results may never reach observers.
     */
    private void dispatchResult(Object... result) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(result);
        } else {
            liveData.postValue(result);
        }
    }

    /**
     * The receiver is unregistered while the Context can still be reached, and only then is the
     * reference cleared.
     */
    public void release() {
        if (downloadManager != null) {
            downloadManager.release();
            downloadManager = null;
        }

        if (packageReceiver != null) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    context.unregisterReceiver(packageReceiver);
                }
                contextRef.clear();
                contextRef = null;
            }
            packageReceiver = null;
        }

        if (offers != null) {
            offers.clear();
            offers = null;
        }

        if (liveData != null) {
            liveData = null;
        }
    }
}
