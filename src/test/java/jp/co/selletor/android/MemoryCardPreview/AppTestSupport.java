package jp.co.selletor.android.MemoryCardPreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.DatabaseExecutorManager;
import jp.co.selletor.android.MemoryCardPreview.manager.EepRomDataManager;
import jp.co.selletor.android.MemoryCardPreview.ui.CardDetailDialogFragment;
import jp.co.selletor.android.MemoryCardPreview.ui.MainActivity;
import jp.co.selletor.android.MemoryCardPreview.ui.SearchThumbnailFragment;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import standin.felica.StandInCard;

/**
 * Test helper: starts the app as a user would and waits for its screens.
 */
public final class AppTestSupport {
    /** The card id of {@link #sdCard(byte[])} */
    public static final String SD_CARD_ID = "0127000000000_001";
    /** The card id of {@link #liteTagNaming(File)} */
    public static final String LITE_CARD_ID = "012E000000000_002";

    private AppTestSupport() {
    }

    /**
     * Lets the reads and animations that a test started end, so that none of them reaches
     * into the next test.
     */
    public static void closeApp() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after
        // every read queued before it; the wait gives up after 20 s.
        CountDownLatch readsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(readsDone::countDown);
        readsDone.await(20, TimeUnit.SECONDS);
        // Then 700 ms more while the main looper runs, for animations the last reads started.
        long end = System.currentTimeMillis() + 700;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Forgets what Robolectric keeps between tests: the history and the tag last read; and
     * decodes no image from bytes that are not one, as a phone does not.
     */
    public static void resetApp() throws ReflectiveOperationException {
        // With invalid data allowed, Robolectric turns any bytes into a bitmap, and a broken
        // thumbnail would still show.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The fields are found by name through reflection, so renaming them in the app makes this
        // throw NoSuchFieldException; once nulled, the next getInstance builds a new one.
        setStatic(HistoryManager.class, "sInstance", null);
        setStatic(EepRomDataManager.class, "instance", null);
    }

    /**
     * Starts MainActivity with the automation extras for a card image.
     */
    public static ActivityController<MainActivity> launchAutomation(File image, String cardId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constant.EXTRA_BINARY_FILE_PATH, image.getAbsolutePath())
                .putExtra(Constant.EXTRA_CARD_ID, cardId);
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Starts MainActivity as the launcher does.
     */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Starts MainActivity on a phone whose NFC is on.
     */
    public static ActivityController<MainActivity> launchWithNfc() {
        // The feature must be set before getDefaultAdapter, which returns null on a device without
        // NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        return launch();
    }

    /**
     * A stand-in SD card with the given memory; its card id is {@link #SD_CARD_ID}.
     */
    public static StandInCard sdCard(byte[] memory) {
        return new StandInCard(new byte[] {0x01, 0x27, 0, 0, 0, 0, 0, 0x01},
                new byte[] {0x01, 0x20, 0, 0, 0, 0, 0, 0}, memory);
    }

    /**
     * A stand-in FeliCa Lite-S tag whose blocks 1 to 5 hold the length and the UTF-8 path of a
     * card image; its card id is {@link #LITE_CARD_ID}.
     */
    public static StandInCard liteTagNaming(File image) {
        byte[] path = image.getAbsolutePath().getBytes(StandardCharsets.UTF_8);
        // 16 blocks of 16 bytes: the length goes in block 1 as a big-endian int, the path from
        // block 2; a path over 224 bytes does not fit and arraycopy throws.
        byte[] memory = new byte[16 * 16];
        ByteBuffer.wrap(memory, 16, 4).putInt(path.length);
        System.arraycopy(path, 0, memory, 32, path.length);
        return new StandInCard(new byte[] {0x01, 0x2E, 0, 0, 0, 0, 0, 0x02},
                new byte[] {0x00, (byte) 0xF1, 0, 0, 0, 0, 0, 0}, memory);
    }

