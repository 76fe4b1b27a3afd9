/*
 * FrameLayout that sizes itself as a square whose side follows the height measure spec from the
 * parent.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RectFrameLayout extends FrameLayout {

    public RectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both dimensions are measured from the height spec, so an exact height of 300 px gives 300 x
     * 300 and children are laid out in that box; the width spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the height as the width for this widget
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
