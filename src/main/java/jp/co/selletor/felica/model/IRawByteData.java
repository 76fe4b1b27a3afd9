package jp.co.selletor.felica.model;

/**
 * クラスに対して、特定形式データを解析する機能を定義したインターフェース
 */
public interface IRawByteData {

    /**
     * <keywords>
     * 生データを解析する
     * </keywords>
     * <params>
     * 
     * @param dumpRow 解析対象データ
     * </params>
     */
    public void parseRawData(byte[] dumpRow);

    /**
     * <keywords>
     * 生データを取得する。
     * </keywords>
     * <returns>
     * 
     * @return 生データを返却する。
     * </returns>
     */
    public byte[] getRawData();
}
