/*
 * Returns new clients ignoring the activity; players follow GamesServer's signed-in player.
 */
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games v2's entry point: its clients over GamesServer.
 */
public final class PlayGames
{
    private PlayGames() { }

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        return new GamesSignInClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity)
    {
        return new SnapshotsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity)
    {
        return new PlayersClient(null);
    }

    public static AchievementsClient getAchievementsClient(Activity activity)
    {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity)
    {
        return new LeaderboardsClient();
    }
}
