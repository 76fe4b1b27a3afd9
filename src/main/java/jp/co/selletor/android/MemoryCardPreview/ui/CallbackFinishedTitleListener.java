package jp.co.selletor.android.MemoryCardPreview.ui;

/**
 *<p>タイトル書き込みの終了リスナー</p>
 */
interface CallbackFinishedTitleListener {
	void onWriteTitleOK(final String cardId);
	void onWriteTitleFailed(final String cardId);
}
