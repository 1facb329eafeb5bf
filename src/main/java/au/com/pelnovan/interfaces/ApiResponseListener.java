/*
 * Three callbacks for one server request: it started, its parsed JSON reply, or its error text.
 */
package au.com.pelnovan.interfaces;

import org.json.JSONObject;

/**
 * Callbacks of one server call: started, parsed reply, or failure text.
 */
public interface ApiResponseListener {
    void onApiStart();
    void onApiSuccess(JSONObject response);
    void onApiFail(String error);
}
