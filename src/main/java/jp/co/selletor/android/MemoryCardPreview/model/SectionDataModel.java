/*
 * Describes one named section with an offset and a length. It holds a list of ItemDataModel
 * entries, which in turn can hold SubItemDataModel entries. The list is kept by reference and
 * stays null until setItemDataModels is called.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

import java.util.List;

public class SectionDataModel {
    private String mName;
    private int mOffset;
    private int mLength;
    private List<ItemDataModel> mItemDataModels;
    /**
     * Sets name, offset and length only; the item list stays null.
     */
    public SectionDataModel(String name,  int offset, int length){
        this.mName = name;
        this.mOffset = offset;
        this.mLength = length;
    }

    public SectionDataModel(){}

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

    public List<ItemDataModel> getItemDataModels(){
        return mItemDataModels;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setItemDataModels(List<ItemDataModel> itemDataModelList){
        this.mItemDataModels = itemDataModelList;
    }
}
