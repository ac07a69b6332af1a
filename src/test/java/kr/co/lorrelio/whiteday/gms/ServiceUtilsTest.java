/*
 * Checks two ServiceUtils helpers on the plain JVM. GetSnapshot turns a finished open task into
 * its data or into one side of a conflict, and GetStatusCodeMessage joins a code with a status.
 */
package kr.co.lorrelio.whiteday.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;

/**
 * The rules the lorrelio cloud threads rest on: which snapshot wins a conflict, and the status
 * text sent to Unity.
 */
public class ServiceUtilsTest
{
    private static Snapshot Snapshot(String uniqueName, long lastModified)
    {
        return new Snapshot(new SnapshotMetadata(uniqueName, "", 0, lastModified), new byte[0]);
    }

    private static Snapshot Pick(Snapshot first, Snapshot second)
    {
        // A conflict with no data, so GetSnapshot must choose between the two snapshots.
        return ServiceUtils.GetSnapshot(Tasks.forResult(new SnapshotsClient.DataOrConflict<>(null,
                new SnapshotsClient.SnapshotConflict("id", first, second))));
    }

    @Test
    public void ConflictKeepsTheNewerOrTheOneWithAUniqueName()
    {
        Snapshot older = Snapshot("slot", 100);
        Snapshot newer = Snapshot("slot", 200);
        assertSame(newer, Pick(older, newer));
        assertSame(newer, Pick(newer, older));
        // When the times are equal, the first snapshot is kept.
        assertSame(older, Pick(older, Snapshot("slot", 100)));

        Snapshot unnamed = Snapshot(null, 300);
        // A snapshot with no unique name loses in either position, even when it is newer.
        assertSame(older, Pick(older, unnamed));
        assertSame(older, Pick(unnamed, older));

        Snapshot data = Snapshot("slot", 1);
        assertSame(data, ServiceUtils.GetSnapshot(Tasks.forResult(new SnapshotsClient.DataOrConflict<>(data, null))));
    }

    @Test
    public void StatusCodeMessageAppendsAKnownStatus()
    {
        // A status of -1 leaves the part after the pipe empty.
        assertEquals("4101|", ServiceUtils.GetStatusCodeMessage(-1, "4101"));
        assertEquals("4103|26570", ServiceUtils.GetStatusCodeMessage(26570, "4103"));
    }
}
