/*
 * Moves its view along a circle of the given radius, starting at the top. On each frame it
 * computes the point on the circle for the elapsed fraction and translates by the step from that
 * point back to the previous one.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SearchingAnimation extends Animation {

    private View mView;

    private float mPrevX;

    private float mPrevY;

    private float mCenterX;

    private float mCenterY;

    private float mRadius;

    public SearchingAnimation(View view, float radius) {
        mView = view;
        mRadius = radius;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // The centre is the view's top-left position in its parent plus half the animated size.
        mCenterX = mView.getLeft() + halfWidth;
        mCenterY = mView.getTop() + halfHeight;

        // -90 degrees puts the start point directly above the centre.
        float r = (float) Math.toRadians(-90);
        mPrevX = (float) (mCenterX + mRadius * Math.cos(r));
        mPrevY = (float) (mCenterY + mRadius * Math.sin(r));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Time 0 is skipped, so the first step is measured from the start point.
        if (interpolatedTime == 0)
            return;

        // For example, time 0.25 gives 0 degrees, which is the point one radius to the right of
        // the centre.
        float r = (float) Math.toRadians((interpolatedTime * 360 - 90) % 360);
        float x = (float) (mCenterX + mRadius * Math.cos(r));
        float y = (float) (mCenterY + mRadius * Math.sin(r));

        float xc = mPrevX - x;
        float yc = mPrevY - y;

        mPrevX = x;
        mPrevY = y;

        t.getMatrix().setTranslate(xc, yc);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
