package jp.co.selletor.felica.model;

import java.nio.ByteBuffer;

/**
 * <keywords>
 * FeliСaに対しWriteするコマンドのパラメータを保持する。
 * </keywords>
 * <summary>
 * Writeコマンドパラメータ保持クラス
 * </summary>
 * 
 */
public class WriteCommandModel extends ReadCommandModel {

	/** Writeコマンドコード */
	private static final byte COMMAND_WRITE_WO_ENCRYPTION = (byte) 0x08;

	/** サービスコードリスト 上位バイト +　下位バイト */
	private static final byte[] SERVICE_CODE_LIST_WRITE = {
	        (byte) 0x09, (byte) 0x00
	};

	/** ブロックデータ（NFC通信時） */
	private byte[] mBlockData;

	/**
	 * コンストラクタ
	 * 
	 * @param idmArray IDｍ
	 * @param startBlock　開始ブロック番号
	 * @param blockCount　ブロック数
	 * @param blockDataArray　書き込みデータ
	 */
	public WriteCommandModel(IDmModel idmArray, short startBlock,
							int blockCount, byte[] blockDataArray) {
		// Reuses the Read block list and length, then swaps in the Write command code and service
		// code.
		super(idmArray, startBlock, blockCount);

		mCommandCode = COMMAND_WRITE_WO_ENCRYPTION;
		mServiceCodeList = SERVICE_CODE_LIST_WRITE;
		mBlockData = (null == blockDataArray) ? null : blockDataArray.clone();
		// Adds the data bytes to the frame length. One block with 16 bytes of data gives 17 + 16 =
		// 33.
		mLength += (null == blockDataArray) ? 0 : blockDataArray.length;
	}

	/**
	 * Generates a byte matrix from field values.
	 * 
	 * @return mRawData status command 
	 */
	@Override
	public byte[] getBytes() {

		// Masking reads the byte length as unsigned, so frames of 128 to 255 bytes still allocate.
		ByteBuffer buffer = ByteBuffer.allocate(mLength & 0xFF);
		ByteBuffer serviceAndBlockList = ByteBuffer.allocate(mBlockList.length + 4);
		serviceAndBlockList.put(mNumberOfService);
		serviceAndBlockList.put(mServiceCodeList);
		serviceAndBlockList.put(mBlockNumber);
		serviceAndBlockList.put(mBlockList);

		if (null != mIDm) {
			buffer.put(mLength);
			buffer.put(mCommandCode);
			buffer.put(mIDm.getRawData());
			buffer.put(serviceAndBlockList.array());
			buffer.put(mBlockData);
		}

		mRawData = buffer.array();
		return buffer.array();
	}

}
