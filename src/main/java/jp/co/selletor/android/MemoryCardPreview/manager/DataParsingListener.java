package jp.co.selletor.android.MemoryCardPreview.manager;

import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

/**
 * Receives the results and progress of card parsing. In these managers only
 * onThumbnailProgressUpdated is called. It fires only while the information type is THUMBNAIL and
 * a listener is set, in steps of just over 1% of the data read.
 */
public interface DataParsingListener {
    /**
     * Calls this method when card information is finished.
     * @param cardInformation core information of a card
     */
    void onCardInfoFinished(Object cardInformation);

    /**
     * Calls this method when card information is executed in post after parsing data.
     */
    void onCardInfoPostExecute();

    /**
     * Calls this method when thumbnail has finished.
     * @param thumbnailData thumbnail data, empty when the thumbnail is not valid
     * @param updateDate the packed update date of the thumbnail
     * @param thumbnailFilePath thumbnail file path of a .BIN thumbnail file
     * @param orientation the {@link Constant.ThumbnailOrientation} ordinal, or -1 when not valid
     * @param position the position of the thumbnail in the card
     * @param thumbnailType the type of thumbnail to present
     */
    void onThumbnailFinished(byte[] thumbnailData, int updateDate, String thumbnailFilePath,
                             int orientation, int position,
                             Constant.ThumbnailType thumbnailType);

    /**
     * Calls this method when parsing data for thumbnail information is executed in background.
     * @param isEmpty true if the card holds no thumbnail, otherwise false
     */
    void onThumbnailPreExecute(boolean isEmpty);

    /**
     * Calls this method when the progress of parsing data for thumbnail has updated.
     * @param progress fraction of the data read so far, in scope of [0, 1]
     */
    void onThumbnailProgressUpdated(float progress);

    /**
     * Calls this method when parsing data is starts for thumbnail infomation.
     * @param thumbnailType the type of thumbnail to present
     * @param isValid true if the thumbnail is valid, otherwise false
     */
    void onThumbnailStarted(Constant.ThumbnailType thumbnailType, boolean isValid);
}
