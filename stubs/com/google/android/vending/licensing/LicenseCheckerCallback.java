package com.google.android.vending.licensing;

/**
 * Stand-in for LVL's answer to a licence check.
 */
public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
