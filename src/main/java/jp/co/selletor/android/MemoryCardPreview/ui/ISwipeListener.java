/*
 * Receives touch-down, touch-up and swipe-end events for a front view, by position.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

interface ISwipeListener {
    void onTouchDownFrontView(int position);

    void onTouchUpFrontView(int position);

    void onSwipeEnd(int position);
}
