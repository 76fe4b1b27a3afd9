/*
 * Holds process-wide state for the app: the screen size measured in onCreate, a static current
 * card id, a binary file path and card id, and a test mode that starts as FELICALITE. Two static
 * helpers turn a CardDetailInfoModel's storage strings into CardSpaceModel lists of size, angle
 * and colour for pie charts. getInstance returns the object stored in onCreate, so it is null
 * until the framework has called onCreate.
 */
package jp.co.selletor.android.MemoryCardPreview.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.model.CardSpaceModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;
import jp.co.selletor.felica.model.PMmModel;

public class MainApplication extends Application {
    public static final String TAG = MainApplication.class.getSimpleName();
    private String mBinaryFilePath = "";
    private String mBinaryCardId = "";
    private Constant.TestMode mCurrentTestMode = Constant.TestMode.FELICALITE;
    private Point mScreenSizePoint;
    /**
     * Set only in onCreate; callers of getInstance before that point get null.
     */
    private static MainApplication instance;

    /**
     * Static rather than per-instance, so the setter and getter share one value across all
     * callers; it starts as an empty string.
     */
    private static String sCardId = "";

    public void onCreate() {
        Log.i(TAG, "onCreate called");
        super.onCreate();
        mScreenSizePoint = CommonUtils.getScreenSize(getApplicationContext());
        instance = this;
    }

    /**
     * Returns null if cardInfo is null, if any of the three strings is empty, or if a number fails
     * to parse. Otherwise it returns three slices in order: photo, other, free.
     */
    public static List<CardSpaceModel> createPieChartData(CardDetailInfoModel cardInfo, Context context) {
        if (cardInfo == null) {
            return null;
        } else if (TextUtils.isEmpty(cardInfo.getRemainStorage()) || TextUtils.isEmpty(cardInfo.getTotalStorage()) || TextUtils.isEmpty(cardInfo.getTotalPhotoSize())) {
            return null;
        } else {
            try {
                float totalSpace = Float.parseFloat(cardInfo.getTotalStorage());
                float remainSpace = Float.parseFloat(cardInfo.getRemainStorage());
                float photoSize = Float.parseFloat(cardInfo.getTotalPhotoSize());
                // Other is whatever is neither free nor photo.
                float otherSize = totalSpace - remainSpace - photoSize;
                List<CardSpaceModel> list = new ArrayList<>();
                // Angles are proportional to total space. Example: total 100, remain 60, photo 0.5
                // gives other 39.5, photoAngle 1.8 and otherAngle 142.2.
                float photoAngle = 360.0F * photoSize / totalSpace;
                float otherAngle = 360.0F * otherSize / totalSpace;
                // A non-zero slice under 3 degrees is raised to 3 so it stays visible. In the
                // example, photoAngle 1.8 becomes 3.
                if (photoAngle > 0.0F && photoAngle < 3.0F) {
                    photoAngle = 3.0F;
                }

                if (otherAngle > 0.0F && otherAngle < 3.0F) {
                    otherAngle = 3.0F;
                }

                // The free slice takes the remainder, which absorbs any rounding up so the angles
                // sum to 360. In the example this gives 360 − 3 − 142.2 = 214.8.
                float emptyAngle = 360.0F - photoAngle - otherAngle;
                list.add(new CardSpaceModel(photoSize, photoAngle, ResourcesUtils.getColor(context, R.color.piechart_photo_part)));
                list.add(new CardSpaceModel(otherSize, otherAngle, ResourcesUtils.getColor(context, R.color.piechart_other_part)));
                list.add(new CardSpaceModel(remainSpace, emptyAngle, Color.WHITE));
                return list;
            } catch (NumberFormatException e) {
                LogManager.e(TAG, e);
                return null;
            }
        }
    }

    /**
     * Builds two slices, used then remaining, and returns null on the same conditions as
     * createPieChartData. Total photo size must be non-empty even though it is never parsed.
     */
    public static List<CardSpaceModel> createPieChartStorage(CardDetailInfoModel cardInfo, Context context) {
        if (cardInfo == null) {
            return null;
        } else if (!TextUtils.isEmpty(cardInfo.getRemainStorage()) && !TextUtils.isEmpty(cardInfo.getTotalStorage()) && !TextUtils.isEmpty(cardInfo.getTotalPhotoSize())) {
            try {
                float remainStorage = Float.parseFloat(cardInfo.getRemainStorage());
                float totalStorage = Float.parseFloat(cardInfo.getTotalStorage());
                float usedStorage = totalStorage - remainStorage;
                List<CardSpaceModel> list = new ArrayList<>();
                float usedAngle = usedStorage * 360.0F / totalStorage;
                // The floor applies even when nothing is used. Example: total 64, remain 63.9
                // gives used 0.1 and angle 0.5625, which is raised to 3, leaving 357 for the
                // remaining slice.
                if (usedAngle < 3.0F) {
                    usedAngle = 3.0F;
                }

                float remainAngle = 360.0F - usedAngle;
                list.add(new CardSpaceModel(usedStorage, usedAngle, ResourcesUtils.getColor(context, R.color.storage_piechart_used_color)));
                list.add(new CardSpaceModel(remainStorage, remainAngle, ResourcesUtils.getColor(context, R.color.storage_piechart_remain_color)));
                return list;
            } catch (NumberFormatException e) {
                LogManager.e(TAG, e);
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getCurrentCardId() {
        return sCardId;
    }

    public static void setCurrentCardId(String cardId) {
        sCardId = cardId;
    }

    public void setBinaryFilePath(String binaryFilePath) {
        this.mBinaryFilePath = binaryFilePath;
    }

    public String getBinaryFilePath() {
        return this.mBinaryFilePath;
    }

    public String getBinaryCardId() {
        return this.mBinaryCardId;
    }

    public void setBinaryCardId(String binaryCardId) {
        this.mBinaryCardId = binaryCardId;
    }

    public Constant.TestMode getCurrentTestMode() {
        return this.mCurrentTestMode;
    }

    public void setCurrentTestMode(Constant.TestMode mode) {
        this.mCurrentTestMode = mode;
    }

    /**
     * Measures the screen on demand if the size was not set when onCreate ran.
     */
    public Point getScreenSizePoint() {
        if (this.mScreenSizePoint == null) {
            this.mScreenSizePoint = CommonUtils.getScreenSize(this.getApplicationContext());
        }

        return this.mScreenSizePoint;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns true for every argument; the model is not inspected.
     */
    public boolean isTargetSdCard(PMmModel pmmModel) {
        return true;
    }
}
