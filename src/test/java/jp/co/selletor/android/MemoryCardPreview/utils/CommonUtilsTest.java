/*
 * Checks CommonUtils.rotateBitmap on the mirrored orientations by turning a 3x2 bitmap with two
 * marked pixels and comparing the result as text rows.
 */
package jp.co.selletor.android.MemoryCardPreview.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilsTest {
    /** A 3x2 thumbnail turned by an orientation mode, drawn as rows: R and G where its two marked pixels land */
    private static String turned(Constant.ThumbnailOrientation mode) {
        Bitmap thumbnail = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        thumbnail.setPixel(0, 0, Color.RED);
        thumbnail.setPixel(1, 0, Color.GREEN);
        // The mode is passed as its ordinal, so reordering ThumbnailOrientation's constants
        // changes which transform is applied.
        Bitmap out = CommonUtils.rotateBitmap(thumbnail, mode.ordinal());
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                int pixel = out.getPixel(x, y);
                rows.append(pixel == Color.RED ? 'R' : pixel == Color.GREEN ? 'G' : '.');
            }
            rows.append('|');
        }
        return rows.toString();
    }

    @Test
    public void mirroredOrientationsAlsoRotate() {
        // Red starts at (0,0) and green at (1,0). The 180 mirror flips the rows, putting both on
        // the bottom row. The 90 one swaps x and y into a 2x3 column. The 270 one puts red at
        // (1,2) and green at (1,1).
        assertEquals("...|RG.|", turned(Constant.ThumbnailOrientation.ROTATION_180_RIGHT_LEFT_REVERSING));
        assertEquals("R.|G.|..|", turned(Constant.ThumbnailOrientation.ROTATION_90_UPPER_LOWER_REVERSING));
        assertEquals("..|.G|.R|", turned(Constant.ThumbnailOrientation.ROTATION_270_RIGHT_LEFT_REVERSING));
    }
}
