package jp.co.selletor.android.MemoryCardPreview.ui;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.launchAutomation;
import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.selletor.android.MemoryCardPreview.AppTestSupport;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
    public void startShowsScanScreen() {
        MainActivity activity = AppTestSupport.launch().get();
        assertEquals("Scan a card", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(activity.getString(R.string.error_not_supported_device),
                AppTestSupport.errorMessage(activity));
        assertTrue(ErrorDialog.getInstance(activity).isShowing());
    }

    @Test
    public void automationLaunchReadsCard() throws Exception {
        File image = new CardImage("Holiday").thumbnail(0, CardImage.DATE, true)
                .thumbnail(3, CardImage.DATE + 1, true).writeTo(mFolder.newFile());
        MainActivity activity = launchAutomation(image, "0127_0001").get();
        waitUntil(() -> "Holiday".equals(AppTestSupport.textOf(activity, R.id.textview_card_title)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        waitUntil(() -> balloons.getChildCount() == 2);
        AppTestSupport.waitForDatabase();
        assertEquals(2, HistoryManager.getInstance(activity).selectAllThumbnailByCardId("0127_0001").size());
    }
}
