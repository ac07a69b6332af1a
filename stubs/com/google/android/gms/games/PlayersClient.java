package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the games library's players client. A v1 client is bound to the Google account's
 * id; a v2 client answers GamesServer's signed-in player, and fails SIGN_IN_REQUIRED without one.
 */
public class PlayersClient
{
    private final String _accountPlayerId;

    PlayersClient(String accountPlayerId)
    {
        _accountPlayerId = accountPlayerId;
    }

    public Task<Player> getCurrentPlayer()
    {
        String playerId = _accountPlayerId != null ? _accountPlayerId : GamesServer.SignedInPlayerId();

        if (playerId == null)
        {
            return Tasks.forException(GamesServer.Error(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(new Player(playerId));
    }
}
