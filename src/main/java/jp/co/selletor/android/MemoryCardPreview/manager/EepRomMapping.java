/*
 * Builds and holds an in-memory map of a card's EEPROM layout as a three-level tree: sections with
 * an absolute byte offset and length, items inside them, and, for some items, sub-items. The
 * single instance builds the whole tree once in its constructor. It adds 14 sections in ascending
 * offset order, covering bytes 0 to 0x1A000. Other code then finds nodes by name, from section
 * down to item and sub-item. The nodes also carry byte content, which clearAllData resets to null
 * while keeping the layout.
 */
package jp.co.selletor.android.MemoryCardPreview.manager;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.model.ItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SectionDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SubItemDataModel;

import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_CARD_IDENTIFICATION_CODE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_CARD_TITLE_UPDATE_FLAG;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_FILE_MANAGEMENT;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_FW_VERSION;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_MANAGE_AREA_HEADER_1;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_MANAGE_AREA_HEADER_2;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_MAP_VERSION;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_RESERVE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_THUMBNAIL_CHECKSUM_INFO;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_THUMBNAIL_DATA;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_THUMBNAIL_MANAGEMENT;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_TOTAL_STORAGE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.ITEM_NAME_USAGE_STARTDATE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.MAX_CARD_TITLE_LENGTH;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.MAX_THUMBNAIL_NUMBER;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_ACCESS_RESTRICTION;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_APP_DEDICATED_AREA;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_CARD_MANAGEMENT;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_CARD_TITLE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_CARD_TITLE_UPDATE_FLAG;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_CHECKSUM_INFO;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_FILE_MANAGEMENT_1;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_FILE_MANAGEMENT_2;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_NDEF;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_NOT_USED_YET;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_SYSTEM;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_THUMBNAIL_DATA;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SECTION_NAME_THUMBNAIL_MANAGEMENT;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_ALLZERO;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_CAPTURE_ENDDATE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_CAPTURE_STARTDATE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_CHECKSUM;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_DATE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_FILE_NUMBER;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_LIST_FLAG;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_NUMBER_OF_PHOTOS;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_PHOTO_ORIENTATION;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_REMAIN_STORAGE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_RESERVE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_SPACE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_THUMBNAIL_PATH;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_THUMBNAIL_SIZE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_TOTAL_PHOTO_CAPACITY;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_UPDATE_DATE;
import static jp.co.selletor.android.MemoryCardPreview.utils.Constant.SUBITEM_NAME_UPDATE_FLAG;

public final class EepRomMapping {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EepRomMapping sInstance;
    public static final String TAG = EepRomMapping.class.getSimpleName();
    /**
     * Sections in the order they were added, which is ascending offset order. The lookups
     * synchronize on this object itself.
     */
    private List<SectionDataModel> mSectionDataModelList = new ArrayList<SectionDataModel>();

    /**
     * Private, so the layout is built exactly once per instance, and only getInstance creates
     * instances.
     */
    private EepRomMapping() {
        createDataFormatStructure();
    }

    /**
     * Get instance of EepRomMapping
     * 
     * @return EepRomMapping
     */
    public static synchronized EepRomMapping getInstance() {
        // The method is synchronized, so two threads calling at once cannot build two maps.
        if (sInstance == null) {
            sInstance = new EepRomMapping();
        }
        return sInstance;
    }

