/*
 * Measures the display frame rate by counting Choreographer frame callbacks on the main thread and
 * turning the count into frames per second about once a second. The single instance starts
 * counting as soon as getInstance first creates it. doFrame reposts itself while isMonitoring
 * holds, and stop clears that flag and removes the callback. autoStart runs only from the
 * constructor, so after stop this class offers no way to resume.
 */
package com.drataro.commonsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * 屏幕刷新帧率监听
 */
public class FPSMonitorUtils {
    private static final String TAG = "FPSMonitor";

    /**
     * Written on the main thread and read from any thread through getFPS, hence volatile; it stays
     * 0 until the first full second has passed.
     */
    private volatile float currentFPS = 0; // 当前帧率

    private long lastFrameTimeNanos = 0; // 上一帧时间戳
    private int frameCount = 0; // 统计间隔内的帧数

    private boolean isMonitoring = false;

    // 私有构造时启动监控 + 线程安全单例
    private FPSMonitorUtils() {
        autoStart();
    }

    // 静态内部类持有实例（JVM保证线程安全）
    private static final class InstanceHolder {
        static final FPSMonitorUtils instance = new FPSMonitorUtils();
    }

    // 全局访问点
    public static FPSMonitorUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取帧率
     * @return 帧率
     */
    public float getFPS() {
        return getInstance().currentFPS;
    }

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // 计算距上次统计的时间差（单位：纳秒）
            frameCount++;
            long timeDiff = frameTimeNanos - lastFrameTimeNanos;

            // 每1秒更新一次FPS
            if (timeDiff >= 1_000_000_000L) { // 1_000_000_000 纳秒 = 1秒
                // For example, 61 frames over 1.0167 seconds gives about 60.0.
                currentFPS = (frameCount * 1_000_000_000f) / timeDiff; // 根据时间差反推帧率
                frameCount = 0; // 重置计数器
                lastFrameTimeNanos = frameTimeNanos;
            }

            // 注册下一帧
            if (isMonitoring) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    /**
     * 启动监听
     */
    private synchronized void autoStart() {
        if (isMonitoring)
            return; // 防止重复监听

        isMonitoring = true;
        lastFrameTimeNanos = System.nanoTime();
        frameCount = 0;

        // 注册第一帧回调
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper because Choreographer.getInstance returns the calling
            // thread's choreographer.
            Choreographer.getInstance().postFrameCallback(frameCallback);
        });
    }

    /**
     * 关闭监听
     */
    public void stop() {
        // Cleared first so a callback already queued does not register again.
        isMonitoring = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            Choreographer.getInstance().removeFrameCallback(frameCallback); // 移除监听
        });
    }

}
