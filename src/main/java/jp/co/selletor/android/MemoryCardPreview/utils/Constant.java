package jp.co.selletor.android.MemoryCardPreview.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The type Constant.
 *
 */
public final class Constant {

    /**
     * Default constructor for Utility Constant class
     */
    private Constant() {

    }

    /* *************************************************************
     * Constant For APP
     *
     * ************************************************************/
    /**
     * For fully testing, it is NOT production mode.
     */
    public static final boolean ENABLE_PRODUCTION_MODE = false;

    /**
     * This flag indicates that OSD is available when using mock app
     */
    public static final boolean TEST_ENABLE_OSD_PREVIEW_DELAY_COUNT = true;

    /**
     * This flag indicates that OSD is available when using mock app
     */
    public static final boolean TEST_ENABLE_OSD_NATIVE_DELAY_COUNT = true;

    /**
     * Divider for memory factor (max memory size = max memory /divider)
     */
    public static final long FACTOR_STORAGE = 512L;

    /**
     * The constant CUSTOM_STORAGE_PERMISSION_REQUEST_CODE.
     */
    public static final int CUSTOM_STORAGE_PERMISSION_REQUEST_CODE = 1000;

    /**
     * The constant CUSTOM_CAMERA_PERMISSION_REQUEST_CODE.
     */
    public static final int CUSTOM_CAMERA_PERMISSION_REQUEST_CODE = 201;

    /**
     * The constant TIME_OUT. 60 seconds timeout after detect captured image
     */
    public static final long TIME_OUT = 60000L;

    /**
     * Whether auto anti banding is enabled.
     */
    public static final boolean ENABLE_AUTO_ANTI_BANDING = true;

    /**
     * Whether video stabilization is used when supported.
     */
    public static final boolean ENABLE_VIDEO_STABILIZATION_SUPPORTED = false;

    /**
     * Whether auto white balance is used by default.
     */
    public static final boolean ENABLE_AUTO_WHITE_BALANCE = true;

   /**
     * Default output log file name
     */
    public static final String DEFAULT_OUTPUT_LOG_FILE_NAME = "nfc_preview.log";

   /**
     * Max log file size (byte)
     */
    public static final int MAX_LOG_FILE_SIZE = 3 * 1024 * 1024;

    /**
     * The list of language codes that are supported.
     *
     */
    public static final List<String> SUPPORT_LANGUAGE_CODES = Collections.unmodifiableList(
            Arrays.asList("en", "ja"));

    /**
     * The maximum number of SD cards.
     */
    public static final int MAX_SDCARD_NUMBER = 20;

    /* *************************************************************
     * Constant For Camera
     *
     * ************************************************************/
    /**
     * The constant PREVIEW_DELAY_FRAME_COUNT:
     * used to delay preview by <PREVIEW_DELAY_FRAME_COUNT> frames
     */
    public static final int PREVIEW_DELAY_FRAME_COUNT = 2;

    /**
     * The constant EPSILON.
     */
    public static final float EPSILON = 0.000001f;

    /**
     * The constant CARD_ICON_SIZE_RATIO :
     * scales the sd card icon size to cover the sd icon when moving.
     */
    public static final float CARD_ICON_SIZE_RATIO = 1.36F;

    /**
     * The factor to scale thumbnail small size to medium size
     */
    public static final float THUMBNAIL_SCALE_FROM_SMALL_TO_LARGE = 1.7F;

    /**
     * The factor to expand thumbnail size
     */
    public static final float EXPAND_THUMBNAIL_SIZE_FACTOR = 1.5F;

    /**
     * The constant ENABLE_CAMERA_TRACKING_MODE: false if user want to disable tracking card marker
     */
    public static final boolean ENABLE_CAMERA_TRACKING_MODE = true;

    /**
     * The constant DELAY_SHOW_HIDE_MASK_VIEW: 200 ms
     */
    public static final long DELAY_SHOW_HIDE_MASK_VIEW = 200L;

    /**
     * Declared apart from DELAY_SHOW_HIDE_MASK_VIEW even though both are 200, so either delay can
     * be changed without affecting the other.
     */
    public static final long DELAY_SET_FINDER_BITMAP = 200L;

    /* *************************************************************
     * Constant For FeliCa services
     *
     * ************************************************************/
    /**
     * The constant TOSHIBA_IDM1.
     */
    public static final String TOSHIBA_IDM1 = "0127";

    /** The constant TOSHIBA_IDM2. */
    public static final String TOSHIBA_IDM2 = "012E";

