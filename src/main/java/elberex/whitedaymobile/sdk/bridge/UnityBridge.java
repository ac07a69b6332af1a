/*
 * Singleton that forwards each call to one of two delegates: a store adapter for store-specific
 * features, and a game-center delegate for sign-in, achievements, leaderboards, scores and cloud
 * saves. InitPlugin must run first, because until then both delegate fields are null and every
 * forwarding method would throw NullPointerException. InitPlugin parses the startup JSON, picks an
 * adapter by store type, builds the game-center delegate and initializes both. Calling it again
 * replaces both delegates.
 */
package elberex.whitedaymobile.sdk.bridge;

import elberex.whitedaymobile.sdk.response.StartupReq;
import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

public class UnityBridge implements IUnityBridge {
    /**
     * Created lazily on the first call and reused after that.
     */
    public static UnityBridge getInstance() {
        if (null == instance) instance = new UnityBridge();
        return instance;
    }

    private static UnityBridge instance = null;

    private IUnityBridgeAdapter _iUnityBridgeAdapter;
    private IUnityBridgeGameCenter _iUnityBridgeGameCenter;


    // ----------------
    // Standards
    // ----------------
    @Override
    public boolean UploadImage(String imageFilePath, String title, String description) {
        return _iUnityBridgeAdapter.UploadImage(imageFilePath, title, description);
    }

    @Override
    public void InitPlugin(String json, IResultListener listener) {
        StartupReq startupReq = StartupReq.GetObjectFromJson(json);
        // StoreType comes from the parsed request and is the only field read here.
        int storeType = startupReq.StoreType;

        // Google or Onestore
        _iUnityBridgeGameCenter = new UnityBridgeAdapterGameCenter();

        // Only a store type equal to the TStore value selects the OneStore adapter. Every other
        // value, including an unrecognised one, falls back to Google.
        if (storeType == Definition.AppPlatform.TStore.GetValue()) {
            _iUnityBridgeAdapter = new UnityBridgeAdapterOneStore();
        } else {
            _iUnityBridgeAdapter = new UnityBridgeAdapterGoogle();
        }

        // The game center is initialized before the adapter, and the adapter's InitPlugin reports
        // the outcome through the caller's listener.
        _iUnityBridgeGameCenter.Init();
        _iUnityBridgeAdapter.InitPlugin(storeType, listener);
    }

    @Override
    public void OpenAppDetailsSettings() {
        _iUnityBridgeAdapter.OpenAppDetailsSettings();
    }

    @Override
    public void OpenAppStore(String nativeId) {
        _iUnityBridgeAdapter.OpenAppStore(nativeId);
    }

    @Override
    public void LicenseCheck(IResultListener listener) {
        _iUnityBridgeAdapter.LicenseCheck(listener);
    }


    // ----------------
    // for Game Center
    // ----------------
    @Override
    public void IsSignedIn(IResultListener listener) {
        _iUnityBridgeGameCenter.IsSignedIn(listener);
    }

    @Override
    public void SignIn(IResultListener listener) {
        _iUnityBridgeGameCenter.SignIn(listener);
    }

    @Override
    public void SignOut(IResultListener listener) {
        _iUnityBridgeGameCenter.SignOut(listener);
    }

    @Override
    public void ShowAchievementsUI() {
        _iUnityBridgeGameCenter.ShowAchievementsUI();
    }

    @Override
    public void ShowLeaderboardUI() {
        _iUnityBridgeGameCenter.ShowLeaderboardUI();
    }

    @Override
    public void ReportScore(String score) {
        _iUnityBridgeGameCenter.ReportScore(score);
    }

    @Override
    public void ReportAchievement(String achievementID) {
        _iUnityBridgeGameCenter.ReportAchievement(achievementID);
    }


    // ----------------
    // for CLOUD GC
    // ----------------
    @Override
    public void DeleteFromCloud(String filename, ICloudListener listener) {
        _iUnityBridgeGameCenter.DeleteFromCloud(filename, listener);
    }

    @Override
    public void SaveToCloud(String filename, long size, byte[] buffer, ICloudListener listener) {
        _iUnityBridgeGameCenter.SaveToCloud(filename, size, buffer, listener);
    }

    @Override
    public void LoadFromCloud(String filename, ICloudListener listener) {
        _iUnityBridgeGameCenter.LoadFromCloud(filename, listener);
    }

    @Override
    public void CheckForCloudSave(ICloudListener listener) {
        _iUnityBridgeGameCenter.CheckForCloudSave(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Only the store adapter is released, since the game-center interface has no Release
        // method.
        _iUnityBridgeAdapter.Release();
        _iUnityBridgeAdapter = null;

        Util.LogByGentlebreeze("UnityBridge() finalize");
    }
}