    /**
     * Create data format structure
     * 
     */
    @SuppressWarnings("unused")
    public void createDataFormatStructure() {
        LogManager.i(TAG, "Start creating data format structure");
        // Appends to the existing list without clearing it. A second call to this public method
        // therefore adds a second copy of every section, and name lookups keep returning the
        // copies from the first build.
        synchronized (mSectionDataModelList) {

            // 0. NDEF 240 0x00
            SectionDataModel NDEFSectionDataModel = initNDEFSection();
            // NDEF covers bytes 0 to 239, so the next section starts at 240 (0xF0).
            mSectionDataModelList.add(NDEFSectionDataModel);

            // 1. Manage 736 0xF0
            SectionDataModel commonManageSectionDataModel = initCommonManageSection();
            // 240 + 736 = 976, which is 0x3D0, where the thumbnail management section begins.
            mSectionDataModelList.add(commonManageSectionDataModel);

            // 2. Thumbnail manage 512 0x3D0
            SectionDataModel thumbnailHeaderSectionDataModel = initThumbnailHeaderSection();
            // 0x3D0 + 512 = 0x5D0. The 512 bytes hold 16 entries of 32 bytes each.
            mSectionDataModelList.add(thumbnailHeaderSectionDataModel);

            // 2.1. Thumbnail checksum information 16 0x5D0
            SectionDataModel thumbnailCheckSumSectionDataModel = new SectionDataModel(
                    SECTION_NAME_CHECKSUM_INFO, 0x5d0, 16);
            // 2-byte checksum plus 14 reserved bytes fill the 16-byte section from 0x5d0 to 0x5df.
            ItemDataModel thumbnailCheckSum_CheckSumItem = new ItemDataModel(
                    ITEM_NAME_THUMBNAIL_CHECKSUM_INFO, SECTION_NAME_CHECKSUM_INFO, 0x5d0, 2);
            ItemDataModel thumbnailCheckSum_ReserveItem = new ItemDataModel(ITEM_NAME_RESERVE,
                    SECTION_NAME_CHECKSUM_INFO, 0x5d2, 14);
            List<ItemDataModel> list_thumbnailCheckSum_ItemDataModel = new ArrayList<ItemDataModel>();
            list_thumbnailCheckSum_ItemDataModel.add(thumbnailCheckSum_CheckSumItem);
            list_thumbnailCheckSum_ItemDataModel.add(thumbnailCheckSum_ReserveItem);
            thumbnailCheckSumSectionDataModel
                    .setItemDataModels(list_thumbnailCheckSum_ItemDataModel);
            mSectionDataModelList.add(thumbnailCheckSumSectionDataModel);

            // 2.2. Card title update flag 16 offset 0x5e0
            SectionDataModel cardTitleUpdateFlagSectionDataModel = new SectionDataModel(
                    SECTION_NAME_CARD_TITLE_UPDATE_FLAG, 0x5e0, 16);
            // 1-byte flag plus 15 reserved bytes fill the 16 bytes from 0x5e0 to 0x5ef.
            ItemDataModel cardTitleUpdateFlagItem = new ItemDataModel(ITEM_NAME_CARD_TITLE_UPDATE_FLAG,
                    SECTION_NAME_CARD_TITLE_UPDATE_FLAG, 0x5e0, 1);
            ItemDataModel cardTitleUpdateFlag_ReserveItem = new ItemDataModel(ITEM_NAME_RESERVE,
                    SECTION_NAME_CARD_TITLE_UPDATE_FLAG, 0x5e1, 15);
            List<ItemDataModel> list_cardTitleUpdateFlag_ItemDataModel = new ArrayList<ItemDataModel>();
            list_cardTitleUpdateFlag_ItemDataModel.add(cardTitleUpdateFlagItem);
            list_cardTitleUpdateFlag_ItemDataModel.add(cardTitleUpdateFlag_ReserveItem);
            cardTitleUpdateFlagSectionDataModel
                    .setItemDataModels(list_cardTitleUpdateFlag_ItemDataModel);
            mSectionDataModelList.add(cardTitleUpdateFlagSectionDataModel);

            // 3. App Dedicated Area 16 offset 0x5e0
            SectionDataModel appDedicatedArea1SectionDataModel = new SectionDataModel(
                    SECTION_NAME_APP_DEDICATED_AREA, 0x5e0, 16);
            // Starts at 0x5e0, the same offset as the card title update flag section. It also
            // shares its name with the section at 0x17850. Because this one is added first,
            // getSectionByName with that name returns this 16-byte section.
            mSectionDataModelList.add(appDedicatedArea1SectionDataModel);

            // 4. Access restriction 528 offset 0x5f0
            SectionDataModel accessRestrictionSectionDataModel = new SectionDataModel(
                    SECTION_NAME_ACCESS_RESTRICTION, 0x5f0, 528);
            // 0x5f0 + 528 = 0x800, the start of the system section.
            mSectionDataModelList.add(accessRestrictionSectionDataModel);

            // 5. System 2048 offset 0x800
            SectionDataModel systemSectionDataModel = new SectionDataModel(SECTION_NAME_SYSTEM, 0x800, 2048);
            // 0x800 + 2048 = 0x1000, the start of file management 1.
            mSectionDataModelList.add(systemSectionDataModel);

            // 6. File management 1 2944 offset 0x1000
            SectionDataModel fileManagement1SectionDataModel = initFileManagement1Section();
            // 2944 is 0xB80, so this section ends at 0x1B80, where file management 2 begins.
            mSectionDataModelList.add(fileManagement1SectionDataModel);

            // 7. File management 2 2944 offset 1B80
            SectionDataModel fileManagement2SectionDataModel = initFileManagement2Section();
            // 0x1B80 + 0xB80 = 0x2700.
            mSectionDataModelList.add(fileManagement2SectionDataModel);

            // 8. Not used yet 4352 offset 0x2700
            SectionDataModel notUsedSectionDataModel = new SectionDataModel(SECTION_NAME_NOT_USED_YET, 0x2700,
                    4352);
            // 4352 is 0x1100, so 0x2700 + 0x1100 = 0x3800, the start of the thumbnail data.
            mSectionDataModelList.add(notUsedSectionDataModel);

            // 9. Thumbnail Data 16 * 5K offset 0x3800
            SectionDataModel thumbnailDataSectionDataModel = initThumbnailDataSection();
            // 16 slots of 5 KiB are 81920 bytes (0x14000), so the card title follows at 0x3800 +
            // 0x14000 = 0x17800.
            mSectionDataModelList.add(thumbnailDataSectionDataModel);

            // 10. CARD_TITLE 80 offset 0x17800
            SectionDataModel cardTitleSectionDataModel = new SectionDataModel(SECTION_NAME_CARD_TITLE, 0x17800,
                    MAX_CARD_TITLE_LENGTH);
            // Length comes from the card title constant. The next section is placed at 0x17850,
            // 0x50 (80) bytes later.
            mSectionDataModelList.add(cardTitleSectionDataModel);

            // 11. App Dedicated Area 10160 offset 0x17850
            SectionDataModel appDedicatedArea2SectionDataModel = new SectionDataModel(
                    SECTION_NAME_APP_DEDICATED_AREA, 0x17850, 10160);
            // 10160 is 0x27B0, so the mapped area ends at 0x1A000, 106496 bytes in total.
            mSectionDataModelList.add(appDedicatedArea2SectionDataModel);

            // Must run after every section has been added, because it only fills in sections that
            // still have no item list.
            finalizeDataStructure();
        }
        LogManager.i(TAG, "Finish creating data format structure");
    }

