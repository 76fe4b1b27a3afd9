/*
 * Holds the 8-byte PMm taken from a polling response: two bytes of IC code and six response-time
 * parameter bytes. Two timeouts are derived from those parameters through Util.getMaxResponseTime.
 * The getters hand out every byte array as a copy.
 */
package jp.co.selletor.felica.model;

import jp.co.selletor.felica.Util;

/**
 * <keywords>　
 * Tagが返ってきたPMmのデータを保持する
 * </keywords>
 * <summary>　
 * Tagが返ってきたPMmのデータを保持クラス
 * </summary>
 */
public class PMmModel implements IRawByteData {

    /** PMm 生データ */
    private byte[] mRawData;

    /** PMmの製造情報 */
    private byte[] mIcCode;

    /** PMmの最大レスポンス時間 */
    private byte[] mMaximumResponseTime;

    /** リードの最大タイムアウト */
    private float mReadingMaxResTimeout;

    /** ライトの最大タイムアウト */
    private float mWritingMaxResTimeout;

    /**
     * コストラクター
     * 
     * @param data
     */
    public PMmModel(byte[] data) {
        mRawData = (null == data) ? null : data.clone();
        parseRawData(data);
    }

    /**
     * PMmを解析し、リード/ライトの最大タイムアウトを算出する。
     * 
     * @param data
     *            解析対象データ
     */
    @Override
    public void parseRawData(byte[] data) {
        // Null or any length other than 8 leaves all arrays null and both timeouts at 0.
        if (null != data && 8 == data.length) {
            mIcCode = new byte[] {
                    data[0], data[1]
            };
            mMaximumResponseTime = new byte[] {
                    data[2], data[3], data[4], data[5], data[6], data[7]
            };
            // Parameter index 3 is PMm byte 5 and feeds the read timeout. Index 4, PMm byte 6,
            // feeds the write timeout.
            mReadingMaxResTimeout = Util.getMaxResponseTime(mMaximumResponseTime[3]);
            // For example, a parameter byte of 0x5A here gives a write timeout of about 8.456.
            mWritingMaxResTimeout = Util.getMaxResponseTime(mMaximumResponseTime[4]);
            
        }
    }

    /**
     * <keywords>
     * 生データを取得する。
     * </keywords>
     * <override/>
     * <returns>
     * 
     * @return 生データを返却する。
     *         </returns>
     */
    @Override
    public byte[] getRawData() {
        return (null == mRawData) ? null : mRawData.clone();
    }

    /**
     * mICCodeを取得する
     * 
     * @return ICコード
     */
    public byte[] getIcCode() {
        return (null == mIcCode) ? null : mIcCode.clone();
    }

    /**
     * mMaximumResponseTimeを取得する
     * 
     * @return MaximumResponseTime
     */
    public byte[] getMaximumResponseTime() {
        return (null == mMaximumResponseTime) ? null : mMaximumResponseTime.clone();
    }

    /**
     * mReadingMaxResTimeoutを取得する
     * 
     * @return Read時の最大タイムアウト時間
     */
    public float getByteReadingMaxResTimeout() {
        // Stays 0 when the PMm given was not exactly 8 bytes.
        return mReadingMaxResTimeout;
    }

    /**
     * mWritingMaxResTimeoutを返す
     * 
     * @return Write時の最大タイムアウト時間
     */
    public float getByteWritingMaxResTimeout() {
        return mWritingMaxResTimeout;
    }
}
