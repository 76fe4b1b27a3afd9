/*
 * Draws a pager's position as centred "n/count" text above a row of circles, one per page, with
 * the current page's circle filled. It registers itself as the pager's page change listener,
 * tracks the current page from scroll callbacks and passes each event on to an optional second
 * listener. Its size comes from dimension resources and the adapter's page count, not from the
 * measure specs.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

public class PagerIndicatorView extends View implements ViewPager.OnPageChangeListener {

    /**
     * Zero-based index shown by the text and the filled circle; it is updated only in
     * onPageScrolled.
     */
    private int mCurrentPage = 0;
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mIndicatorRadius;
    private int mIndicatorMargin;
    /**
     * Height of the "/" glyph at the indicator text size, measured once and used both as the text
     * row's height and as its baseline.
     */
    private int mIndicatorTextHeight;
    private int mIndicatorTextMargin;

    private ViewPager.OnPageChangeListener mListener;
    private ViewPager mViewPager;
    private Paint mIndicatorTextPaint;
    private Rect mIndicatorTextBounds;

    public PagerIndicatorView(Context context) {
        this(context, null);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        mIndicatorRadius = res.getDimensionPixelSize(R.dimen.circle_page_indicator_radius);
        mIndicatorMargin = res.getDimensionPixelSize(R.dimen.circle_page_indicator_margin);
        mIndicatorTextMargin = res.getDimensionPixelSize(R.dimen.circle_page_indicator_text_margin);
        int indicatorFontSize = res.getDimensionPixelSize(R.dimen.circle_page_indicator_text_size);

        int fontColor = ResourcesUtils.getColor(context, R.color.indicator_text_color);
        int strokeWidth = res.getDimensionPixelSize(R.dimen.circle_page_indicator_stroke_size);
        int strokeColor = ResourcesUtils.getColor(context, R.color.indicator_stroke_color);
        int fillColor = ResourcesUtils.getColor(context, R.color.indicator_high_light_color);

        mIndicatorTextPaint = new Paint();
        mIndicatorTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mIndicatorTextPaint.setColor(fontColor);
        mIndicatorTextPaint.setTextSize(indicatorFontSize);
        mIndicatorTextBounds = new Rect();
        mIndicatorTextPaint.getTextBounds("/", 0, 1, mIndicatorTextBounds);
        mIndicatorTextHeight = mIndicatorTextBounds.height();

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(strokeColor);
        mPaintStroke.setStrokeWidth(strokeWidth);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);
    }

    /**
     * With a pager and adapter, sizes the view to fit the content: each page takes a cell of
     * 2·radius + 2·margin, and the text margin pads both sides and sits between the text and the
     * circles. Example: radius 4, margin 2, text margin 6, text height 10 and 2 pages give a cell
     * of 12, a width of 12·2 + 12 = 36 and a height of 12 + 10 + 6 = 28.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        int totalIndicatorHeight = mIndicatorRadius * 2 + mIndicatorMargin * 2;
        int totalWidth = totalIndicatorHeight * count + mIndicatorTextMargin * 2;
        int totalHeight = totalIndicatorHeight + mIndicatorTextHeight + mIndicatorTextMargin;
        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * Subscribes this view to the pager's page events and redraws; removeViewPager with the same
     * pager undoes this.
     */
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            invalidate();
        }
    }

    /**
     * Clears the pager reference even when view is null; the listener is removed only from the
     * pager passed in.
     */
    public void removeViewPager(ViewPager view) {
        mViewPager = null;
        if (view != null) {
            view.removeOnPageChangeListener(this);
        }
    }

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener page change listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * The pager reports here the index of the leftmost page on screen, so during a swipe from page
     * 0 to 1 the highlight stays on 0 until page 1 fills the view.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Only forwards the event; the highlight follows onPageScrolled instead.
     */
    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }

        final int count = mViewPager.getAdapter().getCount();

        if (count == 0) {
            return;
        }

        final int longPaddingBefore = mIndicatorRadius * 2 + mIndicatorMargin * 2;
        float shortPaddingBefore = mIndicatorRadius;

        if (mPaintStroke.getStrokeWidth() > 0) {
            shortPaddingBefore -= (mPaintStroke.getStrokeWidth() / 2.0f);
        }

        // The text is centred horizontally using integer division and drawn with its baseline at
        // the "/" glyph height, which puts it at the top edge.
        String pageIndicatorText = (mCurrentPage + 1) + "/" + count;
        mIndicatorTextPaint.getTextBounds(pageIndicatorText, 0, pageIndicatorText.length(), mIndicatorTextBounds);
        int indicatorTextWidth = mIndicatorTextBounds.width();
        canvas.drawText(pageIndicatorText, 0, pageIndicatorText.length(), (getWidth() - indicatorTextWidth) / 2, mIndicatorTextHeight, mIndicatorTextPaint);
        // Circle centre height is the text row, then the text margin, margin and radius; with the
        // onMeasure example numbers, 10 + 6 + 2 + 4 = 22, leaving exactly radius + margin below
        // it.
        final float longOffset = mIndicatorTextHeight + mIndicatorTextMargin + mIndicatorMargin + mIndicatorRadius;
        for (int iLoop = 0; iLoop < count; iLoop++) {

            // Centre of circle iLoop: text margin, margin and radius, plus one cell for each
            // earlier page; with a cell of 12, the centres fall at 12 and 24.
            final float dX = mIndicatorTextMargin + mIndicatorMargin + mIndicatorRadius + longPaddingBefore * iLoop;

            // shortPaddingBefore differs from the radius only when the stroke width is above zero,
            // so outlines are drawn only when the stroke has width.
            if (Math.abs(shortPaddingBefore - mIndicatorRadius) > 0.000001) {
                canvas.drawCircle(dX
                        , longOffset
                        , mIndicatorRadius
                        , mPaintStroke);
            }
        }

        // The filled circle is drawn last, on top of the current page's outline.
        final float dX = mIndicatorTextMargin + mIndicatorMargin + mIndicatorRadius + longPaddingBefore * mCurrentPage;
        canvas.drawCircle(dX
                , longOffset
                , mIndicatorRadius
                , mPaintFill);
    }
}
