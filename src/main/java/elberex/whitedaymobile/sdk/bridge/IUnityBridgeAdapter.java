/*
 * Store-specific operations. InitPlugin receives the store type already parsed, and Release frees
 * the adapter when finalized.
 */
package elberex.whitedaymobile.sdk.bridge;

public interface IUnityBridgeAdapter {
    void InitPlugin(int storeType, IResultListener listener);
    boolean UploadImage(String imageFilePath, String title, String description);
    void OpenAppStore(String nativeId);
    void LicenseCheck(IResultListener listener);
    void OpenAppDetailsSettings();
    void Release();
}