    /**
     * The constant FELICA_LITE_IC_CODE
     */
    public static final byte[] FELICA_LITE_IC_CODE = {0x00, (byte) 0xF0};

    /**
     * The constant FELICA_LITE_S_IC_CODE
     */
    public static final byte[] FELICA_LITE_S_IC_CODE = {0x00, (byte) 0xF1};

    /**
     * The number block FeliCa-Lite-S AES
     */
    public static final int FELICA_LITE_NUMBER_BLOCK = 14;

    /**
     * The number block referring to data Card ID
     */
    public static final int FELICA_BLOCK_CARD_ID = 0;

    /**
     * The number block referring to data Card title
     */
    public static final int FELICA_BLOCK_CARD_TITLE = 1;

    /**
     * The number block referring to data Size of thumbnail
     */
    public static final int FELICA_BLOCK_SIZE_THUMBNAIL = 2;
    /**
     * The number block referring to data Thumbnail
     */
    public static final int FELICA_BLOCK_THUMBNAIL = 3;

    /**
     * The number fields to store all information in Application.
     * The information will be:
     * - CardId
     * - Card Title
     * - JPEG sizes
     * - JPEG thumbnails
     */
    public static final int FELICA_NUMBER_ITEMS_MODEL = 4;

    /**
     * Const key writing to block of card
     */
    public static final String FELICA_CARD_ID = "Card ID";

    /**
     * Const key writing to block of card
     */
    public static final String FELICA_CARD_TITLE = "Card Title";

    /**
     * Const key writing to block of card
     */
    public static final String FELICA_CARD_SIZE_THUMBNAIL = "Size Thumbnail";

    /**
     * Const key writing to block of card
     */
    public static final String FELICA_CARD_THUMBNAIL = "Thumbnail Data";

    /**
     * The maximum thumbnail number
     */
    public static final int MAX_THUMBNAIL_NUMBER = 16;

    /**
     * The write length block for FeliCa memory card in 1 writting command
     */
    public static final int MAX_WRITE_BLOCK = 1;

    /**
     * The read length block for FeliCa memory card in 1 reading command
     */
    public static final int MAX_READ_BLOCK = 4;

    /**
     * The constant WRITE_TITLE_FAILED.
     */
    public static final byte WRITE_TITLE_FAILED = (byte) 0xFF;

    /**
     * The maximum text length for card title
     */
    public static final int MAX_CARD_TITLE_LENGTH = 80;

    /* *************************************************************
     * Constant For Read Card Record Contents
     *
     * ************************************************************/
    /**
     * The key value of card info when parsing bundle argument
     */
    public static final String KEY_ARG_CARD_INFO = "key_card_info";

    /**
     * The extra key of the binary file path
     */
    public static final String EXTRA_BINARY_FILE_PATH = "extra_binary_file_path";

    /**
     * The extra key of the card id
     */
    public static final String EXTRA_CARD_ID = "extra_card_id";

    /* *************************************************************
     *
     * Constant For XML
     *
     * ************************************************************/
    /**
     * The constant ATTR_LENGTH.
     */
    public static final String ATTR_LENGTH = "length";

    /**
     * The constant ATTR_OFFSET.
     */
    public static final String ATTR_OFFSET = "offset";

    /**
     * The constant ATTR_NAME.
     */
    public static final String ATTR_NAME = "name";

    /**
     * The constant ATTR_STARTNUMBER.
     */
    public static final String ATTR_STARTNUMBER = "startnumber";

    /**
     * The constant ATTR_CONTENT.
     */
    public static final String ATTR_CONTENT = "content";

    /**
     * The constant ATTR_FOLDER.
     */
    public static final String ATTR_FOLDER = "folder";

    /**
     * The constant ATTR_SHOULD_ALIGN_SIZE.
     */
    public static final String ATTR_SHOULD_ALIGN_SIZE = "should_align_size";

    /**
     * The constant ATTR_REPEAT.
     */
    public static final String ATTR_REPEAT = "repeat";

    /**
     * The constant TAG_ITEM.
     */
    public static final String TAG_ITEM = "item";

    /**
     * The constant TAG_DATA.
     */
    public static final String TAG_DATA = "data";

    /**
     * The constant TAG_BLOCK.
     */
    public static final String TAG_BLOCK = "block";

    /**
     * The constant TAG_SUBITEM.
     */
    public static final String TAG_SUBITEM = "subitem";

