package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Play Games v1's entry point: clients for a signed-in Google account, over the same
 * GamesServer store as the v2 clients. GoogleSignInAccount and Scope are Google's real classes.
 */
public final class Games
{
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() { }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
    {
        return new SnapshotsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(account.getId() != null ? account.getId() : account.getEmail());
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient();
    }
}
