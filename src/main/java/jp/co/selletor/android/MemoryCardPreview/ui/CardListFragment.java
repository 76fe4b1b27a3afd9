/*
 * Fills a list with one row per slot up to a fixed maximum (Constant.MAX_SDCARD_NUMBER), binding
 * stored card records from HistoryManager to the first rows and drawing the remaining rows as grey
 * empty slots. A filled row shows a card icon chosen by capacity, the title, the last update date,
 * a "new" mark for the first 24 hours, the first thumbnail, and a bar split into photo, other and
 * free shares. CustomListViewTouchListener reports gestures back through the ISwipeListener
 * callbacks. A swipe opens a delete dialog and a tap opens the thumbnail screen, both through the
 * shared mFocusingCardInfo field. After a delete, mCardInfos is reloaded and the adapter is set
 * again so that every row is rebound.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.model.CardSegment;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

/**
 * Receives swipe and tap callbacks from the touch listener wired up in onCreateView.
 */
public class CardListFragment extends Fragment implements ISwipeListener {
    public static final String TAG = "CardListFragment";

    /** Arbitrary coefficient for balloon like rounded display ...  */
    public static final float BALLOON_RADIUS_DIVISOR = 2.5f;
    /**
     * 24 hours = 1 day
     */
    private static final long DEFAULT_LIMIT_HOUR = 24;
    /**
     * Milliseconds in one hour
     */
    private static final long DEFAULT_MILLISECOND_TO_HOUR = 3600000L;

    /**
     * Passed with BALLOON_RADIUS_DIVISOR to RoundedImageView.setBitmap when each row draws its
     * first thumbnail.
     */
    public static final int ROTATE_ANGLE = -110; /* Degrees */

    private MainActivity mActivity;

    /** For displaying all card information included. */
    private CustomListView mLvCardInfo;
    /** For displaying all rows in the list view. */
    private SdcardAdapter mAdapter;

    /** For touch handling. */
    private CustomListViewTouchListener mTouchListener;

    /** For managing all card information ... */
    private List<CardDetailInfoModel> mCardInfos;
    /**
     * Kept after creation so isDeleteDialogShowing can ask whether it is still on screen.
     */
    private Dialog mDeleteDialog;
    /**
     * Set by onSwipeEnd or onTouchUpFrontView. The dialog's Yes handler reads this field when it
     * is clicked, not when the dialog is built, so it must still point at the swiped card at that
     * time.
     */
    private CardDetailInfoModel mFocusingCardInfo;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LogManager.i(TAG, "onCreateView called");

        // The cast requires the hosting activity to be a MainActivity; any other host throws
        // ClassCastException here. The field must be set before SdcardAdapter is created, because
        // its constructor reads the window metrics through it.
        mActivity = (MainActivity) getActivity();
        mActivity.getSupportActionBar().setTitle(R.string.card_list_title);
        mActivity.adjustFontScale(getResources().getConfiguration());

        View view = inflater.inflate(R.layout.fragment_card_list, null);
        mLvCardInfo = view.findViewById(R.id.listview_sdcard);
        // Keeps focus on whole rows instead of on the views inside them.
        mLvCardInfo.setItemsCanFocus(false);

        // The wiring runs both ways: the listener needs the list view to locate rows, and the list
        // view forwards its touches to the listener, which then calls back into this fragment.
        mTouchListener = new CustomListViewTouchListener(getActivity());
        mTouchListener.setSwipeListener(this);
        mTouchListener.setSwipeListView(mLvCardInfo);
        mLvCardInfo.setSwipeTouchListener(mTouchListener);

        // Loaded before the adapter exists. The adapter reads this field directly, so assigning a
        // new list here changes what the rows show the next time they are bound.
        mCardInfos = HistoryManager.getInstance(getActivity()).selectAllCardInfos();
        mAdapter = new SdcardAdapter();
        mLvCardInfo.setAdapter(mAdapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Card list screen
        mActivity.setCurrentFragment(Constant.FRAGMENT_CARD_LIST);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView");
        // Closes the activity's drawer whenever this list's view is torn down.
        mActivity.closeDrawer();
    }


