/*
 * Runs a batch of ThreadBase workers on a background supervisor thread and gathers each worker's
 * SaveData result for one listener. Callers add workers with AddThread, then call ThreadStart
 * once. AddThread registers this pool's Callback on each worker, so workers hand copies of their
 * results into _saveDatas. Between 150 ms sleeps (THREAD_SEQUENCE), the run loop starts waiting
 * workers up to the THREAD_ALIVE_MAX limit, calls Notify on running ones, and drops finished or
 * null ones. When _count falls to zero, or the sleep is interrupted, the listener gets the stored
 * request state and the collected results.
 */
package kr.co.lorrelio.whiteday.threads;

import java.util.ArrayList;

import kr.co.lorrelio.whiteday.utilities.SaveData;
import kr.co.lorrelio.whiteday.utilities.SaveDataBuilder;
import kr.co.lorrelio.whiteday.utilities.Util;

import static kr.co.lorrelio.whiteday.utilities.Definition.THREAD_ALIVE_MAX;
import static kr.co.lorrelio.whiteday.utilities.Definition.THREAD_SEQUENCE;

public class ThreadPool extends Thread implements ThreadCallback
{
    private ArrayList<ThreadBase> _threadPool;
    private ArrayList<SaveData> _saveDatas;
    private ThreadPoolCallback _listener;
    /**
     * Number of workers in _threadPool, kept in step by AddThread and RemoveThread; the run loop
     * keeps going while it is above zero.
     */
    private int _count = 0;
    /**
     * Held from ThreadStart only to be passed back unchanged in OnResultData.
     */
    private int _requestState = 0;

    @Override
    public void run()
    {
        Util.LogByGentlebreeze("Start Run() " + _count);

        try
        {
            // If no worker was ever added, _count is 0, the loop is skipped, and the listener is
            // called at once with an empty list.
            while (_count > 0)
            {
                CheckAlive();
                ThreadUpdate();
                sleep(THREAD_SEQUENCE);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the loop early, yet ResultCallMethod below still reports whatever
            // results have arrived so far.
            Util.LogByGentlebreeze("End Run() " + e.getMessage());
        }

        Util.LogByGentlebreeze("End Run() " + _count);

        ResultCallMethod();
    }

    public ThreadPool()
    {
        _threadPool = new ArrayList<>();
        _saveDatas = new ArrayList<>();
    }

    public void AddThread(ThreadBase threadBase)
    {
        synchronized (_threadPool)
        {
            // Workers report through this method reference, so results from every worker in this
            // pool land in the same _saveDatas list.
            threadBase.AddListener(this::Callback);
            _threadPool.add(threadBase);
            _count++;
            Util.LogByGentlebreeze("AddThread " + _count);
        }
    }

    public void RemoveThread(int index)
    {
        synchronized (_threadPool)
        {
            _threadPool.remove(index);
            _count--;
            Util.LogByGentlebreeze("RemoveThread " + _count);
        }
    }

    public void ThreadUpdate()
    {
        synchronized (_threadPool)
        {

            Util.LogByGentlebreeze("threadUpdate() " + _count);
            ArrayList<Integer> finishedList = new ArrayList<>();
            int count = _threadPool.size();

            for (int i = 0; i < count; i++)
            {
                ThreadBase thread = _threadPool.get(i);

                if (thread != null)
                {
                    // A running worker gets Notify each pass. One that is not running but reports
                    // IsFinish is marked for removal, while one that is neither stays in the list
                    // for CheckAlive to start later.
                    if (thread.isAlive() && thread.IsStart())
                    {
                        thread.Notify();
                    }
                    else
                    {
                        if (thread.IsFinish())
                        {
                            Util.LogByGentlebreeze("isAlive false");
                            finishedList.add(i);
                        }
                    }
                }
                else
                {
                    Util.LogByGentlebreeze("thread is null");
                    finishedList.add(i);
                }
            }

            // 삭제된 쓰레드 제거
            count = finishedList.size() - 1;
            // Removes from the highest index down so earlier indexes stay valid: with finished
            // indexes [1, 3], index 3 goes first, whereas removing 1 first would shift the old 3
            // to 2. The nested lock in RemoveThread is on the same list and Java monitors are
            // reentrant, so it does not block.
            for (int i = count; i >= 0; i--)
            {
                RemoveThread(finishedList.get(i));
            }
        }
    }

    // 시작되지 않은 쓰레드를 동시 실행 갯수 제한 내에서 시작
    private void CheckAlive()
    {
        synchronized (_threadPool)
        {
            Util.LogByGentlebreeze("CheckAlive() " + _count);

            long count = _threadPool.size();
            int findCount = 0;
            for (int i = 0; i < count; i++)
            {
                ThreadBase data = _threadPool.get(i);
                if (data.IsStart())
                {
                    findCount++;
                }
            }

            Util.LogByGentlebreeze("CheckAlive() total count : " + _count + " aliveCount :" + findCount);

            // Example: with six workers of which one is started, findCount is 1, so the loop
            // starts the next three unstarted workers and breaks when findCount reaches 4.
            if (findCount <= THREAD_ALIVE_MAX)
            {
                // 모두 돌지는 않는다
                count = _threadPool.size();
                for (int i = 0; i < count; i++)
                {
                    ThreadBase data = _threadPool.get(i);
                    if (!data.IsStart())
                    {
                        data.Start();
                        findCount++;
                    }

                    if (findCount >= THREAD_ALIVE_MAX)
                    {
                        break;
                    }
                }
            }
        }
    }

    public void ThreadStart(int requestState, ThreadPoolCallback callback)
    {
        _requestState = requestState;
        _listener = callback;

        CheckAlive();
        // A Thread can be started only once, so each pool serves a single ThreadStart; a second
        // call throws IllegalThreadStateException.
        this.start();
    }

    @Override
    public void Callback(SaveData saveData)
    {
        // Stores a new SaveData with the same field values; Contents still refers to the same byte
        // array. Workers call this on their own threads at once, so the add is locked.
        synchronized (_saveDatas)
        {
            _saveDatas.add(new SaveDataBuilder().SetSaveData(saveData).build());
        }
        if (saveData != null)
        {
            Util.LogByGentlebreeze("ThreadPool statusCode : " + saveData.StatusCode);
            Util.LogByGentlebreeze("ThreadPool method : " + saveData.Method);
            Util.LogByGentlebreeze("ThreadPool resultCode : " + saveData.ResultCode);

            if (saveData.Contents != null)
            {
                Util.LogByGentlebreeze("ThreadPool Contents length : " + saveData.Contents.length);
            }
        }
    }

    private void ResultCallMethod()
    {
        if (_listener != null)
        {
            // Passes the pool's own _saveDatas list, not a copy, so the listener sees exactly the
            // entries stored by Callback.
            _listener.OnResultData(_requestState, _saveDatas);
        }
    }

    // Release
    private void Release()
    {
        _count = 0;
        _requestState = 0;

        _threadPool.clear();
        _saveDatas.clear();

        _threadPool = null;
        _saveDatas = null;
        _listener = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        Util.LogByGentlebreeze("ThreadPool finalize");
        Release();
        super.finalize();
    }
}
