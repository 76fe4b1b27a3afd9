package jp.co.selletor.felica.model;

/**
 * Command基本クラス
 */
public abstract class BaseCommandModel {
    /** サービス数 */
    protected static final byte NUMBER_OF_SERVICE = 0x01;
    /** ブロック数 */
    protected static final byte NUMBER_OF_BLOCK = 0x01;
    /** コマンドデータのLength */
    protected byte mLength;
    /** コマンドコード */
    protected byte mCommandCode;
    /** IDｍサイズ */
    protected static final int SIZE_IDM = 8;
    /** IDｍ */
    protected IDmModel mIDm;
    /** コマンドデータ */
    protected byte [] mRawData;
    /** Lengthサイズ */
    protected static final int SIZE_LENGTH = 1;
    /** コマンドコードサイズ */
    protected static final int SIZE_COMMAND_CODE = 1;

    /**
     * コマンドデータを返す
     * 
     * @return Returns the mRawData.
     */
    public byte[] getBytes() {
        // Subclasses override this to build the frame. mLength counts every byte, including the
        // length byte itself.
        return null;
    }
}
