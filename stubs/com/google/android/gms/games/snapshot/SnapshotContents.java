package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for an open saved game's contents: a copy of the stored bytes that writeBytes
 * replaces until the snapshot is committed.
 */
public class SnapshotContents
{
    private byte[] _bytes;

    SnapshotContents(byte[] bytes)
    {
        _bytes = bytes;
    }

    public byte[] readFully() throws IOException
    {
        return Bytes();
    }

    public boolean writeBytes(byte[] content)
    {
        _bytes = content.clone();
        return true;
    }

    /** The bytes to store on commit; stand-in only. */
    public byte[] Bytes()
    {
        return _bytes.clone();
    }
}
