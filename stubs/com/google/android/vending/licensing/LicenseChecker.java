package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Google Play Licensing's (LVL) checker, which no registry here serves; Google's
 * licence server can't be had. It always refuses: every check answers dontAllow(NOT_LICENSED).
 */
public class LicenseChecker
{
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) { }

    public synchronized void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() { }
}
