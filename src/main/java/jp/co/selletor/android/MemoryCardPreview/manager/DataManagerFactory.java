package jp.co.selletor.android.MemoryCardPreview.manager;

import android.os.Parcelable;

/**
 * Factory for creating  {@link BaseDataManager}
 */
public final class DataManagerFactory {

    private DataManagerFactory() {

    }

    /**
     * Gets instance of {@link BaseDataManager}
     *
     * @param nfcTag   NFC tag, in case of NFC mode
     * @param filePath the file path, in case of binary mode
     * @return Data manager instance
     */
    public static BaseDataManager getDataManager(Parcelable nfcTag, String filePath) {
        // A null tag selects binary file mode. Otherwise filePath is ignored and the shared EEPROM
        // instance is returned for that tag.
        if (nfcTag == null) {
            return new BinaryFileDataManager(filePath);
        } else {
            return EepRomDataManager.getInstance(nfcTag);
        }
    }
}
