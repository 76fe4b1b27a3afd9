/*
 * Holds one thumbnail of a card: raw image bytes, a path, a list position, an update date string
 * and an id. The byte array is copied on the way in and on the way out, so neither the caller nor
 * this object can change the other's array.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

public class CardThumbnailDataModel {

    private int mThumbnailId;
    private String mCardId;
    private String mThumbnailPath;
    private int mPosition;
    private byte[] mThumbnailData;
    private String mUpdateDate;

    /**
     * thumbnailData must be non-null, since clone on null throws NullPointerException. The
     * thumbnail id is not set here and stays 0 until setThumbnailId is called.
     */
    public CardThumbnailDataModel(String cardId, byte[] thumbnailData,String updateDate,String thumbnailPath,int position){
        this.mCardId = cardId;
        this.mThumbnailData = thumbnailData.clone();
        this.mUpdateDate = updateDate;
        this.mThumbnailPath = thumbnailPath;
        this.mPosition = position;
    }

    public CardThumbnailDataModel(){}

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    /**
     * Returns a fresh copy on each call. It throws NullPointerException when no data has been set,
     * as with the no-argument constructor.
     */
    public byte[] getThumbnailData() {
        return mThumbnailData.clone();
    }

    /**
     * Copies the given array; passing null throws, unlike ItemDataModel, which accepts null.
     */
    public void setThumbnailData(byte[] thumbnailData) {
        this.mThumbnailData = thumbnailData.clone();
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    public int getThumbnailId() {
        return mThumbnailId;
    }

    public void setThumbnailId(int thumbnailId) {
        this.mThumbnailId = thumbnailId;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
