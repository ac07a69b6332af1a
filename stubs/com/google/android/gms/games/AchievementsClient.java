/*
 * Records unlocks and steps in GamesServer, not on Google's servers.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the games library's achievements client, recording into GamesServer.
 */
public class AchievementsClient
{
    AchievementsClient() { }

    public void unlock(String id)
    {
        GamesServer.Unlock(id);
    }

    public void increment(String id, int numSteps)
    {
        GamesServer.Increment(id, numSteps);
    }

    public Task<Intent> getAchievementsIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
