/*
 * Builds the fixed polling command frame. The constructor sets the command code, system code,
 * request code and time slot and works out the frame length. getBytes then writes them in that
 * order into a buffer of exactly that length. No IDm is needed for this frame.
 */
package jp.co.selletor.felica.model;

import java.nio.ByteBuffer;

/**
 * <keywords>
 * FeliСaのPollingコマンドのパラメータを保持する。
 * </keywords>
 * <summary>
 * Pollingコマンドパラメータ保持クラス
 * </summary>
 */
public class PollingCommandModel extends BaseCommandModel {

    /** Pollingコマンドコード */
    private static final byte COMMAND_POLLING = (byte) 0x00;

    /** システムｺｰﾄﾞｻｲｽﾞ */
    private static final int SIZE_SYSTEM_CODE = 0x02;

    /** リクエストコードｻｲｽﾞ */
    private static final int SIZE_REQUEST_CODE = 0x01;

    /** TimeSlotｻｲｽﾞ */
    private static final int SIZE_TIME_SLOT = 0x01;

    /** システムｺｰﾄﾞ(FeliCa Liteをpollingする) */
    private static final byte[] SYSTEM_CODE_FELICA_LITE = {
            (byte) 0x88, (byte) 0xB4
    };

    /** リクエストコード(FeliCa Liteをpollingする) */
    private static final byte REQUEST_CODE_FELICA_LITE = (byte) 0x01;

    /** TimeSlot(1枚のカードだけpollingする) */
    private static final byte TIME_SLOT = (byte) 0x00;

    /** ｼｽﾃﾑｺｰﾄﾞ */
    private byte[] mSystemCode;

    /** リクエストコード */
    private byte mRequestCode;

    /** TimeSlot */
    private byte mTimeSlot;

    /**
     * コストラクタ　パラメータを保持する。
     */
    public PollingCommandModel() {
        super();
        mCommandCode = COMMAND_POLLING;
        // mSystemCode refers to the shared static array; getBytes only reads it.
        mSystemCode = SYSTEM_CODE_FELICA_LITE;
        mRequestCode = REQUEST_CODE_FELICA_LITE;
        mTimeSlot = TIME_SLOT;
        // Command Length
        mLength = (byte) (SIZE_LENGTH + SIZE_COMMAND_CODE + SIZE_SYSTEM_CODE
                + SIZE_REQUEST_CODE + SIZE_TIME_SLOT);
    }
    
	/**
	 * Generates a byte matrix from field values.
	 * 
	 * @return mRawData status command 
	 */
    @Override
    public byte[] getBytes() {
        // mLength is 1 + 1 + 2 + 1 + 1 = 6, which counts the length byte itself, so the six puts
        // below fill the buffer exactly.
        ByteBuffer buffer = ByteBuffer.allocate(mLength);

        buffer.put(mLength);
        buffer.put(mCommandCode);
        buffer.put(mSystemCode);
        buffer.put(mRequestCode);
        buffer.put(mTimeSlot);
        // array() exposes the buffer's backing array, so a clone is returned to keep mRawData from
        // being changed through the result.
        mRawData = buffer.array();
		return mRawData.clone();
    }
}
