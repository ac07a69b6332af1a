package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google's Drive API, which no registry here serves: only the app-folder scope that
 * saved games ask for at sign-in. The Scope itself is Google's real class.
 */
public final class Drive
{
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() { }
}
