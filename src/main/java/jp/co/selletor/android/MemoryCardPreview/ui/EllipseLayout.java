/*
 * Places each child on an ellipse that fills the view, going clockwise from the top in fixed
 * angular slots, so a few thumbnails keep their spacing instead of spreading around the whole
 * ring; cleanUp releases any RoundedImageView children before removing them all.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

/**
 * Lays its children out on an ellipse, one slot for each of the card's thumbnails.
 */
public class EllipseLayout extends ViewGroup {

    public EllipseLayout(Context context) {
        super(context);
    }

    public EllipseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        // Taking the larger of the two counts keeps the slot angle fixed until the children
        // outnumber the constant; only then does each child's share shrink.
        int slots = Math.max(count, Constant.MAX_THUMBNAIL_NUMBER);
        float centerX = (right - left) / 2f;
        float centerY = (bottom - top) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Subtracting π/2 puts slot 0 at the top, and since screen y grows downward, rising
            // angles go clockwise; with 4 slots, child 1 gets angle 0, the right edge.
            double angle = 2 * Math.PI * i / slots - Math.PI / 2;
            // Using the centre minus half the child's size as the radius keeps each child inside
            // the bounds, touching the edge at its extreme slot.
            int x = (int) (centerX + (centerX - width / 2f) * Math.cos(angle) - width / 2f);
            int y = (int) (centerY + (centerY - height / 2f) * Math.sin(angle) - height / 2f);
            child.layout(x, y, x + width, y + height);
        }
    }

    /**
     * Releases the thumbnails that it holds and removes them.
     */
    public void cleanUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RoundedImageView) {
                ((RoundedImageView) child).cleanUp();
            }
        }
        // Children are removed only after the loop, so removal does not shift the indices being
        // walked.
        removeAllViews();
    }
}
