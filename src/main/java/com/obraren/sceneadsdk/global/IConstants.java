package com.obraren.sceneadsdk.global;

import android.os.Environment;

public interface IConstants {
    interface Path {
        /** Shared by all the apps with the SDK. */
        String ROOT = Environment.getExternalStorageDirectory().getPath() + "/sceneadsdk";
        String DATA_DIR = ROOT + "/data";
        String DOWNLOAD_DIR = ROOT + "/download";
    }
}
