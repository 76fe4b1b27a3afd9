/*
 * Shows the details of one memory card in a dialog: a pie chart and labels for photo, other and
 * free space, the remaining and total photo counts, capture and update dates, and a card title
 * that the user can edit and write back to the card. Loading is driven from outside through the
 * static finishedLoading and setProgressValue methods. They store the model and hide the progress
 * bar held in static fields, and a global layout listener set up in initContentDialog sees that
 * visibility change and fills every label and the chart. Title edits pass through a reusable edit
 * dialog into processFinishedEditTitle, which writes the title through a data manager. On failure
 * it keeps the unwritten title in HistoryManager, so the next opening shows that title with the
 * warning button. The flags mIsEditingTitle and mIsWriteFailed, exposed by public getters, and the
 * listener given to setCallbackFinishedTitleListener report the outcome.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.application.MainApplication;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.BaseDataManager;
import jp.co.selletor.android.MemoryCardPreview.manager.DataManagerFactory;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.android.MemoryCardPreview.utils.FragmentUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;
import jp.co.selletor.felica.NfcFException;
import jp.co.selletor.felica.model.PMmModel;

/**
 * The class display detail screen
 */
public class CardDetailDialogFragment extends DialogFragment {

    public static final String TAG = "CardDetailDialogFragment";

    public static final String DIALOG_TAG = "Detail";

    public static final String KEY_MODE = "key_mode";

    /**
     * Edit-title dialog, built on the first call to displayEditTitleDialog and reused for later
     * edits.
     */
    private Dialog mEditTitleDialog;

    /**
     * Static so that the static finishedLoading can swap in the loaded model without an instance;
     * every instance shares it, so the model stored last wins.
     */
    private static CardDetailInfoModel mCardInfo;

    private Button mBtEditTitle;

    private Button mBtExit;

    private TextView mTvCardTitle;

    private TextView mTvStartDate;

    private TextView mTvEndDate;

    private MainActivity mActivity;

    private String mFileUnit;

    private InputMethodManager mInputMethodManager;

    /**
     * True while a title edit is pending: set when the edit dialog opens or a stored unwritten
     * title is found, and cleared after a successful write or a cancel, unless a write has failed.
     */
    private boolean mIsEditingTitle;

    /**
     * Title the dialog treats as current; it can hold an edited title that has not reached the
     * card yet.
     */
    private String mOriginalTitle;

    /**
     * Title known to be stored on the card; edits are compared with it to decide whether a write
     * is needed.
     */
    private String mOldCardTitle;

    private Button mBtnInfor;

    private Dialog dialog;

    /**
     * Static so that finishedLoading and setProgressValue can reach the progress bar of the open
     * dialog; it stays null until initContentDialog runs, and both methods check for that.
     */
    public static CircularProgressBar mPbLoadingCenter;

    /**
     * Receives the write outcome; processFinishedEditTitle checks it for null before calling it.
     */
    private CallbackFinishedTitleListener mCallbackFinishedTitle = null;

    private Handler mHandler = new Handler();

    /**
     * Set after a failed card write, or when a stored unwritten title is found at startup; while
     * set, a cancel keeps mIsEditingTitle true and onDismiss reports the shown title as failed.
     */
    private boolean mIsWriteFailed = false;

    /**
     * Static for the same reason as mPbLoadingCenter; it shows the loading percentage next to the
     * bar.
     */
    private static TextView tvPercentage;

    /**
     * Set from the "isAuto" argument; when true the view skips the loading state and enables its
     * buttons at once.
     */
    private boolean isLoadedFlag = false;

    private MainApplication mApplication;
    private PieChart mPieChart;
    
