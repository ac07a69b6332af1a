package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in only, not a class of Google's library: plays Google's games server for the stand-in
 * clients in this package. One in-memory store that the v1 (Games) and v2 (PlayGames) clients
 * share: saved games (name -> bytes, description, played time, last-modified time), the v2
 * sign-in state, unlocked achievements and their steps, and the best score per leaderboard. It
 * also keeps which opened snapshots are not yet committed, discarded or deleted. Everything read
 * back was stored first. Tests and the example read it through the static members.
 */
public final class GamesServer
{
    private static final Map<String, SnapshotMetadata> _metadata = new HashMap<>();
    private static final Map<String, byte[]> _contents = new HashMap<>();
    private static final Set<String> _unlocked = new HashSet<>();
    private static final Map<String, Integer> _steps = new HashMap<>();
    private static final Map<String, Long> _scores = new HashMap<>();
    private static final Set<Snapshot> _open = new HashSet<>();
    private static String _signedInPlayerId;
    private static long _lastModified;

    private GamesServer() { }

    public static synchronized void Reset()
    {
        _metadata.clear();
        _contents.clear();
        _unlocked.clear();
        _steps.clear();
        _scores.clear();
        _open.clear();
        _signedInPlayerId = null;
    }

    static ApiException Error(int statusCode)
    {
        return new ApiException(new Status(statusCode));
    }

    // ---- v2 sign-in ----

    static synchronized String SignedInPlayerId()
    {
        return _signedInPlayerId;
    }

    static synchronized void SignIn()
    {
        if (_signedInPlayerId == null)
        {
            _signedInPlayerId = UUID.randomUUID().toString();
        }
    }

    // ---- saved games ----

    /** The stored snapshot, an empty new one when create is set, else SNAPSHOT_NOT_FOUND. */
    static synchronized Snapshot Open(String name, boolean create) throws ApiException
    {
        if (!_metadata.containsKey(name))
        {
            if (!create)
            {
                throw Error(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND);
            }
            _metadata.put(name, new SnapshotMetadata(name, "", 0, NextModified()));
            _contents.put(name, new byte[0]);
        }
        Snapshot snapshot = new Snapshot(_metadata.get(name), _contents.get(name).clone());
        _open.add(snapshot);
        return snapshot;
    }

    /** Closes the snapshot without storing what was written to it. */
    static synchronized void Discard(Snapshot snapshot)
    {
        _open.remove(snapshot);
    }

    /** Stores the written bytes and the metadata change under the snapshot's name. */
    static synchronized SnapshotMetadata Commit(Snapshot snapshot, SnapshotMetadataChange change)
    {
        SnapshotMetadata old = snapshot.getMetadata();
        String description = change.getDescription() != null ? change.getDescription() : old.getDescription();
        long playedTime = change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : old.getPlayedTime();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description, playedTime, NextModified());

        _metadata.put(metadata.getUniqueName(), metadata);
        _contents.put(metadata.getUniqueName(), snapshot.getSnapshotContents().Bytes());
        _open.remove(snapshot);
        return metadata;
    }

    static synchronized String Delete(SnapshotMetadata metadata) throws ApiException
    {
        if (_metadata.remove(metadata.getUniqueName()) == null)
        {
            throw Error(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND);
        }
        _contents.remove(metadata.getUniqueName());
        _open.removeIf(snapshot -> snapshot.getMetadata().getUniqueName().equals(metadata.getUniqueName()));
        return metadata.getUniqueName();
    }

    public static synchronized byte[] Contents(String name)
    {
        return _contents.containsKey(name) ? _contents.get(name).clone() : null;
    }

    public static synchronized SnapshotMetadata Metadata(String name)
    {
        return _metadata.get(name);
    }

    /** Whether a snapshot of that name was opened and is not yet closed. */
    public static synchronized boolean IsOpen(String name)
    {
        return _open.stream().anyMatch(snapshot -> snapshot.getMetadata().getUniqueName().equals(name));
    }

    // Later commits always get a later time, even within one millisecond.
    private static long NextModified()
    {
        _lastModified = Math.max(System.currentTimeMillis(), _lastModified + 1);
        return _lastModified;
    }

    // ---- achievements and leaderboards ----

    static synchronized void Unlock(String id)
    {
        _unlocked.add(id);
    }

    static synchronized void Increment(String id, int numSteps)
    {
        _steps.merge(id, numSteps, Integer::sum);
    }

    static synchronized void SubmitScore(String leaderboardId, long score)
    {
        _scores.merge(leaderboardId, score, Math::max);
    }

    public static synchronized boolean IsUnlocked(String id)
    {
        return _unlocked.contains(id);
    }

    public static synchronized int Steps(String id)
    {
        return _steps.getOrDefault(id, 0);
    }

    public static synchronized Long BestScore(String leaderboardId)
    {
        return _scores.get(leaderboardId);
    }
}
