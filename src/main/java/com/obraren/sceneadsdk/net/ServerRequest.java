/*
 * Sends JSON requests to the SDK's server through one Volley queue, made on first use and shared
 * by all instances. NetRequestBuilder collects the method, URL, body and both listeners. build
 * wraps the builder itself, so setters called after build still change what request sends.
 */
package com.obraren.sceneadsdk.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * A JSON request to the SDK's server, sent through Volley; its answer comes on the main thread.
 */
public class ServerRequest {
    /**
     * Made on the first request and never stopped. It has no cache, so every request goes to the
     * network.
     */
    private static RequestQueue sQueue;

    private final Context context;
    private final NetRequestBuilder builder;

    private ServerRequest(Context context, NetRequestBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void request() {
        // The lock makes sure that concurrent first calls create and start only one queue.
        synchronized (ServerRequest.class) {
            if (sQueue == null) {
                sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                sQueue.start();
            }
        }
        // The builder's fields are read here, at send time, so the values they hold now are what
        // gets sent.
        sQueue.add(new JsonObjectRequest(builder.method, builder.url, builder.requestData,
                builder.successListener, builder.failListener));
    }

    public static class NetRequestBuilder {
        private final Context context;
        private int method;
        private String url;
        private JSONObject requestData;
        private Response.Listener<JSONObject> successListener;
        private Response.ErrorListener failListener;

        NetRequestBuilder(Context context) {
            this.context = context;
        }

        /** A method of com.android.volley.Request.Method, e.g. 1 for POST. */
        public NetRequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public NetRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetRequestBuilder setRequestData(JSONObject requestData) {
            this.requestData = requestData;
            return this;
        }

        public NetRequestBuilder setSuccessListener(Response.Listener<JSONObject> successListener) {
            this.successListener = successListener;
            return this;
        }

        public NetRequestBuilder setFailListener(Response.ErrorListener failListener) {
            this.failListener = failListener;
            return this;
        }

        /**
         * Each build returns a new request that shares this builder.
         */
        public ServerRequest build() {
            return new ServerRequest(context, this);
        }
    }
}