    /**
     * Waits until the card detail lets the title be edited, opens its title editor and types
     * a title, leaving the editor open.
     *
     * @return the editor
     */
    public static Dialog editTitle(MainActivity activity, String title) {
        // The dialog is looked up again each time because it may not exist yet; the click waits
        // until the button is enabled.
        waitUntil(() -> detailDialog(activity) != null
                && detailDialog(activity).findViewById(R.id.button_edit_title).isEnabled());
        detailDialog(activity).findViewById(R.id.button_edit_title).performClick();
        // The latest dialog is taken to be the title editor that the click opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext_card_title)).setText(title);
        return edit;
    }

    /**
     * Hands a tapped tag to the app through the intent of its NFC foreground dispatch.
     */
    public static void tap(ActivityController<MainActivity> controller, Tag tag) {
        // Reuses the intent MainActivity registered for foreground dispatch, so the app gets the
        // tag as it would from a real tap.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getIntent();
        controller.newIntent(new Intent(shadowOf(dispatch).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /**
     * Starts the automation launch of a new card image and waits until it has loaded.
     */
    public static MainActivity loadCard(File image, String cardId) throws Exception {
        MainActivity activity = launchAutomation(image, cardId).get();
        waitUntil(() -> cardLoaded(activity));
        // Also waits for database writes, so a test may read the history right after.
        waitForDatabase();
        return activity;
    }

    /**
     * Whether the screen is the card's and has read it to the end.
     */
    public static boolean cardLoaded(MainActivity activity) {
        Fragment screen = screen(activity);
        return screen instanceof SearchThumbnailFragment
                && ((SearchThumbnailFragment) screen).isLoadingCompleted();
    }

    /**
     * The card detail dialog shown last.
     */
    public static Dialog detailDialog(MainActivity activity) {
        Dialog shown = null;
        // The last showing dialog in fragment order wins; null when none is showing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CardDetailDialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown = ((DialogFragment) fragment).getDialog();
            }
        }
        return shown;
    }

    /**
     * Runs the main looper, and lets background work go on, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // A limit of 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            // idleFor advances Robolectric's clock by 20 ms and runs what falls due; the sleep
            // gives real background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs what the main looper has queued, then waits until the database writes queued so far
     * have run.
     */
    public static void waitForDatabase() throws Exception {
        // Idled first, so that work the main looper hands to the database is queued before the
        // executor is checked.
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseExecutorManager.getInstance().runTask(() -> { });
        // Read by reflection under this field name. The check below needs both no running task and
        // an empty queue: either alone misses a write that is queued but not started, or started
        // and no longer queued.
        Field field = DatabaseExecutorManager.class.getDeclaredField("mThreadExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(DatabaseExecutorManager.getInstance());
        waitUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /**
     * Touches the screen along a path of points in screen coordinates, as a finger does.
     */
    public static void touch(MainActivity activity, float[]... points) {
        touchEndingWith(activity, MotionEvent.ACTION_UP, points);
    }

    /**
     * Touches the screen along a path of points in screen coordinates, the last event being
     * the given action (an up, or a cancel as when a parent takes the gesture over).
     */
    public static void touchEndingWith(MainActivity activity, int lastAction, float[]... points) {
        View screen = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // One point gives only a down, with no up or cancel; no points give no event. Every
            // event keeps the first down time and they come 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? lastAction : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0);
            screen.dispatchTouchEvent(event);
            // Recycled once dispatched, since obtain takes events from a shared pool.
            event.recycle();
        }
    }

    /**
     * The centre of a view, in screen coordinates.
     */
    public static float[] centreOf(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Dividing by 2f keeps the half pixel of an odd width or height.
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /**
     * The fragment that the screen shows.
     */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The text of a text view on the screen, or null while it is not there.
     */
    public static String textOf(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * The texts of the text views under a view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and edit texts count as text views; visibility is checked only on the text view
        // itself.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The message of the error dialog shown.
     */
    public static String errorMessage() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void setStatic(Class<?> type, String name, Object value)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
