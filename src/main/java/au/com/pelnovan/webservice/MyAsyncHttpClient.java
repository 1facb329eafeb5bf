/*
 * Wraps one shared loopj AsyncHttpClient. post and get call onApiStart first, then hand the
 * request an ApiHandler that turns the raw answer into exactly one of the two listener results.
 * MySyncHttpClient reuses ApiHandler through its synchronous constructor. failureMessage builds
 * the text for every failure.
 */
package au.com.pelnovan.webservice;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.pelnovan.interfaces.ApiResponseListener;
import cz.msebera.android.httpclient.Header;

/**
 * Server calls that answer on the main thread. onApiStart runs before the request goes out; then
 * either onApiSuccess with the parsed JSON object or onApiFail with a readable message (network
 * error, an answer other than 2xx, or a body that is not a JSON object).
 */
public class MyAsyncHttpClient {

    /**
     * One static client shared by every call from both methods.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, RequestParams params, ApiResponseListener listener) {
        // Runs on the caller's thread before the request is queued, so a listener can show
        // progress before any answer comes.
        listener.onApiStart();
        // Binding the handler to the main looper makes the results arrive on the main thread,
        // whichever thread called post.
        client.post(context, url, params, new ApiHandler(Looper.getMainLooper(), listener));
    }

    public static void get(Context context, String url, ApiResponseListener listener) {
        listener.onApiStart();
        client.get(context, url, new ApiHandler(Looper.getMainLooper(), listener));
    }

    static class ApiHandler extends AsyncHttpResponseHandler {

        private final ApiResponseListener listener;

        // Answers on the given looper.
        ApiHandler(Looper looper, ApiResponseListener listener) {
            super(looper);
            this.listener = listener;
        }

        // Answers on the thread that runs the request (SyncHttpClient: the calling thread).
        ApiHandler(ApiResponseListener listener) {
            super(true);
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            JSONObject response;
            try {
                // The body is decoded with the handler's charset. Text that is not a JSON object,
                // such as a JSON array or an HTML page, throws JSONException, and a null text
                // throws NullPointerException. Both become onApiFail.
                response = new JSONObject(TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
            } catch (JSONException | NullPointerException e) {
                listener.onApiFail("The server sent an answer that could not be read.");
                return;
            }
            // Called outside the try, so an exception thrown by the listener itself is not
            // reported as an unreadable answer.
            listener.onApiSuccess(response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The failure body is decoded the same way as on success; it may be absent when no
            // answer arrived.
            listener.onApiFail(failureMessage(statusCode, TextHttpResponseHandler.getResponseString(responseBody, getCharset()), error));
        }
    }

    // A server refusal carries its reason in "msg"; a network error has no status code.
    static String failureMessage(int statusCode, String responseString, Throwable error) {
        // Status 0 means no HTTP answer arrived. An error whose cause has the message "host not
        // found" gives "Could not reach the server (host not found). Please check your internet
        // connection."
        if (statusCode == 0) {
            // The cause is preferred over the outer error when one is present. With no message at
            // all, the parenthesised part is left out.
            Throwable cause = error != null && error.getCause() != null ? error.getCause() : error;
            return "Could not reach the server" + (cause != null && cause.getMessage() != null ? " (" + cause.getMessage() + ")" : "")
                    + ". Please check your internet connection.";
        }
        try {
            JSONObject body = new JSONObject(responseString);
            // A 401 answer whose body is {"msg":"Wrong password"} returns just "Wrong password".
            if (body.has("msg")) {
                return body.getString("msg");
            }
        } catch (JSONException | NullPointerException ignored) {
        }
        // Reached by a body with no msg, by one that is not JSON, or by a missing body: status 500
        // gives "The server could not handle the request (error 500)."
        return "The server could not handle the request (error " + statusCode + ").";
    }
}
