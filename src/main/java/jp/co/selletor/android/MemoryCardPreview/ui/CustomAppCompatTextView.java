/*
 * A text view that reports its current text size to an optional listener each time invalidate() is
 * called.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomAppCompatTextView extends AppCompatTextView {

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    private TextChangeListener textChangeListener;

    public CustomAppCompatTextView(Context context) {
        super(context);
    }

    public CustomAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fires after every invalidation, not only when the size changes, so the listener can receive
     * the same size repeatedly; with no listener set, only the normal redraw happens.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (textChangeListener != null) {
            textChangeListener.onTextSizeChanged(this.getTextSize());
        }
    }

    public interface TextChangeListener {
        void onTextSizeChanged(float textSize);
    }
}
