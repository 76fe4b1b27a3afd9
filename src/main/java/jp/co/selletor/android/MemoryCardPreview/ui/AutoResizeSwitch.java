/*
 * Shrinks a Switch's on/off label when either label is wider than the word "OFF" at the current
 * text size. Each constructor calls initFont() after the superclass has applied the layout
 * attributes. initFont() measures the baseline and both labels, picks a style index with
 * calculateNewFontSize(), and applies one of eight styles found by resource name.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 *<p>Switchのテキストを動的に変化させるためのクラス</p>
 *
 */
public class AutoResizeSwitch extends Switch {

	/** デフォルトのテキストサイズ */
	private static final float DEFAULT_FONT_SIZE = 14.0f;
	/** フォントサイズの数 */
	private static final int DEFAULT_FONT_SIZE_NUMBER = 8;
	/** ResourcesからstyleIDを取得するためのstyle名 */
	private static final String DEFAULT_STYLE_NAME = "SwitchTextAppearance_";
	/** ResourcesからstyleIDを取得するためのpackage名 */
	private static final String DEFAULT_PACKAGE_NAME = "jp.co.selletor.android.MemoryCardPreview";
	/** ResourcesからstyleIDを取得するためのリソース種別名 */
	private static final String DEFAULT_STYLE_STRING = "style";
	/** SwitchのONまたはOFFの一番大きい文字列 */
	private final static CharSequence DEFAULT_MAX_THUMB_TEXT = "OFF";
	/** フォントサイズごとのstyleIDを保持する配列 */
	private int mStyleList[];
	/** Switchのテキストの基準幅 */
	private int mDesireThumbWidth;
	/** リスナー保持 */
	private CompoundButton.OnCheckedChangeListener myListener = null;

	/**
	 * <p>コンストラクタ</p>
	 * @param context
	 */
	public AutoResizeSwitch(Context context) {
		// initFont() runs after super() so that getPaint(), getTextSize() and the on/off labels
		// already hold the values from the layout.
		super(context);
		initFont();
	}

	/**
	 * <p>コンストラクタ</p>
	 * @param context
	 * @param attrs
	 */
	public AutoResizeSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont();
	}

	/**
	 * <p>コンストラクタ</p>
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AutoResizeSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont();
	}

	/**
	 * {@link #myListener}が未設定の場合のみリスナーを保持し、リスナーを設定する。
	 */
	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Only the first listener passed in is kept in myListener, but every call, including later
		// ones, still replaces the listener on the superclass.
		if (myListener == null)
			myListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * <p>指定文字列の指定フォントサイズ時における幅を取得</p>
	 * @param charSeq 幅を測るための文字列
	 * @param textSize テキストサイズ
	 * @return charSeqのtextSizeでの幅
	 * @category UI Common Function
	 */
	private float getThumbWidth(CharSequence charSeq, float textSize) {
		// Copies the view's paint so that changing the size for measuring leaves the drawn text
		// untouched.
		TextPaint tp = new TextPaint(getPaint());
		tp.setTextSize(textSize);
		return tp.measureText(charSeq, 0, charSeq.length());
	}

	/**
	 * <p>レイアウトに指定されているフォントサイズを適用</p>
	 * @category UI Common Function
	 */
	private void initFont() {
		// 基準幅の設定
		mDesireThumbWidth = (int) getThumbWidth(DEFAULT_MAX_THUMB_TEXT, getTextSize());
		// styleの取得
		mStyleList = new int[DEFAULT_FONT_SIZE_NUMBER];
		// Builds the names SwitchTextAppearance_0 to SwitchTextAppearance_7 and stores their style
		// IDs in order. getIdentifier returns 0 for a name that has no matching resource.
		for (int i = 0; i < DEFAULT_FONT_SIZE_NUMBER; i++) {
			mStyleList[i] = getResources().getIdentifier(
					DEFAULT_STYLE_NAME + i, DEFAULT_STYLE_STRING, DEFAULT_PACKAGE_NAME);
		}
		// 指定文字列の幅取得
		float off = getThumbWidth(getTextOff(), getTextSize());
		float on = getThumbWidth(getTextOn(), getTextSize());
		// The wider of the two labels decides the size, so both labels end up with the same style.
		float width = Math.max(off, on);
		if (width > mDesireThumbWidth) {
			int fontSize = calculateNewFontSize(width, mDesireThumbWidth);
			// The index is capped at the last of the eight styles. For example, a baseline of 0
			// makes the ratio infinite, giving 14, which becomes 7.
			if (fontSize >= DEFAULT_FONT_SIZE_NUMBER)
				fontSize = DEFAULT_FONT_SIZE_NUMBER - 1;
			setSwitchTextAppearance(getContext(), mStyleList[fontSize]);
		}
	}

	/**
	 * <p>指定フォントで指定幅に収まるサイズを計算</p>
	 * @param width テキスト幅
	 * @param lineWidth 基準幅
	 * @return 現在の設定で幅に収まるstyleの添字
	 * @category UI Common Function
	 */
	private int calculateNewFontSize(float width, float lineWidth) {
		// This is only called with width above lineWidth, so the ratio is above 1 and the result
		// lies from 0 to 13. For example, width 60 and lineWidth 40 give a ratio of 1.5, and 14 -
		// 9.33 truncates to index 4.
		float thumbWidthRatio = width / lineWidth;
		return (int) (DEFAULT_FONT_SIZE - (DEFAULT_FONT_SIZE / thumbWidthRatio));
	}
}
