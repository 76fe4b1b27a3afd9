/*
 * Shows one page of a two-page guide and tells a listener when that page has finished playing.
 * Page 0 shows a still image and text, then reports completion after a fixed delay. Page 1 runs a
 * chained sequence: a left hand fades in, a right hand slides in three steps, and a framed balloon
 * plays between the steps. All the view animations share this fragment as their listener, so
 * onAnimationEnd, startCounterAnimation and onCounterAnimationFinished advance one state field
 * rather than checking which animation ended. Delayed steps go through one Handler, whose queue
 * clearAnimations empties when the view is destroyed.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.utils.ResourcesUtils;

@SuppressLint("ResourceType")
public class GuideFragment extends Fragment implements Animation.AnimationListener {

    /**
     * Argument key under which create stores the page index that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Wait of 4500 ms between a page's final frame and its completion callback, used on both
     * pages.
     */
    public static final int PAGE_DELAY_MILLIS = 4500;

    private static final String TAG = GuideFragment.class.getName();

    private static final int ONE_SECOND = 1000;

    /**
     * Starting vertical offset of the first right-hand slide, as a fraction of the hand's own
     * height.
     */
    private static final float TRANSLATE_Y_PERCENT = -0.01f;

    /**
     * 1000 + 500 = 1500 ms, used for each right-hand slide and for the pause before the final text
     * change.
     */
    private static final long TRANSLATE_DURATION = ONE_SECOND + (ONE_SECOND / 2);
    private static final long FADE_IN_DURATION = ONE_SECOND / 2;

    /**
     * Page index from the arguments; 0 and 1 each select a setup in onCreateView, and any other
     * value leaves the inflated layout as it is.
     */
    private int mPageNumber;

    private Animation mGuideTopAnim;
    private AlphaAnimation mFadeInAnim;
    private TranslateAnimation mTranslateAnim1;
    private TranslateAnimation mTranslateAnim2;
    private TranslateAnimation mTranslateAnim3;

    private ImageView mIvGuideBalloon;
    private TextView mTvGuideTop;
    private TextView mTvGuideBottom;
    private CustomAnimationDrawable mAnimationDrawable;

    private View mLeftHand;
    private View mRightHand;

    /**
     * The no-argument Handler posts to the Looper of the thread that builds the fragment; every
     * delayed step goes through it, so one removeCallbacksAndMessages(null) cancels them all.
     */
    private Handler mHandler = new Handler();

    /**
     * Stages of the page-1 sequence; the current value tells the shared animation callbacks which
     * step to run next.
     */
    enum ANIMATION_STATE {
        STEP_1,
        LEFT_HAND_APPEAR,
        RIGHT_HAND_APPEAR,
        RIGHT_HAND_TRANSLATE_1,
        RIGHT_HAND_TRANSLATE_2,
    }

    private ANIMATION_STATE mCurrentAnimationState;
    /**
     * Completion listener; while it is null, the delayed completion runnables do nothing.
     */
    private OnFragmentAnimationDone mOnFragmentAnimationDone = null;

    /**
     * Stores the page index in the argument bundle, which the framework keeps when it recreates
     * the fragment; onCreate expects this bundle to be present.
     */
    public static GuideFragment create(int pageNumber) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so state
     * arrives through the arguments instead.
     */
    public GuideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that defines the UI for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_guide, container, false);

        View searchCardAnim = rootView.findViewById(R.id.layout_search_card);
        mLeftHand = rootView.findViewById(R.id.layout_left_hand);
        mRightHand = rootView.findViewById(R.id.layout_right_hand);
        mIvGuideBalloon = (ImageView) rootView.findViewById(R.id.imageview_guide_balloon);
        ImageView ivGuideStep_1 = (ImageView) rootView.findViewById(R.id.imageview_guide_step_1);

        mTvGuideTop = (TextView) rootView.findViewById(R.id.textview_top);
        mTvGuideBottom = (TextView) rootView.findViewById(R.id.textview_bottom);

        // Page 0 reports completion 4500 ms after its view is built; page 1 must build its
        // animations before starting them, because startGuideAnimation uses mFadeInAnim.
        switch (mPageNumber) {
            case 0:
                ivGuideStep_1.setVisibility(View.VISIBLE);
                ivGuideStep_1.setImageResource(R.drawable.ic_search_guide_2);
                mTvGuideBottom.setVisibility(View.VISIBLE);
                mTvGuideBottom.setText(R.string.guide_bottom_1_0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnFragmentAnimationDone != null) {
                            mOnFragmentAnimationDone.onFragmentAnimationDone(0);
                        }
                    }
                }, PAGE_DELAY_MILLIS);
                break;
            case 1:
                searchCardAnim.setVisibility(View.VISIBLE);
                ivGuideStep_1.setVisibility(View.GONE);
                initGuideAnimations();
                startGuideAnimation();
                break;
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending steps and running animations before the view goes away, so queued steps
        // no longer run after the view is destroyed.
        clearAnimations();
        super.onDestroyView();
    }

    /**
     * Resets the page-1 views to their starting look and begins the chain with a 500 ms fade-in of
     * the left hand, whose end moves the stage on from LEFT_HAND_APPEAR. Requires
     * initGuideAnimations to have run first.
     */
    public void startGuideAnimation() {
        //Start left hand animation
        mRightHand.setBackgroundResource(R.drawable.ic_search_guide_3_righthand_1);
        mRightHand.setVisibility(View.INVISIBLE);
        mTvGuideTop.setText(R.string.guide_top_1);
        mTvGuideBottom.setVisibility(View.GONE);
        mTvGuideBottom.setText(R.string.guide_bottom_1_0);
        mIvGuideBalloon.setVisibility(View.INVISIBLE);
        mCurrentAnimationState = ANIMATION_STATE.LEFT_HAND_APPEAR;
        mLeftHand.setVisibility(View.VISIBLE);
        mLeftHand.startAnimation(mFadeInAnim);
    }

    /**
     * Removes every queued runnable (a null token matches all), stops the balloon drawable if one
     * was created, and cancels the animations on both hands and the top text. Assumes onCreateView
     * has already bound these views.
     */
    public void clearAnimations() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeMessages(0);
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        mLeftHand.clearAnimation();
        mRightHand.clearAnimation();
        mTvGuideTop.clearAnimation();
    }

    /**
     * Builds the fade-in and the three slides, all reporting to this fragment. X moves 0 → -0.110
     * → -0.260 → -0.390 of the right hand's width, and Y moves -0.01 → 0.025 → 0.027 → 0.031 of
     * its height. fillAfter keeps each end position on screen, so the next slide starts where the
     * last one stopped.
     */
    private void initGuideAnimations() {
        //Left Hand Animation
        mFadeInAnim = new AlphaAnimation(0f, 1f);
        mFadeInAnim.setDuration(FADE_IN_DURATION);
        mFadeInAnim.setAnimationListener(this);

        //Right Hand Animation
        mTranslateAnim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.110f,
                Animation.RELATIVE_TO_SELF, TRANSLATE_Y_PERCENT, Animation.RELATIVE_TO_SELF, 0.025f);
        mTranslateAnim1.setDuration(TRANSLATE_DURATION);
        mTranslateAnim1.setAnimationListener(this);
        mTranslateAnim1.setFillAfter(true);

        mTranslateAnim2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.110f, Animation.RELATIVE_TO_SELF, -0.260f,
                Animation.RELATIVE_TO_SELF, 0.025f, Animation.RELATIVE_TO_SELF, 0.027f);
        mTranslateAnim2.setDuration(TRANSLATE_DURATION);
        mTranslateAnim2.setAnimationListener(this);
        mTranslateAnim2.setFillAfter(true);

        mTranslateAnim3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.260f, Animation.RELATIVE_TO_SELF, -0.390f,
                Animation.RELATIVE_TO_SELF, 0.027f, Animation.RELATIVE_TO_SELF, 0.031f);
        mTranslateAnim3.setDuration(TRANSLATE_DURATION);
        mTranslateAnim3.setAnimationListener(this);
        mTranslateAnim3.setFillAfter(true);


        //Text Animation
        mGuideTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_guide_top);
    }

    /**
     * Plays the balloon for the current stage: RIGHT_HAND_APPEAR uses the first frame set,
     * RIGHT_HAND_TRANSLATE_1 uses the second, and each finish hands control to
     * onCounterAnimationFinished. RIGHT_HAND_TRANSLATE_2 instead waits 1500 ms, swaps the top text
     * and right-hand image, shows a still balloon and reports page 1 done 4500 ms later.
     */
    private void startCounterAnimation() {

        // Delayed calls can arrive after the fragment is detached, when getContext gives no
        // context for loading the drawable.
        if (!isAdded()) {
            return;
        }

        if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_APPEAR) {

            mAnimationDrawable = new CustomAnimationDrawable((AnimationDrawable) ResourcesUtils.getDrawable(getContext(), R.anim.anim_drawable_guide_balloon_1)) {
                @Override
                void onAnimationFinish() {
                    mTvGuideBottom.setText(R.string.guide_bottom_3);
                    onCounterAnimationFinished();
                }
            };
        } else if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_TRANSLATE_1) {

            mAnimationDrawable = new CustomAnimationDrawable((AnimationDrawable) ResourcesUtils.getDrawable(getContext(), R.anim.anim_drawable_guide_balloon_2)) {
                @Override
                void onAnimationFinish() {
                    mTvGuideBottom.setText(R.string.guide_bottom_3);
                    onCounterAnimationFinished();
                }
            };
        } else if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_TRANSLATE_2) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGuideTop.setText(R.string.guide_top_2);
                    mTvGuideTop.setAnimation(mGuideTopAnim);

                    mGuideTopAnim.start();

                    mTvGuideBottom.setVisibility(View.INVISIBLE);
                    mRightHand.setBackgroundResource(R.drawable.ic_search_guide_3_righthand_2);
                    mIvGuideBalloon.setVisibility(View.VISIBLE);
                    mIvGuideBalloon.setImageResource(R.drawable.ic_search_guide_3_balloon_6);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnFragmentAnimationDone != null) {
                                mOnFragmentAnimationDone.onFragmentAnimationDone(1);
                            }
                        }
                    }, PAGE_DELAY_MILLIS);
                }
            }, TRANSLATE_DURATION);
        }

        // In RIGHT_HAND_TRANSLATE_2 the field still holds the previous stage's drawable, so the
        // stage check keeps it from replaying over the still balloon image.
        if (mAnimationDrawable != null && mCurrentAnimationState != ANIMATION_STATE.RIGHT_HAND_TRANSLATE_2) {
            mIvGuideBalloon.setVisibility(View.VISIBLE);
            mIvGuideBalloon.setImageDrawable(mAnimationDrawable);
            mAnimationDrawable.start();
        }
    }

    /**
     * Hides the balloon, advances the stage and starts the next slide: RIGHT_HAND_APPEAR moves to
     * TRANSLATE_1 with slide 2, and TRANSLATE_1 moves to TRANSLATE_2 with slide 3. Any other stage
     * changes nothing.
     */
    private void onCounterAnimationFinished() {

        Log.d(TAG, "onCounterAnimationFinished: " + mCurrentAnimationState);
        mIvGuideBalloon.setVisibility(View.INVISIBLE);

        if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_APPEAR) {
            mCurrentAnimationState = ANIMATION_STATE.RIGHT_HAND_TRANSLATE_1;
            mRightHand.startAnimation(mTranslateAnim2);
        } else if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_TRANSLATE_1) {
            mCurrentAnimationState = ANIMATION_STATE.RIGHT_HAND_TRANSLATE_2;
            mRightHand.startAnimation(mTranslateAnim3);
        }
    }

    //Guide animation
    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Single end handler for every view animation, branching on the stage. After the fade-in it
     * shows the right hand and starts slide 1; after a slide it waits 1000 ms and then calls
     * startCounterAnimation. For example, 500 ms of fade, 1500 ms of slide and a 1000 ms wait
     * start the first balloon about 3 s after the page begins.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // Animations can end after the fragment is detached; returning early stops the chain at
        // that point.
        if (!isAdded()) {
            return;
        }

        Log.d(TAG, "onAnimationEnd: " + mCurrentAnimationState);

        if (mCurrentAnimationState == ANIMATION_STATE.LEFT_HAND_APPEAR) {
            mCurrentAnimationState = ANIMATION_STATE.RIGHT_HAND_APPEAR;
            mIvGuideBalloon.setVisibility(View.INVISIBLE);
            mLeftHand.setVisibility(View.VISIBLE);
            mRightHand.setVisibility(View.VISIBLE);
            mTvGuideBottom.setVisibility(View.VISIBLE);
            mTvGuideBottom.setText(R.string.guide_bottom_2);
            mRightHand.startAnimation(mTranslateAnim1);
        } else if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_APPEAR
                || mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_TRANSLATE_2) {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCounterAnimation();
                }
            }, ONE_SECOND);
        } else if (mCurrentAnimationState == ANIMATION_STATE.RIGHT_HAND_TRANSLATE_1) {
            // Restores the bottom text that the first balloon's finish replaced with
            // guide_bottom_3.
            mTvGuideBottom.setText(R.string.guide_bottom_2);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCounterAnimation();
                }
            }, ONE_SECOND);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The listener is read when each delayed completion runnable fires, not when the runnable is
     * posted.
     */
    public void setOnFragmentAnimationDone(OnFragmentAnimationDone listener) {
        mOnFragmentAnimationDone = listener;
    }

    /**
     * Receives the index of the page whose sequence has finished: 0 after the still page, 1 after
     * the animated one.
     */
    public interface OnFragmentAnimationDone {
        void onFragmentAnimationDone(int pageIndex);
    }
}
