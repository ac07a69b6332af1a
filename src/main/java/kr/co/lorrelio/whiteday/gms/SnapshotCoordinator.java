/*
 * Gives the cloud code one shared, stateless entry point for saved-game operations. Each method
 * forwards to the SnapshotsClient passed in and returns its Task unchanged, so callers chain on
 * the result and own the client. Only open checks the client for null; the other methods call it
 * directly. An opened snapshot is then finished through commitAndClose or discardAndClose, or
 * refreshed through resolveConflict.
 */
package kr.co.lorrelio.whiteday.gms;

import android.content.Intent;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/**
 * The one way the cloud threads reach the saved games: each call goes to the SnapshotsClient it
 * is given. open answers null when there is no client, which the threads take as not signed in.
 */
public class SnapshotCoordinator {

    /**
     * Created eagerly; with no fields, sharing it across threads adds no state.
     */
    private static final SnapshotCoordinator _instance = new SnapshotCoordinator();

    public static SnapshotCoordinator getInstance(){
        return _instance;
    }

    private SnapshotCoordinator(){
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound){
        if(client == null)
            return null;

        // Conflicts are left to the client's most-recently-modified policy, so the returned
        // DataOrConflict may still carry a conflict for the caller.
        return client.open(name, createIfNotFound, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change){
        // Writes the snapshot's contents with the metadata change and closes it, ending the open
        // started by open.
        return client.commitAndClose(snapshot, change);
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot){
        return client.discardAndClose(snapshot);
    }

    public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata){
        return client.delete(metadata);
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot){
        // conflictId comes from the SnapshotConflict that open returned; the result is again a
        // DataOrConflict, since the resolved snapshot can conflict once more.
        return client.resolveConflict(conflictId, snapshot);
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddNew, boolean allowDelete, int max){
        return client.getSelectSnapshotIntent(title, allowAddNew, allowDelete, max);
    }
}
