/*
 * Sends a blocking POST with a shared SyncHttpClient. It reports through the same ApiHandler as
 * the asynchronous client, built in synchronous mode so every callback has run before post
 * returns. Because it blocks, it is meant for background threads only.
 */
package au.com.pelnovan.webservice;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import au.com.pelnovan.interfaces.ApiResponseListener;

/**
 * Blocking server calls for background threads: the listener is called on the calling thread
 * before post returns. Same answers as MyAsyncHttpClient.
 */
public class MySyncHttpClient {

    private static final SyncHttpClient client = new SyncHttpClient();

    public static void post(Context context, String url, RequestParams params, ApiResponseListener listener) {
        listener.onApiStart();
        client.post(context, url, params, new MyAsyncHttpClient.ApiHandler(listener));
    }
}
