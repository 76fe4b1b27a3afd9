/*
 * Reads and writes a file at a fixed path as the binary-mode data source of BaseDataManager. Each
 * read or write opens its own RandomAccessFile and closes it in a finally block. Reads move
 * through the file one BLOCK_SIZE chunk at a time and report progress to the parse listener only
 * while thumbnail information is parsed.
 */
package jp.co.selletor.android.MemoryCardPreview.manager;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

/**
 * Binary file data manager
 */
public class BinaryFileDataManager extends BaseDataManager {

    /**
     * Path used by every read and write; the file is reopened on each call, so no handle is kept
     * between calls.
     */
    private String mFilePath;

    /**
     * Instantiates a new Binary file data manager.
     *
     * @param filePath the file path
     */
    public BinaryFileDataManager(String filePath) {
        this.mFilePath = filePath;
    }

    @Override
    protected byte[] readData(int startOffset, int length)
            throws IOException {
        LogManager.i(TAG, String.format(
                "In binary mode, read data from startOffset %d with length %d"
                , startOffset, length));
        RandomAccessFile randomAccessFile = new RandomAccessFile(mFilePath, "r");
        int count = 0;
        int sumLength = 0;
        byte[] output = new byte[length];
        try {
            while (sumLength < length) {
                // Seeks to the already advanced startOffset, so each pass reads the block after
                // the previous one.
                randomAccessFile.seek(startOffset);
                byte[] temp = new byte[Constant.BLOCK_SIZE];
                // At end of file the loop stops early, and output keeps zeros for any bytes it did
                // not reach.
                if (randomAccessFile.read(temp) == -1) {
                    break;
                }
                System.arraycopy(temp, 0, output, sumLength, temp.length);
                startOffset += Constant.BLOCK_SIZE;
                sumLength += temp.length;
                count += temp.length;
                float progress = sumLength / (float) length;

                // count holds the bytes read since the last update, so an update fires once more
                // than 1% of length has been read; for a length of 2000 that is more than 20
                // bytes.
                if (count / (float) length > 0.01) {
                    if ((mInformationType == Constant.InformationType.THUMBNAIL)
                            && (mParseDataListener != null)) {
                        mParseDataListener.onThumbnailProgressUpdated(progress);
                    }
                    count = 0;

                }
            }
        } finally {
            randomAccessFile.close();
        }
        return output;
    }

    @Override
    protected void writeData(int startOffset, byte[] data) throws IOException {
        LogManager.i(TAG, String.format(
                "In binary mode, write data from startOffset %d with length %d"
                , startOffset, data.length));
        // Mode "rw" creates the file if it is missing, and writing past its end makes the file
        // longer.
        RandomAccessFile randomAccessFile = new RandomAccessFile(mFilePath, "rw");
        try {
            randomAccessFile.seek(startOffset);
            randomAccessFile.write(data);
        } finally {
            randomAccessFile.close();
        }
    }

    @Override
    protected void finishGetData() throws IOException {
        // Nothing to release in binary mode
    }
}
