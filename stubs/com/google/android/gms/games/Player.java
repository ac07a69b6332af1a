package com.google.android.gms.games;

/**
 * Stand-in for the games library's player: its id alone.
 */
public class Player
{
    private final String _playerId;

    Player(String playerId)
    {
        _playerId = playerId;
    }

    public String getPlayerId()
    {
        return _playerId;
    }
}
