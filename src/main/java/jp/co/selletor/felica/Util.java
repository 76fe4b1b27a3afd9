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
        double a = 0.302;
        int b = 4;
        short temp = (short) ((par & 0x38) >> 3);
        temp++;
        short RF = temp;
        temp = (short) (par & 0x07);
        temp++;
        short BB = temp;
        temp = (short) ((par & 0xC0) >> 6);
        return (float) ((double) (RF + BB) * a * Math.pow(b, temp));
    }
}
