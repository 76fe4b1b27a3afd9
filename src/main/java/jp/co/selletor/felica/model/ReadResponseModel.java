package jp.co.selletor.felica.model;

import java.util.Arrays;

/**
 * <keywords>
 * ReadコマンドのResponseのパラメータを保持クラス
 * </keywords>
 * <summary>
 * ReadコマンドのResponseのパラメータを保持する。
 * </summary>
 * 
 * @see CommandResponseInterpreter
 */
public class ReadResponseModel extends WriteResponseModel {

	/** ブロック数 */
	private byte mNumOfBlock;

	/** ブロックデータ */
	private byte[] mBlockData;

    /**
     * コストラクタ　パラメータを保持する。　
     * 
     * @param data data of read response  
     */
    public ReadResponseModel(byte[] data) {
        super(data);
    }

    /**
     * 各フィールドの存在筋にデータを解析する
     * 
     * @param data readRaw data
     */
    @Override
    public void parseRawData(byte[] data) {
		// Status flags must be parsed first, since the check below reads them.
		super.parseRawData(data);

		// Past the header, mData is status flag 1, status flag 2, block count, then block data.
		// Block data is kept only when status flag 1 is 0.
		if (0x00 == getStatusFlag1()) {
			mNumOfBlock = mData[2];
			setBlockData(Arrays.copyOfRange(mData, 3, mData.length));
		} else {
			mNumOfBlock = 0;
			setBlockData(null);
		}
    }

	/**
	 * ブロックデータを保存する。
	 * 
	 * @param data 
	 */
	private void setBlockData(byte[] data) {

		mBlockData = (null == data) ? null : data.clone();
	}

	/**
	 * ブロックデータを取得する。 　　
	 * 
	 * @return mBlockData;　
	 */
	public byte[] getBlockData() {
		return (null == mBlockData) ? null : mBlockData.clone();
	}

	/**
	 * ブロック数を取得する。　
	 * 
	 * @return mNumOfBlock; number of　Block　
	 */
    public byte getBlockCount() {
        return mNumOfBlock;
    }
}
