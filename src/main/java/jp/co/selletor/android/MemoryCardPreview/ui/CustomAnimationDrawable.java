package jp.co.selletor.android.MemoryCardPreview.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * An {@link AnimationDrawable} made from the frames of another one, that calls
 * {@link #onAnimationFinish()} once its frames have played.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {
    private final Handler mHandler = new Handler();

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    /**
     * Instantiates a new animation from the frames of another one.
     *
     * @param source the animation whose frames and durations are copied
     */
    public CustomAnimationDrawable(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
        }
        setOneShot(source.isOneShot());
    }

    @Override
    public void start() {
        super.start();
        int totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            totalDuration += getDuration(i);
        }
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, totalDuration);
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mFinishRunnable);
        super.stop();
    }

    /**
     * Called once all the frames have played.
     */
    abstract void onAnimationFinish();
}
