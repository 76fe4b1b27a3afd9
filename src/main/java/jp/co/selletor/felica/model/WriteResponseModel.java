package jp.co.selletor.felica.model;

/**
 * <keywords>
 * WriteしたResponseの結果を保持するする。
 * </keywords>
 * <summary>
 * WriteしたResponseの結果保持クラス
 * </summary>
 * 
 */
public class WriteResponseModel extends BaseResponseModel {

	/** ステータスflag1 */
	private byte mStatusFlag1;

	/** ステータスflag2 */
	private byte mStatusFlag2;

    /**
     * コストラクタ　superクラスのコンストラクタを呼ぶ。
     * 
     * @param data
     *            レスポンスデータ
     */
    public WriteResponseModel(byte[] data) {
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
		// The two bytes after the IDm are the status flags, so a response needs at least 12 bytes.
		mStatusFlag1 = mData[0];
		mStatusFlag2 = mData[1];
    }

    /**
     * @return mStatusFlag1.
     */
    public byte getStatusFlag1() {
        return mStatusFlag1;
    }

    /**
     * @return mStatusFlag2
     */
    public byte getStatusFlag2() {
        return mStatusFlag2;
    }
}
