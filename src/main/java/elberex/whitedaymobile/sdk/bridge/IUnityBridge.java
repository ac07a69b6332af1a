/*
 * Operations the native side exposes: plugin setup, the store page, the license check, app
 * settings, game-center sign-in and reporting, and cloud save files. Results come back through
 * listener callbacks, except UploadImage, which returns a boolean. InitPlugin must come first,
 * because UnityBridge creates its delegates there.
 */
package elberex.whitedaymobile.sdk.bridge;

public interface IUnityBridge {

    // ----------------
    // Standards
    // ----------------
    boolean UploadImage(String imageFilePath, String title, String description);
    /**
     * The JSON string must carry the store type that decides which store adapter is built.
     */
    void InitPlugin(String json, IResultListener listener);
    void OpenAppStore(String json);
    void LicenseCheck(IResultListener listener);
    void OpenAppDetailsSettings();


    // ----------------
    // for Game Center
    // ----------------
    void IsSignedIn(IResultListener listener);
    void SignIn(IResultListener listener);
    void SignOut(IResultListener listener);
    void ShowAchievementsUI();
    void ShowLeaderboardUI();
    void ReportScore(String score);
    void ReportAchievement(String achievementID);


    // ----------------
    // for CLOUD GC
    // ----------------
    void DeleteFromCloud(String filename, ICloudListener listener);
    /**
     * The size is passed separately from the buffer.
     */
    void SaveToCloud(String filename, long size, byte[] buffer, ICloudListener listener);
    void LoadFromCloud(String filename, ICloudListener listener);
    void CheckForCloudSave(ICloudListener listener);
}
