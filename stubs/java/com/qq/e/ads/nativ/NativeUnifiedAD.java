// Stand-in for the ad SDK's loader (not served here). It serves the ads listed for a position id
// in the data file qq_ads.json (stubs/resources), or in the file that the system property
// "qq.ads.data" names, and answers no-fill where none is listed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private static final String DATA_FILE = "qq_ads.json";
    private static final int NO_AD = 5004;

    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers on the main thread, as the SDK does, with at most count ads. */
    public void loadData(int count) {
        List<NativeUnifiedADData> ads = new ArrayList<>();
        AdError error = null;
        try {
            JSONArray listed = readData().optJSONArray(posId);
            for (int i = 0; listed != null && i < listed.length() && ads.size() < count; i++) {
                ads.add(new NativeUnifiedADData(listed.getJSONObject(i)));
            }
        } catch (Exception e) {
            error = new AdError(NO_AD, "bad ad data: " + e.getMessage());
        }
        if (error == null && ads.isEmpty()) {
            error = new AdError(NO_AD, "no ad for position " + posId);
        }
        final AdError noFill = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill != null) {
                listener.onNoAD(noFill);
            } else {
                listener.onADLoaded(ads);
            }
        });
    }

    private static JSONObject readData() throws Exception {
        String file = System.getProperty("qq.ads.data");
        try (InputStream in = file != null ? new FileInputStream(file)
                : NativeUnifiedAD.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                return new JSONObject();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
