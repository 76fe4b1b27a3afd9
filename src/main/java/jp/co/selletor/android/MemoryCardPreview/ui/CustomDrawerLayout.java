/*
 * A DrawerLayout whose touch handling catches any IllegalArgumentException thrown by the base
 * class. It logs the exception through LogManager and treats the event as handled, so the
 * exception does not reach the caller.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;

public class CustomDrawerLayout extends DrawerLayout {
    private static final String TAG = CustomDrawerLayout.class.getSimpleName();

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        try {
            ret = super.onTouchEvent(event);
        }
        catch (IllegalArgumentException e) {
            LogManager.e(TAG, e);
            // Returning true marks the failed event as consumed, so it is not handed on to other
            // views.
            ret = true;
        }
        return ret;
    }
}
