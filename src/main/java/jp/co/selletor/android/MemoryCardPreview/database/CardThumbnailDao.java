/*
 * Stores and reads thumbnail rows in one SQLite table, each row tied to a card ID and a position
 * and holding image bytes, a path and an update date. A caller builds the DAO with a context,
 * calls open() to get the writable database kept in mDatabase, runs queries and writes, and then
 * calls close(). Every query and write method locks this object, either as a synchronized method
 * or through a synchronized(this) block, so calls on one instance run one at a time. Reads turn
 * cursor rows into models through cursorToThumbnailData. Each write runs in its own transaction
 * that commits only when no SQLException is raised.
 */
package jp.co.selletor.android.MemoryCardPreview.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;

import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_CARD_ID;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_THUMBNAIL_DATA;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_THUMBNAIL_ID;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_THUMBNAIL_PATH;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_THUMBNAIL_POSITION;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.COLUMN_THUMBNAIL_UPDATE_DATE;
import static jp.co.selletor.android.MemoryCardPreview.database.MainSQLiteHelper.TABLE_THUMBNAIL_DATA;

public class CardThumbnailDao {

  /** Class name. */
  public static final String TAG = CardThumbnailDao.class.getSimpleName();

  /**
   * Null until open() runs, so the query and write methods need open() first. After close() it
   * still refers to the closed database, which isOpen() then reports as false.
   */
  private SQLiteDatabase mDatabase;
  private MainSQLiteHelper mDbHelper;

  /**
   * Fixes the column order 0 to 5 that cursorToThumbnailData reads by index. Queries that pass
   * null instead get the table's own column order, and that order must match this one.
   */
  private static final String[] ALL_COLUMNS = {
      COLUMN_THUMBNAIL_ID,
      COLUMN_CARD_ID,
      COLUMN_THUMBNAIL_DATA,
      COLUMN_THUMBNAIL_UPDATE_DATE,
      COLUMN_THUMBNAIL_PATH,
      COLUMN_THUMBNAIL_POSITION,
  };

  /**
   * コンストラクタ
   * 
   * @param context コンテキスト
   */
  public CardThumbnailDao(Context context) {
    // Only creates the helper; no database is opened until open() is called.
    mDbHelper = new MainSQLiteHelper(context);
  }

  /**
   * データベース接続します<br>
   * 
   * @throws SQLException 接続失敗時
   */
  synchronized public void open() throws SQLException {
    // The helper hands back its cached database on repeated calls, and a call after close() opens
    // a fresh one.
    mDatabase = mDbHelper.getWritableDatabase();
  }

  /**
   * データベース切断します
   */
  synchronized public void close() {
    // Closes the helper's database but leaves mDatabase set, so open() must run again before any
    // further query or write.
    mDbHelper.close();
  }

  /**
   * データベース状態チェック
   * 
   * @return boolean true:接続中
   */
  public boolean isOpen() {

    // Throws a NullPointerException if open() has never run, because mDatabase is still null.
    return mDatabase.isOpen();
  }

  /**
   * サムネイルデータ存在チェック.
   * 
   * @param cardId カードID
   * @param position サムネイルポジション
   * @return true:サムネイルデータあり
   */
  public boolean isExistedByPosition(String cardId, int position) {
    boolean existFlag = false;
    synchronized (this) {
      // The position is written straight into the SQL text while the card ID is bound. For
      // position 3 the clause reads "<position column> = 3 and <card column> = ?".
      String where = String.format("%s = %s and %s = ?",
          COLUMN_THUMBNAIL_POSITION,
          String.valueOf(position),
          COLUMN_CARD_ID);
      // String.valueOf turns a null card ID into the text "null", so such a call matches only rows
      // whose card ID is that text.
      String[] whereArgs = {String.valueOf(cardId)};
      Cursor cursor = null;
      try {
        // SELECT SQL CALL
        cursor = mDatabase.query(TABLE_THUMBNAIL_DATA,
            null, where, whereArgs, null, null, null);

        // Any matching row counts, so duplicate rows for one card and position still give true.
        if (cursor != null && cursor.getCount() > 0) {
          existFlag = true;
        }

      } catch (Exception ex) {
        // 取得失敗時は存在しないものとする
      } finally {
        // Closing in finally releases the cursor whether the query succeeded or threw.
        if (cursor != null) {
          if (!cursor.isClosed()) {
            cursor.close();
          }
        }
      }
    }
    return existFlag;
  }

