package com.onestore.extern.licensing;

/**
 * Stand-in for ALC's answer to a licence query.
 */
public interface LicenseCheckerListener
{
    void granted(String license, String signature);

    void denied();

    void error(int code, String message);
}
