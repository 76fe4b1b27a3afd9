/*
 * Holds one numeric value, a second value named as a degree, and a colour int. It can be passed
 * between Android components as a Parcelable, written as two floats and then an int.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardSpaceModel implements Parcelable {

    private float mValueNumber;
    private float mValueDegree;
    private int mColor;
    /**
     * Takes the three values exactly as given, with no range checks on the number, the degree or
     * the colour.
     */
    public CardSpaceModel(float valueNumber, float valueDegree, int color){
        this.mValueNumber = valueNumber;
        this.mValueDegree = valueDegree;
        this.mColor = color;
    }

    public CardSpaceModel(){}

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public float getValueDegree() {
        return mValueDegree;
    }

    public void setValueDegree(float valueDegree) {
        this.mValueDegree = valueDegree;
    }

    public float getValueNumber() {
        return mValueNumber;
    }

    public void setValueNumber(float valueNumber) {
        this.mValueNumber = valueNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes the number, then the degree, then the colour; CREATOR must read them back in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mValueNumber);
        dest.writeFloat(mValueDegree);
        dest.writeInt(mColor);
    }

    /**
     * Reads two floats into number and degree and then the colour int, matching writeToParcel; the
     * no-argument constructor supplies the blank instance.
     */
    public static final Creator<CardSpaceModel> CREATOR = new Creator<CardSpaceModel>() {
        @Override
        public CardSpaceModel createFromParcel(Parcel in) {
            CardSpaceModel model = new CardSpaceModel();
            model.mValueNumber = in.readFloat();
            model.mValueDegree = in.readFloat();
            model.mColor = in.readInt();
            return model;
        }

        @Override
        public CardSpaceModel[] newArray(int size) {
            return new CardSpaceModel[size];
        }
    };
}
