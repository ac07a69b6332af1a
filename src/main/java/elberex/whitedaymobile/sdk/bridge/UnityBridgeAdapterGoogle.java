package elberex.whitedaymobile.sdk.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Locale;

import elberex.whitedaymobile.sdk.response.LicenseRes;
import elberex.whitedaymobile.sdk.response.StartupRes;
import elberex.whitedaymobile.sdk.utils.Definition;

/**
 * Google Play store adapter working on UnityPlayer.currentActivity: start-up device info, gallery
 * upload, the store page, the app's settings page and Google Play Licensing (LVL). Answers go back
 * as Gson JSON.
 */
public class UnityBridgeAdapterGoogle implements IUnityBridgeAdapter
{
    /**
     * The game's licence key from its store console belongs here. None is made, so no check can
     * pass on this plug-in's own.
     */
    protected static final String LICENSE_KEY = "";

    private LicenseChecker _licenseChecker;

    /**
     * Sends the built result as JSON to listener.
     */
    protected static void AnswerLicense(IResultListener listener, LicenseRes.Builder builder)
    {
        listener.onResult(new Gson().toJson(builder.build()));
    }

    /**
     * The store page of an app id.
     */
    protected String GetStoreUri(String nativeId)
    {
        return "market://details?id=" + nativeId;
    }

    /**
     * The line's number where the phone-number permission is granted, else empty.
     */
    private static String GetPhoneNumber(Activity activity)
    {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
        {
            return "";
        }

        String number = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return number == null ? "" : number;
    }

    @Override
    public void InitPlugin(int storeType, IResultListener listener)
    {
        Activity activity = UnityPlayer.currentActivity;

        StartupRes res = StartupRes.Builder()
                .deviceID(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                .country(Locale.getDefault().getCountry())
                .phoneNumber(GetPhoneNumber(activity))
                .result(Definition.Request.StatusCode.Success.GetValue())
                .build();

        listener.onResult(new Gson().toJson(res));
    }

    /**
     * Copies the image file into the gallery under title and description; false when the file is
     * missing or the gallery refuses it.
     */
    @Override
    public boolean UploadImage(String imageFilePath, String title, String description)
    {
        File file = new File(imageFilePath);

        if (file.isFile() == false)
        {
            return false;
        }

        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri == null)
        {
            return false;
        }

        try (OutputStream stream = resolver.openOutputStream(uri))
        {
            Files.copy(file.toPath(), stream);
            return true;
        }
        catch (IOException e)
        {
            resolver.delete(uri, null, null);
            return false;
        }
    }

    @Override
    public void OpenAppStore(String nativeId)
    {
        UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetStoreUri(nativeId))));
    }

    /**
     * A grant answers Success with this app's package, as LVL's grant carries only its reason; a
     * refusal answers Failed and an error its code, each with a message.
     */
    @Override
    public void LicenseCheck(IResultListener listener)
    {
        Release();

        _licenseChecker = new LicenseChecker(UnityPlayer.currentActivity, new StrictPolicy(), LICENSE_KEY);
        _licenseChecker.checkAccess(new LicenseCheckerCallback()
        {
            @Override
            public void allow(int reason)
            {
                AnswerLicense(listener, LicenseRes.Builder()
                        .packageName(UnityPlayer.currentActivity.getPackageName())
                        .result(Definition.Request.StatusCode.Success.GetValue())
                        .message("allow " + reason));
            }

            @Override
            public void dontAllow(int reason)
            {
                AnswerLicense(listener, LicenseRes.Builder()
                        .result(Definition.Request.StatusCode.Failed.GetValue())
                        .message("dontAllow " + reason));
            }

            @Override
            public void applicationError(int errorCode)
            {
                AnswerLicense(listener, LicenseRes.Builder()
                        .result(errorCode)
                        .message("applicationError " + errorCode));
            }
        });
    }

    @Override
    public void OpenAppDetailsSettings()
    {
        Activity activity = UnityPlayer.currentActivity;

        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    @Override
    public void Release()
    {
        if (_licenseChecker != null)
        {
            _licenseChecker.onDestroy();
            _licenseChecker = null;
        }
    }
}
