package jp.co.selletor.android.MemoryCardPreview.manager;

import android.nfc.Tag;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.felica.NfcFException;
import jp.co.selletor.felica.TagCommunicationManager;
import jp.co.selletor.felica.model.PollingResponseModel;
import jp.co.selletor.felica.model.ReadResponseModel;
import jp.co.selletor.felica.model.WriteResponseModel;

/**
 * EEP ROM data manager
 */
public class EepRomDataManager extends BaseDataManager {

    public static final String TAG = EepRomDataManager.class.getSimpleName();

    /**
     * NfcTag
     */
    private Parcelable mNfcTag;

    /**
     * EEP manipulation library
     */
    private TagCommunicationManager mFelicaLiteCommunicationManager;

    /**
     * Instance
     */
    private static EepRomDataManager instance;

    /**
     * Instantiates a new EEP ROM data manager with an NfcTag.
     *
     * @param nfctag the NfcTag
     */
    public EepRomDataManager(Parcelable nfctag) {
        this.mNfcTag = nfctag;
        mFelicaLiteCommunicationManager = new TagCommunicationManager(mNfcTag);
    }

    /**
     * Gets current instance of EepRomDataManager.
     *
     * @param nfctag current nfc tag
     * @return an instance of EepRomDataManager
     */
    public static EepRomDataManager getInstance(Parcelable nfctag) {
        if (instance == null) {
            instance = new EepRomDataManager(nfctag);
        } else {
            // A non-null tag must be an android.nfc.Tag, or the cast throws. A null tag returns
            // the existing instance still bound to its earlier tag.
            if ((nfctag != null && instance.getParcelable() != null) && !((Tag) nfctag).equals(instance.getParcelable())) {
                instance = new EepRomDataManager(nfctag);
            }
        }
        return instance;
    }

    /**
     * Connects to a tag.
     *
     * @throws IOException   IO exception
     * @throws NfcFException NFC exception
     * @return polling response model
     * */
    public PollingResponseModel polling() throws IOException, NfcFException {
        // The connection is always closed afterwards, even when polling throws.
        try {
            openConnection();
            return mFelicaLiteCommunicationManager.polling();
        } finally {
            closeConnection();
        }
    }

    /**
     * Opens connection between the device and the felica lite tag.
     *
     * @throws IOException   IO exception
     * @throws NfcFException NFC exception
     */
    public void openConnection() throws IOException, NfcFException {
        mFelicaLiteCommunicationManager.openConnection();
    }

    /**
     * Closes connection between the device and the felica lite tag.
     *
     * @throws IOException   IO exception
     * @throws NfcFException NFC exception
     */
    public void closeConnection() throws IOException, NfcFException {
        mFelicaLiteCommunicationManager.closeConnection();
    }

    /**
     * Gets Parcelable params.
     *
     * @return parcelable object
     * */
    public Parcelable getParcelable() {
        return mNfcTag;
    }

    @Override
    protected byte[] readData(int startOffset, int length) throws NfcFException, IOException {
        // Offsets and lengths are turned into whole blocks with integer division, so a partial
        // trailing block is not read.
        int startBlock = startOffset / Constant.BLOCK_SIZE;
        int numberOfBlocks = length / Constant.BLOCK_SIZE;
        LogManager.i(TAG, String.format(
                "In NFCTag mode, read data from startBlock %d with blockNumber %d"
                , startBlock, numberOfBlocks));
        return readNumberOfBlock(startBlock, numberOfBlocks);
    }

    @Override
    protected void writeData(int startOffset, byte[] data) throws NfcFException, IOException {
        int startBlock = startOffset / Constant.BLOCK_SIZE;
        // Rounds up so a partial trailing block is still written. For example, a length of 2 ×
        // BLOCK_SIZE + 1 gives 3 blocks.
        int numberOfBlocks = (int) (Math.ceil((float) data.length / Constant.BLOCK_SIZE));
        LogManager.i(TAG, String.format(
                "In NFCTag mode, write data from startBlock %d with blockNumber %d"
                , startBlock, numberOfBlocks));
        writeNumberOfBlock(startBlock, numberOfBlocks, data);
    }

