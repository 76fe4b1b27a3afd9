/*
 * Stores and reads per-card detail rows in one SQLite table, keyed by card ID, through a helper
 * that owns the database. Callers build the DAO, call open() to get the writable database, use the
 * select, insert and update methods, and call close() when done. Every data method takes this
 * object's monitor, either through a synchronized signature or a synchronized block on this, so
 * the calls run one at a time and can nest, as insertCardInfo does when it chains an existence
 * check, a count, an eviction and an insert. The select methods log any exception and return a
 * default value. Each write runs in a transaction that is marked successful only if no
 * SQLException is thrown first.
 */
package jp.co.selletor.android.MemoryCardPreview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CAPTURE_END_DATE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CAPTURE_START_DATE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CARD_ID;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CARD_NEW_FLAG;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CARD_TIMESTAMP;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CARD_TITLE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_EDITTING_CARD_TITLE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_LATEST_UPDATE_DATE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_LATEST_UPDATE_FLAG;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_NUMBER_OF_PHOTOS;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_REMAIN_STORAGE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_TOTAL_OTHER_SIZE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_TOTAL_PHOTO_SIZE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_TOTAL_STORAGE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_USAGE_START_DATE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.TABLE_CARD_DETAIL_INFO;

/**
 * This DAO provides all the operations to access the card detail information
 * table.
 * 
 */
public class CardDetailInfoDao {
    /**
     * Log tag passed to LogManager.e by the catch blocks that log.
     */
    public static final String TAG = "CardDetailInfoDao";

    /** The columns read into a card detail info model, in cursor index order. */
    private static final String[] ALL_COLUMNS = new String[] { COLUMN_CARD_ID,
            COLUMN_CARD_TITLE, COLUMN_CAPTURE_START_DATE,
            COLUMN_CAPTURE_END_DATE, COLUMN_USAGE_START_DATE,
            COLUMN_REMAIN_STORAGE, COLUMN_TOTAL_STORAGE,
            COLUMN_TOTAL_PHOTO_SIZE, COLUMN_TOTAL_OTHER_SIZE,
            COLUMN_NUMBER_OF_PHOTOS, COLUMN_CARD_TIMESTAMP,
            COLUMN_EDITTING_CARD_TITLE, COLUMN_CARD_NEW_FLAG };

    /**
     * Builds and closes the database connection; close() goes through it.
     */
    private MainSQLiteHelper mDbHelper;

    /**
     * Writable handle set by open(); every query, insert, update and transaction uses it, so
     * open() must run before any other method, isOpen included.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Only builds the helper; no database is opened until open() is called.
     */
    public CardDetailInfoDao(Context context) {
        mDbHelper = new MainSQLiteHelper(context);
    }

    /**
     * getWritableDatabase may create or upgrade the database file, and throws if the database
     * cannot be opened for writing.
     */
    public synchronized void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * The helper closes the database it opened; mDatabase keeps its reference, so isOpen() reports
     * false afterwards.
     */
    public synchronized void close() {
        mDbHelper.close();
    }

    /**
     * Get information is table open or close.
     * 
     * @return true if opened.
     */
    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    /**
     * Check whether card information exists for a card ID.
     * 
     * @param cardId
     * @return true if card information existed.
     */
    public boolean isCardInfoExisted(String cardId) {
        // Counts matching rows rather than reading them, so one row or several rows with the same
        // ID both give true; a failed query counts as 0 and gives false.
        int count = selectCardInfoCountById(cardId);
        return count > 0;
    }

