/*
 * Scores go into GamesServer, not to Play Games servers.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the games library's leaderboards client, recording into GamesServer.
 */
public class LeaderboardsClient
{
    LeaderboardsClient() { }

    public void submitScore(String leaderboardId, long score)
    {
        GamesServer.SubmitScore(leaderboardId, score);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
