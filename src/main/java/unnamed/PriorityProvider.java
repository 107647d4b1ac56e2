package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.global.IConstants;

import org.json.JSONObject;

import java.io.File;

/**
 * Lock screen priorities that the apps with the SDK share in DATA_DIR/lock_screen.json, each app
 * under its package name: {"com.example.app": {"priority": 1000, "lockEnabled": true}}.
 */
public class PriorityProvider {
    static final String FILE_NAME = "lock_screen.json";

    private PriorityProvider() {
    }

    public static PriorityProvider getInstance(Context context) {
        return new PriorityProvider();
    }

    /** The package's priority, null when it has none. */
    public Integer getPriority(String packageName) {
        JSONObject entry = readEntry(packageName);
        return entry != null && entry.has("priority") ? entry.optInt("priority") : null;
    }

    /** The package's entry in the shared file, null when there is none. */
    public static JSONObject readEntry(String packageName) {
        File file = new File(IConstants.Path.DATA_DIR, FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(FileUtils.readFile(file.getPath())).optJSONObject(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
