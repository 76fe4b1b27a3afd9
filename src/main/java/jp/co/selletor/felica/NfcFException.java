package jp.co.selletor.felica;

/**
 * NFC-F 通信時における例外
 */
public class NfcFException extends Exception {

    /**
     * ｼﾘｱﾙﾊﾞｰｼﾞｮﾝ
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     * 
     * @param detailMessage 例外情報
     */
    public NfcFException(String detailMessage) {
        // Takes a message only, so no cause is chained.
        super(detailMessage);
    }
}
