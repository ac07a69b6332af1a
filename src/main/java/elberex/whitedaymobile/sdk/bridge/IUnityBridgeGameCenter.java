/*
 * Game-center and cloud-save operations, matching IUnityBridge's, plus Init. It has no Release
 * method.
 */
package elberex.whitedaymobile.sdk.bridge;

public interface IUnityBridgeGameCenter {
    /**
     * UnityBridge.InitPlugin calls this before the store adapter's InitPlugin.
     */
    void Init();
    void IsSignedIn(IResultListener listener);
    void SignIn(IResultListener listener);
    void SignOut(IResultListener listener);
    void ShowAchievementsUI();
    void ShowLeaderboardUI();
    void ReportScore(String score);
    void ReportAchievement(String achievementID);
    void DeleteFromCloud(String filename, ICloudListener listener);
    void SaveToCloud(String filename, long size, byte[] buffer, ICloudListener listener);
    void LoadFromCloud(String filename, ICloudListener listener);
    void CheckForCloudSave(ICloudListener listener);
}
