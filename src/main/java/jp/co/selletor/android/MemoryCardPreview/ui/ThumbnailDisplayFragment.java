/*
 * Shows one memory card's overview: a card icon sized from the screen diagonal and filled to its
 * used-space ratio, the card title and capture range, and up to MAX_THUMBNAIL_NUMBER thumbnails
 * placed in an EllipseLayout and animated one at a time. onCreate reads the card argument, clears
 * its new flag and works out the diagonal; onCreateView reloads the card from HistoryManager,
 * opens the detail dialog and builds every view. Each thumbnail's finish callback goes to
 * beginCombinedAnimation, which starts a random unplayed thumbnail when none is running.
 * mIsRandomizingBalloonAnimation gates that chain: pausing, detaching, destroying the view or
 * tapping a thumbnail clears it, and resuming or a restart callback sets it again. Title writes
 * started from the detail dialog return through onWriteTitleOK and onWriteTitleFailed.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.database.HistoryManager;
import jp.co.selletor.android.MemoryCardPreview.manager.LogManager;
import jp.co.selletor.android.MemoryCardPreview.model.CardDetailInfoModel;
import jp.co.selletor.android.MemoryCardPreview.model.CardThumbnailDataModel;
import jp.co.selletor.android.MemoryCardPreview.utils.CommonUtils;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

/**
 * サムネイル OverView 画面
 */
