package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games v2's sign-in client: isAuthenticated answers GamesServer's state, and
 * signIn signs the player in, as a player who accepts the sign-in screen would.
 */
public class GamesSignInClient
{
    GamesSignInClient() { }

    public Task<AuthenticationResult> isAuthenticated()
    {
        return Tasks.forResult(new AuthenticationResult(GamesServer.SignedInPlayerId() != null));
    }

    public Task<AuthenticationResult> signIn()
    {
        GamesServer.SignIn();
        return isAuthenticated();
    }
}