    /**
     * Highlight the part of a given bold text.
     *
     * @param context        the context of a special fragment
     * @param textView       the text view
     * @param bigStr         the big (entire) string
     * @param smallStr       the string you want to display with highlight
     * @param textColor      the text color
     * @param indexStartBold the index after which the color of the text is highlighted
     */
    public void setTextHighLine(Context context, TextView textView, String bigStr, String smallStr, int textColor, int indexStartBold) {
        // Despite its name this holds the highlight length, so the span covers [indexStartBold,
        // indexStartBold + length). For example, start 4 and smallStr "120" colour characters 4 to
        // 6. The end must not pass bigStr's length, or setSpan throws IndexOutOfBoundsException.
        int indexEndBold = smallStr.length();

        SpannableString spannableString = new SpannableString(bigStr);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)),
                indexStartBold, indexStartBold + indexEndBold, 0);
        textView.setText(spannableString);
    }

    /**
     * For cleaning up the thumbnail resource.
     *
     * @param cardId a card id
     */
    private void cleanUpThumbnailList(String cardId) {
        // Scans adapter positions (the full slot count) for the first card with this id, and stops
        // after the first match.
        int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {
            CardDetailInfoModel cardInfoModel = (CardDetailInfoModel) mAdapter.getItem(i);

            if (cardInfoModel != null && cardInfoModel.getCardId() != null &&
                    cardInfoModel.getCardId().equals(cardId)) {

                // Remove thumbnail
                ViewGroup rootLayout = (ViewGroup) mLvCardInfo.getChildAt(i - mLvCardInfo.getFirstVisiblePosition());
                if (rootLayout != null) {
                    int childCount = rootLayout.getChildCount();
                    // Only direct children of the row root that are RoundedImageView are cleaned
                    // up; nested views are not searched.
                    for (int childIndex = 0; childIndex < childCount; childIndex++) {
                        View view = rootLayout.getChildAt(childIndex);
                        if (view instanceof RoundedImageView) {
                            ((RoundedImageView) rootLayout.getChildAt(childIndex)).cleanUp();
                        }
                    }
                }
                break;
            }
        }
    }

    private void displayDeleteCardDialog() {
        // Does nothing when the focused slot is empty, which happens when a swipe lands on a row
        // past the stored cards.
        if (mFocusingCardInfo != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_Material_Light_Dialog_Alert);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            // Lets back or an outside touch dismiss the dialog, which runs the cancel listener
            // below rather than the No handler.
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage(String.format(getString(R.string.card_list_dialog_delete_message),
                    mFocusingCardInfo.getCardTitle()));
            // Set Yes button
            alertDialogBuilder.setPositiveButton(R.string.card_list_dialog_delete_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    HistoryManager historyManager = HistoryManager.getInstance(getActivity());

                    historyManager.deleteCardInfoByCardId(mFocusingCardInfo.getCardId());

                    // Must run before mCardInfos is reloaded, because it matches the id against
                    // the rows as they are currently bound.
                    cleanUpThumbnailList(mFocusingCardInfo.getCardId());

                    mCardInfos = historyManager.selectAllCardInfos();
                    // Setting the adapter again makes the ListView drop and rebind all rows, so
                    // the deleted card vanishes and the later cards move up.
                    mLvCardInfo.setAdapter(mAdapter);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.card_list_dialog_delete_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reset listView
                    if (mAdapter != null) {
                        // Setting the adapter again rebinds the rows, which redraws the row that
                        // was left mid-swipe.
                        mLvCardInfo.setAdapter(mAdapter);
                    }
                }
            });

            // Cancel dialog listener
            mDeleteDialog = alertDialogBuilder.create();
            mDeleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Reset listView
                    if (mAdapter != null) {
                        mLvCardInfo.setAdapter(mAdapter);
                    }
                }
            });
            mDeleteDialog.show();
        }
    }


    /**
     * Check if the dialog of this card is under display.
     *
     * @return <code>true</code> if the dialog is displayed; return <code>false</code> if otherwise
     */
    public boolean isDeleteDialogShowing() {
        // Returns false until a swipe has created a dialog at least once.
        return mDeleteDialog != null && mDeleteDialog.isShowing();
    }


    @Override
    public void onSwipeEnd(int downPosition) {
        // The bound is the slot count, not the number of cards. Swiping an empty slot therefore
        // sets mFocusingCardInfo to null, and the dialog method then shows nothing.
        if (downPosition != ListView.INVALID_POSITION && downPosition < mAdapter.getCount()) {
            mFocusingCardInfo = (CardDetailInfoModel) mAdapter.getItem(downPosition);
            displayDeleteCardDialog();
        }
        // Runs on every swipe end, whether or not a dialog was opened.
        mLvCardInfo.reset();
    }

    @Override
    public void onTouchUpFrontView(int position) {
        LogManager.i(TAG, "onTouchUpFrontView: " + position);

        // Unlike onSwipeEnd, this also rejects empty slots, so tapping one never opens the
        // thumbnail screen.
        if (position != ListView.INVALID_POSITION && position < mAdapter.getCount() && mAdapter.getItem(position) != null) {
            mFocusingCardInfo = (CardDetailInfoModel) mAdapter.getItem(position);
            mActivity.showThumbnailDisplayScreen(mFocusingCardInfo);
        }
        mLvCardInfo.reset();
    }

    private void searchAr(String cardId) {
        LogManager.i(TAG, "searchAr: " + cardId);

        // Passes only the id to the activity; nothing in this fragment changes.
        mActivity.setCardId(cardId);
    }

    @Override
    public void onTouchDownFrontView(int position) {
        // do nothing ...
    }

    class SdcardAdapter extends BaseAdapter {
        private final int screenWidth;

        /**
         * The screen width is read once, at construction, and later sets the width of the capacity
         * bar segments.
         */
        SdcardAdapter() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }

        @Override
        public int getCount() {
            // Always reports the maximum slot count, however many cards are stored; positions
            // beyond the stored list become empty-slot rows.
            return Constant.MAX_SDCARD_NUMBER;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or an out-of-range position, and getView treats null as
            // an empty slot.
            if (mCardInfos != null && position < mCardInfos.size()
                    && position >= 0) {
                return mCardInfos.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;
            if (convertView == null) {
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.row_sdcard_list, null);

                viewHolder = new ViewHolder();

                viewHolder.mVgFront = rowView.findViewById(R.id.front);
                viewHolder.mVgRightDescription = rowView.findViewById(R.id.layout_row_right_description);
                viewHolder.mTvLatestUpdate = rowView.findViewById(R.id.textview_latest_update);
                viewHolder.mIvCard = rowView.findViewById(R.id.imageview_thumbnail_sdcard);
                viewHolder.mTvCardTitle = rowView.findViewById(R.id.textview_sdcard_title);
                viewHolder.mTvNewFlag = rowView.findViewById(R.id.textview_new_flag);
                viewHolder.mSdcardThumbnailsPreview = rowView.findViewById(R.id.sdcard_thumbnails_preview);

                // Stored under a key, because the plain tag is overwritten below with a Boolean
                // filled/empty marker; an unkeyed holder would be lost.
                rowView.setTag(R.integer.tag_new_flag, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.integer.tag_new_flag);
            }

            CardDetailInfoModel cardInfoModel = (CardDetailInfoModel) getItem(position);
            Log.d(TAG, "cardInfoModel: " + cardInfoModel);
            float capacityByGB;
            float photoPercent;
            float otherPercent;
            long otherCapacityByte;
            long photoCapacityByte;
            long totalCapacityByte;

            // Empty slot: hides the details and the preview, shows the empty icon at fill 0,
            // paints a flat grey background and removes any touch listener left from a recycled
            // row. The FALSE tag marks the row as having no card.
            if (cardInfoModel == null) {
                viewHolder.mVgRightDescription.setVisibility(View.GONE);
                viewHolder.mSdcardThumbnailsPreview.setVisibility(View.GONE);
                viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_empty);

                viewHolder.mIvCard.setFillPercent(0);
                viewHolder.mVgFront.setBackgroundColor(ResourcesUtils.getColor(getContext(), R.color.light_grey_cardlist));
                viewHolder.mVgFront.setOnTouchListener(null);
                rowView.setTag(Boolean.FALSE);
            } else {
                viewHolder.mVgRightDescription.setVisibility(View.VISIBLE);
                viewHolder.mSdcardThumbnailsPreview.setVisibility(View.VISIBLE);
                // Resets the icon first, so that a recycled row does not keep the previous card's
                // capacity icon if the sizes below are missing or do not parse.
                viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_empty);

                String editingCardTitle = cardInfoModel.getEditingCardTitle();
                // An editing title takes priority and gets the "not written" trailing icon.
                // Otherwise the stored title (or "" when null) is shown, and the trailing icon is
                // cleared from the recycled row.
                if (editingCardTitle != null) {
                    viewHolder.mTvCardTitle.setText(editingCardTitle);
                    viewHolder.mTvCardTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_title_not_written, 0);
                } else {
                    String cardTitle = cardInfoModel.getCardTitle();
                    if (cardTitle == null) {
                        cardTitle = "";
                    }
                    viewHolder.mTvCardTitle.setText(cardTitle);
                    viewHolder.mTvCardTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // TextView only runs marquee scrolling while it is selected.
                viewHolder.mTvCardTitle.setSelected(true);
                // Stays empty, so no bar segments are drawn, when any size string is empty or a
                // parse fails.
                List<CardSegment> cardSegmentList = new ArrayList<>();
                String remainStorage = cardInfoModel.getRemainStorage();
                String totalStorage = cardInfoModel.getTotalStorage();
                String photoSize = cardInfoModel.getTotalPhotoSize();

                if (!TextUtils.isEmpty(remainStorage) && !TextUtils.isEmpty(totalStorage) && !TextUtils.isEmpty(photoSize)) {
                    try {
                        // The other-size string is not part of the emptiness check; a null or
                        // non-numeric value makes Long.parseLong throw NumberFormatException,
                        // which is caught below.
                        otherCapacityByte = Long.parseLong(cardInfoModel.getTotalOtherSize());
                        totalCapacityByte = Long.parseLong(totalStorage);
                        photoCapacityByte = Long.parseLong(photoSize);

                        capacityByGB = CommonUtils.convertCapacityFromByteToGB(totalCapacityByte);
                        // Picks the icon from the converted capacity, with each bound exclusive:
                        // above 32 gives the 64 GB icon, above 16 the 32 GB icon, above 8 the 16
                        // GB icon, and anything else the 8 GB icon. For example, 30 gives the 32
                        // GB icon and exactly 16 gives the 16 GB icon.
                        if (capacityByGB > 32) {
                            viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_64gb);
                        } else if (capacityByGB > 16) {
                            viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_32gb);
                        } else if (capacityByGB > 8) {
                            viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_16gb);
                        } else {
                            viewHolder.mIvCard.setImageResource(R.drawable.ic_row_sdcard_8gb);
                        }

                        photoPercent = CardDetailDialogFragment.roundUpPercentage(photoCapacityByte, totalCapacityByte);
                        otherPercent = CardDetailDialogFragment.roundUpPercentage(otherCapacityByte, totalCapacityByte);
                        // Adjust otherPercent ...
                        if (otherCapacityByte <= Constant.MINIMUM_OTHER_STORAGE_DATA_SIZE) {
                            // Very small "other" usage is shown as no share at all, so its bar
                            // segment gets zero width.
                            otherPercent = 0;
                        }

                        Log.d(TAG, "otherPercent: " + otherPercent);
                        Log.d(TAG, "imgPercent: " + photoPercent);
                        // The free share takes what remains: photo 40 and other 5 leave a free
                        // segment of 55.
                        cardSegmentList = Arrays.asList(new CardSegment(photoPercent, ContextCompat.getColor(getContext(), R.color.piechart_photo_part)),
                                new CardSegment(otherPercent, ContextCompat.getColor(getContext(), R.color.piechart_other_part)),
                                new CardSegment(100 - photoPercent - otherPercent, ContextCompat.getColor(getContext(), R.color.piechart_free_part)));
                    } catch (NumberFormatException e) {
                        LogManager.e(TAG, e);
                    }
                }

                String latestUpdateDate = HistoryManager.getInstance(getActivity()).selectLatestUpdateDateByCardId(cardInfoModel.getCardId());
                if (!TextUtils.isEmpty(latestUpdateDate)) {
                    try {
                        long latestUpdateDateLong = Long.parseLong(latestUpdateDate);
                        // A stored value of -1 leaves the update text as it already was.
                        if (latestUpdateDateLong != -1) {
                            viewHolder.mTvLatestUpdate.setText(String.format("%s %s", getString(R.string.update), CommonUtils.convertDateToString(new Date(latestUpdateDateLong))));
                        }
                    } catch (NumberFormatException e) {
                        LogManager.e(TAG, e);
                        // A missing or unparseable update date falls back to showing the current
                        // date.
                        viewHolder.mTvLatestUpdate.setText(String.format("%s %s", getString(R.string.update), CommonUtils.convertDateToString(new Date())));
                    }
                } else {
                    viewHolder.mTvLatestUpdate.setText(String.format("%s %s", getString(R.string.update), CommonUtils.convertDateToString(new Date())));
                }

                // Restores the selector background, because the empty-slot branch replaces it with
                // a flat colour on rows that may be recycled.
                viewHolder.mVgFront.setBackgroundResource(R.drawable.selector_row_sdcard);

                Date dateNow = new Date();
                if (cardInfoModel.isNew()) {
                    // The timestamp must be a decimal millisecond string. This parse is outside
                    // any try, so a bad value throws out of getView.
                    long thenTime = Long.parseLong(cardInfoModel.getTimestamp());
                    long nowTime = dateNow.getTime();

                    long milsecDur = nowTime - thenTime;
                    // Integer division truncates to whole hours. For example, 23 h 59 min gives 23
                    // and the mark is still shown, while exactly 24 h hides it.
                    long hourDur = milsecDur / DEFAULT_MILLISECOND_TO_HOUR;
                    if (hourDur >= DEFAULT_LIMIT_HOUR) {
                        viewHolder.mTvNewFlag.setVisibility(View.GONE);
                        // Clears the flag on the model object, so later bindings of this record
                        // skip the time check.
                        cardInfoModel.setIsNew(false);
                    } else {
                        viewHolder.mTvNewFlag.setText(String.format("(%s)", getString(R.string.text_new)));
                        viewHolder.mTvNewFlag.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.mTvNewFlag.setVisibility(View.GONE);
                }

                /*
                 * Adding mechanism of thumbnails preview
                 */
                int radius = (int) getResources().getDimension(R.dimen.card_list_thumbnail_radius);
                // The bottom padding is one fifth of the thumbnail size; the right padding is 10
                // dp converted to pixels.
                int bottomMargin = radius / 5;
                int rightMargin = Math.round(CommonUtils.convertDpToPx(10));
                RoundedImageView firstChildView;
                List<CardThumbnailDataModel> thumbnailDataModels = HistoryManager.getInstance(getActivity()).selectAllThumbnailByCardId(cardInfoModel.getCardId());
                if (thumbnailDataModels != null) {
                    // Recycled rows still hold the previous card's preview views, so they are
                    // removed before rebuilding. When the query returns null, no rebuild happens.
                    viewHolder.mSdcardThumbnailsPreview.removeAllViews();

                    int count = thumbnailDataModels.size();

                    firstChildView = new RoundedImageView(mActivity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(radius, radius);

                    firstChildView.setLayoutParams(lp);
                    if (count > 0) {
                        byte[] thumbnailData = thumbnailDataModels.get(0).getThumbnailData();

                        firstChildView.setBitmap(BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length),
                                radius, radius, ROTATE_ANGLE, BALLOON_RADIUS_DIVISOR);
                    } else {
                        // INVISIBLE rather than GONE keeps the thumbnail's square space, so the
                        // balloon column lines up the same whether or not a thumbnail exists.
                        firstChildView.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.mSdcardThumbnailsPreview.addView(firstChildView);

                    LinearLayout vgParentForBalloon = new LinearLayout(mActivity);
                    vgParentForBalloon.setOrientation(LinearLayout.VERTICAL);
                    vgParentForBalloon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // With a weight sum of 5, the text below gets 3/5 of the column height and the
                    // bar holder gets 2/5.
                    vgParentForBalloon.setWeightSum(5);
                    vgParentForBalloon.setPadding(0, 0, rightMargin, bottomMargin);

                    LinearLayout.LayoutParams lpForAutoSizeTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lpForAutoSizeTextView.weight = 3;
                    AppCompatTextView autoSizeTextView = new AppCompatTextView(mActivity);

                    autoSizeTextView.setLayoutParams(lpForAutoSizeTextView);

                    String photoAvailable = cardInfoModel.getAvailableRecords();
                    String photoAvailableTextWorkPrefix = getString(R.string.text_photo_available_prefix);
                    String photoAvailableTextWork = String.format(getString(R.string.text_photo_available_data), photoAvailable);
                    String photoAvailableTextWorkPostfix = getString(R.string.text_photo_available_postfix);
                    autoSizeTextView.setMaxLines(1);
                    // The highlight starts at the prefix length and covers only the formatted
                    // count. For example, a 4-character prefix and the count text "120" colour
                    // characters 4 to 6.
                    setTextHighLine(getContext(), autoSizeTextView, photoAvailableTextWorkPrefix.concat(photoAvailableTextWork).concat(photoAvailableTextWorkPostfix),
                            photoAvailableTextWork, R.color.action_bar_background,
                            photoAvailableTextWorkPrefix.length());

                    // Shrinks the single line from 16 dp down to 10 dp in 2 dp steps until it
                    // fits.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(autoSizeTextView, 10, 16, 2, TypedValue.COMPLEX_UNIT_DIP);
                    autoSizeTextView.setTextColor(ContextCompat.getColor(mActivity, android.R.color.black));
                    autoSizeTextView.setGravity(Gravity.CENTER_VERTICAL);

                    vgParentForBalloon.addView(autoSizeTextView);

                    LinearLayout.LayoutParams lpProgressBarHolder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    lpProgressBarHolder.weight = 2;
                    lpProgressBarHolder.gravity = Gravity.CENTER_VERTICAL;
                    LinearLayout progressBarHolderLayout = new LinearLayout(mActivity);
                    progressBarHolderLayout.setOrientation(LinearLayout.HORIZONTAL);
                    progressBarHolderLayout.setLayoutParams(lpProgressBarHolder);

                    int padding = Math.round(CommonUtils.convertDpToPx(1));
                    // A 1 dp inset keeps the segments inside the stroked border drawn by the
                    // background.
                    progressBarHolderLayout.setPadding(padding, padding, padding, padding);
                    // setBackground exists only from API 16; older devices use the deprecated
                    // setter, hence the suppression on getView.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        progressBarHolderLayout.setBackground(ResourcesUtils.getDrawable(mActivity, R.drawable.bg_rect_black_stroke));
                    } else {
                        progressBarHolderLayout.setBackgroundDrawable(ResourcesUtils.getDrawable(mActivity, R.drawable.bg_rect_black_stroke));
                    }
                    vgParentForBalloon.addView(progressBarHolderLayout);

                    viewHolder.mSdcardThumbnailsPreview.addView(vgParentForBalloon);

                    Log.d(TAG, "mCardSegmentList: " + cardSegmentList);
                    // Each segment is percent × (screenWidth − radius) / 100 px wide, truncated to
                    // an int. For example, width 1080 and radius 120 give 960, so a 40% share is
                    // 384 px. The height is radius + 10 px.
                    float maxWidth = screenWidth - radius;
                    float maxHeight = radius + 10;
                    for (int index = 0; index < cardSegmentList.size(); index++) {
                        ImageView imageView = new ImageView(getContext());
                        CardSegment item = cardSegmentList.get(index);
                        imageView.setBackgroundColor(item.getColor());

                        float widthExpected = item.getProgress() * maxWidth / 100;
                        Log.d(TAG, "widthExpected: " + widthExpected);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) widthExpected, (int) maxHeight));
                        imageView.setMaxHeight((int) maxHeight);
                        imageView.setMaxWidth((int) widthExpected);

                        progressBarHolderLayout.addView(imageView);
                    }
                }
                // Marks the row as holding a card, the counterpart of the FALSE set for empty
                // slots.
                rowView.setTag(Boolean.TRUE);
            }

            return rowView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups; it is stored
     * under the keyed tag so it does not clash with the Boolean marker.
     */
    static class ViewHolder {
        ViewGroup mVgFront;
        ViewGroup mVgRightDescription;
        TextView mTvLatestUpdate;
        TextView mTvCardTitle;
        TextView mTvNewFlag;
        SdCardView mIvCard;
        LinearLayout mSdcardThumbnailsPreview;
    }
}