public class ThumbnailDisplayFragment extends Fragment implements CallbackFinishedTitleListener,
        RoundedImageView.AnimationListener, View.OnClickListener, View.OnTouchListener {

    public final static String TAG = ThumbnailDisplayFragment.class.getSimpleName();
    private MainActivity mActivity;
    private EllipseLayout mEllipseLayout;
    private TextView mTvCardTitle;
    private ImageView mIvTitleFailed;
    private Button mBtInfo;
    private CardDetailInfoModel mCardInfo;
    /**
     * Thumbnails already played in the current round; beginCombinedAnimation empties it once it
     * holds all children but one.
     */
    private List<RoundedImageView> mListAnimatedThumbnailView = new ArrayList<RoundedImageView>();
    private CardDetailDialogFragment frDialogDetail;
    /**
     * Diagonal in pixels of the screen width and the remaining screen height; icon and thumbnail
     * sizes are fractions of it.
     */
    private float mViewDiagonal = 0;
    /**
     * While false, finished animations do not start the next thumbnail.
     */
    private boolean mIsRandomizingBalloonAnimation = true;
    /**
     * Last thumbnail started by this fragment, which onResume restarts if it has stopped.
     */
    private RoundedImageView mLatestAnimatedImageView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // The argument must be present, because getCardId is called on it right away.
        mCardInfo = getArguments().getParcelable(Constant.KEY_ARG_CARD_INFO);
        // Keeps this instance across activity re-creation, so the fields survive; onAttach then
        // points mActivity at the new activity.
        setRetainInstance(true);
        //NEWの表示を消す
        HistoryManager.getInstance(mActivity).updateNewFlagByCardId(mCardInfo.getCardId(),
                false);

        Point screenSize = CommonUtils.getScreenSize(mActivity.getApplicationContext());
        int remainingScreenHeight = CommonUtils.getRemainingScreenHeight(mActivity.getApplicationContext());
        // Example: width 1080 and remaining height 1920 give sqrt(1166400 + 3686400) ≈ 2202.9,
        // which the int cast truncates to 2202.
        mViewDiagonal = (int) (Math.sqrt(Math.pow(screenSize.x, 2) + Math.pow(remainingScreenHeight, 2)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and again after a retained re-attach, so mActivity always
        // holds the current activity.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.i(TAG, "onCreateView called");
        //新しく取得した情報を設定する
        final CardDetailInfoModel cardInfo = HistoryManager.getInstance(mActivity)
                .selectCardInfoByCardId(mCardInfo.getCardId());
        // If the database has no row, the card from the arguments stays in use.
        if (cardInfo != null) {
            mCardInfo = cardInfo;
        }

        //自動的にカード詳細Dialogを開く
        displayCardDetailDialog(true);

        // Inflated without a parent; the fragment machinery attaches the returned view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.preview_thumbnail, null);

        //レイアウトの準備
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_sdcard_overview);
        SdCardView sdcard = (SdCardView) rootView.findViewById(R.id.sdcard);
        mIvTitleFailed = (ImageView) rootView.findViewById(R.id.imageview_title_failed);
        mEllipseLayout = (EllipseLayout) rootView.findViewById(R.id.ellipselayout_thumbnail);
        mEllipseLayout.setOnTouchListener(this);
        mBtInfo = (Button) rootView.findViewById(R.id.button_detail_info);
        mTvCardTitle = (TextView) rootView.findViewById(R.id.textview_card_title);
        TextView tvDate = (TextView) rootView.findViewById(R.id.textview_capture_date);

//         SdCard.fillPercent: は0~1の値で使用されているスペースの比率を指定
        float fillPercent = calculateUsedSpacePercent();
        sdcard.setFillPercent(fillPercent);

        //sdCardView のサイズを画面の対角線の長さから決める
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (mViewDiagonal / 5), (int) (mViewDiagonal / 5 * Constant.CARD_ICON_SIZE_RATIO));
        // -1 is the value RelativeLayout uses for true.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layout.setLayoutParams(params);

        //ステータスバーの高さ分ずらす
        int topBarHeight = (int) getResources().getDimension(R.dimen.status_bar_size);
        layout.setTranslationY(topBarHeight);

        if (mCardInfo != null) {
            mActivity.setCardId(mCardInfo
                    .getCardId());
            // A non-null editing title is shown with the failure icon and no right margin, the
            // same layout as onWriteTitleFailed. Otherwise the stored title, or "" when it is
            // null, is shown as in onWriteTitleOK.
            String title = mCardInfo.getEditingCardTitle();
            if (title != null) {
                mTvCardTitle.setText(title);
                mActivity.setActionBarTitle(title);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);

                mIvTitleFailed.setVisibility(View.VISIBLE);
            } else {
                title = mCardInfo.getCardTitle();
                if (title == null)
                    title = "";
                mTvCardTitle.setText(title);
                mActivity.setActionBarTitle(title);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, (int) getResources().getDimension(
                        R.dimen.sdcard_overview_margin_right_title), layoutParams.bottomMargin);

                mIvTitleFailed.setVisibility(View.GONE);
            }

            try {
                // The dates are stored as numeric strings; a null or non-numeric value throws
                // NumberFormatException, which is logged, and the date text stays as it was.
                final int startDate = Integer.parseInt(mCardInfo.getCaptureStartDate());
                final int endDate = Integer.parseInt(mCardInfo.getCaptureEndDate());
                final String fromDate = CommonUtils.convertIntDateToString(startDate);
                final String toDate = CommonUtils.convertIntDateToString(endDate);

                // The text is set unless both strings are empty, and %n puts the end date on a
                // second line.
                if (!(TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate))) {
                    tvDate.setText(String
                            .format("%s -%n%s", fromDate,
                                    toDate));
                }
            } catch (NumberFormatException e) {
                LogManager.e(TAG, e);
            }

            //バルーンのサイズを既定値にセット(スマフォ画面の　1/11　のサイズ * 1.7）
            int size = (int) ((mViewDiagonal / 11) * Constant.THUMBNAIL_SCALE_FROM_SMALL_TO_LARGE);

            // カードに保存されているサムネイル情報を取得する
            final List<CardThumbnailDataModel> listThumbnail = HistoryManager.getInstance(
                    getActivity()).selectAllThumbnailByCardId(mCardInfo.getCardId());
            if (listThumbnail != null) {
                final int imageCount = listThumbnail.size();
                for (int i = 0; i < imageCount; i++) {
                    // Only the first MAX_THUMBNAIL_NUMBER entries in the database's order are
                    // shown.
                    if (i >= Constant.MAX_THUMBNAIL_NUMBER)
                        break;
                    CardThumbnailDataModel thumbnail = listThumbnail.get(i);
                    final byte[] imageNode = thumbnail.getThumbnailData();
                    final RoundedImageView imageView = new RoundedImageView(mActivity);
                    imageView.addAnimationListener(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                    // decodeByteArray returns null when the bytes cannot be decoded.
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageNode, 0, imageNode.length);
                    imageView.setBitmap(bmp, size, size, 0);

                    mEllipseLayout.addView(imageView);
                    imageView.setOnClickListener(this);
                    imageView.setThumbnailPosition(thumbnail.getPosition());
                    // The update date must be a numeric string; this parse has no catch here.
                    imageView.setUpdateDate(Integer.parseInt(thumbnail.getUpdateDate()));

                    //サムネイルをロング押下したときのイベント
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Shares only when the storage permission check passes; returning true
                            // consumes the long press, so no click follows it.
                            if(mActivity.checkStoragePermission()){
                                imageView.shareThumbnail();
                            }
                            return true;
                        }
                    });
                }

                // The casts below and elsewhere assume every child of mEllipseLayout is a
                // RoundedImageView.
                final int childCount = mEllipseLayout.getChildCount();
                if (childCount > 0) {
                    // Picks a random index from 0 to childCount - 1 to start the chain.
                    int startIndex = new Random().nextInt(childCount);
                    RoundedImageView firstImage = (RoundedImageView) mEllipseLayout.getChildAt(startIndex);
                    mLatestAnimatedImageView = firstImage;
                    firstImage.startCombinedAnimation(true);
                }
            }
        }

        //「カード詳細」ボタン
        mBtInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual opening passes isAuto true as well, the same as the automatic open.
                displayCardDetailDialog(true);
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the chain: finish callbacks arriving while paused start nothing.
        mIsRandomizingBalloonAnimation = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setCurrentFragment(Constant.FRAGMENT_THUMBNAIL_DISPLAY);
        //タイトルのスクロールを開始する
        mTvCardTitle.postDelayed(new Runnable() {
          @Override
          public void run() {
              mTvCardTitle.setSelected(true);
          }
        }, 500L);


        //ズーム中のバルーンがなければアニメーションを再開する
        int count = mEllipseLayout.getChildCount();
        boolean hasImageViewInAnim = false;
        for (int i = 0; i < count; i++) {
            RoundedImageView imageView = (RoundedImageView) mEllipseLayout.getChildAt(i);
            if(imageView.isZoomedIn()){
                hasImageViewInAnim = true;
                break;
            }
        }

        // Set even when no restart happens below, so that the next finish callback continues the
        // chain.
        mIsRandomizingBalloonAnimation = true;
        if (mLatestAnimatedImageView != null
                && !mLatestAnimatedImageView.isRunningCombinedAnimation()
                &&  !hasImageViewInAnim) {
            // Stopping first restarts the last thumbnail from a clean state, and only when its
            // combined animation is not running.
            mLatestAnimatedImageView.stopAllAnimation();
            mLatestAnimatedImageView.startCombinedAnimation(true);
        }
    }



    /**
     * open detail dialog
     *
     * @param isAuto 自動で開くかどうか
     */
    private void displayCardDetailDialog(final boolean isAuto) {
        // Each call makes a new dialog and replaces the reference, so onDetach dismisses only the
        // latest one.
        frDialogDetail  = new CardDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constant.KEY_ARG_CARD_INFO, mCardInfo);
        bundle.putBoolean("isAuto", isAuto);
        frDialogDetail.setArguments(bundle);
        // Title write results come back to this fragment's onWriteTitleOK and onWriteTitleFailed.
        frDialogDetail.setCallbackFinishedTitleListener(this);
        // Nothing is shown while the fragment is detached from an activity.
        if (getActivity() != null)
            frDialogDetail.show(getActivity().getSupportFragmentManager(), CardDetailDialogFragment.DIALOG_TAG);
    }

    /**
     * SDカード概要画面に表示する SDカードの使用済み割合を計算
     *
     * @return SDカードの使用済み割合
     */
    private float calculateUsedSpacePercent() {
        // A value of 1 is used when a field does not parse; if neither parses the result is 1 -
        // 1/1 = 0.
        long totalSpace = 1;
        long availableSpace = 1;
        try {
            totalSpace = Long.parseLong(mCardInfo.getTotalStorage());
        } catch (NumberFormatException e) {
        }
        // A total of zero becomes 1 so the division below cannot divide by zero.
        totalSpace = totalSpace == 0
                ? 1 : totalSpace;
        try {
            availableSpace = Long.parseLong(mCardInfo.getRemainStorage());
        } catch (NumberFormatException e) {
        }

        // Example: total 64000 and remaining 16000 give 1 - 0.25 = 0.75. A remaining value above
        // the total gives a negative result.
        return 1 - (availableSpace * 1.0f) / totalSpace;
    }

    @Override
    public void onWriteTitleOK(final String title) {
        //レイアウトを更新する
        mTvCardTitle.setText(title);
        mActivity.setActionBarTitle(title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, (int) getResources().getDimension(
                R.dimen.sdcard_overview_margin_right_title), layoutParams.bottomMargin);
        // The margins were changed on the params object in place, so a new layout pass is
        // requested.
        mTvCardTitle.requestLayout();
        mTvCardTitle.invalidate();

        //エラーアイコンを消す
        mIvTitleFailed.setVisibility(View.GONE);
        mTvCardTitle.setSelected(true);

        //情報を更新する
        final CardDetailInfoModel cardModel = new CardDetailInfoModel();
        cardModel.setCardId(mCardInfo.getCardId());
        cardModel.setCardTitle(title);
        HistoryManager.getInstance(getActivity()).insertCardInfo(cardModel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsRandomizingBalloonAnimation = false;
        try{
            // Any exception here, including a null frDialogDetail when no dialog was ever created,
            // is caught and logged. dismissAllowingStateLoss also works after the state has been
            // saved.
            frDialogDetail.dismissAllowingStateLoss();
        } catch (Exception e){
            Log.d(TAG,"Error dismiss fragment");
        }
    }

    @Override
    public void onWriteTitleFailed(final String title) {
        // Does nothing until the view has been inflated.
        if (mTvCardTitle != null) {
            //レイアウトを更新する
            mTvCardTitle.setText(title);
            mActivity.setActionBarTitle(title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCardTitle.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            //エラーを表示する
            mIvTitleFailed.setVisibility(View.VISIBLE);
            mTvCardTitle.setSelected(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before cleanUp, so any finish callback that arrives afterwards starts nothing.
        mIsRandomizingBalloonAnimation = false;
        if (mEllipseLayout != null) {
            mEllipseLayout.cleanUp();
        }

        super.onDestroyView();
    }

    @Override
    public synchronized void onAnimationFinish(RoundedImageView imageView) {
        // synchronized serializes finish callbacks on this fragment's monitor.
        beginCombinedAnimation(imageView);
    }

    @Override
    public void onAnimationRestart(RoundedImageView roundedImageView) {
        // A restart turns the chain back on even after a tap or pause cleared it.
        mIsRandomizingBalloonAnimation = true;
        beginCombinedAnimation(roundedImageView);
    }

    private void beginCombinedAnimation(RoundedImageView imageView) {

        // A thumbnail at full-size zoom blocks the chain.
        int childCount = mEllipseLayout.getChildCount();
        boolean hasImageInFullSize = false;
        for (int i = 0; i < childCount; i++) {
            RoundedImageView roundedImageView = (RoundedImageView) mEllipseLayout.getChildAt(i);
            if(roundedImageView.isFullSizeZoom()){
                hasImageInFullSize = true;
            }
        }
        if(mIsRandomizingBalloonAnimation
                && !hasImageInFullSize){

            //前回再生リストを一周してたら、最初から再生したい
            if(mListAnimatedThumbnailView.size() == childCount - 1){
                mListAnimatedThumbnailView.clear();
            }

            //再生終わったViewのインデックスをリストに入れる
            mListAnimatedThumbnailView.add(imageView);

            //再生していないの子Viewリストを作成
            List<RoundedImageView> listChildNotAnimatedView = new ArrayList<RoundedImageView>();
            int runningCount = 0;
            for (int i = 0; i < childCount; i++) {
                RoundedImageView roundedImageView = (RoundedImageView) mEllipseLayout.getChildAt(i);
                // Running thumbnails are counted rather than chosen, so no new start happens while
                // any of them runs.
                if(roundedImageView.isRunningCombinedAnimation()){
                    runningCount++;
                    continue;
                }
                //再生していないのものをリストに入れる
                if(!mListAnimatedThumbnailView.contains(roundedImageView)){
                    listChildNotAnimatedView.add(roundedImageView);
                }
            }

            //再生していない子Viewがあって、今再生中がなければまた開始
            if(listChildNotAnimatedView.size() > 0 && runningCount == 0){
                //画像をランダムに選んでアニメーション開始
                RoundedImageView nextImage = listChildNotAnimatedView
                                .get(new Random()
                                        .nextInt(listChildNotAnimatedView.size()));
                // Recorded so that onResume can restart this thumbnail.
                mLatestAnimatedImageView = nextImage;
                nextImage.startCombinedAnimation(true);
            }
        }

    }

    @Override
    public void onClick(View v) {

        //バルーンアニメーション状態だけだったら
        if(v instanceof RoundedImageView){
            // All thumbnails go back to normal size first, then the tapped one toggles its
            // full-size zoom, and the chain stops.
            updateAllBalloonToNormalSize();

            final RoundedImageView imageView = (RoundedImageView) v;
            imageView.toggleZoomFullSizeAnimation();
            mIsRandomizingBalloonAnimation = false;
        }
    }

    /**
     * すべての風船アニメーションをノーマルサイズにする
     */
    private void updateAllBalloonToNormalSize(){
        final int childCount = mEllipseLayout.getChildCount();
        boolean hasFullSizeView = false;
        for (int i = 0; i < childCount; i++) {
            RoundedImageView roundedImageView = (RoundedImageView) mEllipseLayout.getChildAt(i);
            if(roundedImageView.isFullSizeZoom()){
                hasFullSizeView = true;
            }
            //風船状態に戻る
            roundedImageView.zoomToNormalSize();
        }

        // The chain flag is cleared only when a thumbnail was at full size; otherwise it keeps its
        // value.
        if(hasFullSizeView){
            mIsRandomizingBalloonAnimation = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //インフォボタンの範囲
        int[] bLocation = new int[2];
        // Screen coordinates, which match the getRawX and getRawY values compared below.
        mBtInfo.getLocationOnScreen(bLocation);
        int locX = bLocation[0];
        int locY = bLocation[1];
        int width = mBtInfo.getWidth();
        int height = mBtInfo.getHeight();
        RectF btInfoArea = new RectF(locX, locY, locX + width, locY + height);

        final float touchX = event.getRawX();
        final float touchY = event.getRawY();
        LogManager.d(TAG, "onTouch: " + touchX + ", " + touchY);
        LogManager.d(TAG, "onTouch: " + btInfoArea.left + " " + btInfoArea.top + " " + btInfoArea.width() + " " + btInfoArea.height());

        //詳細Infoボタンの範囲の中の場合
        if (btInfoArea.contains(touchX, touchY)) {
            LogManager.d(TAG, "onTouch: inside btn Info: true");
            // Returning true consumes touches over the info button, so the layout's own touch
            // handling is skipped for them.
            return true;
        }

        //それ以外
        LogManager.d(TAG, "onTouch: reset balloon size");
        updateAllBalloonToNormalSize();
        // Every other touch event, including moves, resets the thumbnails and is then passed on to
        // the layout.
        return false;
    }

    /**
     * ボタン押下と同じ
     */
    public void clickOpenDetailDialog(){
        // Runs the listener set in onCreateView, so the view must already be created.
        mBtInfo.performClick();
    }
}
