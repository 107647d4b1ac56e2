package unnamed;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public final class FileUtils {
    /** The file that the downloader writes before the download of path is finished. */
    public static String getTempFilePath(String path) {
        return FileDownloadUtils.getTempPath(path);
    }
}
