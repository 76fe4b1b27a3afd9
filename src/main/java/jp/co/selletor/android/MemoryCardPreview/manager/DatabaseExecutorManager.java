package jp.co.selletor.android.MemoryCardPreview.manager;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages threads for database related actions.
 */
public class DatabaseExecutorManager {

    public static final String TAG = DatabaseExecutorManager.class.getSimpleName();

    /**
     * Single instance
     */
    private static DatabaseExecutorManager sThreadManager = null;

    /**
     * Keep alive time param of a thread.
     */
    private static final int KEEP_ALIVE_TIME = 5;

    /**
     * Keep alive time unit of a thread.
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Thread queue
     */
    private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * ThreadPoolExecutor instance
     */
    private ThreadPoolExecutor mThreadExecutor;

    /**
     * Core pool size of a thread.
     */
    private static final int CORE_POOL_SIZE = 1;
    /**
     * Maximum pool size of a thread.
     */
    private static final int MAXIMUM_POOL_SIZE = 1;

    /**
     * Gets an instance of DatabaseExecutorManager.
     *
     * @return ThreadManager Instance of DatabaseExecutorManager
     */
    public static synchronized DatabaseExecutorManager getInstance() {
        // Not safe to run concurrently, so this method is synchronized.
        if (null == sThreadManager) {
            /** If this instance is null then create it */
            sThreadManager = new DatabaseExecutorManager();
        }
        // Called every time, so an instance whose executor was shut down gets a new one on the
        // next call.
        sThreadManager.init();
        return sThreadManager;
    }

    /**
     * Constructor.
     */
    public DatabaseExecutorManager() {
        init();
    }

    /**
     * Initializes the ThreadPoolExecutor.
     */
    private void init() {
        if (null == mThreadExecutor) {
            // One core thread and one maximum thread mean tasks run one at a time, in the order
            // they were submitted. The queue is unbounded, so a full queue never causes a
            // rejection.
            mThreadExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mBlockingQueue);
        }
    }

    /**
     * Runs a task.
     *
     * @param task runnable task
     */
    public final void runTask(final Runnable task) {
        try {
            // A null task is ignored. So is any task sent after shutdown until getInstance runs
            // again, because the executor is then null.
            if ((null != mThreadExecutor) && (null != task)) {
                mThreadExecutor.execute(task);
            }
        } catch (RejectedExecutionException ex) {
            // A rejection is only logged and never reaches the caller.
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Shutdown executor
     */
    public final void shutdown() {
        try {
            if (mThreadExecutor != null) {
                mThreadExecutor.shutdown();
                // Clearing right after shutdown drops queued tasks that have not started. A task
                // already running still finishes.
                mBlockingQueue.clear();
                // Setting this to null lets init build a fresh executor on the same queue.
                mThreadExecutor = null;
            }
        } catch (Exception ex) {
            LogManager.e(TAG, ex);
        }
    }

    /**
     * Clears the queue of blocking threads.
     */
    public void clearBlockingQueue() {
        // Drops pending tasks but keeps the executor running, so later runTask calls still work.
        if (mBlockingQueue != null) {
            mBlockingQueue.clear();
        }
    }

}
