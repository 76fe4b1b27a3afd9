/*
 * Reads and writes a memory card's on-card storage through two abstract hooks, readData and
 * writeData, which subclasses supply. The EepRomMapping singleton finds sections, items and
 * sub-items by name, and each absolute offset is turned into an index within the buffer that was
 * read. Parsed values are stored on those model objects and passed to a DataParsingListener, while
 * a HistoryManager database keeps per-card update flags, pending titles and cached thumbnails.
 * detectThumbnails is the main flow: it parses the thumbnail headers, serves each thumbnail from
 * the cache or from the tag, and merges per-position checksum results back into the tag. The
 * header list and the current index are shared with writeChecksumInfoWhenStopping, so a stop
 * records results only for thumbnails already handled.
 */
package jp.co.selletor.android.MemoryCardPreview.manager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.ItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SectionDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SubItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.felica.NfcFException;

/**
 * The Class BaseDataManager.
 */
public abstract class BaseDataManager {

    /** The log tag. */
    public static final String TAG = "BaseDataManager";

    /** The information type. */
    protected Constant.InformationType mInformationType;

    /** The listener. */
    protected DataParsingListener mParseDataListener;

    /** The Database Manager. */
    protected HistoryManager mHistoryManager;

    /** To stop processing data. */
    protected boolean mShouldStopProcess;

    /** The thumbnail header list. */
    private List<ThumbnailHeaderModel> mThumbnailHeaderList;

    /** The current thumbnail index. */
    private int mCurrentThumbnailIndex;

