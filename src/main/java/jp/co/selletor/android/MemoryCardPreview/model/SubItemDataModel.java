/*
 * Describes one named sub-item with an offset and a length, plus optional raw bytes. The bytes are
 * copied whenever they are set or read. Unlike ItemDataModel, it has no completeness check against
 * its length.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

public class SubItemDataModel {
    private String mName;
    private int mOffset;
    private int mLength;
    private byte[] mByteContent;

    /**
     * The byte content stays null until setByteContent is called.
     */
    public SubItemDataModel(String name, int offset, int length){
        this.mName = name;
        this.mOffset = offset;
        this.mLength = length;
    }

    public SubItemDataModel(){}

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        this.mLength = length;
    }

    public byte[] getByteContent() {
        // Null passes through as null, and otherwise a fresh copy is returned.
        return mByteContent == null ? null : mByteContent.clone();
    }

    public void setByteContent(byte[] byteContent) {
        this.mByteContent = byteContent == null ? null : byteContent.clone();
    }
}
