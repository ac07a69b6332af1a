package com.google.android.gms.games;

/**
 * Stand-in for the games library's status codes: the one the code reads.
 */
public final class GamesClientStatusCodes
{
    public static final int SNAPSHOT_NOT_FOUND = 26570;

    private GamesClientStatusCodes() { }
}
