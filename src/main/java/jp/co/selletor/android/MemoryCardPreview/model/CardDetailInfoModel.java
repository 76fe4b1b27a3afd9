/*
 * Holds the details of one memory card: identifiers, titles, date strings, storage sizes as
 * decimal byte-count strings, a photo count string and a new flag. Instances move between Android
 * components as a Parcelable. writeToParcel and CardDetailCreator.createFromParcel must handle the
 * same thirteen fields in the same order. getAvailableRecords is the only derived value. It turns
 * the stored photo size, remaining space and photo count into an estimate of how many more photos
 * fit on the card.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;

public class CardDetailInfoModel implements Parcelable {
    private String mCardId;
    private String mCardTitle;
    /**
     * Kept apart from mCardTitle so an edited title can be held without replacing the current one;
     * it is parcelled and printed but takes no part in the record estimate.
     */
    private String mEditingCardTitle;
    private String mCaptureStartDate;
    private String mCaptureEndDate;
    private String mUsageStartDate;
    /**
     * Parsed with Long.parseLong in getAvailableRecords, so when non-empty it must hold a plain
     * integer byte count.
     */
    private String mRemainStorage;
    private String mTotalStorage;
    private String mTotalPhotoSize;
    private String mTotalOtherSize;
    /**
     * Decimal photo count as a string; getAvailableRecords parses it as a long.
     */
    private String mPhotoNumber;
    private String mTimestamp;
    private boolean mIsNew;

    /**
     * Leaves every string null and the flag false; the parcel creator uses this constructor and
     * then fills the fields directly.
     */
    public CardDetailInfoModel(){}

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.mCardTitle = cardTitle;
    }

    public String getCaptureStartDate() {
        return mCaptureStartDate;
    }

    public void setCaptureStartDate(String captureStartDate) {
        this.mCaptureStartDate = captureStartDate;
    }

    public String getCaptureEndDate() {
        return mCaptureEndDate;
    }

    public void setCaptureEndDate(String captureEndDate) {
        this.mCaptureEndDate = captureEndDate;
    }

    public String getRemainStorage() {
        return mRemainStorage;
    }

    public void setRemainStorage(String remainStorage) {
        this.mRemainStorage = remainStorage;
    }

    public String getTotalStorage() {
        return mTotalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.mTotalStorage = totalStorage;
    }

    public String getTotalPhotoSize() {
        return mTotalPhotoSize;
    }

    public void setTotalPhotoSize(String totalSize) {
        this.mTotalPhotoSize = totalSize;
    }

    public String getTotalOtherSize() {
        return mTotalOtherSize;
    }

    public void setTotalOtherSize(String totalOtherSize) {
        this.mTotalOtherSize = totalOtherSize;
    }

    public String getPhotoNumber() {
        return mPhotoNumber;
    }

    public void setPhotoNumber(String photoNumber) {
        this.mPhotoNumber = photoNumber;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getUsageStartDate() {
        return mUsageStartDate;
    }

    public void setUsageStartDate(String usageStartDate) {
        this.mUsageStartDate = usageStartDate;
    }

    /**
     * Returns "-" unless the total photo size, remaining storage and photo count are all
     * non-empty. Each of these must then parse as a long, or NumberFormatException escapes. Both
     * sizes go through CommonUtils.convertCapacityFromByteToGB and are scaled by 1000. The scaled
     * used size divided by the photo count gives a per-photo size, and the scaled remaining size
     * divided by that gives the record count. Example: a scaled used size of 45 over 10 photos
     * gives 4.5 per photo, and a scaled remaining size of 900 gives "200".
     */
    public String getAvailableRecords() {
        if (!TextUtils.isEmpty(getTotalPhotoSize()) && !TextUtils.isEmpty(getRemainStorage()) && !TextUtils.isEmpty(getPhotoNumber())) {
            float dCurrentRecordUsedStorage = CommonUtils.convertCapacityFromByteToGB(Long.parseLong(getTotalPhotoSize())) * 1000.0F;
            long lCurrentPhotoNumber = Long.parseLong(getPhotoNumber());
            // Default per-image storage when no photos are recorded yet
            float dPerUnitImageStorage = 4.5F;
            // Skips the division when there are no photos, which would otherwise divide by zero; a
            // negative count also keeps the default.
            if (lCurrentPhotoNumber > 0) {
                dPerUnitImageStorage = 1.0F * dCurrentRecordUsedStorage / lCurrentPhotoNumber;
            }
            float dRemainStorage = CommonUtils.convertCapacityFromByteToGB(Long.parseLong(getRemainStorage())) * 1000;
            float dRemainRecords = dRemainStorage / dPerUnitImageStorage;
            // Locale.US keeps the text free of locale digits and separators so Integer.parseInt
            // can read it; "%.0f" rounds half up, so 199.5 becomes 200. An infinite quotient or a
            // result beyond int range makes the parse throw.
            int iRemainRecords = Integer.parseInt(String.format(Locale.US, "%.0f", dRemainRecords));
            // Groups thousands, so 1234567 prints as "1,234,567"; the separator symbol follows the
            // default locale.
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            return decimalFormat.format(iRemainRecords);
        }
        return "-";
    }

    @Override
    public String toString() {
        // Lists every field, including the flag, in declaration order.
        return "CardDetailInfoModel{" +
                "mCardId='" + mCardId + '\'' +
                ", mCardTitle='" + mCardTitle + '\'' +
                ", mEditingCardTitle='" + mEditingCardTitle + '\'' +
                ", mCaptureStartDate='" + mCaptureStartDate + '\'' +
                ", mCaptureEndDate='" + mCaptureEndDate + '\'' +
                ", mUsageStartDate='" + mUsageStartDate + '\'' +
                ", mRemainStorage='" + mRemainStorage + '\'' +
                ", mTotalStorage='" + mTotalStorage + '\'' +
                ", mTotalPhotoSize='" + mTotalPhotoSize + '\'' +
                ", mTotalOtherSize='" + mTotalOtherSize + '\'' +
                ", mPhotoNumber='" + mPhotoNumber + '\'' +
                ", mTimestamp='" + mTimestamp + '\'' +
                ", mIsNew=" + mIsNew +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in CardDetailCreator; adding, removing or reordering
     * a field in one place without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardId);
        dest.writeString(mCardTitle);
        dest.writeString(mEditingCardTitle);
        dest.writeString(mCaptureStartDate);
        dest.writeString(mCaptureEndDate);
        dest.writeString(mUsageStartDate);
        dest.writeString(mRemainStorage);
        dest.writeString(mTotalStorage);
        dest.writeString(mTotalPhotoSize);
        dest.writeString(mTotalOtherSize);
        dest.writeString(mPhotoNumber);
        dest.writeString(mTimestamp);
        // The boolean goes out as an int, 1 for true and 0 for false.
        dest.writeInt(mIsNew ? 1 : 0);
    }

    /**
     * Rebuilds a model by reading the strings in exactly the order writeToParcel wrote them.
     */
    static class CardDetailCreator implements Parcelable.Creator<CardDetailInfoModel> {
        @Override
        public CardDetailInfoModel createFromParcel(Parcel in) {
            CardDetailInfoModel model = new CardDetailInfoModel();
            model.mCardId = in.readString();
            model.mCardTitle = in.readString();
            model.mEditingCardTitle = in.readString();
            model.mCaptureStartDate = in.readString();
            model.mCaptureEndDate = in.readString();
            model.mUsageStartDate = in.readString();
            model.mRemainStorage = in.readString();
            model.mTotalStorage = in.readString();
            model.mTotalPhotoSize = in.readString();
            model.mTotalOtherSize = in.readString();
            model.mPhotoNumber = in.readString();
            model.mTimestamp = in.readString();
            // Any value other than 1 reads back as false.
            model.mIsNew = in.readInt() == 1;
            return model;
        }

        @Override
        public CardDetailInfoModel[] newArray(int size) {
            return new CardDetailInfoModel[size];
        }
    }

    /**
     * The Android parcel machinery looks up this public static field by name to recreate
     * instances.
     */
    public static final Parcelable.Creator<CardDetailInfoModel> CREATOR = new CardDetailCreator();

    public String getEditingCardTitle() {
        return mEditingCardTitle;
    }

    public void setEditingCardTitle(String editingCardTitle) {
        this.mEditingCardTitle = editingCardTitle;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }
}
