/*
 * Receives a cloud operation's status code, text, size and raw bytes.
 */
package elberex.whitedaymobile.sdk.bridge;

public interface ICloudListener {
    void onResult(int nResultStatus, String data, long size, byte[] buff);
}
