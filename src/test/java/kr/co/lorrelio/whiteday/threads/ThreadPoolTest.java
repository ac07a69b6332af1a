/*
 * Runs the lorrelio ThreadPool and ThreadBase on plain JVM threads, with no Robolectric. Workers
 * keep running until _isRunning is cleared under the worker's lock, then report SaveData to their
 * listener or to the pool. Until polls a condition every 10 ms and fails after ten seconds.
 */
package kr.co.lorrelio.whiteday.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kr.co.lorrelio.whiteday.utilities.SaveData;

/**
 * The lorrelio pool and worker rules the save/load chain rests on.
 */
public class ThreadPoolTest
{
    private static void Until(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("not in time");
            }
            Thread.sleep(10);
        }
    }

    private static void Finish(ThreadBase worker)
    {
        synchronized (worker)
        {
            worker._isRunning = false;
        }
    }

    @Test
    public void PoolKeepsFourAliveAndReportsEveryResultOnceEmpty() throws Exception
    {
        List<ThreadBase> workers = new ArrayList<>();
        ThreadPool pool = new ThreadPool();
        for (int i = 0; i < 6; i++)
        {
            ThreadBase worker = new ThreadBase();
            worker.Init("worker", null, "key" + i);
            workers.add(worker);
            pool.AddThread(worker);
        }

        CompletableFuture<List<String>> report = new CompletableFuture<>();
        // Called once, with the request type and every worker's SaveData, after all six finish;
        // keys are sorted because finishing order varies.
        pool.ThreadStart(301, (state, datas) -> report.complete(
                datas.stream().map(d -> state + ":" + d.Key).sorted().collect(Collectors.toList())));

        Thread.sleep(300);
        // After 300 ms, only four of the six workers have started.
        assertEquals(4, workers.stream().filter(ThreadBase::IsStart).count());

        workers.subList(0, 4).forEach(ThreadPoolTest::Finish);
        // Finishing the first four lets the last two start, yet the report waits until they finish
        // as well.
        Until(() -> workers.get(5).IsStart());
        assertFalse(report.isDone());
        workers.subList(4, 6).forEach(ThreadPoolTest::Finish);

        assertEquals(List.of("301:key0", "301:key1", "301:key2", "301:key3", "301:key4", "301:key5"),
                report.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void WorkerTimesOutAfterNinetySecondsOfTicks() throws Exception
    {
        SaveData[] result = new SaveData[1];
        ThreadBase worker = new ThreadBase();
        worker.Init("worker", null, "key");
        worker.AddListener(saveData -> result[0] = saveData);
        worker.Start();

        // 600 ticks leave the worker waiting with no result; the 601st makes it give up with a
        // load failure, code 4200.
        for (int i = 0; i < 600; i++)
        {
            worker.Notify();
        }
        Thread.sleep(200);
        assertNull(result[0]);

        worker.Notify();
        Until(worker::IsFinish);
        assertEquals("OnCloudLoadFail", result[0].Method);
        assertEquals("4200", result[0].ResultCode);
    }
}
