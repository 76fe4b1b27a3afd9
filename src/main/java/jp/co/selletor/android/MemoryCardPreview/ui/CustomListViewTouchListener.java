/*
 * Implements swipe-to-dismiss for rows of a CustomListView. On DOWN it finds the swipeable row
 * under the finger. On MOVE it drags that row horizontally once the drag passes the touch slop. On
 * UP it either animates the row off to the right or slides it back. Events arrive both as the
 * list's OnTouchListener and through CustomListView's interception, and the scroll listener it
 * hands out keeps mIsScrolling in step with the list. setSwipeListView must be called before any
 * touch, and the optional ISwipeListener hears about taps on rows and finished dismissals.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.view.ViewConfigurationCompat;

import jp.co.selletor.android.MemoryCardPreview.R;

public class CustomListViewTouchListener implements View.OnTouchListener {
    public static final String TAG = CustomListViewTouchListener.class.getSimpleName();

    private int mMinFlingVelocity, mMaxFlingVelocity;
    /**
     * Starts at 1 so the first onTouch reads the list width; it is re-read until the list reports
     * a width of at least 2.
     */
    private int mViewWidth = 1;
    /**
     * Adapter position of the row that got the DOWN, or ListView.INVALID_POSITION when that touch
     * was not on a swipeable row; MOVE and UP ignore the gesture in that case.
     */
    private int mTouchDownPosition;
    private boolean mIsSwiping;
    private boolean mIsSwipingRight;
    private CustomListView mSwipeListView;
    private ISwipeListener mSwipeListener;
    private long mAnimationTime;
    private View mParentView, mFrontView;
    private float mTouchDownX;
    private boolean mIsScrolling;
    // 2点の差がこの値を超える場合スワイプした扱いとする
    private int mTouchSlop;
    /**
     * True from the start of a move animation until its end callback or reset(); while true, an UP
     * without a swipe is not reported as a tap.
     */
    private boolean mIsAnimationStarted = false;
    private boolean mLockThumbnail = false;
    private final static int DEFAULT_MIN_THUMBNAIL_IMAGES = 5;
    /**
     * Reused for the hit test of every child on DOWN, instead of allocating one rectangle per
     * child.
     */
    private Rect mRect = new Rect();
    /**
     * Obtained on each DOWN and released on a processed UP or a CANCEL; MOVE, UP and CANCEL treat
     * null as "no gesture in progress".
     */
    private VelocityTracker mVelocityTracker;

    public CustomListViewTouchListener(Context ctx) {
        ViewConfiguration vc = ViewConfiguration.get(ctx);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Duration in milliseconds of both the dismiss and the snap-back animations.
        mAnimationTime = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // タッチ時の最小移動距離取得のロジックはCustomListViewを作成したときと同じ
        vc = ViewConfiguration.get(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mTouchSlop = vc.getScaledPagingTouchSlop();
        }
        else {
            mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
        }
    }

    /**
     * A new listener is built on each call; its flag gates the DOWN, MOVE and UP handling in
     * onTouch.
     */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mIsScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // nothing to do.
            }
        };
    }

    /**
     * Returns true to consume the DOWN and each MOVE while a row is being dragged, false
     * otherwise. When CustomListView forwards events during a horizontal drag, this value becomes
     * its intercept result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        Log.d(TAG, "onTouch");
        if (mViewWidth < 2) {
            mViewWidth = mSwipeListView.getWidth();
        }
        int childCount = mSwipeListView.getChildCount();
        int[] listViewCoords = new int[2];
        mSwipeListView.getLocationOnScreen(listViewCoords);
        // Converts screen coordinates to list-relative ones, because child hit rectangles are in
        // the list's coordinate space.
        int x = (int) ev.getRawX() - listViewCoords[0];
        int y = (int) ev.getRawY() - listViewCoords[1];

        boolean isSwipeEnabled = true;
        boolean shouldSwipeListDismiss = false;
        View childView;
        int maskedAction = ev.getActionMasked();
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
                Log.d(TAG, "+++++++++++++ACTION_DOWN");
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                // While the list is scrolling and a row is still recorded, the new DOWN is not
                // matched to any row and is left to normal handling.
                if (mIsScrolling && mTouchDownPosition != ListView.INVALID_POSITION) {
                    Log.d(TAG, "onTouch::ACTION_DOWN - mIsScrolling && mTouchDownPosition != ListView.INVALID_POSITION");
                    return false;
                }
                Log.d(TAG, "+++++++++++++ACTION_DOWN.process");
                // Stops at the first child whose hit rectangle contains the point. If none does,
                // the previous down position is kept.
                for (int i = 0; i < childCount; i++) {
                    childView = mSwipeListView.getChildAt(i);
                    childView.getHitRect(mRect);

                    int childPosition = mSwipeListView.getPositionForView(childView);

                    isSwipeEnabled = true;
                    // 結果が-1以下の場合(例：検索結果が0で選択状態を示す-1などの場合)はスワイプ不可に設定する。
                    if (!(mSwipeListView.getAdapter().isEnabled(childPosition))
                            || (mSwipeListView.getAdapter().getItemViewType(childPosition) < 0)) {
                        isSwipeEnabled = false;
                    }

                    // A Boolean tag on the row overrides the adapter's verdict either way; a tag
                    // of any other type would throw ClassCastException on this cast.
                    Boolean isSwipeableView = (Boolean) childView.getTag();
                    if (isSwipeableView != null) {
                        isSwipeEnabled = isSwipeableView;
                    }

                    if (mRect.contains(x, y)) {
                        if (isSwipeEnabled) {
                            Log.d(TAG, "onTouch::ACTION_DOWN - isSwipeEnabled = true");
                            mParentView = childView;
                            // Every swipeable row must contain a view with id front, or the calls
                            // that follow fail on null.
                            mFrontView = mParentView.findViewById(R.id.front);
                            mFrontView.setClickable(true);
                            mFrontView.setLongClickable(true);
                            mFrontView.setEnabled(true);

                            // Stored as a raw screen X, because later deltas are computed from
                            // getRawX as well.
                            mTouchDownX = ev.getRawX();
                            mTouchDownPosition = childPosition;

                            mVelocityTracker.addMovement(ev);
                            if (!mIsScrolling && mTouchDownPosition != ListView.INVALID_POSITION && mSwipeListener != null) {
                                mSwipeListener.onTouchDownFrontView(mTouchDownPosition);
                            }
                        }
                        else {
                            // リストをタッチしたがスワイプ対象とならない場合は、
                            // クリック判定も無効にするため未選択の値が入る定数を設定する。
                            Log.d(TAG, "onTouch::ACTION_DOWN - isSwipeEnabled = false");
                            mTouchDownPosition = ListView.INVALID_POSITION;
                        }

                        break;
                    }
                }
                // The list's own onTouchEvent still sees the DOWN, so its normal press and scroll
                // handling begins, while this listener consumes the event.
                v.onTouchEvent(ev);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                Log.d(TAG, "+++++++++++++ACTION_UP");
                // A release with no swipe, on a valid row, outside a scroll and with no animation
                // running counts as a tap. It is reported through onTouchUpFrontView, and
                // returning false leaves the event to normal handling.
                if (!mIsSwiping && mTouchDownPosition != ListView.INVALID_POSITION && !mIsScrolling && !mIsAnimationStarted) {
                    if (mSwipeListener != null) {
                        mSwipeListener.onTouchUpFrontView(mTouchDownPosition);
                    }
                    Log.d(TAG, "onTouch::ACTION_UP - break 1");
                    return false;
                }
                if ((mVelocityTracker == null) || (!mIsSwiping) || mTouchDownPosition == ListView.INVALID_POSITION || mIsScrolling) {
                    Log.d(TAG, "onTouch::ACTION_UP - break 2");
                    break;
                }
                Log.d(TAG, "+++++++++++++ACTION_UP.process");
                float deltaX = ev.getRawX() - mTouchDownX;
                mVelocityTracker.addMovement(ev);
                // Units of 1000 give velocities in pixels per second, which matches the fling
                // bounds read from ViewConfiguration.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                // 右方向へ十分な速度または距離でスワイプした場合は削除扱いとする
                boolean isSwipeDirectionRight = (deltaX > 0) && (mVelocityTracker.getXVelocity() > 0);

                // Dismisses only rightward swipes, either by a fling within the velocity bounds
                // whose horizontal speed exceeds twice the vertical, or by a drag past half the
                // width. Example with width 1080: a 600 px drag exceeds 540 and dismisses at any
                // speed; a 300 px drag at 2000 px/s horizontal and 500 px/s vertical dismisses if
                // 2000 lies within the bounds, since 1000 < 2000.
                if ((isSwipeDirectionRight) && (((mMinFlingVelocity <= velocityX) && (velocityX <= mMaxFlingVelocity) && (velocityY * 2 < velocityX))
                        || (Math.abs(deltaX) > mViewWidth / 2.0f))) {
                    shouldSwipeListDismiss = true;
                }
                Log.d(TAG, "onTouch::ACTION_UP - mParentView = " + mParentView);
                startMovingAnimation(mParentView, shouldSwipeListDismiss, mTouchDownPosition);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchDownX = 0;
                // The front view of a dismissed row is disabled so it cannot be clicked while it
                // slides away.
                if (shouldSwipeListDismiss) {
                    if (mFrontView != null) {
                        mFrontView.setClickable(false);
                        mFrontView.setLongClickable(false);
                        mFrontView.setEnabled(false);
                    }
                }

                mIsSwiping = false;
                // Ends the gesture for both classes: the list's touch state returns to NORMAL, and
                // this listener's reset clears the down position and the swipe, scroll and
                // animation flags.
                mSwipeListView.reset();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log.d(TAG, "+++++++++++++ACTION_MOVE");
                // Nothing is tracked without a DOWN on a swipeable row, or while the list scrolls.
                if (mVelocityTracker == null || mIsScrolling
                        || mTouchDownPosition == ListView.INVALID_POSITION) {
                    break;
                }
                Log.d(TAG, "+++++++++++++ACTION_MOVE.process");
                mVelocityTracker.addMovement(ev);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                float deltaX = ev.getRawX() - mTouchDownX;

                // A drag becomes a swipe only when horizontal speed exceeds vertical speed and the
                // finger is more than the slop from the DOWN point. After that, mIsSwiping stays
                // true until UP, CANCEL or reset().
                if (velocityY < velocityX) {
                    if (Math.abs(deltaX) > mTouchSlop) {
                        mIsSwiping = true;
                        mIsSwipingRight = (deltaX > 0);
                        if (!mIsSwipingRight) {
                            // Only a leftward swipe asks the list and its ancestors to stop
                            // intercepting for the rest of the gesture.
                            mSwipeListView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                if (mIsSwiping && mTouchDownPosition != ListView.INVALID_POSITION) {
                    if (mParentView != null) {
                        mParentView.setTranslationX(deltaX);
                        // Fades as the row moves: with width 1080, a 360 px drag gives 1080 / 2160
                        // = 0.5 and a 540 px drag about 0.33. Drags shorter than a sixth of the
                        // width give values above 1.
                        mParentView.setAlpha(mViewWidth / (Math.abs(deltaX) * 6.0f));
                    }
                    // Consuming the move keeps the list from also scrolling while a row is
                    // dragged.
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d(TAG, "+++++++++++++ACTION_CANCEL");
                if (mVelocityTracker == null) {
                    break;
                }
                if (mIsSwiping && mParentView != null) {
                    // A cancelled swipe always slides the row back and never dismisses it.
                    startMovingAnimation(mParentView, false, mTouchDownPosition);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchDownX = 0;
                mIsSwiping = false;
                mSwipeListView.reset();
                break;
            }
        }
        return false;
    }

    private boolean isViewTouched(View view, int x, int y) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        if (rect.contains(x, y)){
            return true;
        }
        return false;
    }

    /**
     * Carries the dismiss choice and row position into the animation callbacks, so the end handler
     * reports the swiped row even if a later touch changes mTouchDownPosition.
     */
    class ViewAnimatorListener implements Animator.AnimatorListener {

        private boolean mShouldDelete;
        private int mAffectPosition;

        public ViewAnimatorListener(boolean shouldDelete, int pos) {
            mShouldDelete = shouldDelete;
            mAffectPosition = pos;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // onSwipeEnd fires only for dismissals; a snap-back only clears the animation flag.
            if (mShouldDelete) {
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipeEnd(mAffectPosition);
                }
            }

            mIsAnimationStarted = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * 移動アニメーションを開始する
     * （ビューを右にスライドさせ消す・または元の位置に戻す）。
     * <p>
     * <code>shouldDelete</code>は元の位置に戻す場合は<code>false</code>を、
     * 消す場合は<code>true</code>とする。
     */
    private void startMovingAnimation(final View view, boolean shouldDelete, final int position) {
        // Set before the animation is built, so an UP that arrives during the animation is not
        // taken as a tap.
        mIsAnimationStarted = true;
        int targetTranslationXValue = 0;
        int targetAlphaValue = 1;
        if (shouldDelete) {
            targetTranslationXValue = mViewWidth;
            targetAlphaValue = 0;
        }

        // A null view makes animate() throw; the exception is logged, and no animation or end
        // callback follows.
        try {
            // Animatorの取得
            ViewPropertyAnimator animator = view.animate();
            // アニメーション時間の設定
            animator.setDuration(mAnimationTime);
            // アニメーション終了時のリスナー登録
            animator.setListener(new ViewAnimatorListener(shouldDelete, position));
            // 移動後の表示位置の設定（削除の場合は右端、削除しない場合は元の位置）
            animator.translationX(targetTranslationXValue);
            // ViewPropertyAnimator starts on its own once these properties are set, so no start
            // call is needed.
            animator.alpha(targetAlphaValue);
        }
        catch (NullPointerException e) {
            Log.e(TAG, "startMovingAnimation.Null pointer: " + e.getLocalizedMessage());
        }
    }

    /**
     * スワイプ処理の状態を初期化する。
     */
    public void reset() {
        mTouchDownPosition = ListView.INVALID_POSITION;
        mIsSwiping = false;
        mIsSwipingRight = false;
        // Clearing this makes a scroll still in progress count as idle until the scroll listener
        // next reports a state change.
        mIsScrolling = false;
        mIsAnimationStarted = false;
    }

    /**
     * スワイプ操作がはじまったアイテムのポジションを取得する。
     *
     * @return ポジション値（スワイプなしの場合<code>ListView.INVALID_POSITION</code>）
     */
    public int getDownItemPosition() {
        return mTouchDownPosition;
    }

    /**
     * 押下アイテムのポジション値を変更する。
     *
     * @param touchDownPosition ポジション値（スワイプなしの場合<code>ListView.INVALID_POSITION</code>）
     */
    public void setDownItemPosition(int touchDownPosition) {
        // Setting ListView.INVALID_POSITION makes the following MOVE and UP handling ignore the
        // current gesture.
        mTouchDownPosition = touchDownPosition;
    }

    /**
     * スワイプ処理のイベントを受け取るリスナーのセット。
     */
    public void setSwipeListener(final ISwipeListener listener) {
        // May be null: every callback site checks it before use.
        this.mSwipeListener = listener;
    }

    /**
     * スワイプ処理を行うビュー。
     */
    public void setSwipeListView(final CustomListView listView) {
        // Required before the first onTouch, which reads this list's width, children and adapter
        // without a null check.
        this.mSwipeListView = listView;
    }
}