  /**
   * id指定のサムネイルデータ取得
   * 
   * @param cardId cardId
   * @return サムネイルデータ一覧
   */
  synchronized public List<CardThumbnailDataModel> selectThumbnailDataByCardId(String cardId) {
    // サムネイルデータ
    List<CardThumbnailDataModel> listModel = new ArrayList<CardThumbnailDataModel>();
    Cursor cursor = null;
    // Rows come back with the newest update date first. The list is empty when the card has no
    // rows or when the query throws before any row is read.
    try {
      // SELECT SQL CALL
      cursor = mDatabase.query(TABLE_THUMBNAIL_DATA,
          null, COLUMN_CARD_ID + " = ?", new String[] {String.valueOf(cardId)},
          null, null, COLUMN_THUMBNAIL_UPDATE_DATE + " DESC");

      if (cursor != null && cursor.getCount() > 0) {
        // A new cursor sits before its first row, so moveToFirst is needed before the loop walks
        // rows until isAfterLast.
        cursor.moveToFirst();
        // サムネイルデータ抽出
        // カーソルの最後の位置になるまで繰り返し
        while (!cursor.isAfterLast()) {

          // サムネイルデータ
          CardThumbnailDataModel model = cursorToThumbnailData(cursor);

          // サムネイル一覧に追加
          listModel.add(model);
          cursor.moveToNext();
        }
      }
    } catch (Exception ex) {
      // If an exception is thrown partway through the loop, the rows read so far stay in the list,
      // so the caller can get a partial result.
      LogManager.e(TAG, ex);

    } finally {
      if (cursor != null) {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    }

    // サムネイルデータを返す
    return listModel;
  }

  /**
   * サムネイルパスと更新日でサムネイルデータを取得します
   * 
   * @param thumbnailPath サムネイルパス
   * @param updateDate 更新日
   * @return サムネイルデータ
   */
  public CardThumbnailDataModel selectThumbnailByPathAndUpdateDate(String thumbnailPath, String updateDate) {
    CardThumbnailDataModel model = null;
    synchronized (this) {
      Cursor cursor = null;
      try {
        // The card ID comes from MainApplication.getCurrentCardId() rather than from a parameter,
        // so the result depends on which card is current when this runs.
        String where = String.format("%s = ? and %s = ? and %s = ?",
            COLUMN_CARD_ID,
            COLUMN_THUMBNAIL_PATH,
            COLUMN_THUMBNAIL_UPDATE_DATE);
        String[] whereArgs = {
            String.valueOf(MainApplication.getCurrentCardId()),
            String.valueOf(thumbnailPath),
            String.valueOf(updateDate)};

        // SELECT SQL CALL
        cursor = mDatabase.query(TABLE_THUMBNAIL_DATA,
            ALL_COLUMNS, where, whereArgs, null, null, null);

        // Only the first matching row is returned; null means no match or a failed query.
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          // サムネイルデータ
          model = cursorToThumbnailData(cursor);

        }

      } catch (Exception ex) {
        LogManager.e(TAG, ex);
      } finally {
        if (cursor != null) {
          if (!cursor.isClosed()) {
            cursor.close();
          }
        }
      }
    }
    return model;
  }

