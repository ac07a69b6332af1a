/*
 * Saves one SaveData's bytes to a Google Play Games snapshot named by its Key, as a worker run by
 * ThreadPool. The run method opens the snapshot through SnapshotCoordinator, writes Contents, sets
 * metadata and commits, with each step finishing in an asynchronous task listener. Each failure
 * branch records CLOUD_SAVE_FAIL_METHOD and a result code in _saveData. Each outcome handled here,
 * success or failure, sets _isRunning to false.
 */
package kr.co.lorrelio.whiteday.threads;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import kr.co.lorrelio.whiteday.gms.ServiceUtils;
import kr.co.lorrelio.whiteday.gms.SnapshotCoordinator;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_SAVE_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_SAVE_FAIL_SNAPSHOTS_COMMIT;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_SAVE_FAIL_SNAPSHOTS_OPEN;

public class ThreadSave extends ThreadBase
{
    // Run
    @Override
    public void run()
    {
        // Locks this worker while the open request and its listeners are set up; the listeners
        // themselves run when the tasks complete, not inside this try.
        synchronized (this)
        {
            try
            {
                Util.LogByGentlebreeze("Start ThreadSave");

                // _saveData.Key names the snapshot; a null task goes to the else branch, which
                // reports CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED (4200).
                Task<SnapshotsClient.DataOrConflict<Snapshot>> task = SnapshotCoordinator.getInstance().open(_snapshotsClient, _saveData.Key, true);
                if (task != null)
                {
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
                    {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> result)
                        {
                            // StatusCode is set from the task's exception on every completion,
                            // success included, so the later handlers and the pool's result both
                            // carry it.
                            _saveData.StatusCode = ServiceUtils.GetExceptionCode(result.getException());
                            if (!result.isSuccessful())
                            {
                                // The result code is derived through GetStatusCodeMessage from
                                // StatusCode and the open-failure code 4005.
                                String resultCode = ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_OPEN);
                                _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, resultCode);
                                _isRunning = false;
                            }
                            else
                            {
                                Snapshot snapshot = ServiceUtils.GetSnapshot(result);

                                // Write the contents to the snapshot and set its metadata
                                snapshot.getSnapshotContents().writeBytes(_saveData.Contents);
                                // SaveTime is stored as the played time in milliseconds and Key as
                                // the description, so the snapshot's metadata repeats the save's
                                // key and timestamp.
                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setPlayedTimeMillis(_saveData.SaveTime)
                                        .setDescription(_saveData.Key)
                                        .build();

                                SnapshotCoordinator.getInstance().commitAndClose(_snapshotsClient, snapshot, metadataChange)
                                        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
                                        {
                                            @Override
                                            public void onComplete(Task<SnapshotMetadata> task)
                                            {
                                                int statusCode = ServiceUtils.GetExceptionCode(task.getException());
                                                if (!task.isSuccessful())
                                                {
                                                    // Only a failed commit overwrites StatusCode; after
                                                    // a successful commit, the code from the open step
                                                    // stays and Method and ResultCode are left as they
                                                    // were.
                                                    _saveData.StatusCode = statusCode;

                                                    String resultCode = ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_COMMIT);
                                                    _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, resultCode);
                                                }

                                                // Cleared whether or not the commit succeeded,
                                                // marking this worker's save as over.
                                                _isRunning = false;
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener()
                                        {
                                            @Override
                                            public void onFailure(Exception e)
                                            {
                                                // A failed Task invokes both its completion and
                                                // failure listeners, so this writes the same fail
                                                // method and commit code again, reusing StatusCode
                                                // as already stored rather than reading e.
                                                String resultCode = ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_COMMIT);
                                                _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, resultCode);
                                                _isRunning = false;
                                            }
                                        });
                            }
                        }
                    })
                            .addOnFailureListener(new OnFailureListener()
                            {
                                @Override
                                public void onFailure(Exception e)
                                {
                                    // Fires alongside the completion listener on a failed open and
                                    // writes the same open-failure result.
                                    String resultCode = ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_OPEN);
                                    _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, resultCode);
                                    _isRunning = false;
                                }
                            });
                }
                else
                {
                    Util.LogByGentlebreeze("ThreadLoad result is null");
                    _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
                    _isRunning = false;
                }
            }
            catch (Exception e)
            {
                Util.LogByGentlebreeze("ThreadSave Exception");
                // Exceptions thrown while opening or attaching listeners land here and are
                // reported with the open-failure code 4005.
                String resultCode = ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_SAVE_FAIL_SNAPSHOTS_OPEN);
                _saveData.SetResultData(CLOUD_SAVE_FAIL_METHOD, resultCode);
                _isRunning = false;
            }
        }

        // The listeners may still be pending at this point; they report only through _saveData and
        // _isRunning.
        super.run();
        Util.LogByGentlebreeze("End ThreadSave");
    }

    // Constructor
    public ThreadSave(SnapshotsClient snapshotsClient, String key, long savetime, byte[] contents)
    {
        // The worker name and the save's key, time and bytes go to Init; run uses _saveData and
        // _snapshotsClient, which this class never assigns itself.
        super.Init("ThreadSave", snapshotsClient, key, savetime, contents);
    }

    // Release
    private void Release()
    {
        Util.LogByGentlebreeze("ThreadSave Reset");
    }

    @Override
    protected void finalize() throws Throwable
    {
        Util.LogByGentlebreeze("ThreadSave finalize");
        Release();
        super.finalize();
    }
}
