/*
 * Reads one memory card's details and thumbnails on a background AsyncTask and shows them as a
 * card overview with animated thumbnail balloons. The source is either a binary file path kept in
 * MainApplication or the NFC tag held by MainActivity, and DataManagerFactory picks the manager
 * for it. LoadingAsync is the manager's DataParsingListener: each card-info callback is saved
 * through HistoryManager, copied into mCardInfoModel and shown on the UI thread, and each
 * thumbnail callback pair creates a RoundedImageView inside the EllipseLayout and then fills it.
 * When loading ends normally, or is cut short by onDestroyView or onDetach, the progress bar fades
 * out, the header slides up and the SD card fill animates. After a normal finish a completion
 * toast also appears. Balloons then take turns animating in random order until the user taps a
 * balloon or one is zoomed to full size.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.BaseDataManager;
import jp.co.selletor.android.MemoryCardPreview.manager.DataManagerFactory;
import jp.co.selletor.android.MemoryCardPreview.manager.DataParsingListener;
import jp.co.selletor.android.MemoryCardPreview.manager.EepRomDataManager;
import jp.co.selletor.android.MemoryCardPreview.manager.EepRomMapping;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.ItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.model.SubItemDataModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant.ThumbnailType;
import jp.co.selletor.felica.NfcFException;
import jp.co.selletor.felica.model.PMmModel;

/**
 * The class creates and manages Search Thumbnail Fragment
 */
