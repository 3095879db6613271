/*
 * Holds four process-wide executors as static fields built once at class load: a bounded pool, an
 * unbounded pool, a single-threaded scheduler and a single-threaded serial executor. The two pools
 * share one thread factory, so their threads share a single numbering sequence.
 */
package com.dalmevia.kds.global.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理
 */
public final class ThreadPoolManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes scale with the processor count: with 4 processors the core size is 5 and the
     * maximum 9; with 1 processor the core size is 3 and the maximum 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 3);
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? (CPU_COUNT * 2 + 1) : 5;
    /**
     * Threads above the core size in EXECUTOR are stopped after being idle for 1 second.
     */
    private static final long KEEP_ALIVE = 1L;

    /**
     * EXECUTOR adds threads beyond the core size only once this queue holds 128 tasks; when all
     * maximum threads are busy and the queue is full, CallerRunsPolicy runs the new task on the
     * submitting thread.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    /**
     * 默认的线程对象实例生成工厂实现
     */
    private static final ThreadFactory THREAD_FACTORY = new ExecutorThreadFactory();

    /**
     * 有界队列任务执行器
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            WORK_QUEUE,
            THREAD_FACTORY,
            new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * 不定个数任务执行器
     */
    public static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * 单个定时任务执行器
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * 串行单个任务池
     */
    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Every thread from EXECUTOR and CACHED_EXECUTOR comes from this one instance, so names run
     * "Thread #1", "Thread #2" and so on across both pools.
     */
    private static class ExecutorThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            // Sets normal priority explicitly, so new threads do not take on the priority of the
            // thread that created them.
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
