package jp.co.selletor.android.MemoryCardPreview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;

/**
 * Database helper class for NFC Card Preview application.
 */
public class MainSQLiteHelper extends SQLiteOpenHelper {
    public static final String TAG = MainSQLiteHelper.class.getSimpleName();

    /**
     * Database name of Memory Card Preview.
     */
    private static final String DATABASE_NAME = "nfc_preview.db";

    /**
     * Table for card detail information.
     */
    public static final String TABLE_CARD_DETAIL_INFO = "card_detail_information";

    /**
     * Table for thumbnail data.
     */
    public static final String TABLE_THUMBNAIL_DATA = "thumbnail_data";

    /**
     * Card ID as String type.
     */
    public static final String COLUMN_CARD_ID = "card_id";

    /**
     * Thumbnail ID as integer type.
     */
    public static final String COLUMN_THUMBNAIL_ID = "thumbnail_id";

    /**
     * Card Title as String type.
     */
    public static final String COLUMN_CARD_TITLE = "card_title";

    /**
     * Capture start date as String type.
     */
    public static final String COLUMN_CAPTURE_START_DATE = "capture_start_date";

    /**
     * Capture end date as String type.
     */
    public static final String COLUMN_CAPTURE_END_DATE = "capture_end_date";

    /**
     * Usage start date as String type.
     */
    public static final String COLUMN_USAGE_START_DATE = "usage_start_date";

    /**
     * Amount of remained storage.
     */
    public static final String COLUMN_REMAIN_STORAGE = "remain_storage";

    /**
     * Amount of capacities.
     */
    public static final String COLUMN_TOTAL_STORAGE = "total_storage";

    /**
     * Amount photo size as String type.
     */
    public static final String COLUMN_TOTAL_PHOTO_SIZE = "total_photo_size";

    /**
     * Size of others as String type.
     */
    public static final String COLUMN_TOTAL_OTHER_SIZE = "total_other_size";

    /**
     * Number of photos as String type.
     */
    public static final String COLUMN_NUMBER_OF_PHOTOS = "number_of_photos";

    /**
     * Card timestamp as String type.
     */
    public static final String COLUMN_CARD_TIMESTAMP = "card_timestamp";

    /**
     * Editing Card Title as String type.
     */
    public static final String COLUMN_EDITTING_CARD_TITLE = "editting_card_title";

    /**
     * Latest update date of the card information as String type.
     */
    public static final String COLUMN_LATEST_UPDATE_DATE = "latest_update_date";

    /**
     * Latest update flag keeps track of updating the card status.
     */
    public static final String COLUMN_LATEST_UPDATE_FLAG = "latest_update_flag";

    /**
     * New flag.
     */
    public static final String COLUMN_CARD_NEW_FLAG = "new_flag";

    /**
     * Column holding the thumbnail image bytes as a blob. It has the same name, "thumbnail_data",
     * as TABLE_THUMBNAIL_DATA, which SQLite allows.
     */
    public static final String COLUMN_THUMBNAIL_DATA = "thumbnail_data";

    /**
     * The last update date of this thumbnail as String type.
     */
    public static final String COLUMN_THUMBNAIL_UPDATE_DATE = "thumbnail_update_date";

    /**
     * Path of thumbnail in SD card
     */
    public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";

    /**
     * Position of thumbnail in SD card
     */
    public static final String COLUMN_THUMBNAIL_POSITION = "thumbnail_position";

    /**
     * SQL statement for creating a table of card detail information.
     */
    private static final String SQL_TABLE_CARD_DETAIL_INFO_CREATE =
            "create table if not exists " + TABLE_CARD_DETAIL_INFO + "("
                    + COLUMN_CARD_ID + " text primary key, "
                    + COLUMN_CARD_TITLE + " text, "
                    + COLUMN_CAPTURE_START_DATE + " text, "
                    + COLUMN_CAPTURE_END_DATE + " text, "
                    + COLUMN_USAGE_START_DATE + " text, "
                    + COLUMN_REMAIN_STORAGE + " text, "
                    + COLUMN_TOTAL_STORAGE + " text, "
                    + COLUMN_TOTAL_PHOTO_SIZE + " text, "
                    + COLUMN_TOTAL_OTHER_SIZE + " text, "
                    + COLUMN_NUMBER_OF_PHOTOS + " text, "
                    + COLUMN_CARD_TIMESTAMP + " text, "
                    + COLUMN_EDITTING_CARD_TITLE + " text, "
                    + COLUMN_LATEST_UPDATE_DATE + " text, "
                    + COLUMN_LATEST_UPDATE_FLAG + " integer default 0, "
                    + COLUMN_CARD_NEW_FLAG + " integer default 0"
                    + ");";

