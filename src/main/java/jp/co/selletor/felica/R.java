package jp.co.selletor.felica;

/**
 * R クラス定義
 */
public final class R {
    /**
     * コンストラクタ
     */
    private R() {
    }
}