    @Override
    protected void finishGetData() throws NfcFException, IOException {
        // readNumberOfBlock leaves the connection open when it finishes normally, so this call is
        // what closes it.
        closeConnection();
    }

    /**
     * Writes a data to a defined address, via the felica lite tag.
     *
     * @param address defined address
     * @param data    data to be written
     * @throws IOException   IO exception
     * @throws NfcFException NFC exception
     * @return write response model
     * */
    public WriteResponseModel writeDataToTag(short address, byte[] data)
            throws IOException, NfcFException {
        LogManager.i(TAG, String.format("Write data with address = %d and content bytes = %s",
                address, CommonUtils.showByteArrayAsString(data)));
        // The block count sent is always 1, whatever the length of data. A null response is
        // returned as is and is not logged.
        WriteResponseModel model = mFelicaLiteCommunicationManager.writeWithoutEncryption(address,
                1, data);
        if (model != null) {
            LogManager.i(TAG, String.format("Write response: %s",
                    CommonUtils.showByteArrayAsString(model.getRawData())));
        }
        return model;
    }

    /**
     * Reads data from a tag, from defined address, with a length.
     *
     * @param address defined address
     * @param nBlock number of blocks to read
     * @throws IOException   IO exception
     * @throws NfcFException NFC exception
     * @return read response model
     * */
    public ReadResponseModel readDataFromTag(short address, int nBlock)
            throws IOException, NfcFException {
        LogManager.i(TAG, String.format("Read data with address = %d ,nBlock = %d",
                address, nBlock));
        ReadResponseModel model
                = mFelicaLiteCommunicationManager.readWithoutEncryption(address, nBlock);
        // A null model is returned to the caller, and the block readers skip it.
        if (model == null) {
            LogManager.i(TAG, " ==== ReadData = null ===== ");
        }
        return model;
    }

    /**
     * Writes number of blocks to a defined data length, to defined address.
     *
     * @param startBlock block to start writing
     * @param numberblock number of pages to be written
     * @param data data to be written
     *
     * @throws NfcFException NFC exception
     * @throws IOException IO exception
     * */
    public void writeNumberOfBlock(int startBlock, int numberblock, byte[] data)
            throws IOException, NfcFException{
        LogManager.i(TAG,
                String.format("Write number of block (startBlock = %d, numberBlock = %d, data = %s)",
                        startBlock, numberblock, CommonUtils.showByteArrayAsString(data)));
        try {
            // Open connection
            openConnection();
            // Write number of block
            int numberOfBlockPerWrite = Constant.MAX_WRITE_BLOCK;   // NFC-F write 1 block per time.
            int copyIndex = 0;

            // The last chunk shrinks to the blocks left. For example, 5 blocks with 2 per write go
            // to startBlock, +2 and +4 with 2, 2 and 1 blocks.
            for(int index = 0; index < numberblock; index = index + numberOfBlockPerWrite) {
                int numberOfBlocksLeft = numberblock - index;

                if (numberOfBlocksLeft < numberOfBlockPerWrite) {
                    numberOfBlockPerWrite = numberOfBlocksLeft;
                }
                // copy every 16 bytes to send via NFC-F
                writeDataToTag((short) (startBlock + index),
                        CommonUtils.copyOfRangeData(data, copyIndex,
                                numberOfBlockPerWrite * Constant.BLOCK_SIZE));
                //increase copyIndex every 16 bytes
                copyIndex = copyIndex + (numberOfBlockPerWrite * Constant.BLOCK_SIZE);
            }
        } finally {
            closeConnection();
        }
    }