    /**
     * SQL statement for creating a table of a thumbnail.
     */
    private static final String SQL_TABLE_THUMBNAIL_DATA_CREATE =
            "create table if not exists " + TABLE_THUMBNAIL_DATA + "("
                    + COLUMN_THUMBNAIL_ID + " integer primary key autoincrement, "
                    + COLUMN_CARD_ID + " text, "
                    + COLUMN_THUMBNAIL_DATA + " blob, "
                    + COLUMN_THUMBNAIL_UPDATE_DATE + " text, "
                    + COLUMN_THUMBNAIL_PATH + " text, "
                    + COLUMN_THUMBNAIL_POSITION + " integer"
                    + ");";



    /**
     * Interface for patch SQL on database version changed.
     */
    interface Patch {
        /**
         * Turns the previous version's schema and data into this version's. It must also be
         * harmless on a freshly created database, because onCreate applies every patch.
         */
        void apply(SQLiteDatabase db);
        /**
         * Not called anywhere in this class.
         */
        void revert(SQLiteDatabase db);
    }

    /**
     * Patch data for SQL upgrade.
     */
    private static final Patch[] PATCHES = new Patch[] {
            // Version 1
            null,
            // Version 2
            null,
            // Version 3
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    String alterSQL = String.format("ALTER TABLE %s ADD COLUMN %s integer default 0",
                            TABLE_CARD_DETAIL_INFO, COLUMN_CARD_NEW_FLAG);
                    try {
                        // On a fresh install the create statement already includes new_flag, so
                        // this ALTER throws a duplicate-column error. Catching it lets onCreate
                        // run every patch unconditionally.
                        db.execSQL(alterSQL);
                    } catch (SQLException e) {
                        LogManager.e(TAG, "" + e.getMessage());
                    }
                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            },
            // Version 4
            new Patch() {
                @Override
                public void apply(SQLiteDatabase db) {
                    Cursor cursor = null;
                    try {
                        cursor = db.query(TABLE_CARD_DETAIL_INFO, new String[]{COLUMN_CARD_ID}, null, null, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String cardId = cursor.getString(0);
                                // Only IDs without an underscore are rewritten, to the value from
                                // CommonUtils.createNewCardId. IDs that already contain one are
                                // left unchanged.
                                if (cardId != null && !cardId.contains(CommonUtils.UNDERSCORE)) {
                                    ContentValues values = new ContentValues();
                                    values.put(COLUMN_CARD_ID, CommonUtils.createNewCardId(cardId));
                                    // Both tables are updated in one transaction per card, so a
                                    // card's row and its thumbnails get the new ID together. If
                                    // either update throws, setTransactionSuccessful is skipped
                                    // and neither change is committed.
                                    db.beginTransaction();
                                    try {
                                        db.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?", new String[]{cardId});
                                        db.update(TABLE_THUMBNAIL_DATA, values, COLUMN_CARD_ID + " = ?", new String[]{cardId});
                                        db.setTransactionSuccessful();
                                    } catch (Exception e) {
                                        // A failure for one card is logged, and the loop moves on
                                        // to the next card.
                                        LogManager.e(TAG, e);
                                    } finally {
                                        db.endTransaction();
                                    }
                                }
                                cursor.moveToNext();
                            }
                        }
                    } catch (SQLException e) {
                        LogManager.e(TAG, "" + e.getMessage());
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            }
    };

    public MainSQLiteHelper(Context context) {
        // The database version is the number of patches, currently 4. Appending a patch raises the
        // version and makes onUpgrade apply it.
        super(context, DATABASE_NAME, null, PATCHES.length);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_TABLE_CARD_DETAIL_INFO_CREATE);
        database.execSQL(SQL_TABLE_THUMBNAIL_DATA_CREATE);

        // The tables are created in their latest shape first, and then every patch runs as well.
        // On that shape, the version 3 ALTER fails and is caught, and the version 4 loop finds no
        // rows.
        for (int idx = 0; idx < PATCHES.length; ++idx) {
            if (PATCHES[idx] != null) {
                PATCHES[idx].apply(database);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,int oldVersion, int newVersion) {
        // PATCHES[i] upgrades to version i + 1, so this loop applies indices oldVersion to
        // newVersion - 1. For example, upgrading from 2 to 4 runs the version 3 and version 4
        // patches. A null entry means that version needed no change.
        for (int idx = oldVersion; idx < newVersion; ++idx) {
            if (PATCHES[idx] != null) {
                PATCHES[idx].apply(database);
            }
        }
    }
}