    /**
     * Select card information by card ID.
     * 
     * @param cardId
     * @return CardDetailInfoModel, or null if not found
     */
    public CardDetailInfoModel selectCardInfoById(String cardId) {
        // Stays null when no row matches or when the query throws.
        CardDetailInfoModel cardDetailInfoModel = null;
        synchronized (CardDetailInfoDao.this) {
            Cursor cursor = null;
            try {
                // The ID is bound as a parameter; String.valueOf turns a null ID into the text
                // "null", so a null ID matches only a row stored with that text.
                cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO, ALL_COLUMNS, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) }, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    // If several rows share the ID, only the first row the cursor returns is
                    // mapped.
                    cursor.moveToFirst();
                    cardDetailInfoModel = cursorToCardInfo(cursor);
                }

            } catch (Exception e) {
                LogManager.e(TAG, e);
            } finally {
                // The cursor is closed on every path, including after an exception, so it is never
                // left open.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return cardDetailInfoModel;
        }
    }

    /**
     * Select title of photos edited by user.
     * 
     * @param cardId
     * @return editing title, or null if not set
     */
    public String selectEditingTitleByCardId(String cardId) {
        String editingTitle = null;
        // Synchronising on this object takes the same monitor as the synchronized methods, so this
        // read cannot interleave with them.
        synchronized (CardDetailInfoDao.this) {
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO,
                        new String[] { COLUMN_EDITTING_CARD_TITLE }, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) }, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A NULL column leaves the result as null instead of being read through
                    // getString.
                    if (!cursor.isNull(0)) {
                        editingTitle = cursor.getString(0);
                    }
                }

            } catch (Exception e) {
                LogManager.e(TAG, e);
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return editingTitle;
        }
    }

    /**
     * Select latest update flag by card ID.
     * 
     * @param cardId
     * @return latest update flag, 0 if not found
     */
    public synchronized int selectLatestUpdateFlagByCardId(String cardId) {
        // 0 is returned both when no row matches and when the stored flag is 0, so a caller cannot
        // tell the two apart.
        int flag = 0;
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO,
                    new String[] { COLUMN_LATEST_UPDATE_FLAG }, COLUMN_CARD_ID + " = ?",
                    new String[] { String.valueOf(cardId) }, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                flag = cursor.getInt(0);
            }

        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Get latest update date by card ID.
     * 
     * @param cardId
     * @return latestUpdateDate
     */
    public String selectLatestUpdateDate(String cardId) {
        synchronized (CardDetailInfoDao.this) {
            // Returns the stored text as is, or null when the row is missing, the column is NULL,
            // or the query fails.
            String latestUpdateDate = null;
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO,
                        new String[] { COLUMN_LATEST_UPDATE_DATE }, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) }, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isNull(0)) {
                        latestUpdateDate = cursor.getString(0);
                    }
                }

            } catch (Exception e) {
                LogManager.e(TAG, e);
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return latestUpdateDate;
        }
    }

    /**
     * Select number of card information by card ID.
     * 
     * @param cardId
     * @return card information count
     */
    public synchronized int selectCardInfoCountById(String cardId) {
        // Fetches every column of the matching rows only to take getCount(); stays 0 on failure.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO, ALL_COLUMNS, COLUMN_CARD_ID + " = ?",
                    new String[] { String.valueOf(cardId) }, null, null, null);

            if (null != cursor) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Select number of card information.
     * 
     * @return card information count
     */
    public synchronized int selectAllCardInfoCount() {
        // Counts every row in the table; insertCardInfo compares this count with
        // Constant.MAX_SDCARD_NUMBER to decide whether to evict a row first.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO, ALL_COLUMNS, null, null, null, null, null);

            if (null != cursor) {
                count = cursor.getCount();
            }

        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Select all card infos.
     * 
     * @return List<CardDetailInfoModel>
     */
    public synchronized List<CardDetailInfoModel> selectAllCardInfos() {
        // The list is empty, never null, when the table is empty or the query fails; rows mapped
        // before an exception stay in it.
        List<CardDetailInfoModel> cardDetailInfos = new ArrayList<CardDetailInfoModel>();
        Cursor cursor = null;
        try {
            // order by timestamp desc
            cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO, ALL_COLUMNS, null, null, null, null,
                    COLUMN_CARD_TIMESTAMP + " DESC");
            if (null != cursor && cursor.getCount() > 0) {
                // Walks from the first row until past the last, mapping each row through
                // cursorToCardInfo, so the list follows the newest-timestamp-first order of the
                // query.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CardDetailInfoModel cardInfo = cursorToCardInfo(cursor);
                    cardDetailInfos.add(cardInfo);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardDetailInfos;
    }

    /**
     * Select all card titles.
     * 
     * @return List of card titles
     */
    public synchronized List<String> selectAllCardTitles() {
        List<String> cardDetailTitles = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String[] titleColumns = new String[] { COLUMN_CARD_TITLE };
            // Reads only the title column, with no ORDER BY, so the titles come in whatever order
            // SQLite returns them.
            cursor = mDatabase.query(TABLE_CARD_DETAIL_INFO, titleColumns, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String cardTitle = cursor.getString(0);
                    cardDetailTitles.add(cardTitle);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cardDetailTitles;
    }

    /**
     * Delete card information by card id.
     * 
     * @param cardId
     */
    public void deleteCardInfoByCardId(String cardId) {
        // Deleting an ID with no row is not an error: zero rows are affected and the transaction
        // still commits.
        synchronized (CardDetailInfoDao.this) {
            try {
                mDatabase.beginTransaction();
                mDatabase
                        .delete(TABLE_CARD_DETAIL_INFO,
                                COLUMN_CARD_ID + " = ?",
                                new String[] { String.valueOf(cardId) });

                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // failure is ignored; the transaction is rolled back
            } finally {
                // endTransaction rolls back when setTransactionSuccessful was not reached; it is
                // skipped if the database is no longer open.
                if (null != mDatabase && mDatabase.isOpen()) {
                    mDatabase.endTransaction();
                }
            }
        }
    }


    /**
     * Insert a card information.
     * 
     * @param cardInfoModel
     */
    public synchronized void insertCardInfo(CardDetailInfoModel cardInfoModel) {
        // check if card info is existed in db
        boolean isExisted = isCardInfoExisted(cardInfoModel.getCardId());
        // An ID that already has a row is updated in place rather than inserted, and the table
        // size check is skipped.
        if (isExisted) {
            updateCardInfo(cardInfoModel);
        } else {
            // check if db is full when inserting
            int count = selectAllCardInfoCount();
            // When the table already holds the limit, one row is removed before inserting; with a
            // limit of 10 and 10 rows, the oldest is deleted and the new card brings the count
            // back to 10. The delete and the insert each commit in their own transaction.
            if (count >= Constant.MAX_SDCARD_NUMBER) {
                // The table holds at least one row here whenever the limit is positive, which
                // getOldestCardInfo needs for its get(0).
                CardDetailInfoModel oldestCard = getOldestCardInfo();
                deleteCardInfoByCardId(oldestCard.getCardId());
                insertCardInfoNoCheck(cardInfoModel);
            } else {
                insertCardInfoNoCheck(cardInfoModel);
            }
        }

    }

    /**
     * compare timestamp field to get oldest card
     * 
     * @return CardDetailInfoModel
     */
    public CardDetailInfoModel getOldestCardInfo() {
        // Loads every row, newest timestamp first, and starts with the first as the candidate;
        // get(0) throws IndexOutOfBoundsException on an empty table.
        synchronized (CardDetailInfoDao.this) {
            List<CardDetailInfoModel> cardDetailInfoModels = selectAllCardInfos();
            CardDetailInfoModel oldestCard = cardDetailInfoModels.get(0);
            // Linear scan that keeps the row with the smallest numeric timestamp; only a strictly
            // smaller value replaces the candidate, so on ties the earlier row wins. Timestamps
            // "300", "200", "100" leave the row with "100".
            for (CardDetailInfoModel cardInfo : cardDetailInfoModels) {
                long cardTimestamp = 0L;
                long oldestCardTimestamp = 0L;

                // unparsable timestamps count as 0
                try {
                    // A null, empty or unparsable timestamp counts as 0, so such a row is picked
                    // over any row with a positive timestamp.
                    if (!TextUtils.isEmpty(cardInfo.getTimestamp())) {
                        cardTimestamp = Long.parseLong(cardInfo.getTimestamp());
                    }
                } catch (NumberFormatException e) {
                    cardTimestamp = 0L;
                }
                try {
                    // The candidate's timestamp is parsed again on every pass; if it cannot be
                    // parsed it stays 0 and only a negative timestamp can replace it.
                    if (!TextUtils.isEmpty(oldestCard.getTimestamp())) {
                        oldestCardTimestamp = Long.parseLong(oldestCard.getTimestamp());
                    }
                } catch (NumberFormatException e) {
                }

                if (cardTimestamp < oldestCardTimestamp) {
                    oldestCard = cardInfo;
                }
            }
            return oldestCard;
        }
    }

    /**
     * Insert a card information without checking for an existing entry or the
     * table size.
     * 
     * @param cardInfoModel
     */
    public void insertCardInfoNoCheck(CardDetailInfoModel cardInfoModel) {
        // Only fields that carry a value go into the row; the others are left out of the insert,
        // so SQLite fills them with the column default.
        synchronized (CardDetailInfoDao.this) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(cardInfoModel.getCardId())) {
                values.put(COLUMN_CARD_ID, cardInfoModel.getCardId());
            }
            // Titles and dates use a null check, so an empty string is still stored, whereas the
            // size and count fields below use isEmpty and skip empty text as well.
            if (null != cardInfoModel.getCardTitle()) {
                values.put(COLUMN_CARD_TITLE, cardInfoModel.getCardTitle());
            }
            
            if (null != cardInfoModel.getEditingCardTitle()) {
                values.put(COLUMN_EDITTING_CARD_TITLE, cardInfoModel.getEditingCardTitle());
            }
            if (null != cardInfoModel.getCaptureStartDate()) {
                values.put(COLUMN_CAPTURE_START_DATE, cardInfoModel.getCaptureStartDate());
            }
            if (null != cardInfoModel.getCaptureEndDate()) {
                values.put(COLUMN_CAPTURE_END_DATE, cardInfoModel.getCaptureEndDate());
            }
            if (null != cardInfoModel.getUsageStartDate()) {
                values.put(COLUMN_USAGE_START_DATE, cardInfoModel.getUsageStartDate());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getRemainStorage())) {
                values.put(COLUMN_REMAIN_STORAGE, cardInfoModel.getRemainStorage());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalStorage())) {
                values.put(COLUMN_TOTAL_STORAGE, cardInfoModel.getTotalStorage());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalPhotoSize())) {
                values.put(COLUMN_TOTAL_PHOTO_SIZE, cardInfoModel.getTotalPhotoSize());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalOtherSize())) {
                values.put(COLUMN_TOTAL_OTHER_SIZE, cardInfoModel.getTotalOtherSize());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getPhotoNumber())) {
                values.put(COLUMN_NUMBER_OF_PHOTOS, cardInfoModel.getPhotoNumber());
            }
            // The timestamp is always the current time in milliseconds since the epoch as decimal
            // text, so any timestamp on the model is ignored; getOldestCardInfo and the DESC
            // ordering read this column.
            String timestamp = String.valueOf(new Date().getTime());
            values.put(COLUMN_CARD_TIMESTAMP, timestamp);

            try {
                mDatabase.beginTransaction();
                // insert reports failure through its -1 return rather than by throwing, so a
                // rejected row still reaches setTransactionSuccessful.
                mDatabase.insert(TABLE_CARD_DETAIL_INFO, null, values);
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // failure is ignored; the transaction is rolled back
            } finally {
                if (null != mDatabase && mDatabase.isOpen()) {
                    mDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Update a card information editing title by card ID.
     * 
     * @param cardId
     * @param editingTitle
     */
    public synchronized void updateEditingTitleByCardId(String cardId, String editingTitle) {
        // The card ID goes into the values as well: on update it sets the same value again, and on
        // insert it supplies the key.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_ID, cardId);
        values.put(COLUMN_EDITTING_CARD_TITLE, editingTitle);

        try {
            // The existence check runs on the same connection inside the transaction, so the check
            // and the insert or update that follows commit together.
            mDatabase.beginTransaction();
            boolean cardInfoExisted = isCardInfoExisted(cardId);
            if (!cardInfoExisted) {
                // A new row gets the current millisecond timestamp so it takes part in oldest-card
                // eviction; an existing row keeps the timestamp it has.
                String timestamp = String.valueOf(new Date().getTime());
                values.put(COLUMN_CARD_TIMESTAMP, timestamp);
                mDatabase.insert(TABLE_CARD_DETAIL_INFO, null, values);
            } else {
                mDatabase.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) });
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != mDatabase && mDatabase.isOpen()) {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Update a card information latest update flag by card ID.
     * 
     * @param cardId
     * @param flag
     */
    public synchronized void updateLatestUpdateFlagByCardId(String cardId, int flag) {
        // Same insert-or-update pattern as updateEditingTitleByCardId, with the flag stored as an
        // integer.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_ID, cardId);
        values.put(COLUMN_LATEST_UPDATE_FLAG, flag);

        try {
            mDatabase.beginTransaction();
            boolean cardInfoExisted = isCardInfoExisted(cardId);
            if (!cardInfoExisted) {
                String timestamp = String.valueOf(new Date().getTime());
                values.put(COLUMN_CARD_TIMESTAMP, timestamp);
                mDatabase.insert(TABLE_CARD_DETAIL_INFO, null, values);
            } else {
                mDatabase.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) });
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != mDatabase && mDatabase.isOpen()) {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Update a card information latest update date by card ID.
     * 
     * @param cardId
     * @param latestUpdateDate
     */
    public synchronized void updateLatestUpdateDateByCardId(String cardId, String latestUpdateDate) {
        // The date is stored as the text given, with no format check; a row created here gets only
        // its ID, this date and a timestamp.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_ID, cardId);
        values.put(COLUMN_LATEST_UPDATE_DATE, latestUpdateDate);

        try {
            mDatabase.beginTransaction();
            boolean cardInfoExisted = isCardInfoExisted(cardId);
            if (!cardInfoExisted) {
                String timestamp = String.valueOf(new Date().getTime());
                values.put(COLUMN_CARD_TIMESTAMP, timestamp);
                mDatabase.insert(TABLE_CARD_DETAIL_INFO, null, values);
            } else {
                mDatabase.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) });
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != mDatabase && mDatabase.isOpen()) {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Update a card information new flag by card ID.
     * 
     * @param cardId
     * @param isNew
     */
    public synchronized void updateNewFlagByCardId(String cardId, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_ID, cardId);
        // Stored as 1 or 0; cursorToCardInfo treats only 1 as new.
        values.put(COLUMN_CARD_NEW_FLAG,
                isNew ? 1 : 0);

        try {
            mDatabase.beginTransaction();
            boolean cardInfoExisted = isCardInfoExisted(cardId);
            if (!cardInfoExisted) {
                String timestamp = String.valueOf(new Date().getTime());
                values.put(COLUMN_CARD_TIMESTAMP, timestamp);
                // A row created here gets the same millisecond value as both its timestamp and its
                // latest update date.
                values.put(COLUMN_LATEST_UPDATE_DATE, timestamp);
                mDatabase.insert(TABLE_CARD_DETAIL_INFO, null, values);
            } else {
                mDatabase.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardId) });
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogManager.e(TAG, e);
        } finally {
            if (null != mDatabase && mDatabase.isOpen()) {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Update a card information by card ID.
     * 
     * @param cardInfoModel
     */
    public void updateCardInfo(CardDetailInfoModel cardInfoModel) {
        synchronized (CardDetailInfoDao.this) {
            // Builds a partial update: fields that are null, or empty for the size, count and
            // timestamp fields, are left out, so their columns keep the stored values.
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(cardInfoModel.getCardId())) {
                values.put(COLUMN_CARD_ID, cardInfoModel.getCardId());
            }
            if (null != cardInfoModel.getCardTitle()) {
                values.put(COLUMN_CARD_TITLE, cardInfoModel.getCardTitle());
            }
            if (null != cardInfoModel.getEditingCardTitle()) {
                values.put(COLUMN_EDITTING_CARD_TITLE, cardInfoModel.getEditingCardTitle());
            }
            
            if (null != cardInfoModel.getCaptureStartDate()) {
                values.put(COLUMN_CAPTURE_START_DATE, cardInfoModel.getCaptureStartDate());
            }
            if (null != cardInfoModel.getCaptureEndDate()) {
                values.put(COLUMN_CAPTURE_END_DATE, cardInfoModel.getCaptureEndDate());
            }
            if (null != cardInfoModel.getUsageStartDate()) {
                values.put(COLUMN_USAGE_START_DATE, cardInfoModel.getUsageStartDate());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getRemainStorage())) {
                values.put(COLUMN_REMAIN_STORAGE, cardInfoModel.getRemainStorage());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalStorage())) {
                values.put(COLUMN_TOTAL_STORAGE, cardInfoModel.getTotalStorage());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalPhotoSize())) {
                values.put(COLUMN_TOTAL_PHOTO_SIZE, cardInfoModel.getTotalPhotoSize());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getTotalOtherSize())) {
                values.put(COLUMN_TOTAL_OTHER_SIZE, cardInfoModel.getTotalOtherSize());
            }
            if (!TextUtils.isEmpty(cardInfoModel.getPhotoNumber())) {
                values.put(COLUMN_NUMBER_OF_PHOTOS, cardInfoModel.getPhotoNumber());
            }
            // Unlike insertCardInfoNoCheck, the timestamp comes from the model; when it is empty
            // the stored timestamp, and so the row's place in eviction, is unchanged.
            if (!TextUtils.isEmpty(cardInfoModel.getTimestamp())) {
                values.put(COLUMN_CARD_TIMESTAMP, cardInfoModel.getTimestamp());
            }

            try {
                mDatabase.beginTransaction();
                // Updating an ID with no row affects nothing and the transaction still commits.
                mDatabase.update(TABLE_CARD_DETAIL_INFO, values, COLUMN_CARD_ID + " = ?",
                        new String[] { String.valueOf(cardInfoModel.getCardId()) });
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // failure is ignored; the transaction is rolled back
            } finally {
                if (null != mDatabase && mDatabase.isOpen()) {
                    mDatabase.endTransaction();
                }
            }
        }
    }


    /**
     * cursor to card detail info model.
     * 
     * @param cursor
     * @return CardDetailInfoModel
     */
    private CardDetailInfoModel cursorToCardInfo(Cursor cursor) {
        // Reads by position, so indexes 0 to 12 must match the order of ALL_COLUMNS; the cursor
        // must come from a query over those columns and be on a row.
        CardDetailInfoModel cardInfo = new CardDetailInfoModel();
        cardInfo.setCardId(cursor.getString(0));
        cardInfo.setCardTitle(cursor.getString(1));
        cardInfo.setCaptureStartDate(cursor.getString(2));
        cardInfo.setCaptureEndDate(cursor.getString(3));
        cardInfo.setUsageStartDate(cursor.getString(4));
        cardInfo.setRemainStorage(cursor.getString(5));
        cardInfo.setTotalStorage(cursor.getString(6));
        cardInfo.setTotalPhotoSize(cursor.getString(7));
        cardInfo.setTotalOtherSize(cursor.getString(8));
        cardInfo.setPhotoNumber(cursor.getString(9));
        cardInfo.setTimestamp(cursor.getString(10));
        cardInfo.setEditingCardTitle(cursor.isNull(0) ? null : cursor.getString(11));
        // Any stored value other than 1 maps to not new.
        cardInfo.setIsNew(cursor.getInt(12) == 1);
        return cardInfo;
    }
}
