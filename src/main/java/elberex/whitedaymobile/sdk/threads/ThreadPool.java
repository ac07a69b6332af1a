/*
 * Runs queued ThreadBase tasks with at most THREAD_ALIVE_MAX started at a time, driven by one
 * scheduler. Every THREAD_SEQUENCE ms the scheduler starts waiting tasks, wakes live ones and
 * retires finished ones. Each finished task reports through OnComplete, is released and removed,
 * and counts down a latch sized in ThreadStart. When the count reaches zero the scheduler shuts
 * down and the pool clears.
 */
package elberex.whitedaymobile.sdk.threads;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

public class ThreadPool
{
    /**
     * Matches _threadPool.size(); the scheduler reads it to decide when to stop.
     */
    private int _threadPoolCount = 0;
    private final ArrayList<ThreadBase> _threadPool = new ArrayList<>();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Created in ThreadStart with the number of added threads; null before that and after Release.
     */
    private CountDownLatch _latch;

    private void CallCompleteListener()
    {

    }

    private void CheckAlive()
    {
        synchronized (_threadPool)
        {
            // Looks at no more than the first THREAD_ALIVE_MAX (4) threads
            final int size = _threadPool.size();
            for (int i = 0, activeCount = 0; i < size; ++i)
            {
                final ThreadBase threadBase = _threadPool.get(i);
                if (!threadBase.IsStart())
                {
                    threadBase.Start();
                }

                // Counts every thread looked at, started or not. As finished threads leave the
                // list, later ones move into the window and get started.
                ++activeCount;

                if (activeCount >= Definition.THREAD_ALIVE_MAX)
                {
                    break;
                }
            }
        }
    }

    public static ThreadPool CreateThreadPool()
    {
        return new ThreadPool();
    }

    private void Release()
    {
        _threadPoolCount = 0;

        _threadPool.clear();

        _latch = null;
    }

    public ThreadPool AddThread(final ThreadBase threadBase)
    {
        synchronized (_threadPool)
        {
            // Setting the status to None keeps IsComplete false until a real result arrives; the
            // task's _builder must already be set.
            threadBase._builder.result(Definition.Request.StatusCode.None.GetValue());

            _threadPool.add(threadBase);

            ++_threadPoolCount;

            Util.LogByGentlebreeze("AddThread " + _threadPoolCount);
        }

        return this;
    }

    /**
     * Needs the latch created by ThreadStart. UpdateThreads calls this while already holding the
     * same lock, and Java monitors are reentrant.
     */
    public void RemoveThread(final int i)
    {
        synchronized (_threadPool)
        {
            _threadPool.remove(i);

            --_threadPoolCount;
            _latch.countDown();

            Util.LogByGentlebreeze("RemoveThread " + _threadPoolCount);
        }
    }

    /**
     * Threads must be added before this call, because the latch size is fixed here. The first tick
     * runs at once, and each later one runs THREAD_SEQUENCE ms after the previous tick ends.
     */
    public void ThreadStart()
    {
        _latch = new CountDownLatch(_threadPoolCount);

        CheckAlive();

        scheduler.scheduleWithFixedDelay(() ->
        {
            final int size = _threadPoolCount;

            if (size > 0)
            {
                CheckAlive();
                UpdateThreads();
            } else
            {
                // Pool is empty: stop the scheduler
                CallCompleteListener();

                scheduler.shutdown();

                Util.LogByGentlebreeze("Is scheduler terminated? " + scheduler.isTerminated());
                Util.LogByGentlebreeze("Scheduler shutdown threadPoolCount: " + _threadPoolCount);
                Util.LogByGentlebreeze("Scheduler shutdown latch: " + _latch.getCount());

                Release();
            }
        }, 0, Definition.THREAD_SEQUENCE, TimeUnit.MILLISECONDS);
    }

    /**
     * Example with three threads where index 1 has finished: index 0 gets count 3, index 1 gets 2
     * and reports 2 through OnComplete, and index 2 gets 2. Index 1 is then removed. Threads
     * neither started nor finished are left for a later tick.
     */
    public void UpdateThreads()
    {
        synchronized (_threadPool)
        {
            int remainingCount = _threadPoolCount;
            ArrayList<Integer> removeThreadIndex = new ArrayList<>();

            final int size = _threadPool.size();
            for (int i = 0; i < size; ++i)
            {
                final ThreadBase thread = _threadPool.get(i);

                if (thread != null)
                {
                    if (thread.isAlive() && thread.IsStart())
                    {
                        thread.SetPoolCount(remainingCount);
                        thread.Notify();
                    } else if (thread.IsFinish())
                    {
                        --remainingCount;

                        thread.SetPoolCount(remainingCount);

                        // OnComplete runs before Release because Release clears the builder and
                        // listener it uses.
                        thread.OnComplete();

                        Util.LogByGentlebreeze("isAlive false");
                        removeThreadIndex.add(i);

                        thread.Release();
                    }
                } else
                {
                    Util.LogByGentlebreeze("thread is null");

                    removeThreadIndex.add(i);
                    --remainingCount;
                }
            }

            // Remove from the back so earlier indices stay valid
            for (int i = removeThreadIndex.size() - 1; i >= 0; --i)
            {
                RemoveThread(removeThreadIndex.get(i));
            }
        }
    }

    public CountDownLatch getLatch()
    {
        return _latch;
    }
}