    /**
     * Reads number of blocks from defined address, to a defined length.
     *
     * @param startBlock block to start reading
     * @param numberblock number of pages to be read
     *
     * @throws NfcFException NFC exception
     * @throws IOException IO exception
     * @return byte[] read data
     * */
    public byte[] readNumberOfBlock(int startBlock, int numberblock)
            throws IOException, NfcFException {
        LogManager.i(TAG, String.format(
                "Read number of block (startBlock = %d, numberBlock = %d",
                startBlock, numberblock));
        ReadResponseModel model;
        byte[] data;
        int count = 0;
        int total = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int blockNumberOfCard;

        // Read directly from EEPROM
        if (startBlock < 256) {
            blockNumberOfCard = 4;
        } else {
            blockNumberOfCard = 12;
        }

        // Open connection
        openConnection();
        // Read number of pages
        while (total < numberblock) {
            // A stop request ends the read early and returns only the blocks already read.
            // CHECKSUM reads ignore the stop and always read every block.
            if (mShouldStopProcess
                    && (mInformationType != Constant.InformationType.CHECKSUM)) {
                closeConnection();
                break;
            }
            int remainBlock = numberblock - total;

            if (remainBlock >= blockNumberOfCard) {
                model = readDataFromTag((short) (startBlock + total), blockNumberOfCard);
                total = total + blockNumberOfCard;
                count = count + blockNumberOfCard;
            } else { // only the remaining blocks are left to read
                model = readDataFromTag((short) (startBlock + total), remainBlock);
                total = total + remainBlock;
                count += remainBlock;
            }
            // A null response or null block data adds nothing, so the result can be shorter than
            // requested.
            if (model != null) {
                data = model.getBlockData();
                if (data != null) {
                    outputStream.write(data, 0, data.length);
                }
            }
            float progress = total / (float) numberblock;
            // With 1000 blocks read 4 at a time, count reaches 12 after three requests (0.012 >
            // 0.01). That reports progress 0.012 and resets count.
            if (count / (float) numberblock > 0.01) {
                if ((mInformationType == Constant.InformationType.THUMBNAIL)
                        && (mParseDataListener != null)) {
                    mParseDataListener.onThumbnailProgressUpdated(progress);
                }
                count = 0;

            }

        }
        if (outputStream.size() > 0) {
            return outputStream.toByteArray();
        }

        LogManager.i(TAG, "=== readNumberOfBlock return NULL ====");
        // Returns null rather than an empty array when nothing was read, and also when numberblock
        // is 0.
        return null;
    }

    /**
     * Reads data from tag to get path file.
     *
     * @throws NfcFException the nfc f exception
     * @throws IOException   IO exception
     * @return bytes[] output data of path file
     */
    public byte[] readFromTagToGetPathFile() throws IOException, NfcFException {
        LogManager.i(TAG, "Read data from Tag to get path file");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int maxBlockPerRead = 3;   // Max block per read is three

        try {
            openConnection();
            // Read twice to get path file
            for (int i = 0; i < 2; i++) {
                ReadResponseModel model;
                byte[] data;
                // Reads blocks 0–2 and then 3–5. A failed read is skipped, so the result may be
                // short or empty, but never null.
                model = readDataFromTag((short) (i * maxBlockPerRead), maxBlockPerRead);
                if ((model != null) && (model.getBlockData() != null)) {
                    data = model.getBlockData();
                    outputStream.write(data, 0, data.length);
                }
            }
        } finally {
            closeConnection();
        }
        return outputStream.toByteArray();
    }

    /**
     * Sets an Idm for the current Felica Lite tag.
     *
     * @param idm the idm
     */
    public void setIDm(byte[] idm) {
        mFelicaLiteCommunicationManager.setIDm(idm);
    }

    /**
     * Sets the tag communication manager.
     *
     * @param fLiteCommunicationManager the felica lite communication manager
     */
    protected void setTagCommunicationManager(TagCommunicationManager fLiteCommunicationManager) {
        // Only the communication manager is replaced. getParcelable still returns the tag given to
        // the constructor.
        this.mFelicaLiteCommunicationManager = fLiteCommunicationManager;
    }
}
