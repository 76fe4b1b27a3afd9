/*
 * Drives the card detail dialog and the title edit through a running activity, each test loading a
 * CardImage-built card under a card id of its own. The detail checks compare the shown capacities
 * and pie shares with numbers derived from CardImage's constants. Renames are checked in the image
 * file, on screen, in the action bar and in the history database. A rename whose card is taken
 * away is checked to stay pending in history and to be written, with the update flag cleared, at
 * the next tap of the card.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.detailDialog;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.loadCard;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import jp.co.selletor.android.MemoryCardPreview.AppTestCase;
import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import standin.felica.StandInCard;

public class CardJobsTest extends AppTestCase {
    /**
     * A card with valid thumbnails in slots 0 and 5.
     */
    private File image(String title) throws Exception {
        return new CardImage(title).thumbnail(0, CardImage.DATE, true)
                .thumbnail(5, CardImage.DATE + 1, true).writeTo(mFolder.newFile());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cardDetailShowsCapacitiesAndPieShares() throws Exception {
        MainActivity activity = loadCard(image("Detail"), "0127_0002");
        Dialog dialog = detailDialog(activity);
        // The dialog fills after the load, so the test waits for the capacity text before reading
        // any field.
        waitUntil(() -> !text(dialog, R.id.textview_photo_capacity).isEmpty());
        assertEquals("Detail", text(dialog, R.id.textview_card_title));
        assertEquals("3.00 GB", text(dialog, R.id.textview_photo_capacity));
        // Other is used minus photos: used is 8 GB total less 4 GB remaining, so 4 GB, and 4 GB
        // minus 3 GB of photos leaves 1 GB.
        assertEquals("1.00 GB", text(dialog, R.id.textview_other_capacity));
        assertEquals("4.00 GB", text(dialog, R.id.textview_used_space));
        assertEquals("4.00 GB", text(dialog, R.id.textview_free_space));
        assertEquals("<120 files>", text(dialog, R.id.textview_number_photos));
        // 120 photos in 3 GB makes 25.6 MB each, and 4 GB free divided by that gives 160.
        assertEquals("About 160 more photos", text(dialog, R.id.textview_photo_remains));
        assertEquals("May 1, 2024", text(dialog, R.id.textview_start_date));
        PieDataSet shares = ((PieChart) dialog.findViewById(R.id.piechart)).getData().getDataSet();
        // Shares are percentages of the 8 GB total: photos 3/8 = 37.5 shown as 38, other 1/8 =
        // 12.5 shown as 13, and free is given 49 so the three sum to 100.
        assertEquals(38f, shares.getEntryForIndex(0).getValue(), 0f);
        assertEquals(13f, shares.getEntryForIndex(1).getValue(), 0f);
        assertEquals(49f, shares.getEntryForIndex(2).getValue(), 0f);

        // Leaving the detail dialog is expected to land on the card list.
        dialog.findViewById(R.id.button_detail_exit).performClick();
        waitUntil(() -> AppTestSupport.screen(activity) instanceof CardListFragment);
        assertEquals("Card list", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void cardWithoutTotalStorageShowsInDetailAndList() throws Exception {
        CardImage card = new CardImage("No total");
        // Zeroes the four bytes of total storage at offset 256, so the card reports a total of
        // zero.
        Arrays.fill(card.bytes(), 256, 260, (byte) 0);
        MainActivity activity = loadCard(card.writeTo(mFolder.newFile()), "0127_0018");
        Dialog dialog = detailDialog(activity);
        waitUntil(() -> !text(dialog, R.id.textview_photo_capacity).isEmpty());
        PieDataSet shares = ((PieChart) dialog.findViewById(R.id.piechart)).getData().getDataSet();
        // With no total the photo share is expected to be zero.
        assertEquals(0f, shares.getEntryForIndex(0).getValue(), 0f);
        // The list must still show with this card stored in history.
        activity.showCardListScreen();
        waitUntil(() -> AppTestSupport.screen(activity) instanceof CardListFragment);
    }

    @Test
    public void backKeyOnCardDetailShowsCardList() throws Exception {
        MainActivity activity = loadCard(image("Back"), "0127_0003");
        Dialog dialog = detailDialog(activity);
        assertNotNull(dialog);
        // Only a key-up event is sent; the dialog is expected to treat it as back.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> AppTestSupport.screen(activity) instanceof CardListFragment);
    }

    @Test
    public void renameWritesTitleToCard() throws Exception {
        File image = image("Old name");
        MainActivity activity = loadCard(image, "0127_0004");
        // editTitle returns the edit dialog with the new text entered; OK confirms it.
        AppTestSupport.editTitle(activity, "New name").findViewById(R.id.button_ok).performClick();
        AppTestSupport.waitForDatabase();
        // The new title is checked in four places: the image file, the detail view, the action bar
        // and the history row.
        assertEquals("New name", CardImage.title(Files.readAllBytes(image.toPath())));
        assertEquals("New name", AppTestSupport.textOf(activity, R.id.textview_card_title));
        assertEquals("New name", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("New name", HistoryManager.getInstance(activity)
                .selectCardInfoByCardId("0127_0004").getCardTitle());
    }

    @Test
    public void editDialogKeepsTitleToEightyBytes() throws Exception {
        File image = image("Short");
        MainActivity activity = loadCard(image, "0127_0005");
        // 27 copies of U+3042 are 81 UTF-8 bytes, one over the limit of 80.
        Dialog edit = AppTestSupport.editTitle(activity, new String(new char[27]).replace("\0", "\u3042"));
        // Over-long input is refused, not cut short: the field keeps the old title.
        assertEquals("Short", ((EditText) edit.findViewById(R.id.edittext_card_title)).getText().toString());
        edit.findViewById(R.id.button_ok).performClick();
        // The image on disk keeps the old title too.
        assertEquals("Short", CardImage.title(Files.readAllBytes(image.toPath())));
    }

    @Test
    public void failedRenameStaysPendingUntilNextRead() throws Exception {
        StandInCard card = AppTestSupport.sdCard(new CardImage("Before").bytes());
        ActivityController<MainActivity> controller = AppTestSupport.launchWithNfc();
        MainActivity activity = controller.get();
        AppTestSupport.tap(controller, card.tap());
        Dialog edit = AppTestSupport.editTitle(activity, "After");
        // The card is taken away before OK, so the write to it cannot reach the card.
        card.takeAway();
        edit.findViewById(R.id.button_ok).performClick();
        Dialog detail = detailDialog(activity);
        AppTestSupport.waitForDatabase();
        // The info button on the detail dialog is expected to show while a title is pending.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_infor).getVisibility());
        // History keeps the edited title as pending while the card's memory still holds the old
        // one.
        assertEquals("After", HistoryManager.getInstance(activity)
                .selectEditingTitleByCardId(AppTestSupport.SD_CARD_ID));
        assertEquals("Before", CardImage.title(card.memory()));
        ErrorDialog.getInstance(activity).dismiss();
        detail.dismiss();
        // Once both dialogs are closed, the title row is expected to show the failed marker.
        waitUntil(() -> activity.findViewById(R.id.imageview_title_failed).getVisibility() == View.VISIBLE);

        // Tapping the card again is expected to write the pending title and clear the update flag
        // at 0x5E0.
        AppTestSupport.tap(controller, card.tap());
        waitUntil(() -> "After".equals(CardImage.title(card.memory())));
        assertEquals(0, card.memory()[0x5E0]);
    }
}
