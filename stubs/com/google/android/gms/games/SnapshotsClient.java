/*
 * Answers saved-game calls at once from GamesServer's store, as already-finished Tasks.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the games library's saved-games client, over GamesServer's store. Answers are
 * Google's real Tasks; their listeners run on the main looper.
 */
public class SnapshotsClient
{
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    SnapshotsClient() { }

    /** The stored snapshot, or a conflict between two versions of one saved game. */
    public static class DataOrConflict<T>
    {
        private final T _data;
        private final SnapshotConflict _conflict;

        public DataOrConflict(T data, SnapshotConflict conflict)
        {
            _data = data;
            _conflict = conflict;
        }

        public boolean isConflict()
        {
            return _conflict != null;
        }

        public T getData()
        {
            return _data;
        }

        public SnapshotConflict getConflict()
        {
            return _conflict;
        }
    }

    public static class SnapshotConflict
    {
        private final String _conflictId;
        private final Snapshot _snapshot;
        private final Snapshot _conflictingSnapshot;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot)
        {
            _conflictId = conflictId;
            _snapshot = snapshot;
            _conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId()
        {
            return _conflictId;
        }

        public Snapshot getSnapshot()
        {
            return _snapshot;
        }

        public Snapshot getConflictingSnapshot()
        {
            return _conflictingSnapshot;
        }
    }

    /**
     * conflictPolicy is ignored and no conflict is ever reported, unlike the real client, which
     * can answer a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy)
    {
        try
        {
            return Tasks.forResult(new DataOrConflict<>(GamesServer.Open(name, createIfNotFound), null));
        }
        catch (Exception e)
        {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        return Tasks.forResult(GamesServer.Commit(snapshot, change));
    }

    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        GamesServer.Discard(snapshot);
        return Tasks.forResult(null);
    }

    public Task<String> delete(SnapshotMetadata metadata)
    {
        try
        {
            return Tasks.forResult(GamesServer.Delete(metadata));
        }
        catch (Exception e)
        {
            return Tasks.forException(e);
        }
    }

    /** Stores the chosen version as the saved game and answers it as now stored. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot)
    {
        // conflictId is ignored; the chosen snapshot is committed with no metadata change, then
        // reopened.
        GamesServer.Commit(snapshot, new SnapshotMetadataChange.Builder().build());
        return open(snapshot.getMetadata().getUniqueName(), false, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }
}
