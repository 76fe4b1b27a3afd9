package jp.co.selletor.felica.model;

/**
 * <keywords>
 * FeliCa IDm情報を保持する。
 * </keywords>
 * <summary>
 * FeliCa IDmデータ保持クラス
 * </summary>
 * 
 */
public class IDmModel implements IRawByteData {

    /** IDm 生データ */
    private byte[] mRawData;

    /** IDmのManufacture Code */
    private byte[] mManufactureCode;

    /** IDmのカードID番号 */
    private byte[] mCardIdNumber;

	/**
	 * コストラクター
	 * 
	 * @param data
	 */
    public IDmModel(byte[] data)
    {
		// Copied so the caller's array cannot change this IDm later.
		mRawData = (null == data) ? null : data.clone();
        parseRawData(data);
    }

	/**
	 * IDmをManufacture CodeとカードID番号に分解する。
	 * 
	 * @param data 
	 */
	@Override
	public void parseRawData(byte[] data) {
		if (null != data) {
			// The first 2 bytes are the manufacture code and the next 6 the card ID. Fewer than 8
			// bytes throws, extra bytes are ignored, and null leaves both parts null.
			mManufactureCode = new byte[] {data[0], data[1]
			};
			mCardIdNumber = new byte[] {
					data[2], data[3], data[4], data[5], data[6], data[7]
			};
		}
	}

	/**
	 * <keywords>
	 * 生データを取得する。
	 * </keywords>
	 * 
	 * <override/>
	 * 
	 * <return>
	 * IDm生データを戻す
	 * </return>
	 */
	@Override
	public byte[] getRawData() {
        return (null == mRawData) ? null : mRawData.clone();
    }

    /**
     * @return Returns the mManufactureCode.
     */
	public byte[] getManufactureCode() {
		return (null == mManufactureCode) ? null : mManufactureCode.clone();
	}

    /**
     * @return Returns the mCardIDNumber.
     */
	public byte[] getCardIDNumber() {
		return (null == mCardIdNumber) ? null : mCardIdNumber.clone();
	}

}
