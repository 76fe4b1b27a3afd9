/*
 * Checks custom views built in code, away from the app's screens: that they measure, lay out and
 * draw into a bitmap with native graphics, that SquareLayout takes its height from its width, and
 * that AutoResizeTextView shrinks its text to fit a low view. It runs on RobolectricTestRunner
 * directly, not through AppTestCase.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Lays a view out at the given size and draws it into a bitmap */
    private static void layOutAndDraw(View view, int width, int height) {
        // EXACTLY specs force the view to the given size whatever it would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void viewsBuiltInCodeDraw() {
        ViewPager pager = new ViewPager(mContext);
        // Two pages with only the count and the view match overridden; the pager itself is never
        // laid out in this test.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        PagerIndicatorView indicator = new PagerIndicatorView(mContext);
        indicator.setViewPager(pager);
        layOutAndDraw(indicator, 200, 60);

        // A pie chart with an empty list of entries must still draw.
        layOutAndDraw(new PieChartView(mContext, Collections.emptyList()), 100, 100);
    }

    @Test
    public void squareLayoutInListStaysSquare() {
        SquareLayout square = new SquareLayout(mContext);
        square.addView(new TextView(mContext));
        // The height is left unspecified, so the expected 200 can only come from the width.
        square.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, square.getMeasuredHeight());
    }

    @Test
    public void shortTextInLowWideViewFitsItsHeight() {
        AutoResizeTextView text = new AutoResizeTextView(mContext);
        text.setText("Hi");
        text.setLayoutParams(new ViewGroup.LayoutParams(400, 20));
        layOutAndDraw(text, 400, 20);
        // Lets work queued on the main looper run before the text size is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The font spacing must fit in the view's 20-pixel height.
        assertTrue(text.getPaint().getFontSpacing() <= 20);
    }
}
