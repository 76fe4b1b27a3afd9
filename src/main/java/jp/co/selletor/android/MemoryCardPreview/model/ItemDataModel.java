/*
 * Describes one named item with an offset, a declared length, the name of its parent and an
 * optional list of sub-items. It gathers the item's bytes and compares how many it holds against
 * the declared length. Byte content is copied on set and get, while the sub-item list is kept by
 * reference.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

import java.util.List;

public class ItemDataModel {
    private String mName;
    private String mParentName;
    private int mOffset;
    private int mLength;
    private List<SubItemDataModel> mSubItemDataModels;
    /**
     * Null until content is set; isFullData and getMissLength treat null as zero bytes held.
     */
    private byte[] mByteContent = null;

    public ItemDataModel(){}
    public ItemDataModel(String name, String parentName, int offset, int length){
        this.mName = name;
        this.mParentName = parentName;
        this.mOffset = offset;
        this.mLength = length;
    }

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

    public List<SubItemDataModel> getSubItemDataModels(){
        return mSubItemDataModels;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getSubItemDataModels.
     */
    public void setSubItemDataModels(List<SubItemDataModel> subItemDataModelList){
        this.mSubItemDataModels = subItemDataModelList;
    }

    public byte[] getByteContent() {
        // Null passes through as null, and otherwise the caller gets a copy.
        return mByteContent == null ? null : mByteContent.clone();
    }

    public void setByteContent(byte[] byteContent) {
        this.mByteContent = byteContent == null ? null : byteContent.clone();
    }

    /**
     * True only when the held byte count equals mLength exactly. Null content, a shorter array or
     * a longer one all give false.
     */
    public boolean isFullData(){
        return (mByteContent != null && mByteContent.length == mLength);
    }

    /**
     * Declared length minus bytes held. With mLength 100 and 60 bytes held, this gives 40; with
     * nothing held it gives 100. It goes negative if more bytes are held than declared.
     */
    public int getMissLength(){
        int hasLength = mByteContent != null ? mByteContent.length : 0;
        return mLength - hasLength;
    }

    public String getParentName() {
        return mParentName;
    }

    public void setParentName(String parentName) {
        this.mParentName = parentName;
    }
}
