/*
 * Callbacks reporting whether writing a given title succeeded or failed.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

/**
 *<p>タイトル書き込みの終了リスナー</p>
 */
interface CallbackFinishedTitleListener {
	void onWriteTitleOK(final String title);
	void onWriteTitleFailed(final String title);
}