    /**
     * Read data.
     *
     * @param beginIndex the begin index
     * @param readBlocks the read blocks
     * @return the byte[]
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    protected abstract byte[] readData(int beginIndex, int readBlocks) throws IOException, NfcFException;

    /**
     * Write data.
     *
     * @param beginIndex the begin index
     * @param writeData the write data
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    protected abstract void writeData(int beginIndex, byte[] writeData) throws IOException, NfcFException;

    /**
     * Write card's title.
     *
     * @param title the title
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void writeCardTitle(String title) throws IOException, NfcFException {
        LogManager.i(TAG, "Start writing card title process: " + title);

        // Nothing is written unless both the update-flag section and the title section exist in
        // the mapping and each holds its named item; otherwise the method returns silently.
        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        SectionDataModel cardTitleUpdateFlagSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CARD_TITLE_UPDATE_FLAG);
        SectionDataModel cardTitleSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CARD_TITLE);

        if (cardTitleSection != null && cardTitleUpdateFlagSection != null) {
            ItemDataModel cardTitleUpdateFlagItem = eepRomMapping
                    .getItemInSectionByName(cardTitleUpdateFlagSection, Constant.ITEM_NAME_CARD_TITLE_UPDATE_FLAG);
            ItemDataModel cardTitleItem = eepRomMapping
                    .getItemInSectionByName(cardTitleSection, Constant.ITEM_NAME_CARD_TITLE);

            if (cardTitleItem != null && cardTitleUpdateFlagItem != null) {

                LogManager.i(TAG, "Writing card title's update flag with 0xFF");
                // The update flag is set to 0xFF (written as -1, the same byte) before the title
                // bytes and cleared to 0x00 after them. detectCardTitle reads the title only when
                // this flag is 0x00, so a write cut off midway leaves 0xFF behind and the partial
                // title is reported as empty instead of being read.
                writeData(cardTitleUpdateFlagItem.getOffset(), new byte[] {-1});

                // The buffer is always MAX_CARD_TITLE_LENGTH bytes and pre-filled with 0xFF, so
                // bytes past the new title overwrite whatever an older, longer title left there.
                byte[] data = new byte[Constant.MAX_CARD_TITLE_LENGTH];
                Arrays.fill(data, (byte) 0xFF);

                // The title is encoded as UTF-8 and cut to the buffer size. If the maximum were
                // 32, a title that encodes to 40 bytes would keep only its first 32 bytes, which
                // can split a multi-byte character. A null title throws here, after the flag has
                // already been set to 0xFF.
                byte[] titleData = title.getBytes(Charset.forName("UTF-8"));
                System.arraycopy(titleData, 0, data, 0, Math.min(titleData.length, data.length));

                LogManager.i(TAG, "Writing card title's data: " + data.length);
                writeData(cardTitleItem.getOffset(), data);

                LogManager.i(TAG, "Writing card title's update flag with 0x00");
                writeData(cardTitleUpdateFlagItem.getOffset(), new byte[] {0x00});

                LogManager.i(TAG, "Finish writing card title process.");
            }
        }
    }

    /**
     * Write checksum information.
     *
     * @param checksumInfoFlagData the checksum info flag data
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void writeChecksumInformation(byte[] checksumInfoFlagData) throws IOException, NfcFException {
        LogManager.i(TAG, "Start writing checksum info process: "
                + CommonUtils.showByteArrayAsString(checksumInfoFlagData));

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        SectionDataModel checksumSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CHECKSUM_INFO);
        ItemDataModel checksumItem = eepRomMapping
                .getItemInSectionByName(checksumSection, Constant.ITEM_NAME_THUMBNAIL_CHECKSUM_INFO);
        // The caller's array is written as-is from the checksum item's absolute offset, so its
        // length decides how many bytes change. Both callers in this class pass the output of
        // convertChecksumResultToByteArray.
        byte[] flagData = checksumInfoFlagData;

        writeData(checksumItem.getOffset(), flagData);

        LogManager.i(TAG, "Finish writing checksum info process.");
    }

    /**
     * Read checksum information.
     *
     * @return the byte[]
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public byte[] readChecksumInformation() throws IOException, NfcFException {
        LogManager.i(TAG, "Start reading checksum info");
        // Each read entry point sets mInformationType before it reads, so the protected field
        // tells which kind of data the latest read belongs to.
        mInformationType = Constant.InformationType.CHECKSUM;
        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        SectionDataModel checksumSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CHECKSUM_INFO);
        ItemDataModel checksumItem = eepRomMapping
                .getItemInSectionByName(checksumSection, Constant.ITEM_NAME_THUMBNAIL_CHECKSUM_INFO);
        // The whole section is read, but the result is sliced from index 0 with the item's length,
        // so the checksum item is taken to be the first bytes of its section.
        int beginIndex = checksumSection.getOffset();
        byte[] totalData = readData(beginIndex, checksumSection.getLength());

        // A null buffer from readData becomes NfcFException("read block error"), the same
        // convention every read in this class follows.
        if (totalData == null) {
            throw new NfcFException("read block error");
        }

        LogManager.i(TAG, "Finish reading checksum info");

        return CommonUtils.copyOfRangeData(totalData, 0, checksumItem.getLength());
    }

    /**
     * Parsing identification code section.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void parseNDEFSection() throws IOException, NfcFException {
        LogManager.i(TAG, "Start parsing card identification code process");

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        mInformationType = Constant.InformationType.CARD_INFO;
        SectionDataModel NDEFSection = eepRomMapping.getSectionByName(Constant.SECTION_NAME_NDEF);
        // A missing NDEF section or a missing identification-code item ends the method with no
        // listener callback.
        if (null != NDEFSection) {
            int beginIndex = NDEFSection.getOffset();
            byte[] totalData = readData(beginIndex, NDEFSection.getLength());

            if (totalData == null) {
                throw new NfcFException("read block error");
            }
            ItemDataModel cardIDItem = eepRomMapping
                    .getItemInSectionByName(NDEFSection, Constant.ITEM_NAME_CARD_IDENTIFICATION_CODE);
            if (cardIDItem != null) {
                // The item's absolute offset minus the section offset gives its index in the
                // buffer. For example, a section at 0x10 and an item at 0x14 with length 8 take
                // buffer bytes 4 to 11.
                byte[] cardIDContent = CommonUtils.copyOfRangeData(totalData,
                        cardIDItem.getOffset() - NDEFSection.getOffset(), cardIDItem.getLength());
                // The bytes are kept on the mapping's shared item object, which is the same object
                // handed to the listener.
                cardIDItem.setByteContent(cardIDContent);

                if (mParseDataListener != null) {
                    mParseDataListener.onCardInfoFinished(cardIDItem);
                }

                LogManager.i(TAG, "Finish parsing card identification code process(data length: "
                        + cardIDContent.length + ")");
            }
        }
    }

    /**
     * Parsing card information section.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void parseCardInfoSection() throws IOException, NfcFException {
        LogManager.i(TAG, "Start parsing card information process");

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        mInformationType = Constant.InformationType.CARD_INFO;
        SectionDataModel managementSection = eepRomMapping.getSectionByName(Constant.SECTION_NAME_CARD_MANAGEMENT);
        // A mapping without the management section ends the method with no callback and no
        // database change.
        if (null == managementSection) {
            return;
        }
        int beginIndex = managementSection.getOffset();
        byte[] totalData = readData(beginIndex, managementSection.getLength());

        if (totalData == null) {
            LogManager.i(TAG, "Parsing card information process finishes with error: totalData = null");
            throw new NfcFException("read block error");
        }

        // Parse "card management area 1" and "card management area 2"
        LogManager.i(TAG, "Parse card management area 1 and 2");
        // The section holds two management-area headers, each with its own update flag. The flags
        // decide which header's sub-items describe the card's current state.
        ItemDataModel managementAreaHeader1Item = eepRomMapping
                .getItemInSectionByName(managementSection, Constant.ITEM_NAME_MANAGE_AREA_HEADER_1);
        ItemDataModel managementAreaHeader2Item = eepRomMapping
                .getItemInSectionByName(managementSection, Constant.ITEM_NAME_MANAGE_AREA_HEADER_2);

        SubItemDataModel updateFlagSubItem1 = eepRomMapping
                .getSubItemByName(managementAreaHeader1Item, Constant.SUBITEM_NAME_UPDATE_FLAG);
        SubItemDataModel updateFlagSubItem2 = eepRomMapping
                .getSubItemByName(managementAreaHeader2Item, Constant.SUBITEM_NAME_UPDATE_FLAG);

        byte[] updateFlag1Content = CommonUtils.copyOfRangeData(totalData,
                updateFlagSubItem1.getOffset() - beginIndex, updateFlagSubItem1.getLength());
        byte[] updateFlag2Content = CommonUtils.copyOfRangeData(totalData,
                updateFlagSubItem2.getOffset() - beginIndex, updateFlagSubItem2.getLength());

        int updateFlag1 = CommonUtils.byteArrayToInt(updateFlag1Content);
        int updateFlag2 = CommonUtils.byteArrayToInt(updateFlag2Content);

        LogManager.i(TAG, String.format("Value of card management update flag: (1 = %d, 2 = %d)", updateFlag1, updateFlag2));

        ItemDataModel compareUpdateFlagItem;

        // Both flags 0xFF means no header is usable. Flag 1 at 0x00 with flag 2 at 0xFF picks
        // header 1, even though 0 < 0xFF would otherwise pick header 2. Otherwise the larger flag
        // wins: flags 3 and 5 pick header 2. Equal flags, and any pair with flag 1 greater, pick
        // header 1.
        if (updateFlag1 == 0xFF && updateFlag2 == 0xFF) {
            compareUpdateFlagItem = null;
        } else if (updateFlag1 == 0x00 && updateFlag2 == 0xFF) {
            compareUpdateFlagItem = managementAreaHeader1Item;
        } else if (updateFlag1 < updateFlag2) {
            compareUpdateFlagItem = managementAreaHeader2Item;
        } else {
            compareUpdateFlagItem = managementAreaHeader1Item;
        }

        // setHistoryManager must have been called first, because mHistoryManager is dereferenced
        // here without a null check. The stored flag and a millisecond timestamp string are
        // rewritten only when the chosen flag differs from the stored one, so repeated reads of an
        // unchanged card leave the date alone.
        int latestUpdateFlag = mHistoryManager.selectLatestUpdateFlagByCardId(MainApplication.getCurrentCardId());
        if (compareUpdateFlagItem == null) {
            // With no usable header, 0xFF is stored as the card's latest flag.
            if (latestUpdateFlag != 0xFF) {
                mHistoryManager.updateLatestUpdateFlagByCardId(MainApplication.getCurrentCardId(), 0xFF);
                mHistoryManager.updateLatestUpdateDateByCardId(MainApplication.getCurrentCardId(), String.valueOf((new Date()).getTime()));
            }
        } else if (Constant.ITEM_NAME_MANAGE_AREA_HEADER_1.equals(compareUpdateFlagItem.getName())) {
            if (latestUpdateFlag != updateFlag1) {
                mHistoryManager.updateLatestUpdateFlagByCardId(MainApplication.getCurrentCardId(), updateFlag1);
                mHistoryManager.updateLatestUpdateDateByCardId(MainApplication.getCurrentCardId(), String.valueOf((new Date()).getTime()));
            }
        } else {
            if (latestUpdateFlag != updateFlag2) {
                mHistoryManager.updateLatestUpdateFlagByCardId(MainApplication.getCurrentCardId(), updateFlag2);
                mHistoryManager.updateLatestUpdateDateByCardId(MainApplication.getCurrentCardId(), String.valueOf((new Date()).getTime()));
            }
        }

        // Parse "usage start date"
        LogManager.i(TAG, "Parse usage start date");

        // Usage start date and total storage belong to the section itself, not to a header, so
        // they are reported even when neither header is usable.
        ItemDataModel usageStartDateItem = eepRomMapping
                .getItemInSectionByName(managementSection, Constant.ITEM_NAME_USAGE_STARTDATE);

        byte[] usageStartDateContent = CommonUtils.copyOfRangeData(totalData,
                usageStartDateItem.getOffset() - beginIndex, usageStartDateItem.getLength());
        usageStartDateItem.setByteContent(usageStartDateContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(usageStartDateItem);
        }

        // Parse "total storage"
        LogManager.i(TAG, "Parse total storage of SD card");

        ItemDataModel totalStorageItem = eepRomMapping
                .getItemInSectionByName(managementSection, Constant.ITEM_NAME_TOTAL_STORAGE);

        byte[] totalStorageContent = CommonUtils.copyOfRangeData(totalData,
                totalStorageItem.getOffset() - beginIndex, totalStorageItem.getLength());
        totalStorageItem.setByteContent(totalStorageContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(totalStorageItem);
        }

        // With no usable header, the listener gets onCardInfoFinished(null) in place of the five
        // header-based values, and the method stops here.
        if (compareUpdateFlagItem == null) {
            if (mParseDataListener != null) {
                mParseDataListener.onCardInfoFinished(null);
            }

            LogManager.i(TAG, "Finish parsing card information process");
            return;
        }

        // Parse "remain storage"
        LogManager.i(TAG, "Parse the remain storage of SD card");
        // The remaining five values are sub-items of the chosen header, so they come from
        // whichever management area the flag comparison picked. Their offsets are absolute, which
        // is why beginIndex is subtracted. The listener receives them in a fixed order: remaining
        // storage, photo capacity, photo count, capture start and capture end.
        SubItemDataModel remainStorageSubItem = eepRomMapping
                .getSubItemByName(compareUpdateFlagItem, Constant.SUBITEM_NAME_REMAIN_STORAGE);

        byte[] remainStorageContent = CommonUtils.copyOfRangeData(totalData,
                remainStorageSubItem.getOffset() - beginIndex, remainStorageSubItem.getLength());
        remainStorageSubItem.setByteContent(remainStorageContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(remainStorageSubItem);
        }

        // Parse "total picture capacity"
        LogManager.i(TAG, "Parse the photo capacity of SD card");
        SubItemDataModel totalPictureCapacitySubItem = eepRomMapping
                .getSubItemByName(compareUpdateFlagItem, Constant.SUBITEM_NAME_TOTAL_PHOTO_CAPACITY);

        byte[] totalPictureCapacityContent = CommonUtils.copyOfRangeData(totalData,
                totalPictureCapacitySubItem.getOffset() - beginIndex, totalPictureCapacitySubItem.getLength());
        totalPictureCapacitySubItem.setByteContent(totalPictureCapacityContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(totalPictureCapacitySubItem);
        }

        // Parse "number of pictures"
        LogManager.i(TAG, "Parse the number of photos");
        SubItemDataModel numberOfPicturesSubItem = eepRomMapping
                .getSubItemByName(compareUpdateFlagItem, Constant.SUBITEM_NAME_NUMBER_OF_PHOTOS);

        byte[] numberOfPicturesContent = CommonUtils.copyOfRangeData(totalData,
                numberOfPicturesSubItem.getOffset() - beginIndex, numberOfPicturesSubItem.getLength());
        numberOfPicturesSubItem.setByteContent(numberOfPicturesContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(numberOfPicturesSubItem);
        }

        // Parse "capture start date"
        LogManager.i(TAG, "Parse the capture start date");
        SubItemDataModel captureStartDateSubItem = eepRomMapping
                .getSubItemByName(compareUpdateFlagItem, Constant.SUBITEM_NAME_CAPTURE_STARTDATE);

        byte[] captureStartDateContent = CommonUtils.copyOfRangeData(totalData,
                captureStartDateSubItem.getOffset() - beginIndex, captureStartDateSubItem.getLength());
        captureStartDateSubItem.setByteContent(captureStartDateContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(captureStartDateSubItem);
        }

        // Parse "capture end date"
        LogManager.i(TAG, "Parse the capture end date");
        SubItemDataModel captureEndDateSubItem = eepRomMapping
                .getSubItemByName(compareUpdateFlagItem, Constant.SUBITEM_NAME_CAPTURE_ENDDATE);

        byte[] captureEndDateContent = CommonUtils.copyOfRangeData(totalData,
                captureEndDateSubItem.getOffset() - beginIndex, captureEndDateSubItem.getLength());
        captureEndDateSubItem.setByteContent(captureEndDateContent);

        if (mParseDataListener != null) {
            mParseDataListener.onCardInfoFinished(captureEndDateSubItem);
        }

        LogManager.i(TAG, "Finish parsing card information process");
    }

    /**
     * Parsing thumbnail information section.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void detectThumbnails() throws IOException, NfcFException {
        long startFullThumbnailPart = System.currentTimeMillis();
        LogManager.i(TAG, "Start detect thumbnail process ("
                + MainApplication.getCurrentCardId() + ") at time: " + startFullThumbnailPart);

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        mInformationType = Constant.InformationType.THUMBNAIL;
        SectionDataModel thumbnailManagementSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_THUMBNAIL_MANAGEMENT);
        SectionDataModel thumbnailDataSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_THUMBNAIL_DATA);

        // If either thumbnail section is missing, the method returns with no listener callback and
        // no checksum write.
        if (thumbnailManagementSection == null || thumbnailDataSection == null) return;

        // The header list and the data list run in parallel by slot: header i describes data item
        // i, and getThumbnailDataFromTag looks up the data item by the header's mPosition.
        List<ItemDataModel> thumbnailHeaderList = thumbnailManagementSection.getItemDataModels();
        List<ItemDataModel> thumbnailDataList = thumbnailDataSection.getItemDataModels();

        int beginIndex = thumbnailManagementSection.getOffset();
        // Only the management section is read up front. Each thumbnail's data is read later, one
        // slot at a time, and only when the cache cannot supply it.
        byte[] totalData = readData(beginIndex, thumbnailManagementSection.getLength());

        if (totalData == null) {
            throw new NfcFException("read block error");
        }

        // Resetting the shared list and index here means a later writeChecksumInfoWhenStopping
        // reflects only this run.
        mThumbnailHeaderList = new ArrayList<>();
        mCurrentThumbnailIndex = 0;
        // The management section must hold at least MAX_THUMBNAIL_NUMBER items, since get(i)
        // throws IndexOutOfBoundsException otherwise.
        for (int i = 0; i < Constant.MAX_THUMBNAIL_NUMBER; i++) {

            ThumbnailHeaderModel thumbnailHeaderModel = new ThumbnailHeaderModel();

            ItemDataModel currentThumbnailHeaderItem = thumbnailHeaderList.get(i);
            int currentThumbnailHeaderOffset = currentThumbnailHeaderItem.getOffset();
            int currentThumbnailHeaderLength = currentThumbnailHeaderItem.getLength();
            // Offsets are translated at two levels: first the header is sliced out of the section
            // buffer, then each sub-item is sliced out of the header. With the section at 0x100,
            // the header at 0x120 and a sub-item at 0x124, the header slice starts at 0x20 and the
            // sub-item sits at index 4 of that slice.
            byte[] currentThumbnailHeaderData = CommonUtils.copyOfRangeData(totalData,
                    currentThumbnailHeaderOffset - thumbnailManagementSection.getOffset(),
                    currentThumbnailHeaderLength);

            SubItemDataModel updateDateSubItem = eepRomMapping
                    .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_UPDATE_DATE);
            int updateDate = CommonUtils.byteArrayToInt(CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                    updateDateSubItem.getOffset() - currentThumbnailHeaderOffset, updateDateSubItem.getLength()));

            thumbnailHeaderModel.mUpdateDate = updateDate;

            LogManager.i(TAG, "Parse thumbnail's update date int: " + updateDate);

            SubItemDataModel allZeroFlagSubItem = eepRomMapping
                    .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_ALLZERO);
            // Only the first byte of the all-zero flag and of the checksum sub-item is kept.
            byte allZeroFlag = CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                    allZeroFlagSubItem.getOffset() - currentThumbnailHeaderOffset, allZeroFlagSubItem.getLength())[0];

            SubItemDataModel checksumSubItem = eepRomMapping
                    .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_CHECKSUM);
            byte checksum = CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                    checksumSubItem.getOffset() - currentThumbnailHeaderOffset, checksumSubItem.getLength())[0];

            thumbnailHeaderModel.mAllZeroFlag = allZeroFlag;
            thumbnailHeaderModel.mChecksum = checksum;

            LogManager.i(TAG, "Parse thumbnail's update flag: " + allZeroFlag + ", checksum: " + checksum);

            // A slot counts as occupied when its update date is not -1 (the same int as
            // 0xFFFFFFFF) and its all-zero flag is 0. Only occupied slots get path, size and
            // orientation parsed and join the list. For each unoccupied slot, any cached thumbnail
            // at that position is deleted from the database.
            if (updateDate != -1 && allZeroFlag == 0) {
                SubItemDataModel pathSubItem = eepRomMapping
                        .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_THUMBNAIL_PATH);
                // The path bytes are decoded as UTF-16 text.
                String path = CommonUtils.byteArrayToUTF16String(CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                        pathSubItem.getOffset() - currentThumbnailHeaderOffset, pathSubItem.getLength()));

                thumbnailHeaderModel.mPath = path;

                LogManager.i(TAG, "Parse thumbnail's path: " + path);

                SubItemDataModel sizeSubItem = eepRomMapping
                        .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_THUMBNAIL_SIZE);
                int size = CommonUtils.byteArrayToInt(CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                        sizeSubItem.getOffset() - currentThumbnailHeaderOffset, sizeSubItem.getLength()));

                thumbnailHeaderModel.mSize = size;

                LogManager.i(TAG, "Parse thumbnail's size: " + size);

                SubItemDataModel orientationSubItem = eepRomMapping
                        .getSubItemByName(currentThumbnailHeaderItem, Constant.SUBITEM_NAME_PHOTO_ORIENTATION);
                int orientation = CommonUtils.byteArrayToInt(CommonUtils.copyOfRangeData(currentThumbnailHeaderData,
                        orientationSubItem.getOffset() - currentThumbnailHeaderOffset, orientationSubItem.getLength()));

                thumbnailHeaderModel.mOrientation = orientation;

                LogManager.i(TAG, "Parse thumbnail's orientation: " + orientation);

                // The slot index is saved because sorting reorders the list. mPosition is what
                // indexes the data items, the database rows and the checksum array.
                thumbnailHeaderModel.mPosition = i;

                mThumbnailHeaderList.add(thumbnailHeaderModel);

            } else {
                if (mHistoryManager != null) {
                    mHistoryManager.deleteThumbnailByPosition(MainApplication.getCurrentCardId(), i);
                }
            }
        }

        // Before any thumbnail is delivered, the listener learns whether there are none (true) or
        // some (false).
        if (mThumbnailHeaderList == null || mThumbnailHeaderList.isEmpty()) {
            if (mParseDataListener != null) {
                mParseDataListener.onThumbnailPreExecute(true);
            }
        } else {
            if (mParseDataListener != null) {
                mParseDataListener.onThumbnailPreExecute(false);
            }
        }

        // compareTo orders by descending update date, so thumbnails are delivered newest first:
        // dates 5, 9 and 7 become 9, 7, 5. Collections.sort is stable, so headers with equal dates
        // keep their slot order.
        Collections.sort(mThumbnailHeaderList);

        for (int i = 0; i < mThumbnailHeaderList.size(); i++) {
            ThumbnailHeaderModel header = mThumbnailHeaderList.get(i);

            // The index is set before the thumbnail is handled. writeChecksumInfoWhenStopping
            // counts only entries below it, so the thumbnail in progress is left out.
            mCurrentThumbnailIndex = i;

            long startGetThumbnail = System.currentTimeMillis();
            LogManager.i(TAG, String.format("Start detect thumbnail data #%d, size: %d byte, time: %d ", i + 1, header.mSize, startGetThumbnail));

            // The thumbnail exists in tag only if all zero flag is 0x00 and update date is not 0xFFFFFFFF
            if (header.mAllZeroFlag == 0x00 && header.mUpdateDate != 0xFFFFFFFF) {
                if (mHistoryManager != null) {
                    LogManager.i(TAG, "Check existence of thumbnail in database");
                    // A cached row is used only if its stored update date string parses to the
                    // header's date. Integer.parseInt throws NumberFormatException on a
                    // non-numeric string.
                    CardThumbnailDataModel thumbnailDataModel = mHistoryManager.selectThumbnailByPosition(MainApplication.getCurrentCardId(), header.mPosition);
                    if (thumbnailDataModel != null) {
                        if (Integer.parseInt(thumbnailDataModel.getUpdateDate()) == header.mUpdateDate) {
                            LogManager.i(TAG, "Get thumbnail data from database");
                            if (mParseDataListener != null) {
                                // Cached data is delivered with NORMAL orientation instead of the
                                // header's orientation. It is marked checksum-valid without being
                                // recomputed.
                                mParseDataListener.onThumbnailStarted(Constant.ThumbnailType.FROM_DATABASE, true);
                                mParseDataListener.onThumbnailFinished(thumbnailDataModel.getThumbnailData(),
                                        header.mUpdateDate,
                                        header.mPath,
                                        Constant.ThumbnailOrientation.NORMAL.ordinal(),
                                        header.mPosition,
                                        Constant.ThumbnailType.FROM_DATABASE);
                            }
                            header.mIsChecksumValid = true;
                        } else {
                            getThumbnailDataFromTag(thumbnailDataList, header);
                        }
                    } else {
                        getThumbnailDataFromTag(thumbnailDataList, header);
                    }
                } else {
                    getThumbnailDataFromTag(thumbnailDataList, header);
                }
            } else {
                // A header that fails the occupancy test is reported as not-from-tag-data: empty
                // bytes, orientation -1 and type FROM_TAG.
                if (mParseDataListener != null) {
                    mParseDataListener.onThumbnailStarted(Constant.ThumbnailType.FROM_TAG, false);
                    mParseDataListener.onThumbnailFinished(new byte[0],
                            header.mUpdateDate,
                            header.mPath, -1,
                            header.mPosition,
                            Constant.ThumbnailType.FROM_TAG);
                }
            }

            // The subclass hook runs once per list entry, whatever the source of the data and even
            // when the tag read was skipped because of a stop.
            finishGetData();

            long endGetThumbnail = System.currentTimeMillis();
            LogManager.i(TAG, String.format("End detect thumbnail data #%d, size: %d byte, duration: %d ", i + 1, header.mSize, endGetThumbnail - startGetThumbnail));
        }

        // This is a read-modify-write of the tag's checksum flags. Positions of unlisted slots and
        // of ignored headers keep the value already on the tag; every other listed position is
        // overwritten with its checksum result.
        Boolean[] checksumInfo = CommonUtils.convertByteArrayToChecksumInfo(readChecksumInformation());
        for (ThumbnailHeaderModel header : mThumbnailHeaderList) {
            if (!header.mIsIgnored) {
                checksumInfo[header.mPosition] = header.mIsChecksumValid;
            }
        }
        writeChecksumInformation(CommonUtils.convertChecksumResultToByteArray(checksumInfo));
        // The flags are read back only for logging, and the log line reads bytes 0 and 1 of that
        // area.
        byte[] checksumInfoData = readChecksumInformation();
        LogManager.i(TAG, String.format("The current checksum info: %s %s", CommonUtils.showByteAsBitString(checksumInfoData[0]),
                CommonUtils.showByteAsBitString(checksumInfoData[1])));

        long endFullThumbnailPart = System.currentTimeMillis();

        LogManager.i(TAG, "End detect thumbnail process ("
                + MainApplication.getCurrentCardId() + ") with total time: "
                + (endFullThumbnailPart - startFullThumbnailPart));
    }

    /**
     * Write checksum information to tag if coming accross STOP button.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    public void writeChecksumInfoWhenStopping() throws IOException, NfcFException {
        // This does nothing until detectThumbnails has built a non-empty list. Only entries below
        // mCurrentThumbnailIndex are recorded. With the index at 3, entries 0 to 2 update their
        // positions and every other position keeps its tag value.
        if (mThumbnailHeaderList != null && !mThumbnailHeaderList.isEmpty()) {
            Boolean[] checksumInfo = CommonUtils.convertByteArrayToChecksumInfo(readChecksumInformation());
            for (int i = 0; i < mThumbnailHeaderList.size(); i++) {
                if (i < mCurrentThumbnailIndex) {
                    ThumbnailHeaderModel header = mThumbnailHeaderList.get(i);
                    if (!header.mIsIgnored) {
                        checksumInfo[header.mPosition] = header.mIsChecksumValid;
                    }
                }
            }
            writeChecksumInformation(CommonUtils.convertChecksumResultToByteArray(checksumInfo));
            byte[] checksumInfoData = readChecksumInformation();
            LogManager.i(TAG, String.format("The current checksum info: %s %s", CommonUtils.showByteAsBitString(checksumInfoData[0]),
                    CommonUtils.showByteAsBitString(checksumInfoData[1])));
        }
    }

    /**
     * Gets the thumbnail data from tag and passes it to the listener.
     *
     * @param thumbnailDataList the thumbnail data list
     * @param header the thumbnail header
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    private void getThumbnailDataFromTag(List<ItemDataModel> thumbnailDataList, ThumbnailHeaderModel header) throws IOException, NfcFException {
        LogManager.i(TAG, "Thumbnail didn't exist in database or newer and get it's data from tag");

        // The stop flag is checked before any listener call or tag read. The header is marked
        // ignored so its checksum flag stays as read from the tag. Once the flag is set, every
        // later thumbnail that needs a tag read is skipped, while database hits are still
        // delivered.
        if (mShouldStopProcess) {
            header.mIsIgnored = true;
            return;
        }

        if (mParseDataListener != null) {
            mParseDataListener.onThumbnailStarted(Constant.ThumbnailType.FROM_TAG, true);
        }

        if (thumbnailDataList == null || header == null) return;

        // mPosition, the original slot index, selects the data item, not the header's place in the
        // sorted list.
        ItemDataModel thumbnailDataItem = thumbnailDataList.get(header.mPosition);
        int thumbnailBeginIndex = thumbnailDataItem.getOffset();
        int readBlocks = thumbnailDataItem.getLength();

        byte[] thumbnailData = readData(thumbnailBeginIndex, readBlocks);
        if (thumbnailData == null) {
            throw new NfcFException("read block error");
        }

        // The header size is clamped to the range from 0 to the read length. With 1024 bytes read,
        // a size of 1000 keeps 1000 bytes, a size of 2000 keeps 1024, and a negative size keeps
        // none.
        int thumbnailSize = Math.max(0, Math.min(header.mSize, thumbnailData.length));
        thumbnailData = CommonUtils.copyOfRangeData(thumbnailData, 0, thumbnailSize);

        if (mParseDataListener != null) {
            // The checksum is computed only when a listener is set. Without one, mIsChecksumValid
            // keeps its default of false, which detectThumbnails then writes to the tag for this
            // position.
            header.mIsChecksumValid = calcChecksum(thumbnailData) == header.mChecksum;
            if (header.mIsChecksumValid) {
                mParseDataListener.onThumbnailFinished(thumbnailData,
                        header.mUpdateDate,
                        header.mPath,
                        convertThumbnailOrientationFormat(header.mOrientation),
                        header.mPosition,
                        Constant.ThumbnailType.FROM_TAG);
            } else {
                // Data that fails the checksum is replaced by an empty array and orientation -1.
                mParseDataListener.onThumbnailFinished(new byte[0],
                        header.mUpdateDate,
                        header.mPath,
                        -1,
                        header.mPosition,
                        Constant.ThumbnailType.FROM_TAG);
            }
        }
    }

    /**
     * Calc checksum as the sum of every 8th byte.
     *
     * @param data the data
     * @return the byte
     */
    private byte calcChecksum(byte[] data) {
        // Adds the last byte of each full 8-byte group (indexes 7, 15, 23 and so on) and ignores a
        // trailing partial group, so fewer than 8 bytes give 0.
        int dataSize = data.length;
        byte total = 0x00;

        long startCalcChecksum = System.currentTimeMillis();
        LogManager.i(TAG, String.format("Start checksum thumbnail with size: %d, time: %d", dataSize, startCalcChecksum));

        for (int i = 0; i < dataSize / 8; i++) {
            // The compound assignment narrows to byte, so the sum wraps modulo 256. For 0x80 +
            // 0x90 = 0x110, the result is 0x10.
            total += data[i * 8 + 7];
        }

        long endCalcChecksum = System.currentTimeMillis();
        LogManager.i(TAG, String.format("End checksum thumbnail with size: %d, duration: %d", dataSize, endCalcChecksum - startCalcChecksum));

        return total;
    }

