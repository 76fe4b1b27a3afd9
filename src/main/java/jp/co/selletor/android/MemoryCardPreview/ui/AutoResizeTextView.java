/*
 * Fits single-line text to the view's inner area by changing its pixel text size whenever the
 * view's dimensions change. onSizeChanged() calls resizeText(). That method steps the size by one
 * pixel at a time, measuring with copies of the paint, until the text width fits the available
 * width and the line height fits the height. The new size is then posted to the Handler instead of
 * being set during the size change.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * <p>指定フォントサイズを設定レイアウトに応じて変化させるTextView</p>
 */
public class AutoResizeTextView extends TextView {

	/** 誤差吸収 */
	private static final float EPSILON = 0.000001f;

	/** リサイズ非同期処理のためのハンドラ */
	private Handler mHandler = new Handler();

	/**
	 * <p>コンストラクタ</p>
	 * @param context
	 */
	public AutoResizeTextView(Context context) {
		this(context, null);
	}
	/**
	 * <p>コンストラクタ</p>
	 * @param context
	 * @param attrs
	 */
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A resize happens only when a dimension actually changes, so a call with identical old
		// and new sizes does nothing.
		if (w != oldw || h != oldh) {
			resizeText();
		}
	}

	/**
	 * <p>リサイズ処理</p>
	 */
	private void resizeText() {
        final int availableHeightPixels = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        final int availableWidthPixels = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        final CharSequence text = getText();

        // Empty text or an inner area with no room is left at its current size.
        if (text == null || text.length() == 0 || availableHeightPixels <= 0 || availableWidthPixels <= 0) {
            return;
        }

        float oldTextSize = getTextSize();
        float targetTextSize = oldTextSize;

        float textWidthPixels = getTextWidthPixels(text, availableWidthPixels, targetTextSize);

        // 幅を超える場合はサイズを下げて対応
	    if (textWidthPixels > availableWidthPixels) {
	        // For example, text measuring 120 at 20px in a 100px area drops one pixel at a time
	        // until its width is 100 or less.
	        while (textWidthPixels > availableWidthPixels) {
	            targetTextSize = targetTextSize - 1;
	            textWidthPixels = getTextWidthPixels(text, availableWidthPixels, targetTextSize);
	        }
	    } else {
	    	// Growing stops as soon as the width reaches the available width or one more pixel
	    	// would make the line taller than the available height.
	    	while (textWidthPixels < availableWidthPixels
	    	        && getTextHeightPixels(targetTextSize + 1) <= availableHeightPixels) {
	            targetTextSize = targetTextSize + 1;
	            textWidthPixels = getTextWidthPixels(text, availableWidthPixels, targetTextSize);
	        }
	    	// The last growth step can overshoot the width, so this loop steps back down until the
	    	// text fits.
	    	while (textWidthPixels > availableWidthPixels) {
	            targetTextSize = targetTextSize - 1;
	            textWidthPixels = getTextWidthPixels(text, availableWidthPixels, targetTextSize);
	        }
	    }

         // サイズが変更されるならリサイズ
        if (Math.abs(targetTextSize - getTextSize()) > EPSILON) {
        	final float tempSize = targetTextSize;
        	// Setting the size from a one-millisecond delayed post applies it after the current
        	// size-change callback has returned.
        	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
		        	AutoResizeTextView.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
				}
			}, 1L);
        }
    }

	/**
	 * <p>特定のテキストサイズを設定したときのテキスト幅を取得する</p>
	 * @param text テキスト
	 * @param width テキストの幅
	 * @param textSize テキストサイズ
	 * @return textをtextSizeで描画したときの幅
	 */
	private float getTextWidthPixels(CharSequence text, int width, float textSize) {
        // Measures with a copy of the paint so trial sizes never change the view's own text size.
        final TextPaint paint = new TextPaint(getPaint());

        paint.setTextSize(textSize);

        return paint.measureText(text, 0, text.length());
    }

	/**
	 * <p>特定のテキストサイズを設定したときの行の高さを取得する</p>
	 * @param textSize テキストサイズ
	 * @return textSizeで描画したときの行の高さ
	 */
	private float getTextHeightPixels(float textSize) {
        final TextPaint paint = new TextPaint(getPaint());

        paint.setTextSize(textSize);

        // Font spacing is the recommended distance between lines, used here as the height of a
        // single line.
        return paint.getFontSpacing();
    }
}
