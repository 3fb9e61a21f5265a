/*
 * Reads load figures from AsyncTask's shared THREAD_POOL_EXECUTOR. Each getter returns 0 when that
 * executor is not a ThreadPoolExecutor or when reading it throws, and logs the stack trace as a
 * warning. getStatsSummary joins the active count and queue size into readable text.
 */
package com.jalrolix.dmscore.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Lớp giám sát số lượng thread task của AsyncTask
 *
 */
public class ThreadPoolMonitor {

    /**
     * Number of pool threads currently running a task.
     */
    public static int getActiveThreadCount() {
        int count = 0;
        try {
            ThreadPoolExecutor executor = getThreadPoolExecutor();
            if (executor != null) {
                count = executor.getActiveCount();

            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
        return count;
    }

    /**
     * Count of finished tasks; ThreadPoolExecutor documents this as approximate.
     */
    public static long getCompletedTaskCount() {
        long count = 0;
        try {
            ThreadPoolExecutor executor = getThreadPoolExecutor();
            if (executor != null) {
                count = executor.getCompletedTaskCount();
            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
        return count;
    }

    /**
     * Approximate total scheduled so far, covering completed, running and queued tasks.
     */
    public static long getTaskCount() {
        long count = 0;
        try {
            ThreadPoolExecutor executor = getThreadPoolExecutor();
            if (executor != null) {
                count = executor.getTaskCount();
            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
        return count;
    }

    /**
     * Tasks waiting in the executor's queue for a free thread.
     */
    public static int getQueueSize() {
        int count = 0;
        try {
            ThreadPoolExecutor executor = getThreadPoolExecutor();
            if (executor != null) {
                if (executor.getQueue() != null) {
                    count = executor.getQueue().size();
                }

            }
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
        return count;
    }

    /**
     * For example, 2 running and 5 queued give "Thread active: 2\n Thread waiting: 5".
     */
    public static String getStatsSummary() {
        StringBuffer sBuffer = new StringBuffer();

        try {
            sBuffer.append("Thread active: " + getActiveThreadCount());
            sBuffer.append("\n Thread waiting: " + getQueueSize());
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
        return sBuffer.toString();
    }

    /**
     * Returns null instead of throwing when the executor is not a ThreadPoolExecutor; callers
     * check for null.
     */
    public static ThreadPoolExecutor getThreadPoolExecutor() throws Exception {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor mThreadPoolExecutor = null;
        if (executor instanceof ThreadPoolExecutor) {
            mThreadPoolExecutor = (ThreadPoolExecutor) executor;
        }
        return mThreadPoolExecutor;
    }
}