    /**
     * The length of data block
     */
    public static final int BLOCK_SIZE = 16;

    /* ************************************************************************
     *
     * Constant for CardContentsActivity
     *
     * ***********************************************************************/
    /**
     * The interval between frame.
     */
    public static final int FRAMES_PER_SECOND = 30;

    /**
     *  The delay count to wait for card data is ready for read.
     */
    public static final int NATIVE_DELAY_COUNT = 16;

    /**
     * The thumbnail date format
     */
    public static final String THUMBNAIL_DATE_FORMAT = "d MMM yyyy";

    /**
     * The delay time when user touch thumbnail
     */
    public static final int FINDER_DELAY_MILLIS = 1000 * 3;

    /**
     * This constant is (a part) the name of file thumbnail, it corresponds to file <name_1.png>
     * We will list all files with the same name in order to display the thumbnail list
     */
    public static final String IMAGE_FILE_NAME_TEMPLATE = "%1$d.png";

    /**
     * This is a path to asset dir
     */
    public static final String ASSET_IMAGE_PATH_TEMPLATE = "images/%1$d.png";

    /* ************************************************************************
     * Binary constant
     ************************************************************************/

    /**
     * Is it using an asset image for mock up?
     * If it is True, the application used an list of static images
     * If it is False, the application read photo data and list of images from SD card
     */
    public static final boolean IS_USING_ASSET_IMAGES = false;

    /**
     * Marker star image in asset folder images/star.png
     */
    public static final String ASSET_STAR_IMAGE_PATH = "images/star.png";

    /**
     * Binary data file to write the card information
     */
    public static final String CARD_ID_BINARY_FILE = "bin_test_9999";

    /**
     * Click event for menu and filter.
     */
    public static final int FRAGMENT_NONE = 0;

    /**
     * The index of main fragment displaying list of card and filter button.
     */
    public static final int FRAGMENT_SEARCH_CARD = 1;

    /**
     * The index of main fragment displaying list of search thumbnail.
     */
    public static final int FRAGMENT_SEARCH_THUMBNAIL = 2;

    /**
     * The index of main fragment displaying card information and thumbnail.
     */
    public static final int FRAGMENT_CARD_DETAIL_INFO = 3;

    /**
     * The index of main fragment displaying list of thumbnail.
     */
    public static final int FRAGMENT_THUMBNAIL_DISPLAY = 4;

    /**
     * The index of main fragment displaying list of card.
     */
    public static final int FRAGMENT_CARD_LIST = 5;

    /**
     * The index of main fragment displaying menu option.
     */
    public static final int FRAGMENT_MENU = 6;

    /**
     * The index of main fragment displaying thumbnail when capturing picture.
     */
    public static final int FRAGMENT_SDCARD_PREVIEW = 7;

    /**
     * Marker type to inform which type of marker is detected.
     */
    public enum MarkerType {
        /**
         * This type indicates no marker found
         */
        NONE,
        /**
         * This type indicates that unknown marker must be added
         * when the app is in debugging mode
         */
        UNKNOWN_MARKER,
        /**
         * This type indicates marker with thumbnail following Application specification
         */
        MARKER_WITH_THUMBNAILS,
        /**
         * This type indicates marker WITHOUT thumbnail
         */
        MARKER_WITH_NO_THUMBNAIL

    }

    /**
     * Test Mode.
     */
    public enum TestMode {
        /**
         * The Test mode automation.
         */
        AUTOMATION,
        /**
         * The Test mode with FelicaLite memory card.
         */
        FELICALITE
    }

    /**
     * Thumbnail type.
     */
    public enum InformationType {
        /**
         * Card info type.
         */
        CARD_INFO,
        /**
         * Thumbnail type.
         */
        THUMBNAIL,
        /**
         * Checksum type.
         */
        CHECKSUM
    }

    /**
     * The enum Thumbnail type.
     */
    public enum ThumbnailType {
        /**
         * Load thumbnail data from database
         */
        FROM_DATABASE,
        /**
         * Load thumbnail data from tag
         */
        FROM_TAG
    }

    /**
     * The enum Thumbnail orientation.
     */
    public enum ThumbnailOrientation {
        /** The Normal orientation. */
        NORMAL,
        /** The Left right reversing orientation. */
        RIGHT_LEFT_REVERSING,
        /** The Rotation 180 orientation. */
        ROTATION_180,
        /** The Rotation 180 right left reversing orientation. */
        ROTATION_180_RIGHT_LEFT_REVERSING,
        /** The Rotation 90 upper lower reversing orientation. */
        ROTATION_90_UPPER_LOWER_REVERSING,
        /** The Rotation 90 orientation. */
        ROTATION_90,
        /** The Rotation 270 right left reversing orientation. */
        ROTATION_270_RIGHT_LEFT_REVERSING,
        /** The Rotation 270 orientation. */
        ROTATION_270
    }

