package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.launchWithNfc;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.tap;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import standin.felica.StandInCard;

@RunWith(RobolectricTestRunner.class)
public class TagTapTest {
    private static final byte[] SD_IDM = {0x01, 0x27, 0, 0, 0, 0, 0, 0x01};
    private static final byte[] SD_PMM = {0x01, 0x20, 0, 0, 0, 0, 0, 0};
    private static final String SD_CARD_ID = "0127000000000_001";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.closeApp();
    }

    @Test
    public void tappingSdCardReadsItOverNfc() throws Exception {
        StandInCard card = new StandInCard(SD_IDM, SD_PMM,
                new CardImage("Tapped").thumbnail(1, CardImage.DATE, true).bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        MainActivity activity = controller.get();
        waitUntil(() -> "Tapped".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 1);
        AppTestSupport.waitForDatabase();
        HistoryManager history = HistoryManager.getInstance(activity);
        assertEquals("Tapped", history.selectCardInfoByCardId(SD_CARD_ID).getCardTitle());
        assertEquals(1, history.selectAllThumbnailByCardId(SD_CARD_ID).size());
    }

    @Test
    public void tappingFelicaLiteSReadsTheFileItNames() throws Exception {
        File image = new CardImage("From file").thumbnail(2, CardImage.DATE, true)
                .writeTo(mFolder.newFile());
        byte[] path = image.getAbsolutePath().getBytes(StandardCharsets.UTF_8);
        byte[] liteMemory = new byte[16 * 16];
        ByteBuffer.wrap(liteMemory, 16, 4).putInt(path.length);
        System.arraycopy(path, 0, liteMemory, 32, path.length);
        StandInCard lite = new StandInCard(new byte[] {0x01, 0x2E, 0, 0, 0, 0, 0, 0x02},
                new byte[] {0x00, (byte) 0xF1, 0, 0, 0, 0, 0, 0}, liteMemory);
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, lite.tap());
        MainActivity activity = controller.get();
        waitUntil(() -> "From file".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 1);
        AppTestSupport.waitForDatabase();
        assertEquals(1, HistoryManager.getInstance(activity)
                .selectAllThumbnailByCardId("012E000000000_002").size());
    }

    @Test
    public void cardTakenAwayShowsDisconnected() throws Exception {
        StandInCard card = new StandInCard(SD_IDM, SD_PMM, new CardImage("Gone").bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        card.takeAway();
        MainActivity activity = controller.get();
        waitUntil(() -> ErrorDialog.getInstance(activity).isShowing());
        assertEquals(activity.getString(R.string.error_disconnected), AppTestSupport.errorMessage());
    }

    @Test
    public void renamingTappedCardWritesItsMemory() throws Exception {
        StandInCard card = new StandInCard(SD_IDM, SD_PMM, new CardImage("Tapped").bytes());
        ActivityController<MainActivity> controller = launchWithNfc();
        tap(controller, card.tap());
        MainActivity activity = controller.get();
        waitUntil(() -> AppTestSupport.detailDialog(activity) != null && AppTestSupport.detailDialog(activity)
                .findViewById(R.id.button_edit_title).isEnabled());
        Dialog detail = AppTestSupport.detailDialog(activity);
        detail.findViewById(R.id.button_edit_title).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext_card_title)).setText("Renamed");
        edit.findViewById(R.id.button_ok).performClick();
        assertEquals("Renamed", CardImage.title(card.memory()));
        assertEquals(0x00, card.memory()[0x5E0]);
    }

    @Test
    public void newCardWhenTwentyStoredShowsCardFull() throws Exception {
        ActivityController<MainActivity> controller = launchWithNfc();
        MainActivity activity = controller.get();
        HistoryManager history = HistoryManager.getInstance(activity);
        for (int i = 0; i < 20; i++) {
            CardDetailInfoModel stored = new CardDetailInfoModel();
            stored.setCardId("0127_" + i);
            history.insertCardInfo(stored);
        }
        AppTestSupport.waitForDatabase();
        tap(controller, new StandInCard(SD_IDM, SD_PMM, new CardImage("One more").bytes()).tap());
        waitUntil(() -> ErrorDialog.getInstance(activity).isShowing());
        assertEquals(activity.getString(R.string.error_full_card), AppTestSupport.errorMessage());
        AppTestSupport.waitForDatabase();
        assertEquals(20, history.selectAllCardInfoCounts());
        assertNull(history.selectCardInfoByCardId(SD_CARD_ID));
    }
}
