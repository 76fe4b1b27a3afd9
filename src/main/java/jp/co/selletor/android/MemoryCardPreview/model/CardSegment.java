package jp.co.selletor.android.MemoryCardPreview.model;

/**
 * One part of the card list's capacity bar: its share in percent and its colour.
 */
public class CardSegment {
    private final float mProgress;
    private final int mColor;

    /**
     * Instantiates a new card segment.
     *
     * @param progress the share of the bar, in percent
     * @param color    the colour of the part
     */
    public CardSegment(float progress, int color) {
        mProgress = progress;
        mColor = color;
    }

    /**
     * @return the share of the bar, in percent
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * @return the colour of the part
     */
    public int getColor() {
        return mColor;
    }
}
