/*
 * Deletes one cloud snapshot on a ThreadBase worker, using two chained requests. run opens the
 * snapshot by key. On success, the open listener starts a delete by the snapshot's metadata, and
 * only the delete's own listeners clear _isRunning, so ThreadBase.run waits through both requests.
 * A successful delete records no result data, while a failure records a save-failure message built
 * from the status code. A steady stream of Notify calls wakes the wait and drives the time-out.
 */
package kr.co.lorrelio.whiteday.threads;

import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import kr.co.lorrelio.whiteday.gms.ServiceUtils;
import kr.co.lorrelio.whiteday.gms.SnapshotCoordinator;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_SAVE_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE;

/**
 * Opens the snapshot for its key, then deletes it by its metadata. A snapshot that is not found
 * counts as deleted.
 */
public class ThreadDelete extends ThreadBase {

    public ThreadDelete(SnapshotsClient snapshotsClient, String key){
        // Key-only Init: no path, save time or contents.
        super.Init("ThreadDelete", snapshotsClient, key);
    }

    @Override
    public void run(){
        synchronized (this){
            try{
                Util.LogByGentlebreeze("Start ThreadDelete");
                Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance().open(_snapshotsClient, _saveData.Key, false);
                if(task != null){
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            if(task.isSuccessful()){
                                Snapshot snapshot = ServiceUtils.GetSnapshot(task);
                                // Deletes using the metadata of the snapshot that GetSnapshot
                                // picks from the open result.
                                SnapshotCoordinator.getInstance().delete(_snapshotsClient, snapshot.getMetadata())
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(Task<String> task) {
                                            // Replaces the open's status with the delete's, so the
                                            // message below describes the delete.
                                            _saveData.StatusCode = ServiceUtils.GetExceptionCode(task.getException());

                                            // On success nothing is recorded, and SaveData's
                                            // result stays as it was built.
                                            if(!task.isSuccessful()){
                                                _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD,
                                                        ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE));
                                            }
                                            _isRunning = false;
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            // Repeats the failure that onComplete records, since
                                            // onComplete also runs for a failed delete.
                                            _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD,
                                                    ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE));
                                            _isRunning = false;
                                        }
                                    });
                            }else{
                                // A snapshot that is not there needs no delete; any other failed
                                // open is reported as a failed delete.
                                Util.LogByGentlebreeze("ThreadDelete task Failure");
                                // The status comes from the open's exception, because no delete
                                // was attempted.
                                _saveData.StatusCode = ServiceUtils.GetExceptionCode(task.getException());
                                if(_saveData.StatusCode != GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)
                                    _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD,
                                            ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE));
                                _isRunning = false;
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Util.LogByGentlebreeze("ThreadDelete onFailure");
                            // Only clears the flag; the else branch of onComplete handles the
                            // failed open and clears the flag as well.
                            _isRunning = false;
                        }
                    });
                }else{
                    // A null task records no failure, so the callback gets SaveData with no result
                    // set.
                    Util.LogByGentlebreeze("ThreadDelete result is null");
                    _isRunning = false;
                }
            }catch (Exception e){
                Util.LogByGentlebreeze("ThreadDelete Exception");
                _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD,
                        ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE));
                _isRunning = false;
            }
        }

        // Waits for the delete listeners or the time-out, then reports.
        super.run();
        Util.LogByGentlebreeze("End ThreadDelete");
    }

    /**
     * Only logs; ThreadBase's own Release runs through super.finalize.
     */
    private void Release(){
        Util.LogByGentlebreeze("ThreadDelete Reset");
    }

    @Override
    protected void finalize() throws Throwable{
        Util.LogByGentlebreeze("ThreadDelete finalize");
        Release();
        super.finalize();
    }
}