    /**
     * Get section by name
     * 
     * @param name
     * @return SectionDataModel
     */
    public SectionDataModel getSectionByName(String name) {

        // Locks the same list object that createDataFormatStructure fills, so a lookup waits for a
        // build in progress to finish.
        synchronized (mSectionDataModelList) {
            if (!mSectionDataModelList.isEmpty()) {
                for (SectionDataModel section : mSectionDataModelList) {
                    // Returns the first section whose name matches. With duplicate names, such as
                    // the two app dedicated areas, only the earlier one is reachable. A null name
                    // never matches, so it yields null.
                    if (section.getName().equals(name)) {
                        return section;
                    }
                }
            }

            // Reached when the list is empty or no section has the name.
            return null;
        }
    }

    /**
     * Get Item by name
     * 
     * @param section
     * @param itemDescription
     * @return ItemDataModel
     */
    public ItemDataModel getItemInSectionByName(SectionDataModel section, String itemDescription) {
        // Takes no lock. A null section, or a section with no item list, gives null.
        if (section != null && section.getItemDataModels() != null) {
            for (ItemDataModel item : section.getItemDataModels()) {
                // Returns the first match. Every thumbnail data, thumbnail management and file
                // management entry in a section shares one item name, so this returns the entry
                // with the lowest offset. Reach the others by index through getItemDataModels.
                if (item.getName().equals(itemDescription)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Get Subitem by name
     * 
     * @param item
     * @param subItemDescription
     * @return SubItemDataModel
     */
    public SubItemDataModel getSubItemByName(ItemDataModel item, String subItemDescription) {
        // A null item, or an item built without sub-items such as a reserve item, gives null.
        if (item != null && item.getSubItemDataModels() != null) {
            for (SubItemDataModel subItem : item.getSubItemDataModels()) {
                // Returns the first match. Each manage-area header has two sub-items named
                // reserve, 2 bytes at 924 and 8 bytes at 936 in header 1, and this returns the
                // 2-byte one.
                if (subItem.getName().equals(subItemDescription)) {
                    return subItem;
                }
            }
        }
        return null;
    }

    /**
     * Gives each section that has no item list a single item with the section's own name, offset
     * and length. Every section then has at least one item, and for these sections that item is
     * found by passing the section name as the item name.
     */
    private void finalizeDataStructure() {
        if (mSectionDataModelList != null) {
            // Applies to the six sections built without items: both app dedicated areas, access
            // restriction, system, not used yet and card title.
            for (SectionDataModel section : mSectionDataModelList) {
                if (section.getItemDataModels() == null) {
                    ItemDataModel itemDataModel = new ItemDataModel(section.getName(),
                            section.getName(), section.getOffset(), section.getLength());
                    List<ItemDataModel> list_itemDataModel = new ArrayList<ItemDataModel>();
                    list_itemDataModel.add(itemDataModel);
                    section.setItemDataModels(list_itemDataModel);
                }
            }
        }
    }

    /**
     * Init Thumbnail Data Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initThumbnailDataSection() {
        // 9. Thumbnail Data 16 * 5K offset 0x3800
        int baseOffset = 0x3800;
        // Each slot is 5120 bytes, so slot i starts at 0x3800 + i × 0x1400. For example, slot 1
        // starts at 0x4C00.
        int increment = 5 * 1024;
        // The section length is fixed at 16 slots, while the number of items comes from
        // MAX_THUMBNAIL_NUMBER.
        SectionDataModel thumbnailDataSectionDataModel = new SectionDataModel(SECTION_NAME_THUMBNAIL_DATA,
                baseOffset, 16 * 5 * 1024);
        List<ItemDataModel> list_Item_Thumnail = new ArrayList<ItemDataModel>();

        for (int i = 0; i < MAX_THUMBNAIL_NUMBER; i++) {
            ItemDataModel item = new ItemDataModel(ITEM_NAME_THUMBNAIL_DATA, SECTION_NAME_THUMBNAIL_DATA, baseOffset,
                    5 * 1024);
            list_Item_Thumnail.add(item);
            // Advanced after the item has captured its offset, so the first slot starts exactly at
            // 0x3800.
            baseOffset += increment;
        }
        thumbnailDataSectionDataModel.setItemDataModels(list_Item_Thumnail);
        return thumbnailDataSectionDataModel;
    }

    /**
     * Init File management 2 Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initFileManagement2Section() {
        // 7. File management 2 2944 offset 1B80
        int baseOffset = 0x1B80;
        SectionDataModel fileManagement2SectionDataModel = new SectionDataModel(
                SECTION_NAME_FILE_MANAGEMENT_2, baseOffset, 2944);

        List<ItemDataModel> list_Items_FileManagement2 = new ArrayList<ItemDataModel>();
        // 366 entries × 8 bytes = 2928 (0xB70). The entries fill 0x1B80 to 0x26EF, and the 16-byte
        // reserve after them ends exactly at 0x2700.
        for (int i = 0; i < 366; i++) {
            ItemDataModel item = new ItemDataModel(ITEM_NAME_FILE_MANAGEMENT, SECTION_NAME_FILE_MANAGEMENT_2,
                    baseOffset, 8);
            // Sub-item offsets are absolute card offsets, not offsets within the entry. The 8
            // bytes split as date 2, space 2, file number 4.
            SubItemDataModel subItem_Date = new SubItemDataModel(SUBITEM_NAME_DATE, baseOffset, 2);
            SubItemDataModel subItem_Space = new SubItemDataModel(SUBITEM_NAME_SPACE,
                    baseOffset + 2, 2);
            SubItemDataModel subItem_FileNumber = new SubItemDataModel(SUBITEM_NAME_FILE_NUMBER,
                    baseOffset + 4, 4);
            List<SubItemDataModel> list_SubItems = new ArrayList<SubItemDataModel>();
            list_SubItems.add(subItem_Date);
            list_SubItems.add(subItem_Space);
            list_SubItems.add(subItem_FileNumber);

            item.setSubItemDataModels(list_SubItems);
            list_Items_FileManagement2.add(item);
            // Entry i therefore starts at 0x1B80 + 8i. For example, entry 365 starts at 0x26E8.
            baseOffset += 8;
        }

        // Reserve
        ItemDataModel item_reserved_FileManagement2 = new ItemDataModel(ITEM_NAME_RESERVE,
                SECTION_NAME_FILE_MANAGEMENT_2, 0x26F0, 16);
        // Placed at the literal 0x26F0, which equals baseOffset after the loop. Changing the entry
        // count without changing this offset would make them disagree.
        list_Items_FileManagement2.add(item_reserved_FileManagement2);

        fileManagement2SectionDataModel.setItemDataModels(list_Items_FileManagement2);
        return fileManagement2SectionDataModel;
    }

    /**
     * Init File management 1 Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initFileManagement1Section() {
        // 6. File management 1 2944 offset 1000
        int baseOffset = 0x1000;
        SectionDataModel fileManagement1SectionDataModel = new SectionDataModel(
                SECTION_NAME_FILE_MANAGEMENT_1, baseOffset, 2944);

        List<ItemDataModel> list_Items_FileManagement1 = new ArrayList<ItemDataModel>();
        // Same 366 × 8 = 2928-byte layout as file management 2, here covering 0x1000 to 0x1B6F.
        for (int i = 0; i < 366; i++) {
            ItemDataModel item = new ItemDataModel(ITEM_NAME_FILE_MANAGEMENT, SECTION_NAME_FILE_MANAGEMENT_1,
                    baseOffset, 8);
            SubItemDataModel subItem_Date = new SubItemDataModel(SUBITEM_NAME_DATE, baseOffset, 2);
            SubItemDataModel subItem_Space = new SubItemDataModel(SUBITEM_NAME_SPACE,
                    baseOffset + 2, 2);
            SubItemDataModel subItem_FileNumber = new SubItemDataModel(SUBITEM_NAME_FILE_NUMBER,
                    baseOffset + 4, 4);
            List<SubItemDataModel> list_SubItems = new ArrayList<SubItemDataModel>();
            list_SubItems.add(subItem_Date);
            list_SubItems.add(subItem_Space);
            list_SubItems.add(subItem_FileNumber);

            item.setSubItemDataModels(list_SubItems);
            list_Items_FileManagement1.add(item);
            baseOffset += 8;
        }

        // Reserve
        ItemDataModel item_reserved_FileManagement1 = new ItemDataModel(ITEM_NAME_RESERVE,
                SECTION_NAME_FILE_MANAGEMENT_1, 0x1B70, 16);
        // Reserve at 0x1B70. 2928 + 16 = 2944 bytes, ending at 0x1B80.
        list_Items_FileManagement1.add(item_reserved_FileManagement1);

        fileManagement1SectionDataModel.setItemDataModels(list_Items_FileManagement1);
        return fileManagement1SectionDataModel;
    }

    /**
     * Init Thumbnail Header Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initThumbnailHeaderSection() {
        // 2. "Thumbnail manage area" offset 0x3D0(976)
        int baseOffet = 0x3D0;
        SectionDataModel thumbnailHeaderSectionDataModel = new SectionDataModel(
                SECTION_NAME_THUMBNAIL_MANAGEMENT, baseOffet, 512);
        List<ItemDataModel> list_Item_Thumnail_Management = new ArrayList<ItemDataModel>();
        // One 32-byte entry per thumbnail, where entry i starts at 0x3D0 + 32i. For example, entry
        // 1 starts at 0x3F0, and 16 entries fill the 512-byte section.
        for (int i = 0; i < MAX_THUMBNAIL_NUMBER; i++) {
            ItemDataModel item = new ItemDataModel(ITEM_NAME_THUMBNAIL_MANAGEMENT, SECTION_NAME_THUMBNAIL_MANAGEMENT,
                    baseOffet, 32);

            // Subitems
            SubItemDataModel subItem_UpdateDate = new SubItemDataModel(SUBITEM_NAME_UPDATE_DATE, baseOffet, 4);
            // Sub-items cover 4 + 22 + 2 + 2 + 1 + 1 = 32 bytes, using absolute offsets within the
            // entry.
            SubItemDataModel subItem_FullPath = new SubItemDataModel(SUBITEM_NAME_THUMBNAIL_PATH,
                    baseOffet + 4, 22);
            SubItemDataModel subItem_ThumnailSize = new SubItemDataModel(SUBITEM_NAME_THUMBNAIL_SIZE,
                    baseOffet + 26, 2);
            SubItemDataModel subItem_Direction = new SubItemDataModel(SUBITEM_NAME_PHOTO_ORIENTATION,
                    baseOffet + 28, 2);
            SubItemDataModel subItem_Checksum = new SubItemDataModel(SUBITEM_NAME_CHECKSUM, baseOffet + 30, 1);
            SubItemDataModel subItem_AllZero = new SubItemDataModel(SUBITEM_NAME_ALLZERO, baseOffet + 31, 1);

            List<SubItemDataModel> list_SubItem_Thumbnail_Management = new ArrayList<SubItemDataModel>();
            list_SubItem_Thumbnail_Management.add(subItem_UpdateDate);
            list_SubItem_Thumbnail_Management.add(subItem_FullPath);
            list_SubItem_Thumbnail_Management.add(subItem_ThumnailSize);
            list_SubItem_Thumbnail_Management.add(subItem_Direction);
            // The all-zero byte at +31 is added before the checksum byte at +30. Iterating this
            // list therefore does not follow byte order, and code that depends on list position
            // sees this order.
            list_SubItem_Thumbnail_Management.add(subItem_AllZero);
            list_SubItem_Thumbnail_Management.add(subItem_Checksum);
            // Safe to advance before attaching the sub-items, since each item and sub-item already
            // captured its offset when it was built.
            baseOffet += 32;
            item.setSubItemDataModels(list_SubItem_Thumbnail_Management);
            list_Item_Thumnail_Management.add(item);
        }
        thumbnailHeaderSectionDataModel.setItemDataModels(list_Item_Thumnail_Management);
        return thumbnailHeaderSectionDataModel;
    }

    /**
     * Init Common Manage Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initCommonManageSection() {
        // 1.Manage 736
        int baseOffset = 240;
        // Base 240 is the end of the NDEF section.
        SectionDataModel commonManageSectionDataModel = new SectionDataModel(SECTION_NAME_CARD_MANAGEMENT,
                baseOffset, 736);

        ItemDataModel item_UsageStartDate = new ItemDataModel(ITEM_NAME_USAGE_STARTDATE, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset, 4);
        ItemDataModel item_Reserved1 = new ItemDataModel(ITEM_NAME_RESERVE, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset + 4, 12);
        ItemDataModel item_TotalStorage = new ItemDataModel(ITEM_NAME_TOTAL_STORAGE, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset + 16, 4);
        ItemDataModel item_FWVersion = new ItemDataModel(ITEM_NAME_FW_VERSION, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset + 20, 3);
        ItemDataModel item_MapVersion = new ItemDataModel(ITEM_NAME_MAP_VERSION, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset + 23, 3);
        // Items from 240 sum to 4 + 12 + 4 + 3 + 3 + 646 = 672 bytes, so this reserve ends at 912,
        // where header 1 starts.
        ItemDataModel item_Reserved2 = new ItemDataModel(ITEM_NAME_RESERVE, SECTION_NAME_CARD_MANAGEMENT,
                baseOffset + 26, 646);

        // Header offsets are literal numbers, not derived from baseOffset, so changing baseOffset
        // would not move them.
        ItemDataModel item_ManageHeader1 = new ItemDataModel(ITEM_NAME_MANAGE_AREA_HEADER_1,
                SECTION_NAME_CARD_MANAGEMENT, 912, 32);
        // Header 1 sub-items sum to 4 + 4 + 4 + 2 + 1 + 1 + 4 + 4 + 8 = 32 bytes, covering 912 to
        // 943.
        SubItemDataModel subItem_H1_RemainStorage = new SubItemDataModel(SUBITEM_NAME_REMAIN_STORAGE, 912, 4);
        SubItemDataModel subItem_H1_TotalphotoCapacity = new SubItemDataModel(
                SUBITEM_NAME_TOTAL_PHOTO_CAPACITY, 916, 4);
        SubItemDataModel subItem_H1_NumberOfPhoto = new SubItemDataModel(SUBITEM_NAME_NUMBER_OF_PHOTOS, 920, 4);
        SubItemDataModel subItem_H1_Reserved = new SubItemDataModel(SUBITEM_NAME_RESERVE, 924, 2);
        SubItemDataModel subItem_H1_Updateflag = new SubItemDataModel(SUBITEM_NAME_UPDATE_FLAG, 926, 1);
        SubItemDataModel subItem_H1_Listflag = new SubItemDataModel(SUBITEM_NAME_LIST_FLAG, 927, 1);
        SubItemDataModel subItem_H1_capturstartdate = new SubItemDataModel(SUBITEM_NAME_CAPTURE_STARTDATE,
                928, 4);
        SubItemDataModel subItem_H1_captureenddate = new SubItemDataModel(SUBITEM_NAME_CAPTURE_ENDDATE, 932, 4);
        SubItemDataModel subItem_H2_Reserved2 = new SubItemDataModel(SUBITEM_NAME_RESERVE, 936, 8);

        List<SubItemDataModel> list_subitem_header1 = new ArrayList<SubItemDataModel>();
        // Add to list
        list_subitem_header1.add(subItem_H1_RemainStorage);
        list_subitem_header1.add(subItem_H1_TotalphotoCapacity);
        list_subitem_header1.add(subItem_H1_NumberOfPhoto);
        list_subitem_header1.add(subItem_H1_Reserved);
        list_subitem_header1.add(subItem_H1_Updateflag);
        list_subitem_header1.add(subItem_H1_Listflag);
        list_subitem_header1.add(subItem_H1_capturstartdate);
        list_subitem_header1.add(subItem_H1_captureenddate);
        list_subitem_header1.add(subItem_H2_Reserved2);

        item_ManageHeader1.setSubItemDataModels(list_subitem_header1);

        // 944 = 912 + 32. Header 2 ends at 976 (0x3D0), so the eight items exactly fill the
        // 736-byte section.
        ItemDataModel item_ManageHeader2 = new ItemDataModel(ITEM_NAME_MANAGE_AREA_HEADER_2,
                SECTION_NAME_CARD_MANAGEMENT, 944, 32);
        SubItemDataModel subItem_H2_RemainStorage = new SubItemDataModel(SUBITEM_NAME_REMAIN_STORAGE, 944, 4);
        SubItemDataModel subItem_H2_TotalphotoCapacity = new SubItemDataModel(
                SUBITEM_NAME_TOTAL_PHOTO_CAPACITY, 948, 4);
        SubItemDataModel subItem_H2_NumberOfPhoto = new SubItemDataModel(SUBITEM_NAME_NUMBER_OF_PHOTOS, 952, 4);
        SubItemDataModel subItem_H2_Reserved = new SubItemDataModel(SUBITEM_NAME_RESERVE, 956, 2);
        SubItemDataModel subItem_H2_Updateflag = new SubItemDataModel(SUBITEM_NAME_UPDATE_FLAG, 958, 1);
        SubItemDataModel subItem_H2_Listflag = new SubItemDataModel(SUBITEM_NAME_LIST_FLAG, 959, 1);
        SubItemDataModel subItem_H2_capturstartdate = new SubItemDataModel(SUBITEM_NAME_CAPTURE_STARTDATE,
                960, 4);
        SubItemDataModel subItem_H2_captureenddate = new SubItemDataModel(SUBITEM_NAME_CAPTURE_ENDDATE, 964, 4);
        SubItemDataModel subItem_H3_Reserved2 = new SubItemDataModel(SUBITEM_NAME_RESERVE, 968, 8);

        List<SubItemDataModel> list_subitem_header2 = new ArrayList<SubItemDataModel>();
        // Add to list
        list_subitem_header2.add(subItem_H2_RemainStorage);
        list_subitem_header2.add(subItem_H2_TotalphotoCapacity);
        list_subitem_header2.add(subItem_H2_NumberOfPhoto);
        list_subitem_header2.add(subItem_H2_Reserved);
        list_subitem_header2.add(subItem_H2_Updateflag);
        list_subitem_header2.add(subItem_H2_Listflag);
        list_subitem_header2.add(subItem_H2_capturstartdate);
        list_subitem_header2.add(subItem_H2_captureenddate);
        list_subitem_header2.add(subItem_H3_Reserved2);

        item_ManageHeader2.setSubItemDataModels(list_subitem_header2);

        List<ItemDataModel> list_Item_Management = new ArrayList<ItemDataModel>();
        list_Item_Management.add(item_UsageStartDate);
        list_Item_Management.add(item_Reserved1);
        list_Item_Management.add(item_TotalStorage);
        list_Item_Management.add(item_FWVersion);
        list_Item_Management.add(item_MapVersion);
        list_Item_Management.add(item_Reserved2);

        // Headers are appended last, so the item list stays in offset order.
        list_Item_Management.add(item_ManageHeader1);
        list_Item_Management.add(item_ManageHeader2);

        commonManageSectionDataModel.setItemDataModels(list_Item_Management);
        return commonManageSectionDataModel;
    }

    /**
     * Init NDEF Section
     * 
     * @return SectionDataModel
     */
    private SectionDataModel initNDEFSection() {
        // 0. NDEF 240
        int baseOffset = 0;
        SectionDataModel NDEFSectionDataModel = new SectionDataModel(SECTION_NAME_NDEF, baseOffset, 240);
        // 224 reserved bytes plus the 16-byte identification code at 224 make up the 240-byte
        // section.
        ItemDataModel item_reserver = new ItemDataModel(ITEM_NAME_RESERVE, SECTION_NAME_NDEF, baseOffset, 224);
        ItemDataModel IDAndProductCode = new ItemDataModel(ITEM_NAME_CARD_IDENTIFICATION_CODE, SECTION_NAME_NDEF,
                224, 16);
        List<ItemDataModel> list_ItemNDEF = new ArrayList<ItemDataModel>();
        list_ItemNDEF.add(item_reserver);
        list_ItemNDEF.add(IDAndProductCode);
        NDEFSectionDataModel.setItemDataModels(list_ItemNDEF);
        return NDEFSectionDataModel;
    }

    /**
     * Clear all data
     */
    public void clearAllData() {

        // Set all values to null
        if (mSectionDataModelList != null) {
            // Clears only the byte content of items and sub-items. Sections, offsets and lengths
            // stay in place for the next content. Unlike getSectionByName, this does not lock the
            // list.
            for (SectionDataModel sectionDataModel : mSectionDataModelList) {
                if (sectionDataModel.getItemDataModels() != null) {
                    for (ItemDataModel ItemDataModel : sectionDataModel.getItemDataModels()) {
                        ItemDataModel.setByteContent(null);
                        if (ItemDataModel.getSubItemDataModels() != null) {
                            for (SubItemDataModel subItemDataModel : ItemDataModel
                                    .getSubItemDataModels()) {
                                subItemDataModel.setByteContent(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Getter - Section data model
     * 
     * @return
     */
    public List<SectionDataModel> getSectionDataModelList() {
        // Returns the live list, not a copy. Changes to it are seen by every user of the
        // singleton, and the lookups lock this same object.
        return mSectionDataModelList;
    }

    /**
     * Setter - Section data model
     * 
     * @param mSectionDataModelList
     */
    public void setSectionDataModelList(List<SectionDataModel> mSectionDataModelList) {
        // Replaces the list, so later lookups lock the new object and createDataFormatStructure
        // would append to it.
        this.mSectionDataModelList = mSectionDataModelList;
    }

    /**
     * Calculate length of block
     * 
     * @param sectionDataModel
     * @return int
     */
    public static int getLengthOfBlock(SectionDataModel sectionDataModel) {
        int length = 0;

        // Sums item lengths. For file management this gives 366 × 8 + 16 = 2944, the section
        // length. For a finalized section, the single item's length equals the section length. A
        // null item list gives 0.
        List<ItemDataModel> list_ItemList = sectionDataModel.getItemDataModels();

        if (list_ItemList != null) {
            for (ItemDataModel itemDataModel : sectionDataModel.getItemDataModels()) {
                length += itemDataModel.getLength();
            }
        }

        return length;
    }

    /**
     * Calculate length of item
     * 
     * @param itemDataModel
     * @return int
     */
    public static int getLengthOfItem(ItemDataModel itemDataModel) {
        int length = 0;
        // Uses the item's own length when it has no sub-items (null or empty). Otherwise it sums
        // the sub-item lengths, e.g. 32 for a thumbnail management entry or a manage-area header.
        if (itemDataModel.getSubItemDataModels() == null
                || itemDataModel.getSubItemDataModels().isEmpty()) {
            length = itemDataModel.getLength();
        } else {
            for (SubItemDataModel subItemDataModel : itemDataModel.getSubItemDataModels()) {
                length += subItemDataModel.getLength();
            }
        }
        return length;
    }

}
