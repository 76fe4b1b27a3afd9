/*
 * Draws a bitmap clipped to a balloon shape (a circle with a triangular peak pointing along the
 * rotate angle) on a blue background. Before an image is set it draws a progress arc of the same
 * outline. setBitmap scales the image to cover the view and picks the scroll axis. The combined
 * animation then zooms the balloon mask, nudges it, scrolls the image and zooms back, and the
 * full-size animation triples the layout and pulses a larger balloon. Worker threads change shared
 * fields and call postInvalidate, and onDraw picks its mode from the flags they set. The original
 * image can also be saved to the shared Pictures collection and offered to a share chooser.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.manager.ThumbnailExecutorManager;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

@SuppressLint("AppCompatCustomView")
public class RoundedImageView extends ImageView {

    public static final String TAG = RoundedImageView.class.getSimpleName();

    /**
     * Extra pixels added to the side of the normal mask bitmap beyond the view diagonal, also used
     * as the margin in isBalloonGreaterThanOriginalImage.
     */
    private static final int CROSS_SIZE_PADDING = 50;
    /**
     * Angular width in degrees of the peak triangle's base on the circle, 10 degrees on each side
     * of the rotate angle.
     */
    private static final float TRIANGLE_TOP_ANGLE = 20f;
    private static final float IMAGE_TRANSLATE_SPEED_PX = 2f;
    /**
     * Milliseconds slept between frames in every animation loop, giving about 20 frames per
     * second.
     */
    private static final long ANIMATION_SLEEP_INTERVAL = 50;
    /**
     * Time in milliseconds that each mask translate phase of the combined animation lasts.
     */
    private static final float TRANSLATE_DURATION = 100f;
    /**
     * Bounds of mScale, the balloon scale used by the combined animation.
     */
    private static final float MIN_ZOOM_FACTOR = 1.0f;
    private static final float MAX_ZOOM_FACTOR = 1.3f;
    /**
     * The balloon radius is min(width, height) / 3.2 * scale; a 320x240 view at scale 1 gives a
     * radius of 240 / 3.2 = 75.
     */
    private static final float BALLOON_RADIUS_DIVISOR = 3.2f;
    /**
     * The peak length is width / 17 * scale; a 320-pixel-wide view at scale 1 gives about 18.8
     * pixels.
     */
    private static final float BALLOON_PEAK_DIVISOR = 17f;
    /**
     * Longest time in milliseconds the IDLE scroll phase runs before the balloon zooms out.
     */
    private static final float MAX_IDLE_ANIMATION_DURATION = 5000;
    /**
     * Pixel lengths of the per-frame mask step along the rotate direction in the translate phases.
     */
    private static final int TRANSLATE_DX = 2;
    private static final int TRANSLATE_DY = 2;
    private static final int BACKGROUND_COLOR = 0xFF0000FF;
    private static final int PROGRESS_STROKE_WIDTH = 2;
    private static final int PROGRESS_COLOR = 0xFFA4C955;
    /**
     * Factor applied to the layout size when zooming to full size, and its inverse is the starting
     * full-size balloon scale.
     */
    private static final float FULL_SIZE_FACTOR = 3.0f;
    private static final int FULL_SIZE_BACKGROUND_COLOR = 0x77aaaaaa;
    /**
     * Pattern passed to CommonUtils to build the date part of the saved file name.
     */
    private static final String DEFAULT_DATE_FORMAT_FOR_SAVING = "yyyyMMddHHmmss";
    private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final String DEFAULT_IMG_FORMAT = ".jpg";
    /**
     * Quality argument (0 to 100) passed to Bitmap.compress.
     */
    private static final int SAVE_RESOLUTION = 100;
    /**
     * Gap in pixels between the bottom of the image and the date text drawn in full-size mode.
     */
    private final int mDefaultTextPaddingValue = (int)
            getResources().getDimension(R.dimen.thumbnail_date_text_padding);

    /**
     * onAnimationFinish is called on the combined animation's worker thread when it ends, and
     * onAnimationRestart on the handler's thread after a full-size zoom out completes.
     */
    public interface AnimationListener {
        void onAnimationFinish(RoundedImageView view);

        void onAnimationRestart(RoundedImageView view);
    }

    /**
     * Created in init on the constructing thread, and used to post the zoom-out clean-up back to
     * that thread.
     */
    private Handler mHandler;
    /**
     * Draws into mBitmapResult, which is then copied to the view canvas in one call.
     */
    private Canvas mCanvas;
    private Canvas mFullSizeCanvas;
    private Canvas mFullSizeMaskCanvas;
    private Paint mFullSizeBackgroundPaint;
    private Matrix mFullSizeMatrix;
    private Matrix mFullSizeMaskMatrix;
    private boolean mIsZoomInFullSizeRunning;
    private boolean mIsZoomOutFullSizeRunning;

    /**
     * The stored bitmap at its own size; onDraw scales it to the view with mOriginalScaleFactor.
     */
    private Bitmap mBitmapOriginal;
    /**
     * Square mask bitmap holding the balloon, larger than the view so it can be shifted.
     */
    private Bitmap mBitmapMask;
    private Bitmap mBitmapResult;
    private Bitmap mFullSizeBmResult;
    private Bitmap mFullSizeBmMask;
    private Paint mClipPaint;
    private Paint mBackgroundPaint;
    private Paint mProgressAnimationPaint;
    private Paint mMaskPaint;

    /**
     * Centre of the view before the full-size zoom in, restored when the zoom out finishes.
     */
    private PointF mOriginalCenterPoint;
    /**
     * Guards redrawing the mask bitmap against recycling it in cleanUp.
     */
    private final Object mLock = new Object();

    // name of thumbnail image;
    private String mImageSavedDate;

    // rotate angle
    private float mRotateAngle;

    /**
     * Balloon scale for the normal mask and the progress arc; stays between 1.0 and 1.3 during the
     * combined animation.
     */
    private float mScale;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Size of the image after scaling by mOriginalScaleFactor, in view pixels.
     */
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mFullSizeHeight;
    private int mFullSizeWidth;

    /**
     * Scale that makes the image cover the whole view along its smaller dimension.
     */
    private float mOriginalScaleFactor;
    /**
     * Sweep in degrees of the progress arc; 340 closes the balloon outline.
     */
    private float mCurrentSweepAngle;
    private Rect mTextBounds;

    private boolean mIsRunningFullSizeAnimation;
    private boolean mIsRunningProgressAnimation;
    private boolean mIsRunningCombinedAnimation = false;
    private List<AnimationListener> mListAnimationListener;

    private enum ANIMATION_STATE {
        ZOOM_IN, TRANSLATE_POSITIVE, TRANSLATE_NEGATIVE, IDLE, ZOOM_OUT
    }

    /**
     * Current phase of the combined animation, set before the worker starts and advanced by it.
     */
    private ANIMATION_STATE mCurrentAnimationState;

    /**
     * When set, the IDLE phase ends and the combined animation zooms out.
     */
    private boolean mIsIdleAnimationFinished;
    private boolean mIsZoomedIn;
    private float mCurrentAnimationDuration;
    /**
     * Top-left offset of the scaled image inside the view, moved by the IDLE scroll.
     */
    private int mOriginalX;
    private int mOriginalY;
    private Matrix mOriginalMatrix;
    private Matrix mMaskMatrix;
    /**
     * If true, the IDLE phase also ends the first time the scroll reaches the far edge.
     */
    private boolean mIsStopOnReachEdge;
    /**
     * True when the image was scaled by height, so its surplus width is scrolled horizontally.
     */
    private boolean mIsScrollHorizontal;
    /**
     * Balloon scale in full-size mode; starting at 1/3 of a view three times larger gives the same
     * balloon as the normal view at scale 1.
     */
    private float mFullSizeAnimationScale;
    private boolean mIsZoomOutFullSizeFinished;
    /**
     * Set by drawArcAndTriangle to the centre of the last drawn balloon; onDraw places the date
     * text from it.
     */
    private int mTextCordinateX;
    private int mTextCordinateY;
    /**
     * Date of image updated.
     */
    private String mUpdateDateString;
    private Paint mTextPaint;
    private float mBalloonRadiusDivisor;
    /**
     * A value of -1 or below means getThumbnailName adds no position suffix.
     */
    private int mThumbnailPosition = -1;

    public Bitmap getOriginalBitmap() {
        return getBitmapOriginal();
    }


    /**
     * ZOOM_IN_OUT is used by both full-size runnables, ZOOM_IN only by the zoom in and ZOOM_OUT
     * only by the zoom out.
     */
    private enum FULL_SIZE_ANIMATION_STATE {
        ZOOM_IN, ZOOM_IN_OUT, ZOOM_OUT
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int i) {
        mIndex = i;
    }

    /**
     * Caller-assigned index; this class only resets it to 0 in init and stores it.
     */
    private int mIndex;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts in progress mode, so onDraw shows the arc until setBitmap clears the flag.
     */
    private void init() {
        mHandler = new Handler();
        mCurrentSweepAngle = 0.0f;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(BACKGROUND_COLOR);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mProgressAnimationPaint = new Paint();
        mProgressAnimationPaint.setAntiAlias(true);
        mProgressAnimationPaint.setStyle(Paint.Style.STROKE);
        mProgressAnimationPaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        mProgressAnimationPaint.setColor(PROGRESS_COLOR);

        mIsRunningCombinedAnimation = false;
        mIsRunningProgressAnimation = true;
        mListAnimationListener = new ArrayList<>();
        mOriginalMatrix = new Matrix();
        mIsScrollHorizontal = true;
        mIndex = 0;
        mScale = MIN_ZOOM_FACTOR;
        mIsIdleAnimationFinished = false;

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setDither(true);

        mFullSizeBackgroundPaint = new Paint();
        mFullSizeBackgroundPaint.setColor(FULL_SIZE_BACKGROUND_COLOR);
        // 1/3, so the full-size balloon starts at the normal balloon's size.
        mFullSizeAnimationScale = 1.0f / FULL_SIZE_FACTOR;
        mRotateAngle = -1;

        mIsZoomedIn = false;
        mIsZoomOutFullSizeFinished = true;

        // text below image.
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ResourcesUtils.getColor(getContext(), R.color.thumbnail_text_color));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.thumbnail_date_text_size));
        mTextBounds = new Rect();

        mBalloonRadiusDivisor = BALLOON_RADIUS_DIVISOR;
    }

    /**
     * Sets the view's width, height and rotate angle.
     * @param width  view's width.
     * @param height view's height.
     * @param rotateAngle rotate angle.
     */
    public void setWidthHeightRotateAngle(int width, int height, float rotateAngle) {
        mViewWidth = width;
        mViewHeight = height;
        mRotateAngle = rotateAngle;

        // The mask bitmap must exist before the matrix, which centres it using the mask's
        // dimensions.
        createMaskBitmap();
        createMaskMatrix();

        mBitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmapResult);

        // set clip paint with PorterDuff Xfermode to image effect.
        mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps destination pixels only where the mask is opaque, so image and background
        // outside the balloon turn transparent.
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Resets the image offset so the scaled image starts at the view's top-left corner.
        if (getBitmapOriginal() != null) {
            mOriginalX = 0;
            mOriginalY = 0;
        }
    }

    /**
     * Stores the balloon divisor first so the mask built by the delegated call uses it.
     */
    public void setBitmap(Bitmap bitmap, int width, int height,
                          float rotateAngle, float balloonDivisor) {
        mBalloonRadiusDivisor = balloonDivisor;
        setBitmap(bitmap, width, height, rotateAngle);
    }

    /**
     * Picks the larger of the two fit factors so the image covers the view. For a 640x480 bitmap
     * in a 200x200 view, factorX is 0.3125 and factorY about 0.4167, so the scale is 0.4167, the
     * scaled image is 266x200 and it scrolls horizontally.
     */
    public void setBitmap(Bitmap bitmap, int width, int height, float rotateAngle) {
        // Clearing this makes onDraw take the image path and lets startProgressAnimation run
        // again.
        mIsRunningProgressAnimation = false;

        float factorX = width * 1.0f / bitmap.getWidth();
        float factorY = height * 1.0f / bitmap.getHeight();

        mOriginalScaleFactor = 1.0f;
        // On a tie the width factor wins and the image scrolls vertically.
        if (factorY > factorX) {
            mOriginalScaleFactor = factorY;
            mIsScrollHorizontal = true;
        } else {
            mOriginalScaleFactor = factorX;
            mIsScrollHorizontal = false;
        }
        setBitmapOriginal(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
        if (getBitmapOriginal() != null) {
            // Sizes in view pixels, used by the scroll bounds, centring and balloon checks.
            mOriginalWidth = (int) (bitmap.getWidth() * mOriginalScaleFactor);
            mOriginalHeight = (int) (bitmap.getHeight() * mOriginalScaleFactor);
        }
        setWidthHeightRotateAngle(width, height, rotateAngle);
        postInvalidate();
    }

    /**
     * The mask is bigger than the view, so it is shifted up and left by half the excess to centre
     * the balloon on the view. For a 200x200 view the mask side is 283 + 50 = 333 and the shift is
     * 66.5 on each axis.
     */
    private void createMaskMatrix() {
        if (mMaskMatrix == null) {
            mMaskMatrix = new Matrix();
        }
        // Reset discards offsets left by the translate phases of the combined animation.
        mMaskMatrix.reset();
        float translateX = mBitmapMask.getWidth() - mViewWidth;
        translateX /= 2.0f;
        float translateY = mBitmapMask.getHeight() - mViewHeight;
        translateY /= 2.0f;
        mMaskMatrix.postTranslate(-translateX, -translateY);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsRunningProgressAnimation) {
            drawProgressAnimation(canvas);
            return;
        }

        if (mIsRunningFullSizeAnimation) {

            if (mFullSizeCanvas == null || mFullSizeBmResult == null
                    || getBitmapOriginal() == null || mFullSizeBmMask == null) {
                return;
            }

            // The result bitmap is reused each frame, so the previous frame is cleared first.
            mFullSizeBmResult.eraseColor(Color.TRANSPARENT);
            // draw a grey rectangle.
            mFullSizeCanvas.drawRect(0.0f, 0.0f, this.getWidth(),
                    this.getHeight(), mFullSizeBackgroundPaint);

            // draw a bitmap.
            mFullSizeCanvas.drawBitmap(getBitmapOriginal(), mFullSizeMatrix, null);

            // draw Mask.
            mFullSizeBmMask.eraseColor(Color.TRANSPARENT);
            int maskWidth   = mFullSizeBmMask.getWidth();
            int maskHeight  = mFullSizeBmMask.getHeight();
            mFullSizeMaskCanvas.drawARGB(0, 0, 0, 0);

            // The full-size mask has the same size as the full-size result, so the balloon is
            // centred in it and the mask matrix stays at identity.
            drawArcAndTriangle(mFullSizeMaskCanvas, mMaskPaint, maskWidth / 2f, maskHeight / 2f,
                    360f, true, getWidth(),  getHeight(),
                    mFullSizeAnimationScale);

            // effect mode
            mFullSizeCanvas.drawBitmap(mFullSizeBmMask, mFullSizeMaskMatrix, mClipPaint);

            canvas.drawBitmap(mFullSizeBmResult, 0.0f, 0.0f, null);

            // drawArcAndTriangle has just set the text position to the balloon centre; the
            // baseline is moved down by half the image height, the text height and the padding.
            mTextPaint.getTextBounds(mUpdateDateString, 0, mUpdateDateString.length(), mTextBounds);
            mTextCordinateY += mOriginalHeight / 2 + mTextBounds.height() + mDefaultTextPaddingValue;
            canvas.drawText(mUpdateDateString, mTextCordinateX, mTextCordinateY, mTextPaint);


            return;

        }

        // Drawing needs the bitmaps made by setWidthHeightRotateAngle and an image; without any of
        // them only the ImageView's own drawing shows.
        if (mCanvas == null || mBitmapResult == null
                || getBitmapOriginal() == null || mBitmapMask == null) {
            return;
        }

        // draw a blue rectangle.
        mCanvas.drawRect(0.0f, 0.0f, mBitmapResult.getWidth(),
                mBitmapResult.getHeight(), mBackgroundPaint);

        // draw a bitmap.
        mOriginalMatrix.reset();
        // Scale first, then translate, so the offset is in view pixels.
        mOriginalMatrix.postScale(mOriginalScaleFactor, mOriginalScaleFactor);
        mOriginalMatrix.postTranslate(mOriginalX, mOriginalY);
        mCanvas.drawBitmap(getBitmapOriginal(), mOriginalMatrix, null);

        // effect mode
        mCanvas.drawBitmap(mBitmapMask, mMaskMatrix, mClipPaint);

        canvas.drawBitmap(mBitmapResult, 0.0f, 0.0f, null);
    }

    public void addAnimationListener(AnimationListener listener) {
        mListAnimationListener.add(listener);
    }

    /**
     * Runs only when the progress flag is clear, so after construction it needs setBitmap,
     * stopAllAnimation or enableProgressAnimation(false) first. With 1000 ms there are 20 updates
     * of 17 degrees each, ending at 340 degrees.
     */
    public void startProgressAnimation(float millis) {

        if (mIsRunningProgressAnimation) {
            return;
        }

        mCurrentSweepAngle = 0.0f;
        mScale = MIN_ZOOM_FACTOR;

        final float updateTimes = millis / ANIMATION_SLEEP_INTERVAL;
        final float degreePerUpdate = 340.0f / updateTimes;

        Thread localThread = new Thread("Loading Animation") {
            @Override
            public void run() {
                mIsRunningProgressAnimation = true;
                for (int i = 0; i < updateTimes; ++i) {
                    // Ends early when another caller clears the flag.
                    if (!mIsRunningProgressAnimation) break;
                    mCurrentSweepAngle += degreePerUpdate;
                    postInvalidate();
                    try {
                        Thread.sleep(ANIMATION_SLEEP_INTERVAL);
                    } catch (InterruptedException e) {
                        LogManager.e(TAG, e);
                    }
                }
                // After the loop the combined animation starts, provided a bitmap has been set.
                mIsRunningProgressAnimation = false;
                onProgressAnimationFinished();
            }
        };

        localThread.start();
    }

    /**
     * Maps 0 to 1 onto 0 to 340 degrees, so 0.5 draws 170 degrees, and switches onDraw to the
     * progress arc; invalidate needs the UI thread.
     */
    public void setProgressValue(float value) {
        mCurrentSweepAngle = 340 * value;
        mIsRunningProgressAnimation = true;
        invalidate();
    }

    public boolean isRunningProgressAnimation() {
        return mIsRunningProgressAnimation;
    }

    public boolean isRunningCombinedAnimation() {
        return mIsRunningCombinedAnimation;
    }

    /**
     * Protected so subclasses can change what follows the progress animation.
     */
    protected void onProgressAnimationFinished() {
        if (getBitmapOriginal() != null) {
            startCombinedAnimation(true);
        }
    }

    /**
     * Draws progress animation.
     * @param canvas drawn canvas.
     */
    private void drawProgressAnimation(Canvas canvas) {
        float cx, cy;
        int width = mViewWidth;
        int height = mViewHeight;
        cx = width / 2f;
        cy = height / 2f;
        drawArcAndTriangle(canvas, mProgressAnimationPaint, cx, cy,
                mCurrentSweepAngle, false, width, height, mScale);
    }

    /**
     * Allocates a new mask bitmap sized from the current view dimensions and draws the balloon
     * into it.
     */
    public void createMaskBitmap() {
        int viewWidth = mViewWidth;
        int viewHeigh = mViewHeight;

        // we must make maskBitmap =  height = diagonal line length of bitmap size.
        int diagonalLine = (int) Math.round(Math.sqrt(viewWidth*viewWidth + viewHeigh*viewHeigh));
        int maskWidth   = diagonalLine + CROSS_SIZE_PADDING;
        int maskHeight  = maskWidth;

        mBitmapMask = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);

        drawNormalSizeMask();
    }

    /**
     * Runs on worker threads during zooms; the lock keeps cleanUp from recycling the bitmap
     * mid-draw, and nothing is drawn once cleanUp has cleared it.
     */
    private void drawNormalSizeMask() {

        synchronized (mLock)
        {
            if (mBitmapMask != null) {
                mBitmapMask.eraseColor(Color.TRANSPARENT);
                int maskWidth   = mBitmapMask.getWidth();
                int maskHeight  = mBitmapMask.getHeight();
                Canvas mask = new Canvas(mBitmapMask);
                mask.drawARGB(0, 0, 0, 0);

                // Uses mScale, so a change of scale shows only after this is called again.
                drawArcAndTriangle(mask, mMaskPaint, maskWidth / 2f, maskHeight / 2f,
                        360f, true, mViewWidth, mViewHeight, mScale);
            }
        }
    }

    /**
     *
     * @param canvas draw canvas.
     * @param paint  paint
     * @param cx     cordinate x
     * @param cy     cordinate y
     * @param sweepAngle sweep angle
     * @param isArcOpposite arc and triangle is opposite direction, drawing circle with path.
     * @param width  view's width.
     * @param height view's height.
     * @param scale  scale of the balloon.
     */
    private void drawArcAndTriangle(Canvas canvas, Paint paint,
                                    float cx, float cy, float sweepAngle,
                                    boolean isArcOpposite, int width, int height, float scale) {
        float radius = (float) Math.min(width, height)  / mBalloonRadiusDivisor * scale;
        float balloonPeak = (float) width / BALLOON_PEAK_DIVISOR * scale;
        float peakRadiusLine = radius + balloonPeak;

        float balloonAngle = 10f + mRotateAngle;
        // draw balloon using path.
        double pointAX = radius * Math.cos(Math.toRadians(balloonAngle));
        double pointAY = radius * Math.sin(Math.toRadians(balloonAngle));

        pointAX += cx;
        pointAY += cy;

        double pointBX = radius * Math.cos(Math.toRadians(360f + balloonAngle - TRIANGLE_TOP_ANGLE));
        double pointBY = radius * Math.sin(Math.toRadians(360f + balloonAngle - TRIANGLE_TOP_ANGLE));
        pointBX += cx;
        pointBY += cy;

        double pointCX = peakRadiusLine * Math.cos(Math.toRadians(mRotateAngle));
        double pointCY = peakRadiusLine * Math.sin(Math.toRadians(mRotateAngle));
        pointCX += cx;
        pointCY += cy;

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo((float) pointAX, (float) pointAY);
        path.lineTo((float) pointCX, (float) pointCY);
        path.lineTo((float) pointBX, (float) pointBY);
        // In the mask case the closed triangle and a full circle are filled with the fill paint.
        // In the progress case the open path strokes A to C to B and the arc starts at A, so a 340
        // degree sweep ends exactly at B and closes the outline.
        if (isArcOpposite) {
            // draw arc with rotate
            path.close();
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            // draw arc around center-point.
            RectF rect = new RectF(cx - radius, cy - radius,
                    cx + radius, cy + radius);

            canvas.drawArc(rect, balloonAngle, sweepAngle, false, paint);
        }
        canvas.drawPath(path, paint);

        // Records the centre for the date text drawn in full-size mode.
        mTextCordinateX = (int) cx;
        mTextCordinateY = (int) cy;
    }


    /**
     * Only the IDLE phase reacts to this flag, so a call during zoom in or translate takes effect
     * once IDLE begins.
     */
    public void stopCombineAnimation() {
        mIsIdleAnimationFinished = true;
    }

    /**
     * Called on the worker thread that ran the combined animation.
     */
    private void notifyCombinedAnimationFinished() {
        for (AnimationListener listener : mListAnimationListener) {
            listener.onAnimationFinish(this);
        }
    }

    private void notifyCombinedAnimationRestarted() {
        for (AnimationListener listener : mListAnimationListener) {
            listener.onAnimationRestart(this);
        }
    }

    /**
     * Ignored without an image or while already running. The padding is half of what remains of
     * the smaller view side after the balloon at maximum scale plus the peak: for a 200x200 view,
     * 200 - (81.25 + 11.76) * 2 = 13 after truncation, giving a padding of 6.
     */
    public void startCombinedAnimation(boolean stopOnReachEdge) {

        if (getBitmapOriginal() == null) {
            return;
        }

        if (mIsRunningCombinedAnimation) {
            return;
        }

        mIsStopOnReachEdge = stopOnReachEdge;

        // Recentres the mask, undoing any shift from a previous run.
        createMaskMatrix();
        mScale = MIN_ZOOM_FACTOR;

        float maxScale = MAX_ZOOM_FACTOR;
        int viewWidth = mViewWidth;
        int viewHeight = mViewHeight;
        int viewSize = viewWidth > viewHeight ? viewHeight : viewWidth;
        int triangleLength = (int) (viewSize - ((float) viewSize / mBalloonRadiusDivisor * maxScale +
                (float) viewWidth / BALLOON_PEAK_DIVISOR) * 2);

        CombinedAnimRunnable runnable;
        int padding = triangleLength / 2;
        if (mIsScrollHorizontal) {
            // The image starts 5 pixels inside the padding on the scroll axis, and 0 on the other.
            mOriginalX = padding - 5;
            mOriginalY = 0;
        } else {
            mOriginalY = padding - 5;
            mOriginalX = 0;
        }

        mCurrentAnimationState = ANIMATION_STATE.ZOOM_IN;
        // A duration of 0 means the zoom in phase has no time limit.
        mCurrentAnimationDuration = 0;

        runnable = new CombinedAnimRunnable(padding);

        // Runs on the executor, so this method returns at once.
        ThumbnailExecutorManager.getInstance().runTask(runnable);

    }

    /**
     * Clearing the flags makes the workers leave their loops at the next check; the combined
     * worker still notifies its listeners. The image is then centred, e.g. a 266-wide image in a
     * 200 view gets x = 100 - 133 = -33, and the mask is redrawn at scale 1.
     */
    public void stopAllAnimation() {
        mIsRunningCombinedAnimation = false;
        mIsRunningProgressAnimation = false;
        mScale = MIN_ZOOM_FACTOR;
        mOriginalX = getViewWidth() / 2 - mOriginalWidth / 2;
        mOriginalY = getViewHeight() / 2 - mOriginalHeight / 2;

        drawNormalSizeMask();
        invalidate();

    }

    // Zoom in or out to full size.
    public void toggleZoomFullSizeAnimation() {
        if (mIsRunningProgressAnimation) {
            return;
        }

        stopAllAnimation();

        if (!mIsZoomOutFullSizeFinished) {
            return;
        }

        if (mIsZoomedIn) {
            startZoomOutFullSizeAnimation();

        } else {
            startZoomInFullSizeAnimation();
        }

        mIsRunningFullSizeAnimation = true;
    }

    /**
     * Restores the original size when zoomed in.
     */
    public void zoomToNormalSize() {

        if (mIsRunningProgressAnimation) {
            return;
        }
        if (!mIsZoomOutFullSizeFinished) {
            return;
        }

        if (mIsZoomedIn) {
            startZoomOutFullSizeAnimation();
            mIsRunningFullSizeAnimation = true;
        }
    }

    /**
     * Divides the current layout size by 3, undoing startZoomInFullSizeAnimation, e.g. 600 back to
     * 200; it relies on the layout size being a pixel value.
     */
    private void updateToNormalSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int fullSizeHeight;
        int fullSizeWidth;

        fullSizeHeight = params.height;
        fullSizeWidth = params.width;
        params = new ViewGroup.LayoutParams((int) (fullSizeWidth / FULL_SIZE_FACTOR),
                (int) (fullSizeHeight / FULL_SIZE_FACTOR));

        setLayoutParams(params);
        requestLayout();
    }

    /**
     * Called after the full-size flag is cleared, so onDraw no longer uses these bitmaps; onDraw
     * also returns early if any is null.
     */
    private void freeFullSizeResource() {
        mFullSizeMaskCanvas = null;
        if (mFullSizeBmMask != null) {
            mFullSizeBmMask.recycle();
            mFullSizeBmMask = null;
        }
        mFullSizeCanvas = null;
        if (mFullSizeBmResult != null) {
            mFullSizeBmResult.recycle();
            mFullSizeBmResult = null;
        }
    }

    /**
     * Clearing the zoom-in flag ends that runnable's loop. mIsZoomedIn flips at once, but toggles
     * stay blocked until the zoom out finishes.
     */
    private void startZoomOutFullSizeAnimation() {
        mIsZoomOutFullSizeRunning =  true;
        mIsZoomOutFullSizeFinished = false;
        mIsZoomInFullSizeRunning = false;
        Runnable runnable = new ZoomOutFullSizeAniRunnable();
        ThumbnailExecutorManager.getInstance().runTask(runnable);
        mIsZoomedIn = false;

    }


    /**
     * Called on the worker thread, so the view changes are posted to the handler. The full-size
     * flag is cleared before the bitmaps are freed, then the view shrinks and is re-centred on its
     * saved centre.
     */
    private void onFullZoomOutFinished() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mIsRunningFullSizeAnimation = false;
                updateToNormalSize();
                freeFullSizeResource();
                mIsZoomOutFullSizeFinished = true;

                if (mOriginalCenterPoint != null) {
                    setX(mOriginalCenterPoint.x - getWidth() * 1.0f / 2);
                    setY(mOriginalCenterPoint.y - getHeight() * 1.0f / 2);
                }

                notifyCombinedAnimationRestarted();
            }
        };
        mHandler.post(runnable);
    }

    /**
     * Saves the current centre, then moves it in 5-pixel steps until the image, with room for the
     * text below it, lies inside the screen paddings. The top padding value is also used for the
     * left and right edges.
     */
    private void moveViewToSuitablePosition() {
        // keeps the enlarged image inside the screen paddings.
        Point screenSizePoint = ((MainApplication) getContext().getApplicationContext()).
                getScreenSizePoint();
        float cx = getX() + getWidth() * 1.0f / 2;
        float cy = getY() + getHeight() * 1.0f / 2;
        mOriginalCenterPoint = new PointF(cx, cy);

        float moveFactor = 5f;
        float halfOriginImageHeight = mOriginalHeight * 1.0f / 2;
        float halfOriginImageWidth = mOriginalWidth * 1.0f / 2;

        float topPadding = getResources().getDimension(R.dimen.screen_padding);
        float bottomPadding = getResources().getDimension(R.dimen.screen_padding_bottom);

        // checks Y position
        while ((cy - halfOriginImageHeight) < topPadding) {
            cy +=  moveFactor;
        }

        while ((cy +(mTextBounds.height() + halfOriginImageHeight)*2 >
                (screenSizePoint.y - bottomPadding))) {
            cy -= moveFactor;
        }

        // checks X position
        while ((cx - halfOriginImageWidth) < topPadding) {
            cx +=  moveFactor;
        }

        while ((cx + halfOriginImageWidth > (screenSizePoint.x - topPadding))) {
            cx -= moveFactor;
        }

        setY(cy - getHeight() * 1.0f / 2);
        setX(cx - getWidth() * 1.0f / 2);
    }

    /**
     * The view is repositioned while it still has its normal size, then the layout is tripled,
     * e.g. 200x200 to 600x600. The bitmaps use the new size directly, because getWidth does not
     * change until the next layout pass.
     */
    private void startZoomInFullSizeAnimation() {
        moveViewToSuitablePosition();

        ViewGroup.LayoutParams params = getLayoutParams();
        mFullSizeHeight = params.height;
        mFullSizeWidth = params.width;

        mFullSizeHeight = (int) (mFullSizeHeight * FULL_SIZE_FACTOR);
        mFullSizeWidth = (int) (mFullSizeWidth * FULL_SIZE_FACTOR);

        params = new ViewGroup.LayoutParams(mFullSizeWidth, mFullSizeHeight);
        setLayoutParams(params);
        bringToFront();
        requestLayout();

        mFullSizeBmResult = Bitmap.createBitmap(mFullSizeWidth, mFullSizeHeight,
                Bitmap.Config.ARGB_8888);
        mFullSizeCanvas = new Canvas(mFullSizeBmResult);
        mFullSizeCanvas.drawRect(0.0f, 0.0f, this.getWidth(),
                this.getHeight(), mFullSizeBackgroundPaint);

        // prepare for mask.
        mFullSizeBmMask = Bitmap.createBitmap(mFullSizeWidth, mFullSizeHeight,
                Bitmap.Config.ARGB_8888);
        mFullSizeBmMask.eraseColor(Color.TRANSPARENT);
        mFullSizeMaskCanvas = new Canvas(mFullSizeBmMask);
        if (mFullSizeMaskMatrix == null) {
            mFullSizeMaskMatrix = new Matrix();
        }

        mFullSizeMaskMatrix.reset();

        if (mFullSizeMatrix == null) {
            mFullSizeMatrix = new Matrix();
        }
        mFullSizeMatrix.reset();
        mFullSizeMatrix.postScale(mOriginalScaleFactor, mOriginalScaleFactor);
        // Centres the image at its normal scale: (600 / 2) - (266 / 2) = 167 with integer
        // division.
        float translateX = mFullSizeWidth / 2 - mOriginalWidth / 2;
        float translateY = mFullSizeHeight / 2 - mOriginalHeight / 2;
        mFullSizeMatrix.postTranslate(translateX, translateY);

        mIsZoomInFullSizeRunning = true;
        // At 1/3 the balloon radius is 600 / 3.2 / 3 = 62.5, the same as the normal 200 / 3.2.
        mFullSizeAnimationScale = 1.0f / FULL_SIZE_FACTOR;

        mIsZoomOutFullSizeRunning = false;
        Runnable runnable = new ZoomInFullSizeAniRunnable();
        ThumbnailExecutorManager.getInstance().runTask(runnable);
        mIsZoomedIn = true;

    }

    /**
     * True when the full-size balloon radius reaches half the image diagonal plus the padding. For
     * a 600x600 view and a 266x200 image, the half diagonal is about 166.4, so the radius 187.5 *
     * scale must reach 216.4, which needs a scale of about 1.154.
     */
    private boolean isBalloonGreaterThanOriginalImage() {
        double halfOriginalImageDiagonal = Math.sqrt(
                Math.pow(mOriginalWidth / 2, 2) + Math.pow(mOriginalHeight / 2, 2));
        float halfOfBalloonRadius = mFullSizeAnimationScale * (Math.min(mFullSizeWidth, mFullSizeHeight)
                / mBalloonRadiusDivisor);
        return halfOfBalloonRadius >= halfOriginalImageDiagonal + CROSS_SIZE_PADDING;
    }

    /**
     * Does nothing when the angle is unchanged; otherwise the mask is redrawn with the new peak
     * direction.
     */
    public void setRotateAngle(float rotateAngle) {
        if (mRotateAngle == rotateAngle) return;
        mRotateAngle = rotateAngle;
        createMaskBitmap();
        invalidate();
    }

    /**
     * First grows the balloon by 1.3 each frame until it covers the image: 0.333, 0.433, 0.563,
     * 0.732, 0.952, 1.238 for the 266x200 example. It then hands the reached scale to
     * ZoomInOutFullSizeHandler as the floor of one pulse and stops when that pulse ends; the view
     * stays enlarged.
     */
    private class ZoomInFullSizeAniRunnable implements Runnable {
        private static final float FULL_ZOOM_IN_DELTA = 1.3f;
        private FULL_SIZE_ANIMATION_STATE mCurrentState;
        private ZoomInOutFullSizeHandler mZoomInOutHandler;

        public ZoomInFullSizeAniRunnable() {
            mCurrentState = FULL_SIZE_ANIMATION_STATE.ZOOM_IN;
        }

        @Override
        public void run() {
            while (mIsZoomInFullSizeRunning)
            {
                if (mCurrentState == FULL_SIZE_ANIMATION_STATE.ZOOM_IN) {
                    if (mFullSizeAnimationScale < MAX_ZOOM_FACTOR) {
                        mFullSizeAnimationScale *= FULL_ZOOM_IN_DELTA;
                    }

                    if (isBalloonGreaterThanOriginalImage()) {
                        mZoomInOutHandler = new ZoomInOutFullSizeHandler(mFullSizeAnimationScale);
                        mCurrentState = FULL_SIZE_ANIMATION_STATE.ZOOM_IN_OUT;
                    }
                } else  {
                    // Reached only after the handler was created on the switch to ZOOM_IN_OUT.
                    if (mZoomInOutHandler.updateAnimation()) {
                        mIsZoomInFullSizeRunning = false;
                    }
                }

                postInvalidate();
                try {
                    Thread.sleep(ANIMATION_SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built on the caller thread with the current scale, it plays one pulse first, then shrinks by
     * 0.7 per frame to 1/3, e.g. 1.238, 0.866, 0.606, 0.424, then 0.297 clamps to 0.333. It then
     * calls onFullZoomOutFinished.
     */
    private class ZoomOutFullSizeAniRunnable implements Runnable {

        private static final float FULL_ZOOM_OUT_DELTA = 0.7f;
        /**
         * Shadows the outer MIN_ZOOM_FACTOR; here it is the starting full-size scale of 1/3.
         */
        private static final float MIN_ZOOM_FACTOR = 1.0f / FULL_SIZE_FACTOR;
        private FULL_SIZE_ANIMATION_STATE mCurrentState;
        private ZoomInOutFullSizeHandler mZoomInOutHandler;

        public ZoomOutFullSizeAniRunnable() {
            mZoomInOutHandler = new ZoomInOutFullSizeHandler(mFullSizeAnimationScale);
            mCurrentState = FULL_SIZE_ANIMATION_STATE.ZOOM_IN_OUT;
        }

        @Override
        public void run() {
            while (mIsZoomOutFullSizeRunning)
            {
                if (mCurrentState == FULL_SIZE_ANIMATION_STATE.ZOOM_OUT) {
                    if (mFullSizeAnimationScale > MIN_ZOOM_FACTOR) {
                        mFullSizeAnimationScale *= FULL_ZOOM_OUT_DELTA;
                    }
                    if (mFullSizeAnimationScale <= MIN_ZOOM_FACTOR) {
                        mFullSizeAnimationScale = MIN_ZOOM_FACTOR;
                        mIsZoomOutFullSizeRunning = false;
                    }
                } else {
                    if (mZoomInOutHandler.updateAnimation()) {
                        mCurrentState = FULL_SIZE_ANIMATION_STATE.ZOOM_OUT;
                    }
                }
                postInvalidate();
                try {
                    Thread.sleep(ANIMATION_SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            onFullZoomOutFinished();
        }

    }

    /**
     * Plays one pulse: the balloon grows by 1.05 per frame up to 1.3 while the image grows by 1.1,
     * then the balloon shrinks by 0.95 back to the starting scale while the image shrinks by 0.9.
     * From 1.238 the balloon goes to 1.300, then 1.364 clamped to 1.3, then 1.235 clamped to
     * 1.238.
     */
    private class ZoomInOutFullSizeHandler {
        private float mCurrentScale;
        private boolean mIsZoomInOutRunning;
        private static final float IMAGE_ZOOM_OUT_DELTA = 0.9f;
        private static final float IMAGE_ZOOM_IN_DELTA = 1.1f;
        private static final float ZOOM_OUT_DELTA = 0.95f;
        private static final float ZOOM_IN_DELTA = 1.05f;

        public ZoomInOutFullSizeHandler(float scale) {
            mCurrentScale = scale;
            mIsZoomInOutRunning = false;
        }

        private float mFullSizeMatrixScaleX = 1;
        private float mFullSizeMatrixScaleY = 1;
        private boolean mIsZoomingIn = true;

        /**
         * Returns true when the pulse has ended, and keeps returning true once it has.
         */
        public boolean updateAnimation() {
            // Ends the pulse at once when the balloon no longer covers the image plus the padding.
            if (!isBalloonGreaterThanOriginalImage()) {
                mIsZoomInOutRunning = true;
                return mIsZoomInOutRunning;
            }

            if (mIsZoomingIn) {
                if (mFullSizeAnimationScale < MAX_ZOOM_FACTOR) {
                    mFullSizeAnimationScale *= ZOOM_IN_DELTA;
                }

                if (mFullSizeAnimationScale >= MAX_ZOOM_FACTOR) {
                    mFullSizeAnimationScale = MAX_ZOOM_FACTOR;
                    mIsZoomingIn = false;
                }
                mFullSizeMatrixScaleX *= IMAGE_ZOOM_IN_DELTA;
                mFullSizeMatrixScaleY *= IMAGE_ZOOM_IN_DELTA;
            } else {
                if (mFullSizeAnimationScale > mCurrentScale) {
                    mFullSizeAnimationScale *= ZOOM_OUT_DELTA;
                }

                if (mFullSizeAnimationScale <= mCurrentScale) {
                    mFullSizeAnimationScale = mCurrentScale;
                    mIsZoomInOutRunning = true;
                }

                mFullSizeMatrixScaleX *= IMAGE_ZOOM_OUT_DELTA;
                mFullSizeMatrixScaleY *= IMAGE_ZOOM_OUT_DELTA;
            }

            // Rebuilt each frame: the base fit scale, then the pulse scale, then a translate that
            // keeps the scaled image centred.
            mFullSizeMatrix.reset();
            mFullSizeMatrix.postScale(mOriginalScaleFactor,mOriginalScaleFactor);
            mFullSizeMatrix.postScale(mFullSizeMatrixScaleX, mFullSizeMatrixScaleY);

            float translateX = mFullSizeWidth / 2 - mOriginalWidth * mFullSizeMatrixScaleX / 2;
            float translateY = mFullSizeHeight / 2 - mOriginalHeight * mFullSizeMatrixScaleY / 2;
            mFullSizeMatrix.postTranslate(translateX, translateY);

            return mIsZoomInOutRunning;
        }
    }

    /**
     * Advances one phase step every 50 ms. ZOOM_IN multiplies mScale by 1.1 (1.0, 1.1, 1.21,
     * 1.331). The two translate phases move the mask 2 pixels per frame away from the peak, then
     * back toward it. IDLE scrolls the image, and ZOOM_OUT multiplies mScale by 0.9 until it
     * reaches 1.0 or less.
     */
    private final class CombinedAnimRunnable implements Runnable {

        private final int mMaxPadding;

        private CombinedAnimRunnable(int padding) {
            this.mMaxPadding = padding;
        }

        @Override
        public void run() {
            mIsRunningProgressAnimation = false;
            mIsRunningCombinedAnimation = true;
            float currentStepXY = -1f * IMAGE_TRANSLATE_SPEED_PX;
            mIsIdleAnimationFinished = false;

            long startTime = System.currentTimeMillis();
            boolean isTimeFinished = false;

            while (mIsRunningCombinedAnimation) {

                // Phase times are measured from startTime, which is reset only when a time limit
                // elapses; a duration of 0 turns the check off.
                if (mCurrentAnimationDuration > 0) {
                    long endTime = System.currentTimeMillis();
                    if (endTime - startTime >= mCurrentAnimationDuration) {
                        if (mCurrentAnimationState == ANIMATION_STATE.IDLE) {
                            // limit number of idle animation.
                            mIsIdleAnimationFinished = true;
                        }
                        startTime = endTime;
                        isTimeFinished = true;
                    }
                }

                if (mCurrentAnimationState == ANIMATION_STATE.ZOOM_IN) {
                    if (mScale < MAX_ZOOM_FACTOR) {
                        mScale *= 1.1f;
                        drawNormalSizeMask();
                    } else {
                        mCurrentAnimationState = ANIMATION_STATE.TRANSLATE_NEGATIVE;
                        mCurrentAnimationDuration = TRANSLATE_DURATION;
                        isTimeFinished = false;
                    }

                } else if (mCurrentAnimationState == ANIMATION_STATE.TRANSLATE_NEGATIVE) {
                    // Equals (-2 cos angle, -2 sin angle), a step directly away from the peak; the
                    // positive phase below steps toward it.
                    float translateX = (float) (-TRANSLATE_DX * Math.cos(Math.toRadians(-mRotateAngle)));
                    float translateY = (float) (TRANSLATE_DY * Math.sin(Math.toRadians(-mRotateAngle)));
                    mMaskMatrix.postTranslate(translateX, translateY);

                    if (isTimeFinished) {
                        mCurrentAnimationState = ANIMATION_STATE.TRANSLATE_POSITIVE;
                        mCurrentAnimationDuration = TRANSLATE_DURATION;
                        isTimeFinished = false;
                    }
                } else if (mCurrentAnimationState == ANIMATION_STATE.TRANSLATE_POSITIVE) {
                    float translateX = (float) (TRANSLATE_DX * Math.cos(Math.toRadians(-mRotateAngle)));
                    float translateY = (float) (-TRANSLATE_DY * Math.sin(Math.toRadians(-mRotateAngle)));
                    mMaskMatrix.postTranslate(translateX, translateY);
                    if (isTimeFinished) {
                        mCurrentAnimationState = ANIMATION_STATE.IDLE;
                        mCurrentAnimationDuration = MAX_IDLE_ANIMATION_DURATION;
                        isTimeFinished = false;
                    }
                } else if (mCurrentAnimationState == ANIMATION_STATE.IDLE) {
                    // scroll image
                    if (mIsScrollHorizontal) {
                        // Moves 2 pixels per frame. With a 200-wide view, a 266-wide image and
                        // padding 6, the leftward bound is 200 - 266 + 6 = -60, so from x = 1 it
                        // moves left until x is -60 or less, then turns back.
                        mOriginalX += currentStepXY;
                        if (currentStepXY < 0) {
                            if (mOriginalX <= mViewWidth - mOriginalWidth + mMaxPadding) {
                                if (mIsStopOnReachEdge) {
                                    mIsIdleAnimationFinished = true;
                                }
                                currentStepXY = -currentStepXY;
                            }
                        } else {
                            // The rightward turn point is -mMaxPadding here, while the vertical
                            // branch below uses +mMaxPadding.
                            if (mOriginalX >= -mMaxPadding) {
                                currentStepXY = -currentStepXY;
                            }
                        }
                    } else {
                        //  scroll verical.
                        mOriginalY += currentStepXY;
                        if (currentStepXY < 0) {
                            if (mOriginalY <= mViewHeight - mOriginalHeight + mMaxPadding) {
                                if (mIsStopOnReachEdge) {
                                    mIsIdleAnimationFinished = true;
                                }
                                currentStepXY = -currentStepXY;
                            }
                        } else {
                            if (mOriginalY >= mMaxPadding) {
                                currentStepXY = -currentStepXY;
                            }
                        }
                    }
                    // Set by the elapsed idle time, by reaching the edge when stop-on-edge is on,
                    // or by stopCombineAnimation.
                    if (mIsIdleAnimationFinished) {
                        mCurrentAnimationState = ANIMATION_STATE.ZOOM_OUT;
                        mCurrentAnimationDuration = 0;
                        isTimeFinished = false;
                    }

                } else if (mCurrentAnimationState == ANIMATION_STATE.ZOOM_OUT) {
                    if (mScale > MIN_ZOOM_FACTOR) {
                        mScale *= 0.9f;
                        drawNormalSizeMask();
                    } else {
                        // Leaves the loop, so the flag is cleared and listeners are notified.
                        break;
                    }
                }

                postInvalidate();
                try {
                    Thread.sleep(ANIMATION_SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    LogManager.e(TAG, e);
                }

            }

            mIsRunningCombinedAnimation = false;

            notifyCombinedAnimationFinished();
        }
    }

    /**
     * After this the image and mask are gone, so onDraw's normal path returns early and sharing
     * needs a new bitmap.
     */
    public void cleanUp() {
        stopAllAnimation();

        synchronized (mLock) {
            if (mBitmapMask != null) {
                mBitmapMask.recycle();
                mBitmapMask = null;
            }
        }

        if (getBitmapOriginal() != null) {
            getBitmapOriginal().recycle();
            setBitmapOriginal(null);
        }

        if (mCanvas != null) {
            mCanvas.setBitmap(null);
            if (mBitmapResult != null) {
                mBitmapResult.recycle();
                mBitmapResult = null;
            }
        }
    }

    public float getRotateAngle() {
        return this.mRotateAngle;
    }

    public int getViewWidth() {
        return this.mViewWidth;
    }

    public int getViewHeight() {
        return this.mViewHeight;
    }

    /**
     * Passing true switches onDraw to the progress arc and blocks startProgressAnimation and the
     * full-size zooms.
     */
    public void enableProgressAnimation(boolean isRunningProgressAnimation) {
        mIsRunningProgressAnimation = isRunningProgressAnimation;
    }

    /**
     * True while onDraw is in full-size mode, from the start of a full-size zoom until the
     * zoom-out clean-up runs.
     */
    public boolean isFullSizeZoom() {
        return mIsRunningFullSizeAnimation;
    }

    public boolean isZoomedIn() {
        return mIsZoomedIn;
    }

    /**
     * API 29 and above store the image through MediaStore; older versions write a file in the
     * public Pictures directory.
     */
    public boolean shareThumbnail() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return shareThumbnailLegacy();
        } else {
            return shareThumbnailModern();
        }
    }

    /**
     * The row is inserted with IS_PENDING set, written, then published by setting it to 0. If
     * compress fails the row is deleted and the error path shows a toast. The file name comes from
     * getThumbnailName, whose date part is set only by setUpdateDate(int).
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean shareThumbnailModern() {
        Bitmap bitmapToSave = getBitmapOriginal();
        String directory = Environment.DIRECTORY_PICTURES;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getThumbnailName() + DEFAULT_IMG_FORMAT);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getThumbnailName() + DEFAULT_IMG_FORMAT);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, directory);

        try {
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            FileOutputStream fos = (FileOutputStream) getContext().getContentResolver().openOutputStream(uri, "w");

            if (!bitmapToSave.compress(DEFAULT_FORMAT, SAVE_RESOLUTION, fos)) {
                fos.close();
                getContext().getContentResolver().delete(uri, null, null);
                throw new IOException("Failed to save bitmap.");
            }

            fos.close();

            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            getContext().getContentResolver().update(uri, values, null, null);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("image/jpeg");

            i = Intent.createChooser(i, getResources().getText(R.string.share_thumbnail_via));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(i);

            return true;
        } catch (IOException e) {
            e.printStackTrace();

            displayToast(R.string.error_sharing, Toast.LENGTH_SHORT);

            return false;
        }
    }

    /**
     * Writes the JPEG into the public Pictures directory, registers it through the DATA column and
     * shares it through a chooser.
     */
    public boolean shareThumbnailLegacy() {
        Bitmap bitmapToSave = getBitmapOriginal();

        File dPicture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dPicture, getThumbnailName() + DEFAULT_IMG_FORMAT);

        if (!dPicture.exists()) {
            dPicture.mkdirs();
        }

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmapToSave.compress(DEFAULT_FORMAT, SAVE_RESOLUTION, fOut);
            fOut.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_SEND);

            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) :
                    FileProvider.getUriForFile(getContext(),
                            "jp.co.selletor.android.MemoryCardPreview.fileprovider", file);

            if (uri != null) {
                myIntent.putExtra(Intent.EXTRA_STREAM, uri);
                myIntent.setType("image/jpeg");
                myIntent = Intent.createChooser(myIntent, getResources().getText(R.string.share_thumbnail_via));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                getContext().startActivity(myIntent);

                return true;
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();

            displayToast(R.string.error_sharing, Toast.LENGTH_SHORT);

            return false;
        }
    }

    /**
     * Displays a toast notification message.
     *
     * @param resourceId The resource id of the string resource to use.
     * @param duration   The toast duration.
     */
    private void displayToast(@StringRes int resourceId, int duration) {
        String text = getContext().getString(resourceId);
        Toast.makeText(getContext(), text, duration).show();
    }

    public String getUpdateDate() {
        return mUpdateDateString;
    }

    public void setThumbnailPosition(int pos) {
        mThumbnailPosition = pos;
    }
    /**
     * Also measures the text, which onDraw and moveViewToSuitablePosition use; the file-name date
     * is not changed.
     */
    public void setUpdateDate(String updatedDate) {
        mUpdateDateString = updatedDate;
        mTextPaint.getTextBounds(mUpdateDateString, 0, mUpdateDateString.length(), mTextBounds);
    }

    /**
     * Sets both the displayed date and the compact date used by getThumbnailName.
     */
    public void setUpdateDate(int updatedDate) {
        mUpdateDateString = CommonUtils.convertIntDateToString(updatedDate);
        mTextPaint.getTextBounds(mUpdateDateString, 0, mUpdateDateString.length(), mTextBounds);
        mImageSavedDate = CommonUtils.convertIntDateToStringWithFormat(updatedDate, DEFAULT_DATE_FORMAT_FOR_SAVING);
    }

    /**
     * Appends the position as a suffix when it is 0 or more, e.g. position 3 adds "_3".
     */
    public String getThumbnailName() {
        String thumbnailName = mImageSavedDate;

        if (mThumbnailPosition >= 0) {
            thumbnailName += ("_" + mThumbnailPosition);
        }

        return thumbnailName;
    }

    public Bitmap getBitmapOriginal() {
        return mBitmapOriginal;
    }

    public void setBitmapOriginal(Bitmap bitmapOriginal) {
        this.mBitmapOriginal = bitmapOriginal;
    }
}
