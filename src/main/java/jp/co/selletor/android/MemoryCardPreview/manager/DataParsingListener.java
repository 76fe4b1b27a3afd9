package jp.co.selletor.android.MemoryCardPreview.manager;

import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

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
     * @param pngData thumbnail data
     * @param thumbCount the number of thumbnails parsed
     * @param thumbnailFilePath thumbnail file path of a .BIN thumbnail file
     * @param cardType card type category
     * @param startAddress start address of card parsed
     * @param thumbnailType the type of thumbnail to present
     */
    void onThumbnailFinished(byte[] pngData, int thumbCount, String thumbnailFilePath,
                             int cardType, int startAddress,
                             Constant.ThumbnailType thumbnailType);

    /**
     * Calls this method when parsing data for thumbnail information is executed in background.
     * @param isFirstPreview true if the user is selecting a preview image, otherwise in this case
     * of this callback, false
     */
    void onThumbnailPreExecute(boolean isFirstPreview);

    /**
     * Calls this method when the progress of parsing data for thumbnail has updated.
     * @param progress fraction of the data read so far, in scope of [0, 1]
     */
    void onThumbnailProgressUpdated(float progress);

    /**
     * Calls this method when parsing data is starts for thumbnail infomation.
     * @param cardType the card type category
     * @param isFirstPreview true if the user is selecting a preview image, otherwise in this case
     *                      of this callback, false
     */
    void onThumbnailStarted(Constant.ThumbnailType cardType, boolean isFirstPreview);
}
