/*
 * Checks one cloud snapshot on a ThreadBase worker. run opens the snapshot while holding the
 * monitor and registers listeners that fill _saveData with the contents and played time, or with a
 * failure message. It then releases the monitor and waits in ThreadBase.run until a listener or
 * the time-out clears _isRunning. A conflict is passed to ResolveSnapshotConflict, whose outcome
 * is only logged, and the ThreadCallback receives the result from ThreadBase.run.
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

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_NO_DATA;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_SNAPSHOTS_OPEN;

/**
 * Opens the snapshot for its key, reads its contents and played time, then closes it, or resolves
 * a conflict with the snapshot it read.
 */
public class ThreadCheck extends ThreadBase {


    public ThreadCheck(SnapshotsClient snapshotsClient, String key){
        super.Init("ThreadCheck", snapshotsClient, key);
    }

    @Override
    public void run(){
        synchronized (this){
            Util.LogByGentlebreeze("Start ThreadCheck");

            // There is no null check on the task: a null result makes addOnCompleteListener throw,
            // and the catch below records the no-data failure.
            try{
                Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance()
                        .open(_snapshotsClient, _saveData.Key, false);
                task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // Set before the success check, because the not-found case below is tested
                        // on a successful task too.
                        _saveData.StatusCode = ServiceUtils.GetExceptionCode(task.getException());
                        if (task.isSuccessful()){
                            // Not found is recorded as an open failure, kept apart from the
                            // no-data message used for a failed task.
                            if(_saveData.StatusCode == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND){
                                _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_LOAD_FAIL_SNAPSHOTS_OPEN));
                            }else{
                                Snapshot snapshot = ServiceUtils.GetSnapshot(task);
                                try {
                                    // Read before the conflict check, so a read IOException skips
                                    // both the conflict resolution and the played time.
                                    _saveData.Contents = snapshot.getSnapshotContents().readFully();
                                    if(task.getResult().isConflict()){
                                        SnapshotsClient.SnapshotConflict conflict = task.getResult().getConflict();
                                        // Resolves with the same snapshot just read and does not
                                        // wait; SaveTime below is taken from that snapshot either
                                        // way.
                                        ResolveSnapshotConflict(conflict.getConflictId(), snapshot);
                                    }
                                    _saveData.SaveTime = snapshot.getMetadata().getPlayedTime();
                                }catch (IOException ie){
                                    _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS);
                                }
                                // A conflict's snapshot is handed on to be resolved; otherwise
                                // the read snapshot is closed here.
                                if(!task.getResult().isConflict())
                                    SnapshotCoordinator.getInstance().discardAndClose(_snapshotsClient, snapshot);
                            }
                        }else{
                            //Failure
                            Util.LogByGentlebreeze("ThreadCheck task Failure");
                            _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD,
                                    ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_LOAD_FAIL_NO_DATA));
                        }
                        // Cleared after every branch of onComplete, and onComplete also runs for a
                        // failed task.
                        _isRunning = false;
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Util.LogByGentlebreeze("ThreadCheck onFailure");
                        // Records the no-data failure for a failed task, as the else branch of
                        // onComplete does.
                        _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD,
                                ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_LOAD_FAIL_NO_DATA));
                        _isRunning = false;
                    }
                });
            }catch(Exception e){
                Util.LogByGentlebreeze("ThreadCheck Exception");
                _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD,
                        ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_LOAD_FAIL_NO_DATA));
                _isRunning = false;
            }
        }

        // Called after the monitor is released; the wait, the time-out and the callback all happen
        // there.
        super.run();
        Util.LogByGentlebreeze("End ThreadCheck");
    }

    /**
     * Neither listener touches _saveData or _isRunning, so the thread can report and finish before
     * the resolution completes.
     */
    private void ResolveSnapshotConflict(final String conflictId, Snapshot snapshot) {
        SnapshotCoordinator.getInstance()
                .resolveConflict(_snapshotsClient, conflictId, snapshot)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (task.isSuccessful()) {
                            Util.LogByGentlebreeze("ResolveSnapshotConflict complete");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Util.LogByGentlebreeze("ResolveSnapshotConflict Failure "+e.getMessage());
                    }
                });
    }

    /**
     * Only logs; ThreadBase's private Release is reached through super.finalize.
     */
    private void Release(){
        Util.LogByGentlebreeze("ThreadCheck Reset");
    }

    @Override
    protected void finalize() throws Throwable{
        Util.LogByGentlebreeze("ThreadCheck finalize");
        Release();
        super.finalize();
    }
}