public class SearchThumbnailFragment extends Fragment
        implements View.OnClickListener, CallbackFinishedTitleListener,
        RoundedImageView.AnimationListener, View.OnTouchListener {

    /**
     * Log tag passed to every LogManager call in this class.
     */
    public static final String TAG = "SearchThumbnailFragment";

    /** The dialog id is used to show detail information */
    public static final int DIALOG_ID_DETAIL_INFO = 2;

    /**
     * Toast length used by displayCompletionToast when it first creates mCompletionToast.
     */
    private static final int TOAST_DURATION = Toast.LENGTH_SHORT;

    /**
     * Passed to startProgressAnimation for balloons whose thumbnail comes from the database; tag
     * thumbnails get their progress from onThumbnailProgressUpdated instead.
     */
    private static final int PROGRESS_ANIMATION_DURATION_FROM_DATABASE = 100;

    /**
     * mCurrentAnimType holds one of these values, so the listener shared by both fade animations
     * can tell which kind of animation just ended.
     */
    private enum AnimationType
    {
        SLIDE_UP,
        FADE_IN,
        FADE_OUT
    }

    /**
     * Application context, read in onCreate; used for the screen size and to create the completion
     * toast.
     */
    private Context context;

    /**
     * Host activity cast in onCreate, so the fragment must be attached to a MainActivity or the
     * cast throws ClassCastException.
     */
    private MainActivity mActivity;

    /**
     * Holds the binary file path read and written in doInBackground through getBinaryFilePath and
     * setBinaryFilePath.
     */
    private MainApplication mApplication;

    /**
     * Inflated layout returned from onCreateView; every view field below is looked up from it.
     */
    private View mRootView;

    /** The header view about the title of card and date range is captured */
    private ViewGroup mHeaderView;

    /** The container of the SD card view */
    private ViewGroup mLayoutCardOverview;

    /** The container shows thumbnail images with ellipse form */
    private EllipseLayout mEllipseLayoutThumbnail;

    /** The progress bar shown in the center while loading */
    private CircularProgressBar mPbLoadingCenter;

    /**
     * Card title; hidden in onPreExecute and faded back in after the progress bar finishes fading
     * out.
     */
    private TextView mTvCardTitle;

    /**
     * Capture date range; the start-date callback replaces its text and the end-date callback
     * appends to it.
     */
    private TextView mTvCaptureDate;

    /**
     * SD card drawing whose fill level updateImageSdCard animates from the storage values.
     */
    private SdCardView mIvSdCard;

    /** The image presents the error when write card title */
    private ImageView mIvTitleFailed;

    /** The container of some text shows guide message to User */
    private ViewGroup mLayoutBottom;

    /**
     * Guide text at the top; it is cleared and swapped for a second message while thumbnails are
     * still arriving.
     */
    private TextView mTvTopGuide;

    /**
     * Disabled for the whole load in onPreExecute and enabled again in onPostExecute.
     */
    private Button mBtDetailInfo;

    /**
     * Manager for the current read. doInBackground assigns it on the worker thread;
     * performLoadingCancellation and StopLoadingAsync read it later.
     */
    private BaseDataManager mDataManager;

    /**
     * Load task started in onActivityCreated and cancelled by performLoadingCancellation.
     */
    private LoadingAsync mLoadingAsync;

    /** The animation is set to parent view to slide up */
    private Animation mSlideUpAnim;

    /** The first animation is set to plug into child view to apply animation
     *  fade in */
    private Animation mFadeInAnim;

    /** The second animation is set to plug into child view to apply animation
     *  fade out */
    private Animation mFadeOutAnim;

    /**
     * Set to FADE_OUT just before the progress bar fades, and to FADE_IN before the title fades
     * start.
     */
    private AnimationType mCurrentAnimType;

    /**
     * Newest balloon. A thumbnail's finish callback fills whatever view this points to, so each
     * thumbnail's start must be handled before its finish.
     */
    private RoundedImageView mLastThumbnailView;

    /**
     * Side length in pixels of each balloon, derived from mViewDiagonal in onCreate.
     */
    private int mThumbnailSize;

    /**
     * Diagonal in pixels of the usable screen area; the balloon size and the card overview size
     * are both derived from it.
     */
    private float mViewDiagonal = 0.0F;

    /** Check is reading thumbnail images completion or not */
    private boolean mReadingDone;

    /** The instance of card info dialog */
    private CardDetailDialogFragment frDialogDetail;

    private Dialog mCompletionDialog;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment. It posts the delayed guide text, and its callbacks are removed in onDestroyView.
     */
    private Handler mHandler = new Handler();

    /**
     * Optional handler supplied through setScreenHandler; it receives empty message 0 when loading
     * starts and message 1 when it ends.
     */
    private Handler mScreenHandler;

    /**
     * Card details built up as the callbacks arrive. It is created lazily in onCardInfoFinished
     * and later given to the SD card fill and the detail dialog.
     */
    private CardDetailInfoModel mCardInfoModel;

    /**
     * Once true, any balloon whose animation finishes triggers a random pick of the next one.
     * onAnimationRestart sets it, and so does beginRandomAnimation once reading is done and the
     * last balloon has finished.
     */
    private boolean mIsNeedRandomThumbnail = false;

    /**
     * Set when the title read from the card differs from a locally edited title stored for the
     * same card; the listener then shows the failure icon after the fade.
     */
    private boolean mIsCardTitleFailed = false;

    /**
     * Set only by onPostExecute and cleared by performLoadingCancellation; only when it is true
     * does the SD card animation show the completion toast.
     */
    private boolean mShouldShowCompletionDialog = false;

    /** Declare listener to notify animation event */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /* (non-Javadoc)
         * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Both fade animations share this listener. Switching the type to FADE_IN before the
            // three fade-ins start means their ends fall through here and do nothing.
            if (mCurrentAnimType == AnimationType.FADE_OUT) {
                mPbLoadingCenter.setVisibility(View.GONE);

                // Gives the finished model to the detail dialog through a static method, the same
                // route used for progress in onProgressUpdate.
                CardDetailDialogFragment.finishedLoading(mCardInfoModel);

                mCurrentAnimType = AnimationType.FADE_IN;

                mTvCardTitle.setVisibility(View.VISIBLE);
                mTvCaptureDate.setVisibility(View.VISIBLE);

                if (mIsCardTitleFailed) {
                    mIvTitleFailed.setVisibility(View.VISIBLE);
                }

                mTvCardTitle.startAnimation(mFadeInAnim);
                mTvCaptureDate.startAnimation(mFadeInAnim);
                mIvTitleFailed.startAnimation(mFadeInAnim);
            }
        }
    };

    /**
     * Balloons already animated in the current random round; randomThumbnail clears it once all
     * but one balloon are in it.
     */
    private List<RoundedImageView> mListAnimatedThumbnailView = new ArrayList<>();

    /** Last balloon is being performed animation */
    private RoundedImageView mLastRunningAnimationBalloon;

    /**
     * Random cycling switch. Tapping a balloon or finding one at full size clears it, and
     * onAnimationRestart sets it again.
     */
    private boolean mIsRandomBalloonAnimation = true;

    private boolean mIsCardInfoEmpty = false;

    /**
     * Runs the card read on a worker thread and also receives the manager's parse callbacks.
     * Callbacks that change views post their work with runOnUiThread, and each one checks
     * isCancelled and isAdded before doing anything.
     */
    class LoadingAsync extends AsyncTask<Void, Integer, Void> implements DataParsingListener {

        /**
         * Record the number of received thumbnail
         */
        private int mReceivedThumbnailNumber = 0;

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Message 0 tells the screen handler that loading has started.
            if (mScreenHandler != null) {
                mScreenHandler.sendEmptyMessage(0);
            }

            // Clears the title state left by a previous read before any new title callback can set
            // it.
            mIsCardTitleFailed = false;
            mTvCardTitle.setVisibility(View.GONE);
            mTvCaptureDate.setVisibility(View.GONE);
            mIvTitleFailed.setVisibility(View.GONE);

            // update View while loading
            mLayoutCardOverview.setAlpha(0.3f);
            // Shows the bottom guide area during the load; onPostExecute and
            // performLoadingCancellation hide it again.
            mLayoutBottom.setVisibility(View.VISIBLE);
            mBtDetailInfo.setEnabled(false);
            // Removes balloons from an earlier run so that new ones are counted against an empty
            // layout.
            mEllipseLayoutThumbnail.removeAllViews();
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Reset first, so that if no manager can be chosen it stays null and nothing is
            // parsed.
            mDataManager = null;

            if (null != mActivity) {
                // With no tag present, the manager is built from the file path already stored in
                // the application.
                if(null == mActivity.getNFCTag()) {
                    mDataManager = DataManagerFactory.getDataManager(null, mApplication.getBinaryFilePath());
                } else {
                    PMmModel pmm = mActivity.getPMm();
                    if (null != pmm) {
                        // The IC code decides whether the tag only holds a file path (FeliCa Lite
                        // and Lite-S) or holds the data itself.
                        byte[] icCode = pmm.getIcCode();

                        // Clear all info of previous card
                        EepRomMapping.getInstance().clearAllData();

                        // For these tags the tag is read only to get a path. The manager is then
                        // built from that path with no tag, as in the no-tag branch.
                        if (CommonUtils.isTagFelicaLiteOrFelicaLiteS(icCode)) {
                            byte[] pathFileByteArr = null;
                            try {
                                EepRomDataManager eepRomDataManager = (EepRomDataManager) DataManagerFactory.getDataManager(mActivity.getNFCTag(), null);
                                if (null != eepRomDataManager) {
                                    pathFileByteArr = eepRomDataManager.readFromTagToGetPathFile();
                                }
                            } catch (NfcFException e) {
                                LogManager.e(TAG, e);
                                LogManager.i(TAG, "Get path file failed: " + e.getMessage());
                                // After a read failure pathFileByteArr stays null, and the steps
                                // below run with it anyway.
                                displayErrorDialog(getString(R.string.error_disconnected));
                            } catch (IOException e) {
                                LogManager.e(TAG, e);
                                LogManager.i(TAG, "Get path file failed: " + e.getMessage());
                                displayErrorDialog(getString(R.string.error_disconnected));
                            }

                            // FelicaLite or FelicaLiteS
                            byte[] pathFileByteArrFromBlock2ToBlock5 = CommonUtils.getPathFileFromBlock2ToBlock5(pathFileByteArr);
                            // A null path block becomes an empty string; that value is stored in
                            // the application and passed to the factory.
                            String binaryFilePath = ((pathFileByteArrFromBlock2ToBlock5 == null) ? "" : CommonUtils.byteArrayToString(pathFileByteArrFromBlock2ToBlock5));
                            mApplication.setBinaryFilePath(binaryFilePath);
                            mDataManager = DataManagerFactory.getDataManager(null, binaryFilePath);
                        } else {
                            mDataManager = DataManagerFactory.getDataManager(mActivity.getNFCTag(), null);
                        }
                    }
                }

                // A null manager, for example when getPMm returns null, skips all parsing;
                // onPostExecute still runs and finishes the screen.
                if (null != mDataManager) {
                    mDataManager.setParseDataListener(this);
                    mDataManager.setHistoryManager(HistoryManager.getInstance(getActivity()));
                    // Runs synchronously on this worker thread, so the listener callbacks happen
                    // before doInBackground returns.
                    processParsingInformation(mDataManager);
                }
            }

            return null;
        }

        /**
         * Runs the three parse stages in a fixed order: card info, then title, then thumbnails.
         * Each stage has its own try, so a failure shows the disconnected dialog and the next
         * stage is still attempted. Each stage is skipped once the task is cancelled or the
         * fragment is detached.
         */
        private void processParsingInformation(BaseDataManager dataManager) {
            try {
                if (!isCancelled() && isAdded()) {
                    dataManager.parseCardInfoSection();
                }
            } catch (IOException e) {
                LogManager.e(TAG, e);
                // A card-info failure marks the info as empty before the error dialog is shown.
                mIsCardInfoEmpty = true;
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse card information failed: " + e.getMessage());
            } catch (NfcFException e) {
                LogManager.e(TAG, e);
                mIsCardInfoEmpty = true;
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse card information failed: " + e.getMessage());
            }

            try {
                if (!isCancelled() && isAdded()) {
                    // Title detection is expected to report through onCardInfoFinished with an
                    // item named ITEM_NAME_CARD_TITLE.
                    dataManager.detectCardTitle();
                }
            } catch (IOException e) {
                LogManager.e(TAG, e);
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse card title failed: " + e.getMessage());
            } catch (NfcFException e) {
                LogManager.e(TAG, e);
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse card title failed: " + e.getMessage());
            }

            try {
                if (!isCancelled() && isAdded()) {
                    dataManager.detectThumbnails();
                }
            } catch (IOException e) {
                LogManager.e(TAG, e);
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse thumbnail data failed: " + e.getMessage());
            } catch (NfcFException e) {
                LogManager.e(TAG, e);
                displayErrorDialog(getString(R.string.error_disconnected));
                LogManager
                        .i(TAG, "Parse thumbnail data failed: " + e.getMessage());
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a percentage from onThumbnailFinished. The same value goes to the
            // center bar and to the detail dialog.
            if (isAdded() && !isCancelled()) {
                mPbLoadingCenter.setProgressValue(values[0]);
                CardDetailDialogFragment.setProgressValue(values[0]);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(Void result) {
            // Set before the isAdded check, so the delayed guide text and the balloon rotation see
            // the read as finished even when the fragment is gone.
            mReadingDone = true;

            if (mScreenHandler != null) {
                // Message 1 tells the screen handler that loading has ended.
                mScreenHandler.sendEmptyMessage(1);
            }

            // Same UI finish as performLoadingCancellation, except that here the completion toast
            // is allowed.
            if (isAdded() && !isCancelled()) {
                //update SD card view
                mShouldShowCompletionDialog = true;
                // Must be set before the fade starts, so that its end reveals the title and date.
                mCurrentAnimType = AnimationType.FADE_OUT;
                mPbLoadingCenter.startAnimation(mFadeOutAnim);
                updateImageSdCard();

                mHeaderView.startAnimation(mSlideUpAnim);
                mBtDetailInfo.setEnabled(true);
                mLayoutCardOverview.setAlpha(1);
                mLayoutBottom.setVisibility(View.GONE);
                mTvCardTitle.setSelected(true);
            }
        }

        /**
         * Only logs; it has no effect on the UI.
         */
        @Override
        public void onThumbnailPreExecute(boolean isEmpty) {
            LogManager.i(TAG, "onThumbnailPreExecute called: " + isEmpty);
        }

        /**
         * Creates the balloon for a thumbnail before its bytes arrive; the creation is posted to
         * the UI thread.
         */
        @Override
        public void onThumbnailStarted(ThumbnailType type, boolean isValid) {
            LogManager.i(TAG, String.format("onThumbnailStarted called with type: %d, valid: %b", type.ordinal(), isValid));

            if (!isCancelled() && isAdded()) {
                getActivity().runOnUiThread(new ThumbnailStartProcessRunnable(isValid, type));
            }
        }

        @Override
        public void onThumbnailProgressUpdated(float value) {
            // Progress values go to the newest balloon only, because that is the one still
            // loading.
            LogManager.i(TAG, String.format("onThumbnailProgressUpdated %f", value));

            if (!isCancelled() && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again inside run, because the fragment may detach or the task
                        // may be cancelled between posting and running.
                        if (isAdded() && !isCancelled() && null != mLastThumbnailView) {
                            mLastThumbnailView.setProgressValue(value);
                        }
                    }
                });
            }
        }

        /**
         * Turns one thumbnail's bytes into a bitmap on the calling thread and posts it to the
         * newest balloon. For tag reads, it also saves the rotated image to history.
         */
        @Override
        public void onThumbnailFinished(final byte[] data, final int updateDateInt, String thumbnailPath, int orientation,
                int pos, ThumbnailType type) {
            LogManager.i(TAG, "onThumbnailFinished called");
            LogManager.i(TAG, String.format("Summarise value of thumbnail information (data length: %d, update date int: %d, path: %s, orientation: %d, pos: %d)",
                    data.length, updateDateInt, thumbnailPath, orientation, pos));

            // After cancellation, a half-loaded balloon that is still showing progress is removed.
            // The count is not advanced and nothing is decoded.
            if (isCancelled()) {
                if (mLastThumbnailView != null
                        && mLastThumbnailView.isRunningProgressAnimation() && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            if (isAdded()) {
                                mEllipseLayoutThumbnail.removeView(mLastThumbnailView);
                            }
                        }
                    });
                }

                return;
            }

            // Percent uses integer division. For example, if MAX_THUMBNAIL_NUMBER were 12, the
            // third thumbnail would give 3 * 100 / 12 = 25.
            mReceivedThumbnailNumber = mReceivedThumbnailNumber + 1;
            publishProgress(mReceivedThumbnailNumber * 100 / Constant.MAX_THUMBNAIL_NUMBER);
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that cannot be decoded remove the placeholder balloon, but they have already
            // counted toward progress.
            if (bm == null) {
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        if (isAdded() && null != mLastThumbnailView) {
                            mEllipseLayoutThumbnail.removeView(mLastThumbnailView);
                        }
                    }
                });

                return;
            }

            Bitmap rotatedBm = CommonUtils.rotateBitmap(bm, orientation);
            // If rotation returns null, nothing is posted or stored for this thumbnail.
            if (rotatedBm == null) {
                return;
            }

            getActivity().runOnUiThread(new ThumbnailFinishProcessRunnable(rotatedBm, pos, updateDateInt));

            // Insert data to database in the case of reading from tag
            if (ThumbnailType.FROM_TAG == type && updateDateInt != -1) {
                LogManager.i(TAG, "Insert thumbnail data into database");
                HistoryManager.getInstance(getActivity()).insertOrUpdateThumbnail(
                        new CardThumbnailDataModel(MainApplication.getCurrentCardId(), CommonUtils
                                .convertBitmapJPGToByteArray(rotatedBm), String
                                .valueOf(updateDateInt), thumbnailPath, pos));
            }
        }

        /**
         * Sorts each parsed item by its name. Each branch saves a CardDetailInfoModel holding only
         * the card id and that one field, and copies the same value into mCardInfoModel.
         */
        @Override
        public void onCardInfoFinished(Object obj) {
            if (!isCancelled() && isAdded()) {

                // The model is created by the first callback, with the current card id, and the id
                // is also passed to the activity.
                if (null == mCardInfoModel) {
                    mCardInfoModel = new CardDetailInfoModel();
                    mCardInfoModel.setCardId(MainApplication.getCurrentCardId());
                    mActivity.setCardId(MainApplication.getCurrentCardId());
                }

                HistoryManager historyManager = HistoryManager.getInstance(getActivity());

                // A null item means there is no card info. Free space is set equal to total space
                // and photo figures to zero, so the other-data size works out to 0; for example,
                // total "1024" gives remain "1024" and other 1024 - 1024 = 0.
                if (null == obj) {
                    mCardInfoModel.setRemainStorage(String.valueOf(mCardInfoModel.getTotalStorage()));
                    mCardInfoModel.setTotalPhotoSize("0");
                    mCardInfoModel.setPhotoNumber("0");
                    mCardInfoModel.setCaptureStartDate("");
                    mCardInfoModel.setCaptureEndDate("");
                    long totalOtherSize = (Long.parseLong(mCardInfoModel.getTotalStorage())) - (Long.parseLong(mCardInfoModel.getRemainStorage()));
                    mCardInfoModel.setTotalOtherSize("" + totalOtherSize);

                    historyManager.insertCardInfo(mCardInfoModel);

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            mTvCaptureDate.setText("");
                        }
                    });

                    return;
                }

                // Any non-null object that is not an ItemDataModel is cast to SubItemDataModel in
                // the else branch.
                if (obj instanceof ItemDataModel) {
                    ItemDataModel itemModel = (ItemDataModel) obj;

                    // The identification-code item only records the card id row; its content is
                    // not read.
                    if (Constant.ITEM_NAME_CARD_IDENTIFICATION_CODE.equals(itemModel.getName())) {
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setCardId(MainApplication.getCurrentCardId());

                        return;
                    }

                    // The start date is kept as the decimal string of the int decoded from the
                    // item bytes.
                    if (Constant.ITEM_NAME_USAGE_STARTDATE.equals(itemModel.getName())) {
                        final int usageStartDateInt = CommonUtils.byteArrayToInt(itemModel.getByteContent());
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setUsageStartDate(String.valueOf(usageStartDateInt));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setUsageStartDate(String.valueOf(usageStartDateInt));
                        LogManager.i(TAG, "Value of usage start date int: " + usageStartDateInt);

                        return;
                    }

                    // Three title cases. With no locally edited title, the card's title is shown
                    // and saved. If the edited title equals the card's title, it is shown and
                    // saved. If they differ, the edited title is shown, the failure flag is set,
                    // and nothing is saved.
                    if (Constant.ITEM_NAME_CARD_TITLE.equals(itemModel.getName())) {
                        final String tempTitle = CommonUtils.byteArrayToUTF8String(itemModel.getByteContent());

                        // A non-null result means the user edited this card's title earlier on
                        // this device.
                        final String cardTitleFailed = historyManager.selectEditingTitleByCardId(MainApplication.getCurrentCardId());
                        // Card has been edited title previous
                        if (cardTitleFailed != null) {
                            // Check old card title and new card title
                            if (cardTitleFailed.equals(tempTitle)) {
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        mTvCardTitle.setText(cardTitleFailed);
                                        mActivity.setActionBarTitle(cardTitleFailed);
                                        RelativeLayout.LayoutParams layoutParams =
                                                (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
                                        layoutParams.setMargins(
                                                layoutParams.leftMargin,
                                                layoutParams.topMargin,
                                                (int) getResources().getDimension(
                                                        R.dimen.sdcard_overview_margin_right_title),
                                                layoutParams.bottomMargin);
                                    }
                                });

                                CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                                detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                                detailInfoModel.setCardTitle(tempTitle);
                                historyManager.insertCardInfo(detailInfoModel);

                                mCardInfoModel.setCardTitle(tempTitle);
                            } else {
                                // On a mismatch the right margin is set to 0, and the flag makes
                                // the failure icon appear after the fade-in.
                                mIsCardTitleFailed = true;
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        mTvCardTitle.setText(cardTitleFailed);
                                        mActivity.setActionBarTitle(cardTitleFailed);
                                        RelativeLayout.LayoutParams layoutParams =
                                                (RelativeLayout.LayoutParams) mTvCardTitle
                                                        .getLayoutParams();
                                        layoutParams.setMargins(
                                                layoutParams.leftMargin,
                                                layoutParams.topMargin,
                                                0,
                                                layoutParams.bottomMargin);
                                    }
                                });
                            }
                        } else {
                            // With no earlier edit, the card's own title is shown and saved.
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    mTvCardTitle.setText(tempTitle);
                                    mActivity.setActionBarTitle(tempTitle);
                                    RelativeLayout.LayoutParams layoutParams =
                                            (RelativeLayout.LayoutParams) mTvCardTitle
                                                    .getLayoutParams();
                                    layoutParams
                                            .setMargins(
                                                    layoutParams.leftMargin,
                                                    layoutParams.topMargin,
                                                    (int) getResources().getDimension(
                                                            R.dimen.sdcard_overview_margin_right_title),
                                                    layoutParams.bottomMargin);
                                }
                            });

                            CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                            detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                            detailInfoModel.setCardTitle(tempTitle);
                            historyManager.insertCardInfo(detailInfoModel);

                            mCardInfoModel.setCardTitle(tempTitle);
                        }
                        LogManager.i(TAG, "Value of card title: " + tempTitle);

                        return;
                    }

                    if (Constant.ITEM_NAME_TOTAL_STORAGE.equals(itemModel.getName())) {
                        // The count is multiplied by 512L, so the product is computed as a long.
                        // For example, 4,194,304 * 512 = 2,147,483,648, which is one more than
                        // Integer.MAX_VALUE.
                        final long totalStorage = CommonUtils.byteArrayToInt(itemModel.getByteContent()) * 512L;
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setTotalStorage(String.valueOf(totalStorage));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setTotalStorage(String.valueOf(totalStorage));
                        LogManager.i(TAG, "Value of total storage: " + totalStorage);
                    }
                } else {
                    // Sub-items carry the storage, photo and capture-date figures.
                    SubItemDataModel subItemModel = (SubItemDataModel) obj;

                    if (Constant.SUBITEM_NAME_REMAIN_STORAGE.equals(subItemModel.getName())) {
                        // Same 512L scaling as total storage, done in long arithmetic.
                        long remainStorage = CommonUtils.byteArrayToInt(subItemModel.getByteContent()) * 512L;
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setRemainStorage(String.valueOf(remainStorage));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setRemainStorage(String.valueOf(remainStorage));
                        LogManager.i(TAG, "Value of remain storage: " + remainStorage);

                        return;
                    }

                    if (Constant.SUBITEM_NAME_TOTAL_PHOTO_CAPACITY.equals(subItemModel.getName())) {
                        long totalPhotoCapacity = CommonUtils.byteArrayToInt(subItemModel.getByteContent()) * 512L;
                        // Other data is total minus remaining minus photos, so total and remaining
                        // storage must have arrived earlier. For example, 1000 - 400 - 500 = 100.
                        long totalOtherCapacity = (Long.parseLong(mCardInfoModel.getTotalStorage())) - (Long.parseLong(mCardInfoModel.getRemainStorage())) - totalPhotoCapacity;
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setTotalPhotoSize(String.valueOf(totalPhotoCapacity));
                        detailInfoModel.setTotalOtherSize(String.valueOf(totalOtherCapacity));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setTotalPhotoSize(String.valueOf(totalPhotoCapacity));
                        mCardInfoModel.setTotalOtherSize(String.valueOf(totalOtherCapacity));
                        LogManager.i(TAG, "Value of total photo capacity: " + totalPhotoCapacity);

                        return;
                    }

                    if (Constant.SUBITEM_NAME_NUMBER_OF_PHOTOS.equals(subItemModel.getName())) {
                        // The photo count is stored without scaling.
                        int numberOfPhotos = CommonUtils.byteArrayToInt(subItemModel.getByteContent());
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setPhotoNumber(String.valueOf(numberOfPhotos));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setPhotoNumber(String.valueOf(numberOfPhotos));
                        LogManager.i(TAG, "Value of the number of photos: " + numberOfPhotos);

                        return;
                    }

                    if (Constant.SUBITEM_NAME_CAPTURE_STARTDATE.equals(subItemModel.getName())) {
                        // The start date replaces the date text, so the end date appended later
                        // follows it.
                        final int dateCaptureStartInt = CommonUtils.byteArrayToInt(subItemModel.getByteContent());
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setCaptureStartDate(String.valueOf(dateCaptureStartInt));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setCaptureStartDate(String.valueOf(dateCaptureStartInt));
                        mActivity.runOnUiThread(new Runnable() {

                            public void run() {
                                mTvCaptureDate.setText(CommonUtils
                                        .convertIntDateToString(dateCaptureStartInt));

                            }
                        });
                        LogManager.i(TAG, "Value of capture start date int: " + dateCaptureStartInt);

                        return;
                    }

                    // %n inserts the platform line separator, so the end date goes on a new line
                    // after " - ". The text is appended when either the current text or the end
                    // date is non-empty.
                    if (Constant.SUBITEM_NAME_CAPTURE_ENDDATE.equals(subItemModel.getName())) {
                        final int dateCaptureEndInt = CommonUtils.byteArrayToInt(subItemModel
                                .getByteContent());
                        CardDetailInfoModel detailInfoModel = new CardDetailInfoModel();
                        detailInfoModel.setCardId(MainApplication.getCurrentCardId());
                        detailInfoModel.setCaptureEndDate(String.valueOf(dateCaptureEndInt));
                        historyManager.insertCardInfo(detailInfoModel);

                        mCardInfoModel.setCaptureEndDate(String.valueOf(dateCaptureEndInt));
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                String endDate = CommonUtils.convertIntDateToString(dateCaptureEndInt);
                                if (!TextUtils.isEmpty(mTvCaptureDate.getText().toString().trim())
                                    || !TextUtils.isEmpty(endDate)) {
                                    mTvCaptureDate
                                            .append(String.format(" - %n%s", endDate));
                                }
                            }
                        });
                        LogManager.i(TAG, "Value of capture end date int: " + dateCaptureEndInt);
                    }
                }
            }
        }

        @Override
        public void onCardInfoPostExecute() {
            LogManager.i(TAG, "onCardInfoPostExecute called");
        }

        /**
         * Runs on the UI thread for each started thumbnail. It creates the placeholder balloon
         * that becomes mLastThumbnailView and that the finish runnable later fills.
         */
        private final class ThumbnailStartProcessRunnable implements Runnable {
            private final boolean mIsValid;
            private final ThumbnailType mThumbnailType;

            private ThumbnailStartProcessRunnable(boolean isValid, ThumbnailType type) {
                mIsValid = isValid;
                mThumbnailType = type;
            }

            public void run() {
                if (isAdded()) {
                    // The count holds finished thumbnails, so this runs when a thumbnail starts
                    // after six have finished. The guide is cleared, and 500 ms later it shows the
                    // second message unless reading has already ended.
                    if (mReceivedThumbnailNumber == 6) {
                        mTvTopGuide.setText("");
                        mHandler.postDelayed(new Runnable() {

                            public void run() {
                                if (!mReadingDone) {
                                    mTvTopGuide
                                            .setText(getString(R.string.search_thumbnail_top_guide_2));
                                }
                            }
                        }, 500);
                    }

                    // Replaces the reference to the previous balloon, which stays in the layout.
                    mLastThumbnailView = new RoundedImageView(mActivity);
                    mLastThumbnailView.setLayoutParams(new ViewGroup.LayoutParams(mThumbnailSize,
                            mThumbnailSize));
                    mLastThumbnailView.setWidthHeightRotateAngle(mThumbnailSize, mThumbnailSize, 0.0f);

                    // Invalid thumbnails still get a balloon and are still counted, but the
                    // balloon is hidden.
                    if (!mIsValid) {
                        mLastThumbnailView.setVisibility(View.GONE);
                    }

                    // The fragment listens for animation finish and restart, which drive
                    // beginRandomAnimation.
                    mLastThumbnailView.addAnimationListener(SearchThumbnailFragment.this);
                    mEllipseLayoutThumbnail.addView(mLastThumbnailView);
                    mLastThumbnailView.setOnClickListener(SearchThumbnailFragment.this);
                    // A long press shares the thumbnail, but only when the activity reports that
                    // it has storage permission.
                    mLastThumbnailView.setOnLongClickListener(new View.OnLongClickListener() {

                        /*
                         * (non-Javadoc)
                         * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
                         */
                        @Override
                        public boolean onLongClick(View v) {
                            RoundedImageView riv = (RoundedImageView) v;
                            // requesting permission if needed.
                            if (mActivity.checkStoragePermission()) {
                                riv.shareThumbnail();
                            }
                            return true;
                        }
                    });

                    // Progress drawing is enabled for every new balloon; database thumbnails also
                    // start a timed progress animation right away.
                    mLastThumbnailView.enableProgressAnimation(true);

                    // Start progress animation for thumbnail from database
                    if (ThumbnailType.FROM_DATABASE == mThumbnailType) {
                        mLastThumbnailView.startProgressAnimation(PROGRESS_ANIMATION_DURATION_FROM_DATABASE);
                    }
                }
            }
        }

        /**
         * Runs on the UI thread for each finished thumbnail. It puts the bitmap, position and date
         * into the newest balloon and starts that balloon's animation.
         */
        private final class ThumbnailFinishProcessRunnable implements Runnable {
            private final Bitmap mRotatedBm;
            private final int mThumbnailPosition;
            private final int mUpdateDate;

            private ThumbnailFinishProcessRunnable(Bitmap rotatedBm, int pos, int updateDate) {
                mRotatedBm = rotatedBm;
                mThumbnailPosition = pos;
                mUpdateDate = updateDate;
            }

            public void run() {
                if (isAdded()) {
                    // This is the normal path, where the placeholder from the start callback
                    // exists.
                    if (mLastThumbnailView != null) {
                        mLastThumbnailView.setBitmap(mRotatedBm, mThumbnailSize, mThumbnailSize,
                                mLastThumbnailView.getRotateAngle());
                        mLastThumbnailView.setThumbnailPosition(mThumbnailPosition);
                        mLastThumbnailView.setUpdateDate(mUpdateDate);

                        // Passes true only when the count has reached MAX_THUMBNAIL_NUMBER, and
                        // false for every earlier thumbnail.
                        if (mReceivedThumbnailNumber == Constant.MAX_THUMBNAIL_NUMBER) {
                            mLastThumbnailView.startCombinedAnimation(true);
                        } else {
                            mLastThumbnailView.startCombinedAnimation(false);
                        }

                        // Stops the previous balloon's animation so that only the newest one keeps
                        // animating while loading.
                        if (mLastRunningAnimationBalloon != null) {
                            mLastRunningAnimationBalloon.stopCombineAnimation();
                        }

                        // Remember last running animation
                        mLastRunningAnimationBalloon = mLastThumbnailView;
                    } else {
                        // If a finish arrives with no placeholder, a balloon is built here. This
                        // balloon gets no long-click sharing, position, date or progress
                        // animation.
                        mLastThumbnailView = new RoundedImageView(getActivity());
                        mLastThumbnailView.addAnimationListener(SearchThumbnailFragment.this);
                        mLastThumbnailView.setLayoutParams(new ViewGroup.LayoutParams(mThumbnailSize,
                                mThumbnailSize));
                        mLastThumbnailView.setWidthHeightRotateAngle(mThumbnailSize, mThumbnailSize, 0.0f);
                        mLastThumbnailView.setBitmap(mRotatedBm, mThumbnailSize, mThumbnailSize,
                                mLastThumbnailView.getRotateAngle());

                        mEllipseLayoutThumbnail.addView(mLastThumbnailView);
                        mLastThumbnailView.setOnClickListener(SearchThumbnailFragment.this);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity, application and context fields are set here, so the rest of the fragment
        // depends on onCreate having run first.
        mActivity = (MainActivity) getActivity();
        mApplication = (MainApplication) mActivity.getApplication();
        mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        context = mActivity.getApplicationContext();

        // For example, a width of 1080 and a height of 1700 give sqrt(1166400 + 2890000) =
        // 2014.05, which is stored as 2014. The balloon side is then 2014 / 11 *
        // THUMBNAIL_SCALE_FROM_SMALL_TO_LARGE.
        int width = CommonUtils.getScreenSize(context).x;
        int height = CommonUtils.getRemainingScreenHeight(context);
        // The int cast drops the fraction, even though the field is a float.
        mViewDiagonal = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        mThumbnailSize = (int) (mViewDiagonal / 11F * Constant.THUMBNAIL_SCALE_FROM_SMALL_TO_LARGE);

        mSlideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_up);
        mFadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in);
        mFadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out);

        // Register listener for completion animation
        mFadeInAnim.setAnimationListener(mAnimationListener);
        mFadeOutAnim.setAnimationListener(mAnimationListener);

        mSlideUpAnim.setAnimationListener(new Animation.AnimationListener() {

            /*
             * (non-Javadoc)
             * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
             */
            @Override
            public void onAnimationStart(Animation animation) {
            }

            /*
             * (non-Javadoc)
             * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /*
             * (non-Javadoc)
             * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide-up ends, the header is hidden so it no longer takes part in the
                // layout.
                mHeaderView.setVisibility(View.GONE);
            }
        });
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogManager.i(TAG, "onCreateView called");
        mRootView = inflater.inflate(R.layout.fragment_search_thumbnail, null);

        mHeaderView = (ViewGroup) mRootView.findViewById(R.id.preview_header);
        mLayoutCardOverview = (ViewGroup) mRootView.findViewById(R.id.panel_center);
        mEllipseLayoutThumbnail = (EllipseLayout) mRootView.findViewById(R.id.ellipselayout_thumbnail);
        mPbLoadingCenter = (CircularProgressBar) mRootView.findViewById(R.id.progressbar_loading_center);
        mIvSdCard = (SdCardView) mRootView.findViewById(R.id.sdcard);
        mIvTitleFailed = (ImageView) mRootView.findViewById(R.id.imageview_title_failed);
        mLayoutBottom = (ViewGroup) mRootView.findViewById(R.id.layout_bottom);
        mTvCardTitle = (TextView) mRootView.findViewById(R.id.textview_card_title);
        mTvCaptureDate = (TextView) mRootView.findViewById(R.id.textview_capture_date);
        mTvTopGuide = (TextView) mRootView.findViewById(R.id.textview_top_guide);
        mBtDetailInfo = (Button) mRootView.findViewById(R.id.button_detail_info);

        // The card overview is mViewDiagonal / 5 wide, and its height is that width times
        // CARD_ICON_SIZE_RATIO. A diagonal of 2014 gives a width of 402.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) (mViewDiagonal / 5F),
                        (int) (mViewDiagonal / 5F * Constant.CARD_ICON_SIZE_RATIO));
        // -1 is the value of RelativeLayout.TRUE, so the overview is centred in its parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mLayoutCardOverview.setLayoutParams(layoutParams);
        // Moves the overview down by the status bar dimension.
        mLayoutCardOverview.setTranslationY((int) getResources().getDimension(R.dimen.status_bar_size));

        // Touches on the balloon area are checked against the detail button's bounds in onTouch.
        mEllipseLayoutThumbnail.setOnTouchListener(this);
        mBtDetailInfo.setOnClickListener(this);

        return mRootView;
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the completion and empty-info flags for this load.
        mIsLoadingCompleted = false;
        mIsCardInfoEmpty = false;
        HistoryManager historyManager = HistoryManager.getInstance(getActivity());
        int countCardInfo = historyManager.selectAllCardInfoCounts();

        String strCardId = MainApplication.getCurrentCardId();
        CardDetailInfoModel cardInfoModel = historyManager.selectCardInfoByCardId(strCardId);
        boolean isExistCardId = cardInfoModel != null;
        // A card not yet in history is refused when history already holds MAX_SDCARD_NUMBER cards.
        // The full-card error is shown and no loading starts.
        if (!isExistCardId
                && countCardInfo >= Constant.MAX_SDCARD_NUMBER) {
            mIsCardInfoEmpty = true;

            // Card is full
            displayErrorDialog(getString(R.string.error_full_card));
        } else {
            if (!isExistCardId) {
                // A card not seen before is marked as new in history before its data is read.
                historyManager.updateNewFlagByCardId(MainApplication.getCurrentCardId(), true);
            }

            mLoadingAsync = new LoadingAsync();
            // Loading is started first, and the detail dialog is shown while it runs. The dialog
            // gets progress and the finished model later through the static
            // CardDetailDialogFragment methods.
            mLoadingAsync.execute();

            // create instance of detail dialog
            frDialogDetail = new CardDetailDialogFragment();
            Bundle bundle = new Bundle();
            frDialogDetail.setCallbackFinishedTitleListener(this);
            bundle.putParcelable(Constant.KEY_ARG_CARD_INFO, mCardInfoModel);
            frDialogDetail.setArguments(bundle);
            frDialogDetail.show(mActivity.getSupportFragmentManager(),
                    CardDetailDialogFragment.DIALOG_TAG);
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Lets the activity know this screen is now the current fragment.
        mActivity.setCurrentFragment(Constant.FRAGMENT_SEARCH_THUMBNAIL);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button id is matched but has no action here.
            case R.id.button_cancel:
                break;

            case R.id.button_detail_info:
                // create instance of detail dialog
                frDialogDetail = new CardDetailDialogFragment();
                Bundle bundle = new Bundle();
                frDialogDetail.setCallbackFinishedTitleListener(this);
                bundle.putParcelable(Constant.KEY_ARG_CARD_INFO, mCardInfoModel);
                // Unlike the dialog opened in onActivityCreated, the one opened by the button
                // carries "isAuto" set to true.
                bundle.putBoolean("isAuto", true);
                frDialogDetail.setArguments(bundle);
                frDialogDetail.show(mActivity.getSupportFragmentManager(), CardDetailDialogFragment.DIALOG_TAG);
                break;
        }

        // Tapping a balloon first returns every balloon to normal size, then toggles the tapped
        // one, and stops random cycling until onAnimationRestart.
        if (v instanceof RoundedImageView) {
            updateAllBalloonToNormalSize();
            ((RoundedImageView) v).toggleZoomFullSizeAnimation();
            mIsRandomBalloonAnimation = false;
        }
    }

    /**
     * Update all thumbnail view to normal size
     */
    private void updateAllBalloonToNormalSize() {
        // Every child of the ellipse layout is cast to RoundedImageView, so it must hold only
        // balloons.
        int thumbnailChildCount = mEllipseLayoutThumbnail.getChildCount();
        boolean isAnyBalloonFullsize = false;

        for (int i = 0; i < thumbnailChildCount; i++) {
            RoundedImageView riv = (RoundedImageView) mEllipseLayoutThumbnail.getChildAt(i);

            if (riv.isFullSizeZoom()) {
                isAnyBalloonFullsize = true;
            }

            riv.zoomToNormalSize();
        }

        // If any balloon was at full size, random cycling stays off after they shrink.
        if (isAnyBalloonFullsize) {
            mIsRandomBalloonAnimation = false;
        }
    }

    /**
     * Update the fill level of the SD card view from the storage values
     */
    public void updateImageSdCard() {
        // Without a model there is no storage data, and the fill is not animated.
        if (mCardInfoModel != null) {
            // Both values default to 1, and Long.parseLong throws NumberFormatException on null or
            // non-numeric text, so a value that cannot be parsed keeps its default.
            long totalStorage = 1;
            long remainStorage = 1;
            try {
                totalStorage = Long.parseLong(mCardInfoModel.getTotalStorage());
            } catch (NumberFormatException e) {
            }
            // A total of 0 becomes 1, which keeps the division below from dividing by zero.
            if (totalStorage == 0) {
                totalStorage = 1;
            }
            try {
                remainStorage = Long.parseLong(mCardInfoModel.getRemainStorage());
            } catch (NumberFormatException e) {
            }
            // The fill is the used fraction of the card. For example, a total of 2000 and
            // remaining 500 give 1 - 0.25 = 0.75; if neither value parses, the result is 1 - 1 / 1
            // = 0.
            float percent = 1 - (float) remainStorage / totalStorage;
            mIvSdCard.setFillPercentWithAnimation(percent, 500, new SdCardView.AnimationListener() {

                @Override
                public void onAnimationEnd(SdCardView view, boolean isCanceled) {
                    // The toast appears only after a load that finished through onPostExecute,
                    // when the animation ran to its end and no error dialog is showing.
                    if (mShouldShowCompletionDialog
                            && !isCanceled
                            && !ErrorDialog.getInstance(getActivity()).isShowing()) {
                        // Marks loading complete, so later calls to performLoadingCancellation do
                        // nothing; the options menu is then rebuilt.
                        mIsLoadingCompleted = true;
                        displayCompletionToast();
                        mActivity.supportInvalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        LogManager.i(TAG, "onDestroyView called");

        if (null != mHandler) {
            // Drops the pending delayed guide text so it cannot run against a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Runs before super.onDestroyView, while the views it animates are still present.
        performLoadingCancellation();

        if (null != mEllipseLayoutThumbnail) {
            mEllipseLayoutThumbnail.cleanUp();
        }

        if (null != mCompletionDialog && mCompletionDialog.isShowing()) {
            mCompletionDialog.dismiss();
        }

        super.onDestroyView();
    }

    /**
     * Shows the newly written title with the normal right margin, hides the failure icon, and
     * saves the title to history. The view changes are posted to the UI thread.
     */
    @Override
    public void onWriteTitleOK(final String nameTitle) {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                mTvCardTitle.setText(nameTitle);
                mActivity.setActionBarTitle(nameTitle);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                        (int) getResources().getDimension(
                                R.dimen.sdcard_overview_margin_right_title),
                        layoutParams.bottomMargin);

                mIvTitleFailed.setVisibility(View.GONE);
            }
        });

        CardDetailInfoModel cardDetailInfoModel = new CardDetailInfoModel();
        cardDetailInfoModel.setCardId(MainApplication.getCurrentCardId());
        cardDetailInfoModel.setCardTitle(nameTitle);
        HistoryManager.getInstance(getActivity()).insertCardInfo(cardDetailInfoModel);
    }

    @Override
    public void onWriteTitleFailed(final String nameTitle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    // The check skips the update when the view fields have not been set.
                    if (null != mTvCardTitle) {
                        mTvCardTitle.setText(nameTitle);
                        mActivity.setActionBarTitle(nameTitle);
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
                        layoutParams.setMargins(
                                layoutParams.leftMargin,
                                layoutParams.topMargin,
                                0,
                                layoutParams.bottomMargin);

                        mIvTitleFailed.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Ends an unfinished load at most once, because the flag is set at the end. onDestroyView and
     * onDetach both call it, and the second call does nothing.
     */
    private void performLoadingCancellation() {
        if (!mIsLoadingCompleted) {
            if (null != mLoadingAsync) {
                // Passing true allows the worker thread to be interrupted; the manager is also
                // told to stop, so parsing ends early.
                mLoadingAsync.cancel(true);
            }

            if (null != mDataManager) {
                mDataManager.stopLoadingProcess();
            }

            // reset UI
            mShouldShowCompletionDialog = false;
            mCurrentAnimType = AnimationType.FADE_OUT;
            mPbLoadingCenter.startAnimation(mFadeOutAnim);
            updateImageSdCard();
            mHeaderView.startAnimation(mSlideUpAnim);
            mLayoutBottom.setVisibility(View.GONE);
            mLayoutCardOverview.setAlpha(1);
            mTvCardTitle.setSelected(true);
            mIsLoadingCompleted = true;
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Runs after super.onDetach; when onDestroyView has already ended the load, the completion
        // flag makes this call do nothing.
        performLoadingCancellation();

        // dismiss CardDetailDialogFragment
        if (null != frDialogDetail) {
            // The state-loss variant is used because the fragment may already be past saving its
            // state.
            frDialogDetail.dismissAllowingStateLoss();
        }
    }

    /**
     * Display error dialog when an exception occurs
     */
    private void displayErrorDialog(final String nameError) {
        if (nameError.equals(getString(R.string.error_disconnected))
                || nameError.equals(getString(R.string.error_full_card))) {
            mActivity.setConnectionError(true);
        }

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                if (isAdded()) {
                    // Show error dialog
                    ErrorDialog.getInstance(getActivity()).showDialog(nameError,
                            getString(R.string.sd_preview_title));

                    // A balloon still showing progress when the error appears is hidden and
                    // removed.
                    if (mLastThumbnailView != null
                            && mLastThumbnailView.isRunningProgressAnimation()) {
                        mLastThumbnailView.setVisibility(View.INVISIBLE);
                        mEllipseLayoutThumbnail.removeView(mLastThumbnailView);
                    }
                }
            }
        });
    }

    /**
     * One toast is created on first use and shown again on later calls; nothing is shown once the
     * fragment is detached.
     */
    private void displayCompletionToast() {
        String message = getString(R.string.data_load_complete);
        if (isAdded()) {
            if (mCompletionToast == null) {
                mCompletionToast = Toast.makeText(context, message, TOAST_DURATION);
            }

            mCompletionToast.show();
        }
    }

    private Toast mCompletionToast;

    /**
     * Must be called before loading starts, or the handler misses message 0.
     */
    public void setScreenHandler(Handler screenHandler) {
        mScreenHandler = screenHandler;
    }

    /**
     * Synchronized on the fragment, so finish events from several balloons run one at a time.
     */
    @Override
    public synchronized void onAnimationFinish(RoundedImageView v) {
        beginRandomAnimation(v);
    }

    /**
     * A restart turns random cycling back on and asks for a random next balloon.
     */
    @Override
    public void onAnimationRestart(RoundedImageView v) {
        mIsRandomBalloonAnimation = true;
        mIsNeedRandomThumbnail = true;
        beginRandomAnimation(v);
    }

    /**
     * Does nothing while random cycling is off or any balloon is at full size. Before the first
     * random pick, it waits until reading is done and the finishing balloon is the last one that
     * ran. From then on, every finish picks the next balloon.
     */
    private void beginRandomAnimation(RoundedImageView v) {
        int thumbnailChildCount = mEllipseLayoutThumbnail.getChildCount();
        boolean isAnyBalloonFullsize = false;
        for (int i = 0; i < thumbnailChildCount; i++) {
            RoundedImageView riv = (RoundedImageView) mEllipseLayoutThumbnail.getChildAt(i);
            if (riv.isFullSizeZoom()) {
                isAnyBalloonFullsize = true;
            }
        }

        if (!mIsRandomBalloonAnimation || isAnyBalloonFullsize) {
            return;
        }

        if (mIsNeedRandomThumbnail) {
            randomThumbnail(v);
        } else if (mReadingDone) {
            if (v.equals(mLastRunningAnimationBalloon)) {
                mIsNeedRandomThumbnail = true;
                randomThumbnail(v);
            }
        }
    }

    /**
     * Picks one balloon at random that is not animating and is not yet used in this round, and
     * starts it only if no balloon is running. For example, with 5 balloons, once 4 are recorded
     * the next call clears the list before adding the finishing balloon, and a new round begins.
     */
    private void randomThumbnail(RoundedImageView v) {
        int thumbnailChildCount = mEllipseLayoutThumbnail.getChildCount();
        if (mListAnimatedThumbnailView.size() == thumbnailChildCount - 1) {
            mListAnimatedThumbnailView.clear();
        }

        mListAnimatedThumbnailView.add(v);

        List<RoundedImageView> thumbnailList = new ArrayList<>();
        int runningCounter = 0;
        for (int i = 0; i < thumbnailChildCount; i++) {
            RoundedImageView rivThumbnail = (RoundedImageView) mEllipseLayoutThumbnail
                    .getChildAt(i);
            if (rivThumbnail.isRunningCombinedAnimation()) {
                runningCounter++;
            } else if (!mListAnimatedThumbnailView.contains(rivThumbnail)) {
                thumbnailList.add(rivThumbnail);
            }
        }

        // Start a random balloon not yet animated when none is running
        if (!thumbnailList.isEmpty() && runningCounter == 0) {
            // A new Random is made on each call, and nextInt picks uniformly among the candidates.
            Random thumbnailRandomGenerator = new Random();
            int randomThumbnailIndex = thumbnailRandomGenerator.nextInt(thumbnailList.size());
            RoundedImageView rivThumbnail = thumbnailList.get(randomThumbnailIndex);
            rivThumbnail.startCombinedAnimation(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The button's position and the touch's raw coordinates are both in screen coordinates, so
        // they can be compared directly.
        int[] btLocation = new int[2];
        mBtDetailInfo.getLocationOnScreen(btLocation);
        float positionX = btLocation[0];
        float positionY = btLocation[1];
        float maxPositionX = positionX + mBtDetailInfo.getWidth();
        float maxPositionY = positionY + mBtDetailInfo.getHeight();
        RectF rect = new RectF(positionX, positionY, maxPositionX, maxPositionY);

        // A touch outside the detail button shrinks every balloon and returns false, so the event
        // is not consumed; a touch inside the button is consumed.
        if (!rect.contains(event.getRawX(), event.getRawY())) {
            updateAllBalloonToNormalSize();
            return false;
        }

        return true;
    }

    /**
     * Closes the EEPROM manager's connection on a worker thread, shows the disconnected dialog if
     * closing fails, and then enables the detail button.
     */
    class StopLoadingAsync extends AsyncTask<Void, Void, Void> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (mDataManager instanceof EepRomDataManager) {
                EepRomDataManager eepRomDataManager = (EepRomDataManager) mDataManager;
                try {
                    eepRomDataManager.closeConnection();
                } catch (IOException e) {
                    displayErrorDialog(getString(R.string.error_disconnected));
                } catch (NfcFException e) {
                    displayErrorDialog(getString(R.string.error_disconnected));
                }
            }

            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(Void result) {
            if (isAdded()) {
                mBtDetailInfo.setEnabled(true);
            }
        }
    }

    /**
     * Set true when the completion SD animation ends or by performLoadingCancellation, and reset
     * in onActivityCreated.
     */
    private boolean mIsLoadingCompleted = false;

    /**
     * @return the mIsLoadingCompleted
     */
    public boolean isLoadingCompleted() {
        return mIsLoadingCompleted;
    }

    /**
     * Execute touch on Detail Information Dialog Button
     */
    public void clickOpenDetailDialog() {
        // performClick runs onClick with the detail button, which opens the detail dialog with
        // "isAuto" set to true.
        mBtDetailInfo.performClick();
    }

}
