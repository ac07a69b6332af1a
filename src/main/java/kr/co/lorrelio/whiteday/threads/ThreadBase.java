/*
 * Shared wait-and-report machinery for the snapshot threads. A subclass calls one Init overload in
 * its constructor. Its run issues a cloud request whose listeners clear _isRunning, then calls
 * super.run, which waits on the object monitor until the flag is false. Notify wakes that wait and
 * also advances a time-out counter, so a caller that keeps calling Notify ends the wait even if no
 * listener ever clears the flag. After the wait, the listener gets _saveData and _isFinish is set.
 */
package kr.co.lorrelio.whiteday.threads;

import com.google.android.gms.games.SnapshotsClient;

import kr.co.lorrelio.whiteday.utilities.SaveData;
import kr.co.lorrelio.whiteday.utilities.SaveDataBuilder;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED;
import static kr.co.lorrelio.whiteday.utilities.Definition.CLOUD_LOAD_FAIL_METHOD;
import static kr.co.lorrelio.whiteday.utilities.Definition.THREAD_SEQUENCE;
import static kr.co.lorrelio.whiteday.utilities.Definition.THREAD_SEQUENCE_DEAD;

public class ThreadBase extends Thread implements ThreadMethods {

    /**
     * Sum of THREAD_SEQUENCE added on each Notify. It grows only through Notify, so it counts
     * calls, not clock time.
     */
    private long _runTime;

    protected String _threadName = "";

    protected ThreadCallback _listener;


    //Boolean
    protected boolean _isStart = false;
    protected boolean _isFinish = false;
    protected boolean _isRunning = false;


    //GPGS Server For Load or Save
    protected SnapshotsClient _snapshotsClient;

    //For Load
    protected SaveData _saveData;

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

    /**
     * Needs an Init first, since _saveData is built there.
     */
    public String GetKey(){
        synchronized (this){
            return _saveData.Key;
        }
    }

    /**
     * Each Init resets the time-out counter and builds a fresh SaveData. This overload carries
     * only the key; the next adds a path, and the last a save time and contents.
     */
    public void Init(String name, SnapshotsClient snapshotsClient, String key){
        _runTime = 0;

        _threadName = name;
        _snapshotsClient = snapshotsClient;
        _saveData = new SaveDataBuilder().SetKey(key).build();
    }

    public void Init(String name, SnapshotsClient snapshotsClient, String key, String path){
        _runTime = 0;

        _threadName = name;
        _snapshotsClient = snapshotsClient;
        _saveData = new SaveDataBuilder().SetKey(key).SetPath(path).build();
    }

    public void Init(String name, SnapshotsClient snapshotsClient, String key, long saveTime, byte[] contents){
        _runTime = 0;

        _threadName = name;
        _snapshotsClient = snapshotsClient;
        _saveData = new SaveDataBuilder().SetKey(key).SetSaveTime(saveTime).SetContents(contents).build();
    }

    @Override
    public void run(){
        try{
            Util.LogByGentlebreeze("Start ThreadBase");
            synchronized (this){
                // Rechecks the flag after every wakeup, so a Notify that comes before the time-out
                // or before a listener finishes just waits again.
                while(_isRunning)
                {
                    wait();
                    Util.LogByGentlebreeze("wait() Thread " + _threadName);
                }
            }
        }catch(InterruptedException e){
            Util.LogByGentlebreeze(e.getMessage());
            Util.LogByGentlebreeze("InterruptedException");
            _isRunning = false;
        }

        // Reached after every outcome, including the time-out and an interrupt; the result is read
        // from _saveData.
        if(_listener != null){
            Util.LogByGentlebreeze("ThreadBase Callback");
            _listener.Callback(_saveData);
        }

        _isFinish = true;
        Util.LogByGentlebreeze("End ThreadBase");
    }

    public void Notify(){
        synchronized (this){
            // Counting before notify means the wakeup that crosses the limit already sees
            // _isRunning false and leaves the loop.
            CheckTimeOut();
            notify();
        }
    }

    // Each notify counts as 150 ms; give up after 90 s
    private void CheckTimeOut(){
        _runTime += THREAD_SEQUENCE;

        // The test is strictly greater. With a step of 150 and a limit of 90000, call 600 reaches
        // exactly 90000 and still waits; call 601 reaches 90150 and times out.
        if(_runTime > THREAD_SEQUENCE_DEAD){
            Util.LogByGentlebreeze("TimeOut : "+ _runTime);
            _isRunning = false;
            _saveData.SetResultData(CLOUD_LOAD_FAIL_METHOD, CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
        }
    }

    /**
     * A second call only logs, because Thread.start cannot run twice on one thread.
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

    private void Release(){
        Util.LogByGentlebreeze("ThreadBase Reset");

        _isStart = false;
        _isFinish = false;
        _isRunning = false;

        _snapshotsClient = null;
        _listener = null;

        _saveData.Release();
        _saveData = null;

        _runTime = 0;
    }

    @Override
    protected void finalize() throws Throwable{
        Util.LogByGentlebreeze("ThreadBase finalize");
        Release();
        super.finalize();
    }
}
