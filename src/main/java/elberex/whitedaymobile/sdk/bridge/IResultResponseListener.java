/*
 * Callbacks for a request's outcome: completion with a status and a raw payload or a string map,
 * failure with a code and message, or cancellation by request id.
 */
package elberex.whitedaymobile.sdk.bridge;

import java.util.HashMap;

import elberex.whitedaymobile.sdk.utils.Definition;

public interface IResultResponseListener {
    void onComplete(Definition.Request.StatusCode statusCode, String data, long size, byte[] buff);
    void onComplete(Definition.Request.StatusCode statusCode, HashMap<String, String> _hashMap);
    void onFailure(int statusCode, String message);
    void onCancel(int requestId);
}
