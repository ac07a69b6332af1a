package com.onestore.extern.licensing;

import android.content.Context;

/**
 * Stand-in for ONE store's App License Checker (ALC), which no registry here serves; ONE store's
 * licence server can't be had. It always refuses: every query answers denied().
 */
public class AppLicenseChecker
{
    private LicenseCheckerListener _listener;

    public AppLicenseChecker(Context context, String licenseKey, LicenseCheckerListener listener)
    {
        _listener = listener;
    }

    public void queryLicense()
    {
        _listener.denied();
    }

    public void destroy()
    {
        _listener = null;
    }
}
