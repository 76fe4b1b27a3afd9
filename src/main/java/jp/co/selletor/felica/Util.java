/*
 * Turns one PMm response-time parameter byte into a maximum response time.
 */
package jp.co.selletor.felica;

/**
 * 共通関数Utilクラス
 */
public final class Util {
    /**
     * コンストラクタ
     */
    private Util() {

    }

    /**
     * 最大レスポンス時間(PMmに記載されている値より算出)
     * @param par 計算したいBYTE値
     * @return 最大レスポンス時間
     */
    public static float getMaxResponseTime(byte par) {
        double unitTime = 0.302;
        int base = 4;
        short RF = (short) (((par & 0x38) >> 3) + 1);
        short BB = (short) ((par & 0x07) + 1);
        short exponent = (short) ((par & 0xC0) >> 6);
        // Example: par 0x5A gives RF 4, BB 3 and exponent 1, so (4 + 3) × 0.302 × 4 ≈ 8.456.
        return (float) ((RF + BB) * unitTime * Math.pow(base, exponent));
    }
}
