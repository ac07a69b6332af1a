/*
 * Thread experiments: Study_Thread starts a plain thread that logs one message. Study_ThreadPool
 * and Study_ExecutersPool each build a three-thread fixed pool and shut it down without submitting
 * any task. Study_Load and Study_Method have empty bodies.
 */
package kr.co.lorrelio.whiteday.testclasses;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kr.co.lorrelio.whiteday.utilities.Util;

public class TestManager {


    public TestManager(){

    }


    public void Study_Thread(){
        Runnable run = () -> {
            Util.LogByGentlebreeze("haohao");
        };
        new Thread(run).start();
    }

    public void Study_ThreadPool(){
        ExecutorService pool = Executors.newFixedThreadPool(3);

        pool.shutdown();
        try {
            // Blocks the caller for up to five minutes, but with no task submitted the pool has
            // terminated once shutdown returns, so this returns true at once.
            boolean isTerminate = pool.awaitTermination(5, TimeUnit.MINUTES);
            if(isTerminate){
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            pool.shutdownNow();
        }
    }

    public void Study_ExecutersPool(){
        Executors.newFixedThreadPool(3)
                .shutdown();
    }

    public void Study_Load(){
    }

    public void Study_Method(){

    }

}
