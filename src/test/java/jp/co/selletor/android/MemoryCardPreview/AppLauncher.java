package jp.co.selletor.android.MemoryCardPreview;

import static jp.co.selletor.android.MemoryCardPreview.AppTestSupport.waitUntil;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.android.MemoryCardPreview.ui.EllipseLayout;
import jp.co.selletor.android.MemoryCardPreview.ui.ErrorDialog;
import jp.co.selletor.android.MemoryCardPreview.ui.MainActivity;
import standin.felica.StandInCard;

/**
 * Starts the app under Robolectric and prints what its screen shows. Not a test: run it with
 * {@code mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}, and
 * <ul>
 * <li>{@code -Dcard.image=FILE -Dcard.id=ID}: the automation launch with that card image;</li>
 * <li>{@code -Dcard.tap=sdcard} or {@code -Dcard.tap=lite}: tap the image through the NFC-F
 * stand-in instead, as an SD card or as a FeliCa Lite-S tag that names the file;</li>
 * <li>{@code -Dcard.title=TITLE}: first write a new card image with that title and three
 * thumbnails into FILE.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Annotated as a test only so that Surefire and Robolectric will run it; it asserts nothing
     * and prints to standard output.
     */
    @Test
    public void run() throws Exception {
        AppTestSupport.resetApp();
        String image = System.getProperty("card.image");
        String tap = System.getProperty("card.tap");
        String title = System.getProperty("card.title");
        // The image is written before launch, so the app reads the new file; without card.title an
        // existing FILE is read as it is.
        if (image != null && title != null) {
            new CardImage(title).thumbnail(0, CardImage.DATE, true)
                    .thumbnail(1, CardImage.DATE + 1, true).thumbnail(2, CardImage.DATE + 2, true)
                    .writeTo(new File(image));
        }
        ActivityController<MainActivity> controller;
        // Without card.image the app starts as from the launcher and nothing is awaited.
        if (image == null) {
            controller = AppTestSupport.launch();
        } else if (tap == null) {
            controller = AppTestSupport.launchAutomation(new File(image),
                    System.getProperty("card.id", "0127_0001"));
        } else {
            controller = AppTestSupport.launchWithNfc();
            // Any card.tap value other than "lite" taps the bytes of FILE as an SD card.
            StandInCard card = "lite".equals(tap) ? AppTestSupport.liteTagNaming(new File(image))
                    : AppTestSupport.sdCard(Files.readAllBytes(new File(image).toPath()));
            AppTestSupport.tap(controller, card.tap());
        }
        MainActivity activity = controller.get();
        if (image != null) {
            // An error dialog also ends the wait, so a bad image prints that dialog instead of
            // timing out after 20 seconds.
            waitUntil(() -> AppTestSupport.cardLoaded(activity)
                    || ErrorDialog.getInstance(activity).isShowing());
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Screen: " + AppTestSupport.texts(activity.findViewById(R.id.container)));
        EllipseLayout balloons = activity.findViewById(R.id.ellipselayout_thumbnail);
        if (balloons != null) {
            System.out.println("Thumbnails: " + balloons.getChildCount());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without the standard message view prints every visible text of its window
            // instead.
            System.out.println("Dialog: " + (message != null ? message.getText()
                    : AppTestSupport.texts(dialog.getWindow().getDecorView())));
        }
        // Lets the reads started here end before Robolectric tears the app down.
        AppTestSupport.closeApp();
    }
}
