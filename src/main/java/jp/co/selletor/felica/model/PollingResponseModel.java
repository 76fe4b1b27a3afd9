package jp.co.selletor.felica.model;

import java.util.Arrays;

/**
 * <keywords>
 * PollingのResponseのパラメータを保持する。
 * </keywords>
 * <summary>
 * PollingのResponseのパラメータ保持クラス
 * 
 * @see CommandResponseInterpreter
 */
public class PollingResponseModel extends BaseResponseModel {

    /** リクエストデータ */
    private byte[] mRequestData;

	/** PMm */
    private PMmModel mPMmModel;

    /**
     * コストラクタ　パラメータを保持する。
     * 
     * @param data
     */
    public PollingResponseModel(byte[] data) {
        // Parsing runs inside super(), which is why the fields here have no initializers.
        super(data);
    }

    /**
     * 各フィールドの存在筋にデータを解析する
     * 
     * @param data
     */
    @Override
    public void parseRawData(byte[] data) {
		super.parseRawData(data);
		// mData starts with the 8-byte PMm, and the rest is request data. A frame under 18 bytes
		// makes the second copy throw.
		mPMmModel = new PMmModel(Arrays.copyOfRange(mData, 0, 8));
		mRequestData = Arrays.copyOfRange(mData, 8, mData.length);
    }

    /**
	 * Return PMmObject.
     * 
     * @return PMmModel
     */
    public PMmModel getPMmModel() {
        return mPMmModel;
    }

    /**
	 * Return Request data
     * 
     * @return mRequestData 
     */
    public byte[] getRequestDate() {
        return (null == mRequestData) ? null : mRequestData.clone();
    }
}
