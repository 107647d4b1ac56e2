/*
 * Builds a POST to the drainage index endpoint and turns its JSON reply into an AppOfferConfig for
 * a loaded listener. Calls must run in order: newRequest creates a fresh builder and parameter
 * object, the setters and putParam fill them, and send fires the request and clears both. The
 * setters and putParam throw through checkRequest when newRequest has not been called; passing a
 * null listener is a no-op.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.log.LogUtils;
import com.obraren.sceneadsdk.net.NetRequest;
import com.obraren.sceneadsdk.net.ServerRequest.NetRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppOfferInfo;

class AppOfferConfigRequest extends NetRequest {

    /**
     * Path passed to the base class's getUrl to form the request URL.
     */
    private static final String DRAINAGE_INDEX_PATH = "/api/dist/drainageIndex";

    private NetRequestBuilder request;
    private JSONObject params;

    AppOfferConfigRequest(Context context) {
        super(context);
    }


    /**
     * Starts a new request, discarding any builder and params left from an earlier unsent request.
     */
    AppOfferConfigRequest newRequest() {
        request = requestBuilder();
        params = new JSONObject();
        return this;
    }

    AppOfferConfigRequest setOnErrorListener(Response.ErrorListener errorListener) {
        if (errorListener == null) return this;
        checkRequest(request);
        request.setFailListener(errorListener);
        return this;
    }

    AppOfferConfigRequest setOnLoadedListener(Response.Listener<AppOfferConfig> listener) {
        if (listener == null) return this;

        checkRequest(request);

        // Maps the reply into AppOfferConfig; a null reply never reaches the listener.
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (jsonObject == null) return;

                JSONArray apps = jsonObject.optJSONArray("appRuleConfigList");
                String baseUrl = jsonObject.optString("baseMapUrl");
                // A missing app list yields a config with an empty list rather than no callback.
                if (apps == null) apps = new JSONArray();

                List<AppOfferInfo> offerList = new ArrayList<>(apps.length());
                for (int i = 0; i < apps.length(); i++) {

                    AppOfferInfo app = new AppOfferInfo();

                    JSONObject item = apps.optJSONObject(i);
                    app.setPackageName(item.optString("packageName"));
                    app.setManufacturerDirect(item.optString("manufacturerDirect"));
                    app.setDownloadUrl(item.optString("downloadUrl"));
                    app.setIcon(item.optString("icon"));
                    // Every app from this endpoint gets the same fixed source activity value.
                    app.setSourceActivity("13");
                    // The server's "subPrdId" is stored as the download product id.
                    app.setDownPrdId(item.optString("subPrdId"));

                    offerList.add(app);
                }

                JSONObject userInfoJson = jsonObject.optJSONObject("userInfoResponse");
                // newUser is false when the userInfoResponse block is missing.
                boolean isNewUser = userInfoJson != null && userInfoJson.optBoolean("newUser");

                AppOfferConfig config = new AppOfferConfig();
                config.setBaseMapUrl(baseUrl);
                config.setApps(offerList);
                config.setNewUser(isNewUser);

                listener.onResponse(config);
            }
        });

        return this;
    }

    /**
     * JSON errors are logged and that pair is dropped; the builder chain still continues.
     */
    AppOfferConfigRequest putParam(String key, Object value) {
        checkRequest(params);

        try {
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.loge("AppOfferController", e);
        }

        return this;
    }

    /**
     * Sends params as the POST body, then clears the builder and params, so each further request
     * must begin again with newRequest.
     */
    void send() {

        String url = super.getUrl(DRAINAGE_INDEX_PATH);

        request.setMethod(Request.Method.POST)
                .setUrl(url)
                .setRequestData(params)
                .build()
                .request();

        request = null;
        params = null;
    }

    @Override
    protected String getServiceName() {
        return "commerce_distributed_service";
    }

    /**
     * Shared null guard for both the builder and the params object.
     */
    private void checkRequest(@Nullable Object request) {
        if (request == null) {
            throw new NullPointerException("you must call newRequest first");
        }
    }

}
