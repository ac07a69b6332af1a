/*
 * Carries only name, description, played time and modification time, fewer than the real metadata.
 */
package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a saved game's metadata as the games server holds it.
 */
public class SnapshotMetadata
{
    private final String _uniqueName;
    private final String _description;
    private final long _playedTime;
    private final long _lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long playedTime, long lastModifiedTimestamp)
    {
        _uniqueName = uniqueName;
        _description = description;
        _playedTime = playedTime;
        _lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName()
    {
        return _uniqueName;
    }

    public String getDescription()
    {
        return _description;
    }

    public long getPlayedTime()
    {
        return _playedTime;
    }

    public long getLastModifiedTimestamp()
    {
        return _lastModifiedTimestamp;
    }
}