    /* ************************************************************************
     * Constant for new binary layout
     ************************************************************************/
    /**
     * String contants const for each section (or item).
     * that display information card.
     */
    public static final String SECTION_NAME_CARD_MANAGEMENT = "Management";

    /**
     * The const indicate name of section thumbnail checksum information
     */
    public static final String SECTION_NAME_CHECKSUM_INFO = "Thumbnail checksum information";

    /**
     * The const indicate name of section file management 1
     */
    public static final String SECTION_NAME_FILE_MANAGEMENT_1 = "File management 1";

    /**
     * The const indicate name of section file management 2
     */
    public static final String SECTION_NAME_FILE_MANAGEMENT_2 = "File management 2";

    /**
     * The const indicate name of section area dedicate application.
     */
    public static final String SECTION_NAME_APP_DEDICATED_AREA = "App Dedicated Area";

    /**
     * The const indicate name of section card title update flag.
     */
    public static final String SECTION_NAME_CARD_TITLE_UPDATE_FLAG = "Card title update flag";

    /**
     * The const indicate name of section card title.
     */
    public static final String SECTION_NAME_CARD_TITLE = "Card title";

    /**
     * The const indicate name of section access restriction.
     */
    public static final String SECTION_NAME_ACCESS_RESTRICTION = "Access restriction";

    /**
     * The const indicate name of section system.
     */
    public static final String SECTION_NAME_SYSTEM = "System";

    /**
     * The const indicate name of section NDEF.
     */
    public static final String SECTION_NAME_NDEF = "NDEF";

    /**
     * The const indicate name of section not used yet.
     */
    public static final String SECTION_NAME_NOT_USED_YET = "Not used yet";

    /**
     * The const indicate name of section thumbnail management.
     */
    public static final String SECTION_NAME_THUMBNAIL_MANAGEMENT = "Thumbnail Management";

    /**
     * The const indicate name of section thumbnail data.
     */
    public static final String SECTION_NAME_THUMBNAIL_DATA = "Thumbnail Data";

    /**
     * The const indicate name of subItem all zero.
     */
    public static final String SUBITEM_NAME_ALLZERO = "all zero";

    /**
     * The const indicate name of subItem card capture start date.
     */
    public static final String SUBITEM_NAME_CAPTURE_STARTDATE = "capture start date";

    /**
     * The const indicate name of subItem card capture end date.
     */
    public static final String SUBITEM_NAME_CAPTURE_ENDDATE = "capture end date";

    /**
     * The const indicate name of subItem for item checksum.
     */
    public static final String SUBITEM_NAME_CHECKSUM = "check_sum";

    /**
     * The const indicate name of subItem for date.
     */
    public static final String SUBITEM_NAME_DATE = "subitem date";

    /**
     * The const indicate name of subItem for capture file number.
     */
    public static final String SUBITEM_NAME_FILE_NUMBER = "subitem file number";

    /**
     * The const indicate name of subItem for item number of photo.
     */
    public static final String SUBITEM_NAME_NUMBER_OF_PHOTOS = "number of photos";

    /**
     * The const indicate name of subItem for reserve.
     */
    public static final String SUBITEM_NAME_RESERVE = "Reserve";

    /**
     * The const indicate name of subItem for space.
     */
    public static final String SUBITEM_NAME_SPACE = "subitem Space";

    /**
     * The const indicate name of subItem for update flag.
     */
    public static final String SUBITEM_NAME_UPDATE_FLAG = "Update flag";

    /**
     * The const indicate name of subItem for update date.
     */
    public static final String SUBITEM_NAME_UPDATE_DATE = "Update date";

    /**
     * The const indicate name of subItem for remain storage.
     */
    public static final String SUBITEM_NAME_REMAIN_STORAGE = "Remain storage";

    /**
     * The const indicate name of subItem for photo orientation.
     */
    public static final String SUBITEM_NAME_PHOTO_ORIENTATION = "Photo direction";

    /**
     * The const indicate name of subItem for total photo capacity.
     */
    public static final String SUBITEM_NAME_TOTAL_PHOTO_CAPACITY
            = "Total photo capacity";

