/*
 * Lazily builds one shared Volley request queue on first use and hands requests to it. Every later
 * caller shares that queue, whatever context it passes.
 */
package au.com.pelnovan.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, tied to the application context so no screen is held.
 */
public class MySingleton {

    private static MySingleton instance;
    private RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads arriving first at once cannot build two queues; the context
     * given on later calls is ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) instance = new MySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
