/*
 * Static helpers for the snapshot cloud-save code: turning exceptions and status codes into values
 * for Unity, picking one snapshot out of a conflict, and writing, moving and deleting local save
 * files.
 */
package kr.co.lorrelio.whiteday.gms;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ServiceUtils {

    /**
     * Returns the status code of an ApiException and 0 for any other exception, null included,
     * since instanceof is false for null.
     */
    public static int GetExceptionCode(Exception e){
        if(e instanceof ApiException){
            return ((ApiException)e).getStatusCode();
        }

        return 0;
    }

    /**
     * Appends the status after a "|": ("X", 5) gives "X|5", while -1, meaning no status, gives
     * "X|".
     */
    public static String GetStatusCodeMessage(int statusCode, String message) {
        if (statusCode == -1)
            message += "|";
        else
            message += "|" + statusCode;

        return message;
    }

    /**
     * The task must have succeeded, since getResult() is called unchecked. With no conflict the
     * stored data is returned. In a conflict where both snapshots have unique names the newer is
     * kept, the first on a tie; where only one has a unique name, that one is kept.
     */
    public static Snapshot GetSnapshot(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        Snapshot snapshot = null;

        if (!task.getResult().isConflict()) {
            snapshot = task.getResult().getData();
        } else {
            SnapshotsClient.SnapshotConflict conflict = task.getResult().getConflict();
            Snapshot snapshot1 = conflict.getSnapshot();
            Snapshot snapshot2 = conflict.getConflictingSnapshot();

            String unique1 = snapshot1.getMetadata().getUniqueName();
            String unique2 = snapshot2.getMetadata().getUniqueName();

            if (unique1 != null && unique2 != null) {
                if (snapshot1.getMetadata().getLastModifiedTimestamp() < snapshot2.getMetadata().getLastModifiedTimestamp())
                    snapshot = snapshot2;
                else
                    snapshot = snapshot1;
            }
            else if (unique2 == null)
                snapshot = snapshot1;
            else
                snapshot = snapshot2;
        }

        return snapshot;
    }

    /**
     * createTempFile names the file with the key as prefix and ".tmp" as suffix (null suffix), and
     * throws IllegalArgumentException for a prefix shorter than three characters; the canonical
     * path of the written file is returned.
     */
    public static String SaveFile(String key, String directory, byte[] content) throws IOException{
        File saveFile = File.createTempFile(key, null, new File(directory));
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            fos.write(content);
        }

        return saveFile.getCanonicalPath();
    }

    /**
     * Missing files are skipped, and the result of each delete() is not checked.
     */
    public static void DeletePrevSaveFile(ArrayList<String> filePaths) {
        for(String filePath : filePaths){
            File prevFile = new File(filePath);
            if(prevFile.exists())
                prevFile.delete();
        }
    }

    /**
     * File.renameTo reports failure by returning false rather than throwing; whether it replaces
     * an existing destination or works across file systems depends on the platform.
     */
    public static boolean MoveToFile(String baseFile, String newFile) {
        File from = new File(baseFile);
        File to = new File(newFile);

        return from.renameTo(to);
    }
}