    // Labels whose text size follows tvFreeTit
    private TextView tvUsedTit;
    private TextView tvStartDateTit;
    private TextView tvEndDateTit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields and the
        // pending-edit state survive a rotation.
        this.setRetainInstance(true);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        this.mActivity = (MainActivity) this.getActivity();
        this.mApplication = (MainApplication) this.getActivity().getApplication();
        this.mInputMethodManager = (InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogManager.i(TAG, "onCreateDialog called");
        // Arguments carry the card model under Constant.KEY_ARG_CARD_INFO and an "isAuto" flag
        // that marks the data as already loaded; without arguments an empty model is used.
        if (this.getArguments() != null) {
            mCardInfo = getArguments().getParcelable(Constant.KEY_ARG_CARD_INFO);
            if (getArguments().getBoolean("isAuto")) {
                isLoadedFlag = true;
            }
        } else {
            mCardInfo = new CardDetailInfoModel();
        }

        dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color value of 0 is fully transparent, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // On release of the back key the activity returns to the card list; returning false passes
        // the event on to the dialog, and setCancelable(false) below keeps the dialog from closing
        // itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mActivity.showCardListScreen();
                    }
                }
                return false;
            }
        });
        // initContentDialog needs dialog and mCardInfo assigned first, because it sets this
        // dialog's content view and reads the card id.
        this.initContentDialog();
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mActivity.setCurrentFragment(Constant.FRAGMENT_CARD_DETAIL_INFO);

        // Selects the title after half a second; a TextView runs marquee ellipsizing only while
        // selected, so this lets a long title scroll if its layout uses marquee.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	mTvCardTitle.setSelected(true);
            }
        }, 500);
    }

    private void initContentDialog() {
        // Inflated with no parent; dialog.setContentView at the end of this method attaches it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.detail_info, null);
        mBtExit = (Button) v.findViewById(R.id.button_detail_exit);
        mBtnInfor = (Button) v.findViewById(R.id.button_infor);
        mTvCardTitle = (TextView) v.findViewById(R.id.textview_card_title);
        mBtEditTitle = (Button) v.findViewById(R.id.button_edit_title);
        
        mPieChart = v.findViewById(R.id.piechart);
        tvPercentage = (TextView) v.findViewById(R.id.tv_loading_percentage);

        TextView tvPhotoRemains = (TextView) v.findViewById(R.id.textview_photo_remains);
        TextView tvFreeSpace = (TextView) v.findViewById(R.id.textview_free_space);
        TextView tvUsedSpace = (TextView) v.findViewById(R.id.textview_used_space);
        TextView tvPhotoCapacity = (TextView) v.findViewById(R.id.textview_photo_capacity);
        TextView tvOtherCapacity = (TextView) v.findViewById(R.id.textview_other_capacity);

        // The layout must declare this view as a CustomAppCompatTextView, or the cast throws.
        tvUsedTit = (CustomAppCompatTextView) v.findViewById(R.id.tvUsedTit);
        // tvFreeTit is the size reference: its auto-sized text drives the other title labels
        // through textChangeListener. tvStartDateTit and tvEndDateTit are assigned only further
        // down, so an early size change finds them null.
        CustomAppCompatTextView tvFreeTit = v.findViewById(R.id.tvFreeTit);
        /**
         * Set listener when the Text-Size changed, that to update other views follow it.
         */
        tvFreeTit.setTextChangeListener(textChangeListener);
        TextView tvNumberPhotos = (TextView) v.findViewById(R.id.textview_number_photos);

        ImageView ivPhoto = (ImageView) v.findViewById(R.id.imageview_photo_color);
        ImageView ivOther = (ImageView) v.findViewById(R.id.imageview_other_color);

        /**
         * Auto size for free and user space capacity.
         */
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvUsedSpace, 12, 60, 2, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvFreeSpace, 12, 60, 2, TypedValue.COMPLEX_UNIT_DIP);
        // All three auto-size between 12 and 60 dp in steps of 2; auto-sizing tvFreeTit is what
        // produces the size changes the listener copies.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvFreeTit, 12, 60, 2, TypedValue.COMPLEX_UNIT_DIP);

        mTvStartDate = (TextView) v.findViewById(R.id.textview_start_date);
        mTvEndDate = (TextView) v.findViewById(R.id.textview_updated_date);
        
        tvStartDateTit = v.findViewById(R.id.tvStartDateTit);
        tvEndDateTit = v.findViewById(R.id.tvEndDateTit);
        
        /**
         * Auto size for start and end date time.
         */
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTvStartDate, 12, 50, 2, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTvEndDate, 12, 50, 2, TypedValue.COMPLEX_UNIT_DIP);

        // Edit and exit stay disabled until loading ends, either in the layout listener below or
        // straight away when isLoadedFlag is set.
        mBtEditTitle.setClickable(false);
        mBtEditTitle.setEnabled(false);

        mBtExit.setClickable(false);
        mBtExit.setEnabled(false);

        SdCardView sdCardView = (SdCardView) v.findViewById(R.id.imageview_sdcard);
        mPbLoadingCenter = (CircularProgressBar) v.findViewById(R.id.progressbar_loading_center);


        // The tag holds the last seen visibility as an Integer, so the layout listener acts only
        // when the visibility changes, as when finishedLoading hides the bar.
        mPbLoadingCenter.setTag(mPbLoadingCenter.getVisibility());
        // The listener is never removed, so it runs on every layout pass, and each later
        // visibility change of the bar fills the views again.
        mPbLoadingCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
                int state = mPbLoadingCenter.getVisibility();

            	// The tag is unboxed for the comparison and updated at once, so the block runs
            	// once for each change, not on every layout pass.
            	if ((Integer)mPbLoadingCenter.getTag() != state) {
                    mPbLoadingCenter.setTag(mPbLoadingCenter.getVisibility());
            		mPieChart.setVisibility(View.VISIBLE);
            		
    				// The chart reads mCardInfo, which finishedLoading has replaced before hiding
    				// the bar.
    				initPieChartData(mPieChart);
                	mBtEditTitle.setClickable(true);
                    mBtEditTitle.setEnabled(true);

                    mBtExit.setClickable(true);
                    mBtExit.setEnabled(true);
                    
            		/*Item show number Remaining photo.*/
                    String remainingPhoto = mCardInfo.getAvailableRecords();
                    
                    // The text is prefix plus formatted count plus postfix; the prefix length
                    // marks where the highlighted count starts.
                    String numberPhotoPrefix = getString(R.string.photo_remains_prefix);
                    String numberPhotoData = String.format(getString(R.string.photo_remains_data),
                            remainingPhoto);
                    String numberPhotoSubfix = getString(R.string.photo_remains_postfix);
                    
                    tvPhotoRemains.setText(numberPhotoPrefix.concat(numberPhotoData).concat(numberPhotoSubfix));
                    
                    // Replaces the plain text set just above with the same text carrying the size
                    // and color spans.
                    setTextHighLine(getContext(), tvPhotoRemains, numberPhotoPrefix.concat(numberPhotoData).concat(numberPhotoSubfix),
                    		numberPhotoData, R.color.photo_remain_text, numberPhotoPrefix.length());
                    
                    /**
                     * Auto size for photo remaining.
                     */
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvPhotoRemains, 8, 60, 2, TypedValue.COMPLEX_UNIT_DIP);

                    // Set End Date, if latest update of Card not null will set update else the current date.
                    String latestUpdate = HistoryManager.getInstance(getActivity()).selectLatestUpdateDateByCardId(mCardInfo.getCardId());
                    // The stored value is read as milliseconds for Date. The value -1 leaves the
                    // end date as it is. An unparsable value or no value shows the current time.
                    if (!TextUtils.isEmpty(latestUpdate)) {
                        try {
                            Long latestUpdateDate = Long.parseLong(latestUpdate);
                            if (latestUpdateDate != -1) {
                                CharSequence dateText = CommonUtils.convertDateToString(new Date(latestUpdateDate));
                                mTvEndDate.setText(dateText);
                            }
                        } catch (NumberFormatException e) {
                            LogManager.e(TAG, e);
                            mTvEndDate.setText(CommonUtils.convertDateToString(new Date()));
                        }
                    } else {
                        mTvEndDate.setText(CommonUtils.convertDateToString(new Date()));
                    }

                    // If Start date of card and end Date of Card null will set empty
                    if (!TextUtils.isEmpty(mCardInfo.getCaptureStartDate()) && !TextUtils.isEmpty(mCardInfo.getCaptureEndDate())) {
                        // Both dates must parse as int. Only the start text is written, into
                        // mTvStartDate, when either converted text is non-empty; a parse failure
                        // leaves the label as it was.
                        try {
                            int startDate = Integer.parseInt(mCardInfo.getCaptureStartDate());
                            int endDate = Integer.parseInt(mCardInfo.getCaptureEndDate());
                            CharSequence startText = CommonUtils.convertIntDateToString(startDate);
                            CharSequence endText = CommonUtils.convertIntDateToString(endDate);
                            if (!TextUtils.isEmpty(startText) || !TextUtils.isEmpty(endText)) {
                                mTvStartDate.setText(startText);
                            }
                        } catch (NumberFormatException e) {
                            LogManager.e(TAG, e);
                        }
                    }

                    // Set Storage
                    if (!TextUtils.isEmpty(mCardInfo.getRemainStorage()) &&
                            !TextUtils.isEmpty(mCardInfo.getTotalStorage())) {
                        try {
                            long remainStorage = Long.parseLong(mCardInfo.getRemainStorage());
                            long totalStorage = Long.parseLong(mCardInfo.getTotalStorage());
                            // Set Background for Sd card view.
                            float capacityInGB = CommonUtils.convertCapacityFromByteToGB(totalStorage);

                            // Chooses the card image by capacity: over 32 GB gives the 64 GB
                            // image, over 16 the 32 GB one, over 8 the 16 GB one, and anything
                            // else the 8 GB one; for example 29.7 gives the 32 GB image.
                            if (capacityInGB > 32) {
                                sdCardView.setImageResource(R.drawable.ic_row_sdcard_64gb);
                            } else if (capacityInGB > 16) {
                                sdCardView.setImageResource(R.drawable.ic_row_sdcard_32gb);
                            } else if (capacityInGB > 8) {
                                sdCardView.setImageResource(R.drawable.ic_row_sdcard_16gb);
                            } else {
                                sdCardView.setImageResource(R.drawable.ic_row_sdcard_8gb);
                            }

                            // The fill is the used fraction: 4,000,000,000 bytes used of
                            // 16,000,000,000 gives 0.25. When nothing is used, no fill is set.
                            long usedStorage = totalStorage - remainStorage;

                            if (usedStorage > 0 ) {
                                float percent = 1.0f * usedStorage / totalStorage;

                                sdCardView.setFillPercent(percent);
                            }
                        } catch (NumberFormatException e) {
                            LogManager.e(TAG, e);
                            // A non-numeric storage value shows the empty-card image instead.
                            sdCardView.setImageResource(R.drawable.ic_row_sdcard_empty);
                        }
                    }

                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.FLOOR);

                    // Negative sizes show as 0.00 GB; a non-numeric size leaves the label
                    // untouched.
                    if (!TextUtils.isEmpty(mCardInfo.getTotalPhotoSize())) {
                        try {
                            long totalPhotoSize = Long.parseLong(mCardInfo.getTotalPhotoSize());

                            if (totalPhotoSize < 0) {
                                totalPhotoSize = 0;
                            }
                            tvPhotoCapacity.setText(String.format("%.2f GB", CommonUtils.convertCapacityFromByteToGB(totalPhotoSize)));
                        } catch (NumberFormatException e) {
                            // Do nothing
                        }
                    }

                    if (!TextUtils.isEmpty(mCardInfo.getTotalOtherSize())) {
                        try {
                            long totalOtherSize = Long.parseLong(mCardInfo.getTotalOtherSize());
                            if (totalOtherSize < 0) {
                                totalOtherSize = 0;
                            }
                            tvOtherCapacity.setText(String.format("%.2f GB", CommonUtils
                                    .convertCapacityFromByteToGB(totalOtherSize)));
                        } catch (NumberFormatException e) {
                            // Do Nothing
                        }
                    }

                    // Calculate free and used space
                    if (!TextUtils.isEmpty(mCardInfo.getRemainStorage()) &&
                            !TextUtils.isEmpty(mCardInfo.getTotalStorage())) {
                        try {
                            // Used space is read back from the two labels set above, taking the
                            // text before the first space, so it matches the rounded figures
                            // shown: "3.25 GB" and "0.50 GB" give 3.75 GB. Label text that does
                            // not parse throws NumberFormatException, and both space labels then
                            // stay unchanged.
                            float photoSize = Float
                                    .parseFloat(tvPhotoCapacity.getText().toString().split(" ")[0]);
                            float otherSize = Float
                                    .parseFloat(tvOtherCapacity.getText().toString().split(" ")[0]);

                            float usedSpace = photoSize + otherSize;
                            long remainStorage = Long.parseLong(mCardInfo.getRemainStorage());

                            if (remainStorage < 0) {
                                remainStorage = 0;
                            }

                            if (usedSpace < 0) {
                                usedSpace = 0;
                            }

                            // Free space comes from the remaining bytes, not from total minus
                            // used, so free and used need not add up to the total.
                            float freeSpaceGB = CommonUtils.convertCapacityFromByteToGB(remainStorage);

                            tvFreeSpace
                                    .setText(String.format("%.2f GB", freeSpaceGB));

                            tvUsedSpace.setText(String.format("%.2f GB", usedSpace));
                        } catch (NumberFormatException e) {
                            LogManager.e(TAG, e);
                        }
                    }

                    if (!TextUtils.isEmpty(mCardInfo.getPhotoNumber())) {
                        try {
                            int photoNumber = Integer.parseInt(mCardInfo.getPhotoNumber());
                            if (photoNumber < 0) {
                                photoNumber = 0;
                            }

                            // A count of 120 gives "<120 " + unit + ">". mFileUnit is assigned
                            // later in initContentDialog, but this block runs only on a layout
                            // pass after that.
                            tvNumberPhotos.setText(String.format("<%d " + mFileUnit + ">",
                                    photoNumber));
                        } catch (NumberFormatException e) {
                            // Do nothing

                        }
                    }
                    
                    // The legend swatches use the same colors as the photo and other pie slices.
                    ivPhoto.setBackgroundColor(ResourcesUtils.getColor(getContext(), R.color.piechart_photo_part));
                    ivOther.setBackgroundColor(ResourcesUtils.getColor(getContext(), R.color.piechart_other_part));

                    // A pending edited title is shown in preference to the title stored on the
                    // card.
                    mOriginalTitle = mCardInfo.getEditingCardTitle();
                    mOldCardTitle = mCardInfo.getCardTitle();

                    if (mOriginalTitle != null) {
                        mTvCardTitle.setText(mOriginalTitle);
                    } else {
                        mTvCardTitle.setText(mOldCardTitle);
                    }
            	}
			}
		});
        
        // With isLoadedFlag the loading view is hidden at once. The tag was taken before this, so
        // if the bar's layout visibility was not GONE, the first layout pass sees a change and
        // fills the labels.
        if (isLoadedFlag) {
        	mPbLoadingCenter.setVisibility(View.GONE);
        	tvPercentage.setVisibility(View.GONE);
        	mPieChart.setVisibility(View.VISIBLE);
        	
            mBtEditTitle.setClickable(true);
            mBtEditTitle.setEnabled(true);

            mBtExit.setClickable(true);
            mBtExit.setEnabled(true);
        }

        mFileUnit = getString(R.string.picture_files_unit);
        // Covers arguments that carried no model under the card info key.
        if (mCardInfo == null) {
            mCardInfo = new CardDetailInfoModel();
        }

        mBtExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.showCardListScreen();
            }
        });

        mBtEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsEditingTitle = true;
                displayEditTitleDialog();
            }
        });

        mTvCardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens the editor only while the edit button is enabled, that
                // is, once loading has finished.
                if (mBtEditTitle.isEnabled()) {
                    mBtEditTitle.performClick();
                }
            }
        });

        mBtnInfor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button shows the write-failed error again.
                displayErrorDialog(getString(R.string.error_write_title_failed));
            }
        });

        // A stored editing title means an earlier write's result was pending. If it now equals the
        // card's title, the write reached the card and the record is cleared. Otherwise the dialog
        // enters the failed state, shows the warning button, narrows the title margin and displays
        // the unwritten title.
        String editingTitle = HistoryManager.getInstance(getActivity()).selectEditingTitleByCardId(mCardInfo.getCardId());
        if (editingTitle != null) {
            if (editingTitle.equals(mCardInfo.getCardTitle())) {
                HistoryManager.getInstance(getActivity()).updateEditingTitle(mCardInfo.getCardId(), null);
                mOldCardTitle = editingTitle;
            } else {
                mIsWriteFailed = true;
                mBtnInfor.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvCardTitle
                        .getLayoutParams();
                params.setMargins((int) getResources().getDimension(
                        R.dimen.detail_small_margin_left_card_title), params.topMargin,
                        params.rightMargin,
                        params.bottomMargin);
                mIsEditingTitle = true;
                mOriginalTitle = editingTitle;
                mTvCardTitle.setText(editingTitle);

                // mOldCardTitle is set by the layout listener, which has not run at this point on
                // a first creation, so the card's title is fetched from its saved record.
                if (mOldCardTitle == null) {
                    CardDetailInfoModel cardDetailInfoModel = HistoryManager.getInstance(getActivity()).selectCardInfoByCardId(mCardInfo.getCardId());
                    mOldCardTitle = cardDetailInfoModel.getCardTitle();
                }
            }
        }
        dialog.setContentView(v);
    }
    
    /**
     * Init data for Piechart
     */
    private void initPieChartData(PieChart pieChart) {
    	// With percent values the chart treats each entry as a share of the sum of all entries.
    	pieChart.setUsePercentValues(true);
        if (mCardInfo == null) {
            mCardInfo = new CardDetailInfoModel();
        }

        // photoSize and otherSize are first read as bytes and then overwritten with whole
        // percentages of totalStorage, which the slices use.
        long totalStorage = 0;
        long photoSize = 0;
        long otherSize = 0;
        long freeSpace = 0;

        if (!TextUtils.isEmpty(mCardInfo.getTotalStorage()))
        	totalStorage = Long.parseLong(mCardInfo.getTotalStorage());
        
        // Set total photo size
        if (!TextUtils.isEmpty(mCardInfo.getTotalPhotoSize())) {
            photoSize = Long.parseLong(mCardInfo.getTotalPhotoSize());
            photoSize = roundUpPercentage(photoSize, totalStorage); 
        }

        if (!TextUtils.isEmpty(mCardInfo.getTotalOtherSize())) {
            otherSize = Long.parseLong(mCardInfo.getTotalOtherSize());
            // Other data at or below Constant.MINIMUM_OTHER_STORAGE_DATA_SIZE gets no slice.
            if (otherSize > Constant.MINIMUM_OTHER_STORAGE_DATA_SIZE) {
            	otherSize = roundUpPercentage(otherSize, totalStorage); 
            } else
            	otherSize = 0;
        }

        // For a total of 16,000,000,000 bytes, photos of 3,000,000,000 give 18 + 1 = 19 and others
        // of 2,000,000,000 give 12 + 1 = 13, so free is 100 - 32 = 68.
        freeSpace = 100 - (photoSize + otherSize);

        if (!TextUtils.isEmpty(mCardInfo.getRemainStorage())) {
            long remainStorage = Long.parseLong(mCardInfo.getRemainStorage());
            // When photos and others take the full 100 but some bytes remain, free is raised to 1
            // so a free slice still shows.
            if (freeSpace == 0) {
                if (remainStorage > 0) {
                    freeSpace = 1;
                }
            }
        }
        
        // The color order matches the entry order below: photos, others, free.
        int[] colors = { ResourcesUtils.getColor(getContext(), R.color.piechart_photo_part),
        		ResourcesUtils.getColor(getContext(), R.color.piechart_other_part),
        		ResourcesUtils.getColor(getContext(), R.color.piechart_free_part) };
        
        ArrayList<PieEntry> pies = new ArrayList<>();
        pies.add(new PieEntry(photoSize, "Photos"));
        pies.add(new PieEntry(otherSize, "Others"));
        pies.add(new PieEntry(freeSpace, "Free space"));
        
        PieDataSet dataSet = new PieDataSet(pies, "Space");
        PieData data = new PieData(dataSet);
        // Slice values are not drawn; the second setValueFormatter replaces the first.
        data.setDrawValues(false);
        data.setValueFormatter(new PercentFormatter());
        data.setValueFormatter(new DefaultValueFormatter(0));
        data.setValueTextSize(12f);
        
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        dataSet.setColors(colors);
        // Tapping the chart dismisses the detail dialog.
        pieChart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        // No animation on the X axis and a 500 ms animation on the Y axis.
        pieChart.animateXY(0, 500);
        pieChart.setTouchEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.getDescription().setEnabled(false);
    }
    
    /**
     * Percentage of size in totalStorage plus one, or 0 when size or totalStorage is 0.
     * 
     * @param size size in bytes
     * @param totalStorage total storage in bytes
     * @return percentage
     */
    public static long roundUpPercentage(long size, long totalStorage) {
    	// Integer division rounds down before 1 is added, so any nonzero share counts as at least
    	// 1: 1 byte of 1,000 gives 0 + 1 = 1, and 3,000 of 16,000 gives 18 + 1 = 19.
    	if (size == 0 || totalStorage == 0)
    		return 0;
    	return ((size * 100) / totalStorage) + 1;
    }

    /**
     * Create and display error dialog
     * 
     * @param msg error message
     */
    private void displayErrorDialog(final String msg) {
        // Posting to the UI thread lets callers on any thread show the shared ErrorDialog.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ErrorDialog.getInstance(getActivity()).showDialog(msg, getString(R.string.sd_preview_title));
            }
        });
    }

    /**
     * Create and display dialog for edit title
     */
    private void displayEditTitleDialog() {
        // Built only on the first call; later calls reuse the dialog and just reload its text.
        if (mEditTitleDialog == null) {
            mEditTitleDialog = new Dialog(getActivity());
            mEditTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mEditTitleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_editing_title, null);
            final EditText edEditTitle = (EditText) v.findViewById(R.id.edittext_card_title);
            Button btOk = (Button) v.findViewById(R.id.button_ok);
            Button btCancel = (Button) v.findViewById(R.id.button_cancel);
            edEditTitle.setText(mTvCardTitle.getText().toString());
            edEditTitle.addTextChangedListener(new TextWatcher() {
                // Text before each change, used to roll back an edit that goes past the byte
                // limit.
                private String mBeforeText;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mBeforeText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The limit counts UTF-8 bytes, not characters, so one character can use
                    // several bytes. At exactly the limit, a length filter at the current
                    // character count stops further typing. Past the limit, the text from before
                    // the change is restored with the cursor at its end. Below the limit, all
                    // filters are removed.
                    int sizeOfTitle = s.toString().getBytes(Charset.forName("UTF-8")).length;
                    if (sizeOfTitle == Constant.MAX_CARD_TITLE_LENGTH) {
                        edEditTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.toString().length())});
                    } else if (sizeOfTitle > Constant.MAX_CARD_TITLE_LENGTH) {
                        edEditTitle.setText(mBeforeText);
                        edEditTitle.setSelection(edEditTitle.getText().length());
                        edEditTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mBeforeText.length())});
                    } else {
                        edEditTitle.setFilters(new InputFilter[]{});
                    }
                }
            });

            btOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditTitleDialog.dismiss();
                    // Three cases: text equal to mOriginalTitle writes nothing; text that differs
                    // from the card's title is written; text changed back to the card's own title
                    // drops the pending edit without a write.
                    if (!edEditTitle.getText().toString().equals(mOriginalTitle)) {
                        mTvCardTitle.setText(edEditTitle.getText().toString());
                        if (!edEditTitle.getText().toString().equals(mOldCardTitle)) {
                            processFinishedEditTitle();
                        } else {
                            // Going back to the card's title clears the failed state, restores the
                            // wide margin and deletes the stored editing title.
                            mIsEditingTitle = false;
                            mIsWriteFailed = false;
                            mOriginalTitle = mOldCardTitle;
                            mBtnInfor.setVisibility(View.GONE);
                            mTvCardTitle.setText(mOriginalTitle);
                            mCardInfo.setCardTitle(mOriginalTitle);
                            mCardInfo.setEditingCardTitle(null);
                            mBtEditTitle.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvCardTitle
                                    .getLayoutParams();
                            params.setMargins((int) getResources().getDimension(
                                    R.dimen.detail_big_margin_left_card_title), params.topMargin,
                                    params.rightMargin, params.bottomMargin);
                            HistoryManager.getInstance(getActivity()).updateEditingTitle(mCardInfo.getCardId(), null);
                            mCallbackFinishedTitle.onWriteTitleOK(mOldCardTitle);
                        }
                    } else {
                        // A failed write keeps mIsEditingTitle set, so the unwritten title stays
                        // pending.
                        if (!mIsWriteFailed) {
                            mIsEditingTitle = false;
                        }
                        mBtEditTitle.setVisibility(View.VISIBLE);
                    }
                }
            });

            btCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditTitleDialog.dismiss();
                    if (!mIsWriteFailed) {
                        mIsEditingTitle = false;
                    }
                    mBtEditTitle.setVisibility(View.VISIBLE);
                    // Cancelling shows the pending title if there is one, otherwise the card's
                    // title.
                    if (mOriginalTitle != null) {
                        mTvCardTitle.setText(mOriginalTitle);
                    } else {
                        mTvCardTitle.setText(mOldCardTitle);
                    }
                }
            });

            mEditTitleDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    edEditTitle.requestFocus();
                    edEditTitle.setSelection(edEditTitle.getText().length());
                    // The keyboard is requested 200 ms after the dialog shows, after focus is
                    // given to the field.
                    edEditTitle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mInputMethodManager.showSoftInput(edEditTitle, 0);
                        }
                    }, 200);
                }
            });

            mEditTitleDialog.setContentView(v);
            // The width is 80% of the screen width, for example 864 px on a 1080 px screen; it is
            // set after setContentView.
            mEditTitleDialog.getWindow().setLayout((int) (CommonUtils.getScreenSize(getActivity()).x * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The reused dialog is refreshed with the shown title each time it opens, so stale text
        // from an earlier edit does not reappear.
        if (!mEditTitleDialog.isShowing()) {
        	  ((EditText) mEditTitleDialog.findViewById(R.id.edittext_card_title)).setText(mTvCardTitle.getText().toString());
            mEditTitleDialog.show();
        }
    }

    /**
     * Dismiss dialog for edit title
     */
    public void dismissEditTitleDialog() {
        if (mEditTitleDialog != null && mEditTitleDialog.isShowing()) {
            // Copies the typed text into the title label before closing, so an unfinished edit
            // stays visible.
            mTvCardTitle.setText(((EditText) mEditTitleDialog.findViewById(R.id.edittext_card_title)).getText().toString());
            mEditTitleDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A failed write hands the shown, unwritten title to the callback.
        if (mIsWriteFailed) {
            mCallbackFinishedTitle.onWriteTitleFailed(mTvCardTitle.getText().toString());
        }
        
        // Sets the activity's current-fragment marker from the fragment visible beneath; for any
        // other fragment it falls back to the card list and resets the action bar title.
        Fragment currentFrg = FragmentUtils.getVisibleFragment(mActivity);
        
        if (currentFrg instanceof SearchThumbnailFragment) {
        	mActivity.setCurrentFragment(Constant.FRAGMENT_SEARCH_THUMBNAIL);
        } else if (currentFrg instanceof ThumbnailDisplayFragment) {
        	mActivity.setCurrentFragment(Constant.FRAGMENT_THUMBNAIL_DISPLAY);
        } else {
        	mActivity.setCurrentFragment(Constant.FRAGMENT_CARD_LIST);
        	mActivity.getSupportActionBar().setTitle(R.string.card_list_title);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the shared error dialog and the edit dialog before the views are torn down.
        ErrorDialog.getInstance(getActivity()).dismiss();
        if (mEditTitleDialog != null && mEditTitleDialog.isShowing()) {
            mEditTitleDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Set callback
     * 
     * @param callback
     */
    public void setCallbackFinishedTitleListener(CallbackFinishedTitleListener callback) {
    	// A null callback is accepted, but only the success call in processFinishedEditTitle
    	// checks for it.
    	mCallbackFinishedTitle = callback;
    }

    /**
     * Process when Edit is done.
     */
    public void processFinishedEditTitle() {
        mBtEditTitle.setVisibility(View.VISIBLE);
        String title = mTvCardTitle.getText().toString();
        // The byte limit is checked again here because this public method reads the title from the
        // label, not from the editor. Over the limit, only an error is shown and nothing is
        // written.
        if (title.getBytes(Charset.forName("UTF-8")).length > Constant.MAX_CARD_TITLE_LENGTH) {
            if (!mIsWriteFailed) {
                mIsEditingTitle = false;
            }
            displayErrorDialog(getString(R.string.error_title_over_max_length));
            return;
        }

        BaseDataManager dataManager = null;
        boolean checkWriteSuccess = false;
        try {
            if (mActivity != null) {
                // Automation test mode and FeliCa Lite or Lite-S cards get a data manager on the
                // application's binary file path, and the Lite cards also clear the stored IDm and
                // PMm. Other cards use the NFC tag. Without a PMm no manager is made and the write
                // counts as failed.
                if (mApplication.getCurrentTestMode() == Constant.TestMode.AUTOMATION) {
                    dataManager = DataManagerFactory.getDataManager(null, mApplication.getBinaryFilePath());
                } else {
                    PMmModel pmm = mActivity.getPMm();
                    if (pmm != null) {
                        if (CommonUtils.isTagFelicaLiteOrFelicaLiteS(pmm.getIcCode())) {
                            dataManager = DataManagerFactory.getDataManager(null, mApplication.getBinaryFilePath());
                            mActivity.initIDmAndPMm(null);
                        } else {
                            dataManager = DataManagerFactory.getDataManager(mActivity.getNFCTag(), null);
                        }
                    }
                }

                // Writes only when this dialog's card is the one the application currently holds;
                // otherwise the write counts as failed.
                if (dataManager != null && mCardInfo.getCardId().equals(MainApplication.getCurrentCardId())) {
                    dataManager.writeCardTitle(title);
                    checkWriteSuccess = true;
                }
            }
        } catch (IOException e) {
            LogManager.e(TAG, e);
            LogManager.i(TAG, "Write title failed: " + e.getMessage());
        } catch (NfcFException e) {
            LogManager.e(TAG, e);
            LogManager.i(TAG, "Write title failed: " + e.getMessage());
        }
        // mOriginalTitle takes the new title whether or not the write worked, so the dialog keeps
        // showing it.
        mOriginalTitle = title;

        String message;
        if (checkWriteSuccess) {
            // On success the title becomes the card's known title, the warning and narrow margin
            // are removed, and the stored editing title is cleared.
            mOldCardTitle = mOriginalTitle;
            message = getString(R.string.write_successful);
            mBtnInfor.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvCardTitle
                    .getLayoutParams();
            params.setMargins((int) getResources().getDimension(
                    R.dimen.detail_big_margin_left_card_title), params.topMargin,
                    params.rightMargin,
                    params.bottomMargin);
            mIsEditingTitle = false;
            mCardInfo.setCardTitle(title);
            HistoryManager.getInstance(getActivity()).updateEditingTitle(mCardInfo.getCardId(), null);
            if (mCallbackFinishedTitle != null) {
                mCallbackFinishedTitle.onWriteTitleOK(title);
            }
        } else {
            mBtnInfor.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvCardTitle
                    .getLayoutParams();
            params.setMargins((int) getResources().getDimension(
                    R.dimen.detail_small_margin_left_card_title), params.topMargin,
                    params.rightMargin,
                    params.bottomMargin);
            message = getString(R.string.write_failed);
            // On failure the title is kept in the model and in HistoryManager, so the next
            // initContentDialog opens in the failed state with it.
            mCardInfo.setEditingCardTitle(title);
            HistoryManager.getInstance(getActivity()).updateEditingTitle(mCardInfo.getCardId(), title);
            displayErrorDialog(getString(R.string.error_write_title_failed));
        }
        // This flag also decides whether onDismiss reports a failure.
        mIsWriteFailed = !checkWriteSuccess;
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * True while a title edit is pending; see mIsEditingTitle.
     */
    public boolean isEditingTitle() {
        return mIsEditingTitle;
    }

    /**
     * True after a failed write, until a successful one or a return to the card's own title.
     */
    public boolean isWriteTitleFailed() {
        return mIsWriteFailed;
    }

    /**
     * Set visibility of exit button on detail screen.
     */
    public void hideExitButton() {
        mBtExit.setVisibility(View.GONE);
    }

    /**
     * Set visibility of warning button on detail screen.
     */
    public void showWriteFailedButton() {
        mBtnInfor.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string when no model is set.
     */
    public String getCurrentCardIdInDetail() {
        if (mCardInfo != null) {
            return mCardInfo.getCardId();
        }
        return "";
    }

    /**
     * Hiding the bar is what triggers the layout listener in initContentDialog to fill the view
     * from this model. Before any dialog view exists, the call does nothing and the model is not
     * stored.
     */
    public static void finishedLoading(CardDetailInfoModel cardDetailInfoModel) {
        if (mPbLoadingCenter != null) {
            CardDetailDialogFragment.mCardInfo = cardDetailInfoModel;
            mPbLoadingCenter.setVisibility(View.GONE);
            tvPercentage.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the bar and the "NN%" text; it does nothing before a dialog view exists.
     */
    public static void setProgressValue(Integer percentage) {
        if (mPbLoadingCenter != null) {
            mPbLoadingCenter.setProgressValue(percentage);
            tvPercentage.setText(percentage + "%");
        }
    }

    /*
     * Keeps the label text sizes in step with tvFreeTit.
     */
    private CustomAppCompatTextView.TextChangeListener textChangeListener = new CustomAppCompatTextView.TextChangeListener() {
        @Override
        public void onTextSizeChanged(float newTextSize) {
            Log.e(TAG, "Change TextSize of data Title with size: " + newTextSize);

            // Null checks are needed because the listener is attached before tvStartDateTit and
            // tvEndDateTit are assigned, and tvUsedTit can be missing from the layout.
            if (tvUsedTit != null) {
                tvUsedTit.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                tvUsedTit.invalidate();
            }
            if (tvStartDateTit != null) {
            	tvStartDateTit.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            	tvStartDateTit.invalidate();
            }
            
            if (tvEndDateTit != null) {
            	tvEndDateTit.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            	tvEndDateTit.invalidate();
            }
        }
    };
    
    /**
     * Rewrite text color of some word.
     * 
     * @param context Context get color resource.
     * @param textview Instance of TextView.
     * @param wholeText Full text.
     * @param highlightText Text to set highlight.
     * @param colorres ColorResource, set color for highlight text.
     * @param indexHighlightText Index of text.
     */
    private void setTextHighLine(Context context, TextView textview, String wholeText, String highlightText,
            int colorres, int indexHighlightText) {
    	// For a 4-character prefix and a count of "120", indices 4 to the end scale by 1.25 and
    	// indices 4 to 7 (end exclusive) also by 1.5. Each RelativeSizeSpan multiplies the current
    	// size, so the count ends up 1.875 times larger and colored, while the prefix keeps its
    	// size.
    	final int sizescaleWholeText = 125;
        final int sizescale = 150;
        int sizeOfText = highlightText.length();

        SpannableString ss = new SpannableString(wholeText);
        ss.setSpan(new RelativeSizeSpan(sizescaleWholeText * 0.01F), indexHighlightText, wholeText.length(),
        		0);
        ss.setSpan(new RelativeSizeSpan(sizescale * 0.01F), indexHighlightText,
                indexHighlightText + sizeOfText, 0);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorres)), indexHighlightText,
                indexHighlightText + sizeOfText, 0);

        textview.setText(ss);
    }
}