  /**
   * サムネイルデータ取得
   * 
   * @param cardId カードID
   * @param position サムネイルポジション
   * @return サムネイルデータ
   */
  public CardThumbnailDataModel selectThumbnailByPosition(String cardId, int position) {
    CardThumbnailDataModel model = null;
    synchronized (this) {
      Cursor cursor = null;
      try {
        String where = String.format("%s = ? and %s = %s",
            COLUMN_CARD_ID,
            COLUMN_THUMBNAIL_POSITION,
            String.valueOf(position));
        String[] whereArgs = {String.valueOf(cardId)};

        // SELECT SQL CALL
        cursor = mDatabase.query(TABLE_THUMBNAIL_DATA,
            null, where, whereArgs, null, null, null);

        // Returns the first row at this card and position, or null when there is none or the query
        // throws.
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          // サムネイルデータ
          model = cursorToThumbnailData(cursor);

        }

      } catch (Exception ex) {
        LogManager.e(TAG, ex);
      } finally {
        if (cursor != null) {
          if (!cursor.isClosed()) {
            cursor.close();
          }
        }
      }
    }
    return model;
  }

  /**
   * サムネイルデータ件数取得
   * 
   * @param cardId cardId
   * @return サムネイルデータ件数
   */
  synchronized public int selectThumbnailCountById(String cardId) {
    int thumbnailCount = 0;
    Cursor cursor = null;
    // Counts by loading every matching row with all columns, thumbnail bytes included, and reading
    // getCount(). A failure is logged and gives 0.
    try {

      // SELECT SQL CALL
      cursor = mDatabase.query(TABLE_THUMBNAIL_DATA,
          ALL_COLUMNS, COLUMN_CARD_ID + " = ?", new String[] {String.valueOf(cardId)}, null, null, null);

      if (cursor != null) {
        thumbnailCount = cursor.getCount();
      }

    } catch (Exception ex) {
      LogManager.e(TAG, ex);
    } finally {
      if (cursor != null) {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    }
    return thumbnailCount;
  }

  /**
   * インサート処理(サムネイル複数)
   * 
   * @param listThumbnail 登録情報
   */
  public void insertThumbnailDataList(List<CardThumbnailDataModel> listThumbnail) {
    // Holding the lock for the whole loop stops other calls on this instance from running between
    // rows. The nested synchronized(this) in insertThumbnailData re-enters the same monitor. Each
    // row still commits in its own transaction, so a failed row does not undo the earlier ones.
    synchronized (this) {
      for (CardThumbnailDataModel model : listThumbnail) {
        // サムネイルデータ登録
        insertThumbnailData(model);

      }
    }
  }

  /**
   * インサート処理
   * 
   * @param model 登録情報
   */
  public void insertThumbnailData(CardThumbnailDataModel model) {
    synchronized (this) {
      // コンテント設定
      ContentValues values = new ContentValues();

      // カードID
      values.put(COLUMN_CARD_ID, model.getCardId());

      // サムネイルデータ
      values.put(COLUMN_THUMBNAIL_DATA, model.getThumbnailData());

      // サムネイル更新日
      values.put(COLUMN_THUMBNAIL_UPDATE_DATE, model.getUpdateDate());

      // サムネイルパス
      values.put(COLUMN_THUMBNAIL_PATH, model.getThumbnailPath());

      // ポジション
      values.put(COLUMN_THUMBNAIL_POSITION, model.getPosition());

      // SQLiteDatabase.insert signals a failed insert by returning -1 rather than by throwing, so
      // the catch below does not see that case.
      try {
        // トランザクション開始
        mDatabase.beginTransaction();
        // INSERT SQL CALL
        mDatabase.insert(TABLE_THUMBNAIL_DATA, null, values);

        // トランザクション成功
        mDatabase.setTransactionSuccessful();

      } catch (SQLException sqle) {
        // 失敗時はコミットせずに終了
        LogManager.e(TAG, sqle);
      } finally {
        // endTransaction without a prior setTransactionSuccessful rolls the work back. The isOpen
        // check keeps it from being called on a closed database.
        if (mDatabase != null) {
          if (mDatabase.isOpen()) {
            // トランザクション終了
            mDatabase.endTransaction();
          }
        }
      }
    }
  }

  /**
   * アップデート処理
   * 
   * @param model 登録情報
   */
  public void updateThumbnailData(CardThumbnailDataModel model) {
    // Only the data, update date and path change. Card ID and position choose the rows and are
    // left as they are. When no row matches, nothing is written and no row is added.
    synchronized (this) {
      // コンテント設定
      ContentValues values = new ContentValues();

      // サムネイルデータ
      values.put(COLUMN_THUMBNAIL_DATA, model.getThumbnailData());

      // サムネイル更新日
      values.put(COLUMN_THUMBNAIL_UPDATE_DATE, model.getUpdateDate());

      // サムネイルパス
      values.put(COLUMN_THUMBNAIL_PATH, model.getThumbnailPath());

      try {
        // トランザクション開始
        mDatabase.beginTransaction();

        // WHERE 句
        String where = String.format("%s = ? and %s = %s",
            COLUMN_CARD_ID,
            COLUMN_THUMBNAIL_POSITION,
            String.valueOf(model.getPosition()));
        // For card "A" at position 2, the statement updates every row where card ID = 'A' and
        // position = 2.
        String[] whereArgs = {String.valueOf(model.getCardId())};

        // UPDATE SQL CALL
        mDatabase.update(TABLE_THUMBNAIL_DATA, values, where, whereArgs);

        // トランザクション成功
        mDatabase.setTransactionSuccessful();

      } catch (SQLException sqle) {
        // 失敗時はコミットせずに終了
        LogManager.e(TAG, sqle);
      } finally {
        // Rolls back unless setTransactionSuccessful was reached, so a failed update leaves the
        // rows unchanged.
        if (mDatabase != null) {
          if (mDatabase.isOpen()) {
            // トランザクション終了
            mDatabase.endTransaction();
          }
        }
      }
    }
  }

  /***
   * サムネイルIDを指定して削除
   * 
   * @param thumbnailId サムネイルID
   */
  public void deleteThumbnailByThumbnailId(int thumbnailId) {
    // The integer ID is joined into the clause, so no bind arguments are needed. An ID with no row
    // deletes nothing and still commits.
    synchronized (this) {
      try {
        // トランザクション開始
        mDatabase.beginTransaction();
        // DELETE SQL CALL
        mDatabase.delete(TABLE_THUMBNAIL_DATA,
            COLUMN_THUMBNAIL_ID + " = " + thumbnailId, null);

        // トランザクション成功
        mDatabase.setTransactionSuccessful();

      } catch (SQLException sqle) {
        // 失敗時はコミットせずに終了
        LogManager.e(TAG, sqle);
      } finally {
        if (mDatabase != null) {
          if (mDatabase.isOpen()) {
            // トランザクション終了
            mDatabase.endTransaction();
          }
        }
      }
    }
  }

  /***
   * サムネイルポジションを指定して削除
   * 
   * @param cardId カードID
   * @param thumbnailPosition サムネイルポジション
   */
  public void deleteThumbnailByPosition(String cardId, int thumbnailPosition) {
    synchronized (this) {
      try {
        // トランザクション開始
        mDatabase.beginTransaction();
        // Removes every row at this card and position, duplicates included.
        String where = String.format("%s = ? and %s = %s",
            COLUMN_CARD_ID,
            COLUMN_THUMBNAIL_POSITION,
            String.valueOf(thumbnailPosition));
        String[] whereArgs = {String.valueOf(cardId)};
        // DELETE SQL CALL
        mDatabase.delete(TABLE_THUMBNAIL_DATA, where, whereArgs);

        // トランザクション成功
        mDatabase.setTransactionSuccessful();

      } catch (SQLException sqle) {
        // 失敗時はコミットせずに終了
        LogManager.e(TAG, sqle);
      } finally {
        if (mDatabase != null) {
          if (mDatabase.isOpen()) {
            // トランザクション終了
            mDatabase.endTransaction();
          }
        }
      }
    }
  }

  /***
   * カードIDを指定して削除
   * 
   * @param cardId カードID
   */
  public void deleteThumbnailByCardId(String cardId) {
    // Removes all thumbnails of the card in one transaction, so on an SQLException none of them
    // are deleted.
    synchronized (this) {
      try {
        // トランザクション開始
        mDatabase.beginTransaction();
        // DELETE SQL CALL
        mDatabase.delete(TABLE_THUMBNAIL_DATA,
            COLUMN_CARD_ID + " = ?", new String[] {String.valueOf(cardId)});

        // トランザクション成功
        mDatabase.setTransactionSuccessful();

      } catch (SQLException sqle) {
        // 失敗時はコミットせずに終了
        LogManager.e(TAG, sqle);
      } finally {
        if (mDatabase != null) {
          if (mDatabase.isOpen()) {
            // トランザクション終了
            mDatabase.endTransaction();
          }
        }
      }
    }
  }

  /**
   * カーソルの現在行からサムネイルデータを生成
   * 
   * @param cursor カーソル
   * @return サムネイルデータ
   */
  private CardThumbnailDataModel cursorToThumbnailData(Cursor cursor) {

    // Reads columns by fixed index 0 to 5 in the order of ALL_COLUMNS. A cursor whose columns come
    // in another order would put values into the wrong fields.
    CardThumbnailDataModel model = new CardThumbnailDataModel();

    // サムネイルID
    model.setThumbnailId(cursor.getInt(0));

    // カードID
    model.setCardId(cursor.getString(1));

    // サムネイルデータ
    model.setThumbnailData(cursor.getBlob(2));

    // 更新日
    model.setUpdateDate(cursor.getString(3));

    // サムネイルパス
    model.setThumbnailPath(cursor.getString(4));

    // ポジションを設定
    model.setPosition(cursor.getInt(5));

    return model;
  }
}
