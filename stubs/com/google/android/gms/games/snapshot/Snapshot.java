package com.google.android.gms.games.snapshot;

/**
 * Stand-in for an open saved game: the metadata it was opened with and its contents.
 */
public class Snapshot
{
    private final SnapshotMetadata _metadata;
    private final SnapshotContents _contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes)
    {
        _metadata = metadata;
        _contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata()
    {
        return _metadata;
    }

    public SnapshotContents getSnapshotContents()
    {
        return _contents;
    }
}
