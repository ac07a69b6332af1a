/*
 * Receives the result of one bridge call as a string.
 */
package elberex.whitedaymobile.sdk.bridge;

public interface IResultListener {
    void onResult(String result);
}
