/*
 * Drives MainActivity end to end by tapping StandInCard tags. launchWithNfc starts the activity
 * and tap hands it a card's Tag. ShadowNfcF answers the app's commands from the card that is in
 * the field with the tag's id. Because reading and storing finish after tap returns, each test
 * waits on the screen and then calls waitForDatabase before it checks HistoryManager. Writes land
 * in the card's memory, so a test can read back what the app wrote.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.launchWithNfc;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.tap;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import jp.co.selletor.android.MemoryCardPreview.AppTestCase;
import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import standin.felica.StandInCard;

public class TagTapTest extends AppTestCase {
    @Test
    public void tappingSdCardReadsItOverNfc() throws Exception {
        // The image has one thumbnail, so a full read should show one balloon and store one
        // thumbnail row under SD_CARD_ID.
        StandInCard card = AppTestSupport.sdCard(
                new CardImage("Tapped").thumbnail(1, CardImage.DATE, true).bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        MainActivity activity = controller.get();
        waitUntil(() -> "Tapped".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 1);
        // The history rows may be written after the screen updates, so the database work is waited
        // for before it is queried.
        AppTestSupport.waitForDatabase();
        HistoryManager history = HistoryManager.getInstance(activity);
        assertEquals("Tapped", history.selectCardInfoByCardId(AppTestSupport.SD_CARD_ID).getCardTitle());
        assertEquals(1, history.selectAllThumbnailByCardId(AppTestSupport.SD_CARD_ID).size());
    }

    @Test
    public void tappingFelicaLiteSReadsTheFileItNames() throws Exception {
        // The image is written to a new file in mFolder rather than to card memory, and the title
        // and one thumbnail are expected to come from the file that the Lite-S tag names.
        File image = new CardImage("From file").thumbnail(2, CardImage.DATE, true)
                .writeTo(mFolder.newFile());
        StandInCard lite = AppTestSupport.liteTagNaming(image);
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, lite.tap());
        MainActivity activity = controller.get();
        waitUntil(() -> "From file".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 1);
        AppTestSupport.waitForDatabase();
        assertEquals(1, HistoryManager.getInstance(activity)
                .selectAllThumbnailByCardId(AppTestSupport.LITE_CARD_ID).size());
    }

    @Test
    public void cardTakenAwayShowsDisconnected() throws Exception {
        StandInCard card = AppTestSupport.sdCard(new CardImage("Gone").bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        // Removing the card from the field makes ShadowNfcF's transceive throw TagLostException on
        // the app's next command, which should surface as error_disconnected.
        card.takeAway();
        MainActivity activity = controller.get();
        waitUntil(() -> ErrorDialog.getInstance(activity).isShowing());
        assertEquals(activity.getString(R.string.error_disconnected), AppTestSupport.errorMessage());
        ErrorDialog.getInstance(activity).dismiss();
        waitUntil(() -> AppTestSupport.screen(activity) instanceof SearchCardFragment);
        // Idling the main looper runs pending posts, so the action bar title is read after the
        // return to SearchCardFragment has settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan a card", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void renamingTappedCardWritesItsMemory() throws Exception {
        StandInCard card = AppTestSupport.sdCard(new CardImage("Tapped").bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        MainActivity activity = controller.get();
        // The OK click has the app write the title through transceive, so the asserts read the
        // card's own memory rather than the screen.
        AppTestSupport.editTitle(activity, "Renamed")
                .findViewById(R.id.button_ok).performClick();
        assertEquals("Renamed", CardImage.title(card.memory()));
        // Offset 0x5E0 is the first byte of block 0x5E (0x5E0 / 16), which must hold 0x00 after
        // the rename.
        assertEquals(0x00, card.memory()[0x5E0]);
    }

    @Test
    public void newCardTappedOnTwentiethCardsScreenShowsCardFull() throws Exception {
        ActivityController<MainActivity> controller = launchWithNfc();
        MainActivity activity = controller.get();
        HistoryManager history = HistoryManager.getInstance(activity);
        // Nineteen stored rows plus the tapped SD card make twenty, so the Lite-S tag tapped next
        // is a new card that must be refused with error_full_card, leaving the count at 20.
        for (int i = 0; i < 19; i++) {
            CardDetailInfoModel stored = new CardDetailInfoModel();
            stored.setCardId("0127_" + i);
            history.insertCardInfo(stored);
        }
        tap(controller, AppTestSupport.sdCard(new CardImage("Twentieth").bytes()).tap());
        // The twentieth card must be shown and stored before the second tap, so the two reads do
        // not overlap.
        waitUntil(() -> AppTestSupport.detailDialog(activity) != null
                && AppTestSupport.cardLoaded(activity));
        AppTestSupport.waitForDatabase();
        // An empty file is enough, since the asserts only check that this tag is refused and not
        // stored.
        tap(controller, AppTestSupport.liteTagNaming(mFolder.newFile()).tap());
        waitUntil(() -> ErrorDialog.getInstance(activity).isShowing());
        AppTestSupport.waitForDatabase();
        assertTrue(ErrorDialog.getInstance(activity).isShowing());
        assertEquals(activity.getString(R.string.error_full_card), AppTestSupport.errorMessage());
        assertEquals(20, history.selectAllCardInfoCounts());
        assertNull(history.selectCardInfoByCardId(AppTestSupport.LITE_CARD_ID));
    }
}
