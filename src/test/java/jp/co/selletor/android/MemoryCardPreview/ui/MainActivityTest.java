/*
 * End-to-end checks of the main activity: starting without NFC, reading a card image through the
 * automation launch, history written into an older database and writes queued while it closes,
 * turning the phone on two screens, the NFC timeout, a missing image, drawer entries and the
 * action-bar detail item. Cards come from CardImage files loaded through AppTestSupport, and
 * history is checked through HistoryManager after waitForDatabase. Each test uses its own card id,
 * and turn recreates the activity through its controller.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.launchAutomation;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.selletor.android.MemoryCardPreview.AppTestCase;
import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper;
import jp.co.selletor.android.MemoryCardPreview.manager.DatabaseExecutorManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;

public class MainActivityTest extends AppTestCase {
    @Test
    public void startShowsScanScreen() {
        MainActivity activity = AppTestSupport.launch().get();
        // No NFC feature is set here, unlike in the timeout test, and the start is expected to
        // report an unsupported device.
        assertEquals("Scan a card", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(activity.getString(R.string.error_not_supported_device),
                AppTestSupport.errorMessage());
        assertTrue(ErrorDialog.getInstance(activity).isShowing());
    }

    @Test
    public void automationLaunchReadsCard() throws Exception {
        // Three thumbnails, with slot 9's checksum failing; two balloons and two stored thumbnails
        // are expected.
        File image = new CardImage("Holiday").thumbnail(0, CardImage.DATE, true)
                .thumbnail(3, CardImage.DATE + 1, true).thumbnail(9, CardImage.DATE + 2, false)
                .writeTo(mFolder.newFile());
        MainActivity activity = launchAutomation(image, "0127_0001").get();
        waitUntil(() -> "Holiday".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 2);
        AppTestSupport.waitForDatabase();
        HistoryManager history = HistoryManager.getInstance(activity);
        assertEquals("Holiday", history.selectCardInfoByCardId("0127_0001").getCardTitle());
        // The slot whose checksum fails is expected to leave no thumbnail row.
        assertEquals(2, history.selectAllThumbnailByCardId("0127_0001").size());
        waitUntil(() -> AppTestSupport.detailDialog(activity) != null);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The load ends with a completion toast.
        assertEquals("Data load complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOnOlderHistoryWhoseCardIdsClashStillStoresCards() throws Exception {
        MainSQLiteHelper helper = new MainSQLiteHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase older = helper.getWritableDatabase();
        // The two ids become the same once the underscore is dropped.
        older.execSQL("insert into card_detail_information (card_id, card_title) values ('01270042', 'A'), ('01270_042', 'B')");
        // The stored schema version is set to 3 before the helper closes, so the app next opens a
        // database marked as version 3.
        older.setVersion(3);
        helper.close();
        MainActivity activity = AppTestSupport.loadCard(new CardImage("Upgraded").writeTo(mFolder.newFile()), "0127_0014");
        // A new card must still store and read back with such rows present.
        assertEquals("Upgraded", HistoryManager.getInstance(activity).selectCardInfoByCardId("0127_0014").getCardTitle());
    }

    @Test
    public void historyClosedWhileWritesWaitKeepsThem() throws Exception {
        HistoryManager history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.open();
        CountDownLatch hold = new CountDownLatch(1);
        // The task blocks the database executor until the latch is released, so the insert made
        // next waits behind it.
        DatabaseExecutorManager.getInstance().runTask(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        CardDetailInfoModel card = new CardDetailInfoModel();
        card.setCardId("0127_0015");
        card.setCardTitle("Queued");
        history.insertCardInfo(card);
        // History is closed while the insert is still waiting.
        history.close();
        hold.countDown();
        AppTestSupport.waitForDatabase();
        history.open();
        // After reopening, the queued insert's row must be there.
        assertEquals("Queued", history.selectCardInfoByCardId("0127_0015").getCardTitle());
    }

    @Test
    public void turningPhoneShowsCardAgain() throws Exception {
        File image = new CardImage("Turned").thumbnail(0, CardImage.DATE, true).writeTo(mFolder.newFile());
        ActivityController<MainActivity> controller = launchAutomation(image, "0127_0012");
        // The card must have loaded before the turn.
        waitUntil(() -> AppTestSupport.detailDialog(controller.get()) != null);
        turn(controller);
        MainActivity turned = controller.get();
        waitUntil(() -> "Turned".equals(AppTestSupport.textOf(turned, R.id.textview_card_title)));
        EllipseLayout balloons = turned.findViewById(R.id.ellipselayout_thumbnail);
        // One balloon for the single thumbnail after the activity is recreated.
        waitUntil(() -> balloons.getChildCount() == 1);
        assertEquals("Turned", String.valueOf(turned.getSupportActionBar().getTitle()));
    }

    @Test
    public void turningPhoneOnOverviewKeepsItsTitleAndOneDetail() throws Exception {
        File image = new CardImage("Overview").thumbnail(0, CardImage.DATE, true).writeTo(mFolder.newFile());
        ActivityController<MainActivity> controller = launchAutomation(image, "0127_0016");
        MainActivity activity = controller.get();
        waitUntil(() -> AppTestSupport.cardLoaded(activity));
        AppTestSupport.waitForDatabase();
        AppTestSupport.detailDialog(activity).findViewById(R.id.button_detail_exit).performClick();
        waitUntil(() -> activity.findViewById(R.id.listview_sdcard) != null
                && ((ListView) activity.findViewById(R.id.listview_sdcard)).getChildCount() > 0);
        View row = ((ListView) activity.findViewById(R.id.listview_sdcard)).getChildAt(0);
        AppTestSupport.touch(activity, AppTestSupport.centreOf(row), AppTestSupport.centreOf(row));
        waitUntil(() -> AppTestSupport.screen(activity) instanceof ThumbnailDisplayFragment
                && AppTestSupport.detailDialog(activity) != null);
        turn(controller);
        MainActivity turned = controller.get();
        waitUntil(() -> AppTestSupport.detailDialog(turned) != null);
        assertEquals("Overview", String.valueOf(turned.getSupportActionBar().getTitle()));
        // Exactly one detail dialog fragment may exist after the turn.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CardDetailDialogFragment).count());
        AppTestSupport.detailDialog(turned).findViewById(R.id.button_detail_exit).performClick();
        waitUntil(() -> AppTestSupport.screen(turned) instanceof CardListFragment);
    }

    /**
     * Turns the phone in a phone's order: what the turn left queued runs before the new window is shown.
     */
    private static void turn(ActivityController<MainActivity> controller) {
        // Switching to landscape and sending the change recreates the activity; idling the main
        // looper before making it visible runs what the turn queued first.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        controller.visible();
    }

    @Test
    public void scanWithNfcOffAsksForNfcThenTimesOut() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals(activity.getString(R.string.search_card_nfc_notification),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Advancing the clock by a minute passes the card search's timeout, after which the
        // time-out error is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(activity.getString(R.string.error_time_out), AppTestSupport.errorMessage());
    }

    @Test
    public void automationLaunchOfMissingImageShowsDisconnected() throws Exception {
        // The image file is never created.
        MainActivity activity = launchAutomation(new File(mFolder.getRoot(), "missing.bin"), "0127_0009").get();
        waitUntil(() -> ErrorDialog.getInstance(activity).isShowing());
        assertEquals(activity.getString(R.string.error_disconnected), AppTestSupport.errorMessage());
        ErrorDialog.getInstance(activity).dismiss();
        waitUntil(() -> AppTestSupport.screen(activity) instanceof SearchCardFragment);
    }

    private static void chooseInDrawer(MainActivity activity, int position) {
        ListView menu = activity.findViewById(R.id.listview_drawer_menu);
        // The position doubles as the item id; entry 2 is help and entry 1 the card list.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    @Test
    public void drawerHelpEntryLoadsEnglishHelp() throws Exception {
        MainActivity activity = AppTestSupport.launch().get();
        chooseInDrawer(activity, 2);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Help") != null);
        HelpDialogFragment help = (HelpDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Help");
        WebView page = help.getView().findViewById(R.id.webview_help);
        // The English help page is expected, and its asset must mention the card list.
        assertEquals("file:///android_asset/help_content_en/index.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = activity.getAssets().open("help_content_en/index.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("Card list"));
        }
    }

    @Test
    public void drawerCardListEntryShowsCardJustRead() throws Exception {
        File image = new CardImage("Just read").writeTo(mFolder.newFile());
        MainActivity activity = AppTestSupport.loadCard(image, "0127_0008");
        chooseInDrawer(activity, 1);
        waitUntil(() -> "Just read".equals(AppTestSupport.textOf(activity, R.id.textview_sdcard_title)));
        assertEquals("Card list", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    /** The action-bar menu as the activity prepares it */
    private static Menu actionBarMenu(MainActivity activity) {
        // The PopupMenu only supplies an empty Menu; the activity fills it and prepares it as the
        // framework would.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void actionBarItemOpensDetailOnceCardHasLoaded() throws Exception {
        MainActivity scan = AppTestSupport.launch().get();
        // On the scan screen, before any card, the detail item is hidden.
        assertFalse(actionBarMenu(scan).findItem(R.id.action_card_detail).isVisible());
        MainActivity activity = AppTestSupport.loadCard(new CardImage("Menu").writeTo(mFolder.newFile()), "0127_0011");
        AppTestSupport.detailDialog(activity).dismiss();
        // Lets the dismissal finish before the menu is prepared again.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem detailItem = actionBarMenu(activity).findItem(R.id.action_card_detail);
        assertTrue(detailItem.isVisible());
        // Selecting the item must be reported as handled and then show the detail dialog.
        assertTrue(activity.onOptionsItemSelected(detailItem));
        waitUntil(() -> AppTestSupport.detailDialog(activity) != null);
    }
}
