/*
 * Loads one cloud snapshot on a ThreadBase worker. run opens the snapshot by key while holding the
 * monitor and registers listeners that copy the contents into _saveData and close the snapshot. It
 * then waits in ThreadBase.run until _isRunning clears or the time-out fires, after which the
 * ThreadCallback receives _saveData. A null task, or an exception while issuing the open, records
 * a not-connected failure.
 */
package kr.co.lorrelio.whiteday.threads;

import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

import kr.co.lorrelio.whiteday.gms.ServiceUtils;
import kr.co.lorrelio.whiteday.gms.SnapshotCoordinator;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS;

/**
 * Loads the snapshot for its key into SaveData.Contents, then closes it. SaveData.Path is where
 * GoogleServiceHelper writes the contents afterwards.
 */
public class ThreadLoad extends ThreadBase {

    public ThreadLoad(SnapshotsClient snapshotsClient, String key, String path){
        // Uses the key-and-path Init; the path is kept in SaveData for the caller and is not read
        // here.
        super.Init("ThreadLoad", snapshotsClient, key, path);
    }

    @Override
    public void run(){
        synchronized (this){
            try{
                Util.LogByGentlebreeze("Start ThreadLoad");

                Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance().open(_snapshotsClient, _saveData.Key, false);
                if (task != null) {
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            // Stored so the callback can inspect the status even in branches that
                            // record no message.
                            _saveData.StatusCode = ServiceUtils.GetExceptionCode(task.getException());
                            Util.LogByGentlebreeze("ThreadLoad onComplete " + _saveData.StatusCode);

                            if (task.isSuccessful() && _saveData.StatusCode != GamesClientStatusCodes.SNAPSHOT_NOT_FOUND) {
                                // A conflict gives no data; GetSnapshot picks one of its snapshots.
                                Snapshot snapshot = ServiceUtils.GetSnapshot(task);
                                try{
                                    // readFully pulls the whole snapshot into memory. On an
                                    // IOException, Contents is not assigned and a read failure is
                                    // recorded.
                                    _saveData.Contents = snapshot.getSnapshotContents().readFully();
                                }catch(IOException ie){
                                    _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS);
                                }
                                // Closes without writing back, after both a successful and a
                                // failed read.
                                SnapshotCoordinator.getInstance().discardAndClose(_snapshotsClient, snapshot);
                            } else {
                                // Any failed open reaches this branch, not only a missing
                                // snapshot. It records no result, so the callback gets SaveData
                                // with only StatusCode set and Contents not assigned.
                                Util.LogByGentlebreeze("SNAPSHOT_NOT_FOUND " + _saveData.Key);
                            }

                            _isRunning = false;
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Util.LogByGentlebreeze("onFailure");
                            // Only clears the flag; onComplete also runs for a failed task.
                            _isRunning = false;
                        }
                    });
                } else {
                    Util.LogByGentlebreeze("ThreadLoad result is null");
                    _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
                    _isRunning = false;
                }

            }catch(Exception e){
                Util.LogByGentlebreeze("ThreadLoad Exception");
                _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
                _isRunning = false;
            }
        }
        super.run();
        Util.LogByGentlebreeze("End ThreadLoad");
    }

    /**
     * Only logs; ThreadBase's Release runs through super.finalize.
     */
    private void Release(){
        Util.LogByGentlebreeze("ThreadLoad Reset");
    }

    @Override
    protected void finalize() throws Throwable{
        Util.LogByGentlebreeze("ThreadLoad finalize");
        Release();
        super.finalize();
    }

}
