/*
 * Builds a read command for consecutive blocks of one service on the card named by its IDm. The
 * constructor lays out a three-byte element per block and the frame length. getBytes joins length,
 * command code, IDm, service count, service code, block count and block list. WriteCommandModel
 * reuses this layout with its own command and service codes.
 */
package jp.co.selletor.felica.model;

import java.nio.ByteBuffer;

public class ReadCommandModel extends BaseCommandModel {

	/** Readコマンドコード */
	private static final byte COMMAND_READ_WO_ENCRYPTION = (byte) 0x06;

	/** サービス数 */
	protected static final int SIZE_NUMBER_OF_SERVICE = 0x01;

	/** サービス コードリスト */
	protected static final int SIZE_SERVICE_CODE_LIST = 0x02;

	/** サービス ブロックナンバー */
	protected static final int SIZE_BLOCK_NUMBER = 0x01;

	/** サービスコードリスト 上位バイト +　下位バイト */
	private static final byte[] SERVICE_CODE_LIST_READONLY = {
	        (byte) 0x0B, (byte) 0x00
	};

	/** ブロックリストの要素＃ */
	private static final int NUMBER_ITEMS_BLOCK_LIST_ELEMENT = 3;

	/** サービス数 (NFC通信時） */
	protected byte mNumberOfService;

	/** サービスコードリスト（NFC通信時） */
	protected byte[] mServiceCodeList;

	/** ブロックナンバー（NFC通信時） */
	protected byte mBlockNumber;

	/** ブロック リスト（NFC通信時） */
	protected byte[] mBlockList;

	/**
	 * コストラクタ 全てのパラメータを保持する。
	 * 
	 * @param iDm IDm
	 * @param startBlock 開始ブロック番号
	 * @param number ブロック数
	 */
	public ReadCommandModel(IDmModel iDm, short startBlock, int number) {
		super();
		mCommandCode = COMMAND_READ_WO_ENCRYPTION;
		this.mIDm = iDm;
		mNumberOfService = NUMBER_OF_SERVICE;
		mServiceCodeList = SERVICE_CODE_LIST_READONLY;
		// Only the low 8 bits of number go into the block count byte.
		mBlockNumber = (byte) number;
		mBlockList = new byte[number * NUMBER_ITEMS_BLOCK_LIST_ELEMENT];
		for (int i = 0; i < number; i++) {
			mBlockList[NUMBER_ITEMS_BLOCK_LIST_ELEMENT * i] = 0;
			// Each element is 0, then the low and high byte of the block number. For example,
			// startBlock 0x0082 with number 2 gives 00 82 00 00 83 00.
			mBlockList[NUMBER_ITEMS_BLOCK_LIST_ELEMENT * i + 1] = (byte) (startBlock & 0x00FF); // Little_Endian
			mBlockList[NUMBER_ITEMS_BLOCK_LIST_ELEMENT * i + 2] = (byte) ((startBlock & 0xFF00) >> 8); // Little_Endian

			startBlock++;
		}
        // The sum is 14 + 3 × number, e.g. 17 for one block. mLength is a signed byte used as the
        // buffer size, so the sum must stay at most 127.
        mLength = (byte) (SIZE_LENGTH + SIZE_COMMAND_CODE + SIZE_IDM
                + SIZE_NUMBER_OF_SERVICE + SIZE_SERVICE_CODE_LIST
                + SIZE_BLOCK_NUMBER + (mBlockList.length));
    }

	/**
	 * Creates a command matrix from field values.
	 * 
	 * @return mRawData status command 
	 */
    @Override
    public byte[] getBytes() {

        ByteBuffer buffer = ByteBuffer.allocate(mLength);
        // The extra 4 bytes hold the service count, the two service-code bytes and the block count
        // placed before the list.
        ByteBuffer serviceAndBlockList = ByteBuffer.allocate(mBlockList.length + 4);
        serviceAndBlockList.put(mNumberOfService);
        serviceAndBlockList.put(mServiceCodeList);
        serviceAndBlockList.put(mBlockNumber);
        serviceAndBlockList.put(mBlockList);

        // Without an IDm nothing is written, and an all-zero array of mLength bytes is returned.
        // The IDm must be 8 bytes to fill its slot.
        if (null != mIDm) {
            buffer.put(mLength);
            buffer.put(mCommandCode);
            buffer.put(mIDm.getRawData());
            buffer.put(serviceAndBlockList.array());
        }

		mRawData = buffer.array();
        return buffer.array();
    }
}
