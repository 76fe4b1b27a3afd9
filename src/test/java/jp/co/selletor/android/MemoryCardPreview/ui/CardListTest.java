/*
 * Exercises the card list after a card with two thumbnails has been read and its detail dialog
 * closed. Setup waits until the list holds more than one child, so the stored row and an empty row
 * after it are both laid out. Tests check the rows' contents, open a card's overview and zoom and
 * share one of its thumbnail balloons, and swipe the first row away. swipeFirstRow drags across
 * that row until the delete confirmation shows; each delete test answers it and checks the history
 * database.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.centreOf;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.detailDialog;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.loadCard;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.screen;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.touch;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import jp.co.selletor.android.MemoryCardPreview.AppTestCase;
import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;

public class CardListTest extends AppTestCase {
    private static final String CARD_ID = "0127_0010";

    private MainActivity mActivity;

    private CustomListView mList;

    @Before
    public void loadCardAndShowList() throws Exception {
        File image = new CardImage("Listed").thumbnail(0, CardImage.DATE, true)
                .thumbnail(4, CardImage.DATE + 1, true).writeTo(mFolder.newFile());
        mActivity = loadCard(image, CARD_ID);
        detailDialog(mActivity).findViewById(R.id.button_detail_exit).performClick();
        // More than one child means the stored card's row and at least one empty row after it.
        waitUntil(() -> screen(mActivity) instanceof CardListFragment
                && mActivity.findViewById(R.id.listview_sdcard) != null
                && ((CustomListView) mActivity.findViewById(R.id.listview_sdcard)).getChildCount() > 1);
        mList = mActivity.findViewById(R.id.listview_sdcard);
    }

    @Test
    public void storedCardFillsFirstRowAndEmptyRowsFollow() {
        View first = mList.getChildAt(0);
        assertEquals("Listed", ((TextView) first.findViewById(R.id.textview_sdcard_title)).getText().toString());
        TextView newFlag = first.findViewById(R.id.textview_new_flag);
        // A card only just read carries the NEW flag.
        assertEquals(View.VISIBLE, newFlag.getVisibility());
        assertEquals("(NEW)", newFlag.getText().toString());
        View thumbnail = ((android.view.ViewGroup) first.findViewById(R.id.sdcard_thumbnails_preview)).getChildAt(0);
        assertTrue(thumbnail instanceof RoundedImageView);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // The second row has no card, so its right-hand description is hidden.
        assertEquals(View.GONE, mList.getChildAt(1).findViewById(R.id.layout_row_right_description).getVisibility());
        // The adapter reports twenty rows although only one card is stored.
        assertEquals(20, mList.getAdapter().getCount());
    }

    @Test
    public void tappingCardOpensItsOverviewWhereBalloonsZoomAndShare() {
        // Starting and ending at the same point makes a tap rather than a swipe.
        touch(mActivity, centreOf(mList.getChildAt(0)), centreOf(mList.getChildAt(0)));
        waitUntil(() -> screen(mActivity) instanceof ThumbnailDisplayFragment
                && detailDialog(mActivity) != null);
        EllipseLayout balloons = mActivity.findViewById(R.id.ellipselayout_thumbnail);
        // One balloon per thumbnail: slots 0 and 4.
        assertEquals(2, balloons.getChildCount());
        // Dismissed so that the clicks that follow reach the balloon.
        detailDialog(mActivity).dismiss();

        RoundedImageView balloon = (RoundedImageView) balloons.getChildAt(0);
        balloon.performClick();
        assertTrue(balloon.isZoomedIn());

        // A long click shares the thumbnail: a chooser wrapping an ACTION_SEND of image/jpeg,
        // whose stream is expected to come from an insert into external MediaStore images under
        // Pictures.
        balloon.performLongClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(picture);
        ShadowContentResolver resolver = shadowOf(mActivity.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("Pictures", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    private AlertDialog swipeFirstRow() {
        float[] start = centreOf(mList.getChildAt(0));
        // Steps of a tenth of the list's width carry the drag to 70 percent of the way across.
        float step = mList.getWidth() / 10f;
        touch(mActivity, start, new float[] {start[0] + step, start[1]},
                new float[] {start[0] + 3 * step, start[1]}, new float[] {start[0] + 5 * step, start[1]},
                new float[] {start[0] + 7 * step, start[1]});
        // Waits until the confirmation alert is both created and showing before it is returned.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void swipeCancelledMidwayPutsRowBack() {
        View row = mList.getChildAt(0);
        float[] start = centreOf(row);
        // Steps of an eighth end the drag at 3/8 of the width, where ACTION_CANCEL stops it.
        float step = mList.getWidth() / 8f;
        AppTestSupport.touchEndingWith(mActivity, MotionEvent.ACTION_CANCEL, start,
                new float[] {start[0] + step, start[1]}, new float[] {start[0] + 2 * step, start[1]},
                new float[] {start[0] + 3 * step, start[1]});
        // The row must go back to no offset and full opacity.
        waitUntil(() -> row.getTranslationX() == 0f && row.getAlpha() == 1f);
    }

    @Test
    public void swipingRowAndYesDeletesCardAndThumbnails() throws Exception {
        swipeFirstRow().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitForDatabase();
        HistoryManager history = HistoryManager.getInstance(mActivity);
        // Yes removes both the card's row and all of its thumbnails.
        assertNull(history.selectCardInfoByCardId(CARD_ID));
        assertTrue(history.selectAllThumbnailByCardId(CARD_ID).isEmpty());
    }

    @Test
    public void swipingRowAndNoKeepsCard() throws Exception {
        swipeFirstRow().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitForDatabase();
        HistoryManager history = HistoryManager.getInstance(mActivity);
        assertNotNull(history.selectCardInfoByCardId(CARD_ID));
        // No keeps the card and both of its thumbnails.
        assertEquals(2, history.selectAllThumbnailByCardId(CARD_ID).size());
    }
}
