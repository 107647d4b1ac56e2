/*
 * Starts and pauses FileDownloader tasks keyed by package name, reads stored download progress
 * from the library's database, and keeps a set of package names saved as a JSON array file in the
 * SDK data directory. loadSavedPackages merges that file into the in-memory set, and savePackage
 * adds one name and rewrites the whole file on a background thread under a file lock. release
 * pauses every tracked task and drops both collections, after which loadSavedPackages and
 * savePackage can no longer use the set.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.sceneadsdk.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.FileUtils;
import unnamed.HandlerUtils;

public class AppOfferDownloadManager {

    /**
     * Name of the package list file inside IConstants.Path.DATA_DIR.
     */
    private static final String PACKAGE_FILE_NAME = "packageName";

    /**
     * Created on the first startDownload; a new download for the same package replaces the earlier
     * map entry.
     */
    private Map<String, BaseDownloadTask> downloadTasks;
    /**
     * Synchronized, insertion-ordered set shared between callers and the background writer in
     * savePackage.
     */
    private Set<String> installedPackages = Collections.synchronizedSet(new LinkedHashSet<String>());

    public void pauseTask(String packageName) {
        if (downloadTasks == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        BaseDownloadTask task = downloadTasks.get(packageName);

        if (task == null) {
            return;
        }

        task.pause();
    }

    /**
     * Creates a task without starting it, only to get the id the library assigns to this url and
     * path, then reads the stored record; returns 0 when nothing was recorded.
     */
    public static long getDownloadedBytes(String url, String savePath) {
        int taskId = FileDownloader.getImpl().create(url).setPath(savePath).getId();

        FileDownloadModel model = CustomComponentHolder.getImpl().getDatabaseInstance().find(taskId);

        if (model != null) {
            return model.getSoFar();
        }

        return 0;
    }

    public void startDownload(String url, String savePath, String packageName,
                              FileDownloadListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(packageName)) {
            return;
        }

        // Progress callbacks are capped at 300 per download, and failed downloads are retried up
        // to 5 times.
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setPath(savePath)
                .setTag(packageName)
                .setCallbackProgressTimes(300)
                .setAutoRetryTimes(5)
                .setListener(listener);

        if (downloadTasks == null) {
            downloadTasks = new Hashtable<>();
        }

        downloadTasks.put(packageName, task);

        task.start();
    }

    /**
     * 从配置内容中获取已经安装的应用
     *
     * @return 例：["com.tencent.qqlive", "com.qiyi.video"]
     */
    public Set<String> loadSavedPackages(Context context) {
        // Returns null, not an empty set, without a context or read permission, so callers must
        // check for null.
        if (context == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Set<String> packages = new LinkedHashSet<>();

        // 读取已经安装的应用
        File packageFile = new File(IConstants.Path.DATA_DIR, PACKAGE_FILE_NAME);

        // A missing file gives an empty set; for a file holding a two-name array the result holds
        // those two names in order.
        if (packageFile.exists() && packageFile.isFile()) {

            String content = FileUtils.readFile(packageFile.getPath());

            try {
                // Malformed JSON is logged and leaves the result empty, since the array fails
                // before any entry is read.
                JSONArray array = new JSONArray(content.trim());

                for (int i = 0; i < array.length(); i++) {
                    packages.add(array.optString(i));
                }

            } catch (JSONException e) {
                LogUtils.loge("AppOfferDownloadManager", e);
            }
        }

        // Merged into the shared set so the next savePackage writes these names too.
        installedPackages.addAll(packages);

        return packages;
    }

    /**
     * The name goes into the shared set at once; the file is then rewritten with the whole set,
     * not appended to.
     */
    public void savePackage(final String packageName) {
        installedPackages.add(packageName);
        final Set<String> packages = installedPackages;

        HandlerUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                File packageFile = new File(IConstants.Path.DATA_DIR, PACKAGE_FILE_NAME);
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(packageFile, "rw");
                     FileChannel channel = randomAccessFile.getChannel()) {

                    // Retries every 500 ms until the lock is held; OverlappingFileLockException
                    // comes when this process already holds a lock on the file, as with two
                    // overlapping savePackage writes.
                    while (true) {
                        FileLock lock;

                        try {
                            lock = channel.lock();
                        } catch (IOException | OverlappingFileLockException e) {
                            LogUtils.loge("AppOfferDownloadManager", e);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }

                            continue;
                        }

                        // Truncates before writing so a shorter array leaves no old bytes behind.
                        randomAccessFile.setLength(0);
                        // Iterating a synchronized set needs its lock held, and JSONArray iterates
                        // it while copying.
                        synchronized (packages) {
                            randomAccessFile.write(new JSONArray(packages).toString().getBytes(StandardCharsets.UTF_8.name()));
                        }
                        lock.release();

                        break;
                    }
                } catch (IOException e) {
                    LogUtils.loge("AppOfferDownloadManager", e);
                }
            }
        });
    }

    public void release() {
        if (downloadTasks != null) {
            for (BaseDownloadTask task : downloadTasks.values()) {
                if (task != null) {
                    task.pause();
                }
            }
            downloadTasks.clear();
            downloadTasks = null;
        }

        if (installedPackages != null) {
            installedPackages.clear();
            installedPackages = null;
        }
    }
}