    /**
     * Called after each thumbnail has been handled.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws NfcFException Signals that an Nfc F exception has occurred.
     */
    protected abstract void finishGetData() throws IOException, NfcFException;

    /**
     * Parse the card title update flag section.
     *
     * @return The card title update flag.
     * @throws IOException
     * @throws NfcFException
     */
    public byte parseCardTitleUpdateFlagSection() throws IOException, NfcFException {
        LogManager.i(TAG, "Start parsing card title's update flag");

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        mInformationType = Constant.InformationType.CARD_INFO;
        SectionDataModel cardTitleUpdateFlagSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CARD_TITLE_UPDATE_FLAG);

        if (cardTitleUpdateFlagSection != null) {

            int beginIndex = cardTitleUpdateFlagSection.getOffset();
            // Returns the first byte of the section.
            byte[] totalData = readData(beginIndex, cardTitleUpdateFlagSection.getLength());
            if (totalData == null) {
                throw new NfcFException("read block error");
            }

            LogManager.i(TAG, "Finish parsing card title's update flag");

            return totalData[0];
        }

        // A missing section yields -1, the same byte as 0xFF, so callers treat it like an
        // unfinished write.
        return -1;
    }

    /**
     * Detect card title.
     *
     * @throws IOException
     * @throws NfcFException
     */
    public void detectCardTitle() throws IOException, NfcFException {
        LogManager.i(TAG, "Start parsing card title process");

        mInformationType = Constant.InformationType.CARD_INFO;

        String currentCardId = MainApplication.getCurrentCardId();
        // A pending title saved in the database is written to the tag first. It is cleared only
        // after the write succeeds. On an I/O or NFC failure it stays stored for the next
        // detection, and the title already on the tag is read instead. For a non-empty card id,
        // mHistoryManager must be set.
        if (currentCardId != null && !currentCardId.isEmpty()) {
            String editingTitleByCardId = mHistoryManager.selectEditingTitleByCardId(MainApplication.getCurrentCardId());
            if (editingTitleByCardId != null) {
                try {
                    writeCardTitle(editingTitleByCardId);
                    mHistoryManager.updateEditingTitle(MainApplication.getCurrentCardId(), null);
                } catch (IOException e) {
                    LogManager.e(TAG, e);
                    LogManager.i(TAG, "Write title failed: " + e.getMessage());
                } catch (NfcFException e) {
                    LogManager.e(TAG, e);
                    LogManager.i(TAG, "Write title failed: " + e.getMessage());
                }
            }
        }

        EepRomMapping eepRomMapping = EepRomMapping.getInstance();
        SectionDataModel cardTitleSection = eepRomMapping
                .getSectionByName(Constant.SECTION_NAME_CARD_TITLE);

        if (cardTitleSection != null) {
            ItemDataModel cardTitleItem = eepRomMapping
                    .getItemInSectionByName(cardTitleSection, Constant.ITEM_NAME_CARD_TITLE);

            if (cardTitleItem != null) {
                byte updateFlag = parseCardTitleUpdateFlagSection();

                // The title is read only when the flag is exactly 0x00. An unfinished write (0xFF)
                // or a missing flag section (-1) gives empty content.
                if (updateFlag == 0x00) {
                    int beginIndex = cardTitleSection.getOffset();
                    byte[] totalData = readData(beginIndex, cardTitleSection.getLength());
                    if (totalData == null) {
                        throw new NfcFException("read block error");
                    }

                    // The first item-length bytes of the section are kept, including any 0xFF
                    // padding left by writeCardTitle.
                    byte[] data = CommonUtils.copyOfRangeData(totalData, 0, cardTitleItem.getLength());
                    cardTitleItem.setByteContent(data);
                } else {
                    cardTitleItem.setByteContent(new byte[0]);
                }

                if (mParseDataListener != null) {
                    // onCardInfoPostExecute follows the title callback, and is reached only when
                    // the title section and item exist and a listener is set.
                    mParseDataListener.onCardInfoFinished(cardTitleItem);
                    mParseDataListener.onCardInfoPostExecute();
                }
            }
        }

        LogManager.i(TAG, "Finish parsing card title process");
    }

    /**
     * Sets the parses the data listener.
     *
     * @param listener the new parses the data listener
     */
    public void setParseDataListener(DataParsingListener listener) {
        // Every callback in this class is guarded by a null check, so a null listener only
        // suppresses notifications. In getThumbnailDataFromTag it also leaves the checksum result
        // false.
        mParseDataListener = listener;
    }

    /**
     * Convert thumbnail orientation format.
     *
     * @param originalOrientation the original orientation
     * @return the int
     */
    private int convertThumbnailOrientationFormat(int originalOrientation) {
        // Tag orientation values 1 through 8 map to ThumbnailOrientation ordinals; for example, 6
        // becomes ROTATION_90. Any other value falls back to NORMAL.
        int orientation = Constant.ThumbnailOrientation.NORMAL.ordinal();
        switch (originalOrientation) {
            case 0x00000001:
                orientation = Constant.ThumbnailOrientation.NORMAL.ordinal();
                break;
            case 0x00000002:
                orientation = Constant.ThumbnailOrientation.RIGHT_LEFT_REVERSING.ordinal();
                break;
            case 0x00000003:
                orientation = Constant.ThumbnailOrientation.ROTATION_180.ordinal();
                break;
            case 0x00000004:
                orientation = Constant.ThumbnailOrientation.ROTATION_180_RIGHT_LEFT_REVERSING.ordinal();
                break;
            case 0x00000005:
                orientation = Constant.ThumbnailOrientation.ROTATION_90_UPPER_LOWER_REVERSING.ordinal();
                break;
            case 0x00000006:
                orientation = Constant.ThumbnailOrientation.ROTATION_90.ordinal();
                break;
            case 0x00000007:
                orientation = Constant.ThumbnailOrientation.ROTATION_270_RIGHT_LEFT_REVERSING.ordinal();
                break;
            case 0x00000008:
                orientation = Constant.ThumbnailOrientation.ROTATION_270.ordinal();
                break;
        }

        return orientation;
    }

    /**
     * Sets the history manager.
     *
     * @param historyManager the new history manager
     */
    public void setHistoryManager(HistoryManager historyManager) {
        // detectThumbnails and getThumbnailDataFromTag tolerate a null manager.
        // parseCardInfoSection, and detectCardTitle for a non-empty card id, dereference it.
        mHistoryManager = historyManager;
    }

    /**
     * Set thumbnail processing should be stopped.
     */
    public void stopLoadingProcess() {
        // Within this class the flag is read only by getThumbnailDataFromTag, so it stops tag
        // reads of thumbnails but not database hits or the later checksum merge.
        this.mShouldStopProcess = true;
    }

    /**
     * The Class ThumbnailHeaderModel.
     */
    static class ThumbnailHeaderModel implements Comparable<ThumbnailHeaderModel> {

        /** The update date. */
        private int mUpdateDate;

        /** The Path. */
        private String mPath;

        /** The size. */
        private int mSize;

        /** The orientation. */
        private int mOrientation;

        /** The all zero flag. */
        private byte mAllZeroFlag;

        /** The checksum. */
        private byte mChecksum;

        /** The position of thumbnail in tag. */
        private int mPosition;

        /** The thumbnail is valid after being checked with checksum. */
        private boolean mIsChecksumValid;

        /** If mShouldStopProcess, mark this as ignored to keep the checksum. */
        private boolean mIsIgnored = false;

        /**
         * Orders by descending update date, so a header dated 9 sorts before one dated 5.
         */
        @Override
        public int compareTo(ThumbnailHeaderModel another) {
            if (mUpdateDate > another.mUpdateDate) {
                return -1;
            } else if (mUpdateDate < another.mUpdateDate) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Two headers are equal whenever their update dates match, regardless of path, size or
            // position.
            if (!(obj instanceof ThumbnailHeaderModel)) {
                return false;
            } else {
                return (compareTo((ThumbnailHeaderModel) obj) == 0);
            }
        }

        @Override
        public int hashCode() {
            // A constant hash keeps equal headers' hashes equal, because equality depends only on
            // the update date.
            return 0;
        }
    }

}
