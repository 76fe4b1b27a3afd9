package jp.co.selletor.felica;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;

import jp.co.selletor.felica.model.IDmModel;
import jp.co.selletor.felica.model.PollingCommandModel;
import jp.co.selletor.felica.model.PollingResponseModel;
import jp.co.selletor.felica.model.ReadCommandModel;
import jp.co.selletor.felica.model.ReadResponseModel;
import jp.co.selletor.felica.model.WriteCommandModel;
import jp.co.selletor.felica.model.WriteResponseModel;

/**
 * 
 *         タグとの通信を管理するクラス
 */
public class TagCommunicationManager {

    /** NFC-F通信モデル */
    private NfcF mNfcF;

    private final Tag mTag;

    /** 受信データを解析するクラス */
    private CommandResponseInterpreter mInterpreter = null;

	/** IDm */
	private IDmModel mIDm = null;

    /**
     * The argument must be an android.nfc.Tag; any other Parcelable fails the cast with
     * ClassCastException.
     */
    public TagCommunicationManager(Parcelable tag) {
        mTag = (Tag) tag;
        mInterpreter = new CommandResponseInterpreter();
    }

    /**
     * NFCF接続処理
     * 
     * @throws NfcFException
     * @throws IOException
     */
    public void openConnection() throws IOException, NfcFException {
		// The NfcF handle is fetched once and reused by every later call.
		if (null == mNfcF) {
			mNfcF = NfcF.get(mTag);
		}
        // NfcF.get returns null for a tag that does not support NFC-F.
        if (null == mNfcF) {
            throw new NfcFException("Not NFC-F technology");
        }
		// Skipping connect when already connected lets openConnection be called more than once.
		if (!mNfcF.isConnected()) {
			try {
				mNfcF.connect();
		
			} catch (IllegalStateException e) {
				Log.w(TagCommunicationManager.class.getSimpleName(), 
						"openConnection failed due to " + e);
				// Rethrown as IOException so callers handle one checked type for connection
				// failures.
				throw new IOException(e);
			}
        }
    }

    /**
     * タイムアウトを設定する。
     * 
     * @param milliseconds
     */
    public void setTimeOut(int milliseconds) {
		// Before openConnection this does nothing, so the timeout must be set after connecting.
		if (null != mNfcF) {
			mNfcF.setTimeout(milliseconds);
		}
    }

    /**
     * polling通信
     * 
     * @return PollingResponseModel Pollingレスポンスオブジェクト
     * @throws IOException
     * @throws NfcFException
     */
    public PollingResponseModel polling() throws IOException, NfcFException {
        byte[] cmd;
        byte[] response;

        PollingCommandModel pollingCmd = new PollingCommandModel();
        cmd = pollingCmd.getBytes();
        response = transceive(cmd);
        // A null response means openConnection never set up mNfcF.
        if (null == response || null == mInterpreter) {
            return null;
        }
        // The cast throws ClassCastException if the tag answers with a Read or Write response
        // code.
        PollingResponseModel res = (PollingResponseModel) mInterpreter
                .interpret(response);
		if (res != null) {
			// The IDm stored here addresses later read and write commands, so polling() or
			// setIDm() must run before them.
			mIDm = res.getIDModel();
		}
        return res;
    }

	/**
	 * <keywords>
	 * ブロックデータの書き込みを行う。
	 * </keywords>
	 * 
	 * <params>
	 * 
	 * @param startBlock 書き込み開始ブロック指定
	 * @param count 書き込みブロック数指定
	 * @param data 書き込みデータ指定
	 * </params>
	 * 
	 * <returns>
	 * @return WriteResponseModel 書き込み結果
	 * </returns>
	 * 
	 * <exception>
	 * @throws IOException
	 * @throws NfcFException
	 * </exception>
	 * 
	 */
	public WriteResponseModel writeWithoutEncryption(short startBlock,
			int count, byte[] data) throws IOException, NfcFException {
        byte[] cmd;
        byte[] response;

		WriteCommandModel write = new WriteCommandModel(mIDm, startBlock,
				count, data);
		cmd = write.getBytes();
		response = transceive(cmd);
        if (null == response || null == mInterpreter) {
            return null;
        }
        return (WriteResponseModel) mInterpreter.interpret(response);
	}

	/**
	 * <keywords>
	 * データの読み込みを行う。
	 * </keywords>
	 * 
	 * <params>
	 * 
	 * @param startBlock 読み込み開始ブロックのBlock番号
	 * @param count 読み出しサイズ
	 * </params>
	 * 
	 * <returns>
	 * @return ReadResponseModel 読み込まれたデータ
	 * </returns>
	 * 
	 * <exception>
	 * @throws IOException
	 * @throws NfcFException
	 * </exception>
	 * 
	 */
	public ReadResponseModel readWithoutEncryption(short startBlock, int count)
			throws IOException, NfcFException {
        byte[] cmd;
        byte[] response;

		ReadCommandModel read = new ReadCommandModel(mIDm, startBlock, count);
		cmd = read.getBytes();
		response = transceive(cmd);
        if (null == response || null == mInterpreter) {
            return null;
        }
        return (ReadResponseModel) mInterpreter.interpret(response);
	}

    /**
     * Disables the tag in the NFC field.
     * 
     * @throws IOException
     */
    public void closeConnection() throws IOException {
		if (null != mNfcF) {
			mNfcF.close();
		}
    }

    /**
     * Tagにコマンドを発行する。
     * 
     * @param data
     *            　コマンド
     * @return コマンドに対応したレスポンス
     * @throws IOException
     */
    private byte[] transceive(byte[] data) throws IOException {
		if (null != mNfcF) {
			return mNfcF.transceive(data);
		}
		return null;
    }
	/**
	 * 
	 * <keywords>
	 * IDmを保持する。
	 * </keywords>
	 * 
	 * <params>
	 * 
	 * @param idm
	 * </params>
	 * 
	 */
	public void setIDm(byte[] idm) {
		// Cloned so later changes to the caller's array do not alter the stored IDm. A null
		// argument throws.
		mIDm = new IDmModel(idm.clone());
	}

}
