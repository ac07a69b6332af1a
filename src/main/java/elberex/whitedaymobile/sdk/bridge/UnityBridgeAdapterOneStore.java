/*
 * Reuses the Google adapter's device info, gallery upload and settings page, and changes two
 * things: the store page URI and the licence check, which goes to ONE store's checker instead of
 * LVL. Release tears down both the parent's checker and this one, so either can be left over from
 * an earlier call.
 */
package elberex.whitedaymobile.sdk.bridge;

import com.google.gson.Gson;
import com.onestore.extern.licensing.AppLicenseChecker;
import com.onestore.extern.licensing.LicenseCheckerListener;
import com.unity3d.player.UnityPlayer;

import elberex.whitedaymobile.sdk.response.LicenseRes;
import elberex.whitedaymobile.sdk.utils.Definition;

/**
 * ONE store adapter: as the Google one but for the store page and the licence service, ONE
 * store's App License Checker (ALC).
 */
public class UnityBridgeAdapterOneStore extends UnityBridgeAdapterGoogle
{
    /**
     * Kept so Release can destroy it before the next check or when the bridge shuts down.
     */
    private AppLicenseChecker _appLicenseChecker;

    @Override
    protected String GetStoreUri(String nativeId)
    {
        return "onestore://common/product/" + nativeId;
    }

    /**
     * A grant's licence JSON fills Iat, AppSpecificUserId and PackageName; a refusal answers Failed
     * and an error its code and message.
     */
    @Override
    public void LicenseCheck(IResultListener listener)
    {
        // Destroys any earlier checker of either kind, so repeated LicenseCheck calls never leave
        // two checkers live.
        Release();

        _appLicenseChecker = new AppLicenseChecker(UnityPlayer.currentActivity, LICENSE_KEY, new LicenseCheckerListener()
        {
            @Override
            public void granted(String license, String signature)
            {
                // The licence string is parsed as LicenseRes JSON. Only its three fields are
                // copied into a fresh answer with Success, so any message in the grant is not
                // passed on.
                LicenseRes grant = new Gson().fromJson(license, LicenseRes.class);

                AnswerLicense(listener, LicenseRes.Builder()
                        .iat(grant.Iat)
                        .appSpecificUserId(grant.AppSpecificUserId)
                        .packageName(grant.PackageName)
                        .result(Definition.Request.StatusCode.Success.GetValue()));
            }

            @Override
            public void denied()
            {
                AnswerLicense(listener, LicenseRes.Builder()
                        .result(Definition.Request.StatusCode.Failed.GetValue())
                        .message("denied"));
            }

            @Override
            public void error(int code, String message)
            {
                // The checker's own error code becomes StatusCode unchanged, so the caller may see
                // any value here, not only Success or Failed.
                AnswerLicense(listener, LicenseRes.Builder().result(code).message(message));
            }
        });
        // The query starts only after the listener is in place; the answer arrives later through
        // that listener.
        _appLicenseChecker.queryLicense();
    }

    @Override
    public void Release()
    {
        super.Release();

        if (_appLicenseChecker != null)
        {
            _appLicenseChecker.destroy();
            _appLicenseChecker = null;
        }
    }
}
