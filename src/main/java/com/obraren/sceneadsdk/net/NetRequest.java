package com.obraren.sceneadsdk.net;

import android.content.Context;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.net.ServerRequest.NetRequestBuilder;

/**
 * A request to one of the SDK server's services. The server's address is the setting
 * "server_address" in the shared preferences "sceneadsdk".
 */
public abstract class NetRequest {
    public static final String PREFS = "sceneadsdk";
    public static final String SERVER_ADDRESS = "server_address";
    static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8091";

    protected final Context mContext;

    public NetRequest(Context context) {
        mContext = context.getApplicationContext();
    }

    protected NetRequestBuilder requestBuilder() {
        return new NetRequestBuilder(mContext);
    }

    /** The server's address, the service's name, then the path. */
    protected String getUrl(String path) {
        String server = SceneAdSdk.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
        return server + "/" + getServiceName() + path;
    }

    protected abstract String getServiceName();
}
