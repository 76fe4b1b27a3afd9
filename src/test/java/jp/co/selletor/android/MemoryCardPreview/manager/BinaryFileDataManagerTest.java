/*
 * Checks that the manager, pointed at a card image file built by CardImage, reads the management
 * values, the title and the thumbnails and hands each one to its listener, and that a title
 * written through it reads back from the file. setUp opens the history database, sets the current
 * card id and gives the manager both that history and a Recorder. Each test then calls the
 * manager's steps in turn and asserts on the Recorder's maps once the calls have returned.
 */
package jp.co.selletor.android.MemoryCardPreview.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.selletor.android.MemoryCardPreview.AppTestCase;
import jp.co.selletor.android.MemoryCardPreview.CardImage;
import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.model.ItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SubItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

public class BinaryFileDataManagerTest extends AppTestCase {
    /** What the manager hands on: values by name, and thumbnails by slot */
    private static class Recorder implements DataParsingListener {
        /**
         * Keyed by item name, so a repeated name overwrites: after a second detectCardTitle the
         * map holds only the latest title.
         */
        final Map<String, byte[]> mValues = new HashMap<>();
        final Map<Integer, byte[]> mThumbnails = new HashMap<>();

        @Override
        public void onCardInfoFinished(Object info) {
            // Values come as either model type; anything else handed here is ignored.
            if (info instanceof ItemDataModel) {
                mValues.put(((ItemDataModel) info).getName(), ((ItemDataModel) info).getByteContent());
            } else if (info instanceof SubItemDataModel) {
                mValues.put(((SubItemDataModel) info).getName(), ((SubItemDataModel) info).getByteContent());
            }
        }

        @Override
        public void onCardInfoPostExecute() {
        }

        @Override
        public void onThumbnailFinished(byte[] data, int updateDate, String path, int orientation, int position,
                Constant.ThumbnailType type) {
            // Keyed by slot position, so the map's size counts the distinct slots handed on.
            mThumbnails.put(position, data);
        }

        @Override
        public void onThumbnailPreExecute(boolean isEmpty) {
        }

        @Override
        public void onThumbnailProgressUpdated(float progress) {
        }

        @Override
        public void onThumbnailStarted(Constant.ThumbnailType type, boolean isValid) {
        }
    }

    private BinaryFileDataManager mManager;
    private Recorder mRecorder;
    private File mImage;

    @Before
    public void setUp() throws Exception {
        HistoryManager history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
        history.open();
        MainApplication.setCurrentCardId("0127_0100");
        // Slot 0 gets a matching checksum and slot 7 one off by one, so one good and one failing
        // thumbnail are read from the same image.
        mImage = new CardImage("Binary").thumbnail(0, CardImage.DATE, true)
                .thumbnail(7, CardImage.DATE + 1, false).writeTo(mFolder.newFile());
        mManager = new BinaryFileDataManager(mImage.getAbsolutePath());
        mManager.setHistoryManager(history);
        mRecorder = new Recorder();
        mManager.setParseDataListener(mRecorder);
    }

    @Test
    public void cardImageGivesValuesTitleAndThumbnails() throws Exception {
        mManager.parseCardInfoSection();
        mManager.detectCardTitle();
        mManager.detectThumbnails();
        Map<String, byte[]> values = mRecorder.mValues;
        // Sizes are compared in 512-byte units, as CardImage stores them: 8 GB gives 8589934592 /
        // 512 = 16777216.
        assertEquals(CardImage.TOTAL_STORAGE / 512, CommonUtils.byteArrayToInt(values.get("Total storage")));
        assertEquals(CardImage.REMAIN_STORAGE / 512, CommonUtils.byteArrayToInt(values.get("Remain storage")));
        assertEquals(CardImage.PHOTO_CAPACITY / 512, CommonUtils.byteArrayToInt(values.get("Total photo capacity")));
        assertEquals(CardImage.PHOTOS, CommonUtils.byteArrayToInt(values.get("number of photos")));
        assertEquals(CardImage.DATE, CommonUtils.byteArrayToInt(values.get("capture start date")));
        assertEquals("Binary", CommonUtils.byteArrayToUTF8String(values.get("Card title")));
        // Two entries, slots 0 and 7; the fourteen slots with no thumbnail written are expected
        // not to reach the listener.
        assertEquals(2, mRecorder.mThumbnails.size());
        assertTrue(mRecorder.mThumbnails.get(0).length > 0);
        assertEquals("a thumbnail whose checksum fails is handed on empty", 0, mRecorder.mThumbnails.get(7).length);
    }

    @Test
    public void writtenTitleReadsBack() throws Exception {
        mManager.writeCardTitle("Renamed card");
        mManager.detectCardTitle();
        assertEquals("Renamed card", CommonUtils.byteArrayToUTF8String(mRecorder.mValues.get("Card title")));

        // 27 copies of U+3042 take 3 UTF-8 bytes each, 81 bytes in all, one over the 80 that the
        // title area holds.
        mManager.writeCardTitle(new String(new char[27]).replace("\0", "\u3042"));
        mManager.detectCardTitle();
        // Only the first 26 characters (78 bytes) are required, so a title cut short to fit 80
        // bytes still passes.
        assertTrue(CommonUtils.byteArrayToUTF8String(mRecorder.mValues.get("Card title"))
                .startsWith(new String(new char[26]).replace("\0", "\u3042")));
        // Reads the file back from disk, so the check sees what reached the image rather than
        // anything held by the manager.
        assertEquals("the update flag is cleared", 0, Files.readAllBytes(mImage.toPath())[0x5E0]);
    }
}
