package jp.co.selletor.android.MemoryCardPreview.database;

import android.content.Context;

import java.util.Date;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.manager.DatabaseExecutorManager;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;

/**
 * Wraps the card-info and thumbnail DAOs. Writes are queued on DatabaseExecutorManager, but reads
 * run on the calling thread, so a read made right after a write call may not see that write yet.
 * When the matching DAO is not open, each method does nothing or returns null, 0 or a fallback
 * value.
 */
public class HistoryManager {
    public static final String TAG = HistoryManager.class.getSimpleName();

    private static HistoryManager sInstance;

    private CardDetailInfoDao mCardInfoDataSource;
    private CardThumbnailDao mThumbnailDataSource;

    /**
     * Get instance of HistoryManager.
     *
     * @param context for database.
     * @return HistoryManager.
     */
    public static HistoryManager getInstance(Context context) {
        // Only the context passed on the first call is used. Contexts passed on later calls are
        // ignored while this instance lives.
        if (sInstance == null) {
            sInstance = new HistoryManager(context);
        }
        return sInstance;
    }

    /**
     * Each direct construction makes its own DAO pair, separate from the pair held by the
     * getInstance instance.
     */
    public HistoryManager(Context context) {
        mCardInfoDataSource = new CardDetailInfoDao(context);
        mThumbnailDataSource = new CardThumbnailDao(context);
    }

    /**
     * Open database.
     */
    public void open() {
        // Must be called before any read or write; until then every method below skips its work.
        if (mCardInfoDataSource != null) {
            mCardInfoDataSource.open();
        }
        if (mThumbnailDataSource != null) {
            mThumbnailDataSource.open();
        }
    }

