/*
 * Loads one cloud snapshot on its own thread and hands the result to a ThreadCallback. The caller
 * builds it with a client, key and path, may call AddListener, then calls Start. run opens the
 * snapshot through SnapshotCoordinator, registers completion listeners, and waits on its own
 * monitor while _isRunning is true. The listeners record contents or a failure in _saveData and
 * clear _isRunning, but they do not notify, so a caller must keep calling Notify for run to
 * recheck the flag. After the wait, run passes _saveData to the listener and sets _isFinish.
 */
package kr.co.lorrelio.whiteday.testclasses;

import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

import kr.co.lorrelio.whiteday.gms.ServiceUtils;
import kr.co.lorrelio.whiteday.gms.SnapshotCoordinator;
import kr.co.lorrelio.whiteday.threads.ThreadCallback;
import kr.co.lorrelio.whiteday.utilities.SaveData;
import kr.co.lorrelio.whiteday.utilities.SaveDataBuilder;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_SNAPSHOTS_OPEN;

public class TestThread extends Thread {

    /**
     * Receives _saveData once run has left its wait; if it is null, no callback is made.
     */
    private ThreadCallback _listener;

    //Boolean
    private boolean _isStart;
    private boolean _isFinish;
    /**
     * Wait condition for run. Start sets it true before the thread begins, and each outcome of the
     * open clears it.
     */
    private boolean _isRunning;


    //GPGS Server For Load or Save
    private SnapshotsClient _snapshotsClient;

    //For Load
    private SaveData _saveData;


    public TestThread(SnapshotsClient snapshotsClient, String key, String path){
        _isStart = false;
        _isFinish = false;
        _isRunning = false;

        _snapshotsClient = snapshotsClient;
        // SaveData holds the key and the path; GetKey reads the key back.
        _saveData = new SaveDataBuilder().SetKey(key).SetPath(path).build();
    }

    public boolean IsStart(){
        synchronized (this){
            return _isStart;
        }
    }

    public boolean IsFinish(){
        synchronized (this){
            return _isFinish;
        }
    }

    public boolean IsRunning(){
        synchronized (this){
            return _isRunning;
        }
    }

    public String GetKey(){
        synchronized (this){
            return _saveData.Key;
        }
    }

    @Override
    public void run(){
        Util.LogByGentlebreeze("Start Thread");
        try{
            // The monitor is held while the open is issued and is released inside wait, which lets
            // Notify and the synchronized getters enter.
            synchronized (this){
                Util.LogByGentlebreeze("synchronized");
                // The label lets the null case jump past the listener setup straight to the wait
                // loop, where the cleared flag means no waiting.
                request: try{
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                            SnapshotCoordinator.getInstance().open(_snapshotsClient, _saveData.Key, false);
                    if(task == null){
                        _isRunning = false;
                        Util.LogByGentlebreeze("result is null");
                        // No client: reported as not connected, and the listener is still called.
                        _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
                        break request;
                    }

                    // Listeners registered without an executor run on the main thread, not on this
                    // one, so they report back only through _saveData and _isRunning.
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            _saveData.StatusCode = ServiceUtils.GetExceptionCode(task.getException());
                            Util.LogByGentlebreeze("onComplete " + _saveData.StatusCode);

                            // A failed open, or a successful task that still reports
                            // SNAPSHOT_NOT_FOUND, records a load failure with 4005 and the status.
                            if (task.isSuccessful() && _saveData.StatusCode != GamesClientStatusCodes.SNAPSHOT_NOT_FOUND) {
                                Snapshot snapshot = ServiceUtils.GetSnapshot(task);
                                try{
                                    // readFully pulls the whole snapshot into memory. On an
                                    // IOException, Contents is not assigned and a read failure is
                                    // recorded instead.
                                    _saveData.Contents = snapshot.getSnapshotContents().readFully();
                                }catch(IOException ie){
                                    _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS);
                                }
                                SnapshotCoordinator.getInstance().discardAndClose(_snapshotsClient, snapshot);

                            } else {
                                Util.LogByGentlebreeze("SNAPSHOT_NOT_FOUND " + _saveData.Key);
                                _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, ServiceUtils.GetStatusCodeMessage(_saveData.StatusCode, CLOUD_LOAD_FAIL_SNAPSHOTS_OPEN));
                            }

                            _isRunning = false;
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Util.LogByGentlebreeze("onFailure");
                            _isRunning = false;
                        }
                    });
                }catch(Exception e){
                    Util.LogByGentlebreeze("Exception");
                    _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
                    _isRunning = false;
                }

                Util.LogByGentlebreeze("Before while");
                // A loop rather than a single wait, so a spurious wakeup, or a Notify that comes
                // before a listener has run, just waits again.
                while(_isRunning)
                {
                    // Releases the monitor until Notify calls notify or the thread is interrupted.
                    wait();
                    Util.LogByGentlebreeze("wait() Thread");
                }
                Util.LogByGentlebreeze("After while");
            }
        }catch(InterruptedException e){
            Util.LogByGentlebreeze(e.getMessage());
            Util.LogByGentlebreeze("InterruptedException");
            _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
            _isRunning = false;
        }

        // Runs on this thread on every path, success or failure; the outcome is read from
        // _saveData.
        if(_listener != null){
            Util.LogByGentlebreeze("Callback");
            _listener.Callback(_saveData);
        }

        _isFinish = true;
        Util.LogByGentlebreeze("End Thread");
    }

    /**
     * Must be called repeatedly while the load runs, because apart from an interrupt nothing else
     * wakes the wait loop. A notify sent before run reaches wait has no effect.
     */
    public void Notify(){
        synchronized (this){
            Util.LogByGentlebreeze("Notify");
            notify();
        }
    }

    /**
     * A second call only logs, because Thread.start on a started thread throws
     * IllegalThreadStateException. _isRunning is set before start, so run never sees it false
     * before the open is issued.
     */
    public void Start(){
        synchronized (this) {
            if (_isStart) {
                Util.LogByGentlebreeze("Already Start");
            } else {
                _isStart = true;
                _isRunning = true;
                start();
            }
        }
    }

    public void AddListener(ThreadCallback callback){
        _listener = callback;
    }

    /**
     * Called only from finalize.
     */
    private void Release(){
        Util.LogByGentlebreeze("Reset");

        _isStart = false;
        _isFinish = false;
        _isRunning = false;

        _snapshotsClient = null;
        _listener = null;

        _saveData.Release();
        _saveData = null;
    }

    @Override
    protected void finalize() throws Throwable{
        Util.LogByGentlebreeze("LoadThread finalize");
        Release();
        super.finalize();
    }

}
