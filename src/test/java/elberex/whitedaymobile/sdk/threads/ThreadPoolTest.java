/*
 * Runs the elberex thread layer under Robolectric: CloudTask workers and a bare ThreadBase are
 * queued in a ThreadPool or run alone, and Recorder, a ThreadCompleteListener, keeps each cycle's
 * response listener and each completion. A test ends a cycle by answering the kept listener with
 * onCancel or onFailure, after which the thread finishes and reports a NativeRes. Every awaited
 * lambda returns true when its condition holds and null otherwise.
 */
package elberex.whitedaymobile.sdk.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elberex.whitedaymobile.sdk.bridge.IResultResponseListener;
import elberex.whitedaymobile.sdk.response.CloudRes;
import elberex.whitedaymobile.sdk.response.NativeRes;
import elberex.whitedaymobile.sdk.tasks.CloudTask;
import example.Host;

/**
 * The elberex threads that the cloud calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest
{
    /** Keeps each cycle's response listener and each completion. */
    private static class Recorder implements ThreadCompleteListener
    {
        /**
         * Synchronized, since pool and worker threads add entries while the test thread reads
         * them.
         */
        final List<IResultResponseListener> Cycles = Collections.synchronizedList(new ArrayList<>());
        final List<NativeRes> Results = Collections.synchronizedList(new ArrayList<>());
        /**
         * The remainingCount of each completion in arrival order; the pool test expects the sixth
         * to be 0.
         */
        final List<Integer> Remaining = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onOneCycle(IResultResponseListener responseListener)
        {
            // Only records, so the cycle stays open until the test answers the kept listener.
            Cycles.add(responseListener);
        }

        @Override
        public void onComplete(int requestType, int remainingCount, NativeRes response)
        {
            Remaining.add(remainingCount);
            Results.add(response);
        }
    }

    /** Wakes the thread until it has finished, then reports its result. */
    private static NativeRes RunAlone(ThreadBase thread, Recorder recorder)
    {
        // With no pool, nothing else ticks the thread, so each poll calls Notify until IsFinish
        // holds. OnComplete is then called by hand and the first recorded result is returned, so
        // the recorder must be new to this call.
        thread.Start();
        Host.Await(() ->
        {
            thread.Notify();
            return thread.IsFinish() ? true : null;
        });
        thread.OnComplete();
        return recorder.Results.get(0);
    }

    @Test
    public void PoolStartsFourAtATimeAndRemovesFinishedThreads()
    {
        Host.Start();
        Recorder recorder = new Recorder();
        List<ThreadBase> threads = new ArrayList<>();
        ThreadPool pool = ThreadPool.CreateThreadPool();
        for (int i = 0; i < 6; i++)
        {
            threads.add(new CloudTask().AddListener(recorder));
            pool.AddThread(threads.get(i));
        }

        pool.ThreadStart();
        // Four cycles and four started threads out of six show that the pool starts four at a
        // time.
        Host.Await(() -> recorder.Cycles.size() == 4 ? true : null);
        assertEquals(4, threads.stream().filter(ThreadBase::IsStart).count());

        // Copies the list first, because answering a cycle lets a waiting task start and add its
        // own cycle while the list is iterated.
        List.copyOf(recorder.Cycles).forEach(cycle -> cycle.onCancel(499));
        Host.Await(() -> recorder.Cycles.size() == 6 ? true : null);
        List.copyOf(recorder.Cycles).subList(4, 6).forEach(cycle -> cycle.onCancel(499));

        // A null latch is taken to mean every thread is done and removed; by then all six results
        // are in and the last completion reports 0 remaining.
        Host.Await(() -> pool.getLatch() == null ? true : null);
        assertEquals(6, recorder.Results.size());
        assertEquals(Integer.valueOf(0), recorder.Remaining.get(5));
    }

    @Test
    public void CloudTaskAnswersFailureAndCancelWithAnEmptyKey()
    {
        Host.Start();
        Recorder failing = new Recorder()
        {
            @Override
            public void onOneCycle(IResultResponseListener responseListener)
            {
                responseListener.onFailure(26570, "not found");
            }
        };
        // The failure is expected back as a CloudRes with the status and message and an empty key.
        CloudRes failed = (CloudRes) RunAlone(new CloudTask().AddListener(failing), failing);
        assertEquals(26570, failed.StatusCode);
        assertEquals("not found", failed.Message);
        assertEquals("", failed.Key);

        Recorder cancelling = new Recorder()
        {
            @Override
            public void onOneCycle(IResultResponseListener responseListener)
            {
                responseListener.onCancel(499);
            }
        };
        CloudRes cancelled = (CloudRes) RunAlone(new CloudTask().AddListener(cancelling), cancelling);
        assertEquals(499, cancelled.StatusCode);
        assertEquals("", cancelled.Key);
    }

    @Test
    public void ThreadTimesOutAfterFiveMinutesOfTicks() throws Exception
    {
        Host.Start();
        Recorder silent = new Recorder();
        CloudTask task = new CloudTask();
        // Added to a pool that is never started, only for its reset of the status to None.
        ThreadPool.CreateThreadPool().AddThread(task.AddListener(silent));
        task.Start();

        // 2000 ticks leave the task unfinished; the 200 ms sleep gives its thread time to act on
        // them before the check.
        for (int i = 0; i < 2000; i++)
        {
            task.Notify();
        }
        Thread.sleep(200);
        assertFalse(task.IsFinish());

        // RunAlone keeps ticking until the task gives up and reports 504 with the message Failed.
        NativeRes res = RunAlone(task, silent);
        assertEquals(504, res.StatusCode);
        assertEquals("Failed", res.Message);
    }

    @Test
    public void CheckActivityHoldsCompletionUntilTheActivityResumes() throws Exception
    {
        Activity activity = Host.Start();
        ThreadBase thread = new ThreadBase();
        thread.Init(1, true);
        // The cycle sets result 200 on this builder instead of answering a listener.
        thread._builder = new NativeRes.Builder();
        Recorder recorder = new Recorder()
        {
            @Override
            public void onOneCycle(IResultResponseListener responseListener)
            {
                thread._builder.result(200);
            }
        };
        ThreadPool pool = ThreadPool.CreateThreadPool();
        pool.AddThread(thread.AddListener(recorder)).ThreadStart();

        // A second later nothing has been reported, because completion waits for the activity to
        // resume.
        Thread.sleep(1000);
        assertTrue(recorder.Results.isEmpty());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        Host.Await(() -> recorder.Results.isEmpty() ? null : true);
        assertEquals(200, recorder.Results.get(0).StatusCode);
    }
}