    /**
     * Close database, once the writes queued before have run.
     */
    public void close() {
        // The open checks run inside the task, so they see the DAO state when the task runs, not
        // when close() is called.
        DatabaseExecutorManager.getInstance().runTask(new Runnable() {
            @Override
            public void run() {
                if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
                    mCardInfoDataSource.close();
                }
                if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
                    mThumbnailDataSource.close();
                }
            }
        });
    }

    /**
     * Insert or update a single thumbnail data in database.
     *
     * @param thumbnailModel the thumbnail to be inserted or updated.
     */
    public void insertOrUpdateThumbnail(final CardThumbnailDataModel thumbnailModel) {
        LogManager.d(TAG, "Insert a thumbnail data into database");
        // The open check is made at call time. If the DAO is closed, the data is dropped with no
        // error, and the queued task does not check again.
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    // The existence check and the write are in one task, so they are queued
                    // together. A thumbnail row is matched by card ID plus position.
                    if (mThumbnailDataSource.isExistedByPosition(thumbnailModel.getCardId(), thumbnailModel.getPosition())) {
                        mThumbnailDataSource.updateThumbnailData(thumbnailModel);
                    } else {
                        mThumbnailDataSource.insertThumbnailData(thumbnailModel);
                    }
                }
            });
        }
    }

    /**
     * Insert thumbnail data into database.
     *
     * @param thumbnailDataModels the list of CardThumbnailDataModel.
     */
    public void insertThumbnailList(final List<CardThumbnailDataModel> thumbnailDataModels) {
        LogManager.d(TAG, "Insert thumbnail data list into database");
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            // The task holds a reference to the caller's list, not a copy. Changes the caller
            // makes to the list before the task runs change what gets inserted.
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mThumbnailDataSource.insertThumbnailDataList(thumbnailDataModels);
                }
            });
        }
    }

    /**
     * Insert a new card information into database.
     *
     * @param cardInfoModel the new card information model.
     */
    public void insertCardInfo(final CardDetailInfoModel cardInfoModel) {
        LogManager.d(TAG, "Insert information of a card into database");
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mCardInfoDataSource.insertCardInfo(cardInfoModel);
                }
            });
        }
    }

    /**
     * Select all thumbnails of a card with the given ID.
     *
     * @param cardId the card ID to select.
     * @return the list of CardThumbnailDataModel.
     */
    public List<CardThumbnailDataModel> selectAllThumbnailByCardId(String cardId) {
        // A null card ID returns null without a query, the same result as a closed DAO.
        if (cardId != null) {
            LogManager.d(TAG, "Select all thumbnails by given card ID: " + cardId);
            if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
                return mThumbnailDataSource.selectThumbnailDataByCardId(cardId);
            }
        }
        return null;
    }

    /**
     * Select the information of a card with the given ID.
     *
     * @param cardId the card id to select.
     * @return the CardDetailInfoModel or null.
     */
    public CardDetailInfoModel selectCardInfoByCardId(String cardId) {
        if (cardId != null) {
            LogManager.d(TAG, "Select information of a card by given card ID: " + cardId);
            if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
                return mCardInfoDataSource.selectCardInfoById(cardId);
            }
        }
        return null;
    }

    /**
     * Select all card information in database.
     *
     * @return the list of CardDetailInfoModel.
     */
    public List<CardDetailInfoModel> selectAllCardInfos() {
        LogManager.d(TAG, "Select all cards in database");
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectAllCardInfos();
        }
        return null;
    }

    /**
     * Count the number of card information in database.
     *
     * @return The number of card info in database.
     */
    public int selectAllCardInfoCounts() {
        LogManager.d(TAG, "Count the number of card info in database");
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectAllCardInfoCount();
        }
        // Zero is also returned when the DAO is closed, so callers cannot tell a closed database
        // from an empty table.
        return 0;
    }

    /**
     * Select a thumbnail data in database with given update date and path of the thumbnail.
     *
     * @param updateDate    the update date of the thumbnail/photo.
     * @param thumbnailPath the path of the thumbnail/photo.
     * @return the CardThumbnailDataModel or null.
     */
    public CardThumbnailDataModel selectThumbnailByUpdateAndPath(String updateDate, String thumbnailPath) {
        LogManager.d(TAG, String.format("Select thumbnail data by update date: %s and path: %s", updateDate, thumbnailPath));
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            // The DAO takes the path first and the date second, which is the reverse of this
            // method's parameter order.
            return mThumbnailDataSource.selectThumbnailByPathAndUpdateDate(thumbnailPath, updateDate);
        }
        return null;
    }

    /**
     * Select a thumbnail data by a given position.
     *
     * @param cardId   the card ID of the card.
     * @param position the position of the thumbnail/photo.
     * @return the CardThumbnailDataModel of given position.
     */
    public CardThumbnailDataModel selectThumbnailByPosition(String cardId, int position) {
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            return mThumbnailDataSource.selectThumbnailByPosition(cardId, position);
        }
        return null;
    }

    /**
     * Select the editing title of a card with given card ID.
     *
     * @param cardId the card ID
     * @return the editing title of the card with cardId.
     */
    public String selectEditingTitleByCardId(String cardId) {
        LogManager.d(TAG, String.format("Select editing title with cardID: %s", cardId));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectEditingTitleByCardId(cardId);
        }
        return null;
    }

    /**
     * Select the update flag of a card with given card ID.
     *
     * @param cardId the card ID.
     * @return the latest update flag of the card.
     */
    public int selectLatestUpdateFlagByCardId(String cardId) {
        LogManager.d(TAG, String.format("Select card update flag with cardID: %s", cardId));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectLatestUpdateFlagByCardId(cardId);
        }
        // 0 is also the column default for this flag, so a closed DAO reads the same as an unset
        // flag.
        return 0;
    }

    /**
     * Select the latest update date of a card with given card ID.
     *
     * @param cardId The card ID
     * @return The latest update date of the card.
     */
    public String selectLatestUpdateDateByCardId(String cardId) {
        LogManager.d(TAG, String.format("Select latest update date with cardID: %s", cardId));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectLatestUpdateDate(cardId);
        }
        // When the DAO is closed, the fallback is the current time as milliseconds since the epoch
        // in decimal, not a value read from the table.
        return String.valueOf(new Date().getTime());
    }

    /**
     * Select all title of card in database.
     *
     * @return the list card titles.
     */
    public List<String> selectAllCardTitles() {
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            return mCardInfoDataSource.selectAllCardTitles();
        }
        return null;
    }

    /**
     * Update the editing title with given card ID.
     *
     * @param cardId          the card ID of card.
     * @param newEditingTitle the new editing title to be updated.
     */
    public void updateEditingTitle(final String cardId, final String newEditingTitle) {
        LogManager.d(TAG, String.format("Update editing card title with cardId: %s and newTitle: %s", cardId, newEditingTitle));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mCardInfoDataSource.updateEditingTitleByCardId(cardId, newEditingTitle);
                }
            });

        }
    }

    /**
     * Update the update flag with given card ID.
     *
     * @param cardId     the card ID.
     * @param updateFlag the new update flag to be updated.
     */
    public void updateLatestUpdateFlagByCardId(final String cardId, final int updateFlag) {
        LogManager.d(TAG, String.format("Update card update flag with cardId: %s and new updateFlag: %d", cardId, updateFlag));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mCardInfoDataSource.updateLatestUpdateFlagByCardId(cardId, updateFlag);
                }
            });
        }
    }

    /**
     * Update the latest update date with given card ID.
     *
     * @param cardId     the card ID.
     * @param updateDate the new update date to be updated.
     */
    public void updateLatestUpdateDateByCardId(final String cardId, final String updateDate) {
        LogManager.d(TAG, String.format("Update latest update date with cardId: %s and new updateDate: %s", cardId, updateDate));
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mCardInfoDataSource.updateLatestUpdateDateByCardId(cardId, updateDate);
                }
            });
        }
    }

    /**
     * Update the new flag of the card with the given card ID.
     *
     * @param cardId The card ID.
     * @param isNew  The new flag of the card.
     */
    public void updateNewFlagByCardId(final String cardId, final boolean isNew) {
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mCardInfoDataSource.updateNewFlagByCardId(cardId, isNew);
                }
            });
        }
    }

    /**
     * Remove a card information by given card ID, also delete all thumbnails of the card.
     *
     * @param cardId the card ID to remove.
     */
    public void deleteCardInfoByCardId(final String cardId) {
        LogManager.d(TAG, "Delete card information by given card ID: " + cardId);
        if (mCardInfoDataSource != null && mCardInfoDataSource.isOpen()) {
            // The card row is deleted now on this thread, but its thumbnails are removed later by
            // a queued task. The thumbnail table has no foreign key to the card table, so both
            // deletions are needed.
            mCardInfoDataSource.deleteCardInfoByCardId(cardId);
        }
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mThumbnailDataSource.deleteThumbnailByCardId(cardId);
                }
            });
        }
    }

    /**
     * Delete a thumbnail with given position in database.
     *
     * @param cardId   the card ID.
     * @param position the position of the deleted photo in storage.
     */
    public void deleteThumbnailByPosition(final String cardId, final int position) {
        if (mThumbnailDataSource != null && mThumbnailDataSource.isOpen()) {
            DatabaseExecutorManager.getInstance().runTask(new Runnable() {
                @Override
                public void run() {
                    mThumbnailDataSource.deleteThumbnailByPosition(cardId, position);
                }
            });
        }
    }

}
