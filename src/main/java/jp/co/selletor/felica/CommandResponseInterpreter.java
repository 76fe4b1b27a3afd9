/*
 * Chooses the response model for raw bytes from a tag by the response code in byte 1. The polling,
 * read and write codes each build their matching model from the whole array, and any other code
 * raises NfcFException.
 */
package jp.co.selletor.felica;

import jp.co.selletor.felica.model.BaseResponseModel;
import jp.co.selletor.felica.model.PollingResponseModel;
import jp.co.selletor.felica.model.ReadResponseModel;
import jp.co.selletor.felica.model.WriteResponseModel;

/**
 * FeliCa Liteのコマンド/レスポンス解析クラス
 */
public class CommandResponseInterpreter {

    /** Polling通信時のレスポンスコード定義 */
    private static final byte RESPONSE_CODE_POLLING = 0x01;
    /** Read通信時のレスポンスコード定義 */
    private static final byte RESPONSE_CODE_READ = 0x07;
    /** Write通信時のレスポンスコード定義 */
    private static final byte RESPONSE_CODE_WRITE = 0x09;

    /** レスポンスデータ異常文字列 */
    private String mInvalidResponse;

    /**
     * コンストラクタ
     */
    public CommandResponseInterpreter() {
    }

    /**
     * 受信データのレスポンスを解析する
     * 
     * @param data
     * @return 解析結果のレスポンスオブジェクト
     * @throws NfcFException
     */
    public BaseResponseModel interpret(byte[] data) throws NfcFException {
        // レスポンスコードが不明な場合はNfcFExceptionを発行する
        mInvalidResponse = "Invalid response data";
        BaseResponseModel responseModel;
        // data must be non-null and at least two bytes long, since byte 1 is read before any model
        // is built.
        switch (data[1]) {
            case RESPONSE_CODE_POLLING:
                responseModel = new PollingResponseModel(data);
                break;
            case RESPONSE_CODE_READ:
                responseModel = new ReadResponseModel(data);
                break;
            case RESPONSE_CODE_WRITE:
                responseModel = new WriteResponseModel(data);
                break;
            default:
                // Unknown codes such as 0x05 end here, so this method never returns null: it
                // either returns a model or throws.
                throw new NfcFException(mInvalidResponse);
        }
        return responseModel;
    }
}
