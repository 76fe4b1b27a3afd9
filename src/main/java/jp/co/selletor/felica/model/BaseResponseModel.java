/*
 * Base for parsed tag responses. The constructor keeps a copy of the raw bytes and then calls the
 * overridable parseRawData. That method splits off the length, the response code and an 8-byte
 * IDm, and leaves the rest in mData for subclasses.
 */
package jp.co.selletor.felica.model;

import java.util.Arrays;

/**
 * Response基本クラス
 */
public abstract class BaseResponseModel
    implements
        IRawByteData
{

    /**
     * @return Returns the mRawData.
     */
    public byte[] getRawData()
    {
        return (null == mRawData) ? null : mRawData.clone();
    }

    /**
     * 各フィールドの存在筋にデータを解析する
     * 
     * @param data
     */
    @Override
    public void parseRawData(byte[] data)
    {
        if (null != data)
        {
            mLength = data[0];
            mResponseCode = data[1];
            mIDmModel = new IDmModel(Arrays.copyOfRange(data, 2, 10));
            // With exactly 10 bytes of input mData is empty, and subclasses that read mData[0]
            // then throw.
            mData = Arrays.copyOfRange(data, 10, data.length);
        }
    }

    /** レスポンスサイズ */
    protected int mLength;

    /** レスポンスコード */
    protected byte mResponseCode;

    /** Tagより返ってくるデータ */
    protected byte[] mData;

    /** Tagより返ってくるデータ */
    protected byte[] mRawData;

    /** IDm */
    protected IDmModel mIDmModel;

    /**
     * @param data
     */
    protected BaseResponseModel(byte[] data)
    {
        mRawData = (null == data) ? null : data.clone();
        // Subclass overrides run here before the subclass constructor body. Their fields keep the
        // parsed values only because they are declared without initialisers.
        parseRawData(data);
    }

    /**
     * IDｍオブジェクトを取得する
     * 
     * @return IDm.
     */
    public IDmModel getIDModel()
    {
        return mIDmModel;
    }

}
