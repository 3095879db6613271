/*
 * Builds four shared executors once, on first use of the class: a bounded general pool, an
 * unbounded cached pool, and single-thread scheduled and sequential executors. The two pools share
 * one thread factory and so one name counter.
 */
package com.drataro.commonsdk.utils;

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

public final class ThreadPoolManager {
    public static final ExecutorService EXECUTOR;

    public static final ExecutorService CACHED_EXECUTOR;

    public static final ScheduledExecutorService SCHEDULED_EXECUTOR;

    public static final ExecutorService SINGLE_EXECUTOR;
    private final static long KEEP_ALIVE = 1;
    /**
     * Pool sizes derive from this: with 4 processors the core size is 5 and the maximum is 9; with
     * 1 processor they are 3 and 5.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * max(CPU_COUNT + 1, 3)
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 3);

    /**
     * CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5;

    /**
     * EXECUTOR keeps its core threads, queues up to 128 tasks, then grows toward the maximum; once
     * both are full, DiscardPolicy drops new tasks silently.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    static {
        // Must stay after the constants above, because static initializers run in textual order;
        // placed earlier, it would see the queue and factory as null.
        EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());
        // The SynchronousQueue holds no tasks, so each submit goes to an idle thread or starts a
        // new one; threads above the core count end after 60 idle seconds.
        CACHED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE,
                60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
        SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
        SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    }
}
