/*
 * Carries only description and played time; real changes also take a cover image and progress
 * value.
 */
package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a change to a saved game's metadata; a field left unset (null) stays as stored.
 */
public class SnapshotMetadataChange
{
    private final String _description;
    private final Long _playedTimeMillis;

    private SnapshotMetadataChange(Builder builder)
    {
        _description = builder._description;
        _playedTimeMillis = builder._playedTimeMillis;
    }

    public String getDescription()
    {
        return _description;
    }

    public Long getPlayedTimeMillis()
    {
        return _playedTimeMillis;
    }

    public static final class Builder
    {
        private String _description;
        private Long _playedTimeMillis;

        public Builder setDescription(String description)
        {
            _description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            _playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(this);
        }
    }
}
