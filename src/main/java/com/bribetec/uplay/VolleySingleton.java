package com.bribetec.uplay;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app. It is built from the application context, so the
 * Activity or Fragment context passed in first is not kept alive.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    /**
     * Created on the first getRequestQueue call, not with the instance.
     */
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context is only read on the first call; later calls return the same instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    /**
     * Built once on first use; every later call returns the same queue, which Volley starts when
     * it creates it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Requests run in the background; their listeners are called on the main thread.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
