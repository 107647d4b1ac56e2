package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app offer and its state ("installed_app", "download_need", ...).
 */
public class AppOfferInfo {
    private String packageName;
    private String downPrdId;
    private String sourceActivity;
    private String downloadUrl;
    private String manufacturerDirect;
    private String icon;
    private String state;
    private String downloadedSize;
    private String fileSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownPrdId(String downPrdId) {
        this.downPrdId = downPrdId;
    }

    /** The task id reported with the offer's events is its down_prd_id. */
    public String getTaskId() {
        return downPrdId;
    }

    public String getSourceActivity() {
        return sourceActivity;
    }

    public void setSourceActivity(String sourceActivity) {
        this.sourceActivity = sourceActivity;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getManufacturerDirect() {
        return manufacturerDirect;
    }

    public void setManufacturerDirect(String manufacturerDirect) {
        this.manufacturerDirect = manufacturerDirect;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getState() {
        return state;
    }

    public void setStatus(String state) {
        this.state = state;
    }

    public void setDownloadedSize(String downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /** Whether the offer sends the user to a market or the app store instead of downloading. */
    public boolean isMarketStart() {
        return MarketUtils.isAppMarketOption(manufacturerDirect) || MarketUtils.isAppStoreOption(manufacturerDirect, true);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packName", packageName);
        json.put("down_prd_id", downPrdId);
        json.put("source_activity", sourceActivity);
        json.put("url", downloadUrl);
        json.put("icon", icon);
        json.put("state", state);
        json.put("downloaded_size", downloadedSize);
        json.put("file_size", fileSize);
        return json;
    }
}
