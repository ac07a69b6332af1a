package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for Play Games v2's start-up call. The stand-in server needs no setting up, so this
 * does nothing.
 */
public final class PlayGamesSdk
{
    private PlayGamesSdk() { }

    public static void initialize(Context context) { }
}
