/*
 * Runs thumbnail tasks on one shared pool of 16 threads, with extra tasks waiting in an unbounded
 * queue. getInstance returns the single instance and rebuilds the pool if shutdown had discarded
 * it. Calling shutdown and then getInstance therefore gives a working pool again.
 */
package jp.co.selletor.android.MemoryCardPreview.manager;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailExecutorManager {

    private static ThumbnailExecutorManager sThreadManager;
    private static final int CORE_POOL_SIZE = 16;
    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool never grows past 16
     * threads. The 5-second keep-alive does not end core threads.
     */
    private static final int MAXIMUM_POOL_SIZE = 16;
    private static final int KEEP_ALIVE_TIME = 5;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * This queue outlives each pool, so a pool rebuilt after shutdown reuses the same queue
     * object.
     */
    private BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor mThreadExecutor;
    public static final String TAG = ThumbnailExecutorManager.class.getSimpleName();

    public static synchronized ThumbnailExecutorManager getInstance() {
        if (sThreadManager == null) {
            sThreadManager = new ThumbnailExecutorManager();
        }
        // Runs init on every call, so a pool nulled by shutdown is recreated.
        sThreadManager.init();
        return sThreadManager;
    }

    /**
     * Constructor
     */
    public ThumbnailExecutorManager() {
        init();
    }

    /**
     * Create the thread pool if it does not exist yet
     */
    private void init() {
        if (mThreadExecutor == null) {
            mThreadExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mBlockingQueue);
        }
    }

    /**
     * Run 1 task
     * 
     * @param task
     */
    public final void runTask(Runnable task) {
        try {
            // A null task, or a call after shutdown without a new getInstance, is ignored without
            // logging.
            if (mThreadExecutor != null && task != null) {
                mThreadExecutor.execute(task);
            }
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Destroy
     */
    public final void shutdown() {

        try {
            if (mThreadExecutor != null) {
                mThreadExecutor.shutdown();
                // Tasks still waiting in the queue when it is cleared are removed and never run.
                mBlockingQueue.clear();
                mThreadExecutor = null;
            }
        } catch (Exception e) {
            LogManager.e(TAG, e);
        }
    }

    /**
     * Clear queue
     */
    public void clearBlockingQueue() {
        if (mBlockingQueue != null) {
            mBlockingQueue.clear();
        }
    }

}