    /**
     * The const indicate name of subItem for thumbnail size.
     */
    public static final String SUBITEM_NAME_THUMBNAIL_SIZE = "Thumbnail size";

    /**
     * The const indicate name of subItem for thumbnail path.
     */
    public static final String SUBITEM_NAME_THUMBNAIL_PATH = "Full path thumbnail";

    /**
     * The const indicate name of subItem for list flag.
     */
    public static final String SUBITEM_NAME_LIST_FLAG = "List flag";

    /**
     * The const indicate name of item checksum information.
     */
    public static final String ITEM_NAME_THUMBNAIL_CHECKSUM_INFO = "Thumbnail checksum information";

    /**
     * The const indicate name of item Card identification code.
     */
    public static final String ITEM_NAME_CARD_IDENTIFICATION_CODE = "Card identification code";

    /**
     * The const indicate name of item Card fw version.
     */
    public static final String ITEM_NAME_FW_VERSION = "FW version";

    /**
     * The const indicate name of item remained storage.
     */
    public static final String ITEM_NAME_REMAIN_STORAGE = "Remained storage";

    /**
     * The const indicate name of item Card total storage.
     */
    public static final String ITEM_NAME_TOTAL_STORAGE = "Total storage";

    /**
     * The const indicate name of item access restriction.
     */
    public static final String ITEM_NAME_ACCESS_RESTRICTION = "Access restriction";

    /**
     * The const indicate name of item Card usage start date.
     */
    public static final String ITEM_NAME_USAGE_STARTDATE = "Usage startdate";

    /**
     * The const indicate name of item management area header 1.
     */
    public static final String ITEM_NAME_MANAGE_AREA_HEADER_1 = "Management area header 1";

    /**
     * The const indicate name of item management area header 2.
     */
    public static final String ITEM_NAME_MANAGE_AREA_HEADER_2 = "Management area header 2";

    /**
     * The const indicate name of item number of photos.
     */
    public static final String ITEM_NAME_NUMBER_OF_IMAGES = "Number of images";

    /**
     * The const indicate name of item total image capacity.
     */
    public static final String ITEM_NAME_TOTAL_IMAGE_CAPACITY = "Total image capacity";

    /**
     * The const indicate name of item total other capacity.
     */
    public static final String ITEM_NAME_TOTAL_OTHER_CAPACITY = "Total other capacity";

    /**
     * The const indicate name of item capture start date.
     */
    public static final String ITEM_NAME_CAPTURE_STARTDATE = "Capture startDate";

    /**
     * The const indicate name of item capture end date.
     */
    public static final String ITEM_NAME_CAPTURE_ENDDATE = "Capture endDate";

    /**
     * The const indicate name of item Map version.
     */
    public static final String ITEM_NAME_MAP_VERSION = "MAP version";

    /**
     * The const indicate name of item card title update flag.
     */
    public static final String ITEM_NAME_CARD_TITLE_UPDATE_FLAG = "Card title update flag";

    /**
     * The const indicate name of item not used yet.
     */
    public static final String ITEM_NAME_NOT_USED_YET = "Not used yet";

    /**
     * The const indicate name of item reserve.
     */
    public static final String ITEM_NAME_RESERVE = "Reserve";

    /**
     * The const indicate name of item create card title.
     */
    public static final String ITEM_NAME_CARD_TITLE = "Card title";

    /**
     * The const indicate name of item file management.
     */
    public static final String ITEM_NAME_FILE_MANAGEMENT = "Item file management";

    /**
     * The const indicate name of item system.
     */
    public static final String ITEM_NAME_SYSTEM = "System";

    /**
     * The const indicate name of item thumbnail management.
     */
    public static final String ITEM_NAME_THUMBNAIL_MANAGEMENT = "Thumbnail Management";

    /**
     * The const indicate name of item thumbnail data.
     */
    public static final String ITEM_NAME_THUMBNAIL_DATA = "Thumbnail Data";

    /**
     * The minimum data of other storage
     */
    public static final int MINIMUM_OTHER_STORAGE_DATA_SIZE = 500_000;

    /**
     * The minimum used degree of random color from using the mock app: default is 3 .
     * There are 3 main colors : RED, GREEN and BLUE
     * So the minimum used degree = 3, 2, 1 ... means
     * the created color will use 3 , 2, 1 ... colors to mixed
     */
    public static final int MINIMUM_USED_DEGREE = 3;
}
